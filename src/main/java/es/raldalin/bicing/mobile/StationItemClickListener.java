/*
 * Opens StationActivity for the tapped row, passing the station's id in the "id" extra.
 */
package es.raldalin.bicing.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import es.raldalin.bicing.Station;

/** A tapped row of the station list opens that station. */
public class StationItemClickListener implements AdapterView.OnItemClickListener
{
	private final Activity activity;

	public StationItemClickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The cast needs the list's adapter to hold Station items, as StationAdapter does.
		Station station = (Station) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, StationActivity.class);
		intent.putExtra("id", station.getId());
		activity.startActivity(intent);
	}
}
