/*
 * Device description sent inside each AxRichiesta; AxRichiestaManager.getRichiesta builds it once
 * and reuses it for later requests.
 */
package org.rennodex.protocollo;

public class AxDispositivo {

	public int idDispositivo;
	public String versioneApp;
	public int tipoDispositivo;
	public String versioneDispositivo;
	public int idApp;
	public int tipoApplicazione;

	static public String S_verApp = "verApp";
	static public String S_verDisp = "verDisp";
	static public String S_tipoDispositivo = "tipoDispositivo";
	static public String S_tipoApplicazione = "tipoApplicazione";

	public AxDispositivo() {

	}

	// costruttore utilizzato dalla classe AxRichiestaManager
	public AxDispositivo(int tipoDisp, int tipoApp) {
		// The same app type value goes into both idApp and tipoApplicazione.
		this.tipoDispositivo = tipoDisp;
		this.idApp = tipoApp;
		this.tipoApplicazione = tipoApp;
	}
}
