/*
 * Chooses which stations show: all of them, only non-electric ones, or only electric ones.
 */
package es.raldalin.bicing;

/** Which station types the map and the list show. */
public enum StationFilter
{
	all, onlyManual, onlyElectric
}
