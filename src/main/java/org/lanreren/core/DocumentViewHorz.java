package org.lanreren.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.rennodex.PDFDocument.TOC.TOCItemCodice;

/**
 * Shows the document one page at a time, fitted to the view and zoomed, with a LabelCodiceView over each
 * article code of the page. Its gestures go to the viewer: a fling turns the page (onSwipe), a double tap
 * zooms (onDoubleTap), a tap goes to onSingleTapUp; a drag moves a zoomed page.
 */
public class DocumentViewHorz extends ViewGroup implements IDocumentView {

	private DecodeService decodeService;
	private PageHorz[] pages = new PageHorz[0];
	private List<TOCItemCodice> codici;
	private String codiceMarcato;
	private int currentPage;
	private float zoom = 1, panX, panY;
	private final GestureDetector gestureDetector;

	public DocumentViewHorz(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (zoom > 1 || Math.abs(vx) < Math.abs(vy))
					return false;
				viewer().onSwipe(vx < 0 ? 1 : -1);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom == 1)
					return false;
				panX -= dx;
				panY -= dy;
				requestLayout();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				viewer().onDoubleTap();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return viewer().onSingleTapUp(e);
			}
		});
	}

	private BaseViewerActivity viewer() {
		return (BaseViewerActivity) getContext();
	}

	DecodeService decodeService() {
		return decodeService;
	}

	public void setDecodeService(DecodeService decodeService) {
		this.decodeService = decodeService;
	}

	/** The article codes of the document (each with its page and rectangle) and the one to mark. */
	public void setCodici(List<TOCItemCodice> codici, String codiceMarcato) {
		this.codici = codici;
		this.codiceMarcato = codiceMarcato == null ? null : codiceMarcato.trim();
	}

	public void showDocument() {
		pages = new PageHorz[decodeService.getPageCount()];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new PageHorz(this, i);
			pages[i].setAspectRatio(decodeService.getPageWidth(i), decodeService.getPageHeight(i));
		}
		requestLayout();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public float getZoom() {
		return zoom;
	}

	/** Shows the page (0 is the first) at its full size with its code labels; a page out of the document is ignored. */
	public void goToPage(int toPage) {
		if (toPage < 0 || toPage >= pages.length)
			return;
		currentPage = toPage;
		zoom = 1;
		panX = panY = 0;
		removeAllViews();
		if (codici != null) {
			for (final TOCItemCodice ti : codici) {
				if (ti.page != toPage || ti.boundsInPage == null)
					continue;
				LabelCodiceView label = new LabelCodiceView(getContext());
				label.setCodice(ti, ti.name.trim().equalsIgnoreCase(codiceMarcato));
				label.setOnClickListener(v -> viewer().onCodiceTap(ti));
				addView(label);
			}
		}
		for (PageHorz page : pages)
			page.updateVisibility();
		viewer().onPageChanged(toPage, pages.length);
		requestLayout();
		invalidate();
	}

	public void zoomChanged(float newZoom, float oldZoom) {
		zoom = newZoom;
		panX *= newZoom / oldZoom;
		panY *= newZoom / oldZoom;
		requestLayout();
	}

	/** The layout decodes the page again at its zoomed size. */
	public void commitZoom() {
		requestLayout();
	}

	/** Fits the current page in the view, zooms it and keeps a zoomed page over the view. */
	public void invalidatePageSizes() {
		if (pages.length == 0)
			return;
		PageHorz page = pages[currentPage];
		float w = getMeasuredWidth(), h = getMeasuredHeight();
		float pw = Math.min(w, h * page.getAspectRatio()) * zoom, ph = pw / page.getAspectRatio();
		float maxX = Math.max(0, (pw - w) / 2), maxY = Math.max(0, (ph - h) / 2);
		panX = Math.max(-maxX, Math.min(maxX, panX));
		panY = Math.max(-maxY, Math.min(maxY, panY));
		page.bounds.set((w - pw) / 2 + panX, (h - ph) / 2 + panY, (w + pw) / 2 + panX, (h + ph) / 2 + panY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		invalidatePageSizes();
		for (int i = 0; i < getChildCount(); i++) {
			LabelCodiceView label = (LabelCodiceView) getChildAt(i);
			PageHorz page = pages[currentPage];
			RectF r = label.layoutOnPage(page.bounds, page.bounds.width() / decodeService.getPageWidth(currentPage));
			label.measure(MeasureSpec.makeMeasureSpec(Math.round(r.width()), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.round(r.height()), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View label = getChildAt(i);
			RectF v = ((LabelCodiceView) label).getViewRect();
			label.layout(Math.round(v.left), Math.round(v.top), Math.round(v.left) + label.getMeasuredWidth(),
					Math.round(v.top) + label.getMeasuredHeight());
		}
		if (pages.length > 0)
			pages[currentPage].updateVisibility();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (pages.length > 0)
			pages[currentPage].draw(canvas);
		super.dispatchDraw(canvas);
	}

	/** Every touch goes to the gestures too, also those that start on a code label. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}
}
