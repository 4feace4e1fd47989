/*
 * Stand-in for AndroidX BiometricPrompt.PromptInfo under its compiled name t_2: what the prompt
 * shows and which authenticators it accepts.
 */
package androidx.biometric;

public final class t_2
{
	final CharSequence title;
	final CharSequence subtitle;
	final CharSequence negativeText;
	final int authenticators;

	public t_2(CharSequence title, CharSequence subtitle, CharSequence negativeText, int authenticators)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.negativeText = negativeText;
		this.authenticators = authenticators;
	}
}
