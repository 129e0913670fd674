package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

import net.calrinor.cameragifcreatorpro.util.FormatUtils;

/**
 * Copies the delay seek bar position into the settings and shows it as formatted text in the delay
 * label.
 */
class DelaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final FragmentSettings settings;

  DelaySeekBarListener(FragmentSettings settings) {
    this.settings = settings;
  }

  @Override
  public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
    settings.appSettings.setDelay(progress);
    // Unlike the zoom label, this formats the raw progress, not the value read back from the
    // settings.
    settings.delayLabel.setText(FormatUtils.formatDelay(progress).toString() + " ");
  }

  @Override
  public void onStartTrackingTouch(SeekBar arg0) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {
  }
}
