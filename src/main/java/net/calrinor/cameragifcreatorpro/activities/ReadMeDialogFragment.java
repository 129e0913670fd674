/*
 * Builds the readme alert with an OK button whose listener dismisses this fragment. The message is
 * a TextView with LinkMovementMethod, so links in readme_msg can be tapped. Touches outside the
 * dialog do not close it.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import net.calrinor.cameragifcreator.R;

public class ReadMeDialogFragment extends DialogFragment {

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.please_read_me);
    builder.setPositiveButton(android.R.string.ok, new ReadMeDismissListener(this));

    TextView message = new TextView(getActivity());
    message.setText(R.string.readme_msg);
    message.setMovementMethod(LinkMovementMethod.getInstance());
    // Size 14 is in scaled pixels, the TextView default unit, while the padding values are raw
    // pixels.
    message.setTextSize(14);
    message.setPadding(30, 20, 30, 20);

    builder.setView(message);

    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);

    return dialog;
  }
}
