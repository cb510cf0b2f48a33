/*
 * Shows a help screen with a localized title and a localized help text whose newlines are turned
 * into <br /> tags before rendering as HTML, so the line breaks survive Html.fromHtml.
 */
package es.raldalin.bicing.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

public class InfoViuBicingActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.infoviubicing);
	    
	    AnalyticsTracker.getInstance().trackScreen("/game_help");
	    
	    // Top bar title
		LocalizedStrings ls = LocalizedStrings.getInstance();
		
		TextView titleView = (TextView)findViewById(R.id.listTopBar);
		 // The title is set only when the layout contains that view.
		 if(titleView!=null) titleView.setText(ls.get(this, "viubicinghelp_title"));
	    
	    // Help message	    
	    String html = ls.get(this, "viubicinghelp_text");
	    Spanned htmlSpanned = Html.fromHtml(html.replaceAll("(\r\n|\n)", "<br />"));

        TextView helpLabelTextView = (TextView)findViewById(R.id.helpLabel);
        helpLabelTextView.setText(htmlSpanned);
	    
    }
}
