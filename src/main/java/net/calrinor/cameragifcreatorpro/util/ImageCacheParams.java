/*
 * Holds what a cache is set up with: the context and folder are fixed at construction, and the
 * memory fraction stays mutable and starts at 0.1.
 */
package net.calrinor.cameragifcreatorpro.util;

import android.content.Context;

/**
 * Names the disk cache folder of a CacheCleaner and the share of the heap its memory cache may use.
 */
public class ImageCacheParams {
	final Context context;
	final String folder;
	float memoryFraction = 0.1f;

	public ImageCacheParams(Context context, String folder) {
		this.context = context;
		this.folder = folder;
	}

	public void setMemoryCacheFraction(float fraction) {
		// Stored exactly as given, with no range check.
		memoryFraction = fraction;
	}
}
