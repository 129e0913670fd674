package net.calrinor.cameragifcreatorpro.activities;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the gallery banner from a() and hides it when loading fails.
 */
class GalleryAdVisibilityListener extends AdListener {
  final GalleryActivity activity;

  GalleryAdVisibilityListener(GalleryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a() {
    activity.adView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAdFailedToLoad(int i) {
    // GONE rather than INVISIBLE, so the failed banner takes no layout space.
    activity.adView.setVisibility(View.GONE);
  }
}
