/*
 * Shows the credits layout without a title bar. It has no other behaviour.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class CreditsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.credits);
	}
}
