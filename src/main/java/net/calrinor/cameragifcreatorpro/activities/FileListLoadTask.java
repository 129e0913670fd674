/*
 * Lists the gallery's current directory on a background thread, sorts it, and fills the gallery
 * grid on the UI thread. onPreExecute refreshes the path bar, doInBackground passes the
 * restore-scroll flag to loadFiles, and onPostExecute hands the result to showFiles. loadFiles
 * writes the gallery's currentDir, imagePaths and emptyVisible, and returns directories followed
 * by files. It returns null only when the task was cancelled partway.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calrinor.cameragifcreator.R;

class FileListLoadTask extends AsyncTask {
	final FragmentGallery gallery;
	/**
	 * Set from the first execute argument in the background and read later in showFiles, choosing
	 * between savedScroll and the top of the grid.
	 */
	private boolean restoreScroll;

	FileListLoadTask(FragmentGallery gallery) {
		this.gallery = gallery;
	}

	protected List loadFiles(Boolean... params) {
		restoreScroll = params[0];
		// With no directory chosen yet, listing starts from the system root directory given by
		// Environment.getRootDirectory.
		if (gallery.currentDir == null) {
			gallery.currentDir = new File(Environment.getRootDirectory()
					.getAbsolutePath());
		}
		if (gallery.imagePaths == null) {
			gallery.imagePaths = new ArrayList<String>();
		}
		// imagePaths is rebuilt on every load, so it holds only the current directory's files.
		gallery.imagePaths.clear();
		ArrayList directories = new ArrayList();
		List files = new ArrayList();
		File[] allFiles = gallery.currentDir.listFiles(gallery.imageFilter);
		// listFiles returns null when the directory can't be read, so both null and empty mark the
		// gallery empty and return an empty list.
		if (allFiles == null || allFiles.length < 1) {
			gallery.emptyVisible = true;
			return directories;
		}
		gallery.emptyVisible = false;
		for (File file : allFiles) {
			// The isCancelled checks between steps let a cancel stop a long listing early.
			if (isCancelled()) {
				return null;
			}
			if (file.isDirectory()) {
				directories.add(file);
			} else {
				files.add(file);
			}
		}
		// An order string matching none of the four values leaves both lists in listFiles order.
		// Collections.sort may throw IllegalArgumentException when a comparator breaks its
		// contract; that is logged and loading goes on with whatever order the lists hold.
		String order = gallery.settings.getOrder();
		try {
			if (order.contentEquals("DATE_ASC")) {
				Collections.sort(directories, new DateAscComparator());
				if (isCancelled()) {
					return null;
				}
				Collections.sort(files, new DateAscComparator());
			} else if (order.contentEquals("NAME_ASC")) {
				Collections.sort(directories, new NameAscComparator());
				if (isCancelled()) {
					return null;
				}
				Collections.sort(files, new NameAscComparator());
			} else if (order.contentEquals("DATE_DESC")) {
				Collections.sort(directories, new DateDescComparator());
				if (isCancelled()) {
					return null;
				}
				Collections.sort(files, new DateDescComparator());
			} else if (order.contentEquals("NAME_DESC")) {
				Collections.sort(directories, new NameDescComparator());
				if (isCancelled()) {
					return null;
				}
				Collections.sort(files, new NameDescComparator());
			}
		} catch (IllegalArgumentException e) {
			Log.e("Sorting images", "Error sorting images from Gallery");
		}
		for (Object file : files) {
			if (isCancelled()) {
				return null;
			}
			// Only files, not directories, go into imagePaths, so the path list sent to the detail
			// screen holds files alone.
			gallery.imagePaths.add(((File) file).getAbsolutePath());
		}
		// The returned list puts directories first, then files, each group in its own sort order.
		directories.addAll(files);
		return directories;
	}

	protected void showFiles(List files) {
		if (files != null) {
			if (gallery.adapter != null) {
				// Notifications are off during clear and refill, so the grid is told of the change
				// once at the end.
				gallery.adapter.setNotifyOnChange(false);
				gallery.adapter.clear();
				for (Object file : files) {
					gallery.adapter.add(file);
				}
				gallery.adapter.notifyDataSetChanged();
				// The adapter is set first: setting it resets the grid's position.
				gallery.gridView.setAdapter(gallery.adapter);
				if (restoreScroll) {
					gallery.gridView.setSelection(gallery.savedScroll);
				} else {
					gallery.gridView.setSelection(0);
				}
				// When the gallery was asked to open one file, the detail screen starts with every
				// image path and that file as the start position. The flag is then cleared so this
				// happens once.
				if (gallery.navigatingToFile && gallery.pendingGif != null
						&& !gallery.pendingGif.isDirectory()
						&& gallery.getActivity() != null) {
					Intent intent = new Intent(gallery.getActivity(),
							ImageDetailsActivity.class);
					intent.putStringArrayListExtra("extra_image",
							gallery.imagePaths);
					intent.putExtra("extra_image_pos", gallery.pendingGif
							.getAbsolutePath());
					gallery.startActivity(intent);
					gallery.navigatingToFile = false;
				}
			} else {
				// On the first load the adapter is built from the list and the columns are set; no
				// scroll restore or pending-file launch happens on this path.
				gallery.adapter = new ImageGridAdapter(gallery, gallery
						.getActivity(), files);
				gallery.gridView.setAdapter(gallery.adapter);
				gallery.updateColumns();
			}
			gallery.updateEmptyView();
		} else if (!isCancelled()) {
			Toast.makeText(gallery.getActivity(), R.string.error_loading_files,
					Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(files);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadFiles((Boolean) params[0]);
	}

	@Override
	protected void onPostExecute(Object obj) {
		showFiles((List) obj);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		gallery.updatePathBar();
	}

}
