package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The stand-in's bank session methods that every module uses: conversations, the login random
 * key, tokens, the security factor, the system date and logout. A session keeps "conversationId",
 * "randomKey", "token" and, once logged in, "user" (an item of data.users).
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
		s.bank("Logout", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				session.values.clear();
				return null;
			}
		});
	}
}
