/*
 * Declares one no-argument callback that implementers use to redraw their current content.
 */
package es.raldalin.bicing.utils;

/**
 * A screen that redraws itself when new data (such as a new location) arrives.
 */
public interface Refreshable {
	void refreshFragment();
}
