/*
 * Shows the locally saved cart items from CMCarrello in a swipe list. On open it asks the server
 * for article details to fill in images and descriptions; the send button uploads every item
 * through inviaArticoli. Both replies arrive on AxRichiesteManagerDidEnd and are told apart by
 * idFunzioneRichiesta. After a send, the local list is cleared and the cart web page opens,
 * closing this screen. Tapping an item returns its page, catalog and code to the caller as
 * RESULT_OK.
 */
package org.talvizo.lfcatalogue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.rennodex.listviewlazy.CMCarrello;
import org.rennodex.listviewlazy.ISwipeLister;
import org.rennodex.listviewlazy.LazySwipeAdapter;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.AxRichiestaManager;
import org.rennodex.protocollo.AxRichiestaManagerDelegate;
import org.rennodex.protocollo.AxRisposta;
import org.rennodex.protocollo.CMUtils;
import org.rennodex.protocollo.funzioniProtocolloMobile;

public class CartActivity extends Activity implements AxRichiestaManagerDelegate, ISwipeLister {
	LazySwipeAdapter adapter; 
	ListView list;
	Button binvia;
	/**
	 * Stays empty and is passed to each new adapter.
	 */
	ArrayList<Integer> mListSectionPos;
	/**
	 * Clears the adapter's image cache and redraws, so images are fetched again.
	 */
	public View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
			adapter.imageLoader.clearCache();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mListSectionPos=new ArrayList<Integer>();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_itemmemo_swipe);
		setTitle("Memo");    
		list = (ListView)findViewById(R.id.listCarrello);
		list.setItemsCanFocus(true);
		list.setActivated(true);
		binvia= (Button)findViewById(R.id.bCarrelloInvia);
		binvia.setText(CMLocalizedString.get("Invia al carrello"));
		binvia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Disabled until a reply, a failure or an empty cart re-enables it.
				binvia.setEnabled(false);
				SendToBasket();
			}
		});
		adapter=new LazySwipeAdapter(this, CMCarrello.getCarrello(this), mListSectionPos);
		list.setAdapter(adapter);

		// Details are requested only when online and the cart is non-null; the cart items
		// themselves are passed as the request data.
		if(CMUtils.checkInternetConnection(this)&&adapter.data!=null){
			AxRichiestaManager.manager.getListaEntitaconNome("AxArticolo", adapter.data,this );
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The adapter is rebuilt from storage after deleting, so the list shows what was actually
	 * saved.
	 */
	public void OnItemDelete(int item){
		CMCarrello.deleteItem(item, this);
		adapter=new LazySwipeAdapter(this, CMCarrello.getCarrello(this), mListSectionPos);
		list.setAdapter(adapter);
	}

	/**
	 * Indexes dataFilter, while Click indexes data.
	 */
	public void OnItemClick(int item){
		AxArticoloXCarrello ti= adapter.dataFilter.get(item);
		Bundle b = new Bundle();
		b.putInt("pagina", ti.pag);
		b.putString("catalogo",ti.nomeCatalogo);
		b.putString("codice", ti.articolo);
		Intent mIntent=new Intent();
		mIntent.putExtras(b);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	private void  SendToBasket(){
		if(CMUtils.checkInternetConnection(this)){
			// No request is made for an empty cart, so the button is re-enabled here.
			if(adapter.data!=null && !adapter.data.isEmpty()){
				ArrayList<Object> lista=new ArrayList<Object>();
				// Copied into an ArrayList<Object>, the type inviaArticoli takes.
				for (AxArticoloXCarrello art : adapter.data){
					lista.add(art);
				}
				AxRichiestaManager.manager.inviaArticoli(lista, this);
			}else{
				binvia.setEnabled(true);
			}
		}else{
			CMUtils.URLCacheAlertWithMessageErroreReteTOAT(this);
			binvia.setEnabled(true);
		}
	}


	@Override
	public void onDestroy() {
		// Detaches the adapter before the activity is torn down.
		list.setAdapter(null);
		super.onDestroy();
	}

	@Override
	public void AxRichiesteManagerDidEnd(AxRisposta risposta) {
		try{
			if(risposta.idFunzioneRichiesta==funzioniProtocolloMobile.funzioneGetListaEntita){
				// Each cart item is matched by name against every returned AxArticolo. For
				// example, cart item "X" and AxArticolo nome "X" give the item that article's
				// image URL and description. The list is redrawn once per cart item.
				for (AxArticoloXCarrello art : adapter.data) {
					for (Object object : risposta.ritornoLista) {
						if (object instanceof AxArticolo){
							String nomeArticolo = art.articolo;
							if (nomeArticolo.equals(((AxArticolo)object).nome))
							{
								art.urlImmagine=((AxArticolo)object).urlImmagine;
								art.setDes(((AxArticolo)object).getDes());
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
			else if(risposta.idFunzioneRichiesta==funzioniProtocolloMobile.funzioneInviaArticoli){
				// ritornoSingolo must be an integer cart count. A non-numeric value throws, is
				// caught below, and leaves the local cart uncleared and the page unopened.
				CMUtils.articoliInCarrello=Integer.parseInt(risposta.ritornoSingolo.toString());
				// The local cart is cleared only after the count parses.
				CMCarrello.setLista( null,this);
				ApriCarrello(risposta.errore);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs after every reply, including ones that threw, so the button never stays
			// disabled.
			binvia.setEnabled(true);
		}
	}

	/**
	 * msg is added only when non-empty. RESULT_CANCELED tells the caller no item was picked before
	 * this screen finishes.
	 */
	private void ApriCarrello(String mess) {
		Intent intent=new Intent(this, PaginaWeb2Activity.class);
		intent.putExtra("url", CMUtils.getURLCarrello());
		intent.putExtra("stepCarrello", 1);
		intent.putExtra("isAutenticazione", true);
		intent.putExtra("isSubmitView", true);
		if(!CMUtils.isNullOrEmpty(mess)){
			intent.putExtra("msg",mess);
		}
		intent.putExtra("title", CMLocalizedString.get("CARRELLO"));
		startActivity(intent);
		setResult(Activity.RESULT_CANCELED, null);
		finish();
	}

	@Override
	public void AxRichiesteManagerDidFailWithErrorMessage(String error,int codiceErrore) {
		// Shows the error and re-enables sending so the user can retry.
		CMUtils.URLCacheAlertWithMessage(error, this);
		binvia.setEnabled(true);
	}

	@Override
	public void Click(int indiceItem) {
		AxArticoloXCarrello ti= adapter.data.get(indiceItem);
		Bundle b = new Bundle();
		b.putInt("pagina", ti.pag);
		b.putString("catalogo",ti.nomeCatalogo);
		b.putString("codice", ti.articolo);
		Intent mIntent=new Intent();
		mIntent.putExtras(b);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	@Override
	public void SwipeLeft(int indiceItem,View vi) {
	}

	@Override
	public void SwipeRight(int indiceItem,View vi) {
	}

	public void act_elimina_memo(View vi){
		CMLocalizedString.get("Vuoi eliminare il prodotto selezionato?", this);
	}

	/**
	 * Toggles by alpha: at 0 the button becomes visible and enabled at wrap-content size;
	 * otherwise it is hidden, disabled and shrunk to 1×1.
	 */
	private void abilitaDisabilitaElimina(Button bEliminaButton){
		if(bEliminaButton.getAlpha()==0.0f){
			bEliminaButton.setAlpha(1.0f);
			bEliminaButton.setEnabled(true);
			LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bEliminaButton.setLayoutParams(l);
		}else{
			bEliminaButton.setAlpha(0.0f);
			bEliminaButton.setEnabled(false);
			LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(1, 1);
			bEliminaButton.setLayoutParams(l);
		}
	}
}
