/*
 * Stand-in for the Facebook SDK 3 (a sign-in and sharing service whose app, login and Graph servers
 * can't run here): only what the app calls.
 */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK also has CREATED, CREATED_TOKEN_LOADED and CLOSED.
	 */
	OPENING, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED || this == OPENED_TOKEN_UPDATED;
	}
}
