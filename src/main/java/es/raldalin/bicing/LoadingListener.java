/*
 * Implemented by screens; BicingManager calls it on the main thread.
 */
package es.raldalin.bicing;

/** Told when a station data load ends: true when it succeeded. */
public interface LoadingListener
{
	void onLoadingChanged(boolean succeeded);
}
