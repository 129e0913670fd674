/*
 * Loads picture files into ImageViews on background threads, scaled to fit a target size. It goes
 * through an in-memory LruCache of AnimatedDrawables and a folder of re-encoded copies under the
 * cache dir. addImageCache must run before loadImage, because loadImage uses the memory cache that
 * addImageCache creates. Each ImageView's tag holds the LoadTask working for it, which decides
 * whether a result still belongs to that view. pauseLock pauses and resumes tasks, and diskLock
 * keeps clearing and closing the folder apart from reads and writes.
 */
package net.calrinor.cameragifcreatorpro.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

/**
 * Loads pictures into ImageViews off the UI thread, scaled down to a size, through a memory cache
 * and a disk cache folder under the app's cache dir. Each load is an AsyncTask on
 * THREAD_POOL_EXECUTOR, so paused loads never hold up the app's other tasks on the serial one.
 */
public class CacheCleaner {
	private final Resources resources;
	private final int imageSize;
	private int maxHeight;
	private int loadingResId;
	private boolean fadeIn = true;
	/**
	 * Volatile because background tasks read it without holding a lock.
	 */
	private volatile boolean exitTasksEarly;
	/**
	 * Guarded by pauseLock; tasks wait on that lock while this is true.
	 */
	private boolean paused;
	private final Object pauseLock = new Object();
	private final Object diskLock = new Object();
	/**
	 * Keyed by file path and sized in KB.
	 */
	private LruCache<String, AnimatedDrawable> memoryCache;
	// null while the disk cache is closed
	private File cacheDir;

	public CacheCleaner(Context context, int imageSize) {
		resources = context.getResources();
		this.imageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		loadingResId = resId;
	}

	public void setFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/** The memory cache lives as long as this loader; fm is not used. */
	public void addImageCache(FragmentManager fm, ImageCacheParams params) {
		// Capacity in KB as a fraction of the heap limit, e.g. 0.25 of 256 MB gives 65536 KB;
		// sizeOf also counts in KB to match.
		int kb = (int) (params.memoryFraction * Runtime.getRuntime().maxMemory() / 1024);
		memoryCache = new LruCache<String, AnimatedDrawable>(kb) {
			protected int sizeOf(String key, AnimatedDrawable value) {
				return value.getBitmap().getByteCount() / 1024;
			}

			protected void entryRemoved(boolean evicted, String key, AnimatedDrawable oldValue,
					AnimatedDrawable newValue) {
				// Runs on eviction and replacement, clearing the cached flag so the drawable can
				// recycle its bitmap once no view shows it.
				oldValue.setCached(false);
			}
		};
		openCache(params.context, params.folder);
	}

	public void openCache(Context context, String folderName) {
		File dir = new File(context.getCacheDir(), folderName);
		// The mkdirs result is ignored; if the folder is missing, no disk copy is found and each
		// write fails and deletes its file.
		dir.mkdirs();
		synchronized (diskLock) {
			cacheDir = dir;
		}
	}

	public void clearCache() {
		synchronized (diskLock) {
			// A closed cache has a null folder, and listFiles can also return null, so both cases
			// skip the deletion.
			File[] files = cacheDir == null ? null : cacheDir.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
		}
	}

	/** Entries are written unbuffered, so this only waits for the one being written. */
	public void flushCache() {
		synchronized (diskLock) {
		}
	}

	public void closeCache() {
		synchronized (diskLock) {
			cacheDir = null;
		}
	}

	public void setExitTasksEarly(boolean exit) {
		// Also resumes paused tasks, so they wake up and see the flag instead of waiting forever.
		exitTasksEarly = exit;
		setPaused(false);
	}

	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			if (!paused) {
				// Wakes every task blocked in doInBackground; each one then checks paused again
				// itself.
				pauseLock.notifyAll();
			}
		}
	}

	/**
	 * Shows the picture from the memory cache, or the loading image until a task brings it. A load
	 * of the same path already running for the view is kept; one of another path is cancelled.
	 */
	public void loadImage(String path, ImageView imageView, ImageLoadListener listener) {
		// Changes the view, so this must run on the UI thread; a memory hit shows at once without
		// starting a task.
		AnimatedDrawable cached = memoryCache.get(path);
		LoadTask old = taskOf(imageView);
		if (cached != null) {
			ImageRecycler.recycle(imageView);
			imageView.setImageDrawable(cached);
			if (listener != null) {
				listener.hideLoading();
			}
		} else if (old == null || !old.path.equals(path) || old.isCancelled()
				|| old.getStatus() == AsyncTask.Status.FINISHED) {
			// Reached when no task is running for this view, or the running one has another path,
			// was cancelled or has finished; a live task for the same path gets nothing new. The
			// old task is not cancelled: it keeps running and caches its result, but it no longer
			// matches the view's tag.
			ImageRecycler.recycle(imageView);
			LoadTask task = new LoadTask(path, imageView, listener);
			// The tag makes this the view's current task; onPostExecute compares against it to
			// skip views that were reused in the meantime.
			imageView.setTag(task);
			// A loadingResId of 0 means no placeholder, so the view is blanked.
			imageView.setImageDrawable(loadingResId == 0 ? null : resources.getDrawable(loadingResId));
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	static LoadTask taskOf(ImageView imageView) {
		Object tag = imageView.getTag();
		return tag instanceof LoadTask ? (LoadTask) tag : null;
	}

	private File diskFile(String path) {
		// The name is a name-based UUID of the path bytes, so the same path always maps to the
		// same file; returns null while the cache is closed.
		return cacheDir == null ? null : new File(cacheDir, UUID.nameUUIDFromBytes(path.getBytes()).toString());
	}

	/** Disk cache first, then the file itself decoded down to the target size. */
	private Bitmap decode(String path) {
		Bitmap bitmap;
		// Read under diskLock so that clearCache and closeCache cannot delete the file or close
		// the folder in the middle of a read.
		synchronized (diskLock) {
			File f = diskFile(path);
			bitmap = f != null && f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
		}
		if (bitmap != null) {
			return bitmap;
		}
		// The smaller of imageSize and a positive maxHeight; both sides of the decoded bitmap must
		// fit within it.
		int target = maxHeight > 0 ? Math.min(imageSize, maxHeight) : imageSize;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Doubles until both sides fit, e.g. a 4000x3000 photo with target 512 ends at 8, giving
		// 500x375.
		while (options.outWidth / options.inSampleSize > target
				|| options.outHeight / options.inSampleSize > target) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		// For a file that is not an image this returns null, and nothing is written to disk.
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			synchronized (diskLock) {
				File f = diskFile(path);
				if (f != null) {
					try (OutputStream out = new FileOutputStream(f)) {
						// Files ending in .jpg are re-encoded as JPEG at quality 90; everything
						// else is stored as PNG, which ignores the quality value.
						bitmap.compress(path.toLowerCase(Locale.US).endsWith(".jpg")
								? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
					} catch (IOException e) {
						// Removes a partly written file so it is not read back as a cache hit.
						f.delete();
					}
				}
			}
		}
		return bitmap;
	}

	class LoadTask extends AsyncTask<Void, Void, AnimatedDrawable> {
		final String path;
		/**
		 * The weak reference lets the view be collected while the task runs; the result then only
		 * goes into the cache.
		 */
		private final WeakReference<ImageView> viewRef;
		private final ImageLoadListener listener;

		LoadTask(String path, ImageView imageView, ImageLoadListener listener) {
			this.path = path;
			viewRef = new WeakReference<ImageView>(imageView);
			this.listener = listener;
		}

		protected AnimatedDrawable doInBackground(Void... params) {
			synchronized (pauseLock) {
				// cancel(true) interrupts the wait and ends the task; otherwise the task leaves
				// only when setPaused(false) or setExitTasksEarly notifies.
				while (paused && !isCancelled()) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
						return null;
					}
				}
			}
			// Checked again after waiting, because the flag or a cancel may have been set during
			// the pause.
			if (exitTasksEarly || isCancelled()) {
				return null;
			}
			Bitmap bitmap = decode(path);
			return bitmap == null ? null : new AnimatedDrawable(resources, bitmap);
		}

		protected void onPostExecute(AnimatedDrawable result) {
			// Once exiting, results are neither cached nor shown, and the listener is not told.
			if (exitTasksEarly) {
				return;
			}
			if (result != null) {
				// Must come before put: if the entry is larger than the cache, put evicts it at
				// once and entryRemoved resets the flag.
				result.setCached(true);
				memoryCache.put(path, result);
			}
			ImageView imageView = viewRef.get();
			// The result has already been cached for later loads even if the view is gone or now
			// belongs to another task.
			if (imageView == null || imageView.getTag() != this) {
				return;
			}
			if (result != null && fadeIn) {
				// Fades in from transparent over 200 ms; a null result leaves the loading image in
				// place but still calls hideLoading.
				TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
						new ColorDrawable(Color.TRANSPARENT), result });
				imageView.setImageDrawable(fade);
				fade.startTransition(200);
			} else if (result != null) {
				imageView.setImageDrawable(result);
			}
			if (listener != null) {
				listener.hideLoading();
			}
		}
	}
}
