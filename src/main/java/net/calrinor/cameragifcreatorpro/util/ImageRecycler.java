/*
 * Gets the task recorded for the view from CacheCleaner.taskOf and calls cancel(true) on it; a
 * view with no task is left alone.
 */
package net.calrinor.cameragifcreatorpro.util;

import android.widget.ImageView;

/**
 * Stops the CacheCleaner load that is pending for a view.
 */
public class ImageRecycler {
	public static void recycle(ImageView imageView) {
		CacheCleaner.LoadTask task = CacheCleaner.taskOf(imageView);
		if (task != null) {
			task.cancel(true);
		}
	}
}
