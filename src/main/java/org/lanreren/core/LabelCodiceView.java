package org.lanreren.core;

import android.content.Context;
import android.graphics.RectF;
import android.widget.Button;

import org.lanreren.core.multitouch.MultiTouchZoom;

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
	}

    /**
     * Same signature as IDocumentView.zoomChanged, though this class does not implement that
     * interface; both values are ignored.
     */
    public void zoomChanged(float newZoom, float oldZoom) {
    	
    }
	
}
