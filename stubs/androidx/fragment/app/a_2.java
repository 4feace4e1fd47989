/*
 * Stand-in for an AndroidX fragment transaction (BackStackRecord) under its compiled name a_2:
 * adds one fragment under a tag when committed and run.
 */
package androidx.fragment.app;

public final class a_2
{
	private final x_2 manager;
	p_2 fragment;
	String tag;

	public a_2(x_2 manager)
	{
		this.manager = manager;
	}

	/**
	 * Records an add of the fragment under the tag; this stand-in only knows the add operation,
	 * and the fragments it holds have no view, so the container id is unused.
	 */
	public void e(int containerId, p_2 fragment, String tag, int op)
	{
		if (op != 1) throw new IllegalArgumentException("Unsupported operation " + op);
		this.fragment = fragment;
		this.tag = tag;
	}

	/**
	 * Commits the transaction; it runs when the manager runs its pending transactions.
	 */
	public int d(boolean allowStateLoss)
	{
		if (!allowStateLoss && manager.O())
			throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
		manager.pending.add(this);
		return 0;
	}
}
