/*
 * Maps an avatar body-part code to the name of an integer-array color resource and loads that
 * array as a list of packed color ints. The name is resolved at runtime by the resource identifier
 * lookup, so each palette must exist as an array resource under exactly that name.
 */
package com.calvofen.minime.helper;

import android.content.Context;

import com.calvofen.minime.R;
import com.calvofen.minime.model.LBAvatarPart;
import com.calvofen.minime.util.LBLog;

import java.util.ArrayList;
import java.util.List;

public class LBColorHelper {

	// Tag used to log messages to Logcat
	private static final String TAG = "LBColorHelper";

	/**
	 * Returns the palette for one body part. The resource id falls back to the hair palette only
	 * when the name lookup throws.
	 */
	public static List<Integer> getColorsFromResources(Context context, int part) {
		String partColor = getColorsResourcesName(part);
		int resourceId = R.array.hair_colors;
		try {
			resourceId = context.getResources().getIdentifier(partColor,
					"array", context.getPackageName());
		} catch (Exception e) {
			LBLog.v(TAG, "getColorsFromResources error");
		}
		int[] arrayResource = context.getResources().getIntArray(resourceId);
		List<Integer> list = new ArrayList<Integer>();
		for (int item : arrayResource)
			list.add(item);

		return list;

	}

	/**
	 * Several parts share a palette: both hair parts and the accessory use hair_colors, face and
	 * hand use skin_colors, and mouth and cheeks use mouth_colors. Pants and any other code give
	 * null.
	 */
	private static String getColorsResourcesName(int bodyPart) {
		String colorsName = null;
		switch (bodyPart) {
		case LBAvatarPart.BODY_PART_HAIR_FRONT:
			colorsName = "hair_colors";
			break;
		case LBAvatarPart.BODY_PART_HAIR_BACK:
			colorsName = "hair_colors";
			break;
		case LBAvatarPart.BODY_PART_FACE:
			colorsName = "skin_colors";
			break;
		case LBAvatarPart.BODY_PART_EYES:
			colorsName = "eyes_colors";
			break;
		case LBAvatarPart.BODY_PART_MOUTH:
			colorsName = "mouth_colors";
			break;
		case LBAvatarPart.BODY_PART_SPECS:
			colorsName = "specs_colors";
			break;
		case LBAvatarPart.BODY_PART_ACCESSORY:
			colorsName = "hair_colors";
			break;
		case LBAvatarPart.BODY_PART_SHIRT:
			colorsName = "shirt_colors";
			break;
		case LBAvatarPart.BODY_PART_BACKDROP:
			colorsName = "backdrop_colors";
			break;
		case LBAvatarPart.BODY_PART_CHEEKS:
			colorsName = "mouth_colors";
			break;
		case LBAvatarPart.BODY_PART_HAND:
			colorsName = "skin_colors";
			break;
		default:
			colorsName = null;
			break;
		}

		return colorsName;
	}

}
