// Stand-in for Firebase Cloud Messaging (the push server cannot be had here).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

	/** This install's registration token, made once. */
	private static final String token = UUID.randomUUID().toString();
	private static final FirebaseMessaging instance = new FirebaseMessaging();

	public static FirebaseMessaging getInstance() {
		return instance;
	}

	public Task<String> getToken() {
		return Tasks.forResult(token);
	}
}
