/*
 * Sends all the program's debug messages to Log.d under a single fixed tag.
 */
package es.raldalin.bicing;

import android.util.Log;

/** Debug messages of this version, under one log tag. */
public final class DebugLog
{
	private static final String TAG = "Bicing";

	private DebugLog() {}

	public static void log(String message)
	{
		Log.d(TAG, message);
	}
}
