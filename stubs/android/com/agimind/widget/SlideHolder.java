// Stand-in for the third-party SlideHolder side-menu widget; written from this app's calls.
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Child 0 is the side menu, child 1 the content. The menu stays GONE until toggle() shows it,
 * drawn over the content; toggle() again hides it. While the menu is open, a tap on the content
 * outside it closes the menu, if the holder is enabled and may intercept touches. Enabled state
 * does not gate toggle(): the app disables the holder before its first toggle.
 */
public class SlideHolder extends FrameLayout {

	private boolean opened;
	private boolean allowInterceptTouch = true;

	public SlideHolder(Context context) {
		super(context);
		init();
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlideHolder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// the menu (child 0) is drawn, and gets touches, after the content
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0)
			getChildAt(0).setVisibility(View.GONE);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return childCount - 1 - i;
	}

	public void setAllowInterceptTouch(boolean allow) {
		allowInterceptTouch = allow;
	}

	public void toggle() {
		setOpened(!opened);
	}

	private void setOpened(boolean open) {
		opened = open;
		getChildAt(0).setVisibility(open ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && opened && allowInterceptTouch && isEnabled() && !suMenu(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!opened || !allowInterceptTouch || !isEnabled() || suMenu(ev))
			return super.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP)
			setOpened(false);
		return true;
	}

	private boolean suMenu(MotionEvent ev) {
		View menu = getChildAt(0);
		return ev.getX() >= menu.getLeft() && ev.getX() < menu.getRight()
				&& ev.getY() >= menu.getTop() && ev.getY() < menu.getBottom();
	}
}
