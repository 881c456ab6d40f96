/*
 * Streams a zip archive into a target folder, one entry at a time. The constructor only stores the
 * two paths, and unzip does all the work. Directory entries become folders. File entries get their
 * parent folder made first, then are copied through an 8 KB buffer.
 */
package org.rennodex.DownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Estrae tutte le voci di uno zip sotto una cartella, creandola insieme alle sottocartelle e
 * sovrascrivendo i file esistenti. Qualsiasi errore viene rilanciato al chiamante.
 */
public class Decompress {
	private String zipFile;
	private String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() throws Exception {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		try {
			creaCartella(new File(location));
			byte[] buffer = new byte[8192];
			ZipEntry ze;
			while ((ze = zin.getNextEntry()) != null) {
				File file = new File(location, ze.getName());
				if (ze.isDirectory()) {
					creaCartella(file);
				} else {
					// An archive may list files without separate directory entries, so each file's
					// parent is made here.
					creaCartella(file.getParentFile());
					FileOutputStream fout = new FileOutputStream(file);
					try {
						int count;
						// read returns -1 at the end of the current entry, not of the whole
						// archive.
						while ((count = zin.read(buffer)) != -1)
							fout.write(buffer, 0, count);
					} finally {
						fout.close();
					}
				}
				zin.closeEntry();
			}
		} finally {
			zin.close();
		}
	}

	private void creaCartella(File dir) throws IOException {
		// An existing folder passes. It fails only when the folder is still missing after mkdirs.
		if (!dir.isDirectory() && !dir.mkdirs())
			throw new IOException("Cartella non creata: " + dir);
	}
}
