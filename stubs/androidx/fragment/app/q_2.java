/*
 * Stand-in for AndroidX FragmentActivity under its compiled name q_2: a framework Activity that
 * owns a fragment manager, reached as r.a.e as in the compiled library.
 */
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

public class q_2 extends Activity
{
	/**
	 * Holds the host, which holds the fragment manager.
	 */
	public static final class Controller
	{
		public final Host a;

		Controller(Host host)
		{
			a = host;
		}
	}

	public static final class Host
	{
		public final x_2 e;

		Host(q_2 activity)
		{
			e = new x_2(activity);
		}
	}

	public final Controller r = new Controller(new Host(this));

	@Override
	protected void onStart()
	{
		super.onStart();
		r.a.e.stateSaved = false;
	}

	/**
	 * After this, fragment transactions are refused, as the state they change is already saved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		r.a.e.stateSaved = true;
	}
}
