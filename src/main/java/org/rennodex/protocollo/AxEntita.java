/*
 * Base record for the protocol entities: ids default to -1, getDes falls back to the name, and
 * writeJSON serializes the non-static fields through Gson.
 */
package org.rennodex.protocollo;

import com.google.gson.Gson;

public class AxEntita {

    static String nomeClasseAxEntita = "AxEntita";

    public int idCat = -1;
	public int oid = -1;
	public String des;
	public String nome=null;
	public String NC;

    public AxEntita(int i, String nome) {
        super();
        this.oid = i;
        this.nome = nome;
    }

    public AxEntita() {
        super();
    }

    /**
     * Returns the base class's static label whatever the runtime class; AxRichiesta overrides this
     * method.
     */
    public String getNC() {
        return nomeClasseAxEntita;
    }
	
	public  String writeJSON()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
	public String getDes() {
		if(des==null)
			return nome;
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	/**
	 * Strips a leading "LF", so "LF123" gives "123"; other names, null included, come back
	 * unchanged.
	 */
	public String getCodiceLF() {
		if(nome!=null && nome.startsWith("LF"))
			return nome.substring(2,nome.length());
		return nome;
	}
}
