/*
 * Builds a read-only summary of the route held by BicingSession: localized headings, a color
 * legend, origin and destination names, total time, and for each leg its streets and minutes.
 * Everything is filled once in onCreate; if the session has no route, only the headings and legend
 * appear. The begin and end sections are hidden when their legs are null, while the bicing leg is
 * always read when a route exists. The activity is registered with BicingSession between onResume
 * and onPause, and onRestart refreshes the session without rebuilding these views.
 */
package es.raldalin.bicing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.model.Route;
import es.raldalin.bicing.model.RouteLeg;
import es.raldalin.bicing.model.Station;
import es.raldalin.bicing.utils.AnalyticsTracker;
import es.raldalin.bicing.utils.LocalizedStrings;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RouteListActivity extends Activity
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.routelist );

        final LocalizedStrings locStrings = LocalizedStrings.getInstance();

        TextView titleText = (TextView) findViewById( R.id.headerTextView );
        titleText.setText( locStrings.get( this, "routelist_title" ) );

        TextView routeFrom = (TextView) findViewById( R.id.fromTitleText );
        routeFrom.setText( locStrings.get( this, "routelist_from" ) );

        TextView routeTo = (TextView) findViewById( R.id.toTitleText );
        routeTo.setText( locStrings.get( this, "routelist_to" ) );

        TextView beginTitleText = (TextView) findViewById( R.id.beginTitleText );
        beginTitleText.setText( locStrings.get( this, "routelist_begintext" ) );

        TextView bicingTitleText = (TextView) findViewById( R.id.bicingTitleText );
        bicingTitleText.setText( locStrings.get( this, "routelist_bicingtext" ) );

        TextView endTitleText = (TextView) findViewById( R.id.endTitleText );
        endTitleText.setText( locStrings.get( this, "routelist_endtext" ) );

        // Colors label
        TextView routeListTitleLabel = (TextView) findViewById( R.id.routelistTitleLabel );
        // The appended newline leaves an empty line under the legend title.
        routeListTitleLabel.setText( locStrings.get( this, "routelist_routecolors_title" ) + "\n" );

        // Colors messages
        final String[] arrayColors = {
                "#9c9c9b", "#00ff00", "#db1a3e"
        };

        int squareIndex = 0;
        int searchFrom = 0;
        // The symbol is one char, U+25A0, so the substring from squareIndex + 1 removes exactly
        // that char.
        String symbol = "\u25A0";

        TextView routelistMessageLabel = (TextView) findViewById( R.id.routelistMessageLabel );
        String message = locStrings.get( this, "routelist_routecolors_message" );
        squareIndex = message.indexOf( symbol, 0 );

        // Wrap each square symbol in a font tag with the next route color
        int colorIndex = 0;
        // indexOf from searchFrom returns either -1 or an index at least searchFrom, so the loop
        // ends when no square is left. Example: in "Walk ■" the square is at 5; the gray tag is 30
        // chars long, so searchFrom becomes 35, past the inserted square, which is never matched
        // again.
        while ( squareIndex >= searchFrom )
        {
            String coloredSymbol = "<font color='" + arrayColors[colorIndex] + "'>" + symbol + "</font>";
            String part1 = message.substring( 0, squareIndex );
            String part2 = message.substring( squareIndex + 1 );
            message = part1 + coloredSymbol + part2;
            searchFrom = coloredSymbol.length() + squareIndex;
            squareIndex = message.indexOf( symbol, searchFrom );
            colorIndex++;
        }

        // Html.fromHtml treats plain line breaks as spaces, so both CRLF and LF are turned into
        // <br /> tags first.
        routelistMessageLabel.setText( Html.fromHtml( message.replaceAll( "(\r\n|\n)", "<br />" ) ) );

        BicingSession session = BicingSession.getInstance();
        Route route = session.getRoute();

        if ( route != null )
        {
            String originStationId = route.getOriginStationId();
            String destinationStationId = route.getDestinationStationId();

            // Stations are looked up by id; a missing id yields null, which is only dereferenced
            // below when the matching marker is null.
            Map<String, Station> stations = session.getStationMap();
            Station origin = stations.get( originStationId );
            Station dest = stations.get( destinationStationId );

            TextView txtFrom = (TextView) findViewById( R.id.fromText );
            TextView txtTo = (TextView) findViewById( R.id.toText );

            com.google.android.gms.maps.model.Marker originMarker = route.getOriginMarker();

            final String originTitle = originMarker != null ? originMarker.getTitle() : null;
            // When getOriginMarker() is non-null, its title is shown, or routelist_unknownorigin
            // when that is null. Otherwise the origin station name is used, so that station must
            // be in the session map.
            txtFrom.setText( originMarker != null ? ( originTitle != null ? originTitle
                    : LocalizedStrings.getInstance().get( this, "routelist_unknownorigin" ) ) : origin.getName() );

            com.google.android.gms.maps.model.Marker destinationMarker = route.getDestinationMarker();

            final String destinationTitle = destinationMarker != null ? destinationMarker.getTitle() : null;
            // Same rule as for the origin: the destination marker's title, then
            // routelist_unknowndestination, and otherwise the destination station name from the
            // map.
            txtTo.setText( destinationMarker != null ? ( destinationTitle != null ? destinationTitle
                    : LocalizedStrings.getInstance().get( this, "routelist_unknowndestination" ) ) : dest.getName() );

            // Total time adds the optional begin and end legs to the bicing leg, which must be
            // present. Example: 4 + 12 + 3 gives 19 minutes.
            int durationMin = route.getBicingLeg().getMinutes();
            if ( route.getBeginLeg() != null )
            {
                durationMin += route.getBeginLeg().getMinutes();
            }
            if ( route.getEndLeg() != null )
            {
                durationMin += route.getEndLeg().getMinutes();
            }

            String minuteWord = LocalizedStrings.getInstance().get( this, "routelist_minute" );
            String minutesWord = LocalizedStrings.getInstance().get( this, "routelist_minutes" );

            TextView txtDuration = (TextView) findViewById( R.id.durationText );
            // Locale.ENGLISH keeps the digits in ASCII whatever the device locale; the singular
            // word is used only for exactly 1, so 0 takes the plural word.
            txtDuration.setText( String.format( Locale.ENGLISH, "%d %s", durationMin, durationMin == 1 ? minuteWord : minutesWord ) );

            // Build up the screen view depending on available sections
            // BEGIN section begin

            RouteLeg beginLeg = route.getBeginLeg();
            ViewGroup sectionBeginGroup = (ViewGroup) findViewById( R.id.sectionBeginLayout );
            // The whole begin section is hidden when the route has no begin leg.
            sectionBeginGroup.setVisibility( beginLeg != null ? View.VISIBLE : View.GONE );
            if ( beginLeg != null )
            {
                ViewGroup sectionStreetGroup = (ViewGroup) findViewById( R.id.beginStreetsLayout );

                List<String> streets = beginLeg.getStreets();

                for (int i = 0; i < streets.size(); i++)
                {
                    // Inflating with a null parent ignores the item layout's own layout params;
                    // addView then gives it the group's default params.
                    TextView item = (TextView) LayoutInflater.from( this ).inflate( R.layout.routelist_streetitem, null );
                    item.setText( streets.get( i ) );

                    sectionStreetGroup.addView( item );
                }

                TextView beginTimeText = (TextView) findViewById( R.id.sectionBeginTimeText );

                int durationMinutes = beginLeg.getMinutes();
                beginTimeText.setText( String.format( Locale.ENGLISH, "%d %s", durationMinutes, durationMinutes == 1 ? minuteWord : minutesWord ) );
            }

            // BEGIN section end
            RouteLeg endLeg = route.getEndLeg();
            ViewGroup sectionEndGroup = (ViewGroup) findViewById( R.id.sectionEndLayout );
            // The end section follows the same pattern with the end leg and its own views.
            sectionEndGroup.setVisibility( endLeg != null ? View.VISIBLE : View.GONE );
            if ( endLeg != null )
            {
                ViewGroup sectionStreetGroup = (ViewGroup) findViewById( R.id.endStreetsLayout );

                List<String> streets = endLeg.getStreets();

                for (int i = 0; i < streets.size(); i++)
                {
                    TextView item = (TextView) LayoutInflater.from( this ).inflate( R.layout.routelist_streetitem, null );
                    item.setText( streets.get( i ) );

                    sectionStreetGroup.addView( item );
                }

                TextView endTimeText = (TextView) findViewById( R.id.sectionEndTimeText );

                int durationMinutes = endLeg.getMinutes();
                endTimeText.setText( String.format( Locale.ENGLISH, "%d %s", durationMinutes, durationMinutes == 1 ? minuteWord : minutesWord ) );
            }

            // END section end

            // BICING section
            ViewGroup sectionbicingGroup = (ViewGroup) findViewById( R.id.bicingStreetsLayout );
            // The bicing section has no visibility toggle; it is always filled from the bicing
            // leg.
            RouteLeg bicingLeg = route.getBicingLeg();

            List<String> streets = bicingLeg.getStreets();

            for (int i = 0; i < streets.size(); i++)
            {
                TextView item = (TextView) LayoutInflater.from( this ).inflate( R.layout.routelist_streetitem, null );
                item.setText( streets.get( i ) );

                sectionbicingGroup.addView( item );
            }

            TextView bicingTimeText = (TextView) findViewById( R.id.sectionBicingTimeText );

            int durationMinutes = bicingLeg.getMinutes();
            // The condition is written the other way round but picks the same word as the other
            // sections.
            bicingTimeText.setText( String.format( Locale.ENGLISH, "%d %s", durationMinutes, durationMinutes != 1 ? minutesWord : minuteWord ) );
            // END bicing section
        }

        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        // The screen view is tracked whether or not a route was present.
        analytics.trackScreen( "/routelist" );
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Registration with the session lasts only while this screen is resumed.
        BicingSession.getInstance().setActivity(null);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Refreshes the session's data when returning from the stopped state; the views built in
        // onCreate are not redrawn here.
        BicingSession.getInstance().refresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        BicingSession.getInstance().setActivity( this );
    }
}
