/*
 * Stand-in for the Flurry analytics SDK (an analytics service that can't run here): the calls the
 * app makes, doing nothing.
 */
package com.flurry.android;

import android.content.Context;

/**
 * Every call is a no-op; the real agent records and sends events.
 */
public class FlurryAgent {

	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void logEvent(String eventName) {
	}
}
