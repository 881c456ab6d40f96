/*
 * Opens DjVu documents in the base viewer by supplying a decode service built on a DjVu codec
 * context. The gesture and request-manager callbacks it must provide do nothing.
 */
package org.lanreren.djvudroid;

import android.view.MotionEvent;

import org.rennodex.protocollo.AxRisposta;
import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.DecodeService;
import org.lanreren.core.DecodeServiceBase;
import org.lanreren.djvudroid.codec.DjvuContext;

public class DjvuViewerActivity extends BaseViewerActivity {
    protected DecodeService createDecodeService() {
        return new DecodeServiceBase(new DjvuContext());
    }

	@Override
	public void onDoubleTap() {
		
	}

	@Override
	public void onSwipe(int direction) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returning false tells the view's gesture listener that the tap was not handled.
		return false;
	}

	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
		
	}

	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String messaggio,
			int codiceErrore) {
		
	}
    
}
