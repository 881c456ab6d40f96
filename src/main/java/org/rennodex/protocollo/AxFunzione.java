/*
 * Holds a function id and its ordered parameters, which Gson writes as idFunzione and parametri
 * inside the request.
 */
package org.rennodex.protocollo;

import java.util.List;

public class AxFunzione extends AxEntita {
	static String idFunz = "idFunzione";
	static String idPar = "parametri";
	int idFunzione;
	List<Object> parametri;

	public AxFunzione(int idFunzione, List<Object> param) {
		super();
		this.idFunzione = idFunzione;
		this.parametri = param;
	}
}
