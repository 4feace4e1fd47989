package callbacks;

import android.widget.Toast;

import com.bririto.mobile.MainActivity;
import com.bririto.mobile.R;

/**
 * Tells the user, after a manual update check, that the installed version is the latest.
 */
public final class UpToDateNotice implements Runnable
{
	private final MainActivity activity;

	public UpToDateNotice(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Toast.makeText(activity, R.string.upd_up_to_date, Toast.LENGTH_SHORT).show();
	}
}
