/*
 * Callback interface for screens that track whether a station load is running.
 */
package es.raldalin.bicing.data;

/**
 * A screen told when a station load that the session ran has ended (isLoading is then false).
 */
public interface LoadingListener {
	void onLoadingChanged(boolean isLoading);
}
