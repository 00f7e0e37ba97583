/*
 * Sends verbose messages to the platform log under the caller's tag.
 */
package com.calvofen.minime.util;

import android.util.Log;

/**
 * Logging used across the app.
 */
public class LBLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
