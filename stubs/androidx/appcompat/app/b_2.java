/*
 * Stand-in for AndroidX AppCompat AlertDialog under its compiled name b_2: the platform
 * AlertDialog, built from AlertController.b_2 by the nested builder a_2.
 */
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;

public class b_2 extends AlertDialog
{
	public static class a_2
	{
		public final AlertController.b_2 a;

		public a_2(Context context)
		{
			a = new AlertController.b_2(context);
		}

		/**
		 * Builds the dialog with each button whose text is set.
		 */
		public b_2 a()
		{
			b_2 dialog = new b_2(a.a);
			dialog.setTitle(a.d);
			dialog.setMessage(a.f);
			if (a.g != null) dialog.setButton(BUTTON_POSITIVE, a.g, a.h);
			if (a.i != null) dialog.setButton(BUTTON_NEGATIVE, a.i, a.j);
			if (a.k != null) dialog.setButton(BUTTON_NEUTRAL, a.k, a.l);
			dialog.setCancelable(a.m);
			dialog.setCanceledOnTouchOutside(a.m);
			return dialog;
		}
	}

	protected b_2(Context context)
	{
		super(context);
	}
}
