package com.calvofen.minime.migme;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.calvofen.minime.R;
import com.calvofen.minime.custom.LBProgressDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MIGSession {

	/**
	 * Both the authorize URL and the token exchange send this value, and OAuth requires the two to
	 * match. It is also the URL the login dialog completes on.
	 */
	static final String REDIRECT_URI = "minime://migme/oauth/callback";

	/**
	 * Boolean to track if the INTERNET permission check has already run
	 */
	private boolean checkedInternetPermission;

	private MIGWebDialog loginDialog;
	private AccessTokenCallback mListener;
	private Context mContext;
	private LBProgressDialog dialog;
	private MIGOAuthClient migOAuthClient;

	/**
	 * Authorize a new session. Shows a login dialog; after a successful login
	 * the access token is passed to the listener.
	 * 
	 * @param context
	 *            The context used to show the dialogs.
	 * @param listener
	 *            The listener to be notified.
	 */
	public void authorize(final Context context, AccessTokenCallback listener) {

		this.mContext = context;
		this.mListener = listener;

		// Created on first use and then reused by later authorize calls.
		if (migOAuthClient == null) {
			migOAuthClient = new MIGOAuthClient();
		}

		if (checkInternetPermission()) {

			MIGWebDialog.OnCompleteListener dialogListener = new MIGWebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, Exception error) {
					handleAuthorizationResult(values);
				}

			};

			Uri uri = new Uri.Builder().scheme("https")
					.authority("oauth.mig.me").appendPath("oauth")
					.appendPath("auth")
					.appendQueryParameter("client_id", context.getString(R.string.migme_client_id))
					.appendQueryParameter("redirect_uri", REDIRECT_URI)
					.appendQueryParameter("scope", "miniblog")
					.appendQueryParameter("response_type", "code").build();

			loginDialog = new MIGWebDialog(mContext, uri.toString(),
					dialogListener);
			loginDialog.show();
		}
	}

	/**
	 * Exchanges the authorization code returned by the login dialog for an
	 * access token.
	 * 
	 * @param values
	 *            values returned by the login dialog.
	 */
	private void handleAuthorizationResult(Bundle values) {

		String code = values.getString("code");

		// A missing or empty code ends the flow quietly: no progress dialog is shown and the
		// listener is not called.
		if (!MIGUtility.isNullOrEmpty(code)) {

			// Both callback paths dismiss this dialog, so it stays up until the token request
			// finishes.
			dialog = LBProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.item_loading));

			String client_id = mContext.getString(R.string.migme_client_id);
			// Pairs with response_type=code in the authorize URL.
			String grant_type = "authorization_code";
			
			Callback<MIGOAuthClient.User> callback = new Callback<MIGOAuthClient.User>() {
				@Override
				public void success(MIGOAuthClient.User user, Response response) {
					String accessToken = user.access_token;
					dialog.dismiss();

					// If the response has no access_token, the dialog closes but the listener is
					// never notified.
					if (accessToken != null) {
						mListener.onComplete(accessToken);
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					dialog.dismiss();
					// On failure only a toast is shown, and the listener is not called.
					String errorMessage = mContext.getString(R.string.error) + ": " + retrofitError.getLocalizedMessage();
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
				}

			};

			migOAuthClient.getUserLoginService().login(code, client_id, REDIRECT_URI,
					grant_type, callback);
		}

	}

	/**
	 * Marks the INTERNET permission as checked; always returns true.
	 */
	boolean checkInternetPermission() {
		if (!checkedInternetPermission) {
			checkedInternetPermission = true;
		}
		return true;
	}

	/**
	 * A Callback for notifications about access token progress
	 */
	public static interface AccessTokenCallback {
		/**
		 * Called with the access token after a successful login.
		 * 
		 * @param token
		 *            The token retrieved.
		 */
		void onComplete(String token);
	}
}
