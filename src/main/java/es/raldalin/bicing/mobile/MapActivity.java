/*
 * Hosts the map fragment and relays to it. The RouteListener and LoadingListener callbacks and the
 * layout click handlers are passed to the MapFragment with id mapfragment, looked up again on each
 * call rather than kept in a field. Only the detail and route-list clicks start other activities.
 * While resumed, the activity is BicingManager's current activity, and onRestart calls
 * BicingManager.restart.
 */
package es.raldalin.bicing.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import es.raldalin.bicing.BicingManager;
import es.raldalin.bicing.LoadingListener;
import es.raldalin.bicing.MapFragment;
import es.raldalin.bicing.R;
import es.raldalin.bicing.Route;
import es.raldalin.bicing.RouteListActivity;
import es.raldalin.bicing.RouteListener;
import es.raldalin.bicing.Station;

public class MapActivity extends FragmentActivity implements RouteListener, LoadingListener
{
	/**
	 * Declared final, so a subclass cannot replace this forwarding to the fragment.
	 */
	@Override
	public final void showRoute(Route route)
	{
		((MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment)).showRoute(route);
	}

	@Override
	public final void onLoadingChanged(boolean succeeded)
	{
		((MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment)).onLoadingChanged(succeeded);
	}	
	
	public void onClickBikesButton(View v)
	{
		// The bikes and slots buttons share one switch: this handler passes true to setBikeMode,
		// and onClickSlotsButton passes false.
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.setBikeMode(true);
	}
	
	public void onClickBikesModeButton(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.cycleStationFilter();
	}

	public void onClickBikesSlotsButton(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.onClickBikesSlots(v);
	}
	
	public void onClickClearText(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.onClickClearText(v);
	}
	
	public void onClickDetail(View v)
	{
        // The clicked view carries its Station in its tag, and a view without one starts nothing.
        // The detail screen receives only the station id, under the "id" extra.
        Station station = (Station)v.getTag();

        if (station != null)
        {
            Intent intent = new Intent(getBaseContext(), StationActivity.class);
            intent.putExtra("id", station.getId());
            startActivity(intent);
        }        		
	}

	public void onClickMap(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.onClickMap(v);
	}

	public void onClickMapMode(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.onClickMapMode(v);
	}

	public void onClickNewRoute(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.onClickNewRoute(v);
	}

	public void onClickRouteGuideNext(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.onClickRouteGuideNext(v);
	}

	public void onClickRouteList(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		// saveRoute is called before the route list starts. RouteListActivity builds its contents
		// from BicingManager.getRoute() in onCreate and fills nothing when that is null.
		fragment.saveRoute();

		Intent intent = new Intent(this, RouteListActivity.class);
		startActivity(intent);		
	}

	public void onClickSlotsButton(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.setBikeMode(false);		
	}

	public void onClickUpdateStations(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.onClickUpdateStations(v);
	}

	public void onClickViaBicing(View v)
	{
		MapFragment fragment = (MapFragment)getSupportFragmentManager().findFragmentById(R.id.mapfragment);
		fragment.onClickViaBicing(v);
	}

	@Override	
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		// The mobile_map layout has to provide a fragment with id mapfragment, since every handler
		// casts the result of findFragmentById to MapFragment.
		setContentView(R.layout.mobile_map);		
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
