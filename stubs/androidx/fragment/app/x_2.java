/*
 * Stand-in for AndroidX FragmentManager under its compiled name x_2: keeps the headless fragments
 * of one activity by tag and runs committed transactions.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.HashMap;

public final class x_2
{
	final q_2 activity;
	boolean stateSaved;
	final HashMap<String, p_2> added = new HashMap<>();
	final ArrayList<a_2> pending = new ArrayList<>();

	x_2(q_2 activity)
	{
		this.activity = activity;
	}

	/**
	 * Whether the activity's state has been saved, after which no transaction may be committed.
	 */
	public boolean O()
	{
		return stateSaved;
	}

	public p_2 E(String tag)
	{
		return added.get(tag);
	}

	public boolean y(boolean force)
	{
		boolean ran = !pending.isEmpty();
		for (a_2 transaction : new ArrayList<>(pending))
		{
			pending.remove(transaction);
			added.put(transaction.tag, transaction.fragment);
			transaction.fragment.attach(activity);
		}
		return ran;
	}

	public boolean F()
	{
		return y(true);
	}
}
