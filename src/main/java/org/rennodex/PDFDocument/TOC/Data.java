/*
 * Serves table-of-contents data from static lookup maps and from the currently loaded document.
 * updateAllList downloads every lookup map, and the sector, producer and macro-sector queries read
 * those maps, so it must run before them. Section and paging calls read docRef, which getAllData
 * syncs with CMDocumentReference's current document. getOneSection slices the document's
 * title-to-page list using each section's start index and item count. Results come back as TOCItem
 * lists or as AxArticoloXCarrello rows.
 */
package org.rennodex.PDFDocument.TOC;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.CMEnumerativi;
import org.rennodex.protocollo.CMUtils;

public class Data {
	/**
	 * Lookup maps filled by updateAllList; each "Inversa" map is the same download fetched with
	 * the inverse flag set.
	 */
	public static HashMap<String, Object> listaFamigliaXSettore;
	public static  HashMap<String, Object> listaProduttoreXSettore;
	public static  HashMap<String, Object> listaSettoriXMacrosettore;
	public static  HashMap<String, Object> listaMacroCategoriaXMacroSettore;

	public static  HashMap<String, Object> listaFamigliaXSettoreOLD;
	public static  HashMap<String, Object> listaProduttoreXSettoreOLD;

	public  static HashMap<String, Object> listaProduttoreXSettoreInversaOLD;
	public static  HashMap<String, Object> listaFamigliaXSettoreInversaOLD;

	public static HashMap<String, Object> listaFamigliaXSettoreInversa;
	public static HashMap<String, Object> listaProduttoreXSettoreInversa;

	public static HashMap<String, Object> listaSettoriXMacrosettoreInversaOLD;
	public static HashMap<String, Object> listaSettoriXMacrosettoreInversa;
	public static HashMap<String, Object> listaFamigliaXCodiceFamiglie;
	public static HashMap<String, Object> listaFamigliaXCodiceFamiglieInversa;
	public static HashMap<String, Object> listaSettori_modificati ;
	public static ArrayList<Object> listaGetSettoriPermessi;

	
	/**
	 * Cached document whose sections are read; it is refreshed only inside getAllData.
	 */
	static CMDocumentReference docRef;
	 public static final String TAG =  Data.class.getSimpleName();
     
    /**
     * Pages hold five items. Page 1 always reports more pages; later pages report more only when
     * page*5 is below the total. With 12 items, page 2 gives items 5 to 9 with true, and page 3
     * gives items 10 and 11 with false. Pages after the first also block the calling thread for
     * two seconds.
     */
    public static Pair<Boolean, List<TOCItem>> getRows(int page) {

        //Compute flattened list
         List<TOCItem>values=getFlattenedData();
        //Compute displaying page
        Pair<Boolean, List<TOCItem>> res;
        if (page == 1) {
            res = new Pair<Boolean, List<TOCItem>>(true, values.subList(0, Math.min(5, values.size())));
        } else {
            //Artificial delay before returning the following pages
            SystemClock.sleep(2000);
            res = new Pair<Boolean, List<TOCItem>>(page * 5 < values.size(), values.subList((page-1) * 5, Math.min(page * 5, values.size())));
        }
        return res;
    }
    
    public static List<Pair<String, List<TOCItem>>> getAllData() {
    	 // se il doc in memoria  non e' uguale a quello richiesto aggiorno quello in memoria
    	if (docRef!=CMDocumentReference.getCurrentLoadedDoc())
    	{
    		// The comparison is by reference, so docRef resyncs whenever another document has
    		// become current, including null after SetNullDoc.
    		docRef = null;
        	docRef = CMDocumentReference.getCurrentLoadedDoc();
    	}
    	 List<Pair<String,List<TOCItem>>> res = new ArrayList<>();
    			 
    		 // With no current document the result is an empty list; otherwise it holds one title
    		 // and item list per section, in section order.
    		 if (docRef!=null ){
		    		for (int i = 0; i < docRef.tocSectioned.size() ; i++) {
		    	    	res.add(getOneSection(i));
		    	    }
    		 }
    	 return res;
    }
    
    
    
    /**
     * Walks sectors in sorted key order. Each value maps a sector name to a string whose part
     * before the first "-" is read as a number, or 0 when it is not numeric. A name is kept when
     * that number, written in decimal, equals tagCategoria: "12-x" matches "12" but not "012".
     * Matching items get page -1 and the sector key as their code.
     */
    public static ArrayList<TOCItem>  getTocFromMacroSettore(String tagCategoria)
    {
    	ArrayList<TOCItem> listaTocItem;

    	 listaTocItem = new ArrayList<TOCItem>(listaSettoriXMacrosettoreInversa.size());
    	 TOCItem ti;
    	
    	 Object [] keySort = listaSettoriXMacrosettoreInversa.keySet().toArray();
           Arrays.sort(keySort);
    	for (Object codice : keySort){
    		
    	HashMap<String, Object> dic =(HashMap<String, Object>)listaSettoriXMacrosettoreInversa.get(codice);
    	
    	for(String nomeSet:dic.keySet())
    		{
    		String[] val = ( dic.get(nomeSet).toString()).split("-");
    		int cod = 0;
    		try
    		{
    			cod  = Integer.parseInt(val[0]);
    		}
    		catch (NumberFormatException ex)
    		{
    			
    		}
    			 if (tagCategoria.compareTo(""+cod)==0 )
    			 {
    				 ti = new TOCItem(nomeSet,-1);
    				 ti.codice = codice;
    				 listaTocItem.add(ti);
    			 }
    		}
    	
    	}
    	return listaTocItem;
    }
    
 /**
  * Converts the sector or producer table of contents into article rows. The image URL is built
  * from the base, the category, an underscore, the item code and ".jpg". Any exception, including
  * a null list from getTOCSettori, yields null.
  */
 public static List<AxArticoloXCarrello> getTOCSettoriSectioned (String tagCategoria,int tipoTOC) 
 {
 		ArrayList<TOCItem> lista;
 	List<AxArticoloXCarrello > listart;
 	AxArticoloXCarrello art;
	     
 	try{
         lista= getTOCSettori(tagCategoria, tipoTOC);
         listart = new ArrayList<AxArticoloXCarrello>(lista.size());
         Log.e("NUMERO ITEM SETTORE "+tagCategoria, ""+lista.size());
         for(TOCItem ti:lista)
         {
         	 art = new AxArticoloXCarrello();
         	 
         	 art.articolo = ti.name;
         	 art.nome = ti.name;
         	 art.des = ti.sottoSettoreDecrizione;
         	 art.nomeCatalogo = ""+ti.page;
         	 art.urlImmagine = String.format("%s%s_%s.jpg",CMUtils.urlBaseImmagini2 , tagCategoria ,ti.codice );
         	 art.qta = ti.page;
         	 listart.add(art);
         
         }
	
	return listart ;
 	} 
 	catch(Exception ex)
 	{
 	    return null;
 		 
 	}
 }


	/**
	 * tipoTOC 0 lists families of the category and of its sub-sectors, and tipoTOC 1 lists the
	 * category's producers. Any other value, or missing data, returns null.
	 */
	private static ArrayList<TOCItem> getTOCSettori (String tagCategoria,int tipoTOC) {
	    List<String>alberoSettori=new ArrayList<String>();
	    ArrayList<TOCItem> miniCatologoPerSuperSettoreOrdinato = null;
	    LinkedHashMap<String,Object> miniCatologoPerSuperSettore=null;
	    Boolean trovatoSettoriSottostanti = false;
	    int contatorenomiUguali = 0;
	    HashMap<String,String> dicSet;
	    
	    
	    // Sub-sectors are the inverse entries whose first mapped value equals the category;
	    // "first" follows the inner map's iteration order.
	    for (String s:listaSettoriXMacrosettoreInversa.keySet())
	    { 
		dicSet= (HashMap<String,String>)listaSettoriXMacrosettoreInversa.get(s);
		    String[] keys = dicSet.keySet().toArray(new String[]{});
		    String nomeSottoSet = keys[0];   
		    String nomeSet = dicSet.get(nomeSottoSet);
		    
		    if (nomeSet.compareTo(tagCategoria) == 0)
		    {
				alberoSettori.add(s);
		    }
    	
	    	}
	    // L'ultimo deve essere sempre quello richiesto !!!!
	    alberoSettori.add(tagCategoria);

	    if (alberoSettori.size() > 0 )
	    	{
		trovatoSettoriSottostanti = true;
		   miniCatologoPerSuperSettore = new LinkedHashMap<String,Object>(1000);
		   Map<String,Object> hash;
		   for (String s :alberoSettori)
		   {
			   // The counter is appended to each family key so that the same family name from two
			   // sectors stays as two entries: "A====1" and "A====2".
			   contatorenomiUguali++ ;
				hash =  (Map<String, Object>)listaFamigliaXSettore.get(s);
				
				if (hash!= null && !hash.isEmpty())
				   {
						for(String settore:hash.keySet())
						    {
							miniCatologoPerSuperSettore.put(settore+"===="+contatorenomiUguali,  hash.get(settore));
						    }
					 }
		   }
	    	}
	 
	    // MI PREPARO per i costruttori
	    HashMap<String,Object> miniCatologoPerConstruttore = (HashMap<String,Object>) listaProduttoreXSettore.get(tagCategoria);
	    
	    
	    if (tipoTOC == 0 && miniCatologoPerSuperSettore!=null)
	    {
	
		miniCatologoPerSuperSettoreOrdinato = new ArrayList<TOCItem>(miniCatologoPerSuperSettore.size());
		TOCItem ti;
		String dic;
		String[]arrayDic;
		String nomeCatalogo;
	     String sepSetPadree ="_";
		 Object [] keySort = miniCatologoPerSuperSettore.keySet().toArray();
         // Keys sort as strings, so by family name and then by counter text, where "10" sorts
         // before "2".
         Arrays.sort(keySort);
         for (Object k : keySort) {
	            	
	    	dic =(String ) miniCatologoPerSuperSettore.get(k);
	    	nomeCatalogo = k.toString().split("====")[0];
		    // A value is either a page number or a page and sub-sector joined by "_". "34" gives
		    // page 34; "34_S" gives page 34 and sub-sector S, whose description is the first key
		    // of S's inverse entry.
		    arrayDic = dic.split(sepSetPadree);
		    if (arrayDic.length == 1)
				{
				 ti =  new TOCItem(nomeCatalogo,Integer.parseInt( dic ));
				}
		    else //IL TITOLO CHE SI VEDRA' IN LISTA VIENE PRESO DA QUESTE DUE VOCI
		    	{
		    	 ti =  new TOCItem(nomeCatalogo,Integer.parseInt( arrayDic[0]));
		    	 ti.sottoSettore =  arrayDic[1];
		    	 ti.sottoSettoreDecrizione = (String) ((HashMap<String, Object>) listaSettoriXMacrosettoreInversa.get(ti.sottoSettore)).keySet().iterator().next();
		    	 
		    	}
		    
		    // Every family item gets type 2 and takes its code from the family-code map by family
		    // name.
		    ti.tipoTOcItem = 	2;
		    ti.codice = listaFamigliaXCodiceFamiglie.get(nomeCatalogo);
		    miniCatologoPerSuperSettoreOrdinato.add(ti);
	    }
	    return miniCatologoPerSuperSettoreOrdinato;
	    
	   	    }
	    
	    if (tipoTOC == 1 && miniCatologoPerConstruttore!=null) {
	        ArrayList<TOCItem>tocCostruttori= new ArrayList<TOCItem>(miniCatologoPerConstruttore.size());
	        TOCItem ti;
	        String dic;

		
	        	Object [] keySort = miniCatologoPerConstruttore.keySet().toArray();
	            Arrays.sort(keySort);
	            // Producers are sorted by name, and each value is parsed directly as the page
	            // number.
	            for (Object s : keySort)
		    {
		    	dic  =  (String) miniCatologoPerConstruttore.get(s);
			 ti = new TOCItem(s.toString(),Integer.parseInt( dic) );
			 ti.codice = listaFamigliaXCodiceFamiglie.get(s);
			 ti.tipoTOcItem = 	2;
			 tocCostruttori.add(ti);
		    	}
	        
	        return tocCostruttori;
		}
          return null;
	}



	public static void getNextCatalogue(String idDocumentString,String settoreCatalogo)
    {
    	
    }
  

    /**
     * Reads docRef without resyncing it, so getAllData must have set it first. Items come out
     * section by section, in order.
     */
    public static List<TOCItem> getFlattenedData() {
        List<TOCItem> res = new ArrayList<TOCItem>();
       

        for (int i = 0; i < docRef.tocSectioned.size() ; i++) {
        	res.addAll(getOneSection(i).second);
        }
        
        return res;
    }
    
    /****
     * Titolo e voci della sezione indicata; le sezioni di tipo tipoTocItemLi non hanno voci
     * @param i
     * @return
     */
    public static  Pair<String,List<TOCItem>>  getOneSection(int i){
    	TOCSection section;
    	section = docRef.tocSectioned.get(i);
      	 int  numItem = section.tipoTOcItem ==  CMEnumerativi.tipoTocItemLi?0: section.numItem;
        	List<TOCItem > list =  new ArrayList<TOCItem >(numItem);
        	
        	// Takes numItem consecutive items from titoloToPagina starting at indexInVector2: a
        	// start of 4 with 3 items gives positions 4, 5 and 6.
        	for (int  j = section.indexInVector2; j < section.indexInVector2+numItem; j++) {
        		
				list.add(docRef.titoloToPagina.get(j));
			}
        	
        	
    	return new Pair<String, List<TOCItem>>(section.title,list);
    }
    
    
	/**
	 * Clears the maps, then downloads each table of contents twice, plain and inverse, for types
	 * 0, 1, 2 and 4 and for types 10 and 11 into the OLD maps. Type 13 is fetched plain only.
	 */
	public static void updateAllList() {
		
		//bisogna NULLARE TUTTO
		 listaFamigliaXSettore = null;
		 listaProduttoreXSettore  = null;
		 listaSettoriXMacrosettore = null;

		 listaFamigliaXSettoreInversa = null;
		 listaProduttoreXSettoreInversa  = null;
		 listaSettoriXMacrosettoreInversa = null;
		 listaFamigliaXCodiceFamiglie = null;
		 listaFamigliaXCodiceFamiglieInversa = null;
		
		listaFamigliaXSettore = CMDownloadManager.DownloadTOC (	0, CMUtils.urlBaseTOC,false,false);
		listaFamigliaXSettoreInversa = CMDownloadManager.DownloadTOC (	0, CMUtils.urlBaseTOC,false,true);
		
		listaProduttoreXSettore = CMDownloadManager.DownloadTOC (	1, CMUtils.urlBaseTOC,false,false);
		listaProduttoreXSettoreInversa = CMDownloadManager.DownloadTOC (	1, CMUtils.urlBaseTOC,false,true);
		
		listaSettoriXMacrosettore = CMDownloadManager.DownloadTOC (	2, CMUtils.urlBaseTOC,false,false);
		listaSettoriXMacrosettoreInversa = CMDownloadManager.DownloadTOC (	2, CMUtils.urlBaseTOC,false,true);
		
		listaFamigliaXCodiceFamiglie = CMDownloadManager.DownloadTOC (	4, CMUtils.urlBaseTOC,false,false);
		listaFamigliaXCodiceFamiglieInversa = CMDownloadManager.DownloadTOC (	4, CMUtils.urlBaseTOC,false,true);


		
		listaFamigliaXSettoreOLD = CMDownloadManager.DownloadTOC (	10, CMUtils.urlBaseTOC,false,false);
		listaFamigliaXSettoreInversaOLD = CMDownloadManager.DownloadTOC (10, CMUtils.urlBaseTOC,false,true);
		
		listaProduttoreXSettoreOLD = CMDownloadManager.DownloadTOC (11, CMUtils.urlBaseTOC,false,false);
		listaProduttoreXSettoreInversaOLD = CMDownloadManager.DownloadTOC (	11, CMUtils.urlBaseTOC,false,true);
		
		listaMacroCategoriaXMacroSettore = CMDownloadManager.DownloadTOC (	13, CMUtils.urlBaseTOC,false,false);
		
		
		}
	
	/*
	  /// CONVERTO IL TOC UN FORMA ARTICOLO
	 */
	public static List<AxArticoloXCarrello> getTocMiniCataloghi(ArrayList<TOCItem>listTocItem)
	{
		AxArticoloXCarrello art ;
		
		ArrayList<AxArticoloXCarrello> lista= new ArrayList<AxArticoloXCarrello>(listTocItem.size());
		for(TOCItem ti:listTocItem)
    	{
			art = new AxArticoloXCarrello();
			art.nome = ti.name;
			if (!CMUtils.isNullOrEmpty(ti.sottoSettoreDecrizione))
				art.setDes(ti.sottoSettoreDecrizione);
			art.nome = ti.name;
			art.pag = ti.page;
			art.setDes(ti.sottoSettoreDecrizione);
			art.nomeCatalogo = ""+ti.page;
			art.articolo= (String)ti.codice;
			
			lista.add(art);
	    	}
    		
		return lista;
	}
}
