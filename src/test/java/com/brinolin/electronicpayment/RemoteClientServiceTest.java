/*
 * Plays another app that pays an order through RemoteClientService and checks what comes back. pay
 * binds the service through a binder registered with the test application and waits for the
 * connection. It then calls the service's pay on a separate thread, leaving the test thread free
 * to drive the BusinessClientActivity that the service starts. waitForResult joins that thread and
 * calls stop, so it must come after the client has finished its flow. The tests then read
 * MerchantApp.result: the order's JSON after paying, and null after quitting.
 */
package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app binds RemoteClientService and calls pay(payInfo); the client opens with that
 * order and the result that stopPay sets comes back from pay.
 */
public class RemoteClientServiceTest extends MerchantFlows {

	/** The other app: binds the service and calls pay on a thread of its own. */
	static class MerchantApp implements ServiceConnection {
		IRemoteClientService service;
		Thread payment;
		/**
		 * "none" means pay has not returned; it becomes pay's return value or an exception's text.
		 * The field is volatile because the payment thread writes it and the test thread reads it.
		 */
		volatile String result = "none";

		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The connection wait in pay polls for this field to become non-null.
			service = IRemoteClientService.Stub.asInterface(binder);
		}

		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}

		void pay(final String payInfo) {
			payment = new Thread() {
				public void run() {
					try {
						result = service.pay(payInfo);
					} catch (Exception e) {
						// A failure becomes the result string, so assertions on result show it.
						result = e.toString();
					}
				}
			};
			payment.start();
		}
	}

	MerchantApp app = new MerchantApp();

	/** Binds the service as the other app does, asks it to pay the order, opens the client it starts. */
	BusinessClientActivity pay(String payInfo) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RemoteClientService service = Robolectric.setupService(RemoteClientService.class);
		ComponentName name = new ComponentName(context, RemoteClientService.class);
		// Without this registration the test application's bindService has no service to connect
		// to; the binder comes from onBind.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent()));
		context.bindService(new Intent("com.brinolin.electronicpayment.IRemoteClientService").setComponent(name), app, Context.BIND_AUTO_CREATE);
		waitFor("the connection", new Callable<Boolean>() {
			public Boolean call() {
				return app.service != null;
			}
		});
		// The same pid shows the service runs in the test's own process.
		assertEquals(android.os.Process.myPid(), app.service.getPid());
		app.pay(payInfo);
		waitFor("the client to start", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The client receives the order under the "result" extra.
		assertEquals(payInfo, started.getStringExtra("result"));
		return Robolectric.buildActivity(BusinessClientActivity.class, started).setup().get();
	}

	void waitForResult() throws Exception {
		// join waits at most 10 seconds; stop then gets what pay returned, or "none" if pay had
		// not returned by then.
		app.payment.join(10000);
		app.service.stop(app.result);
	}

	@Test
	public void paidOrderComesBackToTheMerchant() throws Exception {
		BusinessClientActivity a = pay(order("R5001", "88.00", "0"));
		click(waitPage(a, R.id.business_net_pay));
		enter(a, R.id.ed_login_name, "13800138000");
		type(a, R.id.ed_password, "abc123");
		click(a.findViewById(R.id.login_button_tele));
		((Spinner) waitPage(a, R.id.sn_payaccout)).setSelection(1);
		click(a.findViewById(R.id.next_step_netpay));
		waitPage(a, R.id.et_phone_confirm);
		// The code sent to the phone is looked up by the phone number.
		type(a, R.id.et_phone_confirm, standIn.lastCode("13800138000"));
		click(a.findViewById(R.id.netpay_confirm));
		// "return to the merchant" on the result page
		click(waitPage(a, R.id.netpay_complete));
		waitForResult();
		assertTrue(a.isFinishing());
		JSONObject result = JSON.parseObject(app.result);
		assertEquals("R5001", result.getString("orderNo"));
		// An orderStatus of "1" marks the order as paid for the full 88.00.
		assertEquals("1", result.getString("orderStatus"));
		assertEquals("88.00", result.getString("payAmount"));
	}

	@Test
	public void quitReturnsNoPayment() throws Exception {
		BusinessClientActivity a = pay(order("R5002", "88.00", "0"));
		click(waitPage(a, R.id.top_cancle));
		waitForDialog();
		click(waitForDialog().findViewById(R.id.confirmBtn));
		waitForResult();
		assertTrue(a.isFinishing());
		// Quitting returns null and leaves the order's status at "0" on the server.
		assertNull(app.result);
		assertEquals("0", standIn.find("merchantOrders", "orderNo", "R5002").getString("status"));
	}
}
