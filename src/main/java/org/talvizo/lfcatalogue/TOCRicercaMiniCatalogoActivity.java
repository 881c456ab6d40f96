/*
 * onCreate turns the inverse map chosen by isFamiglia into rows through getTOCRicerca. A tapped
 * row opens at once when its catalogue is local. Otherwise ModaleDownload fetches it while the row
 * waits in rigaInDownload. A RESULT_OK from the download opens it through openCatalog. openCatalog
 * parses the catalogue's config.xml in the background, then starts PdfViewerActivity with the
 * sector extras.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.lanreren.pdfdroid.PdfViewerActivity;
import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.PDFDocument.TOC.ParserTOC;
import org.rennodex.listviewlazy.ISwipeLister;
import org.rennodex.listviewlazy.LazyAdapter;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.CMUtils;

/**
 * Search of the mini-catalogues by family ("famiglia" true) or by producer: every name of the TOC,
 * one row for each sector where it has a mini-catalogue. A row opens its mini-catalogue, downloading
 * it first when it is not local.
 */
public class TOCRicercaMiniCatalogoActivity extends Activity implements ISwipeLister {
	LazyAdapter adapter;
	/**
	 * Chooses between the family and producer maps, and hides the viewer's index for family
	 * searches.
	 */
	Boolean isFamiglia;
	/**
	 * Holds one pending row; a later download tap replaces it.
	 */
	AxArticoloXCarrello rigaInDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.list_toc_mini);
		// Without the extra, the screen searches by family.
		isFamiglia = getIntent().getBooleanExtra("famiglia", true);
		((TextView) findViewById(R.id.labelTitoloRicercaTOC)).setText(getIntent().getStringExtra("title"));
		adapter = new LazyAdapter(this, getTOCRicerca(isFamiglia ? Data.listaFamigliaXSettoreInversa : Data.listaProduttoreXSettoreInversa));
		((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A catalogue downloaded meanwhile is no longer greyed.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rows of an inverse TOC map {name -> {sector -> "catId" or "catId_subsector"}}, sorted by name
	 * and sector: nome = name, des = sector description, articolo = sector, nomeCatalogo = catId.
	 */
	static List<AxArticoloXCarrello> getTOCRicerca(HashMap<String, Object> mappa) {
		List<AxArticoloXCarrello> lista = new ArrayList<AxArticoloXCarrello>();
		if (mappa == null)
			return lista;
		// The TreeMap copies sort the names, and within each name the sectors.
		for (String nome : new TreeMap<String, Object>(mappa).keySet()) {
			TreeMap<String, Object> settori = new TreeMap<String, Object>((HashMap<String, Object>) mappa.get(nome));
			for (String settore : settori.keySet()) {
				AxArticoloXCarrello art = new AxArticoloXCarrello();
				art.nome = nome;
				art.articolo = settore;
				// The description is the first key of the sector's entry in
				// listaSettoriXMacrosettoreInversa.
				art.des = ((HashMap<String, Object>) Data.listaSettoriXMacrosettoreInversa.get(settore)).keySet().iterator().next();
				// Keeps the part before the first underscore. For example, "12_3" gives "12", and
				// "12" stays "12".
				art.nomeCatalogo = settori.get(settore).toString().split("_")[0];
				// The image is the base URL, the sector, "_", the family code and ".jpg". For
				// example, sector S1 and code F2 give base + "S1_F2.jpg".
				art.urlImmagine = String.format("%s%s_%s.jpg", CMUtils.urlBaseImmagini2, settore, Data.listaFamigliaXCodiceFamiglie.get(nome));
				lista.add(art);
			}
		}
		return lista;
	}

	public void OnItemClick(int position) {
		// The position indexes the adapter's filtered list, not the full row list.
		AxArticoloXCarrello ti = adapter.dataFilter.get(position);
		// A non-empty result is the local catalogue folder, which openCatalog reads again as
		// idDir.
		if (!CMUtils.isNullOrEmpty(CMDownloadManager.isCatalogInLocale(ti.nomeCatalogo))) {
			openCatalog(ti);
		} else if (!CMUtils.checkInternetConnection(this)) {
			CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);
		} else {
			// Opened once the download screen returns RESULT_OK.
			rigaInDownload = ti;
			Intent intent = new Intent(this, ModaleDownload.class);
			intent.putExtra("nomeCatalogo", ti.nomeCatalogo);
			intent.putExtra("descrizione", ti.nome);
			// The archive URL is urlBaseTOC + catalogue id + ".zip".
			intent.putExtra("url", CMUtils.urlBaseTOC + ti.nomeCatalogo + ".zip");
			startActivityForResult(intent, R.id.modaleDownload);
		}
	}

	/** Reads the mini-catalogue's config.xml off the UI thread, then shows its PDF in the viewer. */
	void openCatalog(final AxArticoloXCarrello ti) {
		// The folder is looked up on the UI thread before the task starts.
		final String idDir = CMDownloadManager.isCatalogInLocale(ti.nomeCatalogo);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					ParserTOC.getDocReferenceFromXmlSAX(idDir + File.separatorChar + "config.xml", ti.nomeCatalogo);
					return null;
				} catch (Exception e) {
					// A parse failure comes back as text. onPostExecute shows it instead of
					// starting the viewer.
					return e.toString();
				}
			}

			@Override
			protected void onPostExecute(String errore) {
				if (errore != null) {
					CMUtils.URLCacheAlertWithMessageTOAT(errore, TOCRicercaMiniCatalogoActivity.this);
					return;
				}
				// The viewer receives the local PDF as a file Uri.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(CMDownloadManager.getPdfPath(ti.nomeCatalogo))));
				intent.setClass(TOCRicercaMiniCatalogoActivity.this, PdfViewerActivity.class);
				intent.putExtra("page", 0);
				intent.putExtra("idCatalalogue", ti.nomeCatalogo);
				intent.putExtra("descrizione", ti.nome);
				// The "settore" extra makes the viewer show its prev, next and back-to-sector
				// buttons.
				intent.putExtra("settore", ti.articolo);
				// The viewer's index menu is shown only for producer searches.
				intent.putExtra("visualizzaMenuTOC", !isFamiglia);
				startActivityForResult(intent, R.id.idPdfReaderActivity);
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful download reaches openCatalog; every other request code and result is
		// ignored.
		if (requestCode == R.id.modaleDownload && resultCode == RESULT_OK)
			openCatalog(rigaInDownload);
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
