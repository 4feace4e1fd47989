/*
 * Stand-in for AndroidX BiometricManager under its compiled name q_2: asks the platform
 * BiometricManager whether the given authenticators can be used.
 */
package androidx.biometric;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;

public final class q_2
{
	/**
	 * Gives the manager the context whose platform services it asks.
	 */
	public static final class c
	{
		final Context context;

		public c(Context context)
		{
			this.context = context;
		}
	}

	private final c injector;

	public q_2(c injector)
	{
		this.injector = injector;
	}

	/**
	 * BIOMETRIC_SUCCESS when the authenticators can be used; otherwise the platform's error code,
	 * and BIOMETRIC_ERROR_NO_HARDWARE before API 29, which has no platform BiometricManager.
	 */
	public int a(int authenticators)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
		BiometricManager manager = injector.context.getSystemService(BiometricManager.class);
		if (manager == null) return BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? manager.canAuthenticate(authenticators) : manager.canAuthenticate();
	}
}
