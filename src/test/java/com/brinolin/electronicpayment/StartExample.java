package com.brinolin.electronicpayment;

import static org.robolectric.Shadows.shadowOf;

import com.sybelia.bews.MainActivity;
import com.sybelia.bews.StartActivity;
import com.sybelia.bews.WalletStartTest;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start example (mvn test -Dtest=StartExample): the stand-in starts, the launcher
 * starts Logo, which checks the version with the stand-in and goes on to Home; Home's texts are
 * printed. Then the wallet's launcher entry: StartActivity, the version check, the wallet's Main.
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
		// the wallet's own launcher entry: StartActivity checks the version and goes on to its Main
		WalletStartTest.asTheSystem();
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor("the wallet's Main", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(start).peekNextStartedActivity() != null;
			}
		});
		MainActivity wallet = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		System.out.println("Wallet shows: " + StartTest.texts(wallet.findViewById(android.R.id.content)));
	}
}
