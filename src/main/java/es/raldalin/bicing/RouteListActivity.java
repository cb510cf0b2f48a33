/*
 * Fills the route list screen from the route that BicingManager currently holds: origin and
 * destination labels, an optional start section, an optional end section, and the bicing section
 * with its street names and duration. The screen is built once in onCreate. When no route is set,
 * it shows only what the routelist layout defines. Like the app's other screens, it registers
 * itself as BicingManager's current activity while resumed, clears that on pause, and calls
 * restart when brought back from the stopped state. Analytics records the page view whether or not
 * a route exists.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class RouteListActivity extends Activity
{
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routelist);

        BicingManager manager = BicingManager.getInstance();
        Route route = manager.getRoute();

        // When getRoute returns null, none of the views below are touched, so the screen keeps the
        // text the routelist layout defines.
        if (route != null)
        {
            String origin_id = route.getOriginStationId();
            String destination_id = route.getDestinationStationId();

            Map<String, Station> stations = manager.getStationMap();

            Station origin_station = stations.get(origin_id);
            Station destination_station = stations.get(destination_id);
                        
            // From
            TextView from_text = (TextView)findViewById(R.id.fromText);
            TextView to_text = (TextView)findViewById(R.id.toText);
            
            // A marker takes priority over the station. If the origin has a marker, its title is
            // shown, or the localized unknown-origin string when that title is null. Only when
            // there is no marker is the origin station's name used.
            com.google.android.gms.maps.model.Marker marker = route.getOriginMarker();
            
            String markerTitle = marker != null ? marker.getTitle() : null;
            
            if (marker != null)
            {
            	if (markerTitle != null) from_text.setText(markerTitle);
            	else from_text.setText(LanguageManager.getInstance().getString(this, "routelist_unknownorigin"));            	
            }
            else from_text.setText(origin_station.getName());
            
            // To
            marker = route.getDestinationMarker();
            // markerTitle is recomputed for the destination marker, and the same three-way choice
            // as for the origin follows.
            markerTitle = marker != null ? marker.getTitle() : null;
            
            if (marker != null)
            {
            	if (markerTitle != null) to_text.setText(markerTitle);
            	else to_text.setText(LanguageManager.getInstance().getString(this, "routelist_unknowndestination")); 
            }
            else to_text.setText(destination_station.getName());
            
            // Section begin
            RouteSection section = route.getStartSection();
            
            ViewGroup layout = (ViewGroup)findViewById(R.id.sectionBeginLayout);
            
            // GONE rather than INVISIBLE, so a missing start section takes no space in the layout.
            layout.setVisibility(section != null ? View.VISIBLE : View.GONE);
            
            // The unit words are fetched once and shared by the three durations below. A count of
            // exactly 1 takes the singular: 1 gives "1 " plus routelist_minute, while 0 or 7 take
            // routelist_minutes.
            String minstr = LanguageManager.getInstance().getString(this, "routelist_minute");
            String minsstr = LanguageManager.getInstance().getString(this, "routelist_minutes");
            
            if (section != null)
            {
	            ((TextView)findViewById(R.id.sectionBeginStationText)).setText(origin_station.getName());
	            
	            TextView txt = (TextView)findViewById(R.id.sectionBeginTimeText);
	            int minutes = section.getMinutes();
	            txt.setText(String.format("%d %s", minutes, minutes == 1 ? minstr : minsstr));
            }
            
            // Section end            
            section = route.getEndSection();
            
            layout = (ViewGroup)findViewById(R.id.sectionEndLayout);
            
            layout.setVisibility(section != null ? View.VISIBLE : View.GONE);
            
            if (section != null)
            {
	            ((TextView)findViewById(R.id.sectionEndStationText)).setText(destination_station.getName());
	            
	            TextView txt = (TextView)findViewById(R.id.sectionEndTimeText);
	            int minutes = section.getMinutes();
	            txt.setText(String.format("%d %s", minutes, minutes == 1 ? minstr : minsstr));
	            
            }
            
            // Bicing route
            section = route.getBicingSection();
            
            ViewGroup sectionLayout = (ViewGroup)findViewById(R.id.bicingStreetsLayout);
            
            ArrayList<String> streets = section.getStreets();
            
            // One street row is appended per street, in list order; an empty street list adds no
            // rows.
            for (int i = 0; i < streets.size(); i++)
            {
                // Inflating with a null parent means the layout_ attributes of
                // routelist_streetitem are not applied, and addView then gives the row the
                // container's default layout parameters.
                TextView txt = (TextView)LayoutInflater.from(this).inflate(R.layout.routelist_streetitem, null);
                txt.setText(streets.get(i));
                sectionLayout.addView(txt);
            }
            
            TextView txt = (TextView)findViewById(R.id.sectionBicingTimeText);
            int minutes = section.getMinutes();
            txt.setText(String.format("%d %s", minutes, minutes == 1 ? minstr : minsstr));            
        }
        
        Analytics.getInstance().trackPageView("/routelist");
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
