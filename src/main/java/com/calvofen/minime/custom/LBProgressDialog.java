package com.calvofen.minime.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;

public class LBProgressDialog extends ProgressDialog {

	public LBProgressDialog(Context context) {
		super(context);
	}

	public LBProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Static method to create an instance of Progress Dialog
	 * LBProgressDialog is cancelable, but is not canceled by touches outside of it.
	 *
	 * @param context
	 *            the context where the dialog is being created
	 * @param title
	 *            the title
	 * @param message
	 *            string message to be displayed
	 */
	public static LBProgressDialog show(Context context, CharSequence title, CharSequence message) {

		// Stays null when the activity is finishing, so callers must check the result before using
		// it.
		LBProgressDialog dialog = null;

		// The context must be an Activity, or this cast throws.
		Activity act = (Activity) context;
		if (act != null && !(act.isFinishing())) {
			dialog = new LBProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setTitle(title);
			dialog.setMessage(message);

			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// A cancel only closes the dialog; nothing is notified.
			dialog.setOnCancelListener(null);

			dialog.show();
		}
		return dialog;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// dismiss when a touch happens outside of the dialog
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
		}
		// Returning false leaves the event unconsumed.
		return false;
	}
}
