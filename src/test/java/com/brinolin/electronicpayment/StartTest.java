package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.brinolin.electronicpayment.httpConnection.ELEFidgetManager;
import com.brinolin.electronicpayment.widget.WaittingDialog;
import com.sybelia.bews.LoginActivty;
import com.sybelia.bews.base.application.BaseApplication;
import com.sybelia.bews.myaccount.activity.MyAccountMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIn;

/** Logo checks the version with the stand-in and goes on to Home; Home opens each part. */
public class StartTest extends StandInTest {

	/** The texts of the visible views under v, in order: what the screen shows. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Launches Logo as the launcher does (with the intent's extras) and waits until it goes on or asks. */
	Logo launch(Intent intent) throws Exception {
		final int shown = ShadowDialog.getShownDialogs().size();
		final Logo logo = Robolectric.buildActivity(Logo.class, intent).setup().get();
		waitFor("Logo to go on or ask", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(logo).peekNextStartedActivity() != null || alert(shown) != null;
			}
		});
		return logo;
	}

	/** The alert shown after the first shown dialogs, or null. */
	static AlertDialog alert(int shown) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		Dialog d = all.size() > shown ? all.get(all.size() - 1) : null;
		return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
	}

	static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	static String button(AlertDialog d, int which) {
		return d.getButton(which).getText().toString();
	}

	/**
	 * The version check's thread loops for ever (its dialogs' Looper); Robolectric resets the
	 * Loopers between tests, so end these threads with their test.
	 */
	@After
	public void endVersionCheckThreads() throws InterruptedException {
		for (Looper l : ShadowLooper.getAllLoopers()) {
			if (l.getThread().getClass().getEnclosingClass() == ELEFidgetManager.class) {
				l.quit();
				l.getThread().join(5000);
			}
		}
	}

	HomeActivity home() throws Exception {
		Intent next = shadowOf(launch(new Intent())).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
	}

	@Test
	public void logoChecksVersionAndOpensHome() throws Exception {
		Logo logo = launch(new Intent());
		assertTrue((logo.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Dialog wait = ShadowDialog.getShownDialogs().get(0);
		assertTrue(wait instanceof WaittingDialog);
		assertTrue(texts(wait.getWindow().getDecorView()).contains("正在检查版本信息，请稍候!"));
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(logo.isFinishing());
		assertFalse(wait.isShowing());

		// Started by the merchant with an order: the merchant payment gets the order.
		logo = launch(new Intent().putExtra("orderInfo", "orderNo=20261216001&amount=12.50"));
		next = shadowOf(logo).getNextStartedActivity();
		assertEquals(BusinessClientActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("orderNo=20261216001&amount=12.50", next.getStringExtra("result"));
	}

	@Test
	public void updateOfferedForcedOrFailed() throws Exception {
		// A newer version: the bank's text with download or cancel; cancel goes on to Home.
		standIn.data.getJSONObject("version").fluentPut("version", "1.2.0").put("text", "1.2.0版新增快捷支付");
		int shown = ShadowDialog.getShownDialogs().size();
		final Logo logo = launch(new Intent());
		AlertDialog offer = alert(shown);
		assertEquals("1.2.0版新增快捷支付", message(offer));
		assertEquals("下载", button(offer, AlertDialog.BUTTON_POSITIVE));
		assertNull(shadowOf(logo).peekNextStartedActivity());
		click(offer.getButton(AlertDialog.BUTTON_NEGATIVE));
		waitFor("Home", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(logo).peekNextStartedActivity() != null;
			}
		});
		assertEquals(HomeActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());

		// A forced one: no way on but the download; the other button exits (System.exit: not clicked here).
		standIn.data.getJSONObject("version").put("mustupdate", "true");
		shown = ShadowDialog.getShownDialogs().size();
		Logo forced = launch(new Intent());
		AlertDialog must = alert(shown);
		assertEquals("当前版本已停止使用，请下载新版本", message(must));
		assertEquals("退出", button(must, AlertDialog.BUTTON_NEGATIVE));
		assertNull(shadowOf(forced).peekNextStartedActivity());

		// The check fails (the server is gone): the alert whose only button exits.
		String url = standIn.url();
		standIn.stop();
		System.setProperty(StandIn.SETTING, url);
		shown = ShadowDialog.getShownDialogs().size();
		Logo failed = launch(new Intent());
		AlertDialog err = alert(shown);
		assertEquals("网络不可用，请检查网络设置后重试", message(err));
		assertEquals("确定", button(err, AlertDialog.BUTTON_POSITIVE));
		assertNull(shadowOf(failed).peekNextStartedActivity());
	}

	@Test
	public void versionComparedBySegmentsWithTheStoredVersion() throws Exception {
		// The version stored under "appinfo" is the one compared; segments compare as numbers.
		SharedPreferences appinfo = RuntimeEnvironment.getApplication().getSharedPreferences("appinfo", 0);
		standIn.data.getJSONObject("version").put("version", "1.9.0");
		appinfo.edit().putString("version", "1.10.0").commit();
		assertEquals(HomeActivity.class.getName(),
				shadowOf(launch(new Intent())).getNextStartedActivity().getComponent().getClassName());
		appinfo.edit().putString("version", "1.8.12").commit();
		int shown = ShadowDialog.getShownDialogs().size();
		launch(new Intent());
		assertEquals("下载", button(alert(shown), AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void homeOpensEachPart() throws Exception {
		HomeActivity home = home();
		assertEquals("[支付记录查询, 手机银行支付, 协议支付, 快捷支付, 电子钱包, 客服电话：, 95566]",
				texts(home.findViewById(android.R.id.content)).toString());
		Object[][] parts = { { R.id.rl_middle_item_mobile, "ONLINE", "我的手机银行支付" },
				{ R.id.rl_middle_item_pro, "PRO", "我要签约" }, { R.id.rl_middle_item_quick, "QUICK", "中银快付开通/关闭" },
				{ R.id.tv_pay_record_search, "QUERY", "登录" } };
		for (final Object[] part : parts) {
			click(find(home, (Integer) part[0]));
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(Main.class.getName(), next.getComponent().getClassName());
			assertEquals(part[1], next.getType());
			final Main main = Robolectric.buildActivity(Main.class, next).setup().get();
			waitFor(part[1] + "'s first view", new Callable<Boolean>() {
				public Boolean call() {
					return texts(find(main, R.id.container)).contains(part[2]);
				}
			});
		}
		// The wallet: its login, or the account once logged in.
		click(find(home, R.id.rl_middle_item_tong));
		assertEquals(LoginActivty.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		((BaseApplication) home.getApplication()).setLogin(true);
		click(find(home, R.id.rl_middle_item_tong));
		assertEquals(MyAccountMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The phone number calls the bank.
		click(find(home, R.id.text_bottom_tel));
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95566", call.getDataString());
	}

	@Test
	public void homeAsksBeforeQuitting() throws Exception {
		HomeActivity home = home();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = waitForDialog();
		// 确定 quits the process (System.exit), so only 取消 is taken here.
		assertTrue(texts(ask.getWindow().getDecorView()).containsAll(Arrays.asList("您是否要退出中行电子支付客户端？", "确定", "取消")));
		click(ask.findViewById(R.id.cancelBtn));
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());
	}
}
