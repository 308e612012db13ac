/*
 * Resolves resource ids by name and type within the context's own package through
 * Resources.getIdentifier, which returns 0 when no such resource exists. The keyboard uses these
 * lookups to find its layouts, views, styles and drawables by name.
 */
package cn.lanriza.keyboard;

import android.content.Context;

public class ResourceHelper {

	public static int getLayoutId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "layout", context.getPackageName());
	}

	public static int getStyleId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "style", context.getPackageName());
	}

	public static int getViewId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "id", context.getPackageName());
	}

	public static int getDrawableId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}
	
	public static int getColorId(Context context, String resName) {
		return context.getResources().getIdentifier(resName, "color", context.getPackageName());
	}
}
