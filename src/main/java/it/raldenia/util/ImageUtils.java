/*
 * Builds mirrored-reflection bitmaps, converts dip values to pixels, and turns a view hierarchy's
 * drawing cache into a bitmap. Each reflection builder draws the source, then a vertically flipped
 * strip from its bottom edge, then a gradient rectangle in DST_IN mode that fades that strip. Both
 * builders reuse the two static Paint objects at the end of the class, so the shader, transfer
 * mode and shadow they set stay on those objects between calls.
 */
package it.raldenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.View;

public class ImageUtils {

	/**
	 * Scales by the display density, and the cast truncates, so 1 dip at density 1.5 gives 1
	 * pixel.
	 */
	public static int DipToPixel(int dip, Context context){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dip , context.getResources().getDisplayMetrics());
		
	}
	public static Bitmap buildReflectedBitmap(Bitmap original,int spacingPixels, int startAlpha, float reflectionAmout){
		
		final int reflectionGap = spacingPixels;
		int w = original.getWidth();
		int h = original.getHeight();

		// Example: h 200 and amount 0.5 give 100, so the result is 300 pixels high and the flipped
		// strip comes from source rows 100 to 199.
		int reflectionHeight = (int) (h * reflectionAmout);
		
		Bitmap bitmapWithReflection = Bitmap.createBitmap(w, h + reflectionHeight,
				Bitmap.Config.ARGB_8888);

		Matrix matrix = new Matrix();
		// A y scale of -1 turns the extracted strip upside down, so it mirrors the bottom edge of
		// the source.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(original, 0, h - reflectionHeight, w,
				reflectionHeight, matrix, false);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(original, 0, 0, null);

		paintShadow.setShadowLayer(10, 10, 10, Color.BLACK);
		canvas.drawBitmap(reflectionImage, 0, h + reflectionGap, paintShadow);

		// fade the reflection out from startAlpha to fully transparent
		LinearGradient shader = new LinearGradient(0, h + reflectionGap, 0, bitmapWithReflection.getHeight() + reflectionGap, startAlpha << 24, 0, Shader.TileMode.CLAMP);                
		// Shifting startAlpha into the top byte gives black at that alpha (128 becomes
		// 0x80000000), fading to 0; under DST_IN only this alpha scales the pixels already drawn
		// below row h.
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h, w, bitmapWithReflection.getHeight() + reflectionGap, paint);

		// The flipped strip is already drawn into the result, so its pixels can be released here.
		reflectionImage.recycle();

		return bitmapWithReflection;

	}

	public static Bitmap buildReflectedBitmapBig(Bitmap original,int spacingPixels, int startAlpha,float reflectionAmount){
		
		final int reflectionGap = spacingPixels;
		int w = original.getWidth();
		int h = original.getHeight();

		int reflectionHeight = (int) (h *  reflectionAmount);
		
		Bitmap bitmapWithReflection = Bitmap.createBitmap(w, h + reflectionHeight,
				Bitmap.Config.ARGB_8888);

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(original, 0, h - reflectionHeight, w,
				reflectionHeight, matrix, false);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(original, 0, 0, null);

		paintShadow.setShadowLayer(10, 10, 10, Color.BLACK);
		canvas.drawBitmap(reflectionImage, 0, h + reflectionGap, paintShadow);

		// fade the reflection out from startAlpha to fully transparent
		LinearGradient shader = new LinearGradient(0, h + reflectionGap, 0, bitmapWithReflection.getHeight() + reflectionGap, startAlpha << 24, 0, Shader.TileMode.CLAMP);                
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, h, w, bitmapWithReflection.getHeight() + reflectionGap, paint);

		reflectionImage.recycle();
		return bitmapWithReflection;

	}
	
	public static Bitmap GetScreenshot(View screen){
        View rootView = screen.getRootView();
        // With the cache enabled, getDrawingCache returns the rendered hierarchy, and the result
        // bitmap is built from it before the cache is turned off again.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        return bitmap;
    }
	
	
	
	
	
	
	static Paint paint = new Paint();
	static Paint	paintShadow	= new Paint();

}
