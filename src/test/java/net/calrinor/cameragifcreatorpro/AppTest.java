/*
 * Shared Robolectric setup for the app's tests. Before each test, external storage reads as
 * mounted, AsyncTask work runs synchronously on the calling thread, and the application object is
 * cast to CameraGifCreator for subclasses to use. The executor override is undone after each test.
 * picture() writes solid-colour image files for tests to use as input.
 */
package net.calrinor.cameragifcreatorpro;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: external storage mounted, background tasks run in line (their results
 * arrive with idle()), and pictures written as real files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CameraGifCreator app;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runnable::run runs the background work on the caller's thread, so only the results
		// posted to the main looper wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (CameraGifCreator) RuntimeEnvironment.getApplication();
	}

	@After
	public void resetExecutor() {
		// Restores the default executor so that a test that swaps in its own does not pass it on
		// to the next test.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a w x h picture of one colour, JPEG or PNG by the name's extension. */
	protected static File picture(File dir, String name, int color, int w, int h) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}
}
