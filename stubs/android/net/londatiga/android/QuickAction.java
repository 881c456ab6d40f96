// Stand-in for the third-party QuickAction popup widget; written from this app's calls.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup list of actions anchored on a view, built in code: a PopupWindow holding a LinearLayout
 * of TextViews. A tap on an item calls the click listener, then dismisses the popup; every
 * dismissal calls the dismiss listener.
 */
public class QuickAction {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	public String tagString;

	private Context context;
	private PopupWindow window;
	private LinearLayout tracks;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;
	private View anchor;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	public QuickAction(Context context, int orientation) {
		this.context = context;
		tracks = new LinearLayout(context);
		tracks.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		window = new PopupWindow(tracks, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.rgb(81, 81, 81)));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null)
					dismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(final ActionItem action) {
		final int pos = actionItems.size();
		actionItems.add(action);

		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		TextView item = new TextView(context);
		item.setText(action.title);
		item.setTextColor(Color.WHITE);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(pad, pad, pad, pad);
		if (action.icon != null) {
			item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
			item.setCompoundDrawablePadding(pad);
		}
		if (action.background != null)
			item.setBackgroundDrawable(action.background);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos, action.actionId);
				window.dismiss();
			}
		});
		tracks.addView(item);
	}

	public ActionItem getActionItem(int index) {
		return actionItems.get(index);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	/** Shows the popup below the anchor. */
	public void show(View anchor) {
		this.anchor = anchor;
		window.showAsDropDown(anchor);
	}

	/** Shows the popup centred over the anchor. */
	public void showAlcentro(View anchor) {
		this.anchor = anchor;
		tracks.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int x = location[0] + (anchor.getWidth() - tracks.getMeasuredWidth()) / 2;
		int y = location[1] + (anchor.getHeight() - tracks.getMeasuredHeight()) / 2;
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/** The anchor given to the last show or showAlcentro. */
	public View getViewParent() {
		return anchor;
	}
}
