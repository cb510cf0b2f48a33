/*
 * Shows a help screen with a localized title, a help text rendered as HTML, and an underlined
 * heading above a route colour legend. Each square character in the legend message is wrapped in a
 * font tag whose colour comes from routeColors in order. Newlines then become <br /> so the
 * rendered text keeps its line breaks.
 */
package es.raldalin.bicing.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

public class InfoViaBicingActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.infoviabicing);
	    
	    AnalyticsTracker.getInstance().trackScreen("/viabicing_help");
	    
	    // Top bar title
		LocalizedStrings ls = LocalizedStrings.getInstance();
		
		TextView titleView = (TextView)findViewById(R.id.listTopBar);
		if(titleView!=null) titleView.setText(ls.get(this, "viabicinghelp_title"));
	    
	    // Help message	    
	    String html = ls.get(this, "viabicinghelp_text");
	    // Html.fromHtml collapses plain newlines, so they are turned into <br /> tags first.
	    Spanned htmlSpanned = Html.fromHtml(html.replaceAll("(\r\n|\n)", "<br />"));

        TextView helpLabelTextView = (TextView)findViewById(R.id.helpLabel);
        helpLabelTextView.setText(htmlSpanned);
		
        //color label
		ls = LocalizedStrings.getInstance();
		TextView routelistLabelTextView = (TextView)findViewById(R.id.routelistTitleLabel);
		routelistLabelTextView.setText(ls.get(this, "routelist_routecolors_title")+"\n");
		routelistLabelTextView.setPaintFlags(routelistLabelTextView.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
		
		//color routes
		final String[] routeColors = new String[]{"#9c9c9b","#00ff00", "#db1a3e"};
		String message = ls.get(this, "routelist_routecolors_message");
		TextView textLabelTextView = (TextView)findViewById(R.id.routelistMessageLabel);
		int pos=message.indexOf("■",0);
	    int start=0;
	    int colorIndex=0;

	    // Sustituir cada ■ por uno con el color de su ruta
	    while(pos>=start){
	    	String stringColor="<font color='"+routeColors[colorIndex]+"'>■</font>";
	    	message = message.substring(0, pos) +stringColor+ message.substring(pos+1);
	    	// Moving start past the inserted tag stops the next search from finding the square
	    	// inside that tag. indexOf returns -1 when no square remains, which ends the loop.
	    	start = pos + stringColor.length();
	    	pos=message.indexOf("■",start);
	    	colorIndex++;
		}
	    
	    //remove \n
	    message=message.replaceAll("(\r\n|\n)", "<br />");
	    Spanned s = Html.fromHtml(message);
	    textLabelTextView.setText(s);
    }
}
