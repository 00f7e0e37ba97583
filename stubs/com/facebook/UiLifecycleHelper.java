/*
 * Stand-in for the Facebook SDK 3 (a sign-in and sharing service whose app, login and Graph servers
 * can't run here): only what the app calls.
 * Hands every activity result to the active session, and a tracked share dialog's result to the
 * dialog callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Activity activity;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		// The status callback is dropped; the SDK's helper adds it to the active session.
		this.activity = activity;
	}

	/**
	 * This and the lifecycle calls below do nothing, unlike the SDK's helper.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
		if (pendingCall != null && pendingCall.getRequestCode() == requestCode) {
			FacebookDialog.PendingCall call = pendingCall;
			pendingCall = null;
			Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
			if (resultCode == Activity.RESULT_OK) {
				dialogCallback.onComplete(call, extras);
			} else {
				dialogCallback.onError(call, new FacebookOperationCanceledException("Share was cancelled"), extras);
			}
		}
	}
}
