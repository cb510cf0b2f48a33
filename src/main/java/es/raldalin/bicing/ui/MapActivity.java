/*
 * Hosts the map fragment declared as R.id.mapfragment and relays work to it: station-data and
 * loading callbacks, plus most button clicks wired from the layout, are passed straight to that
 * fragment, which is looked up again on each call rather than kept in a field. Only onClickDetail
 * and onClickRouteList start other activities. The activity registers itself with the shared
 * BicingSession from onResume until onPause, and asks the session to refresh when it is restarted
 * after being stopped.
 */
package es.raldalin.bicing.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import es.raldalin.bicing.R;
import es.raldalin.bicing.data.BicingSession;
import es.raldalin.bicing.data.LoadingListener;
import es.raldalin.bicing.data.StationDataListener;
import es.raldalin.bicing.model.Route;
import es.raldalin.bicing.model.Station;

public class MapActivity extends FragmentActivity implements StationDataListener, LoadingListener
{
    @Override
    public final void onLoadingChanged( boolean loading )
    {
        // The fragment is found by its layout id, so this needs setContentView to have run; the
        // cast assumes the layout declares a BicingMapFragment under that id.
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onLoadingChanged( loading );
    }

    @Override
    public final void onStationDataUpdated( Route route )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onStationDataUpdated( route );
    }

    /**
     * The Bikes and Slots buttons set the mode explicitly (true here, false in
     * onClickSlotsButton), while onClickBikesModeButton toggles it.
     */
    public void onClickBikesButton( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.setBikeMode( true );
    }

    public void onClickBikesModeButton( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.toggleStationType();
    }

    public void onClickBikesSlotsButton( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onClickBikesSlots( view );
    }

    public void onClickClearText( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onClickClearText( view );
    }

    public void onClickDetail( View view )
    {
        // The clicked view carries its Station as a tag; a view without one does nothing.
        Station station = (Station) view.getTag();

        if ( station != null )
        {
            Intent intent = new Intent( getBaseContext(), StationActivity.class );

            // Only the station id travels in the intent, under the extra key id.
            intent.putExtra( "id", station.getId() );

            startActivity( intent );
        }
    }

    public void onClickMap( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onClickMap( view );
    }

    public void onClickMapMode( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onClickMapMode( view );
    }

    public void onClickNewRoute( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onClickNewRoute( view );
    }

    public void onClickRouteGuideNext( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onClickRouteGuideNext( view );
    }

    public void onClickRouteList( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        // The fragment saves its route first; RouteListActivity builds its screen once, in
        // onCreate, from BicingSession.getRoute().
        mapFragment.saveRoute();

        startActivity( new Intent( this, RouteListActivity.class ) );
    }

    public void onClickSlotsButton( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.setBikeMode( false );
    }

    public void onClickUpdateStations( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onClickUpdateStations( view );
    }

    public void onClickViaBicing( View view )
    {
        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        mapFragment.onClickViaBicing( view );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.map );

        BicingMapFragment mapFragment = (BicingMapFragment) getSupportFragmentManager().findFragmentById( R.id.mapfragment );

        // Runs after setContentView, since the fragment only exists once the layout is inflated.
        mapFragment.hideSideMenuButton();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Registration with the session lasts only from onResume to onPause; this clears it.
        BicingSession.getInstance().setActivity(null);
    }

    @Override
    public void onRestart()
    {
        super.onRestart();
        // onRestart runs only when the activity comes back after being stopped, not on first
        // creation, so a first launch skips this refresh.
        BicingSession.getInstance().refresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        BicingSession.getInstance().setActivity( this );
    }
}
