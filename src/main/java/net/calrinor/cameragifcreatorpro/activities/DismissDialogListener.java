/*
 * Button handler that dismisses the gallery's dialog and clears gallery.dialog, so later code sees
 * no open dialog.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  final FragmentGallery gallery;

  DismissDialogListener(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    gallery.dialog.dismiss();
    gallery.dialog = null;
  }
}
