/*
 * Checks the model's scan of style images for a part. Style names and preview names must stay in
 * separate lists, and a page past the last must be empty. A part must not pick up another part's
 * images that merely share a word, and exactly nine parts are selectable. Also checks the
 * analytics event name of each selectable part, and null for the three parts that are not
 * selectable.
 */
package com.calvofen.minime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvofen.minime.model.LBAvatarPart;
import com.calvofen.minime.util.FlurryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AvatarPartTest {

	@Test
	public void scanKeepsStylesAndPreviewsApartAndPagesThem() {
		LBAvatarPart hairFront = new LBAvatarPart(LBAvatarPart.BODY_PART_HAIR_FRONT);
		// Sorted before comparing so the test does not depend on the scan's order.
		assertEquals(Arrays.asList("hair_front_001", "hair_front_002"), sorted(hairFront.getStylesImageNames(1)));
		assertEquals(Arrays.asList("hair_front_preview_001", "hair_front_preview_002"),
				sorted(hairFront.getStylePreviewImageNames(1)));
		// Page 2 lies past the last page for this part, so both lists are empty.
		assertTrue(hairFront.getStylesImageNames(2).isEmpty());
		assertTrue(hairFront.getStylePreviewImageNames(2).isEmpty());
		// hair_back's names hold "hair" too, but not hair_front's prefix
		assertEquals(Arrays.asList("hair_back_001", "hair_back_002"),
				sorted(new LBAvatarPart(LBAvatarPart.BODY_PART_HAIR_BACK).getStylesImageNames(1)));
		// PANTS has no style images, so its size is zero.
		assertEquals(0, new LBAvatarPart(LBAvatarPart.BODY_PART_PANTS).getSize(), 0);
		assertEquals(9, LBAvatarPart.partsForSelection().size());
	}

	@Test
	public void flurryEventOfEachPart() {
		String[] events = { FlurryUtil.FRONT_HAIR, FlurryUtil.BACK_HAIR, FlurryUtil.FACE_SHAPE,
				FlurryUtil.EYES_TYPE, FlurryUtil.MOUTH_TYPE, FlurryUtil.SPECS_TYPE, FlurryUtil.ACCESSORY,
				FlurryUtil.SHIRT, FlurryUtil.BACKDROP };
		for (LBAvatarPart part : LBAvatarPart.partsForSelection()) {
			// The events array is indexed by body-part number, so its order must follow the part
			// constants.
			assertEquals(events[part.getBodyPartInt()], FlurryUtil.getFlurryPartSelected(part.getBodyPartInt()));
		}
		assertNull(FlurryUtil.getFlurryPartSelected(LBAvatarPart.BODY_PART_CHEEKS));
		assertNull(FlurryUtil.getFlurryPartSelected(LBAvatarPart.BODY_PART_HAND));
		assertNull(FlurryUtil.getFlurryPartSelected(LBAvatarPart.BODY_PART_PANTS));
	}

	private static List<String> sorted(List<String> names) {
		List<String> copy = new ArrayList<String>(names);
		Collections.sort(copy);
		return copy;
	}
}
