/*
 * Shows the bicing.cat website in a WebView, in the language LocalizedStrings reports, with
 * JavaScript and zoom enabled and a NewsWebViewClient handling page events. The back key first
 * steps back through the web page history and only leaves the screen once there is nothing to go
 * back to. The activity is registered with BicingSession from onResume until onPause.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

public class NewsActivity extends Activity
{
    /**
     * Kept as a field because onKeyDown needs the same WebView to check and walk its history.
     */
    private WebView webView;

    public void onClickBackToMainMenu( View v )
    {
        Intent intent = new Intent( this, BicingActivity.class );
        // CLEAR_TOP closes any activities above an existing BicingActivity in the task instead of
        // stacking a new menu on top of this screen.
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity( intent );
        overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out );
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.news );

        webView = (WebView) findViewById( R.id.webview );

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled( true );
        settings.setSupportZoom( true );
        // Overview mode with a wide viewport loads the page zoomed out to fit its full width on
        // screen.
        settings.setLoadWithOverviewMode( true );
        settings.setUseWideViewPort( true );

        webView.setWebViewClient( new NewsWebViewClient( this ) );

        String language = LocalizedStrings.getInstance().getLanguage();
        // The language code fills the single path segment of the site address.
        String url = String.format( "https://www.bicing.cat/%s/", language );
        webView.loadUrl( url );

        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        analytics.trackScreen( "/news" );

        final LocalizedStrings locStrings = LocalizedStrings.getInstance();

        TextView titleText = (TextView) findViewById( R.id.listTitle );
        titleText.setText( locStrings.get( this, "news_title" ) );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        if ( keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() )
        {
            // When the user presses the back button we go back through the webpage history.
            webView.goBack();
            return true;
        }

        return super.onKeyDown( keyCode, event );
    }

    @Override
    public void onPause()
    {
        super.onPause();

        BicingSession.getInstance().setActivity(null);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        BicingSession.getInstance().setActivity( this );
    }
}
