package com.brinolin.electronicpayment;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start example (mvn test -Dtest=StartExample): the stand-in starts, the launcher
 * starts Logo, which checks the version with the stand-in and goes on to Home; Home's texts are
 * printed.
 */
public class StartExample extends StandInTest {
	@Test
	public void start() throws Exception {
		System.out.println("Stand-in at " + standIn.url());
		final Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
		waitFor("Home", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(logo).peekNextStartedActivity() != null;
			}
		});
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(logo).getNextStartedActivity()).setup().get();
		System.out.println("Home shows: " + StartTest.texts(home.findViewById(android.R.id.content)));
	}
}
