/*
 * Stand-in for AndroidX ViewModelProvider under its compiled name f0_2: one instance of each
 * model class per owner, so an activity and its fragments share them.
 */
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class f0_2
{
	private static final Map<Object, Map<Class<?>, Object>> stores = new WeakHashMap<>();
	private final Map<Class<?>, Object> store;

	public f0_2(Object owner)
	{
		synchronized (stores)
		{
			Map<Class<?>, Object> found = stores.get(owner);
			if (found == null)
			{
				found = new HashMap<>();
				stores.put(owner, found);
			}
			store = found;
		}
	}

	public <T> T a(Class<T> modelClass)
	{
		synchronized (stores)
		{
			Object model = store.get(modelClass);
			if (model == null)
			{
				try
				{
					model = modelClass.getDeclaredConstructor().newInstance();
				}
				catch (ReflectiveOperationException e)
				{
					throw new RuntimeException("Cannot create an instance of " + modelClass, e);
				}
				store.put(modelClass, model);
			}
			return modelClass.cast(model);
		}
	}
}
