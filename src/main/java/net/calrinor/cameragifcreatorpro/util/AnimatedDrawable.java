/*
 * Tracks how many views show the bitmap and whether the memory cache holds it. The bitmap is
 * recycled once both have let it go, but only after it has been shown at least once.
 */
package net.calrinor.cameragifcreatorpro.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Bitmap drawable of the loader that recycles its bitmap once it has been shown, no view shows it
 * any more and the memory cache has let it go.
 */
public class AnimatedDrawable extends BitmapDrawable {
	private int displayCount;
	private boolean shown;
	private boolean cached;

	public AnimatedDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/** Called with true by each view that puts this drawable on, with false when it takes it off. */
	public void setDisplayed(boolean displayed) {
		if (displayed) {
			displayCount++;
			shown = true;
		} else {
			displayCount--;
		}
		recycleIfUnused();
	}

	void setCached(boolean isCached) {
		cached = isCached;
		recycleIfUnused();
	}

	private void recycleIfUnused() {
		Bitmap bitmap = getBitmap();
		// The shown check keeps a bitmap that is evicted before any view displayed it from being
		// recycled; once recycled, the bitmap must not be drawn again.
		if (displayCount <= 0 && shown && !cached && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
