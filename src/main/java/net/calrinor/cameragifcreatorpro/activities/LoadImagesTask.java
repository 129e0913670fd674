/*
 * Runs loadImages on a background thread and onImagesLoaded on the UI thread through the AsyncTask
 * hooks at the bottom. It expects one File, the folder, as its first parameter. Sorting matches
 * the same four order strings that BaseGalleryActivity toggles between, and a null or empty result
 * produces a no pictures found toast.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calrinor.cameragifcreator.R;

/**
 * Lists the given folder, sorts it by the saved order and adds every result to the gallery
 * selection.
 */
class LoadImagesTask extends AsyncTask {
  final FragmentGallery gallery;

  LoadImagesTask(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  protected List loadImages(File... params) {
    List result = new ArrayList();
    List images = new ArrayList();
    // listFiles returns null for a missing or unreadable folder; the method then returns an empty
    // list, not null.
    File[] files = params[0].listFiles(gallery.fileFilter);
    if (files != null) {
      for (File f : files) {
        images.add(f);
      }
      String order = gallery.settings.getOrder();

      // An unrecognized order leaves the listing unsorted. If Collections.sort throws
      // IllegalArgumentException, the result becomes null, which is reported as no pictures found.
      try {
        if (order.contentEquals("DATE_ASC")) { //$NON-NLS-1$
          Collections.sort(images, new DateAscComparator());
        }
        else if (order.contentEquals("NAME_ASC")) { //$NON-NLS-1$
          Collections.sort(images, new NameAscComparator());
        }
        else if (order.contentEquals("DATE_DESC")) { //$NON-NLS-1$
          Collections.sort(images, new DateDescComparator());
        }
        else if (order.contentEquals("NAME_DESC")) { //$NON-NLS-1$
          Collections.sort(images, new NameDescComparator());
        }
        result = images;
      }
      catch (IllegalArgumentException ie) {
        Log.e("Sorting images", "Error sorting images from Gallery"); //$NON-NLS-1$//$NON-NLS-2$
        result = null;
      }

    }
    return result;
  }

  protected void onImagesLoaded(List files) {
    super.onPostExecute(files);

    if ((files != null) && !files.isEmpty()) {
      for (Object file : files) {
        File f = (File) file;

        // Paths that are already selected are skipped so the count does not rise twice, but the
        // toast still counts every loaded file.
        if (!gallery.selectedPaths.contains(f.getAbsolutePath())) {
          gallery.selectedPaths.add(f.getAbsolutePath());
          gallery.selectedCount++;
        }
      }
      // The contextual action bar is started only when none is running and the fragment is
      // attached.
      if (gallery.actionMode == null) {
        if (gallery.getActivity() != null) {
          gallery.actionMode = ((AppCompatActivity) gallery.getActivity())
            .startSupportActionMode(new GalleryActionModeCallback(gallery));
        }
      }
      Toast.makeText(
        gallery.getActivity(),
        files.size() + " " //$NON-NLS-1$
          + gallery.getString(R.string.pictures_added),
        Toast.LENGTH_SHORT).show();

    }
    else {
      if (gallery.getActivity() != null) {
        Toast.makeText(gallery.getActivity(), R.string.no_pictures_found,
          Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return loadImages((File) params[0]);
  }

  @Override
  protected void onPostExecute(Object result) {
    onImagesLoaded((List) result);
  }
}
