/*
 * Shows a news website in a WebView with JavaScript and zoom enabled, plus a localized title and a
 * button back to the main menu. The back key steps through the web view's history before leaving
 * the screen.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import es.raldalin.bicing.Analytics;
import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.R;

public class NewsActivity extends Activity
{
	private WebView webView;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed only while the web view has history to return to. On the first page it
		// falls through to the default handling, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void onClickBackToMainMenu(View view)
	{
		Intent intent = new Intent(this, BicingActivity.class);
		// CLEAR_TOP finishes the activities above an existing BicingActivity in the task and
		// brings it to the front instead of stacking a new menu. The slide animation is set right
		// after startActivity, where overridePendingTransition takes effect.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news);

		webView = (WebView)findViewById(R.id.webview);

		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// Wide viewport with overview mode lays the page out at its own width, then zooms out so
		// it fits the screen.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webView.setWebViewClient(new NewsWebViewClient(this));
		webView.loadUrl("http://www.bikeshare.example");

		Analytics.getInstance().trackPageView("/news");

		LanguageManager languageManager = LanguageManager.getInstance();            

		TextView newsTopBar = (TextView)findViewById(R.id.listTitle);
		newsTopBar.setText(languageManager.getString(this, "news_title"));        
	}

	@Override
	public void onPause()
	{
		super.onPause();
		BicingManager.getInstance().setCurrentActivity(null);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		BicingManager.getInstance().restart();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		BicingManager.getInstance().setCurrentActivity(this);    	
	}
}
