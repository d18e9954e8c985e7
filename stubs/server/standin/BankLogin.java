package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The stand-in's bank session methods that every module uses: conversations, the login random
 * key, tokens, the security factor, the system date and logout. A session keeps "conversationId",
 * "randomKey", "token" and, once logged in, "user" (an item of data.users).
 * <p>
 * Login (LoginWP7): the login name or phone of a user, the SipBox password (password, password_RC)
 * and the image code (validationChar) that must match the picture last fetched in this session
 * ("imageCode", used once). Without a code, or before a picture was shown, the answer asks for one
 * (needValidationChars "1"). A user whose loginStatus is not "0" must change the password first
 * (NamePasswordModMobile).
 */
final class BankLogin {
	static void register(final StandIn s) {
		StandIn.BankMethod conversation = new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String id = s.newRandom();
				session.put("conversationId", id);
				return id;
			}
		};
		s.bank("PSNCreatConversationLoginPre", conversation);
		s.bank("PSNCreatConversation", conversation);
		s.bank("PSNGetRandomLoginPre", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String random = s.newRandom();
				session.put("randomKey", random);
				return random;
			}
		});
		StandIn.BankMethod token = new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String t = s.newRandom();
				session.put("token", t);
				return t;
			}
		};
		s.bank("PSNGetTokenIdLoginPre", token);
		s.bank("PSNGetTokenId", token);
		s.bank("PsnGetSecurityFactor", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				// The factors the service asks for: an SMS code ("Smc") for every service here.
				JSONObject factor = new JSONObject(true);
				factor.put("id", "4");
				factor.put("name", "手机交易码");
				JSONObject field = new JSONObject(true);
				field.put("name", "Smc");
				JSONArray factors = new JSONArray();
				factors.add(new JSONObject().fluentPut("field", field));
				factor.put("factorList", factors);
				JSONArray combin = new JSONArray();
				combin.add(factor);
				return new JSONObject(true).fluentPut("_combinList", combin);
			}
		});
		StandIn.BankMethod date = new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				// "dateTme" is the key the app reads.
				return new JSONObject(true).fluentPut("dateTme", s.now("yyyy/MM/dd HH:mm:ss"));
			}
		};
		s.bank("PsnCommonQuerySystemDateTime", date);
		s.bank("PsnCommonQuerySystemDateTimeForLoginPre", date);
		s.bank("LoginWP7", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String shown = session.get("imageCode");
				String code = params.getString("validationChar");
				if (shown == null || code == null || code.length() == 0) {
					return new JSONObject(true).fluentPut("needValidationChars", "1");
				}
				session.put("imageCode", null);
				if (!shown.equalsIgnoreCase(code)) {
					throw new StandIn.Fault("validation.validationImage", "图形验证码输入错误，请重新输入");
				}
				JSONObject user = user(s, StandIn.need(params, "loginName"));
				String typed = StandIn.sipPlain(session, params.getString("password"), params.getString("password_RC"));
				if (user == null || !user.getString("password").equals(typed)) {
					throw new StandIn.Fault("validation.login_password", "登录名或密码错误，请重新输入");
				}
				session.put("user", user);
				return loginInfo(user);
			}
		});
		s.bank("PsnCommonQueryOprLoginInfo", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return loginInfo(user(session));
			}
		});
		s.bank("PsnQryLoginStatus", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				// "1" logged in, "0" not.
				return session.get("user") == null ? "0" : "1";
			}
		});
		s.bank("NamePasswordModMobile", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject user = user(session);
				String old = StandIn.sipPlain(session, params.getString("oldPass"), params.getString("oldPass_RC"));
				String pass = StandIn.sipPlain(session, params.getString("newPass"), params.getString("newPass_RC"));
				String pass2 = StandIn.sipPlain(session, params.getString("newPass2"), params.getString("newPass2_RC"));
				if (!user.getString("password").equals(old)) {
					throw new StandIn.Fault("validation.oldpassword_error", "原手机银行密码输入错误");
				}
				if (pass == null || !pass.matches("(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{8,20}")) {
					throw new StandIn.Fault("validation.newpassword_format", "新密码应为8-20位字母和数字的组合");
				}
				if (!pass.equals(pass2)) {
					throw new StandIn.Fault("validation.newpassword_differ", "两次输入的新密码不一致");
				}
				if (pass.equals(old)) {
					throw new StandIn.Fault("validation.newpassword_same", "新密码不能与原密码相同");
				}
				user.put("password", pass);
				user.put("loginStatus", "0");
				return null;
			}
		});
		s.bank("PsnCommonQueryAllChinaBankAccount", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				// The logged-in user's cards of the account types asked (all when none is asked).
				JSONArray types = params == null ? null : params.getJSONArray("accountType");
				JSONArray list = new JSONArray();
				for (JSONObject card : s.findAll("cards", "owner", user(session).getString("loginName"))) {
					if (types == null || types.contains(card.getString("accountType"))) {
						JSONObject c = new JSONObject(true);
						c.put("accountId", card.getInteger("accountId"));
						c.put("accountNumber", card.getString("accountNumber"));
						c.put("accountType", card.getString("accountType"));
						c.put("nickName", card.getString("nickName"));
						c.put("accountIbkNum", "40142");
						list.add(c);
					}
				}
				return list;
			}
		});
		s.bank("Logout", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				session.values.clear();
				return null;
			}
		});
	}

	/** A user by login name or phone, or null. */
	static JSONObject user(StandIn s, String name) {
		JSONObject user = s.find("users", "loginName", name);
		return user != null ? user : s.find("users", "phone", name);
	}

	/** The session's logged-in user, or the bank's error for a session without one. */
	static JSONObject user(StandIn.Session session) {
		JSONObject user = session.get("user");
		if (user == null) {
			throw new StandIn.Fault("validation.session_invalid", "会话已失效，请重新登录");
		}
		return user;
	}

	/** What a login answers about the user (LoginWP7, PsnCommonQueryOprLoginInfo). */
	static JSONObject loginInfo(JSONObject user) {
		JSONObject r = new JSONObject(true);
		r.put("loginName", user.getString("loginName"));
		r.put("customerName", user.getString("name"));
		r.put("customerId", user.getString("customerId"));
		r.put("mobile", user.getString("phone"));
		r.put("combinStatus", user.getString("combinStatus"));
		r.put("loginStatus", user.getString("loginStatus"));
		r.put("segmentId", user.getString("segmentId"));
		r.put("loginHint", user.getString("loginHint"));
		return r;
	}
}
