/*
 * Shows the catalogue shelf. The list of catalogues comes from CataloghiManager through the
 * cataloghiManager callback, and updateListCatalog lays each cover out in a horizontally paged
 * grid. Tapping a cover does one of three things: it opens a locally stored catalogue, it offers
 * open or update for a stale one, or it starts ModaleDownload. Opening runs
 * performBackgroundLoadDoc, which parses the catalogue's XML table of contents off the UI thread
 * and then starts PdfViewerActivity. Results from the download, login, cart and reader screens
 * come back through onActivityResult and usually trigger a new list request. listaCataloghi, the
 * isLoading tap guard and the single activityIndicator dialog are shared by all these paths, and
 * StopActivityInd resets the last two.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.androidquery.AQuery;

import it.raldenia.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.CMDocumentReference;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.PDFDocument.TOC.ParserTOC;
import org.rennodex.drawable.DrawableManagerLazyLoad;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.CataloghiManager;
import org.rennodex.protocollo.CataloghiManagerDelelegate;
import org.lanreren.djvudroid.DjvuViewerActivity;
import org.lanreren.pdfdroid.PdfViewerActivity;

public class LFCatalogueActivity extends Activity implements CataloghiManagerDelelegate,AxRichiestaManagerDelegate, ModaleLoginDelegate
{
	private static final int ID_UP = 1;
	private static final int ID_DOWN = 2;
	private static final int ID_SEARCH = 3;
    private static final int ID_INFO = 4;
    private static final int ID_ERASE = 5;
    private static final int ID_OK = 6;
    /**
     * ID_DELETE, ID_APRI and ID_UPDATE are the action ids that the popover listeners below compare
     * against the actionId they receive.
     */
    private static final int ID_DELETE = 7;
    private static final int ID_APRI = 9;
    private static final int ID_UPDATE = 10;
    
    /**
     * The page holds two rows, so the per-page count is twice the per-row (MEZZI) count: 6 and 3
     * in portrait, 8 and 4 in landscape. updateListCatalog derives a cover's page from the first
     * count and its column from the second.
     */
    public static int NUM_CATALOGHI_PER_PAGINA = 6;
    public static int NUM_CATALOGHI_PER_PAGINA_LANSCAPE = 8;
    
    public static int NUM_CATALOGHI_PER_PAGINA_MEZZI = 3;
    public static int NUM_CATALOGHI_PER_PAGINA_MEZZI_LANDSCAPE = 4;
    
    /**
     * This is a base cover width in pixels. updateListCatalog widens it by 10% and then shrinks it
     * one pixel at a time until a row fits the scroll view.
     */
    public static int LARGHEZZA_CATALOGO = 245;
    public static int LARGHEZZA_CATALOGO_LANDSCAPE = 245;
    
    /**
     * Cover height divided by width in portrait: a 269-pixel-wide cover is (int)(269*1.41428) =
     * 380 pixels tall. Landscape layout uses 1 instead, giving square covers.
     */
    public static float RAP_LARGEZZA_ALTEZZ_CAT = 1.41428f;
    static int TAG_ID_IMAGEDOC = 0;
    static int TAG_ID_DOC = 1;
    /**
     * This offset is added to the list index in each cover's TAG_ID_IMG tag. The click handler
     * uses that tag directly as an index into listaCataloghi, which only works while the offset is
     * 0.
     */
    static int TAG_START_IMAGEDOC = 0;
    
    ProgressDialog activityIndicator;
    /**
     * Guards cover taps while a catalogue is opening or a download screen is starting. onCreate
     * sets it to false before any listener can run, because the click handler unboxes it. It is
     * set true on a tap and cleared by StopActivityInd.
     */
    Boolean isLoading;
    
    private ArrayList<CMDocumentReference> listaCataloghi;
    
    final private static HashMap<String, Class<? extends Activity>> extensionToActivity = new HashMap<String, Class<? extends Activity>>();
    Boolean isInCatalog = false;
    
    private String test_debug_cat = "test_debug";
    
    /**
     * Set by onLowMemory. Once true, onKeyDown lets Back take its default action instead of moving
     * the task to the background.
     */
    Boolean memoriaPiena = false;
    private String codiceMemoSelezionata;
    
    static {
        extensionToActivity.put("pdf", PdfViewerActivity.class);
        extensionToActivity.put("djvu", DjvuViewerActivity.class);
        extensionToActivity.put("djv", DjvuViewerActivity.class);
    }
    
    /**
     * These hold the measured size of the horizontal scroll view from the last layout pass. Each
     * cover's x position is computed as a whole multiple of widthScroll per page.
     */
    static int widthScroll = 0;
    static int heghtScroll = 0;
    
	/**
	 * Needs setContentView to have run first, since every view is looked up by id. It wires the
	 * toolbar and slide-menu buttons and sets their localized labels. Several slide-menu rows
	 * reuse the same listener objects as the toolbar buttons, so both entry points behave
	 * identically.
	 */
	void loadInconAndEvent()
	{
        ImageView imLogout = (ImageView) findViewById(R.id.bLogOut);
        imLogout.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                MostraLogin();
             }
        });
        
        ImageView imgReload = (ImageView)findViewById(R.id.reload);
        imgReload.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // When offline it shows a toast instead of the progress dialog, but the list
                // request below is sent either way. Its outcome arrives later in cataloghiManager.
                if(!CMUtils.checkInternetConnection(LFCatalogueActivity.this))
                {
                    CMUtils.URLCacheAlertWithMessageErroreReteTOAT(LFCatalogueActivity.this);
                }
                else
                {
                    ShowActivityInd();
                }
                CataloghiManager.GetManager(LFCatalogueActivity.this).updateListaCatalog(LFCatalogueActivity.this);
            }
        });
            
        ImageView imBtnCarrello = (ImageView)findViewById(R.id.buttonCartMainView);
        OnClickListener click_carrello = new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                if(!CMUtils.checkInternetConnection(LFCatalogueActivity.this))
                {
                    CMUtils.URLCacheAlertWithMessageErroreReteTOAT(LFCatalogueActivity.this);
                }
                else
                {
                    // startActivity returns at once, so the button is disabled only while the new
                    // screen is being launched. It is re-enabled immediately after.
                    v.startAnimation(AnimationUtils.loadAnimation(LFCatalogueActivity.this, R.anim.clicl_animation));
                    v.setEnabled(false);    
                    Intent intent = new Intent(LFCatalogueActivity.this, PaginaWebActivity.class);
                    intent.putExtra("url",CMUtils.getURLCarrello());
                    intent.putExtra("title",CMLocalizedString.get("Carrello"));
                    startActivity(intent);  
                    v.setEnabled(true);                 
                }
                     
            }
        };
        imBtnCarrello.setOnClickListener(click_carrello);
        
        ImageView imBtnB2B = (ImageView)findViewById(R.id.buttonB2B);
        imBtnB2B.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // abilito test
                Boolean aperturaDebug = false;
                if(aperturaDebug)
                {
            
                    openCatalog(test_debug_cat,null,"CAT DI DEBUG");
                }
                else
                {
                
                    if(!CMUtils.checkInternetConnection(LFCatalogueActivity.this))
                    {
                        CMUtils.URLCacheAlertWithMessageErroreReteTOAT(LFCatalogueActivity.this);
                    }
                    else
                    {
                        v.startAnimation(AnimationUtils.loadAnimation(LFCatalogueActivity.this, R.anim.clicl_animation));
                        v.setEnabled(false);
                        MostraB2B();
                        v.setEnabled(true);
                    }
                }
             }
        });
        
        
        ImageView imButNotes = (ImageView)findViewById(R.id.buttonNotes);
        imButNotes.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(LFCatalogueActivity.this, R.anim.clicl_animation));
                v.setEnabled(false);
                ApriMemo();
                v.setEnabled(true);
            
            }
        });
        
        
        ImageView imB2BImmagine = (ImageView)findViewById(R.id.bB2BImmagine);
        OnClickListener click_B2B = new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                if(!CMUtils.checkInternetConnection(LFCatalogueActivity.this))
                {
                    CMUtils.URLCacheAlertWithMessageErroreReteTOAT(LFCatalogueActivity.this);
                }
                else
                {
                    v.startAnimation(AnimationUtils.loadAnimation(LFCatalogueActivity.this, R.anim.clicl_animation));
                    v.setEnabled(false);
                    MostraB2B();
                    v.setEnabled(true);
                }
                
             }
        };
        imB2BImmagine.setOnClickListener(click_B2B);
        
        // The slider starts disabled. After each toggle of the menu button its enabled state is
        // flipped, so enabled and disabled alternate in step with the toggles.
        final SlideHolder slider= (SlideHolder) findViewById(R.id.mainSlider);
        slider.setEnabled(false);
        ImageView imButtonSlider = (ImageView)findViewById(R.id.buttonSlider);
        imButtonSlider.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {   
                v.startAnimation(AnimationUtils.loadAnimation(LFCatalogueActivity.this, R.anim.clicl_animation));
                v.setEnabled(false);
                slider.toggle();
                v.setEnabled(true);
                slider.setEnabled(!slider.isEnabled());
             }
        });    
        
        LinearLayout lay1= (LinearLayout)findViewById(R.id.bLayVecchiCataloghi);
        lay1.setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                v.startAnimation(AnimationUtils.loadAnimation(LFCatalogueActivity.this, R.anim.clicl_animation));
                v.setEnabled(false);    

                // Switches to LFMiniCatalogueActivity and then finishes this activity, so Back
                // from the new screen does not return here.
                ApriNuiviCataloghi();
                v.setEnabled(true); 
                finish();
             }
        });
        
        // These slide-menu rows share the toolbar's cart and web-shop listeners, including the
        // same connectivity check.
        LinearLayout lay2 = (LinearLayout)findViewById(R.id.bLayCarrelloSlider);
        lay2.setOnClickListener(click_carrello);
        
        LinearLayout lay3 = (LinearLayout)findViewById(R.id.bLayInternetShopSlider);
        lay3.setOnClickListener(click_B2B);
        
        //labelCarrello
        TextView txt = (TextView)findViewById(R.id.labelCarrello);
        txt.setText(CMLocalizedString.get("Carrello"));
        
        TextView txt2 = (TextView)findViewById(R.id.labelVecchiCataloghi);
        TextView txt3 = (TextView)findViewById(R.id.label_vecchiCat);
        
        TextView txtTitolo = (TextView)findViewById(R.id.labelTitMenu);
        txtTitolo.setText(CMLocalizedString.get("Menu"));
        
        txt2.setText(CMLocalizedString.get("Internet Shop"));
        txt3.setText(CMLocalizedString.get("Cataloghi"));
	}
	
	protected void ApriNuiviCataloghi()
	{
	    Intent intent = new Intent(this, LFMiniCatalogueActivity.class);
        startActivity(intent);
	    
	}
	
	/**
	 * CartActivity is started for a result under R.id.idCarrelloActivity. onActivityResult can
	 * reopen a catalogue from the "catalogo" and "codice" extras it returns.
	 */
	private void ApriMemo() 
	{
	    Intent intent = new Intent(this, CartActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, R.id.idCarrelloActivity);
	}
	
	void ShowActivityInd()
	{
		 // Shows a blank progress dialog that cannot be cancelled. It is paired with
		 // StopActivityInd, which every completion path and the pause, stop and destroy callbacks
		 // call.
		 activityIndicator = ProgressDialog.show(this, "", "");
		 activityIndicator.setCancelable(false);
	}
	
	 /**
	  * Runs on every return to the foreground, so the shelf is re-requested after each visit to
	  * another screen. When online, the dialog is shown and the list request is sent; its callback
	  * builds the shelf. When offline, updateListCatalog(null) redraws from whatever
	  * listaCataloghi already holds, which is nothing on a first start.
	  */
	 protected void onStart() 
	 {
		 CMUtils.isMiniCatogue = false;
		 
		 super.onStart();
		 CMDocumentReference.SetNullDoc();
		 
		//check connection
		 if (CMUtils.checkInternetConnection(LFCatalogueActivity.this))
		 {
		    ShowActivityInd();
		    CataloghiManager.GetManager(this).updateListaCatalog(this);
		 }
		 else
		 {
		    //carico in locale
		    updateListCatalog(null);
		 }
		 
		 // The logo URL is saved by a previous successful login response, so the logo can appear
		 // before this start's login check has answered.
		 if(!CMUtils.isNullOrEmpty(CMUtils.urlLogo))
		 {
		    ImageView imageLog = (ImageView)findViewById(R.id.mainImageLogo);
		    AQuery aq2 = new AQuery(imageLog);
		    aq2.image(CMUtils.urlLogo,true,true,0,0,null,-1);
		 }
	 }
	 
	 /**
	  * Fills the slide menu with one entry per macro code. The code is the first character of each
	  * inner map value, which has the shape "code-description". The first key of the outer map is
	  * skipped. An entry is added only when that first character is a digit and both the category
	  * description and the macro code have not been seen before, so the first category met for
	  * each code wins.
	  */
	 private void caricaSliderCategorie()
	 {
	     int HEIGH_SCROLL = 200;
	     int WIDH_IMAGE = 125;
	     int WIDH_IMAGE_MACRO = 136;
	     int SPAZIO_ITEM = 56;
	     
	     //tag
	     //per identificare tag
	     int TAG_BASE_SCROLL_MACRO_CAT = 5500;
	     
	     int i = 0;
	     
	     ArrayList<String> catInserite = new ArrayList<String>();
	     ArrayList<Integer> macroInserite = new ArrayList<Integer>();
	     for(String s : Data.listaSettoriXMacrosettoreInversa.keySet())
	     {
	         
	        i++;
	        
	        //salto il primo
	        if(i>1)
	        {
    	        HashMap<String,String> desCatDic = (HashMap<String,String>) Data.listaSettoriXMacrosettoreInversa.get(s);
    	        String desCat = desCatDic.keySet().iterator().next();
    	        // Only one character is taken, so codes are single digits. For example, the value
    	        // "3-Tools" gives the code "3".
    	        String codiceMacroString = desCatDic.get(desCat).toString().substring(0, 1);
    	        
    	        if(!catInserite.contains(desCat) && Character.isDigit(codiceMacroString.charAt(0)))
    	        {
    	            
    	            String desMacro = "";
    	            
    	            // The macro description is set only when splitting on "-" gives exactly two
    	            // parts. "3-Tools" gives "Tools"; "3-Hand-Tools" gives an empty label.
    	            String[] arrayDes = desCatDic.get(desCat).split("-");
    	            if(arrayDes.length == 2)
    	            {
    	                desMacro = arrayDes[1];
    	            }
    	            
                    //carico
                    catInserite.add(desCat);
                    // codiceMacroString is already known to start with a digit, so parseInt here
                    // cannot fail.
                    int codiceMacro = Integer.parseInt(codiceMacroString);
                    if(!macroInserite.contains(codiceMacro))
                    {
                        macroInserite.add(codiceMacro);
                        addImageSettore(s,HEIGH_SCROLL,desCat,WIDH_IMAGE,SPAZIO_ITEM,TAG_BASE_SCROLL_MACRO_CAT,codiceMacroString,null,WIDH_IMAGE_MACRO,codiceMacro,0,desMacro);
                    }
    	        }
	        }
	     }
	 }
	
	 /**
	  * Of its parameters, only codiceMacro, DesMacro and numeroMAcroCategorie affect anything. A
	  * code greater than zero adds a slider entry and returns the count plus one; code 0 adds
	  * nothing and returns the count unchanged.
	  */
	 private int addImageSettore(String s, int HEIGH_SCROLL, String desCat, int WIDH_IMAGE, int sPAZIO_ITEM,
            int TAG_BASE_SCROLL_MACRO_CAT, String codiceMacroString, HashMap<String, Object> numCatXMacroCat,
            int WIDH_IMAGE_MACRO, int codiceMacro, int numeroMAcroCategorie,String DesMacro) 
    {
	     
    if(codiceMacro >0)
        {
                    //immagine macro
                    numeroMAcroCategorie++;
                    
                    caricaMacroInSlider(DesMacro,codiceMacro+"");
        }
        
        return numeroMAcroCategorie;
        
     }
	 
	 /**
	  * Builds one slide-menu row: a 42 by 42 icon and a bold grey label, with the macro code
	  * stored in the row's TAG_ID_CAT tag. A tap on the row reads that tag back to open the detail
	  * list for the code.
	  */
	 private void caricaMacroInSlider(String desCat,String codiceMacroString)
	 {
	     
	        //slider
            LinearLayout linearLaySlider = (LinearLayout)findViewById(R.id.linearLayMacroSlider);
	     
	        LinearLayout laySliderMacro = new LinearLayout(this);
	        laySliderMacro.setTag(R.id.TAG_ID_CAT,codiceMacroString);
            LinearLayout.LayoutParams adaptLayout3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
            laySliderMacro.setLayoutParams(adaptLayout3);
                    
            ImageView image = new ImageView(this);
            LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(42, 42);          
            p5.leftMargin = 5;
            p5.rightMargin = 20;
            p5.topMargin = 15;
            image.setLayoutParams(p5);
            
            laySliderMacro.addView(image);
            
            AQuery aq = new AQuery(image);
            // The icon URL comes from urlBaseImmagini by replacing "xxxx.gif" with "th" + code +
            // ".png", so code 3 requests "th3.png" at the same location.
            aq.image(CMUtils.urlBaseImmagini.replace("xxxx.gif", "th"+codiceMacroString+".png"), true, true); 
            
            linearLaySlider.addView(laySliderMacro);
             
            TextView label = new TextView(this);
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT ,LinearLayout.LayoutParams.WRAP_CONTENT);
            p3.topMargin = 18;
            label.setLayoutParams(p3);
            label.setTextSize(18);
            label.setTextColor(Color.rgb(81, 81, 81));
	        label.setText(desCat);
	        // Any exception from setting the bold typeface is discarded, and the label keeps its
	        // default style.
	        try
	        {
	            label.setTypeface(null, Typeface.BOLD);
            }
            catch (Exception e) 
	        {
            }
	        
	        laySliderMacro.addView(label);
	        
	         final String titolo = desCat;
	         OnClickListener clickListenerTapMacro = new OnClickListener() 
	         {
                    @Override
                    public void onClick(View v) 
                    {
                        v.startAnimation(AnimationUtils.loadAnimation(LFCatalogueActivity.this, R.anim.clicl_animation));
                        v.setEnabled(false);
                        String tagCategoria =  (String)v.getTag(R.id.TAG_ID_CAT);
                        Intent intent = new Intent(LFCatalogueActivity.this,ListaDettaglioMacroSettoriActivity.class);
                        intent.putExtra("codicesettore",tagCategoria);
                        intent.putExtra("layoutId",R.layout.act_detail_macro_settore);
                        intent.putExtra("title",titolo);

                        // The request code is a layout id. onActivityResult has no branch for it,
                        // so whatever result this screen returns is not acted on.
                        LFCatalogueActivity.this.startActivityForResult(intent,R.layout.act_detail_macro_settore);
                        v.setEnabled(true);
                    }
           };
	        
           laySliderMacro.setOnClickListener(clickListenerTapMacro);
	 }
	 
	 protected void onStop() {
		 super.onStop();
		 // Dismisses the dialog and clears isLoading once the activity is hidden, so covers
		 // respond to taps again when it returns.
		 StopActivityInd();
	 }
	
	 void StopActivityInd()
	 {
		// The null check makes repeated calls harmless, which matters because callbacks, finally
		// blocks and lifecycle methods all call this, often more than once for one operation.
		if(activityIndicator != null)
		{
			activityIndicator.cancel();
			activityIndicator.dismiss();
			activityIndicator = null;
		}
		
		isLoading = false;
	 }
	 
	
	 
     /** Called when the activity is first created. */
	 @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        isLoading = false;
        // Android requires requestWindowFeature to run before setContentView, and setFeatureInt
        // can only apply the custom title layout after the content is set. Reordering these calls
        // breaks the title bar.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lftitlebar);
        
        // Loads the saved user, language and company into CMUtils before anything reads them.
        // loadInconAndEvent, impostaImgTabCat and the login check below all depend on these
        // values.
        CMUtils.loadPreference(this);
        //init
        loadInconAndEvent();
        
        try
        {
            
            impostaImgTabCat();
      
            
            // Downloads are stored in the app-private "Documents" directory. It must be set before
            // any download or any local lookup made through CMDownloadManager.
            CMDownloadManager.setAppFolder(this.getDir("Documents", Context.MODE_PRIVATE)
                                                    .getAbsolutePath());
            
            getWindow().setFormat(PixelFormat.RGBA_8888);
            
            //user configurati?
            if(CMUtils.isNullOrEmpty(CMUtils.choosenUser))
            {
                // With no saved user, the login screen opens straight away. A successful result
                // reaches ModaleLoginDidLogin through onActivityResult.
                MostraLogin();
            }
            
            caricaSliderCategorie();
        }
        catch (Exception e) 
        {
            // Exceptions from this setup are only printed to standard error, so a failure leaves
            // the screen partly initialized without telling the user.
            if(e!=null)
            {
                System.err.println("Error: " + e.getMessage());   
            }
        }
        
        
        
    }
    
    /**
     * Selects the catalogue and web-shop tab images from the current language and company. It is
     * called again after login because both values can change.
     */
    private void impostaImgTabCat() 
    {
        ImageView  imView = (ImageView)findViewById(R.id.imageCataloghi);
        imView.setImageResource(GetImgBgCataloghi());
        
        ImageView  imView1 = (ImageView)findViewById(R.id.bB2BImmagine);
        imView1.setImageResource(GetImgBgB2B());
    }

    /**
     * The popover is built fresh for each tap, and the caller sets tagString to the catalogue id
     * before showing it. Apri opens the existing local copy. Update deletes the local copy, clears
     * the cached cover and starts a fresh download.
     */
    private QuickAction createPopoverUpdate()
    {
        final QuickAction quickActionUpdate; 
        
        ActionItem apriitem = new ActionItem(ID_APRI, CMLocalizedString.get("Apri"), null);
        apriitem.setBackGroundDrawable(getResources().getDrawable(R.drawable.sfondologin));
        
        ActionItem updateItem = new ActionItem(ID_UPDATE, CMLocalizedString.get("Update"), null);
        updateItem.setBackGroundDrawable(getResources().getDrawable(R.drawable.sfondologin));
        
        quickActionUpdate	= new QuickAction(this, QuickAction.VERTICAL);
        quickActionUpdate.addActionItem(apriitem);
        quickActionUpdate.addActionItem(updateItem);
        
        quickActionUpdate.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
        {			
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) 
                    {
                        if(actionId == ID_APRI)
                        {
                            openCatalog(quickActionUpdate.tagString,null,null);
                        } 
                        else if (actionId == ID_UPDATE) 
                        {
                            // Every list entry whose idCatalogo matches is processed, not only the
                            // first one.
                            String cat = quickActionUpdate.tagString;
                            CMDownloadManager.deleteCatalog(cat);
                            //ri scarico immagine
                            
                            for(CMDocumentReference doc : listaCataloghi)
                            {
                                if(doc.idCatalogo.equals(cat))
                                {
                                    doc.imageDownload = null;
                                    // The download takes its name, description and URL from
                                    // idNuovoCatalogo, not from the entry's own idCatalogo. With
                                    // isupdate true, downloadCatalogue never reads the view, so no
                                    // cover image travels with the request.
                                    downloadCatalogue((ImageView)quickActionUpdate.getViewParent(),doc.idNuovoCatalogo.nome, doc.idNuovoCatalogo.getDes(), doc.idNuovoCatalogo.urlPag,true);
                                    
                                    // The entry is marked current as soon as the download screen
                                    // starts. It does not wait for the download to finish.
                                    doc.isToUpdate = false;
                                }
                                
                            }
                        } 
                        }
        });
                
        quickActionUpdate.setOnDismissListener(new QuickAction.OnDismissListener() 
        {			
                    @Override
                    public void onDismiss() 
                    {
                    }
        });
        
        
        return quickActionUpdate;
    
    }
     
    
    private QuickAction createPopoverElimina()
    {
        // Builds a delete-only popover. tagString is set to the catalogue id on a long press of a
        // locally stored cover.
        ActionItem deleteItem   = new ActionItem(ID_DELETE, CMLocalizedString.get("Elimina"), getResources().getDrawable(R.drawable.deletebutton));
        
        final QuickAction quickAction	= new QuickAction(this, QuickAction.VERTICAL);
        
        quickAction.addActionItem(deleteItem);
        
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
        {			
                    @Override
                    public void onItemClick(QuickAction source, int pos, int actionId) 
                    {
                        
                        quickAction.getActionItem(pos);
                        
                        if(actionId == ID_DELETE)
                        {
                            CMDownloadManager.deleteCatalog(quickAction.tagString);
                            // Reuses the post-login refresh to request the list again, so the
                            // shelf is rebuilt and the deleted catalogue shows its download state.
                            ModaleLoginDidLogin();
                        
                        } 
                        }
        });
        
                
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() 
        {			
                    @Override
                    public void onDismiss() 
                    {
                    }
        });
        
        return quickAction;
    }

    public static void updateLanguage(Context ctx, String lang) 
    {
        Locale locale = new Locale(lang); //Set new local
        // Changes both the JVM default Locale and the configuration of the given context's
        // resources, so later string and resource lookups through that context use the new
        // language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        ctx.getResources().updateConfiguration(config, null);
    }
    
    
  //*******************************************************************//
 // Delegate Responce
//*******************************************************************//

    @Override
    public void cataloghiManager(CataloghiManager catManager,ArrayList<CMDocumentReference> arrayCataloghi, Boolean isUpdate,	String errors, int errorCod) 
    {
        // Two cases rebuild the shelf here: an update, even one with a null list, and any
        // non-empty list. Only an update also triggers a login check, whose answer arrives in
        // AxRichiesteManagerDidEnd or AxRichiesteManagerDidFailWithErrorMessage.
        if(isUpdate || (arrayCataloghi!=null && arrayCataloghi.size() > 0))
        {
                 updateListCatalog(arrayCataloghi);
                 
                 if (isUpdate) 
                 {
                    AxRichiestaManager.manager.checkLoginWithDelegate(this);
                }
            }
            
            if (errorCod != 0) 
            {
                 // Error code 2 means a login failure, and it always ends on the login screen.
                 // When the server sends no text, the generic credentials message appears only if
                 // a user was already configured; a first run with no user goes to login without a
                 // message.
                 if(errorCod==2) // login
                 {
                    if (errors!=null)
                    {
                    CMUtils.URLCacheAlertWithMessageTOAT(errors,this);
                    }
                    else
                    {
                        if (!CMUtils.isNullOrEmpty(CMUtils.choosenUser))
                        {
                            CMUtils.URLCacheAlertWithMessageTOAT(CMLocalizedString.get("Utente o password non validi"),this);
                        }
                     
                    }
                    
                    MostraLogin();
                }
                else if(errorCod == -1) //rete non disponibile
                {
                    //carico tutto in locale
                    updateListCatalog(null);
                    // For the offline code -1, the shelf is redrawn from the current list before
                    // the toast is shown. For example, an empty, non-update result with code -1
                    // skips the first rebuild but still lands here.
                    CMUtils.URLCacheAlertWithMessageTOAT(CMLocalizedString.get("Rete non disponibile. Solo cataloghi salvati in locale"),this);
                }
                else
                {
                    CMUtils.URLCacheAlertWithMessage(errors, getApplicationContext());
                }
                
                 
            }
            else    //tutto ok, stop indicator
            {
                // Only error code 0 stops the dialog here. The error paths rely on
                // updateListCatalog's finally block or on the pause caused by the new screen.
                StopActivityInd();
            }
        }
    
   

//*******************************************************************//
 //end Delegate Responce
//*******************************************************************//

	
    private void updateListCatalog(ArrayList<CMDocumentReference> array)
	{
	     // Lays the covers out on a RelativeLayout inside the horizontal scroll view. Each page is
	     // one scroll-view width wide and holds two rows. A non-null array replaces listaCataloghi
	     // and rebuilds every view. A null array keeps the existing views and only refreshes their
	     // download overlays. The finally block stops the dialog on every exit, including the
	     // early return.
	     try 
	     {

	     int starty = 60;

         int numCataPerPagina = NUM_CATALOGHI_PER_PAGINA;
         int numCataPerPaginaMezzi = NUM_CATALOGHI_PER_PAGINA_MEZZI;
         
          // 245 plus 10% truncates to 269 pixels before any fitting to the screen width.
          int larghezzaCat = (int)(LARGHEZZA_CATALOGO+LARGHEZZA_CATALOGO*0.1);
	        
	      final Resources dRes = this.getResources();
	      final int orientation = dRes.getConfiguration().orientation;
	      
	      HorizontalScrollView hView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
	      
	      float rapAltezzaLarghezza = RAP_LARGEZZA_ALTEZZ_CAT;
	      
	      widthScroll = hView.getWidth();
	      heghtScroll = hView.getHeight();
	      
	      // Before the first layout pass the scroll view measures 0. In that case the list is
	      // requested again so a later callback can lay out with real sizes. The finally block
	      // still dismisses the dialog before that answer arrives.
	      if(widthScroll<=0 || heghtScroll<=0)
	      {
              CataloghiManager.GetManager(this).updateListaCatalog(this);
              return;
	      }
	      
	      // Landscape moves the first row up, uses 8 covers per page and 4 per row, and makes
	      // covers square.
	      if(orientation==Configuration.ORIENTATION_LANDSCAPE)
	      {
	          starty = 10;
	          numCataPerPagina = NUM_CATALOGHI_PER_PAGINA_LANSCAPE;
	          numCataPerPaginaMezzi = NUM_CATALOGHI_PER_PAGINA_MEZZI_LANDSCAPE;
	          larghezzaCat = (int)(LARGHEZZA_CATALOGO_LANDSCAPE + LARGHEZZA_CATALOGO_LANDSCAPE * 0.1);
	          rapAltezzaLarghezza = 1;
	      }


	      // A null argument keeps the previous list. On the offline path at first start the list
	      // is still null, and numeroCataloghi becomes 0.
	      if(array != null)
	      {
	          listaCataloghi = array;
	      }
	      
	      
	      // se non entra riduco larghezza immagini;
	      while (larghezzaCat*numCataPerPaginaMezzi>=widthScroll) 
	      {
	          // Shrinks covers until a full row is narrower than the view. At width 720 in
	          // portrait, 269*3 = 807 is too wide, and the loop stops at 239 because 239*3 = 717 <
	          // 720 while 240*3 = 720 is not less.
	          larghezzaCat--;
	      }
	      
	      RelativeLayout scrolView = (RelativeLayout)findViewById(R.id.scrollView);
	      
	      if(array != null)
	      {
	          // Old views are cleared only when new ones will be created. On a null-array pass the
	          // existing covers are looked up by tag instead.
	          pulisciMemoriaImmagini(scrolView);
	      }
	          
	      int numeroCataloghi = listaCataloghi == null ? 0 : listaCataloghi.size();
	      
	      // The spare width is split into one more gap than there are columns. At width 1080 with
	      // 269-pixel covers, (1080 - 807) / 4 = 68. At width 720 with 239-pixel covers, (720 -
	      // 717) / 4 truncates to 0.
	      int xOffSett = (int)(widthScroll - larghezzaCat*numCataPerPaginaMezzi)/(numCataPerPaginaMezzi+1);
	      
	      if(xOffSett<0)
	      {
	           xOffSett = 1;
	      }
	      
	      for (int i = 0; i < numeroCataloghi; i++) 
	      { 
	          Bitmap image = null;
	          CMDocumentReference doc = listaCataloghi.get(i);
	          
	          // Stored locally means the old-style lookup returned a non-null path. This value
	          // decides whether the cover is fetched from the network or read from local storage.
	          Boolean docInLocale = (CMDownloadManager.isCatalogInLocaleOLD(doc.idCatalogo)!=null);
	          
	          ImageView imageView = null;
	          
	          if(array != null)
	          {
	              //.inflate parameters:
	              //      * 1. Pass the layout XML file which you want to inflate
	              //      * 2. Pass null as there are no views to attach this layout to(as we are creating new layout)
	              LayoutInflater inflater = getLayoutInflater();
	              // Inflating with a null parent returns the ImageView itself, with no layout
	              // params. The params are supplied by addView below.
	              imageView = (ImageView)inflater.inflate(R.layout.image_catalogue, null); 
	
	              // Catalogues that are missing or stale fetch the remote cover image lazily into
	              // the view, whatever image is set below.
	              if(!docInLocale || doc.isToUpdate) 
	              {
	                  if(array!=null && !array.isEmpty())
	                  {
	                    startIconDownload(listaCataloghi.get(i).imageUrl,imageView);
	                  }
	                
	              }
	                    
	              // A catalogue that is not local and has no cached image gets the loading
	              // placeholder. A local one takes its stored image, and if none exists it falls
	              // back to the network fetch.
	              if(doc.imageDownload == null && !docInLocale )
	              {
	                  if(array!=null)
	                  {
	                    image = BitmapFactory.decodeResource(getResources(), R.drawable.sfondocaricamento);
	                  }
	              }
	              else
	              {
	                  if(doc.imageDownload == null)
	                  {
	                    doc.imageDownload = CMDownloadManager.getDocImageDownload(doc.idCatalogo);
	                  }
	                  if(doc.imageDownload != null)
	                  {
	                    image = doc.imageDownload;
	                          
	                  }
	                  
	                  if(doc.imageDownload == null)
	                  {
	                    startIconDownload(listaCataloghi.get(i).imageUrl,imageView);
	                  }
	                                      
	              }
	              
	              // Two keyed tags tie the view to its entry. TAG_ID_IMG holds the list index used
	              // by the click handler. TAG_ID_CAT holds the catalogue id used by the long press
	              // and by lookups on later null-array passes.
	              imageView.setTag(R.id.TAG_ID_IMG, new Integer(TAG_START_IMAGEDOC  + i));
	              imageView.setTag(R.id.TAG_ID_CAT, doc.idCatalogo);
	                          
	              // x = page offset + column offset. In portrait at width 1080, index 7 is on page
	              // 7/6 = 1 and in column 7%3 = 1, so x = 1080 + (269 + 68) = 1417, and the left
	              // margin below adds another 68 to make 1485.
	              int x  = (i/numCataPerPagina)*widthScroll+ (i%numCataPerPaginaMezzi)*(larghezzaCat+xOffSett);
	              int y;
	              
	              // The second half of each page's indices goes to the second row. In portrait,
	              // index 4 has 4%6 = 4 ≥ 3, so it lands at y = (int)(269*1.41428 + 120) = 500,
	              // below a first row at y = 60.
	              if((i%numCataPerPagina)>=numCataPerPaginaMezzi)
	              {
	                  y = (int)(larghezzaCat*rapAltezzaLarghezza+starty*2);
	              }
	              else
	              {
	                  y = starty;
	              }
	              
	              RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(larghezzaCat,
	                          (int)(larghezzaCat*rapAltezzaLarghezza));
	              
	              params.leftMargin = x+xOffSett;
	
	              params.topMargin = y+5;
	
	              scrolView.addView(imageView, params);
	              // The entry keeps the bitmap chosen for this pass, or null, as its cached cover.
	              // That value decides the branch taken on the next rebuild.
	              doc.imageDownload = image;
	              
	              float density =getResources().getDisplayMetrics().density;
	              // The reflected copy uses a 4dp gap, which is 8 pixels at density 2.0.
	              int spacing = (int) (4 * density);
	              
	              if(image!= null)
	              {
	                  imageView.setImageBitmap(
	                                      ImageUtils.buildReflectedBitmap(image, spacing, 128, 0.2f));
	                  // Only the reflected copy built from the source bitmap is displayed, and the
	                  // source is then recycled to free its pixel memory.
	                  image.recycle();
	              }
	          
	              loadTapCatalogueEvent(imageView);
	      
	          }
	          
	          // On a null-array pass no view was created, so the cover already on screen is found
	          // by its catalogue-id tag. If none is found, updateStatoListaCatalogo receives null
	          // and draws no overlay.
	          if(imageView == null)
	          {
	              imageView = (ImageView)CMUtils.getViewWithTagInt(scrolView, doc.idCatalogo, R.id.TAG_ID_CAT);
	          }
	          
	          
	          // Runs for every entry on both kinds of pass, so download and update icons always
	          // reflect the current local state.
	          updateStatoListaCatalogo(imageView,i,false,scrolView);
	      }  
	   }
	   finally
	   {

           // Stops the dialog and clears isLoading on every path out of this method, including the
           // unmeasured early return and any exception.
           StopActivityInd();
	   }
	}
	
    /**
     * Releases every child of the covers layout and then empties it. Each child is cast to
     * ImageView, which holds for the covers and overlay icons this class adds. A null argument
     * means the layout is looked up by id, as onDestroy does.
     */
    private void pulisciMemoriaImmagini(RelativeLayout scrolView) 
    {
        try
        {
            if(scrolView == null)
            {
                scrolView = (RelativeLayout)findViewById(R.id.scrollView);
            }
            for(int i =0; i<scrolView.getChildCount();i++)
            {
                ImageView imageView = (ImageView)scrolView.getChildAt(i);
                imageView.setBackgroundDrawable(null);
                // Only a Bitmap stored as the view's unkeyed tag is recycled here. The keyed tags
                // set in updateListCatalog hold an index and an id, not bitmaps.
                Bitmap bmp =    (Bitmap)imageView.getTag();
                if(bmp != null)
                {
                    bmp.recycle();
                }
            }
            
            // The catch block only prints the error, so an exception part-way through the loop
            // skips this removal and leaves the old views in place.
            scrolView.removeAllViews();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * A catalogue that is local and not stale gets no decoration. Otherwise the cover is dimmed
     * and an icon is centred on it: download for a missing catalogue, update for a stale one. The
     * cover's RelativeLayout params must already be set, which they are after addView or a lookup
     * of an existing cover.
     */
    private void updateStatoListaCatalogo(ImageView imageView, int indiceCatalogo, boolean update,RelativeLayout scrollview) 
    {
        CMDocumentReference doc = listaCataloghi.get(indiceCatalogo);
        
        if(CMDownloadManager.isCatalogInLocale(doc.idCatalogo)!= null && ! doc.isToUpdate)
        {
            //catalogo scaricato
            int h = 0;
            h++;
        }
        else
        {
            //da scaricare
            if(imageView != null)
            {
                try
                {
                    // Any failure to set alpha is ignored, so the icon is still added.
                    imageView.setAlpha(0.3f);
                }
                catch (Exception e) {
                }
                
               
                ImageView imDownload = new ImageView(this);
                // One icon per catalogue: a refresh replaces the one it added before.
                scrollview.removeView(CMUtils.getViewWithTagInt(scrollview, "icona" + doc.idCatalogo, R.id.TAG_ID_CAT));
                imDownload.setTag(R.id.TAG_ID_CAT, "icona" + doc.idCatalogo);
                
             // Create layout params for the ImageView
                RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                                           RelativeLayout.LayoutParams.WRAP_CONTENT,
                                           RelativeLayout.LayoutParams.WRAP_CONTENT);
               
                // Set param properties
                RelativeLayout.LayoutParams parcat = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
                
                // The icon is placed from the cover's margins and size. A cover at left 405, top
                // 505 and 269 by 380 gets its icon at left 405 + 134 - 20 = 519 and top 505 + 190
                // = 695.
                par.leftMargin = parcat.leftMargin+parcat.width/2 -20 ;
                par.topMargin = parcat.topMargin+parcat.height/2 ;
                
                if(!doc.isToUpdate)
                {
                    imDownload.setImageResource(R.drawable.download);
                }
                else
                {
                    imDownload.setImageResource(R.drawable.updatebutton);
                }
                scrollview.addView(imDownload,par);
            }
            
        }
    }

    public void animateCatalog(ImageView view)
    {
        
    }
    
    
	/**
	 * Binds the tap and long-press handlers to one cover. Both read the view's tags, so
	 * updateListCatalog must set the tags before calling this.
	 */
	private void loadTapCatalogueEvent(ImageView imageView)
	{
        final ImageView imageViewCatalog =  imageView;
		imageView.setOnClickListener(new OnClickListener() 
                  {
						
                      @Override
                      public void onClick(View v) 
                      {
                          // Taps are ignored while an open or a download is already starting.
                          // StopActivityInd clears the flag when the catalogue has loaded or when
                          // the new screen pauses this activity.
                          if(!isLoading)
                          {
                              // The index tag equals the list position only while
                              // TAG_START_IMAGEDOC is 0 and listaCataloghi is the list the views
                              // were built from.
                              Integer idCat =  (Integer)v.getTag(R.id.TAG_ID_IMG);
                              
                              CMDocumentReference doc = listaCataloghi.get(idCat);
                              
                              // Stale covers skip the bounce because a popover appears instead.
                              if(!doc.isToUpdate)
                              {

                                      Animation b =AnimationUtils.loadAnimation(LFCatalogueActivity.this, R.anim.salta1);
                                      imageViewCatalog.startAnimation(b);
                              }
                              
                              String nomeCatologo = doc.idCatalogo;
                              // There are three outcomes: a local and stale catalogue gets the
                              // open-or-update popover, a local and current one opens, and
                              // anything else goes to the download screen.
                              if(CMDownloadManager.isCatalogInLocale(nomeCatologo)!=null)
                              {
                                  if(doc.isToUpdate)
                                  {
                                      final QuickAction quickAction = createPopoverUpdate();
                                      quickAction.tagString = doc.idCatalogo;
                                      quickAction.showAlcentro(imageViewCatalog);
                                      
                                  }
                                  else
                                  {
                                      // Set before the asynchronous open so a second tap cannot
                                      // start another load. The load task's finally block clears
                                      // it through StopActivityInd.
                                      isLoading = true;
                                      openCatalog(nomeCatologo,null, doc.descrizione);
                                  }
                                  
                              }
                              else
                              {
                                  // Set before the download screen starts. It is cleared when
                                  // onPause calls StopActivityInd as that screen covers this one.
                                  isLoading = true;
                                  downloadCatalogue(imageViewCatalog, doc.idCatalogo, doc.descrizione, doc.urlPdf,false);
                              }
                          }
						
                      }
                      
                  });
             
        imageView.setOnLongClickListener(new OnLongClickListener() 
                  {
                        @Override
                        public boolean onLongClick(View v) 
                        {
                            String idCat = (String)v.getTag(R.id.TAG_ID_CAT);
                            String path = CMDownloadManager.isCatalogInLocale(idCat);
                              // The delete popover appears only when a local path exists, so
                              // long-pressing a catalogue that was never downloaded does nothing
                              // visible.
                              if(!CMUtils.isNullOrEmpty(path))
                              {
                            
                                    final QuickAction quickAction = createPopoverElimina();
                                    quickAction.tagString = idCat;					
                                    quickAction.show(v);
                              }
                            // Returning true consumes the long press, so the tap handler does not
                            // also fire.
                            return true;
                        }
                  });
	}
	
	
    //********************************//
   // Delegates && Activity Results   //
  //******************************//    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        
        super.onActivityResult(requestCode, resultCode, intent);
         
        // After the download screen closes, the list is re-requested whatever its result code. A
        // cancelled download still refreshes the shelf.
        if(requestCode == R.id.modaleDownload)
        {
            try 
            {          
                CataloghiManager.GetManager(this).updateListaCatalog(this);
               
            } 
            catch (Exception ex) 
            {
                if(ex!=null)
                {
                    CMUtils.URLCacheAlertWithMessage(ex.getLocalizedMessage(), getApplicationContext());
                }
            }
            
        }
        else if(requestCode == R.id.idModaleLogin)
        {
            // Only a successful login refreshes the list and tab images. A cancelled login leaves
            // the screen as it was.
            if(resultCode == Activity.RESULT_OK)
            {
                ModaleLoginDidLogin();
            }
        
        }
        else if(requestCode == R.id.idCarrelloActivity)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                //ricarico catalogo
                try 
                {          
                    // The cart can ask for a catalogue to be reopened at a product code. It opens
                    // only when the "catalogo" extra names a catalogue that is present in local
                    // storage, and each matching local entry calls openCatalog once.
                    String idCatalgo = intent.getStringExtra("catalogo");
                    String idCodice = intent.getStringExtra("codice");
                    int pagina = intent.getIntExtra("pagina",0);
                    
                    if(!CMUtils.isNullOrEmpty(idCatalgo) && !CMUtils.isNullOrEmpty(idCatalgo))
                    {
                        ArrayList<CMDocumentReference> doc = CMDownloadManager.getLocalCatalog();
                        for(CMDocumentReference cmDocumentReference : doc)
                        {
                            if (cmDocumentReference.idCatalogo.equals(idCatalgo))
                            {
                                openCatalog(idCatalgo,idCodice,null);
                            }
                        }
                    }
                    
                   
                } 
                catch (Exception ex) 
                {
                    if(ex!=null)
                    {
                        CMUtils.URLCacheAlertWithMessage(ex.getLocalizedMessage(), getApplicationContext());
                    }
                }
            }
        }
        
        else if(requestCode == R.id.idPdfReaderActivity)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                //ricarico catalogo
                try 
                {          
                    // The reader returns the same extras as the cart, so finishing the reader with
                    // RESULT_OK can reopen a catalogue at the returned code through the same
                    // local-storage check.
                    String idCatalgo = intent.getStringExtra("catalogo");
                    String idCodice = intent.getStringExtra("codice");
                    int pagina = intent.getIntExtra("pagina",0);
                    
                    if(!CMUtils.isNullOrEmpty(idCatalgo) && !CMUtils.isNullOrEmpty(idCatalgo))
                    {
                        ArrayList<CMDocumentReference> doc = CMDownloadManager.getLocalCatalog();
                        for(CMDocumentReference cmDocumentReference : doc)
                        {
                            if (cmDocumentReference.idCatalogo.equals(idCatalgo))
                            {
                                openCatalog(idCatalgo,idCodice,null);
                            }
                        }
                    }
                    
                   
                } 
                catch (Exception ex) 
                {
                    if(ex!=null)
                    {
                        CMUtils.URLCacheAlertWithMessage(ex.getLocalizedMessage(), getApplicationContext());
                    }
                }
            }
        }
    }
	
	/**
	 * Marks the activity as inside a catalogue and checks that a non-debug catalogue has a local
	 * directory. It then hands the parsing to performBackgroundLoadDoc. A missing directory shows
	 * the localized error as an alert, and no task starts.
	 */
	protected void openCatalog(String idCatalog,String code,String des) 
	{

	    isInCatalog = true;
	    
	    //recupero path
	    CMDownloadManager.getPdfPath(idCatalog);
	    
	    try 
	    { 
	        if(!idCatalog.equals(test_debug_cat))
            {
                String idDir = CMDownloadManager.isCatalogInLocale(idCatalog);

                if(CMUtils.isNullOrEmpty(idDir))
                {
                    throw new Exception(CMLocalizedString.get("Documento non trovato o corrotto"));
                }
            }
	        
	         // Each call creates a new task, because an AsyncTask instance can only be executed
	         // once.
	         performBackgroundLoadDoc docAsync = new performBackgroundLoadDoc(idCatalog,code,des);
	         docAsync.execute();
	    }
	    catch (Exception e) 
	    {
	        CMUtils.URLCacheAlertWithMessage(e.toString(),this);
        }
	}
	
	/**
	 * Parses the catalogue's XML table of contents in doInBackground and then opens the PDF on the
	 * UI thread. Errors from the background step are carried over in errorString and raised again
	 * in onPostExecute so the user sees them.
	 */
	private class performBackgroundLoadDoc extends AsyncTask<Void, Void, Void>
	{
	    String errorString = null ;
	    private String xmlFile; 
	    String idCatalog ;
        String code ;
        String des;
	    
	    public performBackgroundLoadDoc(String idCatalog,String cod,String des) 
	    {
	        this.idCatalog = idCatalog;
	        this.code = cod;
            this.des = des;
        }
	    
	    /**
	     * Runs on the UI thread before the background work, so the dialog is already showing while
	     * the XML is parsed.
	     */
	    protected void onPreExecute()
	    {  LFCatalogueActivity.this.ShowActivityInd(); }
	    
	    @Override
	    protected void onPostExecute(final Void unused) 
	    {
	        try 
	        {
	            // A background failure becomes an exception here, which skips showDocument and
	            // ends in the toast below.
	            if(!CMUtils.isNullOrEmpty(errorString))
               {
                   throw new Exception(errorString);
               }
               String catPathString = CMDownloadManager.getPdfPath(idCatalog);
               // The debug catalogue's PDF is read from Downloads/test_debug/test_debug.pdf
               // instead of the path CMDownloadManager returns.
               if(idCatalog.equals(test_debug_cat))
               {
                   //test_debug
                   catPathString =    Environment.getExternalStoragePublicDirectory(
                                         Environment.DIRECTORY_DOWNLOADS) + "/test_debug/test_debug.pdf";
                   
               }
    
               showDocument(Uri.fromFile(new File(catPathString)),code,0,idCatalog,des);
            } 
	        catch (Exception e) 
	        {
	            CMUtils.URLCacheAlertWithMessageTOAT(e.toString(),LFCatalogueActivity.this);	            
	        }
	        finally
	        {
	            // Stops the dialog and clears isLoading whether the document opened or an error
	            // toast was shown.
	            LFCatalogueActivity.this.StopActivityInd();
	        }
	    }
	    
	    /**
	     * Throws when the catalogue has no local directory. The debug id always uses the
	     * Downloads/test_debug directory instead.
	     */
	    void initWithPDF(String idDocumento, String xmlfileDoc, String descrizione) throws Exception 
        {
            String idDir = CMDownloadManager.isCatalogInLocale(idDocumento);
            
            if(test_debug_cat.equals(idDocumento))
            {
                idDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + "/"+ test_debug_cat;
            }
            
            if(CMUtils.isNullOrEmpty(idDir))
            {
                throw new Exception(CMLocalizedString.get("Documento non trovato o corrotto"));
            }
            
            CMDownloadManager.getPdfPath(idDocumento);
            
            // The table-of-contents file is chosen by the current language. For example, language
            // "it" in directory D gives D/config_it.xml.
            this.xmlFile = idDir+File.separatorChar+"config_"+CMUtils.choosenLFLanguage+".xml";
            
            ParserTOC.getDocReferenceFromXmlSAX(xmlFile,idDocumento);

        }

        @Override
	    protected Void doInBackground(Void... params) {
	        
	        try 
	        {
	            // Exceptions are caught here rather than on the UI thread. Only their text
	            // survives, in errorString.
	            initWithPDF(idCatalog,code, des);
            }
	        catch (Exception e) {
	            errorString = e.toString();
	            e.printStackTrace();
	        }
	        
	        return null;
	     }
	 }

	/**
	 * Always launches PdfViewerActivity explicitly, with the file Uri as data and the catalogue
	 * id, code, page and description as extras. The reader's result returns under
	 * R.id.idPdfReaderActivity.
	 */
	public void showDocument( Uri uri,String code, int page, String idCatalalogue, String des) 
	{
	   
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        String uriString = uri.toString();
        uriString.substring(uriString.lastIndexOf('.') + 1);
        intent.setClass(this, PdfViewerActivity.class);
        
        intent.putExtra("code", code);
        intent.putExtra("page", page);
        intent.putExtra("idCatalalogue", idCatalalogue);
        intent.putExtra("descrizione", des);
        
        startActivityForResult(intent,R.id.idPdfReaderActivity);
    }
	
	/**
	 * The dialog is dismissed before the activity pauses. This also resets isLoading when a
	 * download or reader screen takes over.
	 */
	protected void onPause() {
	    StopActivityInd();
        super.onPause();
    };
	
	
	protected void onDestroy() {
	    StopActivityInd();
	    // A null argument makes pulisciMemoriaImmagini find the covers layout itself, then recycle
	    // and remove every cover view.
	    pulisciMemoriaImmagini(null);
        super.onDestroy();
    }
    //********************************//
   //End Delegates && Activity Results //
  //**********************************//    
    
    private void MostraB2B()
	{
       // Opens the web-shop URL in PaginaWebActivity. The title is the logged-in user name when
       // one is known, otherwise "B2B".
       Intent intent = new Intent(LFCatalogueActivity.this, PaginaWebActivity.class);
       intent.putExtra("url",CMUtils.URLB2B);
       if(!CMUtils.isNullOrEmpty(CMUtils.NomeUtente))
       {
           intent.putExtra("title",CMUtils.NomeUtente);
       }
       else
       {
           intent.putExtra("title","B2B");
       }
       startActivity(intent);
       
	}
    
	//Image 
	void setImageBackGround()
	{
   		switch (CMUtils.choosenAzienda) 
   		{
   		} 
   	}
	
	/**
	 * Picks the catalogue tab image by language: "it", "fr", "es" and "de" have their own images,
	 * and null or any other code such as "pt" falls back to the English one.
	 */
	public int GetImgBgCataloghi()
	{
        String currentLang = CMUtils.choosenLFLanguage;
        int res= R.drawable.b_cat_disp_en;
        if(currentLang!=null)
        {
	     if(currentLang.equals("it"))
	     {
	    	 res = R.drawable.b_cat_disp_it;
	     }
	     else if (!currentLang.equals("en"))
	     {
    		 if(currentLang.equals("fr"))
    		 {
    			 res = R.drawable.b_cat_disp_fr;
    		 }
    		 else if(currentLang.equals("es"))
    		 {
    			 res = R.drawable.b_cat_disp_es;
    		 }
    		 else if(currentLang.equals("de"))
    		 {
    			 res = R.drawable.b_cat_disp_de;
    		 }
	     }
        }    
        return res;
	}
	
	/**
	 * Picks the web-shop image by company code: 1 gives b2bfrancese, 2 and 3 give b2bspagnolo, and
	 * any other value keeps b2binglese.
	 */
	public int GetImgBgB2B()
	{
	    int res = R.drawable.b2binglese;
	    
	    switch (CMUtils.choosenAzienda) 
	    {
        case 1:
            res = R.drawable.b2bfrancese;
            break;
        case 2:
        case 3:
            res = R.drawable.b2bspagnolo;
            break;

        default:
            break;
        }
	    return res;
	}

	/**
	 * Picks a background by orientation and language. "it" keeps edicola. "en", "fr", "es" and
	 * "de" get their own image in the current orientation, and null or any other code gets the
	 * English one, because "it".equals(null) is false.
	 */
	public int GetImgBg()
	{
		 int res = R.drawable.edicola;
		 
		 int orientation = getResources().getConfiguration().orientation;
		 
		 	 if(orientation == Configuration.ORIENTATION_LANDSCAPE)
		 	 {
	     	  if (!"it".equals(CMUtils.choosenLFLanguage)) {
	     		 if ("en".equals(CMUtils.choosenLFLanguage))
	     			 res = R.drawable.inglese_landscape;
	     		 else if ("fr".equals(CMUtils.choosenLFLanguage))
	     			 res = R.drawable.francese_lanscape;
	     		 else if ("es".equals(CMUtils.choosenLFLanguage))
	     			 res = R.drawable.spagnolo_landscape;
	   	   		 else if ("de".equals(CMUtils.choosenLFLanguage))
	   	   			 res = R.drawable.tedesco_landscape;
	   	   		 else
	   	   	         res = R.drawable.inglese_landscape;
			   	   	
	   	     }	 	  
		 	 }
		 	 else
		 	 {
		 		 if (!"it".equals(CMUtils.choosenLFLanguage)) {
		 			 if ("en".equals(CMUtils.choosenLFLanguage))
			 			res = R.drawable.inglese_portrait;
			 		else if ("fr".equals(CMUtils.choosenLFLanguage))
			 			res = R.drawable.francese_portrait;
			 		else if ("es".equals(CMUtils.choosenLFLanguage))
			 			res = R.drawable.spagnolo_portrait;
			   		 else if ("de".equals(CMUtils.choosenLFLanguage))
			   	   			res = R.drawable.tedesco_portrait;
			   		 else
			   	         res = R.drawable.inglese_portrait;
			 		
		 		 }
		 	 }
		 	return res;
	}
	
	
    /**
     * Opens ModaleDownload for one catalogue, passing its name, description and a full URL made
     * from URLBASE plus the relative PDF path. The screen's result returns under
     * R.id.modaleDownload, which re-requests the list.
     */
    private void downloadCatalogue(ImageView imageView,String idCatalogo,String descrizione, String urlPdf, Boolean isupdate) 
    {
    	  
        Intent intent = new Intent(LFCatalogueActivity.this, ModaleDownload.class);
        intent.putExtra("nomeCatalogo", idCatalogo);
        intent.putExtra("descrizione",descrizione);
        intent.putExtra("url",CMUtils.URLBASE+urlPdf);
        
        // Only a first download sends a cover along. The update path passes no image and never
        // reads the view.
        if(!isupdate)
        {
            //prendo immagine
            Bitmap bmp =    (Bitmap)imageView.getTag();
            // If the view holds no Bitmap tag, the cover stored locally for this catalogue is
            // tried instead.
            if(bmp==null)
            {
                //provo ad aprire img locale
                bmp =    CMDownloadManager.getDocImageDownload(idCatalogo);
                
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] byteArray = null;
            
            // The cover travels as lossless PNG bytes. When neither source has an image, the
            // "image" extra is still set, to null.
            if(bmp!=null)
            {
                //passo img
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray(); 
                intent.putExtra("image", byteArray);
            }
            else
            {
                intent.putExtra("image", byteArray);
            }
        }
        
        startActivityForResult(intent,R.id.modaleDownload);
    }

 
    /**
     * Shows the given dialog before its empty background step and dismisses it in onPostExecute.
     * Both calls happen on the UI thread.
     */
    public class MyTask extends AsyncTask<Void, Void, Void> 
    {
         ProgressDialog progress; 

         public MyTask(ProgressDialog progress) {
             this.progress = progress;
         }

         @Override
         public void onPreExecute(){ progress.show(); }
         
         @Override
         protected Void doInBackground(Void... args)
         {
                 return null;
         }

         @Override
         public void onPostExecute(Void result)
         { progress.dismiss(); }

    }

    
         /**
          * A new DrawableManagerLazyLoad is created for each cover. The image is fetched on
          * another thread and set into the given view when it arrives.
          */
         private void startIconDownload(String imageURl,ImageView downloadImageView) 
         {
            DrawableManagerLazyLoad drawableManagerLazyLoad = new DrawableManagerLazyLoad();
            drawableManagerLazyLoad.fetchDrawableOnThread(imageURl,downloadImageView);
         }

         
        //MODALE LOGIN DELEGATI  
        @Override
        public void ModaleLoginDidLogin() 
        {
            
            // Runs after a successful login and after a delete. The list request's answer arrives
            // in cataloghiManager, and the tab images are refreshed for the possibly changed
            // language and company.
            try 
            {          
                CataloghiManager.GetManager(this).updateListaCatalog(this);
                impostaImgTabCat();
            } 
            catch (Exception ex) 
            {
                if(ex!=null)
                {
                    CMUtils.URLCacheAlertWithMessage(ex.getLocalizedMessage(), getApplicationContext());
                }
            }
            
        }
     
        /**
         * The login result arrives in onActivityResult under R.id.idModaleLogin, and only
         * RESULT_OK continues to ModaleLoginDidLogin.
         */
        private void MostraLogin()
        {
            Intent intent = new Intent(LFCatalogueActivity.this, ModaleLogin.class);
            startActivityForResult(intent,R.id.idModaleLogin);
        }
       
         void SaveLoginPref(Dialog customDialog)
         {
                 // Stores the dialog's user and password both in CMUtils, for immediate use, and
                 // in the "lfsettings" preferences under keys from string resources. commit writes
                 // the preferences synchronously before returning.
                 SharedPreferences settings =   getSharedPreferences(
                                         "lfsettings", MODE_PRIVATE);
                 SharedPreferences.Editor editor = settings.edit();
                 
                 final EditText tbLogin  = (EditText)customDialog.findViewById(R.id.tbLogin); 
                 final EditText tbPass  = (EditText)customDialog.findViewById(R.id.tbPassword); 

                 CMUtils.choosenUser = tbLogin.getText().toString();	     								 				 							 
                 CMUtils.passwd = tbPass.getText().toString();	     								 				 							 

                 editor.putString(LFCatalogueActivity.this.getString(R.string.prefUtente),tbLogin.getText().toString());
                 editor.putString(LFCatalogueActivity.this.getString(R.string.prefPasswd),tbPass.getText().toString());
                 
                 // Commit the edits!
                 editor.commit();

         }
         

         //delegato per richiesta
        @Override
        public void AxRichiesteManagerDidEnd(AxRisposta risposta) 
        {
            // The dialog stops for any response. Only a response with function 0 and outcome 0
            // updates the session. ritornoLista must then hold at least two items, since item 1 is
            // read without a size check. The user name is read only when there are more than two
            // items; otherwise the name on screen stays unchanged.
            StopActivityInd();        
            //Valori di ritorno
            //1.url Img
            //2.url carrello
            //3.nome utente
            
            //il login è andato a buon fine
            if(risposta.idFunzioneRichiesta==0 && risposta.codiceEsito==0)
            {
                
                //carico da chiamata
                CMUtils.setURLCarrello(String.valueOf(risposta.ritornoLista.get(1)));
                
                if(risposta.ritornoLista.size()>2)
                {
                    //retrieve name
                    String NomeUtente = String.valueOf(risposta.ritornoLista.get(2));
                    TextView tx =(TextView)findViewById(R.id.mainLabelNome);
                    tx.setText(NomeUtente);
                    CMUtils.NomeUtente = NomeUtente;
                }

                
                //urlImmagine
                
                String urlImmagine  = String.valueOf(risposta.ritornoLista.get(0));
                // The logo URL is saved so a later onStart can show the logo before the login
                // check answers.
                CMUtils.urlLogo = urlImmagine;
                
                CMUtils.SaveUrlLogo(this);
                
                ImageView imageLog = (ImageView)findViewById(R.id.mainImageLogo);
                AQuery aq2 = new AQuery(imageLog);
                aq2.image(urlImmagine,true,true,0,0,null,-1);
                   
            }
        }

        //risposta errore al tentativo di login
        @Override
        public void AxRichiesteManagerDidFailWithErrorMessage(String error,int codiceErrore) 
        {
            // A failed login check only stops the dialog. The shelf already drawn stays as it is.
            StopActivityInd();
        }

    ///*******************************////
   //End Delegates && Activity Results  //
  //*************************************// 

       
        @Override
        public void onLowMemory() {
        // Switches Back to its default handling from now on. See onKeyDown.
        memoriaPiena = true;
        }
        
   
        
	    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
           
          // Keys other than Back always get default handling. Back does too once low memory has
          // been reported, so the activity can finish instead of staying alive in the background.
          if(memoriaPiena  || (keyCode != KeyEvent.KEYCODE_BACK))
          {
              return super.onKeyDown(keyCode, event);
          }
         
          // back: l'app va in background
          moveTaskToBack(true);
          // Moving the task to the background keeps this activity and its loaded covers alive
          // instead of finishing it.
          return true;
          
        
        } 
 }
