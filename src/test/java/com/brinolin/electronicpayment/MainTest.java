package com.brinolin.electronicpayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brinolin.electronicpayment.controler.QuickpayControler;
import com.brinolin.electronicpayment.controler.ele.EleLoginControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.quickpay.QuickpayMainView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Main's left menu, its view stack and back, the quit button, a new intent. */
public class MainTest extends StandInTest {
	static final String ONLINE = "我的手机银行支付", PRO = "我要签约", QUICK = "中银快付开通/关闭";

	/** Main as Home starts it, with the module's type. */
	static ActivityController<Main> main(String type) {
		return Robolectric.buildActivity(Main.class, new Intent().setType(type)).setup();
	}

	static List<String> shown(Main m) {
		return StartTest.texts(m.findViewById(R.id.container));
	}

	/** Opens the left menu with its button and gives its rows. */
	static ViewGroup menu(Main m) {
		View show = m.findViewById(R.id.btn_show);
		show.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m.leftMenuPopupWindow.isShowing());
		return (ListView) m.leftMenuPopupWindow.getContentView().findViewById(R.id.lv_main);
	}

	/** The highlighted row of the menu: the one with the highlight image, not the clear colour. */
	static int highlighted(Main m) {
		ViewGroup rows = menu(m);
		int at = -1;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (!(rows.getChildAt(i).getBackground() instanceof ColorDrawable)) {
				at = i;
			}
		}
		m.leftMenuPopupWindow.dismiss();
		return at;
	}

	@Test
	public void leftMenuSwitchesModuleAndHighlightsIt() throws Exception {
		Main m = main("ONLINE").get();
		assertTrue(shown(m).contains(ONLINE));
		assertEquals(0, highlighted(m));
		ViewGroup rows = menu(m);
		assertEquals("[手机银行支付, 协议支付, 快捷支付, 支付记录查询]", StartTest.texts(rows).toString());
		// Logged in to online banking (as its login leaves it): leaving it logs out.
		DataCenter.getInstance().setOnlineLogin(true);
		m.setQuitButtonShow(EleLoginControler.ELEQUIT);
		click(rows.getChildAt(1));
		assertFalse(m.leftMenuPopupWindow.isShowing());
		assertTrue(shown(m).contains(PRO));
		assertEquals(1, highlighted(m));
		assertFalse(DataCenter.getInstance().isOnlineLogin());
		assertEquals(View.GONE, m.btn_quit.getVisibility());
		click(menu(m).getChildAt(2));
		assertTrue(shown(m).contains(QUICK));
		assertEquals(2, highlighted(m));
		click(menu(m).getChildAt(0));
		assertTrue(shown(m).contains(ONLINE));
		assertEquals(0, highlighted(m));
		// The query asks for the login first; its login view moves the highlight.
		click(menu(m).getChildAt(3));
		queryLogin(m);
		assertEquals(3, highlighted(m));
	}

	/** Waits for the query's first view: the login. */
	void queryLogin(final Main m) throws Exception {
		waitFor("the query's login", new Callable<Boolean>() {
			public Boolean call() {
				return shown(m).contains("登录");
			}
		});
	}

	@Test
	public void viewStackAndBack() throws Exception {
		Main m = main("ONLINE").get();
		View first = ((ViewGroup) m.findViewById(R.id.container)).getChildAt(0);
		TextView a = new TextView(m), b = new TextView(m), d = new TextView(m);
		a.setText("a");
		b.setText("b");
		d.setText("d");
		m.setView(a);
		m.setView(a); // already shown: not pushed again
		assertEquals(2, m.viewStackSize());
		m.setView(b);
		assertEquals("[b]", shown(m).toString());
		m.finishView(); // back one view
		assertEquals("[a]", shown(m).toString());
		assertEquals(2, m.viewStackSize());
		m.popView(5); // more than the stack holds: nothing popped
		assertEquals(2, m.viewStackSize());
		m.removeContainer();
		m.setView(b);
		m.popView(); // b leaves the stack but stays shown
		assertEquals("[b]", shown(m).toString());
		m.finishView(d); // a leaves the stack, d is shown, not pushed
		assertEquals("[d]", shown(m).toString());
		assertEquals(1, m.viewStackSize());
		m.removeContainer();
		m.setView(a);
		m.setView(b);
		m.popView(1, 2); // two views
		assertEquals(1, m.viewStackSize());
		// Back: one view back, then at the first view it logs out of online banking and closes.
		m.removeContainer();
		m.setView(b);
		DataCenter.getInstance().setOnlineLogin(true);
		m.onBackPressed();
		assertSame(first, ((ViewGroup) m.findViewById(R.id.container)).getChildAt(0));
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
		assertFalse(DataCenter.getInstance().isOnlineLogin());
		// The query's second view: back logs out and asks for the login again.
		Main query = main("QUERY").get();
		queryLogin(query);
		query.setQuitButtonShow(3);
		query.setView(a);
		query.onBackPressed();
		assertEquals(View.GONE, query.btn_quit.getVisibility());
		queryLogin(query);
		assertEquals(1, query.viewStackSize());
		// Quick pay's first view: back logs out of quick pay and closes.
		QuickpayMainView.isLogin = true;
		Main q = main("QUICK").get();
		q.onBackPressed();
		assertTrue(q.isFinishing());
		assertFalse(QuickpayMainView.isLogin);
	}

	@Test
	public void quitAsksThenLogsOutOfTheModule() throws Exception {
		Main m = main("QUICK").get();
		// Logged in to quick pay (as its login leaves it): the quit button takes the version's place.
		QuickpayMainView.isLogin = true;
		m.setQuitButtonShow(QuickpayControler.QUICKPAY);
		m.setView(new TextView(m));
		assertEquals(View.VISIBLE, m.btn_quit.getVisibility());
		assertEquals(View.GONE, m.text_version.getVisibility());
		click(m.btn_quit);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn));
		assertEquals(View.VISIBLE, m.btn_quit.getVisibility());
		click(m.btn_quit);
		assertTrue(StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定要退出登录？"));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn));
		assertFalse(QuickpayMainView.isLogin);
		assertEquals(View.GONE, m.btn_quit.getVisibility());
		assertEquals(View.VISIBLE, m.text_version.getVisibility());
		assertTrue(shown(m).contains(QUICK));
		assertEquals(1, m.viewStackSize());

		// Online banking: its login flag and conversation go, its first view comes back.
		DataCenter.getInstance().setOnlineLogin(true);
		DataCenter.getInstance().setmConversationID("c1");
		m.setQuitButtonShow(EleLoginControler.ELEQUIT);
		click(m.btn_quit);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn));
		assertFalse(DataCenter.getInstance().isOnlineLogin());
		assertNull(DataCenter.getInstance().getmConversationID());
		assertTrue(shown(m).contains(ONLINE));

		// The query (any other type): logged out, it asks for the login again.
		m.setQuitButtonShow(3);
		click(m.btn_quit);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn));
		queryLogin(m);

		// Protocol payment: logging out closes Main.
		m.setQuitButtonShow(-2);
		click(m.btn_quit);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn));
		assertTrue(m.isFinishing());
	}

	@Test
	public void newIntentSwitchesModule() throws Exception {
		ActivityController<Main> c = main("ONLINE");
		c.newIntent(new Intent().setType("QUICK"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(c.get()).contains(QUICK));
		assertEquals(2, highlighted(c.get()));
	}
}
