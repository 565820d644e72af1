/*
 * Creates the dialog fresh on each call and shows it at once; the OK button only dismisses it.
 * status must not be null, because choosing the icon unboxes it.
 */
package com.dallario.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dallario.main.R;

/**
 * Shows a plain alert with one OK button. The status picks the icon: true for the app logo,
 * false for the failure icon.
 */
public class AlertDialogManager {

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// The context must be able to host a dialog, such as an Activity.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setIcon(status ? R.drawable.logo_small : R.drawable.fail);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
