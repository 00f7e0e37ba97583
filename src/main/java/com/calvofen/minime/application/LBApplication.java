/*
 * Holds process-wide state for the app. onCreate runs before any activity and builds the shared
 * preferences handle and the single CalvoFenClient, then starts Flurry with logging off. The
 * tokens and saved avatar live only in memory, so screens share them through the setters and
 * getters, but they are gone once the process ends.
 */
package com.calvofen.minime.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calvofen.minime.R;
import com.calvofen.minime.client.CalvoFenClient;

public class LBApplication extends Application {

	private SharedPreferences mPref;
	private CalvoFenClient calvoFenClient;
	private Bitmap savedAvatar;
	private String authToken;
	private String migmeAccessToken;

	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();

		mPref = PreferenceManager.getDefaultSharedPreferences(this);

		calvoFenClient = new CalvoFenClient(this);

		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
	}

	public CalvoFenClient getCalvoFenClient() {
		return calvoFenClient;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public Bitmap getSavedAvatar() {
		return savedAvatar;
	}

	public void setSavedAvatar(Bitmap savedAvatar) {
		this.savedAvatar = savedAvatar;
	}

	public void clearSavedAvatar() {
		this.savedAvatar = null;
	}

	public String getMigmeAccessToken() {
		return migmeAccessToken;
	}

	public void setMigmeAccessToken(String migmeAccessToken) {
		this.migmeAccessToken = migmeAccessToken;
	}

	/**
	 * Synchronized so that two first calls cannot each build a tracker; the tracker is made from
	 * the global_tracker XML on first use and reused afterwards.
	 */
	synchronized public Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
}
