/*
 * Button handler that dismisses the gallery's dialog but leaves the gallery.dialog reference set.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
  final FragmentGallery gallery;

  DialogDismissListener(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    gallery.dialog.dismiss();
  }
}
