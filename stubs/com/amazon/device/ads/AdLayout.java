// Stand-in for the Amazon ad network's banner view: a blank banner. Loading an ad tells the
// listener, on the main thread, that it loaded.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View implements Ad {
	private AdListener listener;
	private boolean destroyed;

	public AdLayout(Context context) {
		this(context, AdSize.SIZE_320x50);
	}

	public AdLayout(Context context, AdSize size) {
		super(context);
		setBackgroundColor(Color.GRAY);
		setMinimumHeight(50);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		destroyed = false;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null && !destroyed) {
				listener.onAdLoaded(this, new AdProperties());
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
