/*
 * Stand-in for AndroidX ContextCompat under its compiled name w.a_2: permission checks, receiver
 * registration and the main-thread executor, handed on to the platform.
 */
package w;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import java.util.concurrent.Executor;

public final class a_2
{
	/**
	 * The main-thread executor of API 28 on.
	 */
	public static final class f_2
	{
		public static Executor a(Context context)
		{
			return context.getMainExecutor();
		}
	}

	public static int a(Context context, String permission)
	{
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

	/**
	 * Registers the receiver for broadcasts from other apps too, as API 33 on asks to be told.
	 */
	public static Intent d(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		return context.registerReceiver(receiver, filter);
	}
}
