/*
 * Shows the finished avatar that the application object holds and lets the user export it to the
 * gallery, to a contact's photo, as a CalvoFen profile photo, or as a Facebook or migme post. The
 * bitmap lives in mApp and is also written to the instance-state bundle, so it survives the
 * activity being recreated. Flows that need a login or a picked contact start another activity or
 * session, then carry on in onActivityResult or in a callback. Facebook and migme first show a
 * post dialog fragment and then upload with postPhotoToFacebook or uploadAvatarToMigme, which take
 * the caption. Each upload shows a progress dialog in the shared progressDialog field, and its
 * result callback dismisses it.
 */
package com.calvofen.minime;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.calvofen.minime.client.CalvoFenClient;
import com.calvofen.minime.fragment.FacebookPostDialogFragment;
import com.calvofen.minime.fragment.MigmePostDialogFragment;
import com.calvofen.minime.migme.MIGPostMultipart;
import com.calvofen.minime.migme.MIGSession;
import com.calvofen.minime.util.FlurryUtil;
import com.calvofen.minime.util.LBLog;
import com.calvofen.minime.util.LBUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SaveAvatarActivity extends LBActivity {
	private static final String TAG = "SaveAvatarActivity";
	/**
	 * Default migme post endpoint. uploadAvatarToMigme uses it only when the system property
	 * "minime.migme_miniblog_api_url" is not set.
	 */
	private static final String MIGME_MINIBLOG_API_URL = "https://mig.me/datasvc/API/post/create";
	// Request code to receive when the user logins to CalvoFen.
	private static final int REQUEST_CODE_LOGIN_TO_CALVOFEN = 2001;
	// Request code to receive as a result of pick_contact intent.
	private static final int PICK_CONTACT_REQUEST = 3001;
	/**
	 * Facebook permission that hasPublishPermission checks for and publishPhotoToFacebook requests
	 * before any Graph upload.
	 */
	private static final String PERMISSION = "publish_actions";
	
	private ImageView imageViewSavedAvatar;
	/**
	 * Receives every lifecycle and activity-result call below, so the Facebook SDK can track
	 * sessions and pending share dialogs.
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Status callback handed to Session.openActiveSession in loginWithFacebook. It reacts to each
	 * login or permission state change.
	 */
	private Session.StatusCallback mCallback;
	/**
	 * Session last fetched or opened by loginWithFacebook. publishPhotoToFacebook and
	 * hasPublishPermission read it, so it must be set before they run.
	 */
	private Session mFacebookSession;
	/**
	 * Shared by all three uploads. Each upload replaces it, and that upload's callback dismisses
	 * whichever dialog is stored here at that moment.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Created lazily on first need and then reused, so later shares show the same fragment
	 * instance again.
	 */
	private FacebookPostDialogFragment facebookPostDialogFragment;
	private MigmePostDialogFragment migmePostDialogFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if( savedInstanceState != null ) {
			Bitmap b = savedInstanceState.getParcelable("bitmap");
			mApp.setSavedAvatar(b);
		}
		
		// No status callback is passed here. Facebook login state is handled by mCallback instead.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_save_avatar);
		
		imageViewSavedAvatar = (ImageView) findViewById(R.id.image_view_saved_avatar);
		RelativeLayout imageViewSavedAvatarContainer = (RelativeLayout) findViewById(R.id.image_view_saved_avatar_container);
		
		Bitmap bitmap = mApp.getSavedAvatar();
		imageViewSavedAvatar.setImageBitmap(bitmap);
		// Tilts the avatar's frame 7 degrees counter-clockwise. The value is in degrees.
		imageViewSavedAvatarContainer.setRotation(-7);
		
		Button shareWithFriends = (Button) findViewById(R.id.button_share_with_friends);
		shareWithFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent(FlurryUtil.SHARE_WITH_FRIENDS);
				// Registering, opening and then unregistering makes the share menu appear only on
				// this click, not on a later long press.
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    uiHelper.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
	    super.onSaveInstanceState(bundle);
	    uiHelper.onSaveInstanceState(bundle);
	    bundle.putParcelable("bitmap", mApp.getSavedAvatar());
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_save_avatar, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Stays true for the two share items, which marks them as handled. Any other id is passed
		// to the superclass.
		boolean retValue = true;
		
		switch (item.getItemId()) {
		case R.id.share_to_facebook:
			FlurryAgent.logEvent(FlurryUtil.SHARE_TO_FACEBOOK);
			shareAvatarToFacebook();
			break;
		case R.id.share_to_migme:
			FlurryAgent.logEvent(FlurryUtil.SHARE_TO_MIGME);
			shareAvatarToMigme();
			break;
		default:
			retValue = super.onContextItemSelected(item);
			break;
		}
		
		return retValue;
	}

	/** Public method to handle click on any of the button. */
	public void onClickHandler(View view) {
		switch (view.getId()) {
		case R.id.back_button:
			LBLog.v(TAG, "button back");
			// Clears the stored avatar before leaving, so the editor screen does not see this
			// finished bitmap again.
			mApp.clearSavedAvatar();
			onBackPressed();
			break;
		case R.id.home_button:
			LBLog.v(TAG, "button home");
			showExitConfirmation();
			break;
		case R.id.button_save_to_gallery:
			LBLog.v(TAG, "button save to gallery");
			FlurryAgent.logEvent(FlurryUtil.SAVE_TO_PHONE);
			saveToGallery();
			break;
		case R.id.button_assign_to_contact:
			LBLog.v(TAG, "button assign to contact");
			FlurryAgent.logEvent(FlurryUtil.SAVE_TO_CONTACTS);
			// The picked contact's URI comes back in onActivityResult under PICK_CONTACT_REQUEST
			// and is passed to updateContactPhoto.
			Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
			break;
		case R.id.button_share_to_calvofen:
			LBLog.v(TAG, "button share to calvofen");
			FlurryAgent.logEvent(FlurryUtil.SAVE_TO_CALVOFEN);
			shareToCalvofen();
			break;
		default:
			break;
		}
	}
	
	/** Save the current avatar to gallery. */
	public void saveToGallery() {
		// Shown and dismissed on the calling thread, around a compress and write that run
		// synchronously.
		ProgressDialog progress = ProgressDialog.show(this, getResources()
				.getString(R.string.photo_saving), getResources().getString(
						R.string.photo_saving));
		Bitmap savedAvatarBitmap = mApp.getSavedAvatar();
		if (savedAvatarBitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Encodes the avatar losslessly. The saved file is the full PNG byte array.
			savedAvatarBitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos);
			LBUtil.saveImageToSDCard(bos.toByteArray(), this);
			if (progress != null && progress.isShowing()) {
				try {
					progress.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}
	
	private void shareAvatarToFacebook() {
		// Uses the Facebook app's native photo share dialog when it is available. Otherwise it
		// falls back to logging in and uploading through the Graph API.
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(),
				FacebookDialog.ShareDialogFeature.PHOTOS)) {
			Bitmap[] images = { mApp.getSavedAvatar() };
			Collection<Bitmap> imageSet = Arrays.asList(images);
			FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(
					this).addPhotos(imageSet).build();
			// Tracking the pending call lets uiHelper.onActivityResult match the dialog's result
			// to this share.
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			loginWithFacebook();
		}
	}
	
	private void shareAvatarToMigme() {
		// A new session is created each time, so every share asks MIGSession to authorize again.
		MIGSession migSession = new MIGSession();
		migSession.authorize(this, new MIGSession.AccessTokenCallback() {
			@Override
			public void onComplete(String accessToken) {
				// A null token counts as failed authorization. It is only logged, and no dialog is
				// shown.
				if (accessToken != null) {
					LBLog.v(TAG, "migme authorize success");
					// Stores the token in mApp, where uploadAvatarToMigme later reads it for the
					// post request.
					mApp.setMigmeAccessToken(accessToken);
					if (migmePostDialogFragment == null) {
						migmePostDialogFragment = MigmePostDialogFragment.newInstance();
					}
					migmePostDialogFragment.show(getFragmentManager(), "dialog");
				} else {
					LBLog.v(TAG, "migme authorize failure");
				}
			}
		});
	}
	
	public void uploadAvatarToMigme(String message) {
		// setup progress dialog
		progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
				getString(R.string.uploading_photo), true, false);
		
		// The avatar is written to a cache file first, because the multipart post sends a File
		// rather than a Bitmap.
		File file = LBUtil.saveImageToCacheDir(this, mApp.getSavedAvatar());
		
		// Caption and post settings sent along with the photo.
		JSONObject jsonObj = new JSONObject();
		// A JSONException is only printed, so the post still goes out with whatever fields were
		// added before the failure.
		try {
			jsonObj.put("body", message);
			jsonObj.put("privacy", 0);
			jsonObj.put("reply_permission", 0);
			jsonObj.put("originality", 1);
			jsonObj.put("_version", "1.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String jsondata = jsonObj.toString();
	    
	    // Both callbacks wrap their UI work in runOnUiThread, so they work even when called from a
	    // background thread.
	    final MIGPostMultipart.MIGPostCallback postCallback = new MIGPostMultipart.MIGPostCallback() {
			@Override
			public void onComplete() {
				LBLog.v(TAG, "uploadPhoto to migme success");
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// On success the post dialog is closed as well. On failure it stays open,
						// so the user can retry with the same caption.
						migmePostDialogFragment.dismiss();
						Toast.makeText(SaveAvatarActivity.this, R.string.saved_to_migme, Toast.LENGTH_LONG).show();
					}
				});
			}
			
			@Override
			public void onFailure(String errorString) {
				LBLog.v(TAG, "uploadPhoto to migme failure");
				
				// Built before posting to the UI thread, so the runnable only has to capture this
				// final string.
				final String alert = getString(R.string.error) + " MIGME: " + errorString;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(SaveAvatarActivity.this, alert, Toast.LENGTH_LONG).show();
					}
				});
			}
		};
		
		MIGPostMultipart postMultipart = new MIGPostMultipart(jsondata, file, mApp.getMigmeAccessToken(), postCallback);
		// The endpoint is passed as the single element of the execute arguments.
		postMultipart.execute(new String[]{System.getProperty("minime.migme_miniblog_api_url", MIGME_MINIBLOG_API_URL)});
	}
	
	/**
	 * A null auth token in mApp means the user is not logged in. After a successful login,
	 * onActivityResult shows the same confirmation.
	 */
	private void shareToCalvofen() {
		// If the user is logged in, we just check if s/he wants to save
		// the avatar as their profile photo
		if (mApp.getAuthToken() == null) {
			// The user is not logged in, so we'll take them to
			// LoginCalvofenActivity.
			Intent loginCalvofenIntent = new Intent(this, LoginCalvofenActivity.class);
			startActivityForResult(loginCalvofenIntent, REQUEST_CODE_LOGIN_TO_CALVOFEN);
		} else {
			showShareToCalvofenConfirmation();
		}
	}
	
	/**
	 * Call to CalvoFen web service to set the avatar as profile photo.
	 */
	private void updateProfilePhotoToCalvofen() {
		// setup progress dialog
		progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
				getString(R.string.uploading_photo), true, false);
		File file = LBUtil.saveImageToCacheDir(SaveAvatarActivity.this, mApp.getSavedAvatar());
		// Sends the cached PNG with an explicit image/png type, because TypedFile needs a MIME
		// type for the multipart part.
		TypedFile imgFile = new TypedFile("image/png", file);

		CalvoFenClient client = mApp.getCalvoFenClient();
		// The auth token goes with the photo. The callbacks below dismiss progressDialog directly,
		// without runOnUiThread.
		client.getProfilePhotoService().updateProfilePhoto(mApp.getAuthToken(), imgFile,
				new Callback<CalvoFenClient.UpdatedPhotoUrl>() {
					@Override
					public void success(CalvoFenClient.UpdatedPhotoUrl updateProfilePhotoResponse, Response response) {
						LBLog.v(TAG, "saved to calvofen");
						progressDialog.dismiss();
						Toast.makeText(SaveAvatarActivity.this,
								R.string.saved_to_calvofen, Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void failure(RetrofitError error) {
						LBLog.v(TAG, "updateProfilePhoto RetrofitError = " + error);
						progressDialog.dismiss();
						String alert = getString(R.string.error) + ": " + error
								.getLocalizedMessage();
						Toast.makeText(SaveAvatarActivity.this, alert,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/** Method to show Yes/No confirmation dialog. */
	private void showShareToCalvofenConfirmation() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				SaveAvatarActivity.this).create();
		alertDialog.setTitle(getString(R.string.save_to_calvofen_title));
		alertDialog.setMessage(getString(R.string.save_to_calvofen_message));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources()
				.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LBLog.v(TAG, "save to calvofen");
						// The upload starts only after the user confirms. Choosing No just closes
						// the dialog.
						updateProfilePhotoToCalvofen();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
				.getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});

		alertDialog.show();
	}
	
	/** Method to show OK/Cancel confirmation dialog. */
	private void showExitConfirmation() {
		AlertDialog alertDialog = new AlertDialog.Builder(SaveAvatarActivity.this).create();
		alertDialog.setTitle(getString(R.string.exit_editing_title));
		alertDialog.setMessage(getString(R.string.exit_editing_message));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(
				R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming exit clears the avatar and returns RESULT_OK to the caller
						// before finishing.
						mApp.clearSavedAvatar();
						Intent returnIntent = new Intent();
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(
				R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						return;
					}
				});
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// uiHelper runs first for every request code, so results from the Facebook share dialog
		// are handled even when resultCode is not RESULT_OK.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
			}
		});
		
		// Cancelled logins and cancelled contact picks fall through with no action.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN_TO_CALVOFEN:
				showShareToCalvofenConfirmation();
				break;
			case PICK_CONTACT_REQUEST:
				updateContactPhoto(data);
				break;
			case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:
				// Forwards the Facebook authorization result to the session that started it.
				// mFacebookSession was set in loginWithFacebook before the login activity opened.
				mFacebookSession.onActivityResult(this, requestCode, resultCode, data);
				break;
			default:
				break;
			}
		}
	}
	
	public void postPhotoToFacebook(String message) {
		LBLog.v(TAG, "postPhoto to Facebook");
		
		// setup progress dialog
		progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
				getString(R.string.uploading_photo), true, false);
		
		// Uses the SDK's active session, not mFacebookSession, and uploads the avatar bitmap
		// directly. The response's error, or null, decides the outcome in showPublishResult.
		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), mApp.getSavedAvatar(), new Request.Callback() {
			@Override
			public void onCompleted(com.facebook.Response response) {
				showPublishResult("photo_post", response.getError());
			}
		});
		
		// The caption is added to the request's existing parameters, which already hold the photo,
		// and the bundle is set back before execution.
		Bundle parameters = request.getParameters();
	    parameters.putString("message", message);
	    request.setParameters(parameters);
	    request.executeAsync();
	}
	
	private void loginWithFacebook() {
		mCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				LBLog.v(TAG, "Facebook session state = " + session.getState().toString());
				
				// A failed login is checked first, so this toast takes priority over the other
				// branches.
				if( session.getState() == SessionState.CLOSED_LOGIN_FAILED ) {
					Toast.makeText(SaveAvatarActivity.this, R.string.sign_in_permission_cancelled, Toast.LENGTH_SHORT).show();
				} else if (session.isOpened()) {
					LBLog.v(TAG, "session is open");
					publishPhotoToFacebook();
				} else if (exception instanceof FacebookOperationCanceledException
						|| exception instanceof FacebookAuthorizationException) {
					new AlertDialog.Builder(SaveAvatarActivity.this)
							.setTitle(getString(R.string.cancelled))
							.setMessage(
									getString(R.string.permission_not_granted))
							.setPositiveButton(R.string.ok, null).show();
				} else if (state == SessionState.OPENED_TOKEN_UPDATED) {
					if (facebookPostDialogFragment == null) {
						facebookPostDialogFragment = FacebookPostDialogFragment.newInstance();
					}
					facebookPostDialogFragment.show(getFragmentManager(), "dialog");
				}
			}
		};

		// If the active session is null or closed, a new one opens with the login UI allowed and
		// mCallback attached. If it is already open, publishing starts at once. In any other
		// state, nothing happens here.
		mFacebookSession = Session.getActiveSession();
		if (mFacebookSession == null || mFacebookSession.isClosed()) {
			// open the session
			mFacebookSession = Session.openActiveSession(this, true, mCallback);
		} else if (mFacebookSession != null && mFacebookSession.isOpened()) {
			// if the session is already open, try to publish immediately
			publishPhotoToFacebook();
		}
	}
	
	private void publishPhotoToFacebook() {
		// Without publish_actions, the request is sent and the method returns. The dialog is not
		// shown until a later call finds the permission granted.
		if (!hasPublishPermission()) {
			Session.NewPermissionsRequest permissionsRequest = new Session.NewPermissionsRequest(this, PERMISSION);
			mFacebookSession.requestNewPublishPermissions(permissionsRequest);
			return;
		} else {
			if (facebookPostDialogFragment == null) {
				facebookPostDialogFragment = FacebookPostDialogFragment.newInstance();
			}
			facebookPostDialogFragment.show(getFragmentManager(), "dialog");
		}
	}

	private boolean hasPublishPermission() {
		// Returns false when no session has been fetched yet, so a null session is treated as
		// lacking the permission.
		return mFacebookSession != null && mFacebookSession.getPermissions().contains(PERMISSION);
	}
	
	private void showPublishResult(String message, FacebookRequestError error) {
		// Dismissed first, so the progress dialog closes whether the upload succeeded or failed.
		progressDialog.dismiss();
		if (error == null) {
			// Only a successful post closes the post dialog. On error it stays up behind the alert
			// showing the Graph error message.
			facebookPostDialogFragment.dismiss();
			
			Toast.makeText(SaveAvatarActivity.this,
					R.string.share_to_facebook_success, Toast.LENGTH_LONG).show();
		} else {
			String title = getString(R.string.error);
			String alertMessage = error.getErrorMessage();
			new AlertDialog.Builder(this).setTitle(title).setMessage(alertMessage)
					.setPositiveButton(R.string.ok, null).show();
		}
	}
	
	/**
	 * For each raw contact of the picked contact, inserts a photo data row holding the avatar as
	 * PNG bytes. Any exception is logged and shown in a toast.
	 */
	public void updateContactPhoto(Intent contact) {
		ContentResolver cr = getContentResolver();
		Uri contactData = contact.getData();
		Cursor cur = null;
		try {
			// Finds every raw contact that belongs to the picked aggregate contact. The contact id
			// is the last segment of the returned URI.
			cur = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts._ID },
					ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] { String.valueOf(ContentUris.parseId(contactData)) }, null);
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(ContactsContract.RawContacts._ID));
				
				// Get a bitmap image
				Bitmap bitmap = mApp.getSavedAvatar();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
				byte[] photo = stream.toByteArray();
				
				// Store to contact
				ContentValues values = new ContentValues();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		        // Marks the new photo as the preferred one across the whole aggregate contact, not
		        // just within its raw contact.
		        values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		        values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
		        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		        
		        // Inserts a new photo row rather than updating one, so any earlier photo rows for
		        // that raw contact stay in place.
		        cr.insert(ContactsContract.Data.CONTENT_URI, values);
		        Toast.makeText(SaveAvatarActivity.this, R.string.add_to_contacts_success_message, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LBLog.v(TAG, "updateContactPhoto failed = " + e.toString());
			Toast.makeText(SaveAvatarActivity.this, getString(R.string.error) + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			// The cursor is closed whether the loop finished or an exception was caught. A null
			// cursor is skipped.
			if (cur != null) {
				cur.close();
			}
		}
	}
}
