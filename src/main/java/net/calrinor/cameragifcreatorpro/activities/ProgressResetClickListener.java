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
			// setMax calls the seek listener with the current progress, so the mode is switched
			// first (the FPS is kept) and the saved duration is read before it.
			int duration = settings.settings.getDuration();
			settings.settings.setDurationMode(true);
			settings.durationSeekBar.setMax(99);
			settings.durationSeekBar.setProgress(duration);
		}
	}

}
