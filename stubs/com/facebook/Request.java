/*
 * Stand-in for the Facebook SDK 3 (a sign-in and sharing service whose app, login and Graph servers
 * can't run here): only what the app calls.
 * An upload with an open session that holds publish_actions is kept in uploadedPhotos.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Request {

	/** Each upload's parameters, its photo under "picture". */
	public static final List<Bundle> uploadedPhotos = new ArrayList<Bundle>();

	private final Session session;
	private final Bitmap photo;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private Request(Session session, Bitmap photo, Callback callback) {
		this.session = session;
		this.photo = photo;
		this.callback = callback;
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, image, callback);
	}

	public Bundle getParameters() {
		return new Bundle(parameters);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** The callback runs later on the main thread. */
	public void executeAsync() {
		final Response response;
		// Nothing goes to the Graph API: the upload is only recorded, and no task is returned,
		// unlike the SDK's executeAsync, which returns a RequestAsyncTask.
		if (session == null || !session.isOpened()) {
			response = new Response(new FacebookRequestError("No open session"));
		} else if (!session.getPermissions().contains("publish_actions")) {
			response = new Response(new FacebookRequestError("publish_actions was not granted"));
		} else {
			Bundle upload = new Bundle(parameters);
			upload.putParcelable("picture", photo);
			uploadedPhotos.add(upload);
			response = new Response(null);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
