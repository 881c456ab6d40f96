package org.lanreren.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A page of a DocumentViewHorz: its proportions, where the view shows it and its bitmap, decoded at the size
 * shown while it is the current page.
 */
public class PageHorz implements IPage {

	private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final DocumentViewHorz documentView;
	final int index;
	final RectF bounds = new RectF();
	private float aspectRatio = 1;
	private Bitmap bitmap;
	private int decodedWidth;

	public PageHorz(DocumentViewHorz documentView, int index) {
		this.documentView = documentView;
		this.index = index;
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public void setAspectRatio(int width, int height) {
		setAspectRatio(width / (float) height);
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public boolean isVisible() {
		return documentView.getCurrentPage() == index;
	}

	public int getTop() {
		return Math.round(bounds.top);
	}

	public float getPageHeight(int width, float zoom) {
		return width / aspectRatio * zoom;
	}

	/** The current page is decoded again when its size on screen changes; the others let their bitmap go. */
	public void updateVisibility() {
		final int width = Math.round(bounds.width());
		if (!isVisible()) {
			bitmap = null;
			decodedWidth = 0;
		} else if (width > 0 && width != decodedWidth) {
			decodedWidth = width;
			documentView.decodeService().decodePage(index, width, Math.round(bounds.height()), (page, b) -> {
				if (width == decodedWidth) {
					bitmap = b;
					documentView.invalidate();
				}
			});
		}
	}

	/** Decodes the page again. */
	public void invalidate() {
		decodedWidth = 0;
		updateVisibility();
	}

	public void draw(Canvas c) {
		if (bitmap != null) {
			c.drawBitmap(bitmap, null, bounds, paint);
		} else {
			paint.setColor(Color.WHITE);
			c.drawRect(bounds, paint);
		}
	}
}
