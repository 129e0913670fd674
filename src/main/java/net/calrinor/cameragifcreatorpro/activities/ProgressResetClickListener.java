package net.calrinor.cameragifcreatorpro.activities;

import android.view.View;

/**
 * Unlocks nothing. It only acts while unlocked, then locks and restores the saved progress.
 */
class ProgressResetClickListener implements View.OnClickListener { 
	final FragmentSettings settings;
	
	ProgressResetClickListener(FragmentSettings fragmentSettings) {
		settings = fragmentSettings;
	}
	
	@Override
	public void onClick(View v) {
		if (!settings.settings.isLocked()) {
			settings.fpsRadio.setChecked(false);
			// The max is set before the progress, so the saved value isn't clamped to an older,
			// smaller max.
			settings.durationSeekBar.setMax(99);
			settings.settings.setLocked(true);
			settings.durationSeekBar.setProgress(settings.settings.getProgress());
		}
	}

}
