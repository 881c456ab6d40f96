/*
 * Robolectric tests, run in an Italian locale, for the search screens reached from the launcher's
 * side menu. They cover quick search with grouped hints, the result list, advanced search by
 * producer and family, the free search filter string, the exploded-drawing tables, failures caused
 * by a changed password, and result rows bound again for other articles. Helpers find a shown
 * TextView by its exact text and click its nearest ancestor that has a click listener. Other
 * helpers type into the dialogue's search box and press Go through onEditorAction. The checks read
 * the article that SharedObject holds as current, the latest toast and the host's visible texts.
 */
package org.talvizo.lfcatalogue;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.shared.SharedObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

/** Quick and advanced search, result list and exploded drawings, from the launcher's side menu. */
/** On an Italian device: the texts are the code's own keys. */
@Config(qualifiers = "it")
public class SearchTest extends AppTestBase {

	private AppHost menu(int id) {
		// Logs in only when the test has no host yet, so a test can open several menu items and
		// log in just once.
		if (host == null) login("mario", "rossi1");
		return host.click(R.id.buttonSlider).click(id);
	}

	private static View find(View v, String text) {
		// A view that is not shown is skipped together with its subtree, so text in a hidden row
		// or closed menu is never matched.
		if (!v.isShown()) return null;
		// The whole text must match exactly; a longer text that merely contains it is not found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** Taps the row or button that shows the text. */
	private static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull(text + " not on " + a.getClass().getSimpleName(), v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	private AppHost tap(String text) {
		tap(host.top(), text);
		return host.settle();
	}

	/** Types the text, waits for the hints, then presses the keyboard's Go. */
	private AppHost go(String text) {
		host.type(R.id.tb_ricerca_dialogue, text).settle();
		return go();
	}

	private AppHost go() {
		((EditText) host.top().findViewById(R.id.tb_ricerca_dialogue)).onEditorAction(EditorInfo.IME_ACTION_GO);
		return host.settle();
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	private void assertDetailOf(String code) {
		assertTrue(host.top() instanceof DettaglioArticoloMobileActivity);
		// The code is compared with the article the app stored as current, not with anything on
		// screen.
		assertEquals(code, SharedObject.ArticoloCorrente.nome);
	}

	@Test
	public void quickSearchGroupsHintsAndOpensOneArticleOrSaysNone() {
		// Cancelling the quick search returns to the launcher.
		menu(R.id.b_ricerca_rapida_slider).click(R.id.bAnnullaRicerca);
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);

		menu(R.id.b_ricerca_rapida_slider).type(R.id.tb_ricerca_dialogue, "ter").settle();
		String hints = host.visibleTexts();
		// With "ter" the hints are grouped under headings: the family under "Famiglia", then
		// "Altri risultati" offering a search of the descriptions.
		assertTrue(hints, hints.contains("Famiglia\nTermostati\nAltri risultati\nCerca \"ter\" nelle descrizioni\n"));
		host.type(R.id.tb_ricerca_dialogue, "te").settle();
		// With "te" the Termostati hint is no longer shown.
		assertFalse(host.visibleTexts().contains("Termostati"));

		// A search with no match shows a toast naming the text and stays on the search screen.
		go("zzzz");
		assertEquals("Nessun articolo trovato per la ricerca zzzz", ShadowToast.getTextOfLatestToast());
		assertTrue(host.top() instanceof RicercaActivity);

		// A code with a single match opens its detail directly, and the search activity does not
		// remain in the stack.
		go("LF1003");
		assertDetailOf("LF1003");
		assertFalse(host.activities().stream().anyMatch(a -> a instanceof RicercaActivity));
	}

	@Test
	public void resultListShowsTheArticlesAndOpensTheTappedOne() {
		menu(R.id.b_ricerca_rapida_slider).type(R.id.tb_ricerca_dialogue, "ter").settle();
		tap("Termostati");
		assertTrue(host.top() instanceof RisultatiRicercaActivity);
		assertEquals("Termostati", text(R.id.tb_navbar_titolo));
		String list = host.visibleTexts();
		assertTrue(list, list.contains("LF1003") && list.contains("LF1004") && list.contains("LF1012") && list.contains("€ 15,40"));
		// The cell image's URL is stored as the android-query URL tag, built from the server
		// address and the article number.
		assertEquals(url("immagini/acme/imgart2/1004.jpg"), host.top().findViewById(R.id.cellartilce_image2).getTag(Constants.TAG_URL));

		tap("LF1004");
		assertDetailOf("LF1004");
		host.back();
		assertTrue(host.top() instanceof RisultatiRicercaActivity);
		// Back from a detail, the result list is enabled and takes a second tap.
		assertTrue(host.top().findViewById(R.id.list_view_risultati_ricerca).isEnabled());
		tap("LF1012");
		assertDetailOf("LF1012");
	}

	@Test
	public void advancedSearchPicksProducerAndFamilyAndFindsTheArticle() {
		menu(R.id.b_ricerca_libera_slider).click(R.id.ricerca_libera_bProduttore);
		assertTrue(host.top() instanceof ModaliRicercaEsplosiActivity);
		// Typing filters the producer choices; "Za" already drops the other producer.
		host.type(R.id.tb_ricerca_dialogue, "Za").settle();
		assertFalse(host.visibleTexts().contains("Fornimec"));
		tap("Zanotti");
		// The chosen producer becomes the button's text.
		assertEquals("Zanotti", text(R.id.ricerca_libera_bProduttore));

		host.click(R.id.ricerca_libera_bFamiglia);
		String families = host.visibleTexts();
		// With the producer chosen, the family list shows Termostati and leaves out Manopole.
		assertTrue(families, families.contains("Termostati") && !families.contains("Manopole"));
		tap("Termostati").click(R.id.ricerca_libera_b_cerca);
		assertDetailOf("LF1003");

		// Cancelling the search puts both buttons back to their placeholder labels.
		host.back().click(R.id.ricerca_libera_b_annulla_ricerca);
		assertEquals("Produttore", text(R.id.ricerca_libera_bProduttore));
		assertEquals("Famiglia", text(R.id.ricerca_libera_bFamiglia));
	}

	@Test
	public void freeSearchFilterRefusesEmptyFieldsAndReportsNone() {
		menu(R.id.b_ricerca_libera_slider);
		RicercaLiberaActivity libera = (RicercaLiberaActivity) host.top();
		Spinner tipo = libera.findViewById(R.id.ricerca_libera_spinner_tipo_ricerca);
		// The id of the last request sent is kept; finding it unchanged after a click means no
		// request went out.
		int sent = AxRichiestaManager.manager.getUltimoIdFunzioneRichiesta(null);
		for (int i = 0; i < 2; i++) {
			// Positions 0 and 1 of the search type are each tried with the code field empty, and
			// neither sends a request.
			tipo.setSelection(i);
			host.settle().click(R.id.ricerca_libera_b_cerca);
			assertEquals(sent, AxRichiestaManager.manager.getUltimoIdFunzioneRichiesta(null));
		}

		host.type(R.id.ricerca_libera_tb_codice, "XYZ").click(R.id.ricerca_libera_b_cerca);
		// The spinner is still at 1 from the loop. The filter puts the code first, then the type,
		// joined by "||", and leaves the remaining fields empty.
		assertEquals("XYZ||PRODUTTORE||||", libera.filtroRicerca);
		assertEquals("Nessun articolo trovato per la ricerca XYZ", ShadowToast.getTextOfLatestToast());

		host.type(R.id.ricerca_libera_tb_codice, "");
		// Position 2 needs no code: with the field empty, the filter is "||NUOVI||||" and the
		// results screen opens.
		tipo.setSelection(2);
		host.settle().click(R.id.ricerca_libera_b_cerca);
		assertEquals("||NUOVI||||", libera.filtroRicerca);
		assertTrue(host.top() instanceof RisultatiRicercaActivity);
		String list = host.visibleTexts();
		assertTrue(list, list.contains("LF1007") && list.contains("LF1009") && list.contains("LF1012"));
	}

	@Test
	public void drawingsOnCatalogueWalkToTheTableAndCloseToTheMainScreen() {
		menu(R.id.b_esplosi_a_catalogo_slider);
		// The search box's hint names the mode the menu item opened.
		assertEquals("ESPLOSI A CATALOGO", ((EditText) host.top().findViewById(R.id.tb_ricerca_dialogue)).getHint().toString());
		// Producer first, then the drawing itself, leads to its table.
		tap("Zanotti");
		tap("Friggitrice Z30 gruppo vasca");
		assertTrue(host.top() instanceof TavolaEsplosiActivity);
		assertEquals("Zanotti", text(R.id.tb_navbar_titolo));
		String table = host.visibleTexts();
		assertTrue(table, table.contains("LF1001") && table.contains("LF1003") && table.contains("LF1013"));

		tap("LF1013");
		assertDetailOf("LF1013");
		// Two backs leave the detail and then the table. The table returns straight to the
		// launcher, leaving it as the only activity.
		host.back().back();
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
		assertEquals(1, host.activities().size());
	}

	@Test
	public void drawingsWalkToTheTableWhoseArticlesTheServerReturns() {
		menu(R.id.b_esplosi_slider);
		// This menu item opens the selection with CMUtils.choosenDrawingSetting as parRicerca1.
		assertEquals(CMUtils.choosenDrawingSetting, ((ModaliRicercaEsplosiActivity) host.top()).parRicerca1);
		tap("Zanotti");
		tap("Friggitrici a gas");
		tap("Friggitrice gas Z40");
		TavolaEsplosiActivity tavola = (TavolaEsplosiActivity) host.top();
		// The table code arrives as the "codiceTavola" extra.
		assertEquals("ZAN|F1||EZ40|2019|X1X", tavola.getIntent().getStringExtra("codiceTavola"));
		assertEquals("Friggitrice gas Z40", text(R.id.tb_navbar_titolo));
		String table = host.visibleTexts();
		assertTrue(table, table.contains("LF1005") && table.contains("LF1006") && table.contains("LF1003"));
		tap("LF1006");
		assertDetailOf("LF1006");
	}

	@Test
	public void failedRequestsLetTheGoKeySearchAgainAndStopTheProgress() {
		menu(R.id.b_ricerca_rapida_slider);
		// The stored password is kept, replaced so the server refuses the request, then restored
		// so the next Go succeeds.
		String pwd = CMUtils.passwd;
		CMUtils.passwd = "changed";
		go("LF1003");
		assertEquals("Utente o password non validi", ShadowToast.getTextOfLatestToast());
		CMUtils.passwd = pwd;
		// Go again, without retyping, repeats the search that failed.
		go();
		assertDetailOf("LF1003");

		host.back();
		CMUtils.passwd = "changed";
		menu(R.id.b_esplosi_slider);
		assertEquals("Utente o password non validi", ShadowToast.getTextOfLatestToast());
		// A refused request also closes the progress dialog instead of leaving it showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theOtherVariantsListsShowTheArticlesAndTheGridOpensTheTappedOne() {
		AxArticolo articolo = new AxArticolo();
		articolo.nome = "LF1003";
		articolo.img = url("immagini/acme/imgart2/1003.jpg");
		// The results are placed in SharedObject directly, so these two screens are built without
		// any search request.
		SharedObject.setListaRitornoRisultatoRicercaArticolo(new ArrayList<Object>(Arrays.asList(articolo)));
		Intent intent = new Intent().putExtra("title", "Alternative al prodotto selezionato");
		Activity single = Robolectric.buildActivity(RisultatiRicercaSingleModalViewActivity.class, intent).setup().get();
		// The main looper is idled so work posted during setup has run before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(single.getWindow().getDecorView(), "Alternative al prodotto selezionato"));
		assertNotNull(find(single.getWindow().getDecorView(), "LF1003"));

		Activity grid = Robolectric.buildActivity(RisultatiRicercaGridViewActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		tap(grid, "LF1003");
		// Tapping a grid cell starts the detail screen and stores the tapped article as the
		// current one.
		assertEquals(DettaglioArticoloMobileActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		assertEquals(articolo, SharedObject.ArticoloCorrente);
	}

	/**
	 * Every article gets the same price; the tests vary only origin, position and icons.
	 */
	private static AxArticolo articolo(String nome, String origine, String pos, String icone) {
		AxArticolo a = new AxArticolo();
		a.nome = nome;
		a.indicazioneOrigine = origine;
		a.pos = pos;
		a.icone = icone;
		a.prezzolordo = "€ 9,00";
		return a;
	}

	/** The view and its parents up to the row are visible. */
	private static boolean shown(View row, int id) {
		// Walks from the view up to, but not including, the row, so the row's own visibility is
		// not checked; the view must be inside the row.
		for (View v = row.findViewById(id); v != row; v = (View) v.getParent())
			if (v.getVisibility() != View.VISIBLE) return false;
		return true;
	}

	/** A row view bound again for other articles, as a scrolling list does, shows only what they have. */
	@Test
	public void resultRowsBoundAgainShowOnlyTheirNewArticles() {
		login("mario", "rossi1");
		SharedObject.setListaRitornoRisultatoRicercaArticolo(new ArrayList<Object>(Arrays.asList(
				articolo("LF1009", "D", "", "Q,N,Q,N"), articolo("LF1010", "D", "", ""), articolo("LF1003", "UE", "2", "N"))));
		AbsListView list = Robolectric.buildActivity(RisultatiRicercaActivity.class).setup().get().lv;
		// The view built for position 0 is passed in again for position 1, as a scrolling list
		// does, so anything left from the first article would still show.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		// The position label reads "2" and is visible in the bound row.
		assertEquals("2", ((TextView) row.findViewById(R.id.labelPos1)).getText().toString());
		assertTrue(shown(row, R.id.labelPos1));
		// The two domestic labels and the second price field are hidden in the rebound row.
		for (int id : new int[] { R.id.cellarticle_labeltipo_domestico1, R.id.cellarticle_labeltipo_domestico2, R.id.cellartilce_labelPrezzo0_2 })
			assertFalse(shown(row, id));

		list = Robolectric.buildActivity(RisultatiRicercaGridViewActivity.class).setup().get().lv;
		// The same rebinding check on the grid's rows: the view made for position 0 is bound for
		// position 2.
		row = list.getAdapter().getView(2, list.getAdapter().getView(0, null, list), list);
		assertTrue(shown(row, R.id.labelPos1) && shown(row, R.id.cellartilce_ico_1_1));
		for (int id : new int[] { R.id.cellarticle_labeltipo_domestico, R.id.cellartilce_ico_1_2, R.id.cellartilce_ico_1_4 })
			assertFalse(shown(row, id));
	}
}
