/*
 * Drives the real editor under Robolectric. The first test chooses the face, its second style and
 * its third skin colour, then saves. It checks the saved bitmap's pixels and that RESULT_OK from
 * the save screen closes the editor. The other tests check which palette each part draws from, and
 * that the server address comes from the shipped properties unless the minime.ip_dev property
 * overrides it.
 */
package com.calvofen.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calvofen.minime.application.LBApplication;
import com.calvofen.minime.helper.LBColorHelper;
import com.calvofen.minime.model.LBAvatarPart;
import com.calvofen.minime.util.LBUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditAvatarActivityTest {

	@Test
	public void choosingPartStyleAndColourThenSavingOpensTheSaveScreenWithTheDrawnAvatar() {
		EditAvatarActivity editor = Robolectric.setupActivity(EditAvatarActivity.class);
		LinearLayout partBar = editor.findViewById(R.id.part_bar);
		GridView styleGrid = editor.findViewById(R.id.style_grid);
		LinearLayout colorBar = editor.findViewById(R.id.color_bar);

		// Uses the body-part number as the child index, which holds only while partsForSelection
		// lists parts in body-part order.
		partBar.getChildAt(LBAvatarPart.BODY_PART_FACE).performClick();
		assertEquals(2, styleGrid.getAdapter().getCount());
		// Position 1 picks the second style, which the editor's listener stores and redraws.
		styleGrid.performItemClick(null, 1, 1);
		int[] skinColors = editor.getResources().getIntArray(R.array.skin_colors);
		// The colour bar must hold one swatch per palette entry.
		assertEquals(skinColors.length, colorBar.getChildCount());
		colorBar.getChildAt(2).performClick();
		editor.findViewById(R.id.save_button).performClick();

		Intent started = shadowOf(editor).getNextStartedActivity();
		assertEquals(SaveAvatarActivity.class.getName(), started.getComponent().getClassName());
		Bitmap saved = ((LBApplication) editor.getApplication()).getSavedAvatar();
		// Comparing with a fresh snapshot of the avatar view shows the stored bitmap is the drawn
		// avatar, not an older one.
		assertTrue(saved.sameAs(LBUtil.getBitmapFromView(editor.findViewById(R.id.avatar))));
		// face_002 is a rectangle: its corner, out of face_001's oval, shows the chosen skin colour.
		assertEquals(skinColors[2], saved.getPixel(56, 150));
		// No backdrop colour was chosen, so the backdrop is drawn unfiltered; this holds only
		// while the default backdrop image's own fill equals the first palette colour.
		assertEquals(editor.getResources().getIntArray(R.array.backdrop_colors)[0], saved.getPixel(5, 5));

		assertFalse(editor.isFinishing());
		// receiveResult feeds onActivityResult, and RESULT_OK for the save request is what makes
		// the editor finish.
		shadowOf(editor).receiveResult(started, Activity.RESULT_OK, new Intent());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void partsShareTheirPalettes() {
		Context context = RuntimeEnvironment.getApplication();
		// Each row pairs a body-part number with the palette resource it must yield.
		int[][] paletteOfPart = {
				{ LBAvatarPart.BODY_PART_HAIR_FRONT, R.array.hair_colors },
				{ LBAvatarPart.BODY_PART_HAIR_BACK, R.array.hair_colors },
				{ LBAvatarPart.BODY_PART_ACCESSORY, R.array.hair_colors },
				{ LBAvatarPart.BODY_PART_FACE, R.array.skin_colors },
				{ LBAvatarPart.BODY_PART_HAND, R.array.skin_colors },
				{ LBAvatarPart.BODY_PART_MOUTH, R.array.mouth_colors },
				{ LBAvatarPart.BODY_PART_CHEEKS, R.array.mouth_colors },
				{ LBAvatarPart.BODY_PART_EYES, R.array.eyes_colors },
				{ LBAvatarPart.BODY_PART_SPECS, R.array.specs_colors },
				{ LBAvatarPart.BODY_PART_SHIRT, R.array.shirt_colors },
				{ LBAvatarPart.BODY_PART_BACKDROP, R.array.backdrop_colors },
				// pants have no palette of their own: the lookup fails and hair_colors is kept
				{ LBAvatarPart.BODY_PART_PANTS, R.array.hair_colors } };
		for (int[] expected : paletteOfPart) {
			List<Integer> palette = new ArrayList<Integer>();
			for (int color : context.getResources().getIntArray(expected[1])) {
				palette.add(color);
			}
			// The part number goes into the message so a failure names its row.
			assertEquals("part " + expected[0], palette, LBColorHelper.getColorsFromResources(context, expected[0]));
		}
	}

	@Test
	public void shippedPropertiesSelectStagingUnlessASettingPointsElsewhere() {
		Context context = RuntimeEnvironment.getApplication();
		// clearProperty returns the old value, and the finally block restores it because other
		// test classes in the same JVM need it to point at the stub server.
		String setting = System.clearProperty("minime.ip_dev");
		try {
			// With no override, the shipped properties select staging, not production.
			assertFalse(LBUtil.isProdMode(context));
			assertEquals("http://staging-api.avatarapp.example", LBUtil.getIP(context));
			System.setProperty("minime.ip_dev", "http://127.0.0.1:8080");
			assertEquals("http://127.0.0.1:8080", LBUtil.getIP(context));
		} finally {
			if (setting == null) {
				System.clearProperty("minime.ip_dev");
			} else {
				System.setProperty("minime.ip_dev", setting);
			}
		}
	}
}
