/*
 * Request envelope carrying credentials, session, language, device and the function to run.
 */
package org.rennodex.protocollo;

import com.google.gson.Gson;

public class AxRichiesta extends AxEntita {
	public String versione;
	public String utente;
	public String password;
	public int server;
	public String lingua;
	public int idRichiesta;
	public String sessionId;
	public int numeroPagineVisitate;
	public AxDispositivo dispositivo;
	public AxFunzione funzione;

	/**
	 * utente starts as an empty string, not null.
	 */
	public AxRichiesta(int idRicc)
	{
		this.idRichiesta = idRicc;
		this.utente ="";
	}

	/**
	 * Wraps the Gson output in an object keyed by getNC, giving {"AxRichiesta":{...}}.
	 */
	public String writeJSON()
    {
		Gson gson = new Gson();
        return "{\""+getNC()+"\":"+gson.toJson(this)+"}";
    }
	public String getNC() {
		return "AxRichiesta";
	}

	
}
