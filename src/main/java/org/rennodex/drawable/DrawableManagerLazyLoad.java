package org.rennodex.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Scarica un'immagine in un thread separato e la mette nella ImageView sul thread UI.
 * La Bitmap resta anche come tag della view: i chiamanti la leggono con (Bitmap) getTag()
 * per salvarla come copertina e la riciclano quando puliscono la memoria.
 */
public class DrawableManagerLazyLoad {

	public static final String TAG = DrawableManagerLazyLoad.class.getSimpleName();

	public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = fetchBitmap(urlString);
				if (bitmap == null)
					return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
						imageView.setTag(bitmap);
					}
				});
			}
		}.start();
	}

	private Bitmap fetchBitmap(String urlString) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setConnectTimeout(25000);
			connection.setReadTimeout(25000);
			InputStream is = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Immagine non scaricata: " + urlString, e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
