/*
 * Stand-in for the pages of the native PDF and DjVu renderers, which cannot run here: each page is drawn as
 * a plain white placeholder with a frame and its page number. The codecs that extend it read the page count
 * and sizes from the document itself.
 */
package org.lanreren.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public abstract class PlaceholderCodecContext implements CodecContext {

	public Bitmap renderPage(int page, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.LTGRAY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1, width / 100f));
		canvas.drawRect(0, 0, width, height, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(height / 6f);
		canvas.drawText(String.valueOf(page + 1), width / 2f, height / 2f + paint.getTextSize() / 3, paint);
		return bitmap;
	}
}
