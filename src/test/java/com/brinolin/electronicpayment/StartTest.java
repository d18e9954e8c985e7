package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1: Logo checks the version with the stand-in and goes on to Home. */
public class StartTest extends StandInTest {

	@Test
	public void logoChecksVersionAndOpensHome() throws Exception {
		final Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		waitFor("Home to start", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(logo).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}
}
