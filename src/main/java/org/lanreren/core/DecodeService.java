package org.lanreren.core;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * Opens a document and decodes its pages to bitmaps off the UI thread.
 */
public interface DecodeService {

	interface DecodeCallback {
		/** Called on the UI thread with the decoded page. */
		void decodeComplete(int page, Bitmap bitmap);
	}

	void open(Uri uri) throws IOException;

	int getPageCount();

	/** Page width in the document's units. */
	int getPageWidth(int page);

	int getPageHeight(int page);

	void decodePage(int page, int width, int height, DecodeCallback callback);

	void recycle();
}
