/*
 * Stand-in for the AndroidX biometric view model under its compiled name v_2: the state shared
 * by the activity and its biometric fragment.
 */
package androidx.biometric;

import android.hardware.biometrics.BiometricPrompt;

import java.util.concurrent.Executor;

public final class v_2
{
	/** Runs the callback's methods. */
	public Executor d;
	/** Receives the prompt's result. */
	public BiometricPrompt.AuthenticationCallback e;
	/** What the prompt shows. */
	public t_2 f;
	/** Crypto object the prompt authenticates with, or null. */
	public BiometricPrompt.CryptoObject g;
	/** Description shown when the device credential is asked for. */
	public CharSequence k;
	/** Set while the device credential is being confirmed. */
	public boolean n;
	/** Set while the prompt waits before it is shown. */
	public boolean p;
}
