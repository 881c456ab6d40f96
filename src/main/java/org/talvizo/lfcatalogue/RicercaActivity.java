/*
 * Runs a quick article search. Each text change of three or more characters restarts a 700 ms
 * Timer, and only when it fires on the UI thread is an "AxHint" request sent, so fast typing
 * yields one request. Pressing Go or Done sends "AxArticoloCerca", and tapping a hint row sends
 * "AxArticoloRicercaRapida". Every reply arrives in AxRichiesteManagerDidEnd, which drops replies
 * that are not for the latest request. It then either shows hints grouped under category headers,
 * or opens article details or a results list and closes. The progress dialog and the
 * ricercaAvviata flag stop a second search from starting while one is running.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.rennodex.listviewlazy.ISwipeLister;
import org.rennodex.listviewlazy.LazyAdapterAxEntita;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.AxEntita;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.funzioniProtocolloMobile;
import org.rennodex.shared.SharedObject;
import org.rennodex.uicomponents.Components;

public class RicercaActivity extends Activity  implements AxRichiestaManagerDelegate, ISwipeLister {
	LazyAdapterAxEntita adapter;
	ProgressDialog activityIndicator;
	public String stringaDiRicerca;
	Timer timerDelayDigitazione;
	public String nomeArticoloCercato;
	public ArrayList<Object> listResult;
	private Boolean ricercaAvviata = false;
	Boolean chiudiStackAllaFineDellaRicerca;
	EditText inputSearch; 
	
	/**
	 * Any exception is ignored, including the one thrown when no view has focus and
	 * getCurrentFocus gives null.
	 */
	public static void hideKeyboard(Activity activity) {
	    try {
	        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    } catch (Exception e) {
	        // Ignore exceptions if any
	    }
	}
	
	private ListView lv;
	/**
	 * Hides the keyboard so it does not stay open over whatever screen comes next.
	 */
	@Override protected void onPause () {
		hideKeyboard(this);
		super.onPause();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		// Fullscreen and no-title flags are set before setContentView so they take effect.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.ricerca_activity);	
		Button bAnnulla = (Button) RicercaActivity.this.findViewById(R.id.bAnnullaRicerca); 
		bAnnulla.setText(CMLocalizedString.get("Annulla"));
		
	    Intent i = getIntent();
	    String code = i.getStringExtra("code");	        
		
		lv = (ListView) findViewById(R.id.list_view);	
		 
		inputSearch = (EditText) findViewById(R.id.tb_ricerca_dialogue);		
		inputSearch.setHint(CMLocalizedString.get("Ricerca rapida")); 
        // The prefill from the "code" extra is set before the TextWatcher is attached, so it does
        // not trigger a hint search by itself.
        inputSearch.setText(code);       
        
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);         
        imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);  
                        
	        
        // When true, the detail or results activity this search opens is launched with CLEAR_TOP.
        chiudiStackAllaFineDellaRicerca = getIntent().getBooleanExtra("chiudiStackAllaFineDellaRicerca", false);

		// The list starts with an adapter that has no data until the first hint reply.
		adapter = new LazyAdapterAxEntita(this, null); 
		lv.setAdapter(adapter);	

		
		inputSearch.addTextChangedListener(new TextWatcher() {
		      
		    @Override
		    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		    }
		      
		    @Override
		    public void beforeTextChanged(CharSequence arg0, int arg1,
		            int arg2, int arg3) {
		    }
		      
		    @Override
		    public void afterTextChanged(Editable arg0) {      
				final String risultato = arg0.toString();  
		        // When user changed the Text
		    	if(risultato!=null && risultato.length()>2){  	    
			    	if(timerDelayDigitazione != null){
			    		timerDelayDigitazione.cancel();		    			
					}		
			    	// A new Timer is made for each change. The callback keeps its own reference so
			    	// it can stop that Timer's thread after it has fired once.
			    	final Timer timer = new Timer();
			    	timerDelayDigitazione = timer;
			    	timerDelayDigitazione.schedule(new TimerTask() {
			    			@Override
			    			public void run() {
			    				runOnUiThread(new Runnable() {
			    					@Override
			    					public void run() {		    						
			    						timer.cancel();
			    						nomeArticoloCercato = risultato;
			    						stringaDiRicerca = risultato;	
			    						CMUtils.choosenUltimaRicercaEffettuata = risultato;
			    						// Runs on the UI thread. The reply is identified by the
			    						// "AxHint" value in ritornoSingolo.
			    						AxRichiestaManager.manager.getListaEntitaconNome("AxHint", stringaDiRicerca, RicercaActivity.this); 
			    					} }); } }, 700);		
		    	}else{
		    		if(timerDelayDigitazione != null){
		    			timerDelayDigitazione.cancel();
		    		}
		    		if(listResult != null){
		    			listResult.clear();
		    		}
		    		listResult = new ArrayList<Object>();
			    	lv.setAdapter(adapter);	
				    adapter.notifyDataSetChanged();
		    	}    	
		    }
		});		
	
		 
		       inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		              
		           @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		                boolean handled = true;
		                // Only Go, or Done on non-empty text, is handled. Done on an empty field
		                // returns false and lets the system act.
		                if(actionId != EditorInfo.IME_ACTION_GO && (actionId != EditorInfo.IME_ACTION_DONE || CMUtils.isNullOrEmpty(v.getText().toString()))) {
		                	handled = false;
		                }else if(!ricercaAvviata){
			                ricercaAvviata = true;
			            	ShowActivityInd();
							String risultato = v.getText().toString();  
			            	nomeArticoloCercato = risultato;
			            	stringaDiRicerca = risultato;		
			        		CMUtils.choosenUltimaRicercaEffettuata = risultato;
			            			
			                AxRichiestaManager.manager.getListaEntitaconNome("AxArticoloCerca", stringaDiRicerca, RicercaActivity.this);
		                }
		                return handled;
		            }
		        });		
			
		
		// Without a connection a warning is shown, but the screen stays open.
		if(!CMUtils.checkInternetConnection(this)){					
			
			CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);
		}			
		
	}		 
	
	protected void onStart() {
		super.onStart();
		// The keyboard is forced visible only when the search field actually takes focus.
		if (inputSearch.requestFocus()) {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		
	};		
	
	@Override
	protected void onResume() {
		super.onResume();		
		// Re-enables the list in case a row tap disabled it before another activity opened.
		lv.setEnabled(true);
	}
	
	

	public void OnItemClick(int position, List<AxEntita> dataFilter) {
		AxEntita entita = dataFilter.get(position);
		// Category header rows have idCat -1 and are ignored. Any other row disables the list and
		// asks for the article directly by entity name.
		if(adapter.isListidCategoria && entita.idCat < 0 ){ // click su una categoria
		}else{
			lv.setEnabled(false);
			ShowActivityInd();
			
			nomeArticoloCercato = entita.des;
			stringaDiRicerca = entita.nome;	
			try{
				CMUtils.choosenUltimaRicercaEffettuata = inputSearch.getText().toString();
			}catch(Exception e){
				
			}
			
			// chiamo direttamente il dettaglio articolo 
			AxRichiestaManager.manager.getListaEntitaconNome("AxArticoloRicercaRapida", entita.nome, this);
		}
	}

	@Override
	public void Click(int indiceItem) {
		
	}
	
	public void b_annulla_ricerca_tap(View v) {
		finish();
	}
	
	private void MostraLogin(){
		Intent intent = new Intent(this, ModaleLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);   // in caso l'attività sia ancora in stack 
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)   ; // in caso l'attività sia ancora in stack        
		startActivityForResult(intent,R.id.idModaleLogin);
	}
	
	void ShowActivityInd(){
		// The list stays disabled while the dialog is up. StopActivityInd re-enables it only if a
		// dialog existed.
		StopActivityInd();
		// disattivo il tap sulla lista
		lv.setEnabled(false);
		activityIndicator = Components.createProgressDialog(this);
		activityIndicator.setCancelable(false);
	}	
	
	void StopActivityInd(){
		try{
			if(activityIndicator != null){
				lv.setEnabled(true);
				activityIndicator.cancel();
				activityIndicator.dismiss();
				activityIndicator = null;
			}	
		}catch(Exception e){
			
		}
	}
	
	// Crea una lista divisa in categorie e separate da intestazione
	void CreaListaConCategorie(AxRisposta risposta){
		// Starting at -1 makes the first entity with a category always emit a header. For the
		// idCat sequence 2,2,1 the list becomes header "Articoli LF", item, item, header
		// "Produttore", item. Entities with a negative idCat are left out. A category that appears
		// again after another one gets a repeated header. Company 1 shows EPGC in place of LF in
		// the label. An idCat outside 0 to 3 gets a header with an empty name.
		int lastCategoria = -1;
		listResult = new ArrayList<Object>(risposta.ritornoLista.size());
		
		for(Object o : risposta.ritornoLista){
			AxEntita entita = (AxEntita) o;
			
			String nomeCategoria="";
			if(entita.idCat >= 0){
				if(entita.idCat != lastCategoria){
					lastCategoria = entita.idCat;
					
					if(entita.idCat == 2){
						nomeCategoria =  CMLocalizedString.get("Articoli LF");
						if(CMUtils.choosenAzienda == 1){
							nomeCategoria =  nomeCategoria.replace("LF", "EPGC");
						}
					}else if(entita.idCat == 1){
						nomeCategoria =  CMLocalizedString.get("Produttore");
					}else if(entita.idCat == 0){
						nomeCategoria =  CMLocalizedString.get("Famiglia");
					}else if(entita.idCat == 3){	
						nomeCategoria =  CMLocalizedString.get("Altri risultati");
					}
					
					AxEntita entitaCategoria = new AxEntita(0, nomeCategoria);
					entitaCategoria.des = nomeCategoria;					
					entitaCategoria.idCat = -1;
					listResult.add(entitaCategoria);
				}
				listResult.add(entita); 
			}
		}
	}	
	
	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
		try{
			// The flag is reset before the staleness check, so Go works again even when this reply
			// is discarded.
			ricercaAvviata = false;
			// scarto le risposte che non corrispondono all'ultima richiesta
			
			int ultimoID = AxRichiestaManager.manager.getUltimoIdFunzioneRichiesta(this);
			// A reply to an older request is dropped; the finally block still closes the dialog.
			if(risposta.idRichiesta != ultimoID){
				return;
			}	
			
				
			// Result code 2 shows the server's error and opens the login modal instead of handling
			// results.
			if(risposta.codiceEsito==2){
				if(risposta!=null){
					CMUtils.URLCacheAlertWithMessage(risposta.errore,this);
				}
			
				MostraLogin();
			}else{ // risultato OK
				
				// Only replies to the entity-list or login functions go on to be handled.
				if(risposta.idFunzioneRichiesta!=funzioniProtocolloMobile.funzioneGetListaEntita){
					if(risposta.idFunzioneRichiesta!=funzioniProtocolloMobile.funzioneLogin){
						return;
					}				}						
				
					
				
				String ritornoSingolo = risposta.ritornoSingolo.toString();
				if("AxHint".compareTo(ritornoSingolo) == 0){								
					// An empty hint reply keeps the previous adapter and its rows, then reattaches
					// it.
					if(risposta.ritornoLista != null && risposta.ritornoLista.size() > 0){					
						CreaListaConCategorie(risposta);
						adapter = new LazyAdapterAxEntita(this, (List) listResult);	
						adapter.isListidCategoria = true;
					}				
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
						 
				}
				if("AxArticolo".compareTo(ritornoSingolo) == 0){	
					// A success URL takes precedence. The page opens and this activity stays open
					// without a result list.
					if(!CMUtils.isNullOrEmptyOrWhiteSpace(risposta.openUrlOnSuccess)){
						PaginaWeb2Activity.OpenWeb(risposta.openUrlOnSuccess, risposta.openUrlPostParameter, this);
						return;
					}
					// An empty result shows a "not found" alert naming the searched description,
					// and the search screen stays open.
					if(risposta.ritornoLista != null && risposta.ritornoLista.size()==0 ){
						
						CMUtils.URLCacheAlertWithMessage(CMLocalizedString.get(String.format(CMLocalizedString.get("Nessun articolo trovato per la ricerca %s"), nomeArticoloCercato)),this);
						return;
					}
					// Exactly one article goes straight to the detail screen. Any other count is
					// stored in SharedObject and shown in the results activity, which gets both
					// the code and the description of the search.
					if( risposta.ritornoLista != null && risposta.ritornoLista.size()==1){
						SharedObject.ArticoloCorrente = (AxArticolo) risposta.ritornoLista.get(0);
						
						Intent intent = new Intent(RicercaActivity.this, DettaglioArticoloMobileActivity.class);							
						if(chiudiStackAllaFineDellaRicerca){
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						
				        startActivity(intent);						
					
					}else{					
						SharedObject.setListaRitornoRisultatoRicercaArticolo(risposta.ritornoLista);
						Intent intent= ActivityUtils.GetRisultatiRicercaActivity(this);
						intent.putExtra("DelegateCall", "onDismissModalOfEntityType");
						intent.putExtra("EntityType",  0);
						intent.putExtra("codSel", stringaDiRicerca);
						intent.putExtra("isRisultatoRicercaLiberaRapida", true);	
						intent.putExtra("searchTokenDescription", nomeArticoloCercato);
						intent.putExtra("searchToken", stringaDiRicerca);
						if(chiudiStackAllaFineDellaRicerca){
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						
				        startActivity(intent);					
					}
					
					
					// A non-empty server error is shown in addition to the screen that was just
					// opened.
					if(risposta != null && risposta.errore != null){
						if(risposta.errore.length() > 0){
							CMUtils.URLCacheAlertWithMessageAndTipoMessage(risposta.errore,risposta.erroreUI, this);
						}	
					}
					
					// Closing here means Back from the opened screen skips the search page.
					this.finish();
					return;					
					
				}				
			}
			
		} 
		finally{
			// Runs on every return path, so no dialog is left open, including after a dropped
			// reply.
			StopActivityInd();
		}	
	}

	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String error,
			int codiceErrore) {
		// A failed request resets the flag and dialog, so the user can submit again after the
		// alert.
		ricercaAvviata = false;
		StopActivityInd();
		CMUtils.URLCacheAlertWithMessage(error,this);
	}

	@Override
	public void SwipeLeft(int indiceItem, View v) {
		
	}

	@Override
	public void SwipeRight(int indiceItem, View v) {
		
	}
}
