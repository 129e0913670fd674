package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad SDK (no ad network): an empty banner view whose every load fails.
 */
public class AdView extends View {

	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * There is no ad network, so the listener is told at once that the load failed.
	 */
	public void loadAd(AdRequest request) {
		// The real AdView fetches asynchronously and reports later, not inside loadAd.
		if (listener != null) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		listener = null;
	}
}
