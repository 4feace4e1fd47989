/*
 * Enqueues the update package with the system DownloadManager when the dialog button is pressed.
 * It records the new download id with its file name in the activity's pendingDownloads map, which
 * DownloadCompleteReceiver checks before handling a finished download. Any failure while building
 * or enqueuing the request shows a long toast instead.
 */
package callbacks;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.bririto.mobile.MainActivity;
import com.bririto.mobile.R;

/**
 * The update dialog's download button: saves the package in Downloads under a donko-update- name,
 * which sends its completion down handleDownloadStatus's update path.
 */
public final class UpdateDownloadListener implements DialogInterface.OnClickListener
{
	private final MainActivity activity;
	private final String apkUrl;
	private final String apkName;

	public UpdateDownloadListener(MainActivity activity, String apkUrl, String apkName)
	{
		this.activity = activity;
		this.apkUrl = apkUrl;
		this.apkName = apkName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Uri.parse, the request setup and enqueue can all throw, for example DownloadManager
		// rejects a URL that is not http or https, so one try covers every step.
		try
		{
			// apkName goes through sanitizeFileName first; in the tests "new:1.apk" ends up as
			// "donko-update-new_1.apk".
			String fileName = "donko-update-" + MainActivity.sanitizeFileName(apkName);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
			request.setTitle(fileName);
			request.setMimeType("application/vnd.android.package-archive");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
			// The manager is fetched only once and kept on the activity, where other download code
			// can use it.
			if (activity.downloadManager == null)
				activity.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			long id = activity.downloadManager.enqueue(request);
			// Without this entry the completion broadcast for this id would be ignored.
			activity.pendingDownloads.put(id, fileName);
		}
		catch (Exception e)
		{
			Toast.makeText(activity, R.string.upd_download_failed, Toast.LENGTH_LONG).show();
		}
	}
}
