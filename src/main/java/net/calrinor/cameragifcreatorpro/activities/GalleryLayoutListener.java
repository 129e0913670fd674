package net.calrinor.cameragifcreatorpro.activities;

import android.view.ViewTreeObserver;

/**
 * Sets up the grid columns once layout has run and the adapter has no column count yet.
 */
class GalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final FragmentGallery gallery;

  GalleryLayoutListener(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  public void onGlobalLayout() {
    // Runs on every layout pass; a nonzero column count stops further updates, and a null adapter
    // is skipped.
    if ((gallery.adapter != null) && (gallery.adapter.getNumColumns() == 0)) {
      gallery.updateColumns();
    }
  }
}
