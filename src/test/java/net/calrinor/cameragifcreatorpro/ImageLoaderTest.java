/*
 * Tests CacheCleaner the way the gallery, the viewer and direct callers use it: limits on decode
 * size, per-view cancellation, the disk cache and the clear-cache menu. loader() builds an
 * instance with its disk cache in the named folder and fade-in off, so results land after idle().
 * shown() still unwraps a TransitionDrawable when one is set.
 */
package net.calrinor.cameragifcreatorpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.activities.GalleryActivity;
import net.calrinor.cameragifcreatorpro.activities.ImageDetailsActivity;
import net.calrinor.cameragifcreatorpro.activities.MainActivity;
import net.calrinor.cameragifcreatorpro.util.AnimatedDrawable;
import net.calrinor.cameragifcreatorpro.util.CacheCleaner;
import net.calrinor.cameragifcreatorpro.util.ImageCacheParams;
import net.calrinor.cameragifcreatorpro.util.ImageRecycler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ImageLoaderTest extends AppTest {
	/**
	 * M keeps the top four bits of each byte, so 0xffff0000 and 0xfffe0203 compare equal after
	 * masking.
	 */
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, M = 0xf0f0f0f0;
	final File dir = new File(Environment.getExternalStorageDirectory(), "p");

	String pic(String name, int color, int w, int h) throws Exception {
		return picture(dir, name, color, w, h).getPath();
	}

	static Bitmap shown(ImageView v) {
		Drawable d = v.getDrawable();
		// When a fade is used the view holds a TransitionDrawable, whose layer 1 is the loaded
		// picture.
		if (d instanceof TransitionDrawable) {
			d = ((TransitionDrawable) d).getDrawable(1);
		}
		return ((AnimatedDrawable) d).getBitmap();
	}

	static void check(ImageView v, int color, int max) {
		Bitmap b = shown(v);
		assertEquals(color & M, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & M);
		// The message shows the actual size when the bound is exceeded.
		assertTrue(b.getWidth() + "x" + b.getHeight(), Math.max(b.getWidth(), b.getHeight()) <= max);
	}

	static String size(ImageView v) {
		return shown(v).getWidth() + "x" + shown(v).getHeight();
	}

	CacheCleaner loader(int size, String folder) {
		CacheCleaner c = new CacheCleaner(app, size);
		// The folder names the disk cache directory; two instances on "t" share it in
		// diskCacheServesPictureWhoseFileIsGone.
		c.addImageCache(null, new ImageCacheParams(app, folder));
		c.setFadeIn(false);
		return c;
	}

	@Test
	public void galleryTilesShowTheirOwnCachedThumbnails() throws Exception {
		// the two paths share a String hash code
		pic("Aa.png", RED, 800, 600);
		pic("BB.png", BLUE, 600, 800);
		app.getSettings().setFolder(dir.getPath());
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		idle();
		GridView g = (GridView) a.findViewById(R.id.gridview);
		int max = a.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		int[] colors = { RED, BLUE };
		for (int i = 0; i < 2; i++) {
			ImageView v = (ImageView) g.getChildAt(i).findViewById(R.id.thumbnail);
			check(v, colors[i], max);
			// Both the on-screen tile and a freshly bound view must show each file's own colour
			// even though the paths' hash codes are equal.
			View again = g.getAdapter().getView(i, null, g);
			check((ImageView) again.findViewById(R.id.thumbnail), colors[i], max);
		}
		// The thumbnails folder holds one entry per picture, so the equal hash codes did not merge
		// the two.
		assertEquals(2, new File(a.getCacheDir(), "thumbnails").list().length);
	}

	@Test
	public void viewerShowsJpegAndPngAtMostHalfTheScreen() throws Exception {
		ArrayList<String> list = new ArrayList<String>();
		list.add(pic("v.jpg", RED, 1000, 600));
		// The viewer is opened once with the extra_image list and position extras, and once with a
		// file URI as its data.
		Intent[] intents = { new Intent().putStringArrayListExtra("extra_image", list)
				.putExtra("extra_image_pos", list.get(0)),
				new Intent().setData(Uri.fromFile(new File(pic("v.png", BLUE, 600, 1000)))) };
		int[] colors = { RED, BLUE };
		for (int i = 0; i < 2; i++) {
			Activity a = Robolectric.buildActivity(ImageDetailsActivity.class, intents[i]).setup().get();
			idle();
			DisplayMetrics m = a.getResources().getDisplayMetrics();
			// The bound is half the larger of the display's width and height.
			check((ImageView) a.findViewById(R.id.imageView), colors[i],
					Math.max(m.widthPixels, m.heightPixels) / 2);
			assertEquals(View.GONE, a.findViewById(R.id.pbLoading).getVisibility());
		}
	}

	@Test
	public void clearCacheMenusEmptyBothCaches() throws Exception {
		Class<?>[] screens = { MainActivity.class, GalleryActivity.class };
		for (Class<?> k : screens) {
			Activity a = Robolectric.buildActivity(k.asSubclass(Activity.class)).setup().get();
			// The menu must empty both of these cache folders, thumbnails and images.
			File t = new File(a.getCacheDir(), "thumbnails"), i = new File(a.getCacheDir(), "images");
			picture(t, "x", RED, 2, 2);
			picture(i, "y", RED, 2, 2);
			// Reset so that the toast checked below comes from this screen's menu click.
			ShadowToast.reset();
			shadowOf(a).clickMenuItem(R.id.action_clearcache);
			assertEquals(0, t.list().length + i.list().length);
			assertEquals(a.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void decodesNoLargerThanTargetOrMaxHeight() throws Exception {
		CacheCleaner c = loader(100, "t");
		String[] paths = { pic("w.png", RED, 1000, 200), pic("s.png", RED, 80, 60),
				pic("q.png", RED, 400, 400) };
		ImageView[] v = { new ImageView(app), new ImageView(app), new ImageView(app) };
		for (int i = 0; i < 3; i++) {
			if (i == 2) {
				c.setMaxHeight(50);
			}
			c.loadImage(paths[i], v[i], null);
		}
		idle();
		// 1000x200 divided by 16 and rounded down gives 62x12; dividing by 8 would leave a width
		// of 125, above the target of 100.
		assertEquals("62x12", size(v[0]));
		// At 80x60 the picture is already within the target, so it keeps its size.
		assertEquals("80x60", size(v[1]));
		// setMaxHeight(50) affects only the load made after it, so 400x400 comes out at 50x50.
		assertEquals("50x50", size(v[2]));
	}

	@Test
	public void laterLoadOrRecycleCancelsPendingLoad() throws Exception {
		CacheCleaner c = loader(100, "t");
		String a = pic("c1.png", RED, 40, 40), b = pic("c2.png", BLUE, 40, 40);
		ImageView v = new ImageView(app), w = new ImageView(app);
		// b is loaded once for w before the cancellation checks start.
		c.loadImage(b, w, null);
		idle();
		c.loadImage(a, v, null);
		// The pending task sits in the view's tag; asking for the same path again keeps the same
		// task.
		Object task = v.getTag();
		c.loadImage(a, v, null);
		assertSame(task, v.getTag());
		// A different path for the same view replaces the pending load, so v ends up blue.
		c.loadImage(b, v, null);
		idle();
		check(v, BLUE, 40);
		c.loadImage(a, w, null);
		// After the new request and the recycle, w shows nothing: neither the b it showed earlier
		// nor a.
		ImageRecycler.recycle(w);
		idle();
		assertNull(w.getDrawable());
	}

	@Test
	public void diskCacheServesPictureWhoseFileIsGone() throws Exception {
		File f = new File(pic("d.png", BLUE, 300, 300));
		ImageView v = new ImageView(app);
		loader(100, "t").loadImage(f.getPath(), v, null);
		idle();
		// The source file is removed after the first load has filled the disk cache in t.
		assertTrue(f.delete());
		// A second instance on the same folder t still shows the picture even though its file is
		// gone.
		loader(100, "t").loadImage(f.getPath(), v, null);
		idle();
		check(v, BLUE, 100);
		// A 300x300 picture under a target of 100 comes back at 75x75, a quarter of each side.
		assertEquals("75x75", size(v));
	}
}
