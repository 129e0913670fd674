/*
 * Base activity for screens that hold the gallery fragment. It takes its AppSettings from the
 * application in onCreate and writes every field to the private CameraGifCreator preferences on
 * each pause. Gallery actions from menus or other fragments are forwarded to the fragment with id
 * fragment_gallery when it is present. A read-me dialog tagged info is shown on the first resume
 * of a first run.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import java.io.File;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.CameraGifCreator;
import net.calrinor.cameragifcreatorpro.settings.AppSettings;

public class GalleryHostActivity extends AppCompatActivity {

	private AppSettings settings;

	private void loadSettings() {
		settings = ((CameraGifCreator) getApplication()).getSettings();
	}

	/**
	 * The preference keys here must match those used wherever the settings are loaded. apply
	 * writes in the background without blocking the pause.
	 */
	private void saveSettings() {
		SharedPreferences.Editor editor = getSharedPreferences("CameraGifCreator",
				Context.MODE_PRIVATE).edit();

		editor.putInt("duration", settings.getDuration());
		editor.putInt("quality", settings.getQuality());
		editor.putInt("speed", settings.getSpeed());
		editor.putInt("fixfps", settings.getFixFps());
		editor.putInt("realsize", settings.getRealSize());
		editor.putInt("repeat", settings.getRepeat());

		editor.putBoolean("turningback", settings.isTurningBack());
		editor.putBoolean("reverse", settings.isReverse());
		editor.putBoolean("locked", settings.isLocked());
		editor.putBoolean("isduration", settings.isDuration());
		editor.putString("folder", settings.getFolder());
		editor.putString("order", settings.getOrder());
		editor.putBoolean("isFirstTime", settings.isFirstTime());

		editor.apply();
	}
	
	public void showCameraPictures() {
		FragmentGallery gallery = (FragmentGallery) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
		if(gallery != null) {
			gallery.goToDcim();
		}
	}

	/**
	 * Without an embedded gallery fragment, the path is sent to a new or reused GalleryActivity
	 * under the gifpath extra. CLEAR_TOP brings an existing instance forward by clearing the
	 * activities above it.
	 */
	public void openGif(File gifPath) {
		FragmentGallery gallery = (FragmentGallery) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
		if (gallery == null) {
			Intent startIntent = new Intent(this, GalleryActivity.class);
			startIntent.putExtra("gifpath", gifPath.getAbsolutePath());
			startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startIntent);
		} else {
			gallery.onGifCreated(gifPath);
		}
	}

	/**
	 * Does nothing when the gallery fragment is absent.
	 */
	protected void sortGallery(String order) {
		FragmentGallery gallery = (FragmentGallery) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
		if (gallery != null) {
			gallery.reloadFolder(order);
		}
	}
	
	public void showGifs() {
		FragmentGallery gallery = (FragmentGallery) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
		if(gallery != null) {
			gallery.goToPictures();
		}
	}
	
	@Override
	public void onBackPressed() {
		FragmentGallery gallery = (FragmentGallery) getSupportFragmentManager().findFragmentById(R.id.fragment_gallery);
		if (gallery == null) {
			super.onBackPressed();
		} else {
			// Back first asks the gallery to move up a level. Only when goUp returns false does
			// the activity handle back normally.
			if(!gallery.goUp()) {
				super.onBackPressed();
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		this.loadSettings();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
	}

	protected void onPause() {
		// The settings are saved before the read-me dialog is dismissed. The first-run flag
		// cleared in onResume is therefore persisted on the first pause.
		saveSettings();
		ReadMeDialogFragment dialog = (ReadMeDialogFragment) getSupportFragmentManager()
				.findFragmentByTag("info");
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		// Clearing the flag before showing the dialog limits it to one showing per stored first
		// run.
		if (settings.isFirstTime()) {
			settings.setFirstTime(false);
			ReadMeDialogFragment dialog = new ReadMeDialogFragment();
			dialog.show(getSupportFragmentManager(), "info");
		}
	}

}
