package net.calrinor.cameragifcreatorpro.activities;

import android.view.View;

/**
 * Switches the shared seek bar from FPS mode back to duration mode.
 */
class ProgressResetClickListener implements View.OnClickListener { 
	final FragmentSettings settings;
	
	ProgressResetClickListener(FragmentSettings fragmentSettings) {
		settings = fragmentSettings;
	}
	
	@Override
	public void onClick(View v) {
		if (!settings.settings.isDuration()) {
			settings.fpsRadio.setChecked(false);
			// The max is set before the progress, so the saved value isn't clamped to an older,
			// smaller max.
			settings.durationSeekBar.setMax(99);
			settings.settings.setDurationMode(true);
			settings.durationSeekBar.setProgress(settings.settings.getDuration());
		}
	}

}
