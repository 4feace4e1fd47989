/*
 * Stand-in for AndroidX biometric AuthenticatorUtils under its compiled name d_2: rules on
 * authenticator combinations.
 */
package androidx.biometric;

import android.hardware.biometrics.BiometricManager.Authenticators;
import android.os.Build;

public final class d_2
{
	/**
	 * Whether the combination may be asked for on this API level; the device credential alone, or
	 * with a strong biometric only, needs API 30.
	 */
	public static boolean b(int authenticators)
	{
		switch (authenticators)
		{
			case 0:
			case Authenticators.BIOMETRIC_STRONG:
			case Authenticators.BIOMETRIC_WEAK:
			case Authenticators.BIOMETRIC_WEAK | Authenticators.DEVICE_CREDENTIAL:
				return true;
			case Authenticators.DEVICE_CREDENTIAL:
			case Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL:
				return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
			default:
				return false;
		}
	}

	public static boolean a(int authenticators)
	{
		return (authenticators & Authenticators.DEVICE_CREDENTIAL) != 0;
	}
}
