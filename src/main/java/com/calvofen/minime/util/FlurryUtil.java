/*
 * Holds string keys for analytics events and their parameters, and maps a selectable body-part
 * code to the event key for choosing that part.
 */
package com.calvofen.minime.util;

import com.calvofen.minime.model.LBAvatarPart;

public class FlurryUtil {

	public static final String FLURRY_APIKEY = "FLURRY_API_KEY_PLACEHOLDER";
	public static final String HOME_START = "HOME_START";
	public static final String EDIT_AVATAR = "EDIT_AVATAR";

	public static final String FRONT_HAIR = "FRONT_HAIR";
	public static final String BACK_HAIR = "BACK_HAIR";
	public static final String EYES_TYPE = "EYES_TYPE";
	public static final String MOUTH_TYPE = "MOUTH_TYPE";
	public static final String SPECS_TYPE = "SPECS_TYPE";
	public static final String ACCESSORY = "ACCESSORY";
	public static final String SHIRT = "SHIRT";
	public static final String BACKDROP = "BACKDROP";
	
	public static final String FACE_SHAPE = "FACE_SHAPE";

	/**
	 * These keys are for saving and sharing actions and are kept separate from the per-part keys
	 * returned by getFlurryPartSelected.
	 */
	public static final String SAVE_AVATAR_PARAMS = "SAVE_AVATAR_PARAMS";
	public static final String SAVE_TO_CALVOFEN = "SAVE_TO_CALVOFEN";
	public static final String SAVE_TO_PHONE = "SAVE_TO_PHONE";
	public static final String SAVE_TO_CONTACTS = "SAVE_TO_CONTACTS";

	public static final String SHARE_WITH_FRIENDS = "SHARE_WITH_FRIENDS";
	public static final String SHARE_TO_FACEBOOK = "SHARE_TO_FACEBOOK";
	public static final String SHARE_TO_MIGME = "SHARE_TO_MIGME";

	/**
	 * Covers the nine codes 0 to 8 that LBAvatarPart.partsForSelection offers. The face code maps
	 * to FACE_SHAPE, a name not built like the others. Cheeks, hand, pants and any other code
	 * return null, so callers must handle a missing key.
	 */
	public static String getFlurryPartSelected(int bodyPart) {
		String flurryEvent = null;

		switch (bodyPart) {
		case LBAvatarPart.BODY_PART_HAIR_FRONT:
			flurryEvent = FRONT_HAIR;
			break;
		case LBAvatarPart.BODY_PART_HAIR_BACK:
			flurryEvent = BACK_HAIR;
			break;
		case LBAvatarPart.BODY_PART_EYES:
			flurryEvent = EYES_TYPE;
			break;
		case LBAvatarPart.BODY_PART_MOUTH:
			flurryEvent = MOUTH_TYPE;
			break;
		case LBAvatarPart.BODY_PART_SPECS:
			flurryEvent = SPECS_TYPE;
			break;
		case LBAvatarPart.BODY_PART_ACCESSORY:
			flurryEvent = ACCESSORY;
			break;
		case LBAvatarPart.BODY_PART_SHIRT:
			flurryEvent = SHIRT;
			break;
		case LBAvatarPart.BODY_PART_BACKDROP:
			flurryEvent = BACKDROP;
			break;
		case LBAvatarPart.BODY_PART_FACE:
			flurryEvent = FACE_SHAPE;
			break;
		}

		return flurryEvent;
	}

}
