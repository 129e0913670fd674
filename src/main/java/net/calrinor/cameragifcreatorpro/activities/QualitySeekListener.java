/*
 * Copies the quality bar's progress straight into the fragment's shared AppSettings and label on
 * every change, whether it comes from the user or from code.
 */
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
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Reads the fragment's settings and qualityText fields, so both must be set before the bar
    // reports any change.
    fragment.settings.setQuality(progress);
    fragment.qualityText.setText(progress + "% ");
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
