/*
 * Backs a list of cart articles, building one swipeable row per article with a localized delete
 * button, an editable quantity, a description, a code and an image. Rows are read from dataFilter,
 * which starts as the same list as data and is swapped by the Filter from getFilter, so getCount,
 * getItem and getView all follow the current filter. Positions in mListSectionPos are reported as
 * a separate, disabled view type. Row clicks, deletes and swipes go to the hosting activity by
 * casting it to one of several activity classes or to ISwipeLister, so the activity passed in must
 * satisfy those casts.
 */
package org.rennodex.listviewlazy;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.rennodex.DownloadManager.CMDownloadManager;
import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticoloXCarrello;
import org.rennodex.protocollo.CMUtils;
import org.talvizo.lfcatalogue.CartActivity;
import org.talvizo.lfcatalogue.ListaDettaglioCategoriaActivity;
import org.talvizo.lfcatalogue.ListaDettaglioMacroSettoriActivity;
import org.talvizo.lfcatalogue.R;
import org.talvizo.lfcatalogue.TOCRicercaMiniCatalogoActivity;

public class LazySwipeAdapter extends BaseAdapter implements Filterable {

	private Activity activity;
	public List<AxArticoloXCarrello> data;
	/**
	 * Rows currently shown; refers to the same list as data until publishResults replaces it with
	 * a filtered list.
	 */
	public List<AxArticoloXCarrello> dataFilter;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * Adapter positions treated as section headers, read by isEnabled, getItemViewType and
	 * getNextSectionPosition.
	 */
	ArrayList<Integer> mListSectionPos;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	/**
	 * Two view types, ordinary items and sections, so getViewTypeCount returns 2.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	public LazySwipeAdapter(Activity act,List<AxArticoloXCarrello> listaArticoli,ArrayList<Integer> listSectionPos) {
		activity = act;
		data = listaArticoli;
		dataFilter = data;
		mListSectionPos = listSectionPos;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		
		return  dataFilter.size();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
	
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Section positions can't be selected or clicked; any other position can.
		return !mListSectionPos.contains(position);
	}
	
	@Override
	public int getViewTypeCount() {

		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {

		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	public Object getItem(int position) {
		return dataFilter.get(position);
	}

	public long getItemId(int position) {
		// The id comes from the article's hashCode, so ids are only as distinct as those
		// hashCodes.
		return dataFilter.get(position).hashCode();
	}
	
	public int getCurrentSectionPosition(int position) {
		String listChar = dataFilter.get(position).toString().substring(0, 1).toUpperCase(Locale.getDefault());
		return dataFilter.indexOf(listChar);
	}
	
	public int getNextSectionPosition(int currentSectionPosition){
		// With mListSectionPos [0, 5, 9]: passing 5 gives 9, passing 9 (the last) gives 9 again,
		// and passing 3 (not a section) gives -1.
		int index = mListSectionPos.indexOf(currentSectionPosition);
		//case 1: section not in index
		if (index < 0) return -1;
		
		//case 2: section in index and not last section
		if ((index+1) < mListSectionPos.size()) {
			return mListSectionPos.get(index+1);
		}
		
		//case 3: section in index and last section
		return mListSectionPos.get(index);
	}

   	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
      	LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 	
             View view = vi.inflate(R.layout.itemmemo_swipe, parent, false);

			TextView tv_EliminaButton = (TextView) view.findViewById(R.id.itemmemo_tv_elimina);
			tv_EliminaButton.setText(CMLocalizedString.get("Elimina"));
       	 
	       	 View view_memo = view.findViewById(R.id.btnMemoElimina);
	   		
	       	 // Tapping the delete area casts the host to CartActivity and hands it this row's
	       	 // position.
	       	 view_memo.setOnClickListener(new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
		 				((CartActivity) activity).OnItemDelete(position);
					}
			});
	       	 
	       	 view_memo.setClickable(true);
	       	 view_memo.setFocusable(true);
	   				
	  		
	  		view_memo.setTag(new Integer(position));
		 
     
        final TextView text = (TextView) view.findViewById(R.id.tbMemoDes);
        final TextView text2 = (TextView) view.findViewById(R.id.tbMemoCodice);
        final ImageView image = (ImageView) view.findViewById(R.id.imageMemo);
 
     
        final AxArticoloXCarrello articoloXCarrello = dataFilter.get(position);
        
        // The quantity field writes back into the article only when the editor action fires; plain
        // typing is not stored.
        View ed = view.findViewById(R.id.tbMemoQta);
        	((EditText) ed ).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            	 @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            	 try {
        				textView.clearFocus();
            	 	// Non-numeric text throws NumberFormatException, which the empty catch
            	 	// swallows, leaving qta unchanged.
            	 	int qtaa = Integer.parseInt(textView.getText().toString());
            	 	// Zero or negative entries are rejected: the field is reset to the stored
            	 	// quantity, or to 1 if that is not positive; typing 0 with qta 3 shows 3
            	 	// again.
            	 	if (qtaa <= 0)
            	 	{
            	 		if (articoloXCarrello.qta > 0)
            	 			textView.setText(""+articoloXCarrello.qta);
            	 		else
            	 			textView.setText("1");
            	 	}
            	 	else
            	 		articoloXCarrello.qta = qtaa;

            	 		}catch (Exception e) {
            	 			
            	 		}
	        	 return true;
        }});
        
        ((EditText) ed).setText(""+articoloXCarrello.qta);
        
        // The description is shown only when it differs from nome, with HTML markup stripped
        // through Html.fromHtml; an exception here, such as from a null field, leaves the text
        // view as inflated.
        try{
        	final String des = articoloXCarrello.getDes().toString();
        	if(articoloXCarrello.nome.equals(des) == false)
        		text.setText(Html.fromHtml(articoloXCarrello.getDes()).toString());
        }catch (Exception e) {
        }
        
        
        //CASO PARTICOLARE!
        //se l'activity che ha chiamato la listview è ListaDettaglioCategoriaActivity visualizzo la Des e non
        //la descrizione del prodotto in carrello.
        if(activity instanceof ListaDettaglioCategoriaActivity)
        	text.setText(articoloXCarrello.des);
        
        // The code is drawn black when nomeCatalogo is "-1" or CMDownloadManager.isCatalogInLocale
        // returns a non-empty value, and light grey (192, 192, 192) otherwise.
        if(articoloXCarrello.nomeCatalogo.compareTo("-1")==0 || !CMUtils.isNullOrEmpty(CMDownloadManager.isCatalogInLocale(articoloXCarrello.nomeCatalogo)) )
        	text2.setTextColor(android.graphics.Color.rgb(0,0,0));
        else
        	text2.setTextColor(android.graphics.Color.rgb(192, 192, 192));
        	
        
        text2.setText(articoloXCarrello.nome);
        
        text.setFocusable(false);
        text2.setFocusable(false);
        
        
        // The image loads through AQuery with memory and file caching on; an empty URL or one
        // containing "null" hides the image view instead.
        if(!CMUtils.isNullOrEmpty(articoloXCarrello.urlImmagine) && !articoloXCarrello.urlImmagine.contains("null")) {

    		AQuery aq = new AQuery(image);
            
    		aq.image(articoloXCarrello.urlImmagine, true, true);
        }
        else {
        	image.setVisibility(View.GONE);
        }
                
        
		    // Each row gets its own SwipeDetector reporting to the host, which must implement
		    // ISwipeLister.
		    final SwipeDetector swipeDetector = new SwipeDetector((ISwipeLister) activity); 
		    
		    view.setOnTouchListener(swipeDetector);

    
        view.setOnClickListener(new View.OnClickListener() {
           // A click after a detected swipe is ignored because the same detector saw the gesture;
           // otherwise the row plays clicl_animation and the position goes to whichever of the
           // four activity types hosts the list, with no action for any other host.
           public void onClick(final View v) {
           	  // check for swipe

        	   if (swipeDetector.swipeDetected()){
        		  
        		  //{activity NON gestione questo comportamento}
        		   
        	   }
        	   else{
        		   
        		   
    			   v.startAnimation(AnimationUtils.loadAnimation(activity,R.anim.clicl_animation));
        		   // The row is disabled only while the synchronous OnItemClick call runs, then
        		   // enabled again.
        		   v.setEnabled(false);
        		   if(activity instanceof CartActivity)
	        		   ((CartActivity) activity).OnItemClick(position);
        		   else if(activity instanceof ListaDettaglioCategoriaActivity)
        			   ((ListaDettaglioCategoriaActivity) activity).OnItemClick(position);
        		   else if(activity instanceof ListaDettaglioMacroSettoriActivity)
        			   ((ListaDettaglioMacroSettoriActivity) activity).OnItemClick(position);
        		   else if(activity instanceof TOCRicercaMiniCatalogoActivity)
        			   ((TOCRicercaMiniCatalogoActivity) activity).OnItemClick(position);
        		   v.setEnabled(true);
        		   
        	   }
           }
        });

        return view;
    }
   	
	public Filter getFilter() {
		// An empty or null query restores the full list; otherwise items are kept whose nome
		// starts with the query, ignoring case.
		Filter filter = new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				FilterResults results = new FilterResults();
				if (charSequence == null || charSequence.length() == 0) {
					results.values = data;
					results.count = data.size();
				} else {
					List<AxArticoloXCarrello> filterResultsData = new ArrayList<AxArticoloXCarrello>();
					for (AxArticoloXCarrello data_item : data) {
						// Query "ab" keeps an article named "ABC12" but not one named "XAB".
						String textString = data_item.nome.toLowerCase();
						if (textString
								.startsWith(((String) (charSequence)).toLowerCase())) {
							filterResultsData.add(data_item);
						}
					}
					results.values = filterResultsData;
					results.count = filterResultsData.size();
				}
				return results;
			}
			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				
				// Swapping dataFilter and notifying redraws the list from the results; data itself
				// is never modified.
				dataFilter = (List<AxArticoloXCarrello>) filterResults.values;
				notifyDataSetChanged();
			}
		};
		return filter;
	}
		
}
