/*
 * When the progress dialog is cancelled, shows a short toast and calls cancel(true) on the owning
 * task, which interrupts its background thread if it is running.
 */
package net.calrinor.cameragifcreatorpro.task;

import android.content.DialogInterface;
import android.widget.Toast;

import net.calrinor.cameragifcreator.R;

class CancelListener implements DialogInterface.OnCancelListener {
    final GifCreatorTask owner;

    CancelListener(GifCreatorTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Toast.makeText(owner.context, R.string.trying_to_cancel_process,
                Toast.LENGTH_SHORT).show();
        owner.cancel(true);
    }
}
