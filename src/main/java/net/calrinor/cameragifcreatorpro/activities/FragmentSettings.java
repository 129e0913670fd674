/*
 * Settings screen that ties the GIF controls to the AppSettings object held by the application,
 * and runs the camera-to-GIF flow. onCreate fetches the settings before onCreateView builds the
 * views, because initViews reads them to restore every control. The listeners write changes back
 * to the same settings object. Choosing the camera action clears the shared picture list, sets the
 * application's camera-launched flag, registers a MediaStore observer and starts the camera app.
 * When the fragment resumes with that flag set, it builds a GIF through GifCreatorTask if at least
 * two pictures were gathered. The task reports back through onGifCreated, which clears the
 * pictures and opens the result in MainActivity.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.CameraGifCreator;
import net.calrinor.cameragifcreatorpro.settings.AppSettings;
import net.calrinor.cameragifcreatorpro.task.GifCreatorTask;
import net.calrinor.cameragifcreatorpro.task.ResultListener;
import net.calrinor.cameragifcreatorpro.util.CacheCleaner;
import net.calrinor.cameragifcreatorpro.util.FormatUtils;

public class FragmentSettings extends Fragment implements ResultListener {

	/**
	 * Content URI of external images that the observer is registered on while the camera app is in
	 * use.
	 */
	static final Uri externalImagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	private SeekBar speedSeekBar;
	private SeekBar sizeSeekBar;
	private SeekBar repeatSeekBar;
	private SeekBar qualitySeekBar;
	RadioButton durationRadio;
	RadioButton fpsRadio;
	CheckBox turningBackCheckBox;
	CheckBox reverseCheckBox;
	SeekBar durationSeekBar;
	TextView repeatText;
	TextView durationText;
	TextView sizeText;
	TextView qualityText;
	TextView speedText;
	AlertDialog dialog;
	AppSettings settings;
	private String[] addedMessages;
	/**
	 * Created in onCreateView. It must exist before the camera action or the pause and destroy
	 * callbacks register or unregister it.
	 */
	private MediaStoreObserver contentObserver;
	CameraGifCreator app;
	
	private void initViews(View view) {

		addedMessages = getResources().getStringArray(R.array.pics_added_msg);
		
		durationText = (TextView) view.findViewById(R.id.gifduration_count);
		sizeText = (TextView) view.findViewById(R.id.gifsize_count);
		repeatText = (TextView) view.findViewById(R.id.gifrepeat_count);
		qualityText = (TextView) view.findViewById(R.id.gifquality_count);
		speedText = (TextView) view.findViewById(R.id.gifspeed_count);

		durationSeekBar = (SeekBar) view
				.findViewById(R.id.gifduration_seekbar);
		sizeSeekBar = (SeekBar) view.findViewById(R.id.gifsize_seekbar);
		repeatSeekBar = (SeekBar) view.findViewById(R.id.gifrepeat_seekbar);
		qualitySeekBar = (SeekBar) view.findViewById(R.id.gifquality_seekbar);
		speedSeekBar = (SeekBar) view.findViewById(R.id.gifspeed_seekbar);
		
		durationRadio = (RadioButton) view.findViewById(R.id.gifduration_label);
		fpsRadio = (RadioButton) view.findViewById(R.id.giffps_label);

		reverseCheckBox = (CheckBox) view
				.findViewById(R.id.cb_reverse);

		turningBackCheckBox = (CheckBox) view
				.findViewById(R.id.cb_turningback);

		// The duration radio gets its reset listener. The FPS radio gets the listener that
		// switches the settings into FPS mode.
		durationRadio.setOnClickListener(new ProgressResetClickListener(this));
		
		fpsRadio.setOnClickListener(new FpsLabelClickListener(this));

		// The duration bar's progress is set before its listener is attached, so restoring it does
		// not write back into the settings. In FPS mode the max is raised before setProgress, so a
		// stored FPS above the bar's layout max is not clamped.
		if (settings.isDuration()) {
			durationRadio.setChecked(true);
			fpsRadio.setChecked(false);
			durationText.setText(FormatUtils.formatDuration(settings.getDuration()) + " secs ");
			durationSeekBar.setProgress(settings.getDuration());
		} else {
			durationRadio.setChecked(false);
			fpsRadio.setChecked(true);
			durationText.setText(FormatUtils.formatFps(settings.getFixFps()) + " FPS ");
			durationSeekBar.setMax(49);
			durationSeekBar.setProgress(settings.getFixFps());
		}

		durationSeekBar
				.setOnSeekBarChangeListener(new DurationSeekListener(this));

		speedText.setText(FormatUtils.formatSpeed(settings.getSpeed()) + "x");

		// For the remaining bars the listener is attached before setProgress. A restored value
		// that differs from the bar's current progress therefore passes through the listener.
		speedSeekBar
				.setOnSeekBarChangeListener(new ZoomSeekBarListener(this));
		speedSeekBar.setProgress(settings.getSpeed());

		sizeText.setText(FormatUtils.formatSize(settings.getRealSize()).toString() + " ");

		sizeSeekBar.setOnSeekBarChangeListener(new DelaySeekBarListener(this));
		sizeSeekBar.setProgress(settings.getRealSize());

		qualityText.setText(settings.getQuality() + "% ");

		qualitySeekBar
				.setOnSeekBarChangeListener(new QualitySeekListener(this));
		qualitySeekBar.setProgress(settings.getQuality());

		// A repeat count below 1 is shown as unlimited. For example, 0 shows the unlimited label
		// and 3 shows "3" followed by the times suffix.
		if (settings.getRepeat() < 1) {
			repeatText.setText(getString(R.string.unlimited) + " ");
		} else {
			repeatText.setText(settings.getRepeat() + getString(R.string._times));
		}

		repeatSeekBar.setOnSeekBarChangeListener(new LimitSeekBarListener(this));
		repeatSeekBar.setProgress(settings.getRepeat());

		turningBackCheckBox.setOnCheckedChangeListener(new OptionToggleListener(this));
		turningBackCheckBox.setChecked(settings.isTurningBack());

		reverseCheckBox.setOnCheckedChangeListener(new SecondOptionToggleListener(this));
		reverseCheckBox.setChecked(settings.isReverse());

		updateEnabledState();
	}

	/**
	 * Adds the picture path to the application's list only if it is not already there, so
	 * duplicate paths are ignored and raise no toast. The toast text is a random entry from the
	 * pics_added_msg array.
	 */
	final void showAddedToast(String picturePath, Context context) {
		if(!app.hasPicture(picturePath)) {
			app.addPicture(picturePath);
			if (addedMessages != null) {
				Toast.makeText(
						context,
						addedMessages[new Random()
								.nextInt(addedMessages.length)],
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Locking disables the five seek bars and both mode radios. The two checkboxes are not
	 * touched, so they stay usable while locked.
	 */
	private void updateEnabledState() {
		durationSeekBar.setEnabled(!settings.isLocked());
		qualitySeekBar.setEnabled(!settings.isLocked());
		sizeSeekBar.setEnabled(!settings.isLocked());
		repeatSeekBar.setEnabled(!settings.isLocked());
		speedSeekBar.setEnabled(!settings.isLocked());
		durationRadio.setEnabled(!settings.isLocked());
		fpsRadio.setEnabled(!settings.isLocked());
	}

	private void registerObserver() {
		getActivity().getApplicationContext().getContentResolver()
				.registerContentObserver(externalImagesUri, false, contentObserver);
	}

	private void unregisterObserver() {
		getActivity().getApplicationContext().getContentResolver()
				.unregisterContentObserver(contentObserver);
	}

	private void clearPictures() {
		if (!app.getPictures().isEmpty()) {
			app.clearPictures();
		}
	}

	/**
	 * createOutputFile returns null when no directory could be made. In that case no task is
	 * started, and the error dialog is the only feedback.
	 */
	private void createGif() {
		File target = createOutputFile();
		if (target != null) {
			// The fragment passes itself as the ResultListener, so the task's result arrives in
			// onGifCreated.
			GifCreatorTask task = new GifCreatorTask(this.getActivity(), app.getPictures(), target, this, settings);
			task.execute(true);
		}
	}

	private File createOutputFile() {
		File publicDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"CameraGifCreator");

		File gifDir;
		// With storage mounted, the first choice is the CameraGifCreator folder under the external
		// storage root's Pictures directory. Without it, only the fallback is tried.
		if (Environment.getExternalStorageState().contentEquals(
				Environment.MEDIA_MOUNTED)) {
			File picturesDir = new File(
					Environment.getExternalStorageDirectory(),
					Environment.DIRECTORY_PICTURES);
			gifDir = new File(picturesDir, "CameraGifCreator");
		} else {
			gifDir = null;
		}
		// Short-circuiting means mkdirs runs only when the directory is missing. The fallback is
		// used only when the folder is absent and cannot be created, or when storage is not
		// mounted.
		if ((gifDir == null || !gifDir
				.exists())
				&& (gifDir == null || !gifDir
						.mkdirs())) {
			// Fall back to the public pictures directory
			if (!publicDir.exists() && !publicDir.mkdirs()) {
				dialog = new AlertDialog.Builder(getActivity())
						.setTitle(R.string.warning)
						.setMessage(R.string.fail_to_create_directory)
						.setPositiveButton(android.R.string.ok,
								new DismissFirstDialogListener(this)).show();
				return null;
			}
			gifDir = publicDir;
		}

		// The file name is GIF_ followed by a timestamp in yyyyMMdd_HHmmss form, to the second, in
		// the default locale, plus the .gif extension.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
				.format(new Date());
		return new File(gifDir.getPath()
				+ File.separator + "GIF_" + timeStamp + ".gif");
	}

	private void checkSdCard() {
		// Only warns when external storage is not mounted. View setup is not blocked, and GIF
		// creation later decides its directory separately.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			dialog = new AlertDialog.Builder(getActivity())
					.setTitle(R.string.warning)
					.setMessage(R.string.alter_no_sdcard)
					.setPositiveButton(android.R.string.ok,
							new DismissSecondDialogListener(this)).show();
		}
	}

	@Override
	public void onGifCreated(File gifPath) {
		// Pictures are cleared whatever the outcome. The GIF is opened only when the file exists
		// and the fragment is still attached to an activity.
		app.clearPictures();
		if(gifPath != null && gifPath.exists()) {
			MainActivity activity = (MainActivity) getActivity();
			if(activity != null) {
				activity.openGif(gifPath);
			}
		}
	}

	public void onAttach(Activity activity) {
		// Keeps the host window's screen on while this fragment is attached.
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (CameraGifCreator)getActivity().getApplication();
		settings = app.getSettings();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_settings, menu);
		MenuItem lock = menu.findItem(R.id.action_blocksettings);
		// The remove-ads item is kept only when the free_version boolean resource is true. The
		// lock item's title shows the action that the next tap will perform.
		if(!getResources().getBoolean(R.bool.free_version)) {
			menu.removeItem(R.id.action_removeads);
		}
		if(settings.isLocked()) {
			lock.setTitle(R.string.unlock_settings);
		} else {
			lock.setTitle(R.string.lock_settings);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		this.setHasOptionsMenu(true);
		contentObserver = new MediaStoreObserver(this, new Handler(), getActivity());
		View rootView = inflater.inflate(R.layout.fragment_settings,
				container, false);
		initViews(rootView);
		checkSdCard();
		return rootView;
	}

	@Override
	public void onDestroy() {
		// Unregistering here covers the case where the observer stayed registered across pauses
		// because the camera app was launched.
		unregisterObserver();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MainActivity activity = (MainActivity)getActivity();
		// When the fragment is detached, every menu action is skipped. The method returns true
		// either way.
		if(activity != null) {
			switch (item.getItemId()) {
			case R.id.action_exit:
				getActivity().finish();
				break;
			case R.id.action_about:
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.action_rateit:
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.playstore_url))));
				break;
			case R.id.action_removeads:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.example.cameragifcreatorpro")));
				break;
			case R.id.action_blocksettings:
				if (settings.isLocked()) {
					settings.setLocked(false);
					item.setTitle(R.string.lock_settings);
				} else {
					settings.setLocked(true);
					item.setTitle(R.string.unlock_settings);
				}
				// Applies the new lock state to the controls straight away.
				updateEnabledState();
				break;
			case R.id.action_gallery:
				Intent startIntent = new Intent();
				startIntent.setClass(getActivity(), GalleryActivity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startIntent);
				break;
			case R.id.action_launch_camera:
				Intent launchCameraAppIntent = new Intent(
						MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
				launchCameraAppIntent
						.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The flag, the cleared list and the launch time are set before the observer is
				// registered and the camera started. Pictures reported afterwards therefore start
				// a fresh list.
				app.setCameraLaunched(true);
				app.clearPictures();
				app.setCameraLaunchTime(System.currentTimeMillis());
				Toast.makeText(getActivity(),
						R.string.no_detect_reopen_toast, Toast.LENGTH_SHORT)
						.show();
				try {
					registerObserver();
					startActivity(launchCameraAppIntent);
				} catch (ActivityNotFoundException e) {
					// With no camera app available, the launch flag is reset and the observer
					// registered just above is removed again.
					app.setCameraLaunched(false);
					unregisterObserver();
					Toast.makeText(getActivity(),
							R.string.camera_app_not_found, Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.action_clearcache:
				CacheCleaner thumbnailCache = new CacheCleaner(getActivity(), 0);
				thumbnailCache.openCache(getActivity(), "thumbnails");
				thumbnailCache.clearCache();
				thumbnailCache.closeCache();
				CacheCleaner imageCache = new CacheCleaner(getActivity(), 0);
				imageCache.openCache(getActivity(), "images");
				imageCache.clearCache();
				imageCache.closeCache();
				Toast.makeText(getActivity(), R.string.cache_cleared,
						Toast.LENGTH_SHORT).show();
				break;
			case R.id.menu_action_orderbydate:
				// Tapping a sort item flips direction only when the current order is that same key
				// ascending. From any other order, including a name order, the date item starts
				// with DATE_ASC.
				if (settings.getOrder().contentEquals("DATE_ASC")) {
					activity.sortGallery("DATE_DESC");
				} else {
					activity.sortGallery("DATE_ASC");
				}
				break;
			case R.id.menu_action_orderbyname:
				if (settings.getOrder().contentEquals("NAME_ASC")) {
					activity.sortGallery("NAME_DESC");
				} else {
					activity.sortGallery("NAME_ASC");
				}
				break;
			case R.id.menu_show_camera_pictures:
				activity.showCameraPictures();
				break;
			case R.id.menu_show_gifs:
				activity.showGifs();
				break;
			default:
				break;
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// While the camera app is in front the observer stays registered, so pictures saved there
		// are still seen while this fragment is paused.
		if(!app.isCameraLaunched()) {
			unregisterObserver();
		}
	}
	
	public void onResume() {
		super.onResume();
		// Back from the camera app: build the GIF from the captured pictures
		if(app.isCameraLaunched()) {
			// The flag is reset first so that a later resume does not repeat this branch.
			app.setCameraLaunched(false);
			// At least two pictures are needed. With zero or one picture, the user gets a toast
			// and the list is emptied instead.
			if (app.getPictures().size() > 1) {
				unregisterObserver();
				createGif();
			} else {
				Toast.makeText(getActivity(), R.string.at_least_take_two_pictures,
						Toast.LENGTH_SHORT).show();
				clearPictures();
			}
		}
	}

	
}
