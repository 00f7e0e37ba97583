/*
 * Stand-in for the Facebook SDK 3 (a sign-in and sharing service whose app, login and Graph servers
 * can't run here): only what the app calls.
 * Sign-in and each permission request start the activity that answers ACTION_AUTHORIZE for
 * result; onActivityResult opens the session with the permissions asked for, or closes it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {

	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 6001;
	/** Intent action of the sign-in screen; EXTRA_PERMISSIONS lists the permissions asked for. */
	public static final String ACTION_AUTHORIZE = "com.facebook.standin.AUTHORIZE";
	public static final String EXTRA_PERMISSIONS = "permissions";

	private static Session activeSession;

	private StatusCallback callback;
	private SessionState state = SessionState.OPENING;
	private final List<String> permissions = new ArrayList<String>();
	// The permissions of the request not yet answered, or null.
	private List<String> pendingPermissions;

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * allowLoginUI is ignored and the sign-in screen always starts, unlike the SDK, which without
	 * it opens only from a cached token.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session();
		activeSession.callback = callback;
		activeSession.authorize(activity, new ArrayList<String>());
		return activeSession;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		authorize(request.activity, request.permissions);
	}

	private void authorize(Activity activity, List<String> asked) {
		pendingPermissions = asked;
		Intent intent = new Intent(ACTION_AUTHORIZE);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(asked));
		activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/** Answers the pending request once; the status callback runs later on the main thread. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// The result data is never read: the permissions asked for are granted as they are.
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || pendingPermissions == null) {
			return false;
		}
		final Exception exception;
		if (resultCode == Activity.RESULT_OK) {
			permissions.addAll(pendingPermissions);
			state = state.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
			exception = null;
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new FacebookOperationCanceledException("Sign-in was cancelled");
		}
		pendingPermissions = null;
		final SessionState newState = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(Session.this, newState, exception);
			}
		});
		return true;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	/**
	 * Only a failed sign-in counts as closed, since this stub has no CLOSED state and no close().
	 */
	public boolean isClosed() {
		return state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final Activity activity;
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.activity = activity;
			this.permissions = Arrays.asList(permissions);
		}
	}
}
