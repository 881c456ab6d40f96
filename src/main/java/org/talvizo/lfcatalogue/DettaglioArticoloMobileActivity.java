/*
 * Shows the detail screen for the article held in SharedObject.ArticoloCorrente and lets the user
 * add it to the cart. onCreate loads the zoom image and calls loadInconAndEvent to bind and fill
 * the views, then starts a chain of server calls. The reply with related articles triggers the
 * request for grouped articles, and that reply loads the technical-notes page into the WebView by
 * POST. The add button sends a one-line cart list, and the reply updates the cart count kept in
 * CMUtils and the badge. Price visibility, cart count and the badge-highlight flag live in static
 * CMUtils fields shared with other screens.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.rennodex.dialog.MainActivityInterface;
import org.rennodex.listviewlazy.LazyAdapterAxArticolo;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.AxEntita;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.funzioniProtocolloMobile;
import org.rennodex.shared.SharedObject;
import org.rennodex.uicomponents.Components;

public class DettaglioArticoloMobileActivity extends Activity implements AxRichiestaManagerDelegate,MainActivityInterface{
	 /**
	  * Path fragments swapped in CMUtils.URLWWW to build the technical-notes page URL once the
	  * grouped-articles reply arrives.
	  */
	 static final String PAGINA_DETTAGLIO="/mobile/www/dettagli_articolo";
	 static final String PAGINA_DETTAGLIO_MOBILE="/mobile/www2/dettagli_articolo.mobi";
	 ProgressDialog activityIndicator;
	 RelativeLayout infoContainer;
	 public ArrayList<Object> listAxIntent;
	 WebView webview;
	 /**
	  * Article on screen, taken from SharedObject.ArticoloCorrente in onCreate; the related and
	  * grouped lists fetched later are stored back on this object.
	  */
	 AxArticolo articolo=null;
	 TextView label4;
	 TextView label4_barrata;
	 TextView label6;
	 View bApriCarrelloContainer;
	 TextView tbBadge;
	 ImageView btnOcchio;
	 EditText tbQta;
	 ImageView bPiu;
	 ImageView bMeno;
	 Button bAggiungiAlCarrello;
	 Button bInfo;
	 Button bNoteTecniche;
	 Boolean isNoteTecnicheSelezionato;
	 TextView labelArticolo_Aggiunto;
	 View bArticoliCorrelati;
	 View bArticoliRaggruppati;
	 View bApriCarrelllo1;
	 View bTavolaEslosi;
	 /**
	  * The single cart line for this article. Its qta is kept in step with the quantity field by
	  * the plus and minus buttons and by tap_aggiungi_carrello, and it is the only element of
	  * listaQuantitaXArticolo.
	  */
	 AxArticoloXCarrello artCarrello=null;
	 int selectedId;
	 ArrayList<AxArticoloXCarrello> listaQuantitaXArticolo;
	 /**
	  * True when the article's icone string contains Q; the add button then opens the promo web
	  * page instead of sending the article to the cart.
	  */
	 Boolean isPromozione;
	 View ico_carrello;
	 static final String S_POST_STRING="POST";
	 static final String S_CONTENT_LENGTH="Content-Length";
	 static final String S_CONTENT_TYPE="Content-Type";
	 static final String S_HEADER="application/x-www-form-urlencoded";
	 /**
	  * Form body for the technical-notes POST: user, password, language, article code, company as
	  * an integer, session id and last search. CaricaPaginaConURL URI-encodes every string value
	  * except the language before formatting.
	  */
	 static final String  S_POST="uid=%s&pwd=%s&lingua=%s&codice=%s&server=%d&sessionId=%s&dispositivo=ANDROID&RICERCA=%s";
	 static SharedPreferences settings;
	 static SharedPreferences.Editor editor;
	 String urlImage;
	 /**
	  * Page name replaced by the promo page name in CMUtils.URLWWW when a promo article's add
	  * button is tapped.
	  */
	 String PAGINA_DETTAGLIO_MOBI="dettagli_articolo.mobi";
	 
	 /**
	  * Turning the screen to landscape opens ImageZoomActivity; portrait needs no action here.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		  super.onConfigurationChanged(newConfig);
		  
		  //Checks the orientation of the screen
		  if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		   
	
		  } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			  Intent intent=new Intent(this,ImageZoomActivity.class);
			  startActivity(intent);
		  }
		}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, so the untitled full-screen window
		// is set up first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dettaglio_articolo_activity);
		// The user name label is filled only when a name is known; otherwise it keeps its layout
		// text.
		if(!CMUtils.isNullOrEmpty(CMUtils.NomeUtente)) {
			 TextView tx=(TextView)  findViewById(R.id.mainLabelNome);
			 if(tx!=null) tx.setText(CMUtils.NomeUtente);
		}
		 
		
		// With no current article the screen returns to the main activity and finishes. The return
		// skips the code below, which uses buttons bound only by loadInconAndEvent.
		articolo=SharedObject.ArticoloCorrente;
		 if(articolo!=null) {
			 // The cart line starts with only the article code. Its qta is set in
			 // loadInconAndEvent when MAPZI0 is above 0, and always just before sending.
			 artCarrello=new  AxArticoloXCarrello();
			 artCarrello.articolo=articolo.nome; 
			 listaQuantitaXArticolo=new ArrayList<AxArticoloXCarrello>(1);
			 listaQuantitaXArticolo.add(artCarrello);
			 // The zoom image file is named after getCodiceLF plus .jpg under the zoom base URL;
			 // for a code ABC this is ABC.jpg.
			 urlImage=CMUtils.GetURLImmaginiZoom()+articolo.getCodiceLF()+".jpg";
			 AQuery aqDowload=new AQuery(this);
			 // Loaded with memory and file caching. The callback shows no_image when the download
			 // yields no bitmap.
			 aqDowload.id(R.id.dettaglio_articolo_imageView1).image(urlImage, true, true, 0, 0,
	                     new BitmapAjaxCallback() {

	                                 @Override
	                                 public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
	                                         if(bm==null){
	                                         	iv.setImageResource(R.drawable.no_image);
	                                         }
	                                         else
	                                         	iv.setImageBitmap(bm);
	                                 }
	                         });
			   
			 // Must run before the request below: the reply handlers use webview, the tab buttons
			 // and the cart widgets that it binds.
			 loadInconAndEvent();
	
			 LinearLayout viewIcoContainer=(LinearLayout) findViewById(R.id.cellartilce_imageViewContainer);
			 
			 LazyAdapterAxArticolo.GetViewIcone(articolo.icone, viewIcoContainer, true, viewIcoContainer);
			 
			 
			 // The indicator stays up through the whole request chain. It is replaced in
			 // CaricaPaginaConURL and stopped when the page finishes or fails, or when a request
			 // fails.
			 ShowActivityInd();
			 
			 // 209: articoli correlati
			 AxRichiestaManager.manager.getListaRicercaEsplosiPerFunzione(funzioniProtocolloMobile.ricercheArticoliCorrelati, articolo.nome, null, this);
		 }
		 else {
			 ResumeMainActivity();
			 finish();
			 return;
		 }
		 
		 // Apps that are not the 2.5 catalogue never show the related, grouped or exploded-view
		 // buttons.
		 if(!CMUtils.isAppCataloghi2_5(this)){
			 bArticoliCorrelati.setVisibility(View.GONE);
			 bTavolaEslosi.setVisibility(View.GONE);
			 bArticoliRaggruppati.setVisibility(View.GONE);
		 }
	}



	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing main activity to the front and removes the
	 * activities above it from the stack.
	 */
	public void ResumeMainActivity() {
		 Intent intent = new Intent(this,SharedObject.MainActivityClass);
		 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(intent);
	}
	
	/**
	 * The badge is refreshed on every return to this screen, since other screens can change the
	 * shared cart count.
	 */
	@Override
	protected void onResume() {
		 super.onResume();
		 UpdateBadge();
		 // Another screen raises evidenziaQtaCarrello after a cart change. The badge animates
		 // once, the flag is cleared so it does not repeat, and the controls switch to the added
		 // state.
		 if(CMUtils.evidenziaQtaCarrello) {
				tbBadge.startAnimation(AnimationUtils.loadAnimation(this, R.anim.badge_animation));	
				CMUtils.evidenziaQtaCarrello=false;
				abilitaOperazioniCarrello(false, true);
		 }
	}
	
	private void setHideSoftKeyboard(EditText editText) {  
	     InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	      imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
	} 
	
	 /**
	  * When no login is needed yet, the server check runs with this activity as delegate. Its
	  * outcome arrives in AxRichiesteManagerDidEnd or AxRichiesteManagerDidFailWithErrorMessage.
	  */
	 public void checkLogin(){
		 if(CMUtils.needShowLogin()) {
			 MostraLogin();
		 } else  {
			 ShowActivityInd();
			 AxRichiestaManager.manager.checkLoginWithDelegate(DettaglioArticoloMobileActivity.this);
		 }
	 }
	 
	 /***
	  * Indicatore di attività 
	  */
	 void ShowActivityInd() {
		 // Stopping first means a second call never leaves an earlier dialog on screen with no
		 // reference to dismiss it.
		 StopActivityInd();
		 activityIndicator=Components.createProgressDialog(this);
		 activityIndicator.setCancelable(true);
	}

	 /**
	  * Can be called any number of times, since the dialog is nulled after dismissal. It also
	  * hides the keyboard, so tbQta must already be bound, which loadInconAndEvent does before the
	  * first call.
	  */
	 void StopActivityInd() {
		
		 if(activityIndicator != null){
			 activityIndicator.cancel();
			 activityIndicator.dismiss();
			 activityIndicator=null;
		 }
		 setHideSoftKeyboard(tbQta);
	 }

	 
	 /**
	  * Re-finds tbBadge on each call. onResume and the reply handler animate tbBadge right after
	  * calling this, which relies on that binding.
	  */
	 public void UpdateBadge() {
{
			 tbBadge=(TextView) findViewById(R.id.tbBadge);
			 if(CMUtils.articoliInCarrello > 0){
				 tbBadge.setVisibility(View.VISIBLE);
				 tbBadge.setText(""+CMUtils.articoliInCarrello);
			 } else tbBadge.setVisibility(View.GONE);
		 }
	 }
	 /**
	  * Binds every view, fills labels from the article, wires the listeners and picks the starting
	  * tab and cart state. The order matters: webview, infoContainer and the three list buttons
	  * are bound before the tab layout methods use them.
	  */
	 void loadInconAndEvent() {
		 SetNavBarIconAndEvent();
		 
		 ImageView imageLog=(ImageView) findViewById(R.id.mainImageLogo);
		 AQuery aq2=new AQuery(imageLog);
		 aq2.image(CMUtils.urlLogo, true, true, 0, 0, null, -1);
		 webview=(WebView) findViewById(R.id.dettaglio_articolo_webView);
		 infoContainer=(RelativeLayout) findViewById(R.id.dettaglio_articolo_info_container);
		 
		 TextView tbTitolo=(TextView)  findViewById(R.id.tb_navbar_titolo);
		 TextView label1=(TextView)  findViewById(R.id.dettaglio_articolo_label1);
		 TextView label2=(TextView)  findViewById(R.id.dettaglio_articolo_label2);
		 TextView label3=(TextView)  findViewById(R.id.dettaglio_articolo_label3);
		 label4=(TextView)  findViewById(R.id.dettaglio_articolo_label4);
		 label4_barrata=(TextView)  findViewById(R.id.dettaglio_articolo_label4_barrata);
		 // Shown by default and hidden later when the article has no prezzolordo.
		 label4_barrata.setVisibility(View.VISIBLE);
		 TextView label5=(TextView)  findViewById(R.id.dettaglio_articolo_label5);
		 label6=(TextView)  findViewById(R.id.dettaglio_articolo_label6);
		 
		 TextView label7=(TextView)  findViewById(R.id.dettaglio_articolo_label7);
		 TextView label8=(TextView)  findViewById(R.id.dettaglio_articolo_label8);
		 TextView labelDomestico=(TextView)  findViewById(R.id.dettaglio_articolo_labeltipo_domestico);
		 TextView labelOriginePreferenziale=(TextView)  findViewById(R.id.dettaglio_articolo_labelOriginePreferenziale);
		 ico_carrello=findViewById(R.id.dettaglio_articolo_ico_carrello);
		 
		TextView labelAltreInfo=(TextView)  findViewById(R.id.dettaglio_articolo_labelAltreInfo);
		 
		 
		 TextView labelTitoloMain=(TextView)  findViewById(R.id.labelTitoloMain);
		 labelTitoloMain.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		 tbQta=(EditText)  findViewById(R.id.dettaglio_articolo_tbQta);
		 // The field starts at 1, or at MAPZI0 when that is above 0. For example, MAPZI0 6 shows 6
		 // and also sets the cart line to 6.
		 tbQta.setText("1");
		 if(articolo.MAPZI0 > 0) 
		 {
			 tbQta.setText(""+articolo.MAPZI0 );
			 artCarrello.qta=articolo.MAPZI0;
		 }
		 setHideSoftKeyboard(tbQta);
		 // GO is always consumed. DONE is consumed only when the field has text, so an empty DONE
		 // returns false and the system handles it. Consumed actions hide the keyboard.
		 tbQta.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            boolean handled = false;
		            if (actionId == EditorInfo.IME_ACTION_GO) 
		            {
		                handled = true;
		            }
		            else if (actionId == EditorInfo.IME_ACTION_DONE) 
		            {
		            	String editTextValue = v.getText().toString();
		            	if(CMUtils.isNullOrEmpty(editTextValue))  return handled;
		            	handled = true;
		            }
		            if (handled) {
					  setHideSoftKeyboard(tbQta);
					}	
		            return handled;
		        }
		    });
		 
		 // Only onTextChanged does any work. A value of 0 or below is replaced by 1, and text that
		 // is not a number, including an empty field, is left alone. The replacement re-enters
		 // onTextChanged, but 1 parses as positive, so it stops there. For example, typing 0 gives
		 // 1.
		 tbQta.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable s) {
					
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

					String strEnteredVal = tbQta.getText().toString();
				    int qta=0;
				    
				    try{
				    	qta=Integer.parseInt(strEnteredVal);
				    	
				    if(qta<=0) tbQta.setText("1");
				    if(qta <= 0) qta=articolo.MAPZI0;
				    }catch(Exception ex) {}
				    
					
				}
				
			});
		 // Default pairing: label1/label2 show available quantity, label3/label4 price and
		 // label5/label6 discount; label7 is cleared.
		 label1.setText(CMLocalizedString.get("QUANTITA DISPONIBILE"));
		 label3.setText(CMLocalizedString.get("PREZZO"));
		 label5.setText(CMLocalizedString.get("SCONTO(%)"));
		 label7.setText("");
		 if(!CMUtils.isNullOrEmpty(articolo.disp)) {
			 label2.setText(articolo.disp.toString());
		 }
		 // label4_barrata is shown only beside a price and only when prezzolordo has text;
		 // otherwise it is GONE.
		 if(!CMUtils.isNullOrEmpty(articolo.price)) {
			 label4.setText(articolo.price.toString());
			 if(!CMUtils.isNullOrEmpty(articolo.prezzolordo)) {
				 label4_barrata.setText(articolo.prezzolordo.toString());
				 label4_barrata.setVisibility(View.VISIBLE);
			 }
			 else label4_barrata.setVisibility(View.GONE);
		 }
		 if(!CMUtils.isNullOrEmpty(articolo.bonus)) {
			 label6.setText(articolo.bonus.toString());
		 }
		 // A non-empty DISPOIT shifts the pairs down by one. label3/label4 show Italy
		 // availability, label5/label6 price and label7/label8 discount, so label4 loses the price
		 // set above. Each value passes through CMLocalizedString.get, and empty values hide their
		 // pair.
		 if((articolo.DISPOIT!=null)&& (articolo.DISPOIT.length() >0)) {
			 label3.setText(CMLocalizedString.get("DISPONIBILITÀ ITALIA")) ;
			 label5.setText(CMLocalizedString.get("PREZZO"));
			 label7.setText(CMLocalizedString.get("SCONTO(%)"));
			 
			 if(!CMUtils.isNullOrEmpty(articolo.DISPOIT)) { 
				 label4.setText(CMLocalizedString.get(articolo.DISPOIT));
			 }
			 else label7.setVisibility(View.GONE);
			 
			 if(!CMUtils.isNullOrEmpty(articolo.price)) { 
				 label6.setText( CMLocalizedString.get(articolo.price));
			 }
			 else {
				label5.setVisibility(View.GONE);
				label6.setVisibility(View.GONE);
			 }
			 
			 if(!CMUtils.isNullOrEmpty(articolo.bonus)) {
			 label8.setText(CMLocalizedString.get(articolo.bonus));
			 }
			 else { 
				 label7.setVisibility(View.GONE);
				 label8.setVisibility(View.GONE);
			 }
		 }
		 // These three buttons must be bound before the tab layout methods below and before
		 // onCreate hides them for apps that are not 2.5.
		 bArticoliCorrelati=findViewById(R.id.dettaglio_articolo_b_articoli_correlati);
		 bArticoliRaggruppati=findViewById(R.id.dettaglio_articolo_b_articoli_raggruppati);
		 bTavolaEslosi=findViewById(R.id.dettaglio_articolo_b_tavola_esplosi);
		 TextView tb=(TextView) findViewById(R.id.dettaglio_articolo_tb_articoli_correlati);
		 tb.setText(CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ARTICOLI CORRELATI")));
		 TextView tb1=(TextView) findViewById(R.id.dettaglio_articolo_tb_raggruppati);
		 tb1.setText(CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ALTERNATIVE AL PRODOTTO SELEZIONATO")));
		 TextView tb2=(TextView) findViewById(R.id.dettaglio_articolo_tb_tavola_esplosi);
		 tb2.setText(CMLocalizedString.toLowerFirstUp( CMLocalizedString.get("ESPLOSI A CATALOGO")));
		 
		 tbTitolo.setText(articolo.nome);
		 if(articolo.des!=null) labelTitoloMain.setText(articolo.des.trim());
		 // The unit field is stored as the tag of the discount value label, not displayed.
		 label8.setTag(articolo.UDM);
		 
		 if(!CMUtils.isNullOrEmpty(articolo.messaggio)){
				 labelAltreInfo.setText(articolo.messaggio);
			 labelAltreInfo.setVisibility(View.VISIBLE);
		 } else labelAltreInfo.setVisibility(View.GONE);
		 
		 // Origin D moves the title up by 5 dp converted to pixels, for example 10 px at density
		 // 2.0, and shows the domestic label. Without an origin the label is INVISIBLE, so it
		 // keeps its space.
		 if(!CMUtils.isNullOrEmpty(articolo.indicazioneOrigine)){
			 if(articolo.indicazioneOrigine.equals("D")){
				 int _spcingInPixels = (int) TypedValue.applyDimension(
		                   TypedValue.COMPLEX_UNIT_DIP, 5, labelTitoloMain.getResources().getDisplayMetrics());
				 labelTitoloMain.setY(labelTitoloMain.getY()-_spcingInPixels);
				 labelDomestico.setText(CMLocalizedString.get("Domestico", this).toUpperCase());
				 labelDomestico.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
				 labelDomestico.setVisibility(View.VISIBLE);
			 }
		 } else labelDomestico.setVisibility(View.INVISIBLE);
		 // The preferential-origin label appears only for the value 1; otherwise it is INVISIBLE.
		 if(!CMUtils.isNullOrEmpty(articolo.originePreferenziale)){
			 if(articolo.originePreferenziale.equals("1")){
				 labelOriginePreferenziale.setVisibility(View.VISIBLE);
				 labelOriginePreferenziale.setText(CMLocalizedString.get("Origine preferenziale", this).toUpperCase());
			 } else labelOriginePreferenziale.setVisibility(View.INVISIBLE);
		 } else labelOriginePreferenziale.setVisibility(View.INVISIBLE);
		 btnOcchio=(ImageView) findViewById(R.id.navbar_b_occhio);
		 // Price visibility comes from the shared choosenViewPrice flag and follows the same rules
		 // as act_attiva_disattiva_prezzi. INVISIBLE keeps the layout stable while prices are
		 // hidden.
		 if(CMUtils.choosenViewPrice) {
			 btnOcchio.setImageResource(R.drawable.prezzi_attivi);
			 label4.setVisibility(View.VISIBLE);
			 label6.setVisibility(View.VISIBLE);
			 if(!CMUtils.isNullOrEmpty(label4_barrata.getText().toString())) label4_barrata.setVisibility(View.VISIBLE);
			 else label4_barrata.setVisibility(View.GONE);
				
			 
		 }
		 else {
			 btnOcchio.setImageResource(R.drawable.prezzi_disattivati);
			 label4.setVisibility(View.INVISIBLE);
			 label4_barrata.setVisibility(View.INVISIBLE);
			 label6.setVisibility(View.INVISIBLE);
		 }
		   bPiu=(ImageView) findViewById(R.id.dettaglio_articolo_b_piu);
		   bMeno=(ImageView) findViewById(R.id.dettaglio_articolo_b_meno);
		   bAggiungiAlCarrello=(Button) findViewById(R.id.dettaglio_articolo_bAggiungiAlCarrello);
		   bAggiungiAlCarrello.setText(CMLocalizedString.get("AGGIUNGI AL CARRELLO"));
		   labelArticolo_Aggiunto=(TextView)  findViewById(R.id.dettaglio_articolo_labelArticolo_Aggiunto);
		   labelArticolo_Aggiunto.setText(CMLocalizedString.get("ARTICOLO AGGIUNTO AL CARRELLO"));
		   bApriCarrelllo1=findViewById(R.id.dettaglio_articolo_bApriCarrelllo);
		   ((TextView)bApriCarrelllo1).setText(CMLocalizedString.get("APRI CARRELLO"));
		   bApriCarrelloContainer=findViewById(R.id.dettaglio_articolo_bApriCarrelllo_container);
		   bAggiungiAlCarrello.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tap_aggiungi_carrello(v);
					
				}
			});
		   
		   bApriCarrelloContainer.setOnClickListener(new  View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
						// With no connection only the network alert is shown. Otherwise the view
						// is disabled while the cart page is launched.
						if(!CMUtils.checkInternetConnection(DettaglioArticoloMobileActivity.this)){				
							CMUtils.URLCacheAlertWithMessageErroreReteTOAT(DettaglioArticoloMobileActivity.this);
						}else {
							v.setEnabled(false);
							OpenWeb(v);
						}
						
					}
				// Opens the cart web page at step 1 with authentication and submit view. The view
				// is enabled again as soon as startActivity returns.
				public void OpenWeb(View v){
					Intent intent=new Intent(DettaglioArticoloMobileActivity.this,PaginaWeb2Activity.class);	
					intent.putExtra("url",CMUtils.getURLCarrello());
					intent.putExtra("stepCarrello",1);
					intent.putExtra("isAutenticazione",true);
					intent.putExtra("isSubmitView",true);
					intent.putExtra("title",CMLocalizedString.get("CARRELLO"));
					startActivity(intent);
					v.setEnabled(true);
				}
			});
		   
		   // Adds 1, or MAPZI0 when that is above 0, and keeps the cart line in step. For example,
		   // field 6 with MAPZI0 6 gives 12. Text that is not a number leaves the field and cart
		   // line unchanged.
		   bPiu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        int qta=0;
			    try{
			    	qta=Integer.parseInt(tbQta.getText().toString());
			        if(articolo.MAPZI0 <= 0) qta=qta+1; else {
			        	qta=qta+articolo.MAPZI0;
			        	tbQta.setText(""+qta);
			        }	
			        artCarrello.qta=qta;
			        tbQta.setText(""+qta);
			    }catch(Exception ex) {}
				
			}
		});
		   
		   // Acts only when the field is above 1. It subtracts 1, or MAPZI0 when positive, and a
		   // result of 0 or below falls back to MAPZI0, then to 1. Examples: MAPZI0 6 and field 12
		   // give 6; field 6 gives 0, then 6; MAPZI0 0 and field 2 give 1.
		   bMeno.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        int qta=0;
				    try{
				    	qta=Integer.parseInt(tbQta.getText().toString());
				    	if(qta>1) {
					        if(articolo.MAPZI0 <= 0) qta=qta-1; else {
					        	qta=qta-articolo.MAPZI0;
					        	tbQta.setText(""+qta);
					        }	
					        if(qta <= 0) qta=articolo.MAPZI0;
					        if(qta <= 0) qta=1;
					        tbQta.setText(""+qta);
					    	artCarrello.qta=qta;
				    	}
				    	
				    }catch(Exception ex) {}
				}
			});

		   
		  
		   // The starting tab comes from articolo.tab: any non-zero value opens technical notes, 0
		   // opens info.
		   if((articolo != null) && (articolo.tab!=0)) {
			   setNoteTechincheLayout(); 
		   }
		   else 
		   {
			   	setInfoLayout();
		   }
		   if(articolo!=null){
			   isNoteTecnicheSelezionato=false;
		   }
		   
		   // bNoteTecniche and bInfo are bound inside the layout method just called, so they are
		   // non-null here.
		   bNoteTecniche.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setNoteTechincheLayout();
			}

			
		});
		   
		   bInfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setInfoLayout();
				}

				
			});
			   
		   isPromozione=false;
		   // The controls start in add mode, then switch to the added state with the short
		   // animation when articolo.Carrello is above 0.
		   abilitaOperazioniCarrello(true, false);
		   
			   abilitaOperazioniCarrello(articolo.Carrello <= 0, false);
		   // A promo article, marked by Q in icone, keeps only the add button, which then opens
		   // the promo page. Quantity controls and added-state widgets are hidden regardless of
		   // Carrello.
		   if((articolo.icone != null) && articolo.icone.contains("Q")) {
			   isPromozione=true;
			   bPiu.setVisibility(View.INVISIBLE);
			   bMeno.setVisibility(View.INVISIBLE);
			   tbQta.setVisibility(View.INVISIBLE);
			   labelArticolo_Aggiunto.setVisibility(View.INVISIBLE);
			   bApriCarrelllo1.setVisibility(View.INVISIBLE);
			   bAggiungiAlCarrello.setVisibility(View.VISIBLE);
			   
		   }
		   else {
			   isPromozione=false;
			   if(articolo.Carrello <= 0) {
				   bPiu.setVisibility(View.VISIBLE);
				   bMeno.setVisibility(View.VISIBLE);
				   tbQta.setVisibility(View.VISIBLE);
				  
			   }
		   }
		  
		  
		   
	}
	
	/**
	 * Flips the shared choosenViewPrice flag, so later detail screens start in the same state. The
	 * gross price label is shown only when it holds text, else GONE.
	 */
	public void act_attiva_disattiva_prezzi(View view) {
		
		if(CMUtils.choosenViewPrice)  {
			CMUtils.choosenViewPrice=false;
			btnOcchio.setImageResource(R.drawable.prezzi_disattivati);	
			label4.setVisibility(View.INVISIBLE);
			 label6.setVisibility(View.INVISIBLE);
			 label4_barrata.setVisibility(View.INVISIBLE);
		}
		else {
			CMUtils.choosenViewPrice=true;
			btnOcchio.setImageResource(R.drawable.prezzi_attivi);
			label4.setVisibility(View.VISIBLE);
			 label6.setVisibility(View.VISIBLE);
			 if(!CMUtils.isNullOrEmpty(label4_barrata.getText().toString())) label4_barrata.setVisibility(View.VISIBLE);
			 else label4_barrata.setVisibility(View.GONE);
		}
		
	}
	
	public void acthome_chiudi_tutto(View view) {
		CMUtils.GoToHome(this);
	}
	
	/**
	 * The cart icon comes from the shared SharedObject helper. Search opens RicercaActivity with
	 * the stack-closing flag, and back just finishes this screen.
	 */
	private void  SetNavBarIconAndEvent() {
		SharedObject.setSharedCarrello(this, R.id.nav_bar_b_carrello);
		ImageView imageView = (ImageView) findViewById(R.id.navbar_b_cerca);
		OnClickListener click_ricerca = new OnClickListener() {
			public void onClick(View v) {
				
					// Offline, only the CMUtils network alert appears and no search screen is
					// opened.
					if(!CMUtils.checkInternetConnection(DettaglioArticoloMobileActivity.this)){				
						CMUtils.URLCacheAlertWithMessageErroreReteTOAT(DettaglioArticoloMobileActivity.this);
					}else {
						v.startAnimation(AnimationUtils.loadAnimation(DettaglioArticoloMobileActivity.this, R.anim.clicl_animation));
						v.setEnabled(false);
						
						Intent intent = new Intent(DettaglioArticoloMobileActivity.this,RicercaActivity.class);
						intent.putExtra("chiudiStackAllaFineDellaRicerca",true);
						startActivity(intent);
						v.setEnabled(true);
					
					}
				}
			
		};
		imageView.setOnClickListener(click_ricerca);
		
		ImageView imageView1 = (ImageView) findViewById(R.id.b_back);
		OnClickListener click_back = new OnClickListener() {
			public void onClick(View v) {
						
					v.startAnimation(AnimationUtils.loadAnimation(DettaglioArticoloMobileActivity.this, R.anim.clicl_animation));
					v.setEnabled(false);
					finish();
					v.setEnabled(true);
				}
			
		};
		imageView1.setOnClickListener(click_back);
		
	}
	/**
	 * The button is disabled while the tap is handled and enabled again at the end, or at the
	 * early offline return. A promo article skips the cart request and opens the promo page.
	 */
	public void tap_aggiungi_carrello(View v) {
		 v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.clicl_animation));
		 v.setEnabled(false);
		 if(!isPromozione) {
			 
			 // Offline, the tap returns without a message and without sending anything.
			 if(!CMUtils.checkInternetConnection(this)){
					v.setEnabled(true);
					return; //mostrare un messaggio più elaborato;
				}
		        int qta=0;
		        
			    // Quantity resolution: parse the field, with 0 on failure; 0 or below falls back
			    // to MAPZI0, then to 1. For example, an empty field with MAPZI0 6 sends 6, and
			    // with MAPZI0 0 sends 1. The result is written back to the field.
			    try{
			    	qta=Integer.parseInt(tbQta.getText().toString());
			    	
			    }catch(Exception ex) {}
			    
		        if(qta <= 0) qta=articolo.MAPZI0;
		        if(qta <= 0) qta=1;
		        artCarrello.qta=qta;
		        tbQta.setText(""+qta);
		        
			 if(listaQuantitaXArticolo.size()>0){
			 	// The single cart line is copied into an ArrayList<Object> for inviaArticoli. Its
			 	// reply comes back to AxRichiesteManagerDidEnd under funzioneInviaArticoli.
			 	ArrayList<Object> lista=new ArrayList<Object>();
			 	for (AxArticoloXCarrello art : listaQuantitaXArticolo) {
	
			 		lista.add(art);
			 	
				}
			 	ShowActivityInd();
				AxRichiestaManager.manager.inviaArticoli(lista,DettaglioArticoloMobileActivity.this);
		
			 }
			 
		 } else {
			 Intent intent=new Intent(DettaglioArticoloMobileActivity.this,PaginaWeb2Activity.class);	
			 
			 // The promo page URL is URLWWW with the detail page name swapped; the article code is
			 // posted to it.
			 String url= CMUtils.URLWWW.replace(PAGINA_DETTAGLIO_MOBI,"dettagli_articolo.promo.mobi");
				intent.putExtra("url",url);
				intent.putExtra("codeToPost",articolo.nome);
				intent.putExtra("title",articolo.nome);
				intent.putExtra("isAutenticazione",true);
				startActivity(intent);
				
		 }
		 v.setEnabled(true);
	}
	
/**
 * Marks INFO as selected with white text on grey and shows the reverse colours on NOTE TECNICHE.
 * It hides the WebView and shows the info block. Both tab buttons are re-bound here, and later
 * listener setup depends on that.
 */
private void setInfoLayout() {
		   isNoteTecnicheSelezionato=false; 
		   bInfo=(Button) findViewById(R.id.dettaglio_articolo_b_info);
		   bInfo.setText(CMLocalizedString.get("INFO"));
		   bInfo.setTextColor(Color.WHITE);
		   bInfo.setBackgroundColor(Color.parseColor("#B8B8B8"));
		   bNoteTecniche=(Button) findViewById(R.id.dettaglio_articolo_b_notetecniche);
		   bNoteTecniche.setText(CMLocalizedString.get("NOTE TECNICHE"));
		   bNoteTecniche.setTextColor(Color.parseColor("#B8B8B8"));
		   bNoteTecniche.setBackgroundColor(Color.WHITE);
		   webview.setVisibility(View.GONE);
		   infoContainer.setVisibility(View.VISIBLE);
		   if(!CMUtils.isAppCataloghi2_5(this)){
				 bArticoliCorrelati.setVisibility(View.GONE);
				 bArticoliRaggruppati.setVisibility(View.GONE);
				 bTavolaEslosi.setVisibility(View.GONE);
		 }
		 else{
			 // On 2.5 apps the three buttons get full opacity back, since setNoteTechincheLayout
			 // dims those with empty lists to 0.2.
			 bArticoliCorrelati.setAlpha(1);
			 bArticoliRaggruppati.setAlpha(1);
			 bTavolaEslosi.setAlpha(1);
		 }
		   	   
	}


/**
 * Mirror of setInfoLayout with technical notes selected and the WebView shown. On 2.5 apps the
 * info block stays visible too, and the three list buttons are first forced visible and enabled
 * before the per-list checks below.
 */
private void setNoteTechincheLayout() {
	isNoteTecnicheSelezionato=true;
	   bInfo=(Button) findViewById(R.id.dettaglio_articolo_b_info);
	   bInfo.setText(CMLocalizedString.get("INFO"));
	   bInfo.setTextColor(Color.parseColor("#B8B8B8"));
	   bInfo.setBackgroundColor(Color.WHITE);
	   bNoteTecniche=(Button) findViewById(R.id.dettaglio_articolo_b_notetecniche);
	   bNoteTecniche.setText(CMLocalizedString.get("NOTE TECNICHE"));
	   bNoteTecniche.setTextColor(Color.WHITE);
	   bNoteTecniche.setBackgroundColor(Color.parseColor("#B8B8B8"));
	   webview.setVisibility(View.VISIBLE);
	   infoContainer.setVisibility(View.GONE);
		   if(CMUtils.isAppCataloghi2_5(this)) { 
			   infoContainer.setVisibility(View.VISIBLE);
			   bArticoliCorrelati.setVisibility(View.VISIBLE); ;
				 bTavolaEslosi.setVisibility(View.VISIBLE);
				 bArticoliRaggruppati.setVisibility(View.VISIBLE);
				 
				 bArticoliCorrelati.setVisibility(View.VISIBLE); ;
				 bTavolaEslosi.setVisibility(View.VISIBLE);
				 bArticoliRaggruppati.setVisibility(View.VISIBLE);
				 bArticoliCorrelati.setEnabled(true);
				 bTavolaEslosi.setEnabled(true);
				 bArticoliRaggruppati.setEnabled(true);
				 
			 }
		   else {
			   infoContainer.setVisibility(View.GONE);
		   }
		   
		   // Per-list rule, repeated for related, grouped and exploded views. A non-empty list
		   // gives a visible, enabled, opaque button, with a red label and white text on 2.5 apps.
		   // A null or empty list gives a disabled button at 0.2 alpha, INVISIBLE on 2.5 apps and
		   // GONE otherwise. A list not yet returned by the server counts as empty.
		   if((articolo.lArtCor!=null) && (articolo.lArtCor.size()>0)){ 
			   bArticoliCorrelati.setEnabled(true);
			   bArticoliCorrelati.setVisibility(View.VISIBLE);
			   bArticoliCorrelati.setClickable(true);
			   if(CMUtils.isAppCataloghi2_5(this)){
				   bArticoliCorrelati.setEnabled(true);
				   bArticoliCorrelati.setAlpha(1);
				   TextView tv=(TextView) findViewById(R.id.dettaglio_articolo_tb_articoli_correlati);
				   tv.setVisibility(View.VISIBLE);
				   tv.setBackgroundColor(Color.parseColor("#EB262F"));
				   tv.setTextColor(Color.parseColor("#FFFFFF"));
			   }
		   }
		   else {
			   bArticoliCorrelati.setEnabled(false);
				 bArticoliCorrelati.setAlpha((float) 0.2);
			   bArticoliCorrelati.setVisibility(View.INVISIBLE);
			   if(!CMUtils.isAppCataloghi2_5(this)){
					 bArticoliCorrelati.setVisibility(View.GONE);
			   }
		   }
		   
		   if((articolo.lArtRag!=null) && (articolo.lArtRag.size()>0)){ 
			   bArticoliRaggruppati.setVisibility(View.VISIBLE);
			   bArticoliRaggruppati.setAlpha(1);
			   bArticoliRaggruppati.setEnabled(true);
			   bArticoliRaggruppati.setClickable(true);
			   if(CMUtils.isAppCataloghi2_5(this)){
				   TextView tv=(TextView) findViewById(R.id.dettaglio_articolo_tb_raggruppati);
				   tv.setVisibility(View.VISIBLE);
				   bArticoliRaggruppati.setEnabled(true);
				   tv.setBackgroundColor(Color.parseColor("#EB262F"));
				   tv.setTextColor(Color.parseColor("#FFFFFF"));
			   }
		   }
		   else {
			   bArticoliRaggruppati.setEnabled(false);
				 bArticoliRaggruppati.setAlpha((float) 0.2);
			   bArticoliRaggruppati.setVisibility(View.INVISIBLE);
			   if(!CMUtils.isAppCataloghi2_5(this)){
					 bArticoliRaggruppati.setVisibility(View.GONE);
			   }
		   }
		   
		   if((articolo.lTavole!=null) && (articolo.lTavole.size()>0)){ 
			   bTavolaEslosi.setVisibility(View.VISIBLE);
				 bTavolaEslosi.setVisibility(View.VISIBLE);
			   bTavolaEslosi.setAlpha(1);
			   bTavolaEslosi.setEnabled(true);
			   bTavolaEslosi.setClickable(true);
			   if(CMUtils.isAppCataloghi2_5(this)){
				   
				   TextView tv=(TextView) findViewById(R.id.dettaglio_articolo_tb_tavola_esplosi);
				   tv.setVisibility(View.VISIBLE);
				   tv.setBackgroundColor(Color.parseColor("#EB262F"));
				   tv.setTextColor(Color.parseColor("#FFFFFF"));
			   }
		   }
		   else {
			   bTavolaEslosi.setEnabled(false);
				 bTavolaEslosi.setAlpha((float) 0.2);
			   bTavolaEslosi.setVisibility(View.INVISIBLE);
			   if(!CMUtils.isAppCataloghi2_5(this)){
					 bTavolaEslosi.setVisibility(View.GONE);
			   }
		   }
}

/**
 * Clears the AQuery bitmap cache when memory runs low; any exception from the clear is ignored.
 */
@Override
public void onLowMemory() {
	 try{
		 BitmapAjaxCallback.clearCache();
	 
	 }
	 catch (Exception e) {
	}
 }

public void image_tap(View v){

    Intent intent=new Intent(this,ImageZoomActivity.class);
	  startActivity(intent);

	}
	
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
}

/**
 * The result list is handed over through SharedObject rather than the intent; the extras give the
 * function id, title and search tokens.
 */
public void b_articoli_correlati_tap(View v){
	SharedObject.setListaRitornoRisultatoRicercaArticolo((ArrayList)articolo.lArtCor);
	Intent intent = ActivityUtils.GetRisultatiRicercaActivity(this);

	 intent.putExtra("DelegateCall","onDismissModalOfEntityType");
	 intent.putExtra("idFunzione",funzioniProtocolloMobile.ricercheArticoliCorrelati);
	 intent.putExtra("title",CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ARTICOLI CORRELATI")));
	 intent.putExtra("searchTokenDescription",articolo.nome);
	 intent.putExtra("searchToken",articolo.des);
	
	 startActivity(intent);
	 

}

/**
 * Same handover as the related button, using the grouped list; the title string is also sent as
 * description and token.
 */
public void b_articoli_raggruppati_tap(View v){
	SharedObject.setListaRitornoRisultatoRicercaArticolo((ArrayList)articolo.lArtRag);
	Intent intent = ActivityUtils.GetRisultatiRicercaActivity(this);
	
	 intent.putExtra("DelegateCall","onDismissModalOfEntityType");
	 intent.putExtra("idFunzione",funzioniProtocolloMobile.ricercheArticoliRaggruppati);
	 intent.putExtra("title",CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ALTERNATIVE AL PRODOTTO SELEZIONATO")));
	 intent.putExtra("searchTokenDescription",CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ALTERNATIVE AL PRODOTTO SELEZIONATO")));
	 intent.putExtra("searchToken",CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ALTERNATIVE AL PRODOTTO SELEZIONATO")));
	 startActivity(intent);
	 
}

/**
 * Same as b_articoli_raggruppati_tap, but 2.5 apps open RisultatiRicercaSingleModalViewActivity
 * instead.
 */
public void b_articoli_raggruppati_tap_vecchia_gestione_popover(View v){
	SharedObject.setListaRitornoRisultatoRicercaArticolo((ArrayList)articolo.lArtRag);
	Intent intent = ActivityUtils.GetRisultatiRicercaActivity(this);
	if(CMUtils.isAppCataloghi2_5(this)) intent=new Intent(this,RisultatiRicercaSingleModalViewActivity.class);
	
	 intent.putExtra("DelegateCall","onDismissModalOfEntityType");
	 intent.putExtra("idFunzione",funzioniProtocolloMobile.ricercheArticoliRaggruppati);
	 intent.putExtra("title",CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ALTERNATIVE AL PRODOTTO SELEZIONATO")));
	 intent.putExtra("searchTokenDescription",CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ALTERNATIVE AL PRODOTTO SELEZIONATO")));
	 intent.putExtra("searchToken",CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ALTERNATIVE AL PRODOTTO SELEZIONATO")));
	 startActivity(intent);
}

public void b_tavola_esplosi_tap(View v){
	
	// Each map in lTavole becomes an AxEntita from its des and nome keys; a missing key leaves
	// that field null.
	ArrayList<Object> arrayTavole=new ArrayList<Object>();
	ArrayList<HashMap<String,String>> listaTavole=(ArrayList)articolo.lTavole;
	for (HashMap<String,String> par : listaTavole) {
		AxEntita entita=new AxEntita();	
		entita.des=par.get("des");
		entita.nome=par.get("nome");
		arrayTavole.add(entita);
		
	}
	SharedObject.setListaRitornoRisultatoRicercaArticolo(arrayTavole);
	Intent intent=new Intent(this,ModaliRicercaEsplosiActivity.class);
	 intent.putExtra("tipoRicerca",funzioniProtocolloMobile.ricercheEsplosiGetTipologiaEsplosiCatalogoXProduttore);
	 intent.putExtra("title",CMLocalizedString.get(CMLocalizedString.get("ESPLOSI A CATALOGO")));
	 intent.putExtra("subtitle",articolo.des);
	 intent.putExtra("caricaListaInAvvio",true);
	 
	 startActivity(intent);

}

/**
 * The result comes back under the request code R.id.idModaleLogin to onActivityResult, which only
 * forwards it to super.
 */
private void MostraLogin() {
	Intent intent=new Intent(this,ModaleLogin.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	startActivityForResult(intent,R.id.idModaleLogin);
}

void onDismissModalOfEntityType(int AxEntitaType, String codesel, String des, String listResult) {
	
}

public void b_ricerca_rapida_tap(View button) {
	Intent intent = new Intent(this,RicercaActivity.class);
	intent.putExtra("chiudiStackAllaFineDellaRicerca",true);
	startActivity(intent);
}


/**
 * false shows the added state: the add button is GONE, the open-cart container and added label are
 * visible, and the quantity controls and cart icon are hidden. true shows add mode. Arguments are
 * unboxed, so they must not be null, and the views must already be bound.
 */
public void abilitaOperazioniCarrello(Boolean abilita,Boolean animation) {

	if(!abilita) {
		bAggiungiAlCarrello.setVisibility(View.GONE);
		bApriCarrelloContainer.setVisibility(View.VISIBLE);
		bApriCarrelllo1.setVisibility(View.VISIBLE);
		labelArticolo_Aggiunto.setVisibility(View.VISIBLE);
		if(animation) labelArticolo_Aggiunto.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation_long));
		else labelArticolo_Aggiunto.startAnimation(AnimationUtils.loadAnimation(this, R.anim.click_animation_short));
		ico_carrello.setVisibility(View.INVISIBLE);
		tbQta.setVisibility(View.INVISIBLE);
		bMeno.setVisibility(View.INVISIBLE);
		bPiu.setVisibility(View.INVISIBLE);
	}
	else {
		// In add mode the open-cart container is GONE on apps that are not 2.5 and INVISIBLE on
		// 2.5 apps, where it keeps its space.
		if(!CMUtils.isAppCataloghi2_5(this)){
			bApriCarrelloContainer.setVisibility(View.GONE);
		}
		else{
			bApriCarrelloContainer.setVisibility(View.INVISIBLE);
		}
		
		bAggiungiAlCarrello.setVisibility(View.VISIBLE);
		ico_carrello.setVisibility(View.VISIBLE);
		tbQta.setVisibility(View.VISIBLE);
		bMeno.setVisibility(View.VISIBLE);
		bPiu.setVisibility(View.VISIBLE);
	}
}




public void CaricaPaginaConURL(String url, String codArticolo)
	{
		// The indicator is replaced here and stopped only by the client below, on page finish or
		// on error.
		ShowActivityInd();
		webview.setWebViewClient(new WebViewClient() {

			// After loading, the tab is set again from articolo.tab, which also refreshes the list
			// buttons with the lists fetched so far.
			@Override
			public void onPageFinished(WebView view, String url) {
					StopActivityInd();
					
					if((articolo != null) && (articolo.tab!=0)){
						setNoteTechincheLayout();
					}else{
						setInfoLayout();
					}
					
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
				StopActivityInd();
			}
		});

		// String values are URI-encoded before formatting; for example, a code A B is posted as
		// A%20B. The body is sent as UTF-8 bytes.
		String post=String.format(S_POST, Uri.encode(CMUtils.choosenUser),Uri.encode(CMUtils.passwd),CMUtils.GetLinguaAS400(),Uri.encode(codArticolo),CMUtils.choosenAzienda,Uri.encode(CMUtils.currentSessionId),Uri.encode(CMUtils.choosenUltimaRicercaEffettuata));
		// Infine perform the HTTP POST request 
		 webview.postUrl(url,EncodingUtils.getBytes(post,"UTF-8"));
		 
		
		
	}

@Override
public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
	// This runs before the new count is parsed. For request 3 the error branch compares the new
	// count with the previous one, CMUtils.articoliInCarrello, which the badge shows when above 0.
	UpdateBadge();
	// 3: invio articoli al carrello
	if(risposta.idFunzioneRichiesta==funzioniProtocolloMobile.funzioneInviaArticoli){
		// The send-to-cart reply ends the indicator first, whether or not an error came back.
		StopActivityInd();
		if (CMUtils.isNullOrEmpty(risposta.errore)) {
			abilitaOperazioniCarrello(false,true);
			
			// ritornoSingolo carries the new cart count, which replaces the shared count before
			// the badge is refreshed and animated.
			CMUtils.articoliInCarrello= Integer.parseInt(risposta.ritornoSingolo.toString());
			UpdateBadge();
			tbBadge.startAnimation(AnimationUtils.loadAnimation(this, R.anim.badge_animation));
			
		}
		else {
			// If ritornoSingolo is null or not a number, the catch leaves the count unchanged and
			// only the error alert appears.
			try{
				int articoliPrima = CMUtils.articoliInCarrello;
				CMUtils.articoliInCarrello= Integer.parseInt(risposta.ritornoSingolo.toString());
				// Even with an error, a count that differs from the previous one (0 when the badge
				// is hidden) means the article went in, so the added state is shown too. Example:
				// badge 4, reply 5. The error message is shown in any case.
				if(CMUtils.articoliInCarrello != articoliPrima)
				{
					abilitaOperazioniCarrello(false,true);
					UpdateBadge();
					tbBadge.startAnimation(AnimationUtils.loadAnimation(this, R.anim.badge_animation));
				}
			} catch (Exception e) {
			}
			CMUtils.URLCacheAlertWithMessage(risposta.errore , this);
			
		}
	}
	
	// 209: articoli correlati
	else if(risposta.idFunzioneRichiesta==funzioniProtocolloMobile.ricercheArticoliCorrelati){
		
		// The double cast reads the reply list as AxArticolo items without checking its elements.
		// The next request, grouped articles, continues the chain started in onCreate.
		articolo.lArtCor=(ArrayList<AxArticolo>)(ArrayList<?>)risposta.ritornoLista;
		AxRichiestaManager.manager.getListaRicercaEsplosiPerFunzione(funzioniProtocolloMobile.ricercheArticoliRaggruppati, articolo.nome, null, this);
		
	}
	// 210: articoli raggruppati
	else if(risposta.idFunzioneRichiesta==funzioniProtocolloMobile.ricercheArticoliRaggruppati){
		articolo.lArtRag=(ArrayList<AxArticolo>)(ArrayList<?>)risposta.ritornoLista;
		// Builds the mobile page URL by swapping the path; if URLWWW lacks PAGINA_DETTAGLIO,
		// replace returns it unchanged.
		String urlDettaglioMobile=  CMUtils.URLWWW.replace(PAGINA_DETTAGLIO,PAGINA_DETTAGLIO_MOBILE);
		
		// On 2.5 apps the notes layout is applied now, so the list buttons reflect both fetched
		// lists before the page loads.
		if(CMUtils.isAppCataloghi2_5(this)){
			setNoteTechincheLayout();
		}
		CaricaPaginaConURL(urlDettaglioMobile,articolo.nome);
		
		
	}
		
	
}

@Override
public void AxRichiesteManagerDidFailWithErrorMessage(
		String messaggio,int codiceErrore) {
	

	// Every failure stops the indicator first. Code 2 opens the login modal and shows the message.
	// Code -1 or an empty message shows the localized service-unreachable text. Any other
	// non-empty message is shown as it is.
	StopActivityInd();
	
	if(codiceErrore == 2)
		{
		MostraLogin();
		CMUtils.URLCacheAlertWithMessage(messaggio, this);
		}
	else if (codiceErrore == -1) {		
		Components.stopWaitWithMessage(this, DettaglioArticoloMobileActivity.this, CMLocalizedString.get("Servizio non raggiungibile"));
	}
	else if (!CMUtils.isNullOrEmpty(messaggio)) {					
		CMUtils.URLCacheAlertWithMessage( messaggio, this);
	}
	else{
	Components.stopWaitWithMessage(DettaglioArticoloMobileActivity.this, DettaglioArticoloMobileActivity.this, CMLocalizedString.get("Servizio non raggiungibile"));}
	}
@Override
public void Ricerca(CharSequence arg0) {
	
}
}
