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

	private int mode;
	private int touchModeAbove;
	private int shadowWidth;
	private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private boolean fadeEnabled;
	private View menu;

	public SlidingMenu(Activity activity) {
		super(activity);
	}

	public void setMode(int mode) {
		this.mode = mode;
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

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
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
