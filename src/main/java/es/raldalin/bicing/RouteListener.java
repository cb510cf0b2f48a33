package es.raldalin.bicing;

/** Told when a requested route arrives: null when it failed. */
public interface RouteListener
{
	void showRoute(Route route);
}
