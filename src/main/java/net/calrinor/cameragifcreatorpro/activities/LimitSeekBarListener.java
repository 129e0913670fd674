package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

import net.calrinor.cameragifcreator.R;

/**
 * Copies the repeat seek bar position into the settings; a stored repeat count below 1 is shown
 * as unlimited.
 */
class LimitSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final FragmentSettings fragment;

  LimitSeekBarListener(FragmentSettings fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    fragment.settings.setRepeat(progress);
    // Reads back the stored repeat count, so progress 0 shows the unlimited text and 3 shows "3"
    // plus the times suffix.
    if (fragment.settings.getRepeat() < 1) {

      fragment.repeatText.setText(fragment.getString(R.string.unlimited)
          + " ");

    } else {
      fragment.repeatText.setText(fragment.settings.getRepeat()
          + fragment.getString(R.string._times));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }
}
