/*
 * Writes a two-part multipart/form-data body by hand over HttpURLConnection: a JSON part, then the
 * photo file streamed as a PNG part, then the closing boundary. Any 2xx status reports completion.
 * Another status reports the code plus the error body, and an IOException reports its message. The
 * task returns nothing, so results travel only through the callback, on the worker thread.
 */
package com.calvofen.minime.migme;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the JSON of a post and its photo as multipart/form-data to the URL it is executed with,
 * with the access token. The callback is called on the background thread.
 */
public class MIGPostMultipart extends AsyncTask<String, Void, Void> {

	private String mJson;
	private File mPhoto;
	private String mAccessToken;
	private MIGPostCallback mCallback;

	public MIGPostMultipart(String json, File photo, String accessToken, MIGPostCallback callback) {
		mJson = json;
		mPhoto = photo;
		mAccessToken = accessToken;
		mCallback = callback;
	}

	@Override
	protected Void doInBackground(String... urls) {
		// The boundary must not occur inside the JSON or the photo bytes, or the server would
		// split the body there.
		String boundary = "MIGPostMultipart" + System.currentTimeMillis();
		try {
			// Only the first URL passed to execute is used.
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Authorization", "Bearer " + mAccessToken);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			OutputStream out = connection.getOutputStream();
			// Each part starts with two dashes and the boundary, then headers, a blank line and
			// the content; later parts begin with CRLF because the content before them has no
			// trailing line break.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"json\"\r\n"
					+ "Content-Type: application/json; charset=UTF-8\r\n\r\n" + mJson).getBytes("UTF-8"));
			out.write(("\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\""
					+ mPhoto.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			copy(new FileInputStream(mPhoto), out);
			// The closing boundary ends in two extra dashes, which marks the end of the body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();

			// getResponseCode completes the request and waits for the reply.
			int status = connection.getResponseCode();
			// Integer division keeps the hundreds digit: 201 / 100 = 2 counts as success, 401 /
			// 100 = 4 does not.
			if (status / 100 == 2) {
				mCallback.onComplete();
			} else {
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				// getErrorStream can be null when the server sent no body, leaving the message as
				// the status code and a space.
				InputStream error = connection.getErrorStream();
				if (error != null) {
					copy(error, answer);
				}
				mCallback.onFailure(status + " " + answer.toString("UTF-8"));
			}
		} catch (IOException e) {
			mCallback.onFailure(e.getMessage());
		}
		return null;
	}

	/**
	 * Copies in 8 KiB chunks until read returns -1 and always closes the input, but leaves the
	 * output open for the caller.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		try {
			for (int count; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
	}

	public interface MIGPostCallback {
		void onComplete();

		void onFailure(String errorString);
	}
}
