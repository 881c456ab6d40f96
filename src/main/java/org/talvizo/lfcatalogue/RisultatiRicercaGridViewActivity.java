/*
 * Shows the same search results in a grid. Only the layout, the view id and the adapter
 * (LazyAdapterAxArticolo3Item) change; everything else is inherited.
 */
package org.talvizo.lfcatalogue;

import android.widget.AbsListView;

import java.util.List;

import org.rennodex.listviewlazy.LazyAdapterAxArticolo3Item;
import org.rennodex.protocollo.AxArticolo;

public class RisultatiRicercaGridViewActivity extends RisultatiRicercaActivity {

	@Override
	void CaricaLayout() {
		setContentView(R.layout.risultati_ricerca_grid_lay_activity);
		lv = (AbsListView) findViewById(R.id.grid_view_risultati_ricerca);
	}

	@Override
	void MostraArticoli(List<AxArticolo> lista) {
		lv.setAdapter(new LazyAdapterAxArticolo3Item(this, lista));
	}
}
