/*
 * Loads the given URL in a JavaScript-enabled WebView and checks every navigation. The first URL
 * that starts with MIGSession.REDIRECT_URI ends the dialog: its query parameters are copied into a
 * Bundle, the dialog is dismissed, and the listener receives the values with a null error.
 */
package com.calvofen.minime.migme;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows migme's login page in a WebView. When the page redirects to MIGSession.REDIRECT_URI, the
 * dialog closes and hands the redirect's query values to its listener.
 */
public class MIGWebDialog extends Dialog {

	private String mUrl;
	private OnCompleteListener mListener;

	public MIGWebDialog(Context context, String url, OnCompleteListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A plain prefix test, so any URL beginning with the redirect address counts;
				// other pages load normally.
				if (!url.startsWith(MIGSession.REDIRECT_URI)) {
					return false;
				}
				Uri uri = Uri.parse(url);
				Bundle values = new Bundle();
				for (String name : uri.getQueryParameterNames()) {
					values.putString(name, uri.getQueryParameter(name));
				}
				dismiss();
				mListener.onComplete(values, null);
				// Returning true stops the WebView from loading the redirect address itself.
				return true;
			}
		});
		webView.loadUrl(mUrl);
		setContentView(webView);
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, Exception error);
	}
}
