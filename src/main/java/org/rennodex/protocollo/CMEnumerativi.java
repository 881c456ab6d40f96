/*
 * Int codes grouped by topic: call results, entity types, app and device types, dictionary
 * download states, TOC list item types, server functions, companies and servers. Each group starts
 * at or near 0, so the same number appears in many groups and means something only together with
 * its group. CMUtils reads the company, app and device codes when it picks URLs, preference keys
 * and device type.
 */
package org.rennodex.protocollo;

public class CMEnumerativi {
	/**
	 * Result codes: only the network error is negative, 0 is success, and the positive values are
	 * distinct failures.
	 */
	public static final int AxErrorNet	=-1;			
	public static final int AxSuccess	= 0;
	public static final int AxErrorGen	= 1;
	public static final int AxErroLogin	= 2;
	public static final int AxErroreRispostaNonValorizzata = 3;
	
	
	/**
	 * Entity types skip 1: the hint is 0 and the next entry is 2.
	 */
	public static final int AxEntitaTypeHint                   = 0;
	public static final int AxEntitaTypeIntent                 = 2;
	public static final int AxEntitaTypeArticle                = 3;
	public static final int AxEntitaTypeMainMenu               = 4;
	public static final int AxEntitaTypeWeb					  = 5;
	public static final int AxEntitaTypeLogin				  = 6;
	public static final int AxEntitaTypeQRCODE				  = 7;
	public static final int AxEntitaTypeImpostazioni           =8;
	public static final int AxEntitaTypeRicercaEsplosi         = 9;
	public static final int AxEntitaTypeRicercaEsplosiCatalogo = 10;
	public static final int AxEntitaTypeRisultatoRicercaEsplosiCatalogo =11;
	public static final int AxEntitaTypeRisultatoRicercaEsplosi         =12;
	public static final int AxEntitaTypeHome         =13;
	public static final int AxEntitaTypeHintWebLogin         =14;
	
	
	
	// tipo di applicativo
	public static final int tipoApp_lfcatalogo = 0;
	public static final int tipoApp_biagio   = 1;
	public static final int tipoApp_talvizo = 2;
	/**
	 * CMUtils.getTipoApp returns this value whatever was passed to setTipoApp.
	 */
	public static final int tipoAPP_LFB2B = 3;

	// tipo di dispositivo
	public static final int tipoDispositivo_phone     = 0;
	public static final int tipoDispositivo_ipod      = 1;
	public static final int tipoDispositivo_ipad      = 2;
	/**
	 * CMUtils.setTipoApp stores either this code or tipoDispositivoMobile, depending on whether
	 * its argument is 0.
	 */
	public static final int tipoDispositivo_galaxyTab      = 3;
	public static final int tipoDispositivoMobile	  = 4;
	
	//TIPI DOWNLOAD DIZIONARI
	public static final int downloadStatoStart        =0;
	public static final int downloadStatostatoDownload=1;
	public static final int downloadStatostatoDecompressing=2;
	public static final int downloadStatostatoParsing=3;	
	public static final int downloadStatostatoEnd=4;
	public static final int sdownloadStatotatoErrore=5;
	
	//TIPI LISTE TOC
	public static int tipoTocItemList=0;
	public static int tipoTocItemLi=1;
	
	
	//tipi funzione
	public static final int funzioneLogin             =0;
	public static final int funzioneGetListaEntita    =1;
	public static final int funzioneGetEntita          =2;
	public static final int funzioneInviaArticoli      =3;
	public static final int funzioneInviaDatiAzienda  =4;
	public static final int funzioneGetCarrello = 5;
	public static final int funzioneGetUltimoArticoloVisitato =6;

	//TIPI DI AZIENDE
	public static final int AZIENDA_LF_LF=0;
	/**
	 * CMUtils checks only this company code: it selects the "ep" TOC preference key and the second
	 * set of image URLs, and every other company gets the "lf" key and the first URLs.
	 */
	public static final int AZIENDA_LF_EPGC=1;
	public static final int AZIENDA_LF_DAGA=2;
	public static final int AZIENDA_LF_ESPAGNA=3;
	
	
	//I server
	public static final int ServerLFcom=0;
	public static final int ServerLFit=1;
	public static final int ServerLFde=2;
	public static final int ServerLFch=3;
	public static final int ServerLFes=4;
	public static final int ServerLFepgc=5;
	public static final int ServerLFes2=6;
}
