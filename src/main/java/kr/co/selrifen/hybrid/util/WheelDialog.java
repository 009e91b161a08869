/*
 * Wraps ProgressDialog with a static show that builds the dialog, sets its title, message and
 * indeterminate mode, shows it and returns it so the caller can dismiss it later.
 */
package kr.co.selrifen.hybrid.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Loading dialog shown while an upload runs.
 */
public class WheelDialog extends ProgressDialog {

	public WheelDialog(Context context) {
		super(context);
	}

	public static WheelDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		WheelDialog dialog = new WheelDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.show();
		return dialog;
	}
}
