/*
 * Lazily loads one shared typeface from the app assets; a failed load is swallowed, so callers may
 * receive null.
 */
package org.rennodex.global;

import android.content.Context;
import android.graphics.Typeface;

public class UI {

	
    public static Typeface typeFont=null;
   
    public static Typeface getFontTypeApp(Context ctx){
		try{
		    if(typeFont==null) typeFont=Typeface.createFromAsset(ctx.getAssets(), "fonts/Calibri.ttf");   
		} catch (Exception e) {
			
		}
		return typeFont;
	
    }  

}
