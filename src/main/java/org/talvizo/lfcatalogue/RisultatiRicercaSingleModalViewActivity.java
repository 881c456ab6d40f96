/*
 * Keeps the grid variant's adapter but loads a single-item layout that reuses the base list view
 * id.
 */
package org.talvizo.lfcatalogue;

import android.widget.AbsListView;

public class RisultatiRicercaSingleModalViewActivity extends RisultatiRicercaGridViewActivity {

	@Override
	void CaricaLayout() {
		setContentView(R.layout.risultati_ricerca_single_lay_activity);
		lv = (AbsListView) findViewById(R.id.list_view_risultati_ricerca);
	}
}
