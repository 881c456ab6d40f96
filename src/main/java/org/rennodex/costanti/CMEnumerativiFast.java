package org.rennodex.costanti;

/**
 * Integer codes shared across the app and compared by value, so changing a number changes what
 * stored or compared codes mean.
 */
public class CMEnumerativiFast {

	// tipo dispositivo
	public static final int tipoDispositivo_phone = 0;			// cellulare
	public static final int tipoDispositivo_ipod = 1;			// tablet 7 pollici
	public static final int tipoDispositivo_ipad = 2;			// tablet 10 pollici
	public static final int tipoDispositivo_galaxyTab = 3;		// tablet mobile a tutto schermo
	public static final int tipoDispositivoMobile = 4;			// single screen
	
	
	
	
	// enumerativi di ritorno vari
	public static final int AxSuccess 						= 0;		// tutto ok
	public static final int AxErrorGen 						= 1;		// errore generico
	public static final int AxErroLogin 					= 2;		// xche qualcosa sul login non ha funzionato
	public static final int AxErroreRispostaNonValorizzata 	= 3;		// risposta vuota
	/**
	 * Network failure is the only negative result; the other results count up from 0 for success.
	 */
	public static final int AxErrorNet 						= -1;		// Connessione non riuscita
	
	//STATO INTERMEDIO 

	public static final int downloadStatoStart = 0;    //   onclick
	/**
	 * Download states follow the order of the steps, from 0 on click to 4 when finished; the error
	 * state 5 comes after that.
	 */
	public static final int downloadStatostatoDownload = 1; // download 
	public static final int downloadStatostatoDecompressing = 2;   //decompressing 
	public static final int downloadStatostatoParsing = 3;  //parsing 
	public static final int downloadStatostatoEnd = 4;   //finito ok

	public static final int sdownloadStatotatoErrore = 5;	

	// enumerativi per definire il tipo di toc
	
	public static int  tipoTocItemList = 0; // item sono una lista  
	public static int  tipoTocItemLi  = 1;  // gli item Li
	public static int  tipoApp = 0;


}
