/*
 * Adapts a list of AxEntita entries into search-list rows that show a single title line. getView
 * formats each title from des and chooses a plain or tinted background, depending on whether the
 * list holds categories. Taps not taken as swipes go to the hosting search activity together with
 * the position and the current filtered list. getFilter narrows dataFilter to entries whose des
 * starts with the typed text.
 */
package org.rennodex.listviewlazy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.rennodex.protocollo.AxEntita;
import org.rennodex.protocollo.CMUtils;
import org.talvizo.lfcatalogue.ModaliRicercaEsplosiActivity;
import org.talvizo.lfcatalogue.R;
import org.talvizo.lfcatalogue.RicercaActivity;

public class LazyAdapterAxEntita extends BaseAdapter implements Filterable {

	private Activity activity;

	/**
	 * Switches the background rule in getView between category lists and plain lists. It is public
	 * so callers can set it after construction.
	 */
	public Boolean isListidCategoria=false;
	
	
	
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	
	
	
	public List <AxEntita> data;
	public List <AxEntita> dataFilter;
	
	
	public LazyAdapterAxEntita (Activity a,List <AxEntita>  listaEntita) {
		if (listaEntita == null)
			listaEntita = new ArrayList<AxEntita>();
		isListidCategoria = false;
		
		
		activity = a;
		data=listaEntita;
		dataFilter=data;
		
	
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return dataFilter.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	


	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewGroup vi = (ViewGroup) convertView;
        // Recycled rows are fully re-bound below, including a new swipe detector and click
        // listener.
        if(convertView==null)
            vi = (ViewGroup) inflater.inflate(R.layout.ricerca_list_item, null);
	            
		vi.setClickable(true);  
		vi.setFocusable(true);
	    vi.setTag(new Integer(position));
	    // The host activity must implement ISwipeLister, or this cast throws.
	    final SwipeDetector swipeDetector = new SwipeDetector((ISwipeLister) activity);
		vi.setOnTouchListener(swipeDetector);
		
		vi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!swipeDetector.swipeDetected()){
					parent.setEnabled(false);
					v.setEnabled(false);
					// Passes dataFilter so the activity resolves position against the same
					// filtered list the row was drawn from; neither parent nor v is re-enabled
					// here.
					if(LazyAdapterAxEntita.this.activity instanceof RicercaActivity)
						((RicercaActivity)LazyAdapterAxEntita.this.activity).OnItemClick(position, dataFilter);
					else if(activity instanceof ModaliRicercaEsplosiActivity)
						((ModaliRicercaEsplosiActivity)LazyAdapterAxEntita.this.activity).OnItemClick(position, dataFilter);
	
				}
			}
		});  

	    

	    
		TextView text=(TextView)vi.findViewById(R.id.ricerca_list_item_title); 
		TextView subTex=(TextView)vi.findViewById(R.id.ricerca_list_item_sub_title);
		
		
		
		
		AxEntita articolo=dataFilter.get( position );
		

		
		String TAB_FORMATTAZIONE = "   ";
		
		String titolo = articolo.des;
		// A path such as "Auto » Freni" is shown from the separator onward with three leading
		// spaces, giving "    » Freni". This leading whitespace is what later marks the row as
		// indented.
		if(articolo.des.contains(" » ")){
			titolo = TAB_FORMATTAZIONE + articolo.des.substring(articolo.des.indexOf(" » "));
		}
		
		try
		{
			// Keeps the text before the first "|", so "Freni|12" shows "Freni". A title made only
			// of pipes splits to an empty array, and the catch keeps it unsplit.
			titolo = titolo.split("\\|")[0];
		}
		catch (Exception ex)
		{
		}
		

		
		text.setText(titolo);
		
		// A row is plain and transparent in category mode when idCat >= 0 and nome is not blank.
		// Outside category mode it is plain when the title is empty or does not start with
		// whitespace, which means that only indented " » " titles get the tinted branch.
		if (	(	    this.isListidCategoria 
					&& 
						( articolo.idCat >=0 
							&&  !CMUtils.isNullOrEmptyOrWhiteSpace(articolo.nome)))
				
			|| 
				(!this.isListidCategoria && (titolo.isEmpty() || !Character.isWhitespace(titolo.charAt(0)))
		)
		)
		{
			subTex.setVisibility(View.GONE);
			vi.setBackgroundColor(Color.TRANSPARENT);
			
			if (isListidCategoria)
			{
				subTex.setText(" " + titolo);
			}
		}
		else if (!titolo.isEmpty())
		{
			// A non-empty title in a row that is not plain gets the translucent white background.
			// An empty one keeps whatever background the recycled row had.
			subTex.setVisibility(View.GONE);
			vi.setBackgroundColor(Color.parseColor("#55FFFFFF"));
			
		}
	    
	    
        return vi;
	}
	
	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {
			 @SuppressWarnings("unchecked")
				@Override
		        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
				 dataFilter = (List <AxEntita>) filterResults.values;
		            notifyDataSetChanged();
		        }


		        @Override
		        protected FilterResults performFiltering(CharSequence charSequence) {


		            FilterResults results = new FilterResults();
		            // An empty or null constraint restores data itself. Otherwise entries are kept
		            // when des starts with the constraint, ignoring case, and the constraint is
		            // cast to String.
		            if (charSequence == null || charSequence.length() == 0) {

		                results.values = data;
		                results.count = data.size();

		            } else {
		                List <AxEntita> filterResultsData = new ArrayList <AxEntita>();

		                for (AxEntita data_item : data) {
		                    if (data_item.des.toLowerCase().startsWith(((String) charSequence).toLowerCase())) {
		                        filterResultsData.add(data_item);
		                    }
		                }

		                results.values = filterResultsData;
		                results.count = filterResultsData.size();

		            }
		            return results;

		        }

		};

		return filter;
		
	}
	
	
}
