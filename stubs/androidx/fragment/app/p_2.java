/*
 * Stand-in for AndroidX Fragment: a headless fragment that knows the activity it is added to.
 */
package androidx.fragment.app;

public class p_2
{
	private q_2 host;

	/**
	 * Called by the fragment manager when an added fragment joins its activity.
	 */
	protected void attach(q_2 activity)
	{
		host = activity;
	}

	/**
	 * The activity this fragment is added to, or null before it is added.
	 */
	public final q_2 i()
	{
		return host;
	}

	public final String s(int resId)
	{
		return host.getString(resId);
	}
}
