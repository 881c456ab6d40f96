/*
 * Lists the catalogues of the sector code passed in the Intent, under a header image and title,
 * and opens the tapped catalogue in the PDF viewer, first downloading it if it is not stored
 * locally. openCatalog checks that the catalogue exists locally and starts
 * performBackgroundLoadDoc, which parses the catalogue's TOC config off the UI thread and then
 * calls showDocument. downloadCatalogue starts ModaleDownload for a result, and onActivityResult
 * opens the catalogue on RESULT_OK. Results from the viewer move lastSelectedItem through
 * adapter.dataFilter to open or download the next or previous row. The callbacks share state
 * through lastSelectedItem, nomeCatalogoInDownload and nomeCatalogoCorrenteAperto.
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
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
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

import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.PDFDocument.TOC.ParserTOC;
import org.rennodex.listviewlazy.ISwipeLister;
import org.rennodex.listviewlazy.LazyAdapter;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.CMUtils;
import org.lanreren.pdfdroid.PdfViewerActivity;

public class ListaDettaglioMacroSettoriActivity extends Activity implements ISwipeLister{
	
	/**
	 * Result codes the PDF viewer returns to onActivityResult: NEXT_CAT and PREV_CAT step to a
	 * neighbouring row, and GO_TO_MAIN closes this screen.
	 */
	public static final int NEXT_CAT = 32;
	public static final int PREV_CAT = 25;
	public static final int GO_TO_MAIN = 33;

	/**
	 * Id of the catalogue handed to ModaleDownload, read back on RESULT_OK because that result
	 * carries no data Intent.
	 */
	String nomeCatalogoInDownload = "";
	
	LazyAdapter adapter;
	ListView list;

	RadioButton radioFamiglie;
	
	ProgressDialog activityIndicator;

	String settore;
	String titolo;
	Boolean isFamiglia;
	
	EditText inputSearchListaCat;
	
	/**
	 * The branches in onCreate and getAdapter compare this layout id with the two sector layouts
	 * to choose the image URL, the list data and the search behaviour.
	 */
	int layoutId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		layoutId = R.layout.act_detail_macro_settore;
		
				
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		isFamiglia = intent.getBooleanExtra("famiglia", true);
		
		setContentView(layoutId);
		
		settore = intent.getStringExtra("codicesettore");
		
		// The title is also kept in titolo so that the search-tap listener can forward it to the
		// next screen.
		String titString = titolo = intent.getStringExtra("title");
		
		Boolean isDivisonInSttore = intent.getBooleanExtra("hasSottoSettori", false);
		ImageView imageCategoria = (ImageView)findViewById(R.id.imgCategoria2);
		
		TextView labelTit = (TextView) findViewById(R.id.labelNomeCategoria);
		radioFamiglie = (RadioButton) findViewById(R.id.radioFamiglie);
		labelTit.setText(titString);
				
		
		
		AQuery aq2 = new AQuery(imageCategoria);
		
		// Sector layouts put the sector code in place of "xxxx" in the base URL; other layouts
		// replace "xxxx.gif" with a thumbnail name, so sector "12" gives "th12.png".
		if(layoutId == R.layout.act_detail_settore_no_search || layoutId == R.layout.act_detail_settore_ok_search){
			
						
			aq2.image(CMUtils.urlBaseImmagini.replace("xxxx", settore) , true, true);
			
		}else{
			String nomeimag = "th"+settore+".png";
			aq2.image(CMUtils.urlBaseImmagini.replace("xxxx.gif", nomeimag) , true, true);
			
		}
				
		list=(ListView)findViewById(R.id.listTOCMiniCat2);		
		list.setItemsCanFocus(true);
		list.setActivated(true);  
		
		
		// getAdapter fills the adapter field, so it must run before setAdapter.
		getAdapter(layoutId);
        list.setAdapter(adapter);        
        
        if(layoutId == R.layout.act_detail_settore_no_search || layoutId == R.layout.act_detail_settore_ok_search){
        	
        	RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroupFamiglieProduttori);
        	// Each toggle builds a new adapter: section 0 when the families radio is checked,
        	// otherwise section 1.
        	radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// 0 = families, 1 = producers
					adapter = new LazyAdapter(ListaDettaglioMacroSettoriActivity.this, Data.getTOCSettoriSectioned(settore,radioFamiglie.isChecked()?0:1));		        	
		        	list.setAdapter(adapter); 
					
				}
			});
        	
        	if(layoutId == R.layout.act_detail_settore_ok_search){
        		
        		inputSearchListaCat= (EditText)findViewById(R.id.inputSearchListaCat);
        		inputSearchListaCat.setHint(CMLocalizedString.get("Ricerca"));
        		// Each text change filters whichever adapter is current at that moment, including
        		// one the radio group has swapped in.
        		inputSearchListaCat.addTextChangedListener(new TextWatcher() {			
        			
        			@Override
        			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
        				// When user changed the Text
        				ListaDettaglioMacroSettoriActivity.this.adapter.getFilter().filter(cs);   
        				
        			}

        			@Override
        			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

        			}

        			@Override
        			public void afterTextChanged(Editable arg0) {
        			}
        		});
        	}else{
        			
        		// In this layout the same view id is used as a tappable label, and it opens a new
        		// instance of this activity with the same sector and title.
        		final TextView bSearch = (TextView)findViewById(R.id.inputSearchListaCat);
    			
    			bSearch.setHint(CMLocalizedString.get("Ricerca"));
    			View.OnClickListener clickListenerTapMacro = new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {

    					v.startAnimation(AnimationUtils.loadAnimation(ListaDettaglioMacroSettoriActivity.this, R.anim.clicl_animation));
    					// startActivityForResult returns at once, so the view is disabled only for
    					// the duration of this click.
    					v.setEnabled(false);
    					
    					String tag = (String)v.getTag(R.id.TAG_ID_CAT);
    					
    					
    					
    					Intent intent = new Intent(ListaDettaglioMacroSettoriActivity.this,
    							ListaDettaglioMacroSettoriActivity.class);
    					intent.putExtra("codicesettore", settore);
    					intent.putExtra("layoutId", R.layout.act_detail_settore_no_search);
						
    					intent.putExtra("title", titolo);

    					
    					startActivityForResult(intent, R.layout.act_detail_settore_no_search);
    					v.setEnabled(true);

    				}
    			};
    			
    			bSearch.setOnClickListener(clickListenerTapMacro);
        		
        	}
        }
        
        
        
		
		
	}
	
	
	
	/**
	 * Sector layouts list section 0 of the sector; other layouts list the mini-catalogues of the
	 * TOC found for the macro-sector code.
	 */
	private void getAdapter(int indiceLayout){
		
		
		
		if(indiceLayout == R.layout.act_detail_settore_no_search || indiceLayout == R.layout.act_detail_settore_ok_search){
			adapter = new LazyAdapter(ListaDettaglioMacroSettoriActivity.this, Data.getTOCSettoriSectioned(settore,0));
		}else{
			adapter = new LazyAdapter(ListaDettaglioMacroSettoriActivity.this, 
					Data.getTocMiniCataloghi(Data.getTocFromMacroSettore(settore)));			
		}
		
		
	}
	
	protected void onResume() {
		super.onResume();
		// Redraws the rows from the adapter's current data each time this screen returns to the
		// foreground.
		adapter.notifyDataSetChanged();        
	};

	protected void onStart() {
		super.onStart();
	};

	
/**
 * Any exception, including a missing local folder, ends in the localized "not found or corrupt"
 * alert and starts no load. The name argument becomes the task's code, and callers here pass null.
 */
public void openCatalog(String idCatalog, String name, String descrizione, String settore){

		
		try{
			//controllare se esiste
			String idDir = CMDownloadManager.isCatalogInLocale(idCatalog);
			if( CMUtils.isNullOrEmpty(idDir) ){			
				throw new Exception(CMLocalizedString.get("Documento non trovato o corrotto"));
			}
									
			performBackgroundLoadDoc docAsync = new performBackgroundLoadDoc(idCatalog, name, descrizione, settore);
			// Recorded before the task starts, so the viewer's later result can be related to the
			// catalogue that is open.
			nomeCatalogoCorrenteAperto =  idCatalog;
			docAsync.execute();
			
			
						
		}catch(Exception e){
			
			CMUtils.URLCacheAlertWithMessage(CMLocalizedString.get("Documento non trovato o corrotto"), this);
			
		}

		
		
							 
			
	}

/**
 * With no connection it shows the network error and starts nothing. Otherwise it opens
 * ModaleDownload for a result, passing the id, the description, the URL and, when isupdate is
 * false, the cover as PNG bytes in "image".
 */
private void downloadCatalogue(ImageView imageView, String idCatalogo, String descrizione, String urlPdf, Boolean isupdate){


	if (!CMUtils.checkInternetConnection(this)) {
		CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);

	} else {
		Intent intent = new Intent(this,ModaleDownload.class);
		nomeCatalogoInDownload = idCatalogo;
		intent.putExtra("nomeCatalogo", idCatalogo);
		intent.putExtra("descrizione", descrizione);
		intent.putExtra("url", urlPdf);

		try {
			if(!isupdate){
				// The ImageView's tag is read as a Bitmap; callers here pass null, so the cover
				// comes from CMDownloadManager.getDocImageDownload.
				Bitmap bmp = imageView != null ? (Bitmap)imageView.getTag() : null;
				if(bmp == null){					
					bmp = CMDownloadManager.getDocImageDownload(idCatalogo);
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				byte [] byteArray = null;
				if(bmp != null){
					// PNG is lossless, so the quality value 100 has no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byteArray = stream.toByteArray();
					intent.putExtra("image", byteArray);
				}else{			
					// When no cover is found the "image" extra is null, and ModaleDownload then
					// starts the download without an image.
					intent.putExtra("image", byteArray);
				}            			
			}		           

		} catch (Exception e) {

			// A failure in the image step is only logged, and the download dialog still starts.
			e.printStackTrace();

		}

		startActivityForResult(intent, R.id.modaleDownload); 
	}
}



void ShowActivityInd() {
	// Stored in a field so that StopActivityInd can close it, and made non-cancelable so it stays
	// up until the load ends.
	activityIndicator = ProgressDialog.show(this, "", "");
	activityIndicator.setCancelable(false);

}

void StopActivityInd() {
	// The null check makes repeat calls harmless, and clearing the field lets the next
	// ShowActivityInd start again.
	if (activityIndicator != null) {
		activityIndicator.cancel();
		activityIndicator.dismiss();
		activityIndicator = null; 
	}
}

/**
 * Starts PdfViewerActivity on the file Uri with the catalogue extras, using request code
 * idPdfReaderActivity so that onActivityResult can handle next, previous and main. The TOC menu is
 * turned on when the families radio is not checked.
 */
public void showDocument(Uri uri, String code, int page, String idCatalalogue, String des, String settore) 
{
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

    String ext = uri.toString();
    // This keeps the text after the last dot, for example "pdf" from ".../cat.pdf"; with no dot,
    // lastIndexOf gives -1 and the whole string is kept.
    ext = ext.substring(ext.lastIndexOf('.')+1);

    intent.setClass(this, PdfViewerActivity.class);

   
    
    
    
    intent.putExtra("code",code);
    intent.putExtra("page",page);
    intent.putExtra("idCatalalogue",idCatalalogue);
    intent.putExtra("descrizione",des);
    intent.putExtra("settore", settore);
	intent.putExtra("visualizzaMenuTOC", !radioFamiglie.isChecked());
    
    startActivityForResult(intent, R.id.idPdfReaderActivity);
    
    
    


}

/**
 * Set by openCatalog each time a catalogue load starts.
 */
String nomeCatalogoCorrenteAperto = "";

/**
 * Returns {entry after lastSelectedItem, entry before it} from adapter.dataFilter, the rows shown;
 * either is null at the list edges, and both are null when the index is out of range. For example,
 * index 3 gives {dataFilter[4], dataFilter[2]}.
 */
private AxArticoloXCarrello[] getNextPrevCatalogue(String idCatalogo){
	
	AxArticoloXCarrello res[] = new AxArticoloXCarrello[2];
	
	// Both slots stay null, as allocated, unless lastSelectedItem is in the range [0, getCount()).
	if(!(lastSelectedItem < 0) && lastSelectedItem < adapter.getCount()){
	
	
		if(lastSelectedItem >0  ){
			res[1] = adapter.dataFilter.get(lastSelectedItem-1);
		}else{
			res[1] = null;
		}
		
		// With 5 rows and index 4, 4 + 1 is not less than 5, so there is no next entry and slot 0
		// stays null.
		if(lastSelectedItem + 1 < adapter.dataFilter.size()){
			res[0] = adapter.dataFilter.get(lastSelectedItem+1);
		}else{
			res[0] = null;
		}
	}
	
	return res;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// RESULT_OK means the catalogue is now local, so it is opened by the id saved in
	// downloadCatalogue.
	if(requestCode == R.id.modaleDownload){

		// ModaleDownload sets RESULT_OK only on success.
		if(resultCode == RESULT_OK){
			openCatalog(nomeCatalogoInDownload, null, null, settore);

		}
	}else if(requestCode == R.id.idPdfReaderActivity){
		
		AxArticoloXCarrello[] nextPrevCat = getNextPrevCatalogue(nomeCatalogoCorrenteAperto);
		
		AxArticoloXCarrello ti= null;
		
		// NEXT_CAT takes slot 0, the entry after lastSelectedItem, and PREV_CAT takes slot 1, the
		// entry before it.
		if(resultCode == NEXT_CAT){
			ti = nextPrevCat[0];
			
			
		}else if(resultCode == PREV_CAT){

			ti = nextPrevCat[1];
			
			
			
		}
		
		if(ti != null){
			// The neighbour becomes the current entry, so the next step moves on from it.
			lastSelectedItem += resultCode == NEXT_CAT ? 1 : -1;
			// A neighbour that is stored locally opens directly; otherwise it is downloaded from
			// urlBaseTOC + id + ".zip", and the download's RESULT_OK opens it through the branch
			// above.
			String idDir = CMDownloadManager.isCatalogInLocale(ti.nomeCatalogo);
			if(!CMUtils.isNullOrEmpty(idDir)){
				
				openCatalog(ti.nomeCatalogo, null, null, settore);
			}else{
				
				downloadCatalogue(null, ti.nomeCatalogo, ti.getDes(), CMUtils.urlBaseTOC + ti.nomeCatalogo + ".zip",false);
			}
			
			
		}else{
			
			// This branch also runs when the neighbour is null at a list edge, so NEXT_CAT on the
			// last row simply leaves the user back on this list.
			if(resultCode == GO_TO_MAIN){
				finish();
			}
			
		}
	}
	
}

/**
 * Index into adapter.dataFilter of the row last tapped or reached by next or previous; it starts
 * at 0.
 */
public int lastSelectedItem = 0;

/**
 * A row whose nomeCatalogo is "-1" is a category: the code in articolo opens
 * ListaDettaglioCategoriaActivity. Any other row opens the catalogue if it is local, or downloads
 * it.
 */
public void OnItemClick(int indiceItem) {
	
	
	lastSelectedItem = indiceItem;
	
	AxArticoloXCarrello ti = adapter.dataFilter.get(indiceItem);
	
	if(ti.nomeCatalogo.equals("-1")){
		
		String tagCategoria = ti.articolo;
		
		Boolean isDivisonInSttore = false;
		
		final Intent intent = new Intent(this,
				ListaDettaglioCategoriaActivity.class);

		intent.putExtra("codicesettore", tagCategoria);
		
		
		// The title is the first key of the map stored for this code. A missing entry throws
		// NullPointerException, and an empty map throws NoSuchElementException.
		String tit = ((HashMap)Data.listaSettoriXMacrosettoreInversa.get(tagCategoria)).keySet().iterator().next().toString();

		
		intent.putExtra("title", tit);
		
		
		intent.putExtra("hasSottoSettori", isDivisonInSttore);

		
		startActivity(intent);
		
		// finish takes this list off the back stack, so Back from the category screen goes past
		// it.
		finish();
		
		
		
		
	}else{
		
		String idDir = CMDownloadManager.isCatalogInLocale(ti.nomeCatalogo);
		if(!CMUtils.isNullOrEmpty(idDir)){
			
			
			openCatalog(ti.nomeCatalogo, null, null, settore);
		}else{
			
			
			downloadCatalogue(null, ti.nomeCatalogo, ti.getDes(), CMUtils.urlBaseTOC + ti.nomeCatalogo + ".zip",false);
		}
		
		
		
	}

	
}

/**
 * These ISwipeLister callbacks take no action here.
 */
public void Click(int indiceItem) {
	
}

public void SwipeRight(int indiceItem, View v) {
	
}

public void SwipeLeft(int indiceItem, View v) {
	
}

/**
 * Runs initWithPDF on a worker thread behind a blocking progress dialog. On the UI thread it then
 * either opens the PDF at page 0 or shows the error text as a toast. Exceptions cannot cross
 * threads, so a failure is passed through errorString.
 */
private class performBackgroundLoadDoc extends
AsyncTask<Void, Void, Void> {

private String xmlFile;
/**
 * Written in doInBackground and checked in onPostExecute; a non-empty value makes onPostExecute
 * throw so that its catch shows the text.
 */
String errorString = null;
String idCatalog;
String code;
String des;
String settore;

public performBackgroundLoadDoc(String idCatalog, String cod, String des, String settore ) {

	this.idCatalog = idCatalog;  
	code = cod;
	this.des = des;
	this.settore = settore;

}

@Override
protected void onPreExecute() {


	ShowActivityInd();
}

@Override
protected void onPostExecute(Void result) {

	// The dialog is closed before the checks, so it goes away on both the success path and the
	// error path.
	StopActivityInd();
	try {

		if(!CMUtils.isNullOrEmpty(errorString)){
			throw new Exception(errorString);
		}
		
		String catPathString = CMDownloadManager.getPdfPath(idCatalog);
				
		
		showDocument(Uri.fromFile(new File(catPathString)), code, 0, idCatalog, des, settore);

	} catch (Exception e) {

		
		CMUtils.URLCacheAlertWithMessageTOAT(e.toString(), ListaDettaglioMacroSettoriActivity.this);
		
	}

}
 
/**
 * Checks again that the local folder exists, then builds the config path: a full catalogue uses a
 * file per language, so language "it" gives idDir/config_it.xml, while a mini-catalogue uses
 * idDir/config.xml. The file is then parsed with SAX for idDocumento.
 */
void initWithPDF(String idDocumento, String xmlfileDoc, String descrizione) throws Exception {
	
		
	String idDir = CMDownloadManager.isCatalogInLocale(idDocumento);
	if( CMUtils.isNullOrEmpty(idDir) ){			
		throw new Exception(CMLocalizedString.get("Documento non trovato o corrotto"));
	}
		

	String catPathString = CMDownloadManager.getPdfPath(idDocumento);
	
	
	this.xmlFile = "";
	
	if(!CMUtils.isMiniCatogue){
		this.xmlFile = idDir + File.separatorChar + "config_" + CMUtils.choosenLFLanguage + ".xml";
		
		
	}else{
		this.xmlFile = idDir + File.separatorChar + "config.xml";
	}
	
	
	
		
	ParserTOC.getDocReferenceFromXmlSAX(xmlFile,idDocumento);	
	
	

}

@Override
protected Void doInBackground(Void... arg0) {

	try {

	
		initWithPDF(idCatalog, code, des);

	} catch (Exception e) {
		errorString = e.toString();
		e.printStackTrace();
	}

	return null;
}

}  

/**
 * Shows the given dialog before doInBackground and dismisses it after; the background step does no
 * work.
 */
public  class MyTask extends AsyncTask<Void, Void, Void>{

	ProgressDialog progress ;
	public MyTask(ProgressDialog progress){
		this.progress = progress;
	}
	public void onPreExecute() {
		progress.show();
	}
	public void onPostExecute(Void unused) {
		progress.dismiss();
	}

	protected Void doInBackground(Void... params) {

		return null;
	}

}



}
