/*
 * Drives the wallet's safety screens end to end under Robolectric. Each test either logs in
 * through MainActivity's safety tab or opens that tab while logged out, follows the screens that
 * the clicked rows start, types into them, and checks dialogs, toasts and the user record held by
 * standIn. The helpers share state: main is the activity whose shadow next reads started screens
 * from, and requestCodes remembers each screen's request code so back can hand its result to its
 * starter. The call order is next to build a started screen, then finished to wait for it to
 * close, then back to deliver its result and drain the main looper.
 */
package com.sybelia.bews.safetymanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.StandInTest;
import com.sybelia.bews.LoginActivty;
import com.sybelia.bews.MainActivity;
import com.sybelia.bews.UpdateVersionDialogActivity;
import com.sybelia.bews.WalletStartTest;
import com.sybelia.bews.accountmanage.activity.ForgetPayPwdActivity;
import com.sybelia.bews.accountmanage.activity.GesturePswSetActivity;
import com.sybelia.bews.accountmanage.view.LockPatternUtils;
import com.sybelia.bews.accountmanage.view.LockPatternView;
import com.sybelia.bews.base.application.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandIn;

/** The wallet's safety settings, from MainActivity's safety tab. */
@Config(shadows = WalletSafetyTest.ShadowSandboxAuthority.class)
public class WalletSafetyTest extends StandInTest {
	/**
	 * The registered user's phone. It serves as the login name, as the key standIn records SMS
	 * codes under, and as the lookup key in user().
	 */
	private static final String PHONE = "13700137000";
	/**
	 * Serves both as the login password typed in safety() and as the current pay password in the
	 * amend tests.
	 */
	private static final String PAY = "246810";
	/** Gestures (row * 3 + column): top row then right column; left column then bottom row. */
	private static final int[] GESTURE = { 0, 1, 2, 5, 8 };
	/**
	 * Stored by LockPatternUtils as the digit string "03678", as gestureChanged checks.
	 */
	private static final int[] NEW_GESTURE = { 0, 3, 6, 7, 8 };

	/**
	 * Android 15's ActivityThread asks the package manager whether an activity belongs to an SDK
	 * sandbox, which Robolectric's does not answer; MainActivity's tabs (LocalActivityManager) go that way.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSandboxAuthority {
		/**
		 * Answering false makes ActivityThread treat every tab activity as an ordinary one.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * Rebuilt by loginTab and safety. It must be set before next, finished's callers or safety's
	 * draining loop run, because they read started intents from its shadow.
	 */
	private MainActivity main;
	/**
	 * Filled only by next and read by back. A screen passed to back that did not come from next
	 * has no entry here, and unboxing that null throws.
	 */
	private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();

	@Test
	public void payPasswordChanged() throws Exception {
		SafetyMainActivity safety = safety();
		click(find(safety, R.id.layout_pay_psw_modify_));
		PayPwdAmendActivity amend = next(PayPwdAmendActivity.class);
		amend(amend, PAY, "135791", "135791");
		finished(amend);
		// The toast is checked only after back has handed amend's result to the safety screen and
		// idled the looper.
		back(safety, amend);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The record holds StandIn.walletPassword of the new digits, not the digits themselves.
		assertEquals(StandIn.walletPassword("135791"), user().getString("payPassword"));
	}

	@Test
	public void payPasswordChangeNeedsSixDigitsTheRightOldOneAndTheSameNewOneTwice() throws Exception {
		// Each attempt below breaks exactly one rule. amend clears all three fields first, so the
		// attempts do not pile up text.
		click(find(safety(), R.id.layout_pay_psw_modify_));
		PayPwdAmendActivity amend = next(PayPwdAmendActivity.class);
		// Five digits fail the length rule before the old password is compared.
		amend(amend, "24681", "135791", "135791");
		assertEquals("当前支付密码为6位数字", message());
		amend(amend, "111111", "135791", "135791");
		assertEquals("原支付密码错误", message());
		amend(amend, PAY, "135791", "135792");
		assertEquals("两次输入的新支付密码不一致", message());
		assertFalse(amend.isFinishing());
		// The screen stays open and the record still holds PAY unchanged.
		assertEquals(PAY, user().getString("payPassword"));
	}

	@Test
	public void forgottenPayPasswordResetWithTheSmsCode() throws Exception {
		// Runs logged out: login screen, then ForgetPayPwdActivity, then ModifyMsgActivity, then
		// PayPwdResetActivity.
		LoginActivty login = loginTab();
		click(find(login, R.id.tvForget));
		ForgetPayPwdActivity forget = next(ForgetPayPwdActivity.class);
		((EditText) find(forget, R.id.etUserName)).setText(PHONE);
		click(find(forget, R.id.btnContinue));
		ModifyMsgActivity msg = next(ModifyMsgActivity.class);
		Button send = find(msg, R.id.btn_send_messagecode);
		// A disabled send button with a countdown on arrival shows a code was sent on entry, so
		// smsCode can find it.
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().endsWith("秒后重发"));
		((EditText) find(msg, R.id.edit_message_code)).setText(smsCode());
		click(find(msg, R.id.btn_submit));
		PayPwdResetActivity reset = next(PayPwdResetActivity.class);
		keys(reset, (EditText) find(reset, R.id.etNewPwd), "975310");
		keys(reset, (EditText) find(reset, R.id.etAgainPwd), "975310");
		click(find(reset, R.id.btnContinue));
		// Results are handed back in reverse order of the chain, so each starter gets the result
		// of the screen it started.
		finished(reset);
		back(msg, reset);
		back(forget, msg);
		back(login, forget);
		assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(StandIn.walletPassword("975310"), user().getString("payPassword"));
	}

	@Test
	public void resetNeedsARegisteredPhoneAndTheSmsCodeSentToIt() throws Exception {
		click(find(loginTab(), R.id.tvForget));
		ForgetPayPwdActivity forget = next(ForgetPayPwdActivity.class);
		((EditText) find(forget, R.id.etUserName)).setText("13800000000");
		click(find(forget, R.id.btnContinue));
		assertEquals("该手机号码尚未注册", message());
		((EditText) find(forget, R.id.etUserName)).setText(PHONE);
		click(find(forget, R.id.btnContinue));
		ModifyMsgActivity msg = next(ModifyMsgActivity.class);
		((EditText) find(msg, R.id.edit_message_code)).setText("000000".equals(smsCode()) ? "111111" : "000000");
		click(find(msg, R.id.btn_submit));
		assertEquals("短信验证码错误", message());
		((EditText) find(msg, R.id.edit_message_code)).setText("12345");
		click(find(msg, R.id.btn_submit));
		assertEquals("请输入6位短信验证码", message());
		// None of the failed attempts started a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void securityQuestionChangedAfterTheGestureAndTheSmsCode() throws Exception {
		// The check screen compares against this saved pattern, so it must exist before the safety
		// screen opens.
		new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(cells(GESTURE));
		SafetyMainActivity safety = safety();
		click(find(safety, R.id.layout_safety_question_modify));
		ModifyCheckGesturePwdActivity check = next(ModifyCheckGesturePwdActivity.class);
		draw((LockPatternView) find(check, R.id.lockPatternView), GESTURE);
		// The check screen's result goes to safety, which then starts ModifyMsgActivity.
		back(safety, check);
		ModifyMsgActivity msg = next(ModifyMsgActivity.class);
		assertTrue(((TextView) find(msg, R.id.tvCheckCodeHint)).getText().toString().endsWith(PHONE));
		((EditText) find(msg, R.id.edit_message_code)).setText(smsCode());
		click(find(msg, R.id.btn_submit));
		ModifySafetyQuestionActiviy question = next(ModifySafetyQuestionActiviy.class);
		click(find(question, R.id.btnContinue));
		assertEquals("请选择安全问题", message());
		click(find(question, R.id.lytSafetyQuestion));
		// The question list shows asynchronously, so the test polls for the alert dialog.
		waitFor("the questions", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// Item index 2 is stored as questionId "3" (index plus one), as checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("您最喜欢的颜色是？", ((TextView) find(question, R.id.tvSafetyQuestion)).getText().toString());
		click(find(question, R.id.btnContinue));
		assertEquals("安全问题答案不允许为空", message());
		((EditText) find(question, R.id.etAnswer)).setText("蓝色");
		click(find(question, R.id.btnContinue));
		finished(question);
		back(msg, question);
		back(safety, msg);
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", user().getString("questionId"));
		assertEquals("蓝色", user().getString("answer"));
	}

	@Test
	public void nicknameChecked() throws Exception {
		SafetyMainActivity safety = safety();
		click(find(safety, R.id.layout_nickname_modify));
		CheckNickNameDialogActivity dialog = next(CheckNickNameDialogActivity.class);
		((EditText) find(dialog, R.id.etInputNikeName)).setText("小王五");
		click(find(dialog, R.id.tvConfirm));
		back(safety, dialog);
		// The nickname is written asynchronously after the dialog's result, so the test polls the
		// record.
		waitFor("NicknameVerify", new Callable<Boolean>() {
			public Boolean call() {
				return "小王五".equals(user().getString("nickname"));
			}
		});
	}

	@Test
	public void nicknameIsFourToTwentyBytesAndNotAnotherUsers() throws Exception {
		SafetyMainActivity safety = safety();
		click(find(safety, R.id.layout_nickname_modify));
		CheckNickNameDialogActivity dialog = next(CheckNickNameDialogActivity.class);
		EditText name = find(dialog, R.id.etInputNikeName);
		// One character is rejected as too short.
		name.setText("王");
		click(find(dialog, R.id.tvConfirm));
		assertEquals("昵称太短", message());
		// Eleven characters are rejected as too long. The dialog stays open after both length
		// failures.
		name.setText("一二三四五六七八九十一");
		click(find(dialog, R.id.tvConfirm));
		assertEquals("昵称太长", message());
		assertFalse(dialog.isFinishing());
		// Passes the length checks but belongs to another user, so the error shows only after back
		// hands the result to safety. The record keeps "王五".
		name.setText("赵六");
		click(find(dialog, R.id.tvConfirm));
		back(safety, dialog);
		assertEquals("该昵称已被使用", message());
		assertEquals("王五", user().getString("nickname"));
	}

	@Test
	public void gestureChanged() throws Exception {
		new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(cells(GESTURE));
		SafetyMainActivity safety = safety();
		click(find(safety, R.id.layout_gesture_modify));
		ModifyCheckGesturePwdActivity check = next(ModifyCheckGesturePwdActivity.class);
		draw((LockPatternView) find(check, R.id.lockPatternView), GESTURE);
		back(safety, check);
		GesturePswSetActivity set = next(GesturePswSetActivity.class);
		LockPatternView view = find(set, R.id.lockPatternView);
		// The set screen takes the new pattern twice: a first draw and a confirming one.
		draw(view, NEW_GESTURE);
		draw(view, NEW_GESTURE);
		finished(set);
		back(safety, set);
		assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
		// NEW_GESTURE {0, 3, 6, 7, 8} is stored as "03678".
		assertEquals("03678", new LockPatternUtils(RuntimeEnvironment.getApplication()).getLockPaternString());
	}

	@Test
	public void wrongGestureCountsDownAndForgettingItSwitchesTheCheckOff() throws Exception {
		new LockPatternUtils(RuntimeEnvironment.getApplication()).saveLockPattern(cells(GESTURE));
		click(find(safety(), R.id.layout_safety_question_modify));
		ModifyCheckGesturePwdActivity check = next(ModifyCheckGesturePwdActivity.class);
		// Each wrong attempt lowers the remaining count, 4 then 3, including the three-point
		// pattern.
		draw((LockPatternView) find(check, R.id.lockPatternView), NEW_GESTURE);
		assertEquals("密码错误，还可以输入4次", ((TextView) find(check, R.id.tvUserName)).getText().toString());
		draw((LockPatternView) find(check, R.id.lockPatternView), 0, 1, 2);
		assertEquals("密码错误，还可以输入3次", ((TextView) find(check, R.id.tvUserName)).getText().toString());
		assertFalse(check.isFinishing());
		// Forgetting the gesture clears the saved pattern, logs out and opens LoginActivty.
		click(find(check, R.id.tvForgetGesture));
		next(LoginActivty.class);
		assertNull(new LockPatternUtils(RuntimeEnvironment.getApplication()).getLockPaternString());
		assertFalse(((BaseApplication) RuntimeEnvironment.getApplication()).isLogin());
	}

	@Test
	public void newerVersionFromTheSafetyTabDownloadsOnYes() throws Exception {
		// Raising the server's version makes the app find a newer one.
		standIn.data.getJSONObject("walletVersion").put("version", "1.2.0");
		SafetyMainActivity safety = safety();
		click(find(safety, R.id.layout_checked_update));
		UpdateVersionDialogActivity dialog = next(UpdateVersionDialogActivity.class);
		click(find(dialog, R.id.tvConfirm));
		back(safety, dialog);
		// The test polls until the file at this path reaches 4096 bytes.
		final File apk = new File(Environment.getExternalStorageDirectory(), "BOCLLDOWNLOAD/BEWS.apk");
		waitFor("the download", new Callable<Boolean>() {
			public Boolean call() {
				return apk.length() == 4096;
			}
		});
	}

	// ------------------------------------------------------------------ helpers

	/** Main's safety tab while logged out: the login screen in it. */
	private LoginActivty loginTab() {
		// setup() creates, starts and resumes the activity. Clicking the tab's radio button then
		// starts the login screen under the id "rabSafetyLogin".
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(find(main, R.id.rabSafetySetting));
		return (LoginActivty) main.getLocalActivityManager().getActivity("rabSafetyLogin");
	}

	/** Logs in from Main's safety tab, then opens Main again: its safety tab (which binds the download service). */
	private SafetyMainActivity safety() throws Exception {
		WalletStartTest.asTheSystem();
		final LoginActivty login = loginTab();
		((EditText) find(login, R.id.etUserName)).setText(PHONE);
		keys(login, (EditText) find(login, R.id.etPassword), PAY);
		// The image code exists only after the login screen has requested it, so the test waits
		// until standIn records one.
		waitFor("the image code", new Callable<Boolean>() {
			public Boolean call() {
				return standIn.lastCode("walletImage") != null;
			}
		});
		((EditText) find(login, R.id.etCheckCode)).setText(standIn.lastCode("walletImage"));
		click(find(login, R.id.btnLogin));
		waitFor("the login", new Callable<Boolean>() {
			public Boolean call() {
				return ((BaseApplication) RuntimeEnvironment.getApplication()).isLogin();
			}
		});
		// Drains the screens started during login so that a later next() does not pick them up.
		// Each pass pops one entry from each of the two queues ShadowActivity keeps, as next()
		// does.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
			shadowOf(main).getNextStartedActivity(); // the account screen that the login opened
		}
		// A fresh MainActivity, now logged in, shows SafetyMainActivity in the safety tab instead
		// of the login screen.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(find(main, R.id.rabSafetySetting));
		return (SafetyMainActivity) main.getLocalActivityManager().getActivity("rabSafetySetting");
	}

	/** Types the three pay passwords and confirms. */
	private static void amend(PayPwdAmendActivity a, String old, String pwd, String again) {
		String[] typed = { old, pwd, again };
		int[] ids = { R.id.etCurrentPwd, R.id.etNewPwd, R.id.etAgainPwd };
		for (int i = 0; i < 3; i++) {
			EditText field = find(a, ids[i]);
			// keys appends digits, and amend may run again on the same screen, so each field is
			// emptied first.
			field.setText("");
			keys(a, field, typed[i]);
		}
		click(find(a, R.id.btnContinue));
	}

	/** The screen started next (checking its class), created, started and resumed. */
	private <T extends Activity> T next(Class<T> type) throws Exception {
		// Starts may follow asynchronous work, so the test polls until one is recorded.
		waitFor(type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		});
		// Both queues are popped so they stay in step. The class check fails the test if another
		// screen started.
		shadowOf(main).getNextStartedActivity();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		// Built from the same intent, so the started screen gets its extras.
		T a = Robolectric.buildActivity(type, started.intent).setup().get();
		requestCodes.put(a, started.requestCode);
		return a;
	}

	/**
	 * Finishing may happen after asynchronous work, so the test polls isFinishing.
	 */
	private void finished(final Activity a) throws Exception {
		waitFor(a.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Hands a finished screen's result to the one that started it, as Android does (through Main,
	 * an ActivityGroup, for its tabs: Robolectric loses the tab on that way).
	 */
	private void back(Activity starter, Activity done) {
		assertTrue(done.getClass().getSimpleName() + " finished", done.isFinishing());
		// Calls the starter's protected onActivityResult by reflection, with the request code from
		// next and the result code and intent the shadow recorded for done.
		ReflectionHelpers.callInstanceMethod(starter, "onActivityResult", ClassParameter.from(int.class, requestCodes.get(done)),
				ClassParameter.from(int.class, shadowOf(done).getResultCode()),
				ClassParameter.from(Intent.class, shadowOf(done).getResultIntent()));
		// Runs whatever the result handler posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the message that shows next (DialogManager's dialog with its 确定), closed. */
	private String message() throws Exception {
		waitFor("a message", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Only a showing dialog with btn_confirm counts. A dialog that is no longer
				// showing or has no such button, such as the question list, is passed over.
				return d != null && d.isShowing() && d.findViewById(R.id.btn_confirm) != null;
			}
		});
		View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm);
		// Assumes the message TextView is the first child of the confirm button's grandparent.
		String text = ((TextView) ((ViewGroup) confirm.getParent().getParent()).getChildAt(0)).getText().toString();
		// Closing the dialog makes the next message() wait for a newly shown one, since this one
		// stops showing.
		click(confirm);
		return text;
	}

	private String smsCode() throws Exception {
		waitFor("the SMS code", new Callable<Boolean>() {
			public Boolean call() {
				// standIn records the code sent to PHONE once the app has asked for it.
				return standIn.lastCode(PHONE) != null;
			}
		});
		return standIn.lastCode(PHONE);
	}

	private JSONObject user() {
		// Looked up anew on each call, so later changes to the record are seen.
		return standIn.find("walletUsers", "phone", PHONE);
	}

	private static List<LockPatternView.Cell> cells(int... points) {
		List<LockPatternView.Cell> cells = new ArrayList<LockPatternView.Cell>();
		for (int p : points) {
			// A point p maps to row p / 3 and column p % 3. For example, 5 maps to row 1, column
			// 2.
			cells.add(LockPatternView.Cell.of(p / 3, p % 3));
		}
		return cells;
	}

	/** Draws the points (row * 3 + column) on the pattern view with a finger. */
	private static void draw(LockPatternView v, int... points) {
		// The pattern grid is taken as a square whose side is the view's shorter side, centred in
		// the view. The view must be laid out; with zero size every touch lands at the origin.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		// For example, a 300 x 600 view gives cell 100, left 0 and top 150. Point 5 then lands at
		// x 250 and y 300.
		float left = (v.getWidth() - cell * 3) / 2, top = (v.getHeight() - cell * 3) / 2;
		long t = SystemClock.uptimeMillis();
		// Runs points.length + 1 times: DOWN on the first point, MOVE on each later point, then UP
		// on the last point again, through the clamped index.
		for (int i = 0; i <= points.length; i++) {
			int p = points[Math.min(i, points.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times rise by one millisecond per step, so the events stay in order.
			MotionEvent e = MotionEvent.obtain(t, t + i, action, left + cell * (p % 3 + 0.5f), top + cell * (p / 3 + 0.5f), 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// Lets the view's posted handling of the finished pattern run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types digits on the CCBKeyboard that the field shows. */
	private static void keys(Activity a, EditText field, String digits) {
		// Clicking the field shows the keyboard.
		click(field);
		View keyboard = visibleKeyboard(a.getWindow().getDecorView());
		for (char c : digits.toCharArray()) {
			// Each digit is typed by clicking the Button whose text is exactly that digit.
			click(key(keyboard, String.valueOf(c)));
		}
	}

	private static View visibleKeyboard(View v) {
		// Searches depth first and returns the first view tagged "CCBKeyboard" whose own
		// visibility is VISIBLE. Ancestors' visibility is not checked.
		if ("CCBKeyboard".equals(v.getTag()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View k = visibleKeyboard(((ViewGroup) v).getChildAt(i));
			if (k != null) {
				return k;
			}
		}
		return null;
	}

	private static View key(View v, String label) {
		// Searches depth first and returns the first Button whose text equals the label, or null.
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View k = key(((ViewGroup) v).getChildAt(i), label);
			if (k != null) {
				return k;
			}
		}
		return null;
	}
}
