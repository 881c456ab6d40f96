package org.rennodex.PDFDocument.TOC;

import android.graphics.RectF;

public class TOCItemCodice extends TOCItem {

	/**
	 * Hides TOCItem.codice; the parsers here never set it.
	 */
	public int codice;
	
	// bounds of the TOC item in the page
	public RectF boundsInPage = null;

	public String nomeCatalogo=null;

	/**
	 * @param name
	 * @param page
	 */
	public TOCItemCodice(String name, int page) {
		super(name, page);
	}
	
	

}
