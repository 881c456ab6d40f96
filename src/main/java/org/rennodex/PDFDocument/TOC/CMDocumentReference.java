/*
 * Holds one catalogue document's table-of-contents data: title-to-page items, title-to-code items,
 * an index start, sections and download state. A static slot tracks the document last built with
 * the four-argument constructor; other code reads it through getCurrentLoadedDoc and empties it
 * through SetNullDoc.
 */
package org.rennodex.PDFDocument.TOC;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.rennodex.protocollo.AxCatalogo;

@SuppressWarnings("unused")
public class CMDocumentReference {

	public ArrayList<TOCSection>tocSectioned;
	public String imageUrl;
	public ArrayList<TOCItem> titoloToPagina;
	public ArrayList<TOCItemCodice>titoloToCodice;
	public int inizioIndice;
	public Bitmap imageDownload;
	public int OID;
	public String descrizione;
	public int pagineTolte;	
	public String idCatalogo;
	public Boolean isOutToDate =false;
	public Boolean isToUpdate =false;
	public Boolean isloaded =false;
	public Boolean isInLocale=false;
	public AxCatalogo idNuovoCatalogo;
	public String urlPdf;
	/**
	 * Set only by the four-argument constructor and cleared by SetNullDoc.
	 */
	private static CMDocumentReference currentDoc ;
	public int versione;
	/**
	 * Stores the given lists by reference, marks the document loaded and makes it the current
	 * document, replacing any earlier one.
	 */
	public CMDocumentReference(ArrayList<TOCItem> titoloToPagina,ArrayList<TOCItemCodice>titoloToCodice ,int inizioIndice,String idCatalogo)
	{
		this.titoloToPagina = titoloToPagina;
		this.titoloToCodice = titoloToCodice;
		this.inizioIndice = inizioIndice;	
		this.idCatalogo = idCatalogo;
		this.isloaded = true;
		currentDoc = null;
		currentDoc = this;
		
	}
	
	/**
	 * Unlike the four-argument form, this constructor does not make the document current.
	 */
	public CMDocumentReference(ArrayList<TOCItem> titoloToPagina,ArrayList<TOCItemCodice>titoloToCodice ,int inizioIndice,String idCatalogo,Boolean isloaded)
	{
		this.titoloToPagina = titoloToPagina;
		this.titoloToCodice = titoloToCodice;
		this.inizioIndice = inizioIndice;	
		this.idCatalogo = idCatalogo;
		this. isloaded = isloaded;
		
		
	
	}
	public CMDocumentReference(String idCatalogo,String urlPdf)
	{
		this.urlPdf = urlPdf;
		this.idCatalogo = idCatalogo;
	}
	
	
	Object initWithToc (ArrayList<Object> arrayTitolo, ArrayList<Object> arrayCodici, int codicePageOffSet,String idDoc){
		//ToDO
		return null;
	}
	
	Object initWithId (String idDoc, String uri){
		//ToDO
		return null;
	}
	
	
	/**
	 * Trims the code and returns every entry whose name matches it ignoring case, in list order.
	 * The result is empty when nothing matches or no code list is set.
	 */
	public ArrayList<TOCItemCodice> getCodePage(String code)
	{
		ArrayList<TOCItemCodice> arrayCod = new ArrayList<>(20); 
		code=code.trim();
		if (titoloToCodice != null)
		{
			for (int i = 0; i < titoloToCodice.size(); i++) {
			
				TOCItemCodice ti = titoloToCodice.get(i);
				if (ti.name.equalsIgnoreCase(code)) 
							{
							arrayCod.add(ti);
							}
			
			}
		}
		return (arrayCod);
	}
	
	
	
	public static CMDocumentReference getCurrentLoadedDoc()
	{
		return currentDoc;
	}
	
	/**
	 * Clearing the lists also empties them for any other holder of the same list objects, since
	 * the constructor keeps the caller's references.
	 */
	public static void SetNullDoc()
	{
		if (currentDoc!=null)
		{
		   currentDoc.titoloToCodice.clear();
		   currentDoc.titoloToPagina.clear();
		   currentDoc.titoloToCodice = null;
		   currentDoc.titoloToPagina = null;
		}
		currentDoc = null;
		System.gc();
	}
}
