/*
 * onCreate runs three package-private hooks in order: CaricaLayout sets the content and lv, Titolo
 * gives the header, and CaricaArticoli supplies the articles to MostraArticoli. Subclasses change
 * the layout, title, source or adapter by overriding these hooks.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;

import org.rennodex.listviewlazy.ISwipeLister;
import org.rennodex.listviewlazy.LazyAdapterAxArticolo;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.shared.SharedObject;

/**
 * Search results: the articles the searching screen put in SharedObject, two per row, under the
 * title the caller sends; a tap opens the article detail.
 */
public class RisultatiRicercaActivity extends Activity implements ISwipeLister {
	/**
	 * Assigned by CaricaLayout. It must be set before MostraArticoli and onResume use it.
	 */
	AbsListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run first, since the title lookup needs the content view in place.
		CaricaLayout();
		((TextView) findViewById(R.id.tb_navbar_titolo)).setText(Titolo());
		CaricaArticoli();
	}

	void CaricaLayout() {
		setContentView(R.layout.risultati_ricerca_activity);
		lv = (AbsListView) findViewById(R.id.list_view_risultati_ricerca);
	}

	CharSequence Titolo() {
		String titolo = getIntent().getStringExtra("title");
		// Uses the "title" extra, or "searchTokenDescription" when the title is null or empty.
		return CMUtils.isNullOrEmpty(titolo) ? getIntent().getStringExtra("searchTokenDescription") : titolo;
	}

	void CaricaArticoli() {
		// A raw cast hands the shared result list to MostraArticoli as a list of AxArticolo.
		MostraArticoli((List) SharedObject.getListaRitornoRisultatoRicercaArticolo());
	}

	void MostraArticoli(List<AxArticolo> lista) {
		lv.setAdapter(new LazyAdapterAxArticolo(this, lista));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the adapters disable the list on a tap
		lv.setEnabled(true);
	}

	public void OnItemClick(AxArticolo articolo) {
		// The chosen article is handed over through the static SharedObject.ArticoloCorrente, set
		// before the detail screen starts.
		SharedObject.ArticoloCorrente = articolo;
		startActivity(new Intent(this, DettaglioArticoloMobileActivity.class));
	}

	public void b_back_tap(View v) {
		finish();
	}

	/**
	 * The swipe and Click callbacks are left empty; taps arrive through OnItemClick.
	 */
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
