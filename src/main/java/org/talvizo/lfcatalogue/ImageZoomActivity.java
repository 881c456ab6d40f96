/*
 * Full-screen viewer for the current article's zoom image, whose URL is the CMUtils zoom base plus
 * codiceLF plus ".jpg". AQuery loads it with memory and file caching and no downsampling, shows a
 * progress view meanwhile, and fades it in.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.AQuery;

import org.rennodex.protocollo.CMUtils;
import org.rennodex.shared.SharedObject;

public class ImageZoomActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.image_zoom_activity);
		
		String urlImmagine = CMUtils.GetURLImmaginiZoom() + SharedObject.ArticoloCorrente.getCodiceLF()+".jpg";

		AQuery aq = new AQuery(this);
		aq.id(R.id.imageViewZoom).progress(R.id.cellartilce_progress_left).image(urlImmagine,true,true,0,0,null,AQuery.FADE_IN_NETWORK);
	}

	/**
	 * Matches the public void method(View) form used for layout onClick handlers.
	 */
	public void bChiudi(View v) {
		finish();
		return;

	}

}
