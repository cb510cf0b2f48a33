/*
 * Shows localized help text under a localized title and, like the other screens, registers with
 * BicingManager as the current activity while resumed.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import es.raldalin.bicing.Analytics;
import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.LanguageManager;
import es.raldalin.bicing.R;

public class HelpActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);

		Analytics.getInstance().trackPageView("/help");

		LanguageManager languageManager = LanguageManager.getInstance();            

        TextView helpTopBar = (TextView)findViewById(R.id.listTopBar);

        // The title is set only when the help layout contains a listTopBar view; the help label
        // itself is always filled.
        if (helpTopBar != null) helpTopBar.setText(languageManager.getString(this, "help_title"));

        TextView helpText = (TextView)findViewById(R.id.helpLabel);
        helpText.setText(languageManager.getString(this, "help_text"));        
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
