/*
 * Gives every screen a typed handle to the application object, set in onCreate, so mApp is null
 * until a subclass has called super.onCreate.
 */
package com.calvofen.minime;

import android.app.Activity;
import android.os.Bundle;

import com.calvofen.minime.application.LBApplication;

/**
 * Base activity of the app: gives its screens and their fragments the application's state.
 */
public class LBActivity extends Activity {

	public LBApplication mApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (LBApplication) getApplication();
	}
}
