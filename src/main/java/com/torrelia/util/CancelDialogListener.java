/*
 * Button handler that only cancels its dialog; it serves as the Cancel button of the optional
 * update prompt.
 */
package com.torrelia.util;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
