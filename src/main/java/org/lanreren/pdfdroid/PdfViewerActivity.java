package org.lanreren.pdfdroid;

import android.view.MotionEvent;

import org.lanreren.core.BaseViewerActivity;
import org.lanreren.core.DecodeService;
import org.lanreren.core.DecodeServiceBase;
import org.lanreren.pdfdroid.codec.PdfContext;
import org.rennodex.protocollo.AxRisposta;

public class PdfViewerActivity extends BaseViewerActivity {

	protected DecodeService createDecodeService() {
		return new DecodeServiceBase(new PdfContext());
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onSwipe(int direction) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
	}

	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String messaggio, int codiceErrore) {
	}
}
