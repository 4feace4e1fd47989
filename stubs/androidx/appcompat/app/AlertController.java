/*
 * Stand-in for AndroidX AppCompat AlertController; only its parameter holder b_2 is used.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertController
{
	/**
	 * What the dialog builder collects: title, message, the three buttons with their listeners,
	 * and whether the dialog can be cancelled.
	 */
	public static final class b_2
	{
		public final Context a;
		public CharSequence d;
		public CharSequence f;
		public CharSequence g;
		public DialogInterface.OnClickListener h;
		public CharSequence i;
		public DialogInterface.OnClickListener j;
		public CharSequence k;
		public DialogInterface.OnClickListener l;
		public boolean m = true;

		public b_2(Context context)
		{
			a = context;
		}
	}
}
