/*
 * Checks what application startup leaves behind once Robolectric has created the application:
 * App.getInstance returns that application, the default uncaught-exception handler is a
 * CrashHandler, and a positive screen width is known.
 */
package com.selritia.oa_school.config;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selritia.oa_school.util.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void onCreateRegistersTheAppAndItsCrashHandler() {
		assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertTrue(App.getInstance().getScreenWidth() > 0);
	}
}
