/*
 * Holds app-wide mutable static settings: request endpoints, page names, session values,
 * preference keys and the last recorded location. It also builds a quarter-hour time list and
 * switches the UI locale. The language methods chain in order: changeLanguage picks the target,
 * setLanguage applies it to the resources and LANG_BASE, and SaveLang persists it in private
 * preferences.
 */
package org.rennodex.costanti;

import android.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CostantiFast {

    public static R.bool reloadVetrina;
	
	
	public static String currentXmlItem;
	public static String URL_InoltraRichiesta_ ="http://192.168.200.1:57826/mobile2/WrapperNet.aspx";
	public static String URL_InoltraRichiesta__ ="http://192.168.0.90:49490/mobile2/WrapperNet.aspx";
	public static String URL_InoltraRichiesta___ = "http://app.shop.example/mobile2/WrapperNet.aspx";
	public static String URL_InoltraRichiesta = "http://app.shop.example/mobile2/WrapperNet.aspx";
	public static String URL_InoltraRichiesta__lfb2b = "http://app.shop.example/mobile2/WrapperNet.aspx";
	public static String URL_InoltraRichiesta__mycomp = "http://192.168.0.90:49490/mobile2/WrapperNet.aspx";
	public static String URL_InoltraRichiesta__axt = "http://dev.vendor.example/mobile2/WrapperNet.aspx";
	
	
	public static String PAGINA_DETTAGLIO = "dettagli_articolo.mobi";
	public static String PAGINA_STATO_ORDINE = "statordine.mobi";
	public static String PAGINA_STATO_SPEZIONE = "statospedizione.mobi";
	
	/**
	 * Separator string placed between data fields when they are written to a file.
	 */
	public static String SEPATORE_DATI_FILE = "####__";
	public static String EMAILBASE = "";
	public static String LANG_BASE = "it";
	public static int MAX_RESULT_ITEM = 10;
	/**
	 * Cache lifetime is 10 * 60 = 600 seconds, that is ten minutes.
	 */
	public static long CACHE_DATI_IN_SECONDI = 10 * 60;
	public static String comuneSelezionatoString = ""; 
	
	public static int MIN_TIME_BW_UPDATES = 100000;
    /**
     * GPSUtils.checkUpdateLocation asks for an update only when the new position is more than this
     * many meters from ultima_loc_registrata.
     */
    public static int MIN_DISTANCE_CHANGE_FOR_UPDATES = 400; // meters
    public static int OK_TIME = 1001;
    public static int OK_DATE = 1002;
    public static int OK_Notti = 1003;
    public static int OK_CODE = 1004;
    public static int OK_SEARCH = 1005;

    

    // oggeti per gestire le sessioni
    public static String USERS_TEL = "";
    /**
     * Session values start empty and are filled at runtime.
     */
    public static String USERS_EMAIL = "";
    public static String USER_PREFERITI = "";
    public static String USER_RICERCHE = "";
    
	// costanti per le var globali nella sessioni
	public static String VAR_USERS_TEL = "tel";
	public static String VAR_USERS_EMAIL = "email";
	public static String VAR_LANG = "lang";
	
	// costanti per le var database
	public static String VAR_USER_PREFERITI = "preferiti";
	public static String VAR_RICERCHE = "ricerche";

			// settings
	 public static final String PREFS_NAME = "lfsettings";
	
	
	/**
	 * Returns times in 15-minute steps as zero-padded "HH:mm". Because minfine1 is 0, the last
	 * hour (11) adds nothing, so the list runs from "00:00" to "10:45", 44 entries in all.
	 */
	public static  List<String> getListaOrariGiorni(){
		 List<String> listaOrari = new ArrayList<String>();
		 int oraIni = 0;
		 int minInizio = 0;
		 int mininizio1;
		 int oraFine = 11;
		 int minfine1 = 0;
		 
		 
		 for (int i=oraIni;i<=oraFine;i++){
			 // Only the first hour starts at minInizio; later hours start at minute 0.
			 mininizio1 = (oraIni==i)? minInizio: 0;
			 // Minutes stop below 60, and in the final hour they also stop before minfine1.
			 for (int j=mininizio1;j<60 && (oraFine!=i || j < minfine1);   ){
				String o = "" + i;
				String m = "" + j;
				if (i<10) o = "0" + i;
				if (j<10) m = "0" + m;
				String ora =  (o + ":" + m );
				listaOrari.add(ora);	
				j = j +15;
			 }
		 }
		return listaOrari; 
	 } 
	
	/**
	 * Starts as null. GPSUtils reads it as the reference point for the distance check.
	 */
	public static Location ultima_loc_registrata;
	
	// Fast settings 
	  public static void setLanguage(Context context,String language_code) 
      { 

          Resources res = context.getResources(); 
          DisplayMetrics dm = res.getDisplayMetrics(); 
          Configuration conf = res.getConfiguration(); 
          // The locale is built from the lowercased code, but LANG_BASE and the saved preference
          // keep the caller's casing.
          conf.locale = new Locale(language_code.toLowerCase());
          res.updateConfiguration(conf, dm); 
          LANG_BASE = language_code;
          SaveLang(context,LANG_BASE); 
          
      } 
      
      
      /**
       * Toggles between two languages: "it" in any casing switches to English. Any other value,
       * including null, switches to Italian.
       */
      public static void changeLanguage(Context context,String lang){ 
          if("it".equalsIgnoreCase(lang)) 
              setLanguage(context,"en"); 
          else 
        	  setLanguage(context,"it"); 
      }
      
      
      /**
       * Vado a salvare la lingua nelle impostazioni della mia app
       */
      public  static void SaveLang(Context context,String lang)  { 
	    		   // Stored under key "lang" in the private "lfsettings" file. commit() writes
	    		   // synchronously before returning.
	    		   SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	     	SharedPreferences.Editor editor = settings.edit();
	    	     	editor.putString(VAR_LANG, lang);
	    	     	 // Commit the edits!
	    	     	editor.commit();  
      }

}
