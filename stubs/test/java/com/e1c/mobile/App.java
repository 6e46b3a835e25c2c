// Stand-in for the host platform's main activity, which GeofenceBroadcastReceiver looks up by name.
package com.e1c.mobile;

import android.app.Activity;

public class App extends Activity {
}
