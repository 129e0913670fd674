/*
 * Clickable text span that, when tapped, sends the gallery to the File it was built with, through
 * navigateTo.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.text.style.ClickableSpan;
import android.view.View;

import java.io.File;

class PathClickSpan extends ClickableSpan {
  final FragmentGallery gallery;
  final File file;

  PathClickSpan(FragmentGallery gallery, File file) {
    this.gallery = gallery;
    this.file = file;
  }

  @Override
  public void onClick(View widget) {
    gallery.navigateTo(file);
  }
}
