/*
 * Builds an avatar editor as a stack of ImageView layers, one per selectable part, indexed by the
 * part's body-part number. onCreate gives each layer the part's first style, adds a button per
 * part to the part bar, then stacks the layers in LAYER_ORDER. Choosing a part fills the style
 * grid and colour bar with listeners that write into the shared styles and colors arrays and
 * redraw only that part's layer through drawLayer. Saving stores a snapshot of the stacked layers
 * in the application, and the save screen's result decides whether the editor closes.
 */
package com.calvofen.minime;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.larvalabs.svgandroid.SVGBuilder;
import com.calvofen.minime.adapter.StyleAdapter;
import com.calvofen.minime.helper.LBColorHelper;
import com.calvofen.minime.model.LBAvatarPart;
import com.calvofen.minime.util.FlurryUtil;
import com.calvofen.minime.util.LBLog;
import com.calvofen.minime.util.LBUtil;

/**
 * The avatar editor: one layer per part, a bar to choose a part, its styles and its colours, and a
 * save button that opens the save screen with the drawn avatar.
 */
public class EditAvatarActivity extends LBActivity {
	private static final String TAG = "EditAvatarActivity";
	// Request code to receive when the user leaves the save screen.
	private static final int REQUEST_CODE_SAVE_AVATAR = 1001;
	// The layers are stacked in this order, from the back.
	private static final int[] LAYER_ORDER = { LBAvatarPart.BODY_PART_BACKDROP,
			LBAvatarPart.BODY_PART_HAIR_BACK, LBAvatarPart.BODY_PART_SHIRT,
			LBAvatarPart.BODY_PART_FACE, LBAvatarPart.BODY_PART_EYES,
			LBAvatarPart.BODY_PART_MOUTH, LBAvatarPart.BODY_PART_SPECS,
			LBAvatarPart.BODY_PART_HAIR_FRONT, LBAvatarPart.BODY_PART_ACCESSORY };

	private FrameLayout avatar;
	private GridView styleGrid;
	private LinearLayout colorBar;
	/**
	 * All three arrays are indexed by body-part number and sized for every part, so slots of parts
	 * that are never selectable stay null.
	 */
	private ImageView[] layers = new ImageView[LBAvatarPart.BODY_PART_TOTAL_COUNT];
	private String[] styles = new String[LBAvatarPart.BODY_PART_TOTAL_COUNT];
	/**
	 * A null entry means the layer is drawn with no colour filter, which is the state of every
	 * part until one of its swatches is tapped.
	 */
	private Integer[] colors = new Integer[LBAvatarPart.BODY_PART_TOTAL_COUNT];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_avatar);

		avatar = (FrameLayout) findViewById(R.id.avatar);
		styleGrid = (GridView) findViewById(R.id.style_grid);
		colorBar = (LinearLayout) findViewById(R.id.color_bar);
		LinearLayout partBar = (LinearLayout) findViewById(R.id.part_bar);

		// Each pass must set both the layer and the style before drawLayer, since drawLayer reads
		// styles[bodyPart] and writes into layers[bodyPart].
		for (final LBAvatarPart part : LBAvatarPart.partsForSelection()) {
			int bodyPart = part.getBodyPartInt();
			layers[bodyPart] = new ImageView(this);
			// render the SVG picture drawable with a software layer
			layers[bodyPart].setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// The first style is the default, so a selectable part's style list must not be empty
			// or get(0) throws.
			styles[bodyPart] = part.getStyles().get(0);
			drawLayer(bodyPart);

			ImageView partButton = new ImageView(this);
			partButton.setImageResource(part.getDrawableResourceId());
			partButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPart(part);
				}
			});
			// Width 0 with weight 1 splits the bar evenly among the part buttons.
			partBar.addView(partButton, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		// Layers are added only after the loop so their z-order follows LAYER_ORDER rather than
		// the selection order; later children draw over earlier ones, so the backdrop sits at the
		// back and the accessory in front.
		for (int bodyPart : LAYER_ORDER) {
			avatar.addView(layers[bodyPart]);
		}
	}

	/** Shows the styles and colours of a part. */
	private void selectPart(LBAvatarPart part) {
		final int bodyPart = part.getBodyPartInt();
		FlurryAgent.logEvent(FlurryUtil.getFlurryPartSelected(bodyPart));

		final StyleAdapter adapter = new StyleAdapter(this, 1, part);
		styleGrid.setAdapter(adapter);
		// The listener is replaced on every selection and captures this part's bodyPart, so a grid
		// tap always edits the part whose styles are on show.
		styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				styles[bodyPart] = (String) adapter.getItem(position);
				drawLayer(bodyPart);
			}
		});

		// The previous part's swatches are cleared before the new palette is added.
		colorBar.removeAllViews();
		// Each swatch captures its own colour; tapping it stores that colour for the part and
		// redraws only that layer.
		for (final int color : LBColorHelper.getColorsFromResources(this, bodyPart)) {
			View swatch = new View(this);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					colors[bodyPart] = color;
					drawLayer(bodyPart);
				}
			});
			colorBar.addView(swatch, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}

	/** Draws a part's style on its layer, in its chosen colour if it has one. */
	private void drawLayer(int bodyPart) {
		// The style name is looked up as a raw resource of this package; getIdentifier returns 0
		// when no resource has that name.
		int resourceId = getResources().getIdentifier(styles[bodyPart], "raw", getPackageName());
		SVGBuilder builder = new SVGBuilder().readFromResource(getResources(), resourceId);
		if (colors[bodyPart] != null) {
			// SRC_IN keeps the drawing's alpha and replaces its colour, so every painted pixel of
			// the layer takes the chosen colour.
			builder.setColorFilter(new PorterDuffColorFilter(colors[bodyPart], PorterDuff.Mode.SRC_IN));
		}
		layers[bodyPart].setImageDrawable(builder.build().getDrawable());
	}

	/** Public method to handle click on the save button. */
	public void onClickHandler(View view) {
		LBLog.v(TAG, "button save");
		// The bitmap is taken from the whole FrameLayout, so it holds all layers as drawn, and it
		// is stored before the save screen starts so that screen can read it from mApp.
		mApp.setSavedAvatar(LBUtil.getBitmapFromView(avatar));
		startActivityForResult(new Intent(this, SaveAvatarActivity.class), REQUEST_CODE_SAVE_AVATAR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The save screen returns RESULT_OK when the user confirmed to exit editing.
		if (requestCode == REQUEST_CODE_SAVE_AVATAR && resultCode == RESULT_OK) {
			finish();
		}
	}
}
