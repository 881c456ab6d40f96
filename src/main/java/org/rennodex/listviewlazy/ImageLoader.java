package org.rennodex.listviewlazy;

import android.content.Context;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

import java.io.File;

/**
 * Cache delle immagini delle liste. Le righe caricano le immagini con AQuery (cache in memoria
 * e su file): clearCache svuota entrambe, cosi' le righe ridisegnate le riscaricano.
 */
public class ImageLoader {

	private File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = AQUtility.getCacheDir(context);
	}

	public void clearCache() {
		BitmapAjaxCallback.clearCache();
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
