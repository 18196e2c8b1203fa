/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small working view that wraps
 * the activity's content and shows or hides the menu view over the content's left side.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private View menu;

	public SlidingMenu(Activity activity) {
		super(activity);
	}

	/** The menu is always on the left here. */
	public void setMode(int mode) {
	}

	/**
	 * Moves the activity's content views into this view, and this view into the content.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this);
	}

	/** No dragging here: the menu opens by showMenu() and toggle() alone. */
	public void setTouchModeAbove(int touchModeAbove) {
	}

	/** No shadow is drawn here. */
	public void setShadowWidthRes(int resId) {
	}

	/** No fade is drawn here. */
	public void setFadeEnabled(boolean fadeEnabled) {
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * The menu view, hidden until showMenu() or toggle().
	 */
	public void setMenu(View view) {
		menu = view;
		menu.setVisibility(GONE);
		addView(menu, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void showMenu() {
		menu.setVisibility(VISIBLE);
		menu.bringToFront();
	}

	public void toggle() {
		if (menu.getVisibility() == VISIBLE) {
			menu.setVisibility(GONE);
		} else {
			showMenu();
		}
	}
}
