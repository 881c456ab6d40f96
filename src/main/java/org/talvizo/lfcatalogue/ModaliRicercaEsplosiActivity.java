/*
 * Shows a searchable list for browsing exploded views level by level, and each level opens a new
 * instance of this same activity. The intent extras set the level: tipoRicerca chooses the server
 * query, and parRicerca1/parRicerca2 carry the names picked at earlier levels. The list is either
 * taken from SharedObject at start or requested through AxRichiestaManager with this activity as
 * delegate. AxRichiesteManagerDidEnd then rebinds the adapter, or for one reply opens
 * TavolaEsplosiActivity. A tap passed to OnItemClick does one of three things: it returns the
 * picked entity through SharedObject, starts the next level, or opens the drawing. A progress
 * dialog covers each request and is stopped in every reply path.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.List;

import org.rennodex.listviewlazy.ISwipeLister;
import org.rennodex.listviewlazy.LazyAdapterAxEntita;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxEntita;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.funzioniProtocolloMobile;
import org.rennodex.shared.SharedObject;
import org.rennodex.uicomponents.Components;

public class ModaliRicercaEsplosiActivity extends Activity  implements AxRichiestaManagerDelegate,ISwipeLister {
	public String hint;
	public String titolo;
	/**
	 * At deeper levels parRicerca1 holds the name picked at the first level and parRicerca2 the
	 * name picked at the next one, and both are passed on in the intents built by OnItemClick.
	 */
	public String parRicerca1;
	public String parRicerca2;
	public String parRicerca3;
	public AxEntita parSelezione1;
	public AxEntita parSelezione2;
	public AxEntita parSelezione3;
	private ListView lv;
	/**
	 * Stays null until a list is preset or received, and onResume rebinds the adapter only when it
	 * is non-null.
	 */
	public ArrayList<AxEntita> listResult;
	LazyAdapterAxEntita adapter;
	/**
	 * When true, the list comes from SharedObject at start and the drawing opens on top of the
	 * current task; when false, the drawing opens as a fresh task that clears this one.
	 */
	Boolean caricaLista;
	ProgressDialog activityIndicator;
	/**
	 * Defaults to 0, which makes no request; a reply with an id above 200 overwrites it, so later
	 * taps act on the level actually shown.
	 */
	int tipoRicerca;
	LinearLayout modali_ricerca_main_view;
	
	EditText inputSearch;
	protected OnKeyListener onEnter = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if ((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_ENTER)) {
					v.getId();
			}
			return false;
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		modali_ricerca_main_view.setVisibility(View.VISIBLE);
		if (listResult!=null) {
			// A new adapter is built instead of reusing the old one, so any filter text applied
			// before pausing no longer narrows the list.
			adapter = new LazyAdapterAxEntita(this, listResult);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			lv.setEnabled(true);
			lv.setScrollingCacheEnabled(false);
			}
		
	}
	@Override
	protected void onPause() {
            // Paired with the VISIBLE call in onResume.
            modali_ricerca_main_view.setVisibility(View.INVISIBLE);
            super.onPause();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		setContentView(R.layout.modali_ricerca_activity);
		modali_ricerca_main_view= (LinearLayout) findViewById(R.id.modali_ricerca_main_view);
 		
		Intent intent = getIntent();
		tipoRicerca = intent.getIntExtra("tipoRicerca", 0);
		parRicerca1 = intent.getStringExtra("parRicerca1");
		parRicerca2 = intent.getStringExtra("parRicerca2");
		
		titolo=intent.getStringExtra("title");
 		// Must run after tipoRicerca and titolo are read, because it uses them for the hint, and
 		// before the hint extra below, because it assigns inputSearch.
 		LoadIconAndEvents();
		View bCancell=findViewById(R.id.bCancel);
		// The two top-level producer lists hide the cancel button, so only back leaves them.
		if(tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetProduttoriEsplosiCatalogo||tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetProduttoriEsplosi){
			bCancell.setVisibility(View.INVISIBLE);
		}
			
		// A non-empty hint extra overrides the title hint that LoadIconAndEvents set for the
		// producer levels.
		hint=intent.getStringExtra("hint");
		if (!CMUtils.isNullOrEmpty(hint)) {
			inputSearch.setHint(hint);
		}
		Button bAnnullaRicerca=(Button)findViewById(R.id.bAnnullaRicerca);
			bAnnullaRicerca.setText(CMLocalizedString.get("Annulla"));
			
		// Any exception in this block is caught and ignored, and the list stays bound to the empty
		// adapter made in LoadIconAndEvents.
		try{ 
		this.caricaLista= intent.getBooleanExtra("caricaListaInAvvio",false);
		
		String subtitle=intent.getStringExtra("subtitle");
		TextView tbSubtitle=(TextView) findViewById(R.id.modali_ricerca_labelSottoTitolo);
		TextView tbtitle=(TextView) findViewById(R.id.modali_ricerca_labelTitolo);
		tbtitle.setText(titolo);
		if (!CMUtils.isNullOrEmpty(subtitle)) {
			tbSubtitle.setText(subtitle);
		}else{
			tbSubtitle.setText("");
		}
		if(caricaLista)listResult=(ArrayList<AxEntita>)(ArrayList)SharedObject.getListaRitornoRisultatoRicercaArticolo();
		// Example: with caricaLista false, listResult is null, so the dialog is shown and a
		// request is sent; a preset non-empty list is bound directly without contacting the
		// server.
		if ((listResult==null)||(listResult.size()==0)) {
			ShowActivityInd();
			// The drawing-type level uses its own call with only parRicerca1; any other positive
			// tipoRicerca uses the generic call with both parameters.
			if(tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetTipologiaEsplosiCatalogoXProduttore)
			{
				ShowActivityInd();		
				AxRichiestaManager.manager.getTipologiaEsplosiCatalogoXProduttore(parRicerca1, this);
			
			}
			else if(tipoRicerca>0)AxRichiestaManager.manager.getListaRicercaEsplosiPerFunzione(tipoRicerca, parRicerca1,parRicerca2,this);
		}
		else {
			adapter = new LazyAdapterAxEntita(this, listResult);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		
		
		}catch (Exception e) {
		}
		
		// The check runs after the request has been sent; when offline, an alert is shown, the
		// dialog is stopped and the activity closes.
		boolean isNetworkOnline = CMUtils.checkInternetConnection(this);
		if (!isNetworkOnline) {
			CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);
			StopActivityInd();
			this.finish();
		}
		}
	
	/**
	 * The dialog is stopped before finishing so it does not outlive the window.
	 */
	public void bBack_click(View v) {
		StopActivityInd();		
		this.finish();
	}
	
	/**
	 * Any dialog already showing is replaced rather than stacked; being cancelable, it can be
	 * dismissed with back while a request is pending.
	 */
	void ShowActivityInd() {
		StopActivityInd();		
		activityIndicator = Components.createProgressDialog(this);
		activityIndicator.setCancelable(true);

	}

	/**
	 * The null check and the reset to null make repeated calls harmless, which the reply, failure
	 * and back paths rely on.
	 */
	void StopActivityInd() {
		if (activityIndicator!=null) {
			activityIndicator.cancel();

			activityIndicator.dismiss();
			activityIndicator=null;
		}
		
	}
	
	private void LoadIconAndEvents() {
		 	
		lv = (ListView) findViewById(R.id.list_view);
		inputSearch = (EditText) findViewById(R.id.tb_ricerca_dialogue);
		if(tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetProduttoriEsplosiCatalogo||tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetProduttoriEsplosi)
		{
			inputSearch.setHint(titolo);
		}
		// Adding items to listview
		adapter = new LazyAdapterAxEntita(this, null);
		lv.setAdapter(adapter);
		inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()  {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				v.getId();
				
				return true;
			}
		});
		
		inputSearch.addTextChangedListener(new TextWatcher() {
			
			// The adapter field is read on each change, so the filter always applies to whichever
			// adapter is currently bound.
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
				adapter.getFilter().filter(cs.toString());   
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// Returning true for Go or Done consumes the keyboard action, so it never submits
		// anything.
		inputSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return (actionId==EditorInfo.IME_ACTION_GO||actionId==EditorInfo.IME_ACTION_DONE);
			}
		});
		
	}
	
	/**
	 * The index refers to the filtered list, not to listResult, so the tapped entity is the one
	 * the user saw.
	 */
	public void OnItemClick(int index,List<AxEntita> dataFilter) {
		AxEntita fc= dataFilter.get(index);
		// Clearing the text also triggers the text watcher, which re-filters with an empty string.
		inputSearch.setText("");
		View view = this.getCurrentFocus();
		if (view != null) {
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		   
		}
		// The three free-search types hand the entity back through SharedObject, use tipoRicerca
		// as the result code and close this screen.
		if (tipoRicerca==funzioniProtocolloMobile.ricercaLiberaGetProduttore||tipoRicerca==funzioniProtocolloMobile.ricercaLiberaGetSettori||tipoRicerca==funzioniProtocolloMobile.ricercaLiberaGetFamiglie) {
					this.setResult(tipoRicerca);
					SharedObject.axEntitaSelezionataRicercaLibera=fc;
					this.finish();
		}//fine module ricerca libera
		else {

			// The next instance gets the tapped name as parRicerca1 and its description as the
			// search hint.
			if (tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetProduttoriEsplosiCatalogo) {
				Intent intent = new Intent(this,ModaliRicercaEsplosiActivity.class);				
				intent.putExtra("tipoRicerca", funzioniProtocolloMobile.ricercheEsplosiGetTipologiaEsplosiCatalogoXProduttore);
				intent.putExtra("parRicerca1", fc.nome);
				intent.putExtra("hint", fc.des);
				intent.putExtra("title", CMLocalizedString.get("ESPLOSI"));
				startActivity(intent);
				
			}
			else if (tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetTipologiaEsplosiCatalogoXProduttore) {
				// Stays on this level; the reply is handled in AxRichiesteManagerDidEnd.
				this.ShowActivityInd();
				AxRichiestaManager.manager.getArticoloCorrelatiPerCodiceTavola(fc.nome,this);

			}

			else if (tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetProduttoriEsplosi) {
				Intent intent = new Intent(this,ModaliRicercaEsplosiActivity.class);
				intent.putExtra("parRicerca1", fc.nome);
				intent.putExtra("tipoRicerca", funzioniProtocolloMobile.ricercheEsplosiGetSettorEsplosiXProduttore);
				intent.putExtra("hint", fc.des);
				intent.putExtra("title", CMLocalizedString.get("ESPLOSI A CATALOGO"));
				startActivity(intent);
			}else if (tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetSettorEsplosiXProduttore) {
				// The new instance receives both the inherited parRicerca1 and the tapped name as
				// parRicerca2.
				parRicerca2=fc.nome;
				parSelezione2=fc;
				Intent intent = new Intent(this,ModaliRicercaEsplosiActivity.class);
				intent.putExtra("tipoRicerca", funzioniProtocolloMobile.ricercheEsplosiGetEsplosiXSettore);
				intent.putExtra("parRicerca1", parRicerca1);
				intent.putExtra("parRicerca2", fc.nome);
				intent.putExtra("hint", fc.des);
				intent.putExtra("title", CMLocalizedString.get("ESPLOSI A CATALOGO"));
				startActivity(intent);
				}
			else if (tipoRicerca==funzioniProtocolloMobile.ricercheEsplosiGetEsplosiXSettore) {
				this.parSelezione3=fc;
				// des is split on '|' into title, year and pdf flag. Example: des "T|Y|1" gives
				// anno "Y" and pdf "1", and the code becomes "P|S||N|Y|X1X", with P and S the two
				// parameters and N the tapped name. With fewer than three parts, anno stays empty
				// and pdf stays "0". arrayPar[0] always exists because split returns at least one
				// element.
				String[] arrayPar=parSelezione3.des.split("\\|");
				String anno="";
				String pdf="0";
				if (arrayPar.length>=3) {
					anno=arrayPar[1];
					pdf=arrayPar[2];
				}
				
				String buildString=String.format("%s|%s|%s|%s|%s|X%sX",parRicerca1,parRicerca2,"",parSelezione3.nome,anno,pdf);
				Intent intent = new Intent(this,TavolaEsplosiActivity.class);				
				intent.putExtra("codiceTavola", buildString);
				intent.putExtra("titolo", arrayPar[0]);
				intent.putExtra("isEsplosiCaffe",false);
				if (!caricaLista) {//se non carico la lista 
					intent.putExtra("remuseMainActivityOnClose", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				startActivity(intent);
				}

			else{
				// Every other type repeats the generic query with the current parameters.
				this.ShowActivityInd();
				AxRichiestaManager.manager.getListaRicercaEsplosiPerFunzione(tipoRicerca, parRicerca1,parRicerca2,this);
				
			}
	}
}



	/**
	 * For the free-search types, a new entity with oid -1 is stored before the result code is set,
	 * so the caller reads a value no real selection would carry.
	 */
	public void b_annulla_ricerca_tap(View v) {
		if (tipoRicerca==funzioniProtocolloMobile.ricercaLiberaGetProduttore||tipoRicerca==funzioniProtocolloMobile.ricercaLiberaGetSettori||tipoRicerca==funzioniProtocolloMobile.ricercaLiberaGetFamiglie) {
			SharedObject.axEntitaSelezionataRicercaLibera=new AxEntita();
			SharedObject.axEntitaSelezionataRicercaLibera.oid=-1;
			this.setResult(tipoRicerca);

		}
		this.finish();
	}

	/**
	 * SINGLE_TOP with CLEAR_TOP reuses an existing login screen; R.id.idModaleLogin serves as the
	 * request code.
	 */
	private void MostraLogin() {
			Intent modale= new Intent(this,ModaleLogin.class);
			modale.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			modale.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(modale, R.id.idModaleLogin);
		}

	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
	try {
			// codiceEsito 2 or a non-empty errore shows the message and opens the login; the early
			// return still runs the finally block, so the dialog is stopped.
			if ((risposta.codiceEsito==2)
					||
				((risposta.errore!=null)&&(risposta.errore.length()>0))
				)
				{
					 CMUtils.URLCacheAlertWithMessage(risposta.errore,this);
					 MostraLogin();
					 return;//in modo tale da evitare di proseguire con la risposta errata
	}
	// Replies with ids of 200 or less change nothing, apart from the dialog being stopped.
	if (risposta.idFunzioneRichiesta>200) {
		this.tipoRicerca=risposta.idFunzioneRichiesta;
		String ritornoSingolo = null;
		if (risposta.ritornoSingolo != null) ritornoSingolo=risposta.ritornoSingolo.toString();
		// The article list is stored in SharedObject for the drawing screen, and the search hint
		// becomes its title.
		if (risposta.idFunzioneRichiesta==funzioniProtocolloMobile.ricercheEsplosiArticoliXTavola) {
			SharedObject.setListaRitornoRisultatoRicercaArticolo(risposta.ritornoLista);
			 Intent intent = new Intent(this, TavolaEsplosiActivity.class);
			 if (!caricaLista) {//se non carico la lista
				 intent.putExtra("remuseMainActivityOnClose", true);
				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 }

			 intent.putExtra("codiceTavola", ritornoSingolo);
				intent.putExtra("titolo", inputSearch.getHint());
				intent.putExtra("isEsplosiCaffe",true);
			startActivity(intent);
			// Resets the level after opening the drawing, so the next tap here again requests
			// articles for a drawing code.
			this.tipoRicerca=funzioniProtocolloMobile.ricercheEsplosiGetTipologiaEsplosiCatalogoXProduttore;
		}
		else{
			// Any other reply replaces the shown list and binds a fresh adapter.
			listResult=(ArrayList) risposta.ritornoLista;
			adapter = new LazyAdapterAxEntita(this, listResult);
			lv.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}
	}finally {
			StopActivityInd();
		}
		
	}
	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String error,
			int codiceErrore) {
		// On failure the current list is left unchanged, and only the dialog and an alert are
		// handled.
		StopActivityInd();
		CMUtils.URLCacheAlertWithMessage(error,this);
	}

	@Override
	public void SwipeRight(int indiceItem, View v) {
		
	}

	@Override
	public void SwipeLeft(int indiceItem, View v) {
		
	}

	@Override
	public void Click(int indiceItem) {
		
	}
}
