/*
 * Tests GIF creation end to end, first from a gallery selection through the action-mode item and
 * then from camera shots that the app notices through the media store. Each resulting file is read
 * back with GifEncoderTest.Gif to check frame order, delays, loop count, size and colours.
 * Reflection reaches the fragment's private action mode and replaces the app's settings object.
 * One test runs the task on a real thread so it can cancel it midway.
 */
package net.calrinor.cameragifcreatorpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.*;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.widget.GridView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.GifEncoderTest.Gif;
import net.calrinor.cameragifcreatorpro.activities.*;
import net.calrinor.cameragifcreatorpro.settings.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class GifCreationTest extends AppTest {
	private final File ext = Environment.getExternalStorageDirectory(), out = new File(ext, "Pictures/CameraGifCreator"),
			dir = new File(ext, "DCIM/shots");

	private void toast(int id) {
		assertEquals(app.getString(id), ShadowToast.getTextOfLatestToast());
	}

	// the gallery on dir (a.jpg red, b.jpg green), grid items clicked at the positions
	private GalleryActivity select(int... clicks) throws Exception {
		// The sources are 400x300, and by name order a sits at position 0 and b at position 1.
		picture(dir, "a.jpg", Color.RED, 400, 300);
		picture(dir, "b.jpg", Color.GREEN, 400, 300);
		app.getSettings().setFolder(dir.getPath());
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		GridView g = a.findViewById(R.id.gridview);
		for (int i : clicks)
			g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
		return a;
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * Reads the fragment's private actionMode field and fires the create item from its menu
	 * without going through the on-screen bar.
	 */
	private static void create(GalleryActivity a) throws Exception {
		((ActionMode) field(FragmentGallery.class, "actionMode").get(a.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_gallery))).getMenu().performIdentifierAction(R.id.action_create_gif, 0);
	}

	@Test
	public void selectionMakesGifInBadgeOrder() throws Exception {
		File c = picture(dir, "c.jpg", Color.BLUE, 400, 300);
		ExifInterface x = new ExifInterface(c.getPath());
		// The 90-degree EXIF tag makes c's decoded frame portrait, and that frame's size sets the
		// size of the GIF.
		x.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		x.saveAttributes();
		AppSettings s = app.getSettings();
		s.setRealSize(0);
		s.setDurationMode(false);
		// With fps 9 and speed 19, every frame comes out at 20 cs, as asserted below.
		s.setFixFps(9);
		s.setSpeed(19);
		s.setReverse(true);
		s.setTurningBack(true);
		s.setRepeat(3);
		// The selection order is b, a, c. Reversed it becomes c, a, b, and turning back appends a
		// and c without repeating b, which gives the five frames c, a, b, a, c.
		GalleryActivity a = select(1, 0, 2);
		create(a);
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		idle();
		// Both the maximum and the progress equal the five frames written.
		assertEquals(5, d.getMax());
		assertEquals(5, d.getProgress());
		File[] f = out.listFiles();
		assertEquals(1, f.length);
		// The name is GIF_, then eight digits, an underscore, six digits and .gif.
		assertTrue(f[0].getName().matches("GIF_\\d{8}_\\d{6}\\.gif"));
		Gif g = new Gif(f[0]);
		// b a c reversed, there and back: 5 frames at 10 fps, twice as long
		assertEquals(Arrays.asList(20, 20, 20, 20, 20), g.delays);
		assertEquals(3, g.loops);
		int[] colors = {Color.BLUE, Color.RED, Color.GREEN, Color.RED, Color.BLUE};
		// c's 400x300 sampled by 3 and turned by its EXIF tag; a and b scaled to it
		assertEquals(100, g.w);
		// 400 divided by 3 rounds down to 133, and the quarter turn makes that the height.
		assertEquals(133, g.h);
		for (int i = 0; i < 5; i++)
			assertTrue(g.near(i, 50, 50, colors[i]) && g.frames.get(i).getWidth() == 100 && g.frames.get(i).getHeight() == 133);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f[0].getPath()));
		// Once the file is saved, the viewer opens on it.
		Intent v = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailsActivity.class.getName(), v.getComponent().getClassName());
		assertEquals(f[0].getPath(), v.getStringExtra("extra_image_pos"));
	}

	@Test
	public void cancelDeletesPartialGif() throws Exception {
		CountDownLatch in = new CountDownLatch(1);
		// Overriding getRepeat holds the task at a known point on its worker thread.
		AppSettings s = new AppSettings() {
			@Override
			public int getRepeat() {
				// read by the task in the background: waits for the cancel's interrupt
				in.countDown();
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
				}
				return 0;
			}
		};
		s.setOrder("NAME_ASC");
		// The stub becomes the app's settings for every later read.
		field(CameraGifCreator.class, "settings").set(app, s);
		GalleryActivity a = select(0, 1);
		Thread[] t = {null};
		// Runs the task on a real thread kept in t so the test can join it; AppTest's @After
		// resets the executor.
		ShadowPausedAsyncTask.overrideExecutor(r -> (t[0] = new Thread(r)).start());
		create(a);
		// Waits until the worker is blocked inside getRepeat.
		in.await();
		// Back on the progress dialog cancels the task, and the interrupt ends the sleep.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		t[0].join();
		// Only the first frame was written before the cancel. The file is removed only when the
		// second idle() runs the work the task posted to the main thread.
		File g = out.listFiles()[0];
		assertEquals(1, new Gif(g).frames.size());
		idle();
		assertFalse(g.exists());
		toast(R.string.process_cancelled);
	}

	@Test
	public void unwritableGifLeavesNoFile() throws Exception {
		out.getParentFile().mkdirs();
		// A plain file sits where the output folder should be, so the GIF cannot be created. The
		// error toast appears and that file is left in place.
		assertTrue(out.createNewFile());
		create(select(0, 1));
		idle();
		toast(R.string.error_gif_file_not_found);
		assertTrue(out.isFile());
		// pictures gone: nothing to encode
		out.delete();
		GalleryActivity a = select(0, 1);
		// The sources are deleted after they were selected, so nothing can be decoded. The result
		// is the I/O error toast and an empty output folder.
		new File(dir, "a.jpg").delete();
		new File(dir, "b.jpg").delete();
		create(a);
		idle();
		toast(R.string.error_io_during_process);
		assertEquals(0, out.list().length);
	}

	// a camera picture: its file and its media row, taken after the launch
	private void shot(String name, int color) throws Exception {
		// The picture is 320x240 and is written under DCIM/Camera.
		File f = picture(new File(ext, "DCIM/Camera"), name, color, 320, 240);
		// stamped by the app's clock: the file system's may lag it by a tick
		f.setLastModified(System.currentTimeMillis());
		ContentResolver r = app.getContentResolver();
		Uri m = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentValues v = new ContentValues();
		// DATE_TAKEN is one millisecond after the camera launch time the app recorded.
		v.put(MediaStore.Images.Media.DATE_TAKEN, app.getCameraLaunchTime() + 1);
		// The row is inserted with only the date, then updated with the path, and then a change is
		// notified on the collection URI. The app registers the shot during idle(), as hasPicture
		// confirms.
		Uri u = r.insert(m, v);
		v = new ContentValues();
		v.put(MediaStore.Images.Media.DATA, f.getPath());
		r.update(u, v, null, null);
		r.notifyChange(m, null);
		idle();
		assertTrue(app.hasPicture(f.getPath()));
		// Each registered shot toasts one of the pics_added_msg strings.
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.pics_added_msg))
				.contains(ShadowToast.getTextOfLatestToast().toString()));
	}

	@Test
	public void cameraPicturesMakeGif() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowActivity a = shadowOf(c.get());
		// The camera item starts the still-image camera and sets the launch time that shot()
		// reads.
		a.clickMenuItem(R.id.action_launch_camera);
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, a.getNextStartedActivity().getAction());
		shot("IMG_1.jpg", Color.RED);
		shot("IMG_2.jpg", Color.GREEN);
		// Returning to MainActivity turns the collected shots into a GIF, empties the list and
		// opens the gallery with the file's path in gifpath.
		c.pause().resume();
		idle();
		assertTrue(app.getPictures().isEmpty());
		Intent v = a.getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), v.getComponent().getClassName());
		File f = new File(v.getStringExtra("gifpath"));
		assertEquals(out, f.getParentFile());
		Gif g = new Gif(f);
		// The default settings give 100 cs per frame and a NETSCAPE loop count of 0. Without that
		// extension, loops would stay -1.
		assertEquals(Arrays.asList(100, 100), g.delays);
		assertEquals(0, g.loops);
		assertTrue(g.near(0, 9, 9, Color.RED) && g.near(1, 9, 9, Color.GREEN));
	}

	@Test
	public void cameraNeedsTwoPicturesAndAnApp() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(c.get()).clickMenuItem(R.id.action_launch_camera);
		shot("IMG_1.jpg", Color.RED);
		// One shot is not enough: a toast appears, the list is emptied, and no output folder is
		// created.
		c.pause().resume();
		idle();
		toast(R.string.at_least_take_two_pictures);
		assertTrue(app.getPictures().isEmpty());
		assertFalse(out.exists());
		// With checkActivities(true), starting an activity that nothing resolves fails, so
		// launching the camera toasts instead.
		shadowOf(app).checkActivities(true);
		shadowOf(c.get()).clickMenuItem(R.id.action_launch_camera);
		toast(R.string.camera_app_not_found);
	}
}
