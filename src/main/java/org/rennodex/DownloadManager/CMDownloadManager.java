/*
 * Downloads zipped catalogs or TOC archives into an app documents folder on a background task,
 * unpacks them, and answers queries about what is already stored there. The static setters
 * (setDownloadCatalog, setDownloadTOC) fill shared static state: target id, delegate, queue, and
 * the backup and root flags. Each then cancels any running task through Annulla and starts a new
 * task, whose doInBackground reads that state. Progress and the final outcome reach the delegate
 * through onProgressUpdate and onPostExecute. setAppFolder must run before anything else, since
 * every path is built from applicationDocumentsDirectory.
 */
package org.rennodex.DownloadManager;

import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.rennodex.PDFDocument.TOC.CMDocumentReference;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.CMEnumerativi;
import org.rennodex.protocollo.CMUtils;

public class CMDownloadManager extends AsyncTask<String, Integer, String> 
{
	/**
	 * The one active task, replaced on every new download and cleared by Annulla.
	 */
	static CMDownloadManager manager;
	/**
	 * Shared by all tasks for progress, state and outcome callbacks; onPostExecute calls it
	 * without a null check, so it must be set before a task finishes.
	 */
	static CMDownloadDelegate delegate;
	/**
	 * Root of every path built here; assigned only by the first setAppFolder call.
	 */
	private static String applicationDocumentsDirectory;
	/**
	 * Set by doInBackground when an exception escapes, and read by onPostExecute to choose between
	 * the error and success callbacks.
	 */
	static boolean fail;
    static boolean downloadfinish;
    /**
     * When non-null, saved as the cover of each catalog after it is unzipped.
     */
    static Bitmap imageDownloadBitmap;
    static String idCatalog;
    static String urlCatalog; 
    static Boolean doBackup = false;
    static Boolean saveInRoot = false;
    /**
     * Ids are taken from the front one at a time; null or empty means only idCatalog is
     * downloaded.
     */
    static List<String> codaCataloghi;
    /**
     * Per-instance stop flag, checked between buffer chunks; Annulla clears it to end a download
     * early.
     */
    Boolean running = true;
    final static String imageDownloadExtension = ".jpg";
    
    
    /**
     * Hands a single file to the system download service, separately from the AsyncTask flow; the
     * file lands in the public Downloads folder under a fixed name.
     */
    public void Download(String url, Context context)
    {
    	
    	DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    	request.setDescription("Some descrition");
    	request.setTitle("Some title");
    	// These request options only exist from API 11, so they are applied only on those devices.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    	     request.allowScanningByMediaScanner();
    	     request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    	}
    	request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "prova.zip");
    	
    	// get download service and enqueue file
    	DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    	manager.enqueue(request);
    }
    
	/**
	 * Works through the queue: ids whose folder and PDF already exist are skipped, others are
	 * downloaded, optionally backed up, unzipped, given a cover, and their zip removed. urlv[0] is
	 * either a base URL or a full .zip URL. Returns null on success or cancel, or the exception
	 * message when a delegate is set.
	 */
	@Override
	protected String doInBackground(String... urlv) 
	{		
		try
		{
			fail = false;
			
			// Mi carico la codaCataloghi, e provvedo a scaricare il singolo cataloghi.Se questo è null, significa che devo scaricare solo un singolo catalogo.//
			if(codaCataloghi ==  null || codaCataloghi.size() == 0)
			{
				// Wrapping the single id in a one-item queue lets the same loop serve both single
				// and multiple downloads.
				codaCataloghi = new ArrayList<String>();
				codaCataloghi.add(idCatalog);
			}	
			// The total is fixed before the loop so progress can report "item n of total" while
			// the queue shrinks.
			int numTotCataloghi = codaCataloghi.size();
			
			while(codaCataloghi.size() > 0)
			{
				String idCatalog = codaCataloghi.get(0);
				codaCataloghi.remove(0);
				int count;
				
				// Rebuilt from urlv[0] on every pass so the suffix appended for one id is not
				// carried into the next.
				URL url = new URL(urlv[0]);
				if(!isCatalogInLocaleBool(idCatalog))
				{ 
					// Example: a base ending in "/cat/" with id "A12" becomes ".../cat/A12.zip";
					// the TOC path already ends in .zip and is used as is.
					if(!url.toString().endsWith(".zip"))
						url = new URL(url.toString()+idCatalog+".zip");
				    URLConnection conexion = url.openConnection();
				    conexion.connect();
				    
				    // The reported length is the denominator of the percentage below.
				    int lenghtOfFile = conexion.getContentLength();   
				    InputStream input = new BufferedInputStream(url.openStream());
				    String pathFile = (applicationDocumentsDirectory+File.separator+idCatalog+".zip");
				    OutputStream output = new FileOutputStream(pathFile);
	
				    byte data[] = new byte[1024];
				    long total = 0;
	
				    while ((count = input.read(data)) != -1)
				    {
				    	// Checked before each write so Annulla can stop mid-file; the method then
				    	// returns null after closing the streams.
				    	if(!running)
				    		break;
				    	total += count;
				    	// Sends percent, 1-based position of the current catalog, and total. The
				    	// current id was already removed, so position is total minus remaining.
				    	// Example: 3 queued, first item, 512 of 2048 bytes gives 25, 1, 3.
				    	publishProgress((int)(total * 100 / lenghtOfFile), numTotCataloghi - codaCataloghi.size(), numTotCataloghi);
				   		output.write(data, 0, count);
				    }
	
				    output.flush();
				    output.close();
				    input.close();
				    if(!running)
			    		return null;
	
				    String error = "";
				    // The default target is a folder named after the id, which is the folder that
				    // isCatalogInLocaleBool later checks.
				    String unzipLocation = applicationDocumentsDirectory+File.separator+idCatalog+File.separator;
				    
				    // TOC downloads extract straight into the root, where DownloadTOC looks for
				    // the text files.
				    if (saveInRoot)
					   	 unzipLocation = applicationDocumentsDirectory +File.separator;
				   
				   // The copies are made before unzipping because extraction may overwrite these
				   // TOC files; each one that exists is kept with a ".bak" suffix.
				   if(doBackup)
				   {
				    	String nomeFileBackUp = applicationDocumentsDirectory+File.separator+"TOC_FAMIGLIE_CODICE_I_lf.txt";
						String nomeFileBackUp1 = applicationDocumentsDirectory+File.separator+"TOC_FAMIGLIE_I_lf.txt";
						String nomeFileBackUp2 = applicationDocumentsDirectory+File.separator+"TOC_PRODUTTORI_I_lf.txt";
						String nomeFileBackUp3 = applicationDocumentsDirectory+File.separator+"TOC_SETTORI_I.txt";
						
						creaFileBackup(nomeFileBackUp,error);
						creaFileBackup(nomeFileBackUp1,error);
						creaFileBackup(nomeFileBackUp2,error);
						creaFileBackup(nomeFileBackUp3,error);
				    } 
				   
				    if(error.length()>0)
				    	 throw new Exception("Copia TOC:"+error);
				    
				    // DECOMPRIMO //
				    Decompress d = new Decompress(pathFile, unzipLocation); 
				    d.unzip();
			    
				    if(imageDownloadBitmap != null)
				    	saveImage(imageDownloadBitmap,idCatalog);
				    
				    // The zip is no longer needed once extracted; a failed delete is only logged
				    // and does not fail the download.
				    if(!new File(pathFile).delete())
				    	Log.e("ZIP", "File zip non cancellato");
				    
				} // fine scaricamento
			} // fine while
		}
		
		catch (Exception e) 
		{
			// Any exception ends the whole queue, so the ids still waiting are not processed.
			fail = true;
			if (e != null)
			{	
				// The message becomes the task result, but onPostExecute decides the outcome from
				// fail, not from the result.
				Log.v("errore",String.valueOf(e.getLocalizedMessage()));
				if(delegate != null)
					return e.getLocalizedMessage();
			}
			else
			{
				if(delegate != null)
					delegate.downloaError("");
			}
		}
		finally
		{
			// Runs on every exit path, so the task never stays marked as running.
			running = false;
		}
		
		
		return null;	
	}

	/**
	 * Copies the file to the same name plus ".bak" only if it exists; copy errors are swallowed so
	 * a failed backup does not stop the download.
	 */
	private static void creaFileBackup(String nomeFileBackUp, String error) {
		
		File f1 = new File(nomeFileBackUp);
		File  f2 = new File(nomeFileBackUp+".bak");
		if(f1.exists())
		{
		 		try 
		 		{ 
		 			copy(f1, f2);  
		 		}
		 		catch (IOException e)
		 		{
		 			e.toString();
		 		}
       } 
	}	
	
	/**
	 * Copies in 1 KB chunks and overwrites dst if present; both streams are closed only after the
	 * whole copy succeeds.
	 */
	public static void copy(File src, File dst) throws IOException
	{
	    InputStream in = new FileInputStream(src);
	    OutputStream out = new FileOutputStream(dst);

	    byte[] buf = new byte[1024];
	    int len;
	    while ((len = in.read(buf)) > 0)
	    {
	        out.write(buf, 0, len);
	    }
	    in.close();
	    out.close();
	}
    
    /**
     * Writes the bitmap as PNG, where the quality value has no effect, to the path from
     * getDocImagePath; failures are only printed.
     */
    private static void saveImage( Bitmap bitmap, String catalogId ) 
	{    
	    String pathString = getDocImagePath(catalogId);
	    try
	    {
	        FileOutputStream out = new FileOutputStream(pathString);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
	    }
	    catch( Exception e ) 
	    {
	        e.printStackTrace();
	    }
	}
  
    /**
     * Runs on the UI thread. A one-value update reports 0 for position and total. Below 1 percent
     * the delegate also gets the downloading state, and above 98 the decompressing state. For
     * example, 99 percent switches to decompressing even while the last bytes are still arriving.
     */
    @Override
    protected void onProgressUpdate(Integer... progress)
    {
       super.onProgressUpdate(progress);
       if(delegate != null)
       {
    	   if(progress.length == 1)
    		   delegate.downloadProgress(progress[0], 0, 0);
    	   else
    		   delegate.downloadProgress(progress[0], progress[1], progress[2]);
    	   try 
		   {
	    	   {
	    		   if(progress[0] < 1) 
	    			   delegate.downloadStateChange(CMEnumerativi.downloadStatostatoDownload);
	    		   if(progress[0] > 98) 
	    			   delegate.downloadStateChange(CMEnumerativi.downloadStatostatoDecompressing);
	    	   }
		   } 
		   catch (Exception e) 
		   {
			e.printStackTrace();
		   }
       }    	   
    }
    
    /**
     * Runs after doInBackground, on the UI thread. On failure it sends a localized error; on
     * success it passes 1 when doBackup is set and 0 otherwise. Annulla then clears the manager
     * and queue for the next request.
     */
    @Override
    protected void onPostExecute(String result) {

    	super.onPostExecute(result);
    	downloadfinish = true;
    	
    	if (fail)
		{
			fail = true;
			delegate.downloaError(CMLocalizedString.get("Errore aggiornamento dati"));	
		}
    	else 
    	{
    		delegate.downloadfinischSuccess(doBackup ?  1 :0 );
		}
    	Annulla();
    }
    
    /**
     * Starts a single-catalog download. The id also goes into execute, but doInBackground reads it
     * from the static field. The backup and root flags are reset so a previous TOC run does not
     * affect later catalog downloads.
     */
    public static void setDownloadCatalog(String idDoc, String url, CMDownloadDelegate delegateProgress,Bitmap image)
    {
    	imageDownloadBitmap = image;
    	idCatalog = idDoc;
    	urlCatalog = url;
    	delegate = delegateProgress;
    	Annulla();
    	
    	manager = new CMDownloadManager();
    	manager.execute(url,idCatalog);
    	doBackup = false;
    	saveInRoot = false;	
    }
    
  //////////////////////  Multipli Download ///////////////////////////////////////////
    public static void setDownloadCatalog(List<String> listIdDoc, String url, CMDownloadDelegate delegateProgress,Bitmap image)
    {
    	// Starts a queue download. The list is assigned after Annulla because Annulla nulls
    	// codaCataloghi. The caller's own list is emptied as items are removed.
    	imageDownloadBitmap = image;
    	urlCatalog = url;
    	delegate = delegateProgress;
    	Annulla();
    	
    	codaCataloghi = listIdDoc;
    	
    	manager = new CMDownloadManager();
    	manager.execute(url);
    	doBackup = false;
    	saveInRoot = false;	
    }
    ///////////////////////////////////////////////////////////////////////////////////
    
	
	static void setDownloadTOC(String url, CMDownloadDelegate delegateProgress)
	{

		// Builds "TOC_<language>_<company>.zip", where company is "ep" for AZIENDA_LF_EPGC and
		// "lf" otherwise. Setting saveInRoot and doBackup makes the task back up and extract into
		// the root.
		String azienda = "lf";
		if (CMUtils.choosenAzienda == CMEnumerativi.AZIENDA_LF_EPGC)
			azienda = "ep";

		String nomeFinale = "TOC_"+CMUtils.GetLinguaAS400()+"_"+azienda+".zip";
		idCatalog = nomeFinale;
		urlCatalog = url;
		saveInRoot = true;
		doBackup = true;
		delegate = delegateProgress;
		Annulla();
		
		manager = new CMDownloadManager();
		manager.execute(url+nomeFinale, idCatalog);
	}
	
	
	/**
	 * Stops the current task through the running flag and an interrupting cancel, retried once if
	 * not registered. It also clears the queue so the next download starts empty; onPostExecute
	 * calls it too.
	 */
	public static void Annulla() 
	{
        if(manager != null)
        {
                manager.running = false;
                manager.cancel(true);
                if(!manager.isCancelled())
                	manager.cancel(true);
                manager = null;
        }
        codaCataloghi = null;
	}
	
	
	// PER APP //
	public static void setAppFolder(String docDir) throws Exception 
	{
		// Later calls are ignored, so all paths keep using the first folder given.
		if(applicationDocumentsDirectory == null)
			applicationDocumentsDirectory = docDir;
	}
	
	/**
	 * Lists the root and keeps the entries that are catalog folders with PDF and config_it.xml,
	 * attaching "<id>.jpg" as cover when present. Returns null if the folder cannot be listed.
	 */
	public static ArrayList<CMDocumentReference> getLocalCatalog()
	{
		String catDir = applicationDocumentsDirectory;
		ArrayList<CMDocumentReference> arrayDoc = new ArrayList<CMDocumentReference>();
        String [] arraFile=null;
        arraFile = new File( catDir ).list();

        if(arraFile==null) 
        {
                arrayDoc=null;
        }
        else
        {       
        	for (String nomeDoc : arraFile) 
        	{
        		String pathFile = catDir + File.separator + nomeDoc;
        		Boolean isLocal = isCatalogInLocaleBoolOLD(nomeDoc); 
                if(isLocal)
                {
                	CMDocumentReference doc = new CMDocumentReference(nomeDoc, null);
                	String imagePath = catDir + File.separator +nomeDoc +".jpg";
            		if(new File(imagePath).exists())
            		{
	       	 			doc.imageDownload = BitmapFactory.decodeFile(imagePath);	
            		}
                	arrayDoc.add(doc);
                }
            }
	        
        }
		return arrayDoc;
	}
	
	/**
	 * Returns the folder path only when both the folder and "<id>/<id>.pdf" exist, otherwise null.
	 * The lock is on the id String, so it only orders callers holding that same object.
	 */
	public static String isCatalogInLocale(String idCatalog)
	{
		String path = null;
		
		synchronized (idCatalog) 
		{
			File file1 = new File(applicationDocumentsDirectory + "/" + idCatalog );
			File file2 = new File(applicationDocumentsDirectory + "/" + idCatalog + "/" + idCatalog+".pdf");
			
			if(file1.exists() && file2.exists() )
				path = file1.getPath();		
		}
		return path;
	}
	
	/**
	 * Same as isCatalogInLocale, but also requires config_it.xml inside the folder.
	 */
	public static String isCatalogInLocaleOLD(String idCatalog)
	{
		String path = null;
		
		synchronized (idCatalog) 
		{
			File file1 = new File(applicationDocumentsDirectory + "/" + idCatalog );
			File file2 = new File(applicationDocumentsDirectory + "/" + idCatalog + "/" + idCatalog+".pdf");
			File file3 = new File(applicationDocumentsDirectory + "/" + idCatalog + "/" + "config_it.xml");
			
			if(file1.exists() && file2.exists() && file3.exists())
				path = file1.getPath();		
		}
		return path;
	}
	
	/**
	 * Boolean form of the three-file check; getLocalCatalog uses it to pick entries.
	 */
	public static Boolean isCatalogInLocaleBoolOLD(String idCatalog)
	{
		Boolean isIn= false;
		
		synchronized (idCatalog) 
		{
			File file1 = new File(applicationDocumentsDirectory + "/" + idCatalog );
			File file2 = new File(applicationDocumentsDirectory + "/" + idCatalog + "/" + idCatalog+".pdf");
			File file3 = new File(applicationDocumentsDirectory + "/" + idCatalog + "/" + "config_it.xml");
			
			if(file1.exists() && file2.exists() && file3.exists())
			{		
				isIn = true;
			}
		}
		return isIn;
	}

	/**
	 * Boolean form of the folder-plus-PDF check; doInBackground uses it to skip catalogs already
	 * present.
	 */
	public static Boolean isCatalogInLocaleBool(String idCatalog)
	{
		Boolean isIn= false;
		
		synchronized (idCatalog) 
		{
			File file1 = new File(applicationDocumentsDirectory + "/" + idCatalog );
			File file2 = new File(applicationDocumentsDirectory + "/" + idCatalog + "/" + idCatalog+".pdf");
			
			if(file1.exists() && file2.exists())
			{		
				isIn = true;
			}
		}
		return isIn;
	}
	
	/**
	 * Checks only the PDF, so it returns a path even if other catalog files are absent.
	 */
	public static String getPdfPath(String idCatalog)
	{
		String path = null;
		
		synchronized (idCatalog) 
		{
			File file2 = new File(applicationDocumentsDirectory + "/" + idCatalog + "/" + idCatalog+".pdf");
			
			if(file2.exists())
				path = file2.getPath();		
		}
		return path;
	}
	
	// Ritorna la copertina ridotta del catalogo, o null se il file non esiste.
	public Bitmap getDocImageDownload2(String idCatalogo)
	{
   		// Decodes twice. The first pass reads only dimensions; the second samples by a power of
   		// two keeping both sides at least 70. Example: 400x300 halves to 200x150, then 100x75; 50
   		// is too small, so the scale is 4 and about 100x75 is decoded.
   		Bitmap bitmap = null;
   		String path = null;
   		try 
		{
		   BitmapFactory.Options o;
		   
		   path = CMDownloadManager.getDocImagePath(idCatalogo);
		   
	       o = new BitmapFactory.Options();
	       o.inJustDecodeBounds = true;
	       File f = new File(path);
	       BitmapFactory.decodeStream(new FileInputStream(f),null,o);
	   	   final int REQUIRED_SIZE=70;
	   	   int scale=1;
	   	   // dimezza finché l'immagine resta almeno REQUIRED_SIZE in entrambe le dimensioni
	   	   while(true)
	   	   {
	   		   if(o.outWidth/scale/2>=REQUIRED_SIZE && o.outHeight/scale/2>=REQUIRED_SIZE)
	   		   {
	   			   scale*=2;
	   		   }
	   		   else
	   			   break;
	   	   }

	   	   BitmapFactory.Options o2 = new BitmapFactory.Options();
	   	   o2.inSampleSize=scale;
	   	   bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		}
		catch (FileNotFoundException e) 
		{
		}
		 return bitmap;
	}
	
	/**
	 * Full-size decode of the cover; returns null when the file cannot be decoded, and any
	 * exception is swallowed.
	 */
	public static Bitmap getDocImageDownload(String idCatalogo)
	{
   		Bitmap bitmap = null;
   		String path = null;
   		try 
		{
		   path = CMDownloadManager.getDocImagePath(idCatalogo);
	 	   bitmap = BitmapFactory.decodeFile(path);	
		} 
		catch (Exception e) 
		{
		}
		 return bitmap;
	}
	
	/**
	 * Builds "<root>/<id>.jpg" without checking that the file exists.
	 */
	public static String getDocImagePath(String idCatalogo)
	{
   		String path = null;

   		try 
		{
			path = (applicationDocumentsDirectory+File.separator+idCatalogo+imageDownloadExtension);
			Log.d("IMAGE PATH", path);
		} 
		catch (Exception e) 
		{
			path = null;
		}
		 return path;
	}
	
	/**
	 * Acts only on a folder that holds the catalog PDF; it deletes the folder's direct entries,
	 * then the folder.
	 */
	public static void deleteCatalog(String idCatalogo)
	{
		String path = CMDownloadManager.isCatalogInLocale(idCatalogo);
		if(!CMUtils.isNullOrEmpty(path))
		{
			File dir = new File(path);
		    if (dir.isDirectory()) 
		    {
		        String[] children = dir.list();
		        for (int i = 0; i < children.length; i++)
		            new File(dir, children[i]).delete();  
		    }
		    dir.delete();
		}
	}
	
	/**
	 * Returns the folder path whenever the folder exists, whatever it contains.
	 */
	public static String getDocPath(String idCatalogo)
	{
		String docDir = null;
		docDir = applicationDocumentsDirectory + File.separator + idCatalogo;
		if(!new File(docDir).exists())
			docDir = null;
		return docDir;
	}
	
	/**
	 * Public entry for the TOC archive download.
	 */
	public static void DownloadTocZipMiniCat(String urlBaseTOC,CMDownloadDelegate delegateProgress)
	{
		CMDownloadManager.setDownloadTOC(urlBaseTOC,delegateProgress);	
	}
	
	/**
	 *  @param isInverso se vero li inverte
	 *  @param tipo - è un intero che rappresenta il tipo di TOC 
	 */
	public static HashMap<String,Object> DownloadTOC(int tipo, String urlBaseTOC,Boolean download,Boolean isInverso)
	{
		// Reads an already-extracted TOC text file, chosen by tipo, language code and company;
		// returns null when the file is absent. Types 10 to 12 read the ".bak" copies made during
		// download.
		String nomeFinale = null;
			String azienda = "lf";
			String nomeFileF = "TOC_FAMIGLIE_%s_%s.txt";
			String nomeFileP = "TOC_PRODUTTORI_%s_%s.txt";
			String nomeFileF_C = "TOC_FAMIGLIE_CODICE_%s_%s.txt";
			String nomeFileTOCGen = "TOC_SETTORI_%s_%s.txt";
			String nomeFileF_OLD = "TOC_FAMIGLIE_%s_%s.txt.bak";
			String nomeFileP_OLD = "TOC_PRODUTTORI_%s_%s.txt.bak";
			String nomeFileTOCGen_OLD = "TOC_SETTORI_%s.txt.bak";
			String nomeFileTOCMacrosettore = "TOC_MACROCATEGORIA_MACROSETTORE_%s_%s.txt";
			String nomeFileImmagini = "TOC_IMMAGINI.txt";
			
			
			// split takes a regex, so the pipe must be escaped or each character would become a
			// field.
			String sepCSV =  "\\|";
			
			if (CMUtils.choosenAzienda == CMEnumerativi.AZIENDA_LF_EPGC)
				azienda = "ep";
			
			// Gestisco il tipo di nome della TOC da cercare //
			
			switch(tipo)
			{
				case 0: // categorieXSettore
				{
					nomeFinale = String.format(nomeFileF,CMUtils.GetLinguaAS400(),azienda);
					break;
				}
				case 1: // categorieXProduttore 
				{
					nomeFinale = String.format(nomeFileP,CMUtils.GetLinguaAS400(),azienda);
					break;
				}
				case 2: // TOC Generale
				{
					nomeFinale = String.format(nomeFileTOCGen,CMUtils.GetLinguaAS400(),azienda);
					break;
				}
				case 3: // TOC IMMAGINI N_O
				{
					nomeFinale = nomeFileImmagini;
					break;
				}
				case 4: // categorieXSettoreCODICE
				{
					nomeFinale = String.format(nomeFileF_C,CMUtils.GetLinguaAS400(),azienda);
					break;
				}
				case 10: // categorieXSettore OLD 
				{
					nomeFinale = String.format(nomeFileF_OLD,CMUtils.GetLinguaAS400(),azienda);
					break;
				}
				case 11: // categorieXProduttore  OLD
				{
					nomeFinale = String.format(nomeFileP_OLD,CMUtils.GetLinguaAS400(),azienda);
					break;
				}
				case 12: // TOC Generale OLD
				{
					nomeFinale = String.format(nomeFileTOCGen_OLD,CMUtils.GetLinguaAS400(),azienda);
					break;
				}
				
				case 13: // macrocategoria / macrosettore
				{
					nomeFinale = String.format(nomeFileTOCMacrosettore,CMUtils.GetLinguaAS400(),azienda);
					break;
				}
				
			}
					
			String nf = applicationDocumentsDirectory+File.separator+nomeFinale;
			File file = new File(nf);

			   if(file.exists())
				{
					// The whole file is read into memory first; a read error leaves whatever lines
					// were read and parsing continues.
					ArrayList<String> array = new ArrayList<String>(500);
					try
					{
						
							BufferedReader br = new BufferedReader(new FileReader(file));
							String line = null;
							
							while ((line = br.readLine()) != null) 
							{
								array.add(line);
							}
							
					} 
					catch (IOException e) 
					{
					}	
					
					HashMap<String, Object> categorieXSettore = new HashMap<String, Object>(1000);
					HashMap<String, Object> categorieXSettoreInverso = new HashMap<String, Object>(1000);
					
					for (String s : array) 
					{		
						
						// Lines with three or more fields are code|name|sector. The normal map is
						// sector to (name to code); the inverse is name to (sector to code).
						// Example: "F01|Viti|Ferr|x" with tipo 0 stores "Viti" to "F01_Ferr" under
						// "Ferr".
						String[] riga = s.split(sepCSV);	
						
						if( riga.length>=3)
						{
							String nome = riga[1];
							String cod = riga[0];
							
							String cod2;
							if(tipo==0  && riga.length == 4)
								cod2 = String.format("%s_%s", cod,riga[2]);
							else
								cod2 = String.format("%s", cod);
	
							String nomeSett = riga[2];
							
							
							if(!isInverso)
							{
							
								HashMap<String,String> dicAlfa = (HashMap<String,String>) categorieXSettore.get(nomeSett);
								
								if( dicAlfa==null)
								{
									dicAlfa = new HashMap<String, String>(  20 );
									categorieXSettore.put(nomeSett, dicAlfa);	
								}
								// A repeated name within the same sector overwrites the earlier
								// code.
								dicAlfa.put(nome, cod2);
							}
							else
							{
								HashMap<String,String> dicAlfaInverso = (HashMap<String,String>) categorieXSettoreInverso.get(nome);
								
								if( dicAlfaInverso==null)
								{
									dicAlfaInverso = new HashMap<String, String>(  20 );
									categorieXSettoreInverso.put(nome, dicAlfaInverso);	
								}
								dicAlfaInverso.put(nomeSett, cod2);
							}
							
						}
						else
						{
							// Two-field lines count only for tipo 4 (name to code) and tipo 13
							// (code to sector); other types ignore them.
							if(tipo == 4 && riga.length > 1)
							{
								String nome = riga[1];
								String cod = riga[0];
								
								if(isInverso)
									categorieXSettoreInverso.put(nome, cod);
								else
									categorieXSettore.put(nome, cod);
							}
							
							else if(tipo == 13 && riga.length > 1)
							{
								String settore = riga[0];
								String cod = riga[1];
								
								if(isInverso)
									categorieXSettoreInverso.put(cod, settore);
								else
									categorieXSettore.put(cod, settore);
							}
							
							
						}
					}
				
			
					/** Imposto la variabile di ritorno*/
					if(!isInverso)
						categorieXSettoreInverso = categorieXSettore;
					// Only one of the two maps is filled; for the normal form it was assigned to
					// this variable, so one return serves both.
					return categorieXSettoreInverso;
			}
			return null;	
	}
	
}
