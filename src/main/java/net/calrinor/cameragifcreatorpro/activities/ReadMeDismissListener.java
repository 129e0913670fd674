/*
 * OK button handler that dismisses the owning readme fragment, not only the dialog passed to
 * onClick.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.DialogInterface;

class ReadMeDismissListener implements DialogInterface.OnClickListener {
  final ReadMeDialogFragment dialog;

  ReadMeDismissListener(ReadMeDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog1, int which) {
    dialog.dismiss();
  }
}
