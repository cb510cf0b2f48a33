/*
 * Runnable that loads StatsActivity's statistics through its static loadStatistics whenever it is
 * run.
 */
package es.raldalin.bicing.ui;

class InitialPageRunnable implements Runnable {
	private final StatsActivity activity;

	InitialPageRunnable(StatsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		StatsActivity.loadStatistics(activity);
	}
}
