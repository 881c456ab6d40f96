/*
 * Drives the launcher screen the way a user would: logging in through the paged login form,
 * reading the shelf of catalogue covers and sector rows, downloading, updating and deleting
 * catalogues, and opening each side-menu entry. Most tests log in through the shared base, then
 * find views by catalogue tag or visible text with find, and tap them through tap or scegli, which
 * settle the host afterwards. started and aspetta poll the main looper with a bounded wait,
 * because downloads and screen starts complete off the test thread. A few tests check static
 * helpers of CMUtils and GPSUtils directly on the application context.
 */
package org.talvizo.lfcatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;
import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.CMDocumentReference;
import org.rennodex.costanti.GPSUtils;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.CMUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.host.AppHost;

/** The home screen's jobs (login, shelf, downloads, sectors, side menu, language), run as a person would against the stand-in server. */
public class HomeTest extends AppTestBase {

	@Test
	public void loginPagesCheckTheLanguageForTheCompanySaveAndReloadTheShelf() {
		// Started by hand rather than through login, so the login pages can be walked step by
		// step.
		host = new AppHost().start(LFMiniCatalogueActivity.class);
		ViewFlipper pagine = host.top().findViewById(R.id.view_flipper);
		host.type(R.id.tbLogin, "mario").type(R.id.tbPassword, "rossi1").click(R.id.bLingua);
		// The flipper shows the language page as child 1 and the company page as child 2.
		assertEquals(1, pagine.getDisplayedChild());
		// Dutch, offered for EPGC alone, is refused once another company is chosen.
		host.click(R.id.bLoginBack).click(R.id.bAzienda).click(R.id.radioEPGC).click(R.id.bLoginBack).click(R.id.bLingua)
				.click(R.id.radioOlandese).click(R.id.bLoginBack).click(R.id.bAzienda).click(R.id.radioDAGA).click(R.id.bLogin);
		// The company is checked against the language only when Login is pressed, so the refusal
		// shows as a toast then.
		assertTrue(ShadowToast.showedToast(CMLocalizedString.get("lingua non supportata per l'azienda selezionata")));
		host.click(R.id.bLoginBack).click(R.id.bLingua);
		// French chosen with company DAGA is refused too, and the login screen stays on top.
		host.click(R.id.radioFrancese).click(R.id.bLoginBack).click(R.id.bAzienda);
		assertEquals(2, pagine.getDisplayedChild());
		host.click(R.id.radioDAGA).click(R.id.bLogin);
		assertTrue(host.top() instanceof ModaleLogin);
		assertEquals(CMLocalizedString.get("lingua non supportata per l'azienda selezionata"), ShadowToast.getTextOfLatestToast());
		host.click(R.id.bLoginInfo);
		assertTrue(host.top() instanceof CreditsActivity);
		// With company LF the French login goes through.
		host.back().click(R.id.radioLF).click(R.id.bLogin);
		SharedPreferences pref = host.top().getSharedPreferences("lfsettings", 0);
		// The saved settings hold user, password, language code and the chosen company's index, 0
		// for LF.
		assertEquals("mario rossi1 fr 0", pref.getString("prefUtente", "") + " " + pref.getString("prefPasswd", "") + " "
				+ pref.getString("prefLingua", "") + " " + pref.getInt("prefAzienda", -1));
		// After login the shelf shows CATDOM with the download badge, meaning it is not stored
		// yet.
		assertEquals(R.drawable.download, badge("CATDOM"));
	}

	@Test
	public void aWrongPasswordBringsTheServersMessageAndTheLoginBack() throws Exception {
		// A server address that any app can leave in the public downloads folder is not the app's setting.
		File pubblica = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		pubblica.mkdirs();
		// Port 9 on loopback would make any request fail, so a login that still succeeds proves
		// the file was not used as the server address.
		Files.writeString(new File(pubblica, "server_lf.txt").toPath(), "http://127.0.0.1:9/\n");
		host = new AppHost().start(LFMiniCatalogueActivity.class);
		// Toasts shown during startup are cleared so showedToast below sees only the login's.
		ShadowToast.reset();
		host.type(R.id.tbLogin, "mario").type(R.id.tbPassword, "rossi").click(R.id.bLogin);
		assertTrue(host.top() instanceof ModaleLogin);
		assertTrue(ShadowToast.showedToast("Utente o password non validi"));
		// Retyping only the password is enough: the user name stays in its field.
		host.type(R.id.tbPassword, "rossi1").click(R.id.bLogin);
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
	}

	@Test
	public void theShelfShowsTheServersCataloguesUserBadgeMenuEntriesAndSectorsByMacro() {
		login("mario", "rossi1");
		assertEquals("Mario Rossi - Ricambi Rossi srl", ((TextView) host.top().findViewById(R.id.mainLabelNome)).getText().toString());
		assertNotNull(((ImageView) host.top().findViewById(R.id.mainImageLogo)).getDrawable());
		// Catalogues on the server but not stored show the download badge; CATPRO23 and CATRIC are
		// not offered on this shelf.
		assertEquals(R.drawable.download, badge("CATPRO24"));
		assertEquals(R.drawable.download, badge("CATDOM"));
		assertNull(tile("CATPRO23"));
		assertNull(tile("CATRIC"));
		assertEquals(View.GONE, host.top().findViewById(R.id.tbBadge).getVisibility());
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.b_esplosi_slider).getVisibility());
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.b_stato_spedzione_slider).getVisibility());
		// Only macro-sector 1's row is shown at first, holding its sectors in order.
		assertEquals(List.of("CU", "FR"), settori(1));
		// Choosing another macro-sector replaces the row: macro 2 appears and macro 1 disappears.
		tap(CMLocalizedString.get("Domestico"));
		assertEquals(List.of("FO", "LV"), settori(2));
		assertNull(settori(1));
		AxArticoloXCarrello articolo = new AxArticoloXCarrello();
		articolo.articolo = "LF1009";
		AxRichiestaManager.manager.inviaArticoli(new ArrayList<Object>(List.of(articolo)), (LFMiniCatalogueActivity) host.top());
		host.settle().click(R.id.reload);
		// A line sent to the server's basket shows in the badge only after the reload button
		// refreshes the shelf.
		assertEquals("1", ((TextView) host.top().findViewById(R.id.tbBadge)).getText().toString());
	}

	@Test
	public void theLoginFlagsHideMenuEntriesAndOnlyPermittedSectorsShow() {
		login("anna", "bianchi2");
		// This login's flags hide all three menu entries.
		for (int id : new int[] {R.id.b_esplosi_slider, R.id.b_stato_ordine_slider, R.id.b_stato_spedzione_slider})
			assertEquals(View.GONE, host.top().findViewById(id).getVisibility());
		// No macro-1 row at all: none of its sectors is permitted for this user.
		assertNull(settori(1));
		tap(CMLocalizedString.get("Domestico"));
		assertEquals(List.of("FO", "LV"), settori(2));
	}

	@Test
	public void theTocVersionIsKeptSoAReloadDoesNotFetchTheTocAgain() {
		login("mario", "rossi1");
		// The TOC version saved per company matches the server version after login.
		assertEquals(CMUtils.versioneServerStatic, host.top().getSharedPreferences("lfsettings", 0).getString("TOC_1_lf", ""));
		File settoriToc = new File(docs(), "TOC_SETTORI_1_lf.txt");
		// The sector TOC file is stamped with an old time so a rewrite on reload would show as a
		// changed timestamp.
		assertTrue(settoriToc.setLastModified(1000));
		host.click(R.id.reload);
		// An unchanged timestamp means the stored TOC was kept and the sector row below was built
		// from it.
		assertEquals(1000, settoriToc.lastModified());
		assertEquals(List.of("CU", "FR"), settori(1));
	}

	@Test
	public void withoutNetworkTheStoredCataloguesShowWithTheOfflineMessage() {
		login("mario", "rossi1");
		tap("CATDOM");
		// CATDOM is stored first, then the server is stopped and the network reported as gone
		// before a fresh start.
		server.stop();
		shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host = new AppHost().start(LFMiniCatalogueActivity.class);
		// Offline, the stored catalogue shows in full, and catalogues not stored are not shown at
		// all.
		assertEquals(0, badge("CATDOM"));
		assertNull(tile("CATPRO24"));
		assertTrue(ShadowToast.showedToast(CMLocalizedString.get("Rete non disponibile. Solo cataloghi salvati in locale")));
	}

	@Test
	public void tappingAGreyCoverDownloadsTheCatalogueWhichThenOpens() {
		login("mario", "rossi1");
		tap("CATDOM");
		assertTrue(new File(docs(), "CATDOM/CATDOM.pdf").isFile());
		assertTrue(new File(docs(), "CATDOM/config_it.xml").isFile());
		assertTrue(new File(docs(), "CATDOM.jpg").isFile());
		assertEquals(0, badge("CATDOM"));
		// Tapping a stored cover starts the PDF viewer on that catalogue.
		Intent viewer = started(tile("CATDOM"));
		assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("CATDOM", viewer.getStringExtra("idCatalalogue"));
		// Opening the catalogue also loads its index, in which LF1009 has a page.
		assertFalse(CMDocumentReference.getCurrentLoadedDoc().getCodePage("LF1009").isEmpty());
	}

	@Test
	public void aCancelledOrFailedDownloadStoresNothing() throws Exception {
		login("mario", "rossi1");
		// A bound socket that never calls accept: the connection is made but no reply comes, so
		// the download hangs until cancelled.
		try (ServerSocket muto = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ActivityController<ModaleDownload> dialogo = Robolectric.buildActivity(ModaleDownload.class, new Intent()
					.putExtra("nomeCatalogo", "CATDOM").putExtra("url", "http://127.0.0.1:" + muto.getLocalPort() + "/CATDOM.zip")).setup();
			dialogo.get().findViewById(R.id.downloadCancel).performClick();
			assertTrue(dialogo.get().isFinishing());
			// Cancel finishes the dialog with RESULT_CANCELED.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(dialogo.get()).getResultCode());
		}
		// With the server stopped the next download fails outright, showing the error toast and
		// leaving the shelf on top.
		server.stop();
		tap("CATDOM");
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
		assertTrue(ShadowToast.showedToast(CMLocalizedString.get("Errore aggiornamento dati")));
		// Neither the cancelled nor the failed download leaves the catalogue stored or clears its
		// badge.
		assertNull(CMDownloadManager.isCatalogInLocale("CATDOM"));
		assertEquals(R.drawable.download, badge("CATDOM"));
	}

	@Test
	public void aCancelledSectorDownloadLeavesNoQueueBehindForTheNextCatalogue() throws Exception {
		login("mario", "rossi1");
		try (ServerSocket muto = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A cancelled sector download is started directly on the dialog with the sector flag.
			Robolectric.buildActivity(ModaleDownload.class, new Intent().putExtra("nomeCatalogo", "FR").putExtra("isSettore", true)
					.putExtra("url", "http://127.0.0.1:" + muto.getLocalPort() + "/")).setup().get().findViewById(R.id.downloadCancel).performClick();
		}
		tap("CATDOM");
		assertNotNull(CMDownloadManager.isCatalogInLocale("CATDOM"));
		// The next download stores CATDOM alone; no folder 102 appears, so nothing from the
		// cancelled sector was fetched with it.
		assertFalse(new File(docs(), "102").exists());
	}

	@Test
	public void aNewerVersionOffersUpdateWhichReplacesItAndEliminaDeletes() {
		login("mario", "rossi1");
		// CATPRO23 is stored through the dialog directly, because the shelf does not offer it.
		ActivityController<ModaleDownload> dialogo = Robolectric.buildActivity(ModaleDownload.class, new Intent()
				.putExtra("nomeCatalogo", "CATPRO23").putExtra("url", CMUtils.URLBASE + "cataloghi/CATPRO23.zip")).setup();
		// The download runs off the main thread, so the test waits for the dialog to finish.
		aspetta(() -> dialogo.get().isFinishing());
		host.click(R.id.reload);
		// With CATPRO23 stored, the shelf shows it with the update badge in place of CATPRO24.
		assertEquals(R.drawable.updatebutton, badge("CATPRO23"));
		assertNull(tile("CATPRO24"));
		tap("CATPRO23");
		// Update stores CATPRO24 and removes CATPRO23 from the device and from the shelf.
		scegli(CMLocalizedString.get("Update"));
		assertEquals(0, badge("CATPRO24"));
		assertNull(tile("CATPRO23"));
		assertNull(CMDownloadManager.isCatalogInLocale("CATPRO23"));
		// A long press offers deletion; after Elimina the cover is back to the download badge.
		tile("CATPRO24").performLongClick();
		scegli(CMLocalizedString.get("Elimina"));
		assertNull(CMDownloadManager.isCatalogInLocale("CATPRO24"));
		assertEquals(R.drawable.download, badge("CATPRO24"));
	}

	@Test
	public void aLongPressOnASectorDownloadsAllItsCataloguesCountingThem() {
		login("mario", "rossi1");
		List<String> stati = new ArrayList<>();
		tile("FR").performLongClick();
		synchronized (server) {
			scegli(CMLocalizedString.get("Volete scaricare tutti i cataloghi del settore?"));
			((TextView) host.top().findViewById(R.id.downloadLabelStato)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
				public void onTextChanged(CharSequence s, int a, int b, int c) {}
				public void afterTextChanged(Editable s) { stati.add(s.toString()); }
			});
		}
		host.settle();
		// The status label counts the sector's catalogues one by one, 1/4 to 4/4; the list may
		// hold other texts too.
		assertTrue(stati.toString(), stati.containsAll(List.of("1/4", "2/4", "3/4", "4/4")));
		for (String id : new String[] {"101", "102", "103", "104"})
			assertTrue(id, new File(docs(), id + "/" + id + ".pdf").isFile() && new File(docs(), id + "/config.xml").isFile());
		// Sector FR gets exactly catalogues 101 to 104, each stored with its PDF and config.xml;
		// 105 is not among them.
		assertFalse(new File(docs(), "105").exists());
		tile("FR").performLongClick();
		// With the whole sector already stored, the offer ends in a toast and no download dialog.
		scegli(CMLocalizedString.get("Volete scaricare tutti i cataloghi del settore?"));
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
		assertTrue(ShadowToast.showedToast("Hai gia scaricato tutto il settore"));
	}

	@Test
	public void theMenuButtonOpensTheSideMenuWhoseEntriesStartTheirScreens() {
		login("mario", "rossi1");
		View menu = ((ViewGroup) host.top().findViewById(R.id.mainSlider)).getChildAt(0);
		// The same button opens and closes the side menu.
		host.click(R.id.buttonSlider);
		assertTrue(menu.isShown());
		host.click(R.id.buttonSlider);
		assertFalse(menu.isShown());
		// The macro-sector list in the menu holds a single entry for this user.
		assertEquals(1, ((ViewGroup) host.top().findViewById(R.id.linearLayMacroSlider)).getChildCount());
		String www = url("mobile/www2/");
		// Each row holds a menu view id, the screen it must start and, when not null, an extra
		// name with its expected value.
		Object[][] voci = {
				{R.id.bLayInternetShopSlider, PaginaWeb2Activity.class, "url", url("check_login.asp")},
				{R.id.bLayCarrelloSlider, PaginaWeb2Activity.class, "url", www + "carrello.mobi.asp"},
				{R.id.bLayVecchiCataloghi, LFCatalogueActivity.class, null, null},
				{R.id.b_stato_ordine_slider, PaginaWeb2Activity.class, "url", www + "statordine.mobi.asp"},
				{R.id.b_stato_spedzione_slider, PaginaWeb2Activity.class, "url", www + "statospedizione.mobi.asp"},
				{R.id.b_ricerca_rapida_slider, RicercaActivity.class, null, null},
				{R.id.b_ricerca_libera_slider, RicercaLiberaActivity.class, null, null},
				{R.id.b_esplosi_a_catalogo_slider, ModaliRicercaEsplosiActivity.class, "tipoRicerca", 201},
				{R.id.b_esplosi_slider, ModaliRicercaEsplosiActivity.class, "tipoRicerca", 204},
				{R.id.b_ricerca_famiglie, TOCRicercaMiniCatalogoActivity.class, "famiglia", true},
				{R.id.b_ricerca_costruttori, TOCRicercaMiniCatalogoActivity.class, "famiglia", false},
				{R.id.linearLayMacroSlider, ListaDettaglioMacroSettoriActivity.class, "title", "Cucina professionale"}};
		for (Object[] voce : voci) {
			// The menu may close after each entry is tapped, so it is reopened when hidden.
			if (!menu.isShown()) host.click(R.id.buttonSlider);
			View v = host.top().findViewById((Integer) voce[0]);
			// The macro-sector list is not itself clickable; its first child entry is tapped
			// instead.
			Intent avviata = started(v.getId() == R.id.linearLayMacroSlider ? ((ViewGroup) v).getChildAt(0) : v);
			assertEquals(((Class<?>) voce[1]).getName(), avviata.getComponent().getClassName());
			if (voce[2] != null) assertEquals(voce[3], avviata.getExtras().get((String) voce[2]));
		}
	}

	@Test
	public void theTextsFollowTheLanguageChosenAtLogin() throws Exception {
		login("mario", "rossi1");
		host.click(R.id.bLogOut).type(R.id.tbLogin, "mario").click(R.id.bLingua).click(R.id.radioTedesco).click(R.id.bLogin);
		// The German strings file is read whole; the \A delimiter makes next() return the entire
		// stream.
		String tedesco = new Scanner(host.top().getAssets().open("Localizable_de.txt"), "UTF-8").useDelimiter("\\A").next();
		for (String chiave : new String[] {"Cataloghi Tematici", "Professionale"}) {
			// Finds the translation of each key in the file's "key" = "value" lines.
			Matcher m = Pattern.compile("\"" + chiave + "\"\\s*=\\s*\"([^\"]+)\"").matcher(tedesco);
			assertTrue(chiave, m.find());
			assertNotEquals(chiave, m.group(1));
			// Each visible text is compared with its trailing newline, and the translation must
			// differ from its key so the check cannot pass on untranslated text.
			assertTrue(m.group(1), host.visibleTexts().contains(m.group(1) + "\n"));
		}
		assertTrue(new File(docs(), "TOC_SETTORI_4_lf.txt").isFile());
	}

	@Test
	public void aViewTaggedInsideAnUntaggedLayoutIsFoundAndATextOneCharacterTooLongGetsNoPadding() {
		Context ctx = RuntimeEnvironment.getApplication();
		LinearLayout radice = new LinearLayout(ctx), gruppo = new LinearLayout(ctx);
		View numero = new View(ctx), testo = new View(ctx);
		numero.setTag(7);
		testo.setTag(R.id.TAG_ID_CAT, "CATDOM");
		gruppo.addView(numero);
		gruppo.addView(testo);
		radice.addView(gruppo);
		// getViewWithTagInt looks below the top level: both views sit inside an untagged child
		// layout, matched first by plain tag and then by a keyed tag.
		assertEquals(numero, CMUtils.getViewWithTagInt(radice, 7));
		assertEquals(testo, CMUtils.getViewWithTagInt(radice, "CATDOM", R.id.TAG_ID_CAT));
		// A text longer than the width, 4 characters for 3, gives an empty string rather than
		// padding.
		assertEquals("", CMUtils.CenterString("abcd", 3));
	}

	@Test
	@Config(qualifiers = "it")
	public void theLastFixGivesItsCoordinatesAsALocationAndAsTextWithDecimalPoints() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Both location permissions are granted before the last fix is read.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5);
		fix.setLongitude(9.25);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Location posizione = GPSUtils.getLastKnowGPSLocation(ctx);
		assertEquals("45.5 9.25", posizione.getLatitude() + " " + posizione.getLongitude());
		// With the Italian locale a decimal comma would be expected, yet the string uses points
		// and 8 decimals, comma-separated as latitude then longitude.
		assertEquals("45.50000000,9.25000000", GPSUtils.getLastKnowGPSLocationString(ctx));
	}

	// ---------------------------------------------------------------- helpers

	private File docs() {
		// The app's private directory where catalogues, covers and TOC files are stored.
		return RuntimeEnvironment.getApplication().getDir("Documents", Context.MODE_PRIVATE);
	}

	/** The first view shown on top tagged with a catalogue or sector id, or showing the text. */
	private static View find(View v, String chiave) {
		// A view matches by its catalogue tag or by exact full text; the tree is searched
		// depth-first and the first match in child order wins.
		if (chiave.equals(v.getTag(R.id.TAG_ID_CAT)) || v instanceof TextView && chiave.equals(((TextView) v).getText().toString()))
			return v;
		// The loop condition also stops at non-group views, which have no children.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), chiave);
			if (f != null) return f;
		}
		return null;
	}

	private ImageView tile(String id) {
		return (ImageView) find(host.top().findViewById(R.id.scrollView), id);
	}

	private void tap(String chiave) {
		find(host.top().getWindow().getDecorView(), chiave).performClick();
		host.settle();
	}

	/** The badge over a cover (download or update), 0 for a stored catalogue shown in full. */
	private int badge(String id) {
		ViewGroup cover = (ViewGroup) tile(id).getParent();
		// A cover with no badge child is a stored catalogue: 0 when shown at full alpha, -1 when
		// dimmed.
		if (cover.getChildCount() < 2) return tile(id).getAlpha() == 1f ? 0 : -1;
		// Otherwise the badge is the second child and is identified by the drawable resource it
		// was created from.
		return shadowOf(((ImageView) cover.getChildAt(1)).getDrawable()).getCreatedFromResId();
	}

	/** The sector ids of a macro-sector's row, in order, or null when the row is not shown. */
	private List<String> settori(int macro) {
		// Each macro row is tagged 5500 plus its number, so macro 2 is found by tag 5502.
		ViewGroup riga = (ViewGroup) CMUtils.getViewWithTagInt((ViewGroup) host.top().findViewById(R.id.scrollView), 5500 + macro);
		if (riga == null) return null;
		// The row's second child is the horizontal scroller, whose only child holds the sector
		// tiles.
		ViewGroup tiles = (ViewGroup) ((HorizontalScrollView) riga.getChildAt(1)).getChildAt(0);
		List<String> ids = new ArrayList<>();
		// Empty tile groups are skipped, and each tile's first child carries the sector id.
		for (int i = 0; i < tiles.getChildCount(); i++)
			if (((ViewGroup) tiles.getChildAt(i)).getChildCount() > 0) ids.add((String) ((ViewGroup) tiles.getChildAt(i)).getChildAt(0).getTag(R.id.TAG_ID_CAT));
		return ids;
	}

	/** Taps an item of the popover on screen. */
	private void scegli(String voce) {
		// Searches only the most recent popup window the application showed.
		View f = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), voce);
		f.performClick();
		host.settle();
	}

	private static void aspetta(BooleanSupplier fatto) {
		// At most 400 rounds of 25 ms, about 10 seconds; on timeout or interrupt it returns
		// quietly and the caller's asserts report the failure.
		for (int i = 0; i < 400 && !fatto.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try { Thread.sleep(25); } catch (InterruptedException e) { break; }
		}
	}

	/** Taps a view and returns the intent of the screen it starts, caught before the host brings that screen up. */
	private Intent started(View v) {
		Activity home = host.top();
		v.performClick();
		// Waits until the tapped screen's start is recorded on the home activity.
		aspetta(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		// The same start is also queued on the application and is taken off there so it does not
		// linger for later checks.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Reading the for-result entry also removes it, so the intent is returned once.
		return shadowOf(home).getNextStartedActivityForResult().intent;
	}
}
