/*
 * Dialog button handler that closes whatever dialog the FragmentSettings instance holds in its
 * dialog field, whichever button was pressed.
 */
package net.calrinor.cameragifcreatorpro.activities;

import android.content.DialogInterface;

class DismissFirstDialogListener implements DialogInterface.OnClickListener {
	final FragmentSettings fragment;
	
	DismissFirstDialogListener(FragmentSettings fragment) {
		this.fragment = fragment;
	}
		
	public void onClick(DialogInterface dialog, int which) {
		fragment.dialog.dismiss();
	}
}
