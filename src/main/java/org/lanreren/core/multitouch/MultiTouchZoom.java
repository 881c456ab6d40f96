package org.lanreren.core.multitouch;

import android.view.MotionEvent;

/**
 * Pinch-zoom handler a document view forwards its touch events to.
 */
public interface MultiTouchZoom {
    /**
     * Handles a touch event.
     *
     * @return true if the event was consumed by the zoom gesture.
     */
    boolean onTouchEvent(MotionEvent ev);
}
