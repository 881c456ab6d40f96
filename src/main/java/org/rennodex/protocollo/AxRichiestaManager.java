/*
 * Single-instance enum that builds and posts protocol requests. Each public request method stores
 * the caller as delegate and asks getRichiesta for an envelope filled from CMUtils. It then
 * attaches an AxFunzione with its parameters and passes the envelope to inoltraRichiestaAsync.
 * That method posts the JSON as a form field to urlServerRichieste through one shared
 * AsyncHttpClient. When the reply arrives it parses it into an AxRisposta and reports to whatever
 * delegate is stored at that moment. urlServerRichieste is only set by setURLBaseString, so that
 * call has to come before any request.
 */
package org.rennodex.protocollo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.rennodex.multiligua.CMLocalizedString;

/**
 * The lone constant manager is the only instance, so delegate, device, cached version and the
 * sent-request list are shared by all callers.
 */
public enum AxRichiestaManager {

	manager;
    /**
     * Form field name under which the request JSON is posted.
     */
    public static String postVar ="var";
    public static String STRING_CONTENT_TYPE ="Content-Type";
    public static String STRING_CONTENT_TYPE_VALUE ="application/x-www-form-urlencoded";

	/**
	 * Next request id; getRichiesta hands it out and then increments it, starting at 1.
	 */
	static int  idGlobaleRichiesta=1;
	/**
	 * Passed to the AxRichiesta constructor; getRichiesta then overwrites that id with
	 * idGlobaleRichiesta.
	 */
	static int  numeroRchiesta;

    public String urlServerRichieste;
    /**
     * Created lazily and grows with every request sent; any failure clears it and sets it to null,
     * and success replies remove nothing.
     */
    public ArrayList<Object> listaRichiesteInviate;
    /**
     * Every public request method replaces this, so a reply goes to whichever delegate was set
     * last, even if it belongs to an earlier call.
     */
    public AxRichiestaManagerDelegate delegate;

    Context applicationContext;

    /**
     * One client serves all requests; the timeout and content-type header are set on it before
     * each post.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public AxRichiestaManagerDelegate getDelegate() {
		return delegate;
	}

	/**
	 * getVersioneApp uses the Context given here to read the package version.
	 */
	public void setDelegate(AxRichiestaManagerDelegate delegate, Context actualActivity) {
		this.delegate = delegate;
		this.applicationContext = actualActivity;
	}

	/**
	 * Holds the idRichiesta of the last posted request (the envelope counter, not the function
	 * id).
	 */
	int ultimoIdFunzioneRichiesta;


    /**
     * Cached "versionName.versionCode" string; it stays empty until getVersioneApp reads the
     * package successfully.
     */
    private  String versioneApp="";
    public  String versioneDispositivo;
    /**
     * Built on the first getRichiesta call and reused by all later requests.
     */
    public  AxDispositivo dispositivo;


	/**
	 * A null URL leaves both the URL and the Context unchanged.
	 */
	public void setURLBaseString(String urlServer,Context activityApplication)
    	{
        	if(urlServer !=null)
		{
			urlServerRichieste = urlServer;
            applicationContext = activityApplication;
		}
    	}


    /**
     * Serializes the request, records it in the sent list and posts it as one form field; the
     * handler below runs when the reply or an error arrives.
     */
    void inoltraRichiestaAsync(AxRichiesta richiesta) {

        String richiestaJSON = richiesta.writeJSON();
        // il JSON contiene la password, si registra solo l'id della richiesta
        Log.i("INOLTRA_RICHIESTA","idRichiesta "+richiesta.idRichiesta);
        if(listaRichiesteInviate== null) {
            listaRichiesteInviate = new ArrayList<Object>();
        }
        listaRichiesteInviate.add(richiesta);

        RequestParams params = new RequestParams();
        // Saved for getUltimoIdFunzioneRichiesta.
        ultimoIdFunzioneRichiesta = richiesta.idRichiesta;
        params.put(AxRichiestaManager.postVar, richiestaJSON);
        // Timeout of 25000 milliseconds, that is 25 seconds, set on the shared client.
        client.setTimeout(25000);
        client.addHeader(STRING_CONTENT_TYPE, STRING_CONTENT_TYPE_VALUE);
        client.post(urlServerRichieste,params,new AsyncHttpResponseHandler(){

            public void onFinish() {
                Log.v("FINISH", "end ");
            }

        // A network or HTTP failure clears and drops the sent-request list, then reports the
        // throwable's message with AxErrorNet. An exception raised while reporting, for example
        // with no delegate set, is printed and swallowed.
        public void onFailure(final int statusCode, final Header[] headers,final byte[] binaryData, final Throwable error) {
            try
            {
                if(listaRichiesteInviate !=null)
                {
                    listaRichiesteInviate.clear();
                }
                listaRichiesteInviate = null;
                delegate.AxRichiesteManagerDidFailWithErrorMessage(error.getLocalizedMessage(), CMEnumerativi.AxErrorNet);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // Decodes the body, parses it for the requested function, then either reports the outcome
        // code with a message or, on AxSuccess, stores login data and calls
        // AxRiscichiesteManagerDidEnd.
        public void onSuccess(final int statusCode, final Header[] headers,final byte[] binaryData) {
            // The constructor sets codiceEsito to -3, so a body whose outcome the parser never
            // sets keeps -3.
            AxRisposta risp = new AxRisposta(0,null);

            String responseString ="";
            try {
                // Every Java platform supports UTF-8, so in practice responseString becomes the
                // decoded body.
                responseString = new String(binaryData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(responseString !=null)
                Log.i("RISPOSTA",responseString);
            // The function id lets the parser handle urlWWW differently for funzioneInviaArticoli
            // replies.
            risp.deserializeFromJSONObj1_1(responseString, richiesta.funzione.idFunzione);
            risp.idFunzioneRichiesta = richiesta.funzione.idFunzione;
            // For this outcome code the error text is replaced by a localized message.
            if (risp.codiceEsito==CMEnumerativi.AxErroreRispostaNonValorizzata)
            {
                risp.errore=CMLocalizedString.get("Server Error -2");

            }

            if (risp.codiceEsito != CMEnumerativi.AxSuccess) {
                // -3 is also the constructor default, so a reply the parser could not read reaches
                // the delegate as its raw body and not as errore.
                if(risp.codiceEsito == -3)
                    delegate.AxRichiesteManagerDidFailWithErrorMessage(responseString, risp.codiceEsito);
                else
                    delegate.AxRichiesteManagerDidFailWithErrorMessage(risp.errore, risp.codiceEsito);
            } else {
                // Login replies carry the cart URL at ritornoLista index 1 and the user name at
                // index 2; a null or shorter list throws here before the delegate is called.
                if(risp.idFunzioneRichiesta ==funzioniProtocolloMobile.funzioneLogin) {

                        CMUtils.setURLCarrello((String)risp.ritornoLista.get(1));
                        CMUtils.NomeUtente=(String)risp.ritornoLista.get(2);

                        // ritornoSingolo is cast to a map of user settings. codAgent and
                        // drawingSetting are read with a plain toString, which throws if they are
                        // absent. The numeric keys are wrapped, so a missing or non-numeric value
                        // only logs and keeps the previous CMUtils value.
                        if(risp.ritornoSingolo!=null &&risp.ritornoSingolo.toString().length()>0 )
                        {
                            HashMap<String, Object> dicDatiUtente=(HashMap<String, Object>)risp.ritornoSingolo;

                            CMUtils.choosenIdAgente = dicDatiUtente.get("codAgent").toString();
                            try {
                                CMUtils.choosenDrawing = Integer.parseInt(dicDatiUtente.get("isDrawing").toString());
                            }
                            catch(Exception e) {
                                Log.v("","errore");
                            }
                            CMUtils.choosenDrawingSetting = dicDatiUtente.get("drawingSetting").toString();
                            try {
                                CMUtils.choosensStOrder = Integer.parseInt(dicDatiUtente.get("stOrder").toString());
                            }
                            catch(Exception e) {
                                Log.v("","errore");
                            }
                            try {
                                CMUtils.choosenStShipping = Integer.parseInt(dicDatiUtente.get("stShipping").toString());
                            }
                            catch(Exception e) {
                               Log.v("","errore");
                            }
                            try {
                                CMUtils.choosenSconfirmOrder = Integer.parseInt(dicDatiUtente.get("confirmOrder").toString());
                            }
                            catch(Exception e) {
                                Log.v("","errore");
                            }
                            try {
                                CMUtils.choosenQuotation = Integer.parseInt(dicDatiUtente.get("quotation").toString());
                            }
                            catch(Exception e) {
                               Log.v("","errore");
                            }
                            try {
                                // Concatenating with "" turns a missing key into "null", which
                                // valueOf rejects, so the cart count stays unchanged.
                                CMUtils.articoliInCarrello = Integer.valueOf(dicDatiUtente.get("qtaBasket") + "");
                            }
                            catch(Exception e) {
                                Log.v("","errore");
                            }
                            // Only "S" turns prices on; any other non-empty value turns them off,
                            // and an empty value leaves the setting as it was.
                            if(!CMUtils.isNullOrEmpty(dicDatiUtente.get("viewPrice").toString()))
                            {
                                if(  dicDatiUtente.get("viewPrice").toString().equals("S"))
                                    CMUtils.choosenViewPrice=true;
                                else
                                    CMUtils.choosenViewPrice=false;
                            }


                        }
                }

                // Called for every successful reply, login or not, after any login fields are
                // stored.
                delegate.AxRichiesteManagerDidEnd(risp);
            }
        }});

    }


    AxRisposta parseRispostaWithString(final String rispostaString, int idFunzioneRichiesta) {
        return null;
    }

    /**
     * Builds the common envelope from CMUtils session state. It throws ExceptionInInitializerError
     * when user or password is null, before any counter moves. Otherwise each call uses up one
     * request id and one visited-page count.
     */
    AxRichiesta getRichiesta() {
        String user = CMUtils.choosenUser;
        String passwd = CMUtils.passwd;

        if (user == null || passwd == null) {
            throw new ExceptionInInitializerError();
        }

        AxRichiesta ric = new AxRichiesta(AxRichiestaManager.numeroRchiesta);
        // Built only once, so later changes to versioneDispositivo or the app type do not reach
        // it; the version string is release, manufacturer and model joined by " - ".
        if(dispositivo == null)
        {
            dispositivo = new AxDispositivo(CMUtils.getTipoDispositivo(),CMUtils.getTipoApp());

            dispositivo.versioneApp = getVersioneApp();
            if(versioneDispositivo == null)
                versioneDispositivo  =android.os.Build.VERSION.RELEASE;
            dispositivo.versioneDispositivo = versioneDispositivo+" - "+android.os.Build.MANUFACTURER+" - "+android.os.Build.MODEL;
        }

        // Read on every call; after the first successful package read the value comes from the
        // cache.
        ric.versione =getVersioneApp();


        ric.utente = CMUtils.choosenUser;
        ric.password = CMUtils.passwd;
        ric.server = CMUtils.choosenAzienda;
        ric.lingua = CMUtils.choosenLFLanguage;
        ric.sessionId = CMUtils.currentSessionId;
        // Falls back to English when no language has been chosen.
        if(ric.lingua ==null)
		{
			ric.lingua="en";
			System.out.print("Cambio lingua");
		}
        // Post-increment: the first envelope gets id 1, the next 2, and so on.
        ric.idRichiesta = AxRichiestaManager.idGlobaleRichiesta++;
        // Also post-increments the CMUtils page counter, so the envelope carries the count from
        // before this request.
        ric.numeroPagineVisitate = CMUtils.numeroPagineVistate++;
        ric.dispositivo = dispositivo;
        return ric;
    }

    private PackageManager getPackageManager() {
        return null;
    }

    /**
     * Parameters are [entity name, search value], plus a trailing 1 only when the app type is
     * tipoApp_lfcatalogo.
     */
    public void getListaEntitaconNome(String nomeEntita, Object searchParameter, AxRichiestaManagerDelegate delegate)
    {
        this.delegate = delegate;
        AxRichiesta ric = getRichiesta();
        ArrayList<Object>param = new ArrayList<Object>();
        param.add(nomeEntita);
        param.add(searchParameter);
        if(CMUtils.getTipoApp()==CMEnumerativi.tipoApp_lfcatalogo)
            param.add(1);
        ric.funzione = new AxFunzione(funzioniProtocolloMobile.funzioneGetListaEntita,param);
        inoltraRichiestaAsync(ric);
    }
    /**
     * Paged variant: parameters are [entity name, search value, maxeti, prima], again with a
     * trailing 1 for tipoApp_lfcatalogo.
     */
    public void getListaEntitaconNome(String nomeEntita, Object searchParameter,int maxeti,int prima, AxRichiestaManagerDelegate delegate)
    {
        this.delegate = delegate;
        AxRichiesta ric = getRichiesta();
        ArrayList<Object>param = new ArrayList<Object>();
        param.add(nomeEntita);
        param.add(searchParameter);
        param.add(maxeti);
        param.add(prima);
        if(CMUtils.getTipoApp()==CMEnumerativi.tipoApp_lfcatalogo)
            param.add(1);
        ric.funzione = new AxFunzione(funzioniProtocolloMobile.funzioneGetListaEntita,param);
        inoltraRichiestaAsync(ric);
    }

	/**
	 * Login sends no parameters; onSuccess unpacks its reply into CMUtils before the delegate is
	 * called.
	 */
	public void checkLoginWithDelegate(
			AxRichiestaManagerDelegate axRichiestaManagerDelegate)
	{
		delegate = axRichiestaManagerDelegate;

		AxRichiesta ric = getRichiesta();
		ric.funzione = new AxFunzione(funzioniProtocolloMobile.funzioneLogin,null);
		inoltraRichiestaAsync(ric);

	}

	/**
	 * When user or password is empty, preferences are loaded first. That step casts the delegate
	 * to Activity, so a non-Activity delegate throws ClassCastException. The list is sent
	 * unchanged as the parameters.
	 */
	public void inviaArticoli(List<Object> list, AxRichiestaManagerDelegate delegate) {
		if((CMUtils.isNullOrEmpty(CMUtils.passwd))||(CMUtils.isNullOrEmpty(CMUtils.choosenUser)))
		{
			CMUtils.loadPreference((Activity) delegate);
		}
		this.delegate = delegate;
		AxRichiesta ric = getRichiesta();
		ric.funzione = new AxFunzione(funzioniProtocolloMobile.funzioneInviaArticoli,list);
		inoltraRichiestaAsync(ric);
	}

	/**
	 * Sends no parameters; the function id alone selects the query.
	 */
	public void getUltimoArticoloVisitato(AxRichiestaManagerDelegate delegate) {
		this.delegate = delegate;
		AxRichiesta ric = getRichiesta();
		ric.funzione = new AxFunzione(funzioniProtocolloMobile.funzioneGetUltimoArticoloVisitato,null);
		inoltraRichiestaAsync(ric);
	}

	/**
	 * The delegate argument is not used; returns the idRichiesta of the latest posted request, or
	 * 0 before any has been posted.
	 */
	public int getUltimoIdFunzioneRichiesta(AxRichiestaManagerDelegate delegate) {
		return ultimoIdFunzioneRichiesta;

	}

	/**
	 * The caller supplies the function id; parameters are [limitTipo, codFabbrica].
	 */
	public void getListaRicercaEsplosiPerFunzione(int funzioneEsplosi,
			String limitTipo, String codFabbrica,
			AxRichiestaManagerDelegate delegate) {
		this.delegate = delegate;
		AxRichiesta ric = getRichiesta();
        ArrayList<Object>param = new ArrayList<Object>();
        param.add(limitTipo);
        param.add(codFabbrica);
        ric.funzione = new AxFunzione(funzioneEsplosi,param);
        inoltraRichiestaAsync(ric);
	}

	/**
	 * Sends two empty strings as the parameter pair.
	 */
	public void getSettori(AxRichiestaManagerDelegate delegate) {
        this.delegate = delegate;
		AxRichiesta ric = getRichiesta();
        ArrayList<Object>param = new ArrayList<Object>();
        param.add("");
        param.add("");
        ric.funzione = new AxFunzione(funzioniProtocolloMobile.ricercaLiberaGetSettori, param);
        inoltraRichiestaAsync(ric);
	}
	/**
	 * Richiesta delle tipologie di esplosi per produttore.
	 * @param codSettore
	 * @param delegate
	 */
	public void getTipologiaEsplosiCatalogoXProduttore(String codSettore,AxRichiestaManagerDelegate delegate) {
		this.delegate = delegate;
		AxRichiesta ric = getRichiesta();
        ArrayList<Object>param = new ArrayList<Object>();
        param.add(codSettore);
        ric.funzione = new AxFunzione(funzioniProtocolloMobile.ricercheEsplosiGetTipologiaEsplosiCatalogoXProduttore, param);
        inoltraRichiestaAsync(ric);		
	}
	/**
	 * Richiesta degli articoli correlati per codice tavola.
	 * @param codiceTavola
	 * @param delegate
	 */
	public void getArticoloCorrelatiPerCodiceTavola(String codiceTavola,AxRichiestaManagerDelegate delegate) {
		this.delegate = delegate;
		AxRichiesta ric = getRichiesta();
        ArrayList<Object>param = new ArrayList<Object>();
        param.add(codiceTavola);
        ric.funzione = new AxFunzione(funzioniProtocolloMobile.ricercheEsplosiArticoliXTavola, param);
        inoltraRichiestaAsync(ric);
	}

	/**
	 * Parameters are [codiceTavola, codiceLegam], in that order.
	 */
	public void getArticoliDaEsplosoCatalogo(String codiceTavola, String codiceLegam,
		AxRichiestaManagerDelegate delegate) {

		this.delegate = delegate;
		AxRichiesta ric = getRichiesta();
        ArrayList<Object>param = new ArrayList<Object>();
        param.add(codiceTavola);
		param.add(codiceLegam);
        ric.funzione = new AxFunzione(funzioniProtocolloMobile.ricercaLiberaGetArticoliDaEsplosoCatalogo, param);
        inoltraRichiestaAsync(ric);
	}

	/**
	 * Returns the cached version when it is set. Otherwise it reads versionName and versionCode
	 * from the package, so name "2.1" with code 40 gives "2.1.40". With no Context, or if the
	 * lookup fails, the empty cache is returned and the read is tried again on the next call.
	 */
	String getVersioneApp()
    {
        String packageNameCodice = null;
        if(!CMUtils.isNullOrEmpty(versioneApp))
            packageNameCodice = versioneApp;
        else
        {
            try
            {
                if (applicationContext != null)
                {
                    PackageManager packageManager = applicationContext.getPackageManager();
                    PackageInfo packageInfo = null;
                    try
                    {
                        packageInfo = packageManager.getPackageInfo(
                                applicationContext.getPackageName(), 0);
                        versioneApp = packageInfo.versionName + "." + packageInfo.versionCode;
                    } catch (PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch(Exception e){
                Log.e("ERRORE PROTOCOLLO",e.toString());
            }
            packageNameCodice = versioneApp;

        }
        return packageNameCodice;
    }
	
}
