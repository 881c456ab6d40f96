package org.talvizo.lfcatalogue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import java.util.List;

import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.funzioniProtocolloMobile;
import org.rennodex.shared.SharedObject;
import org.rennodex.uicomponents.Components;

/**
 * Table of an exploded drawing: its title and its articles, each opening the article detail. On
 * the 208 path (isEsplosiCaffe) the articles are already in SharedObject; on the 206 path they are
 * asked for the table code.
 */
public class TavolaEsplosiActivity extends RisultatiRicercaActivity implements AxRichiestaManagerDelegate {
	ProgressDialog activityIndicator;

	@Override
	void CaricaLayout() {
		setContentView(R.layout.tavola_esplosi_activity);
		lv = (AbsListView) findViewById(R.id.tavola_esplosi_lista_articoli);
	}

	@Override
	CharSequence Titolo() {
		return getIntent().getCharSequenceExtra("titolo");
	}

	@Override
	void CaricaArticoli() {
		if (getIntent().getBooleanExtra("isEsplosiCaffe", false)) {
			super.CaricaArticoli();
		} else {
			activityIndicator = Components.createProgressDialog(this);
			AxRichiestaManager.manager.getListaRicercaEsplosiPerFunzione(funzioniProtocolloMobile.ricercheEsplosiGetTavolaXEsplosoSettore,
					getIntent().getStringExtra("codiceTavola"), null, this);
		}
	}

	@Override
	public void b_back_tap(View v) {
		// the table was opened in a cleared task: closing it brings the main screen back
		if (getIntent().getBooleanExtra("remuseMainActivityOnClose", false)) {
			Intent intent = new Intent(this, SharedObject.MainActivityClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		b_back_tap(null);
	}

	void StopActivityInd() {
		if (activityIndicator != null) {
			activityIndicator.dismiss();
			activityIndicator = null;
		}
	}

	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
		StopActivityInd();
		if (risposta.idFunzioneRichiesta == funzioniProtocolloMobile.ricercheEsplosiGetTavolaXEsplosoSettore)
			MostraArticoli((List) risposta.ritornoLista);
	}

	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String error, int codiceErrore) {
		StopActivityInd();
		CMUtils.URLCacheAlertWithMessage(error, this);
	}
}
