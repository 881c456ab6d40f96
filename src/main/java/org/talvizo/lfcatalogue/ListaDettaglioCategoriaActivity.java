/*
 * Shows a list of catalogue entries for one sector or macro-sector and opens, downloads or pages
 * through them. onCreate reads the intent extras, builds a LazyAdapter from the Data tables of
 * contents and wires the family/constructor switches and the search field. A tapped entry either
 * starts a new instance for a sub-sector or opens the catalogue: if it is stored locally,
 * openCatalog runs performBackgroundLoadDoc and then the PDF viewer; otherwise downloadCatalogue
 * starts ModaleDownload. onActivityResult ties these steps together through the fields
 * nomeCatalogoInDownload and nomeCatalogoCorrenteAperto. The same fields also let the viewer step
 * to the previous or next entry of the current filtered list.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.PDFDocument.TOC.ParserTOC;
import org.rennodex.listviewlazy.ISwipeLister;
import org.rennodex.listviewlazy.LazyAdapter;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.CMUtils;
import org.lanreren.pdfdroid.PdfViewerActivity;

public class ListaDettaglioCategoriaActivity extends Activity implements ISwipeLister {
	ListView list;
	LazyAdapter adapter;
	String settore;
	Boolean isFamiglia;
	RadioButton  radioFamiglie;
	EditText inputSearchListaCat;
	/**
	 * Result codes that onActivityResult compares with the value returned by the PDF viewer
	 * activity; other values are ignored.
	 */
	public static final int NEXT_CAT = 32;
	public static final int PREV_CAT = 25;
	public static final int GO_TO_MAIN = 33;
	int layoutId;
	ProgressDialog activityIndicator;
	/**
	 * Set by downloadCatalogue just before ModaleDownload starts, so a RESULT_OK from that screen
	 * knows which catalogue to open.
	 */
	String nomeCatalogoInDownload = "";
	/**
	 * Set by openCatalog and used by getNextPrevCatalogue as the anchor for the previous and next
	 * steps.
	 */
	String nomeCatalogoCorrenteAperto = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent parentIntent = getIntent();
		// When the caller omits the extra, the list starts in families mode (type 0 for
		// Data.getTOCSettoriSectioned).
		isFamiglia = parentIntent.getBooleanExtra("famiglia", true);
		
		layoutId = parentIntent.getIntExtra("layoutId", R.layout.act_detail_settore_no_search);
		
		// The macro-sector layout is shown with a dialog theme, which has to be applied before any
		// content view is set.
		if (layoutId == R.layout.act_detail_macro_settore) {
			setTheme(android.R.style.Theme_Holo_Dialog);
		}
		
		// Window features must be requested before setContentView, so the custom title request
		// comes first and setFeatureInt follows the first content view.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	
		setContentView(R.layout.main_mini_cat);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar_back);
		
		
		
		super.onCreate(savedInstanceState);
		
		// The layout actually shown is the one chosen by layoutId; every findViewById call below
		// depends on it.
		setContentView(layoutId);
		
		Button bback = (Button) findViewById(R.id.button_back);
		bback.setText(CMLocalizedString.get("Indietro"));
		
		bback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		settore = parentIntent.getStringExtra("codicesettore");
		String titString = parentIntent.getStringExtra("title");
		Boolean hasSottoSettori = parentIntent.getBooleanExtra("hasSottoSettori", false);

		ImageView im =(ImageView)findViewById(R.id.imgCategoria2);
		TextView  labelTit = (TextView)findViewById(R.id.labelNomeCategoria); 
		radioFamiglie = (RadioButton)findViewById(R.id.radioFamiglie);
		labelTit.setText(titString);
		
		AQuery aq2 = new AQuery(im);
		if ( layoutId == R.layout.act_detail_settore_no_search || layoutId == R.layout.act_detail_settore_ok_search) 
		{
			// Sector layouts substitute the sector code for the placeholder "xxxx" in the base
			// image URL. Other layouts replace "xxxx.gif" with a thumbnail name, so for settore
			// "12" the URL ends in "th12.png".
			aq2.image(CMUtils.urlBaseImmagini.replace("xxxx", settore), true, true);
		}
		else {
			
			aq2.image(CMUtils.urlBaseImmagini.replace("xxxx.gif",  "th" + settore + ".png"), true, true);
		}
		
		
		list=(ListView)findViewById(R.id.listTOCMiniCat2);
		list.setItemsCanFocus(true);
		list.setActivated(true);
		list.getDrawingCache(false);
		list.setScrollingCacheEnabled(false);
		// A transparent cache colour hint stops the ListView from painting a solid colour behind
		// rows while scrolling.
		list.setCacheColorHint(0x00000000);
		
		// getAdapter reads settore and isFamiglia, so it has to run after settore is read from the
		// intent above.
		getAdapter(layoutId);
		
		list.setAdapter(adapter);
		
		
		if ( layoutId == R.layout.act_detail_settore_no_search || layoutId == R.layout.act_detail_settore_ok_search) {
			RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupFamiglieProduttori);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					try{
						// The families button loads type 0 and any other choice loads type 1. If
						// loading throws, the old adapter and isFamiglia stay as they were and an
						// alert is shown.
						adapter = new LazyAdapter(ListaDettaglioCategoriaActivity.this ,
					    		Data.getTOCSettoriSectioned(settore, radioFamiglie.isChecked() ? 0 : 1));
					    
					    list.setAdapter(adapter);
					    isFamiglia = radioFamiglie.isChecked();
					}	
					catch (Exception e) {
						CMUtils.URLCacheAlertWithMessage("Nessun documento trovato", ListaDettaglioCategoriaActivity.this);
					}
					
				}
			});
			if (layoutId == R.layout.act_detail_settore_ok_search) { 
			
				inputSearchListaCat = (EditText) findViewById(R.id.inputSearchListaCat);
				inputSearchListaCat.setHint(CMLocalizedString.get("Ricerca"));
			
				inputSearchListaCat.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence cs, int start, int count, int after) {
						// Filtering acts on whatever adapter the field holds at that moment, so
						// after a mode switch it filters the new list.
						ListaDettaglioCategoriaActivity.this.adapter.getFilter().filter(cs);
				 
					}
			 
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					}
			 
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
			else {
				// In the no-search layout the same id is a plain TextView that works like a button
				// and opens a searchable copy of this screen.
				TextView bSearch = (TextView)findViewById(R.id.inputSearchListaCat);
				bSearch.setHint("  " + CMLocalizedString.get("Ricerca"));
				
				
				View.OnClickListener clickListenerTapMacro = new View.OnClickListener()
				{
					public void onClick(View v) {
						Animation animation1 = AnimationUtils.loadAnimation(ListaDettaglioCategoriaActivity.this, R.anim.clicl_animation);
		            	
						v.startAnimation(animation1);
						
						// The view is disabled while the intent is built and re-enabled right
						// after startActivityForResult returns, which does not wait for the child
						// screen.
						v.setEnabled(false);
						
						String tagCategoria = (String)v.getTag(R.id.TAG_ID_CAT);
						
					    Intent intent = new Intent(ListaDettaglioCategoriaActivity.this, ListaDettaglioCategoriaActivity.class);
					    intent.putExtra("codicesettore", settore);
					    // The child uses the same sector, the search layout and an empty title.
					    intent.putExtra("layoutId", R.layout.act_detail_settore_ok_search);
	    				intent.putExtra("title", "");
	    				
	    				
	    				// The extra is sent only for constructors mode, because the receiver
	    				// already defaults to true.
	    				if (isFamiglia == false) {
	    					intent.putExtra("famiglia", false);
	    				}
					    
	    				// The request code is a layout id that onActivityResult has no branch for,
	    				// so the child's result has no effect here.
	    				startActivityForResult(intent, R.layout.act_detail_settore_ok_search);
	    				v.setEnabled(true);
					}
				};
				bSearch.setOnClickListener(clickListenerTapMacro);
			}
			
			
		}
	}

	/**
	 * Makes two plain buttons act as a two-way toggle. The selected button is shown pressed and
	 * made non-clickable, so only the other one reacts.
	 */
	private void setRadio(){
		final Button  bCostruttori = (Button)findViewById(R.id.bRadioRight);
		final Button  bFamiglie = (Button)findViewById(R.id.bRadioLeft);
		bCostruttori.setText(CMLocalizedString.get("Costruttori"));
		bFamiglie.setText(CMLocalizedString.get("Famiglie"));
		// isFamiglia may already have been changed by the radio group or by an earlier toggle, so
		// the initial state follows it.
		if (isFamiglia) {
			bFamiglie.setPressed(true);
			bFamiglie.setClickable(false);
		} else {
			bCostruttori.setPressed(true);
			bCostruttori.setClickable(false);
		}
		
		
		
		View.OnTouchListener bRadio = new View.OnTouchListener()
        {
            @Override
			public boolean onTouch(View v, MotionEvent event) {
            	try{
		    		// The families button loads type 0 and the constructors button loads
		    		// type 1. On a null list or an exception the method returns before the
		    		// pressed and clickable states are swapped.
		    		List<AxArticoloXCarrello> lista = Data.getTOCSettoriSectioned(settore, v == bFamiglie ? 0 : 1);
		    		if (lista == null){
		    			CMUtils.URLCacheAlertWithMessage("Nessun documento trovato", ListaDettaglioCategoriaActivity.this);
		    			return true;
		    		}
		    		adapter = new LazyAdapter(ListaDettaglioCategoriaActivity.this, lista);   
				    list.setAdapter(adapter);
            	}	
            	catch (Exception e) {
            		CMUtils.URLCacheAlertWithMessage("Nessun documento trovato", ListaDettaglioCategoriaActivity.this);
            		return true;
        		}
				// The toggle states and isFamiglia change only after the new list has loaded; the
				// early returns above leave the current selection in place.
				if (v == bFamiglie){
	            	bCostruttori.setClickable(true);
	            	bCostruttori.setPressed(false);
	            	isFamiglia = true;
		    	}
	            else{
	            	bFamiglie.setClickable(true);
	            	bFamiglie.setPressed(false);
	            	isFamiglia = false;
	            }
				v.setClickable(false);
    			v.setPressed(true);
    			
    			// Returning true consumes the touch, so the button's own press handling does not
    			// undo the pressed state set here.
    			return true;
			}
        };
		bCostruttori.setOnTouchListener(bRadio);
		bFamiglie.setOnTouchListener(bRadio);
	}

	/**
	 * Sector layouts get the sectioned TOC for the current mode. Any other layout gets the
	 * mini-catalogue list for the macro-sector held in settore.
	 */
	private void getAdapter(int layoutId) {
		if ( layoutId == R.layout.act_detail_settore_no_search || layoutId == R.layout.act_detail_settore_ok_search) {
			adapter = new LazyAdapter(this ,Data.getTOCSettoriSectioned(settore, isFamiglia ? 0 : 1));
		} else {
			adapter = new LazyAdapter(this ,Data.getTocMiniCataloghi(Data.getTocFromMacroSettore(settore)));
		}
	}
    @Override
	protected void onResume() {
		super.onResume();
		// Rows are rebuilt from the adapter's data each time the activity comes back to the
		// foreground.
		adapter.notifyDataSetChanged();
	}

    @Override
	protected void onStart() {
    	// setRadio runs on every start, not only the first, so the toggle is redrawn from
    	// isFamiglia and its listeners are attached again.
    	setRadio();
		super.onStart();
	}
	
    
    
	///////////////////////////////////////////////////
    // OPEN CATALOGUE PDF.
    ///////////////////////////////////////////////////
    private class performBackgroundLoadDoc extends AsyncTask<Void,Void,Void>  {
    	
    	String idCatalog;
		String code;
		String des;
		String settore;
		
		private String xmlFile;
    	
    	/**
    	 * Carries the exception text from the worker thread to onPostExecute, which runs on the UI
    	 * thread; null means the parse succeeded.
    	 */
    	String  errorString = null;
    	
    	public performBackgroundLoadDoc(String _idCatalog, String _code,String _des, String _settore){
    		idCatalog = _idCatalog;
    		code = _code;
    		des = _des;
    		settore = _settore;
    	}
    	
    	/**
    	 * The progress indicator is shown on the UI thread before the background work starts.
    	 */
    	protected void onPreExecute() {
    		ShowActivityInd();
    	}
    	
    	protected Void doInBackground(Void... params){
    		
    		try {
				// Only the config parsing runs off the UI thread; launching the viewer waits for
				// onPostExecute.
				initWithPDF(idCatalog, code,des);
			} catch (Exception e) {
				errorString = e.toString();
				e.printStackTrace();
			}
    		
    		return null;
    	}
    	
    	
    	protected void onPostExecute(Void result) {
    		try {
	    		// A stored error is rethrown so that it and any later failure share one toast
	    		// path; the finally block hides the indicator in every case.
	    		if (!CMUtils.isNullOrEmpty(errorString))
	    			throw new Exception(errorString);
	    		
	    		String catPathString = CMDownloadManager.getPdfPath(idCatalog);
	    		
				// The viewer always starts at page 0.
				showDocument(Uri.fromFile(new File(catPathString)),code, 0, idCatalog,des, settore);
    		}
    		catch (Exception e) {
				CMUtils.URLCacheAlertWithMessageTOAT(e.toString(), ListaDettaglioCategoriaActivity.this);
			}
    		finally{
    			StopActivityInd();
    		}

    	}
    	
    	void initWithPDF(String idDocumento, String xmlfileDoc, String descrizione) throws Exception {
			
			// The local-directory check is repeated here because the catalogue could be removed
			// between openCatalog and this background step.
			String idDir = CMDownloadManager.isCatalogInLocale(idDocumento);
			if (CMUtils.isNullOrEmpty(idDir))
				throw new Exception (CMLocalizedString.get("Documento non trovato o corrotto"));
			
			@SuppressWarnings("unused")
			String pdfFile = CMDownloadManager.getPdfPath(idDocumento);
			
			xmlFile = "";
			
    		// Non-mini catalogues use a config file for each language. For example, idDir "/d/123"
    		// with language "it" gives "/d/123/config_it.xml", while mini catalogues read
    		// "/d/123/config.xml".
    		if (!CMUtils.isMiniCatogue) //abbiamo i cataloghi tradotti
    		   xmlFile = idDir +  File.separatorChar + "config_" + CMUtils.choosenLFLanguage + ".xml";
    		else
    			xmlFile = idDir +  File.separatorChar + "config" + ".xml";

			// Passes the chosen config path and the document id to ParserTOC.
			ParserTOC.getDocReferenceFromXmlSAX(xmlFile, idDocumento);
			
		}
    }
    
    /**
     * Shows the given dialog before an empty background step and dismisses it afterwards.
     */
    public class MyTask extends AsyncTask<Void, Void, Void> {
	    ProgressDialog progress;
	    
	    public MyTask(ProgressDialog dialog) {
	        progress = dialog;
	    }
	    
	    @Override
	    public void onPreExecute() {
	        progress.show();
	    }
	    
	    @Override
	    public void onPostExecute(Void unused) {
	        progress.dismiss();
	    }
	    
	    protected Void doInBackground(Void... params) {
	        return null;
	    }
	}
	
    
    public void openCatalog(String idCatalog, String code,String des, String settore) {
		try {
			String idDir = CMDownloadManager.isCatalogInLocale(idCatalog);
			if (CMUtils.isNullOrEmpty(idDir))
				throw new Exception (CMLocalizedString.get("Documento non trovato o corrotto"));
			
			performBackgroundLoadDoc docAsync = new performBackgroundLoadDoc(idCatalog,code,des,settore);
			// Recorded before the task runs so that a later next or previous request from the
			// viewer is measured from this catalogue.
			nomeCatalogoCorrenteAperto = idCatalog;
			docAsync.execute();
					
		} catch (Exception e) {
			// Any failure, including a missing local copy, shows the same localized "not found or
			// corrupt" alert instead of propagating.
			CMUtils.URLCacheAlertWithMessage(CMLocalizedString.get("Documento non trovato o corrotto"),
					ListaDettaglioCategoriaActivity.this);
		}
	}
    
    ///////////////////////////////////////////////
    ///////////////////////////////////////////////
    ///////////////////////////////////////////////
    private void downloadCatalogue( final ImageView imageView,final String idCatalogo, final String descrizione ,final String urlPdf ,final Boolean isupdate){
    	
    	
		// Without a connection a toast is shown and no download screen opens, so
		// nomeCatalogoInDownload keeps its old value.
		if (!CMUtils.checkInternetConnection(ListaDettaglioCategoriaActivity.this)) {
			CMUtils.URLCacheAlertWithMessageErroreReteTOAT(ListaDettaglioCategoriaActivity.this);
			
			return;
		}
    	
    		    	
		
		
    		Intent intent = new Intent(ListaDettaglioCategoriaActivity.this, ModaleDownload.class);
    		nomeCatalogoInDownload = idCatalogo;
    		
    		intent.putExtra("nomeCatalogo",  idCatalogo);
    		intent.putExtra("descrizione",  descrizione);	
    		intent.putExtra("url", urlPdf);
    	
		
		try{
			if (!isupdate){
					// The preview comes from the ImageView's tag, or failing that from the
					// download manager, and is sent as a PNG at quality 100. If neither source has
					// a bitmap, a null "image" extra is sent; for updates no image is added.
					Bitmap bmp = imageView != null ? (Bitmap)imageView.getTag() : null;
					if (bmp == null) 
						bmp = CMDownloadManager.getDocImageDownload(idCatalogo);
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					byte[] byteArray = null;
					if (bmp != null ){
						bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byteArray = stream.toByteArray();
						intent.putExtra("image", byteArray);
					}
					else
						intent.putExtra("image", byteArray);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
			
		
		// The request code R.id.modaleDownload is what onActivityResult checks before opening the
		// downloaded catalogue.
		startActivityForResult(intent, R.id.modaleDownload);
    	
    	
    	
    }
    
    ///////////////////////////////////////////////
    void ShowActivityInd(){
		try{
			// Empty title and message; it cannot be cancelled by the user, and any failure to show
			// it is ignored.
			activityIndicator = ProgressDialog.show(ListaDettaglioCategoriaActivity.this, "", ""); 
			activityIndicator.setCancelable(false);
		}
		catch (Exception e){
			
		}
	}
	
	void StopActivityInd(){
		try
		{
			// The null check and the reset to null make repeated stop calls do nothing.
			if (activityIndicator !=null){
				activityIndicator.cancel();
				activityIndicator.dismiss();
				activityIndicator = null;
			}
		}
		catch  (Exception e){
			
		}
	}
	///////////////////////////////////////////////
    @SuppressWarnings("unused")
	public void showDocument(Uri uri,  String code, int page, String idCatalalogue, String des, String settore) {

	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    
	    String uriString = uri.toString();
	    String extension = uriString.substring(uriString.lastIndexOf('.') + 1);
	    
	    // Setting the class explicitly sends the ACTION_VIEW intent to PdfViewerActivity and not
	    // to any other app that handles the URI.
	    intent.setClass(ListaDettaglioCategoriaActivity.this, org.lanreren.pdfdroid.PdfViewerActivity.class);
	    intent.putExtra("code", code);
	    intent.putExtra("page", page);
	    intent.putExtra("idCatalalogue", idCatalalogue);
	    intent.putExtra("descrizione", des);
	    intent.putExtra("settore", settore);
	    // The viewer's TOC menu is enabled only in constructors mode.
	    intent.putExtra("visualizzaMenuTOC", !isFamiglia);
	    
	    startActivityForResult(intent, R.id.idPdfReaderActivity);
	}
    
    
    /**
     * Walks the adapter's filtered list and returns the previous entry in slot 0 and the next in
     * slot 1; a slot stays null when there is no neighbour or no match. For [A,B,C] and id B, slot
     * 0 holds A and slot 1 holds C.
     */
    private AxArticoloXCarrello[] getNextPrevCatalogue(String idCatalogo){
    	AxArticoloXCarrello   res[] = new  AxArticoloXCarrello[2];
    	
    	AxArticoloXCarrello tiPrec=null;
    	Boolean trovato = false;
		
		for (int i=0;i<adapter.getCount();i++){
			AxArticoloXCarrello axt = adapter.dataFilter.get(i);
			AxArticoloXCarrello tiProssimo = null;
			if (i+1 < adapter.dataFilter.size())
				tiProssimo = adapter.dataFilter.get(i+1);
			if (trovato) {
				
				res[1] = axt;
				break;
			}
			
			// A match counts only when the following entry has a different name, so within a run
			// of equal names the last one is the anchor.
			if (axt.nomeCatalogo.compareTo(idCatalogo) == 0 && (tiProssimo == null || tiProssimo.nomeCatalogo.compareTo(idCatalogo)  != 0)) {
				trovato = true;
				if (tiPrec != null)
				 res[0] = tiPrec;
			}
			else 
				tiPrec = axt;
		}
    	
    	
    	return res;
    }
    
    
    
    
    ///////////////////////////////////////////////////
    // ON ACTIVITY RESULT
    ///////////////////////////////////////////////////
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	// Only RESULT_OK from the download screen opens the catalogue recorded in
    	// nomeCatalogoInDownload; cancelling does nothing.
    	if(requestCode  == R.id.modaleDownload){
    		if(resultCode  == RESULT_OK){
    			openCatalog(nomeCatalogoInDownload, null, null,settore);
    		}
    	}
    	else if (requestCode == R.id.idPdfReaderActivity) {
			
			// Neighbours are looked up in the current filtered list, so an active search limits
			// which catalogues next and previous can reach.
			AxArticoloXCarrello prevNext[] = getNextPrevCatalogue(nomeCatalogoCorrenteAperto);
			
			AxArticoloXCarrello ti = null; 
			
			if (resultCode == NEXT_CAT)
				ti = prevNext[1];
				
			else if (resultCode == PREV_CAT)
				ti = prevNext[0];
			
			// A neighbour already stored locally is opened at once; otherwise its archive is
			// downloaded from urlBaseTOC plus name plus ".zip".
			if (ti != null){
				
				String localDir = CMDownloadManager.isCatalogInLocale(ti.nomeCatalogo);
				
				if (! CMUtils.isNullOrEmpty(localDir))
				{
					openCatalog(ti.nomeCatalogo, null, null, settore);	
				}
				else
				{
					downloadCatalogue(null, 
							ti.nomeCatalogo, 
							ti.getDes(), 
							CMUtils.urlBaseTOC + ti.nomeCatalogo + ".zip", 
							false);
				}
				
			}
			else if (resultCode == GO_TO_MAIN) {
				// ti can only be non-null for NEXT_CAT or PREV_CAT, so GO_TO_MAIN always reaches
				// this branch and closes the screen.
				this.finish();
			}
			
				
      
		}
	}

    
    ///////////////////////////////////////////////////

	@Override
	public void Click(int indiceItem) {
		
	}

	/**
	 * Swipe callbacks from the list are accepted and do nothing.
	 */
	@Override
	public void SwipeLeft(int indiceItem, View v) {
		
	}

	@Override
	public void SwipeRight(int indiceItem, View v) {
		
	}

	/**
	 * index refers to the filtered data, matching what the list currently shows.
	 */
	public void OnItemClick(int index) {
		String tagCategoria = "";
		AxArticoloXCarrello ti = adapter.dataFilter.get(index);
    	
		// A catalogue name of "-1" marks a sub-sector row whose articolo field holds the sector
		// code. The title is the first key of that sector's map, and the new instance replaces
		// this one because of finish.
		if (ti.nomeCatalogo.equals("-1")){
    		tagCategoria = ti.articolo;
    		Boolean isDivisonInSttore = false;
    	    
    	    Intent intent = new Intent(ListaDettaglioCategoriaActivity.this, ListaDettaglioCategoriaActivity.class);
    	    intent.putExtra("codicesettore", tagCategoria);
    	    
    	    
    		HashMap<String, Object> hm = (HashMap<String, Object>)Data.listaSettoriXMacrosettoreInversa.get(tagCategoria); 
    		String tit = hm.keySet().iterator().next().toString();
    				
    	    intent.putExtra("title", tit);
    	    intent.putExtra("hasSottoSettori", isDivisonInSttore);
    	    startActivity(intent);
    	    finish();
    	}
    	else {
    		// A regular catalogue row is opened from the local copy if there is one, and otherwise
    		// goes through the same download path as the viewer's next and previous steps.
    		String localDir = CMDownloadManager.isCatalogInLocale(ti.nomeCatalogo);
			
			if (! CMUtils.isNullOrEmpty(localDir))
			{
				openCatalog(ti.nomeCatalogo, null, null, settore);	
			}
			else
			{
				downloadCatalogue(null, 
						ti.nomeCatalogo, 
						ti.getDes(), 
						CMUtils.urlBaseTOC + ti.nomeCatalogo + ".zip", 
						false);
			}
    		
    	}
	}
}
