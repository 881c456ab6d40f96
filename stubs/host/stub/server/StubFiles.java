/*
 * Files served by the stand-in for the vendor's B2B server, built from its data on request:
 * catalogue PDFs with their config XML, catalogue and TOC zips, and plain PNG images.
 */
package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stub.server.StubData.Article;

class StubFiles {

	static final String[] LANGS = {"it", "en", "de", "es", "fr", "nl"};
	static final String[] TOC_LANGS = {"I", "1", "2", "3", "4", "5"};
	static final String[] INDEX_TITLES = {"Indice", "Index", "Inhalt", "Indice", "Sommaire", "Inhoud"};
	/** Page size in PDF points; article boxes sit on a fixed grid measured from the page's top-left. */
	static final int PAGE_W = 595, PAGE_H = 842, PER_PAGE = 4, BOX_X = 60, BOX_Y = 140, BOX_DY = 170, BOX_W = 160, BOX_H = 24;

	/** Page 0 is the cover; the articles follow, PER_PAGE to a page. */
	static List<List<Article>> pages(List<Article> arts) {
		List<List<Article>> pages = new ArrayList<>();
		pages.add(new ArrayList<>());
		for (int i = 0; i < arts.size(); i += PER_PAGE)
			pages.add(arts.subList(i, Math.min(arts.size(), i + PER_PAGE)));
		return pages;
	}

	static int boxY(int slot) {
		return BOX_Y + slot * BOX_DY;
	}

	/** Minimal uncompressed PDF: one Helvetica font, a MediaBox and a text content stream per page. */
	static byte[] pdf(String title, List<List<Article>> pages) {
		List<String> objs = new ArrayList<>();
		StringBuilder kids = new StringBuilder();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add(null);
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int p = 0; p < pages.size(); p++) {
			StringBuilder c = new StringBuilder();
			if (p == 0) c.append(text(28, BOX_X, 400, title)).append(text(14, BOX_X, 370, pages.size() + " pagine"));
			else c.append(text(16, BOX_X, PAGE_H - 60, title + " - " + p));
			List<Article> arts = pages.get(p);
			for (int i = 0; i < arts.size(); i++) {
				int top = PAGE_H - boxY(i);
				c.append(BOX_X).append(' ').append(top - BOX_H).append(' ').append(BOX_W).append(' ').append(BOX_H).append(" re S\n");
				c.append(text(14, BOX_X + 6, top - 17, arts.get(i).code)).append(text(10, BOX_X, top - BOX_H - 18, arts.get(i).des));
			}
			int n = objs.size() + 1;
			kids.append(n).append(" 0 R ");
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_W + " " + PAGE_H + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (n + 1) + " 0 R >>");
			objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "endstream");
		}
		objs.set(1, "<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages.size() + " >>");
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objs.size()];
		for (int i = 0; i < objs.size(); i++) {
			offsets[i] = out.length();
			out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int off : offsets) out.append(String.format("%010d 00000 n \n", off));
		out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String text(int size, int x, int y, String s) {
		StringBuilder t = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch == '(' || ch == ')' || ch == '\\') t.append('\\');
			t.append(ch < 32 || ch > 126 ? '?' : ch);
		}
		return "BT /F1 " + size + " Tf " + x + " " + y + " Td (" + t + ") Tj ET\n";
	}

	/**
	 * Config XML read by the app's SAX parser: one li per family (id = first page, ids/vals = page
	 * and code of each article), one link per article with its box in PDF points from the page's
	 * top-left corner, and page thumbnails.
	 */
	static String config(String indexTitle, List<List<Article>> pages, Map<String, String> families) {
		Map<String, StringBuilder[]> fam = new LinkedHashMap<>();
		StringBuilder xmlPages = new StringBuilder(), thumbPages = new StringBuilder("0"), descs = new StringBuilder("Copertina");
		for (int p = 0; p < pages.size(); p++) {
			xmlPages.append("<page>");
			for (int i = 0; i < pages.get(p).size(); i++) {
				Article a = pages.get(p).get(i);
				xmlPages.append("<link x=\"").append(BOX_X).append("\" y=\"").append(boxY(i)).append("\" w=\"").append(BOX_W)
						.append("\" h=\"").append(BOX_H).append("\">").append(a.code).append("</link>");
				StringBuilder[] f = fam.computeIfAbsent(families.getOrDefault(a.family, a.family),
						k -> new StringBuilder[] {new StringBuilder(), new StringBuilder(), new StringBuilder()});
				if (f[2].length() == 0) f[2].append(p);
				f[0].append(f[0].length() > 0 ? "," : "").append(p);
				f[1].append(f[1].length() > 0 ? "," : "").append(a.code);
			}
			xmlPages.append("</page>\n");
			if (p > 0) {
				thumbPages.append(',').append(p);
				descs.append(',').append(pages.get(p).isEmpty() ? "" : families.getOrDefault(pages.get(p).get(0).family, ""));
			}
		}
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<FlippingBook>\n<summary><list title=\"")
				.append(esc(indexTitle)).append("\">\n");
		for (Map.Entry<String, StringBuilder[]> e : fam.entrySet())
			x.append("<li val=\"").append(esc(e.getKey())).append("\" id=\"").append(e.getValue()[2]).append("\" ids=\"")
					.append(e.getValue()[0]).append("\" vals=\"").append(e.getValue()[1]).append("\"/>\n");
		x.append("</list></summary>\n<pages>\n").append(xmlPages).append("</pages>\n<pagineTolte>0</pagineTolte>\n");
		x.append("<thumbs><index pages=\"").append(thumbPages).append("\" descs=\"").append(esc(descs.toString())).append("\"/></thumbs>\n</FlippingBook>\n");
		return x.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] zip(Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(bos)) {
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				z.putNextEntry(new ZipEntry(e.getKey()));
				z.write(e.getValue());
				z.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	/** The five TOC tables for language code l and company az, in the formats CMDownloadManager.DownloadTOC reads. */
	static Map<String, byte[]> tocTables(StubData d, String l, String az) {
		StringBuilder set = new StringBuilder(), fam = new StringBuilder(), prod = new StringBuilder(), famCod = new StringBuilder(), macro = new StringBuilder();
		for (String[] s : d.sectors) set.append(String.join("|", s)).append('\n');
		for (String[] m : d.minis) {
			boolean isFam = "F".equals(m[1]);
			String name = isFam ? d.families.get(m[2]) : d.producers.get(m[2]);
			(isFam ? fam : prod).append(m[0]).append('|').append(name).append('|').append(m[3]).append(isFam && m.length > 4 ? "|" + m[4] : "").append('\n');
		}
		for (Map.Entry<String, String> f : d.families.entrySet()) famCod.append(f.getKey()).append('|').append(f.getValue()).append('\n');
		for (String[] m : d.macros) macro.append(m[0]).append('|').append(m[1]).append('\n');
		Map<String, byte[]> out = new LinkedHashMap<>();
		String sfx = "_" + l + "_" + az + ".txt";
		out.put("TOC_SETTORI" + sfx, set.toString().getBytes(StandardCharsets.UTF_8));
		out.put("TOC_FAMIGLIE" + sfx, fam.toString().getBytes(StandardCharsets.UTF_8));
		out.put("TOC_PRODUTTORI" + sfx, prod.toString().getBytes(StandardCharsets.UTF_8));
		out.put("TOC_FAMIGLIE_CODICE" + sfx, famCod.toString().getBytes(StandardCharsets.UTF_8));
		out.put("TOC_MACROCATEGORIA_MACROSETTORE" + sfx, macro.toString().getBytes(StandardCharsets.UTF_8));
		return out;
	}

	/** TOC version: a checksum of the tables, so that changed data makes the app download them again. */
	static String tocVersion(StubData d) {
		CRC32 crc = new CRC32();
		for (byte[] b : tocTables(d, "I", "lf").values()) crc.update(b);
		return Long.toString(crc.getValue());
	}

	/** A small PNG filled with one colour taken from the name, so each image is told apart. */
	static byte[] png(String name, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
