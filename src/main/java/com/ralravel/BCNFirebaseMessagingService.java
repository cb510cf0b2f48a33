/*
 * Receives Firebase Cloud Messaging callbacks. New tokens are only logged. Incoming messages that
 * carry a notification payload become a local notification that opens MainActivity when tapped.
 * showNotification builds the tap intent and the notification, creates the channel where needed
 * and posts it through NotificationManager.
 */
package com.ralravel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class BCNFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onNewToken(@NonNull final String token) {
		Log.d("BCN", "onNewToken: " + token);
	}

	@Override
	public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
		Log.d("BCN", "onMessageReceived: " + remoteMessage);

		// Data-only messages have no notification part, so they are logged above but never shown.
		if (remoteMessage.getNotification() != null) {
			showNotification(remoteMessage.getNotification());
		}
	}

	private void showNotification(@NonNull final RemoteMessage.Notification notification) {
		// Prepare content intent
		final Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP clears any activities that sit above an existing MainActivity in the task
		// before it is delivered.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// With FLAG_ONE_SHOT the pending intent can be used only once.
		final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		// Prepare channel
		final String channelId = getString(R.string.main_notification_channel_id);

		// Prepare sound
		final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// Prepare notification builder
		final NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(this, channelId)
						.setSmallIcon(R.mipmap.ic_launcher_foreground)
						.setContentTitle(notification.getTitle() != null ? notification.getTitle() : getString(R.string.app_name))
						.setContentText(notification.getBody() != null ? notification.getBody() : "")
						.setAutoCancel(true)
						.setSound(defaultSoundUri)
						.setContentIntent(pendingIntent);

		// Fetch notification manager
		final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Without a manager nothing can be posted, so the notification is dropped.
		if (notificationManager == null) {
			return;
		}

		// Notify
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a notification needs its channel to exist, so the channel with the id
			// above is created before notify.
			final NotificationChannel notificationChannel =
					new NotificationChannel(channelId, getString(R.string.main_notification_channel_title), NotificationManager.IMPORTANCE_DEFAULT);

			notificationManager.createNotificationChannel(notificationChannel);
		}

		// The fixed id 0 means each new message replaces the notification shown before it instead
		// of adding another.
		notificationManager.notify(0, notificationBuilder.build());
	}

}
