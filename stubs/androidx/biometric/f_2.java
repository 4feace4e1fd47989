/*
 * Stand-in for AndroidX BiometricFragment under its compiled name f_2: shows the platform
 * BiometricPrompt described by its view model and reports to the model's callback.
 */
package androidx.biometric;

import android.hardware.biometrics.BiometricManager.Authenticators;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.p_2;
import androidx.fragment.app.q_2;
import androidx.lifecycle.f0_2;

public class f_2 extends p_2
{
	/**
	 * Shows the prompt when run, for a prompt that had to wait.
	 */
	public static final class g_2 implements Runnable
	{
		private final f_2 fragment;

		public g_2(f_2 fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void run()
		{
			fragment.a0();
		}
	}

	/** The view model shared with the host activity, set once the fragment is added. */
	public v_2 U;
	public final Handler T = new Handler(Looper.getMainLooper());

	@Override
	protected void attach(q_2 activity)
	{
		super.attach(activity);
		U = new f0_2(activity).a(v_2.class);
	}

	/**
	 * Whether the prompt info allows the device credential.
	 */
	public boolean T()
	{
		return U.f != null && d_2.a(U.f.authenticators);
	}

	/**
	 * Asks for the device credential alone, through the platform prompt.
	 */
	public void V()
	{
		show(Authenticators.DEVICE_CREDENTIAL);
	}

	public void a0()
	{
		U.p = false;
		show(U.f.authenticators);
	}

	private void show(int authenticators)
	{
		final v_2 model = U;
		BiometricPrompt.Builder builder = new BiometricPrompt.Builder(i())
			.setTitle(model.f.title)
			.setSubtitle(model.f.subtitle);
		if (model.f.negativeText != null)
		{
			builder.setNegativeButton(model.f.negativeText, model.d, (dialog, which) ->
				model.e.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, model.f.negativeText));
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			builder.setAllowedAuthenticators(authenticators);
		else if (d_2.a(authenticators))
			builder.setDeviceCredentialAllowed(true);
		if (model.k != null)
			builder.setDescription(model.k);
		BiometricPrompt prompt = builder.build();
		if (model.g != null)
			prompt.authenticate(model.g, new CancellationSignal(), model.d, model.e);
		else
			prompt.authenticate(new CancellationSignal(), model.d, model.e);
	}
}
