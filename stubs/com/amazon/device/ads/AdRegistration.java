// Stand-in for the Amazon ad network's AdRegistration: it registers nothing.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
	}

	public static void setAppKey(String appKey) {
	}

	public static void registerApp(Context context) {
	}
}
