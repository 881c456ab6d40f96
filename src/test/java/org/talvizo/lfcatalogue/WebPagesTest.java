/*
 * Drives the app's web screens under Robolectric against a local server. Each test logs in, fills
 * the basket, opens a page from a button or link, and then checks four things: the address loaded,
 * the form posted with it, the titles and totals shown beside the page, and where the page's links
 * and buttons lead. web() and page() always look at the screen on top of host, so each check
 * follows whatever screen the last click brought up. The CMUtils static basket count and session
 * id are read to confirm that the app's shared state follows what the pages did.
 */
package org.talvizo.lfcatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.rennodex.protocollo.CMUtils;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The web basket and order, the shop and status pages, and the old catalogues' pages, against the stand-in server. */
public class WebPagesTest extends Screens {

	/**
	 * The view is looked up again on each call rather than cached, so after a click that opens a
	 * new screen it returns that screen's view.
	 */
	WebView web() {
		return host.top().findViewById(R.id.webView1);
	}

	/**
	 * This is the last address Robolectric recorded for the view; for a posted form it is the
	 * address only, and the body is read separately.
	 */
	String page() {
		return shadowOf(web()).getLastLoadedUrl();
	}

	@Test
	public void theShelfsBasketLeadsToAnOrderThatClosesBackToTheShelf() throws Exception {
		login("mario", "rossi1");
		addElsewhere("LF1001");
		addElsewhere("LF1006");
		host.click(R.id.nav_bar_b_carrello);
		assertEquals(url("mobile/www2/carrello.mobi.asp"), page());
		// The regex pins the field order: the credentials, a one-letter language, server 0, a
		// session id starting with S, device ANDROID, numeric screen sizes, then any OS version.
		// The body is also the failure message, so a mismatch shows what was posted.
		assertTrue(body(web()), body(web()).matches("uid=mario&pwd=rossi1&lingua=\\w&server=0&sessionId=S\\w+&dispositivo=ANDROID&hres=\\d+&vres=\\d+&soversion=.+"));
		assertEquals("CARRELLO", text(R.id.tbLabelTitle));
		assertTrue(load(web()).contains(">LF1006</a></td><td>Ugello gas 1,20 mm</td><td>10</td>"));
		assertEquals("€ 35,50", text(R.id.labelTotaleCalcolato));
		assertEquals("CONFERMA ORDINE", text(R.id.pagina_web_b_submit));
		host.click(R.id.pagina_web_b_submit);
		assertEquals(url("mobile/www2/ordina.mobi.asp"), page());
		assertTrue(load(web()).contains("Riepilogo ordine"));
		assertEquals("€ 35,50", text(R.id.labelTotaleCalcolato));
		assertEquals("INVIA ORDINE", text(R.id.pagina_web_b_submit));
		assertTrue(shown(R.id.pagina_web_b_submit2));
		host.click(R.id.pagina_web_b_submit);
		// Only the shelf and one web screen are open, so sending the order reloads the same screen
		// rather than stacking a new one.
		assertEquals(2, host.activities().size());
		assertEquals(url("mobile/www2/mobitoas400.asp?TPORDINE=OI"), page());
		String done = load(web());
		assertTrue(done.contains("Ordine n. 1 registrato"));
		follow(web(), done, "Chiudi");
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
		// Closing the confirmation page must also reset the app-wide basket counter, not just
		// return to the shelf.
		assertEquals(0, CMUtils.articoliInCarrello);
	}

	@Test
	public void theShelfOpensTheShopAndTheOrderAndShipmentStatusPages() throws Exception {
		login("mario", "rossi1");
		// click settles and returns host, so the chain opens the slider and then taps the shop
		// button once the slider has shown.
		host.click(R.id.buttonSlider).click(R.id.bLayInternetShopSlider);
		assertEquals(url("check_login.asp"), page());
		assertTrue(body(web()).startsWith("uid=mario&pwd=rossi1&"));
		assertTrue(load(web()).contains("Benvenuto Mario Rossi"));
		// Each page is closed with bCancelWeb before the slider is opened again, so the stack
		// stays at the shelf plus one page.
		host.click(R.id.bCancelWeb).click(R.id.buttonSlider).click(R.id.b_stato_ordine_slider);
		assertEquals(url("mobile/www2/statordine.mobi.asp"), page());
		assertTrue(load(web()).contains("Nessun documento."));
		host.click(R.id.bCancelWeb).click(R.id.buttonSlider).click(R.id.b_stato_spedzione_slider);
		assertEquals(url("mobile/www2/statospedizione.mobi.asp"), page());
		assertTrue(load(web()).contains("<h1>Stato spedizioni</h1>"));
		host.click(R.id.bCancelWeb);
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
	}

	@Test
	public void linksOnThePagesOpenTheDetailShowMessagesAndRunTheSearch() throws Exception {
		login("mario", "rossi1");
		addElsewhere("LF1003");
		host.click(R.id.nav_bar_b_carrello);
		String basket = load(web());
		// The basket screen is kept so that Back from the detail can be checked to return to this
		// same instance.
		Activity page = host.top();
		follow(web(), basket, "LF1003");
		assertTrue(host.top() instanceof DettaglioArticoloMobileActivity);
		assertEquals("Termostato regolazione 50-200 C", text(R.id.labelTitoloMain));
		assertTrue(shown(R.id.dettaglio_articolo_labelArticolo_Aggiunto));
		host.click(R.id.b_back);
		assertEquals(page, host.top());
		follow(web(), basket, "Svuota carrello");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Svuotare il carrello?", shadowOf(ask).getMessage().toString());
		// The empty command only runs after the positive button, and settle lets the resulting
		// reload finish before the address is read.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertTrue(page().contains("CMD_CARRELLO=SVUOTA"));
		assertTrue(load(web()).contains("Il carrello e' vuoto."));
		assertEquals(0, CMUtils.articoliInCarrello);
		host.click(R.id.bCancelWeb).click(R.id.buttonB2B);
		String shop = load(web());
		follow(web(), shop, "Info");
		assertEquals("Documenti inviati: 0", ShadowToast.getTextOfLatestToast());
		// The inner follow returns the text of the page it reached, and the outer one follows a
		// link on that page. Here that is the shop, then an assembly, then one of its parts.
		follow(web(), follow(web(), shop, "Friggitrice Z30 gruppo vasca"), "1 Z30012 Resistenza friggitrice 3000W 230V");
		assertTrue(host.top() instanceof DettaglioArticoloMobileActivity);
		assertEquals("LF1001", text(R.id.tb_navbar_titolo));
	}

	@Test
	public void closingTheBasketHandsItsCountBackToTheDetail() throws Exception {
		login("mario", "rossi1");
		detail(article("LF1001"));
		host.click(R.id.dettaglio_articolo_bAggiungiAlCarrello).click(R.id.dettaglio_articolo_bApriCarrelllo_container);
		// Following the x link on the basket should leave nothing to count, so the detail's badge
		// stays hidden once the basket closes.
		follow(web(), load(web()), "x");
		host.click(R.id.bCancelWeb);
		assertTrue(host.top() instanceof DettaglioArticoloMobileActivity);
		assertFalse(shown(R.id.tbBadge));
	}

	/**
	 * This account may see the basket total but is never offered the order button.
	 */
	@Test
	public void withoutOrderingTheBasketShowsNoOrderButton() throws Exception {
		login("anna", "bianchi2");
		addElsewhere("LF1010");
		host.click(R.id.nav_bar_b_carrello);
		load(web());
		assertTrue(shown(R.id.pagina_web_viewContainerTotale));
		assertFalse(shown(R.id.pagina_web_b_submit));
	}

	@Test
	public void aModalPageAndTheQuoteStepFollowTheLogin() throws Exception {
		login("mario", "rossi1");
		addElsewhere("LF1001");
		host.click(R.id.nav_bar_b_carrello);
		load(web());
		// A page that asks to be modal opens on its own, and asks the server for the basket when it has loaded.
		String modal = url("mobile/www2/ordina_web.mobi.asp?ISMODALE=1&TITOLO=Riepilogo&sessionId=" + CMUtils.currentSessionId);
		// A true return means the app handles the modal address itself instead of letting the view
		// load it.
		assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), modal));
		host.settle();
		assertEquals(modal, page());
		assertEquals("Riepilogo", text(R.id.tbLabelTitle));
		addElsewhere("LF1003");
		load(web());
		// Two articles are counted once the modal page has loaded: LF1001 from before and LF1003
		// just added.
		assertEquals(2, CMUtils.articoliInCarrello);
		int screens = host.activities().size();
		// Asked again for the address it already shows, the client returns false and opens no
		// further screen.
		assertFalse(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), modal));
		host.settle();
		assertEquals(screens, host.activities().size());
		host.click(R.id.bCancelWeb).click(R.id.pagina_web_b_submit);
		load(web());
		// The second submit button sends a quote (TPORDINE=PI) where the first sent an order (OI),
		// and the title changes to match.
		host.click(R.id.pagina_web_b_submit2);
		assertEquals(url("mobile/www2/mobitoas400.asp?TPORDINE=PI"), page());
		assertEquals("PREVENTIVO", text(R.id.tbLabelTitle));
		assertTrue(load(web()).contains("Preventivo n. 1 registrato"));
	}

	@Test
	public void theOldCataloguesBasketAndShopPagesPostTheFormAndSendPdfsToTheViewer() throws Exception {
		login("mario", "rossi1");
		addElsewhere("LF1001");
		// What the shelf's old-catalogues button starts.
		host.top().startActivity(new Intent(host.top(), LFCatalogueActivity.class));
		host.settle();
		Activity old = host.top();
		host.click(R.id.buttonCartMainView);
		assertTrue(host.top() instanceof PaginaWebActivity);
		assertEquals(url("mobile/www2/carrello.mobi.asp"), page());
		// The old catalogues post codice=0 along with the same login and session fields as the
		// shelf.
		assertTrue(body(web()), body(web()).startsWith("uid=mario&pwd=rossi1&lingua=") && body(web()).contains("&codice=0&server=0&sessionId=S"));
		assertTrue(load(web()).contains(">LF1001</a>"));
		host.click(R.id.bCancelWeb);
		assertEquals(old, host.top());
		host.click(R.id.buttonB2B);
		assertEquals(url("check_login.asp"), page());
		String drawing = follow(web(), load(web()), "Friggitrice gas Z40");
		assertTrue(drawing.contains("2 F12-UG Ugello gas 1,20 mm"));
		Activity shop = host.top();
		follow(web(), drawing, "Tavola PDF");
		assertTrue(host.top() instanceof PaginaWebActivity && host.top() != shop);
		// The PDF address is appended to the viewer's query, and it opens in a new web screen
		// above the shop.
		assertEquals("https://docs.google.com/gview?embedded=true&url=" + url("tavole/EZ40.pdf"), page());
		host.click(R.id.bCancelWeb);
		assertEquals(shop, host.top());
		host.top().startActivity(new Intent(host.top(), PaginaWebActivity.class)); // with no address: back to the shelf
		host.settle();
		assertTrue(host.top() instanceof LFMiniCatalogueActivity);
	}

	@Test
	public void theLoginFormReachesTheServersOwnPagesAsTypedAndNoOtherSite() throws Exception {
		// The password holds + and &, which would become a space and a field separator if posted
		// unencoded. Each check compares the decoded field with the typed text.
		login("luca", "verdi+1&2");
		assertEquals("LF1001", form(detail(article("LF1001")).findViewById(R.id.dettaglio_articolo_webView)).get("codice"));
		assertEquals("verdi+1&2", form(host.top().findViewById(R.id.dettaglio_articolo_webView)).get("pwd"));
		host.click(R.id.nav_bar_b_carrello);
		assertEquals("verdi+1&2", form(web()).get("pwd"));
		// The page's message leads to another site: it opens there, without the form.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "http://url/message.asp?tipo=OKANNULLA&titolo=Offerte&messaggio=Apri&url=http://www.example.org/offerte.asp");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("http://www.example.org/offerte.asp", page());
		// No body means the other site's page was loaded without the login form.
		assertNull(body(web()));
		host.top().startActivity(new Intent(host.top(), DettaglioArticoloActivity.class).putExtra("url", CMUtils.URLWWW).putExtra("codice", "LF1003"));
		host.settle();
		assertEquals("verdi+1&2", form(host.top().findViewById(R.id.paginaWeb)).get("pwd"));
		host.top().startActivity(new Intent(host.top(), PaginaWebActivity.class).putExtra("url", url("check_login.asp")));
		host.settle();
		assertEquals("verdi+1&2", form(web()).get("pwd"));
		// A drawing's PDF on the mobile page goes to the viewer, without the form.
		host.top().startActivity(new Intent(host.top(), PaginaWebMobileActivity.class).putExtra("url", url("check_login.asp")));
		host.settle();
		WebView shop = host.top().findViewById(R.id.paginaWeb);
		assertEquals("verdi+1&2", form(shop).get("pwd"));
		follow(shop, follow(shop, load(shop), "Friggitrice gas Z40"), "Tavola PDF");
		assertTrue(host.top() instanceof PaginaWebActivity);
		// The PDF viewer, like the other site, gets no form body.
		assertNull(body(web()));
	}
}
