package org.lanreren.core;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

/**
 * A document format's decoder, used by DecodeServiceBase.
 */
public interface CodecContext {
	/**
	 * Opens the document.
	 *
	 * @return the width and height of each page, in the document's own units.
	 */
	int[][] open(File file) throws IOException;

	/**
	 * Renders a page of the open document at the given size.
	 */
	Bitmap renderPage(int page, int width, int height);
}
