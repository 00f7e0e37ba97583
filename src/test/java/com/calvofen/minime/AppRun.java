/*
 * Shared setup for the Robolectric tests. It starts one stub server per JVM and points the app's
 * server settings at it through system properties. Helpers reach the save screen through the
 * editor's save button, pick an item of the share menu, and poll for answers arriving from other
 * threads.
 */
package com.calvofen.minime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StubServer;

/**
 * What a run of the app needs beside it: the stub server with the app pointed at it, the save
 * screen as the editor opens it, and waiting for the servers' answers.
 */
public class AppRun {

	static final String EMAIL = "demo@calvofen.example";
	static final String PASSWORD = "minime";
	/**
	 * Created once and reused by every test class, so accounts and stored photos persist between
	 * tests; callers compare before and after rather than absolute counts.
	 */
	static StubServer server;

	/** Starts the stub server once on a free port, before LBApplication makes its clients. */
	static synchronized StubServer startStubServer() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port; getUrl then carries the real one.
				server = new StubServer(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			server.addAccount(EMAIL, PASSWORD);
			server.start();
			// These must be set before the application builds its clients, since CalvoFenClient
			// reads its endpoint once, in its constructor.
			System.setProperty("minime.ip_dev", server.getUrl());
			System.setProperty("minime.oauth_migme_token_url", server.getUrl());
			System.setProperty("minime.migme_miniblog_api_url", server.getUrl() + "/datasvc/API/post/create");
		}
		return server;
	}

	/** The save screen, started by the editor's save button with the drawn avatar. */
	static ActivityController<SaveAvatarActivity> openSaveScreen() {
		EditAvatarActivity editor = Robolectric.setupActivity(EditAvatarActivity.class);
		editor.findViewById(R.id.save_button).performClick();
		// The save screen is built from the exact intent the editor started, and it finds the
		// avatar the save button already stored in the application.
		return Robolectric.buildActivity(SaveAvatarActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent)
				.setup();
	}

	/** Chooses an item of the save screen's share with friends menu. */
	static void shareWithFriends(SaveAvatarActivity activity, int itemId) {
		activity.findViewById(R.id.button_share_with_friends).performClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int position = 0; position < menu.getCount(); position++) {
			// Items are matched by id, not position, so a change in menu order does not break
			// callers.
			if (((MenuItem) menu.getItemAtPosition(position)).getItemId() == itemId) {
				shadowOf(menu).performItemClick(position);
			}
		}
		// Idling the main looper runs the work the chosen item posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void assertPng(byte[] data) {
		// copyOf pads short data with zeros, so data under four bytes fails the comparison instead
		// of throwing.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(data, 4));
	}

	/** Runs the main looper until done holds, while answers arrive from other threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 1000 rounds of 10 ms, about ten seconds, before failing; idling each round lets
		// callbacks that worker threads posted to the main thread run.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!done.getAsBoolean()) {
			fail("timed out");
		}
	}
}
