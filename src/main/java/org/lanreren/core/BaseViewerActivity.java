/*
 * Shows one catalogue document, using the view and the decode service that a subclass supplies.
 * onCreate opens the intent's Uri, hands the opened service to the view and jumps to the requested
 * code or page. Every button is routed through the single onClick: it turns pages, opens the
 * go-to-page and index dialogs, toggles the thumbnail strip, opens the memo screen, or closes with
 * a sector result. onActivityResult takes what the article detail and memo screens return. A
 * basket addition is sent through AxRichiestaManager with this activity as delegate, so a subclass
 * must handle the reply, as it must the gestures.
 */
package org.lanreren.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.rennodex.PDFDocument.TOC.CMDocumentReference;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.PDFDocument.TOC.ParserTOC;
import org.rennodex.PDFDocument.TOC.TOCItem;
import org.rennodex.PDFDocument.TOC.TOCItemCodice;
import org.rennodex.listviewlazy.CMCarrello;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.shared.SharedObject;
import org.talvizo.lfcatalogue.CartActivity;
import org.talvizo.lfcatalogue.DettaglioArticoloActivity;
import org.talvizo.lfcatalogue.R;

/**
 * The catalogue viewer. It shows the document of the intent's Uri a page at a time, with the article codes
 * of the document its caller parsed (CMDocumentReference.getCurrentLoadedDoc()), its index, thumbnails, the
 * memo and the basket. Extras: "code" (a code to open at and mark), "page", "idCatalalogue", and from the
 * sector lists "settore" and "visualizzaMenuTOC"; those lists get back PREV_CAT, NEXT_CAT or GO_TO_MAIN.
 */
public abstract class BaseViewerActivity extends Activity implements AxRichiestaManagerDelegate, View.OnClickListener {

	/**
	 * Results returned to the sector list through setResult in onClick. The values differ from
	 * RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell them apart.
	 */
	public static final int PREV_CAT = 25, NEXT_CAT = 32, GO_TO_MAIN = 33;

	protected DocumentViewHorz documentView;
	protected DecodeService decodeService;
	/**
	 * Can be null. goToCodice then skips the code lookup and gives the view no code map.
	 */
	protected CMDocumentReference doc;
	/**
	 * Stored with each memo item. In onActivityResult it decides whether a memo row belongs to
	 * this document.
	 */
	protected String idCatalogo;

	/**
	 * Called once in onCreate, before open. The returned service is recycled in onDestroy.
	 */
	protected abstract DecodeService createDecodeService();

	public abstract void onDoubleTap();

	/** @param direction 1 for the next page, -1 for the previous one */
	public abstract void onSwipe(int direction);

	public abstract boolean onSingleTapUp(MotionEvent e);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and the custom title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.pdfreader);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lfpdftitlebar);
		Intent intent = getIntent();
		idCatalogo = intent.getStringExtra("idCatalalogue");
		doc = CMDocumentReference.getCurrentLoadedDoc();
		documentView = (DocumentViewHorz) findViewById(R.id.documentView);
		decodeService = createDecodeService();
		try {
			// If open fails, the user sees a toast and the activity finishes. The return keeps the
			// view from ever getting a service that is not open.
			decodeService.open(intent.getData());
		} catch (IOException e) {
			CMUtils.URLCacheAlertWithMessageTOAT(CMLocalizedString.get("Documento non trovato o corrotto"), this);
			finish();
			return;
		}
		// The view gets the opened service before it shows the document and moves to the start
		// page.
		documentView.setDecodeService(decodeService);
		documentView.showDocument();
		// Without a "page" extra it starts at page 0. A null code just goes to the page.
		goToCodice(intent.getStringExtra("code"), intent.getIntExtra("page", 0));
		for (int id : new int[] {R.id.bEsciX, R.id.bBackTotCat, R.id.bPrevCat, R.id.bNextCat, R.id.bMenu, R.id.bMiniature,
				R.id.buttonNotes, R.id.bLeftPage, R.id.bRightPage, R.id.tbPageNumber}) {
			// One listener serves all ten views; onClick tells them apart by id.
			findViewById(id).setOnClickListener(this);
		}
		boolean daSettore = intent.hasExtra("settore");
		for (int id : new int[] {R.id.bBackTotCat, R.id.bPrevCat, R.id.bNextCat}) {
			// The prev, next and back-to-sector buttons appear only when the caller passed
			// "settore". They are the buttons that produce PREV_CAT, NEXT_CAT and GO_TO_MAIN.
			findViewById(id).setVisibility(daSettore ? View.VISIBLE : View.GONE);
		}
		// The index button stays visible unless the caller explicitly passes false.
		findViewById(R.id.bMenu).setVisibility(intent.getBooleanExtra("visualizzaMenuTOC", true) ? View.VISIBLE : View.GONE);
		SharedObject.setSharedCarrello(this, R.id.buttonCart);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a basket count changed by the detail or memo
		// screens shows up.
		aggiornaBadge();
	}

	/** The basket's count on the basket button. */
	protected void aggiornaBadge() {
		TextView badge = (TextView) findViewById(R.id.tbBadge);
		// The count is the static CMUtils.articoliInCarrello. For example, 3 shows "3", while 0
		// hides the badge.
		badge.setText(String.valueOf(CMUtils.articoliInCarrello));
		badge.setVisibility(CMUtils.articoliInCarrello > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy() {
		// decodeService is null only if createDecodeService returned null.
		if (decodeService != null)
			decodeService.recycle();
		super.onDestroy();
	}

	/** Goes to the first page that holds the code and marks it there; a code not in the document goes to page. */
	protected void goToCodice(String code, int page) {
		// No code or no document means no lookup. If a code sits on pages 7 and 12, the first
		// entry wins, so it opens at 7.
		List<TOCItemCodice> posti = code == null || doc == null ? null : doc.getCodePage(code);
		if (posti != null && !posti.isEmpty())
			page = posti.get(0).page;
		// The code is passed for marking even when it was not found, in which case the given page
		// is used.
		documentView.setCodici(doc == null ? null : doc.titoloToCodice, code);
		documentView.goToPage(page);
	}

	/**
	 * Turns a zero-based page into a 1-based label. For example, page 0 of 12 shows "1/12".
	 */
	void onPageChanged(int page, int pageCount) {
		((TextView) findViewById(R.id.tbPageNumber)).setText((page + 1) + "/" + pageCount);
	}

	/** A code label was tapped: the article's page, from which it can go to the basket or the memo. */
	void onCodiceTap(TOCItemCodice ti) {
		Intent intent = new Intent(this, DettaglioArticoloActivity.class);
		intent.putExtra("url", CMUtils.URLWWW);
		// The label's name is trimmed before being sent as the article code.
		intent.putExtra("codice", ti.name.trim());
		// This request code is what onActivityResult matches to read "addbasket" and "addnotes".
		startActivityForResult(intent, R.id.idDettaglioArticolo);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bEsciX) {
			finish();
		} else if (id == R.id.bBackTotCat || id == R.id.bPrevCat || id == R.id.bNextCat) {
			// bBackTotCat gives GO_TO_MAIN, bPrevCat gives PREV_CAT and bNextCat gives NEXT_CAT.
			// The viewer closes right after.
			setResult(id == R.id.bBackTotCat ? GO_TO_MAIN : id == R.id.bPrevCat ? PREV_CAT : NEXT_CAT);
			finish();
		} else if (id == R.id.bLeftPage || id == R.id.bRightPage) {
			// The left button asks for the current page minus one, the right one for plus one.
			documentView.goToPage(documentView.getCurrentPage() + (id == R.id.bLeftPage ? -1 : 1));
		} else if (id == R.id.tbPageNumber) {
			mostraVaiAPagina();
		} else if (id == R.id.bMenu) {
			mostraIndice();
		} else if (id == R.id.bMiniature) {
			mostraMiniature();
		} else if (id == R.id.buttonNotes) {
			// Opens the memo screen; its reply is read under idCarrelloActivity.
			startActivityForResult(new Intent(this, CartActivity.class), R.id.idCarrelloActivity);
		}
	}

	private void mostraVaiAPagina() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(CMLocalizedString.get("Vai a pagina"));
		dialog.setContentView(R.layout.gotopage);
		final EditText tbPagina = (EditText) dialog.findViewById(R.id.pageNumberTextEdit);
		dialog.findViewById(R.id.goToButton).setOnClickListener(v -> {
			// Starts at -1 so that empty or non-numeric input fails the range check below.
			int page = -1;
			try {
				// The user types a 1-based number. For example, "5" becomes index 4, and with 12
				// pages only 1 to 12 are accepted.
				page = Integer.parseInt(tbPagina.getText().toString().trim()) - 1;
			} catch (NumberFormatException e) {
			}
			if (page < 0 || page >= decodeService.getPageCount()) {
				tbPagina.setError(CMLocalizedString.get("Pagina non valida"));
				// The dialog stays open with the error on the field.
				return;
			}
			documentView.goToPage(page);
			dialog.dismiss();
		});
		dialog.show();
	}

	/** The sections of the index, each with its entries; an entry goes to its page. */
	private void mostraIndice() {
		List<String> voci = new ArrayList<>();
		final List<Integer> pagine = new ArrayList<>();
		for (Pair<String, List<TOCItem>> sezione : Data.getAllData()) {
			voci.add(sezione.first);
			// Each section header gets -1 so that voci and pagine stay index-aligned. For example,
			// section A with entries a1 and a2 gives voci [A, "    a1", "    a2"] and pagine [-1,
			// p1, p2].
			pagine.add(-1);
			for (TOCItem ti : sezione.second) {
				voci.add("    " + ti.name);
				pagine.add(ti.page);
			}
		}
		new AlertDialog.Builder(this).setTitle(CMLocalizedString.get("Indice"))
				.setItems(voci.toArray(new String[0]), (dialog, i) -> documentView.goToPage(pagine.get(i))).show();
	}

	/** Shows or hides the strip of page thumbnails, each with its page's description. */
	private void mostraMiniature() {
		View strip = findViewById(R.id.thumbStrip);
		LinearLayout container = (LinearLayout) findViewById(R.id.idThumbImageContainer);
		// The thumbnails are built only on the first call; later calls just toggle the strip.
		if (container.getChildCount() == 0) {
			HashMap<String, String> descrizioni = null;
			File dir = new File(getIntent().getData().getPath()).getParentFile();
			// Looks for config_<language>.xml beside the PDF and falls back to config.xml. A parse
			// failure leaves descrizioni null, so labels show only the number.
			File xml = new File(dir, "config_" + CMUtils.choosenLFLanguage + ".xml");
			try {
				descrizioni = ParserTOC.getThumbnailPageToDesription((xml.exists() ? xml : new File(dir, "config.xml")).getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 80 dp converted to pixels. For example, density 2 gives 160.
			int altezza = Math.round(80 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < decodeService.getPageCount(); i++) {
				final int page = i;
				View thumb = getLayoutInflater().inflate(R.layout.thumbview, container, false);
				// Descriptions are keyed by the zero-based page index as a string.
				String des = descrizioni == null ? null : descrizioni.get(String.valueOf(i));
				((TextView) thumb.findViewById(R.id.idThumbNailTxView)).setText((i + 1) + (des == null ? "" : " " + des));
				final ImageView image = (ImageView) thumb.findViewById(R.id.thumbViewCat2);
				// The width keeps the page's aspect ratio in integer arithmetic. For example,
				// height 160 and a 600x800 page give 160*600/800 = 120. The renders queue on the
				// service and each bitmap arrives on the UI thread.
				decodeService.decodePage(i, altezza * decodeService.getPageWidth(i) / decodeService.getPageHeight(i), altezza,
						(p, bitmap) -> image.setImageBitmap(bitmap));
				thumb.setOnClickListener(v -> documentView.goToPage(page));
				container.addView(thumb);
			}
		}
		// Each call flips the strip between visible and gone.
		strip.setVisibility(strip.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or a result without data changes nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == R.id.idDettaglioArticolo) {
			// The article is sent to the server as a one-item list. The reply comes back to this
			// activity as the request delegate.
			String code = data.getStringExtra("addbasket");
			if (code != null) {
				AxArticoloXCarrello articolo = new AxArticoloXCarrello();
				articolo.articolo = code;
				ArrayList<Object> lista = new ArrayList<>();
				lista.add(articolo);
				// Without a connection the user gets the network error toast and nothing is sent.
				if (CMUtils.checkInternetConnection(this))
					AxRichiestaManager.manager.inviaArticoli(lista, this);
				else
					CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);
			}
			// Both extras are checked, so one result can add to the basket and to the memo.
			code = data.getStringExtra("addnotes");
			// The memo item records this document's id and the page currently shown.
			if (code != null)
				CMCarrello.addItem(code, idCatalogo, documentView.getCurrentPage(), this);
		} else if (requestCode == R.id.idCarrelloActivity) {
			// A memo row of this catalogue goes to its code; one of another catalogue goes to the caller.
			if (idCatalogo != null && idCatalogo.equals(data.getStringExtra("catalogo"))) {
				// Without a "pagina" extra the fallback is page 0.
				goToCodice(data.getStringExtra("codice"), data.getIntExtra("pagina", 0));
			} else {
				// A row from another catalogue is passed to the caller unchanged, and the viewer
				// closes.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
