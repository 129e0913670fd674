package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

/**
 * Copies the quality seek bar position into the settings and shows it as a percentage.
 */
class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {
  final FragmentSettings fragment;

  QualitySeekListener(FragmentSettings fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
    fragment.settings.setQuality(progress);
    fragment.qualityText.setText(progress + "% ");
  }

  @Override
  public void onStartTrackingTouch(SeekBar arg0) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {
  }
}
