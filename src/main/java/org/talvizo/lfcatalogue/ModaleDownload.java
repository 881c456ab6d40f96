/*
 * Modal screen that runs a catalogue download through CMDownloadManager and reports the outcome to
 * its caller through the activity result. onCreate reads the id, URL, description and optional
 * cover bytes from the Intent. It then starts one download, or, when "isSettore" is true, a batch
 * of the sector's catalogues from both sections that are not yet local. CMDownloadManager reports
 * progress and state through the delegate callbacks and ends with RESULT_OK on success or
 * RESULT_CANCELED on error, and the Cancel button also returns RESULT_CANCELED. The Back key and
 * touches outside the window are swallowed, so one of those paths must end the screen.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.rennodex.DownloadManager.CMDownloadDelegate;
import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.CMUtils;

public class ModaleDownload extends Activity implements CMDownloadDelegate {
	
	
	ProgressBar downloadProgress;
	TextView downloadLabelNameCatalogue,downloadLabelTempoStimato,downloadStato;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.download);
		
		downloadLabelNameCatalogue = (TextView)findViewById(R.id.downloadLabelNameCatalogue);
		downloadLabelTempoStimato = (TextView)findViewById(R.id.downloadLabelTempoStimato);
		downloadStato = (TextView)findViewById(R.id.downloadLabelStato);
		downloadProgress = (ProgressBar)findViewById(R.id.downloadProgress);
		final Button buttonCancel =(Button) findViewById(R.id.downloadCancel);
		
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			 
            @Override
            public void onClick(View arg0) {
            	// The manager is told to stop before the cancelled result is set and the screen
            	// closes.
            	CMDownloadManager.Annulla();
            	setResult(RESULT_CANCELED);
            	finish();
            	
            }
        });
		
		
		
		
		
		
		
		Intent startIntent= getIntent();
		
		String idCatalogo = startIntent.getStringExtra("nomeCatalogo");
		String url = startIntent.getStringExtra("url");
		Boolean isSettore =  startIntent.getBooleanExtra("isSettore", false);
		String descrizione =  startIntent.getStringExtra("descrizione");
		
		// A missing or empty description falls back to the catalogue id for the label.
		if(CMUtils.isNullOrEmpty(descrizione)){
			descrizione = idCatalogo;
		}
			
			
		
		Bitmap bmp = null;
		
		try {
			// When "image" is absent, byteArray is null and byteArray.length throws; the catch
			// leaves bmp null, so the download still starts. decodeByteArray returns null for
			// bytes it cannot decode.
			byte [] byteArray = getIntent().getByteArrayExtra("image");		
	        				
					
					
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = true;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;	
			
			
			
			
			bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opt);
						
					
					
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		if(!isSettore){
			downloadCatalog(idCatalogo, url, descrizione, bmp);
		}else{
			downloadListaCatalog(idCatalogo, url, descrizione, bmp);
		}
		
				
		

		
	}
	

	public void downloadCatalog(String idCatalog, String url, String description, Bitmap image){
		
		downloadLabelNameCatalogue.setText(description);
		// Passing this as the delegate routes the progress, state, success and error callbacks
		// back to this screen.
		CMDownloadManager.setDownloadCatalog(idCatalog, url, this, image);
		
		
	}
	
	/**
	 * Gathers ids from section 0 and then section 1, skipping duplicates and catalogues already
	 * stored locally; families {A,B} and producers {B,C} with B local give [A,C]. With nothing
	 * left to download it shows a toast and finishes without setResult, so the caller receives
	 * RESULT_CANCELED.
	 */
	public void downloadListaCatalog(String nomeSettore, String url, String description, Bitmap image){
		
		downloadLabelNameCatalogue.setText(description);
		// 0 = families, 1 = producers
		List<AxArticoloXCarrello> listaCodice  =Data.getTOCSettoriSectioned(nomeSettore, 0);
		List<AxArticoloXCarrello> listaCodiceProduttore =Data.getTOCSettoriSectioned(nomeSettore, 1);
		
		List<String> listaCodici = new ArrayList<String>();
		

			if(listaCodice != null){
				
				for (AxArticoloXCarrello axArticoloXCarrello : listaCodice) {
					if(!listaCodici.contains(axArticoloXCarrello.nomeCatalogo) && (!CMDownloadManager.isCatalogInLocaleBool(axArticoloXCarrello.nomeCatalogo))){
						listaCodici.add( axArticoloXCarrello.nomeCatalogo);
					}
				}
			}
			
			
			if(listaCodiceProduttore != null){
				for (AxArticoloXCarrello axArticoloXCarrello : listaCodiceProduttore) {
					if(!listaCodici.contains(axArticoloXCarrello.nomeCatalogo) && !CMDownloadManager.isCatalogInLocaleBool(axArticoloXCarrello.nomeCatalogo)){
						listaCodici.add( axArticoloXCarrello.nomeCatalogo);
					}
				}
			}
							
			if(listaCodici.size() > 0 ){
				// A batch download is started without a cover image.
				CMDownloadManager.setDownloadCatalog(listaCodici, url, this, null);
			}else{
				
				CMUtils.URLCacheAlertWithMessageTOAT("Hai gia scaricato tutto il settore", this);
				finish();
			}
					
			
				
			
						
						
			
		
	}
	
	
	/**
	 * The percentage is truncated for the ProgressBar, so 42.7 shows as 42. Once both values are
	 * positive, the state label is overwritten with the text "kbDown/timeSinceStart", so 512.9 and
	 * 8 give "512/8".
	 */
	public void downloadProgress(float percentuale, float kbDown, int timeSinceStart ){
		
		
		downloadProgress.setProgress((int)percentuale);
		if(kbDown > 0 && timeSinceStart > 0){
			downloadStato.setText((int)kbDown + "/" + timeSinceStart);
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// back is ignored while the download dialog is shown
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Touches outside the decor view's hit rectangle are consumed here and reach no view, so
        // tapping outside neither closes the dialog nor passes through it.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // You have clicked the grey area  
            return true; // don't dispatch this event to underlying views 
        }
        return super.dispatchTouchEvent(ev);
		
	}
	
	
	@Override
	public void downloadStateChange(int indiceStato) {
		// State codes 0 to 4 map to localized labels, and any other code leaves the label
		// unchanged.
		switch (indiceStato) {
		case 0:
			downloadStato.setText(CMLocalizedString.get("Inizio Download", this));
			break;
		case 1:
			downloadStato.setText(CMLocalizedString.get("Download in corso", this));
			break;
		case 2:
			downloadStato.setText(CMLocalizedString.get("Decomprimo", this));
			break;
		case 3:
			downloadStato.setText(CMLocalizedString.get("Apertura catalogo", this));
			break;
		case 4:
			downloadStato.setText(CMLocalizedString.get("Fine", this));
			break;

		default:
			break;
		}
		
	}


	@Override
	public void downloadfinischSuccess(int statoSalavataggio) {
		// RESULT_OK makes the caller open the downloaded catalogue; statoSalavataggio is not used.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void downloaError(String errore) {
		// RESULT_CANCELED tells the caller to open nothing, and the error text is then shown as an
		// alert.
		setResult(RESULT_CANCELED);
    	finish();
    	CMUtils.URLCacheAlertWithMessage(errore, this);
		
	}

}
