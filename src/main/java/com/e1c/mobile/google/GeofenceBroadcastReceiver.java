/*
 * Turns geofence transition broadcasts into native callbacks and user notifications. For each
 * triggering geofence of an enter or exit event, it loads the stored SimpleGeofence by request id,
 * builds a localized message through native code, reports the crossing with
 * GeofenceTools.nativeHandle, and shows a notification that opens the app's activity when that
 * activity is not running. If any step of that native path throws, a fallback builds the message
 * from Android string resources and puts the event details into the notification intent's extras
 * instead.
 */
package com.e1c.mobile.google;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.e1c.mobile.google.GeofenceTools.SimpleGeofence;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Implemented in native code; called with a resource id name and the region's presentation
	 * text.
	 */
	public static native String NativeLoadStringWithParam(String resId, String param);

	@Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // fromIntent gives null for an intent without geofencing data; such broadcasts are
        // dropped.
        if (event == null)
        	return;

        if (event.hasError())
        	return;

    	int geofenceTransition = event.getGeofenceTransition();
        
        // Dwell and other transition codes produce nothing.
        if ((geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER) && (geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT))
        	return;

        ApplicationInfo appInfo = context.getApplicationInfo();
        // The application label becomes the notification title in both paths below.
        String appTitle = appInfo.loadLabel(context.getPackageManager()).toString();

        for (Geofence geofence : event.getTriggeringGeofences()) {
        	boolean enter = geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER;

        	String geofenceID = geofence.getRequestId();

        	// The region is read from the preferences store, not from a GeofenceTools instance; an
        	// id with no decodable stored entry, such as one removed meanwhile, is skipped.
        	SimpleGeofence simpleGeofence = (SimpleGeofence)GeofenceTools.getMonitoredRegion(context, geofenceID);
        	if (simpleGeofence == null)
        		continue;

        	String presentation = simpleGeofence.getGeofencePresentation();
        	String baseId = simpleGeofence.appId;

        	// the application's main activity, or null when it is not available
        	Class<?> clazz;
        	try {
        		// Loaded by name at run time; if the class cannot be loaded, clazz stays null for
        		// the intents below.
        		clazz = Class.forName("com.e1c.mobile.App");
        	}
        	catch (Throwable e) {
        		clazz = null;
        	}

        	String message;
            try {
            	String resId = enter ? "IDS_LOCATIONMANAGER_ENTERGEOFENCE_NOTIFICATION" : "IDS_LOCATIONMANAGER_EXITGEOFENCE_NOTIFICATION";
            	message = NativeLoadStringWithParam(resId, presentation);

            	// The transition is passed to native code as 0 for enter and 1 for exit.
            	GeofenceTools.NativeOnGeofenceBorderCrossed(GeofenceTools.nativeHandle, simpleGeofence, enter ? 0 : 1, baseId);

                Utils.NativeProcessNotification(baseId, message, appTitle, geofenceID, true, false);

                // The notification is shown only when Utils.isRunning reports false for the
                // activity class; otherwise only the native calls above handle the event.
                if (!Utils.isRunning(clazz)) {
                	// The runId is the PendingIntent request code, so notifications with different
                	// runIds keep separate PendingIntents instead of FLAG_UPDATE_CURRENT
                	// overwriting one.
                	int runId = Utils.generateRunId();
                	Intent notificationIntent = new Intent(context, clazz);
                	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                	int flags = 0;
                	// FLAG_IMMUTABLE exists from API 23; on older versions flags stay 0.
                	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                		flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                	}
                	PendingIntent pendingIntent = PendingIntent.getActivity(context, runId, notificationIntent, flags);
                	Utils.showNotification(context, message, appTitle, "default", 0, null, pendingIntent, null, runId, Utils.NotificationType.Default, null, true);
                }
            }
            catch(Throwable e) {
            	// Reached when any call in the try block throws, including the native ones.
            	int resId;
            	if (enter)
            		resId = R.string.IDS_LOCATIONMANAGER_ENTERGEOFENCE_NOTIFICATION;
            	else
            		resId = R.string.IDS_LOCATIONMANAGER_EXITGEOFENCE_NOTIFICATION;
            	message = context.getResources().getString(resId);

            	// With presentation "Office", the message is the resource text followed by "
            	// Office".
            	message += " " + presentation;

            	int runId = Utils.generateRunId();

            	Intent notificationIntent = new Intent(context, clazz);
            	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	// The extras carry the text, base id, geofence id, a local flag and the runId, so
            	// the opened activity receives the event details that the failed native path would
            	// otherwise have handled.
            	notificationIntent.putExtra("text", message);
            	notificationIntent.putExtra("base", baseId);
            	notificationIntent.putExtra("data", geofenceID);
            	notificationIntent.putExtra("local", true);
            	notificationIntent.putExtra("runid", runId);
            	int flags = 0;
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            		flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            	}
            	PendingIntent pendingIntent = PendingIntent.getActivity(context, runId, notificationIntent, flags);
            	// Unlike the try path, this notification is shown whether or not the activity is
            	// running.
            	Utils.showNotification(context, message, appTitle, "default", 0, null, pendingIntent, null, runId, Utils.NotificationType.Default, null, true);
            }
        }
    }
}
