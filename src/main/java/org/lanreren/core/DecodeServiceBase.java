/*
 * Wraps a CodecContext. open keeps the page sizes it returns, the size getters read from them, and
 * decodePage queues a render on one background thread and posts the bitmap to the main looper.
 * With a single thread, renders run one at a time in the order asked. Each size row holds width at
 * index 0 and height at index 1.
 */
package org.lanreren.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decode service over a codec: one background thread renders the pages asked for, in order, and hands each
 * bitmap back on the UI thread.
 */
public class DecodeServiceBase implements DecodeService {

	private final CodecContext codecContext;
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Empty until open succeeds, so getPageCount is 0 before then. A failed open keeps the
	 * previous sizes.
	 */
	private int[][] pageSizes = new int[0][];

	public DecodeServiceBase(CodecContext codecContext) {
		this.codecContext = codecContext;
	}

	public void open(Uri uri) throws IOException {
		pageSizes = codecContext.open(new File(uri.getPath()));
	}

	public int getPageCount() {
		return pageSizes.length;
	}

	public int getPageWidth(int page) {
		return pageSizes[page][0];
	}

	public int getPageHeight(int page) {
		return pageSizes[page][1];
	}

	public void decodePage(final int page, final int width, final int height, final DecodeCallback callback) {
		executor.execute(() -> {
			final Bitmap bitmap = codecContext.renderPage(page, width, height);
			handler.post(() -> callback.decodeComplete(page, bitmap));
		});
	}

	public void recycle() {
		// shutdownNow interrupts a running render and drops any renders still queued.
		executor.shutdownNow();
	}
}
