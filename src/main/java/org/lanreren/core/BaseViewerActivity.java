package org.lanreren.core;

import android.app.Activity;
import android.view.MotionEvent;

import org.rennodex.protocollo.AxRichiestaManagerDelegate;

public abstract class BaseViewerActivity extends Activity implements AxRichiestaManagerDelegate {

	protected abstract DecodeService createDecodeService();

	public abstract void onDoubleTap();

	public abstract void onSwipe(int direction);

	public abstract boolean onSingleTapUp(MotionEvent e);
}
