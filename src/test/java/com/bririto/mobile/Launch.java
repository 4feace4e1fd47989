package com.bririto.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on Robolectric, the stand-in for the phone: MainActivity opens, the user passes
 * the fingerprint lock, and the update check asks the server on localhost:8765 (start it first,
 * see README). Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowBiometricPrompt.getCurrentPrompt() != null)
		{
			System.out.println("Fingerprint prompt: " + activity.getString(R.string.biometric_title));
			ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("WebView loads: " + shadowOf(activity.webView).getLastLoadedUrl());
		// The update check runs on its own thread; give it up to ten seconds, printing each toast.
		int toasts = 0;
		for (int i = 0; i < 100 && activity.updateDialog == null; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > toasts)
			{
				toasts = ShadowToast.shownToastCount();
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		for (Dialog dialog : ShadowAlertDialog.getShownDialogs())
		{
			AlertDialog alert = (AlertDialog) dialog;
			System.out.println("Dialog: " + shadowOf(alert).getTitle());
			System.out.println(shadowOf(alert).getMessage());
			for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL})
			{
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == Button.VISIBLE)
					System.out.println("Button: " + button.getText());
			}
		}
		if (activity.updateDialog == null) System.out.println("No update dialog (is the update server running?)");
	}
}
