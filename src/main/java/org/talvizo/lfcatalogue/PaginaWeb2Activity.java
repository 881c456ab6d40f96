/*
 * Shows the catalogue's server pages in a full-screen WebView and drives the cart checkout through
 * a chain of new instances of itself. Each instance reads its setup from intent extras in
 * onCreate, then reloads its page on every onResume. When the page's host is one of the configured
 * server addresses, it posts the stored credentials as a form body. The WebViewClient turns
 * special links into native actions (new instances for modal or next-step pages, the article
 * detail screen, dialogs, or a search whose answer comes back through the
 * AxRichiestaManagerDelegate callbacks), and onPageFinished plus the login callback decide which
 * submit buttons and totals are shown.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.rennodex.costanti.ComuniiOS;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.funzioniProtocolloMobile;
import org.rennodex.shared.SharedObject;
import org.rennodex.uicomponents.Components;

public class PaginaWeb2Activity extends Activity  implements AxRichiestaManagerDelegate {

	static String NOME_SERVIZIO_KEYCHAIN_BASE5 = "LFRICAMBI724";
	
	
	/**
	 * Form body for the credential POST, filled by String.format in CaricaPaginaConURL in this
	 * order: user, password, language, server number (the %d takes CMUtils.choosenAzienda) and
	 * session id. onCreate may swap the device tag and always appends the Android version query
	 * string, so it must run before the first load.
	 */
	String S_POST_3 = "uid=%s&pwd=%s&lingua=%s&server=%d&sessionId=%s&dispositivo=ANDROID";
	/**
	 * Same form body as S_POST_3 with an extra codice value between language and server, used only
	 * when codeToPost is not empty.
	 */
	String S_POST_CON_CODICE_3 = "uid=%s&pwd=%s&lingua=%s&codice=%s&server=%d&sessionId=%s&dispositivo=ANDROID";
	static String S_HEADER ="application/x-www-form-urlencoded";
	static String S_CONTENT_LEN = "Content-Length";
	static String S_CONTENTTYPE = "Content-Type";
	static String S_POST_STRING = "POST";


	String url;

    String titString;
	Boolean mostraButtonMemo;
	ProgressDialog activityIndicator;
	public Boolean isAutenticazione;
	public Boolean isModale;
	public Boolean isSubmitView;
	
	public Button bSubmitAction;
	public Button bSubmit2;
	public TextView labelTotale;
	public TextView labelTotaleCalcolato;
	String title;
	RelativeLayout pagina_web_b_submit_container;
	/**
	 * Cart step carried between instances: 1 shows the CONFERMA ORDINE button, 2 shows INVIA
	 * ORDINE and optionally INVIA PREVENTIVO, and 3 is what the final and modal pages receive.
	 * Each submit tap starts the next instance with the next step.
	 */
	int timeoutsec;
	public String subtot;
	public RelativeLayout viewContainerTotale;
	public String codeToPost="";
	public int stepCarrello = 0;
	/**
	 * Extra form parameters appended after "&" to the credential body, such as year filters passed
	 * by the caller.
	 */
	public String POST;
	/**
	 * When true, links to .pdf files open in a new instance through the embedded document viewer.
	 * The instance opened for a PDF gets false through the aprimultipagine extra, so it does not
	 * reroute again.
	 */
	public Boolean isMultipaginaPDF = true;//Default è tipo PDF nuova pagina
	/**
	 * Set in onPageFinished before any submit button can become visible, so the submit listeners
	 * can test it to pick the order or quote endpoint.
	 */
	String currentURLoaded;
	Boolean remuseMainActivityOnClose;
	/**
	 * Target kept for the OKANNULLA dialog: the OK button reloads it, while Annulla leaves the
	 * page as it is.
	 */
	public String urlToLoadStringOkMessageBox;
	
	/**
	 * Opens a page that gets the credential POST (isAutenticazione true) whenever its host passes
	 * isPaginaServer. The post argument is appended as extra form parameters, and the title is
	 * left empty.
	 */
	public static void OpenWeb(final String url, final String post, Activity intentParent) {
		Intent intent = new Intent(intentParent, PaginaWeb2Activity.class);
		intent.putExtra("url", url);
		intent.putExtra("isAutenticazione", true);
		intent.putExtra("POST", post);
		intent.putExtra("title", "");
		
	    intentParent.startActivity(intent);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		  // Window features must be requested before setContentView, otherwise Android throws.
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    
		setContentView(R.layout.pagina_web_activity_2);
		
		// On the tablet catalogue app, the device tag sent to the server becomes ANDROID_TABLET
		// instead of ANDROID.
		if(CMUtils.isAppCataloghi2_5(this)){
			S_POST_3 = "uid=%s&pwd=%s&lingua=%s&server=%d&sessionId=%s&dispositivo=ANDROID_TABLET";
			S_POST_CON_CODICE_3 = "uid=%s&pwd=%s&lingua=%s&codice=%s&server=%d&sessionId=%s&dispositivo=ANDROID_TABLET";
		}
		
		// Appended once per instance, because onCreate runs once while CaricaPaginaConURL reuses
		// these fields on every resume.
		S_POST_3 = S_POST_3 + ComuniiOS.GetQueryStringAndroidVersion(this);
		S_POST_CON_CODICE_3 = S_POST_CON_CODICE_3 +  ComuniiOS.GetQueryStringAndroidVersion(this);
	
		
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		titString = intent.getStringExtra("title");
		
		title = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");
		codeToPost = intent.getStringExtra("codeToPost");
		stepCarrello = intent.getIntExtra("stepCarrello", 0);
		isAutenticazione = intent.getBooleanExtra("isAutenticazione", false);
		isModale = intent.getBooleanExtra("isModale", false);
		isSubmitView = intent.getBooleanExtra("isSubmitView", false);
		subtot = intent.getStringExtra("subtot");
		remuseMainActivityOnClose = intent.getBooleanExtra("remuseMainActivityOnClose", false);
		POST = intent.getStringExtra("POST");
		try{
			// Defaults to true, so only the viewer instance started by MostraPaginaNuova turns PDF
			// interception off.
			isMultipaginaPDF = intent.getBooleanExtra("aprimultipagine", true);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
		
		if(!CMUtils.isNullOrEmpty(msg)){
			CMUtils.URLCacheAlertWithMessageDieciSec(msg, this);
		}

		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setRenderPriority(RenderPriority.HIGH);
		
		// Hardware layers from API 19 up, software below.
		if (Build.VERSION.SDK_INT >= 19)
			  webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			 else
               webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		
		
		viewContainerTotale = (RelativeLayout) findViewById(R.id.pagina_web_viewContainerTotale);
		labelTotale = (TextView) findViewById(R.id.labelTotale);
		labelTotale.setText(CMLocalizedString.get("TOTALE"));
		
		labelTotaleCalcolato = (TextView) findViewById(R.id.labelTotaleCalcolato);
		labelTotaleCalcolato.setText("");
		
		// Shows the subtotal passed along from the previous cart step until the login callback
		// replaces it with the server's value.
		if(!CMUtils.isNullOrEmpty(subtot)){
			labelTotaleCalcolato.setText(subtot);
		} 
		
		bSubmitAction = (Button) findViewById(R.id.pagina_web_b_submit);
		bSubmit2 = (Button) findViewById(R.id.pagina_web_b_submit2);
		
		pagina_web_b_submit_container = (RelativeLayout)findViewById(R.id.pagina_web_b_submit_container);
		
		// All bottom controls start hidden; onPageFinished shows them per step once a page has
		// loaded.
		pagina_web_b_submit_container.setVisibility(View.GONE);
		viewContainerTotale.setVisibility(View.GONE);
		bSubmitAction.setVisibility(View.GONE);
		bSubmit2.setVisibility(View.GONE);
		
		this.setTitle(title);
		this.title = this.titString;
		
		// Advances the checkout. From step 1 it opens ordina.mobi.asp as step 2. From step 2 it
		// opens mobitoas400.asp with TPORDINE=OI for the order, cart or ordina_paypal.mobi pages,
		// or TPORDINE=PP for the quote-payment page. In that case it becomes a modal step 3 that
		// clears the stack above the target and closes this instance.
		OnClickListener act_submit_tap = new OnClickListener() {

		      @Override
		      public void onClick(View v) {
		    	  if(!CMUtils.checkInternetConnection(PaginaWeb2Activity.this)){
		    		    	// no connessione
		    		    	CMUtils.URLCacheAlertWithMessageErroreReteTOAT(PaginaWeb2Activity.this);
		    			}  else {
		    				
		    				String paginaDiRedirectOrdina = "";
		    				
		    				Intent intent = new Intent(PaginaWeb2Activity.this, PaginaWeb2Activity.class);
		    				
		    				if(stepCarrello == 1) {
		    					paginaDiRedirectOrdina = "/mobile/www2/ordina.mobi.asp";
		    					intent.putExtra("titolo", CMLocalizedString.get("ORDINE"));
		    					intent.putExtra("title", CMLocalizedString.get("ORDINE")); //titolo modale di caricamento
		    				}
		    				
		    				if(stepCarrello == 2) {
		    					
		    					if(PaginaWeb2Activity.this.currentURLoaded.contains("ordina_web")||PaginaWeb2Activity.this.currentURLoaded.contains("carrello.mobi")||PaginaWeb2Activity.this.currentURLoaded.contains("ordina_paypal.mobi")){
		    						paginaDiRedirectOrdina = "/mobile/www2/mobitoas400.asp?TPORDINE=OI";
		    						intent.putExtra("titolo", CMLocalizedString.get("RIEPILOGO"));
			    					intent.putExtra("title", CMLocalizedString.get("RIEPILOGO")); //titolo modale di caricamento
		    					}else if(PaginaWeb2Activity.this.currentURLoaded.contains("ordina_paypal_preventivo")){
		    						paginaDiRedirectOrdina = "/mobile/www2/mobitoas400.asp?TPORDINE=PP";
		    						intent.putExtra("titolo", CMLocalizedString.get("RIEPILOGO"));
			    					intent.putExtra("title", CMLocalizedString.get("RIEPILOGO")); //titolo modale di caricamento
		    					}
		    					
		    					
		    				}
		    				v.startAnimation(AnimationUtils.loadAnimation(PaginaWeb2Activity.this, R.anim.clicl_animation));
		    				// Disabled while the next activity is started, so a quick second tap
		    				// does not open two pages; it is enabled again right after
		    				// startActivity.
		    				v.setEnabled(false); //protezione per doppio tap ravvicinato
		    				
		    				// The new URL is built by swapping the cart path inside the cart URL.
		    				// If no step/page case matched, the path is replaced by an empty
		    				// string.
		    				String url = CMUtils.getURLCarrello().replace("/mobile/www2/carrello.mobi.asp", paginaDiRedirectOrdina);
		    				intent.putExtra("url", url);
		    			
		    				
		    				intent.putExtra("isSubmitView", true);
		    				
		    				if(stepCarrello==2) {
		    					intent.putExtra("stepCarrello", 3);
		    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		    					intent.putExtra("isSubmitView", false);
		    					intent.putExtra("isModale", true);
		    					finish();
		    				} else if(stepCarrello==1) {
		    					intent.putExtra("stepCarrello", 2);
		    				}
		    				intent.putExtra("isAutenticazione", true);
		    				// The shown total is carried forward so the next instance displays it
		    				// before its own login check refreshes it.
		    				intent.putExtra("subtot", labelTotaleCalcolato.getText().toString());
		    				
		    				startActivity(intent);
		    				
		    				v.setEnabled(true);
		    	
		    			}
					  
		      }
		    };
		    
		    bSubmitAction.setOnClickListener(act_submit_tap);
		    
		    
		    // Sends the cart as a quote instead of an order. From the order or cart pages it goes
		    // to mobitoas400.asp?TPORDINE=PI, and from the quote-payment page to
		    // /b2b/webtoas400.asp?TPORDINE=PP. The result always opens as a modal step 3 that
		    // clears the stack above it, and this instance is finished.
		    OnClickListener act_submit2_tap = new OnClickListener() {

			      @Override
			      public void onClick(View v) {
			    	  if(!CMUtils.checkInternetConnection(PaginaWeb2Activity.this)){
			    		    	// no connessione
			    		    	CMUtils.URLCacheAlertWithMessageErroreReteTOAT(PaginaWeb2Activity.this);
			    			}  else {
			    				
			    				String paginaDiRedirectPreventivo = "";
			    				
			    				if(PaginaWeb2Activity.this.currentURLoaded.contains("ordina_web")||PaginaWeb2Activity.this.currentURLoaded.contains("carrello.mobi")||PaginaWeb2Activity.this.currentURLoaded.contains("ordina_paypal.mobi")){
		    						paginaDiRedirectPreventivo = "/mobile/www2/mobitoas400.asp?TPORDINE=PI";
		    					}else if(PaginaWeb2Activity.this.currentURLoaded.contains("ordina_paypal_preventivo")){
		    						paginaDiRedirectPreventivo = "/b2b/webtoas400.asp?TPORDINE=PP";
		    					}
			    				
			    				
			    				
			    				
			    				v.startAnimation(AnimationUtils.loadAnimation(PaginaWeb2Activity.this, R.anim.clicl_animation));
			    				v.setEnabled(false); //protezione per doppio tap ravvicinato
			    				
			    				Intent intent = new Intent(PaginaWeb2Activity.this, PaginaWeb2Activity.class);
			    				
			    				String url = CMUtils.getURLCarrello().replace("/mobile/www2/carrello.mobi.asp", paginaDiRedirectPreventivo);//NON DEVE ESSERE TRADOTTA QUESTA PARTE
			    				
			    				intent.putExtra("url", url);
			    		    	intent.putExtra("titolo", CMLocalizedString.get("PREVENTIVO"));
			    		    	intent.putExtra("title", CMLocalizedString.get("PREVENTIVO"));
			    		    	intent.putExtra("stepCarrello", 3);
			    		    	
			    		    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    		    	intent.putExtra("isAutenticazione", true);
			    		    	intent.putExtra("isSubmitView", false);
			    		    	intent.putExtra("isModale", true);			    	  
			    		    	startActivity(intent);
			    				
			    				
			    				v.setEnabled(true);
			    				PaginaWeb2Activity.this.finish();
			    	
			    			}

			      }
			    };

			    bSubmit2.setOnClickListener(act_submit2_tap);
		
	
		
		// Without a URL there is nothing to show, so the app returns to the main activity and
		// closes this one.
		if(CMUtils.isNullOrEmpty(this.url))
		{
			ResumeMainActivity();
			this.finish();
		}
		
	}
	
	/**
	 * CLEAR_TOP brings an existing main activity instance forward and drops the activities above
	 * it.
	 */
	public void ResumeMainActivity(){
			Intent intent = new Intent(this, SharedObject.MainActivityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
	}
	
	/**
	 * Any previous dialog is closed first, so the field only ever refers to one indicator.
	 */
	void ShowActivityInd( )
	{
		StopActivityInd();
		activityIndicator = Components.createProgressDialog(this);
		activityIndicator.setCancelable(true);
	}
	/**
	 * Calling this when nothing is shown does nothing, which is why every load path can call it
	 * freely.
	 */
	void StopActivityInd( )
	{
		if(activityIndicator != null) {
			activityIndicator.cancel();
            activityIndicator.dismiss();
			activityIndicator = null;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The page is reloaded on every resume, including when returning from child instances, so
		// cart totals and buttons are rebuilt from the server each time.
		CaricaPaginaConURL(this.url, this.titString);
	}
	
	private void MostraLogin(){
		finish();
		Intent intent = new Intent(this, ModaleLogin.class);
		startActivityForResult(intent, R.id.idModaleLogin );
		
	}
	
	/**
	 * Builds the credential form body, configures the WebView and its clients, then either posts
	 * the body or issues a plain GET. Navigation inside the page is routed through
	 * shouldOverrideUrlLoading, and each finished page through onPageFinished.
	 */
	public void CaricaPaginaConURL(String url, String titolo)
	{
		
		ShowActivityInd();
		// Credentials are reloaded from preferences when either user or password is empty, before
		// they are formatted into the body.
		if ((CMUtils.isNullOrEmpty(CMUtils.passwd))|| (CMUtils.isNullOrEmpty(CMUtils.choosenUser))) {
			
			CMUtils.loadPreference(this);
		}
		
		this.mostraButtonMemo = false;
		
		//MENU BARRA di titolo
				TextView label = (TextView) findViewById(R.id.webLabelTitle);
				// App type 0 uses the webLabelTitle bar with a Chiudi button; the other types
				// write the title into tbLabelTitle.
				if ((CMUtils.getTipoApp() == 0) && (label != null)) {
					label.setText(titolo);
					
					ShowActivityInd();
					Button b = (Button) findViewById(R.id.bCancelWeb);
					b.setText(CMLocalizedString.get("Chiudi"));
					
					
		
				} else {
					TextView label1 = (TextView) findViewById(R.id.tbLabelTitle);
					label1.setText(titolo);
				
					ShowActivityInd();
				}

		
		// Pages for technical requests show a text Chiudi button in place of the image close
		// button.
		if(this.url.contains("richiesteTecniche")){
			Button b = (Button) findViewById(R.id.bCancelWeb_text);
			ImageView b2 = (ImageView)findViewById(R.id.bCancelWeb);
			b.setVisibility(View.VISIBLE);
			b.setText(CMLocalizedString.get("Chiudi"));
			b2.setImageDrawable(null);
			b2.setVisibility(View.GONE);
		}

		
		String post;
		if(!CMUtils.isNullOrEmpty(this.codeToPost)){
			// Values are URI-encoded so characters such as & or = in a password cannot split the
			// form. The language code goes in as it is and the server number as %d. Example:
			// codeToPost "A 1" is sent as codice=A%201.
			post = String.format(S_POST_CON_CODICE_3, Uri.encode(CMUtils.choosenUser), Uri.encode(CMUtils.passwd), CMUtils.GetLinguaAS400(),Uri.encode(this.codeToPost), CMUtils.choosenAzienda, Uri.encode(CMUtils.currentSessionId));
		} else {
			post = String.format(S_POST_3, Uri.encode(CMUtils.choosenUser), Uri.encode(CMUtils.passwd), CMUtils.GetLinguaAS400(), CMUtils.choosenAzienda, Uri.encode(CMUtils.currentSessionId));
		}
		
		if(!CMUtils.isNullOrEmptyOrWhiteSpace(this.POST)){//Per parametri aggiuntivi tipo anno, annoinizio
			post = post + "&" + this.POST;
		}
		
		
		
		WebView webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setEnableSmoothTransition(true);
		
		webSettings.setDefaultZoom(ZoomDensity.FAR);
		
		 webView.getSettings().setLoadWithOverviewMode(true);
		 webView.getSettings().setUseWideViewPort(true);
		 
		 
		 // Only exploded-view zoom pages get pinch and built-in zoom; the document viewer gets it
		 // further down.
		 if(url.contains("esplosi_zoom")){
			 webSettings.setSupportZoom(true);
			 webSettings.setBuiltInZoomControls(true);
		 }
		 
		 webView.setWebChromeClient(new WebChromeClient() {
			    @Override
			    public boolean onConsoleMessage(ConsoleMessage cm) {
			        Log.d("Web console ", cm.message() + " -- linea" + cm.lineNumber() + " di " + cm.sourceId());
			        // Returning true marks each console message as handled after it is logged.
			        return true;
			    }
			});
		
		webView.setWebViewClient(new WebViewClient() {
		    	@Override
		    	public void onPageFinished(WebView view, String url) {
		    		
		    		// A forced-exit page closes this instance. If it carries qtaBasket greater
		    		// than zero, the cart badge count is updated and flagged for highlighting
		    		// first. With qtaBasket=0 the stored count is left unchanged.
		    		if(url.contains("pagina_uscita_forzata")){
		    			
		    				if(url.contains("qtaBasket")){
		    					
		    					Uri uri = Uri.parse(url);
		    					int qta = Integer.parseInt(uri.getQueryParameter("qtaBasket"));
		    					if(qta > 0){
		    				    	 CMUtils.articoliInCarrello = qta;
		    				    	 CMUtils.evidenziaQtaCarrello = true;
		    				     }
		    				}
		    			
		    			StopActivityInd();
		    			finish();
		    		}else{
		    	
		    		
		    		
		    		StopActivityInd();
		    		currentURLoaded = url;
		    		
		    		
					// Everything is hidden first, so each load starts from the same state and the
					// step blocks below only switch on what they need. Later blocks override
					// earlier ones.
					pagina_web_b_submit_container.setVisibility(View.GONE);
					bSubmitAction.setVisibility(View.GONE);
					viewContainerTotale.setVisibility(View.GONE);
					bSubmit2.setVisibility(View.GONE);

					
					if(isModale) {
						
						// Modal pages ask for a login check, whose answer in
						// AxRichiesteManagerDidEnd refreshes the total and hides the controls when
						// the cart is empty.
						AxRichiestaManager.manager.checkLoginWithDelegate(PaginaWeb2Activity.this);
						
					}
					
					if(stepCarrello == 1) {
						pagina_web_b_submit_container.setVisibility(View.VISIBLE);
						viewContainerTotale.setVisibility(View.VISIBLE); //gestire visibilita dipendentente da tipo invioOrdini nel AxOpzione
						bSubmitAction.setText(CMLocalizedString.get("CONFERMA ORDINE"));
						// The confirm container stays visible only when choosenSconfirmOrder is
						// exactly 1.
						if(CMUtils.choosenSconfirmOrder!=1) // se l'opzione cdTipoInv ha 0 o > 2 NON deve mostrare il tasto
							pagina_web_b_submit_container.setVisibility(View.GONE);
						AxRichiestaManager.manager.checkLoginWithDelegate(PaginaWeb2Activity.this);
					}
					
					if(stepCarrello == 2) {
						pagina_web_b_submit_container.setVisibility(View.VISIBLE);
						bSubmitAction.setVisibility(View.VISIBLE); //gestire visibilita dipendentente da tipo invioOrdini nel AxOpzione
						// Example: with choosenAzienda 3 and choosenQuotation 0, bSubmit2 is first
						// shown and then hidden by the next check, so only the order button
						// remains.
						if(CMUtils.choosenAzienda!=1) //SOLO per aziende diverse dalla 1
						bSubmit2.setVisibility(View.VISIBLE); //gestire visibilita dipendentente da tipo invioPreventivi nel AxOpzione
						
						if(CMUtils.choosenQuotation==0) //Se invioPreventivi nel AxOpzione
						bSubmit2.setVisibility(View.GONE); 
						
						viewContainerTotale.setVisibility(View.VISIBLE);
						bSubmitAction.setText(CMLocalizedString.get("INVIA ORDINE"));
						if(url.contains("ordina_paypal.mobi")){
		    					bSubmitAction.setText(CMLocalizedString.get("PAGA CON PAYPAL"));
		    					
							}
						bSubmit2.setText(CMLocalizedString.get("INVIA PREVENTIVO"));
					}
					
					// On the quote-payment page, the main button sends the quote and the second
					// button is never shown, whatever the step.
					if(url.contains("ordina_paypal_preventivo")){
						
						pagina_web_b_submit_container.setVisibility(View.VISIBLE);
						bSubmitAction.setVisibility(View.VISIBLE);
						bSubmit2.setVisibility(View.GONE);
						viewContainerTotale.setVisibility(View.VISIBLE);
						bSubmitAction.setText(CMLocalizedString.get("INVIA PREVENTIVO"));
						
						
					}

					// Checked last, so for step-2 pages opened from step 1 it decides the final
					// visibility of the container. It is hidden again unless choosenSconfirmOrder
					// is 1.
					if(isSubmitView) {
						pagina_web_b_submit_container.setVisibility(View.VISIBLE);
						bSubmitAction.setVisibility(View.VISIBLE);
						viewContainerTotale.setVisibility(View.VISIBLE);
						if(CMUtils.choosenSconfirmOrder!=1) // se l'opzione cdTipoInv ha 0 o > 2 NON deve mostrare il tasto
							pagina_web_b_submit_container.setVisibility(View.GONE);
					}
					StopActivityInd();
		    	}
		    	}
		    	
		    	// Returning true keeps the WebView from loading the URL because the app handles
		    	// it; false lets the WebView load it. Branches are tested in order, so a URL
		    	// matching several patterns takes the first one.
		    	@Override
		    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    		//per gli allegati PDF
		    		if(isMultipaginaPDF && url.contains(".pdf")&&!url.contains("docs.google.com")){
		    			// The PDF address is appended unencoded after url= and opened in a new
		    			// instance, while this page stays as it is.
		    			String nuovoUrl = "https://docs.google.com/gview?embedded=true&url="+url;
		    			MostraPaginaNuova(nuovoUrl);
		    			return true;
		    		} else {
		    		
		    		// A missing or non-numeric qtaBasket makes parseInt throw; the exception is
		    		// swallowed so routing continues.
		    		try{
		    		if(url.contains("qtaBasket")){
		    			Uri uri = Uri.parse(url);
		    			int qta = Integer.parseInt(uri.getQueryParameter("qtaBasket"));
		    			
		    				CMUtils.articoliInCarrello = qta;
		    		}}catch (Exception e){
		    			
		    		}
		    		
		    		
		    		// Pseudo-links ask for a native message box instead of a page load, and they
		    		// return true for every tipo value.
		    		if(url.contains("//url/message.asp?")) {
		    			StopActivityInd();
		    			Uri uri = Uri.parse(url);
		    			String tipo = uri.getQueryParameter("tipo");
		    			String messaggio = uri.getQueryParameter("messaggio");
		    			String titolo = uri.getQueryParameter("titolo");
		    			
		    			if("OK".equals(tipo)) { 
		    				CMUtils.URLCacheAlertWithMessage(messaggio, PaginaWeb2Activity.this);
		    				
		    				}
		    			else if ("OKANNULLA".equals(tipo)) {
		    				
		    				// The reload target is whatever follows the first "url=" in the link,
		    				// up to any further "url="; for example "...&url=X" gives X.
		    				urlToLoadStringOkMessageBox = url.split("url=")[1];
		    				final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PaginaWeb2Activity.this);
		    				dlgAlert.setTitle(titolo);
		    				dlgAlert.setMessage(messaggio);

		    				dlgAlert.setNegativeButton(CMLocalizedString.get("Annulla"), null);
		    				dlgAlert.setPositiveButton("OK",
		    						new DialogInterface.OnClickListener() {
		    					public void onClick(DialogInterface dialog, int whichButton) {
		    						
		    						CaricaPaginaConURL(urlToLoadStringOkMessageBox, title);
		    						
		    					}
		    				});
		    				dlgAlert.setCancelable(true);
		    				dlgAlert.create().show();
		    			}
		    			return true;
		    		} else if(url.contains("statordine_ajax.mobi")||url.contains("statospedizione_ajax.mobi_ajax")){//contenuto tabella stato al caricamento iniziale
		    			Uri uri = Uri.parse(url);
		    			String titolo = uri.getQueryParameter("TITOLO");
		    			
		    			ShowActivityInd();
		    			Intent intent = new Intent(PaginaWeb2Activity.this, PaginaWeb2Activity.class);
		    			intent.putExtra("url", url);				
		    			intent.putExtra("titolo", titolo);
		    			intent.putExtra("title", titolo);
		    			intent.putExtra("isAutenticazione", true);
		    			
		    			startActivity(intent);
		    			
		    			return true;
		    				
		    		} else if(url.contains("risultato_esplosi.asp?")) {
		    			
		    			Uri uri = Uri.parse(url);
		    			String CODICE_PRODUTTORE = uri.getQueryParameter("CODPRODUTTORE");
		    			String CODICE = uri.getQueryParameter("CODICE");
		    			
		    			// Without a producer code, the link is left to the WebView to load
		    			// normally.
		    			if((CODICE_PRODUTTORE == null) || (CODICE_PRODUTTORE.length() == 0)) {
		    				return false;
		    			}
		    			// Builds the free-search parameter string. Example: CODICE=123 and
		    			// CODPRODUTTORE=ABC give "123||PRODUTTORE|ABC|||". The answer arrives in
		    			// AxRichiesteManagerDidEnd.
		    			String param = String.format("%s||PRODUTTORE|%s|||",
		    					 CODICE, CODICE_PRODUTTORE );
		    			
		    			AxRichiestaManager.manager.getListaEntitaconNome("AxArticoloRicercaLibera", param, PaginaWeb2Activity.this);
		    			return true;
		    			
		    		}else if(url.contains("ordina_info_exec.mobi.asp")){ //ricarica stessa pagine quindi esco
		    			// This instance closes while the WebView is still allowed to load the
		    			// link.
		    			finish();
		    			return false;
		    		}else if(url.contains("ordina_info.asp")) { //caricamento pagina modale
		    			
		    			Intent intent = new Intent(PaginaWeb2Activity.this, PaginaWeb2Activity.class);
		    			Uri uri = Uri.parse(url);
		    			String titolo = uri.getQueryParameter("TITOLO");
		    			intent.putExtra("url", url);
		    			//SEMPRE CON GESTIONE STEP 3!!!!
		    			intent.putExtra("titolo", CMLocalizedString.get("ORDINA"));
		    			intent.putExtra("title", titolo);
		    			intent.putExtra("stepCarrello", 3);
		    			intent.putExtra("isAutenticazione", true);
		    			
		    			startActivity(intent);
		    		
		    			return true;
		    			
		    		}else if(url.contains("dettagli_articolo.promo_exec.mob")) { //clic dotato da tastiera per aggiungi carrello
		    			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    			// While the soft keyboard is accepting text, the add-to-cart link is
		    			// swallowed; otherwise the WebView loads it.
		    			if (mgr.isAcceptingText() == true) {
		    			    return true;
		    			}else
		    				return false;
		    			
		    		}else if(url.contains("ISMODALE=1")&&!isModale) { //caricamento pagina modale
		    			 
		    			//CON GESTIONE STEP 3!!!!
		    			
		    			Uri uri = Uri.parse(url);
		    			String titolo = uri.getQueryParameter("TITOLO");
		    			
		    			Intent intent = new Intent(PaginaWeb2Activity.this, PaginaWeb2Activity.class);
		    			
		    			intent.putExtra("url", url);				
		    			intent.putExtra("stepCarrello", 3);		
		    			intent.putExtra("isAutenticazione", true);
		    			intent.putExtra("isModale", true);
		    			intent.putExtra("titolo", titolo);
		    			intent.putExtra("title", titolo);
		    			
		    			StopActivityInd();
		    			startActivity(intent);
		    			return true;
		    		}
		    		
		    		
		    		// Article links are turned into the native detail screen: query parameters
		    		// fill a new shared AxArticolo, and Carrello=1 marks it as opened from this
		    		// flow. Links with CMD_CARRELLO= are left to the WebView.
		    		if (url.contains("CODICE=") && !url.contains("CMD_CARRELLO=") && (url.contains("carrello") || url.contains("esplosi") ||url.contains("mobi.")) ) {
		    			
		    			
		    			Uri uri = Uri.parse(url);
		    			String CODICE = uri.getQueryParameter("CODICE");
		    			String DES = uri.getQueryParameter("DES");
		    			String PREZZO = uri.getQueryParameter("PREZZO");
		    			String SCONTO = uri.getQueryParameter("SCONTO");//A_PERCSC
		    			String PREZZOXQTA = uri.getQueryParameter("PREZZOXQTA");
		    			String DISPONIBILITA = uri.getQueryParameter("DISPONIBILITA");
		    			String DISPONIBILTA_ITA = uri.getQueryParameter("DISPOIT");
		    			String STATO = uri.getQueryParameter("STATO");//FLAFC
		    			
		    			SharedObject.ArticoloCorrente = new AxArticolo();
		    			SharedObject.ArticoloCorrente.nome = CODICE;
		    			SharedObject.ArticoloCorrente.des = DES;
		    			SharedObject.ArticoloCorrente.price = PREZZO;
		    			SharedObject.ArticoloCorrente.bonus = SCONTO;
		    			SharedObject.ArticoloCorrente.disp = DISPONIBILITA;
		    			SharedObject.ArticoloCorrente.DISPOIT = DISPONIBILTA_ITA;
		    			SharedObject.ArticoloCorrente.icone = PREZZOXQTA;
		    			SharedObject.ArticoloCorrente.FLAFC0 = STATO;
		    			SharedObject.ArticoloCorrente.Carrello = 1;
		    			
		    			Intent intent = new Intent(PaginaWeb2Activity.this, DettaglioArticoloMobileActivity.class);
		    			// SINGLE_TOP reuses the detail activity if it is already at the top
		    			// instead of stacking a copy.
		    			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
		    			StopActivityInd();
		    			startActivity(intent);
		    			return true;
		    		} else {
		    			
		    			
		    			return false; // lascia fare al web gestore
		    		}} // chiude else del if pdf
		    	}
		    	
		    	
		    	
		    	@Override
		    	public void onReceivedError(WebView view, int errorCode,
		    			String description, String failingUrl) {
		    		
		    		// The indicator is stopped before the error text is shown, so the spinner does
		    		// not stay over the alert.
		    		StopActivityInd();
		    		super.onReceivedError(view, errorCode, description, failingUrl);
		    		CMUtils.URLCacheAlertWithMessage(description, PaginaWeb2Activity.this);
		    		
		    		
		    	}
		    });
			
			// Credentials are posted only when the caller asked for authentication and the host
			// passes isPaginaServer. Any other URL is fetched by GET without the body.
			if (isAutenticazione && isPaginaServer(url)) {
				webView.postUrl(url, EncodingUtils.getBytes(post, "UTF-8"));
			} else {
				// lancia direttamente il get
				
				if(url.endsWith(".pdf")&&!url.contains("docs.google.com")){
					url = "https://docs.google.com/gview?embedded=true&url="+url;
				}
				
				if(url.contains("docs.google.com")){
				
					webView.getSettings().setJavaScriptEnabled(true);
				
				}	
				else webView.getSettings().setJavaScriptEnabled(true);
				
				
				
				
				if(url.contains("docs.google.com")){
					webSettings.setSupportZoom(true);
				 	webSettings.setBuiltInZoomControls(true);
				}
				
				webView.loadUrl(url);
			}		

	}
	
	/** The login form goes only to the B2B server's own pages (the addresses the app is given for them), never to another site. */
	static boolean isPaginaServer(String url) {
		// A URL without a host, or a configured address that is null, never matches; the host
		// comparison ignores letter case.
		String host = Uri.parse(url).getHost();
		for (String indirizzo : new String[] { CMUtils.URLWWW, CMUtils.URLB2B, CMUtils.getURLCarrello() }) {
			if (host != null && indirizzo != null && host.equalsIgnoreCase(Uri.parse(indirizzo).getHost()))
				return true;
		}
		return false;
	}
	
	private void MostraPaginaNuova(String url){ //Usato per i PDF per Google viewer
		
		Intent intent = new Intent(this, PaginaWeb2Activity.class);
		intent.putExtra("url", url);
		
		// The viewer instance is titled with the user name, or B2B when it is empty.
		if(!CMUtils.isNullOrEmpty(CMUtils.NomeUtente)){
			intent.putExtra("title", CMUtils.NomeUtente);
		}else{
			intent.putExtra("title", "B2B");
		}
		
		// Turns PDF interception off in the viewer instance.
		intent.putExtra("aprimultipagine", false);
		
		
		startActivity(intent);
	}
	
	public void bBackTap(View v) {
		
		try{
			
			// Picks up qtaBasket from this page's own URL for the cart badge; a missing or invalid
			// value leaves the count unchanged.
			Uri uri = Uri.parse(this.url);
			int qta = Integer.parseInt(uri.getQueryParameter("qtaBasket"));
			
			CMUtils.articoliInCarrello = qta;
		}catch(Exception e){
			
		}
		
		StopActivityInd();
		
		// The WebView is detached from its parent before the activity finishes.
		WebView webView = (WebView) findViewById(R.id.webView1);
		((ViewGroup) webView.getParent()).removeView(webView);
		
		// Only callers that passed remuseMainActivityOnClose bring the main activity back on
		// close.
		if(remuseMainActivityOnClose)
		ResumeMainActivity();
		this.setResult(RESULT_OK);
		
		this.finish();
		
	}


	
	
	
	//Delegati di risposta da server
	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
		
		// A non-null response with codiceEsito 2 or a non-empty error text only shows that error.
		// A null response falls through to the server-unreachable message further down.
		if ((risposta != null) && ((risposta.codiceEsito == 2) || ((risposta.errore != null) && risposta.errore.length()>0))) {
			
			CMUtils.URLCacheAlertWithMessage(risposta.errore, this);
			
		} else {
			
			if ((risposta != null) && (risposta.idFunzioneRichiesta == funzioniProtocolloMobile.funzioneLogin)) {
					
					if (risposta.codiceEsito == 0) { 
						
						HashMap<String,Object> dicDatiUtente = (HashMap<String,Object>)risposta.ritornoSingolo;
						
						// The basket count and subtotal from the login answer replace the stored
						// values. The count is converted through its text form, so an Integer or a
						// String value both parse.
						CMUtils.articoliInCarrello = Integer.valueOf(dicDatiUtente.get("qtaBasket")+"");
						CMUtils.choosenSubtot = dicDatiUtente.get("subTot")
								.toString();
						
						this.labelTotaleCalcolato.setText(CMUtils.choosenSubtot);
						
						// An empty cart hides all bottom controls, overriding whatever
						// onPageFinished showed for the step.
						if(CMUtils.articoliInCarrello==0)
						{
							
							this.pagina_web_b_submit_container.setVisibility(View.GONE);
							this.bSubmitAction.setVisibility(View.GONE);
							this.bSubmit2.setVisibility(View.GONE);
							this.viewContainerTotale.setVisibility(View.GONE);
							
						}
						
					} 
					
			} else {//ricerca libera
					
				if(risposta != null){
					
					// Handles only list answers that are empty or hold AxArticolo items; other
					// list answers and other function ids are ignored.
					if (((risposta.idFunzioneRichiesta == funzioniProtocolloMobile.funzioneGetListaEntita)
							||(risposta.idFunzioneRichiesta == funzioniProtocolloMobile.ricercheArticoliCorrelati)
							||(risposta.idFunzioneRichiesta == funzioniProtocolloMobile.ricercheArticoliRaggruppati)
							||(risposta.idFunzioneRichiesta == funzioniProtocolloMobile.ricercaLiberaGetArticoliDaEsplosoCatalogo)
					)
							&& (risposta.ritornoLista != null) && (risposta.ritornoLista.size() == 0 || risposta.ritornoLista.get(0).getClass() == AxArticolo.class) ) 
					{
						 
						if ((risposta.ritornoLista != null) && (risposta.ritornoLista.size()>0)) {
						     						
							// A single hit opens its detail directly. Several hits are stored in
							// SharedObject and shown in the results screen, whose options are set
							// on this activity's own intent before ActivityUtils builds the next
							// one.
							if (risposta.ritornoLista.size() == 1) {
								
								ShowActivityInd();
								
										Intent intent = new Intent(this, DettaglioArticoloMobileActivity.class);
										SharedObject.setListaRitornoRisultatoRicercaArticolo(risposta.ritornoLista);
										SharedObject.ArticoloCorrente = (AxArticolo) risposta.ritornoLista.get(0);
										
										intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
										StopActivityInd();
										startActivity(intent);
									
							} else {
								 SharedObject.setListaRitornoRisultatoRicercaArticolo(risposta.ritornoLista);
								 ShowActivityInd();
								 
								 getIntent().putExtra("isRisultatoRicercaLiberaRapida", false);
									getIntent().putExtra("EntityType", 0);
									getIntent().putExtra("titolo",titString);
									Intent intent = ActivityUtils.GetRisultatiRicercaActivity(this);
									StopActivityInd();
									startActivity(intent);
							}
						}
						else {
							
							// With no hits, this instance closes and the message is shown with
							// this activity as its context.
							finish();
							CMUtils.URLCacheAlertWithMessage(CMLocalizedString.get("Nessun articolo trovato"),this);
							
						}
					} 
					}
				else
					CMUtils.URLCacheAlertWithMessage(CMLocalizedString.get("Server non raggiungibile, verificare la connessione a Internet"),this);
				
			}
				
				
		}
	}

	/**
	 * A request that fails at the transport level only shows the error message; the page and
	 * buttons stay as they are.
	 */
	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String error,
			int codiceErrore) {

CMUtils.URLCacheAlertWithMessage(error, this);
		
	}

	
	
	
}
