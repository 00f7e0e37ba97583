/*
 * Stand-in for the Facebook SDK 3 (a sign-in and sharing service whose app, login and Graph servers
 * can't run here): only what the app calls.
 * The share dialog is the installed activity that answers ACTION_SHARE_PHOTOS.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collection;

public class FacebookDialog {

	/** Intent action of the Facebook app's photo share screen; EXTRA_PHOTOS holds the photos. */
	public static final String ACTION_SHARE_PHOTOS = "com.facebook.standin.SHARE_PHOTOS";
	public static final String EXTRA_PHOTOS = "photos";
	private static final int REQUEST_CODE_SHARE = 6002;

	private final Activity activity;
	private final ArrayList<Bitmap> photos;

	private FacebookDialog(Activity activity, ArrayList<Bitmap> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		// The features are ignored and only an activity answering ACTION_SHARE_PHOTOS counts; the
		// SDK checks that the installed Facebook app supports each feature.
		return context.getPackageManager().resolveActivity(new Intent(ACTION_SHARE_PHOTOS), 0) != null;
	}

	public PendingCall present() {
		Intent intent = new Intent(ACTION_SHARE_PHOTOS);
		intent.putParcelableArrayListExtra(EXTRA_PHOTOS, photos);
		activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
		return new PendingCall(REQUEST_CODE_SHARE);
	}

	public enum ShareDialogFeature {
		PHOTOS
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PhotoShareDialogBuilder {
		private final Activity activity;
		private final ArrayList<Bitmap> photos = new ArrayList<Bitmap>();

		public PhotoShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public PhotoShareDialogBuilder addPhotos(Collection<Bitmap> photos) {
			this.photos.addAll(photos);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(activity, photos);
		}
	}
}
