package net.calrinor.cameragifcreatorpro.activities;

import android.view.View;

/**
 * Switches the shared seek bar from FPS mode back to duration mode.
 */
class ProgressResetClickListener implements View.OnClickListener { 
	final FragmentSettings fragment;
	
	ProgressResetClickListener(FragmentSettings fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (!fragment.settings.isDuration()) {
			fragment.fpsRadio.setChecked(false);
			// setMax calls the seek listener with the current progress, so the mode is switched
			// first (the FPS is kept) and the saved duration is read before it.
			int duration = fragment.settings.getDuration();
			fragment.settings.setDurationMode(true);
			fragment.durationSeekBar.setMax(99);
			fragment.durationSeekBar.setProgress(duration);
		}
	}

}
