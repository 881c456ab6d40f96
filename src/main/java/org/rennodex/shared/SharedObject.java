/*
 * Process-wide static holder for search state and the current article, shared between activities.
 * It also offers a helper that wires a cart icon to open the cart web page.
 */
package org.rennodex.shared;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.AxEntita;
import org.rennodex.protocollo.CMUtils;
import org.talvizo.lfcatalogue.PaginaWeb2Activity;

public class SharedObject {
	/**
	 * Starts empty but becomes null if the setter receives null.
	 */
	private static ArrayList<Object> ListaRitornoRisultatoRicercaArticolo=new ArrayList<Object>();
	public static AxArticolo ArticoloCorrente;
	public static AxEntita axEntitaSelezionataRicercaLibera;
	public static String searchTokenDescription;
	public static Object searchToken;
	public static Class<?> MainActivityClass;

	public static ArrayList<Object> getListaRitornoRisultatoRicercaArticolo() {
		return ListaRitornoRisultatoRicercaArticolo;
	}
	/**
	 * Stores a shallow clone under the class lock, so later changes to the caller's list do not
	 * show here. Any exception is swallowed and the previous value is kept.
	 */
	public static void setListaRitornoRisultatoRicercaArticolo(ArrayList<Object> listaRitornoRisultatoRicercaArticolo) {
		try{
			synchronized(SharedObject.class){
				if(listaRitornoRisultatoRicercaArticolo!=null) {
					ListaRitornoRisultatoRicercaArticolo = (ArrayList<Object>) listaRitornoRisultatoRicercaArticolo.clone();
				} else{
					ListaRitornoRisultatoRicercaArticolo = null;
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * idViewIco must name an ImageView in act's current layout.
	 */
	public static void setSharedCarrello(final Activity act,int idViewIco){
		ImageView iv_ico=(ImageView)act.findViewById(idViewIco);
		View.OnClickListener click_carrello=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cart page opens only when online; otherwise the network error message is
				// shown.
				if(CMUtils.checkInternetConnection(act)){
					v.setEnabled(false);
					Intent intent=new Intent(act, PaginaWeb2Activity.class);
					intent.putExtra("url", CMUtils.getURLCarrello());
					intent.putExtra("stepCarrello", 1);
					intent.putExtra("isAutenticazione", true);
					intent.putExtra("isSubmitView", true);
					intent.putExtra("title", CMLocalizedString.get("CARRELLO"));
					act.startActivity(intent);
					v.setEnabled(true);
				}else{
					CMUtils.URLCacheAlertWithMessageErroreReteTOAT(act);
				}

			}
		};
		
		iv_ico.setOnClickListener(click_carrello);	
	}
	
}
