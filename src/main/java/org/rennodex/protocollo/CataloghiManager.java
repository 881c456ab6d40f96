/*
 * Fetches the catalog list from the server through AxRichiestaManager and turns the reply into
 * CMDocumentReference entries for a delegate. GetManager hands out one shared instance.
 * updateListaCatalog stores the delegate, reloads credentials if they are missing, sets the
 * request URL and issues the request; the reply then arrives on one of the two callback methods. A
 * successful list is filtered against other versions of the same catalog and against local copies.
 * Other replies and failures pass the locally stored catalogs instead.
 */
package org.rennodex.protocollo;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.PDFDocument.TOC.CMDocumentReference;
import org.rennodex.costanti.CostantiFast;

public class CataloghiManager implements AxRichiestaManagerDelegate{

	int MAX_MACRO_CAT=10;
	/**
	 * Replaced on each updateListaCatalog call, so only the latest caller receives the reply.
	 */
	CataloghiManagerDelelegate delegate;
    private static CataloghiManager manager=null;
    /**
     * Captured only when the singleton is first created; later GetManager calls with another
     * context do not replace it.
     */
    static Context contex;
    
    private ArrayList<CMDocumentReference> listaCataloghi=new ArrayList<CMDocumentReference>();
    
    private CataloghiManager(Context act){

    }
    
    public static synchronized CataloghiManager GetManager(Context act){
        if (manager==null){
            manager=new CataloghiManager(act);
            contex=act;
        }
        return manager;
    }
    
    public void updateListaCatalog(CataloghiManagerDelelegate delegate){

    	// Credentials are reloaded from preferences when either one is empty, and only if a
    	// context was captured.
    	if((CMUtils.isNullOrEmpty(CMUtils.passwd) || CMUtils.isNullOrEmpty(CMUtils.choosenUser) ) && contex != null) {
    		CMUtils.loadPreference(contex);
    	}
    	
    	this.delegate=delegate;
        AxRichiestaManager.manager.setURLBaseString(CostantiFast.URL_InoltraRichiesta, contex);
        // The second argument is "1" when viewOtherCatalog is set and "0" otherwise; this object
        // receives the reply.
        AxRichiestaManager.manager.getListaEntitaconNome(AxCatalogo.nomeClasseAxEntita, CMUtils.viewOtherCatalog?"1":"0",this);
    }
    
	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta ris) {

		ArrayList<CMDocumentReference> array = null;
		// Code 2 reports once, with effettuaCaricamento false and no list.
		if(ris.codiceEsito==CMEnumerativi.AxErroLogin){
			delegate.cataloghiManager(this,null, false, ris.errore,ris.codiceEsito);
			return;
		}else if(ris.ritornoLista!=null && ris.ritornoLista.size()>0 && ris.codiceEsito == CMEnumerativi.AxSuccess && (ris.ritornoLista.get(0) instanceof AxCatalogo))
			{

			ArrayList<CMDocumentReference> arrayMut= new ArrayList<CMDocumentReference>(ris.ritornoLista.size());
				for (Object catO : ris.ritornoLista) {
					if(catO instanceof AxCatalogo){
						AxCatalogo cat=(AxCatalogo)catO;
						CMDocumentReference doc=new CMDocumentReference(cat.nome, cat.urlPag);
						doc.imageUrl=ris.urlBase+cat.urlImg;
						doc.versione=cat.versione;
						doc.descrizione=cat.getDes();
						doc.OID=cat.oid;
						
						
						//VERIFICO CHE NON VENGA ESCLUSO DALLA LISTA
						Boolean nonCaricare=false;
						
						// Each entry is compared with every reply entry sharing its oid. With
						// versions 3 and 4 of one oid, if version 3 is stored locally, it is
						// flagged isToUpdate and linked to version 4, and version 4 is dropped. If
						// version 3 is not stored locally, it is dropped instead. An entry matched
						// against itself hits neither branch because its versions are equal.
						for (int i = 0; i< ris.ritornoLista.size(); i++) {
							AxCatalogo docLoop = (AxCatalogo) ris.ritornoLista.get(i);
							if( docLoop.oid==doc.OID && doc.versione<docLoop.versione ){
																							 
								if(CMDownloadManager.isCatalogInLocale(doc.idCatalogo)!=null){
									doc.isToUpdate=true;
									docLoop.urlPdfComplete=ris.urlBase+docLoop.urlPag;
									doc.idNuovoCatalogo=docLoop;
								}else{
									nonCaricare=true;
								}
								
							}else if( docLoop.oid==doc.OID && doc.versione>docLoop.versione && CMDownloadManager.isCatalogInLocale(docLoop.nome)!=null ){
								nonCaricare=true;
							}
						}
						
						if(!nonCaricare){
							arrayMut.add(doc);
						}else{
							Log.v("NON CARICARE",doc.idCatalogo);
						}
						
					}
				}
				array= new ArrayList<CMDocumentReference>(arrayMut);
			}else{
				// Login errors return above, so every other non-success or unusable reply falls
				// back to the locally stored catalogs.
				array = CMDownloadManager.getLocalCatalog();
			}

		if (delegate!=null){
			// An empty result is reported as null, still with the load flag true.
			if(array!=null && array.size()>0){
				delegate.cataloghiManager(this,array,true,ris.errore,ris.codiceEsito);
			}else{
				delegate.cataloghiManager(this,null,true,ris.errore,ris.codiceEsito);
			}
		}
		
	}
	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String error,int CodiceErrore) {
		
		if (delegate!=null){
			// Failure uses the same local fallback but reports the load flag false.
			ArrayList<CMDocumentReference> lista=CMDownloadManager.getLocalCatalog();
			if(lista!=null && lista.size()>0){
				delegate.cataloghiManager(this,lista,false,error,CodiceErrore);
			}else{
				delegate.cataloghiManager(this,null,false,error,CodiceErrore);
			}
		}
	}
}
