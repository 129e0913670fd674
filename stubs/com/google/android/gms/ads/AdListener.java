package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK (no ad network): receives the ad load events of an AdView.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
