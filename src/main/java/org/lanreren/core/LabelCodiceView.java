package org.lanreren.core;

import android.content.Context;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import org.lanreren.core.multitouch.MultiTouchZoom;
import org.rennodex.PDFDocument.TOC.TOCItemCodice;
import org.talvizo.lfcatalogue.R;

/**
 * The tappable label of an article code, laid over the code's rectangle on the page.
 */
public class LabelCodiceView extends Button{

    private static final int DOUBLE_TAP_TIME = 500;
    
    
    
    private boolean inZoom;
    private MultiTouchZoom multiTouchZoom;
    /**
     * Set false explicitly; no method in this class changes it.
     */
    private boolean isInitialized = false;
    
    private float lastX;
    private float lastY;
    private RectF viewRect;
    DecodeService decodeService;
    float ratio;
	private long lastDownEventTime;
	private int pageToGoTo;
    
    public LabelCodiceView(Context contex) {
		super(contex);
		setMinHeight(0);
		setMinimumHeight(0);
		setMinWidth(0);
		setMinimumWidth(0);
		setPadding(0, 0, 0, 0);
		setIncludeFontPadding(false);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
	}

    /** Shows the code; a marked code (the one asked for) stands out. */
    public void setCodice(TOCItemCodice ti, boolean marcato) {
    	setTag(R.id.TAG_ID_CODICE, ti);
    	setText(ti.name.trim());
    	setTextColor(0xFF212121);
    	setBackgroundResource(marcato ? R.drawable.pv_code_marked : R.drawable.pv_code);
    }

    /**
     * Places the label over its code's rectangle (in page units from the page's top-left corner).
     *
     * @param page  the page's rectangle in the view
     * @param ratio view pixels per page unit
     * @return the label's rectangle in the view
     */
    public RectF layoutOnPage(RectF page, float ratio) {
    	this.ratio = ratio;
    	RectF b = ((TOCItemCodice) getTag(R.id.TAG_ID_CODICE)).boundsInPage;
    	viewRect = new RectF(page.left + b.left * ratio, page.top + b.top * ratio, page.left + b.right * ratio, page.top + b.bottom * ratio);
    	setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1, viewRect.height() * 0.6f));
    	return viewRect;
    }

    public RectF getViewRect() {
    	return viewRect;
    }

    /**
     * Same signature as IDocumentView.zoomChanged, though this class does not implement that
     * interface; both values are ignored.
     */
    public void zoomChanged(float newZoom, float oldZoom) {
    	
    }
	
}
