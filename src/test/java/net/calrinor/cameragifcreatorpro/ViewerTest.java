/*
 * Checks ImageDetailsActivity, the picture pager, and the gallery's hand-off to it, using GIFs
 * built with GifDecoderTest's gif and im helpers and plain pictures in external storage. Pages are
 * reached through the pager adapter, and each view is judged by laying it out at 200x200, drawing
 * it and reading one pixel. Every open() stores its controller in shown so that a test can destroy
 * the last viewer. timers() takes thread snapshots, which prove that the GIF redraw threads end
 * along with the viewer.
 */
package net.calrinor.cameragifcreatorpro;

import static net.calrinor.cameragifcreatorpro.GifDecoderTest.gif;
import static net.calrinor.cameragifcreatorpro.GifDecoderTest.im;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.activities.GalleryActivity;
import net.calrinor.cameragifcreatorpro.activities.GifImageView;
import net.calrinor.cameragifcreatorpro.activities.ImageDetailsActivity;
import net.calrinor.cameragifcreatorpro.util.GifDecoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ViewerTest extends AppTest {
	/**
	 * Opaque ARGB colours; a pixel value of 0 from shot() means nothing was drawn at that point.
	 */
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
	File dir = new File(Environment.getExternalStorageDirectory(), "pics");

	static ActivityController<ImageDetailsActivity> shown;

	static ImageDetailsActivity open(Intent i) {
		shown = Robolectric.buildActivity(ImageDetailsActivity.class, i).setup();
		// Runs the work the activity posted while loading, so pages and labels are filled before
		// the tests read them.
		idle();
		return shown.get();
	}

	/** The threads now running a GifImageView's redraw loop. */
	static Set<Thread> timers() {
		Set<Thread> s = new HashSet<Thread>();
		// A thread counts if any frame on its stack belongs to GifImageView, at any depth; since
		// every live thread is scanned, callers compare against a snapshot taken earlier.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement t : e.getValue())
				if (t.getClassName().equals(GifImageView.class.getName()))
					s.add(e.getKey());
		return s;
	}

	static ImageDetailsActivity open(File... fs) {
		ArrayList<String> l = new ArrayList<String>();
		for (File f : fs)
			l.add(f.getPath());
		// The viewer receives its files as a list of paths under the "extra_image" key, in the
		// order given, which becomes the page order.
		return open(new Intent().putStringArrayListExtra("extra_image", l));
	}

	static ViewPager pager(ImageDetailsActivity a) {
		return (ViewPager) a.findViewById(R.id.pager);
	}

	static View page(ImageDetailsActivity a, int i, int id) {
		// Looks up id inside the view of the fragment that the pager adapter gives for position i.
		return ((Fragment) pager(a).getAdapter().instantiateItem(pager(a), i)).getView().findViewById(id);
	}

	static String info(ImageDetailsActivity a, int i) {
		return ((TextView) page(a, i, R.id.gif_textinfo)).getText().toString();
	}

	static View gifView(ImageDetailsActivity a, int i) {
		// The first child of the gif_frame container is the view that plays the GIF, the one whose
		// frameIndex is read by reflection below.
		return ((ViewGroup) page(a, i, R.id.gif_frame)).getChildAt(0);
	}

	/** Lays v out at 200x200, draws it and gives the pixel at x, y. */
	static int shot(View v, int x, int y) {
		// A fixed layout gives the view a size to draw at; (100, 100) is its centre.
		v.layout(0, 0, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	@Test
	public void galleryOpensPagerAtTappedPicture() throws Exception {
		picture(dir, "a.jpg", GREEN, 64, 48);
		gif(new File(dir, "b.gif"), false, new int[3], im(97, 83, -1, GifDecoderTest.pal(1)));
		File c = picture(dir, "c.png", RED, 30, 20);
		app.getSettings().setFolder(dir.getPath());
		GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		GridView gv = (GridView) g.findViewById(R.id.gridview);
		// Files are listed in name order a, b, c; a long press on position 2 must hand c's path
		// over as "extra_image_pos".
		gv.getOnItemLongClickListener().onItemLongClick(gv, gv.getChildAt(2), 2, 2);
		assertEquals(c.getPath(), shadowOf(g).getNextStartedActivity().getStringExtra("extra_image_pos"));
		gv.performItemClick(gv.getChildAt(1), 1, 1);
		ImageDetailsActivity a = open(shadowOf(g).getNextStartedActivity());
		assertEquals(3, pager(a).getAdapter().getCount());
		assertEquals(1, pager(a).getCurrentItem());
		// Second info line per page: the size with unit, then the pixel dimensions, e.g. "… -
		// 30x20" for the 30x20 PNG.
		String[] size = { "[\\d.]+ k?B - 64x48", "\\d+\\.\\d kB - 97x83", "\\d+ B - 30x20" };
		for (int k = 0; k < 3; k++)
			assertTrue(info(a, k), info(a, k).matches("\\d.* - \\d.*\n" + size[k]));
		assertNotNull(gifView(a, 1));
		// The red 30x20 picture must cover the centre of the 200x200 page once drawn.
		assertEquals(RED, shot(page(a, 2, R.id.imageView), 100, 100));
	}

	@Test
	public void gifPlaysItsFramesWithTheirDelaysAndLoops() throws Exception {
		int[] c = { RED, GREEN, BLUE };
		File f = gif(new File(dir, "a.gif"), false, new int[] { 10, 0, 0, 20, 0, 0, 30, 0, 0 },
				im(40, 20, -1, RED), im(40, 20, -1, GREEN), im(40, 20, -1, BLUE));
		File one = gif(new File(dir, "o.gif"), false, new int[3], im(40, 20, -1, GREEN));
		File bad = picture(dir, "bad.gif", RED, 9, 9);
		Set<Thread> others = timers();
		ImageDetailsActivity a = open(f, one, bad);
		Field fi = GifImageView.class.getDeclaredField("frameIndex");
		fi.setAccessible(true);
		GifDecoder d = new GifDecoder();
		d.load(f.getPath());
		View v = gifView(a, 0);
		// Starting from whatever frame is current, the checks walk i through consecutive frames
		// modulo 3 (e.g. 1, 2, 0, 1), so at least one wrap back to frame 0 is covered, and each
		// frame's delay is 100, 200 or 300 ms.
		for (int k = 0, i = fi.getInt(v); k < 4; k++, i = (i + 1) % 3) {
			// the view sleeps getDelay(frameIndex) after showing that frame
			assertEquals(i, fi.getInt(v));
			assertEquals(100 * (i + 1), d.getDelay(i));
			assertEquals(c[i], shot(v, 100, 100));
		}
		v = gifView(a, 1);
		// A single-frame GIF never advances: frameIndex stays 0 and green stays on screen across
		// draws.
		for (int k = 0; k < 2; k++) {
			assertEquals(GREEN, shot(v, 100, 100));
			assertEquals(0, fi.getInt(v));
		}
		// bad.gif is written by picture() rather than gif(), so its page draws nothing at the
		// centre.
		assertEquals(0, shot(gifView(a, 2), 100, 100));
		// leaving the viewer ends the redraw threads of its GIFs
		Set<Thread> mine = timers();
		mine.removeAll(others);
		assertFalse(mine.isEmpty());
		shown.destroy();
		for (Thread t : mine) {
			// The two-second cap turns a thread that never stops into a failed assertion instead
			// of a hung test.
			t.join(2000);
			assertFalse(t.isAlive());
		}
	}

	@Test
	public void rotateTurnsPictureAndShareSendsFile() throws Exception {
		for (File f : new File[] { picture(dir, "w.png", RED, 64, 16),
				gif(new File(dir, "w.gif"), false, new int[3], im(64, 16, -1, RED)) }) {
			ImageDetailsActivity a = open(f);
			// Only the ".gif" file's name ends in "f", so it is checked through its GIF view and
			// the PNG through imageView.
			View v = f.getName().endsWith("f") ? gifView(a, 0) : page(a, 0, R.id.imageView);
			for (int k = 0; k < 5; k++) {
				// If the 64x16 picture is scaled to fit 200 wide, it is 50 tall, about rows 75 to
				// 125, so (45, 100) is red and (100, 45) is empty; each quarter turn swaps the
				// two, and five checks cover a full turn and back.
				assertEquals(k % 2 == 0 ? RED : 0, shot(v, 45, 100));
				assertEquals(k % 2 == 0 ? 0 : RED, shot(v, 100, 45));
				shadowOf(a).clickMenuItem(R.id.action_rotate);
			}
			shadowOf(a).clickMenuItem(R.id.action_share);
			// Sharing starts a chooser that wraps the ACTION_SEND intent carrying the file's Uri.
			Intent c = shadowOf(a).getNextStartedActivity(), s = c.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_CHOOSER, c.getAction());
			assertEquals(Intent.ACTION_SEND, s.getAction());
			assertEquals("image/*", s.getType());
			assertEquals(Uri.fromFile(f), s.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void tapHidesAndShowsActionBar() throws Exception {
		ImageDetailsActivity a = open(picture(dir, "a.png", RED, 64, 16));
		View p = pager(a);
		for (int k = 0; k < 3; k++) {
			// The action bar starts hidden, and each tap on the picture toggles it: hidden, shown,
			// hidden.
			assertEquals(k % 2 == 1, a.getSupportActionBar().isShowing());
			page(a, 0, R.id.imageView).performClick();
			// the host doesn't dispatch the change: the platform's call
			p.dispatchSystemUiVisibilityChanged(p.getSystemUiVisibility());
		}
	}

	@Test
	public void intentDataShowsPictureAndNothingGivenCloses() throws Exception {
		Intent v = new Intent(Intent.ACTION_VIEW, Uri.fromFile(picture(dir, "d.png", RED, 64, 48)));
		ImageDetailsActivity a = open(v);
		// the viewer is offered file Uris only: it reads the path
		PackageManager m = app.getPackageManager();
		v = new Intent(Intent.ACTION_VIEW).setDataAndType(v.getData(), "image/png");
		assertNotNull(m.resolveActivity(v, 0));
		assertNull(m.resolveActivity(v.setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/png"), 0));
		assertEquals(1, pager(a).getAdapter().getCount());
		assertTrue(info(a, 0).endsWith(" - 64x48"));
		assertEquals(RED, shot(page(a, 0, R.id.imageView), 100, 100));
		// An intent with neither a list nor data must show the decoding error toast and finish.
		a = open(new Intent());
		assertEquals(app.getString(R.string.error_decoding_gif), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
