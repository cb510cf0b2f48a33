/*
 * Callback interface through which BicingSession.requestRoute hands its result to the screen that
 * called it.
 */
package es.raldalin.bicing.data;

import es.raldalin.bicing.model.Route;

/**
 * A screen given the answer to a route request: the route, one with an error code, or null when
 * the server could not be reached.
 */
public interface StationDataListener {
	void onStationDataUpdated(Route route);
}
