/*
 * A progress dialog whose Back key calls cancel() itself, so the cancel listener that the task
 * attaches runs before the default Back handling.
 */
package net.calrinor.cameragifcreatorpro.task;

import android.app.ProgressDialog;
import android.content.Context;

class CancelableProgressDialog extends ProgressDialog {
    final GifCreatorTask owner;

    public CancelableProgressDialog(GifCreatorTask owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public void onBackPressed() {
        cancel();
        super.onBackPressed();
    }
}
