/*
 * Catalog record holding a version and image, page and PDF URLs; both constructors only forward to
 * AxEntita.
 */
package org.rennodex.protocollo;

public class AxCatalogo extends AxEntita {

	static String nomeClasseAxEntita = "AxCatalogo";
	public int versione;
	public String urlImg;
	public String urlPag;
	public String urlPdfComplete;

	public AxCatalogo(int i, String nome) {
		super(i, nome);
	}

	public AxCatalogo() {
		super();
	}

}
