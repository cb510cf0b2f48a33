/*
 * WebView client for NewsActivity that loads every tapped link in the same WebView and reports
 * load errors with the generic error dialog.
 */
package es.raldalin.bicing.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.raldalin.bicing.data.ErrorHandler;

/**
 * Keeps the news links inside the news screen; a page that fails to load shows the error.
 */
final class NewsWebViewClient extends WebViewClient {
	private final NewsActivity activity;

	NewsWebViewClient(NewsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true after loadUrl marks the load as handled here, so no other app opens the
		// link.
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// No dialog once the activity is finishing.
		if (!activity.isFinishing()) {
			ErrorHandler.showGenericError(activity);
		}
	}
}
