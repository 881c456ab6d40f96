package org.lanreren.core;

import android.graphics.Canvas;

public interface IPage {
    /**
     * Set page aspect ratio.
     *
     * @param aspectRatio Page aspect ratio corresponding to page.
     */
    void setAspectRatio(float aspectRatio);

    /**
     * Set page aspect ratio for width and height sizes.
     *
     * @param width  Page width.
     * @param height Page height.
     */
    void setAspectRatio(int width, int height);

    /**
     * Get page aspect ratio.
     *
     * @return Page aspect ratio.
     */
    float getAspectRatio();

    boolean isVisible();

    int getTop();

    /**
     * Takes an int width but a float zoom, so the height is fractional.
     */
    float getPageHeight(int width, float zoom);

    void updateVisibility();

    void invalidate();
    
    
    /**
     * Renders the page onto the canvas passed in by the caller.
     */
    void draw(Canvas c);
}
