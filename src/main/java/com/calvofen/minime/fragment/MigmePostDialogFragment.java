/*
 * Shows a modal post composer over the host activity, with the saved avatar image, a message field
 * prefilled with a default share text, a remaining-characters counter, and a post button that
 * hands the typed text to the host's uploadAvatarToMigme. The panel starts at a fixed share of the
 * screen and grows to full height when the field is tapped. It shrinks back when the keyboard's
 * back key is pressed, and isKeyboardShown tracks which state is current. The host must be both an
 * LBActivity and a SaveAvatarActivity, or the casts here throw.
 */
package com.calvofen.minime.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvofen.minime.LBActivity;
import com.calvofen.minime.R;
import com.calvofen.minime.SaveAvatarActivity;
import com.calvofen.minime.custom.LBComposerEditText;

public class MigmePostDialogFragment extends DialogFragment {

	/**
	 * Set to true by growMainLayout and to false by shrinkMainLayout; the touch listener checks it
	 * so that only the first tap grows the panel.
	 */
	private boolean isKeyboardShown;
	private RelativeLayout mainLayout;
	private LBComposerEditText postMigmeEditText;
	private ImageButton postToMigmeButton;
	private ImageView migmeImageView;
	private TextView wordCountTextView;
	/**
	 * Used as a character budget. The counter shows 300 minus the text length, for example 288 for
	 * a 12-character message, and goes below zero past 300 characters.
	 */
	final static int MAX_WORD_COUNT = 300;

	public static MigmePostDialogFragment newInstance() {
		MigmePostDialogFragment fragment = new MigmePostDialogFragment();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(getActivity(), R.style.MigmeDialogTheme);
		dialog.setContentView(R.layout.fragment_migme_post_dialog);
		// Touches outside the panel leave the dialog open.
		dialog.setCanceledOnTouchOutside(false);

		mainLayout = ((RelativeLayout) dialog.findViewById(R.id.main_layout));
		postMigmeEditText = (LBComposerEditText) dialog.findViewById(R.id.post_migme_edit_text);
		postToMigmeButton = (ImageButton) dialog.findViewById(R.id.postToMigmeButton);
		migmeImageView = (ImageView) dialog.findViewById(R.id.migmeImageView);
		wordCountTextView = (TextView) dialog.findViewById(R.id.wordCountTextView);

		// get saved avatar
		migmeImageView.setImageBitmap(((LBActivity) getActivity()).mApp.getSavedAvatar());
		// set default layout and default edit text state
		shrinkMainLayout();
		setupListeners();

		// The text is set after setupListeners so that both the counter and the button state are
		// computed for the default text.
		postMigmeEditText.setText(R.string.share_to_friend_message);

		postToMigmeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				((SaveAvatarActivity) getActivity()).uploadAvatarToMigme(postMigmeEditText.getText().toString());
			}

		});

		return dialog;
	}

	private void logFlurryEvent() {
	}

	@SuppressWarnings("deprecation")
	private void shrinkMainLayout() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int x = size.x;
		int y = size.y;

		// The cast assumes mainLayout sits in a FrameLayout. On a 1080x1920 display this gives a
		// panel 864 wide by 1344 high.
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		param.height = (int) (y * 0.7);
		param.width = (int) (x * 0.8);

		mainLayout.setLayoutParams(param);
		isKeyboardShown = false;
		postMigmeEditText.clearFocus();
	}

	private void growMainLayout() {
		FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
		// Only the height changes; the width stays at the 80 percent set by shrinkMainLayout.
		param.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		mainLayout.setLayoutParams(param);
		isKeyboardShown = true;
	}

	private void setupListeners() {
		postMigmeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				wordCountTextView.setText(String.valueOf(MAX_WORD_COUNT - s.length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable e) {
				// An empty message dims the button and stops clicks; typing any character restores
				// both.
				if (e.length() == 0) {
					postToMigmeButton.setAlpha(0.3f);
					postToMigmeButton.setClickable(false);

				} else {
					postToMigmeButton.setAlpha(1.0f);
					postToMigmeButton.setClickable(true);
				}

			}
		});

		postMigmeEditText.setOnKeyboardBackPressedListener(new LBComposerEditText.OnKeyboardBackPressedListener() {

			@Override
			public void OnKeyboardBackPressed() {
				shrinkMainLayout();
			}
		});

		postMigmeEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (MotionEvent.ACTION_UP == e.getAction()) {
					if (!isKeyboardShown) {

						// if the keyboard is not shown yet, grow the layout
						growMainLayout();
					}
				}

				// Returning false lets the field still process the touch, so the cursor and
				// keyboard work normally.
				return false;
			}

		});

	}
}
