/*
 * Registers the e-payment bank methods on the StandIn, and each one reads and changes the shared
 * lists in its data directly. A change takes two calls: the Pre method checks the service state
 * and issues the code, and for opening and the limit it also keeps the asked quota under
 * epayQuota, which the submit must match. token clears the session token before comparing, so a
 * wrong token still uses it up, while confirm clears the code only after it matches. Record
 * queries filter by the dates that range checks and by instalmentPlan ("1" without plans, "2"
 * with), sort by the epayTime text newest first, and clamp currentIndex and pageSize to the count.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The stand-in's online-banking e-payment methods (ElectronicControler, EleLoginControler), over
 * data/online.json: "epayService" the bank's limits of the service (perMax, dayMax), "epay" the
 * users who opened it with their own daily limit (owner, quota), "epayAccounts" the cards with
 * e-payment open (accountId), "epayRecords" the payments (owner, accountId, epayTime "yyyy/MM/dd
 * HH:mm:ss", orderNo, merchantName, amount, status...; planNumber and the plan amounts for
 * instalments).
 * <p>
 * Each change (open, add cards, limit) is confirmed with the dynamic code (Otp) that its pre
 * method issues to the user's token (newCode "otp", kept in the session as "otp") and with the
 * session's token; closing takes the token only.
 */
final class BankOnline {
	static void register(final StandIn s) {
		s.bank("PsnEpayIsOpenOnlinePayment", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return Boolean.valueOf(!openCards(s, BankLogin.user(session)).isEmpty());
			}
		});
		s.bank("PsnEpayGetOpenOnlineServiceAccount", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONArray list = new JSONArray();
				for (JSONObject c : openCards(s, BankLogin.user(session))) {
					JSONObject a = new JSONObject(true);
					a.put("accountId", c.getString("accountId"));
					a.put("accountNumber", c.getString("accountNumber"));
					a.put("accountType", c.getString("accountType"));
					a.put("nickName", c.getString("nickName"));
					list.add(a);
				}
				return list;
			}
		});
		s.bank("PsnEpayQueryEpayQuota", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject service = s.data.getJSONObject("epayService");
				if (!service.getString("serviceId").equals(StandIn.need(params, "serviceId"))) {
					throw new StandIn.Fault("validation.service_unknown", "不支持的服务");
				}
				return service;
			}
		});
		s.bank("PsnSVRLimitQuery", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONArray list = new JSONArray();
				JSONObject epay = s.find("epay", "owner", BankLogin.user(session).getString("loginName"));
				if (epay != null) {
					list.add(new JSONObject(true).fluentPut("serviceId", s.data.getJSONObject("epayService").getString("serviceId"))
							.fluentPut("amount", epay.getString("quota")));
				}
				return list;
			}
		});

		// ------------------------------------------------------------ open, add cards, limit
		s.bank("PsnEpayOpenOnlineServiceFullPre", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				if (!openCards(s, BankLogin.user(session)).isEmpty()) {
					throw new StandIn.Fault("epay.service.opened", "您已开通手机银行支付服务");
				}
				session.put("epayQuota", quota(s, params));
				return factor(s, session, params);
			}
		});
		s.bank("PsnEpayOpenOnlineServiceFull", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject user = BankLogin.user(session);
				confirm(s, session, params);
				String hint = params.getString("loginHint");
				if (hint == null || hint.trim().length() == 0 || hint.length() > 60) {
					throw new StandIn.Fault("epay.loginhint.format", "预留信息格式有误");
				}
				String quota = quota(s, params);
				if (!quota.equals(session.get("epayQuota"))) {
					throw new StandIn.Fault("epay.quota.changed", "自设每日累计限额与确认的不一致");
				}
				addCards(s, user, params);
				s.list("epay").add(new JSONObject(true).fluentPut("owner", user.getString("loginName")).fluentPut("quota", quota));
				user.put("loginHint", hint);
				return new JSONObject(true).fluentPut("quota", quota).fluentPut("loginHint", hint);
			}
		});
		s.bank("PsnEpaySetOnlinePaymentAccountPre", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				if (openCards(s, BankLogin.user(session)).isEmpty()) {
					throw new StandIn.Fault("epay.service.notopen", "您尚未开通手机银行支付服务");
				}
				return factor(s, session, params);
			}
		});
		s.bank("PsnEpaySetOnlinePaymentAccount", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				confirm(s, session, params);
				addCards(s, BankLogin.user(session), params);
				return null;
			}
		});
		s.bank("PsnEpaySetEpayQuotaPre", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				epay(s, session);
				session.put("epayQuota", quota(s, params));
				return factor(s, session, params);
			}
		});
		s.bank("PsnEpaySetEpayQuota", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject epay = epay(s, session);
				confirm(s, session, params);
				String quota = quota(s, params);
				if (!quota.equals(session.get("epayQuota"))) {
					throw new StandIn.Fault("epay.quota.changed", "自设每日累计限额与确认的不一致");
				}
				epay.put("quota", quota);
				return null;
			}
		});

		// ------------------------------------------------------------ close
		s.bank("PsnEpayCancelOnlinePaymentAccount", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject user = BankLogin.user(session);
				token(session, params);
				String id = StandIn.need(params, "accountId");
				JSONObject open = s.find("epayAccounts", "accountId", id);
				JSONObject card = s.find("cards", "accountId", id);
				if (open == null || !user.getString("loginName").equals(card.getString("owner"))) {
					throw new StandIn.Fault("epay.card.notopen", "该账户未开通手机银行支付");
				}
				s.list("epayAccounts").remove(open);
				if (openCards(s, user).isEmpty()) {
					// The last card: the service closes with it.
					s.list("epay").remove(s.find("epay", "owner", user.getString("loginName")));
				}
				return null;
			}
		});
		s.bank("PsnEpayCloseOnlineService", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject user = BankLogin.user(session);
				token(session, params);
				for (JSONObject c : openCards(s, user)) {
					s.list("epayAccounts").remove(s.find("epayAccounts", "accountId", c.getString("accountId")));
				}
				s.list("epay").remove(s.find("epay", "owner", user.getString("loginName")));
				return null;
			}
		});

		// ------------------------------------------------------------ records
		s.bank("PsnEpayQueryOnlinePaymentRecord", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject user = BankLogin.user(session);
				Date[] range = range(s, params);
				Date start = range[0];
				Date end = range[1];
				String plan = params.getString("instalmentPlan");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject r : s.findAll("epayRecords", "owner", user.getString("loginName"))) {
					Date day = date(r.getString("epayTime").substring(0, 10));
					boolean instalments = r.getString("planNumber") != null;
					if (!day.before(start) && !day.after(end)
							&& (!"1".equals(plan) || !instalments) && (!"2".equals(plan) || instalments)) {
						found.add(r);
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.getString("epayTime").compareTo(a.getString("epayTime"));
					}
				});
				int from = Math.min(found.size(), Integer.parseInt(StandIn.need(params, "currentIndex")));
				int to = Math.min(found.size(), from + Integer.parseInt(StandIn.need(params, "pageSize")));
				JSONArray list = new JSONArray();
				list.addAll(found.subList(from, to));
				return new JSONObject(true).fluentPut("recordnumber", String.valueOf(found.size())).fluentPut("list", list);
			}
		});
		s.bank("PsnEpayQueryPaymentDetail", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject r = s.find("epayRecords", "transactionId", StandIn.need(params, "transactionId"));
				if (r == null || !r.getString("owner").equals(BankLogin.user(session).getString("loginName"))) {
					throw new StandIn.Fault("epay.record.notfound", "交易记录不存在");
				}
				JSONObject card = s.find("cards", "accountId", r.getString("accountId"));
				JSONObject d = new JSONObject(true);
				d.putAll(r);
				d.put("accountNumber", card.getString("accountNumber"));
				d.put("accountType", card.getString("accountType"));
				return d;
			}
		});
	}

	/** Whether the card has e-payment open. */
	static boolean epayOpen(StandIn s, JSONObject card) {
		return s.find("epayAccounts", "accountId", card.getString("accountId")) != null;
	}

	/** The user's cards with e-payment open. */
	static List<JSONObject> openCards(StandIn s, JSONObject user) {
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject c : s.findAll("cards", "owner", user.getString("loginName"))) {
			if (epayOpen(s, c)) {
				open.add(c);
			}
		}
		return open;
	}

	/** The logged-in user's opening of the service, or the Fault. */
	private static JSONObject epay(StandIn s, StandIn.Session session) {
		JSONObject epay = s.find("epay", "owner", BankLogin.user(session).getString("loginName"));
		if (epay == null) {
			throw new StandIn.Fault("epay.service.notopen", "您尚未开通手机银行支付服务");
		}
		return epay;
	}

	/** The daily limit asked: above 0 and within the bank's daily maximum. */
	private static String quota(StandIn s, JSONObject params) {
		String quota = StandIn.need(params, "quota");
		BigDecimal max = s.data.getJSONObject("epayService").getBigDecimal("dayMax");
		BigDecimal q;
		try {
			q = new BigDecimal(quota).setScale(2);
		} catch (RuntimeException e) {
			throw new StandIn.Fault("epay.quota.format", "自设每日累计限额格式有误");
		}
		if (q.signum() <= 0) {
			throw new StandIn.Fault("epay.quota.format", "自设每日累计限额必须大于0");
		}
		if (q.compareTo(max) > 0) {
			throw new StandIn.Fault("epay.quota.exceed", "自设每日累计限额不能超过日累计最高限额" + max.setScale(2));
		}
		return q.toPlainString();
	}

	/** A pre method's answer: the factor to confirm with, the dynamic code, whose code goes to the token. */
	private static JSONObject factor(StandIn s, StandIn.Session session, JSONObject params) {
		StandIn.need(params, "_combinId");
		session.put("otp", s.newCode("otp", 6));
		JSONArray factors = new JSONArray();
		factors.add(new JSONObject().fluentPut("field", new JSONObject(true).fluentPut("name", "Otp").fluentPut("type", "password")));
		return new JSONObject(true).fluentPut("factorList", factors);
	}

	/** The token and the dynamic code of a change. */
	private static void confirm(StandIn s, StandIn.Session session, JSONObject params) {
		token(session, params);
		String otp = session.get("otp");
		if (otp == null || !otp.equals(StandIn.sipPlain(session, params.getString("Otp"), params.getString("Otp_RC")))) {
			throw new StandIn.Fault("validation.otp_error", "动态口令输入错误，请重新输入");
		}
		session.put("otp", null);
	}

	/** The session's token, used once. */
	private static void token(StandIn.Session session, JSONObject params) {
		String token = session.get("token");
		session.put("token", null);
		if (token == null || !token.equals(params.getString("token"))) {
			throw new StandIn.Fault("validation.token_invalid", "交易已失效，请重新提交");
		}
	}

	/** Opens e-payment for the checked cards: the user's, not yet open. */
	private static void addCards(StandIn s, JSONObject user, JSONObject params) {
		JSONArray ids = params.getJSONArray("checkedAccts");
		if (ids == null || ids.isEmpty()) {
			throw new StandIn.Fault("validation.param_required", "请选择您要开通手机银行支付服务的账户");
		}
		List<JSONObject> add = new ArrayList<JSONObject>();
		for (Iterator<Object> i = ids.iterator(); i.hasNext();) {
			JSONObject card = s.find("cards", "accountId", i.next());
			if (card == null || !user.getString("loginName").equals(card.getString("owner"))) {
				throw new StandIn.Fault("epay.card.notfound", "支付账户不存在");
			}
			if (epayOpen(s, card)) {
				throw new StandIn.Fault("epay.card.opened", "该账户已开通手机银行支付");
			}
			add.add(new JSONObject(true).fluentPut("accountId", card.getString("accountId")));
		}
		s.list("epayAccounts").addAll(add);
	}

	/**
	 * The startDate and endDate of a record query, checked as the bank checks them: in order, not
	 * after today, not before a year ago, at most 3 months long.
	 */
	static Date[] range(StandIn s, JSONObject params) {
		Date start = date(StandIn.need(params, "startDate"));
		Date end = date(StandIn.need(params, "endDate"));
		Date today = date(s.now("yyyy/MM/dd"));
		if (end.before(start)) {
			throw new StandIn.Fault("validation.date_range", "起始日期不能晚于结束日期");
		}
		if (today.before(end)) {
			throw new StandIn.Fault("validation.date_range", "查询截止日期不能晚于当前日期");
		}
		if (start.before(plus(today, Calendar.YEAR, -1))) {
			throw new StandIn.Fault("validation.date_range", "查询起始日期不能早于当前日期的一年前");
		}
		if (start.before(plus(end, Calendar.MONTH, -3))) {
			throw new StandIn.Fault("validation.date_range", "查询的日期范围最长为3个月");
		}
		return new Date[] { start, end };
	}

	static Date date(String day) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
			f.setLenient(false);
			return f.parse(day);
		} catch (ParseException e) {
			throw new StandIn.Fault("validation.date_format", "日期格式有误");
		}
	}

	private static Date plus(Date d, int field, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(field, n);
		return c.getTime();
	}
}
