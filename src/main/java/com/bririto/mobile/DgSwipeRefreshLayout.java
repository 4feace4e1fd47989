package com.bririto.mobile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pull-to-refresh layout that takes no pull gesture while the web app's side drawer is open, so a
 * drag inside the drawer doesn't reload the page.
 */
public class DgSwipeRefreshLayout extends y0.e_2
{
	private boolean drawerOpen;

	public DgSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDrawerOpen(boolean open)
	{
		drawerOpen = open;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return !drawerOpen && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return !drawerOpen && super.onTouchEvent(ev);
	}
}
