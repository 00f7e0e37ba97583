/*
 * Sends the typed email and password through the client's login service. When the server answers,
 * success stores the returned token in the application and finishes with RESULT_OK. Failure shows
 * the error in a toast and keeps the screen open for another try.
 */
package com.calvofen.minime;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calvofen.minime.client.CalvoFenClient;
import com.calvofen.minime.util.LBLog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Logs in to CalvoFen. On success the auth token is kept in mApp and RESULT_OK is returned.
 */
public class LoginCalvofenActivity extends LBActivity {
	private static final String TAG = "LoginCalvofenActivity";

	private EditText emailEditText;
	private EditText passwordEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_calvofen);

		emailEditText = (EditText) findViewById(R.id.email_edit_text);
		passwordEditText = (EditText) findViewById(R.id.password_edit_text);
	}

	/** Public method to handle click on the login button. */
	public void onClickHandler(View view) {
		// The call returns at once; Retrofit runs success or failure later on the main thread,
		// which is why both may touch views and finish the activity.
		mApp.getCalvoFenClient().getLoginService().login(emailEditText.getText().toString(),
				passwordEditText.getText().toString(), new Callback<CalvoFenClient.User>() {
					@Override
					public void success(CalvoFenClient.User user, Response response) {
						LBLog.v(TAG, "login success");
						mApp.setAuthToken(user.auth_token);
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void failure(RetrofitError error) {
						LBLog.v(TAG, "login RetrofitError = " + error);
						// Only failure leaves the screen open, so the user can correct the fields
						// and press login again.
						String alert = getString(R.string.error) + ": " + error.getLocalizedMessage();
						Toast.makeText(LoginCalvofenActivity.this, alert, Toast.LENGTH_LONG).show();
					}
				});
	}
}
