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
			// The max is set before the progress, so the stored FPS shows within 0..49.
			fragment.durationSeekBar.setMax(49);
			fragment.settings.setDurationMode(false);
			fragment.durationSeekBar.setProgress(fragment.settings.getFixFps());
		}
	}
}
