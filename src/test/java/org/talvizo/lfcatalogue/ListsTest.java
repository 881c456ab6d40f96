/*
 * Robolectric tests for the catalogue list screens, all driven through the host from the base
 * class. They log in, tap covers, rows, radio buttons and popup items, then check which activity
 * is on top, what each list row reads, the row colours and the intents sent to the PDF viewer.
 * Helpers find views by their R.id.TAG_ID_CAT tag, build rows straight from a list's adapter and
 * read items from the latest popup window. Whether a catalogue is on the device is read from
 * CMDownloadManager.isCatalogInLocale. The class-level config installs StringFilter for every
 * test.
 */
package org.talvizo.lfcatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;
import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.CataloghiManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFilter;
import org.robolectric.util.ReflectionHelpers;

import stub.host.AppHost;

/** The list screens: old catalogues, macro-sector, sector, and the search of mini-catalogues by family or producer. */
@Config(shadows = ListsTest.StringFilter.class)
public class ListsTest extends AppTestBase {

	/** As on a device, where Filter hands performFiltering the typed text as a String (Robolectric's passes the Editable). */
	@Implements(Filter.class)
	public static class StringFilter extends ShadowFilter {
		@Implementation
		protected void filter(CharSequence constraint, Filter.FilterListener listener) {
			// Null is passed on unchanged and any other text goes on as its String form, so the
			// app's filter sees what a device would hand it.
			super.filter(constraint == null ? null : constraint.toString(), listener);
		}
	}

	/** The first view under root whose R.id.TAG_ID_CAT tag equals value. */
	static View tagged(View root, Object value) {
		// Pre-order search: the root is checked before its children, so a tagged outer view wins
		// over a tagged child. value.equals(null) is false, so untagged views are skipped, but
		// value itself must not be null.
		if (value.equals(root.getTag(R.id.TAG_ID_CAT))) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Children are searched in index order and the first match stops the walk, so a
				// later view with the same tag is never returned.
				View v = tagged(((ViewGroup) root).getChildAt(i), value);
				if (v != null) return v;
			}
		// Null when neither root nor any descendant carries the tag; the absence asserts rely on
		// this.
		return null;
	}

	static View row(ListView list, int i) {
		// The adapter is given no view to reuse and builds a fresh row that is not attached to the
		// list. Only what the adapter itself sets on that view (texts, colours, listeners) can be
		// checked or triggered through it.
		return list.getAdapter().getView(i, null, list);
	}

	/** Each row as a person reads it: name, then the line under it. */
	static List<String> rows(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = row(list, i);
			// An empty second line still leaves the separator, so a row with only a name reads
			// like "Forni|".
			l.add(((TextView) r.findViewById(R.id.tbMemoCodice)).getText() + "|" + ((TextView) r.findViewById(R.id.tbMemoDes)).getText());
		}
		return l;
	}

	static int nameColor(ListView list, int i) {
		// The colour currently set on row i's name. The tests use it to tell rows not yet
		// downloaded (a grey) from downloaded ones (black).
		return ((TextView) row(list, i).findViewById(R.id.tbMemoCodice)).getCurrentTextColor();
	}

	AppHost tap(View v) {
		// The click runs first and the host settles afterwards; the host is returned so calls can
		// chain.
		v.performClick();
		return host.settle();
	}

	ListView list(int id) {
		// Looked up on whatever activity is on top right now, so it is called again after each
		// screen change rather than kept.
		return (ListView) host.top().findViewById(id);
	}

	static boolean local(String id) {
		// Any non-null answer from isCatalogInLocale counts as the catalogue being on the device.
		return CMDownloadManager.isCatalogInLocale(id) != null;
	}

	/** Asserts the viewer is on top showing catalogue id, and returns its intent. */
	Intent viewer(String id) {
		assertTrue(host.top() instanceof PdfViewerActivity);
		Intent i = host.top().getIntent();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// For id "101" the data path must end in "101/101.pdf".
		assertTrue(i.getData().getPath().endsWith(id + "/" + id + ".pdf"));
		assertEquals(id, i.getStringExtra("idCatalalogue"));
		return i;
	}

	/** Taps the item of the popup shown last whose text is the one of key. */
	void popupItem(String key) {
		// The key is localised first, so the match follows the app's current language rather than
		// the literal key.
		String title = CMLocalizedString.get(key);
		// The latest popup's content view is taken to be a ViewGroup whose children are all
		// TextViews. Every item with the title is tapped, not only the first.
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) tap(items.getChildAt(i));
	}

	@Test
	public void oldCataloguesDownloadOpenUpdateAndDeleteTheirCovers() throws Exception {
		// An older edition kept on the device: the server's newer one replaces it on update.
		File old = new File(RuntimeEnvironment.getApplication().getDir("Documents", Context.MODE_PRIVATE), "CATPRO23");
		// An older edition is made in the app's private "Documents" folder: a folder named after
		// the id, holding an empty PDF and config_it.xml.
		old.mkdirs();
		new File(old, "CATPRO23.pdf").createNewFile();
		new File(old, "config_it.xml").createNewFile();
		// Logs in, opens the side menu and picks the old catalogues.
		login("mario", "rossi1").click(R.id.buttonSlider).click(R.id.bLayVecchiCataloghi);
		assertTrue(host.top() instanceof LFCatalogueActivity);
		View covers = host.top().findViewById(R.id.scrollView);
		assertNotNull(tagged(covers, "CATDOM"));
		assertNull(tagged(covers, "CATPRO24"));

		// The first tap on a cover that is not on the device downloads the catalogue.
		tap(tagged(covers, "CATDOM"));
		assertTrue(local("CATDOM"));
		// The covers are looked up again because the shelf may have been redrawn after the
		// download; this second tap opens the viewer.
		tap(tagged(host.top().findViewById(R.id.scrollView), "CATDOM"));
		viewer("CATDOM");
		host.back();

		// Tapping the older edition shows a popup, and its "Update" item puts the newer edition on
		// the device and removes the older one.
		tap(tagged(host.top().findViewById(R.id.scrollView), "CATPRO23"));
		popupItem("Update");
		assertTrue(local("CATPRO24"));
		assertFalse(local("CATPRO23"));

		// A long click offers "Elimina", which removes the catalogue's files.
		tagged(host.top().findViewById(R.id.scrollView), "CATDOM").performLongClick();
		popupItem("Elimina");
		assertFalse(local("CATDOM"));
	}

	@Test
	public void oldCataloguesRedrawnOfflineKeepOneIconPerCoverAndAFirstOfflineStartShowsNone() {
		login("mario", "rossi1").click(R.id.buttonSlider).click(R.id.bLayVecchiCataloghi);
		ViewGroup covers = host.top().findViewById(R.id.scrollView);
		// The number of cover views while online, kept to compare after an offline redraw.
		int views = covers.getChildCount();
		// The server is stopped and no network is reported active, so everything after this
		// happens offline.
		server.stop();
		shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Going to the notes and back makes the shelf draw its covers again. The count must not
		// change, so each cover keeps a single icon.
		host.click(R.id.buttonNotes).back();
		assertEquals(views, covers.getChildCount());
		// Clearing CataloghiManager's static manager by reflection leaves no catalogue list in
		// memory, as on a first start.
		ReflectionHelpers.setStaticField(CataloghiManager.class, "manager", null);
		host.top().startActivity(new Intent(host.top(), LFCatalogueActivity.class));
		// A fresh shelf started offline with no list in memory shows no covers.
		assertEquals(0, ((ViewGroup) host.settle().top().findViewById(R.id.scrollView)).getChildCount());
	}

	@Test
	public void oldCataloguesMenuLeadsToMacroSectorsBasketB2BAndBackToTheShelf() {
		login("mario", "rossi1").click(R.id.buttonSlider).click(R.id.bLayVecchiCataloghi);
		Activity cat = host.top();
		// The entry tagged "2" in the side menu is a macro-sector; its screen lists its sectors by
		// name only.
		tap(tagged(cat.findViewById(R.id.linearLayMacroSlider), "2"));
		assertTrue(host.top() instanceof ListaDettaglioMacroSettoriActivity);
		assertEquals("Elettrodomestici", ((TextView) host.top().findViewById(R.id.labelNomeCategoria)).getText().toString());
		assertEquals(Arrays.asList("Forni|", "Lavatrici|"), rows(list(R.id.listTOCMiniCat2)));
		host.back();
		host.click(R.id.buttonCartMainView);
		// The basket button opens a web page whose "url" extra is the server's basket page.
		assertEquals(url("mobile/www2/carrello.mobi.asp"), host.top().getIntent().getStringExtra("url"));
		host.back().click(R.id.buttonB2B);
		assertEquals(url("check_login.asp"), host.top().getIntent().getStringExtra("url"));
		assertTrue(host.top() instanceof PaginaWebActivity);
		host.back().click(R.id.bLayVecchiCataloghi);
		// Picking old catalogues from here leads back to the launcher, and the old catalogues
		// screen is destroyed rather than left underneath.
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
		assertTrue(cat.isDestroyed());
	}

	@Test
	public void macroSectorOfTheSideMenuListsItsSectorsAndOpensOne() {
		login("mario", "rossi1").click(R.id.buttonSlider);
		tap(tagged(host.top().findViewById(R.id.linearLayMacroSlider), "1"));
		assertEquals("Cucina professionale", ((TextView) host.top().findViewById(R.id.labelNomeCategoria)).getText().toString());
		assertEquals(Arrays.asList("Cucine|", "Friggitrici|"), rows(list(R.id.listTOCMiniCat2)));

		// Row 1 is "Friggitrici"; its sector code FR reaches the sector screen as the
		// "codicesettore" extra.
		tap(row(list(R.id.listTOCMiniCat2), 1));
		assertTrue(host.top() instanceof ListaDettaglioCategoriaActivity);
		assertEquals("FR", host.top().getIntent().getStringExtra("codicesettore"));
		assertEquals("Friggitrici", ((TextView) host.top().findViewById(R.id.labelNomeCategoria)).getText().toString());
		// Only two activities remain, so the macro-sector list does not stay in the stack once a
		// sector opens.
		assertEquals(2, host.activities().size());
	}

	@Test
	public void sectorListsFamiliesOrProducersAndOpensTheirMiniCatalogues() {
		login("mario", "rossi1");
		// The launcher's own covers include sector FR, tagged with its code.
		tap(tagged(host.top().findViewById(R.id.scrollView), "FR"));
		assertTrue(host.top() instanceof ListaDettaglioCategoriaActivity);
		// Families of the sector and of its sub-sector F1, which shows its own name; none downloaded yet.
		assertEquals(Arrays.asList("Bruciatori|Friggitrici a gas", "Resistenze|", "Termostati|"), rows(list(R.id.listTOCMiniCat2)));
		// Row 1, "Resistenze", is drawn in grey while its mini-catalogue is not on the device.
		assertEquals(Color.rgb(192, 192, 192), nameColor(list(R.id.listTOCMiniCat2), 1));

		// The right radio button switches the list from families to producers; the left one
		// switches back.
		touch(R.id.bRadioRight);
		assertEquals(Arrays.asList("Zanotti|"), rows(list(R.id.listTOCMiniCat2)));
		touch(R.id.bRadioLeft);
		// Row 1 opens mini-catalogue 101. The sector goes with it as "settore", and
		// "visualizzaMenuTOC" is false when the viewer is opened from this list.
		tap(row(list(R.id.listTOCMiniCat2), 1));
		Intent i = viewer("101");
		assertEquals("FR", i.getStringExtra("settore"));
		assertFalse(i.getBooleanExtra("visualizzaMenuTOC", true));

		host.back();
		// Once the catalogue is downloaded the name turns black, and tapping the row again opens
		// the viewer directly.
		assertEquals(Color.BLACK, nameColor(list(R.id.listTOCMiniCat2), 1));
		tap(row(list(R.id.listTOCMiniCat2), 1));
		viewer("101");
	}

	void touch(int id) {
		// Only an ACTION_DOWN at (1, 1) is sent, with no ACTION_UP; the tests expect the radio
		// buttons to switch on the down event alone. host.settle() then runs after the touch.
		host.top().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		host.settle();
	}

	@Test
	public void sectorSearchFiltersByTheTypedStartAndTheViewerMovesAlongTheList() {
		login("mario", "rossi1");
		tap(tagged(host.top().findViewById(R.id.scrollView), "FR"));
		// The search field is tapped before typing, as a person would.
		tap(host.top().findViewById(R.id.inputSearchListaCat));
		// A prefix, whatever the case: "Resistenze" holds "te" but does not start with it.
		host.type(R.id.inputSearchListaCat, "tE").settle();
		assertEquals(Arrays.asList("Termostati|"), rows(list(R.id.listTOCMiniCat2)));
		// Clearing the text brings back all three families.
		host.type(R.id.inputSearchListaCat, "").settle();
		assertEquals(3, list(R.id.listTOCMiniCat2).getAdapter().getCount());

		// At the list's ends there is no next or previous catalogue: the list comes back.
		tap(row(list(R.id.listTOCMiniCat2), 2));
		viewer("102");
		Activity sector = closeViewer(ListaDettaglioCategoriaActivity.NEXT_CAT);
		assertTrue(sector instanceof ListaDettaglioCategoriaActivity);
		// Row 0 ("Bruciatori") opens 103. PREV_CAT from the first row returns the very same list
		// activity, not a new one.
		tap(row(list(R.id.listTOCMiniCat2), 0));
		viewer("103");
		assertTrue(closeViewer(ListaDettaglioCategoriaActivity.PREV_CAT) == sector);
		// Next opens the following row (downloading it first), previous goes back; all-catalogues closes the list.
		tap(row(list(R.id.listTOCMiniCat2), 0));
		closeViewer(ListaDettaglioCategoriaActivity.NEXT_CAT);
		viewer("101");
		closeViewer(ListaDettaglioCategoriaActivity.PREV_CAT);
		viewer("103");
		closeViewer(ListaDettaglioCategoriaActivity.GO_TO_MAIN);
		assertTrue(sector.isDestroyed());
	}

	/** The viewer returns resultCode, as the host delivers it to the list. */
	Activity closeViewer(int resultCode) {
		// The result is set before finish so it is the one the list receives; the activity on top
		// after settling is returned.
		host.top().setResult(resultCode);
		host.top().finish();
		return host.settle().top();
	}

	@Test
	public void searchByProducerListsTheTocProducersAndOpensTheirMiniCatalogue() {
		login("mario", "rossi1").click(R.id.buttonSlider).click(R.id.b_ricerca_costruttori);
		assertTrue(host.top() instanceof TOCRicercaMiniCatalogoActivity);
		assertEquals(CMLocalizedString.get("Ricerca per costruttore"), ((TextView) host.top().findViewById(R.id.labelTitoloRicercaTOC)).getText().toString());
		assertEquals(Arrays.asList("Zanotti|Friggitrici"), rows(list(R.id.listView1)));
		// In this search list a row not yet downloaded is drawn in a darker grey than in the
		// sector list.
		assertEquals(Color.rgb(105, 105, 105), nameColor(list(R.id.listView1), 0));

		tap(row(list(R.id.listView1), 0));
		Intent i = viewer("104");
		assertEquals("FR", i.getStringExtra("settore"));
		// Opened from this search, the viewer is asked to show its TOC menu; from the sector list
		// it is not.
		assertTrue(i.getBooleanExtra("visualizzaMenuTOC", false));
		host.back();
		assertEquals(Color.BLACK, nameColor(list(R.id.listView1), 0));
		tap(row(list(R.id.listView1), 0));
		viewer("104");
	}

	@Test
	public void searchByFamilyListsEachFamilyOnceForEverySectorItsMiniCatalogueIsIn() {
		login("mario", "rossi1").click(R.id.buttonSlider).click(R.id.b_ricerca_famiglie);
		assertEquals(CMLocalizedString.get("Ricerca per famiglie"), ((TextView) host.top().findViewById(R.id.labelTitoloRicercaTOC)).getText().toString());
		// "Resistenze" appears twice, once under each of its two sectors (Forni and Friggitrici).
		assertEquals(Arrays.asList("Bruciatori|Friggitrici a gas", "Guarnizioni|Lavatrici", "Resistenze|Forni", "Resistenze|Friggitrici",
				"Termostati|Friggitrici"), rows(list(R.id.listView1)));
		// The sub-sector family's value carries its sector after the id ("103_F1").
		tap(row(list(R.id.listView1), 0));
		assertEquals("F1", viewer("103").getStringExtra("settore"));
	}
}
