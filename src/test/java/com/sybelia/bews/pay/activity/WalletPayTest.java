package com.sybelia.bews.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.IRemoteClientService;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.RemoteClientService;
import com.sybelia.bews.LoggedInWallet;
import com.sybelia.bews.MainActivity;
import com.sybelia.bews.accountmanage.activity.BocQuickPay;
import com.sybelia.bews.accountmanage.activity.BocQuickPayConfirmation;
import com.sybelia.bews.accountmanage.activity.RechargeInputInfoActivity;
import com.sybelia.bews.accountmanage.activity.RechargeSucceedActivity;
import com.sybelia.bews.appcenter.aidl.BewsService;
import com.sybelia.bews.appcenter.aidl.IBewsService;
import com.sybelia.bews.appcenter.util.BEWSUtil;
import com.sybelia.bews.payplug.PayConfirmActicvity;
import com.sybelia.bews.payplug.PayLoginActivity;
import com.sybelia.bews.safetymanage.activity.SafetyMainActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Job 15: paying an order from the wallet, the pay plug-in of the merchant flow, BewsService. */
@Config(shadows = WalletPayTest.ShadowSandboxAuthority.class)
public class WalletPayTest extends LoggedInWallet {

	/** Android 15 asks whether an activity is an SDK sandbox's; MainActivity's tabs go that way. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Test
	public void orderPaidWithPayPassword() throws Exception {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.layout_right).getVisibility());
		click(find(main, R.id.rabSafetySetting));
		SafetyMainActivity safety = (SafetyMainActivity) main.getLocalActivityManager().getActivity("rabSafetySetting");
		click(find(safety, R.id.layout_exemption_psw));
		PayMainActivity pay = start(safety, PayMainActivity.class);
		assertEquals("orderNo的值", ((TextView) find(pay, R.id.text_order_no)).getText().toString());
		click(find(pay, R.id.layout_pay_bews));
		Intent toBews = next(pay, PayBewsActivity.class);
		final PayBewsActivity bews = Robolectric.buildActivity(PayBewsActivity.class, toBews).setup().get();
		waitForText((TextView) find(bews, R.id.text_account_balance), "320.50");
		EditText password = find(bews, R.id.edit_password);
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
		shadowOf(pay).receiveResult(toBews, shadowOf(bews).getResultCode(), null);
		waitForToast("支付成功");
		assertEquals("305.50", user(PHONE).getString("balance"));
		assertEquals("1", standIn.find("walletOrders", "orderNo", "orderNo的值").getString("status"));
	}

	@Test
	public void merchantAppPaysThroughThePayPlugIn() throws Exception {
		// the merchant's app binds RemoteClientService and calls pay(order) (its part, short)
		RemoteClientService service = Robolectric.setupService(RemoteClientService.class);
		final IRemoteClientService client = IRemoteClientService.Stub.asInterface(service.onBind(new Intent()));
		JSONObject order = new JSONObject(true).fluentPut("merchantNo", "104110059475555").fluentPut("orderNo", "W1001")
				.fluentPut("curCode", "001").fluentPut("orderAmount", "30.00").fluentPut("orderTime", "20261216102000")
				.fluentPut("orderNote", "台灯").fluentPut("tranType", "01");
		final String payInfo = new JSONObject(true).fluentPut("result", order).fluentPut("payType", "0")
				.fluentPut("isBewPay", "1").toJSONString();
		final String[] answer = new String[1];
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
		final BusinessClientActivity bank = Robolectric.buildActivity(BusinessClientActivity.class,
				next(null, BusinessClientActivity.class)).setup().get();
		waitFor("the wallet choice", new Callable<Boolean>() {
			public Boolean call() {
				View v = bank.findViewById(R.id.bews_pay);
				return v != null && v.isShown();
			}
		});
		click(bank.findViewById(R.id.bews_pay));
		final PayLoginActivity login = start(bank, PayLoginActivity.class);
		final Spinner remarks = find(login, R.id.spin);
		waitFor("the remarks", new Callable<Boolean>() {
			public Boolean call() {
				return remarks.getAdapter().getCount() == 4;
			}
		});
		((EditText) find(login, R.id.etUserName)).setText(PHONE);
		keys(login, (EditText) find(login, R.id.etPassword), PAY_PASSWORD);
		remarks.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		click(find(login, R.id.btnLogin));
		PayConfirmActicvity confirm = start(login, PayConfirmActicvity.class);
		assertEquals("示例商城", ((TextView) find(confirm, R.id.text_merchant_name)).getText().toString());
		assertEquals("餐费", ((TextView) find(confirm, R.id.text_consumer_remarks)).getText().toString());
		assertEquals("320.50", ((TextView) find(confirm, R.id.text_bew_account_balance)).getText().toString());
		click(find(confirm, R.id.btn_confirm));
		waitForText((TextView) find(confirm, R.id.text_bew_account_balance), "290.50");
		assertEquals(View.VISIBLE, find(confirm, R.id.layout_success_header).getVisibility());
		click(find(confirm, R.id.btn_confirm));
		merchant.join(5000);
		assertTrue(answer[0], answer[0].contains("orderNo=W1001") && answer[0].contains("orderStatus=1"));
	}

	@Test
	public void anotherAppCallsBewsServiceWhichOpensThePayWays() throws Exception {
		BewsService service = Robolectric.setupService(BewsService.class);
		final String[] answer = new String[1];
		// the other app's part: BEWSUtil calls the bound service; the answer comes to its handler
		BEWSUtil.bewsPay(IBewsService.Stub.asInterface(service.onBind(new Intent())), new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				answer[0] = (String) msg.obj;
			}
		}, "1", "1", "1", "{\"orderNo\":\"W2001\"}", "", "");
		Intent choice = next(null, RechargeInputInfoActivity.class);
		assertEquals("{\"orderNo\":\"W2001\"}", choice.getStringExtra("result"));
		RechargeInputInfoActivity ways = Robolectric.buildActivity(RechargeInputInfoActivity.class, choice).setup().get();
		click(find(ways, R.id.boc_phone_quick_pay));
		BocQuickPay quick = start(ways, BocQuickPay.class);
		click(find(quick, R.id.btnNextStep));
		BocQuickPayConfirmation confirmation = start(quick, BocQuickPayConfirmation.class);
		click(find(confirmation, R.id.btnAffirm));
		start(confirmation, RechargeSucceedActivity.class);
		BewsService.getInstance().stopPay("paid");
		waitFor("the answer", new Callable<Boolean>() {
			public Boolean call() {
				return answer[0] != null;
			}
		});
		assertEquals("paid", answer[0]);
	}
}
