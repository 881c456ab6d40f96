/*
 * Binds cart-item rows to several activities and picks labels, colours and listeners by the
 * activity's runtime type. Rows show dataFilter, which is the same list as data until a filter
 * publishes a new one, so callback positions index the filtered list. Each row gets a swipe
 * detector that reports to the activity, which must implement ISwipeLister or the cast throws. A
 * click reaches the activity's OnItemClick only when no swipe was detected. In the cart activity,
 * the quantity field edits the item's qta in place.
 */
package org.rennodex.listviewlazy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.CMUtils;
import org.talvizo.lfcatalogue.CartActivity;
import org.talvizo.lfcatalogue.ListaDettaglioCategoriaActivity;
import org.talvizo.lfcatalogue.ListaDettaglioMacroSettoriActivity;
import org.talvizo.lfcatalogue.R;
import org.talvizo.lfcatalogue.TOCRicercaMiniCatalogoActivity;

public class LazyAdapter extends BaseAdapter implements Filterable {
	private Activity activity;
	public List<AxArticoloXCarrello> data;
	/**
	 * Static, so each new adapter replaces the inflater that all instances use.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * The list actually displayed; it aliases data until publishResults replaces it.
	 */
	public List<AxArticoloXCarrello> dataFilter;
		
	
	public LazyAdapter(Activity a, List<AxArticoloXCarrello> listaArticoli) {
		activity = a;
		data = listaArticoli;
		dataFilter = data;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return dataFilter.size();
	}

	/**
	 * Returns the position itself, not the item; the row's item is read from dataFilter by that
	 * position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled views keep their old state, so the button setup and every listener below are
		// applied again on each bind.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_toc_mini, null);

		}

		final Button bEliminaButton=(Button) vi.findViewById(R.id.bMemoElimina2);		
		// The delete button starts hidden, disabled and shrunk to 1x1. Its click passes the row
		// position to CartActivity.OnItemDelete.
		bEliminaButton.setAlpha(0);
		bEliminaButton.setEnabled(false);
		LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(1, 1);
		bEliminaButton.setLayoutParams(l);
		bEliminaButton.setText(CMLocalizedString.get("Elimina"));
		bEliminaButton.setOnClickListener(new View.OnClickListener() {					
			public void onClick(View v) {
				((CartActivity)activity).OnItemDelete(position);
				
			}
		});
		vi.setClickable(true);
		vi.setFocusable(true);
		vi.setTag(new Integer(position));

		TextView text = (TextView) vi.findViewById(R.id.tbMemoDes);
		TextView text2 = (TextView) vi.findViewById(R.id.tbMemoCodice);
		ImageView image = (ImageView) vi.findViewById(R.id.imageMemo);

		final AxArticoloXCarrello articoloXCarrello = dataFilter.get(position);
		View ed=vi.findViewById(R.id.tbMemoQta);
		// Cart rows get an editable quantity, and the other activities get read-only labels.
		if(activity instanceof CartActivity)
		{
			ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// Only selectAll depends on hasFocus. The button is disabled, made transparent
					// and collapsed to 0x0 both when focus is gained and when it is lost.
					if(hasFocus)
						((EditText)v).selectAll();
						bEliminaButton.setEnabled(false);
						bEliminaButton.setAlpha(0);
						LinearLayout.LayoutParams l=new LinearLayout.LayoutParams(0, 0);
						bEliminaButton.setLayoutParams(l);
					
				}
		    });
			((EditText)ed).setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					try {

						InputMethodManager inputManager = (InputMethodManager)     v.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
						v.clearFocus();
						inputManager.hideSoftInputFromWindow(bEliminaButton.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
						// Example: entering 3 sets qta to 3. Entering 0 puts the previous quantity
						// back in the field, or 1 if that was not positive. Non-numeric text
						// throws, is caught and leaves qta unchanged. Returning true consumes the
						// action.
						int qta=Integer.parseInt(v.getText().toString());
						if(qta<=0)
						{
							if(articoloXCarrello.qta>0) 
								v.setText(""+articoloXCarrello.qta);
							else
								v.setText("1");
						}
						else
						{
							articoloXCarrello.qta=qta;
						}
					}
					catch(Exception E)
					{
						
					}
					return true;
				}
			});
			
			((EditText)ed).setText(""+articoloXCarrello.qta);
			try {
				// The description is shown only when it differs from the name. A null description
				// throws here, is caught and leaves the text view as it was.
				String des=articoloXCarrello.getDes().toString();
				if(!articoloXCarrello.nome.equals(des))				
					text.setText(Html.fromHtml(articoloXCarrello.getDes()).toString());
			}
			catch(Exception E)
			{
				//des null
			}
		} else {
			// The search activity shows the description, and the others show the catalog name,
			// blank when it is "-1". The category activity then overwrites this with des.
			if(activity instanceof TOCRicercaMiniCatalogoActivity) {
				text.setText(articoloXCarrello.getDes());
			}
			else {
				if(articoloXCarrello.nomeCatalogo.compareTo("-1")!=0)
					text.setText(articoloXCarrello.nomeCatalogo);
				else
					text.setText("");
			}
			
				if(activity instanceof ListaDettaglioCategoriaActivity)
				{
					text.setText(articoloXCarrello.des);
				}
			
			// The code turns gray when the item has a catalog and isCatalogInLocale returns null
			// or empty for it: darker in the search activity, lighter elsewhere. Otherwise it is
			// black.
			if(articoloXCarrello.nomeCatalogo.compareTo("-1")!=0 && (CMUtils.isNullOrEmpty(CMDownloadManager.isCatalogInLocale(articoloXCarrello.nomeCatalogo)))) {
				if(activity instanceof TOCRicercaMiniCatalogoActivity)
					text2.setTextColor(Color.rgb(105,105,105));
				else
					text2.setTextColor(Color.rgb(192,192,192));
			} else
				text2.setTextColor(Color.rgb(0,0,0));
		}
		text2.setText(articoloXCarrello.nome);
	    text.setFocusable(false);
		
		text2.setFocusable(false);

		// The image loads through AQuery only for a non-empty URL that does not contain the text
		// "null"; otherwise the image view is hidden.
		if (!CMUtils.isNullOrEmpty(articoloXCarrello.urlImmagine) && !articoloXCarrello.urlImmagine.contains("null")) {
			AQuery aq = new AQuery(image);
			aq.image(articoloXCarrello.urlImmagine, true, true);
		} else
			image.setVisibility(View.GONE);
		
		
		final SwipeDetector swipeDetector = new SwipeDetector((ISwipeLister) activity);
		vi.setOnTouchListener(swipeDetector);
		vi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A touch that the detector classified as a swipe suppresses the click. Otherwise
				// the row plays the click animation and is disabled while the matching activity's
				// OnItemClick runs, then enabled again.
				if(!swipeDetector.swipeDetected()){
					v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.clicl_animation));
					v.setEnabled(false);
					if(activity instanceof CartActivity)
					{
						((CartActivity)activity).OnItemClick(position);
					} 
					else if(activity instanceof ListaDettaglioCategoriaActivity)
					{
						((ListaDettaglioCategoriaActivity)activity).OnItemClick(position);
					}
					else if(activity instanceof ListaDettaglioMacroSettoriActivity)
					{
						((ListaDettaglioMacroSettoriActivity)activity).OnItemClick(position);
					}
					else if(activity instanceof TOCRicercaMiniCatalogoActivity)
					{
						((TOCRicercaMiniCatalogoActivity)activity).OnItemClick(position);
					}
					
					v.setEnabled(true);
					}
				}
			});
		return vi;
	}
	
	
	@Override
	public Filter getFilter() {
		
		// performFiltering runs on a worker thread and publishResults on the UI thread. Filtering
		// only reads data and never changes it.
		return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

            	FilterResults results = new FilterResults();

					//If there's nothing to filter on, return the original data for your list
					if(charSequence == null || charSequence.length() == 0)
					{
						// An empty or null query restores the full list.
						results.values = data;
						results.count = data.size();
					}
					else
					{
						List<AxArticoloXCarrello> filterResultsData = new ArrayList<AxArticoloXCarrello>();

						for(AxArticoloXCarrello data_item : data)
						{
							// Case-insensitive prefix match on nome. The query is cast to String,
							// so other CharSequence types throw.
							if(data_item.nome.toLowerCase().startsWith(((String) charSequence).toLowerCase()))
								filterResultsData.add(data_item);
						}

						results.values = filterResultsData;
						results.count = filterResultsData.size();
					}

					return results;
			}

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            	// Swaps the displayed list, so after this, positions given to callbacks refer to
            	// the filtered list.
            	dataFilter = (List<AxArticoloXCarrello>) filterResults.values;
            	notifyDataSetChanged();
			}
        };
	}
	
}
