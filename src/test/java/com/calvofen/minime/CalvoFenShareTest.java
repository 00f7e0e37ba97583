/*
 * Runs the save screen's share-to-server path against the stub server. The first test tries a
 * wrong password and expects an error toast with no token stored. It then logs in correctly,
 * passes the login result back, confirms, and checks that exactly one new PNG photo reached the
 * server. The second test holds a token the server never issued, so no login screen opens and the
 * upload is refused with 401.
 */
package com.calvofen.minime;

import static com.calvofen.minime.AppRun.assertPng;
import static com.calvofen.minime.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalvoFenShareTest {

	/**
	 * The server must be running before any activity makes the application's clients, so it starts
	 * once per class.
	 */
	@BeforeClass
	public static void startStubServer() {
		AppRun.startStubServer();
	}

	@Test
	public void logsInThenConfirmsAndUploadsTheProfilePhoto() throws Exception {
		SaveAvatarActivity activity = AppRun.openSaveScreen().get();
		activity.findViewById(R.id.button_share_to_calvofen).performClick();
		// With no token held, pressing share starts the login screen for a result.
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginCalvofenActivity.class.getName(), login.intent.getComponent().getClassName());

		// The login screen is built from the started intent, as the platform would build it.
		LoginCalvofenActivity loginScreen = Robolectric.buildActivity(LoginCalvofenActivity.class, login.intent).setup().get();
		((EditText) loginScreen.findViewById(R.id.email_edit_text)).setText(AppRun.EMAIL);
		((EditText) loginScreen.findViewById(R.id.password_edit_text)).setText("wrong");
		loginScreen.findViewById(R.id.login_button).performClick();
		// The login reply arrives from a worker thread, so the test polls while idling the main
		// looper.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(activity.getString(R.string.error) + ": 401 Unauthorized", ShadowToast.getTextOfLatestToast());
		assertFalse(loginScreen.isFinishing());
		// A failed login must leave no token behind.
		assertNull(activity.mApp.getAuthToken());

		((EditText) loginScreen.findViewById(R.id.password_edit_text)).setText(AppRun.PASSWORD);
		loginScreen.findViewById(R.id.login_button).performClick();
		waitFor(loginScreen::isFinishing);
		// Robolectric does not deliver results by itself; the login screen's result code and
		// intent are handed to the save screen here, which then shows the confirmation.
		shadowOf(activity).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.save_to_calvofen_title), shadowOf(confirm).getTitle().toString());
		// The shared server may already hold photos from other tests, so only the new keys are
		// counted.
		List<String> photosBefore = new ArrayList<String>(AppRun.server.photos.keySet());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> activity.getString(R.string.saved_to_calvofen).equals(ShadowToast.getTextOfLatestToast()));

		List<String> photos = new ArrayList<String>(AppRun.server.photos.keySet());
		photos.removeAll(photosBefore);
		assertEquals(1, photos.size());
		assertPng(AppRun.server.photos.get(photos.get(0)));
	}

	@Test
	public void aHeldTokenGoesStraightToTheConfirmationAndAnUnknownOneIsRefused() throws Exception {
		SaveAvatarActivity activity = AppRun.openSaveScreen().get();
		activity.mApp.setAuthToken("not-issued");
		activity.findViewById(R.id.button_share_to_calvofen).performClick();
		// A held token skips login entirely, so nothing is started for a result.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertEquals(activity.getString(R.string.save_to_calvofen_message), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(activity.getString(R.string.error) + ": 401 Unauthorized", ShadowToast.getTextOfLatestToast());
	}
}
