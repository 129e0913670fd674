/*
 * Converts the settings' seek-bar progresses into GIF values and labels, and compares the device's
 * API level against fixed versions.
 */
package net.calrinor.cameragifcreatorpro.util;

import android.os.Build;

import java.util.Locale;

import net.calrinor.cameragifcreatorpro.settings.AppSettings;

/**
 * Turns seek-bar progresses into the values the GIF gets and into their labels, and checks the
 * API level.
 */
public class FormatUtils {

	/** Seconds of the whole GIF: progress 0..99 gives 0.1..10.0. */
	public static float toDuration(int progress) {
		// e.g. progress 19 gives 2.0 s; formatDuration always prints one decimal with a dot,
		// whatever the locale.
		return (progress + 1) / 10f;
	}

	public static String formatDuration(int progress) {
		return String.format(Locale.US, "%.1f", toDuration(progress));
	}

	/** Frames per second: progress 0..49 gives 1..50. */
	public static float toFrameRate(int progress) {
		// e.g. progress 9 gives 10 fps; formatFps drops the fraction.
		return progress + 1;
	}

	public static String formatFps(int progress) {
		return String.valueOf((int) toFrameRate(progress));
	}

	/** Factor the GIF's seconds are multiplied by: progress 0..19 gives 0.1..2.0. */
	public static float toSpeed(int progress) {
		// Same scale as toDuration; progress 9 gives 1.0, which leaves the seconds unchanged.
		return (progress + 1) / 10f;
	}

	public static String formatSpeed(int progress) {
		return String.format(Locale.US, "%.1f", toSpeed(progress));
	}

	public static AppSettings.Size formatSize(int progress) {
		// There is no bounds check, so a progress outside 0..6 throws
		// ArrayIndexOutOfBoundsException.
		return AppSettings.SIZES[progress];
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean hasSystemUiVisibility() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Uses the same API level test as hasSystemUiVisibility.
	 */
	public static boolean isFeatureAvailable() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
