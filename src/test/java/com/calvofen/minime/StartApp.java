/*
 * Launches the editor activity as the launcher would, with the local server started once for the
 * class, then draws the laid-out decor view into an ARGB bitmap of the same size, writes it as a
 * PNG under target/ and prints the absolute path.
 */
package com.calvofen.minime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Android's launch of the app under Robolectric, with the stub server running
 * and the app pointed at it. Writes a picture of the first screen under target/ and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@BeforeClass
	public static void startStubServer() {
		AppRun.startStubServer();
	}

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.calvofen.minime", EditAvatarActivity.class.getName());
		EditAvatarActivity editor = Robolectric.buildActivity(EditAvatarActivity.class, launch).setup().get();

		View screen = editor.getWindow().getDecorView();
		// The sizes come from the laid-out decor view, so setup() must have run first.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/first-screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("First screen: " + file);
	}
}
