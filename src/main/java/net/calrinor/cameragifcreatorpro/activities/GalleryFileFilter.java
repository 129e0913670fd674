/*
 * Accepts only regular files whose lowercased name ends with one of gallery.imageExtensions;
 * directories never pass, whatever their name.
 */
package net.calrinor.cameragifcreatorpro.activities;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

class GalleryFileFilter implements FileFilter {
  final FragmentGallery gallery;

  GalleryFileFilter(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  public boolean accept(File file) {
    boolean found = false;
    for (String ext : gallery.imageExtensions) {
      if (file.isFile()
        && file.getName().toLowerCase(Locale.getDefault()).endsWith(ext)) {
        found = true;
        break;
      }
    }
    return found;
  }
}
