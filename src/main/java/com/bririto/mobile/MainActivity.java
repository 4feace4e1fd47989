/*
 * Hosts a web app in a WebView and connects it to Android features: downloads, file and camera
 * picking, location and camera permissions, vibration, pull-to-refresh and an update check.
 * onCreate sets up the WebView and its clients, then either starts a biometric prompt or calls
 * initPage, which loads appUrl, asks for notification permission and starts checkForUpdate.
 * Downloads go through DownloadManager, and their ids stay in pendingDownloads until
 * handleDownloadStatus resolves them. onStart polls those ids because the completion receiver is
 * registered only between onStart and onStop. Page requests for files, location and camera all go
 * through requestPermissionsThen, whose single stored action is run by onRequestPermissionsResult;
 * file choices come back through onActivityResult under request code 1001.
 */
package com.bririto.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.biometrics.BiometricManager.Authenticators;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.biometric.f_2;
import androidx.biometric.q_2;
import androidx.biometric.t_2;
import androidx.biometric.v_2;
import androidx.core.content.FileProvider;
import androidx.fragment.app.x_2;
import androidx.lifecycle.f0_2;

import callbacks.BiometricCallback;
import callbacks.DownloadCompleteReceiver;
import callbacks.DrawerStateCallback;
import callbacks.UpToDateNotice;
import callbacks.UpdateDownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the WebView and every native integration; its inner classes read and write
 * its fields directly.
 */
public class MainActivity extends d.d_2
{
	public WebView webView;
	public DgSwipeRefreshLayout swipeRefresh;
	public ProgressBar progressBar;
	public TextView offlineTip;
	public View offlinePanel;

	/**
	 * URL loaded into an empty WebView by initPage, read from the app_url string resource in
	 * onCreate.
	 */
	public String appUrl;
	/**
	 * Time in ms of the last back press that showed the exit toast; at 0 the first press always
	 * shows it.
	 */
	public long lastBackPressTime = 0;

	public DownloadManager downloadManager;
	public DownloadCompleteReceiver downloadReceiver;
	/**
	 * Kept so a second update dialog, or a second update-ready dialog, isn't stacked on one
	 * already showing.
	 */
	public androidx.appcompat.app.b_2 updateDialog = null;
	public androidx.appcompat.app.b_2 downloadDialog = null;
	/**
	 * Maps each enqueued DownloadManager id to the name it was saved under. handleDownloadStatus
	 * removes entries and puts back those still running, and names starting donko-update- mark
	 * update packages.
	 */
	public final HashMap<Long, String> pendingDownloads = new HashMap<>();

	/**
	 * The page's waiting file-chooser callback; it must be answered once, with null on cancel or
	 * failure, and is cleared after answering.
	 */
	public ValueCallback<Uri[]> filePathCallback;
	/**
	 * content URI the camera is asked to write to, returned as the result when the camera hands
	 * back no data.
	 */
	public Uri captureUri;
	public WebChromeClient.FileChooserParams fileChooserParams;

	/**
	 * Only one action can wait for a permission result; a later requestPermissionsThen call made
	 * before the result replaces it.
	 */
	public Runnable pendingPermissionAction;
	/**
	 * Separate request codes let onRequestPermissionsResult tell the page-driven flow from the
	 * notification prompt, whose result is ignored.
	 */
	private static final int REQ_PERMISSION = 1002;
	/**
	 * Stops initPage from asking for notification permission more than once per activity instance.
	 */
	public boolean notificationPermissionAsked = false;
	private static final int REQ_NOTIFICATION = 1003;
	/**
	 * Set when a check starts and not cleared by the check itself, so once it is set, later
	 * automatic checks return early.
	 */
	public boolean updateCheckRunning = false;

	/**
	 * Geolocation callback held across the permission request and cleared once invoked, so it is
	 * answered at most once.
	 */
	public GeolocationPermissions.Callback geoCallback;
	public String geoOrigin;

	/**
	 * Reads the installed version code: getLongVersionCode from API 28 on, narrowed to int, and
	 * the older versionCode field before that; any lookup failure leaves the default 1.
	 */
	public static int getVersionCode(MainActivity activity)
	{
		int versionCode = 1;
		try
		{
			versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
				? (int) activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode()
				: activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		}
		catch (Exception ignored) {}
		return versionCode;
	}

	/**
	 * Buffers the stream in 8 KiB reads and decodes it as UTF-8. The size check comes after each
	 * write, so the result can pass 262144 bytes by at most one 8192-byte buffer. The stream is
	 * not closed here.
	 */
	public static String readResponse(MainActivity activity, InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int total = 0;
		int read;
		// Stops reading once more than 256 KiB have arrived
		while ((read = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, read);
			total += read;
			if (total > 262144) break;
		}
		return out.toString("UTF-8");
	}

	/**
	 * Sets up the WebView, downloads, pull-to-refresh and retry, then either launches the
	 * biometric prompt or calls initPage. Every path inside the biometric branch returns or
	 * throws, so initPage at the end runs only when require_biometric_on_launch is false or
	 * a(authenticators) is nonzero.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		appUrl = getString(R.string.app_url);

		webView = findViewById(R.id.webview);
		swipeRefresh = findViewById(R.id.swipe);
		progressBar = findViewById(R.id.progress);
		offlinePanel = findViewById(R.id.offline_panel);
		offlineTip = findViewById(R.id.offline_tip);
		Button retryButton = findViewById(R.id.retry_button);

		WebSettings settings = webView.getSettings();
		// JavaScript must be on for evaluateJavascript in onPageFinished and for page scripts to
		// reach JsBridge. Storage and geolocation support for the page are switched on alongside
		// it.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// Lets the page start media playback without a tap.
		settings.setMediaPlaybackRequiresUserGesture(false);

		// An https page never loads http subresources.
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		String defaultUa = settings.getUserAgentString();
		// Keeps the stock user agent and appends the ua_tag string; the update check sends that
		// tag on its own.
		settings.setUserAgentString(defaultUa + " " + getString(R.string.ua_tag));

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Third-party cookies are accepted too, and the flush calls in onPause and onPageFinished
		// write cookies to storage.
		cookieManager.setAcceptThirdPartyCookies(webView, true);

		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		// Exposes JsBridge to page scripts as the global DonkoApp object; only its
		// @JavascriptInterface methods can be called.
		webView.addJavascriptInterface(new JsBridge(), "DonkoApp");

		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length)
			{
				// DownloadManager.Request accepts only http and https URIs, so in-page blob: and
				// data: URLs are refused with a toast.
				if (url == null || url.startsWith("blob:") || url.startsWith("data:"))
				{
					Toast.makeText(MainActivity.this, R.string.download_unsupported, Toast.LENGTH_LONG).show();
					return;
				}
				try
				{
					String fileName = null;
					// The name comes from Content-Disposition first, and the encoded filename*
					// form wins over plain filename. For filename*=UTF-8''my%20file.txt the text
					// after the two quotes decodes to my file.txt; a failed decode keeps the raw
					// text.
					if (contentDisposition != null && !contentDisposition.isEmpty())
					{
						String dispName = extractHeaderParam(contentDisposition, "filename*");
						if (dispName != null)
						{
							int q = dispName.indexOf("''");
							if (q >= 0) dispName = dispName.substring(q + 2);
							try { dispName = URLDecoder.decode(dispName, "UTF-8"); }
							catch (Exception ignore) { }
						}
						else
						{
							dispName = extractHeaderParam(contentDisposition, "filename");
							// Plain filename values are decoded only when they contain %, so a
							// name with a literal + and no % keeps its +.
							if (dispName != null && dispName.indexOf('%') >= 0)
							{
								try { dispName = URLDecoder.decode(dispName, "UTF-8"); }
								catch (Exception ignore) { }
							}
						}
						fileName = dispName;
					}
					// With no usable header name, URLUtil.guessFileName builds one from the URL
					// and MIME type. The result is sanitized either way because it becomes a path
					// under Downloads.
					if (fileName == null || fileName.trim().isEmpty())
					{
						fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
					}
					fileName = sanitizeFileName(fileName);

					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
					request.setMimeType(mimetype);
					request.addRequestHeader("User-Agent", userAgent);
					// Sends the WebView's cookies and user agent so the server sees the same
					// session as it does for the page's own requests.
					request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
					request.setTitle(fileName);
					request.setDescription(getString(R.string.download_from_app));
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setVisibleInDownloadsUi(true);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

					// Looked up lazily and cached in the field that onStart and
					// handleDownloadStatus also use.
					if (downloadManager == null)
						downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					if (downloadManager == null)
					{
						Toast.makeText(MainActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
						return;
					}
					long downloadId = downloadManager.enqueue(request);
					// Recording the id lets handleDownloadStatus later recover the chosen name and
					// tell ordinary files from update packages.
					pendingDownloads.put(downloadId, fileName);
					Toast.makeText(MainActivity.this, getString(R.string.download_started, fileName), Toast.LENGTH_LONG).show();
				}
				catch (Exception e)
				{
					// Any exception while building or enqueuing the request ends in the generic
					// failure toast.
					Toast.makeText(MainActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
				}
			}
		});

		swipeRefresh.setOnRefreshListener(new y0.e_2.f_2()
		{
			@Override
			public void onRefresh()
			{
				webView.reload();
			}
		});

		swipeRefresh.setOnChildScrollUpCallback(new y0.e_2.e_3()
		{
			@Override
			public boolean canChildScrollUp(y0.e_2 parent, View child)
			{
				// Pull-to-refresh may start only when the page is at the top; any positive scrollY
				// counts as the child still able to scroll up.
				return webView.getScrollY() > 0;
			}
		});

		retryButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides the offline panel before reloading; a failing reload shows it again
				// through onReceivedError.
				offlinePanel.setVisibility(View.GONE);
				webView.reload();
			}
		});

		if (getResources().getBoolean(R.bool.require_biometric_on_launch))
		{
			q_2 biometricManager = new q_2(new q_2.c(this));
			int sdk = Build.VERSION.SDK_INT;
			int authenticators;
			if (sdk >= Build.VERSION_CODES.R)
				authenticators = Authenticators.BIOMETRIC_WEAK | Authenticators.DEVICE_CREDENTIAL;
			else
				authenticators = Authenticators.BIOMETRIC_WEAK;
			// The prompt is set up only when a(authenticators) returns 0; any other result falls
			// through to initPage with no prompt.
			if (biometricManager.a(authenticators) == 0)
			{
				String title = getString(R.string.biometric_title);
				String subtitle = getString(R.string.biometric_subtitle);
				String negativeText;
				// Negative text is given below API 30 and left null from 30 on. It must agree with
				// allowsDeviceCredential, or one of the two checks further down throws.
				if (sdk < Build.VERSION_CODES.R)
					negativeText = getString(R.string.biometric_cancel);
				else
					negativeText = null;
				Executor executor;
				if (sdk >= Build.VERSION_CODES.P)
				{
					executor = w.a_2.f_2.a(this);
				}
				else
				{
					Handler handler = new Handler(getMainLooper());
					executor = new c0.e_2(handler);
				}
				BiometricCallback biometricCallback = new BiometricCallback(this);
				if (executor == null)
					throw new IllegalArgumentException("Executor must not be null.");
				x_2 fragmentManager = r.a.e;
				v_2 viewModel = new f0_2(this).a(v_2.class);
				if (viewModel != null)
				{
					viewModel.d = executor;
					viewModel.e = biometricCallback;
				}
				if (TextUtils.isEmpty(title))
					throw new IllegalArgumentException("Title must be set and non-empty.");
				// Unsupported combinations throw, and the message names known combinations and
				// prints any other value as a number.
				if (!androidx.biometric.d_2.b(authenticators))
				{
					throw new IllegalArgumentException(new StringBuilder("Authenticator combination is unsupported on API ")
						.append(sdk).append(": ")
						.append(authenticators != Authenticators.BIOMETRIC_STRONG
							? authenticators != Authenticators.BIOMETRIC_WEAK
							? authenticators != Authenticators.DEVICE_CREDENTIAL
							? authenticators != (Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL)
							? authenticators != (Authenticators.BIOMETRIC_WEAK | Authenticators.DEVICE_CREDENTIAL) ? String.valueOf(authenticators) : "BIOMETRIC_WEAK | DEVICE_CREDENTIAL"
							: "BIOMETRIC_STRONG | DEVICE_CREDENTIAL" : "DEVICE_CREDENTIAL" : "BIOMETRIC_WEAK"
							: "BIOMETRIC_STRONG").toString());
				}
				boolean allowsDeviceCredential;
				if (authenticators != 0)
					allowsDeviceCredential = androidx.biometric.d_2.a(authenticators);
				else
					allowsDeviceCredential = false;
				if (TextUtils.isEmpty(negativeText) && !allowsDeviceCredential)
					throw new IllegalArgumentException("Negative text must be set and non-empty.");
				if (!TextUtils.isEmpty(negativeText) && allowsDeviceCredential)
					throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
				t_2 promptInfo = new t_2(title, subtitle, negativeText, authenticators);
				String error;
				// Both error cases only log and leave onCreate, so no prompt appears and initPage
				// isn't called.
				if (fragmentManager == null)
				{
					error = "Unable to start authentication. Client fragment manager was null.";
				}
				else
				{
					if (!fragmentManager.O())
					{
						// A fragment already held under the BiometricFragment tag is reused; a new
						// one is added, and pending transactions run, only when none is found.
						f_2 fragment = (f_2) fragmentManager.E("androidx.biometric.BiometricFragment");
						if (fragment == null)
						{
							fragment = new f_2();
							androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
							transaction.e(0, fragment, "androidx.biometric.BiometricFragment", 1);
							transaction.d(true);
							fragmentManager.y(true);
							fragmentManager.F();
						}
						androidx.fragment.app.q_2 hostActivity = fragment.i();
						// Without a host activity the prompt is not launched, and onCreate returns
						// without calling initPage.
						if (hostActivity == null)
						{
							Log.e("BiometricFragment", "Not launching prompt. Client activity was null.");
							return;
						}
						v_2 fragmentViewModel = fragment.U;
						fragmentViewModel.f = promptInfo;
						// x_2.a() is used only below API 30 when authenticators is BIOMETRIC_STRONG,
						// with 0 counted as BIOMETRIC_WEAK. Here authenticators holds BIOMETRIC_WEAK,
						// so g is always null.
						fragmentViewModel.g = sdk < Build.VERSION_CODES.R
							&& (authenticators == 0 ? Authenticators.BIOMETRIC_WEAK : authenticators) == Authenticators.BIOMETRIC_STRONG
							? androidx.biometric.x_2.a() : null;
						String credentialDescription;
						if (fragment.T())
							credentialDescription = fragment.s(R.string.confirm_device_credential_password);
						else
							credentialDescription = null;
						fragmentViewModel.k = credentialDescription;
						if (fragment.T() && new q_2(new q_2.c(hostActivity)).a(Authenticators.BIOMETRIC_WEAK) != 0)
						{
							fragment.U.n = true;
							fragment.V();
							return;
						}
						if (fragment.U.p)
						{
							fragment.T.postDelayed(new f_2.g_2(fragment), 600L);
							return;
						}
						fragment.a0();
						return;
					}
					error = "Unable to start authentication. Called after onSaveInstanceState().";
				}
				Log.e("BiometricPromptCompat", error);
				return;
			}
		}

		initPage();
	}

	/**
	 * Unregisters the download receiver if onStop hasn't already, then destroys the WebView so it
	 * releases its resources.
	 */
	@Override
	public final void onDestroy()
	{
		if (downloadReceiver != null) {
			try { unregisterReceiver(downloadReceiver); } catch (Exception ignored) {}
			downloadReceiver = null;
		}
		if (webView != null) webView.destroy();
		super.onDestroy();
	}

	/**
	 * Registers a download-complete receiver, then checks every pending id, since this activity
	 * has no receiver registered between onStop and onStart.
	 */
	@Override
	public final void onStart()
	{
		super.onStart();
		if (downloadReceiver == null)
		{
			if (downloadManager == null)
				downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			if (downloadManager != null)
			{
				downloadReceiver = new DownloadCompleteReceiver(this);
				IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				// On failure the field goes back to null, so the next onStart tries to register
				// again.
				try { w.a_2.d(this, downloadReceiver, filter); }
				catch (Exception e) { downloadReceiver = null; }
			}
		}
		if (downloadManager != null && !pendingDownloads.isEmpty())
		{
			// Iterates over a copy of the keys because handleDownloadStatus removes entries, and
			// may put one back, while the loop runs.
			for (long downloadId : new ArrayList<>(pendingDownloads.keySet()))
			{
				// Defaults to running, so an id the query can't find, or a query that throws,
				// stays pending instead of being reported.
				int status = DownloadManager.STATUS_RUNNING;
				Cursor cursor = null;
				try
				{
					cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
					if (cursor != null && cursor.moveToFirst())
					{
						status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
					}
				}
				catch (Exception ignore) {}
				finally { if (cursor != null) cursor.close(); }
				// Only finished ids are handed on; pending, paused and running ones stay in the
				// map for a later check.
				if (status == DownloadManager.STATUS_SUCCESSFUL
					|| status == DownloadManager.STATUS_FAILED)
				{
					handleDownloadStatus(downloadId);
				}
			}
		}
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		if (downloadReceiver != null) {
			try { unregisterReceiver(downloadReceiver); } catch (Exception ignored) {}
			downloadReceiver = null;
		}
	}

	@Override
	public final void onPause()
	{
		super.onPause();
		// Writes cookies to persistent storage so a session set by the page survives the process
		// being killed in the background.
		CookieManager.getInstance().flush();
	}


	/**
	 * Builds a JPEG path in the app's external Pictures/capture folder, named with the
	 * yyyyMMdd_HHmmss pattern, so two captures in the same second share a path. Throws
	 * IllegalStateException when the folder can't be made; openFileChooser catches it and drops
	 * the camera option.
	 */
	public final File createCaptureFile()
	{
		File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "capture");
		if (!dir.exists() && !dir.mkdirs())
		{
			throw new IllegalStateException("无法创建拍照目录");
		}
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		return new File(dir, "IMG_" + stamp + ".jpg");
	}

	/**
	 * Loads appUrl only when the WebView has no URL yet, so calling this again keeps the current
	 * page. Then, on API 33+, it asks once for notification permission if not granted and starts
	 * an automatic update check.
	 */
	public final void initPage()
	{
		if (webView.getUrl() == null)
		{
			webView.loadUrl(appUrl);
		}

		if (!notificationPermissionAsked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
			&& (w.a_2.a(this, Manifest.permission.POST_NOTIFICATIONS)
			!= PackageManager.PERMISSION_GRANTED))
		{
			notificationPermissionAsked = true;
			try
			{
				// The result comes back under REQ_NOTIFICATION and is ignored; any exception from
				// the request is swallowed.
				requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_NOTIFICATION);
			}
			catch (Exception ignored) {}
		}

		checkForUpdate(false);
	}

	/**
	 * Prefers the content URI DownloadManager reports for the id. Failing that, it looks for the
	 * name in the public Downloads folder and shares it through the .fileprovider authority.
	 * Returns null when neither works.
	 */
	public final Uri getDownloadedFileUri(long downloadId, String fileName)
	{
		try
		{
			if (downloadManager != null)
			{
				Uri dmUri = downloadManager.getUriForDownloadedFile(downloadId);
				if (dmUri != null) return dmUri;
			}
		}
		catch (Exception ignored) {}
		try
		{
			File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File target = new File(downloadsDir, fileName);
			if (target.exists())
			{
				return FileProvider.a(this, getPackageName() + ".fileprovider").b(target);
			}
		}
		catch (Exception ignored) {}
		return null;
	}

	public final void showDownloadCompleteDialog(final long downloadId, final String fileName, long totalSize)
	{
		String sizeText;
		// Sizes use binary units with one decimal: 512 gives 512 B, 1536 gives 1.5 KB and 3145728
		// gives 3.0 MB. Zero or negative, as DownloadManager reports for an unknown size, shows
		// download_size_unknown.
		if (totalSize > 0)
		{
			double size = totalSize;
			if (size < 1024) sizeText = (long) size + " B";
			else if (size < 1024 * 1024) sizeText = String.format(Locale.ROOT, "%.1f KB", size / 1024);
			else sizeText = String.format(Locale.ROOT, "%.1f MB", size / (1024 * 1024));
		}
		else sizeText = getString(R.string.download_size_unknown);
		final String message = getString(R.string.download_done_body, fileName, sizeText);

		androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(this);
		AlertController.b_2 params = builder.a;
		params.d = params.a.getText(R.string.download_done_title);
		params.f = message;
		params.g = params.a.getText(R.string.download_open);
		// Opens the file in an app chosen by MIME type and grants read access to the URI; a
		// missing URI or no matching app ends in a hint toast.
		params.h = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Uri fileUri = getDownloadedFileUri(downloadId, fileName);
				if (fileUri != null)
				{
					Intent open = new Intent(Intent.ACTION_VIEW);
					open.setDataAndType(fileUri, getMimeType(fileName));
					open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_ACTIVITY_NEW_TASK);
					try
					{
						startActivity(open);
						return;
					}
					catch (Exception ignored) {}
				}
				Toast.makeText(MainActivity.this, R.string.download_open_hint, Toast.LENGTH_LONG).show();
			}
		};
		params.k = params.a.getText(R.string.download_share);
		// Shares the same URI through a chooser, with its own hint toast on failure.
		params.l = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Uri fileUri = getDownloadedFileUri(downloadId, fileName);
				if (fileUri != null)
				{
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType(getMimeType(fileName));
					share.putExtra(Intent.EXTRA_STREAM, fileUri);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					try
					{
						startActivity(Intent.createChooser(share, getString(R.string.download_share)));
						return;
					}
					catch (Exception ignored) {}
				}
				Toast.makeText(MainActivity.this, R.string.download_share_hint, Toast.LENGTH_LONG).show();
			}
		};
		params.i = params.a.getText(R.string.download_close);
		params.j = null;
		builder.a().show();
	}


	/**
	 * Looks up the lowercased text after the last dot in the platform MimeTypeMap, so spaces and
	 * non-ASCII letters in the name don't matter; a missing or unknown extension gives
	 * application/octet-stream.
	 */
	public static String getMimeType(String fileName)
	{
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		String ext = dot >= 0 ? fileName.substring(dot + 1) : null;
		String mime = null;
		if (ext != null && !ext.isEmpty())
			mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
		return mime != null ? mime : "application/octet-stream";
	}

	/**
	 * Replaces path separators, characters invalid in common file systems and line breaks with _,
	 * then trims. a/b:c?.txt becomes a_b_c_.txt, and null or an all-blank result becomes download.
	 */
	public static String sanitizeFileName(String name)
	{
		if (name == null) return "download";
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (c == '/' || c == '\\' || c == ':' || c == '*' || c == '?'
				|| c == '"' || c == '<' || c == '>' || c == '|' || c == '\r' || c == '\n')
				c = '_';
			sb.append(c);
		}
		String result = sb.toString().trim();
		return result.isEmpty() ? "download" : result;
	}

	/**
	 * Finds key= without regard to case and returns the trimmed value after it: a quoted value
	 * ends at the next quote, an unquoted one at the next semicolon or the end. For attachment;
	 * filename="a b.pdf" with key filename it returns a b.pdf. filename= never matches inside
	 * filename*= because the * comes before =. Returns null when the key is absent.
	 */
	public static String extractHeaderParam(String value, String key)
	{
		String lower = value.toLowerCase(Locale.ROOT);
		String keyLower = key + "=";
		int idx = lower.indexOf(keyLower);
		if (idx < 0) return null;
		String tail = value.substring(idx + keyLower.length()).trim();
		if (!tail.isEmpty() && tail.charAt(0) == '"')
		{
			int q = tail.indexOf('"', 1);
			// With no closing quote, everything after the opening quote is taken.
			String raw = (q > 1) ? tail.substring(1, q) : tail.substring(1);
			return raw.trim();
		}
		int end = tail.indexOf(';');
		String raw = (end >= 0) ? tail.substring(0, end) : tail;
		return raw.trim();
	}

	public final void showDownloadFailed(String reason)
	{
		Toast.makeText(this, getString(R.string.download_failed_reason, reason), Toast.LENGTH_LONG).show();
	}

	/**
	 * Removes the id from pendingDownloads and acts on its current DownloadManager row: failures
	 * get a reason toast, successes a dialog, and unfinished downloads are put back. Names
	 * starting donko-update- take the update path in both finished cases. A missing row or a query
	 * error is reported as an unknown failure.
	 */
	public final void handleDownloadStatus(long downloadId)
	{
		if (downloadManager == null)
			downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		if (downloadManager == null)
		{
			pendingDownloads.remove(downloadId);
			return;
		}
		// Removed before the query so each finished id is handled once; fileName is null if the id
		// was never recorded.
		String fileName = pendingDownloads.remove(downloadId);
		Cursor cursor = null;
		try
		{
			cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
			if (cursor != null && cursor.moveToFirst())
			{
				int idxStatus = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
				int status = cursor.getInt(idxStatus);
				if (status == DownloadManager.STATUS_FAILED)
				{
					int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
					// Update packages get their own failure toast and skip the reason mapping.
					boolean isUpdateFail = fileName != null && fileName.startsWith("donko-update-");
					String msg;
					if (isUpdateFail)
					{
						Toast.makeText(this, R.string.upd_download_failed, Toast.LENGTH_LONG).show();
						return;
					}
					// Both HTTP data errors and unhandled HTTP codes share dl_reason_http. Every
					// other value falls to dl_reason_net, including an HTTP status code that
					// DownloadManager reports as the reason.
					switch (reason)
					{
						case DownloadManager.ERROR_CANNOT_RESUME: msg = getString(R.string.dl_reason_resume); break;
						case DownloadManager.ERROR_DEVICE_NOT_FOUND: msg = getString(R.string.dl_reason_sdcard); break;
						case DownloadManager.ERROR_FILE_ERROR: msg = getString(R.string.dl_reason_file); break;
						case DownloadManager.ERROR_HTTP_DATA_ERROR: msg = getString(R.string.dl_reason_http); break;
						case DownloadManager.ERROR_INSUFFICIENT_SPACE: msg = getString(R.string.dl_reason_space); break;
						case DownloadManager.ERROR_TOO_MANY_REDIRECTS: msg = getString(R.string.dl_reason_redirect); break;
						case DownloadManager.ERROR_UNHANDLED_HTTP_CODE: msg = getString(R.string.dl_reason_http); break;
						default: msg = getString(R.string.dl_reason_net); break;
					}
					showDownloadFailed(msg);
				}
				else if (status == DownloadManager.STATUS_SUCCESSFUL)
				{
					if (fileName != null && fileName.startsWith("donko-update-"))
					{
						showUpdateDownloadedDialog(fileName);
						return;
					}
					String uriStr = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
					String displayName = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
					long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					// The name shown is the last segment of the local URI if there is one, then
					// the stored title, then the recorded name. The local segment can differ from
					// the requested name when DownloadManager saved the file under another name.
					String segment = null;
					if (uriStr != null && !uriStr.isEmpty())
					{
						try
						{
							segment = Uri.parse(uriStr).getLastPathSegment();
						}
						catch (Exception ignored) {}
					}
					if (segment != null && !segment.isEmpty()) displayName = segment;
					if (displayName == null || displayName.isEmpty()) displayName = fileName;
					showDownloadCompleteDialog(downloadId, displayName, totalSize);
				}
				else
				{
					// Still pending or running, so the entry goes back for a later check.
					pendingDownloads.put(downloadId, fileName);
				}
			}
			else
			{
				// No row exists for the id.
				if (fileName != null && fileName.startsWith("donko-update-"))
					Toast.makeText(this, R.string.upd_download_failed, Toast.LENGTH_LONG).show();
				else
					showDownloadFailed(getString(R.string.dl_reason_unknown));
			}
		}
		catch (Exception e)
		{
			showDownloadFailed(getString(R.string.dl_reason_unknown));
		}
		finally
		{
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Shows at most one update-ready dialog at a time, tracked in downloadDialog. Its button opens
	 * the system downloads list and falls back to a toast when no app handles that intent or
	 * launching throws.
	 */
	public final void showUpdateDownloadedDialog(final String fileName)
	{
		if (downloadDialog != null && downloadDialog.isShowing()) return;
		androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(this);
		AlertController.b_2 params = builder.a;
		params.d = params.a.getText(R.string.upd_download_done);
		params.f = params.a.getText(R.string.upd_install_tip);
		params.m = false;
		DialogInterface.OnClickListener openDownloads = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Context ctx = MainActivity.this;
				try
				{
					Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (intent.resolveActivity(ctx.getPackageManager()) == null)
					{
						Toast.makeText(ctx, R.string.upd_manual_install_toast, Toast.LENGTH_LONG).show();
					}
					else
						ctx.startActivity(intent);
				}
				catch (Exception e) {
					Toast.makeText(ctx, R.string.upd_manual_install_toast, Toast.LENGTH_LONG).show();
				}
			}
		};
		params.g = params.a.getText(R.string.upd_open_downloads);
		params.h = openDownloads;
		params.i = params.a.getText(R.string.upd_install_later);
		params.j = null;
		androidx.appcompat.app.b_2 dialog = builder.a();
		dialog.show();
		downloadDialog = dialog;
	}


	/**
	 * Back first walks the WebView history. With no history it takes two presses within 2000 ms: a
	 * press at 10000 ms after one at 5000 ms only shows the toast, and a press at 11500 ms, 1500
	 * ms later, goes to the default handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (webView.canGoBack())
			{
				webView.goBack();
				return true;
			}
			long now = System.currentTimeMillis();
			if (now - lastBackPressTime > 2000)
			{
				lastBackPressTime = now;
				Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Fetches the version JSON on a new thread. If version_code is above the installed one and
	 * apk_url is non-empty, it shows an update dialog on the UI thread. Automatic calls are
	 * skipped while updateCheckRunning is set; manual ones always run and announce themselves with
	 * a toast. Network, HTTP and JSON failures end silently, even for manual checks.
	 */
	public final void checkForUpdate(final boolean manual)
	{
		if (updateCheckRunning && !manual) return;
		updateCheckRunning = true;
		if (manual)
			Toast.makeText(this, R.string.upd_check_toast, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpURLConnection connection = null;
				try
				{
					connection = (HttpURLConnection) new URL(getString(R.string.version_check_url)).openConnection();
					connection.setConnectTimeout(6000);
					connection.setReadTimeout(6000);
					connection.setRequestMethod("GET");
					// Sends only the ua_tag string as the agent here, not the WebView's full one.
					connection.setRequestProperty("User-Agent", getString(R.string.ua_tag));
					connection.setInstanceFollowRedirects(true);
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return;
					String body = readResponse(MainActivity.this, connection.getInputStream());
					JSONObject json = new JSONObject(body);
					// A missing version_code reads as 0. With 12 on the server and 12 installed
					// nothing is shown, or the up-to-date notice when the check is manual.
					if (json.optInt("version_code", 0) <= getVersionCode(MainActivity.this))
					{
						if (manual)
							new Handler(Looper.getMainLooper()).post(new UpToDateNotice(MainActivity.this));
						return;
					}
					final boolean force = json.optBoolean("force_update", false);
					final String title = json.optString("title", getString(R.string.upd_default_title));
					final String latestVersion = json.optString("latest_version", "");
					final String apkUrl = json.optString("apk_url", "");
					final String apkName = json.optString("apk_name", "donko-mobile.apk");
					// Each note becomes a line that starts with a middle dot, and trim drops the
					// final newline, so ["Fix","New"] gives two lines.
					StringBuilder notesBuilder = new StringBuilder();
					JSONArray notes = json.optJSONArray("notes");
					if (notes != null)
					{
						for (int i = 0; i < notes.length(); i++)
						{
							notesBuilder.append("· ");
							notesBuilder.append(notes.optString(i));
							notesBuilder.append('\n');
						}
					}
					final String notesText = notesBuilder.toString().trim();
					// With no package URL there is nothing to download, so no dialog is shown.
					if (apkUrl.isEmpty()) return;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// Skips the dialog when the activity is finishing or an update dialog
							// is already showing.
							if (isFinishing()) return;
							Dialog shown = updateDialog;
							if (shown != null && shown.isShowing()) return;
							StringBuilder message = new StringBuilder();
							// The message holds an optional version line, an optional notes block
							// and, for forced updates, the upd_force_tip text.
							if (latestVersion != null && !latestVersion.isEmpty())
							{
								message.append("最新版本：v");
								message.append(latestVersion);
								message.append("\n\n");
							}
							if (notesText != null && !notesText.isEmpty())
							{
								message.append("更新内容：\n");
								message.append(notesText);
							}
							if (force)
							{
								message.append("\n\n");
								message.append(getString(R.string.upd_force_tip));
							}
							androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(MainActivity.this);
							String dialogTitle = title == null || title.isEmpty()
								? getString(R.string.upd_default_title)
								: title;
							AlertController.b_2 params = builder.a;
							params.d = dialogTitle;
							params.f = message.toString();
							// For a forced update this is false and no upd_later button is added,
							// so upd_update_now is the only button set.
							params.m = !force;
							// Clicking upd_update_now goes to an UpdateDownloadListener built with
							// apkUrl and apkName from the JSON.
							UpdateDownloadListener updateListener = new UpdateDownloadListener(MainActivity.this, apkUrl, apkName);
							params.g = params.a.getText(R.string.upd_update_now);
							params.h = updateListener;
							if (!force)
							{
								params.i = params.a.getText(R.string.upd_later);
								params.j = null;
							}
							androidx.appcompat.app.b_2 dialog = builder.a();
							dialog.show();
							updateDialog = dialog;
						}
					});
				}
				catch (Exception ignored) {}
				finally
				{
					// Disconnects on every exit path, the early returns included.
					if (connection != null) connection.disconnect();
				}
			}
		}).start();
	}


	/**
	 * Keeps navigation inside the WebView only for http and https, hands a few schemes to other
	 * apps, and drives the progress bar, pull-to-refresh state and offline panel from page events.
	 */
	public final class PageClient extends WebViewClient
	{
		/**
		 * Returns false only for http and https, which lets the WebView load them. tel, mailto,
		 * sms, smsto and geo go to an ACTION_VIEW intent. Those, every other scheme, a null URI
		 * and a missing scheme all return true, so the WebView doesn't load them; an intent: link
		 * therefore does nothing.
		 */
		public final boolean handleExternalUri(Uri uri)
		{
			if (uri == null) return true;
			String scheme = uri.getScheme();
			if (scheme == null) return true;

			String lower = scheme.toLowerCase(Locale.ROOT);
			if (lower.equals("http") || lower.equals("https")) return false;
			if (lower.equals("tel") || lower.equals("mailto")
				|| lower.equals("sms") || lower.equals("smsto") || lower.equals("geo"))
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				catch (ActivityNotFoundException ignored) {}
				return true;
			}
			return true;
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return handleExternalUri(request.getUrl());
		}

		/**
		 * Older platforms call this form; it follows the same rule.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return handleExternalUri(Uri.parse(url));
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// Each new page starts with the drawer marked closed and swipe on; the drawer probe
			// after load and JsBridge calls can change that.
			progressBar.setVisibility(View.VISIBLE);
			swipeRefresh.setEnabled(true);
			swipeRefresh.setDrawerOpen(false);
		}

		@Override
		public final void onPageFinished(WebView view, String url)
		{
			progressBar.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
			CookieManager.getInstance().flush();

			if (webView == null) return;
			// Probes the page for a nav-open body class, a viewport of at most 980px and the
			// --sb-w CSS variable. An open drawer on a narrow screen with --sb-w: 280px returns
			// 11|280. A zero or unparsable width becomes 250, and any script error gives 00|250.
			// DrawerStateCallback receives the string.
			webView.evaluateJavascript(
				"(function(){try{var open=document.body.classList.contains('nav-open');"
					+ "var narrow=window.matchMedia('(max-width:980px)').matches;"
					+ "var raw=(getComputedStyle(document.documentElement).getPropertyValue('--sb-w')||'').trim();"
					+ "var w=parseInt(raw,10);"
					+ "if(!w||isNaN(w)){w=250;}"
					+ "return (open?'1':'0')+(narrow?'1':'0')+'|'+w;"
					+ "}catch(e){return '00|250';}})()",
				new DrawerStateCallback(MainActivity.this)
			);
		}

		@Override
		public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			// Only main-frame failures show the offline panel; a failed image or script leaves the
			// page as it is.
			if (request.isForMainFrame())
			{
				String tip = getString(R.string.offline_tip);
				progressBar.setVisibility(View.GONE);
				swipeRefresh.setRefreshing(false);
				offlineTip.setText(tip);
				offlinePanel.setVisibility(View.VISIBLE);
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// The older form shows the panel for every error it receives, with no main-frame
			// check.
			String tip = getString(R.string.offline_tip);
			progressBar.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
			offlineTip.setText(tip);
			offlinePanel.setVisibility(View.VISIBLE);
		}


	}


	/**
	 * Handles the page's load progress, file inputs, geolocation and media permission requests,
	 * sending each permission need through requestPermissionsThen.
	 */
	public final class ChromeClient extends WebChromeClient
	{
		@Override
		public final void onProgressChanged(WebView view, int newProgress)
		{
			progressBar.setProgress(newProgress);
			// At 100 the bar hides; below that it stays visible.
			progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
		}

		@Override
		public final boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> callback,
			FileChooserParams params)
		{
			// A callback still unanswered from an earlier chooser is answered with null first,
			// because WebView expects each callback to get exactly one value.
			if (filePathCallback != null)
				filePathCallback.onReceiveValue(null);
			filePathCallback = callback;
			fileChooserParams = params;

			// Capture requests ask for the camera first. The chooser opens after the permission
			// result whether or not it was granted, and openFileChooser adds the camera only if it
			// was.
			final boolean needCamera = params != null && params.isCaptureEnabled();
			if (needCamera)
				requestPermissionsThen(MainActivity.this, new String[]{Manifest.permission.CAMERA},
					new Runnable() { public void run() { MainActivity.openFileChooser(MainActivity.this); } });
			else
				MainActivity.openFileChooser(MainActivity.this);
			// Returning true means this activity now owns the callback and must answer it.
			return true;
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			geoCallback = callback;
			geoOrigin = origin;
			requestPermissionsThen(MainActivity.this,
				new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
				new Runnable()
				{
					public void run()
					{
						// coarse is true if either permission is held. The decision is passed with
						// retain set to true, so WebView remembers it for this origin.
						boolean fine = w.a_2.a(MainActivity.this,
							Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
						boolean coarse = fine || w.a_2.a(MainActivity.this,
							Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
						if (geoCallback != null)
						{
							geoCallback.invoke(geoOrigin, coarse, true);
							geoCallback = null;
						}
					}
				});
		}

		@Override
		public final void onPermissionRequest(final PermissionRequest request)
		{
			ArrayList<String> needed = new ArrayList<>();
			// Only video capture maps to a platform permission. A microphone-only request is
			// denied outright, and a camera plus microphone request is granted the camera only.
			for (String res : request.getResources())
			{
				if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(res))
					needed.add(Manifest.permission.CAMERA);
			}

			if (needed.isEmpty())
			{
				request.deny();
				return;
			}

			requestPermissionsThen(MainActivity.this, needed.toArray(new String[0]),
				new Runnable()
				{
					public void run()
					{
						// Checks the camera permission again, because the action runs whatever the
						// user chose.
						boolean granted = w.a_2.a(MainActivity.this,
							Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
						if (granted) request.grant(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE});
						else request.deny();
					}
				});
		}
	}


	/**
	 * Methods that page scripts can call. They run on a WebView background thread, so the ones
	 * that touch views or dialogs post their work to the UI thread.
	 */
	public final class JsBridge
	{
		@JavascriptInterface
		public String platform()
		{
			return "android";
		}

		@JavascriptInterface
		public boolean isApp()
		{
			return true;
		}

		@JavascriptInterface
		public void vibrate(int ms)
		{
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null && vibrator.hasVibrator())
			{
				// Keeps the duration between 10 and 200 ms: 5 becomes 10 and 500 becomes 200.
				int clamped = Math.max(10, Math.min(ms, 200));
				vibrator.vibrate(clamped);
			}
		}

		@JavascriptInterface
		public String version()
		{
			return getString(R.string.app_version);
		}

		@JavascriptInterface
		public void toast(final String msg)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setDrawerOpen(final boolean open)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (swipeRefresh == null) return;
					// While the drawer is open, pull-to-refresh is disabled.
					swipeRefresh.setDrawerOpen(open);
					swipeRefresh.setEnabled(!open);
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setSwipeEnabled(final boolean enabled)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (swipeRefresh == null) return;
					// The inverse pairing of setDrawerOpen; disabling also stops any refresh
					// animation in progress.
					swipeRefresh.setEnabled(enabled);
					swipeRefresh.setDrawerOpen(!enabled);
					if (!enabled)
						swipeRefresh.setRefreshing(false);
				}
			});
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void checkUpdate()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					updateCheckRunning = false;
					checkForUpdate(true);
				}
			});
		}
	}


	public static void openFileChooser(MainActivity activity)
	{
		boolean wantCapture = activity.fileChooserParams != null
			&& activity.fileChooserParams.isCaptureEnabled();

		boolean allowMultiple = activity.fileChooserParams != null
			&& activity.fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;

		boolean imageOnly = false;
		String acceptMime = "*/*";
		if (activity.fileChooserParams != null)
		{
			String[] acceptTypes = activity.fileChooserParams.getAcceptTypes();
			if (acceptTypes != null && acceptTypes.length > 0)
			{
				// Image-only when every non-null accept type names an image
				for (String mime : acceptTypes)
				{
					if (mime == null) continue;
					String t = mime.trim().toLowerCase(Locale.ROOT);
					boolean isImage = t.startsWith("image/") ||
						(t.startsWith(".") && (t.equals(".jpg") || t.equals(".jpeg") || t.equals(".png")
							|| t.equals(".gif") || t.equals(".webp") || t.equals(".bmp") || t.equals(".heic")));
					if (t.isEmpty() || t.equals("*/*") || t.equals("*") || !isImage) { imageOnly = false; break; }
					imageOnly = true;
				}
			}
		}

		Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
		contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
		contentIntent.setType(imageOnly ? "image/*" : acceptMime);
		contentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (allowMultiple)
			contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		Intent captureIntent = null;
		// The capture URI is recorded before launch so onActivityResult can return the photo when
		// the camera sends back no data. Any failure here just drops the camera option.
		if ((wantCapture || imageOnly)
			&& w.a_2.a(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
		{
			try
			{
				File captureFile = activity.createCaptureFile();
				activity.captureUri = FileProvider.a(activity, activity.getPackageName() + ".fileprovider").b(captureFile);
				captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, activity.captureUri);
				captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			catch (Exception e)
			{
				activity.captureUri = null;
				captureIntent = null;
			}
		}

		try
		{
			if (captureIntent == null)
			{
				activity.startActivityForResult(contentIntent, 1001);
			}
			else
			{
				Intent chooser = wantCapture
					? Intent.createChooser(captureIntent, activity.getString(R.string.choose_photo))
					: Intent.createChooser(contentIntent, activity.getString(R.string.choose_file));
				Intent alt = wantCapture ? contentIntent : captureIntent;
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ alt });
				activity.startActivityForResult(chooser, 1001);
			}
		}
		catch (ActivityNotFoundException e)
		{
			// With nothing to handle the intent, the page's callback is answered with null so the
			// input isn't left waiting.
			Toast.makeText(activity, R.string.choose_file_missing, Toast.LENGTH_LONG).show();
			if (activity.filePathCallback != null)
			{
				activity.filePathCallback.onReceiveValue(null);
				activity.filePathCallback = null;
			}
			activity.captureUri = null;
		}
	}

	/**
	 * Turns the picker result into the Uri array WebView expects: the single data URI, every clip
	 * item for multiple picks, or the capture URI when the camera returned nothing. Three files
	 * picked as ClipData give an array of three. Cancellation or an unusable result sends null,
	 * and the callback and captureUri are always cleared afterwards.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes, or with no callback waiting, are ignored here.
		if (requestCode != 1001 || filePathCallback == null) return;

		Uri[] results = null;
		if (resultCode == RESULT_OK)
		{
			if (data == null || (data.getData() == null && data.getClipData() == null))
			{
				if (captureUri != null) results = new Uri[]{captureUri};
			}
			else
			{
				if (data.getClipData() == null)
				{
					results = new Uri[]{data.getData()};
				}
				else
				{
					int count = data.getClipData().getItemCount();
					results = new Uri[count];
					for (int i = 0; i < count; i++)
						results[i] = data.getClipData().getItemAt(i).getUri();
				}
			}
		}

		filePathCallback.onReceiveValue(results);
		filePathCallback = null;
		captureUri = null;
	}


	/**
	 * Runs the action at once when every listed permission is held. Otherwise it stores the action
	 * and requests only the missing ones: with fine location held and coarse missing, only coarse
	 * is requested. The action later runs whatever was granted, so it must check for itself.
	 */
	public static void requestPermissionsThen(MainActivity activity, String[] permissions, Runnable action)
	{
		ArrayList<String> toRequest = new ArrayList<>();
		for (String p : permissions)
		{
			if (w.a_2.a(activity, p) != PackageManager.PERMISSION_GRANTED)
				toRequest.add(p);
		}
		if (toRequest.isEmpty())
		{
			action.run();
			return;
		}
		activity.pendingPermissionAction = action;
		activity.requestPermissions(toRequest.toArray(new String[0]), REQ_PERMISSION);
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The notification prompt has no follow-up action.
		if (requestCode == REQ_NOTIFICATION) return;
		if (requestCode == REQ_PERMISSION)
		{
			Runnable action = pendingPermissionAction;
			pendingPermissionAction = null;
			// The slot is cleared before the action runs, so each result runs the action at most
			// once.
			if (action != null) action.run();
		}
	}
}
