// Stand-in for the Google ad network's banner view: a blank banner. Loading an ad tells the
// listener, on the main thread, that it loaded, unless the view was destroyed.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdListener listener;
	private boolean destroyed;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		setMinimumHeight(50);
		setMinimumWidth(320);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// A destroyed view loads nothing.
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null && !destroyed) {
				listener.onAdLoaded();
			}
		});
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		destroyed = true;
	}
}
