/*
 * Android helpers for the library. One finds, by reflection, whether a live activity of a given
 * class exists. One hands out run ids from a counter shared across the process. One posts a
 * notification, creating its channel when needed and putting the type name in the extras.
 * NativeProcessNotification is only declared here, as a native entry point.
 */
package com.e1c.mobile.google;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

	public enum NotificationType { Default }

	/**
	 * The counter starts at 0, so the first run id is 1. It is static, so it counts across the
	 * whole process and starts again when the process does.
	 */
	private static final AtomicInteger lastRunId = new AtomicInteger();

	public static native void NativeProcessNotification(String baseId, String text, String title, String data, boolean local, boolean opened);

	/**
	 * True while an activity of exactly this class is alive in this process. The activities are
	 * read from android.app.ActivityThread, which has no public way to list them.
	 */
	public static boolean isRunning(Class<?> clazz) {
		// Any reflective failure, such as a missing class or field or a failed cast, is caught and
		// printed, and the method then answers false.
		try {
			Class<?> threadClass = Class.forName("android.app.ActivityThread");
			Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
			Field activities = threadClass.getDeclaredField("mActivities");
			activities.setAccessible(true);
			for (Object record : ((Map<?, ?>) activities.get(thread)).values()) {
				Field field = record.getClass().getDeclaredField("activity");
				field.setAccessible(true);
				Activity activity = (Activity) field.get(record);
				// The class must match exactly, so subclasses don't count. An activity that is
				// finishing counts as not running.
				if (activity != null && activity.getClass() == clazz && !activity.isFinishing())
					return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int generateRunId() {
		return lastRunId.incrementAndGet();
	}

	public static void showNotification(Context context, String text, String title, String channelId, int priority, Bitmap largeIcon,
			PendingIntent contentIntent, PendingIntent deleteIntent, int id, NotificationType type, String group, boolean autoCancel) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. A missing channel is created with its id as its name
		// and with default importance. An existing channel is left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
			manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(android.R.drawable.ic_dialog_map)
				.setContentText(text)
				.setContentTitle(title)
				.setPriority(priority)
				.setLargeIcon(largeIcon)
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent)
				.setGroup(group)
				.setAutoCancel(autoCancel);
		// Puts the type's name under "type", for example "Default" for NotificationType.Default.
		builder.getExtras().putString("type", type.name());
		// Posting again with the same id replaces the notification already shown under that id.
		manager.notify(id, builder.build());
	}
}
