/*
 * Static helpers that read the screen size class, build plain AlertDialog builders, and compare a
 * date with today in the device's default time zone.
 */
package es.raldalin.bicing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Calendar;
import java.util.Date;

/** Device and date helpers. */
public final class DeviceUtils
{
	private DeviceUtils() {}

	/** A large or extra-large screen counts as a tablet. */
	public static boolean isTablet(Context context)
	{
		// The mask keeps only the size bits, and the large and extra-large values are the ones at
		// or above SCREENLAYOUT_SIZE_LARGE.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static AlertDialog.Builder createDialogBuilder(Context context)
	{
		return new AlertDialog.Builder(context);
	}

	/** Whether the date falls on the device's current day. */
	public static boolean isToday(Date date)
	{
		Calendar day = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		day.setTime(date);
		return day.get(Calendar.YEAR) == now.get(Calendar.YEAR)
			&& day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}
}
