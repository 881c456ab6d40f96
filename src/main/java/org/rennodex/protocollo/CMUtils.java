/*
 * Keeps the app's session and settings in public static fields and offers static helpers around
 * them. loadPreference fills user, password, company, language, catalogue flag, logo URL,
 * last-update date and local TOC version from the "lfsettings" preferences. SaveLoginPref,
 * SaveLastServerTOCVersion, SaveUrlLogo and WriteDateUpdateToBundle write parts of that state
 * back. The TOC version key is built from choosenLFLanguage and choosenAzienda, so both must hold
 * their final values before that version is read or written. Other helpers convert between
 * language codes and indexes, pick image URLs by company, show toasts and dialogs, search view
 * trees by tag and return to the home activity.
 */
package org.rennodex.protocollo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.rennodex.multiligua.CMLocalizedString;
import org.talvizo.lfcatalogue.LFMiniCatalogueActivity;
import org.talvizo.lfcatalogue.R;

public class CMUtils {
	public final static String stringEmptyString="";
	
	/**
	 * After loadPreference this holds a lowercase two-letter code, and every language helper below
	 * compares it case-sensitively against lowercase codes.
	 */
	public static String choosenLFLanguage="IT";
	public static int chosenIDLanguage=0;
	
	/**
	 * Empty user or password makes needShowLogin return true; loadPreference trims the user but
	 * not the password.
	 */
	public static String choosenUser="";
	public static String passwd="";
	public static Boolean evidenziaQtaCarrello=false;
	public static String urlLogo="";
	/**
	 * A CMEnumerativi company code; it picks the image URLs and the suffix of the TOC preference
	 * key.
	 */
	public static int choosenAzienda=0;
	public static int numeroPagineVistate=0;
	
	public static int choosenStShipping;				//scelta degli stati shipping order
	public static int choosenSconfirmOrder;				//confirm order
	public static int choosenQuotation;					//quotation
	
	public static int choosenDrawing;
	public static String choosenDrawingSetting;
	public static String choosenSubtot;
	public static String choosenIdAgente;
	public static String NomeUtente;
	public static int choosensStOrder;
	
	public static String choosenIDDestinazioneDiverseString="";
	public static String choosenIDModoEvazioneString="";
	public static String currentSessionId="";
	public static String choosenUltimaRicercaEffettuata="";
	
	public static String URLBASE="http://www.archive.example/public/data_app/";
	public static String URLWWW="http://b2b.parts-shop.example/mobile/www/dettagli_articolo.asp";
	public static String URLB2B="https://b2b.parts-shop.example/check_login.asp";
	
	public static String URLImmagine="http://b2b.parts-shop.example/immagini/acme/imgindicefotografico/";
	
	public static String urlBaseImmagini="http://b2b.parts-shop.example/images/b2b/minicataloghi/xxxx.gif";
	public static String urlBaseImmagini2="http://b2b.parts-shop.example/immagini/acme/imgindicefotografico/";
	
	public static String urlBaseImmaginiListaRicerca_LF="http://b2b.parts-shop.example/immagini/acme/imgart2/";
    public static String urlBaseImmaginiListaRicerca_EPGC="http://b2b.parts-shop.example/immagini/beta/imgart2/";
	
	public static String urlBaseImmaginiListaRicercaZOOM_LF="http://b2b.parts-shop.example/immagini/acme/imgbig2/";
	public static String urlBaseImmaginiListaRicercaZOOM_EPGC="http://b2b.parts-shop.example/immagini/beta/imgbig2/";
	
	public static Boolean viewOtherCatalog=false;
	public static String urlBaseTOC="http://b2b.parts-shop.example/webapp/";
	/**
	 * SaveLastServerTOCVersion copies this into preferences and into currentLocalTocVersion.
	 */
	public static String versioneServerStatic="";
	
	/**
	 * loadPreference sets this to "-1" when no version is stored for the current language and
	 * company key.
	 */
	public static String currentLocalTocVersion="";
	public static boolean isMiniCatogue=false;
	
	public static boolean isFirstLaunch=true;
	
	/**
	 * Stays null until setURLCarrello is called.
	 */
	private static String URLCarrello;

	/**
	 * Name of the preferences file that every read and write in this class uses.
	 */
	public static final String PREFS_NAME = "lfsettings";
	/**
	 * Stored as ddMMyyyy with no separators; DaysFromLastUpdate parses it with the same pattern.
	 */
	public static String dataUltimoAggiormento ="";

	public static int articoliInCarrello;
	
	public static Boolean choosenViewPrice=true;
	
	private static int tipoApp=0;
	/**
	 * Written only by setTipoApp and read by getTipoDispositivo.
	 */
	private static int tipoAppDispositivo=0;
	
	/**
	 * Compares the app_name string resource, ignoring case, against one fixed name.
	 */
	public  static Boolean isAppCataloghi2_5 (Context ctx) {
		String aname = ctx.getResources().getString(R.string.app_name);		
		return aname.equalsIgnoreCase("iCatalogues");
	}
	
	
	/**
	 * True when either credential is null or empty; whitespace-only values count as present.
	 */
	public static Boolean needShowLogin()
	{
		return (isNullOrEmpty(choosenUser) || isNullOrEmpty(passwd)  ) ? true :  false;
	}
	
	/**
	 * Returns true only for a screen whose diagonal rounds to 7, 8 or 9 inches. Example: 1280x800
	 * pixels at 160 dpi on both axes gives 8 x 5 inches, a diagonal of 9.43, which rounds to 9 and
	 * returns true. 1920x1200 at 160 dpi gives a diagonal of 14.15 and returns false.
	 */
	public static boolean isMinorDi10Inc(Activity act)
	{
		    DisplayMetrics dm = new DisplayMetrics();
		    act.getWindowManager().getDefaultDisplay().getMetrics(dm);

		   float width           = (dm.widthPixels); 
		   float height          = (dm.heightPixels);

		   float densityFactor  = dm.density; 
		    
		   // Physical size per axis is pixels divided by the dots per inch for that axis.
		   float widtInches = (width) / dm.xdpi;
		   float heightInches = height/ dm.ydpi;

		  
		   if(Math.min(width/densityFactor, height/densityFactor)>720)
		   {
		     
		   } 
		   else
		   {
		     
		   }

		   double diagonal = Math.sqrt(widtInches*widtInches + heightInches*heightInches);

		   // Math.round rounds half up, so 9.5 becomes 10 and returns false, and 6.5 becomes 7 and
		   // returns true.
		   if( Math.round(diagonal) < 10)
		   {
		    if(Math.round(diagonal)<7)
		    {
		     return false;
		    }
		     return true;
		   }

		  return false;
	}
	
	
	
	// Se il testo supera la lunghezza restituisce una stringa di spazi di riempimento
	public static String CenterString(String untesto,int lunghezza)
	{
		String linea1 = untesto;
		if(untesto.length()>lunghezza)
		{
		 // Text longer than lunghezza returns 2 × (excess / 2) spaces and text that fits is
		 // returned unchanged. Example: length 10 and lunghezza 4 give an excess of 6, so
		 // p_sinistra is 3 and the result is 6 spaces. An excess of 1 gives p_sinistra 0 and
		 // returns "".
		 int p_sinistra=untesto.length()-lunghezza;
		 p_sinistra=p_sinistra/2;
		 if(p_sinistra==0)
			 return "";
		 linea1=String.format("%" + p_sinistra + "s", " ");
		 linea1=String.format ( linea1 + "%" + p_sinistra + "s"  , " ");
		}
		return linea1;
	}
	
	/**
	 * Only null and "" count; a string of spaces returns false.
	 */
	public static Boolean isNullOrEmpty(String aString)
	{
		return(aString==null|| "".equals(aString)) ? true : false;
	}
	
	public static Boolean isNullOrEmptyOrWhiteSpace(String aString)
	{
		Boolean daReturn;
		try
		{
			// A null argument throws here, and the catch turns it into true; "   " trims to "" and
			// is also true.
			String tmp= aString.trim();
			daReturn=(tmp==null|| "".equals(tmp)) ? true : false;
		}
		catch (Exception e) {
			daReturn=true;
		}
		return daReturn;
		
	}
	
	public static void loadPreference(Context c)
	{
		// Read order matters: company and language must be final before the TOC key is built
		// below.
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		choosenUser=settings.getString(c.getString(R.string.prefUtente), "");
		choosenUser=choosenUser.trim();
		passwd=settings.getString(c.getString(R.string.prefPasswd), "");
		choosenAzienda=settings.getInt(c.getString(R.string.prefAzienda), 0);
		// Stored values outside 0..5 fall back to company 0.
		if (choosenAzienda>5 || choosenAzienda<0)
			choosenAzienda=0;
		
		choosenLFLanguage=settings.getString(c.getString(R.string.prefLingua), "");
		viewOtherCatalog=settings.getBoolean(c.getString(R.string.prefMostraTuttiCataloghi), false);
		
		
		if(isNullOrEmpty(choosenLFLanguage))
		{
			// With no stored language, the device locale goes to an index and back to a code. "en"
			// gives 1 and then "en"; an unlisted locale gives 0 and then "it".
			int idLingua=GetLinguaFromId(Locale.getDefault().getLanguage());
			choosenLFLanguage=GetLinguaFromId(idLingua);
		}
		
		
		String azienda="lf";
		if (choosenAzienda==CMEnumerativi.AZIENDA_LF_EPGC)
		{
		  azienda="ep";
		}
		
		String nomeFinale="";
		// Example: language "fr" and company 1 give GetLinguaAS400 "2" and suffix "ep", so the key
		// is "TOC_2_ep".
		nomeFinale="TOC_" + GetLinguaAS400() + "_" +azienda;
		
		String versioneTocLocale=settings.getString(nomeFinale, "");
		// An empty stored version becomes "-1", so later code always sees a non-empty string.
		if (versioneTocLocale.length()<=0)
			versioneTocLocale="-1";
		currentLocalTocVersion=versioneTocLocale;
		
		try
		{
			urlLogo=settings.getString(c.getString(R.string.urlLogo), "");
		}catch(Exception ee){}
		
		
		dataUltimoAggiormento =settings.getString(c.getString(R.string.dataUltimoAggiormento), "");
		
		// Runs last, after choosenLFLanguage has its final value.
		CMLocalizedString.Man(c);
	}
	
	
	/**
	 * Writes the login and settings fields, plus currentLocalTocVersion under the key for the
	 * current language and company. Any exception is swallowed, so a failure before commit leaves
	 * the stored values untouched without any sign to the caller.
	 */
	public static void SaveLoginPref(Context c)
	{
		try
		{
	  
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(c.getString(R.string.prefUtente), choosenUser);
		editor.putString(c.getString(R.string.prefPasswd), passwd);
		editor.putInt(c.getString(R.string.prefAzienda), choosenAzienda);
		editor.putString(c.getString(R.string.prefLingua), choosenLFLanguage);
		editor.putBoolean(c.getString(R.string.prefMostraTuttiCataloghi), viewOtherCatalog);
		
		String azienda="lf";
		if (choosenAzienda==CMEnumerativi.AZIENDA_LF_EPGC)
		{
		  azienda="ep";
		}
		
		String nomeFinale="";
		nomeFinale="TOC_" + GetLinguaAS400() + "_" +azienda;
		editor.putString(nomeFinale, currentLocalTocVersion);
		
		editor.putString(c.getString(R.string.urlLogo), urlLogo);
		
		// commit writes synchronously; none of the puts above are stored before this call.
		editor.commit();
		}catch(Exception eee){}
		
	}
//-------------------------------------------------------------------------------------------------

	public static void SaveLastServerTOCVersion(Context c)
	{
		  
		// Unlike the other savers this has no try/catch, so preference errors reach the caller.
		SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		String azienda="lf";
		if (choosenAzienda==CMEnumerativi.AZIENDA_LF_EPGC)
		{
		  azienda="ep";
		}
		
		String nomeFinale="";
		nomeFinale="TOC_" + GetLinguaAS400() + "_" +azienda;
	
		
		editor.putString(nomeFinale, versioneServerStatic);
		editor.commit();
		// The in-memory version changes only after commit returns, so both match when the method
		// completes normally.
		currentLocalTocVersion=versioneServerStatic;
			
	}
	
	/**
	 * Orders entries by comparing the toString of each value as text, not as numbers, and returns
	 * them in a LinkedHashMap that keeps that order. Example: values 10, 9 and "b" come out as
	 * "10", "9", "b". Collections.sort is stable, so equal strings keep the input map's iteration
	 * order. A null value throws NullPointerException.
	 */
	public static HashMap <String,Object> sortMap(HashMap <String,Object> unsortedMap)
    {
		List<Map.Entry<String, Object>> list =new LinkedList<Map.Entry<String, Object>>(unsortedMap.entrySet());
		
	        Collections.sort(list, new Comparator<Map.Entry<String, Object>>(){
	
				public int compare(Map.Entry<String, Object> o1,
						Map.Entry<String, Object> o2) {
					String str1 =o1.getValue().toString();
					String str2=o2.getValue().toString();
	 
					return str1.compareTo(str2);
				}
			});
			
			HashMap<String,Object> sortedMap = new LinkedHashMap<String, Object>();
			for (Iterator<Map.Entry<String, Object>> it = list.iterator(); it.hasNext();) {
				Map.Entry<String, Object> entry = it.next();
				sortedMap.put(entry.getKey(), entry.getValue());
			}
			
			return sortedMap;
    }
	
	
	public static String stringDateWith_ddMMyyyy_TString(Date date)
	{
		String stringDate         =       "";
	    SimpleDateFormat formatter =       null;
	    // Uses the default locale and time zone; the day and month get two digits and the year
	    // four.
	    formatter                  =       new SimpleDateFormat("ddMMyyyy");
	    stringDate                 =       formatter.format(date);
	    return stringDate;
	}
	
	
	/**
	 * Stamps today's date into both the static field and the preferences, in the format
	 * DaysFromLastUpdate parses.
	 */
	public static void WriteDateUpdateToBundle(Context ctx)
	{
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Calendar c = Calendar.getInstance(); 
		Date today = c.getTime(); 
		String dataFinale=stringDateWith_ddMMyyyy_TString(today);
		dataUltimoAggiormento=dataFinale;
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ctx.getString(R.string.dataUltimoAggiormento), dataUltimoAggiormento);
		editor.commit();
	}

	
	public static int DaysFromLastUpdate()
	{
		int nrodiGg= 0;
		try
		{
				// The parsed date is midnight of the stored day, so the count below includes the
				// hours elapsed today.
				Date ultimoAggiornamento = new java.text.SimpleDateFormat("ddMMyyyy").parse(dataUltimoAggiormento);
				Calendar c = Calendar.getInstance(); 
				Date today = c.getTime();
				// Integer division truncates: 36 hours after the stored midnight gives 1. An empty
				// or unparsable date lands in the catch and returns 0.
				nrodiGg= (int) ((today.getTime()-ultimoAggiornamento.getTime()) / (24L*60*60*1000));
		}
		catch (Exception e) 
		{
			
		}
		
		return nrodiGg;
	}
	
	
	/**
	 * Saves only urlLogo and swallows any exception.
	 */
	public static void SaveUrlLogo(Context c)
	{
		try
		{
		  SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		  SharedPreferences.Editor editor = settings.edit();
		  
			  editor.putString(c.getString(R.string.urlLogo), urlLogo);
		
		  
		  editor.commit();
		}catch(Exception eee){}
		
	}
	
	
	
	public static String GetLinguaAS400(){
		
		// Maps it, en, fr, es, de and nl to I, 1, 2, 3, 4 and 5; any other value gets "1", the
		// same as en. The order differs from the index order of GetLinguaFromId, where de is 2 and
		// fr is 4.
		return (choosenLFLanguage.equals("it") ? "I" 
				: (choosenLFLanguage.equals("en") ? "1" 
						: (choosenLFLanguage.equals("fr") ? "2" 
								: (choosenLFLanguage.equals("es") ? "3" 
										:(choosenLFLanguage.equals("de") ? "4"
												:(choosenLFLanguage.equals("nl") ? "5" : "1"))))));
	}
	
	//Restituisce la stringa per imporre la lingua abbreviata epr il server
	public static String GetLinguaFromId(int id)
	{
		// Indexes 0 to 5 give it, en, de, es, fr and nl; any other int gives "en".
		return (id==0? "it" 
				:(id==1? "en" : 
					(id==2? "de" : 
						(id==3? "es" :  
							(id==4? "fr" : 
								(id==5? "nl" : "en"))))));
	}
	
	/**
	 * Inverse of the int overload, but an unknown code gives 0, which maps back to "it" and not
	 * "en".
	 */
	public static int GetLinguaFromId(String diLinguaString)
	{
		return (diLinguaString.equals("it") ? 0 : 
			(diLinguaString.equals("en") ? 1 
					: (diLinguaString.equals("de") ? 2 
							: (diLinguaString.equals("es") ? 3
									: (diLinguaString.equals("fr") ? 4 :
											(diLinguaString.equals("nl") ? 5 :  0))))));
		
	}
	
	/**
	 * The index order depends on the company. Up to 0 it is the full six-language order; company 1
	 * uses en, de, fr, nl; any other company uses it, es, en. Unlisted codes give 0 in each case.
	 * Example: "en" gives 1, 0 or 2 for companies 0, 1 and 2.
	 */
	public static int GetIndexLinguaFromAzienda(String diLinguaString, int idAzienda) {
		if(idAzienda<=0)
		{
			return (diLinguaString.equals("it") ? 0 
				: (diLinguaString.equals("en") ? 1 
							: (diLinguaString.equals("de") ? 2 
							: (diLinguaString.equals("es") ? 3
							: (diLinguaString.equals("fr") ? 4 
								:(diLinguaString.equals("nl") ? 5 :  0))))));
		}
		else
		{
			if(idAzienda==1)
			{
				return (diLinguaString.equals("en") ? 0 
						: (diLinguaString.equals("de") ? 1 
							: (diLinguaString.equals("fr") ? 2 : 
								(diLinguaString.equals("nl") ? 3 :  0))));
			}
			else
			{
				return (diLinguaString.equals("it") ? 0 
						:(diLinguaString.equals("es") ? 1 
							: (diLinguaString.equals("en") ? 2:  0 )));
				
			}
		}
		
	}

	public static String GetAziendaDes(int id)
	{
		// Ids 0, 1 and 2 have fixed names; any other id, negatives included, goes through the
		// localized string lookup.
		return (id==0 ? "Acme" 
					: (id==1? "Beta Parts" 
							: (id==2? "Acme Repuestos HORECA" 
									: (CMLocalizedString.get("Distributori Spagna"))))); 
	}
	
	
	public static String GetLinguaStringFromIdLF(String diLinguaString)	{
		// Display name for a language code; unknown codes get "english".
		return (diLinguaString.equals("it") ? "italiano" 
				: (diLinguaString.equals("en") ? "english" 
						: (diLinguaString.equals("de") ? "deutsch" 
								: (diLinguaString.equals("es") ? "español" 
										:(diLinguaString.equals("fr") ? "français" :
											(diLinguaString.equals("nl") ? "dutch" :  "english"))))));
	}
	
	public static void URLCacheAlertWithMessageTOAT(String messagesTr, Context ctx)	{
		Toast.makeText(ctx,messagesTr,3000).show();
	}
	
	public static void URLCacheAlertWithMessageErroreReteTOAT( Context ctx)
	{
		Toast.makeText(ctx,CMLocalizedString.get("Server non raggiungibile, verificare la connessione a Internet",ctx),3000).show();
	}
	
	
	/**
	 * tipoMess 1 shows a toast and shows it again on each 500 ms tick for 5 seconds and once more
	 * at the end. Any other value shows a cancelable dialog. If either path throws, a long toast
	 * shows the message passed through CMLocalizedString.get; the normal paths show it unchanged.
	 */
	public static void URLCacheAlertWithMessageAndTipoMessage(String message,int tipoMess, Context ctx)
	{
		try
		{
				if(tipoMess==1)
				{
					try
					{
						final Toast tag = Toast.makeText(ctx, message, Toast.LENGTH_SHORT);
						tag.show();
						
						// ripropone il toast ogni mezzo secondo per cinque secondi
						new CountDownTimer(5000, 500)
						{
							public void onTick(long millisUntilFinished)
							{
								tag.show();
							}
					
							public void onFinish()
							{
								tag.show();
					
							}
						}.start();

					}
					catch (Exception e)
					{
						Toast.makeText(ctx,CMLocalizedString.get(message),Toast.LENGTH_LONG).show();
						e.printStackTrace();				
					}

				}
				else
				{
					try
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
						builder.setMessage(message)
								.setCancelable(true);
						AlertDialog alert11 = builder.create();
						alert11.show();

					}
					catch (Exception e)
					{
						Toast.makeText(ctx,CMLocalizedString.get(message),Toast.LENGTH_LONG).show();
						e.printStackTrace();				
					}

				}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * The fallback toast passes the text through CMLocalizedString.get; a second failure is only
	 * printed.
	 */
	public static void URLCacheAlertWithMessage(String messagesTr, Context ctx)	{
		
		
		try
		{
			Toast.makeText(ctx,messagesTr,Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			try
			{
				Toast.makeText(ctx,CMLocalizedString.get(messagesTr),3500).show();
				e.printStackTrace();	
			}
			catch (Exception e2)
			{
				e2.printStackTrace();	
			}
		
		}
	}
	
	/**
	 * False when there is no active network or the lookup throws; otherwise it reports whether the
	 * network is connected or connecting.
	 */
	public static boolean checkInternetConnection(Context ctx) {
		 
   	 	boolean res=false;
   	 	try
   	 	{
			ConnectivityManager conMgr =  (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		 
			if ( netInfo != null ) 
			{		
				res=netInfo.isConnectedOrConnecting();
			}
   	 	}
   	 	catch (Exception NetWorException)
   	 	{
			Log.e(  "Errore connesione",
				    NetWorException.getMessage());
   	 	}
   	 	return res;
   	 }
	
	public static void URLCacheAlertWithMessageDieciSec(String messagesTr, Context ctx)	{
		try
		{
			// Null or empty text shows nothing.
			if(isNullOrEmpty(messagesTr))
				return;
			AlertDialog Alert_msg;
			Alert_msg = new AlertDialog.Builder(ctx).create();
			Alert_msg.setCancelable(true);
			// The dialog closes on back or on a touch outside it and has no buttons.
			Alert_msg.setCanceledOnTouchOutside(true);
		    Alert_msg.setMessage(messagesTr);
			Alert_msg.show();
		}
		catch (Exception e)
		{
			try{
			Toast.makeText(ctx,messagesTr,3500).show();
				e.printStackTrace();	
			}
			catch (Exception e2)
			{
				e2.printStackTrace();	
			}
			
		}
	}
	
	/*
	 * @Method getViewWithTagInt This is an utility method to get a view by a string tag instead of resource ID
	 */
	public static View getViewWithTagInt(ViewGroup vg, String _tag, int _i_tag)
	{
	    if(vg == null) return null;
	    int i, l;
	    View child;
	    for(i=0, l=vg.getChildCount();i<l;++i)
	    {
	        child = vg.getChildAt(i);
	        if(child.getTag(_i_tag) instanceof String) 
	        {
	            String o = (String) child.getTag(_i_tag);
	            if(o == null) continue;
	            if(o.equals(_tag))
	                return child;
	        }
	        if(child instanceof ViewGroup)
	        {
	            child = getViewWithTagInt((ViewGroup)child, _tag, _i_tag);
	            if(child != null) return child;
	        }

	    }
	    return null;

	}
	
	/**
	 * Same search on the default tag, comparing intValue, so an Integer 5 and a Long 5 match, and
	 * 5.7 also matches 5 because intValue truncates.
	 */
	public static View getViewWithTagInt(ViewGroup vg, Number _i_tag)
	{
	    if(vg == null) return null;
	    int i, l;
	    View child;
	    for(i=0, l=vg.getChildCount();i<l;++i)
	    {
	        child = vg.getChildAt(i);
	        if(child.getTag() instanceof Number) 
	        {
	            Number o = (Number) child.getTag();
	            if(o == null) continue;
	            if(o.intValue() == _i_tag.intValue())
	                return child;
	        }
	        if(child instanceof ViewGroup)
	        {
	            child = getViewWithTagInt((ViewGroup)child, _i_tag);
	            if(child != null) return child;
	        }

	    }
	    return null;

	}
	


	public static String GetURLImmagini() {
		// Only the EPGC company gets the second image base; every other code, including
		// out-of-range ones, gets the first.
		return (choosenAzienda!=CMEnumerativi.AZIENDA_LF_EPGC? urlBaseImmaginiListaRicerca_LF : urlBaseImmaginiListaRicerca_EPGC);
	}
	
	public static String GetURLImmaginiZoom() {
		return (choosenAzienda!=CMEnumerativi.AZIENDA_LF_EPGC ? urlBaseImmaginiListaRicercaZOOM_LF : urlBaseImmaginiListaRicercaZOOM_EPGC);
	}
	
	
	public static String getURLCarrello() {
		return URLCarrello;
	}
	public static void setURLCarrello(String uRLCarrello) {
		URLCarrello = uRLCarrello;
	}
	
	/**
	 * tipoApp gets the B2B code whatever tipo is; tipo 0 selects the mobile device code, and any
	 * other value the tablet code.
	 */
	public static void setTipoApp(int tipo) {
		tipoApp = CMEnumerativi.tipoAPP_LFB2B;
		
		if (tipo==0)
			tipoAppDispositivo=CMEnumerativi.tipoDispositivoMobile;
		else
			tipoAppDispositivo = CMEnumerativi.tipoDispositivo_galaxyTab;
		
	}
	/**
	 * Returns the constant directly, not the tipoApp field.
	 */
	public static int getTipoApp() {
		return CMEnumerativi.tipoAPP_LFB2B;
	}
	
	public static int getTipoDispositivo() {
		return tipoAppDispositivo;
	}
	
	public static void GoToHome(Activity ctx)
	{
		Intent intent = new Intent(ctx, LFMiniCatalogueActivity.class);
		// With CLEAR_TOP, if the home activity is already in the task, the activities above it are
		// finished. The caller is then finished as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		ctx.startActivity(intent);
		ctx.finish();
	}
}
