/*
 * Loads every clicked link in the same WebView; returning true tells the WebView the click was
 * handled here.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the links of the news page inside the news screen, so back walks its page history. */
public class NewsWebViewClient extends WebViewClient
{
	/**
	 * The activity argument is neither kept nor used.
	 */
	public NewsWebViewClient(Activity activity) {}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		view.loadUrl(url);
		return true;
	}
}
