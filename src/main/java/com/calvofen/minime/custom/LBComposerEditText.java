/*
 * Watches keys before the input method gets them and reports a released back key to an optional
 * listener. The key is then passed on to EditText as usual, so the keyboard still closes.
 */
package com.calvofen.minime.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when back closes the soft keyboard.
 */
public class LBComposerEditText extends EditText {

	private OnKeyboardBackPressedListener mListener;

	public LBComposerEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardBackPressedListener(OnKeyboardBackPressedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_UP counts, so one back press fires the listener once rather than on both
		// down and up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mListener != null) {
			mListener.OnKeyboardBackPressed();
		}
		return super.onKeyPreIme(keyCode, event);
	}

	public interface OnKeyboardBackPressedListener {
		void OnKeyboardBackPressed();
	}
}
