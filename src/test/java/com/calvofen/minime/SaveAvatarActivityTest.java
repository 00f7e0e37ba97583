/*
 * Robolectric tests of the save screen, which AppRun opens with an avatar already saved in the
 * application. They cover the tilted preview and its restore from saved state, saving a PNG to
 * external storage, setting a picked contact's photo through the contacts provider registered in
 * the test, and the back and home buttons that drop the avatar. Each test gets a fresh controller,
 * activity and application, and checks results through Robolectric's shadows for toasts, alerts,
 * media scans and activities started for a result.
 */
package com.calvofen.minime;

import static com.calvofen.minime.AppRun.assertPng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.calvofen.minime.application.LBApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import standin.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class SaveAvatarActivityTest {

	/**
	 * Kept so that the running activity's state can be saved for the recreate test.
	 */
	private ActivityController<SaveAvatarActivity> controller;
	private SaveAvatarActivity activity;
	private LBApplication app;

	@Before
	public void openSaveScreen() {
		controller = AppRun.openSaveScreen();
		activity = controller.get();
		app = activity.mApp;
	}

	@Test
	public void previewShowsTheSavedAvatarTiltedAndComesBackFromSavedState() {
		Bitmap avatar = app.getSavedAvatar();
		assertNotNull(avatar);
		assertSame(avatar, previewOf(activity));
		// The preview's container is turned 7 degrees counter-clockwise.
		assertEquals(-7f, activity.findViewById(R.id.image_view_saved_avatar_container).getRotation(), 0);

		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		// Cleared before recreating, so the new screen must take the bitmap from the saved Bundle;
		// the last assertion shows that it also puts the bitmap back into the application.
		app.clearSavedAvatar();
		SaveAvatarActivity recreated = Robolectric.buildActivity(SaveAvatarActivity.class).setup(state).get();
		assertSame(avatar, previewOf(recreated));
		assertSame(avatar, app.getSavedAvatar());
	}

	@Test
	public void saveToGalleryWritesAPngAndScansIt() throws Exception {
		// Robolectric's storage state decides whether the save goes ahead: mounted here, unmounted
		// in the next test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.button_save_to_gallery).performClick();

		// The folder under external storage that the save writes into; exactly one PNG must appear
		// there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "CalvoFen/Media/MiniMe Images").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
		assertPng(Files.readAllBytes(saved[0].toPath()));
		assertEquals(activity.getString(R.string.saved_to_gallery) + " : " + saved[0].getPath(),
				ShadowToast.getTextOfLatestToast());
		// The file must also be handed to the media scanner so that galleries list it.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
	}

	@Test
	public void saveToGalleryWithoutMountedStorageAlerts() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.findViewById(R.id.button_save_to_gallery).performClick();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals(activity.getString(R.string.error_no_writable_storage_description),
				shadowOf(alert).getMessage().toString());
		// No toast shows that nothing was saved.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void assignToContactInsertsThePickedContactsPhoto() {
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// Entries are { raw _ID, CONTACT_ID }: contact 42 maps to raw contact 7 and contact 43 to
		// raw contact 8, so picking 42 must insert one row for raw contact 7 only.
		contacts.rawContacts.add(new long[] { 7, 42 });
		contacts.rawContacts.add(new long[] { 8, 43 });
		IntentForResult pick = pickContact();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

		// Answers the pick as if the picker returned the URI of contact 42.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 42)));

		assertEquals(1, contacts.insertedRows.size());
		ContentValues row = contacts.insertedRows.get(0);
		assertEquals("7", row.getAsString(ContactsContract.Data.RAW_CONTACT_ID));
		// Super primary makes this the contact's default photo.
		assertEquals(Integer.valueOf(1), row.getAsInteger(ContactsContract.Data.IS_SUPER_PRIMARY));
		assertEquals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, row.getAsString(ContactsContract.Data.MIMETYPE));
		assertPng(row.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO));
		assertEquals(activity.getString(R.string.add_to_contacts_success_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledContactPickDoesNothing() {
		ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// A cancelled pick carries no data and must insert nothing and show no toast.
		shadowOf(activity).receiveResult(pickContact().intent, Activity.RESULT_CANCELED, null);

		assertTrue(contacts.insertedRows.isEmpty());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void backDropsTheAvatarAndLeaves() {
		activity.findViewById(R.id.back_button).performClick();

		// Back clears the avatar without asking, unlike home.
		assertNull(app.getSavedAvatar());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeAsksFirstThenDropsTheAvatarAndReturnsOk() {
		activity.findViewById(R.id.home_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_editing_title), shadowOf(confirm).getTitle().toString());
		// The negative button keeps the screen open and the avatar saved.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets any work that the button posted to the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		assertNotNull(app.getSavedAvatar());

		activity.findViewById(R.id.home_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNull(app.getSavedAvatar());
	}

	private IntentForResult pickContact() {
		activity.findViewById(R.id.button_assign_to_contact).performClick();
		// The intent that the assign button started for a result, which the tests answer through
		// receiveResult.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static Bitmap previewOf(SaveAvatarActivity activity) {
		ImageView preview = activity.findViewById(R.id.image_view_saved_avatar);
		// Assumes the preview holds a BitmapDrawable; the tests compare its bitmap by identity.
		return ((BitmapDrawable) preview.getDrawable()).getBitmap();
	}
}
