/*
 * Keeps one process-wide shopping list in a static field and mirrors it to shared preferences as a
 * set of strings. getCarrello loads the list on first access. Each mutator fetches the list
 * through getCarrello, changes it, then calls save, which rewrites the whole stored set.
 */
package org.rennodex.listviewlazy;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.rennodex.protocollo.AxArticoloXCarrello;

public class CMCarrello {
	
	/**
	 * Null until the first load or setLista; every caller in the process shares it.
	 */
	private static List<AxArticoloXCarrello> lista=null;
			
	public static void setLista(List<AxArticoloXCarrello> list,Context c)
	{
		lista=list;
		if(lista==null)
			lista=new ArrayList<AxArticoloXCarrello>(20);
		save(c);
	}
	
	public static List<AxArticoloXCarrello> getCarrello(Context c) {
		
		if(lista==null) {
			lista=new ArrayList<AxArticoloXCarrello>(20);
			
			SharedPreferences settings = c.getSharedPreferences("lfsettings", Context.MODE_PRIVATE);
			Set<String> lBasket=settings.getStringSet("basket",null);
			if(lBasket==null)
				lBasket=new HashSet<String>();
			// Each stored entry reads "name,qty,catalog,page". A missing or bad quantity falls
			// back to 1, while a missing or non-numeric page drops the entry. The set is
			// unordered, so the reload order is arbitrary.
			for(String item:lBasket) {
				String[] v=item.split(",");
				AxArticoloXCarrello art=new AxArticoloXCarrello();
				art.nome=v[0];
				art.articolo=art.nome;
				try{
					art.qta=Integer.parseInt(v[1]);
				}
				catch(Exception e1) {
					art.qta=1;
					e1.printStackTrace();
				}
				try {
					art.pag=Integer.parseInt(v[3]);
					art.nomeCatalogo=v[2];
					lista.add(art);
				} catch(Exception e) {
					//voce senza pagina valida: scartata
				}
			}
		}
		return lista;
	}

	public static void deleteItem(int i,Context c)
	{
		try {
			lista=getCarrello(c);
			// An out-of-range index throws and is caught, which leaves the list unchanged and
			// unsaved.
			lista.remove(i);
			save(c);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteItem(String item,Context c)
	{
		lista=getCarrello(c);
		// Removes every entry with that name, not only the first.
		for(Iterator<AxArticoloXCarrello> it=lista.iterator();it.hasNext();) {
			AxArticoloXCarrello art=it.next();
			if(art.nome!=null && art.nome.equals(item)) {
				it.remove();
			}
		}
		save(c);
	}
	
	public static void addItem(String item,String idCatalgo,int pagina,Context c) {
		lista=getCarrello(c);
		// A name already present only has its quantity raised by one; the catalog and page passed
		// in are ignored.
		for(AxArticoloXCarrello art:lista) {
			if(art.nome!=null && art.nome.equals(item)) {
				art.qta++;
				save(c);
				return;
			}
		}
		AxArticoloXCarrello articoloXCarrello=new AxArticoloXCarrello();
		articoloXCarrello.nome=item;
		articoloXCarrello.articolo=item;
		articoloXCarrello.nomeCatalogo=idCatalgo;
		articoloXCarrello.pag=pagina;
		articoloXCarrello.qta=1;		
		lista.add(articoloXCarrello);
		save(c);
	}

	public static void save(Context c) {
		SharedPreferences settings = c.getSharedPreferences("lfsettings", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		lista=getCarrello(c);
		Set<String> lBasket=new HashSet<String>();
		for(AxArticoloXCarrello art:lista) {
			// Entries with a quantity of zero or less are left out of storage but stay in memory
			// until the next reload. Identical entries collapse into one string in the set.
			if(art.qta>0) {
				lBasket.add(art.nome+","+art.qta+","+art.nomeCatalogo+","+art.pag);
			}
		}		
		editor.putStringSet("basket",lBasket);
		editor.commit();
	}
	
	
	
}
