package net.calrinor.cameragifcreatorpro.activities;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the gallery banner once an ad has loaded and hides it when loading fails.
 */
class GalleryAdVisibilityListener extends AdListener {
  final GalleryActivity activity;

  GalleryAdVisibilityListener(GalleryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAdLoaded() {
    activity.adView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    // GONE rather than INVISIBLE, so the failed banner takes no layout space.
    activity.adView.setVisibility(View.GONE);
  }
}
