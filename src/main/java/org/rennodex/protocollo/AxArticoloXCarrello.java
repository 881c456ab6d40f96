/*
 * Cart line record; qta starts at one when no quantity is given.
 */
package org.rennodex.protocollo;

public class AxArticoloXCarrello extends AxEntita {
	public String articolo;
	public int qta=1;
	public int pag;
	public String nomeCatalogo;
	public String urlImmagine;

}
