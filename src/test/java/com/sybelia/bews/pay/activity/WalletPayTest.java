/*
 * Pays orders through the wallet in three ways. The first is the wallet's own pay screen, where a
 * wrong password is refused before the right one pays. The second is the bank client's pay
 * plug-in, started either by a merchant app bound to RemoteClientService or by Logo. The third is
 * BewsService, used by another app, with the bank client paying by online banking. Launched
 * activities are built or started from the recorded intents, and results go back through
 * receiveResult. A call that blocks runs on its own thread or answers through a Handler. Each test
 * ends by checking the answer, the order status held by standIn, or the balance left.
 */
package com.sybelia.bews.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cfca.mobile.sip.SipBox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.IRemoteClientService;
import com.brinolin.electronicpayment.Logo;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.RemoteClientService;
import com.sybelia.bews.LoggedInWallet;
import com.sybelia.bews.MainActivity;
import com.sybelia.bews.WalletStartTest;
import com.sybelia.bews.appcenter.aidl.BewsService;
import com.sybelia.bews.appcenter.aidl.IBewsService;
import com.sybelia.bews.appcenter.util.BEWSUtil;
import com.sybelia.bews.payplug.PayConfirmActicvity;
import com.sybelia.bews.payplug.PayLoginActivity;
import com.lorvatix.mobile.sipkeyboard.SipTyping;
import com.sybelia.bews.safetymanage.activity.SafetyMainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Paying an order from the wallet, the pay plug-in of the merchant flow, BewsService. */
@Config(shadows = WalletPayTest.ShadowSandboxAuthority.class)
public class WalletPayTest extends LoggedInWallet {

	/** Android 15 asks whether an activity is an SDK sandbox's; MainActivity's tabs go that way. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSandboxAuthority {
		/**
		 * Returning false for every intent keeps the activities in MainActivity's tabs on the
		 * ordinary start path.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Test
	public void orderPaidWithPayPassword() throws Exception {
		WalletStartTest.asTheSystem();
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The layout_right view of the first tab's activity is hidden.
		assertEquals(View.GONE, main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.layout_right).getVisibility());
		click(find(main, R.id.rabSafetySetting));
		// The tab's activity is looked up by its tag in the LocalActivityManager.
		SafetyMainActivity safety = (SafetyMainActivity) main.getLocalActivityManager().getActivity("rabSafetySetting");
		click(find(safety, R.id.layout_exemption_psw));
		PayMainActivity pay = start(safety, PayMainActivity.class);
		assertEquals("orderNo的值", ((TextView) find(pay, R.id.text_order_no)).getText().toString());
		click(find(pay, R.id.layout_pay_bews));
		Intent toBews = next(pay, PayBewsActivity.class);
		final PayBewsActivity bews = Robolectric.buildActivity(PayBewsActivity.class, toBews).setup().get();
		waitForText((TextView) find(bews, R.id.text_account_balance), "320.50");
		EditText password = find(bews, R.id.edit_password);
		// The wrong password is refused first. The box is then cleared so that only PAY_PASSWORD
		// is in it.
		keys(bews, password, "111111");
		click(find(bews, R.id.btn_pay));
		assertEquals("支付密码错误", message());
		password.setText("");
		keys(bews, password, PAY_PASSWORD);
		click(find(bews, R.id.btn_pay));
		waitFor("the payment", new Callable<Boolean>() {
			public Boolean call() {
				return bews.isFinishing();
			}
		});
		// Handing the result back to PayMainActivity produces the success toast.
		shadowOf(pay).receiveResult(toBews, shadowOf(bews).getResultCode(), shadowOf(bews).getResultIntent());
		waitForToast("支付成功");
		// The drop from 320.50 to 305.50 means the order cost 15.00, and status 1 marks the wallet
		// order as paid.
		assertEquals("305.50", user(PHONE).getString("balance"));
		assertEquals("1", standIn.find("walletOrders", "orderNo", "orderNo的值").getString("status"));
	}

	@Test
	public void merchantAppPaysThroughThePayPlugIn() throws Exception {
		// the merchant's app binds RemoteClientService and calls pay(order) (its part, short)
		RemoteClientService service = Robolectric.setupService(RemoteClientService.class);
		// Wrapping onBind's binder with Stub.asInterface gives the same interface a client app
		// would get.
		final IRemoteClientService client = IRemoteClientService.Stub.asInterface(service.onBind(new Intent()));
		final String payInfo = order("W1001", "30.00");
		final String[] answer = new String[1];
		// pay blocks until the plug-in finishes, so it runs on its own thread while this thread
		// clicks through the screens. The array carries its answer back, and an exception becomes
		// the answer so that the assertion shows it.
		Thread merchant = new Thread() {
			public void run() {
				try {
					answer[0] = client.pay(payInfo);
				} catch (Exception e) {
					answer[0] = String.valueOf(e);
				}
			}
		};
		merchant.start();
		payInThePlugIn(Robolectric.buildActivity(BusinessClientActivity.class, next(null, BusinessClientActivity.class)).setup().get());
		// join waits up to 5000 ms for pay to return.
		merchant.join(5000);
		// The answer must name order W1001 and carry status 1.
		assertTrue(answer[0], answer[0].contains("orderNo=W1001") && answer[0].contains("orderStatus=1"));
	}

	@Test
	public void logoStartedOrderPaidFromTheWallet() throws Exception {
		// a new process: no other app bound RemoteClientService
		ReflectionHelpers.setStaticField(RemoteClientService.class, "mRemoteClientService", null);
		// Logo receives the order form as the orderInfo extra and starts the bank client with it.
		Logo logo = Robolectric.buildActivity(Logo.class, new Intent().putExtra("orderInfo", order("W1002", "30.00"))).setup().get();
		PayConfirmActicvity confirm = payInThePlugIn(start(logo, BusinessClientActivity.class));
		// The second confirm click in payInThePlugIn has finished the confirm screen.
		assertTrue(confirm.isFinishing());
		assertEquals("1", standIn.find("walletOrders", "orderNo", "W1002").getString("status"));
	}

	/** A merchant's order in the bank client's form: {"result":{the order},"payType":"0","isBewPay":"1"}. */
	static String order(String orderNo, String amount) {
		// JSONObject(true) keeps its keys in insertion order, so the fields are serialized as
		// written. Only orderNo and the amount vary between calls.
		JSONObject order = new JSONObject(true).fluentPut("merchantNo", "104110059475555").fluentPut("orderNo", orderNo)
				.fluentPut("curCode", "001").fluentPut("orderAmount", amount).fluentPut("orderTime", "20261216102000")
				.fluentPut("orderNote", "台灯").fluentPut("tranType", "01");
		return new JSONObject(true).fluentPut("result", order).fluentPut("payType", "0").fluentPut("isBewPay", "1").toJSONString();
	}

	/** The bank client's 钱包支付: the plug-in's login with a remark, confirm, 完成. */
	PayConfirmActicvity payInThePlugIn(BusinessClientActivity bank) throws Exception {
		// bews_pay is the bank client's wallet-pay entry, clicked once shown.
		click(shown(bank, R.id.bews_pay));
		final PayLoginActivity login = start(bank, PayLoginActivity.class);
		final Spinner remarks = find(login, R.id.spin);
		// The remarks arrive after the login screen opens. All four must be present before entry 1
		// is selected, and the confirm screen then shows it as the remark.
		waitFor("the remarks", new Callable<Boolean>() {
			public Boolean call() {
				return remarks.getAdapter().getCount() == 4;
			}
		});
		((EditText) find(login, R.id.etUserName)).setText(PHONE);
		keys(login, (EditText) find(login, R.id.etPassword), PAY_PASSWORD);
		remarks.setSelection(1);
		// Idling delivers the spinner's selection before the login click.
		shadowOf(Looper.getMainLooper()).idle();
		click(find(login, R.id.btnLogin));
		PayConfirmActicvity confirm = start(login, PayConfirmActicvity.class);
		assertEquals("示例商城", ((TextView) find(confirm, R.id.text_merchant_name)).getText().toString());
		assertEquals("餐费", ((TextView) find(confirm, R.id.text_consumer_remarks)).getText().toString());
		assertEquals("320.50", ((TextView) find(confirm, R.id.text_bew_account_balance)).getText().toString());
		// The first confirm click pays 30.00, taking 320.50 to 290.50 and showing the success
		// header. The second click closes the screen.
		click(find(confirm, R.id.btn_confirm));
		waitForText((TextView) find(confirm, R.id.text_bew_account_balance), "290.50");
		assertEquals(View.VISIBLE, find(confirm, R.id.layout_success_header).getVisibility());
		click(find(confirm, R.id.btn_confirm));
		return confirm;
	}

	/** The view once the activity shows it. */
	View shown(final Activity a, final int id) throws Exception {
		// The resource entry name makes a timeout report which view never showed.
		waitFor("view " + a.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				View v = a.findViewById(id);
				return v != null && v.isShown();
			}
		});
		return a.findViewById(id);
	}

	@Test
	public void anotherAppPaysItsOrderThroughBewsServiceWithTheBankClient() throws Exception {
		logIn();
		// the bank client's service, which PayMainActivity binds
		RemoteClientService remote = Robolectric.setupService(RemoteClientService.class);
		// When PayMainActivity binds RemoteClientService, it gets this service's binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), RemoteClientService.class), remote.onBind(new Intent()));
		BewsService service = Robolectric.setupService(BewsService.class);
		final String[] answer = new String[1];
		// the other app's part: BEWSUtil calls the bound service with the bank client's order form
		BEWSUtil.bewsPay(IBewsService.Stub.asInterface(service.onBind(new Intent())), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answer[0] = (String) msg.obj;
			}
		}, "1", "1", "1", order("W2001", "88.00"), "", "");
		// The pay screen opened for this order shows W2001.
		PayMainActivity ways = start(null, PayMainActivity.class);
		assertEquals("W2001", ((TextView) find(ways, R.id.text_order_no)).getText().toString());
		click(find(ways, R.id.layout_pay_cb));
		// 中国银行支付: the bank client pays it by online banking
		BusinessClientActivity bank = start(null, BusinessClientActivity.class);
		click(shown(bank, R.id.business_net_pay));
		((EditText) shown(bank, R.id.ed_login_name)).setText("13800138000");
		SipTyping.type((SipBox) shown(bank, R.id.ed_password), "abc123");
		click(bank.findViewById(R.id.login_button_tele));
		((Spinner) shown(bank, R.id.sn_payaccout)).setSelection(1);
		click(bank.findViewById(R.id.next_step_netpay));
		SipTyping.type((SipBox) shown(bank, R.id.et_phone_confirm), standIn.lastCode("13800138000"));
		click(bank.findViewById(R.id.netpay_confirm));
		click(shown(bank, R.id.netpay_complete));
		// The answer reaches the Handler only after the bank has finished.
		waitFor("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		JSONObject result = JSON.parseObject(answer[0]);
		assertEquals("W2001", result.getString("orderNo"));
		assertEquals("1", result.getString("orderStatus"));
		// The order is stored as a merchant order with status 1, and the pay screen closes.
		assertEquals("1", standIn.find("merchantOrders", "orderNo", "W2001").getString("status"));
		assertTrue(ways.isFinishing());
	}
}
