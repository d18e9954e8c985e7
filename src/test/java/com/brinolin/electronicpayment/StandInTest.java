package com.brinolin.electronicpayment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/**
 * Base of the tests: a stand-in server on loopback that the app is pointed at, and waiting for
 * what the app does on its own threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	protected StandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		standIn = StandIn.start();
	}

	@After
	public void stopStandIn() {
		standIn.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests run on other threads). */
	protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** The dialog on top, once one is showing. */
	protected Dialog waitForDialog() throws Exception {
		waitFor("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(Activity a, int id) {
		return (T) a.findViewById(id);
	}

	protected static void click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
