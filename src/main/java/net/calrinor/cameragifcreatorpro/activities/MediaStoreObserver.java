package net.calrinor.cameragifcreatorpro.activities;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import java.io.File;

/**
 * Watches an image content URI and, on every change, passes newly taken images on to the settings
 * fragment.
 */
class MediaStoreObserver extends ContentObserver {

  final FragmentSettings fragment;
  private Context context;

  public MediaStoreObserver(FragmentSettings fragment, Handler handler, Context context) {
    super(handler);
    this.fragment = fragment;
    this.context = context;
  }

  // Passes every image taken since the camera launch time on to the settings fragment
  private void scanNewImages() {

    // Upper bound taken before the query, so files modified while the scan runs fall outside this
    // pass.
    long max = System.currentTimeMillis();

    String[] mediaImageColumns = {MediaStore.Images.ImageColumns.DATA};

    // The query keeps only rows whose DATE_TAKEN is after the camera launch time, newest
    // additions first.
    String[] selectionArgs = {String.valueOf(fragment.app.getCameraLaunchTime())};
    final String selectionClause = MediaStore.Images.ImageColumns.DATE_TAKEN + " > ?";

    Cursor mediaCursor = context.getContentResolver().query(FragmentSettings.externalImagesUri, mediaImageColumns, selectionClause, selectionArgs,
        MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");

    if ((mediaCursor != null) && (mediaCursor.moveToFirst())) {
      do {
        int mediaImageColumn = mediaCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        File file = new File(mediaCursor.getString(mediaImageColumn));
        // Second filter on the file itself: lastModified must lie between the camera launch time
        // and max, inclusive.
        if ((file.lastModified() >= fragment.app.getCameraLaunchTime()) && (file.lastModified() <= max)) {
          fragment.showAddedToast(mediaCursor.getString(mediaImageColumn), context);
        }
      } while (mediaCursor.moveToNext());
    }
    // The cursor is closed even when it held no rows.
    if (mediaCursor != null) {
      mediaCursor.close();
    }
  }


  @Override
  public boolean deliverSelfNotifications() {
    // True so changes this app makes to the media store also trigger a scan.
    return true;
  }

  @Override
  public void onChange(boolean selfChange) {
    super.onChange(selfChange);
    scanNewImages();
  }
}
