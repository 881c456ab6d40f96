/*
 * Stand-in for the vendor's B2B server, for runs and tests on this machine only (127.0.0.1).
 * It answers the app's protocol requests (POST mobile2/WrapperNet.aspx, form field "var"), serves
 * the catalogue, mini-catalogue and TOC zips, covers and images, and the plain HTML pages the
 * app's web screens load. Every answer is computed from the data folder (system property
 * stubs.data, default stubs/data) and from each user's state kept in memory (basket, orders,
 * last article viewed).
 */
package stub.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stub.server.StubData.Article;
import stub.server.StubData.Catalogue;
import stub.server.StubData.Drawing;
import stub.server.StubData.User;

public class StubServer {

	static class Session {
		final User user;
		final String sid = "S" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		final Map<String, Integer> basket = new LinkedHashMap<>();
		final List<Order> orders = new ArrayList<>();
		String lastViewed = "";

		Session(User user) {
			this.user = user;
		}
	}

	static class Order {
		int num;
		String type, date, total;
		Map<String, Integer> lines;
	}

	private final HttpServer http;
	private final StubData data;
	private final String tocVersion;
	private final Map<String, Session> sessions = new HashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private int nextOrder = 1;

	private StubServer(int port, File dir) throws IOException {
		data = new StubData(dir);
		tocVersion = StubFiles.tocVersion(data);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on the given port of 127.0.0.1 (0 = a free one). */
	public static StubServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		return new StubServer(port, new File(System.getProperty("stubs.data", "stubs/data")));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).base());
	}

	private String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> form = params(ex.getRequestURI().getRawQuery());
			form.putAll(params(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
			if (path.endsWith("/WrapperNet.aspx")) {
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(Map.of("AxRisposta", protocol(form.get("var")))));
			} else if (name.endsWith(".zip")) {
				byte[] zip = zipFor(name.substring(0, name.length() - 4));
				if (zip == null) send(ex, 404, "text/plain", "not found");
				else send(ex, 200, "application/zip", zip);
			} else if (name.matches(".+\\.(png|jpg|gif)")) {
				// Every name ending in png, jpg or gif gets a freshly drawn one-colour 120×160
				// PNG, always sent as image/png and never a 404, so a missing or misspelt image
				// name still returns an image, unlike a real server, which serves the stored file.
				send(ex, 200, "image/png", StubFiles.png(name, 120, 160));
			} else if (name.endsWith(".asp")) {
				page(ex, name, form);
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- protocol

	private Map<String, Object> protocol(String var) {
		JsonObject req = null;
		try {
			req = JsonParser.parseString(var).getAsJsonObject().getAsJsonObject("AxRichiesta");
		} catch (RuntimeException e) {
			// left null: answered below as a bad request
		}
		if (req == null || !req.has("funzione") || !req.get("funzione").isJsonObject()) {
			return kv("codiceEsito", 3, "errore", "Richiesta non valida");
		}
		Map<String, Object> r = kv("idRichiesta", req.has("idRichiesta") ? req.get("idRichiesta").getAsInt() : 0);
		User u = data.users.get(str(req, "utente"));
		if (u == null || !u.pwd.equals(str(req, "password"))) {
			r.putAll(kv("codiceEsito", 2, "errore", "Utente o password non validi"));
			return r;
		}
		Session s = session(u);
		JsonObject f = req.getAsJsonObject("funzione");
		int fn = f.get("idFunzione").getAsInt();
		JsonArray p = f.has("parametri") && f.get("parametri").isJsonArray() ? f.getAsJsonArray("parametri") : new JsonArray();
		r.putAll(kv("codiceEsito", 0, "errore", "", "sessionId", s.sid, "urlBase", base() + "data_app/", "urlTOC", base() + "webapp/",
				"urlB2B", base() + "check_login.asp", "urlWWW", base() + "mobile/www2/dettagli_articolo.mobi.asp", "versioneServer", tocVersion));
		List<Object> list = new ArrayList<>();
		Object single = null;
		List<Article> arts = null;
		String p0 = str(p, 0), p1 = str(p, 1);
		switch (fn) {
		case 0:
			list.addAll(List.of(base() + "images/logo.png", base() + "mobile/www2/carrello.mobi.asp", u.name));
			single = kv("codAgent", u.codAgent, "isDrawing", u.isDrawing, "drawingSetting", u.drawingSetting, "stOrder", u.stOrder,
					"stShipping", u.stShipping, "confirmOrder", u.confirmOrder, "quotation", u.quotation, "viewPrice", u.viewPrice,
					"qtaBasket", s.basket.size(), "subTot", subTot(s, s.basket));
			break;
		case 1:
			switch (p0) {
			case "AxCatalogo":
				for (Catalogue c : data.catalogues)
					if (!c.other || "1".equals(p1)) list.add(kv("nc", "AxCatalogo", "oid", c.oid, "nome", c.id, "des", c.des, "versione", c.version,
							"urlImg", "copertine/" + c.id + ".png", "urlPag", "cataloghi/" + c.id + ".zip"));
				break;
			case "AxHint":
				hints(p1, list);
				single = "AxHint";
				break;
			case "AxArticoloCerca":
				arts = search(p1);
				break;
			case "AxArticoloRicercaRapida":
				arts = rapid(p1);
				break;
			case "AxArticoloRicercaLibera":
				arts = free(p1);
				break;
			case "AxArticolo":
				arts = new ArrayList<>();
				if (p.size() > 1 && p.get(1).isJsonArray())
					for (JsonElement e : p.get(1).getAsJsonArray()) {
						if (!e.isJsonObject()) continue;
						String code = str(e.getAsJsonObject(), "articolo");
						Article a = data.articles.get(code.isEmpty() ? str(e.getAsJsonObject(), "nome") : code);
						if (a != null) arts.add(a);
					}
				break;
			default:
				r.putAll(kv("codiceEsito", 1, "errore", "Entita sconosciuta: " + p0));
			}
			break;
		case 3:
			List<String> missing = new ArrayList<>();
			for (JsonElement e : p) {
				if (!e.isJsonObject()) continue;
				JsonObject o = e.getAsJsonObject();
				String code = str(o, "articolo").isEmpty() ? str(o, "nome") : str(o, "articolo");
				Article a = data.articles.get(code);
				if (a == null) missing.add(code);
				else add(s, a, o.has("qta") && !o.get("qta").isJsonNull() ? o.get("qta").getAsInt() : 1);
			}
			if (!missing.isEmpty()) r.put("errore", "Articoli non trovati: " + String.join(", ", missing));
			single = s.basket.size();
			break;
		case 6:
			single = s.lastViewed;
			break;
		case 201:
		case 204:
			for (Map.Entry<String, String> e : data.producers.entrySet())
				for (Drawing d : data.drawings)
					if (d.kind.equals(fn == 201 ? "T" : "E") && d.producer.equals(e.getKey())) {
						list.add(ent(null, e.getKey(), e.getValue()));
						break;
					}
			break;
		case 202:
			for (Drawing d : data.drawings) if ("T".equals(d.kind) && d.producer.equals(p0)) list.add(ent(null, d.code, d.title));
			break;
		case 205:
			List<String> secs = new ArrayList<>();
			for (Drawing d : data.drawings)
				if ("E".equals(d.kind) && d.producer.equals(p0) && !secs.contains(d.sector)) {
					secs.add(d.sector);
					list.add(ent(null, d.sector, data.sectorDes(d.sector)));
				}
			break;
		case 206:
			for (Drawing d : data.drawings)
				if ("E".equals(d.kind) && d.producer.equals(p0) && d.sector.equals(p1))
					list.add(ent(null, d.code, d.title + "|" + d.year + "|" + d.pdf));
			break;
		case 207:
		case 208:
			Drawing d = data.drawing(p0.contains("|") ? p0.split("\\|", -1)[3] : p0);
			if (d == null) {
				r.putAll(kv("codiceEsito", 1, "errore", "Tavola non trovata: " + p0));
				break;
			}
			single = d.producer + "|" + d.sector + "||" + d.code + "|" + d.year + "|X" + d.pdf + "X";
			for (int i = 0; i < d.codes.size(); i++) list.add(art(data.articles.get(d.codes.get(i)), s, i + 1));
			break;
		case 209:
		case 210:
			if (fn == 209) s.lastViewed = p0;
			arts = new ArrayList<>();
			for (String c : data.related.getOrDefault(p0 + "|" + fn, List.of())) arts.add(data.articles.get(c));
			break;
		case 301:
			for (Map.Entry<String, String> e : data.producers.entrySet()) list.add(ent(null, e.getKey(), e.getValue()));
			break;
		case 302:
			for (String[] sec : data.sectors)
				if ((u.sectors.isEmpty() || u.sectors.contains(sec[1])) && (p0.isEmpty() || has(p0, sec[1], "")))
					list.add(ent(null, sec[1], sec[2]));
			break;
		case 303:
			for (Map.Entry<String, String> e : data.families.entrySet())
				if (has(p0, p1, e.getKey())) list.add(ent(null, e.getKey(), e.getValue()));
			break;
		default:
			r.putAll(kv("codiceEsito", 1, "errore", "Funzione " + fn + " non disponibile"));
		}
		if (arts != null) {
			for (Article a : arts) list.add(art(a, s, 0));
			single = "AxArticolo";
		}
		r.put("ritornoLista", list);
		if (single != null) r.put("ritornoSingolo", single);
		return r;
	}

	private Session session(User u) {
		return sessions.computeIfAbsent(u.uid, k -> new Session(u));
	}

	/** Adds a quantity rounded up to the article's pack size; returns the basket's line count. */
	private int add(Session s, Article a, int qta) {
		if (qta > 0) s.basket.merge(a.code, (qta + a.pack - 1) / a.pack * a.pack, Integer::sum);
		return s.basket.size();
	}

	/** True when some article matches the producer, sector and family codes given (empty = any). */
	private boolean has(String producer, String sector, String family) {
		for (Article a : data.articles.values())
			if ((producer.isEmpty() || a.producer.equals(producer)) && (sector.isEmpty() || data.inSector(a, sector))
					&& (family.isEmpty() || a.family.equals(family))) return true;
		return false;
	}

	/** Map from key, value pairs, in order. */
	private static Map<String, Object> kv(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	private static Map<String, Object> ent(Integer idCat, String nome, String des) {
		Map<String, Object> m = kv("nc", "AxEntita", "nome", nome, "des", des);
		if (idCat != null) m.put("idCat", idCat);
		return m;
	}

	private Map<String, Object> art(Article a, Session s, int pos) {
		boolean prices = "S".equals(s.user.viewPrice);
		String img = base() + "immagini/acme/imgart2/" + (a.code.startsWith("LF") ? a.code.substring(2) : a.code) + ".jpg";
		List<Map<String, Object>> tables = new ArrayList<>();
		for (Drawing d : data.drawings) if (d.codes.contains(a.code)) tables.add(kv("des", d.title, "nome", d.code));
		return kv("nc", "AxArticolo", "idCat", 2, "nome", a.code, "des", a.des, "img", img, "urlImmagine", img,
				"price", prices ? money(Double.parseDouble(a.price)) : "", "prezzolordo", prices ? money(Double.parseDouble(a.listPrice)) : "",
				"bonus", prices ? a.bonus : "", "disp", a.disp, "DISPOIT", a.dispoIt, "UDM", a.udm, "messaggio", a.note,
				"indicazioneOrigine", a.origin, "originePreferenziale", a.prefOrigin, "icone", a.icons, "MAPZI0", a.pack,
				"tab", a.note.isEmpty() ? 0 : 1, "Carrello", s.basket.containsKey(a.code) ? 1 : 0, "FLAFC0", a.state,
				"pos", pos > 0 ? String.valueOf(pos) : "", "lTavole", tables);
	}

	/** Hints by category: 0 families, 1 producers, 2 articles, 3 a search of the descriptions. */
	private void hints(String text, List<Object> list) {
		String t = text.trim().toLowerCase(Locale.ROOT);
		if (t.isEmpty()) return;
		for (Map.Entry<String, String> e : data.families.entrySet())
			if (e.getValue().toLowerCase(Locale.ROOT).contains(t)) list.add(ent(0, e.getKey(), e.getValue()));
		for (Map.Entry<String, String> e : data.producers.entrySet())
			if (e.getValue().toLowerCase(Locale.ROOT).contains(t)) list.add(ent(1, e.getKey(), e.getValue()));
		for (Article a : data.articles.values())
			if (a.code.toLowerCase(Locale.ROOT).contains(t)) list.add(ent(2, a.code, a.code + " - " + a.des));
		if (!search(text).isEmpty()) list.add(ent(3, text.trim(), "Cerca \"" + text.trim() + "\" nelle descrizioni"));
	}

	/** Articles whose code, description or producer code hold every word of the text. */
	private List<Article> search(String text) {
		List<Article> out = new ArrayList<>();
		String[] words = text.trim().toLowerCase(Locale.ROOT).split("\\s+");
		if (words[0].isEmpty()) return out;
		for (Article a : data.articles.values()) {
			String hay = (a.code + " " + a.des + " " + a.prodCode).toLowerCase(Locale.ROOT);
			if (Arrays.stream(words).allMatch(hay::contains)) out.add(a);
		}
		return out;
	}

	/** A tapped hint: an article code, a family code, a producer code, or else a text search. */
	private List<Article> rapid(String nome) {
		List<Article> out = new ArrayList<>();
		if (data.articles.containsKey(nome)) out.add(data.articles.get(nome));
		else if (data.families.containsKey(nome) || data.producers.containsKey(nome)) {
			for (Article a : data.articles.values()) if (a.family.equals(nome) || a.producer.equals(nome)) out.add(a);
		} else out = search(nome);
		return out;
	}

	/** Free search "code|description|LF/PRODUTTORE/NUOVI|producer|producer|sector|family". */
	private List<Article> free(String filter) {
		String[] f = Arrays.copyOf(filter.split("\\|", -1), 7);
		for (int i = 0; i < f.length; i++) if (f[i] == null) f[i] = "";
		String cod = norm(f[0]);
		List<Article> out = new ArrayList<>();
		for (Article a : data.articles.values()) {
			if (!cod.isEmpty() && !norm("PRODUTTORE".equals(f[2]) ? a.prodCode : a.code).contains(cod)) continue;
			if (!f[1].isBlank() && search(f[1]).stream().noneMatch(x -> x == a)) continue;
			if ("NUOVI".equals(f[2]) && !a.isNew) continue;
			if ((f[3].isEmpty() || a.producer.equals(f[3])) && (f[5].isEmpty() || data.inSector(a, f[5]))
					&& (f[6].isEmpty() || a.family.equals(f[6]))) out.add(a);
		}
		return out;
	}

	private static String norm(String s) {
		return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
	}

	private String subTot(Session s, Map<String, Integer> lines) {
		if (!"S".equals(s.user.viewPrice)) return "";
		double t = 0;
		for (Map.Entry<String, Integer> e : lines.entrySet()) t += Double.parseDouble(data.articles.get(e.getKey()).price) * e.getValue();
		return money(t);
	}

	private static String money(double v) {
		return String.format(Locale.ITALY, "€ %.2f", v);
	}

	// ---------------------------------------------------------------- files

	private byte[] zipFor(String id) throws IOException {
		Map<String, byte[]> files = new LinkedHashMap<>();
		Catalogue c = data.catalogue(id);
		String[] m = data.mini(id);
		if (c != null) {
			List<List<Article>> pages = StubFiles.pages(data.ofSectors(c.sectors));
			files.put(id + ".pdf", StubFiles.pdf(c.des, pages));
			for (int i = 0; i < StubFiles.LANGS.length; i++)
				files.put("config_" + StubFiles.LANGS[i] + ".xml", StubFiles.config(StubFiles.INDEX_TITLES[i], pages, data.families).getBytes(UTF_8));
		} else if (m != null) {
			String title = ("F".equals(m[1]) ? data.families.get(m[2]) : data.producers.get(m[2])) + " - " + data.sectorDes(m[3]);
			List<List<Article>> pages = StubFiles.pages(data.ofMini(m));
			files.put(id + ".pdf", StubFiles.pdf(title, pages));
			files.put("config.xml", StubFiles.config(StubFiles.INDEX_TITLES[0], pages, data.families).getBytes(UTF_8));
		} else if (id.matches("TOC_[I1-5]_(lf|ep)")) {
			files = StubFiles.tocTables(data, id.split("_")[1], id.split("_")[2]);
		} else {
			return null;
		}
		return StubFiles.zip(files);
	}

	// ---------------------------------------------------------------- web pages

	/** Pages authenticate by the posted uid/pwd, or by the sessionId their own links carry. */
	private Session webSession(Map<String, String> form) {
		User u = data.users.get(form.getOrDefault("uid", ""));
		if (u != null && u.pwd.equals(form.get("pwd"))) return session(u);
		for (Session s : sessions.values()) if (s.sid.equals(form.get("sessionId"))) return s;
		return null;
	}

	private void page(HttpExchange ex, String name, Map<String, String> form) throws IOException {
		if (name.equals("pagina_uscita_forzata.asp")) {
			send(ex, 200, "text/html; charset=utf-8", html("Operazione completata", ""));
			return;
		}
		Session s = webSession(form);
		if (s == null) {
			send(ex, 401, "text/html; charset=utf-8", html("Accesso negato", "<p>Utente o password non validi.</p>"));
			return;
		}
		String www = base() + "mobile/www2/", sid = "sessionId=" + s.sid;
		Article a = data.articles.get(form.getOrDefault("codice", form.getOrDefault("CODICE", "")));
		StringBuilder b = new StringBuilder();
		String title;
		switch (name) {
		case "check_login.asp":
			title = "B2B";
			b.append("<p>Benvenuto ").append(esc(s.user.name)).append(" (agente ").append(esc(s.user.codAgent)).append(")</p>");
			b.append("<p>Carrello: ").append(s.basket.size()).append(" righe ").append(subTot(s, s.basket)).append("</p><ul>");
			b.append(li(www + "carrello.mobi.asp?" + sid, "Carrello"));
			if (s.user.stOrder == 1) b.append(li(www + "statordine.mobi.asp?" + sid, "Stato ordini"));
			if (s.user.stShipping == 1) b.append(li(www + "statospedizione.mobi.asp?" + sid, "Stato spedizioni"));
			b.append(li("http://url/message.asp?tipo=OK&titolo=Info&messaggio=" + enc("Documenti inviati: " + s.orders.size()), "Info"));
			b.append("</ul><h2>Esplosi</h2><ul>");
			for (Drawing t : data.drawings) b.append(li(www + "esplosi_zoom.mobi.asp?TAVOLA=" + t.code + "&" + sid, t.title));
			b.append("</ul>");
			break;
		case "esplosi_zoom.mobi.asp":
			Drawing t = data.drawing(form.getOrDefault("TAVOLA", ""));
			title = t == null ? "Tavola non trovata" : t.title;
			if (t != null && "1".equals(t.pdf)) b.append("<p><a href=\"").append(base()).append("tavole/").append(t.code).append(".pdf\">Tavola PDF</a></p>");
			for (int i = 0; t != null && i < t.codes.size(); i++) {
				Article p = data.articles.get(t.codes.get(i));
				b.append(li(base() + "b2b/risultato_esplosi.asp?CODICE=" + enc(p.prodCode) + "&CODPRODUTTORE=" + t.producer + "&" + sid, (i + 1) + " " + p.prodCode + " " + p.des));
			}
			break;
		case "carrello.mobi.asp":
			String cmd = form.get("CMD_CARRELLO");
			if (cmd != null) {
				if ("SVUOTA".equals(cmd)) s.basket.clear();
				else if (a != null && "PIU".equals(cmd)) add(s, a, a.pack);
				else if (a != null && ("MENO".equals(cmd) || "DEL".equals(cmd))) {
					int q = "DEL".equals(cmd) ? 0 : s.basket.getOrDefault(a.code, 0) - a.pack;
					if (q > 0) s.basket.put(a.code, q);
					else s.basket.remove(a.code);
				}
				redirect(ex, www + "carrello.mobi.asp?" + sid + "&qtaBasket=" + s.basket.size());
				return;
			}
			title = "Carrello";
			b.append(lines(s, s.basket, www + "carrello.mobi.asp?" + sid + "&CMD_CARRELLO="));
			if (!s.basket.isEmpty())
				b.append("<p><a href=\"").append(esc("http://url/message.asp?tipo=OKANNULLA&titolo=Carrello&messaggio=" + enc("Svuotare il carrello?")
						+ "&url=" + www + "carrello.mobi.asp?CMD_CARRELLO=SVUOTA&" + sid)).append("\">Svuota carrello</a></p>");
			break;
		case "ordina.mobi.asp":
			redirect(ex, www + (s.basket.isEmpty() ? "carrello.mobi.asp?" : "ordina_web.mobi.asp?") + sid);
			return;
		case "ordina_web.mobi.asp":
			title = "Riepilogo ordine";
			b.append("<p>Cliente: ").append(esc(s.user.name)).append("</p>").append(lines(s, s.basket, null));
			break;
		case "mobitoas400.asp":
			boolean quote = !"OI".equals(form.get("TPORDINE"));
			title = quote ? "Preventivo" : "Ordine";
			if ((quote ? s.user.quotation : s.user.confirmOrder) != 1) b.append("<p>Operazione non abilitata per l'utente.</p>");
			else if (s.basket.isEmpty()) b.append("<p>Il carrello e' vuoto.</p>");
			else {
				Order o = new Order();
				o.num = nextOrder++;
				o.type = title;
				o.date = LocalDate.now().toString();
				o.lines = new LinkedHashMap<>(s.basket);
				o.total = subTot(s, o.lines);
				s.orders.add(o);
				s.basket.clear();
				b.append("<p>").append(title).append(" n. ").append(o.num).append(" registrato il ").append(o.date).append(". Totale ").append(o.total).append("</p>");
			}
			b.append("<p><a href=\"").append(www).append("pagina_uscita_forzata.asp?qtaBasket=").append(s.basket.size()).append("\">Chiudi</a></p>");
			break;
		case "dettagli_articolo.mobi.asp":
			if (a == null) {
				title = "Articolo";
				b.append("<p>Articolo non trovato.</p>");
				break;
			}
			s.lastViewed = a.code;
			title = a.code;
			b.append("<p>").append(esc(a.des)).append("</p><table>");
			b.append(row("Produttore", data.producers.get(a.producer) + " " + a.prodCode)).append(row("Famiglia", data.families.get(a.family)));
			b.append(row("Settore", data.sectorDes(a.sector))).append(row("Unita' di misura", a.udm)).append(row("Confezione", a.pack + " " + a.udm));
			b.append(row("Disponibilita'", a.disp + (a.dispoIt.isEmpty() ? "" : " (Italia " + a.dispoIt + ")"))).append("</table>");
			if (!a.note.isEmpty()) b.append("<p>").append(esc(a.note)).append("</p>");
			for (int fn : new int[] {209, 210}) {
				List<String> rel = data.related.getOrDefault(a.code + "|" + fn, List.of());
				if (!rel.isEmpty()) b.append("<h2>").append(fn == 209 ? "Articoli correlati" : "Articoli raggruppati").append("</h2><ul>");
				for (String c : rel) b.append(li(www + "dettagli_articolo.mobi.asp?codice=" + c + "&" + sid, c + " " + data.articles.get(c).des));
				if (!rel.isEmpty()) b.append("</ul>");
			}
			break;
		case "dettagli_articolo.promo.mobi.asp":
			title = "Promozione";
			if (a == null || !Arrays.asList(a.icons.split(",")).contains("Q")) {
				b.append("<p>Nessuna promozione attiva.</p>");
				break;
			}
			b.append("<p>").append(esc(a.code + " " + a.des)).append("</p><table>");
			for (int k : new int[] {1, 5, 10}) {
				int q = k * a.pack;
				String unit = "S".equals(s.user.viewPrice) ? money(Double.parseDouble(a.price) * (100 - (k == 1 ? 0 : k)) / 100) : "";
				b.append("<tr><td>").append(q).append(' ').append(a.udm).append("</td><td>").append(unit).append("</td><td><a href=\"")
						.append(esc(www + "dettagli_articolo.promo_exec.mobi.asp?codice=" + a.code + "&QTA=" + q + "&" + sid)).append("\">Aggiungi</a></td></tr>");
			}
			b.append("</table>");
			break;
		case "dettagli_articolo.promo_exec.mobi.asp":
			int n = a == null ? s.basket.size() : add(s, a, Integer.parseInt(form.getOrDefault("QTA", "1")));
			redirect(ex, www + "pagina_uscita_forzata.asp?qtaBasket=" + n);
			return;
		case "statordine.mobi.asp":
		case "statospedizione.mobi.asp":
			boolean ship = name.startsWith("statosped");
			title = ship ? "Stato spedizioni" : "Stato ordini";
			b.append("<table>");
			for (Order d : s.orders) {
				if (ship && !"Ordine".equals(d.type)) continue;
				int pieces = d.lines.values().stream().mapToInt(Integer::intValue).sum();
				String label = d.type + " n. " + d.num;
				b.append("<tr><td><a href=\"").append(esc(www + "statordine_ajax.mobi.asp?NUMERO=" + d.num + "&TITOLO=" + enc(label) + "&" + sid))
						.append("\">").append(ship ? "Spedizione S" + d.num : label).append("</a></td><td>").append(d.date).append("</td><td>")
						.append(ship ? (pieces + 9) / 10 + " colli - in preparazione" : d.lines.size() + " righe " + d.total + " - in lavorazione").append("</td></tr>");
			}
			b.append("</table>").append(s.orders.isEmpty() ? "<p>Nessun documento.</p>" : "");
			break;
		case "statordine_ajax.mobi.asp":
			Order d = order(s, form.get("NUMERO"));
			title = d == null ? "Documento" : d.type + " n. " + d.num;
			b.append(d == null ? "<p>Documento non trovato.</p>" : lines(s, d.lines, null));
			break;
		default:
			send(ex, 404, "text/html; charset=utf-8", html("Pagina non trovata", ""));
			return;
		}
		send(ex, 200, "text/html; charset=utf-8", html(title, b.toString()));
	}

	private static Order order(Session s, String num) {
		for (Order o : s.orders) if (String.valueOf(o.num).equals(num)) return o;
		return null;
	}

	/** Table of lines; each code links to the app's native detail, and cmd (if given) adds the basket commands. */
	private String lines(Session s, Map<String, Integer> lines, String cmd) {
		if (lines.isEmpty()) return "<p>Il carrello e' vuoto.</p>";
		boolean prices = "S".equals(s.user.viewPrice);
		StringBuilder b = new StringBuilder("<table><tr><th>Codice</th><th>Descrizione</th><th>Q.ta</th><th>Prezzo</th><th></th></tr>");
		for (Map.Entry<String, Integer> e : lines.entrySet()) {
			Article a = data.articles.get(e.getKey());
			String price = prices ? money(Double.parseDouble(a.price)) : "";
			String link = base() + "mobile/www2/carrello.mobi.asp?CODICE=" + enc(a.code) + "&DES=" + enc(a.des) + "&PREZZO=" + enc(price)
					+ "&SCONTO=" + enc(prices ? a.bonus : "") + "&PREZZOXQTA=" + enc(a.icons) + "&DISPONIBILITA=" + enc(a.disp)
					+ "&DISPOIT=" + enc(a.dispoIt) + "&STATO=" + enc(a.state) + "&sessionId=" + s.sid;
			b.append("<tr><td><a href=\"").append(esc(link)).append("\">").append(a.code).append("</a></td><td>").append(esc(a.des))
					.append("</td><td>").append(e.getValue()).append("</td><td>").append(price).append("</td><td>");
			if (cmd != null)
				for (String c : new String[] {"PIU", "MENO", "DEL"})
					b.append(" <a href=\"").append(esc(cmd + c + "&CODICE=" + a.code)).append("\">").append(c.equals("PIU") ? "+" : c.equals("MENO") ? "-" : "x").append("</a>");
			b.append("</td></tr>");
		}
		return b.append("</table><p>Totale ").append(subTot(s, lines)).append("</p>").toString();
	}

	private static String li(String href, String text) {
		return "<li><a href=\"" + esc(href) + "\">" + esc(text) + "</a></li>";
	}

	private static String row(String k, String v) {
		return "<tr><th>" + esc(k) + "</th><td>" + esc(v) + "</td></tr>";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	// ---------------------------------------------------------------- helpers

	private static String esc(String s) {
		return StubFiles.esc(s == null ? "" : s);
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, UTF_8).replace("+", "%20");
	}

	/** Form or query pairs; values the app posts unencoded are kept as they are when they do not decode. */
	private static Map<String, String> params(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static String str(JsonArray a, int i) {
		return i < a.size() && a.get(i).isJsonPrimitive() ? a.get(i).getAsString() : "";
	}

	private static void redirect(HttpExchange ex, String url) throws IOException {
		ex.getResponseHeaders().set("Location", url);
		send(ex, 303, "text/plain", url);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}
}
