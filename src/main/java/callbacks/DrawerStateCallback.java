package callbacks;

import android.webkit.ValueCallback;

import com.bririto.mobile.MainActivity;

/**
 * Reads the page probe's result, such as "11|280" (drawer open, narrow screen, drawer width),
 * and turns pull-to-refresh off while the drawer covers a narrow screen.
 */
public final class DrawerStateCallback implements ValueCallback<String>
{
	private final MainActivity activity;

	public DrawerStateCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceiveValue(String value)
	{
		// evaluateJavascript gives the string JSON-quoted; null or anything else reads as 00|250.
		String state = value == null ? "" : value.replace("\"", "").trim();
		if (!state.matches("[01][01]\\|\\d+")) state = "00|250";
		boolean open = state.charAt(0) == '1' && state.charAt(1) == '1';
		if (activity.swipeRefresh == null) return;
		activity.swipeRefresh.setDrawerOpen(open);
		activity.swipeRefresh.setEnabled(!open);
	}
}
