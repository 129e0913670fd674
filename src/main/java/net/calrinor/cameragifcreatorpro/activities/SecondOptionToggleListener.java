package net.calrinor.cameragifcreatorpro.activities;

import android.widget.CompoundButton;

/**
 * Mirrors the reverse check box into the settings whenever its checked state changes.
 */
class SecondOptionToggleListener implements CompoundButton.OnCheckedChangeListener {
  final FragmentSettings settings;

  SecondOptionToggleListener(FragmentSettings settings) {
    this.settings = settings;
  }

  @Override
  public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    if (settings.reverseCheckBox.isChecked()) {
      settings.settings.setReverse(true);
    }
    else {
      settings.settings.setReverse(false);
    }
  }
}
