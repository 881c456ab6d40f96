/*
 * Article record that AxRisposta fills by reflection when a list entry's "nc" is AxArticolo. Each
 * public field that matches a reply key takes that value, and int fields are parsed from text.
 */
package org.rennodex.protocollo;

import java.util.ArrayList;

public class AxArticolo extends AxEntita {
	public String FLAFC0;

	public String bonus;
	public int MAPZI0;
	public String DISPOIT;
	// Dati commerciali

	public String disp;
	public String UDM;

	public String price;
	public String prezzolordo;
	public String originePreferenziale;
	public String indicazioneOrigine;
	public String messaggio;
	public String icone;
	// Dati item
	public String qta;
	public String pos;
	// Dati elementi addizionali
	public int tab = 0;
	/**
	 * If a reply carries these keys, the parser stores the raw decoded list, whose entries are
	 * maps and not AxArticolo objects.
	 */
	public ArrayList<AxArticolo> lArtCor;
	public ArrayList<AxArticolo> lArtRag;
	public ArrayList<AxEntita> lTavole;
	public int Carrello;
	// Categoria
	public String idCategoria;
	public String url;
	public String urlImmagine;
    public String img;
}
