/*
 * Drives the contextual action bar while gallery items are selected and forwards create, share and
 * delete to the gallery, gated on selectedCount. When the mode ends it clears gallery.actionMode
 * and the selection.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import net.calrinor.cameragifcreator.R;

class GalleryActionModeCallback implements ActionMode.Callback {
  final FragmentGallery gallery;

  GalleryActionModeCallback(FragmentGallery gallery) {
    this.gallery = gallery;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_create_gif:
        // A GIF needs at least two selected items; with 0 or 1 selected, a toast is shown instead.
        if (gallery.selectedCount > 1) {
          gallery.exportGif();
        }
        else {
          Toast.makeText(gallery.getActivity(), R.string.at_least_take_two_pictures, Toast.LENGTH_LONG).show();
        }
        break;
      case R.id.action_share_selected:
        if (gallery.selectedCount > 0) {
          gallery.shareSelected();
        }
        break;
      case R.id.action_delete_selected:
        if (gallery.selectedCount > 0) {
          gallery.confirmDelete();
        }
        break;
    }
    return true;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    // Only a negative count aborts the mode; a count of 0 still inflates the menu.
    if (gallery.selectedCount < 0) {
      return false;
    }
    gallery.getActivity().getMenuInflater().inflate(R.menu.menu_action, menu);
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    gallery.actionMode = null;
    gallery.clearSelection();
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false reports that the menu was not changed on prepare.
    return false;
  }
}
