/*
 * Parsed server reply. deserializeFromJSONObj1_1 reads the JSON with flexjson, takes the object
 * under the "AxRisposta" key and walks its keys. ritornoLista entries that are maps become entity
 * objects chosen by their "nc" class name. Known URL, session and version keys are copied both
 * here and into static CMUtils fields. Any other key is set reflectively on the public field of
 * the same name. Callers then read codiceEsito, errore, ritornoSingolo and ritornoLista.
 */
package org.rennodex.protocollo;

import flexjson.JSONDeserializer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class AxRisposta extends AxEntita
{
    /**
     * Key of the reply's root object that holds all response fields.
     */
    static String className ="AxRisposta";

	static String parRitornoListaName ="ritornoLista";
	static String parUrlBase ="urlBase";
    static String parUrlWWWB2B ="urlB2B";
	static String parUrlWWW ="urlWWW";
	/**
	 * Map key naming the entity class, which is resolved inside this package.
	 */
	static String _prefissoNomeEntita ="nc";
	static String sessionIdString="sessionId";
	static String parUrlTOC ="urlTOC";
    static String parUrlIMG ="urlIMG";
    static String perVerServer ="versioneServer";

    public int erroreUI;
    public int idRisposta;
	public int codiceEsito;
	public String errore;
	public int idRichiesta;
	public Object ritornoSingolo;
	public ArrayList<Object> ritornoLista;
	String currentSessionId;
    public String versioneServer;
	public String sessionId;
	public String urlWWW2B2;
    public String urImmagini;
	public String urlWWW;
	public String urlBase;
	public String urlTOC;
	public int tipoRitorno;

    public String openUrlOnSuccess;
    public String openUrlPostParameter;

    public int idFunzioneRichiesta; // Non deserializzare, serve per sapere quale e richiesta

	/**
	 * codiceEsito starts at -3, so a reply that never sets it keeps -3; urlWWW2B2 holds a fixed
	 * text until an urlB2B key arrives.
	 */
	public AxRisposta(int oid, String nome) {
		super(oid, nome);
        this.urlWWW2B2="URLB2B";
        this.codiceEsito = -3;
	}

	/**
	 * Failures are printed, not thrown. A missing "AxRisposta" key or a non-object root stops the
	 * walk and leaves the fields set so far.
	 */
	public  void deserializeFromJSONObj1_1(String strRisposta, int idFunzione)
    {
		try
		{
            // The casts assume the root and the "AxRisposta" value are JSON objects, which
            // flexjson returns as HashMap.
            HashMap<Object,Object> risp1 = (HashMap<Object,Object>) new JSONDeserializer().deserialize(strRisposta);

            HashMap<Object,Object> dic = (HashMap<Object, Object>) risp1.get(className);
            for (Object key: dic.keySet())
            {
                // ritornoLista is rebuilt into a new list rather than stored as parsed; a value
                // that is not a list is ignored and the field keeps its previous value.
                if(this.parRitornoListaName.contentEquals(key.toString()))
                {
                    Object val  = dic.get(key);
                    if(val instanceof ArrayList) {
                        ArrayList arrayRisp = (ArrayList) dic.get(key);
                        if (arrayRisp != null && arrayRisp instanceof ArrayList) {
                            ArrayList arrayVal = new ArrayList();
                            for (int i = 0; i < arrayRisp.size(); i++) {
                                Object valore = arrayRisp.get(i);
                                // Map entries become entity instances; other values such as
                                // strings or numbers are copied unchanged.
                                if (valore instanceof HashMap) {

                                    HashMap arrayEntita = (HashMap<Object, Object>) arrayRisp.get(i);
                                    String nomeEntita;
                                    // il campo "nc" indica la classe dell'entita da istanziare
                                    nomeEntita = (String)arrayEntita.get(_prefissoNomeEntita);
                                    // With no "nc" the entry becomes a plain AxEntita;
                                    // "nc":"AxArticolo" makes it
                                    // org.rennodex.protocollo.AxArticolo.
                                    if(nomeEntita ==null)
                                        nomeEntita = "org.rennodex.protocollo.AxEntita";
                                    else nomeEntita = "org.rennodex.protocollo."+nomeEntita;
                                    Class<?> classeentita;
                                    Object entita;
                                    Field t;
                                    try {
                                        classeentita = Class.forName(nomeEntita);
                                        // newInstance needs a public no-argument constructor; a
                                        // class without one, such as AxFunzione, throws
                                        // InstantiationException, and the entry is left out of the
                                        // list.
                                        entita = classeentita.newInstance();
                                       for(Object key2: arrayEntita.keySet()) {
                                            try {
                                                // Each key is matched to a public field of the same
                                                // name, inherited ones included; unknown keys and
                                                // values that cannot be converted are skipped
                                                // without a trace.
                                                t = classeentita.getField(key2.toString());

                                                // Primitive fields are filled through
                                                // Integer.parseInt on the value's text, so "5" or 5
                                                // gives 5, while "5.0" fails and that key is
                                                // skipped.
                                                if(t.getType().isPrimitive())
                                                    t.set(entita, Integer.parseInt(arrayEntita.get(key2).toString()));
                                                else
                                                    t.set(entita,arrayEntita.get(key2));


                                            } catch (Exception e) {

                                            }
                                        }
                                        arrayVal.add(entita);
                                    } catch (ClassNotFoundException e1) {
                                        e1.printStackTrace();
                                    } catch (InstantiationException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    }
                                } else
                                    arrayVal.add(valore);
                            }
                            Field t;
                            try {
                                // Reflective assignment, the same as setting ritornoLista to
                                // arrayVal.
                                t = AxRisposta.class.getField(parRitornoListaName);
                                t.set(this, arrayVal);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                }
                else if(CMUtils.isNullOrEmpty(CMUtils.currentSessionId)&& sessionIdString.equals(key))
                {
                    // Reached only while CMUtils holds no session id, so the first id received
                    // sticks. Later ones fall to the generic branch, which sets this.sessionId
                    // without touching CMUtils.
                    sessionId = dic.get(key).toString();
                    CMUtils.currentSessionId = sessionId;
                }
                else if(parUrlBase.equals(key))
                {
                    // Each URL or version key is stored here and mirrored into its CMUtils static,
                    // so code that reads those statics sees the newest value.
                    urlBase = dic.get(key).toString();
                    CMUtils.URLBASE = urlBase;
                }
                else if(parUrlWWWB2B.equals(key))
                {
                    urlWWW2B2 = dic.get(key).toString();
                    CMUtils.URLB2B = urlWWW2B2;
                }
                else if(parUrlTOC.equals(key))
                {
                    urlTOC = dic.get(key).toString();
                    CMUtils.urlBaseTOC = urlTOC;
                }
                else if(parUrlIMG.equals(key))
                {
                    urImmagini = dic.get(key).toString();
                    CMUtils.URLImmagine = urImmagini;
                }
                else if(perVerServer.equals(key))
                {
                    versioneServer = dic.get(key).toString();
                    CMUtils.versioneServerStatic = versioneServer;
                }
                else if(idFunzione != funzioniProtocolloMobile.funzioneInviaArticoli && parUrlWWW.equals(key))
                {
                    // Runs for every reply except funzioneInviaArticoli; for those, the urlWWW key
                    // falls through to the generic branch, which sets only this.urlWWW.
                    urlWWW = dic.get(key).toString();
                    CMUtils.URLWWW = urlWWW;
                }
                else if(idFunzione != funzioniProtocolloMobile.funzioneInviaArticoli && parUrlWWW.equals(key))
                {
                    urlWWW = dic.get(key).toString();
                    CMUtils.setURLCarrello(urlWWW);
                }
                else {
                    // Remaining keys set the public field of the same name, so "codiceEsito":0
                    // sets codiceEsito to 0; keys with no such field print a stack trace and are
                    // skipped.
                    try {
                        Object value = dic.get(key);
                        Field t = AxRisposta.class.getField(key.toString());
                        if(t.getType().isPrimitive())
                            t.set(this, Integer.parseInt(value.toString()));
                        else
                            t.set(this, value);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                }
	        return ;
		}
		catch(Exception e)
		{

            e.printStackTrace();
		}

    }

}
