/*
 * Integer identifiers for protocol functions, grouped by hundreds: user functions below 10, 2xx
 * searches, 3xx free searches. Replies carry one of these in idFunzioneRichiesta, and CartActivity
 * compares it against them to tell which request a reply answers.
 */
package org.rennodex.protocollo;

public class funzioniProtocolloMobile {

	//funzioni utente
	public static final int funzioneLogin=0;
	/**
	 * Values must stay distinct, since replies are dispatched by plain equality.
	 */
	public static final int funzioneGetListaEntita=1;
	public static final int funzioneGetEntita=2;
	public static final int funzioneInviaArticoli=3;
	public static final int funzioneInviaDatiAzienda=4;
	public static final int funzioneGetCarrello=5;
	public static final int funzioneGetUltimoArticoloVisitato=6;
	public static final int funzioniSendTokenPush = 7;
	public static final int funzioniPartecipa = 8;
	
	//ricerche esplosi
	public static final int ricercheEsplosiGetProduttoriEsplosiCatalogo=201;
	public static final int ricercheEsplosiGetTipologiaEsplosiCatalogoXProduttore=202;
	public static final int ricercheEsplosiGetTavolaXTipologiaEsplosoCatalogo=203;
	public static final int ricercheEsplosiGetProduttoriEsplosi=204;
	public static final int ricercheEsplosiGetSettorEsplosiXProduttore=205;
	public static final int ricercheEsplosiGetEsplosiXSettore=206;
	public static final int ricercheEsplosiGetTavolaXEsplosoSettore=207;
	public static final int ricercheEsplosiArticoliXTavola=208;
	
	//ricerche ricercheArticoliCorrelati
	public static final int ricercheArticoliCorrelati=209;
	public static final int ricercheArticoliRaggruppati=210;

	//ricerche libere
	public static final int ricercaLiberaGetProduttore=301;
	public static final int ricercaLiberaGetSettori=302;
	public static final int ricercaLiberaGetFamiglie=303;
	public static final int ricercaLiberaGetTipoRicerce=304;
	/**
	 * At 300 this is the base of the 3xx block, although it is declared after 301–304.
	 */
	public static final int ricercaLiberaAvviaRicerca=300;
	/**
	 * 310 lies outside the 301–304 run.
	 */
	public static final int ricercaLiberaGetArticoliDaEsplosoCatalogo=310;
}
