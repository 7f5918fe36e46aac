// Stand-in for afinal (net.tsz.afinal): an activity whose setContentView binds the @ViewInject fields to their views and click methods.
package net.tsz.afinal;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class FinalActivity extends AppCompatActivity {

	private static final String TAG = "FinalActivity";

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	/** Binds the activity's @ViewInject fields to the views of its content. */
	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/** Binds the @ViewInject fields of injectedSource to the views found under sourceView. */
	public static void initInjectedView(Object injectedSource, View sourceView) {
		if (injectedSource == null || sourceView == null) {
			return;
		}
		for (Class<?> c = injectedSource.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = sourceView.findViewById(inject.id());
				if (view == null) {
					Log.w(TAG, "no view for " + c.getSimpleName() + "." + field.getName());
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(injectedSource, view);
				} catch (Exception e) {
					Log.e(TAG, "cannot bind " + c.getSimpleName() + "." + field.getName(), e);
					continue;
				}
				if (inject.click().length() > 0) {
					final Method m = findMethod(injectedSource.getClass(), inject.click(), View.class);
					if (m != null) {
						final Object target = injectedSource;
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								invoke(m, target, v);
							}
						});
					} else {
						Log.e(TAG, "no click method " + inject.click() + "(View)");
					}
				}
				if (inject.itemClick().length() > 0 && view instanceof AdapterView) {
					final Method m = findMethod(injectedSource.getClass(), inject.itemClick(),
							AdapterView.class, View.class, int.class, long.class);
					if (m != null) {
						final Object target = injectedSource;
						((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
								invoke(m, target, parent, v, position, id);
							}
						});
					} else {
						Log.e(TAG, "no item click method " + inject.itemClick());
					}
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String n = c.getName();
		return n.startsWith("android.") || n.startsWith("java.") || n.startsWith("javax.")
				|| c == FinalActivity.class;
	}

	private static Method findMethod(Class<?> c, String name, Class<?>... types) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static void invoke(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
