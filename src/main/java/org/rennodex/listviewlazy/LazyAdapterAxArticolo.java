/*
 * Shows a list of articles two per row, filling each row's left and right half from consecutive
 * entries of dataFilter. getView binds text, colours, badges, icon strips and remotely loaded
 * images through AQuery, and gives each half a swipe-aware click that passes its article to the
 * hosting activity. The filter builds a list of entries whose name starts with the query and swaps
 * it into dataFilter, which getCount and getView read; data remains the unfiltered source. The
 * hosting activity must be both an ISwipeLister and a RisultatiRicercaActivity, because getView
 * casts it to each.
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
import android.widget.RelativeLayout;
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

public class LazyAdapterAxArticolo extends BaseAdapter implements Filterable {

	private Activity activity;
	/**
	 * Unfiltered source list; performFiltering always searches this one, so earlier filters never
	 * narrow later ones.
	 */
	public List<AxArticolo> data;
	/**
	 * List actually displayed; it starts as the same object as data and is replaced whenever a
	 * filter result is published.
	 */
	public List<AxArticolo> dataFilter;
	/**
	 * Static, so it is shared by every adapter instance; each constructor overwrites it with the
	 * inflater of its own activity.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;

	public LazyAdapterAxArticolo(Activity a, List<AxArticolo> listaEntita) {

		// A null list becomes an empty one, so getCount and filtering can call size() and iterate
		// without null checks.
		if (listaEntita == null) {
			listaEntita = new ArrayList<AxArticolo>();
		}

		activity = a;
		data = listaEntita;
		dataFilter = data;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	// Two articles per row.
	public int getCount() {
		// Rows are half the article count rounded up: 5 articles give 5/2+1 = 3 rows, the last
		// holding only a left article, while 4 give 2.
		if (dataFilter.size() == 0)
			return 0;

		else if (dataFilter.size() % 2 != 0)
			return dataFilter.size() / 2 + 1;
		else
			return dataFilter.size() / 2;
	}

	/**
	 * Returns the row index rather than an article; the articles of row p are dataFilter entries
	 * p*2 and p*2+1.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Recycled rows keep whatever an earlier binding set, so the code below resets each view
		// it relies on for both filled and empty halves.
		ViewGroup cell = (ViewGroup) convertView;
		if (convertView == null) {
			cell = (ViewGroup) inflater.inflate(
					R.layout.risultati_ricerca_list_item, null);
		}
		cell.setClickable(true);
		cell.setFocusable(true);
		cell.setTag(new Integer(position));

		LinearLayout layLeft = (LinearLayout) cell
				.findViewById(R.id.cellarticle_lay_left);
		LinearLayout layRight = (LinearLayout) cell
				.findViewById(R.id.cellarticle_lay_right);

		RelativeLayout layPrezziContainer = (RelativeLayout) cell
				.findViewById(R.id.risultati_ricerca_container_prezzi);
		// A global flag in CMUtils decides price visibility; INVISIBLE keeps the block's space, so
		// row height does not change with the setting.
		if (CMUtils.choosenViewPrice == true)
			layPrezziContainer.setVisibility(View.VISIBLE);

		else
			layPrezziContainer.setVisibility(View.INVISIBLE);

		TextView labelDomestico1 = (TextView) cell
				.findViewById(R.id.cellarticle_labeltipo_domestico1);
		TextView labelDomestico2 = (TextView) cell
				.findViewById(R.id.cellarticle_labeltipo_domestico2);

		TextView labelTit1 = (TextView) cell
				.findViewById(R.id.cellartilce_labelTit1);
		TextView labelTit2 = (TextView) cell
				.findViewById(R.id.cellartilce_labelTit2);
		TextView labelTitoloLeft1 = (TextView) cell
				.findViewById(R.id.cellartilce_labelTitoloLeft1);
		TextView labelTitoloLeft2 = (TextView) cell
				.findViewById(R.id.cellartilce_labelTitoloLeft2);
		TextView labelTitoloRight1 = (TextView) cell
				.findViewById(R.id.cellartilce_labelTitoloRight1);
		TextView labelTitoloRight2 = (TextView) cell
				.findViewById(R.id.cellartilce_labelTitoloRight2);

		TextView labelRight1 = (TextView) cell
				.findViewById(R.id.cellartilce_labelRight1);
		TextView labelRight2 = (TextView) cell
				.findViewById(R.id.cellartilce_labelRight2);

		TextView labelPrezzo1 = (TextView) cell
				.findViewById(R.id.cellartilce_labelPrezzo1);
		TextView labelPrezzo2 = (TextView) cell
				.findViewById(R.id.cellartilce_labelPrezzo2);

		TextView labelPrezzoLordo1 = (TextView) cell
				.findViewById(R.id.cellartilce_labelPrezzo0_1);
		TextView labelPrezzoLordo2 = (TextView) cell
				.findViewById(R.id.cellartilce_labelPrezzo0_2);

		TextView labelCod1 = (TextView) cell
				.findViewById(R.id.cellartilce_labelCod1);
		TextView labelCod2 = (TextView) cell
				.findViewById(R.id.cellartilce_labelCod2);

		TextView labelPos1 = (TextView) cell.findViewById(R.id.labelPos1);
		TextView labelPos2 = (TextView) cell.findViewById(R.id.labelPos2);
		ImageView image1 = (ImageView) cell
				.findViewById(R.id.cellartilce_image1);
		ImageView image2 = (ImageView) cell
				.findViewById(R.id.cellartilce_image2);

		LinearLayout viewIcoContainer = (LinearLayout) cell
				.findViewById(R.id.cellartilce_imageViewContainer);
		LinearLayout viewIcoContainer2 = (LinearLayout) cell
				.findViewById(R.id.cellartilce_imageViewContainer2);
		RelativeLayout viewIcoContainerLabel2 = (RelativeLayout) cell
				.findViewById(R.id.cellarti_prezzoContainer2);

		viewIcoContainerLabel2.setVisibility(View.VISIBLE);

		labelTitoloLeft1.setText(CMLocalizedString.get("PREZZO", activity));
		labelTitoloLeft2.setText(CMLocalizedString.get("PREZZO", activity));

		labelTitoloRight1.setText(CMLocalizedString.get("SCONTO", activity));
		labelTitoloRight2.setText(CMLocalizedString.get("SCONTO", activity));

		String urlImag1, urlImag2;
		urlImag1 = urlImag2 = "";

		// The right image is made visible again because hideRightCell sets it INVISIBLE when a row
		// has no right article.
		View v = cell.findViewById(R.id.cellartilce_image2);
		v.setVisibility(View.VISIBLE);

		final AxArticolo articolo1, articolo2;

		// Index into dataFilter of the half being bound, e.g. row 2 uses 4 for the left article
		// and 5 for the right.
		int indice = -1;
		// Articolo a sinistra
		if (dataFilter.size() > position * 2) {
			// For any position below getCount a left article exists, since 2*position < size
			// whenever position < ceil(size/2).
			indice = position * 2;
			articolo1 = dataFilter.get(indice);
			urlImag1 = articolo1.img;

			// Without an absolute http URL, the image address becomes the image base URL, the
			// article code and ".jpg".
			if (urlImag1 == null || !urlImag1.startsWith("http"))
				urlImag1 = CMUtils.GetURLImmagini() + articolo1.getCodiceLF()
						+ ".jpg";

			if (articolo1 != null && urlImag1 != null) {
				AQuery aq = new AQuery(cell);
				// Loads into image1 while showing the left progress view. The true flags enable
				// AQuery's memory and file caches. The callback shows the no_image drawable when
				// the bitmap comes back null.
				aq.id(image1)
						.progress(R.id.cellartilce_progress_left)
						.image(urlImag1, true, true, 0, 0,
								new BitmapAjaxCallback() {
									@Override
									public void callback(String url,
											ImageView iv, Bitmap bm,
											AjaxStatus status) {
										if (bm == null)
											iv.setImageResource(R.drawable.no_image);
										else
											iv.setImageBitmap(bm);
									}
								});
			}
			// One detector serves both as touch listener and as the state read in onClick, so a
			// touch that ended as a swipe is not also handled as a click; swipes are reported to
			// the activity.
			final SwipeDetector swipeDetector = new SwipeDetector(
					(ISwipeLister) activity);
			layLeft.setOnTouchListener(swipeDetector);
			layLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!swipeDetector.swipeDetected()) {
						// Disables the whole list and the left half while the click animation
						// starts; the half is re-enabled as soon as OnItemClick returns, but the
						// list is left disabled here.
						parent.setEnabled(false);
						v.startAnimation(AnimationUtils.loadAnimation(activity,
								R.anim.clicl_animation));
						v.setEnabled(false);

						// Checked again at click time because a filter may have replaced
						// dataFilter since this row was bound.
						if (position * 2 < dataFilter.size()) {
							((RisultatiRicercaActivity) activity)
									.OnItemClick(articolo1);
						}
						v.setEnabled(true);
					}
				}
			});

			// The colour is reset to black first so a recycled row does not keep blue or red: "C"
			// gives blue, "F" gives red, anything else leaves black.
			labelTit1.setTextColor(Color.BLACK);

			if ("C".equals(articolo1.FLAFC0))
				labelTit1.setTextColor(Color.BLUE);

			else if ("F".equals(articolo1.FLAFC0))
				labelTit1.setTextColor(Color.RED);

			else if ("0".equals(articolo1.FLAFC0))
				labelTit1.setTextColor(Color.BLACK);

			labelRight1.setText(articolo1.bonus);
			labelCod1.setText(articolo1.nome);

			// The origin badge shows only for code "D", as the localized word in upper case;
			// INVISIBLE otherwise keeps the layout fixed.
			if (!CMUtils.isNullOrEmpty(articolo1.indicazioneOrigine)) {
				if (articolo1.indicazioneOrigine.equals("D")) {
					labelDomestico1.setText(CMLocalizedString.get("Domestico",
							activity).toUpperCase());
					labelDomestico1.setVisibility(View.VISIBLE);
				} else {
					labelDomestico1.setVisibility(View.INVISIBLE);
				}
			} else {
				labelDomestico1.setVisibility(View.INVISIBLE);
			}

			labelTit1.setText(articolo1.des);
			labelPrezzo1.setText(articolo1.price);

			// Gross price appears only when present; GONE removes its space entirely.
			if (!CMUtils.isNullOrEmpty(articolo1.prezzolordo)) {
				labelPrezzoLordo1.setText(articolo1.prezzolordo.toString());
				labelPrezzoLordo1.setVisibility(View.VISIBLE);
			} else {
				labelPrezzoLordo1.setVisibility(View.GONE);
			}

			// Lenient parse: a null or non-numeric pos stays 0. Only positive values show the
			// badge, so "3" shows it while "0" or "x" hide it.
			int pos1 = 0;
			try {
				pos1 = Integer.parseInt(articolo1.pos);
			} catch (Exception ex) {
			}

			if (pos1 > 0) {
				labelPos1.setVisibility(View.VISIBLE);
				labelPos1.setText(articolo1.pos);
			} else {
				labelPos1.setVisibility(View.GONE);
			}

			// Icone
			if (viewIcoContainer != null) {
				if (!CMUtils.isNullOrEmpty(articolo1.icone)) {
					viewIcoContainer.setVisibility(View.VISIBLE);
					GetViewIcone(articolo1.icone, viewIcoContainer, true, cell);
				} else {
					viewIcoContainer.setVisibility(View.GONE);
				}
			}

		} else {
			// Only text labels are cleared here.
			labelRight1.setText("");
			labelCod1.setText("");
			labelTit1.setText("");
			labelPrezzo1.setText("");
			labelRight1.setText("");
		}

		// Articolo a destra
		if (dataFilter.size() > position * 2 + 1) {
			// A right article exists only with more than position*2+1 entries; row 2 of a
			// 5-article list has none and goes to hideRightCell.
			indice = position * 2 + 1;
			articolo2 = dataFilter.get(indice);
			urlImag2 = articolo2.img;

			if (urlImag2 == null || !urlImag2.startsWith("http"))
				urlImag2 = CMUtils.GetURLImmagini() + articolo2.getCodiceLF()
						+ ".jpg";

			if (articolo2 != null) {
				AQuery aq = new AQuery(cell);

				// Shown explicitly because hideRightCell leaves the right progress view INVISIBLE
				// on rows that are later recycled.
				View progressRight = cell
						.findViewById(R.id.cellartilce_progress_right);
				progressRight.setVisibility(View.VISIBLE);
				aq.id(image2)
						.progress(R.id.cellartilce_progress_right)
						.image(urlImag2, true, true, 0, 0,
								new BitmapAjaxCallback() {
									@Override
									public void callback(String url,
											ImageView iv, Bitmap bm,
											AjaxStatus status) {
										if (bm == null)
											iv.setImageResource(R.drawable.no_image);
										else
											iv.setImageBitmap(bm);
									}
								});

				final SwipeDetector swipeDetector = new SwipeDetector(
						(ISwipeLister) activity);
				layRight.setOnTouchListener(swipeDetector);
				layRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!swipeDetector.swipeDetected()) {
							// Unlike the left half, this click plays no animation and leaves the
							// parent list enabled.
							v.setEnabled(false);
							if (position * 2 < dataFilter.size()) {
								((RisultatiRicercaActivity) activity)
										.OnItemClick(articolo2);
							}
							v.setEnabled(true);
						}
					}
				});

				// Same lenient parse as the left half; failures leave 0 and hide the badge.
				int pos2 = 0;
				try {
					pos2 = Integer.parseInt(articolo2.pos);
				} catch (Exception ex) {
				}

				// Same colour reset and flag mapping as the left title.
				labelTit2.setTextColor(Color.BLACK);

				if ("C".equals(articolo2.FLAFC0))
					labelTit2.setTextColor(Color.BLUE);

				else if ("F".equals(articolo2.FLAFC0))
					labelTit2.setTextColor(Color.RED);

				else if ("0".equals(articolo2.FLAFC0))
					labelTit2.setTextColor(Color.BLACK);

				labelRight2.setText(articolo2.bonus);
				labelCod2.setText(articolo2.nome);

				if (!CMUtils.isNullOrEmpty(articolo2.indicazioneOrigine)) {
					if (articolo2.indicazioneOrigine.equals("D")) {
						labelDomestico2.setText(CMLocalizedString.get("Domestico",
								activity).toUpperCase());
						labelDomestico2.setVisibility(View.VISIBLE);
					} else {
						labelDomestico2.setVisibility(View.INVISIBLE);
					}
				} else {
					labelDomestico2.setVisibility(View.INVISIBLE);
				}

				labelTit2.setText(articolo2.des);
				labelPrezzo2.setText(articolo2.price);

				if (!CMUtils.isNullOrEmpty(articolo2.prezzolordo)) {
					labelPrezzoLordo2.setText(articolo2.prezzolordo.toString());
					labelPrezzoLordo2.setVisibility(View.VISIBLE);
				} else {
					labelPrezzoLordo2.setVisibility(View.GONE);
				}

				if (pos2 > 0) {
					labelPos2.setVisibility(View.VISIBLE);
					labelPos2.setText(articolo2.pos);
				} else {
					labelPos2.setVisibility(View.GONE);
				}

				// Icone
				if (viewIcoContainer2 != null) {
					if (!CMUtils.isNullOrEmpty(articolo2.icone)) {
						viewIcoContainer2.setVisibility(View.VISIBLE);
						GetViewIcone(articolo2.icone, viewIcoContainer2, false,
								cell);
					} else {
						viewIcoContainer2.setVisibility(View.GONE);
					}
				}
			} else {
				// A null entry in dataFilter is treated like a missing right article.
				hideRightCell(cell, labelTit2, labelTitoloLeft2,
						labelTitoloRight2, labelRight2, labelPrezzo2, labelCod2);
			}
		} else {
			hideRightCell(cell, labelTit2, labelTitoloLeft2,
					labelTitoloRight2, labelRight2, labelPrezzo2, labelCod2);
		}

		return cell;
	}

	// Nasconde le info del prodotto di destra.
	public void hideRightCell(ViewGroup cell, TextView labelTit2,
			TextView labelTitoloLeft2, TextView labelTitoloRight2,
			TextView labelRight2, TextView labelPrezzo2, TextView labelCod2) {
		// Blanks the right-half texts and hides its image, icons, progress and badges. Every
		// visibility change made here is undone by getView the next time this recycled row gets a
		// right article.
		labelRight2.setText("");
		labelCod2.setText("");
		labelTit2.setText("");
		labelPrezzo2.setText("");
		labelRight2.setText("");
		labelTitoloLeft2.setText("");
		labelTitoloRight2.setText("");
		LinearLayout layRight = (LinearLayout) cell
				.findViewById(R.id.cellarticle_lay_right);
		// Removing the listener stops a click on the empty half from opening anything.
		layRight.setOnClickListener(null);

		View v = cell.findViewById(R.id.cellartilce_progress_right);
		v.setVisibility(View.INVISIBLE);
		cell.findViewById(R.id.cellartilce_imageViewContainer2)
				.setVisibility(View.INVISIBLE);
		cell.findViewById(R.id.cellartilce_progress_right)
				.setVisibility(View.INVISIBLE);
		cell.findViewById(R.id.cellartilce_image2)
				.setVisibility(View.INVISIBLE);
		TextView labelPos2 = (TextView) cell.findViewById(R.id.labelPos2);
		labelPos2.setVisibility(View.INVISIBLE);
		cell.findViewById(R.id.cellarticle_labeltipo_domestico2)
				.setVisibility(View.INVISIBLE);
		cell.findViewById(R.id.cellartilce_labelPrezzo0_2)
				.setVisibility(View.GONE);
		// Kept VISIBLE, as getView sets it, so the empty price area still takes its space.
		cell.findViewById(R.id.cellarti_prezzoContainer2)
				.setVisibility(View.VISIBLE);

	}

	/**
	 * Splits the comma-separated icon codes and walks the first four icon slots of one half. Slot
	 * i shows code i, loaded from the image base URL plus the code and ".png"; slots beyond the
	 * number of codes are set GONE. For example, "a,b" fills slots 1 and 2 and hides 3 and 4.
	 */
	public static void GetViewIcone(String icone, LinearLayout viewIcoContainer,
			Boolean isLeftContaneir, ViewGroup cell) {
		if (!CMUtils.isNullOrEmpty(icone)) {
			String[] arrayIcone = icone.split(",");
			// split drops trailing empty strings, so an input such as "," yields an empty array
			// and returns with the slots untouched.
			if (arrayIcone.length == 0)
				return;

			int indice = 0;

			for (int i = 0; i < 4; i++) {

				String icourl = null;
				if (arrayIcone.length > i) {
					icourl = arrayIcone[i];
				}

				if (indice > 4)
					return;

				ImageView image1 = null;
				int idImageView = 0;

				// Picks the ico_1_* ids for the left half and the ico_2_* ids for the right.
				if (isLeftContaneir) {
					switch (indice) {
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
				} else {

					switch (indice) {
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

				image1 = (ImageView) cell.findViewById(idImageView);

				// A slot gets an image only when an id was chosen and a code exists for it;
				// otherwise it is hidden.
				if (idImageView > 0 && icourl != null) {
					String urlImag1 = CMUtils.GetURLImmagini() + icourl
							+ ".png";

					AQuery aq = new AQuery(cell);
					image1.setVisibility(View.VISIBLE);
					// Uses the same caching flags as the article images, with no callback;
					// FADE_IN_NETWORK fades in only images fetched over the network.
					aq.id(idImageView)
							.image(urlImag1, true, true, 0, 0, null, AQuery.FADE_IN_NETWORK);
				} else {
					image1.setVisibility(View.GONE);
				}
				indice++;
			}
		}
	}

	@Override
	public Filter getFilter() {
		// Android runs performFiltering on a worker thread and publishResults on the UI thread, so
		// dataFilter changes only on the UI thread.
		Filter filter = new Filter() {
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence charSequence,
					FilterResults filterResults) {
				// Either data itself or a new list; notifyDataSetChanged makes the list ask
				// getCount and getView again.
				dataFilter = (List<AxArticolo>) filterResults.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence charSequence) {
				FilterResults results = new FilterResults();

				// A null or empty query restores the full list by reference rather than as a copy.
				if (charSequence == null || charSequence.length() == 0) {
					results.values = data;
					results.count = data.size();
				} else {
					// Items are gathered as AxEntita, the type data is iterated as, then published
					// and cast back to a List<AxArticolo>.
					List<AxEntita> filterResultsData = new ArrayList<AxEntita>();

					for (AxEntita data_item : data) {

						// Case-insensitive prefix match on nome: the query "ab" keeps "Abete" and
						// drops "Tabella".
						if (data_item.nome.toLowerCase().startsWith(
								((String) charSequence).toLowerCase())) {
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
