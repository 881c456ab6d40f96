// Stand-in for the third-party QuickAction popup widget (action item); written from this app's calls.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: id, title, optional icon and optional background.
 */
public class ActionItem {
	int actionId;
	String title;
	Drawable icon;
	Drawable background;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public void setBackGroundDrawable(Drawable background) {
		this.background = background;
	}
}
