/*
 * Exercises sharing the saved avatar to Facebook from the save screen's share menu. Before each
 * test the SDK's static active session is cleared through reflection, so every test starts signed
 * out. Covered paths: signing in, requesting publish_actions and posting a caption with the
 * avatar; handing off to the Facebook app's share activity when one resolves; a refused sign-in;
 * and the caption dialog disabling its button for empty text.
 */
package com.calvofen.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.widget.FacebookDialog;
import com.calvofen.minime.fragment.FacebookPostDialogFragment;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

	private SaveAvatarActivity activity;

	@Before
	public void openSaveScreenSignedOut() throws Exception {
		// activeSession is a private static field, so reflection is used to reset it; otherwise
		// one test's session would carry into the next.
		Field activeSession = Session.class.getDeclaredField("activeSession");
		activeSession.setAccessible(true);
		activeSession.set(null, null);
		activity = AppRun.openSaveScreen().get();
	}

	@Test
	public void signsInGrantsPublishingAndPostsTheCaption() {
		AppRun.shareWithFriends(activity, R.id.share_to_facebook);
		answerSignIn(Activity.RESULT_OK);
		// After sign-in, a second request for the publish permission is started.
		IntentForResult permission = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Arrays.asList("publish_actions"), permission.intent.getStringArrayListExtra(Session.EXTRA_PERMISSIONS));
		shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, new Intent());
		// Idling runs the posted session callbacks, after which the caption dialog fragment is
		// shown under the tag dialog.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog captionDialog = ((FacebookPostDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
		// uploadedPhotos is static and shared by all tests, so the new upload is found by index
		// rather than assumed to be first.
		int uploadsBefore = Request.uploadedPhotos.size();
		((EditText) captionDialog.findViewById(R.id.post_facebook_edit_text)).setText("My new avatar");
		captionDialog.findViewById(R.id.postToFacebookButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(uploadsBefore + 1, Request.uploadedPhotos.size());
		Bundle upload = Request.uploadedPhotos.get(uploadsBefore);
		assertEquals("My new avatar", upload.getString("message"));
		// The uploaded picture must equal the very bitmap the editor stored.
		assertEquals(activity.mApp.getSavedAvatar(), upload.getParcelable("picture"));
		assertEquals(activity.getString(R.string.share_to_facebook_success), ShadowToast.getTextOfLatestToast());
		assertFalse(captionDialog.isShowing());
	}

	@Test
	public void theFacebookAppsShareDialogIsUsedWhenInstalled() {
		ResolveInfo shareActivity = new ResolveInfo();
		shareActivity.activityInfo = new ActivityInfo();
		shareActivity.activityInfo.packageName = "com.facebook.katana";
		shareActivity.activityInfo.name = "ShareActivity";
		// Registering an activity for the share-photos action makes the package manager report the
		// Facebook app as installed.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(FacebookDialog.ACTION_SHARE_PHOTOS), shareActivity);

		AppRun.shareWithFriends(activity, R.id.share_to_facebook);
		IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(FacebookDialog.ACTION_SHARE_PHOTOS, share.intent.getAction());
		assertEquals(Arrays.asList(activity.mApp.getSavedAvatar()),
				share.intent.getParcelableArrayListExtra(FacebookDialog.EXTRA_PHOTOS));
		shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent());

		// Success is detected from the log line written under the Activity tag; this path never
		// opens a session.
		assertTrue(ShadowLog.getLogsForTag("Activity").stream().anyMatch(log -> log.msg.equals("Success!")));
		assertNull(Session.getActiveSession());
	}

	@Test
	public void refusedSignInSaysSo() {
		AppRun.shareWithFriends(activity, R.id.share_to_facebook);
		answerSignIn(Activity.RESULT_CANCELED);

		assertEquals(activity.getString(R.string.sign_in_permission_cancelled), ShadowToast.getTextOfLatestToast());
		// A refused sign-in must not lead to the caption dialog.
		assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void anEmptyCaptionDisablesPosting() {
		// The dialog is shown directly, without signing in, to test only its caption handling.
		FacebookPostDialogFragment.newInstance().show(activity.getFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog captionDialog = ShadowDialog.getLatestDialog();
		EditText caption = captionDialog.findViewById(R.id.post_facebook_edit_text);
		View post = captionDialog.findViewById(R.id.postToFacebookButton);
		assertEquals(activity.getString(R.string.share_to_friend_message), caption.getText().toString());
		assertTrue(post.isClickable());

		caption.setText("");
		// An empty caption dims the button to alpha 0.3 and makes it unclickable.
		assertEquals(0.3f, post.getAlpha(), 0);
		assertFalse(post.isClickable());
	}

	private void answerSignIn(int resultCode) {
		IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Session.ACTION_AUTHORIZE, signIn.intent.getAction());
		// Sign-in must use the SDK's default authorize request code so the session recognises the
		// result it receives.
		assertEquals(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, signIn.requestCode);
		shadowOf(activity).receiveResult(signIn.intent, resultCode, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
