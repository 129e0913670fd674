package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

import net.calrinor.cameragifcreatorpro.util.FormatUtils;

/**
 * Copies the size seek bar position into the settings and shows it as formatted text in the size
 * label.
 */
class DelaySeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final FragmentSettings fragment;

  DelaySeekBarListener(FragmentSettings fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    fragment.settings.setRealSize(progress);
    // Unlike the speed label, this formats the raw progress, not the value read back from the
    // settings.
    fragment.sizeText.setText(FormatUtils.formatSize(progress).toString() + " ");
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
