// Stand-in for the host platform's native engine: Robolectric shadows of the library's native
// methods, each recording its call in calls. With bound false they throw, as in a process where no
// native code is bound.
package com.e1c.mobile;

import android.content.Context;

import com.e1c.mobile.google.GeofenceBroadcastReceiver;
import com.e1c.mobile.google.GeofenceTools;
import com.e1c.mobile.google.MapImpl;
import com.e1c.mobile.google.Utils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

public class Engine {

	public static final List<String> calls = new ArrayList<String>();
	public static boolean bound;

	public static void reset() {
		calls.clear();
		bound = true;
	}

	private static void record(String call) {
		if (!bound)
			throw new UnsatisfiedLinkError(call);
		calls.add(call);
	}

	@Implements(GeofenceTools.class)
	public static class GeofenceToolsShadow {

		@Implementation
		protected static void NativeOnOperationFinished(long nativeHandle, boolean result) {
			record("NativeOnOperationFinished " + nativeHandle + " " + result);
		}

		@Implementation
		protected static void NativeOnGeofenceBorderCrossed(long nativeHandle, GeofenceTools.SimpleGeofence geofence, int transition, String appId) {
			record("NativeOnGeofenceBorderCrossed " + nativeHandle + " " + geofence.requestId + " " + transition + " " + appId);
		}
	}

	@Implements(GeofenceBroadcastReceiver.class)
	public static class ReceiverShadow extends ShadowBroadcastReceiver {

		/** The app's own string of that name, then the parameter. */
		@Implementation
		protected static String NativeLoadStringWithParam(String resId, String param) {
			record("NativeLoadStringWithParam " + resId + " " + param);
			Context context = RuntimeEnvironment.getApplication();
			return context.getString(context.getResources().getIdentifier(resId, "string", context.getPackageName())) + " " + param;
		}
	}

	@Implements(Utils.class)
	public static class UtilsShadow {

		@Implementation
		protected static void NativeProcessNotification(String baseId, String text, String title, String data, boolean local, boolean opened) {
			record("NativeProcessNotification " + baseId + " " + text + " " + data + " " + local + " " + opened);
		}
	}

	@Implements(MapImpl.class)
	public static class MapImplShadow extends ShadowActivity {

		@Implementation
		protected void NativeOnFinish(long nativeHandle) {
			record("NativeOnFinish " + nativeHandle);
		}
	}
}
