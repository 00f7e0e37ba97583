/*
 * Collects static helpers for the server base address, dp-to-pixel conversion, capturing a view as
 * a bitmap, and saving images to shared external storage or the app cache. The server address
 * depends on a flag read from a properties file in the app assets. Saving to external storage
 * first checks the storage state, then builds a timestamped path, writes the bytes and asks the
 * media scanner to index the file. Failures end in an alert dialog that needs an Activity context.
 */
package com.calvofen.minime.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.calvofen.minime.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class LBUtil {

	// Tag used to log messages to Logcat
	private static final String TAG = "LBUtil";

	private static final String IP_DEV = "http://staging-api.avatarapp.example";
	private static final String IP_PROD = "http://api1.avatarapp.example";
	private static final Boolean IS_PROD_MODE_DEFAULT = false;

	/**
	 * The system property minime.ip_dev can replace the development address. Prod mode returns the
	 * fixed production address and ignores that property.
	 */
	public static String getIP(Context context) {
		String IP = System.getProperty("minime.ip_dev", IP_DEV);
		if (isProdMode(context)) {
			IP = IP_PROD;
		}
		return IP;
	}

	/**
	 * Boolean.parseBoolean yields true only for "true" in any letter case. A missing asset file or
	 * key leaves the default of false.
	 */
	public static boolean isProdMode(Context context) {
		Boolean isProdMode = IS_PROD_MODE_DEFAULT;
		String isProdModeString = getProperty(context, "is_prod_mode");
		if (isProdModeString != null) {
			isProdMode = Boolean.parseBoolean(isProdModeString);
		}
		return isProdMode;
	}

	/**
	 * Opens the asset property.properties on every call, and try-with-resources closes the stream.
	 * An IOException, such as one for a missing file, is logged and gives null.
	 */
	private static String getProperty(Context context, String key) {
		Resources resources = context.getResources();
		AssetManager assetManager = resources.getAssets();
		String result = null;
        try (InputStream inputStream = assetManager.open("property.properties")) {
	        Properties properties = new Properties();
	        properties.load(inputStream);
	        result = properties.getProperty(key);
		} catch (IOException e) {
        	Log.e(TAG, e.getMessage());
		}  
        return result;
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device
	 * density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need
	 *            to convert into pixels
	 * @param context
	 *            Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on
	 *         device density
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// DENSITY_DEFAULT is 160, and the float cast keeps the ratio fractional. At 240 dpi, 10 dp
		// gives 10 * 1.5 = 15 px, where integer division would give 10.
		float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		return px;
	}

	/*
	 * Returns a Bitmap representation of the content of a view.
	 * 
	 * @param view The view to get a bitmap representation of.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		// Bind a canvas to it
		final Canvas canvas = new Canvas(returnedBitmap);
		// Get the view's background
		final Drawable bgDrawable = view.getBackground();
		// Either branch fills the bitmap before view.draw, so pixels the view leaves transparent
		// come out as its background or as white rather than clear.
		if (bgDrawable != null)
			// Has background drawable, then draw it on the canvas
			bgDrawable.draw(canvas);
		else
			// Does not have background drawable, then draw white background on
			// the canvas
			canvas.drawColor(Color.WHITE);
		// Draw the view on the canvas
		view.draw(canvas);
		// Return the bitmap
		return returnedBitmap;
	}

	/**
	 * Writes already-encoded image bytes as they are to a new file, and the .png name does not
	 * re-encode them. On success the path is shown in a toast and the media scanner is asked to
	 * index the file. The scan's completion callback does nothing.
	 */
	public static void saveImageToSDCard(byte[] data, Context context) {
		boolean writable = isStorageWriteable();

		if (writable) {
			File file = generateNewImageFileName(context);

			try {
				OutputStream os = new FileOutputStream(file);
				BufferedOutputStream br = new BufferedOutputStream(os);
				try {
					br.write(data);
				} finally {
					// Closing in finally releases the file even when write throws, and close also
					// flushes the buffered bytes to disk.
					br.close();
				}
				String message = context.getResources().getString(
						R.string.saved_to_gallery)
						+ " : " + file.getPath();
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();

				MediaScannerConnection.scanFile(context,
						new String[] { file.getPath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
							}
						});
			} catch (IOException e) {
				// A failure to open or write the file shows the same alert as unwritable storage.
				Log.w("ExternalStorage", "Error writing " + file, e);
				alertBox(
						context,
						"",
						context.getResources().getString(
								R.string.error_no_writable_storage_description));
			}
		} else {
			alertBox(
					context,
					"",
					context.getResources().getString(
							R.string.error_no_writable_storage_description));
		}
	}

	/**
	 * Index 1 of the pair returned by getStorageAccessibility is the writable flag.
	 */
	public static boolean isStorageWriteable() {
		boolean[] accessibility = getStorageAccessibility();
		return accessibility[1];
	}

	/**
	 * Creates the folder tree under external storage if needed. It names the file by the current
	 * time to the millisecond, in the form yyyyMMdd_HHmmss_SSS.png.
	 */
	public static File generateNewImageFileName(Context context) {
		File root = new File(Environment.getExternalStorageDirectory()
				+ "/CalvoFen/Media/MiniMe Images/");
		root.mkdirs();

		// generate Date
		Date date = new Date();
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
		String fileName = s.format(date);

		return new File(root, fileName + ".png");
	}

	/**
	 * Returns {available, writable}. Mounted storage gives both true, mounted read-only gives
	 * available only, and any other state gives both false.
	 */
	public static boolean[] getStorageAccessibility() {
		String state = Environment.getExternalStorageState();

		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return new boolean[] { mExternalStorageAvailable,
				mExternalStorageWriteable };
	}

	public static void alertBox(Context context, String title, String myMessage) {

		// The context must be an Activity, or the cast throws. A null context passes the cast and
		// is caught by the null check. No dialog is shown while the activity is finishing.
		Activity act = (Activity) context;
		if (act != null) {
			boolean finish = act.isFinishing();
			if (!finish) {
				new AlertDialog.Builder(context)
						.setMessage(myMessage)
						.setTitle(title)
						.setCancelable(true)
						.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		}
	}

	/**
	 * Saves the bitmap as avatar-<millis>.png in an Avatar folder under the app cache. PNG is
	 * lossless, so the quality argument 0 has no effect on the output.
	 */
	public static File saveImageToCacheDir(Context context, Bitmap bitmap) {
		File imageFileFolder = new File(context.getCacheDir(), "Avatar");
		if (!imageFileFolder.exists()) {
			imageFileFolder.mkdir();
		}

		File imageFileName = new File(imageFileFolder, "avatar-"
				+ System.currentTimeMillis() + ".png");
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(imageFileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "Failed to convert image to PNG", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "Failed to close output stream", e);
				}
			}
		}

		// The same File is returned whether or not the write succeeded.
		return imageFileName;
	}

}
