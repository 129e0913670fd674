/*
 * Accepts every directory and any file whose lowercased name ends with one of
 * gallery.imageExtensions. With an empty extension list the loop never runs, so nothing passes,
 * not even directories.
 */
package net.calrinor.cameragifcreatorpro.activities;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

class GalleryDirectoryFilter implements FileFilter {
  final FragmentGallery gallery;

  GalleryDirectoryFilter(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  public boolean accept(File file) {
    boolean found = false;
    for (String ext : gallery.imageExtensions) {
      if (file.isDirectory()
        || file.getName().toLowerCase(Locale.getDefault()).endsWith(ext)) {
        found = true;
        break;
      }
    }
    return found;
  }
}
