/*
 * Supplies the Firebase messaging push token and keeps a cached copy. getPushToken blocks on the
 * token task, stores any non-empty result under "googledevicepushtoken" in the "notifications"
 * preferences, and falls back to that stored value when fetching fails or yields nothing;
 * hasPushToken only checks that cache.
 */
package com.e1c.mobile.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

public class DevicePushTokenGetter {

	@Keep
	public static boolean checkServices(Activity activity) {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
		// Any availability code other than SUCCESS gives false.
		if (resultCode == ConnectionResult.SUCCESS)
			return true;
		return false;
	}

	@Keep
	public DevicePushTokenGetter() {
	}

	@Keep
	public static String getPushToken(Context context) {
		String token = null;

		try {
			// Tasks.await blocks until the task finishes and throws when called on the main
			// thread, so callers must use a background thread.
			token = Tasks.await(FirebaseMessaging.getInstance().getToken());
		}
		catch (Exception ex) {
			// A failure leaves token null, so the cached value is used below.
			ex.printStackTrace();
		}

		if (token == null || token.isEmpty()) {//if no token was obtained, use the previously saved one
			token = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("googledevicepushtoken", null);
		} else {
			SharedPreferences.Editor e = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).edit();
			e.putString("googledevicepushtoken", token);
			// commit writes synchronously, so the cache is on disk before the token is returned.
			e.commit();
		}

		return token;
	}

	@Keep
	public static boolean hasPushToken(Context context) {
		// No network request is made, so this reflects only the last token getPushToken saved.
		String token = context.getSharedPreferences("notifications", Context.MODE_PRIVATE).getString("googledevicepushtoken", null);
		if (token != null && !token.isEmpty())
			return true;
		return false;
	}

}
