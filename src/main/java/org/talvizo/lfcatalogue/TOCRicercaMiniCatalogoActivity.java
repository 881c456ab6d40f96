package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.view.View;

import org.rennodex.listviewlazy.ISwipeLister;

public class TOCRicercaMiniCatalogoActivity extends Activity implements ISwipeLister {

	public void OnItemClick(int position) {
	}

	@Override
	public void SwipeRight(int pos, View v) {
	}

	@Override
	public void SwipeLeft(int pos, View v) {
	}

	@Override
	public void Click(int pos) {
	}
}
