package net.calrinor.cameragifcreatorpro.activities;

import android.content.DialogInterface;

/**
 * Dismisses the gallery dialog, drops the reference and deletes the selected images.
 */
class DismissAndRefreshListener implements DialogInterface.OnClickListener {
  final FragmentGallery gallery;

  DismissAndRefreshListener(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    gallery.dialog.dismiss();
    gallery.dialog = null;
    // Runs after the reference is cleared, so the deletion sees no open dialog.
    gallery.deleteSelected();
  }
}
