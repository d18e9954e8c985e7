/*
 * Robolectric tests that type into a SipBox through SipTyping and check its rules. The maximum
 * length cuts input short, and a value below the minimum length or not matching the pattern makes
 * getValue throw CodeException. Decrypting the result with StandIn.sipPlain and the server random
 * gives back the typed text. The delegate's show and hide callbacks are recorded as well.
 */
package cfca.mobile.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorvatix.mobile.log.CodeException;
import com.lorvatix.mobile.sipkeyboard.SipTyping;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** A SipBox shows its keyboard, takes keys and gives what the server decrypts. */
@RunWith(RobolectricTestRunner.class)
public class SipBoxTest {

	@Test
	public void typedPasswordReachesServerEncrypted() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SipBox box = new SipBox(act);
		act.setContentView(box);
		// Records the delegate's callbacks in the order they arrive.
		final List<String> calls = new ArrayList<String>();
		box.setSipDelegator(new CFCASipDelegator() {
			public void beforeKeyboardShow(SipBox b, int height) {
				calls.add("show");
			}

			public void afterKeyboardHidden(SipBox b, int height) {
				calls.add("hide");
			}

			public void afterClickDown(SipBox b) {
			}
		});
		box.setPasswordMinLength(6);
		box.setPasswordMaxLength(8);
		// The same random string is later given to sipPlain to recover the plain text.
		box.setRandomKey_S("server-random");
		// Ten characters are typed but only the first eight are kept, "abc12345".
		SipTyping.type(box, "abc1234567");
		assertEquals("the maximum length stops the keys", 8, box.getText().length());
		SipResult r = box.getValue();
		assertEquals("abc12345", StandIn.sipPlain("server-random", r.getEncryptPassword(), r.getEncryptRandomNum()));

		// Clearing first means the second entry is just "abc", three characters, below the minimum
		// of six.
		box.clearText();
		SipTyping.type(box, "abc");
		try {
			box.getValue();
			fail("shorter than the minimum length");
		} catch (CodeException expected) {
		}
		box.hideSecurityKeyBoard();
		// Running the main looper lets posted hide callbacks arrive before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("show", calls.get(0));
		assertTrue(calls.contains("hide"));
	}

	@Test
	public void numberKeyboardHonoursPattern() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SipBox box = new SipBox(act);
		act.setContentView(box);
		box.setKeyBoardType(SipBox.NUMBER_KEYBOARD);
		box.setPasswordRegularExpression("[0-9]{6}");
		box.setRandomKey_S("r");
		// Five digits fail the pattern; the later "6" is appended to them, giving "123456".
		SipTyping.type(box, "12345");
		try {
			box.getValue();
			fail("five digits do not match the pattern");
		} catch (CodeException expected) {
		}
		SipTyping.type(box, "6");
		SipResult r = box.getValue();
		assertEquals("123456", StandIn.sipPlain("r", r.getEncryptPassword(), r.getEncryptRandomNum()));
		// The encrypted password must not carry the plain digits.
		assertFalse(r.getEncryptPassword().contains("123456"));
	}
}
