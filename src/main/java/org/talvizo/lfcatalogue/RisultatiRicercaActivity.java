package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.view.View;

import org.rennodex.listviewlazy.ISwipeLister;
import org.rennodex.protocollo.AxArticolo;

public class RisultatiRicercaActivity extends Activity implements ISwipeLister {

	public void OnItemClick(AxArticolo articolo) {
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
