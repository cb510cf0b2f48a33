/*
 * Info screen with localized labels, two call buttons that open the phone dialer with a fixed
 * number, and buttons leading to the links and news screens. Each call click is logged as an
 * "infobicing" analytics event with action "call" and a label naming the line.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import es.raldalin.bicing.Analytics;
import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.R;

public class InfoBicingActivity extends Activity
{
    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still confirms the
     * call. If no app handles the intent, the exception is caught and the click does nothing.
     */
    private void dialNumber(String number)
    {
    	try
    	{
	    	Intent intent = new Intent(Intent.ACTION_DIAL);
	    	// The number is appended after "tel:" without escaping, so it has to consist of
	    	// characters valid in a tel URI, as the digit-only numbers here do.
	    	intent.setData(Uri.parse("tel:"+number));
	    	startActivity(intent);
    	}    	
    	catch (ActivityNotFoundException ex) { }
    }

    public void onClickCallInfo(View view)
    {
    	// The event is sent before dialing, so it is recorded even when no dialer app is present.
    	Analytics.getInstance().trackEvent("infobicing", "call", "information");
    	dialNumber("555010001");
    }

    public void onClickCallSupport(View view)
    {
    	Analytics.getInstance().trackEvent("infobicing", "call", "support");
    	dialNumber("555010002");
    }

    public void onClickLinks(View view)
    {
        Intent intent = new Intent(this, LinksActivity.class);
        startActivity(intent);
    }

    public void onClickNews(View view)
    {
        Intent intent = new Intent(this, NewsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);

        Analytics.getInstance().trackPageView("/infobicing");

        // Every label here comes from LanguageManager keys. The shown numbers come from info_row2
        // and info_row4, not from the strings passed to dialNumber, so changing a number means
        // updating both.
        LanguageManager languageManager = LanguageManager.getInstance();            

        TextView infoTopBar = (TextView)findViewById(R.id.listTopBar);
        infoTopBar.setText(languageManager.getString(this, "info_title"));

        TextView descriptionLabel = (TextView)findViewById(R.id.descriptionLabel);
        descriptionLabel.setText(languageManager.getString(this, "info_head"));

        TextView infoDescriptionLabel = (TextView)findViewById(R.id.infoDescription);
        infoDescriptionLabel.setText(languageManager.getString(this, "info_row1"));

        TextView infoNumberLabel = (TextView)findViewById(R.id.infoNumber);
        infoNumberLabel.setText(languageManager.getString(this, "info_row2"));

        TextView supportDescriptionLabel = (TextView)findViewById(R.id.supportDescription);
        supportDescriptionLabel.setText(languageManager.getString(this, "info_row3"));

        TextView supportNumberLabel = (TextView)findViewById(R.id.supportNumber);
        supportNumberLabel.setText(languageManager.getString(this, "info_row4"));

        Button newsButton = (Button)findViewById(R.id.newsButton);
        newsButton.setText(languageManager.getString(this, "info_news"));        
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
