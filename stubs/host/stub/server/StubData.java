/*
 * Data of the stand-in for the vendor's B2B server: the small '|' files of the stubs.data folder
 * (users, sectors, families, producers, catalogues, articles, drawings), read once at start.
 */
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StubData {

	static class User {
		String uid, pwd, name, codAgent, drawingSetting, viewPrice;
		int isDrawing, stOrder, stShipping, confirmOrder, quotation;
		List<String> sectors;
	}

	static class Article {
		String code, des, family, sector, producer, prodCode, price, listPrice, bonus, disp, dispoIt, udm;
		String icons, state, origin, prefOrigin, note;
		int pack;
		boolean isNew;
	}

	static class Catalogue {
		String id, des;
		int oid, version;
		boolean other;
		List<String> sectors;
	}

	static class Drawing {
		String kind, producer, sector, code, title, year, pdf;
		List<String> codes;
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Article> articles = new LinkedHashMap<>();
	final List<String[]> sectors, macros, minis;
	final Map<String, String> families = new LinkedHashMap<>(), producers = new LinkedHashMap<>();
	final List<Catalogue> catalogues = new ArrayList<>();
	final List<Drawing> drawings = new ArrayList<>();
	/** Key "code|209" (related) or "code|210" (grouped). */
	final Map<String, List<String>> related = new LinkedHashMap<>();

	StubData(File dir) throws IOException {
		for (String[] r : rows(dir, "users.txt")) {
			User u = new User();
			u.uid = r[0]; u.pwd = r[1]; u.name = r[2]; u.codAgent = r[3];
			u.isDrawing = Integer.parseInt(r[4]); u.drawingSetting = r[5];
			u.stOrder = Integer.parseInt(r[6]); u.stShipping = Integer.parseInt(r[7]);
			u.confirmOrder = Integer.parseInt(r[8]); u.quotation = Integer.parseInt(r[9]);
			u.viewPrice = r[10]; u.sectors = list(r[11]);
			users.put(u.uid, u);
		}
		sectors = rows(dir, "sectors.txt");
		macros = rows(dir, "macros.txt");
		minis = rows(dir, "minicatalogues.txt");
		for (String[] r : rows(dir, "families.txt")) families.put(r[0], r[1]);
		for (String[] r : rows(dir, "producers.txt")) producers.put(r[0], r[1]);
		for (String[] r : rows(dir, "catalogues.txt")) {
			Catalogue c = new Catalogue();
			c.id = r[0]; c.oid = Integer.parseInt(r[1]); c.version = Integer.parseInt(r[2]);
			c.des = r[3]; c.other = "1".equals(r[4]); c.sectors = list(r[5]);
			catalogues.add(c);
		}
		for (String[] r : rows(dir, "articles.txt")) {
			Article a = new Article();
			a.code = r[0]; a.des = r[1]; a.family = r[2]; a.sector = r[3]; a.producer = r[4]; a.prodCode = r[5];
			a.price = r[6]; a.listPrice = r[7]; a.bonus = r[8]; a.disp = r[9]; a.dispoIt = r[10]; a.udm = r[11];
			a.pack = Integer.parseInt(r[12]); a.icons = r[13]; a.state = r[14]; a.origin = r[15];
			a.prefOrigin = r[16]; a.isNew = "1".equals(r[17]); a.note = r[18];
			articles.put(a.code, a);
		}
		for (String[] r : rows(dir, "related.txt")) related.put(r[0] + "|" + r[1], list(r[2]));
		for (String[] r : rows(dir, "drawings.txt")) {
			Drawing d = new Drawing();
			d.kind = r[0]; d.producer = r[1]; d.sector = r[2]; d.code = r[3]; d.title = r[4]; d.year = r[5];
			d.pdf = r[6]; d.codes = list(r[7]);
			drawings.add(d);
		}
	}

	/** Lines split on '|', keeping empty fields; blank lines and '#' comments are skipped. */
	static List<String[]> rows(File dir, String name) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#")) out.add(line.split("\\|", -1));
		return out;
	}

	static List<String> list(String csv) {
		return csv.isEmpty() ? new ArrayList<>() : Arrays.asList(csv.split(","));
	}

	String sectorDes(String code) {
		for (String[] s : sectors) if (s[1].equals(code)) return s[2];
		return code;
	}

	/** True when the article sits in the sector or in one of its sub-sectors. */
	boolean inSector(Article a, String sector) {
		if (a.sector.equals(sector)) return true;
		for (String[] s : sectors) if (s[1].equals(a.sector)) return s[0].equals(sector);
		return false;
	}

	/** Articles of the given sectors, ordered by family as in the families file, then by code. */
	List<Article> ofSectors(List<String> secs) {
		List<String> order = new ArrayList<>(families.keySet());
		List<Article> out = new ArrayList<>();
		for (Article a : articles.values()) if (secs.contains(a.sector)) out.add(a);
		out.sort(Comparator.comparing((Article a) -> order.indexOf(a.family)).thenComparing(a -> a.code));
		return out;
	}

	/** Articles of a mini-catalogue row: a family or a producer within a sector and its sub-sectors. */
	List<Article> ofMini(String[] m) {
		List<Article> out = new ArrayList<>();
		for (Article a : articles.values())
			if (inSector(a, m[3]) && ("F".equals(m[1]) ? a.family : a.producer).equals(m[2])) out.add(a);
		return out;
	}

	String[] mini(String id) {
		for (String[] m : minis) if (m[0].equals(id)) return m;
		return null;
	}

	Catalogue catalogue(String id) {
		for (Catalogue c : catalogues) if (c.id.equals(id)) return c;
		return null;
	}

	Drawing drawing(String code) {
		for (Drawing d : drawings) if (d.code.equals(code)) return d;
		return null;
	}
}
