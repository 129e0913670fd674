package net.calrinor.cameragifcreatorpro.activities;

import android.view.View;

/**
 * Switches the shared seek bar from duration mode to FPS mode.
 */
class FpsLabelClickListener implements View.OnClickListener {

	final FragmentSettings fragment;
	
	FpsLabelClickListener(FragmentSettings fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		if (fragment.settings.isDuration()) {
			fragment.durationRadio.setChecked(false);
			// setMax calls the seek listener with the clamped progress, so the mode is switched
			// first (the duration is kept) and the stored FPS is read before it.
			int fps = fragment.settings.getFixFps();
			fragment.settings.setDurationMode(false);
			fragment.durationSeekBar.setMax(49);
			fragment.durationSeekBar.setProgress(fps);
		}
	}
}
