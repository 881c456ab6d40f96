package org.talvizo.lfcatalogue;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.lanreren.pdfdroid.PdfViewerActivity;
import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.listviewlazy.CMCarrello;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.shared.SharedObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** What the screens' tests share: the WebView stand-in, the app's own requests, a look at the screen on top. */
@Config(shadows = Screens.Web.class, qualifiers = "it") // an Italian device: the texts are the code's own keys
abstract class Screens extends AppTestBase {

	/** Under Robolectric a WebView fetches nothing: this keeps the page a screen posts, with its form. */
	@Implements(WebView.class)
	public static class Web extends ShadowWebView {
		/**
		 * The last posted form as UTF-8 text, or null when the last load was a plain loadUrl.
		 */
		String body;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			// Goes through loadUrl first, which clears body, so the form must be stored after this
			// call or it would be wiped.
			loadUrl(url);
			body = new String(data, UTF_8);
		}

		@Implementation
		protected void loadUrl(String url) {
			// Cleared so a plain load never reports the form of an earlier post.
			body = null;
			super.loadUrl(url);
		}
	}

	/**
	 * Works only on WebViews created under the Screens config, where the extracted shadow is a
	 * Web; anything else fails the cast.
	 */
	static String body(WebView w) {
		return ((Web) Shadow.extract(w)).body;
	}

	/** The form a page was posted, read as a server reads it. */
	static Map<String, String> form(WebView w) {
		Map<String, String> m = new HashMap<>();
		for (String kv : body(w).split("&"))
			if (kv.indexOf('=') > 0) m.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
		return m;
	}

	/** What the WebView does with the page it was asked for: fetches it (posting its form), hands each redirect to the page's client, reports it loaded; then lets the app answer. */
	String load(WebView w) throws IOException {
		// The last URL and its posted form, if any, are sent together, so a posted page is fetched
		// by POST and a loaded one by GET.
		return fetch(w, shadowOf(w).getLastLoadedUrl(), body(w));
	}

	/** A tap on the link with this text: the page's client takes it, or the WebView loads it. Returns the new page, or null. */
	String follow(WebView w, String html, String text) throws IOException {
		// Matches only an anchor whose whole text equals the given text and whose href sits
		// directly in double quotes; the text is quoted so regex characters in it match literally.
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(html);
		assertTrue("no link " + text, m.find());
		// The href comes from HTML source, so escaped ampersands are turned back before it is used
		// as a URL.
		String href = m.group(1).replace("&amp;", "&");
		// A client that returns false leaves the load to the WebView, so the link is fetched here
		// as a GET; otherwise the app has handled it and no page is returned.
		if (!shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, href)) return fetch(w, href, null);
		host.settle();
		return null;
	}

	private String fetch(WebView w, String url, String post) throws IOException {
		while (true) {
			// Every hop, the first URL and each redirect target alike, must stay on the loopback
			// address, so a test never reaches the outside network.
			assertTrue("only this machine: " + url, url.startsWith("http://127.0.0.1:"));
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are walked by hand so each Location can be offered to
			// shouldOverrideUrlLoading, as a WebView does.
			c.setInstanceFollowRedirects(false);
			// Only the first request carries the form; post is set to null before a redirect is
			// followed.
			if (post != null) {
				c.setDoOutput(true);
				c.getOutputStream().write(post.getBytes(UTF_8));
			}
			// Reading a header sends the request; a missing Location means this is the final page.
			String next = c.getHeaderField("Location");
			if (next == null) {
				// For status 400 and above the body is read from the error stream, so an error
				// page is still returned as HTML rather than thrown.
				InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
				String html = new String(in.readAllBytes(), UTF_8);
				// onPageFinished fires only for the page that ends the chain, never for the
				// redirects before it.
				shadowOf(w).getWebViewClient().onPageFinished(w, url);
				host.settle();
				return html;
			}
			// A redirect the app takes over, for example a link that closes the screen, ends the
			// walk with null.
			if (shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, next)) {
				host.settle();
				return null;
			}
			url = next;
			// After a redirect the next hop is a plain GET with no form.
			post = null;
		}
	}

	/** One of the app's own requests, answered to the test. */
	AxRisposta ask(Consumer<AxRichiestaManagerDelegate> request) {
		// A one-slot array lets the anonymous delegate store the answer in a local the method can
		// still return.
		final AxRisposta[] got = new AxRisposta[1];
		request.accept(new AxRichiestaManagerDelegate() {
			public void AxRichiesteManagerDidEnd(AxRisposta r) {
				got[0] = r;
			}

			// Failures are ignored, so a failed or unanswered request leaves the slot empty and
			// ask returns null.
			public void AxRichiesteManagerDidFailWithErrorMessage(String m, int c) {
			}
		});
		host.settle();
		// Holds an answer only if the request ended before settle returned.
		return got[0];
	}

	/** The article of a search hit. */
	AxArticolo article(String code) {
		// Takes the first hit of the quick search; an empty list or a failed request makes this
		// throw instead of returning an article.
		return (AxArticolo) ask(d -> AxRichiestaManager.manager.getListaEntitaconNome("AxArticoloRicercaRapida", code, d)).ritornoLista.get(0);
	}

	/** Another device puts a line in the server's basket. */
	void addElsewhere(String code) {
		AxArticoloXCarrello line = new AxArticoloXCarrello();
		line.articolo = code;
		// Sent through the app's own request manager as a one-line list, so the server's basket
		// changes without any screen being involved.
		ask(d -> AxRichiestaManager.manager.inviaArticoli(List.<Object>of(line), d));
	}

	/** Opens the detail as a search hit does: the article is the current one, the screen on top starts the detail. */
	Activity detail(AxArticolo a) {
		// Must be set before the start, since the detail is opened with a bare intent that carries
		// no article.
		SharedObject.ArticoloCorrente = a;
		host.top().startActivity(new Intent(host.top(), DettaglioArticoloMobileActivity.class));
		host.settle();
		return host.top();
	}

	String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return host.top().findViewById(id).isShown();
	}

	/** The message of the alert on screen (the spinner is a dialog too). */
	static String message() {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; the first
		// AlertDialog still showing wins.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return shadowOf((AlertDialog) d).getMessage().toString();
		return null;
	}

	/** Taps the view showing this text (for views with an XML onClick and no id). */
	void tap(String text) {
		ArrayList<View> found = new ArrayList<>();
		// findViewsWithText matches views whose text contains the given string, ignoring case,
		// across the whole window.
		host.top().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Taps only the first match and throws when none is found.
		found.get(0).performClick();
		host.settle();
	}
}

/** Article detail, image zoom and the memo, run from the launcher against the stand-in server. */
public class DetailTest extends Screens {

	@Test
	public void detailOfASearchHitShowsTheArticleLoadsItsNotesAndAddsItToTheBasket() throws Exception {
		login("mario", "rossi1");
		Activity d = detail(article("LF1001"));
		assertEquals("LF1001", text(R.id.tb_navbar_titolo));
		assertEquals("Resistenza friggitrice 3000W 230V", text(R.id.labelTitoloMain));
		assertTrue(shown(R.id.dettaglio_articolo_labelOriginePreferenziale));
		assertFalse(shown(R.id.dettaglio_articolo_labeltipo_domestico));
		// The detail image is checked by width to tell the server's picture from the fallback.
		assertEquals(120, bitmapWidth(d.findViewById(R.id.dettaglio_articolo_imageView1)));
		// 209 then 210, then the notes page posted with the login's form; the article has notes, so that tab is open.
		assertEquals(2, SharedObject.ArticoloCorrente.lArtCor.size());
		assertEquals("LF1002", SharedObject.ArticoloCorrente.lArtRag.get(0).nome);
		WebView notes = d.findViewById(R.id.dettaglio_articolo_webView);
		assertEquals(url("mobile/www2/dettagli_articolo.mobi.asp"), shadowOf(notes).getLastLoadedUrl());
		assertTrue(body(notes), body(notes).startsWith("uid=mario&pwd=rossi1&lingua=") && body(notes).contains("&codice=LF1001&"));
		// The notes page is fetched by replaying the post recorded above.
		assertTrue(load(notes).contains("Montare con guarnizione nuova"));
		assertTrue(notes.isShown());
		// The open tab is told by its background colour; the same colour is checked on the info
		// tab once it is selected.
		assertEquals(0xFFB8B8B8, ((ColorDrawable) d.findViewById(R.id.dettaglio_articolo_b_notetecniche).getBackground()).getColor());

		// Switching to the info tab hides the notes WebView and shows the article's figures.
		host.click(R.id.dettaglio_articolo_b_info);
		assertFalse(notes.isShown());
		assertEquals(0xFFB8B8B8, ((ColorDrawable) d.findViewById(R.id.dettaglio_articolo_b_info).getBackground()).getColor());
		assertEquals("12", text(R.id.dettaglio_articolo_label2));
		assertEquals("€ 24,50", text(R.id.dettaglio_articolo_label4));
		assertEquals("€ 35,00", text(R.id.dettaglio_articolo_label4_barrata));
		assertEquals("30%", text(R.id.dettaglio_articolo_label6));
		assertEquals("Montare con guarnizione nuova", text(R.id.dettaglio_articolo_labelAltreInfo));
		// The first tap hides the net price and the discount, and the second shows them again.
		host.click(R.id.navbar_b_occhio);
		assertFalse(shown(R.id.dettaglio_articolo_label4) || shown(R.id.dettaglio_articolo_label6));
		host.click(R.id.navbar_b_occhio);
		assertTrue(shown(R.id.dettaglio_articolo_label4) && shown(R.id.dettaglio_articolo_label4_barrata));

		// One plus on the starting quantity, then add: the basket line checked below carries
		// quantity 2.
		host.click(R.id.dettaglio_articolo_b_piu).click(R.id.dettaglio_articolo_bAggiungiAlCarrello);
		assertEquals("1", text(R.id.tbBadge));
		assertTrue(shown(R.id.dettaglio_articolo_labelArticolo_Aggiunto));
		assertFalse(shown(R.id.dettaglio_articolo_bAggiungiAlCarrello));
		host.click(R.id.dettaglio_articolo_bApriCarrelllo_container);
		WebView basket = host.top().findViewById(R.id.webView1);
		assertEquals(url("mobile/www2/carrello.mobi.asp"), shadowOf(basket).getLastLoadedUrl());
		// The web basket lists the code, the description and the quantity in adjacent cells.
		assertTrue(load(basket).contains("LF1001</a></td><td>Resistenza friggitrice 3000W 230V</td><td>2</td>"));
	}

	/** Width of the picture an image view shows (the server's pictures are 120 wide, the fallback 48). */
	static int bitmapWidth(ImageView v) {
		// Fails with a ClassCastException when the view shows no bitmap drawable.
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void theDetailImageTappedOrTurnedToLandscapeShowsTheZoomUntilClosed() {
		login("mario", "rossi1");
		DettaglioArticoloMobileActivity d = (DettaglioArticoloMobileActivity) detail(article("LF1003"));
		// Tapping the detail image opens the zoom screen on the same server picture.
		host.click(R.id.dettaglio_articolo_imageView1);
		assertTrue(host.top() instanceof ImageZoomActivity);
		assertEquals(120, bitmapWidth(host.top().findViewById(R.id.imageViewZoom)));
		tap("Chiudi");
		assertEquals(d, host.top());
		RuntimeEnvironment.setQualifiers("+land");
		// The new configuration is handed to the detail by a direct onConfigurationChanged call;
		// turning to landscape opens the zoom as a tap does.
		d.onConfigurationChanged(d.getResources().getConfiguration());
		host.settle();
		assertTrue(host.top() instanceof ImageZoomActivity);
		tap("Chiudi");
		assertEquals(d, host.top());
	}

	@Test
	public void theDetailsSearchHomeAndBackButtons() {
		login("mario", "rossi1");
		Activity shelf = host.top();
		detail(article("LF1003"));
		host.click(R.id.navbar_b_cerca);
		assertTrue(host.top() instanceof RicercaActivity);
		// A search started from a detail is flagged so the search closes its stack when it ends.
		assertTrue(host.top().getIntent().getBooleanExtra("chiudiStackAllaFineDellaRicerca", false));
		host.back();
		// Back out of the search, then the detail's back button returns to the shelf that was on
		// top after login.
		host.click(R.id.b_back);
		assertEquals(shelf, host.top());
		detail(article("LF1003"));
		detail(article("LF1005"));
		// With two details stacked, Home clears everything above the launcher, leaving one
		// activity.
		tap("Home");
		assertEquals(1, host.activities().size());
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
	}

	@Test
	public void plusAndMinusStepByThePackAndNeverGoBelowIt() throws Exception {
		login("mario", "rossi1");
		detail(article("LF1006"));
		// The quantity starts at the article's pack, 10 here, and each button steps by it.
		assertEquals("10", text(R.id.dettaglio_articolo_tbQta));
		// 10 + 10 + 10 - 10 = 20.
		host.click(R.id.dettaglio_articolo_b_piu).click(R.id.dettaglio_articolo_b_piu).click(R.id.dettaglio_articolo_b_meno);
		assertEquals("20", text(R.id.dettaglio_articolo_tbQta));
		// 20 - 10 = 10, and a second minus stays at 10 because the quantity never drops below the
		// pack.
		host.click(R.id.dettaglio_articolo_b_meno).click(R.id.dettaglio_articolo_b_meno);
		assertEquals("10", text(R.id.dettaglio_articolo_tbQta));
		((EditText) host.top().findViewById(R.id.dettaglio_articolo_tbQta)).setText("0");
		// Typing 0 is replaced at once by 1.
		assertEquals("1", text(R.id.dettaglio_articolo_tbQta));
		((EditText) host.top().findViewById(R.id.dettaglio_articolo_tbQta)).setText("");
		// The field is left empty, and the add still sends one pack: the basket shows 10.
		host.click(R.id.dettaglio_articolo_bAggiungiAlCarrello).click(R.id.dettaglio_articolo_bApriCarrelllo_container);
		assertTrue(load(host.top().findViewById(R.id.webView1)).contains(">LF1006</a></td><td>Ugello gas 1,20 mm</td><td>10</td>"));
	}

	@Test
	public void anAddTheServerRefusesShowsTheAddedStateOnlyWhenTheBasketCountChanged() {
		login("mario", "rossi1");
		AxArticolo gone = new AxArticolo();
		gone.nome = "LF9999";
		detail(gone);
		// With an empty basket the badge is hidden.
		assertFalse(shown(R.id.tbBadge));
		int toasts = ShadowToast.shownToastCount();
		// The server refuses an unknown code: the add button stays and a toast names the missing
		// code.
		host.click(R.id.dettaglio_articolo_bAggiungiAlCarrello);
		assertTrue(shown(R.id.dettaglio_articolo_bAggiungiAlCarrello));
		assertFalse(shown(R.id.dettaglio_articolo_labelArticolo_Aggiunto));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Articoli non trovati: LF9999", ShadowToast.getTextOfLatestToast());
		// The server's basket gains a line from elsewhere, so the next add changes the count even
		// though this code is refused again.
		addElsewhere("LF1005");
		host.click(R.id.dettaglio_articolo_bAggiungiAlCarrello);
		// The added state follows the basket count, here none to 1, not the success of this code.
		assertTrue(shown(R.id.dettaglio_articolo_labelArticolo_Aggiunto));
		assertEquals("1", text(R.id.tbBadge));
		assertEquals("Articoli non trovati: LF9999", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPromotionOpensItsPageWhoseAddClosesItAndUpdatesTheBadge() throws Exception {
		login("mario", "rossi1");
		Activity d = detail(article("LF1009"));
		// A promotion hides the quantity controls and shows its icon instead.
		assertFalse(shown(R.id.dettaglio_articolo_tbQta) || shown(R.id.dettaglio_articolo_b_piu));
		assertTrue(shown(R.id.cellartilce_ico_1_1));
		host.click(R.id.dettaglio_articolo_bAggiungiAlCarrello);
		WebView promo = host.top().findViewById(R.id.webView1);
		assertEquals(url("mobile/www2/dettagli_articolo.promo.mobi.asp"), shadowOf(promo).getLastLoadedUrl());
		assertTrue(body(promo).contains("&codice=LF1009&"));
		// The Aggiungi link is taken over by the page's client, which closes the promo page and
		// returns to the detail with the badge updated.
		follow(promo, load(promo), "Aggiungi");
		assertEquals(d, host.top());
		assertEquals("1", text(R.id.tbBadge));
		assertTrue(shown(R.id.dettaglio_articolo_labelArticolo_Aggiunto));
	}

	@Test
	public void theMemoListsTheViewersEntriesAndSendsThemToTheWebBasket() throws Exception {
		login("mario", "rossi1");
		// The third argument is the catalogue page; LF1001 is added twice and merges into one row
		// with quantity 2, so four adds give three rows.
		for (String code : new String[] {"LF1001", "LF1003", "LF1001", "LF9999"}) CMCarrello.addItem(code, "CATPRO24", 3, host.top());
		host.click(R.id.buttonNotes);
		ListView rows = host.top().findViewById(R.id.listCarrello);
		assertEquals(3, rows.getChildCount());
		View first = rows.getChildAt(0);
		assertEquals("LF1001", ((TextView) first.findViewById(R.id.tbMemoCodice)).getText().toString());
		assertEquals("Resistenza friggitrice 3000W 230V", ((TextView) first.findViewById(R.id.tbMemoDes)).getText().toString());
		assertEquals(120, bitmapWidth(first.findViewById(R.id.imageMemo)));
		EditText qta = first.findViewById(R.id.tbMemoQta);
		assertEquals("2", qta.getText().toString());
		qta.setText("5");
		// The new quantity is committed by the Done action, not by the text change alone.
		qta.onEditorAction(EditorInfo.IME_ACTION_DONE);
		rows.getChildAt(1).findViewById(R.id.btnMemoElimina).performClick();
		host.settle();
		// Row 1 is LF1003; deleting it leaves two rows.
		assertEquals(2, rows.getChildCount());
		host.click(R.id.bCarrelloInvia);
		assertTrue(host.top() instanceof PaginaWeb2Activity);
		// Sending opens the web basket and reports the code the server did not find in an alert,
		// after which the memo is emptied.
		assertEquals("Articoli non trovati: LF9999", message());
		assertTrue(CMCarrello.getCarrello(host.top()).isEmpty());
		String basket = load(host.top().findViewById(R.id.webView1));
		assertTrue(basket.contains(">LF1001</a></td><td>Resistenza friggitrice 3000W 230V</td><td>5</td>"));
		assertFalse(basket.contains(">LF1003<"));
	}

	@Test
	public void aMemoRowReopensItsCatalogueAtItsCode() {
		login("mario", "rossi1");
		// The catalogue is downloaded through the real download dialog first, so the memo row has
		// a stored catalogue to open.
		host.top().startActivityForResult(new Intent(host.top(), ModaleDownload.class).putExtra("nomeCatalogo", "CATPRO24")
				.putExtra("descrizione", "Professionale").putExtra("url", CMUtils.URLBASE + "cataloghi/CATPRO24.zip"), R.id.modaleDownload);
		host.settle();
		assertNotNull(CMDownloadManager.isCatalogInLocale("CATPRO24"));
		CMCarrello.addItem("LF1005", "CATPRO24", 2, host.top());
		host.click(R.id.buttonNotes);
		((ListView) host.top().findViewById(R.id.listCarrello)).getChildAt(0).performClick();
		host.settle();
		// The row opens the PDF viewer on its catalogue, passing the code so the viewer can go to
		// it.
		assertTrue(host.top() instanceof PdfViewerActivity);
		assertEquals("CATPRO24", host.top().getIntent().getStringExtra("idCatalalogue"));
		assertEquals("LF1005", host.top().getIntent().getStringExtra("code"));
	}

	@Test
	public void theMemoIsKeptAcrossRunsAndADeletionIsKeptToo() {
		Context c = RuntimeEnvironment.getApplication();
		CMCarrello.addItem("LF1001", "CATPRO24", 3, c);
		CMCarrello.addItem("LF1013", "CATRIC", 7, c);
		CMCarrello.addItem("LF1001", "CATRIC", 9, c);
		// Dropping the in-memory list forces the next read to load the memo from saved
		// preferences, as a fresh run would.
		ReflectionHelpers.setStaticField(CMCarrello.class, "lista", null);
		List<AxArticoloXCarrello> memo = CMCarrello.getCarrello(c);
		assertEquals(2, memo.size());
		AxArticoloXCarrello first = memo.get(0).nome.equals("LF1001") ? memo.get(0) : memo.get(1);
		// The duplicate LF1001 adds to the quantity but keeps the first add's catalogue and page,
		// 3 and CATPRO24; its own CATRIC and page 9 are dropped.
		assertEquals(2, first.qta);
		assertEquals(3, first.pag);
		assertEquals("CATPRO24", first.nomeCatalogo);
		CMCarrello.deleteItem(memo.indexOf(first), c);
		// Each saved entry is code, quantity, catalogue and page joined by commas, and after the
		// deletion only the other one remains.
		assertEquals(Set.of("LF1013,1,CATRIC,7"), c.getSharedPreferences("lfsettings", 0).getStringSet("basket", null));
	}
}
