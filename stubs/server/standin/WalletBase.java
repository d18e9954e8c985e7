package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in's wallet frame (bews-bps): a POST of {"header":{..},"request":{"id":..,"params":{..}}}
 * to Name.do is answered {"status":{"code":"0","msg":".."},"result":{..}}; a Fault gives its code
 * and message instead. ImageCode.do answers a picture and keeps its code in the session.
 * <p>
 * LatestVersion's url (walletVersion) also serves the update package.
 * Session keys: "walletUser" the logged-in user (the live item of walletUsers; user(session) gives
 * it or Fault 2001), "walletImageCode" the picture's code, "walletPhone" the phone that
 * GetMobileCode sends to (else the logged-in user's), "walletMobileCode" the SMS code sent,
 * "walletRegister" / "walletRegisterToken" the registration under way.
 * Passwords in walletUsers are plain (seed) or as the wallet sends them (set through the app):
 * passwordIs compares either with what was sent.
 */
final class WalletBase {
	static final String USER = "walletUser";
	static final String ERROR = "1";

	static void register(final StandIn s) {
		s.wallet("Login", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				checkImageCode(session, p);
				String name = p.getString("loginName");
				JSONObject user = s.find("walletUsers", "loginName", name);
				if (user == null) {
					user = s.find("walletUsers", "phone", name);
				}
				if (user == null || !passwordIs(user.getString("payPassword"), p.getString("payPassword"))) {
					throw new StandIn.Fault(ERROR, "用户名或支付密码错误");
				}
				String now = s.now("yyyyMMddHHmmss");
				JSONObject r = new JSONObject(true);
				r.put("loginName", user.getString("loginName"));
				r.put("nickname", user.getString("nickname") == null ? "" : user.getString("nickname"));
				r.put("lastLoginTime", user.getString("lastLoginTime") == null ? now : user.getString("lastLoginTime"));
				user.put("lastLoginTime", now);
				session.put(USER, user);
				session.put("walletPhone", null); // a registration left half done
				return r;
			}
		});
		s.wallet("Logout", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				session.put(USER, null);
				return new JSONObject();
			}
		});
		s.wallet("GetSystemTime", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject r = new JSONObject();
				r.put("systemTime", s.now("yyyyMMddHHmmss"));
				return r;
			}
		});
		s.wallet("QueryAllQuestions", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONArray list = new JSONArray();
				for (Object o : s.list("walletQuestions")) {
					JSONObject q = new JSONObject(true);
					q.put("id", ((JSONObject) o).getString("id"));
					q.put("topic", ((JSONObject) o).getString("question"));
					list.add(q);
				}
				JSONObject r = new JSONObject();
				r.put("list", list);
				return r;
			}
		});
		s.wallet("GetMobileCode", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				String phone = session.get("walletPhone");
				if (phone == null) {
					phone = user(session).getString("phone");
				}
				session.put("walletMobileCode", s.newCode(phone, 6));
				return new JSONObject();
			}
		});
		s.wallet("LatestVersion", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject r = new JSONObject(true);
				r.putAll(s.data.getJSONObject("walletVersion"));
				r.put("url", s.url() + r.getString("url"));
				return r;
			}
		});
		s.wallet("RegisterGetPermation", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				checkImageCode(session, p);
				String phone = p.getString("loginName");
				if (!"1".equals(p.getString("agreement"))) {
					throw new StandIn.Fault(ERROR, "请同意钱包服务协议");
				}
				if (phone == null || !phone.matches("1\\d{10}")) {
					throw new StandIn.Fault(ERROR, "手机号码格式不正确");
				}
				if (s.find("walletUsers", "loginName", phone) != null || s.find("walletUsers", "phone", phone) != null) {
					throw new StandIn.Fault(ERROR, "该手机号码已注册");
				}
				session.put("walletRegister", phone);
				session.put("walletPhone", phone);
				return new JSONObject();
			}
		});
		s.wallet("RegisterMobileCodeVerify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				if (session.get("walletRegister") == null) {
					throw new StandIn.Fault(ERROR, "请先填写注册手机号码");
				}
				checkMobileCode(session, p.getString("mobileCode"));
				String token = s.newRandom();
				session.put("walletRegisterToken", token);
				JSONObject r = new JSONObject();
				r.put("token", token);
				return r;
			}
		});
		s.wallet("RegisterCompleteInfo", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				String phone = session.get("walletRegister");
				String token = p.getString("token");
				if (phone == null || token == null || !token.equals(session.get("walletRegisterToken"))) {
					throw new StandIn.Fault(ERROR, "注册信息已失效, 请重新注册");
				}
				String pwd = p.getString("payPassword");
				if (pwd == null || !pwd.equals(p.getString("confirmPayPassword"))) {
					throw new StandIn.Fault(ERROR, "两次输入的支付密码不一致");
				}
				JSONObject user = new JSONObject(true);
				user.put("loginName", phone);
				user.put("payPassword", pwd);
				user.put("phone", phone);
				user.put("nickname", "");
				user.put("balance", "0.00");
				s.list("walletUsers").add(user);
				session.put("walletRegister", null);
				session.put("walletRegisterToken", null);
				session.put("walletPhone", null);
				return new JSONObject();
			}
		});
	}

	/** The logged-in wallet user, or the Fault 2001 that sends the app back to login. */
	static JSONObject user(StandIn.Session session) {
		JSONObject user = session.get(USER);
		if (user == null) {
			throw new StandIn.Fault("2001", "您尚未登录或登录已超时, 请重新登录");
		}
		return user;
	}

	/** Whether sent (as the wallet sends a password) is the stored one (plain, or as once sent). */
	static boolean passwordIs(String stored, String sent) {
		return stored != null && sent != null
				&& (sent.equals(StandIn.walletPassword(stored)) || stored.length() > 6 && sent.equals(stored));
	}

	/** Checks params "imageCode" against the session's picture; a code serves once. */
	static void checkImageCode(StandIn.Session session, JSONObject p) {
		String code = session.get("walletImageCode");
		session.put("walletImageCode", null);
		if (code == null || !code.equals(p.getString("imageCode"))) {
			throw new StandIn.Fault(ERROR, "图片验证码错误");
		}
	}

	/** Checks an SMS code against the one sent in this session; a code serves once. */
	static void checkMobileCode(StandIn.Session session, String mobileCode) {
		String code = session.get("walletMobileCode");
		if (code == null || !code.equals(mobileCode)) {
			throw new StandIn.Fault(ERROR, "短信验证码错误");
		}
		session.put("walletMobileCode", null);
	}

	static void serve(StandIn s, HttpExchange ex, StandIn.Session session, String file, byte[] body) throws IOException {
		String name = file.endsWith(".do") ? file.substring(0, file.length() - 3) : file;
		if ("ImageCode".equals(name)) {
			String code = s.newCode("walletImage", 4);
			session.put("walletImageCode", code);
			StandIn.reply(ex, 200, "image/png", Png.solid(60, 24, code.hashCode() | 0xff000000));
			return;
		}
		if (("/bews-bps/" + file).equals(s.data.getJSONObject("walletVersion").getString("url"))) {
			// the update package (LatestVersion's url)
			byte[] apk = new byte[4096];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) i;
			}
			StandIn.reply(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		StandIn.WalletMethod m = s.walletMethod(name);
		if (m == null) {
			StandIn.reply(ex, 404, "text/plain", ("no " + file).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject request = body.length == 0 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
		JSONObject params = request == null || request.getJSONObject("request") == null ? new JSONObject()
				: request.getJSONObject("request").getJSONObject("params");
		JSONObject status = new JSONObject(true);
		JSONObject answer = new JSONObject(true);
		answer.put("status", status);
		synchronized (s) {
			s.served.add("WALLET " + name);
			try {
				answer.put("result", m.call(session, params == null ? new JSONObject() : params));
				status.put("code", "0");
				status.put("msg", "成功");
			} catch (StandIn.Fault f) {
				status.put("code", f.code);
				status.put("msg", f.getMessage());
			}
		}
		StandIn.reply(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
	}
}
