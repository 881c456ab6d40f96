/*
 * An ImageView subclass that paints the public bitmap miaImage at the top-left corner with a black
 * drop shadow. Each constructor puts the view on a software layer using the shared mShadow paint.
 * onDraw then draws only miaImage, so the caller must assign it before the view is drawn.
 */
package org.rennodex.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CMImageCatalogue extends ImageView{
	
	Paint mShadow = new Paint();
	public Bitmap miaImage;
	
	
	public CMImageCatalogue(Context context) {
	    super(context);
	    // Uses a software layer because shadow layers on bitmap draws need software rendering.
	    setLayerType(LAYER_TYPE_SOFTWARE, mShadow);

	}

	public CMImageCatalogue(Context context, AttributeSet  attrs) {
	    super(context, attrs);
	    setLayerType(LAYER_TYPE_SOFTWARE, mShadow);
	}

	public CMImageCatalogue(Context context, AttributeSet  attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setLayerType(LAYER_TYPE_SOFTWARE, mShadow);
	}
	

	/**
	 * super.onDraw is not called, so any drawable set through the usual ImageView setters is not
	 * painted.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

	    // Blur radius 10 with the shadow offset 2 px down and no horizontal offset.
	    mShadow.setShadowLayer(10, 0, 2, Color.BLACK);

	    // disegna l'immagine con l'ombra nell'angolo in alto a sinistra
	    canvas.drawBitmap(miaImage, 0, 0, mShadow);
	}

}
