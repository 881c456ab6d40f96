/*
 * Stand-in for the native DjVu decoder, which cannot run here. It walks the IFF chunks of a bundled DjVu
 * file, takes each page's width and height from its INFO chunk, and renders each page as a placeholder
 * (PlaceholderCodecContext).
 */
package org.lanreren.djvudroid.codec;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.lanreren.core.PlaceholderCodecContext;

public class DjvuContext extends PlaceholderCodecContext {

	public int[][] open(File file) throws IOException {
		byte[] b = Files.readAllBytes(file.toPath());
		if (b.length < 16 || !new String(b, 0, 8, StandardCharsets.ISO_8859_1).equals("AT&TFORM"))
			throw new IOException("Not a DjVu file: " + file);
		List<int[]> sizes = new ArrayList<>();
		chunks(b, 4, b.length, sizes);
		return sizes.toArray(new int[0][]);
	}

	private static void chunks(byte[] b, int from, int to, List<int[]> sizes) {
		for (int i = from; i + 8 <= to; ) {
			String id = new String(b, i, 4, StandardCharsets.ISO_8859_1);
			int len = (b[i + 4] & 0xff) << 24 | (b[i + 5] & 0xff) << 16 | (b[i + 6] & 0xff) << 8 | (b[i + 7] & 0xff);
			if (len < 0)
				break;
			if (id.equals("FORM"))
				chunks(b, i + 12, Math.min(to, i + 8 + len), sizes);
			else if (id.equals("INFO") && i + 12 <= to)
				sizes.add(new int[] {(b[i + 8] & 0xff) << 8 | (b[i + 9] & 0xff), (b[i + 10] & 0xff) << 8 | (b[i + 11] & 0xff)});
			i += 8 + len + (len & 1);
		}
	}
}
