/*
 * Keeps the image detail action bar in step with the system bars: it hides while the low-profile
 * flag is set and shows again once the flag clears.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.support.v7.app.ActionBar;
import android.view.View;

class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
  final ImageDetailsActivity activity;
  final ActionBar actionBar;

  SystemUiVisibilityListener(ImageDetailsActivity activity, ActionBar actionBar) {
    this.activity = activity;
    this.actionBar = actionBar;
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0) {
      actionBar.hide();
    }
    else {
      actionBar.show();
    }
  }
}
