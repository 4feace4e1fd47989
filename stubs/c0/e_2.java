/*
 * Stand-in for AndroidX HandlerExecutor under its compiled name c0.e_2: runs tasks on a Handler.
 */
package c0;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class e_2 implements Executor
{
	private final Handler handler;

	public e_2(Handler handler)
	{
		this.handler = handler;
	}

	@Override
	public void execute(Runnable command)
	{
		if (!handler.post(command))
			throw new RejectedExecutionException(handler + " is shutting down");
	}
}
