/*
 * Drives an advanced article search screen. The user types a code and a description, picks a
 * search type in a spinner, and can choose a producer, sector and family through a picker screen
 * started for result. The picker's choice comes back through a shared static entity, read in
 * onActivityResult, which updates the button label and the codes used later. Tapping search, or
 * pressing Go/Done on the keyboard, builds a pipe-separated filter and sends it through the
 * request manager. Its callbacks either ask for login, open a web page, show one article's detail
 * or show a result list, and each callback closes the progress dialog opened before the request.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;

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

public class RicercaLiberaActivity extends Activity implements AxRichiestaManagerDelegate{

	EditText						tbCodice;
	EditText						tbDescrizione;
	
	
	Button							bProduttore;
	Button							bSettore;
	Button							bFamiglia;
	Button							b_ricerca;
	Button							b_annulla_ricerca;
	
	
	/**
	 * The producer keeps both a code and a label. Only the code goes into the filter and the
	 * sector and family pickers. Sector and family keep only their code (the entity's nome), and
	 * their label lives on the button.
	 */
	String							strCodProduttore;
	String							strProduttore;
	String							strFamiglia;
	String							strSettore;
	String							strTipoRicerca;
	/**
	 * Built on each search and passed again to the result list screen, so it holds the filter of
	 * the last search sent.
	 */
	public String					filtroRicerca;
	Spinner							spinnerTipoRicerca;	



	
	/**
	 * Indexed by spinner position, so its order must match the adapter strings below: position 0
	 * gives LF, 1 gives PRODUTTORE, 2 gives NUOVI.
	 */
	String[]						dicTipoRicerchekey =  { "LF" , "PRODUTTORE" , "NUOVI"};
	
	ProgressDialog 					activityIndicator;

	/**
	 * If no view has focus, getCurrentFocus returns null and the resulting exception is swallowed,
	 * leaving the keyboard as it is.
	 */
	public static void hideKeyboard( Activity activity ) {
	    try {
	    	InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    } catch(Exception e){
	    	
	    }
	}
	
	@Override
	protected void onPause() {
		hideKeyboard(this);
		super.onPause();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.ricerca_libera);
		
		TextView navigationbar_item_text = (TextView) findViewById(R.id.tb_navbar_titolo);
		navigationbar_item_text.setText(CMLocalizedString.get("RICERCA AVANZATA", this));
		
		tbCodice 			= (EditText) findViewById(R.id.ricerca_libera_tb_codice) ;
		tbDescrizione 		= (EditText) findViewById(R.id.ricerca_libera_tb_descrizione) ;

		// Shared by both text fields. Go or Done runs the same path as the search button with a
		// null view, and returning true consumes the action. Any other action falls through to the
		// default handling.
		TextView.OnEditorActionListener oklistern =	new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
					b_ricerca_tap(null);
					return true;
				}
				return false;
			}
		};

		
		tbCodice.setOnEditorActionListener(oklistern);
		tbDescrizione.setOnEditorActionListener(oklistern);


		
		
		bSettore			= (Button) findViewById(R.id.ricerca_libera_bSettore);
		bFamiglia			= (Button) findViewById(R.id.ricerca_libera_bFamiglia);
		bProduttore			= (Button) findViewById(R.id.ricerca_libera_bProduttore);
		b_annulla_ricerca	= (Button) findViewById(R.id.ricerca_libera_b_annulla_ricerca);
		b_ricerca			= (Button) findViewById(R.id.ricerca_libera_b_cerca);
		
		b_ricerca.setText( CMLocalizedString.get("CERCA") );
		b_annulla_ricerca.setText( CMLocalizedString.get("ANNULLA RICERCA") );
		
		spinnerTipoRicerca	= (Spinner) findViewById(R.id.ricerca_libera_spinner_tipo_ricerca);

		HashMap<String, String> dicTipoRicerche = new HashMap<String, String>();
		dicTipoRicerche.put( "LF", CMLocalizedString.get("CODICE")); 
		dicTipoRicerche.put( "PRODUTTORE", CMLocalizedString.get("CODICE PRODUTTORE"));
		dicTipoRicerche.put( "NUOVI", CMLocalizedString.get("NUOVI"));
		
		
		ArrayAdapter<String> tipoRicercaAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, new String[]{ CMLocalizedString.get("CODICE"), CMLocalizedString.get("CODICE PRODUTTORE") , CMLocalizedString.get("NUOVI")} );

		spinnerTipoRicerca.setAdapter(tipoRicercaAdapter);
		spinnerTipoRicerca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Turns the chosen position into the search type key that goes into the filter.
				strTipoRicerca = dicTipoRicerchekey[position];
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
	    });
		
		// Starts the screen in the same empty state that the cancel button restores.
		initField();
	}
	
	/**
	 * Clears both fields, empties every picker selection and sets the type back to LF. It then
	 * restores the placeholder labels in gray italic, so the screen looks as if nothing was
	 * chosen.
	 */
	public void initField(){
		
		tbCodice.setText("");
		tbCodice.setHint(CMLocalizedString.get("Codice"));
		tbDescrizione.setHint(CMLocalizedString.get("Descrizione"));
		tbDescrizione.setText("");
		
		
		// Empty strings rather than null, because b_ricerca_tap calls length() on these and
		// concatenates them into the filter, where null would read as "null".
		strCodProduttore 	= "";
		strProduttore 		= "";
		strFamiglia = "";
		strSettore			= "";
		strTipoRicerca 		= "LF";
		
		bSettore.setText(strSettore);
		bFamiglia.setText(strFamiglia);
		bProduttore.setText(strProduttore);
		
		// Position 0 is LF, which matches the type set just above.
		spinnerTipoRicerca.setSelection(0);

		bSettore.setText(CMLocalizedString.get("Settore"));
		bFamiglia.setText(CMLocalizedString.get("Famiglia"));
		bProduttore.setText(CMLocalizedString.get("Produttore"));
		
		try{
			bSettore.setTypeface(null, Typeface.ITALIC);
			bFamiglia.setTypeface(null, Typeface.ITALIC);
			bProduttore.setTypeface(null, Typeface.ITALIC);
		} catch (Exception ex){}
		
		
		bSettore.setTextColor(Color.parseColor("#8f8f8f"));
		bFamiglia.setTextColor(Color.parseColor("#8f8f8f"));
		bProduttore.setTextColor(Color.parseColor("#8f8f8f"));
	}
	
	/**
	 * Gray italic marks a button showing its placeholder, meaning no value is chosen.
	 */
	public void setButtonGray(Button b){
		b.setTypeface(null, Typeface.ITALIC);
		b.setTextColor(Color.parseColor("#8f8f8f"));
	}

	/**
	 * Black normal marks a button showing a chosen value.
	 */
	public void setButtonBlack(Button b){
		b.setTypeface(null, Typeface.NORMAL);
		b.setTextColor(Color.BLACK);
	}
	
	/**
	 * Two request codes arrive here. The login id leads to a new login check, whose reply comes to
	 * AxRichiesteManagerDidEnd. The layout id is used by all three pickers, and resultCode tells
	 * which picker answered.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);    
		
		if (requestCode == R.id.idModaleLogin) {
			ShowActivityInd();
			AxRichiestaManager.manager.checkLoginWithDelegate(this);
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == R.layout.ricerca_libera){
			
			// Without a shared entity there is nothing to apply, so the current selection is kept.
			if( SharedObject.axEntitaSelezionataRicercaLibera == null )
				return;
			
			AxEntita entita = SharedObject.axEntitaSelezionataRicercaLibera;
			
			// A null nome means the selection was cleared, so the button goes back to its
			// placeholder and the stored values to empty.
			if(resultCode == funzioniProtocolloMobile.ricercaLiberaGetProduttore) //Produttore
			{
				if(SharedObject.axEntitaSelezionataRicercaLibera.nome != null){
					// The producer stores des as the shown label and nome as the code sent in the
					// filter.
					bProduttore.setText(entita.des);
					strProduttore = entita.des;
					strCodProduttore = entita.nome;
					setButtonBlack(bProduttore);
				}
				else{
					bProduttore.setText(CMLocalizedString.get("Produttore"));
					setButtonGray(bProduttore);
					strProduttore = "";
					strCodProduttore = "";
				}
			} else if(resultCode == funzioniProtocolloMobile.ricercaLiberaGetSettori) //Settore
			{
				if(SharedObject.axEntitaSelezionataRicercaLibera.nome != null){
					// The sector shows des but stores nome, and that code is then passed to the
					// family picker.
					bSettore.setText(entita.des);
					strSettore = entita.nome;
					setButtonBlack(bSettore);
				}
				else{
					bSettore.setText(CMLocalizedString.get("Settore"));
					setButtonGray(bSettore);
					strSettore = "";
				}
			} else if(resultCode == funzioniProtocolloMobile.ricercaLiberaGetFamiglie) //Famiglia
			{
				if(SharedObject.axEntitaSelezionataRicercaLibera.nome != null){
					bFamiglia.setText(entita.des);
					strFamiglia = entita.nome;
					setButtonBlack(bFamiglia);
				}
				else{
					setButtonGray(bFamiglia);
					bFamiglia.setText(CMLocalizedString.get("Famiglia"));
					strFamiglia = "";
				}
			}
		}
	}
	
	
	public void b_back_tap(View v){
		finish();
	}

	public void b_annulla_ricerca_tap(View v){
		initField();
	}
	
	public void b_ricerca_tap(View v){
		
		// Disabled while the search is handled so repeated taps are ignored. Every branch below
		// enables it again.
		b_ricerca.setEnabled(false);
		
		// Filtro: codice|descrizione|tipo|codProduttore|codProduttore|settore|famiglia
		filtroRicerca = tbCodice.getText() + "|" + tbDescrizione.getText() + "|" + strTipoRicerca + "|"
				+ strCodProduttore + "|" + strCodProduttore + "|" + strSettore + "|" + strFamiglia;
		
		// Proceeds if the filter text lacks "LF" anywhere, or if at least one criterion is set.
		// For example, type LF with everything empty gives "||LF||||", so nothing is sent. Type
		// NUOVI with everything empty gives "||NUOVI||||", so it is sent. A code or description
		// containing "LF" also counts as an LF filter.
		if ((!filtroRicerca.contains("LF")) || (tbCodice.getText().length() > 0 || tbCodice.getText().length() > 0
				|| tbDescrizione.getText().length() > 0 
				|| strSettore.length() > 0 || strFamiglia.length() > 0 || strProduttore.length() > 0)) {

			CMUtils.choosenUltimaRicercaEffettuata = "";
			// "PRODUTTORE" has no "LF", so an empty producer-code search gets past the check
			// above. This inner check stops it without a request.
			if ("PRODUTTORE".equals(strTipoRicerca)) {
				if (!(tbCodice.getText().length() == 0
						&& tbDescrizione.getText().length() == 0 && strSettore
						.length() == 0 && strFamiglia.length() == 0 && strProduttore
						.length() == 0)) {

					try {
						// Remembers the typed code as the last search only for producer-code
						// searches. For other types it stays empty.
						CMUtils.choosenUltimaRicercaEffettuata = tbCodice.getText().toString();
					} catch (Exception e) {
						b_ricerca.setEnabled(true);
					}
				} else {
					b_ricerca.setEnabled(true);
					return;
				}

			}

			// The reply arrives in AxRichiesteManagerDidEnd or
			// AxRichiesteManagerDidFailWithErrorMessage, and both close this dialog.
			ShowActivityInd();
			AxRichiestaManager.manager.getListaEntitaconNome(
					"AxArticoloRicercaLibera", filtroRicerca, this);
			b_ricerca.setEnabled(true);
		} else {
			b_ricerca.setEnabled(true);
		}
	}
	
	/**
	 * All three pickers use the layout id as request code, so onActivityResult tells them apart by
	 * resultCode.
	 */
	public void bProduttore_tap(View v){
		
		Intent i = new Intent(this, ModaliRicercaEsplosiActivity.class);
		i.putExtra("tipoRicerca", funzioniProtocolloMobile.ricercaLiberaGetProduttore);
		i.putExtra("title", CMLocalizedString.get("PRODUTTORE"));
		startActivityForResult(i, R.layout.ricerca_libera);
	}
	
	public void bSettore_tap(View v){
		
		Intent i = new Intent(this, ModaliRicercaEsplosiActivity.class);
		i.putExtra("tipoRicerca", funzioniProtocolloMobile.ricercaLiberaGetSettori);
		i.putExtra("title", CMLocalizedString.get("SETTORE"));
		// The sector picker gets the current producer code, which is empty when no producer is
		// chosen.
		i.putExtra("parRicerca1", strCodProduttore);
		startActivityForResult(i, R.layout.ricerca_libera);
	}
	
	public void bFamiglia_tap(View v){
		
		Intent i = new Intent(this, ModaliRicercaEsplosiActivity.class);
		i.putExtra("tipoRicerca", funzioniProtocolloMobile.ricercaLiberaGetFamiglie);
		i.putExtra("title", CMLocalizedString.get("FAMIGLIA"));
		i.putExtra("parRicerca1", strCodProduttore);
		// The family picker gets both the producer code and the sector code.
		i.putExtra("parRicerca2", strSettore);
		startActivityForResult(i, R.layout.ricerca_libera);
	}

	
	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta){
		try{
			
			// Code 2 shows the error and opens the login screen. Its return triggers
			// checkLoginWithDelegate, whose reply comes back to this method.
			if(risposta.codiceEsito == 2){ //Utente non loggato
				CMUtils.URLCacheAlertWithMessage( risposta.errore, this );
				MostraLogin();
				return;
			}
			
			if(risposta.errore != null && risposta.errore.length() > 0){
				CMUtils.URLCacheAlertWithMessage( risposta.errore, this );
			}
			
			
			// Only replies to login or list requests are handled further, and only when their
			// single return reads "AxArticolo".
			if( (risposta.idFunzioneRichiesta == funzioniProtocolloMobile.funzioneLogin || risposta.idFunzioneRichiesta == funzioniProtocolloMobile.funzioneGetListaEntita) && risposta.ritornoSingolo != null ){
				String ritornoSingolo = risposta.ritornoSingolo.toString();
				
				if ("AxArticolo".compareTo( ritornoSingolo ) == 0 ){ //Articolo
					// A URL in the reply takes priority over any list.
					if ( !CMUtils.isNullOrEmptyOrWhiteSpace( risposta.openUrlOnSuccess ) ){

						PaginaWeb2Activity.OpenWeb( risposta.openUrlOnSuccess, risposta.openUrlPostParameter, this );
					}					
					else if( (risposta.ritornoLista != null) && (risposta.ritornoLista == null || risposta.ritornoLista.size() != 0) ) { //Lista articoli
						
						// A single match skips the list and opens its detail directly. The
						// CLEAR_TOP and SINGLE_TOP flags reuse an existing detail screen on the
						// back stack instead of stacking a new one.
						if( risposta.ritornoLista != null && risposta.ritornoLista.size() == 1 ){ //lista con un solo elemento
							SharedObject.ArticoloCorrente = (AxArticolo) risposta.ritornoLista.get(0);
							Intent intent = new Intent(this, DettaglioArticoloMobileActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						else {
							// Several matches are stored in SharedObject, and the result screen
							// gets the search type and the same filter.
							SharedObject.setListaRitornoRisultatoRicercaArticolo( risposta.ritornoLista );
							Intent intent = ActivityUtils.GetRisultatiRicercaActivity(this);
							intent.putExtra("tipoRicerca", "AxArticoloRicercaLibera");
							intent.putExtra("filtroRicerca", filtroRicerca);
							intent.putExtra("isRisultatoRicercaLiberaRapida", true );
							startActivity( intent );
						}
					} else {
						// The message names the typed code even if the search used other criteria.
						CMUtils.URLCacheAlertWithMessage( CMLocalizedString.get( String.format( CMLocalizedString.get( "Nessun articolo trovato per la ricerca %s" ), tbCodice.getText()) ), this);
					}
				}
			}
		}finally {
			// Runs on every path, including the login redirect and any exception, so the dialog
			// never stays open.
			StopActivityInd();
		}
	}
	
	
	void ShowActivityInd(){
		// Closes any open dialog first, so only one is referenced at a time.
		StopActivityInd();
		activityIndicator = Components.createProgressDialog(this);
		activityIndicator.setCancelable(true);
	}
	
	void StopActivityInd(){
		// Does nothing when no dialog is open. Setting the field to null makes a second call a
		// no-op.
		if(null != activityIndicator){
			activityIndicator.cancel();
			activityIndicator.dismiss();
			activityIndicator = null;
		}		
	}
	
	private void MostraLogin(){
		Intent intent = new Intent(this, ModaleLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This request code sends the login screen's return to the login check branch of
		// onActivityResult.
		startActivityForResult( intent , R.id.idModaleLogin);
	}

	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String errorMessage, int errorCode) {
		// A failed request shows no results, only the error message.
		StopActivityInd();
		CMUtils.URLCacheAlertWithMessage(errorMessage, this);		
	}
}
