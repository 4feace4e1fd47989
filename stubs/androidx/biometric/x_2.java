/*
 * Stand-in for AndroidX biometric CryptoObjectUtils under its compiled name x_2: makes a crypto
 * object backed by a key in the Android keystore.
 */
package androidx.biometric;

import android.hardware.biometrics.BiometricPrompt;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class x_2
{
	/**
	 * A cipher-based crypto object whose key needs no user authentication, or null when the
	 * keystore can't make one.
	 */
	public static BiometricPrompt.CryptoObject a()
	{
		try
		{
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			generator.init(new KeyGenParameterSpec.Builder("androidx.biometric.FakeKey",
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
				.build());
			generator.generateKey();
			SecretKey key = (SecretKey) keyStore.getKey("androidx.biometric.FakeKey", null);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return new BiometricPrompt.CryptoObject(cipher);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
