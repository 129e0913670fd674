package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

import net.calrinor.cameragifcreator.R;

/**
 * Copies the repeat seek bar position into the settings; a stored repeat count below 1 is shown
 * as unlimited.
 */
class LimitSeekBarListener implements SeekBar.OnSeekBarChangeListener {
  final FragmentSettings settings;

  LimitSeekBarListener(FragmentSettings settings) {
    this.settings = settings;
  }

  @Override
  public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
    settings.settings.setRepeat(progress);
    // Reads back the stored repeat count, so progress 0 shows the unlimited text and 3 shows "3"
    // plus the times suffix.
    if (settings.settings.getRepeat() < 1) {

      settings.repeatText.setText(settings.getString(R.string.unlimited)
          + " ");

    } else {
      settings.repeatText.setText(settings.settings.getRepeat()
          + settings.getString(R.string._times));
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar arg0) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {
  }
}
