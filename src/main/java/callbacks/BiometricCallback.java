package callbacks;

import android.hardware.biometrics.BiometricPrompt;

import com.bririto.mobile.MainActivity;

/**
 * Result of the launch lock: a passed check opens the page, an error or a cancel closes the
 * activity so the page stays locked. A rejected finger only lets the prompt ask again.
 */
public final class BiometricCallback extends BiometricPrompt.AuthenticationCallback
{
	private final MainActivity activity;

	public BiometricCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
	{
		activity.initPage();
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString)
	{
		activity.finish();
	}
}
