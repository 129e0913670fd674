package net.calrinor.cameragifcreatorpro.activities;

import android.content.DialogInterface;

class DismissFirstDialogListener implements DialogInterface.OnClickListener {
	final FragmentSettings settings;
	
	DismissFirstDialogListener(FragmentSettings fragmentSettings) {
		settings = fragmentSettings;
	}
		
	/**
	 * This dismisses the fragment's dialog field, and the passed dialog is ignored.
	 */
	public void onClick(DialogInterface dialog, int which) {
		settings.dialog.dismiss();
	}
}
