/*
 * Callback receiving CataloghiManager's catalog list or null, a load flag, and error text and
 * code.
 */
package org.rennodex.protocollo;

import java.util.ArrayList;

import org.rennodex.PDFDocument.TOC.CMDocumentReference;

public interface CataloghiManagerDelelegate {
	public void cataloghiManager(CataloghiManager manager,ArrayList<CMDocumentReference> lista,Boolean effettuaCaricamento,String errore,int codiceErrore);
}
