/*
 * A no-argument callback, run when a requested location update finishes.
 */
package es.raldalin.bicing;

/** Told when a requested location update ends. */
public interface StationListUpdateListener
{
	void onLocationUpdated();
}
