/*
 * Shows the splash layout (a tablet variant on tablets), initializes the shared managers, and
 * checks for Google Play services. It then runs a NextScreenRunnable on the main thread through a
 * Handler after delayMillis. Pressing back removes the pending runnable, so the splash closes
 * without moving on.
 */
package es.raldalin.bicing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity
{
	private	Handler splashHandler;
	private	Runnable splashRunnable;
	private	boolean backPressed = false;

	/**
	 * Delay before splashRunnable runs; 1000 means one second after onCreate posts it.
	 */
	private	final int delayMillis = 1000; // Time in ms the splash image is shown

	/**
	 * Initializes the shared managers before leaving the splash screen.
	 */
	static void initializeManagers(SplashActivity activity)
	{
		Analytics analytics = Analytics.getInstance();
		analytics.startSession(activity.getApplicationContext(), Config.TRACKING_ID);
		analytics.trackPageView("/splash");

		LanguageManager.getInstance().initialize(activity);
		BicingManager.getInstance().initialize(activity);
		RateManager.getInstance().initialize(activity);
		StartupService.getInstance().initialize(activity);
	}

	/**
	 * Called when the back key is pressed.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();

		// Removing the callbacks stops the delayed runnable from firing after the user has left;
		// the fields are then nulled.
		if (splashHandler != null && splashRunnable != null)
			splashHandler.removeCallbacks(splashRunnable);

		splashHandler = null;
		splashRunnable = null;		

		backPressed = true;
	}

	/**
	 * Called when the activity is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean tablet = DeviceUtils.isTablet(this); 
		
		if (tablet)
		{
			// Tablet windows get a 32-bit RGBA pixel format, set before setContentView inflates
			// the layout.
			getWindow().setFormat(PixelFormat.RGBA_8888);
		}
		
        setContentView(tablet ? R.layout.tablet_splash : R.layout.splash);
        initializeManagers(this);

		// Check if Google Play services is available
        int result = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		
		DebugLog.log("Google Play services available: " + (result == com.google.android.gms.common.ConnectionResult.SUCCESS ? "yes" : "no"));
        
        if (result != com.google.android.gms.common.ConnectionResult.SUCCESS)
        {
            // getErrorDialog returns null when the error has no resolution dialog, so a plain
            // message with an Ok button is built instead. Either way, the splash timer still
            // starts below.
            Dialog dialog = com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(result, this, 0);

            if (dialog == null)
            {
            	AlertDialog.Builder builder = DeviceUtils.createDialogBuilder(this);

            	builder.setMessage(LanguageManager.getInstance().getString(getApplicationContext(), "error_googleplayservices_not_available")).setPositiveButton("Ok", null);

                dialog = builder.create();
            }

            dialog.show();
        }		
		
		splashHandler = new Handler();
		splashRunnable = new NextScreenRunnable(this, tablet);	
		
		if (!backPressed)
			splashHandler.postDelayed(splashRunnable, delayMillis);
	}
}
