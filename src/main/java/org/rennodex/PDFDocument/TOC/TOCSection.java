/*
 * Describes a run of TOC entries: title, start index, count.
 */
package org.rennodex.PDFDocument.TOC;

public class TOCSection {
	public String title=null;
	public int indexInVector2;
	public int numItem=0;
	public int tipoTOcItem=0;

}
