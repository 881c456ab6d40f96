/*
 * Shows one product's detail page in a WebView, loaded by a POST built from the session values in
 * CMUtils, with the product code in a custom title bar. A progress dialog opened before loading is
 * cancelled when the page finishes or fails. On finish, the activity asks AxRichiestaManager for
 * the last visited article, and the delegate callback may replace codiceCorrente and the title.
 * The two image buttons close the activity with RESULT_OK and an "addbasket" or "addnotes" extra
 * holding codiceCorrente as it stands at tap time.
 */
package org.talvizo.lfcatalogue;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.apache.http.util.EncodingUtils;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.funzioniProtocolloMobile;
import org.rennodex.shared.SharedObject;

public class DettaglioArticoloActivity extends Activity implements
		AxRichiestaManagerDelegate {

	ProgressDialog dialog;
	private String codiceCorrente;

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView or Android throws, and
		// its layout can only be set after the content exists.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.paginaweb);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.webdetailtitlebar);
		Intent mIntent = getIntent();
		String url = mIntent.getStringExtra("url");
		String codice = mIntent.getStringExtra("codice");

		CaricaPaginaConCodice(url, codice);

	}

	public void ResumeMainActivity() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the main activity forward,
		// finishing any activities stacked above it in the task.
		Intent mainActivity = new Intent(this, SharedObject.MainActivityClass);

		mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainActivity);
	}

	void ShowActivity() {
		// Indeterminate dialog with empty title and message; it is kept in a field so the WebView
		// and delegate callbacks can close it.
		dialog = ProgressDialog.show(DettaglioArticoloActivity.this, "", "",
				true);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public void CaricaPaginaConCodice(String url, String codice) {

		// Kept in a field because the button listeners and the delegate callback read it later,
		// after the server may have replaced it.
		codiceCorrente = codice;
		
		String S_DETTAGLIO_ART = CMLocalizedString.get("Dettagli del prodotto selezionato:", this);
		TextView label = (TextView) findViewById(R.id.webDettaglioArtcioloTitle);
		label.setText(CMLocalizedString.get(S_DETTAGLIO_ART + " " + codice));

		this.ShowActivity();
		
		ImageView baddCart = (ImageView) findViewById(R.id.bAggiungiACarrelloDet);
		baddCart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle res = new Bundle();
				// The field is read at click time, so the caller receives the code set by the
				// callback if one arrived.
				res.putString("addbasket", codiceCorrente);
				Intent mIntent = new Intent();
				mIntent.putExtras(res);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});

		ImageView baddMemo = (ImageView) findViewById(R.id.bAggiungiAMemoDett);
		baddMemo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle res = new Bundle();
				res.putString("addnotes", codiceCorrente);
				Intent mIntent = new Intent();
				mIntent.putExtras(res);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		});

		// Each string value except the language goes through Uri.encode, so an & or = inside it
		// cannot split the form fields; server uses %d, so choosenAzienda must be an integer type
		// or String.format throws.
		String S_POST = "uid=%s&pwd=%s&lingua=%s&codice=%s&server=%d&sessionId=%s&dispositivo=ANDROID&RICERCA=%s";
		String post = String.format(S_POST, Uri.encode(CMUtils.choosenUser),
				Uri.encode(CMUtils.passwd), CMUtils.GetLinguaAS400(), Uri.encode(codice),
				CMUtils.choosenAzienda, Uri.encode(CMUtils.currentSessionId),
				Uri.encode(CMUtils.choosenUltimaRicercaEffettuata));

		final WebView webView = (WebView) findViewById(R.id.paginaWeb);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setEnableSmoothTransition(true);
		webSettings.setDisplayZoomControls(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Forwards page JavaScript console output to logcat; returning true marks the
				// message as handled.
				Log.d("Web console ", cm.message() + " -- linea"
						+ cm.lineNumber() + " di " + cm.sourceId());
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// dialog is not set back to null after cancel, so each onPageFinished call issues
				// another last-article request.
				if (dialog != null) {
					dialog.cancel();
					// Passing this as the delegate routes the answer to AxRichiesteManagerDidEnd
					// or AxRichiesteManagerDidFailWithErrorMessage.
					AxRichiestaManager.manager.getUltimoArticoloVisitato(DettaglioArticoloActivity.this);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (dialog != null)
					dialog.cancel();

				super.onReceivedError(view, errorCode, description, failingUrl);
				CMUtils.URLCacheAlertWithMessage(description,
						DettaglioArticoloActivity.this);

			}
		});
		// the detail page is requested by POST with the session parameters
		webView.postUrl(url, EncodingUtils.getBytes(post, "UTF-8"));
	}

	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
		try {
			switch (risposta.idFunzioneRichiesta) {
			case funzioniProtocolloMobile.funzioneGetUltimoArticoloVisitato: {// ultimo articolo visitato
				// A result of length 0 or 1, for example "A", counts as invalid and shows Server
				// Error 1002 instead.
				if (risposta.ritornoSingolo != null
						&& risposta.ritornoSingolo.toString().length() > 1) {
					codiceCorrente = risposta.ritornoSingolo.toString();
					
					String S_DETTAGLIO_ART = CMLocalizedString.get("Dettagli del prodotto selezionato:", this);
					TextView label = (TextView) findViewById(R.id.webDettaglioArtcioloTitle);
					label.setText(CMLocalizedString.get(S_DETTAGLIO_ART + " " + codiceCorrente));
				} else {
					CMUtils.URLCacheAlertWithMessageTOAT(
							CMLocalizedString.get("Server Error 1002"), this);
				}
			}
		}
		} catch (Exception e) {

		} finally {
			// Runs for every response, including other function ids and exceptions swallowed
			// above.
			dialog.dismiss();
		}
	}

	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String errore,
			int codiceErrore) {
		dialog.dismiss();
		CMUtils.URLCacheAlertWithMessageTOAT(errore, this);
	}

}
