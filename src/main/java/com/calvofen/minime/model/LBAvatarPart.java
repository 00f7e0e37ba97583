/*
 * Describes one selectable avatar body part by its integer code and collects the raw resource
 * names that hold its styles. The constructor scans the generated raw resource class by reflection
 * and keeps names made of the part's prefix plus a three-digit number, with a separate list for
 * preview images. The paging getters then cut those lists into pages of eight. Static helpers map
 * a code to its raw-name prefix and to its selector drawable.
 */
package com.calvofen.minime.model;

import com.calvofen.minime.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LBAvatarPart {

	// Body parts
	public final static int BODY_PART_HAIR_FRONT = 0;
	public final static int BODY_PART_HAIR_BACK = 1;
	public final static int BODY_PART_FACE = 2;
	public final static int BODY_PART_EYES = 3;
	public final static int BODY_PART_MOUTH = 4;
	public final static int BODY_PART_SPECS = 5;
	public final static int BODY_PART_ACCESSORY = 6;
	public final static int BODY_PART_SHIRT = 7;
	public final static int BODY_PART_BACKDROP = 8;
	public final static int BODY_PART_CHEEKS = 9;
	public final static int BODY_PART_HAND = 10;
	public final static int BODY_PART_PANTS = 11;

	/**
	 * Equals the number of codes, 0 to 11, defined above.
	 */
	public final static int BODY_PART_TOTAL_COUNT = 12;

	/**
	 * Filled once by the constructor, and each name in it ends in exactly three digits after the
	 * part prefix, such as _007.
	 */
	private List<String> styleImageNames = new ArrayList<String>();
	private List<String> stylePreviewImageNames = new ArrayList<String>();

	private int mBodyPartInt;

	/**
	 * Builds the parts offered for selection, which are codes 0 to 8 in order, leaving out cheeks,
	 * hand and pants. Each construction repeats the reflection scan.
	 */
	public static List<LBAvatarPart> partsForSelection() {
		List<LBAvatarPart> parts = new ArrayList<LBAvatarPart>();
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_HAIR_FRONT));
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_HAIR_BACK));
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_FACE));
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_EYES));
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_MOUTH));
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_SPECS));
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_ACCESSORY));
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_SHIRT));
		parts.add(new LBAvatarPart(LBAvatarPart.BODY_PART_BACKDROP));
		return parts;
	}
	
	/**
	 * Cheeks, hand, pants and unknown codes keep the hair-front drawable as the default.
	 */
	public static int getDrawableResourceIdFromBodyPart(int bodyPart) {
		int drawableResId = R.drawable.select_hair_front; // default

		switch (bodyPart) {
		case LBAvatarPart.BODY_PART_HAIR_FRONT:
			drawableResId = R.drawable.select_hair_front;
			break;
		case LBAvatarPart.BODY_PART_HAIR_BACK:
			drawableResId = R.drawable.select_hair_back;
			break;
		case LBAvatarPart.BODY_PART_FACE:
			drawableResId = R.drawable.select_face;
			break;
		case LBAvatarPart.BODY_PART_EYES:
			drawableResId = R.drawable.select_eye;
			break;
		case LBAvatarPart.BODY_PART_MOUTH:
			drawableResId = R.drawable.select_mouth;
			break;
		case LBAvatarPart.BODY_PART_SPECS:
			drawableResId = R.drawable.select_specs;
			break;
		case LBAvatarPart.BODY_PART_ACCESSORY:
			drawableResId = R.drawable.select_accessories;
			break;
		case LBAvatarPart.BODY_PART_SHIRT:
			drawableResId = R.drawable.select_shirt;
			break;
		case LBAvatarPart.BODY_PART_BACKDROP:
			drawableResId = R.drawable.select_backdrop;
			break;
		}

		return drawableResId;
	}

	public LBAvatarPart(int bodyPartInt) {
		mBodyPartInt = bodyPartInt;

		// For eyes the patterns are eyes_[0-9]{3} and eyes_preview_[0-9]{3}. Because matches()
		// needs the whole name to fit, eyes_preview_003 lands only in the preview list and
		// eyes_003 only in the style list.
		String pattern = getSvgPartNameWithBodyPart(bodyPartInt) + "_[0-9]{3}";
		String patternPreview = getSvgPartNameWithBodyPart(bodyPartInt)
				+ "_preview_[0-9]{3}";

		// Reflection returns fields in no guaranteed order, so list order follows what getFields
		// yields rather than the numeric suffix.
		Field[] fields = R.raw.class.getFields();
		for (int count = 0; count < fields.length; count++) {
			String svgImageName = fields[count].getName();
			if (svgImageName.matches(pattern)) {
				styleImageNames.add(svgImageName);
			}

			if (svgImageName.matches(patternPreview)) {
				stylePreviewImageNames.add(svgImageName);
			}

		}
	}

	public int getBodyPartInt() {
		return mBodyPartInt;
	}

	public int getDrawableResourceId() {
		return getDrawableResourceIdFromBodyPart(mBodyPartInt);
	}

	/**
	 * Returns the style count as a double. The list is assigned at declaration and never
	 * reassigned, so the null branch is not reached.
	 */
	public double getSize() {
		if (styleImageNames != null) {
			return styleImageNames.size();
		}
		return 0;
	}

	public List<String> getStyles() {
		return styleImageNames;
	}
	
	
	/**
	 * Pages count from 1 with eight names each. With 19 styles, page 3 gives start 16 and end 24,
	 * clamped to 19, so it returns three names. A page past the end returns an empty list.
	 */
	public List<String> getStylesImageNames(int page) {
		List<String> styles = new ArrayList<String>();
		int itemsPerPage = 8;
		int startIndex = (page - 1) * itemsPerPage;
		int endIndex = page * itemsPerPage;
		
		if (styleImageNames.size() <  endIndex){
			endIndex = styleImageNames.size();
		}
		
		for (int count = startIndex; count < endIndex; count++) {
			styles.add(styleImageNames.get(count));
		}
		
		return styles;
		
	}

	/**
	 * Uses the same paging as getStylesImageNames, applied to the preview names.
	 */
	public List<String> getStylePreviewImageNames(int page) {
		List<String> styles = new ArrayList<String>();
		int itemsPerPage = 8;
		int startIndex = (page - 1) * itemsPerPage;
		int endIndex = page * itemsPerPage;
		
		if (stylePreviewImageNames.size() <  endIndex){
			endIndex = stylePreviewImageNames.size();
		}
		
		for (int count = startIndex; count < endIndex; count++) {
			styles.add(stylePreviewImageNames.get(count));
		}
		
		return styles;
		
	}

	/**
	 * Gives the raw-name prefix used by the constructor's patterns. Cheeks, hand and pants use a
	 * basic_ prefix, and an unknown code gives null.
	 */
	public static String getSvgPartNameWithBodyPart(int bodyPart) {
		String partName = null;

		switch (bodyPart) {
		case BODY_PART_HAIR_FRONT:
			partName = "hair_front";
			break;
		case BODY_PART_HAIR_BACK:
			partName = "hair_back";
			break;
		case BODY_PART_FACE:
			partName = "face";
			break;
		case BODY_PART_EYES:
			partName = "eyes";
			break;
		case BODY_PART_MOUTH:
			partName = "mouth";
			break;
		case BODY_PART_SPECS:
			partName = "specs";
			break;
		case BODY_PART_ACCESSORY:
			partName = "accessory";
			break;
		case BODY_PART_SHIRT:
			partName = "shirt";
			break;
		case BODY_PART_BACKDROP:
			partName = "backdrop";
			break;
		case BODY_PART_CHEEKS:
			partName = "basic_cheeks";
			break;
		case BODY_PART_HAND:
			partName = "basic_hand";
			break;
		case BODY_PART_PANTS:
			partName = "basic_pants";
			break;
		}

		return partName;
	}

}
