package com.pelveria.bomberbotfree.util;

import android.app.Activity;
import android.content.Context;

public class ScreenHelper {

	/** The display's width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The activity window's width in pixels. */
	public static int getWindowWidth(Activity activity) {
		return activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
	}
}
