/*
 * Stand-in for AndroidX SwipeRefreshLayout under its compiled name y0.e_2: a layout holding one
 * child that turns a downward drag from the top into a refresh. It draws no spinner.
 */
package y0;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class e_2 extends ViewGroup
{
	/** Told when a pull has started a refresh. */
	public interface f_2
	{
		void onRefresh();
	}

	/** Tells whether the child can still scroll up, so a drag scrolls it instead. */
	public interface e_3
	{
		boolean canChildScrollUp(e_2 parent, View child);
	}

	/** How far, in dp, a drag must go down before it refreshes. */
	private static final int TRIGGER_DP = 64;

	private f_2 refreshListener;
	private e_3 scrollUpCallback;
	private boolean refreshing;
	private boolean dragging;
	private float downY;

	public e_2(Context context)
	{
		this(context, null);
	}

	public e_2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnRefreshListener(f_2 listener)
	{
		refreshListener = listener;
	}

	public void setOnChildScrollUpCallback(e_3 callback)
	{
		scrollUpCallback = callback;
	}

	public void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
	}

	public boolean isRefreshing()
	{
		return refreshing;
	}

	private boolean canChildScrollUp()
	{
		View child = getChildCount() > 0 ? getChildAt(0) : null;
		if (scrollUpCallback != null) return scrollUpCallback.canChildScrollUp(this, child);
		return child != null && child.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (!isEnabled() || refreshing || canChildScrollUp()) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			downY = ev.getY();
			dragging = false;
		}
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > 0)
		{
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!isEnabled() || refreshing || canChildScrollUp()) return false;
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (ev.getY() - downY > TRIGGER_DP * getResources().getDisplayMetrics().density)
				{
					refreshing = true;
					dragging = false;
					if (refreshListener != null) refreshListener.onRefresh();
				}
				return true;
			default:
				dragging = false;
				return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}
}
