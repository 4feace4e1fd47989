/*
 * Runs MainActivity on Robolectric and drives it the way the system and the page would: through
 * the WebView's clients, its download listener, activity results, broadcasts and lifecycle steps.
 * Most tests start with unlocked(), which passes the fingerprint prompt so the page is set up. The
 * update check answers on another thread, so waitForDialog and waitForToast poll the main looper
 * until the expected dialog or toast shows up. A local HttpServer serves versionJson, and
 * stopServer closes it after each test so the next test can bind the same port.
 */
package com.bririto.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/**
 * What the app does, run through MainActivity as Robolectric starts it, with the user passing the
 * fingerprint lock where the page is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * Kept so tests can step the same activity through pause, stop, start and destroy.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private HttpServer server;
	/**
	 * volatile because the server's handler thread reads it while the test thread changes it
	 * between checks; "{}" is served when a test sets nothing.
	 */
	private volatile String versionJson = "{}";

	@After
	public void stopServer()
	{
		// server stays null in tests that never call serveVersion; stop(0) closes at once without
		// waiting for open exchanges.
		if (server != null) server.stop(0);
	}

	private MainActivity unlocked()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Already allowed, so the notification request doesn't hold the one permission request slot.
		shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// The first idle lets the prompt show; after the success, the second lets its callback run
		// initPage.
		idle();
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		idle();
		return activity;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id)
	{
		return activity.getString(id);
	}

	private Application app()
	{
		return activity.getApplication();
	}

	/**
	 * Waits for a dialog other than the one already showing.
	 */
	private AlertDialog waitForDialog() throws InterruptedException
	{
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// At most 100 rounds of 50 ms, about five seconds; if nothing new appears, the older
		// dialog (or null) is returned and the caller's assertions fail instead of hanging.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++)
		{
			Thread.sleep(50);
			idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void waitForToast(int count) throws InterruptedException
	{
		// count is the total number of toasts shown so far, not an increase; it gives up after
		// about five seconds in the same way.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() < count; i++)
		{
			Thread.sleep(50);
			idle();
		}
	}

	/** Starts the version server the update check asks, on the port version_check_url names. */
	private void serveVersion() throws Exception
	{
		// Binding fails if the port is still taken, which is why stopServer closes it after every
		// test.
		server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/version.json", exchange ->
		{
			// The body is read on each request, so a test can change versionJson and check again
			// without restarting the server.
			byte[] body = versionJson.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, which differs from the character count once the
			// JSON holds non-ASCII text.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	private DownloadManager.Request request(long id)
	{
		// Reads back the Request the shadow DownloadManager recorded for an id, so tests can check
		// its title or set its status.
		return shadowOf((DownloadManager) activity.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequest(id);
	}

	private long startDownload(String contentDisposition)
	{
		DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
		listener.onDownloadStart("http://localhost:8765/files/report.pdf", "UA", contentDisposition, "application/pdf", 10);
		// Takes the largest key as the download just added, which holds while ids increase with
		// each enqueue; -1 means nothing was queued.
		return activity.pendingDownloads.keySet().stream().max(Long::compare).orElse(-1L);
	}

	private void finishDownload(long id, int status)
	{
		shadowOf(request(id)).setStatus(status);
		// 1536 bytes is 1536 / 1024 = 1.5, which the done dialog shows as "1.5 KB".
		shadowOf(request(id)).setTotalSize(1536);
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		// Sent through the application so the activity's registered receiver gets it the way it
		// would from the system.
		app().sendBroadcast(done);
		idle();
	}

	/** The user answers the permission dialog, as the system hands the answer back. */
	private void answerPermissions(String... granted)
	{
		// Permissions are granted before the results are worked out, so each requested name is
		// answered from the state after the grant; calling with no names leaves all of them
		// ungranted.
		shadowOf(app()).grantPermissions(granted);
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
		int[] results = new int[names.length];
		for (int i = 0; i < names.length; i++)
			results[i] = w.a_2.a(activity, names[i]);
		// The answer carries the same extras the system uses for a permission request, so the
		// activity reads it as the user's real choice.
		shadowOf(activity).receiveResult(asked, MainActivity.RESULT_OK, new Intent()
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
			.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
	}

	/**
	 * Only mode and capture vary; accept types are fixed to images, and createIntent returns null.
	 */
	private static WebChromeClient.FileChooserParams chooser(final int mode, final boolean capture)
	{
		return new WebChromeClient.FileChooserParams()
		{
			public int getMode() { return mode; }
			public String[] getAcceptTypes() { return new String[]{"image/*"}; }
			public boolean isCaptureEnabled() { return capture; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
	}

	@Test
	public void launchLoadsThePageBehindTheLockAndAsksForNotificationsOnce()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		// Until the lock is passed, the prompt is showing and no URL has been loaded.
		assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
		assertNull(shadowOf(activity.webView).getLastLoadedUrl());
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		idle();
		assertEquals(text(R.string.app_url), shadowOf(activity.webView).getLastLoadedUrl());
		assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" " + text(R.string.ua_tag)));
		// Calling initPage a second time must not ask again: the latest permission request stays
		// the same object.
		Object asked = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		activity.initPage();
		assertSame(asked, shadowOf(activity).getLastRequestedPermission());
	}

	@Test
	public void failedOrCancelledLockClosesTheAppWithoutThePage()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle();
		// Lockout is used here as one error; the activity finishes and the page is never loaded.
		ShadowBiometricPrompt.authenticateCurrentSessionWithError(android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
		idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void pageDownloadTakesItsNameFromTheHeaderAndRefusesBlobs()
	{
		unlocked();
		// filename* is percent-decoded, so %20 becomes a space; a quoted filename keeps "+" as it
		// is; with no header the name comes from the URL's last segment, report.pdf.
		long id = startDownload("attachment; filename*=UTF-8''my%20report.pdf");
		assertEquals("my report.pdf", activity.pendingDownloads.get(id));
		assertEquals("my report.pdf", shadowOf(request(id)).getTitle().toString());
		assertEquals(activity.getString(R.string.download_started, "my report.pdf"), ShadowToast.getTextOfLatestToast());
		assertEquals("a+b.pdf", activity.pendingDownloads.get(startDownload("attachment; filename=\"a+b.pdf\"")));
		assertEquals("report.pdf", activity.pendingDownloads.get(startDownload(null)));

		int before = activity.pendingDownloads.size();
		// A blob: URL is not queued; the pending map keeps its size and the unsupported toast
		// shows.
		shadowOf(activity.webView).getDownloadListener().onDownloadStart("blob:http://localhost/1", "UA", null, "text/plain", 1);
		assertEquals(before, activity.pendingDownloads.size());
		assertEquals(text(R.string.download_unsupported), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishedDownloadsShowTheirOutcome() throws Exception
	{
		unlocked();
		finishDownload(startDownload(null), DownloadManager.STATUS_FAILED);
		assertEquals(activity.getString(R.string.download_failed_reason, text(R.string.dl_reason_net)), ShadowToast.getTextOfLatestToast());

		finishDownload(startDownload("attachment; filename=\"my report.pdf\""), DownloadManager.STATUS_SUCCESSFUL);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.download_done_title), shadowOf(done).getTitle().toString());
		// The done dialog's message is built from the recorded name and the total size set in
		// finishDownload.
		assertEquals(activity.getString(R.string.download_done_body, "my report.pdf", "1.5 KB"), shadowOf(done).getMessage().toString());
		assertEquals(text(R.string.download_open), done.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(text(R.string.download_share), done.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// A name with a space still opens by its extension's type.
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		new File(downloads, "my report.pdf").createNewFile();
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The type comes from the .pdf extension, even with the space in the name.
		assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());

		// A package of the update, finished while the app was stopped, is handled on return.
		long update = startDownload("attachment; filename=\"donko-update-2.apk\"");
		// Stopping unregisters the receiver, so the status changes with no broadcast; on start the
		// pending download still gets handled, goes to the update dialog by its donko-update-
		// name, and is dropped from pendingDownloads.
		controller.pause().stop();
		shadowOf(request(update)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		controller.start();
		idle();
		assertEquals(text(R.string.upd_download_done), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(activity.pendingDownloads.containsKey(update));
	}

	@Test
	public void updateCheckOffersNewerVersionsAndDownloadsThePackage() throws Exception
	{
		// version_code 9 is newer, force_update makes the dialog non-cancelable with no "later"
		// button, and the apk_name's colon is replaced in the saved name.
		versionJson = "{\"version_code\":9,\"force_update\":true,\"latest_version\":\"9.0\","
			+ "\"apk_url\":\"http://localhost:8765/new.apk\",\"apk_name\":\"new:1.apk\",\"notes\":[\"Fix\",\"New\"]}";
		serveVersion();
		unlocked();
		AlertDialog dialog = waitForDialog();
		assertSame(activity.updateDialog, dialog);
		// Notes are listed one per line with a bullet under a heading, and the force tip is added
		// last.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("v9.0\n\n更新内容：\n· Fix\n· New\n\n" + text(R.string.upd_force_tip)));
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.pendingDownloads.containsValue("donko-update-new_1.apk"));
		// Dismissed so the next waitForDialog sees a new dialog rather than this one.
		dialog.dismiss();

		// Without force_update, the same newer version gets a cancelable dialog with a "later"
		// button.
		versionJson = "{\"version_code\":9,\"apk_url\":\"http://localhost:8765/new.apk\"}";
		activity.checkForUpdate(true);
		AlertDialog optional = waitForDialog();
		assertTrue(shadowOf(optional).isCancelable());
		assertEquals(text(R.string.upd_later), optional.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		optional.dismiss();

		// version_code 1 is not newer, so the manual check (true) ends with the up-to-date toast
		// as the latest one shown.
		versionJson = "{\"version_code\":1,\"apk_url\":\"http://localhost:8765/new.apk\"}";
		int toasts = ShadowToast.shownToastCount();
		activity.checkForUpdate(true);
		waitForToast(toasts + 2);
		assertEquals(text(R.string.upd_up_to_date), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileChooserAnswersThePageWithEachKindOfResult()
	{
		unlocked();
		WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
		final List<Uri[]> answers = new ArrayList<>();
		ValueCallback<Uri[]> page = answers::add;

		chrome.onShowFileChooser(activity.webView, page, chooser(WebChromeClient.FileChooserParams.MODE_OPEN, false));
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
		// Called directly with request code 1001, the code this test uses for the chooser's
		// result; a single picked item comes back in the intent's data.
		activity.onActivityResult(1001, MainActivity.RESULT_OK, new Intent().setData(Uri.parse("content://a/1")));
		assertArrayEquals(new Uri[]{Uri.parse("content://a/1")}, answers.get(0));

		chrome.onShowFileChooser(activity.webView, page, chooser(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, false));
		// Several picked files come back in ClipData rather than in the data Uri; both items reach
		// the page.
		ClipData clip = ClipData.newRawUri("", Uri.parse("content://a/2"));
		clip.addItem(new ClipData.Item(Uri.parse("content://a/3")));
		Intent picked = new Intent();
		picked.setClipData(clip);
		activity.onActivityResult(1001, MainActivity.RESULT_OK, picked);
		assertEquals(2, answers.get(1).length);

		// The camera is asked for first; the photo comes back through the capture Uri.
		chrome.onShowFileChooser(activity.webView, page, chooser(WebChromeClient.FileChooserParams.MODE_OPEN, true));
		// With capture enabled, the camera permission is asked for before any chooser opens.
		assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		answerPermissions(Manifest.permission.CAMERA);
		Uri capture = activity.captureUri;
		assertNotNull(capture);
		// Null data on success means the photo went to captureUri, which is what the page
		// receives.
		activity.onActivityResult(1001, MainActivity.RESULT_OK, null);
		assertArrayEquals(new Uri[]{capture}, answers.get(2));

		chrome.onShowFileChooser(activity.webView, page, chooser(WebChromeClient.FileChooserParams.MODE_OPEN, false));
		// A cancelled pick still answers the page, with null, so its callback is not left waiting.
		activity.onActivityResult(1001, MainActivity.RESULT_CANCELED, null);
		assertNull(answers.get(3));
	}

	@Test
	public void pagePermissionsAreAnsweredAfterTheUserChooses()
	{
		unlocked();
		WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
		// geo[0] records that the callback ran, and geo[1] records whether it allowed access.
		final boolean[] geo = new boolean[2];
		chrome.onGeolocationPermissionsShowPrompt("http://localhost:8765", new GeolocationPermissions.Callback()
		{
			public void invoke(String origin, boolean allow, boolean retain)
			{
				geo[0] = true;
				geo[1] = allow;
			}
		});
		// Nothing is answered until the user responds to the permission dialog.
		assertFalse(geo[0]);
		answerPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		assertTrue(geo[0] && geo[1]);

		final List<String> answer = new ArrayList<>();
		class Request extends PermissionRequest
		{
			final String[] resources;
			Request(String... resources) { this.resources = resources; }
			public Uri getOrigin() { return null; }
			public String[] getResources() { return resources; }
			public void grant(String[] granted) { answer.add(String.join(",", granted)); }
			public void deny() { answer.add("denied"); }
		}
		chrome.onPermissionRequest(new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE));
		chrome.onPermissionRequest(new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE));
		// Only one request can wait for the user; the second, arriving while the first waits, is
		// answered at once, and granting nothing then denies the first as well.
		assertEquals(1, answer.size());
		answerPermissions();
		assertEquals(List.of("denied", "denied"), answer);
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		// Once the camera is already allowed, a video request is granted straight away without
		// asking.
		chrome.onPermissionRequest(new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE));
		assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, answer.get(2));
	}

	@Test
	public void navigationErrorsAndDrawerState()
	{
		unlocked();
		WebViewClient client = shadowOf(activity.webView).getWebViewClient();
		WebView view = activity.webView;
		// An https link stays in the WebView, a tel: link goes out as ACTION_VIEW, and an intent:
		// link is taken over but starts nothing.
		assertFalse(client.shouldOverrideUrlLoading(view, "https://localhost/next"));
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(client.shouldOverrideUrlLoading(view, "intent://x#Intent;end"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A main-frame error such as -2 shows the offline panel; the retry button hides it and
		// reloads once.
		client.onReceivedError(view, -2, "offline", "http://localhost:8765/");
		assertEquals(View.VISIBLE, activity.offlinePanel.getVisibility());
		int reloads = shadowOf(view).getReloadInvocations();
		activity.findViewById(R.id.retry_button).performClick();
		assertEquals(View.GONE, activity.offlinePanel.getVisibility());
		assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());

		client.onPageFinished(view, "http://localhost:8765/");
		ValueCallback<String> probe = shadowOf(view).getLastEvaluatedJavascriptCallback();
		// The probe's result comes JSON-quoted: "11|280" (open on a narrow screen) turns refresh
		// off, "10|280" turns it back on, and null is read as a closed drawer.
		probe.onReceiveValue("\"11|280\"");
		assertFalse(activity.swipeRefresh.isEnabled());
		probe.onReceiveValue("\"10|280\"");
		assertTrue(activity.swipeRefresh.isEnabled());
		probe.onReceiveValue("\"11|280\"");
		probe.onReceiveValue(null);
		assertTrue(activity.swipeRefresh.isEnabled());
	}

	@Test
	public void bridgeAnswersPageScriptsAndClampsVibration()
	{
		unlocked();
		MainActivity.JsBridge bridge = (MainActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("DonkoApp");
		assertEquals("android", bridge.platform());
		assertTrue(bridge.isApp());
		assertEquals(text(R.string.app_version), bridge.version());
		Vibrator vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		bridge.vibrate(5);
		// Vibration is clamped to 10 to 200 ms: 5 becomes 10 and 500 becomes 200.
		assertEquals(10, shadowOf(vibrator).getMilliseconds());
		bridge.vibrate(500);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		bridge.toast("hi");
		// The test runs the main looper before checking the toast and, below, the swipe state.
		idle();
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		bridge.setSwipeEnabled(false);
		idle();
		assertFalse(activity.swipeRefresh.isEnabled());
	}

	private void pull()
	{
		long t = SystemClock.uptimeMillis();
		// One touch down at the top, then a drag of 600 pixels straight down and a release there.
		float[] ys = {10, 40, 600};
		activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 0, 0));
		for (float y : ys)
			activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		activity.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	@Test
	public void pullToRefreshReloadsOnlyAtTheTopWithTheDrawerShut()
	{
		unlocked();
		int reloads = shadowOf(activity.webView).getReloadInvocations();
		// A page scrolled down does not refresh on a pull, and neither does one at the top with
		// the drawer open; only the third pull reloads.
		activity.webView.scrollTo(0, 100);
		pull();
		activity.webView.scrollTo(0, 0);
		activity.swipeRefresh.setDrawerOpen(true);
		pull();
		assertEquals(reloads, shadowOf(activity.webView).getReloadInvocations());
		activity.swipeRefresh.setDrawerOpen(false);
		pull();
		assertEquals(reloads + 1, shadowOf(activity.webView).getReloadInvocations());
		assertTrue(activity.swipeRefresh.isRefreshing());
	}

	@Test
	public void backWalksHistoryThenNeedsTwoPresses()
	{
		unlocked();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the WebView has history, back goes back a page instead of counting toward exit.
		shadowOf(activity.webView).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		shadowOf(activity.webView).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(text(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		// A second back press, as a real down and up, finishes the activity without showing
		// another toast.
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void stoppingUnregistersTheReceiverAndDestroyReleasesTheWebView()
	{
		unlocked();
		Object receiver = activity.downloadReceiver;
		// The download receiver is registered while the activity is started and is gone after
		// stop.
		assertTrue(shadowOf(app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == receiver));
		controller.pause().stop();
		assertFalse(shadowOf(app()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == receiver));
		controller.destroy();
		// Destroying the activity also destroys the WebView.
		assertTrue(shadowOf(activity.webView).wasDestroyCalled());
	}
}
