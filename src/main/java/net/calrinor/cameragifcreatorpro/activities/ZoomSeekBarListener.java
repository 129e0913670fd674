package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

import net.calrinor.cameragifcreatorpro.util.FormatUtils;

/**
 * Copies the speed seek bar position into the settings and refreshes the speed label to match.
 */
class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final FragmentSettings fragment;

  ZoomSeekBarListener(FragmentSettings fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    fragment.settings.setSpeed(progress);
    // The label reads the value back through getSpeed() instead of using progress, so it shows what
    // setSpeed actually stored.
    fragment.speedText.setText(FormatUtils.formatSpeed(fragment.settings.getSpeed()) + "x");
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
