/*
 * Builds device descriptors for server query strings: the SDK level paired with the release name,
 * plus the current screen size in pixels.
 */
package org.rennodex.costanti;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

public class ComuniiOS {

	
	public static String GetAndroidVersion(){
		String release = Build.VERSION.RELEASE;
		int sdkVersion = Build.VERSION.SDK_INT;
		return sdkVersion + "(" + release +")" ;
	}
	public static String GetQueryStringAndroidVersion(Context ctx){
		DisplayMetrics metrics =  ctx.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
		String versione = GetAndroidVersion();
		// Height is sent as hres and width as vres, so a 1080x1920 portrait screen on SDK 33
		// release "13" gives "&hres=1920&vres=1080&soversion=33(13)".
		return "&hres=" +height+ "&vres="+width +"&soversion=" +versione;
		
	}
	
	  public static Boolean reloadVetrina;
	

}
