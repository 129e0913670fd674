/*
 * Deletes the gallery's selected files on a background thread behind a progress dialog. It then
 * removes them from the grid and from the path list, and rescans their paths. onPreExecute turns
 * off the adapter's auto notify, so the removals in onFilesDeleted end in a single
 * notifyDataSetChanged. The dialog is created in onPreExecute and dismissed on completion or on
 * cancel.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.app.ProgressDialog;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;

import net.calrinor.cameragifcreator.R;
import net.calrinor.cameragifcreatorpro.util.BaseProgressTask;

class DeleteImagesTask extends BaseProgressTask {
  final FragmentGallery gallery;
  private ProgressDialog progressDialog;

  DeleteImagesTask(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return deleteImages((Void[]) params);
  }

  protected ArrayList deleteImages(Void... params) {
    ArrayList deleted = new ArrayList();
    // Null paths and directories are skipped; a file is listed only once delete() succeeds.
    for (String imagePath : gallery.selectedPaths) {
      if (imagePath != null) {
        File image = new File(imagePath);
        if (image.exists() && !image.isDirectory()) {
          if (image.delete()) {
            deleted.add(image);
          }
        }
      }
    }
    return deleted;
  }

  @Override
  protected void onCancelled() {
    super.onCancelled();
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // Refreshes the grid when deletion is cancelled.
    gallery.adapter.notifyDataSetChanged();
  }

  @Override
  protected void onPostExecute(Object result) {
    onFilesDeleted((ArrayList) result);
  }

  /**
   * Only files whose delete succeeded arrive here, so any file that could not be removed stays in
   * the grid.
   */
  protected void onFilesDeleted(ArrayList list) {

    super.onPostExecute(list);

    gallery.clearSelection();

    String[] paths = new String[list.size()];
    String[] types = new String[list.size()];
    for (int i = 0; i < list.size(); i++) {
      gallery.adapter.remove(list.get(i));
      paths[i] = ((File) list.get(i)).getAbsolutePath();
      // The viewer pages through imagePaths, so a deleted path leaves it too.
      gallery.imagePaths.remove(paths[i]);
      types[i] = "image/*"; //$NON-NLS-1$
    }
    gallery.adapter.notifyDataSetChanged();

    progressDialog.dismiss();

    if (gallery.getActivity() != null) {
      // Rescans the deleted paths, each with the generic image MIME type; this step is skipped
      // once the fragment is detached.
      MediaScannerConnection.scanFile(gallery.getActivity(), paths, types, null);
    }
  }

  @Override
  protected void onPreExecute() {
    progressDialog = new ProgressDialog(gallery.getActivity());
    progressDialog.setTitle(gallery.getString(R.string.gif));
    progressDialog.setMessage(gallery.getString(R.string.deleting_));
    progressDialog.setIndeterminate(false);

    // This is set before the task runs so that each adapter.remove in onFilesDeleted does not
    // redraw the grid on its own.
    gallery.adapter.setNotifyOnChange(false);
    progressDialog.show();
    super.onPreExecute();
  }
}
