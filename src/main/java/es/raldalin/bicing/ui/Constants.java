/*
 * Filter values are compared as plain ints: 0 shows all stations, 1 only manual ones and 2 only
 * electric ones.
 */
package es.raldalin.bicing.ui;

/**
 * The station type filter of the map and the station list.
 */
final class Constants {
	static final int STATION_FILTER_ALL = 0;
	static final int STATION_FILTER_MANUAL = 1;
	static final int STATION_FILTER_ELECTRIC = 2;
}
