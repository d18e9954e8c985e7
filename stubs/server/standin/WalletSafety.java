package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.Charset;

/**
 * The stand-in's wallet safety methods: change the pay password; reset a forgotten one (the phone,
 * its SMS code, then the new password with the token that the code gave); change the security
 * question after an SMS code; check (and take) a nickname.
 * <p>
 * Session keys besides WalletBase's: "walletResetUser" the user whose pay password is being reset,
 * "walletResetToken" and "walletQuestionToken" the tokens that a verified SMS code gives.
 */
final class WalletSafety {
	private static final String ERROR = WalletBase.ERROR;

	static void register(final StandIn s) {
		s.wallet("ModifyPayPassword", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				if (!WalletBase.passwordIs(user.getString("payPassword"), p.getString("oldPayPassword"))) {
					throw new StandIn.Fault(ERROR, "原支付密码错误");
				}
				setPayPassword(user, p);
				return new JSONObject();
			}
		});
		s.wallet("ResetPayPsdGetPermation", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				String name = p.getString("loginName");
				JSONObject user = s.find("walletUsers", "phone", name);
				if (user == null) {
					user = s.find("walletUsers", "loginName", name);
				}
				if (user == null) {
					throw new StandIn.Fault(ERROR, "该手机号码尚未注册");
				}
				session.put("walletResetUser", user);
				session.put("walletPhone", user.getString("phone"));
				return new JSONObject();
			}
		});
		s.wallet("ResetPayPasswordVerify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = session.get("walletResetUser");
				if (user == null) {
					user = WalletBase.user(session);
				}
				WalletBase.checkMobileCode(session, p.getString("mobileCode"));
				session.put("walletResetUser", user);
				return token(s, session, "walletResetToken");
			}
		});
		s.wallet("ResetPayPasswordResult", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				checkToken(session, "walletResetToken", p);
				setPayPassword((JSONObject) session.get("walletResetUser"), p);
				session.put("walletResetToken", null);
				session.put("walletResetUser", null);
				session.put("walletPhone", null);
				return new JSONObject();
			}
		});
		s.wallet("ModifySafetyQuestionVerify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				WalletBase.user(session);
				WalletBase.checkMobileCode(session, p.getString("mobileCode"));
				return token(s, session, "walletQuestionToken");
			}
		});
		s.wallet("ModifySafetyQuestionResult", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				checkToken(session, "walletQuestionToken", p);
				String topicId = p.getString("topicId");
				String answer = p.getString("answer");
				if (s.find("walletQuestions", "id", topicId) == null) {
					throw new StandIn.Fault(ERROR, "请选择安全问题");
				}
				if (answer == null || answer.trim().length() == 0) {
					throw new StandIn.Fault(ERROR, "安全问题答案不允许为空");
				}
				user.put("questionId", topicId);
				user.put("answer", answer.trim());
				session.put("walletQuestionToken", null);
				return new JSONObject();
			}
		});
		s.wallet("NicknameVerify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				String nickname = p.getString("nickname") == null ? "" : p.getString("nickname").trim();
				// 4 to 20 bytes in GBK (a Chinese character is two), as the app counts them
				int bytes = nickname.getBytes(Charset.forName("GBK")).length;
				if (bytes < 4 || bytes > 20) {
					throw new StandIn.Fault(ERROR, "昵称应为4至20个字符");
				}
				JSONObject holder = s.find("walletUsers", "nickname", nickname);
				if (holder != null && holder != user) {
					throw new StandIn.Fault(ERROR, "该昵称已被使用");
				}
				user.put("nickname", nickname);
				JSONObject r = new JSONObject();
				r.put("nickname", nickname);
				return r;
			}
		});
	}

	/** Sets the pay password from params newPayPassword and confirmPayPassword (as the wallet sends them). */
	private static void setPayPassword(JSONObject user, JSONObject p) {
		String pwd = p.getString("newPayPassword");
		if (pwd == null || !pwd.equals(p.getString("confirmPayPassword"))) {
			throw new StandIn.Fault(ERROR, "两次输入的新支付密码不一致");
		}
		user.put("payPassword", pwd);
	}

	/** A new token kept in the session under key, as the result {"token":..}. */
	private static JSONObject token(StandIn s, StandIn.Session session, String key) {
		String token = s.newRandom();
		session.put(key, token);
		JSONObject r = new JSONObject();
		r.put("token", token);
		return r;
	}

	private static void checkToken(StandIn.Session session, String key, JSONObject p) {
		String token = session.get(key);
		if (token == null || !token.equals(p.getString("token"))) {
			throw new StandIn.Fault(ERROR, "验证已失效, 请重新获取短信验证码");
		}
	}
}
