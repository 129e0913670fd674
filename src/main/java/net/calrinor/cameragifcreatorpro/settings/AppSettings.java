/*
 * Plain holder of the GIF and gallery settings. The Application fills it from preferences, and the
 * screens then read and change it in place. No setter checks a range, so callers must keep each
 * progress within what FormatUtils and SIZES accept.
 */
package net.calrinor.cameragifcreatorpro.settings;

/**
 * The GIF and gallery settings shared by every screen. The int values are seek-bar progresses;
 * FormatUtils turns them into seconds, frame rates, speed factors and sizes.
 */
public class AppSettings {

	/** GIF frame sizes, picked by the size progress. */
	public static final Size[] SIZES = { new Size(160, 120), new Size(240, 180),
			new Size(320, 240), new Size(480, 360), new Size(640, 480), new Size(800, 600),
			new Size(1024, 768) };

	/** A frame size: width is the longer side, height the shorter. */
	public static class Size {
		/**
		 * Always the longer side, so 4:3 sizes read as landscape, e.g. 640 by 480.
		 */
		public final int width;
		public final int height;

		Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public String toString() {
			// Label in the form 640x480.
			return width + "x" + height;
		}
	}

	/**
	 * Progress 0..99; FormatUtils.toDuration turns 19 into 2.0 seconds.
	 */
	private int duration;
	/**
	 * Percentage shown by the quality seek bar's label, copied here as the bar moves.
	 */
	private int quality;
	/**
	 * Progress 0..19; FormatUtils.toSpeed turns 9 into a factor of 1.0.
	 */
	private int speed;
	/**
	 * Progress 0..49, used when durationMode is false; FormatUtils.toFrameRate turns 9 into 10
	 * fps.
	 */
	private int fixFps;
	/**
	 * Index into SIZES, so it must stay within 0..6; the default 4 picks 640x480.
	 */
	private int realSize;
	private int repeat;
	private boolean turningBack;
	private boolean reverse;
	private boolean locked;
	/**
	 * Selects which of duration and fixFps the shared seek bar edits; both values are kept.
	 */
	private boolean durationMode;
	private boolean firstTime;
	/**
	 * Null when no folder has been saved.
	 */
	private String folder;
	/**
	 * Name of a sort order, loaded with NAME_ASC as the default.
	 */
	private String order;

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getFixFps() {
		return fixFps;
	}

	public void setFixFps(int fixFps) {
		this.fixFps = fixFps;
	}

	public int getRealSize() {
		return realSize;
	}

	public void setRealSize(int realSize) {
		this.realSize = realSize;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public boolean isTurningBack() {
		return turningBack;
	}

	public void setTurningBack(boolean turningBack) {
		this.turningBack = turningBack;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** True when the shared seek bar sets the duration, false when it sets the fixed FPS. */
	public boolean isDuration() {
		return durationMode;
	}

	public void setDurationMode(boolean durationMode) {
		this.durationMode = durationMode;
	}

	public boolean isFirstTime() {
		return firstTime;
	}

	public void setFirstTime(boolean firstTime) {
		this.firstTime = firstTime;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
