package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

import net.calrinor.cameragifcreatorpro.util.FormatUtils;

/**
 * Copies the speed seek bar position into the settings and refreshes the speed label to match.
 */
class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final FragmentSettings settings;

  ZoomSeekBarListener(FragmentSettings settings) {
    this.settings = settings;
  }

  @Override
  public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
    settings.settings.setSpeed(progress);
    // The label reads the value back through getSpeed() instead of using progress, so it shows what
    // setSpeed actually stored.
    settings.speedText.setText(FormatUtils.formatSpeed(settings.settings.getSpeed()) + "x");
  }

  @Override
  public void onStartTrackingTouch(SeekBar arg0) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {
  }
}
