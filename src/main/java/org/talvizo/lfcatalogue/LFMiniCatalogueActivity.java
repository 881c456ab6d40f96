/*
 * Runs the catalogue home screen. After login it asks CataloghiManager for the catalogue list,
 * then fills a vertical scroll area with a header, a horizontal row of catalogue covers, two
 * buttons that switch between professional and domestic sectors, and one horizontal row of sector
 * tiles per macro-sector. Server replies come back through the delegate callbacks cataloghiManager
 * and AxRichiesteManagerDidEnd and through the download callbacks. These chain into
 * updateMiniCataloghi and then updateUI, which rebuild the layout from the shared Data lists. Rows
 * are found again by integer tags based on TAG_BASE_SCROLL_MACRO_CAT. Each row keeps its tile list
 * as the first child of child 1, and the cover, sort and tile methods all rely on that path.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.androidquery.AQuery;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import it.raldenia.util.ImageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.rennodex.DownloadManager.CMDownloadDelegate;
import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.CMDocumentReference;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.PDFDocument.TOC.ParserTOC;
import org.rennodex.costanti.CostantiFast;
import org.rennodex.drawable.DrawableManagerLazyLoad;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.AxEntita;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.CataloghiManager;
import org.rennodex.protocollo.CataloghiManagerDelelegate;
import org.rennodex.shared.SharedObject;
import org.rennodex.uicomponents.Components;
import org.lanreren.djvudroid.DjvuViewerActivity;
import org.lanreren.pdfdroid.PdfViewerActivity;

/**
 * Serves as delegate for four callback interfaces, so network, login and download results re-enter
 * here. ModaleLoginDidLogin is also called directly after deletes, downloads and logins to request
 * the list and redraw everything.
 */
public class LFMiniCatalogueActivity extends  Activity
implements CataloghiManagerDelelegate, AxRichiestaManagerDelegate, CMDownloadDelegate, ModaleLoginDelegate {
	/**
	 * Holds at most one progress dialog: ShowActivityInd closes any previous one before creating a
	 * new one, and StopActivityInd cancels, dismisses and nulls it.
	 */
	ProgressDialog activityIndicator;
	Button btProfessionale;
	Button btDomestico;;
	/**
	 * Set true when a cover tap starts opening or downloading a catalogue, and reset only by
	 * StopActivityInd. While it is true, further cover taps are ignored.
	 */
	Boolean isLoading;
	/**
	 * Action ids matched by the popover listeners: ID_DELETE in the delete popover, ID_OK in the
	 * sector download popover, and ID_APRI and ID_UPDATE in the update popover.
	 */
	private static final int ID_UP=1;
	private static final int ID_DOWN=2;
	private static final int ID_SEARCH=3;
	private static final int ID_INFO=4;
	private static final int ID_ERASE=5;
	private static final int ID_OK=6;
	private static final int ID_DELETE=7;
	private static final int ID_APRI=9;
	private static final int ID_UPDATE=10;
	public static String DATA_UTLIMO_AGGIORNAMENTO="";
	/**
	 * Covers per page in portrait; updateListCatalog reads these counts and switches to the
	 * landscape ones when the device is in landscape.
	 */
	public static  int NUM_CATALOGHI_PER_PAGINA = 6;
	public static  int NUM_CATALOGHI_PER_PAGINA_LANSCAPE = 8;
	public static  int NUM_CATALOGHI_PER_PAGINA_MEZZI = 3;
	public static  int NUM_CATALOGHI_PER_PAGINA_MEZZI_LANDSCAPE = 4;
	/**
	 * Cover widths in pixels. onCreate and updateUI overwrite both with DipToPixel(220) and
	 * DipToPixel(200), so these initial values hold only until onCreate runs.
	 */
	public static int LARGHEZZA_CATALOGO =240;
	public static int LARGHEZZA_CATALOGO_LANDSCAPE =200;
	/**
	 * Height-to-width ratio for portrait covers. Landscape covers use a ratio of 1 instead, which
	 * gives square cells.
	 */
	public static float RAP_LARGEZZA_ALTEZZ_CAT=1.41428f;

	/**
	 * Count of macro-sector rows. updateUI resets it to 0, addImageSettore raises it for each new
	 * row, and UpdateUIMacrosettori overwrites it with visible-sector or macro counts. The sort
	 * methods then use it as their loop bound.
	 */
	int numeroMAcroCategorie;
	LinearLayout.LayoutParams p3Button;
	LinearLayout p3LinearButton;
	
	private String codiceMemoSelezionata;
	LinearLayout layNuoviCATALOGHI;
	int  NUM_MAX_MACRO_CAT  = 10;
	static int TAG_ID_IMAGEDOC=0;
	static int TAG_ID_DOC=1;
	Boolean isUpdating=false;
	Integer contatoreInfo;
	private String test_debug_cat="test_debug";
	/**
	 * Offset added to a cover's list index before it is stored under TAG_ID_IMG. The tap handler
	 * uses the stored value directly as an index into listaCataloghi, so it only lines up while
	 * this stays 0.
	 */
	static int TAG_START_IMAGEDOC=0;
	/**
	 * Static, so the professional/domestic choice survives a new instance of this activity in the
	 * same process. updateUI reads it to colour the toggle buttons and to pick the sort method.
	 */
	public static Boolean isDomestico=false;
    /**
     * Maps file extensions to viewer activities: pdf to the PDF viewer, and djvu and djv to the
     * DjVu viewer.
     */
    private static final HashMap<String,Class<? extends Activity>> extensionToActivity = new HashMap<String,Class<? extends Activity>>();
    /**
     * The vertical container for all header and row views. It is looked up from R.id.scrollView on
     * the first call of pulisciMemoriaImmagini, and updateUI relies on that call coming before it
     * touches this field.
     */
    ViewGroup scrolView;
    /**
     * Catalogue list last received from the server, or the locally stored list when the server
     * returned none. Cover tags index into it by position.
     */
    private ArrayList<CMDocumentReference> listaCataloghi;
	LinearLayout scrollMain;
	static int widthScroll=0;
	/**
	 * Side of each square tile and height of each sector row in pixels; updateUI sets it from 210
	 * dp before any row is built.
	 */
	int HEIGH_SCROLL=210;
	static int heghtScroll=0;
	/**
	 * Base tag for row views. A macro-sector row with code c is tagged 5500 + c and its horizontal
	 * scroller 6500 + c; the old-catalogue row uses c = -1, giving 5499.
	 */
	int TAG_BASE_SCROLL_MACRO_CAT=5500;
	Boolean isInCatalog=false;
	/**
	 * Set by onLowMemory. Once it is true, the back key goes to the default handler instead of
	 * moving the task to the background.
	 */
	Boolean memoriaPiena=false;
	TextView tbBadge;

	static
	{
		extensionToActivity.put("pdf", PdfViewerActivity.class);
		extensionToActivity.put("djvu", DjvuViewerActivity.class);
		extensionToActivity.put("djv", DjvuViewerActivity.class);
	}

	// badge
	public void UpdateBadge()
	{
		// Shows the shared cart count as text; a count of 0 or below hides the badge instead of
		// showing a zero.
		tbBadge=(TextView)findViewById(R.id.tbBadge);
		if (CMUtils.articoliInCarrello>0)		
		{
			tbBadge.setVisibility(View.VISIBLE);
			tbBadge.setText(""+CMUtils.articoliInCarrello);
		}
		else
			tbBadge.setVisibility(View.GONE);
	}
	// fine badge
	
	void impostaLeftMenu()
	{
		// Each of the three slider entries and its separator image is shown only when its CMUtils
		// flag equals exactly 1. Any other value, such as 0 or 2, hides both.
		View besplosi= findViewById(R.id.b_esplosi_slider);
		View bstatoordine= findViewById(R.id.b_stato_ordine_slider);
		View bstatospedizione= findViewById(R.id.b_stato_spedzione_slider);

		View sepbesplosi= findViewById(R.id.imageViewseratoreCataloghiEsp);
		View sepbstatoordine= findViewById(R.id.imageViewSepatoreStatoOrdine);
		View sepbstatospedizione= findViewById(R.id.imageViewSepStatoSpedizione);
		
		if(CMUtils.choosenDrawing!=1)
		{
			besplosi.setVisibility(View.GONE);
			sepbesplosi.setVisibility(View.GONE);
		}
		else
		{
			besplosi.setVisibility(View.VISIBLE);
			sepbesplosi.setVisibility(View.VISIBLE);
		}
		if(CMUtils.choosensStOrder!=1)
		{
			bstatoordine.setVisibility(View.GONE);
			sepbstatoordine.setVisibility(View.GONE);
		}
		else
		{
			bstatoordine.setVisibility(View.VISIBLE);
			sepbstatoordine.setVisibility(View.VISIBLE);
		}
		if(CMUtils.choosenStShipping!=1)
		{
			bstatospedizione.setVisibility(View.GONE);
			sepbstatospedizione.setVisibility(View.GONE);
		}
		else
		{
			bstatospedizione.setVisibility(View.VISIBLE);
			sepbstatospedizione.setVisibility(View.VISIBLE);
		}
	}
	
	void loadInconAndEvent()
	{
		// Wires the toolbar, slider and bottom-bar views. It needs the content view to be set,
		// which onCreate ensures by calling it after setContentView.
		SharedObject.setSharedCarrello(this, R.id.nav_bar_b_carrello);
		ImageView imLogout= (ImageView)findViewById(R.id.bLogOut);
		imLogout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				MostraLogin();
				
			}
		});
		//aggiorna
		ImageView imgReload= (ImageView)findViewById(R.id.reload);
		imgReload.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Without a connection only a toast is shown. Otherwise the list request goes out
				// and the reply comes back through cataloghiManager, which leads to the indicator
				// shown here being hidden.
				if(!CMUtils.checkInternetConnection(LFMiniCatalogueActivity.this))
				{
					CMUtils.URLCacheAlertWithMessageErroreReteTOAT(LFMiniCatalogueActivity.this);
					return;
				}
				v.startAnimation(AnimationUtils.loadAnimation(LFMiniCatalogueActivity.this, R.anim.clicl_animation));
				// The view is disabled only while this handler runs and is re-enabled before it
				// returns.
				v.setEnabled(false);
				ShowActivityInd();
				CataloghiManager.GetManager(LFMiniCatalogueActivity.this).updateListaCatalog(LFMiniCatalogueActivity.this);
				v.setEnabled(true);	
			}
		});
		//vecchi cataloghi
		ImageView imVecchiCataloghi= (ImageView)findViewById(R.id.bVecchiCataloghi);
		imVecchiCataloghi.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ApriVecchiCataloghi();
				
			}
		});
		
		//preferiti
		ImageView imButNotes= (ImageView)findViewById(R.id.buttonNotes);
		imButNotes.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(LFMiniCatalogueActivity.this, R.anim.clicl_animation));
				v.setEnabled(false);
				 ApriMemo();
				 v.setEnabled(true);

			}
		});
		
		//internet shop
		ImageView imBtnB2B= (ImageView)findViewById(R.id.buttonB2B);
		
		View.OnClickListener click_B2B=new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// aperturaDebug is a local false, so this handler always takes the network branch.
				// The other branch would open the catalogue with the test_debug id, which
				// onPostExecute reads from the Downloads folder.
				Boolean aperturaDebug=false;
				if(aperturaDebug)
				{
					openCatalog(test_debug_cat, null, "CAT DI DEBUG");
				}
				else
				{
					if(!CMUtils.checkInternetConnection(LFMiniCatalogueActivity.this))
					{
						
						CMUtils.URLCacheAlertWithMessageErroreReteTOAT(LFMiniCatalogueActivity.this);
						return;
					}
					v.startAnimation(AnimationUtils.loadAnimation(LFMiniCatalogueActivity.this, R.anim.clicl_animation));
					v.setEnabled(false);
					MostraB2B();
					v.setEnabled(true);
				}					 

					
			}
		};
		// The same listener serves the top B2B icon and the bottom-bar layout registered further
		// down.
		imBtnB2B.setOnClickListener(click_B2B);
		//slider
		final SlideHolder slider = (SlideHolder)findViewById(R.id.mainSlider);
		// The slider starts disabled with touch interception off. The menu button below toggles it
		// and flips its enabled state on every tap.
		slider.setEnabled(false);
		slider.setAllowInterceptTouch(false);
		
		ImageView imButtonSlider= (ImageView)findViewById(R.id.buttonSlider);
		imButtonSlider.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(LFMiniCatalogueActivity.this, R.anim.clicl_animation));
				v.setEnabled(false);
				slider.toggle();
				v.setEnabled(true);
				slider.setEnabled(!slider.isEnabled());
			}
		});
		//fine slide
		//-----------------------------  BOTTOM BAR ---------------------
		LinearLayout lay1= (LinearLayout)findViewById(R.id.bLayVecchiCataloghi);
		lay1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ApriVecchiCataloghi();
			}
		});		
		
		LinearLayout lay3= (LinearLayout)findViewById(R.id.bLayInternetShopSlider);
		lay3.setOnClickListener(click_B2B);
		
		//ricerca per costruttori
		ImageView imRicercaCostruttori= (ImageView)findViewById(R.id.b_ricerca_costruttori);
		View.OnClickListener click_ricerca=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(LFMiniCatalogueActivity.this, R.anim.clicl_animation));
				v.setEnabled(false);
				
				Intent intent=new Intent(LFMiniCatalogueActivity.this, TOCRicercaMiniCatalogoActivity.class);
				// One listener serves both search buttons. The tapped view's id selects family or
				// manufacturer search and is also passed as the request code; onActivityResult has
				// no branch for these codes, so their results are ignored.
				if(v.getId()==R.id.b_ricerca_famiglie)
				{
					intent.putExtra("famiglia", true);
					intent.putExtra("title",CMLocalizedString.get("Ricerca per famiglie"));
				}
				else
				{
					intent.putExtra("title", CMLocalizedString.get("Ricerca per costruttore"));
					intent.putExtra("famiglia", false);
				}
				startActivityForResult(intent, v.getId());
				v.setEnabled(true);	
			}
		};
		imRicercaCostruttori.setOnClickListener(click_ricerca);
		//ricerca per famiglie
		ImageView imRicercaFamiglie= (ImageView)findViewById(R.id.b_ricerca_famiglie);
		imRicercaFamiglie.setOnClickListener(click_ricerca);
	}
	public void act_contatore_info(View view)
	{
		// contatoreInfo starts at 0 in onCreate, so the version text appears on exactly the eighth
		// tap. Later taps push the counter past 8 and change nothing.
		contatoreInfo++;
		if(contatoreInfo==8)
		{
			act_contatore_versione(view);
		}
			
	}
	private void act_contatore_versione(View view)
	{
		TextView tv_azienda=(TextView)findViewById(R.id.b_versione);
		// Replaces the label with the current server request URL followed by the app version
		// string.
		tv_azienda.setText(CostantiFast.URL_InoltraRichiesta+" VersioneApp: "+getVersioneApp());
	}
	private String getVersioneApp()
	{
		String versioneApp="";
		try {
			Context context=this;
			if(context==null) return versioneApp;
			PackageManager manager = getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(
				        getPackageName(), 0);
			    // Builds versionName.versionCode, so version name 2.1 with version code 15 gives
			    // 2.1.15. If the package lookup fails, the empty string is returned.
			    versioneApp=info.versionName+"."+info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			Log.e("ERRORE PROTOCOLLO", ex.toString());
		}
		return versioneApp;
	}

	protected void ApriVecchiCataloghi()
	{
		// Opens the full catalogue screen as a plain activity, with no result expected.
		Intent catActivity=new Intent(this, LFCatalogueActivity.class);
		startActivity(catActivity);
	}
	private void ApriMemo()
	{
		Intent intent=new Intent(this, CartActivity.class);
		// The cart screen answers under idCarrelloActivity, where onActivityResult may open a
		// local catalogue at a returned code.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, R.id.idCarrelloActivity);
	}
	@Override
	protected void onStart() {
		// Relabels all texts through CMLocalizedString on every start, not only at creation, then
		// marks the mini-catalogue mode in CMUtils.
		aggiornaLabel();
		CMUtils.isMiniCatogue=true;
		super.onStart();
		CMDocumentReference.SetNullDoc();
		CMUtils.isFirstLaunch=false;
		
	}

	private void pulisciMemoriaImmagini(LinearLayout scrolView)
	{
		
		try{
			if(scrolView==null)
			{
				scrolView=(LinearLayout)findViewById(R.id.scrollView); 
			}
			for (int i=0; i<scrolView.getChildCount();i++) {    
				ImageView imageView=(ImageView)scrolView.getChildAt(i);
				imageView.setBackgroundDrawable(null);
				Bitmap bmp= (Bitmap) imageView.getTag();
				if(bmp!=null)bmp.recycle();
			}
			scrolView.removeAllViews();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void updateListCatalog(ArrayList<CMDocumentReference> array,LinearLayout layContaynerEx)
	{
		// Builds one cover per catalogue inside the horizontal list of layContaynerEx. With a null
		// container only the finally block runs, which hides the progress indicator.
		int numCataPerPagina=this.NUM_CATALOGHI_PER_PAGINA;
		int numCataPerPaginaMezzi= this.NUM_CATALOGHI_PER_PAGINA_MEZZI;
		// The cell width is the cover width plus 10 percent. A 220 px cover gives a 242 px cell,
		// and in portrait the height is 242 × 1.41428 truncated to 342 px.
		int larghezzaCat=(int) (LFMiniCatalogueActivity.LARGHEZZA_CATALOGO+(LFMiniCatalogueActivity.LARGHEZZA_CATALOGO*0.1));
		int orientation=getResources().getConfiguration().orientation;
		float rapAltezzaLarghezza=LFMiniCatalogueActivity.RAP_LARGEZZA_ALTEZZ_CAT;
		try {
			if(layContaynerEx==null) 
				return;
			
			// The container must follow the caricaMacroInView layout: a HorizontalScrollView as
			// child 1, with the cover list as its only child.
			LinearLayout layContayner=(LinearLayout)((HorizontalScrollView)layContaynerEx.getChildAt(1)).getChildAt(0);
			if(layContayner==null)
			{
				return;
			}
			layContayner.setOrientation(LinearLayout.HORIZONTAL);
			//gestisco l'orientamento
			if(orientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				numCataPerPagina=this.NUM_CATALOGHI_PER_PAGINA_LANSCAPE;
				numCataPerPaginaMezzi= this.NUM_CATALOGHI_PER_PAGINA_MEZZI_LANDSCAPE;
				larghezzaCat= (int) (LFMiniCatalogueActivity.LARGHEZZA_CATALOGO_LANDSCAPE+(LFMiniCatalogueActivity.LARGHEZZA_CATALOGO_LANDSCAPE*0.1));
				// Landscape uses the landscape width with ratio 1, so a 200 px cover gives a 220 ×
				// 220 cell.
				rapAltezzaLarghezza=1;
			}
			// The field is replaced before the fallback below, so a null or empty server list
			// leaves listaCataloghi holding the local catalogues.
			this.listaCataloghi=array;
			int xOffSett=(this.widthScroll-(larghezzaCat*numCataPerPaginaMezzi))/(numCataPerPaginaMezzi+1);
			
			// Calls the no-argument cleanup, which frees the digital-catalogue header's bitmaps
			// rather than this row's covers.
			pulisciMemoriaImmagini();
			
			//senza lista dal server uso i cataloghi locali
			if(listaCataloghi ==null || listaCataloghi.size()==0)
			{
				listaCataloghi = CMDownloadManager.getLocalCatalog();
			}
			
			if(listaCataloghi==null)
				return;
			int numeroCataloghi = listaCataloghi.size();
			for (int i=0; i<numeroCataloghi;i++)
			{
				Bitmap image=null; 
				CMDocumentReference doc =listaCataloghi.get(i);
				// Local presence is tested here with isCatalogInLocaleOLD, while
				// updateStatoListaCatalogo and the tap handler use isCatalogInLocale.
				Boolean docInLocale= CMDownloadManager.isCatalogInLocaleOLD(doc.idCatalogo)!=null;
				ImageView imageView=null;
				RelativeLayout relContainer=null;
				if(array!=null)
				{
					imageView=(ImageView)getLayoutInflater().inflate(R.layout.image_catalogue, null);
					// For a non-empty array, this condition reduces to the catalogue not being
					// stored locally; the cover image is then fetched from its URL into the view.
					if((!docInLocale || doc.isToUpdate==true) 
					&& array!=null && !array.isEmpty() && !docInLocale)
					{
						startIconDownload(listaCataloghi.get(i).imageUrl,imageView);

					}
					// A non-local catalogue with no image yet gets the loading placeholder bitmap.
					// Otherwise the saved image is read back, and the cover is fetched again only
					// when none is saved.
					if(doc.imageDownload==null && !docInLocale)
					{
						if(array!=null)
						image=BitmapFactory.decodeResource(this.getResources(), R.drawable.sfondocaricamento);
					}
						
					else
					{
						doc.imageDownload=CMDownloadManager.getDocImageDownload(doc.idCatalogo);
						if(doc.imageDownload!=null)
						 image=doc.imageDownload;
						if(doc.imageDownload==null)
						{
							startIconDownload(listaCataloghi.get(i).imageUrl,imageView);
						}
					}
					//fine verifica cat scaricato
					imageView.setTag(R.id.TAG_ID_IMG, new Integer(TAG_START_IMAGEDOC+i));
					imageView.setTag(R.id.TAG_ID_CAT, doc.idCatalogo);
					LinearLayout.LayoutParams par= new LinearLayout.LayoutParams(larghezzaCat,(int) (larghezzaCat*rapAltezzaLarghezza));
					//inizio contenitore relativo
					relContainer=new RelativeLayout(LFMiniCatalogueActivity.this);
					layContayner.addView(relContainer,par);
					RelativeLayout.LayoutParams par2= new RelativeLayout.LayoutParams(larghezzaCat,(int) (larghezzaCat*rapAltezzaLarghezza));
					// 13 px margins on both sides separate neighbouring covers inside their cells.
					par2.setMargins(13, 0, 13, 0);
					imageView.setImageBitmap(image);
					relContainer.addView(imageView,par2);
					doc.imageDownload=image;
					//cablo gli eventi
					loadTapCatalogueEvent(imageView);
				}

				try
				{
					// When no array was passed, no views were built in this pass, so the state
					// pass reuses an existing child. Errors are swallowed so that one bad entry
					// does not stop the loop.
					if(imageView==null) imageView=(ImageView)scrolView.getChildAt(i);
					updateStatoListaCatalogo(imageView, i, false,layContayner,relContainer);
				}
				catch(Exception ex){}
			
			}
		
		}
		finally
		{
			// Runs even on the early returns, so every call ends with the indicator hidden and
			// isLoading false.
			StopActivityInd();
		}
		
	}
	  private void aggiornaLabel()
	  {
		 // Sets every bottom-bar, menu and slider label from CMLocalizedString keys. It is called
		 // from onStart and again after each login reload.
		 TextView txt=(TextView)findViewById(R.id.labelCarrello);
		 txt.setText(CMLocalizedString.get("Carrello"));
		 TextView txt2=(TextView)findViewById(R.id.labelVecchiCataloghi);
		 TextView txt3=(TextView)findViewById(R.id.label_vecchiCat);
		 
		 TextView txt4=(TextView)findViewById(R.id.label_Ricerca);
		 txt4.setText(CMLocalizedString.get("Ricerca"));
		 
		 txt2.setText(CMLocalizedString.get("Internet Shop"));
		 txt3.setText(CMLocalizedString.get("Altre pubblicazioni"));
		 
		 //ricerca per costruttore
		 TextView txtCostruttori=(TextView) findViewById(R.id.label_Ricerca_Costruttori);
		 txtCostruttori.setText(CMLocalizedString.get("Ricerca per costruttore"));
		 //ricerca per famiglie
		 
		 TextView txtFamiglia=(TextView) findViewById(R.id.label_Ricerca_Famiglie);
		 
		 txtFamiglia.setText(CMLocalizedString.get("Ricerca per famiglie"));
		 
		 TextView txtTitolo=(TextView) findViewById(R.id.labelTitMenu);
		 txtTitolo.setText(CMLocalizedString.get("Menu"));
		 
		 //impostazioni slider
		 
		 TextView tv=(TextView) findViewById(R.id.label_esplosi_a_catalogo);
		 tv.setText(CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ESPLOSI A CATALOGO")));
		 
		 TextView tv1=(TextView) findViewById(R.id.label_esplosi);
		 tv1.setText(CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("ESPLOSI")));
		 
		 TextView tv2=(TextView) findViewById(R.id.label_stato_ordine);
		 tv2.setText(CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("STATO ORDINE")));
		 
		 TextView tv3=(TextView) findViewById(R.id.label_stato_spedizione);
		 tv3.setText(CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("STATO SPEDIZIONE")));
		 
		 TextView tv4=(TextView) findViewById(R.id.b_ricerca_libera_slider);
		 tv4.setText(CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("RICERCA AVANZATA")));
		 
		 TextView tv5=(TextView) findViewById(R.id.b_ricerca_rapida_slider);
		 tv5.setText(CMLocalizedString.toLowerFirstUp(CMLocalizedString.get("Ricerca rapida")));
		 
	  }
	  @Override
	  protected void onStop() {
	    // Hides any progress dialog when the screen stops. This also resets isLoading, so covers
	    // accept taps on return.
	    super.onStop();
	    StopActivityInd();
	  }
		  
		  void ShowActivityInd()
		  {
			  	// Closes the previous dialog first, so at most one exists. The new one is
			  	// cancelable, so the back key can dismiss it.
			  	this.StopActivityInd();//1.Elimino l'activity indicator precendete
			   	activityIndicator = Components.createProgressDialog(this);
				activityIndicator.setCancelable(true);
				
		  }
		  
		  void StopActivityInd()
		  {
		    	if(activityIndicator!=null)
		    	{
		    		// Resetting isLoading here is what re-enables cover taps after an open or
		    		// download attempt.
		    		activityIndicator.cancel();
		    		activityIndicator.dismiss();
		    		activityIndicator=null;
		    	}
		    	this.isLoading =false;
		  }
		 
	    
	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // contatoreInfo must be set here, since act_contatore_info increments an Integer that
	        // is null until now.
	        this.isLoading =false;
	        this.contatoreInfo=0;
	        
	         CMUtils.setTipoApp(0);
	    	    
	        // Widths are converted from dp here, so covers scale with screen density before any
	        // list is drawn.
	        LARGHEZZA_CATALOGO =ImageUtils.DipToPixel(220, this);
	        LARGHEZZA_CATALOGO_LANDSCAPE =ImageUtils.DipToPixel(200, this);
	    	    
	    	    
	        //inizializzo protocollo
	        LeggiServerURL();
	        // The server file must be read before this line, so the request manager is given the
	        // overridden URL instead of the built-in one.
	        AxRichiestaManager.manager.setURLBaseString(CostantiFast.URL_InoltraRichiesta, getApplicationContext());
	        // requestWindowFeature has to precede setContentView, and setFeatureInt for the custom
	        // title must follow it, as Android requires.
	        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.main_mini_cat);
	        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lftitlebar);
	        CMUtils.loadPreference(LFMiniCatalogueActivity.this);
	        
	        loadInconAndEvent();
        	try {
        		// The app folder is set before any catalogue request, so downloads and local
        		// checks use the private Documents directory.
        		CMDownloadManager.setAppFolder(getDir("Documents", Context.MODE_PRIVATE).getAbsolutePath());
        		getWindow().setFormat(PixelFormat.RGBA_8888);
	            // With no stored user, the login screen opens and its result reloads the list.
	            // Otherwise the list is requested at once under a progress indicator.
	            if(CMUtils.isNullOrEmpty(CMUtils.choosenUser))
	            {
	            	MostraLogin();
	            }
	            else
	            {
	            	ShowActivityInd();
					CataloghiManager.GetManager(LFMiniCatalogueActivity.this).updateListaCatalog(LFMiniCatalogueActivity.this);
	            }
			} catch (Exception e) {
				StopActivityInd();
				if(e!=null)
					System.err.println("Error: " + e.getMessage());
			}

	    }
	 
	 private void LeggiServerURL()
	 {
		 try
		 {
		 // Reads only the first line of server_lf.txt in the app's private files directory. A
		 // missing file or any read error leaves the request URL unchanged.
		 File sdcard = getFilesDir();
			 //Get the text file
		 File file = new File(sdcard,"server_lf.txt");
		    
		 //Read text from file
		 StringBuilder text = new StringBuilder();
		    
		    BufferedReader br = new BufferedReader(new FileReader(file));
		    String line;
		    
		    line = br.readLine();
		    if (line!= null)
		    {
		        text.append(line);
		    }
		    
		    // The line must start with http. The suffix is appended directly to the trimmed line,
		    // so the line needs to end with a path separator.
		    if(line != null && line.startsWith("http"))
		    {
		    	CostantiFast.URL_InoltraRichiesta=line.trim()+"mobile2/WrapperNet.aspx";
		    }
		    
		    br.close();
		    
		 }
		 catch(Exception ex)
		 {
		 }
	 }
         
	  
	  
	private QuickAction createPopoverUpdate()
	{
		// Offers Open and Update for a stored catalogue that has a newer version. The caller
		// stores the catalogue id in tagString before showing it.
		ActionItem apriitem = new ActionItem(ID_APRI,CMLocalizedString.get("Apri"),null);
		apriitem.setBackGroundDrawable(getResources().getDrawable(R.drawable.sfondologin));
		
		final ActionItem updateItem = new ActionItem(ID_UPDATE,CMLocalizedString.get("Update"),null);
		updateItem.setBackGroundDrawable(getResources().getDrawable(R.drawable.sfondologin));
		
		final QuickAction quickActionUpdate = new QuickAction(this,QuickAction.VERTICAL);
		quickActionUpdate.addActionItem(apriitem);
		quickActionUpdate.addActionItem(updateItem);
		
		quickActionUpdate.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
			         
			         //here we can filter which action item was clicked with pos or actionId parameter
			         if (actionId == ID_APRI) {
			        	 openCatalog(quickActionUpdate.tagString,null,null);
			         } else if(actionId ==ID_UPDATE) {
			        	// Update deletes the local copy first. It then finds the matching entry in
			        	// listaCataloghi, clears its cover and starts ModaleDownload in update
			        	// mode, which attaches no cover image. Clearing isToUpdate stops the entry
			        	// from being treated as outdated.
			        	final String cat =quickActionUpdate.tagString;
			        	CMDownloadManager.deleteCatalog(cat);

			        	for (int i=0; i<listaCataloghi.size();i++)
			        	{
			        		CMDocumentReference doc=listaCataloghi.get(i);
			        		if  (doc.idCatalogo.equals(cat))
			        		{
			        			doc.imageDownload=null;
			        			downloadCatalogue((ImageView)quickActionUpdate.getViewParent(), doc.idNuovoCatalogo.nome,doc.idNuovoCatalogo.getDes() ,doc.idNuovoCatalogo.urlPag, true);
			        			doc.isToUpdate=false;
			        		}
			        	}
			        	 
			         }
							
					}
			});
		
		quickActionUpdate.setOnDismissListener(new QuickAction.OnDismissListener() {		
			@Override
			public void onDismiss() {
			}
		});
		
		return quickActionUpdate;	
		
	}
	private QuickAction createPopoverElimina()
	{
		
		// Single Delete item. After deleting the stored copy, it calls ModaleLoginDidLogin to
		// request the list again and redraw the covers.
		final ActionItem deleteItem = new ActionItem(ID_DELETE,CMLocalizedString.get("Elimina"),getResources().getDrawable(R.drawable.deletebutton));
		
		final QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(deleteItem);
		
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {					
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
						final ActionItem actionItem = quickAction.getActionItem(pos);
				         
				         //here we can filter which action item was clicked with pos or actionId parameter
				         if (actionId == ID_DELETE) {
				            CMDownloadManager.deleteCatalog(quickAction.tagString);
				            ModaleLoginDidLogin();
				         }
					}
				});
				
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {		
					@Override
					public void onDismiss() {
					}
				});
				
		return quickAction;	
		
	}
	private QuickAction createPopoverScarica(String idCat)
	{
		// Collects the sector's catalogues that are not stored locally, then offers one item that
		// opens ModaleDownload for the whole sector.
		List<AxArticoloXCarrello> listaCodice=Data.getTOCSettoriSectioned(idCat,0);
		List<String> listaCodici=new ArrayList<String>();
		int count=listaCodice.size();
		int numCatDownload=0;
		for(AxArticoloXCarrello axArticoloXCarrello2 : listaCodice) {
			if( !listaCodice.contains(axArticoloXCarrello2.nomeCatalogo))
			{
				if(!CMDownloadManager.isCatalogInLocaleBool(axArticoloXCarrello2.nomeCatalogo))
				{
					listaCodici.add(axArticoloXCarrello2.nomeCatalogo);
					numCatDownload++;
				}
				
			}
		}
		
		final String testo= CMLocalizedString.get("Volete scaricare tutti i cataloghi del settore?");
		final ActionItem deleteItem = new ActionItem(ID_OK,testo,null);
		
		final QuickAction quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(deleteItem);
		
		//setup the action item click listener
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {					
					@Override
					public void onItemClick(QuickAction source, int pos, int actionId) {
				         
				         //here we can filter which action item was clicked with pos or actionId parameter
				         if (actionId == ID_OK) {
				        	//modale download
				        	 Intent intent=new Intent(LFMiniCatalogueActivity.this,ModaleDownload.class);
				        	 intent.putExtra("nomeCatalogo", quickAction.tagString);
				        	 // The description sent is the first key of the sector's entry in
				        	 // listaSettoriXMacrosettoreInversa. The URL is the table-of-contents
				        	 // base, and isSettore is set true.
				        	 HashMap<String,String>desCatDic=(HashMap<String,String>)Data.listaSettoriXMacrosettoreInversa.get(quickAction.tagString);
				        	 String desCat=desCatDic.keySet().iterator().next();
				        	 intent.putExtra("descrizione", desCat);
				        	 intent.putExtra("isSettore",true);
				        	 intent.putExtra("url",CMUtils.urlBaseTOC);
								startActivityForResult(intent, R.id.modaleDownload);
				         }
					}
				});
				
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {		
					@Override
					public void onDismiss() {
					}
				});
				
		return quickAction;	
		
	}
	/**
	 * Sets the process default locale and the given context's resource configuration to the
	 * language code, so later resource lookups use that language.
	 */
	static public void updateLanguage(Context context, String lang){
	    Locale locale = new Locale( lang );
	    Locale.setDefault( locale );
	    Configuration config = new Configuration();
	    config.locale = locale;
	    context.getResources().updateConfiguration( config, null );
	}
		//gestione cataloghi
	  	@Override
		 public void cataloghiManager (CataloghiManager catManager, ArrayList<CMDocumentReference> arrayCataloghi,Boolean isUpdate,String errors , int errorCod)
		 {
			 // The table of contents needs updating when the server reports a non-empty version
			 // that differs, ignoring case, from the local one.
			 Boolean isToUpdateTOC = ( CMUtils.isNullOrEmpty(CMUtils.versioneServerStatic)==false && CMUtils.currentLocalTocVersion.compareToIgnoreCase(CMUtils.versioneServerStatic)!=0);
			 // The list is stored only when it is an update or non-empty. updateListCatalog with a
			 // null container returns at once, so the covers themselves are drawn later by
			 // updateUI.
			 if(isUpdate || (arrayCataloghi!=null && arrayCataloghi.size()>0))
			 {
				listaCataloghi=arrayCataloghi;
				 updateListCatalog(arrayCataloghi, null);
			 }

				 if(errorCod!=0)
				 {
					//utente inesistente
					if(errorCod==2){
						if(errors!=null)
							CMUtils.URLCacheAlertWithMessageTOAT(errors,this);
						else if(!CMUtils.isNullOrEmpty(CMUtils.choosenUser)){
							CMUtils.URLCacheAlertWithMessageTOAT(CMLocalizedString.get("Utente o password non validi"),this);
						}
						MostraLogin();
					}
					//errore di rete
					else if(errorCod==-1)
					{
						CMUtils.URLCacheAlertWithMessageTOAT(CMLocalizedString.get("Rete non disponibile. Solo cataloghi salvati in locale"),this);
					}
					else{
						CMUtils.URLCacheAlertWithMessage(errors, getApplicationContext());
					}
               }
				else
				{
					// The indicator is hidden here only on success; on error it stays until a
					// later callback or lifecycle step calls StopActivityInd.
					StopActivityInd();
				}
				 // A needed TOC update downloads the zip first, and downloadfinischSuccess or
				 // downloaError rebuild afterwards; otherwise the layout is rebuilt now from
				 // current data. The login check always runs last, and its reply arrives in
				 // AxRichiesteManagerDidEnd.
				 if(isToUpdateTOC && errorCod==0)CMDownloadManager.DownloadTocZipMiniCat(CMUtils.urlBaseTOC ,this);
				 else updateMiniCataloghi(false);
				 //gestisco login
				 AxRichiestaManager.manager.checkLoginWithDelegate(this);

		 }
		void checkLogin()
		{
			// Shows the login screen when CMUtils reports one is needed. Otherwise it verifies the
			// stored session through the request manager, whose reply arrives in
			// AxRichiesteManagerDidEnd.
			if(CMUtils.needShowLogin())
			{
				MostraLogin();
			}
			else
				  AxRichiestaManager.manager.checkLoginWithDelegate(LFMiniCatalogueActivity.this);
		}
        
		private void updateMiniCataloghi(Boolean isToUpdateTOC)
		{	
			try {
				// The worker thread only posts updateUI back to the UI thread, so updateUI runs on
				// the main thread after the current callback returns. The flag is cleared in
				// finally right after the thread starts, so it blocks re-entry only within this
				// call.
				if(isUpdating) return;
				isUpdating=true;
				
				
				ShowActivityInd();
				  Thread myThread = new Thread(new Runnable() {
					  @Override
					  public void run() {
						  runOnUiThread(new Runnable() {
							  @Override
							  public void run() {
								  updateUI();
							  }
						  });
					  }
				  });
				  myThread.start();
			}
			finally
			{
				isUpdating=false;
			}
		}
	  	
	  	public void ClearScroll()
	  	{
	  		
	  		// Removes rows tagged 5500 to 5599, that is macro codes 0 to 99. The old-catalogue row
	  		// tagged 5499 and the two headers stay in place.
	  		for (int i=0; i<100;i++)
	  		{
	  			LinearLayout scrolMacroCat = (LinearLayout)CMUtils.getViewWithTagInt(scrolView,new Integer(TAG_BASE_SCROLL_MACRO_CAT+i));
		  		if(scrolMacroCat!=null)
		  		{
		  			scrolView.removeView(scrolMacroCat);
		  		}

	  		}
	  	}
		private void updateUI()
		{
			// Refreshes the shared Data lists and drops the OLD family and producer snapshots,
			// then rebuilds the whole scroll area from scratch.
			Data.updateAllList();

			Data.listaSettori_modificati=new HashMap<String, Object>(100);
			CaricaCataloghiNuovi(Data.listaFamigliaXSettore,Data.listaFamigliaXSettoreOLD);
			CaricaCataloghiNuovi(Data.listaProduttoreXSettore,Data.listaProduttoreXSettoreOLD);

			Data.listaFamigliaXSettoreOLD=null;
			Data.listaFamigliaXSettoreInversaOLD=null;
			
			Data.listaProduttoreXSettoreOLD=null;
			Data.listaProduttoreXSettoreInversaOLD=null;
			
			int WIDH_IMAGE =ImageUtils.DipToPixel(125,this);
			int WIDH_IMAGE_MACRO =ImageUtils.DipToPixel(136,this);
			int SPAZIO_ITEM =ImageUtils.DipToPixel(56,this);
			// Pixel sizes are recomputed from fixed dp values on every rebuild, before any row or
			// tile uses them.
			LARGHEZZA_CATALOGO =ImageUtils.DipToPixel(220, this);
			LARGHEZZA_CATALOGO_LANDSCAPE =ImageUtils.DipToPixel(200, this);
			HEIGH_SCROLL=ImageUtils.DipToPixel(210, this);
			
			ImageView sepAlto= (ImageView)findViewById(R.id.separatoreAlto2);
			RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams)sepAlto.getLayoutParams();
			p3.setMargins(HEIGH_SCROLL-10, 0, 0, 0);

			scrollMain =(LinearLayout)findViewById(R.id.scrollView);
			scrollMain.setBackgroundColor(0xfff);
			//qui creo l'area ad albero
			HashMap<String,Object> numCatXMacroCat= new HashMap<String,Object>(); 
			// The cleanup call also assigns scrolView on its first run, so it must precede
			// removeAllViews on the next line.
			pulisciMemoriaImmagini();
			scrolView.removeAllViews();
			numeroMAcroCategorie=0;
			// Without the inverse sector map, the scroll area is left empty and nothing else is
			// built.
			if(Data.listaSettoriXMacrosettoreInversa==null)return;
						
			if(Data.listaSettoriXMacrosettoreInversa!=null)
			{
					// Shared with both toggle listeners below, so each later toggle pass sees
					// which sector descriptions the previous pass drew.
					final ArrayList<String> catInserite= new ArrayList<String>();
					int heightLayNuoviCat = ImageUtils.DipToPixel(52, this);
					int heightLayBotton = ImageUtils.DipToPixel(35, this);
					layNuoviCATALOGHI=new LinearLayout(this);
					layNuoviCATALOGHI.setBackgroundColor(Color.rgb(231,231,231));
					
					LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,heightLayNuoviCat);
						
					TextView tv = new TextView(this);
					tv.setTextSize(20);
					tv.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,heightLayNuoviCat);
					p2.setMargins(ImageUtils.DipToPixel(30, this), 5, 0, 5);
					p2.gravity=Gravity.CENTER;
					tv.setText(CMLocalizedString.get("Cataloghi Tematici"));
					tv.setTextColor(Color.parseColor("#007aff"));
					layNuoviCATALOGHI.addView(tv,p2);
					// The order of addView calls fixes the vertical order: the Cataloghi Tematici
					// header, then the cover row, then the Cataloghi Digitali header with its
					// toggle buttons, then the sector rows.
					scrolView.addView(layNuoviCATALOGHI,p);
					//aggiungo i vecchi cataloghi
					LinearLayout lay = caricaMacroInView(ImageUtils.DipToPixel(350, this), WIDH_IMAGE, TAG_BASE_SCROLL_MACRO_CAT, "VECCHI_CAT", WIDH_IMAGE_MACRO, -1);
					
					layNuoviCATALOGHI=new LinearLayout(this);

					layNuoviCATALOGHI.setBackgroundColor(Color.rgb(231,231,231));
					layNuoviCATALOGHI.setOrientation(LinearLayout.VERTICAL);
					LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,heightLayNuoviCat+heightLayBotton);
					LinearLayout p2LinearLayout= new LinearLayout(this);
					p2LinearLayout.setGravity(Gravity.CENTER);
					TextView tv1 = new TextView(this);
					tv1.setTextSize(20);
					tv1.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams p21 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,heightLayNuoviCat);
					p21.gravity=Gravity.CENTER;
					tv1.setText(CMLocalizedString.get("Cataloghi Digitali"));
					tv1.setTextColor(Color.parseColor("#007aff"));
					p2LinearLayout.addView(tv1);
					layNuoviCATALOGHI.addView(p2LinearLayout,0,p21);
					//aggiungo i due bottoni professionale e domestico
					 p3LinearButton= new LinearLayout(this);
					p3LinearButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_profdom_container));
					p3LinearButton.setOrientation(LinearLayout.HORIZONTAL);
					 p3Button = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,heightLayBotton);
					p3Button.setMargins(ImageUtils.DipToPixel(2, this), 0, ImageUtils.DipToPixel(2, this), 0);// cerchio esterno
					 btProfessionale = new Button(this);
					 btDomestico = new Button(this);
					
					btProfessionale.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, heightLayBotton,1));
					btProfessionale.setClickable(true);
					btProfessionale.setText(CMLocalizedString.get("Professionale", this));
					
					btDomestico.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,heightLayBotton,1));
					btDomestico.setText(CMLocalizedString.get("Domestico", this));
					btDomestico.setClickable(true);
					// The selected mode's button gets a blue background with white text; the other
					// is transparent with blue text.
					if(isDomestico==false)
					{
						btProfessionale.setBackgroundColor(Color.parseColor("#007aff"));
						btDomestico.setBackgroundColor(Color.parseColor("#00000000"));
						btProfessionale.setTextColor(Color.WHITE);
						btDomestico.setTextColor(Color.parseColor("#007aff"));
					}
					else
					{
						btDomestico.setBackgroundColor(Color.parseColor("#007aff"));
						btProfessionale.setBackgroundColor(Color.parseColor("#00000000"));
						btDomestico.setTextColor(Color.WHITE);
						btProfessionale.setTextColor(Color.parseColor("#007aff"));
					}
					
					btProfessionale.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							
								// Acts only when switching modes: the sector rows are removed,
								// rebuilt for professional sectors and reordered. Tapping the
								// already selected button does nothing.
								if(isDomestico==true)
								{
									isDomestico=false;
									btProfessionale.setBackgroundColor(Color.parseColor("#007aff"));
									btProfessionale.setTextColor(Color.WHITE);
									btDomestico.setBackgroundColor(Color.parseColor("#00000000"));
									btDomestico.setTextColor(Color.parseColor("#007aff"));
									btDomestico.invalidate();
									btProfessionale.invalidate();
									ClearScroll();
									UpdateUIMacrosettori(WIDH_IMAGE, WIDH_IMAGE_MACRO, SPAZIO_ITEM,numCatXMacroCat, catInserite,true);
									OrdinaMacroSettore();
								}
						}
					});
					btDomestico.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							
								if(isDomestico==false)
								{
									isDomestico=true;
									btDomestico.setBackgroundColor(Color.parseColor("#007aff"));
									btDomestico.setTextColor(Color.WHITE);
									btProfessionale.setBackgroundColor(Color.parseColor("#00000000"));
									btProfessionale.setTextColor(Color.parseColor("#007aff"));
									
									btDomestico.invalidate();
									btProfessionale.invalidate();
									ClearScroll();
									UpdateUIMacrosettori(WIDH_IMAGE, WIDH_IMAGE_MACRO, SPAZIO_ITEM,numCatXMacroCat, catInserite,true);
									OrdinaMacroSettoreDomestico();
								}
								
								
						}
					});
					p3LinearButton.addView(btProfessionale);
					p3LinearButton.addView(btDomestico);
					layNuoviCATALOGHI.addView(p3LinearButton,1,p3Button);
					scrolView.addView(layNuoviCATALOGHI,p1);
					//fine bottoni
					updateListCatalog(listaCataloghi, lay);
					//nascondo i cataloghi se sono zero
					if(listaCataloghi!=null && listaCataloghi.size()==0)
					{
						// Both the header and the cover row hide when even the local list is
						// empty; a null list leaves them visible.
						layNuoviCATALOGHI.setVisibility(View.GONE);
						lay.setVisibility(View.GONE);
					}
						
					// The first build passes false. The toggle listeners pass true, which runs the
					// header bitmap cleanup before rebuilding.
					UpdateUIMacrosettori(WIDH_IMAGE, WIDH_IMAGE_MACRO, SPAZIO_ITEM,numCatXMacroCat, catInserite,false);
					int i=NUM_MAX_MACRO_CAT;
					if(isDomestico) {OrdinaMacroSettoreDomestico();}
					else {OrdinaMacroSettore();}
					
					scrollMain.setVisibility(View.VISIBLE);
					((ViewGroup) (scrollMain.getParent())).setBackgroundColor(0xfff);
			}
					
			}
	
		private void OrdinaMacroSettore()
		{
			// Each found row is removed and appended, so rows end up in increasing tag order after
			// the headers and the cover row. Only codes below numeroMAcroCategorie are visited.
			for(int i =0;i<numeroMAcroCategorie;i++)
			{
				LinearLayout scrolMacroCat = (LinearLayout)CMUtils.getViewWithTagInt(scrolView,new Integer(TAG_BASE_SCROLL_MACRO_CAT+i));
				if(scrolMacroCat!=null)
				{
					//sposto la categoria in ultima posizione
					scrolView.removeView(scrolMacroCat);
					scrolView.addView(scrolMacroCat);
					LinearLayout lay=(LinearLayout)(((HorizontalScrollView)scrolMacroCat.getChildAt(1)).getChildAt(0));
					// Tiles are keyed by sector description, so appending them in TreeMap order
					// sorts them alphabetically. If two tiles share a description, only the later
					// one is moved; children without a sector tag throw, are skipped, and keep
					// their place at the front.
					TreeMap<String, View> listaSettori= new TreeMap<String, View>();
					for(int j =0; j<lay.getChildCount();j++)
					{
						View v=lay.getChildAt(j);
						try{
							// 2131298256 is the same tag key that caricaSettoriInMacroSettori sets
							// to the sector code.
							String tagCategoria=(String)v.getTag(2131298256);
							String des=((HashMap<String,Object>)Data.listaSettoriXMacrosettoreInversa.get(tagCategoria)).keySet().iterator().next().toString();
							listaSettori.put(des, v);
	
						}
						catch(Exception ex)
						{
							Log.e("",ex.toString());
						}
					}
					int numCatAggiunte=0;
					for (String stringSettore: listaSettori.keySet())
					{
						lay.removeView(listaSettori.get(stringSettore));
						lay.addView(listaSettori.get(stringSettore));
						numCatAggiunte++;
					}
				}
			}
			scrollMain.setVisibility(View.VISIBLE);
			((ViewGroup) (scrollMain.getParent())).setBackgroundColor(0xfff);
		}
		
		private void OrdinaMacroSettoreDomestico()
		{
			// Does the same reordering as OrdinaMacroSettore but visits one more code, then pads
			// each visited row with blank square containers up to seven. A row with 3 tiles gets 4
			// blanks; one with 7 or more gets none.
			for(int i =0;i<numeroMAcroCategorie+1;i++)
			{
				LinearLayout scrolMacroCat = (LinearLayout)CMUtils.getViewWithTagInt(scrolView,new Integer(TAG_BASE_SCROLL_MACRO_CAT+i));
				if(scrolMacroCat!=null)
				{
					//sposto la categoria in ultima posizione
					scrolView.removeView(scrolMacroCat);
					scrolView.addView(scrolMacroCat);
					LinearLayout lay=(LinearLayout)(((HorizontalScrollView)scrolMacroCat.getChildAt(1)).getChildAt(0));
					TreeMap<String, View> listaSettori= new TreeMap<String, View>();
					for(int j =0; j<lay.getChildCount();j++)
					{
						View v=lay.getChildAt(j);
						try{
							String tagCategoria=(String)v.getTag(2131298256);
							String des=((HashMap<String,Object>)Data.listaSettoriXMacrosettoreInversa.get(tagCategoria)).keySet().iterator().next().toString();
							listaSettori.put(des, v);
	
						}
						catch(Exception ex)
						{
						}
					}
					int numCatAggiunte=0;
					for (String stringSettore: listaSettori.keySet())
					{
						lay.removeView(listaSettori.get(stringSettore));
						lay.addView(listaSettori.get(stringSettore));
						numCatAggiunte++;
					}
					//riempio con contenitori vuoti fino a 7 elementi
					for (int j=numCatAggiunte;j<7;j++)
					{
						RelativeLayout catContainer= new RelativeLayout(this);
						LinearLayout.LayoutParams parcatContainer= new LinearLayout.LayoutParams(HEIGH_SCROLL,HEIGH_SCROLL);
						catContainer.setLayoutParams(parcatContainer);
						lay.addView(catContainer);
					}
				}
			}
			scrollMain.setVisibility(View.VISIBLE);
			((ViewGroup) (scrollMain.getParent())).setBackgroundColor(0xfff);
		}
		private void UpdateUIMacrosettori(int WIDH_IMAGE, int WIDH_IMAGE_MACRO, int SPAZIO_ITEM,
											HashMap<String, Object> numCatXMacroCat,ArrayList<String> catInserite
											,Boolean isOnClickButton)
		{
			// Also empties the slider's macro list, since caricaMacroInSlider adds an entry for
			// each row created in this pass.
			if(isOnClickButton)	pulisciMemoriaImmagini();
			((LinearLayout)findViewById(R.id.linearLayMacroSlider)).removeAllViews();
			String strDomestico="";
			int nroDom=0;
			int nroProf=0;
			HashMap<String,Object> listaOrdinataMacroCategoriaXMacroSettore=CMUtils.sortMap(Data.listaMacroCategoriaXMacroSettore);
			if(listaOrdinataMacroCategoriaXMacroSettore!=null)
			{
				// Builds strDomestico from the macro codes whose value is D, joined by bars: codes
				// 1 and 3 give 1|3. nroDom and nroProf count the two kinds.
				for(String str: listaOrdinataMacroCategoriaXMacroSettore.keySet())
				{
					String codiceSettoreString =listaOrdinataMacroCategoriaXMacroSettore.get(str).toString();
					if (codiceSettoreString.equals("D")) 
					{
						if(nroDom==0){strDomestico=str;}
						else {strDomestico=strDomestico+"|"+str;}
						nroDom++;
					}
					else
					{
						nroProf++;
					}
					
				}
			}
			String codiceMacroString;
			Boolean add=false;
			HashMap<String,Object> listaOrdinata=CMUtils.sortMap(Data.listaSettoriXMacrosettoreInversa);
			HashMap<String,String> listaSettoriOrdinata= new HashMap<String,String>();
			HashMap<String,Object> dizionarioDescrizioneCodice= new HashMap<String,Object>();
			for(String s:listaOrdinata.keySet())
			{
				HashMap<String,Object> desCatDic=(HashMap<String,Object>) Data.listaSettoriXMacrosettoreInversa.get(s);
				String desCat=desCatDic.keySet().iterator().next();
				String macrosettore=(String) desCatDic.get(desCat);
				if(macrosettore.contains("-")==false)
				{
					String[]  split = macrosettore.split("-");
					macrosettore=split[0];
				}
				else
					macrosettore="";
				dizionarioDescrizioneCodice.put(macrosettore+desCat, desCat);
				
			}

			for(String s: dizionarioDescrizioneCodice.keySet())
			{
				String settore=s;
				if(s.contains("-"))
				{
					String[]  split = s.split("-");
					settore=split[1];
				}
				String descrizione=(String)dizionarioDescrizioneCodice.get(s);
				listaSettoriOrdinata.put(settore, descrizione);
			}

			dizionarioDescrizioneCodice=CMUtils.sortMap(Data.listaSettoriXMacrosettoreInversa);
			
		    
			int catVisibileProf=0;
			int catVisibleDom=0;
			ArrayList<String> arraySettoreOrdinati= new ArrayList<String>();
			  for(String s: dizionarioDescrizioneCodice.keySet())
			  {
				  arraySettoreOrdinati.add(s);
				  
			  }
			  
			  for(String macroSettoreESettore: arraySettoreOrdinati)
			{
				HashMap<String,String> desCatDic=(HashMap<String,String>) Data.listaSettoriXMacrosettoreInversa.get(macroSettoreESettore);
				String desCat=desCatDic.keySet().iterator().next();
				// Each entry maps a sector code to one description whose value starts with the
				// macro code, so the first character is taken as that code: a value 3-Xyz gives 3.
				codiceMacroString =desCatDic.get(desCat).toString().substring(0,1);//scelgo qui il tipo di macro settore
				
				// In domestic mode a sector is kept when its macro code occurs in strDomestico,
				// and in professional mode when it does not. The test is a substring match on the
				// bar-joined codes.
				if(isDomestico)
				{
					if(strDomestico.contains(codiceMacroString))
					{
						add=true;
					}
					else
					{
						add=false;
					}
				}
				else
				{
					if(strDomestico.contains(codiceMacroString))
					{
						add=false;
					}
					else
					{
						add=true;
					}
					
				}
				
				String  desMacro="";
				String[]  arrayDes=desCatDic.get(desCat).split("-");
				
				
				// Everything after the first dash becomes the macro description, with later dashes
				// kept: 3-Abc-Def gives Abc-Def. With no dash it stays empty.
				if(arrayDes.length>=2)//controllo l'array e non la stringa
				{
					desMacro =arrayDes[1];
					for (int i=2; i<arrayDes.length;i++)
					{
						desMacro=desMacro+"-"+arrayDes[i];
					}
				}
				//fine splitting descrizione macrogategoria
				
				//recupero le abilitazioni
				 if(Data.listaGetSettoriPermessi==null)
				    {
					    	// When the permitted sectors are not in memory, they are read back
					    	// from the JSON that AxRichiesteManagerDidEnd saved under
					    	// listasettori. A missing or unreadable entry throws inside the try
					    	// and leaves the list null.
					    	try {
					    		//recupero i settori permessi salvati nelle preferenze
					    		Gson gson= new Gson();
					    		
					    		JsonParser parser = new JsonParser();
					    		SharedPreferences mPrefs = getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
								String json=mPrefs.getString("listasettori", null);
					    		JsonArray arr = parser.parse(json).getAsJsonArray();
					    		Data.listaGetSettoriPermessi= new ArrayList<>();
					    		AxEntita[] entitas= new AxEntita[arr.size()]; 
					    		for(JsonElement jsonElement : arr)
					    		{
					    			Data.listaGetSettoriPermessi.add(gson.fromJson(jsonElement,AxEntita.class));
					    		}
					    		
							} catch (Exception e) {
							}
					    }
					//fine recupero abiliazioni settori
				 if(Data.listaGetSettoriPermessi!=null && add==true)
					{//abilito solo quelli della lista
						// A non-empty permission list keeps a sector only if some entry matches
						// both its trimmed description and its trimmed code; an empty list keeps
						// every sector. When the list is null or the sector is already excluded,
						// numeroMAcroCategorie takes the domestic or professional macro count
						// instead.
						if(!Data.listaGetSettoriPermessi.isEmpty())
						{
							Boolean isVisibile=false;
							for(Object settore:Data.listaGetSettoriPermessi)
							{
								String nomeTrim =((AxEntita) settore).nome.trim();
								String setTrim=((AxEntita) settore).des.trim();
								if(setTrim.equals(desCat.trim()) && nomeTrim.equals(macroSettoreESettore.trim()))
								{
									if(isDomestico) {catVisibleDom++;}
									else {catVisibileProf++;}
									
									isVisibile=true;
									break;
								}
							}
							add=isVisibile;
							if(isDomestico)numeroMAcroCategorie=catVisibleDom;
							else numeroMAcroCategorie=catVisibileProf;
						}
					}//fine verifica abilitazione
				else
				{
					if(isDomestico)numeroMAcroCategorie=nroDom;
					else numeroMAcroCategorie=nroProf;
				}
									
				// A sector is drawn only if its description is not yet in catInserite. Otherwise
				// its description is removed from the list and no tile is drawn for it.
				if(!catInserite.contains(desCat) && add==true)
				{
					catInserite.add(desCat);
					int codiceMacro=0;
					try
					{
						// A non-digit first character leaves codiceMacro at 0. addImageSettore
						// ignores codes of 0 or less, so such sectors get no tile.
						codiceMacro=Integer.parseInt(codiceMacroString);
					}
					catch(Exception ex)
					{}
					Log.e(""+codiceMacro, desCat);
					addImageSettore(macroSettoreESettore, HEIGH_SCROLL, desCat, WIDH_IMAGE, SPAZIO_ITEM, TAG_BASE_SCROLL_MACRO_CAT, codiceMacroString, numCatXMacroCat,WIDH_IMAGE_MACRO,codiceMacro,desMacro);
				}
				else
				{
					catInserite.remove(desCat);
					Log.e("REMOVE", desCat);
					int codiceMacro=0;
					try
					{
						codiceMacro=Integer.parseInt(codiceMacroString);
					}
					catch(Exception ex)
					{}
					delImageSettore(macroSettoreESettore, HEIGH_SCROLL, desCat, WIDH_IMAGE, SPAZIO_ITEM, TAG_BASE_SCROLL_MACRO_CAT, codiceMacroString, numCatXMacroCat,WIDH_IMAGE_MACRO,codiceMacro,desMacro);
				}
				
			}
			Log.v("categorie visibili", ""+catVisibileProf+catVisibleDom);
		}
		public static String ltrim(String s)
		{
		    // Skips leading whitespace only: two spaces followed by ab gives ab, and an all-blank
		    // string gives the empty string.
		    int i = 0;
		    while (i < s.length() && Character.isWhitespace(s.charAt(i)))
		    {
		        i++;
		    }
		    return s.substring(i);
		}
		private int addImageSettore(String s, int HEIGH_SCROLL, String desCat, int WIDH_IMAGE, int sPAZIO_ITEM,
				int TAG_BASE_SCROLL_MACRO_CAT, String codiceMacroString,
				HashMap<String, Object> numCatXMacroCat, int WIDH_IMAGE_MACRO, int codiceMacro, String desMacro) 
		{
			
			// The row for a macro code is created on first use, together with its slider entry,
			// and every later sector with that code reuses it. Macro 4 maps to row tag 5504.
			if(codiceMacro>0)
			{
				LinearLayout scrolMacroCat = (LinearLayout)CMUtils.getViewWithTagInt(scrolView,new Integer(TAG_BASE_SCROLL_MACRO_CAT+codiceMacro));
			
				if(scrolMacroCat==null)//valuto se aggiungere la macrocategoria
				{
					numeroMAcroCategorie++;
					
					scrolMacroCat = caricaMacroInView(HEIGH_SCROLL, WIDH_IMAGE, TAG_BASE_SCROLL_MACRO_CAT, codiceMacroString, WIDH_IMAGE_MACRO, codiceMacro);
					
					//aggiungo i macro  categorie  nello slider
					caricaMacroInSlider(desMacro,codiceMacroString);
				}
				
				caricaSettoriInMacroSettori(s, HEIGH_SCROLL,desCat, WIDH_IMAGE,  WIDH_IMAGE_MACRO, scrolMacroCat);
			}
			return numeroMAcroCategorie;
			
		}
		private int delImageSettore(String s, int HEIGH_SCROLL, String desCat, int WIDH_IMAGE, int sPAZIO_ITEM,
				int TAG_BASE_SCROLL_MACRO_CAT, String codiceMacroString,
				HashMap<String, Object> numCatXMacroCat, int WIDH_IMAGE_MACRO, int codiceMacro, String desMacro) 
		{
		
			LinearLayout scrolMacroCat;
			if(codiceMacro>0)
			{
				scrolMacroCat = (LinearLayout)CMUtils.getViewWithTagInt(scrolView,new Integer(TAG_BASE_SCROLL_MACRO_CAT+codiceMacro));
			}
			return numeroMAcroCategorie;
		}

		private void caricaSettoriInMacroSettori(String s, int HEIGH_SCROLL,String desCat, int WIDH_IMAGE, int WIDH_IMAGE_MACRO,
				LinearLayout scrolMacroCat) {
			// Tiles go into the list inside the row's HorizontalScrollView, so the row must have
			// been built by caricaMacroInView.
			LinearLayout lay=(LinearLayout)(((HorizontalScrollView)scrolMacroCat.getChildAt(1)).getChildAt(0));
				//creo il contenitore
				RelativeLayout catContainer= new RelativeLayout(this);
				// The sector code stored under this numeric key is what the sort methods read to
				// find each tile's description.
				catContainer.setTag(2131298256, s);
				LinearLayout.LayoutParams parcatContainer= new LinearLayout.LayoutParams(HEIGH_SCROLL,HEIGH_SCROLL);
				catContainer.setLayoutParams(parcatContainer);
				//aggiungo l'immagine al settore
				ImageView imageViewCat = new ImageView(LFMiniCatalogueActivity.this);
				imageViewCat.setTag(R.id.TAG_ID_CAT, s);
				View.OnClickListener clickListener= new View.OnClickListener() {
					
					@Override
						public void onClick(View v) {
							v.startAnimation(AnimationUtils.loadAnimation(LFMiniCatalogueActivity.this, R.anim.clicl_animation));
							v.setEnabled(false);
							// Opens the sector detail screen with the code from the tapped image's
							// tag and the sector's description as title.
							String tagCategoria=(String)v.getTag(R.id.TAG_ID_CAT);
							Boolean isDivisonInSttore=false;
								Intent intent= new Intent(LFMiniCatalogueActivity.this, ListaDettaglioCategoriaActivity.class);
								intent.putExtra("codicesettore", tagCategoria);
								String tit=((HashMap<String,Object>)Data.listaSettoriXMacrosettoreInversa.get(tagCategoria)).keySet().iterator().next().toString();
								intent.putExtra("title", tit);
								intent.putExtra("hasSottoSettori", isDivisonInSttore);
								
						    	startActivity(intent);
						    v.setEnabled(true);
						}};
						imageViewCat.setOnClickListener(clickListener);
						imageViewCat.setOnLongClickListener(new View.OnLongClickListener() {
							
							@Override
							public boolean onLongClick(View v) {
								Boolean isMiniCat=true;
								String idCat=(String)v.getTag(R.id.TAG_ID_CAT);
								// Only non-numeric ids get a popover. A stored sector offers
								// Delete, and an unstored one with a two-character id, such as AB,
								// offers the sector download; numeric ids do nothing.
								try
								{
									Integer.parseInt(idCat);
								}
								catch(Exception ex)
								{
									isMiniCat=false;
								}
								
								if(isMiniCat==false)
								{
									String path =CMDownloadManager.isCatalogInLocale(idCat);
									
									if(CMUtils.isNullOrEmpty(path)==false)
									{
										QuickAction quickAction=createPopoverElimina();
										quickAction.tagString=idCat;
										quickAction.show(v);
									}
									else
									{
										if(idCat.length()==2)
										{
											QuickAction quickAction=createPopoverScarica(idCat);
											quickAction.tagString=idCat;
											quickAction.show(v);
										}
									}
								}
								
								return true;
							}
					
				});
				//fine gestione macro settore
					
					RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WIDH_IMAGE_MACRO,WIDH_IMAGE_MACRO);
					// With HEIGH_SCROLL 420 and WIDH_IMAGE 250, the image sits 85 px from the left
					// and 100 px from the top, 15 px below the vertical centre.
					p3.leftMargin=(HEIGH_SCROLL-WIDH_IMAGE)/2;
					p3.topMargin=(HEIGH_SCROLL-WIDH_IMAGE)/2+15;;
					imageViewCat.setLayoutParams(p3);
					AQuery aq2= new AQuery(imageViewCat);
					// The image URL is urlBaseImmagini with the xxxx placeholder replaced by the
					// sector code.
					aq2.image(CMUtils.urlBaseImmagini.replace("xxxx", s), true, true,0, 0,null,AQuery.FADE_IN);
					catContainer.addView(imageViewCat);
				
				
				//fine aggiunta immagine settore
				//aggiungo la label del settore
				
				TextView label = new TextView(this);
				 
				RelativeLayout.LayoutParams p31 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				p31.topMargin=7;
				label.setLayoutParams(p31);
				label.setTextSize(19);
				label.setGravity(Gravity.CENTER);
				label.setText(desCat);
				catContainer.addView(label);
				lay.addView(catContainer);
				//fine aggiunta label settore
		}
		

		private LinearLayout caricaMacroInView(int HEIGH_SCROLL_local, int WIDH_IMAGE, int TAG_BASE_SCROLL_MACRO_CAT,
												String codiceMacroString, int WIDH_IMAGE_MACRO, int codiceMacro)
		{
			// Builds a row whose child 0 holds the macro image and whose child 1 is a
			// HorizontalScrollView with one LinearLayout inside. Callers reach the tile list
			// through exactly that path.
			LinearLayout scrolMacroCat = new LinearLayout(this);
			scrolMacroCat.setTag(new Integer(TAG_BASE_SCROLL_MACRO_CAT+codiceMacro));
			LinearLayout.LayoutParams adaptLayout= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,HEIGH_SCROLL_local);
			scrolMacroCat.setLayoutParams(adaptLayout);
			scrolView.addView(scrolMacroCat);
			
			//dentro scroll aggiungo un layout piu immagini e view orizontale
			RelativeLayout viewMacro = new RelativeLayout(this);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(HEIGH_SCROLL,HEIGH_SCROLL);
			
			viewMacro.setLayoutParams(p);
			scrolMacroCat.addView(viewMacro);
			
			ImageView image = new ImageView(this);
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(WIDH_IMAGE_MACRO,WIDH_IMAGE_MACRO);
			p1.leftMargin=15;
			p1.topMargin=(HEIGH_SCROLL-WIDH_IMAGE)/2;
			image.setLayoutParams(p1);
			viewMacro.addView(image);
			
			//aggiungo la immagine di sfondo
			if(codiceMacro>=0)
			{
				// Codes 0 and above get the sector background. The old-catalogue row (code -1)
				// instead gets an arrow placed to the right of its image.
				scrolMacroCat.setBackgroundDrawable(getResources().getDrawable(R.drawable.sfondo_settori_main_2));
			}
			else
			{
				ImageView freccia = new ImageView(this);
				freccia.setImageDrawable(getResources().getDrawable(R.drawable.freccia_righ_vecchi_cat));
				RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(ImageUtils.DipToPixel(16, this),ImageUtils.DipToPixel(25, this));
				p2.leftMargin=ImageUtils.DipToPixel(35, this)+WIDH_IMAGE;
				p2.topMargin=(HEIGH_SCROLL-ImageUtils.DipToPixel(25, this))/2;
				freccia.setLayoutParams(p2);
				viewMacro.addView(freccia);
			}
			
			
			//setto l'immagine con aquery 
			if(codiceMacro==-1)//caso particolare vecchi cataloghi
			{
				// The old-catalogue row uses a bundled logo, while macro rows load their image
				// from the server URL built with the macro code.
				image.setImageDrawable(getResources().getDrawable(R.drawable.macro_logo_vecchi_cat));
			}
			else
			{
				AQuery aq= new AQuery(image);
				aq.image(CMUtils.urlBaseImmagini.replace("xxxx", codiceMacroString), true, true);
				
			}
			//horizontal scroll view
			HorizontalScrollView horizontal = new HorizontalScrollView(this);
			horizontal.setTag(new Integer(TAG_BASE_SCROLL_MACRO_CAT+1000+codiceMacro));
			RelativeLayout.LayoutParams adaptLayout2= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
			adaptLayout2.leftMargin=HEIGH_SCROLL;
			horizontal.setLayoutParams(adaptLayout2);
			
			LinearLayout lay = new LinearLayout(this);
			RelativeLayout.LayoutParams adaptLayout21= new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
			horizontal.setLayoutParams(adaptLayout21);
			horizontal.addView(lay);
			
			//dentro orizontal  scroolView metto un linear layout
			scrolMacroCat.addView(horizontal);
			return scrolMacroCat;
		}
		
		private void caricaMacroInSlider(String desCat,String codiceMacroString)
		{
			LinearLayout laySliderMacro =new LinearLayout(this);
			// The macro code is kept under TAG_ID_CAT so the tap handler below can pass it to the
			// macro detail screen.
			laySliderMacro.setTag(R.id.TAG_ID_CAT, codiceMacroString);
			LinearLayout.LayoutParams adaptLayout3= new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.FILL_PARENT);
			laySliderMacro.setLayoutParams(adaptLayout3);
			 
			//aggiungo l'imagine al layout 
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(42,42);
			p5.leftMargin=5;
			p5.rightMargin=20;
			p5.topMargin=15;
			 
			image.setLayoutParams(p5);
			laySliderMacro.addView(image);
			//immagine png
			AQuery aq= new AQuery(image);
			// Slider thumbnails replace xxxx.gif with th, the code and .png, so code 3 requests
			// th3.png from the same base.
			aq.image(CMUtils.urlBaseImmagini.replace("xxxx.gif","th"+codiceMacroString+".png"), true, true);
			
			LinearLayout linearLaySlider=(LinearLayout)findViewById(R.id.linearLayMacroSlider);
			// Entries are added only when the slider list exists in the current layout.
			if(linearLaySlider!=null)
				linearLaySlider.addView(laySliderMacro);
			
			TextView label = new TextView(this);
			 
			LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p3.topMargin=18;
			label.setLayoutParams(p3);
			label.setTextSize(18);
			label.setTextColor(Color.parseColor("#d3d3d3"));
			label.setText(desCat);
			try{label.setTypeface(null, Typeface.BOLD);}
			catch(Exception ex){}
			
			laySliderMacro.addView(label);
			final String titolo= desCat;
			
			View.OnClickListener clickListenerTapMacro=new View.OnClickListener() {
				
				@Override
					public void onClick(View v) {
						
						v.startAnimation(AnimationUtils.loadAnimation(LFMiniCatalogueActivity.this, R.anim.clicl_animation));
						v.setEnabled(false);
						String tagCategoria=(String)v.getTag(R.id.TAG_ID_CAT);
						Intent intent= new Intent(LFMiniCatalogueActivity.this, ListaDettaglioMacroSettoriActivity.class);
						intent.putExtra("codicesettore", tagCategoria);
						intent.putExtra("layoutId", R.layout.act_detail_settore_no_search);
						intent.putExtra("title", titolo);
						
						// The layout id doubles as the request code; onActivityResult has no
						// branch for it.
						startActivityForResult(intent, R.layout.act_detail_settore_no_search);
						v.setEnabled(true);
						
					}
			};
			laySliderMacro.setOnClickListener(clickListenerTapMacro);
		}

		private void CaricaCataloghiNuovi(HashMap<String, Object> listaFamigliaXSettore,
				HashMap<String, Object> listaFamigliaXSettoreOLD) {
			
			
		}
		private void reInitLayout()
		{
			layNuoviCATALOGHI=new LinearLayout(this);
			layNuoviCATALOGHI.setBackgroundColor(Color.rgb(231,231,231));
			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,42);
				
			TextView tv = new TextView(this);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,42);
			p2.gravity=Gravity.CENTER;
			tv.setBackgroundColor(Color.RED);
			tv.setText(CMLocalizedString.get("Cataloghi Digitali"));
			tv.setTextColor(Color.parseColor("#007aff"));
			layNuoviCATALOGHI.addView(tv,p2);
			
			
		}
		/**
		 * Frees bitmaps held by the digital-catalogue header rather than by the rows. scrolView is
		 * looked up first, so it is set even if the rest throws, and the finally block unbinds and
		 * requests garbage collection again.
		 */
		private void pulisciMemoriaImmagini()
		{
			//pulisco tutta la memoria
			try{
				if(scrolView==null)
				{
					scrolView=(ViewGroup)findViewById(R.id.scrollView); 
				}
				for (int i=0; i<layNuoviCATALOGHI.getChildCount()&& layNuoviCATALOGHI!=null;i++) {  
					try 
					{
						
						ImageView imageView=(ImageView)layNuoviCATALOGHI.getChildAt(i);
						imageView.setBackgroundDrawable(null);
						Bitmap bmp= (Bitmap) imageView.getTag();
						if(bmp!=null)bmp.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}    
				if(layNuoviCATALOGHI!=null)unbindDrawables(layNuoviCATALOGHI);
				System.gc();
			}
			catch(Exception ex)
			{
				if(ex!=null)ex.printStackTrace();
			
			}
			finally
			{	
				if(layNuoviCATALOGHI!=null)unbindDrawables(layNuoviCATALOGHI);
				System.gc();
			}
		  
		}
		
		private void updateStatoListaCatalogo(ImageView imageView, int indiceCatalogo, boolean update,LinearLayout scrollview,RelativeLayout parentImage)
		{
			// A catalogue that is not stored locally, or is stored but flagged for update, gets
			// its cover dimmed to 40 percent opacity and a 140 × 40 dp badge at the right middle
			// of its cell.
			CMDocumentReference  doc=listaCataloghi.get(indiceCatalogo);
			if(CMDownloadManager.isCatalogInLocale(doc.idCatalogo)==null || doc.isToUpdate==true)
			{
				if(imageView!=null)
				{
					try
					{
						imageView.setAlpha(0.4f);
					}
					catch(Exception ex)
					{}
					//creo la view per il download
					
					ImageView imDownload= new ImageView(this);
					RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(ImageUtils.DipToPixel(140, this),ImageUtils.DipToPixel(40, this));
					par.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					par.addRule(RelativeLayout.CENTER_VERTICAL);
					
					// The badge shows the download image for a missing catalogue and the update
					// image for an outdated one.
					if(doc.isToUpdate==false)
						imDownload.setImageResource(R.drawable.download);
					else
						imDownload.setImageResource(R.drawable.updatebutton);
					
					// parentImage must be the cover's cell; a null cell throws here, and
					// updateListCatalog catches that.
					parentImage.addView(imDownload,par);	
				}
			}
		}

		public void animateCatalog(ImageView view) {
		}

	    private void loadTapCatalogueEvent(final ImageView imageView)
	    {
	    	imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ignores taps while an open or download is already in progress, or before any
					// list exists.
					if(isLoading==true || listaCataloghi==null)
						return;
					
						// The tag holds the list index, so listaCataloghi must keep the same order
						// between building the covers and tapping them.
						Integer idCat=(Integer)(v.getTag(R.id.TAG_ID_IMG));
						CMDocumentReference doc= listaCataloghi.get(idCat);
						// The bounce animation plays for every catalogue except outdated ones.
						if(doc.isToUpdate==false)
						{
							Animation oAnim1= AnimationUtils.loadAnimation(LFMiniCatalogueActivity.this, R.anim.salta1);
							imageView.startAnimation(oAnim1);	
						}
						String nomeCatologo=doc.idCatalogo;
						String catPathString=CMDownloadManager.isCatalogInLocale(nomeCatologo);
						// A stored, current catalogue opens; a stored, outdated one offers Open or
						// Update; an unstored one starts the download. isLoading is set on the
						// open and download paths only.
						if(catPathString!=null)
						{
							if(doc.isToUpdate==true)
							{
								
								QuickAction quickAction = createPopoverUpdate();
								quickAction.tagString=doc.idCatalogo;
								quickAction.showAlcentro(imageView);
							}
							else{
								isLoading=true;
								openCatalog(nomeCatologo,null,doc.descrizione);
							}
						}
						else
						{
							isLoading=true;
							downloadCatalogue(imageView,doc.idCatalogo,doc.descrizione ,doc.urlPdf, false);
						}
					

				}

			});
	    	
	    	imageView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// A non-numeric id with a stored copy offers Delete, and a numeric id with a
					// stored copy offers the sector download popover. An id without a stored copy
					// gets no popover.
					Boolean isMiniCat=true;
					String idCat=(String)v.getTag(R.id.TAG_ID_CAT);
					try
					{
						Integer.parseInt(idCat);
					}
					catch(Exception ex)
					{
						isMiniCat=false;
					}
					
					if(isMiniCat==false)
					{
						String path =CMDownloadManager.isCatalogInLocale(idCat);
						if(CMUtils.isNullOrEmpty(path)==false)
						{
							QuickAction quickAction=createPopoverElimina();
							quickAction.tagString=idCat;
							quickAction.show(v);
						}
					}
					else
					{
						String path =CMDownloadManager.isCatalogInLocale(idCat);
						if(CMUtils.isNullOrEmpty(path)==false)
						{
							QuickAction quickAction=createPopoverScarica(idCat);
							quickAction.tagString=idCat;
							quickAction.show(v);
						}
					}
					
					return true;
				}
		});  
	    }
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
			
			super.onActivityResult(requestCode, resultCode, intent);
			
			// Returning from a download, whatever its result, reloads the list so a new catalogue
			// shows as stored.
			if(requestCode == R.id.modaleDownload ){
				ModaleLoginDidLogin();
				return;
			}
			else if(requestCode == R.id.idModaleLogin ){
				// Login reloads only on RESULT_OK; a cancelled login leaves the screen unchanged.
				if (resultCode == RESULT_OK){
					ModaleLoginDidLogin();
				}
				return;
			}
			else if((requestCode == R.id.idCarrelloActivity ||
					requestCode == R.id.idPdfReaderActivity
					) 
					
					&& resultCode == RESULT_OK)
			{
				// Cart and PDF viewer results may name a catalogue and a code. The catalogue is
				// opened at that code only if it is among the local catalogues.
				try{
				String idCatalgo=intent.getStringExtra("catalogo");
				String idCodice =intent.getStringExtra("codice");
				int nPagina=intent.getIntExtra("pagina", 0);
				
				if(CMUtils.isNullOrEmpty(idCatalgo)==false && CMUtils.isNullOrEmpty(idCatalgo)==false)
				{
					ArrayList<CMDocumentReference> doc=CMDownloadManager.getLocalCatalog();
					for (CMDocumentReference cmDocumentReference : doc) {
						if(cmDocumentReference.idCatalogo.equals(idCatalgo))
						{
							openCatalog(idCatalgo,idCodice,null);
						}
					}
				}
				}
				catch(Exception ex)
				{
					// Any failure while reading the result is shown to the user as an alert.
					if(ex!=null)
					CMUtils.URLCacheAlertWithMessage(ex.getLocalizedMessage(), getApplicationContext());
				}
				
			}
		}
		protected void openCatalog(String idCatalog,String code,String des)
		{
			// Refuses to open a catalogue without a local copy, showing a localized not-found
			// message. Otherwise the XML parse runs in the background task, and the viewer opens
			// when it finishes.
			isInCatalog=true;
			try
			{
				String idDir=CMDownloadManager.isCatalogInLocale(idCatalog);
				if(idCatalog.equals(test_debug_cat)==false)
				{
					if(CMUtils.isNullOrEmpty(CMDownloadManager.isCatalogInLocale(idCatalog)))
						throw new Exception(CMLocalizedString.get("Documento non trovato o corrotto"));
				}
				else
				{
					if(CMUtils.isNullOrEmpty(idDir))
						throw new Exception(CMLocalizedString.get("Documento non trovato o corrotto"));
				}
				
				performBackgroundLoadDoc docAsync= new performBackgroundLoadDoc(idCatalog,code,des);
				docAsync.execute();
			}
			catch(Exception ex)
			{
				CMUtils.URLCacheAlertWithMessage(ex.toString(), this);
			}
		}
		
		
		/**
		 * Works in three steps. onPreExecute shows the indicator on the UI thread, and
		 * doInBackground parses the configuration off it, keeping any error as text. onPostExecute
		 * then shows that text as an alert or opens the PDF.
		 */
		private class performBackgroundLoadDoc extends AsyncTask<Void,Void,Void>
		{
			String idCatalog;
			private String xmlFile;
			String errorString=null;
			String code;
			String des;
			public performBackgroundLoadDoc(String idCatalog,String cod,String des) {
				this.idCatalog=idCatalog;
				this.code=cod;
				this.des=des;
			}
			@Override
		    protected void onPreExecute() {
		
		       ShowActivityInd();
		    }
			@Override
		    protected void onPostExecute(Void unused)
			{
				try{
					
					if(CMUtils.isNullOrEmpty(errorString)==false)
						throw new Exception(errorString);
					
				    String catPathString=CMDownloadManager.getPdfPath(idCatalog);
				    // The debug id reads test_debug.pdf from the public Downloads folder instead
				    // of the app's storage.
				    if (idCatalog.equals(test_debug_cat)){
				    	catPathString=Environment
								.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DOWNLOADS)+ "/test_debug/test_debug.pdf";
				    }
				    showDocument( Uri.fromFile( new File(catPathString)),code,0,idCatalog,des);;
				}
				catch(Exception ex)
				{
					CMUtils.URLCacheAlertWithMessageTOAT(ex.toString(), LFMiniCatalogueActivity.this);
				}
				finally
				{
					// The indicator hides on success or failure, which also lets covers be tapped
					// again.
					StopActivityInd();
				}
		
			}
			void initWithPDF(String idDocumento,String xmlfileDoc,String descrizione)throws Exception
			{
				
				
				String idDir=CMDownloadManager.isCatalogInLocale(idDocumento);
				if(CMUtils.isNullOrEmpty(idDir))
					throw new Exception(CMLocalizedString.get("Documento non trovato o corrotto"));
				
				String fileName =CMDownloadManager.getPdfPath(idDocumento);
				String nomeConfiguratioFile="config";
				// Numeric ids use config.xml and other ids use a per-language file, so id AB with
				// language it reads config_it.xml.
				xmlFile=idDir+File.separatorChar+nomeConfiguratioFile+".xml";
				//individuo il tipo di catalogo
				try
				{
					Integer.parseInt(idDocumento);
				}
				catch(Exception ex)
				{
					xmlFile=idDir+File.separatorChar+nomeConfiguratioFile+"_"+CMUtils.choosenLFLanguage+".xml";
				}
	            ParserTOC.getDocReferenceFromXmlSAX(xmlFile,idDocumento);
			}
			@Override
			protected Void doInBackground(Void... params) {
				try
				{
					initWithPDF(this.idCatalog,this.code,des);
				}
				catch(Exception ex)
				{
					this.errorString=ex.toString();
					ex.printStackTrace();
				}
				return null;
			}
		};
		
		 
	    
		private void startIconDownload(String imageURl,ImageView imageView)
		{
			// Each call creates a fresh loader and hands it the image URL and the target view.
			DrawableManagerLazyLoad drawableManagerLazyLoad= new DrawableManagerLazyLoad();
			drawableManagerLazyLoad.fetchDrawableOnThread(imageURl, imageView);
		}
		
	    
	    @Override
		public void ModaleLoginDidLogin() {
	    	ShowActivityInd();
        	aggiornaLabel();
			 try {
				CataloghiManager.GetManager(this).updateListaCatalog(this);
			 }
			 catch(Exception ex)
			 {
				if(ex!=null)
				CMUtils.URLCacheAlertWithMessage(ex.getLocalizedMessage(), getApplicationContext());
				StopActivityInd();
			 }

			
		}
		private void MostraLogin()
		{
			// Opens login with a result expected under idModaleLogin; onActivityResult reloads
			// only when it returns RESULT_OK.
			Intent intent=new Intent(this, ModaleLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, R.id.idModaleLogin);
		}
		void SaveLoginPref(Dialog dialog)
		{
			// Copies the user and password from the dialog's fields into both the CMUtils globals
			// and the lfsettings preferences, under the keys named by the prefUtente and
			// prefPasswd strings.
			SharedPreferences settings = getSharedPreferences("lfsettings", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			EditText tbLogin=(EditText)dialog.findViewById(R.id.tbLogin);
			EditText tbPass=(EditText)dialog.findViewById(R.id.tbPassword);
			CMUtils.choosenUser=tbLogin.getText().toString();
			CMUtils.passwd=(tbPass.getText().toString());
			editor.putString(getString(R.string.prefUtente), tbLogin.getText().toString());
			editor.putString(getString(R.string.prefPasswd), tbPass.getText().toString());
			editor.commit();
		}
		
		
	

		@Override
		protected void onResume() {
			super.onResume();
			// Registers this class as the main activity for SharedObject, then refreshes the
			// slider entries and the cart badge.
			SharedObject.MainActivityClass=LFMiniCatalogueActivity.class;
			impostaLeftMenu();
			UpdateBadge();
															
			int nroDayDaUltimoUpdate=CMUtils.DaysFromLastUpdate();
			// With zero days since the last update and a cached, non-empty permission list, the
			// layout is rebuilt from local data without contacting the server.
			if(nroDayDaUltimoUpdate<=0
					&& Data.listaGetSettoriPermessi!=null && Data.listaGetSettoriPermessi.isEmpty()==false)
			{
				updateMiniCataloghi(false);
			}
			else
			{
				// When offline, the layout is rebuilt from local data, the cover call with null
				// arguments only hides the indicator, and a network toast is shown.
				if( CMUtils.checkInternetConnection(this)==false)
				{
					updateMiniCataloghi(false);
					updateListCatalog(null, null);
					CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);
					return;
				}
				
					if(CMUtils.isNullOrEmpty(CMUtils.urlLogo)==false)
					{
						ImageView imageLog_top = (ImageView)findViewById(R.id.mainImageLogo);
						AQuery aq2= new AQuery(imageLog_top);
						aq2.image(CMUtils.urlLogo, true, true,0,0,null,AQuery.FADE_IN);
					}
					
					// Otherwise the cached logo is shown and the list is requested; the reply goes
					// to cataloghiManager.
					CataloghiManager.GetManager(this).updateListaCatalog(this);
			}
			
		}


		@Override
		public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
			impostaLeftMenu();
			StopActivityInd();
			UpdateBadge();
			//verifica login
			if(risposta.idFunzioneRichiesta==0)
			{
				// A successful login check returns the logo URL at index 0, the cart URL at index
				// 1 and, when present, the user name at index 2. The cart URL is what
				// b_carrello_tap later opens; the logo is saved, and the permitted sectors are
				// requested next.
				if(risposta.codiceEsito==0)
				{
					String	URLCarr=String.valueOf(risposta.ritornoLista.get(1));
					CMUtils.setURLCarrello(URLCarr);
					if(risposta.ritornoLista.size()>2)
					{
						String NomeUtente=String.valueOf(risposta.ritornoLista.get(2));
						TextView tx=(TextView)findViewById(R.id.mainLabelNome);
						tx.setText(NomeUtente);
						CMUtils.NomeUtente=NomeUtente;
					}
					String urlImmagine=String.valueOf(risposta.ritornoLista.get(0));
					CMUtils.urlLogo=urlImmagine;
					CMUtils.SaveUrlLogo(this);
					ImageView imageLog= (ImageView)findViewById(R.id.mainImageLogo);
					AQuery aq= new AQuery(imageLog);
					aq.image(urlImmagine, true, true,0,0, null, AQuery.FADE_IN);
															
					AxRichiestaManager.manager.getSettori(this);
				}
			}
			//settori abilitati
			else if(risposta.idFunzioneRichiesta==302 && risposta.codiceEsito==0)
			{
				// The reply with function id 302 replaces the permitted-sector list and saves it
				// as JSON under listasettori, in preferences named after the application info,
				// where UpdateUIMacrosettori reads it back. The layout is then rebuilt.
				Data.listaGetSettoriPermessi=risposta.ritornoLista;
				SharedPreferences mPrefs = getSharedPreferences(getApplicationInfo().name, MODE_PRIVATE);
				SharedPreferences.Editor ed = mPrefs.edit();
				Gson gson= new Gson();
				ed.putString("listasettori", gson.toJson(Data.listaGetSettoriPermessi));
				ed.commit();
				
				
				updateMiniCataloghi(true);
				
			}
			
			
		}

		@Override
		public void AxRichiesteManagerDidFailWithErrorMessage(String error,int codiceErrore) {
			// Shows the error and hides the indicator; no rebuild follows.
			CMUtils.URLCacheAlertWithMessage(error, this);
			StopActivityInd();
			
		}
		public class MyTask extends AsyncTask<Void, Void, Void> {

			ProgressDialog progress;

			public MyTask(ProgressDialog progress) {
				this.progress = progress;
			}

			@Override
			public void onPreExecute() {
				progress.show();
			}

			@Override
			public void onPostExecute(Void unused) {
				progress.dismiss();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				return null;
			}

		}
		public void showDocument( Uri uri,String code,int page,String idCatalalogue,String des )
		{
			// Always opens PdfViewerActivity, whatever the file extension. Code, page, catalogue
			// id and description go as extras, and the result under idPdfReaderActivity can reopen
			// a catalogue at a code.
			Intent it = new Intent( Intent.ACTION_VIEW, uri );

			String uriString = uri.toString();
			String extension = uriString.substring(uriString.lastIndexOf('.')+1);
			
			it.setClass(this, PdfViewerActivity.class);
			it.putExtra("code", code);
			it.putExtra("page", page);
			it.putExtra("idCatalalogue", idCatalalogue);
			it.putExtra("descrizione", des);
			startActivityForResult(it, R.id.idPdfReaderActivity);
		}

		@Override
		protected void onPause() {
			// Hides the indicator whenever the screen leaves the foreground, so no progress dialog
			// stays attached to a paused screen.
			StopActivityInd();
			super.onPause();
		}
		
		@Override
		protected void onDestroy() {
			
			// Frees the header bitmaps, then walks the whole main layout to detach drawable
			// callbacks before requesting garbage collection.
			super.onDestroy();
			StopActivityInd();
			pulisciMemoriaImmagini();
			unbindDrawables(findViewById(R.id.mainLayout));
			System.gc();
			
		}
		/**
		 * Recurses through every descendant, clearing background callbacks. An ImageView also
		 * loses its background and recycles a bitmap kept as its plain tag; keyed tags are not
		 * touched.
		 */
		private void unbindDrawables(View view){
			if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
			}
			else if (view instanceof ImageView) {  
				ImageView imageView=(ImageView)view;
				imageView.setBackgroundDrawable(null);
				Bitmap bmp= (Bitmap) imageView.getTag();
				if(bmp!=null)bmp.recycle();
			}
			
		}
		 
		 private void MostraB2B()
		 { 
			 // Opens the B2B web page with authentication enabled, titled with the description of
			 // the chosen company.
			 Intent intent= new Intent(LFMiniCatalogueActivity.this, PaginaWeb2Activity.class);
					intent.putExtra("url", CMUtils.URLB2B);
					String titolo=CMUtils.GetAziendaDes(CMUtils.choosenAzienda);
					intent.putExtra("title", titolo );
					intent.putExtra("titolo", titolo );
					intent.putExtra("isAutenticazione", true);
			startActivity(intent);
		
		 }
		 
		 void setImageBackGround()
		 {
			 
			 switch(CMUtils.choosenAzienda)
			 {
			 case 0:
				 break;
			 case 1://francese
				 break;
			 case 2:
				 
				 break;
	
			 default:
			 break;
			 
			 }
			 
		 }
		 public int  GetImgBgCataloghi()
		 {
			 // Picks the catalogue image by language code; a null or unlisted code falls back to
			 // the English image.
			 int i=R.drawable.b_cat_disp_en; 
			 if (CMUtils.choosenLFLanguage!=null)
			    {
			 	if(CMUtils.choosenLFLanguage.equals("it"))
				 {
				 i= R.drawable.b_cat_disp_it;
				 }
			 	else if(CMUtils.choosenLFLanguage.equals("en"))
				 {
				 i= R.drawable.b_cat_disp_en;
				 }
			 	else if(CMUtils.choosenLFLanguage.equals("fr"))
				 {
				 i= R.drawable.b_cat_disp_fr;
				 }
			 	else if(CMUtils.choosenLFLanguage.equals("es"))
				 {
				 i=R.drawable.b_cat_disp_es;
				 }
			 	else if(CMUtils.choosenLFLanguage.equals("de"))
				 {
				 i= R.drawable.b_cat_disp_de;
				 }
			    }
			 return i;
		 }
		 public int  GetImgBgB2B()
		 { 
			 // Company 1 gets the French image, and companies 2 and 3 the Spanish one; 0 and every
			 // other value keep the English image.
			 int res= R.drawable.b2binglese;
			 switch(CMUtils.choosenAzienda)
			 {
				 case 0:
					 res =R.drawable.b2binglese;
					 break;
				 case 1://francese
					 res= R.drawable.b2bfrancese;
					 break;
				 case 2:
				 case 3:
					 res= R.drawable.b2bspagnolo;
					 break;
			
				 default:
				 break;
			 
			 }
			 return res;
		 }
		 public int  GetImgBg()
		 {
			 // Italian uses the same image in both orientations. Other codes map by language and
			 // orientation with English as the fallback, so de in landscape gives the German
			 // landscape image.
			 int i= R.drawable.edicola;;
				if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
				{//landscape
					
					i = "it".equals(CMUtils.choosenLFLanguage) ?R.drawable.edicola  : ("en".equals(CMUtils.choosenLFLanguage) ? R.drawable.inglese_landscape 
							 : "fr".equals(CMUtils.choosenLFLanguage) ? R.drawable.francese_lanscape 
									 : "es".equals(CMUtils.choosenLFLanguage) ?  R.drawable.spagnolo_landscape 
											 :  "de".equals(CMUtils.choosenLFLanguage) ?  R.drawable.tedesco_landscape:R.drawable.inglese_landscape);

				}
				else
				{//portrait
					
					 i = "it".equals(CMUtils.choosenLFLanguage) ?R.drawable.edicola  : ("en".equals(CMUtils.choosenLFLanguage) ? R.drawable.inglese_portrait
							 : "fr".equals(CMUtils.choosenLFLanguage) ? R.drawable.francese_portrait 
									 : "es".equals(CMUtils.choosenLFLanguage) ?  R.drawable.spagnolo_portrait 
											 : "de".equals(CMUtils.choosenLFLanguage) ?  R.drawable.tedesco_portrait:R.drawable.inglese_portrait  );


					
				}
				return i;
		 }
		 
	   private void downloadCatalogue(ImageView imageView,String idCatalogo,String descrizione,String urlPdf,Boolean isupdate){
		   // The download URL is URLBASE followed by the catalogue's relative PDF path.
		   Intent intent=new Intent(LFMiniCatalogueActivity.this, ModaleDownload.class);
			intent.putExtra("nomeCatalogo", idCatalogo);
			intent.putExtra("descrizione", descrizione);
			intent.putExtra("url", CMUtils.URLBASE+urlPdf);
			// A first download sends the cover as PNG bytes, taken from the view's plain tag or
			// else from the stored image; with neither, the extra is null. Updates send no image
			// extra.
			if(isupdate==false)
			{
				Bitmap bmp=(Bitmap) imageView.getTag();
				if(bmp==null) bmp=CMDownloadManager.getDocImageDownload(idCatalogo);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				byte[] byteArray =null;
				if(bmp!=null)
				{
					bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byteArray = stream.toByteArray();
					intent.putExtra("image", byteArray);
				}
				else
				{
					intent.putExtra("image", byteArray);
				}
			}
			// The result under modaleDownload triggers a full reload in onActivityResult.
			startActivityForResult(intent, R.id.modaleDownload);
	   }
	   /**
	    * segna che il sistema ha segnalato memoria insufficiente
	    */
	    @Override 
	   public void onLowMemory() { 
	    	memoriaPiena=true;
	   }
	    /**
	     * con memoria disponibile il tasto indietro porta l'app in background
	     */
	    @Override 
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        Boolean b=true;
	        // Back sends the whole task to the background, keeping this screen alive, while
	        // memoriaPiena is false. Every other case goes to the default handler.
	        if((memoriaPiena==false) && (keyCode==KeyEvent.KEYCODE_BACK))
	        {
	            moveTaskToBack(true);
	        }
	        else
	        {
	            b= super.onKeyDown(keyCode, event);
	        }
	        return b;
	    }

		@Override
		public void downloadProgress(float percent, float speed, int timeSec) {
			
		}

		@Override
		public void downloadStateChange(int stato) {
			
			
		}

		@Override
		public void downloadfinischSuccess( int statoSalvataggio) {
			
			// Save state 1 also records the server TOC version as the local one. Every success
			// writes the update date and then rebuilds the layout.
			if(statoSalvataggio==1)CMUtils.SaveLastServerTOCVersion(this);
			CMUtils.WriteDateUpdateToBundle(this);
			updateMiniCataloghi(false);
		}

		@Override
		public void downloaError(String error) {
			// A failed TOC download still rebuilds the layout from the data already present, after
			// showing the network toast.
			CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);
			updateMiniCataloghi(false);
			
		}
		//inizio sul slider
		
		public void b_ricerca_rapida_tap(View button)
		{
			button.setEnabled(false);
			Intent intent=new Intent(this, RicercaActivity.class);
			 intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			 intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			 startActivity(intent);
			 button.setEnabled(true);
		}

		public void b_ricerca_libera_tap(View v)
		{
			Intent intent=new Intent(this, RicercaLiberaActivity.class);
			startActivity(intent);
		}
		public void onSliderTap(View v)
		{
			// Hides the keyboard, opens the screen for the tapped entry and toggles the slider.
			// The two exploded-view entries pass search types 201 and 204, and the order and
			// shipping entries open web pages built by replacing the detail page name in URLWWW.
			SlideHolder slider = (SlideHolder)findViewById(R.id.mainSlider);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			//controllo se è stato premuto esplosi a catalogo
			if(v.getId()==R.id.b_esplosi_a_catalogo_slider)
			{	
			Intent intent=new Intent(this, ModaliRicercaEsplosiActivity.class);
			intent.putExtra("tipoRicerca", 201);
			intent.putExtra("parRicerca1", "");
			intent.putExtra("parRicerca1", "");
			intent.putExtra("title",CMLocalizedString.get("ESPLOSI A CATALOGO"));
			startActivity(intent);
			}
			if(v.getId()==R.id.b_esplosi_slider)
			{
				Intent intent=new Intent(this, ModaliRicercaEsplosiActivity.class);
				intent.putExtra("tipoRicerca", 204);
				intent.putExtra("parRicerca1", CMUtils.choosenDrawingSetting);
				intent.putExtra("parRicerca2", "");
				intent.putExtra("title",CMLocalizedString.get("ESPLOSI"));
				startActivity(intent);
			}
			if(v.getId()==R.id.b_stato_ordine_slider)//dentro stato ordine
			{
				Intent intent=new Intent(this,PaginaWeb2Activity.class);
				String url=CMUtils.URLWWW.replace(CostantiFast.PAGINA_DETTAGLIO, CostantiFast.PAGINA_STATO_ORDINE);
				intent.putExtra("url", url);
				intent.putExtra("isAutenticazione", true);
				intent.putExtra("title",CMLocalizedString.get("STATO ORDINE"));
				startActivity(intent);
			}
			else if(v.getId()==R.id.b_stato_spedzione_slider)
			{
				Intent intent=new Intent(this,PaginaWeb2Activity.class);
				String url=CMUtils.URLWWW.replace(CostantiFast.PAGINA_DETTAGLIO, CostantiFast.PAGINA_STATO_SPEZIONE);
				intent.putExtra("url", url);
				intent.putExtra("isAutenticazione", true);
				intent.putExtra("title",CMLocalizedString.get("STATO SPEDIZIONE"));
				startActivity(intent);
			}
			 slider.toggle();
		}
		public void b_carrello_tap(View v)
		{
			// Requires a connection, then opens the cart URL in the authenticated web view at cart
			// step 1.
			if(CMUtils.checkInternetConnection(this)==false)
			{
				CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);
				return;
			}
			v.setEnabled(false);
			Intent intent=new Intent(this,PaginaWeb2Activity.class);
			intent.putExtra("url", CMUtils.getURLCarrello());
			intent.putExtra("stepCarrello", 1);
			intent.putExtra("isAutenticazione", true);
			intent.putExtra("isSubmitView", true);
			intent.putExtra("title",CMLocalizedString.get("CARRELLO"));
			startActivity(intent);
			v.setEnabled(true);
		}
}
