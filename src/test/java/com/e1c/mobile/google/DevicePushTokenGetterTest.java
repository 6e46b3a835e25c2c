/*
 * Checks the caching of DevicePushTokenGetter. A call on the main thread gets no token. A call on
 * a worker thread gets one and caches it, so a later call on the main thread returns that cached
 * token.
 */
package com.e1c.mobile.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicePushTokenGetterTest {

	@Test
	public void aFreshTokenIsCachedAndTheCacheAnswersWhenNoneComes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// On the main thread Tasks.await refuses to block, so no token comes.
		assertNull(DevicePushTokenGetter.getPushToken(context));
		assertFalse(DevicePushTokenGetter.hasPushToken(context));

		String[] fresh = new String[1];
		// The one-element array carries the lambda's result out, and the join makes sure it is set
		// before it is read.
		Thread worker = new Thread(() -> fresh[0] = DevicePushTokenGetter.getPushToken(context));
		worker.start();
		worker.join();
		assertNotNull(fresh[0]);
		assertTrue(DevicePushTokenGetter.hasPushToken(context));
		// A call on the main thread cannot fetch a new token, so getting an equal value proves the
		// cache answered.
		assertEquals(fresh[0], DevicePushTokenGetter.getPushToken(context));
	}
}
