/*
 * Entity record with title, intent, publication date and image strings.
 */
package org.rennodex.protocollo;

public class AxIntent extends AxEntita {
	public String tit;
    public String intent;
    public String DTPUBBLICATO;
    public String img;

}
