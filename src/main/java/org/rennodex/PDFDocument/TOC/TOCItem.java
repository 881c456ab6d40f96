package org.rennodex.PDFDocument.TOC;

import android.graphics.drawable.BitmapDrawable;

/**
 * TOCItem define an item on the table of contents
 * 
 * The model is:
 * 
 * - Chapter 1: OpenData for Property Overview [PAGE 8]
 * - Chapter 2: Finding and Acessing OpenData for Property Assessments [PAGE 12]
 * - Chapter 3: Segmenting the Property Assessment Population [PAGE 53]
 * - Chapter 3: A Brief Introduction to Property Valuation and the Cost Approach [PAGE 85]
 * 
 *
 */
public class TOCItem {
	

	public String name;
	/**
	 * For TOC entries this is the target page; link items hold the page or link index set by the
	 * parser.
	 */
	public int page;
	public BitmapDrawable immagine=null;
	public String sottoSettore = null;
	public String sottoSettoreDecrizione=null;
	public Object codice=null;
	/**
	 * The SAX parser sets this to a CMEnumerativi kind; the pull and DOM parsers leave it 0.
	 */
	public int tipoTOcItem = 0;


	/**
	 * Create a object
	 * @param name
	 * @param page
	 */
	public TOCItem(String name, int page) {
		
		this.name = name;
		this.page = page;
		
	}

}
