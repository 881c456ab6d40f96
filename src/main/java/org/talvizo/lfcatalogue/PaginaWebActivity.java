/*
 * Shows a web page in a WebView from the url, title and msg intent extras. Pages that
 * PaginaWeb2Activity.isPaginaServer accepts are loaded by POST with a form body that carries the
 * stored user, password, language, company and session. Any other page is loaded by plain GET.
 * When isMultipaginaPDF is true, links containing ".pdf" open a new instance through the Google
 * Docs viewer, and that instance has the flag off. A progress dialog, shown only when getTipoApp
 * is 0, closes when a page finishes or fails. With no url, the main activity is brought back and
 * this one closes.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class PaginaWebActivity extends Activity {

	static String NOME_SERVIZIO_KEYCHAIN_BASE5="LFRICAMBI724";
	static String S_HEADER="application/x-www-form-urlencoded";
	static String S_CONTENT_LEN="Content-Length";
	static String S_CONTENTTYPE="Content-Type";
	static String S_POST_STRING="POST";

	ProgressDialog dialog;
	Boolean mostraButtonMemo;
	int timeoutsec;

	/**
	 * Comes from the aprimultipagine extra, defaulting to true; it decides whether PDF links are
	 * redirected.
	 */
	public Boolean isMultipaginaPDF=true;
	
	/**
	 * A format template with six slots in order: user, password, language, codice, server
	 * (integer) and session id.
	 */
	public String S_POST="uid=%s&pwd=%s&lingua=%s&codice=%s&server=%d&sessionId=%s&dispositivo=ANDROID";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.pagina_web_activity_2);
		DisplayMetrics dm=getResources().getDisplayMetrics();
		int screenWidth=dm.widthPixels;
		int screenHeight=dm.heightPixels;
		if (CMUtils.isAppCataloghi2_5(this)) {
			// For that app variant the device becomes ANDROID_TABLET, and the screen size is
			// added, with hres taking the height and vres the width.
			S_POST="uid=%s&pwd=%s&lingua=%s&codice=%s&server=%d&sessionId=%s&dispositivo=ANDROID_TABLET&hres="+screenHeight+"&vres="+screenWidth+"&soversion=&s";
		
		}
		// The version query string is appended after the variant choice, so both templates carry
		// it.
		S_POST+=ComuniiOS.GetQueryStringAndroidVersion(this);
		
		Intent intent=getIntent();
		String url=intent.getStringExtra("url");
		String title=intent.getStringExtra("title");
		String msg=intent.getStringExtra("msg");
		try {
			this.isMultipaginaPDF=intent.getBooleanExtra("aprimultipagine",true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The message is shown before the page starts loading.
		if (!CMUtils.isNullOrEmpty(msg)) {
				CMUtils.URLCacheAlertWithMessageDieciSec(msg, this);
		}
		// CaricaPaginaConURL enables JavaScript itself, so the setting below only affects the
		// WebView after loading has begun.
		if (!CMUtils.isNullOrEmpty(url)) this.CaricaPaginaConURL(url,title);
		WebView mywebview=(WebView)this.findViewById(R.id.webView1);
		WebSettings mywebviewsettings=mywebview.getSettings();
		mywebviewsettings.setJavaScriptEnabled(true);
		
		// Without a url nothing loads; the main activity is brought back and this screen closes.
		if (CMUtils.isNullOrEmpty(url)) {
			
			ResumeMainActivity();
			this.finish();
			
		}

	}

	public void ResumeMainActivity() {
		Intent i = new Intent(this,SharedObject.MainActivityClass);
		// CLEAR_TOP brings the existing main activity forward and finishes the activities above
		// it.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	public  void ImpostaURL(String url,String title) {

		TextView labelTitle=(TextView)this.findViewById(R.id.bCancelWeb);
		
		labelTitle.append(title);
	}
	void ShowActivity() {
		this.timeoutsec=10;
		// The dialog is indeterminate and cancelable with empty title and message; the
		// WebViewClient cancels it on page finish or error.
		dialog = ProgressDialog.show(this, "", "", true,true,null);

	}

	private void MostraLogin() {
		this.finish();
		Intent modale= new Intent(this,ModaleLogin.class);
		startActivityForResult(modale, R.id.idModaleLogin);
	}

	public void CaricaPaginaConURL(String url,String titolo) {
		// Saved preferences are reloaded when either credential is empty, so the POST body below
		// has values to send.
		if(CMUtils.isNullOrEmpty(CMUtils.passwd)||CMUtils.isNullOrEmpty(CMUtils.choosenUser)){
			CMUtils.loadPreference(this);
		}		
		
		
		mostraButtonMemo=false;
		// Only app type 0 sets the title, shows the dialog and labels the close button; other
		// types load without a dialog.
		if (CMUtils.getTipoApp()==0) {
			TextView labelTitle=(TextView)findViewById(R.id.webLabelTitle);		
			labelTitle.setText(titolo);
			this.ShowActivity();

			Button b=(Button)this.findViewById(R.id.bCancelWeb);
			b.setText(CMLocalizedString.get("Chiudi"));
		}

		// User, password and session id are URI-encoded, so for example "a b" becomes "a%20b". The
		// codice slot is always 0, and the server slot gets choosenAzienda.
		String postData=String.format(S_POST, Uri.encode(CMUtils.choosenUser),Uri.encode(CMUtils.passwd),CMUtils.GetLinguaAS400(),0, CMUtils.choosenAzienda,Uri.encode(CMUtils.currentSessionId));
		WebView webView=(WebView)this.findViewById(R.id.webView1);
		
		WebSettings webSettings=webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setEnableSmoothTransition(true);
		webSettings.setDisplayZoomControls(true);
		// Page console output is written to logcat with its line number and source, and returning
		// true marks it handled.
		webView.setWebChromeClient(new WebChromeClient() {
		      @Override
		      public boolean onConsoleMessage(ConsoleMessage cm) {
		        Log.d("Web console ", cm.message() + " -- linea"+ cm.lineNumber() +" di "+ cm.sourceId() );
		                   
		        
		        return true;
		      }
		    });
		
		// Google Docs viewer pages run with JavaScript off and with zoom controls on; every other
		// page runs with JavaScript on.
		if (url.contains("docs.google.com")) webView.getSettings().setJavaScriptEnabled(false); else 	webView.getSettings().setJavaScriptEnabled(true);
		
        if (url.contains("docs.google.com")){ webView.getSettings().setJavaScriptEnabled(false); 
        }else
        		webView.getSettings().setJavaScriptEnabled(true);

        
		if (url.contains("docs.google.com")){ 
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true); 
		}
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView v,String url) {
				if (dialog!=null) {
					dialog.cancel();
				}
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean gestito=false;
		        // PDFs are opened in a new page through the Google Docs viewer
				if (isMultipaginaPDF&&url.contains(".pdf")) {
						String googleViewer = "https://docs.google.com/gview?embedded=true&url=";
		            MostraPaginaNuova(googleViewer + url);
		        		gestito=true;
		        }
		        return gestito;
		    }
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (dialog!=null) {
					dialog.cancel();
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
				CMUtils.URLCacheAlertWithMessage(description,PaginaWebActivity.this);
			}
			
		});
		if (url.contains("docs.google.com")){ 
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true); 
		}
		// The POST body is sent as UTF-8 bytes only to server pages; any other url is loaded with
		// GET and no credentials.
		if (PaginaWeb2Activity.isPaginaServer(url)) webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8")); else webView.loadUrl(url);
	}
	/**
	 * Turning aprimultipagine off stops the new instance from redirecting the viewer's PDF links
	 * again. The title is the user name, or "B2B" when that is empty.
	 */
	private void MostraPaginaNuova(String url) {
		Intent intent=new Intent(this,PaginaWebActivity.class);
		intent.putExtra("url", url);
		if(!CMUtils.isNullOrEmpty(CMUtils.NomeUtente))
			intent.putExtra("title", CMUtils.NomeUtente);
		else
			intent.putExtra("title", "B2B");
		
		intent.putExtra("aprimultipagine", false);
		startActivity(intent);
		
	}

	public void bBackTap(View v) {
		this.setResult(RESULT_OK);
		finish();
	}
}
