/*
 * Stand-in for the native PDF decoder, which cannot run here. It reads the page count (/Count of the root
 * /Pages) and each page's /MediaBox (or the one /Pages gives) from an uncompressed PDF's objects, and
 * renders each page as a placeholder (PlaceholderCodecContext).
 */
package org.lanreren.pdfdroid.codec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanreren.core.PlaceholderCodecContext;

public class PdfContext extends PlaceholderCodecContext {

	private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages\\b"), PAGE = Pattern.compile("/Type\\s*/Page\\b"),
			COUNT = Pattern.compile("/Count\\s+(\\d+)"),
			MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s*\\]");

	public int[][] open(File file) throws IOException {
		String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		if (!pdf.startsWith("%PDF-"))
			throw new IOException("Not a PDF: " + file);
		int count = 0;
		int[] box = {612, 792};
		List<int[]> pages = new ArrayList<>();
		for (String obj : pdf.split("endobj")) {
			Matcher m = MEDIA_BOX.matcher(obj);
			int[] size = m.find() ? new int[] {Math.round(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
					Math.round(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))} : null;
			if (PAGES.matcher(obj).find() && !obj.contains("/Parent")) {
				Matcher c = COUNT.matcher(obj);
				count = c.find() ? Integer.parseInt(c.group(1)) : 0;
				box = size != null ? size : box;
			} else if (PAGE.matcher(obj).find()) {
				pages.add(size);
			}
		}
		int[][] sizes = new int[count][];
		for (int i = 0; i < count; i++)
			sizes[i] = i < pages.size() && pages.get(i) != null ? pages.get(i) : box;
		return sizes;
	}
}
