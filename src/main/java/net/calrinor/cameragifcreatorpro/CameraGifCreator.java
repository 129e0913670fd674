/*
 * Loads the saved GIF and gallery settings into one AppSettings when the process starts. It also
 * keeps the picture paths taken since the camera was launched, along with the launch flag and
 * time, for as long as the process lives. Screens reach all of this through the Application
 * object, and nothing here writes the preferences back.
 */
package net.calrinor.cameragifcreatorpro;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.ArrayList;

import net.calrinor.cameragifcreatorpro.settings.AppSettings;

/**
 * Application that holds the shared AppSettings, loaded at start from the preferences that
 * GalleryHostActivity saves, and the pictures taken since the camera was launched.
 */
public class CameraGifCreator extends Application {

	private AppSettings settings;
	private final ArrayList<String> pictures = new ArrayList<String>();
	private boolean cameraLaunched;
	private long cameraLaunchTime;

	@Override
	public void onCreate() {
		super.onCreate();
		// The file name and keys must match the ones the preferences are written under, or every
		// setting falls back to the default given here.
		SharedPreferences prefs = getSharedPreferences("CameraGifCreator", MODE_PRIVATE);
		settings = new AppSettings();
		// Defaults are seek-bar progresses rather than final values: duration 19 gives 2.0 s,
		// speed 9 gives 1.0, fixfps 9 gives 10 fps and realsize 4 picks 640x480.
		settings.setDuration(prefs.getInt("duration", 19));
		settings.setQuality(prefs.getInt("quality", 80));
		settings.setSpeed(prefs.getInt("speed", 9));
		settings.setFixFps(prefs.getInt("fixfps", 9));
		settings.setRealSize(prefs.getInt("realsize", 4));
		settings.setRepeat(prefs.getInt("repeat", 0));
		settings.setTurningBack(prefs.getBoolean("turningback", false));
		settings.setReverse(prefs.getBoolean("reverse", false));
		settings.setLocked(prefs.getBoolean("locked", false));
		settings.setDurationMode(prefs.getBoolean("isduration", true));
		// Stays null when no folder was saved.
		settings.setFolder(prefs.getString("folder", null));
		settings.setOrder(prefs.getString("order", "NAME_ASC"));
		settings.setFirstTime(prefs.getBoolean("isFirstTime", true));
	}

	public AppSettings getSettings() {
		return settings;
	}

	public ArrayList<String> getPictures() {
		return pictures;
	}

	/**
	 * This is a linear search; addPicture does not check for the path, so a caller that wants each
	 * path only once tests this first.
	 */
	public boolean hasPicture(String path) {
		return pictures.contains(path);
	}

	public void addPicture(String path) {
		pictures.add(path);
	}

	public void clearPictures() {
		pictures.clear();
	}

	public boolean isCameraLaunched() {
		return cameraLaunched;
	}

	public void setCameraLaunched(boolean launched) {
		cameraLaunched = launched;
	}

	public long getCameraLaunchTime() {
		return cameraLaunchTime;
	}

	public void setCameraLaunchTime(long time) {
		cameraLaunchTime = time;
	}
}
