package org.lanreren.core;

/**
 * Contract for a document view that tracks zoom, the current page and cached page sizes.
 */
public interface IDocumentView {
    /**
     * Called when zoom is finished. Used to switch preview window rendering if necessary.
     */
    void commitZoom();

    /**
     * Current page of document.
     *
     * @return Current document page.
     */
    int getCurrentPage();

    /**
     * Milticast call to zoom listeners.
     *
     * @param newZoom Current zoom value.
     */
    void zoomChanged(float newZoom, float oldZoom);

    /**
     * Go to specified page. First page is 0 (consider using goToPage method).
     *
     * @param toPage page number.
     */
    void goToPage(int toPage);

    /**
     * Reset cached page sizes
     */
    void invalidatePageSizes();

    /**
     * Update document view: recompute page sizes and invalidate view. Called when initialization/establishing
     * of decodeService is finished. Also invoked when external hardware configuration (e.g. screen orientation)
     * is changed
     */
    void showDocument();

    /**
     * Supplies the decoder; showDocument is called once establishing of this service finishes.
     */
    public void setDecodeService(DecodeService decodeService);
}
