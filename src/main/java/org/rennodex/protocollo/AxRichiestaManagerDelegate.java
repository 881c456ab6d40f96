/*
 * Callbacks that receive either an error message with a code or the parsed response.
 */
package org.rennodex.protocollo;

public interface AxRichiestaManagerDelegate {

    public void AxRichiesteManagerDidFailWithErrorMessage(String string, int codice);

    public void AxRichiesteManagerDidEnd(AxRisposta risp);

}
