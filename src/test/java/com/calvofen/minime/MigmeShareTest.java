/*
 * Robolectric tests of posting the saved avatar: the login dialog opened from the share menu, the
 * redirect that does or does not carry a code, the caption dialog fragment tagged "dialog", and
 * the post that AppRun's local server records. The server starts once for the class, and each test
 * opens the save screen afresh through AppRun. Dialogs are found through ShadowDialog's
 * latest-dialog tracking, so each lookup must come right after the action that opened the dialog.
 */
package com.calvofen.minime;

import static com.calvofen.minime.AppRun.assertPng;
import static com.calvofen.minime.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calvofen.minime.fragment.MigmePostDialogFragment;
import com.calvofen.minime.migme.MIGWebDialog;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MigmeShareTest {

	/**
	 * The same URI that the server's token endpoint requires, so a code passed through it can be
	 * exchanged.
	 */
	private static final String REDIRECT_URI = "minime://migme/oauth/callback";
	private SaveAvatarActivity activity;

	@BeforeClass
	public static void startStubServer() {
		AppRun.startStubServer();
	}

	@Before
	public void openSaveScreen() {
		activity = AppRun.openSaveScreen().get();
	}

	@Test
	public void logsInAndPostsTheCaptionWithThePhoto() throws Exception {
		MIGWebDialog login = openLoginPage();
		WebView page = pageOf(login);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://oauth.mig.me/oauth/auth?client_id=minime"));

		// migme's login page redirects with a code
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, REDIRECT_URI + "?code=abc123");
		// The redirect closes the login dialog at once, but the caption fragment appears only
		// after the code is exchanged, hence the wait.
		assertFalse(login.isShowing());
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null);
		Dialog captionDialog = ((MigmePostDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();

		// Counted first so the checks below see only this test's post, whatever the list already
		// holds.
		int postsBefore = AppRun.server.posts.size();
		((EditText) captionDialog.findViewById(R.id.post_migme_edit_text)).setText("My new avatar");
		captionDialog.findViewById(R.id.postToMigmeButton).performClick();
		// The toast marks the end of the upload, so the post is read only after it appears.
		waitFor(() -> activity.getString(R.string.saved_to_migme).equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(postsBefore + 1, AppRun.server.posts.size());
		Map<String, byte[]> post = AppRun.server.posts.get(postsBefore);
		// The caption travels as the body field of the JSON part, decoded as UTF-8.
		assertEquals("My new avatar", new JSONObject(new String(post.get("json"), "UTF-8")).getString("body"));
		assertPng(post.get("photo"));
		assertFalse(captionDialog.isShowing());
	}

	@Test
	public void aRedirectWithoutACodeEndsTheLogin() {
		MIGWebDialog login = openLoginPage();
		WebView page = pageOf(login);

		// True means the app took over the URL, so the WebView does not load the redirect.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, REDIRECT_URI + "?error=access_denied"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(login.isShowing());
		// No dialog has been shown since the login one.
		assertSame(login, ShadowDialog.getLatestDialog());
		assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
		assertNull(activity.mApp.getMigmeAccessToken());
	}

	@Test
	public void captionCountsCharactersLeftAndAnEmptyOneDisablesPosting() {
		MigmePostDialogFragment.newInstance().show(activity.getFragmentManager(), "dialog");
		shadowOf(Looper.getMainLooper()).idle();
		Dialog captionDialog = ShadowDialog.getLatestDialog();
		EditText caption = captionDialog.findViewById(R.id.post_migme_edit_text);
		TextView charactersLeft = captionDialog.findViewById(R.id.wordCountTextView);
		View post = captionDialog.findViewById(R.id.postToMigmeButton);
		assertEquals(activity.getString(R.string.share_to_friend_message), caption.getText().toString());
		// The default message already counts against the limit of 300.
		assertEquals(String.valueOf(300 - caption.length()), charactersLeft.getText().toString());

		caption.setText("");
		assertEquals("300", charactersLeft.getText().toString());
		// An empty caption dims the button to 0.3 alpha and makes it unclickable; any text
		// restores full alpha and clicks.
		assertEquals(0.3f, post.getAlpha(), 0);
		assertFalse(post.isClickable());

		caption.setText("Hi");
		assertEquals("298", charactersLeft.getText().toString());
		assertEquals(1f, post.getAlpha(), 0);
		assertTrue(post.isClickable());
	}

	private MIGWebDialog openLoginPage() {
		AppRun.shareWithFriends(activity, R.id.share_to_migme);
		return (MIGWebDialog) ShadowDialog.getLatestDialog();
	}

	private static WebView pageOf(MIGWebDialog dialog) {
		// The WebView is the first child of the dialog's content view.
		return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}
}
