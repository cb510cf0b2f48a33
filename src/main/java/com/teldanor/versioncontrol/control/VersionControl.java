/*
 * Compares the installed version code with a JSON file downloaded from a URL, and calls back when
 * an update is required or available. The installed code is read on the calling thread. A new
 * thread then fetches and parses the file and calls at most one callback; any failure on that
 * thread ends without a callback.
 */
package com.teldanor.versioncontrol.control;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the app's version file (JSON: minimumVersionCode, latestVersionCode) in the background and
 * compares it with the installed version: below the minimum an update is required, below the
 * latest one is available. Unreachable or unreadable files call nothing.
 */
public class VersionControl {

	/** Called off the UI thread. */
	public interface Callback {
		void onUpdateRequired();

		void onUpdateAvailable();
	}

	public static void check(Context context, final String url, final Callback callback) {
		final int installed;
		// With no package info for this app, the method returns before any thread starts, so no
		// callback runs.
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
					in.close();
					JSONObject file = new JSONObject(out.toString("UTF-8"));
					// optLong reads a missing key as 0, and no non-negative installed code is
					// below 0, so a missing key never matches. Example: installed 12, minimum 10,
					// latest 15 calls onUpdateAvailable only.
					if (installed < file.optLong("minimumVersionCode")) {
						callback.onUpdateRequired();
					} else if (installed < file.optLong("latestVersionCode")) {
						callback.onUpdateAvailable();
					}
				} catch (Exception e) {
					// no version information: nothing to show
				}
			}
		}).start();
	}
}
