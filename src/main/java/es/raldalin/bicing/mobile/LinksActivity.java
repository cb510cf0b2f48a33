/*
 * Screen of external links. Each handler reads a URL from string resources, opens it with
 * ACTION_VIEW in whatever app handles it, then logs a page view under "/links/". The title bar is
 * localized through LanguageManager; the URLs are not.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import es.raldalin.bicing.Analytics;
import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.R;

public class LinksActivity extends Activity
{
	private void openLink(String url)
    {
    	// The URL is parsed exactly as stored, so each links_url resource needs its full scheme
    	// for a browser to handle the intent.
    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void onClickAjuntament(View view)
    {
    	// The page view is tracked after startActivity returns, so it is logged only when starting
    	// the link did not throw. Resource indices do not follow method order: Bicing uses
    	// links_url0, this button links_url1, Tmb 2, Fgc 3, Renfe 4, Meteo 5.
    	openLink(getString(R.string.links_url1));
    	Analytics.getInstance().trackPageView("/links/bcn");
    }

    public void onClickBicing(View view)
    {
    	openLink(getString(R.string.links_url0));
    	Analytics.getInstance().trackPageView("/links/bicing");
    }

    public void onClickFgc(View view)
    {
    	openLink(getString(R.string.links_url3));
    	Analytics.getInstance().trackPageView("/links/fgc");
    }

    public void onClickMeteo(View view)
    {
    	openLink(getString(R.string.links_url5));
    	Analytics.getInstance().trackPageView("/links/meteo");
    }

    public void onClickRenfe(View view)
    {
    	openLink(getString(R.string.links_url4));
    	Analytics.getInstance().trackPageView("/links/renfe");
    }

    public void onClickTmb(View view)
    {
    	openLink(getString(R.string.links_url2));
    	Analytics.getInstance().trackPageView("/links/tmb");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.links);

        Analytics.getInstance().trackPageView("/links");

        LanguageManager languageManager = LanguageManager.getInstance();            

        TextView linksTopBar = (TextView)findViewById(R.id.listTopBar);
        linksTopBar.setText(languageManager.getString(this, "links_title"));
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
