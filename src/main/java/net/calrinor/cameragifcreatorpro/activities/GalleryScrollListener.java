/*
 * Pauses the gallery's thumbnail loader while the grid flings and resumes it for every other
 * scroll state. Per-frame scroll positions are ignored.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.widget.AbsListView;

class GalleryScrollListener implements AbsListView.OnScrollListener {
  final FragmentGallery gallery;

  GalleryScrollListener(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
                       int visibleItemCount, int totalItemCount) {
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
      gallery.thumbnailLoader.setPaused(true);
    }
    else {
      gallery.thumbnailLoader.setPaused(false);
    }
  }
}
