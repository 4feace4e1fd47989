package callbacks;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bririto.mobile.MainActivity;

/**
 * Hands each finished download that this activity started to handleDownloadStatus; ids of other
 * apps' downloads are left alone.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver
{
	private final MainActivity activity;

	public DownloadCompleteReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) return;
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
		if (activity.pendingDownloads.containsKey(id)) activity.handleDownloadStatus(id);
	}
}
