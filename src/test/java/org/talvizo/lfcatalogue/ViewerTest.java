/*
 * Robolectric tests for the PDF viewer opened from the shelf, the memo and the sector lists. They
 * check the page number text, turning pages by buttons, swipes and the go-to dialog, and code
 * labels placed over their page rectangles. They also cover the index and thumbnails, the basket
 * and memo actions, moving to the next or previous catalogue, and the two TOC parsers reading one
 * config XML. Helpers read the shown page number, find a code label among documentView's children
 * by its text, and swipe by sending a sequence of touch events. Results the viewer returns are
 * read from its Robolectric shadow.
 */
package org.talvizo.lfcatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.lanreren.core.DocumentViewHorz;
import org.lanreren.core.LabelCodiceView;
import org.lanreren.pdfdroid.PdfViewerActivity;
import org.rennodex.PDFDocument.TOC.CMDocumentReference;
import org.rennodex.PDFDocument.TOC.Data;
import org.rennodex.PDFDocument.TOC.ParserTOC;
import org.rennodex.PDFDocument.TOC.TOCItem;
import org.rennodex.listviewlazy.CMCarrello;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.CMUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class ViewerTest extends AppTestBase {

	/** As in a new process: no memo, basket, documents folder or refresh date of a previous test. */
	/** Logs in, taps the grey cover of the catalogue (ModaleDownload downloads it), then the cover again. */
	private PdfViewerActivity openFromShelf(String id) {
		login("mario", "rossi1").clickText(id).clickText(id);
		return (PdfViewerActivity) host.top();
	}

	private String page() {
		// The label reads "current/total", for example "3/4" on the third of four pages.
		return ((TextView) host.top().findViewById(R.id.tbPageNumber)).getText().toString();
	}

	private LabelCodiceView label(String code) {
		ViewGroup page = host.top().findViewById(R.id.documentView);
		// Every child of documentView is taken to be a TextView. The first one with the exact code
		// is returned, or null when the current page has no such label.
		for (int i = 0; i < page.getChildCount(); i++)
			if (((TextView) page.getChildAt(i)).getText().toString().equals(code)) return (LabelCodiceView) page.getChildAt(i);
		return null;
	}

	private boolean shown(int id) {
		// isShown is false whenever the view or any of its parents is not visible.
		return host.top().findViewById(id).isShown();
	}

	@Test
	public void aLocalCoverOpensTheViewerOnThePdfsFirstPageWithTheParsedDocument() {
		PdfViewerActivity viewer = openFromShelf("CATPRO24");
		// Opened from the shelf, the data path ends in the catalogue's own folder and PDF name.
		assertTrue(viewer.getIntent().getData().getPath().endsWith("/CATPRO24/CATPRO24.pdf"));
		assertEquals("1/4", page());
		// The first page carries no code labels.
		assertEquals(0, ((ViewGroup) viewer.findViewById(R.id.documentView)).getChildCount());
		// The viewer holds the same document object that CMDocumentReference reports as currently
		// loaded.
		assertSame(CMDocumentReference.getCurrentLoadedDoc(), ReflectionHelpers.getField(viewer, "doc"));
		// The shelf opens the viewer without the sector list's catalogue buttons, and the index
		// button is shown.
		assertFalse(shown(R.id.bBackTotCat) || shown(R.id.bNextCat) || shown(R.id.bPrevCat));
		assertTrue(shown(R.id.bMenu));

		// Closing with the X returns to the launcher with RESULT_CANCELED.
		host.click(R.id.bEsciX);
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
	}

	@Test
	public void aMemoRowOnTheShelfOpensItsCatalogueAtTheCodesPageWithTheCodeMarked() {
		// The first tap downloads CATPRO24, so the memo row can open it.
		login("mario", "rossi1").clickText("CATPRO24");
		CMCarrello.addItem("LF1006", "CATPRO24", 0, RuntimeEnvironment.getApplication());
		host.click(R.id.buttonNotes).clickText("LF1006");
		assertTrue(host.top() instanceof PdfViewerActivity);
		assertEquals("LF1006", host.top().getIntent().getStringExtra("code"));
		// The viewer opens on page 3 of 4, where LF1006 is.
		assertEquals("3/4", page());
		// Drawables are compared by their shared constant state, so the marked background is told
		// apart from an unmarked one even though the two are separate Drawable objects.
		Object marked = host.top().getResources().getDrawable(R.drawable.pv_code_marked).getConstantState();
		assertSame(marked, label("LF1006").getBackground().getConstantState());
		assertFalse(marked == label("LF1005").getBackground().getConstantState());
	}

	@Test
	public void pagesTurnOneAtATimeByButtonsAndSwipesAndJumpThroughTheGoToDialog() {
		openFromShelf("CATPRO24");
		// On the first page the left button leaves the page unchanged.
		host.click(R.id.bLeftPage);
		assertEquals("1/4", page());
		host.click(R.id.bRightPage);
		assertEquals("2/4", page());
		// A swipe to the left (negative dx) turns to the next page; a swipe to the right turns
		// back.
		swipe(-300);
		assertEquals("3/4", page());
		swipe(300);
		assertEquals("2/4", page());

		host.click(R.id.tbPageNumber);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText number = dialog.findViewById(R.id.pageNumberTextEdit);
		// "5" is past the last of 4 pages, "0" is below the first and "x" is not a number. Each is
		// refused: the dialog stays open and the page does not change.
		for (String refused : new String[] {"5", "0", "x"}) {
			number.setText(refused);
			dialog.findViewById(R.id.goToButton).performClick();
			assertTrue(dialog.isShowing());
			assertEquals("2/4", page());
		}
		number.setText("4");
		dialog.findViewById(R.id.goToButton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("4/4", page());
		// On the last page the right button leaves the page unchanged.
		host.click(R.id.bRightPage);
		assertEquals("4/4", page());
	}

	private void swipe(float dx) {
		View page = host.top().findViewById(R.id.documentView);
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the centre of the page view.
		float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Three moves, 10 ms apart, each cover another third of dx; for dx = -300 they reach
		// x-100, x-200 and x-300. The up event then comes at x+dx at 40 ms.
		for (int i = 1; i <= 3; i++)
			page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 3, y, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
		host.settle();
	}

	@Test
	public void eachCodeOfThePageIsALabelOverItsRectangleThatOpensTheArticleForTheBasketOrTheMemo() {
		PdfViewerActivity viewer = openFromShelf("CATPRO24");
		host.click(R.id.bRightPage);
		DocumentViewHorz page = viewer.findViewById(R.id.documentView);
		// The second page holds 4 code labels.
		assertEquals(4, page.getChildCount());
		// The config puts LF1002 at x=60, y=310, 160x24 points from the top-left of a 595x842 page fitted in the view.
		float ratio = Math.min(page.getWidth() / 595f, page.getHeight() / 842f);
		float left = (page.getWidth() - 595 * ratio) / 2, top = (page.getHeight() - 842 * ratio) / 2;
		LabelCodiceView label = label("LF1002");
		assertEquals(left + 60 * ratio, label.getLeft(), 1);
		assertEquals(top + 310 * ratio, label.getTop(), 1);
		assertEquals(left + 220 * ratio, label.getRight(), 1);
		assertEquals(top + 334 * ratio, label.getBottom(), 1);
		// LF1005 has no label on this page.
		assertNull(label("LF1005"));

		// Tapping a label opens the article detail with the site URL and the code as extras.
		label.performClick();
		host.settle();
		assertTrue(host.top() instanceof DettaglioArticoloActivity);
		assertEquals(CMUtils.URLWWW, host.top().getIntent().getStringExtra("url"));
		assertEquals("LF1002", host.top().getIntent().getStringExtra("codice"));
		// Adding to the basket closes the detail. The basket count and the viewer's badge both
		// become 1.
		host.click(R.id.bAggiungiACarrelloDet);
		assertSame(viewer, host.top());
		assertEquals(1, CMUtils.articoliInCarrello);
		assertEquals("1", ((TextView) viewer.findViewById(R.id.tbBadge)).getText().toString());

		label("LF1003").performClick();
		// The memo entry stores page 1 while the counter reads 2/4, so its page number counts from
		// zero.
		host.settle().click(R.id.bAggiungiAMemoDett);
		List<AxArticoloXCarrello> memo = CMCarrello.getCarrello(viewer);
		assertEquals(1, memo.size());
		assertEquals("LF1003 CATPRO24 1", memo.get(0).nome + " " + memo.get(0).nomeCatalogo + " " + memo.get(0).pag);
	}

	@Test
	public void theIndexAndTheThumbnailsGoToThePagesTheyName() {
		openFromShelf("CATPRO24");
		host.click(R.id.bMenu);
		AlertDialog index = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = List.of(shadowOf(index).getItems());
		// The first index item is the title of the first TOC entry.
		assertEquals(Data.getAllData().get(0).first, items.get(0).toString());
		// Sub-entries are indented by four spaces; "Bruciatori" leads to page 3.
		int bruciatori = items.indexOf("    Bruciatori");
		assertTrue(bruciatori > 0);
		shadowOf(index).clickOnItem(bruciatori);
		host.settle();
		assertEquals("3/4", page());

		host.click(R.id.bMiniature);
		ViewGroup thumbs = host.top().findViewById(R.id.idThumbImageContainer);
		assertEquals(4, thumbs.getChildCount());
		// Each thumbnail is captioned with its page number and title.
		assertTrue(host.visibleTexts().contains("1 Copertina\n2 Resistenze\n"));
		// Child 3 is the fourth thumbnail, which goes to 4/4.
		thumbs.getChildAt(3).performClick();
		host.settle();
		assertEquals("4/4", page());
	}

	@Test
	public void theMemoGoesToACodeOfThisCatalogueAndHandsOneOfAnotherBackAndTheBasketOpensTheWebBasket() {
		PdfViewerActivity viewer = openFromShelf("CATPRO24");
		// The basket button opens the web basket at CMUtils.getURLCarrello().
		host.click(R.id.buttonCart);
		assertTrue(host.top() instanceof PaginaWeb2Activity);
		assertEquals(CMUtils.getURLCarrello(), host.top().getIntent().getStringExtra("url"));
		host.back();

		CMCarrello.addItem("LF1007", "CATPRO24", 2, viewer);
		CMCarrello.addItem("LF1010", "CATDOM", 1, viewer);
		// A memo code of this same catalogue keeps the viewer on top and only moves it to the
		// code's page.
		host.click(R.id.buttonNotes).clickText("LF1007");
		assertSame(viewer, host.top());
		assertEquals("3/4", page());

		// A code of another catalogue finishes the viewer with RESULT_OK. The catalogue, code and
		// page go back as extras for the screen below to open.
		host.click(R.id.buttonNotes).clickText("LF1010");
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
		assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
		android.content.Intent result = shadowOf(viewer).getResultIntent();
		assertEquals("CATDOM LF1010 1", result.getStringExtra("catalogo") + " " + result.getStringExtra("codice") + " "
				+ result.getIntExtra("pagina", -1));
	}

	@Test
	public void fromASectorListTheViewerGoesToTheNextOrPreviousCatalogueOrBackToAllCatalogues() {
		// Sector FR and then its family "Resistenze" open mini-catalogue 101.
		login("mario", "rossi1").clickText("FR").clickText("Resistenze");
		assertTrue(host.top() instanceof PdfViewerActivity);
		// From a sector list the next, previous and all-catalogues buttons are shown, and the
		// index is hidden.
		assertTrue(shown(R.id.bBackTotCat) && shown(R.id.bNextCat) && shown(R.id.bPrevCat));
		assertFalse(shown(R.id.bMenu));
		assertEquals("101", host.top().getIntent().getStringExtra("idCatalalogue"));

		// Next and previous step through the sector's catalogues: 101 to 102 and back.
		host.click(R.id.bNextCat);
		assertEquals("102", host.top().getIntent().getStringExtra("idCatalalogue"));
		host.click(R.id.bPrevCat);
		assertEquals("101", host.top().getIntent().getStringExtra("idCatalalogue"));
		// All-catalogues leads back to the launcher.
		host.click(R.id.bBackTotCat);
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
	}

	@Test
	public void thePullAndDomParsersGiveEachLinkItsPageAndReadTheRemovedPages() throws Exception {
		File xml = new File(RuntimeEnvironment.getApplication().getFilesDir(), "config.xml");
		String link = "  <link x=\"1\" y=\"2\" w=\"3\" h=\"4\">";
		// A small config: one index entry with id 2, and two pages of links (two on the first
		// page, one on the second).
		String inizio = "<FlippingBook>\n<summary><list title=\"Indice\">\n <li val=\"Resistenze\" id=\"2\"/>\n</list></summary>\n<pages>\n"
				+ " <page>\n" + link + "A1</link>\n" + link + "A2</link>\n </page>\n <page>\n" + link + "B1</link>\n </page>\n</pages>\n";
		Files.write(xml.toPath(), (inizio + "<pagineTolte>2</pagineTolte>\n</FlippingBook>\n").getBytes(StandardCharsets.UTF_8));
		// The pull and DOM parsers must give the same reading of the same file.
		for (CMDocumentReference doc : new CMDocumentReference[] {ParserTOC.getDocReferenceFromXmlPULL(xml.getPath()), ParserTOC.getDocReferenceFromXmlDOM(xml.getPath())}) {
			StringBuilder letto = new StringBuilder();
			// Links take their page from the order of the page elements, counted from zero: A1 and
			// A2 are on 0 and B1 on 1. The index entry keeps its id 2 as its page, and pagineTolte
			// reads 2.
			for (TOCItem voce : doc.titoloToCodice) letto.append(voce.name).append(' ').append(voce.page).append(' ');
			for (TOCItem voce : doc.titoloToPagina) letto.append(voce.name).append(' ').append(voce.page).append(' ');
			assertEquals("A1 0 A2 0 B1 1 Resistenze 2 2", letto.toString() + doc.pagineTolte);
		}
		// Without a pagineTolte element, the DOM parser leaves it at 0.
		Files.write(xml.toPath(), (inizio + "</FlippingBook>\n").getBytes(StandardCharsets.UTF_8));
		assertEquals(0, ParserTOC.getDocReferenceFromXmlDOM(xml.getPath()).pagineTolte);
	}
}
