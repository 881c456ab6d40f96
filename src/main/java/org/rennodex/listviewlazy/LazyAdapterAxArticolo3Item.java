/*
 * Adapts a list of AxArticolo items into product rows for a list or grid. Each row shows an image,
 * title, code, prices, a position badge and up to four icons. getView inflates or reuses a row,
 * reads flags from CMUtils to decide which price labels show, and loads images through AQuery.
 * Taps are sent to the hosting search-results activity unless the swipe detector saw a swipe.
 * getFilter swaps dataFilter for a subset of data whose nome starts with the typed text, and
 * getCount and getView then read only dataFilter.
 */
package org.rennodex.listviewlazy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.ArrayList;
import java.util.List;

import org.rennodex.multiligua.CMLocalizedString;
import org.rennodex.protocollo.AxArticolo;
import org.rennodex.protocollo.AxEntita;
import org.rennodex.protocollo.CMUtils;
import org.talvizo.lfcatalogue.R;
import org.talvizo.lfcatalogue.RisultatiRicercaActivity;
import org.talvizo.lfcatalogue.RisultatiRicercaGridViewActivity;

public class LazyAdapterAxArticolo3Item extends BaseAdapter implements Filterable
{
	private Activity activity;

	

	/**
	 * Row layout resource to inflate; -1 or any negative value selects
	 * risultati_ricerca_list_item_3item. It is read only when a new row is inflated, so rows that
	 * are reused keep the layout they were built with.
	 */
	public int idCellLayOut = -1;


	/**
	 * Static, so every construction of this adapter replaces the inflater that all instances
	 * share.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	public List<AxArticolo> data;
	/**
	 * The list actually displayed. It starts as the same instance as data and is replaced by each
	 * filter result, so positions passed to getView index into this list rather than into data.
	 */
	public List<AxArticolo> dataFilter;

	public LazyAdapterAxArticolo3Item(Activity a, List<AxArticolo> listaEntita )
	{
		// A null list is replaced by an empty one, so data and dataFilter are never null right
		// after construction.
		if (listaEntita == null)
			listaEntita = new ArrayList<AxArticolo>();
		activity = a;
		data = listaEntita;
		dataFilter=data;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount()
	{
		return (dataFilter == null)?0:dataFilter.size();
	}

	public Object getItem(int position)
	{
		// Returns the position itself, boxed, not the AxArticolo; the click handler reads the
		// article directly from dataFilter.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}



	public View getView(final int position, View convertView, final ViewGroup parent)
	{
		ViewGroup vi = (ViewGroup) convertView;

		// A recycled convertView keeps its old layout and old field values, so every label, colour
		// and visibility below is reassigned for each position.
		if (convertView == null)
		{
			if (idCellLayOut < 0)
			{
				vi = (ViewGroup) inflater.inflate(R.layout.risultati_ricerca_list_item_3item, null);

			}
			else
			{
				vi = (ViewGroup) inflater.inflate(idCellLayOut, null);
			}
		}

		//------------------ ITEM LEFT -------------------
		vi.setClickable(true);
		vi.setFocusable(true);
		// The row is tagged with its current position, overwriting the tag left by any earlier use
		// of a recycled row.
		vi.setTag(new Integer(position));
		
		LinearLayout layLeft = (LinearLayout) vi.findViewById(R.id.cellarticle_lay_left);
		TextView labelDomestico = (TextView) vi.findViewById(R.id.cellarticle_labeltipo_domestico);
		TextView labelTit1 = (TextView) vi.findViewById(R.id.cellartilce_labelTit1);
		TextView labelTitoloLeft1 = (TextView) vi.findViewById(R.id.cellartilce_labelTitoloLeft1);
		TextView labelTitoloRight1 = (TextView) vi.findViewById(R.id.cellartilce_labelTitoloRight1);
		TextView labelRight1 = (TextView) vi.findViewById(R.id.cellartilce_labelRight1);
		TextView labelPrezzo1 = (TextView) vi.findViewById(R.id.cellartilce_labelPrezzo1);
		
		TextView labelPrezzo1_barrata = (TextView) vi.findViewById(R.id.cellartilce_labelPrezzo0_1);
		TextView labelCod1 = (TextView) vi.findViewById(R.id.cellartilce_labelCod1);
		TextView labelPos1 = (TextView) vi.findViewById(R.id.labelPos1);

		ImageView image1 = (ImageView) vi.findViewById(R.id.cellartilce_image1);
		
		LinearLayout viewIcoContainer= (LinearLayout) vi.findViewById(R.id.cellartilce_imageViewContainer);
		

		labelTitoloLeft1.setText(CMLocalizedString.get("PREZZO",activity));
		labelTitoloRight1.setText(CMLocalizedString.get("SCONTO",activity));

		// The global CMUtils.choosenViewPrice flag hides the price, discount and crossed-out price
		// labels as INVISIBLE, so they keep their space and the row height stays the same.
		if(CMUtils.choosenViewPrice){
			labelRight1.setVisibility(ImageView.VISIBLE);
			labelTitoloRight1.setVisibility(ImageView.VISIBLE);
			labelPrezzo1.setVisibility(ImageView.VISIBLE);
			labelPrezzo1_barrata.setVisibility(ImageView.VISIBLE);
			labelTitoloLeft1.setVisibility(ImageView.VISIBLE);
		}
		else
		{
			labelRight1.setVisibility(ImageView.INVISIBLE);
			labelTitoloRight1.setVisibility(ImageView.INVISIBLE);
			labelPrezzo1.setVisibility(ImageView.INVISIBLE);
			labelPrezzo1_barrata.setVisibility(ImageView.INVISIBLE);
			labelTitoloLeft1.setVisibility(ImageView.INVISIBLE);
		}
		AxArticolo articolo1;
		// Positions beyond the filtered list fall to the else branch, which only blanks the text
		// labels.
		if (dataFilter.size() > position)
		{
			articolo1 = dataFilter.get(position);
			
			
			String urlImag1 = articolo1.img;
			// Any img that is null or does not start with "http" is ignored, and the URL becomes
			// the image base plus the article code plus ".jpg". For example, img "foto.jpg" is
			// replaced by base + getCodiceLF() + ".jpg".
			if (urlImag1 == null || !urlImag1.startsWith("http"))
				urlImag1 = CMUtils.GetURLImmagini() + articolo1.getCodiceLF() + ".jpg";
			
			// AQuery loads the image with memory and file caching on and shows the
			// cellartilce_progress_left view while it loads.
			if (articolo1 != null && urlImag1 != null)
				new AQuery(vi)
							.id(image1)
							.progress(R.id.cellartilce_progress_left)
							.image(urlImag1, true, true, 0, 0, new BitmapAjaxCallback()
							{
								@Override
								public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
	
									// A failed or empty download leaves bm null, and the
									// placeholder no_image drawable is shown in its place.
									if (bm == null)
										iv.setImageResource(R.drawable.no_image);
									else
										iv.setImageBitmap(bm);
								}
							});

			// A new SwipeDetector is made for each bind, so the host activity must implement
			// ISwipeLister or this cast throws.
			final SwipeDetector swipeDetector = new SwipeDetector((ISwipeLister) activity);
			layLeft.setOnTouchListener(swipeDetector);
			final AxArticolo finalArticolo1 = articolo1;
			layLeft.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A touch that the detector classed as a swipe does not count as a tap.
					if(!swipeDetector.swipeDetected())
					{
						parent.setEnabled(false);
						v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.clicl_animation));
						
						
						v.setEnabled(false);
						// The position is checked again at tap time because dataFilter may have
						// been replaced by a filter since the row was bound.
						if (position < dataFilter.size())
						{
							
							// Dispatch compares exact classes, so a subclass of either results
							// activity receives no callback.
							if ( activity.getClass() == RisultatiRicercaActivity.class)
							{
								((RisultatiRicercaActivity) activity).OnItemClick(finalArticolo1);
							}
							if ( activity.getClass() == RisultatiRicercaGridViewActivity.class)
							{
								((RisultatiRicercaGridViewActivity) activity).OnItemClick(finalArticolo1);
							}
						}
						// Only the tapped view is re-enabled here; parent stays disabled after
						// this handler returns.
						v.setEnabled(true);
					}
				}

			});

			// Black is set first so that a recycled row never keeps a previous colour. FLAFC0 "C"
			// gives blue, "F" gives red, and any other value stays black.
			labelTit1.setTextColor(Color.BLACK);
			if ("C".equals(articolo1.FLAFC0))
			{
				labelTit1.setTextColor(Color.parseColor("#007aff"));
			}
			else
			if ("F".equals(articolo1.FLAFC0))
			{
				labelTit1.setTextColor(Color.RED);
			}
			else
			if ("0".equals(articolo1.FLAFC0))
			{
				labelTit1.setTextColor(Color.BLACK);
			}

			labelRight1.setText(articolo1.bonus);
			labelCod1.setText(articolo1.nome);
			// The localized "Domestico" label shows in upper case only when indicazioneOrigine is
			// exactly "D". Null, empty or any other value hides it.
			if (!CMUtils.isNullOrEmpty(articolo1.indicazioneOrigine)){
				if(articolo1.indicazioneOrigine.equals("D")){
					labelDomestico.setText(CMLocalizedString.get("Domestico",activity).toUpperCase());
					labelDomestico.setVisibility(TextView.VISIBLE);
				}
				else{
					labelDomestico.setVisibility(TextView.INVISIBLE);
				}
			}
			else{
				labelDomestico.setVisibility(TextView.INVISIBLE);
			}
			labelTit1.setText(articolo1.des);
			labelPrezzo1.setText(articolo1.price);
			// When prices are visible, the crossed-out gross price shows only if prezzolordo is
			// non-empty and otherwise is GONE. When prices are hidden it stays INVISIBLE from the
			// block above.
			if(CMUtils.choosenViewPrice){
				if (!CMUtils.isNullOrEmpty(articolo1.prezzolordo))
				{
					labelPrezzo1_barrata.setText(articolo1.prezzolordo.toString());
					labelPrezzo1_barrata.setVisibility(TextView.VISIBLE);

				}
				else
				{
					labelPrezzo1_barrata.setVisibility(TextView.GONE);
				}
			}
			
			int pos1 = 0;
			try
			{
				// A null or non-numeric pos throws, and the exception is swallowed so pos1 stays
				// 0. "3" shows the badge "3", while "0", "-1" or "abc" hide it.
				pos1 = Integer.parseInt(articolo1.pos);
			}
			catch (Exception e)
			{
			}
			if (pos1 > 0)
			{
				labelPos1.setVisibility(TextView.VISIBLE);
				labelPos1.setText(articolo1.pos);
			}
			else
			{
				labelPos1.setVisibility(TextView.GONE);
			}
			//insersici le immagne nel controall delle icone
			if(viewIcoContainer!=null)
			{
				// The icon strip shows only when icone is non-empty. Otherwise the strip is
				// collapsed and its ImageViews are left as they were.
				if(!CMUtils.isNullOrEmpty(articolo1.icone))
				{
					viewIcoContainer.setVisibility(View.VISIBLE);
					GetViewIcone(articolo1.icone,viewIcoContainer,true,vi);
				}
				else {
					viewIcoContainer.setVisibility(View.GONE);
					
				}
					
			}
			
		}
		else
		{
			// Only the text is cleared; image, colours, listeners and visibilities keep whatever
			// the recycled row last held.
			labelRight1.setText("");
			labelCod1.setText("");
			labelTit1.setText("");
			labelPrezzo1.setText("");
			labelRight1.setText("");
		}



		return vi;
	}

	public void hideRightCell(ViewGroup vi, TextView labelTit2, TextView labelTitoloLeft2, TextView labelTitoloRight2,
			TextView labelRight2, TextView labelPrezzo2, TextView labelCod2)
	{
	}

	
	/**
	 * Splits a comma-separated list of icon codes and fills the four icon ImageViews of cell in
	 * order, using the "_1_" ids when isLeftContaneir is true and the "_2_" ids otherwise. Each
	 * code loads from the image base URL plus code + ".png" with a network fade-in and no progress
	 * view. For example, "a,b" shows a.png and b.png in slots 1 and 2 and hides slots 3 and 4;
	 * codes past the fourth are ignored.
	 */
	public static void GetViewIcone(String icone,LinearLayout viewIcoContainer,Boolean isLeftContaneir,ViewGroup cell)
	{
		int idImageView;
		if(!CMUtils.isNullOrEmpty(icone))
		{
			String [] arrayIcone = icone.split(",");
			
			if (arrayIcone.length==0)
				return;
			int indice = 0;
			for (int i = 0; i < 4; i++)
			{
				icone = null;

				// Slots with no matching code keep icone null, and the else branch below hides
				// them.
				if(arrayIcone.length>i)
					icone = arrayIcone[i];
				idImageView = 0;
				if(indice>4)
					break;

				if(isLeftContaneir)
				{
					switch (indice)
					{
					case 0:
						idImageView = R.id.cellartilce_ico_1_1;
						break;
					case 1:
						idImageView = R.id.cellartilce_ico_1_2;
						break;
					case 2:
						idImageView = R.id.cellartilce_ico_1_3;
						break;
					case 3:
						idImageView = R.id.cellartilce_ico_1_4;
						break;
					case 4:
						idImageView = R.id.cellartilce_ico_1_5;
						break;
					}

				}
				else
				{
					switch (indice)
					{
					case 0:
						idImageView = R.id.cellartilce_ico_2_1;
						break;
					case 1:
						idImageView = R.id.cellartilce_ico_2_2;
						break;
					case 2:
						idImageView = R.id.cellartilce_ico_2_3;
						break;
					case 3:
						idImageView = R.id.cellartilce_ico_2_4;
						break;
					case 4:
						idImageView = R.id.cellartilce_ico_2_5;
						break;
					}

				}
				
				ImageView image1 = (ImageView) cell.findViewById(idImageView);
				
				if (idImageView > 0 && icone != null)
				{
					String urlImag1 = CMUtils.GetURLImmagini() + icone + ".png";
					image1.setVisibility(ImageView.VISIBLE);
					new AQuery(cell)
							.id(idImageView)
																.image(urlImag1,
																		true, true, 0, 0, null,AQuery.FADE_IN_NETWORK); // non mostra la progress
				}
				else
				{
					image1.setVisibility(ImageView.GONE);
				}
				indice++;
			}
		}
	}

	@Override
	public Filter getFilter()
	{
		Filter filter = new Filter()
		{
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence charSequence, FilterResults filterResults)
			{
				// Runs on the UI thread after performFiltering, so the swap of dataFilter and the
				// refresh happen together.
				dataFilter = (List<AxArticolo>) filterResults.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence charSequence)
			{

				FilterResults results = new FilterResults();
				// An empty or null constraint restores the full data list itself, not a copy.
				if (charSequence == null || charSequence.length() == 0)
				{
					results.values = data;
					results.count = data.size();
				}
				else
				{
					List<AxEntita> filterResultsData = new ArrayList<AxEntita>();
					// The case-insensitive prefix match is on nome, and the constraint is cast to
					// String. Iterating data as AxEntita compiles because AxArticolo is assignable
					// to AxEntita, and the unchecked cast in publishResults turns the list back
					// into AxArticolo.
					for (AxEntita data_item : data)
					{
						if (data_item.nome.toLowerCase().startsWith(((String) charSequence).toLowerCase()))
						{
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
