/*
 * Loads key/value strings for the chosen language from an asset file and looks them up by key,
 * keeping one shared instance. Man builds or rebuilds that instance when none exists, its map is
 * empty, or a reload is asked for, taking the language from shared preferences or the device
 * locale and storing it in CMUtils.choosenLFLanguage. The static get helpers call Man and then
 * GetLocalizedString, which falls back to the key itself.
 */
package org.rennodex.multiligua;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

import org.rennodex.protocollo.CMUtils;
import org.talvizo.lfcatalogue.R;

public class CMLocalizedString  {
	
	private static CMLocalizedString manager = null;
	HashMap<String, String> listaStrighe = new HashMap<String, String>();

	
	/**
	 * Lowercases the text and uppercases its first character, so "HELLO World" becomes "Hello
	 * world"; an empty string makes substring throw.
	 */
	public static String toLowerFirstUp(String mess){
		String s = mess.toLowerCase();
		return new StringBuilder()
				.append(s.substring(0, 1).toUpperCase())
				.append(s.substring(1, s.length())).toString();
	}
	private CMLocalizedString(Context context) {
		

	}

	public static synchronized CMLocalizedString Man(Context context){
		return Man(context, false);
	}

	public static synchronized CMLocalizedString Man(Context context, boolean reloadLang) {


			
			try{
				
				// Because an empty map also triggers a rebuild, a load that produced nothing is
				// retried on the next call.
				if (manager == null || manager.listaStrighe == null || manager.listaStrighe.size()==0 || reloadLang) {
	
					if(manager != null){
						manager.listaStrighe.clear();
					}
					// The new instance starts with an empty map; if loading fails, the caught
					// exception leaves callers with this empty instance, whose lookups return the
					// key.
					manager = new CMLocalizedString(context);
					
					
					
					SharedPreferences settings;
					if(!CMUtils.isNullOrEmpty("lfsettings"))
						settings = context.getSharedPreferences("lfsettings", Context.MODE_PRIVATE);
					else 
						settings = context.getSharedPreferences("lfsettings", Context.MODE_PRIVATE);
						
					if (context != null)
					{
						// A saved preference wins; an empty one falls back to a language derived
						// from Locale.getDefault through CMUtils.
						CMUtils.choosenLFLanguage = settings.getString(context.getString(R.string.prefLingua), "");
						if(CMUtils.isNullOrEmpty(CMUtils.choosenLFLanguage))
						{
							//Setto la lingua in base alla lingua del device .............
							int idLingua = CMUtils.GetLinguaFromId(Locale.getDefault().getLanguage());
							CMUtils.choosenLFLanguage =  CMUtils.GetLinguaFromId(idLingua);
								
						
						}
						// Only on reload does the chosen language also become the default Locale
						// and the resource configuration.
						if (reloadLang)
						{
							
								try{
									String languageToLoad = CMUtils.choosenLFLanguage;
									Locale locale = new Locale(languageToLoad);
									Locale.setDefault(locale);
									Configuration config = new Configuration();
									config.locale = locale;
									context.getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
								}catch (Exception e){
									e.printStackTrace();
								}
							
						}
						
						try {
							InputStream is;
							// For a language value X the asset read is Localizable_X.txt.
							String path = "Localizable_"+CMUtils.choosenLFLanguage+".txt";
							is = context.getAssets().open(path);
							manager.readfile(new InputStreamReader(is));
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						
					}else{
						Log.e("ERRORE!","LINGUA SENZA CONTESTO");
					}
				}

		}catch (Exception e) {
			e.printStackTrace();
		}
		return manager;
	}
	
	
	/**
	 * Each line with "=" is split there, quotes are removed and semicolons dropped from the value,
	 * so "Elimina" = "Delete"; yields key Elimina and value Delete; a line with nothing after "="
	 * throws inside the loop and is skipped.
	 */
	private void readfile(InputStreamReader is) throws IOException{
		BufferedReader reader = new BufferedReader(is);
		while(true){
			String line = reader.readLine();
			
			if(line == null)
				break;
			
			try {
				
				if (line.contains("=")) {
					String[] val = line.split("=");
					val[0] = val[0].trim();
					val[1] = val[1].trim();

					val[0] = val[0].replace("\"", "");
					val[1] = val[1].replace("\"", "").replace(";", "");

					// When a key repeats, the first value read is kept.
					if (!listaStrighe.containsKey(val[0])) {
						listaStrighe.put(val[0], val[1]);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		reader.close();
		is.close();
		
	}

	public String GetLocalizedString(String key) {
		// A missing key or an empty value returns the key itself, trimmed values otherwise.
		String ret = key;
		if (listaStrighe.containsKey(key)) {
			String value = listaStrighe.get(key);
			if(!CMUtils.isNullOrEmpty(value))
				ret = value.trim();
		}
		return ret;
	}
	public static String get(String mess) {
		// A null context means this works only if strings are already loaded; otherwise the
		// rebuild in Man fails and the key comes back unchanged.
		return Man(null).GetLocalizedString(mess);
	}
	public static String get(String mess, Context context) {
		return Man(context).GetLocalizedString(mess);
	}
	

}
