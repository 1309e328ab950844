/*
 * Binds views by their resource id names. findView creates a holder object and fills each
 * View-typed field whose name matches an id. onClick attaches one listener to every view named in
 * a list. Ids are looked up by name in the app's own package, and 0 means there is no such id.
 */
package newx.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class UIUtils {

	/**
	 * 创建holder，并将其各字段绑定到id名与字段名相同的View
	 */
	public static <T> T findView(Activity activity, Class<T> holderClass) {
		return findView(activity, activity.getWindow().getDecorView(), holderClass);
	}

	public static <T> T findView(Context context, View root, Class<T> holderClass) {
		try {
			// The holder class needs an accessible no-argument constructor; any reflection error
			// is rethrown as IllegalArgumentException carrying the class name.
			T holder = holderClass.newInstance();
			for (Field field : holderClass.getDeclaredFields()) {
				int id = idOf(context, field.getName());
				// Fields with no matching id, or of a non-View type, are left untouched; if the id
				// exists but root has no such view, the field is set to null.
				if (id != 0 && View.class.isAssignableFrom(field.getType())) {
					field.setAccessible(true);
					field.set(holder, root.findViewById(id));
				}
			}
			return holder;
		} catch (Exception e) {
			throw new IllegalArgumentException(holderClass.getName(), e);
		}
	}

	/**
	 * 为id名在names中的View设置点击监听
	 */
	public static void onClick(Activity activity, String[] names, View.OnClickListener listener) {
		onClick(activity, activity.getWindow().getDecorView(), names, listener);
	}

	public static void onClick(Context context, View root, String[] names, View.OnClickListener listener) {
		for (String name : names) {
			// An unknown name gives id 0 and a view that is not found is skipped, so unmatched
			// names are ignored.
			View v = root.findViewById(idOf(context, name));
			if (v != null) {
				v.setOnClickListener(listener);
			}
		}
	}

	public static int getScreenW(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenH(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	private static int idOf(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
