/*
 * Stand-in for AndroidX biometric AuthenticatorUtils under its compiled name d_2: rules on
 * authenticator combinations (BIOMETRIC_STRONG 15, BIOMETRIC_WEAK 255, DEVICE_CREDENTIAL 32768).
 */
package androidx.biometric;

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
			case 15:
			case 255:
			case 33023:
				return true;
			case 32768:
			case 32783:
				return Build.VERSION.SDK_INT >= 30;
			default:
				return false;
		}
	}

	public static boolean a(int authenticators)
	{
		return (authenticators & 32768) != 0;
	}
}
