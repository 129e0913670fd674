package net.calrinor.cameragifcreatorpro.activities;

import android.widget.CompoundButton;

/**
 * Mirrors the turning-back check box into the settings whenever its checked state changes.
 */
class OptionToggleListener implements CompoundButton.OnCheckedChangeListener {
  final FragmentSettings fragment;

  OptionToggleListener(FragmentSettings fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The widget's current state is read directly; it matches the new state this callback reports.
    if (fragment.turningBackCheckBox.isChecked()) {
      fragment.settings.setTurningBack(true);
    }
    else {
      fragment.settings.setTurningBack(false);
    }
  }
}
