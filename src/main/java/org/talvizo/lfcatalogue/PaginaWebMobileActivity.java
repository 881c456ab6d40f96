/*
 * Shows one web page in a WebView. onCreate reads the url, title, message, code and cart step from
 * the launching intent, finishes the two urlencoded POST templates and hands off to
 * CaricaPaginaConURL. That method sets the title, shows a non-cancelable progress dialog and fills
 * the session fields into a POST body. It then either posts that body to server pages or loads the
 * URL plainly. The WebViewClient hides the dialog when a page finishes or fails and, while
 * isMultipaginaPDF holds, sends PDF links to a new activity. With no url the activity returns to
 * the main activity and closes.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.apache.http.util.EncodingUtils;
import org.rennodex.costanti.ComuniiOS;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.shared.SharedObject;
import org.rennodex.uicomponents.Components;

public class PaginaWebMobileActivity extends Activity {
	static String NOME_SERVIZIO_KEYCHAIN_BASE5 = "LFRICAMBI724";
	static String S_HEADER = "application/x-www-form-urlencoded";
	static String S_CONTENT_LEN = "Content-Length";
	static String S_CONTENTTYPE = "Content-Type";
	static String S_POST_STRING = "POST";	
	ProgressDialog activityIndicator;
	Boolean mostraButtonMemo;
	int timeoutsec;

    /**
     * Format arguments go in this order: user, password, language, code (second template only),
     * company number as %d, session id. onCreate must finish rewriting both templates before
     * CaricaPaginaConURL formats them.
     */
    String S_POST_3 = "uid=%s&pwd=%s&lingua=%s&server=%d&sessionId=%s&dispositivo=ANDROID";
    String S_POST_CON_CODICE_3 = "uid=%s&pwd=%s&lingua=%s&codice=%s&server=%d&sessionId=%s&dispositivo=ANDROID";
    public String codeToPost = "";
    public int stepCarrello = 0; // per capire se mostrare la modale memo o meno
	/**
	 * Defaults to true. MostraPaginaNuova launches its activity with false under the same
	 * "aprimultipagine" key.
	 */
	public Boolean isMultipaginaPDF = true;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.pagina_web_mobile_activity);

		// The tablet app variant posts ANDROID_TABLET as the device value instead of ANDROID.
		if (CMUtils.isAppCataloghi2_5(this)) {
			S_POST_3 = "uid=%s&pwd=%s&lingua=%s&server=%d&sessionId=%s&dispositivo=ANDROID_TABLET";
			S_POST_CON_CODICE_3 = "uid=%s&pwd=%s&lingua=%s&codice=%s&server=%d&sessionId=%s&dispositivo=ANDROID_TABLET";			
		}
		
		// The version query string is appended after the device value, so it becomes trailing
		// parameters of every post body.
		S_POST_3 += ComuniiOS.GetQueryStringAndroidVersion(this);
		S_POST_CON_CODICE_3 += ComuniiOS.GetQueryStringAndroidVersion(this);	

		Intent intent = getIntent();   		
		String url = intent.getStringExtra("url");
		String titString = intent.getStringExtra("title");
		String msg = intent.getStringExtra("msg");	

		codeToPost = intent.getStringExtra("codeToPost");			
		stepCarrello = intent.getIntExtra("stepCarrello", 0);	
		try{
			isMultipaginaPDF = intent.getBooleanExtra("aprimultipagine", true);		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// The optional message is shown before the page starts loading.
		if(!CMUtils.isNullOrEmpty(msg)){
			CMUtils.URLCacheAlertWithMessageDieciSec(msg, this);
		}			
			
		
		if(!CMUtils.isNullOrEmpty(url)){
			CaricaPaginaConURL(url,titString);
		}

		WebView webView = (WebView) findViewById(R.id.paginaWeb);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);	

		// A null or empty url has nothing to show, so control goes back to the main activity and
		// this one closes.
		if(CMUtils.isNullOrEmpty(url)){
			ResumeMainActivity();
			finish();
		}
	}

	
	public void ResumeMainActivity(){
		Intent intent = new Intent(this, SharedObject.MainActivityClass);
		// CLEAR_TOP removes any activities stacked above an existing main activity instance, so it
		// is reused rather than duplicated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
	}		
	
	void ShowActivityInd(){
		// Closing first keeps at most one dialog alive; CaricaPaginaConURL calls this twice, and
		// the second dialog replaces the first.
		StopActivityInd();
		activityIndicator = Components.createProgressDialog(this);
		activityIndicator.setCancelable(false);
	}
	
	
	void StopActivityInd(){
		if(activityIndicator != null){
			activityIndicator.cancel();
			activityIndicator.dismiss();
			activityIndicator = null;
		}	
	}	
	
	private void MostraLogin(){
		this.finish();            
        Intent intent = new Intent(this, ModaleLogin.class);
        startActivityForResult(intent,R.id.idModaleLogin);		
	}	
	
	public void CaricaPaginaConURL(String url,String titolo){
		ShowActivityInd();
		TextView tbTitolo = (TextView) this.findViewById(R.id.tbLabelTitle);
		tbTitolo.setText(titolo);		 
    	String post_data;	
        // Stored preferences are reloaded when the user or password is empty, so the post body
        // gets real credentials.
        if(CMUtils.isNullOrEmpty(CMUtils.passwd) || CMUtils.isNullOrEmpty(CMUtils.choosenUser)){
        	CMUtils.loadPreference(this);
        }
		

    	mostraButtonMemo = false; 
    	// App type 0 writes the title into webLabelTitle and restyles the close button with the
    	// localized "Chiudi" label. Other types only set tbLabelTitle.
    	if(CMUtils.getTipoApp()==0){    		
            TextView label = (TextView) this.findViewById(R.id.webLabelTitle);
            label.setText(titolo); 
            ShowActivityInd();
            Button b = (Button)  this.findViewById(R.id.bCancelWeb);
            b.setBackground(null);
            b.setText(CMLocalizedString.get("Chiudi"));            
                ViewGroup.LayoutParams rel_btn1 = b.getLayoutParams();
                b.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                b.setBackground(null);
                b.setText(CMLocalizedString.get("Chiudi"));    
                b.setLayoutParams(rel_btn1);            

    	}else{
            TextView label = (TextView) this.findViewById(R.id.tbLabelTitle);
            label.setText(titolo);   
            ShowActivityInd();
    	}
    	

    	// Values are percent-encoded with Uri.encode, so a user "a b" is sent as a%20b. The
    	// language value is inserted unencoded.
    	if(!CMUtils.isNullOrEmpty(codeToPost)){
    		post_data = String.format(S_POST_CON_CODICE_3,  Uri.encode(CMUtils.choosenUser),  Uri.encode(CMUtils.passwd),  CMUtils.GetLinguaAS400(), Uri.encode(codeToPost) , CMUtils.choosenAzienda, Uri.encode(CMUtils.currentSessionId));
    	}else{
    		post_data = String.format(S_POST_3,  Uri.encode(CMUtils.choosenUser),  Uri.encode(CMUtils.passwd),  CMUtils.GetLinguaAS400() , CMUtils.choosenAzienda, Uri.encode(CMUtils.currentSessionId));
    	}
	
		final WebView webView = (WebView)findViewById(R.id.paginaWeb);	
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setEnableSmoothTransition (true);
		webSettings.setDisplayZoomControls(true);
		
		 webView.setWebChromeClient(new WebChromeClient() {
			// Console output is logged under "Web console", and returning true marks the message
			// as handled.
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Log.d("Web console ", cm.message() + " -- linea" + cm.lineNumber() + " di "
						+ cm.sourceId() );
				return true;
			}});
			

		webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				StopActivityInd();
			}

			
			public boolean shouldOverrideUrlLoading(WebView view, String url ){
				Boolean bUrlModificato = false;
				if(isMultipaginaPDF){
					if(url.contains(".pdf")){
						bUrlModificato  = true;
						url = "https://docs.google.com/gview?embedded=true&url=" + url;
						MostraPaginaNuova(url);
					}
				}
				return bUrlModificato;
			}
			
		    @Override  
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
		        // In this case we will alert the user with the error description  	
		    	StopActivityInd();
		        // The dialog is closed before the alert, so the error description is not hidden
		        // behind a spinner.
		        super.onReceivedError(view, errorCode, description, failingUrl);  
		        CMUtils.URLCacheAlertWithMessage(description, PaginaWebMobileActivity.this); 
		    }  
			
		});
		

		
		if(url.contains("docs.google.com")){
			webView.getSettings().setJavaScriptEnabled(true);
		}else{
			webView.getSettings().setJavaScriptEnabled(true);
		}
		// Server pages receive the session data as a UTF-8 POST body; any other URL is fetched
		// with a plain GET.
		if(PaginaWeb2Activity.isPaginaServer(url)){
			webView.postUrl(url, EncodingUtils.getBytes(post_data, "UTF-8"));
		}else{
			webView.loadUrl(url);
		}
	}
	
	
	/**
	 * Uses CMUtils.NomeUtente as the title when it is set, otherwise "B2B".
	 */
	private void MostraPaginaNuova(String url) {
		 Intent intent = new Intent(this,PaginaWebActivity.class); 
		 intent.putExtra("url", url);
		 if(!CMUtils.isNullOrEmpty(CMUtils.NomeUtente)) {
			 intent.putExtra("title",CMUtils.NomeUtente);
		 }else{
			 intent.putExtra("title","B2B");
		 }
		 
		 intent.putExtra("aprimultipagine", false);
		 startActivity(intent);
	}
	

	/**
	 * Reports RESULT_OK to the caller before closing.
	 */
	public void bBackTap(View v) {
		setResult(RESULT_OK);
		finish();
	}	

}
