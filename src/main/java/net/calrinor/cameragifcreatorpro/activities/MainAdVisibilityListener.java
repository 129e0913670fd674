package net.calrinor.cameragifcreatorpro.activities;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the main screen banner once an ad has loaded and hides it when loading fails.
 */
class MainAdVisibilityListener extends AdListener {
  final MainActivity activity;

  MainAdVisibilityListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdLoaded() {
    activity.adView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    // GONE removes the banner from the layout so nothing is left blank.
    activity.adView.setVisibility(View.GONE);
  }
}
