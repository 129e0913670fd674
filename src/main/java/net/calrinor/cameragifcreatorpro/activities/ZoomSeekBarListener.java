package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

import net.calrinor.cameragifcreatorpro.util.FormatUtils;

/**
 * Copies the zoom seek bar position into the settings and refreshes the zoom label to match.
 */
class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final FragmentSettings settings;

  ZoomSeekBarListener(FragmentSettings settings) {
    this.settings = settings;
  }

  @Override
  public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
    settings.appSettings.setZoom(progress);
    // The label reads the value back through getZoom() instead of using progress, so it shows what
    // setZoom actually stored.
    settings.zoomLabel.setText(FormatUtils.formatZoom(settings.appSettings.getZoom()) + "x");
  }

  @Override
  public void onStartTrackingTouch(SeekBar arg0) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {
  }
}
