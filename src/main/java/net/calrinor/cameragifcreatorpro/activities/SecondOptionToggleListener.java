package net.calrinor.cameragifcreatorpro.activities;

import android.widget.CompoundButton;

/**
 * Mirrors the reverse check box into the settings whenever its checked state changes.
 */
class SecondOptionToggleListener implements CompoundButton.OnCheckedChangeListener {
  final FragmentSettings fragment;

  SecondOptionToggleListener(FragmentSettings fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (fragment.reverseCheckBox.isChecked()) {
      fragment.settings.setReverse(true);
    }
    else {
      fragment.settings.setReverse(false);
    }
  }
}
