/*
 * Stores each seek bar change in the shared settings. In duration mode the progress becomes the
 * duration, shown in seconds; otherwise it becomes the fixed FPS, shown as frames per second. The
 * label next to the bar is updated to match.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.widget.SeekBar;

import net.calrinor.cameragifcreatorpro.util.FormatUtils;

class DurationSeekListener implements SeekBar.OnSeekBarChangeListener {

	final FragmentSettings fragment;
	
	DurationSeekListener(FragmentSettings fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The mode is read again on every change. Whoever switches modes must therefore update the
		// settings before changing the bar's max or progress, or the value lands in the wrong
		// field.
		if (fragment.settings.isDuration()) {
			fragment.settings.setDuration(progress);
			fragment.durationText
					.setText(FormatUtils.formatDuration(progress) + " secs ");
		} else {
			fragment.settings.setFixFps(progress);
			fragment.durationText.setText(FormatUtils.formatFps(progress) + " FPS ");
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}
}
