package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in's protocol-payment methods (ProtocolControler): login by card (APayCardVerify and
 * the SMS code), the merchants, signing, the signed agreements and their detail, unsigning,
 * changing a limit, the payment records, and the phone login's SMS code.
 *
 * The card login's SMS code comes through BankQuickpay's EPaySmsMsgGetAndSend and
 * EPaySmsMsgConfirm, which hand an APay request to apaySmsSend and apaySmsConfirm.
 *
 * State (data/protocol.json): "agreementQuota" (the bank's limits), "agreementMerchants",
 * "agreements" (agreementId, merchantId, holderMerId, accountNumber of a card, dailyQuota, status
 * V or D, signDate, signChannel, signTerminalFlag) and "agreementPayments" (orderSeq, orderNo,
 * agreementId, orderAmount, payTime, orderNote, refunds). The merchant payment flows read and
 * change the same lists. A session logged in by card keeps the card under "apayCard" and sees
 * only that card's agreements; "user" is the logged-in user either way.
 */
final class BankProtocol {
	static void register(final StandIn s) {
		// ------------------------------------------------------------ login by card
		s.bank("APayCardVerify", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				checkImage(session, params);
				JSONObject card = s.find("cards", "accountNumber", StandIn.need(params, "acctNo"));
				if (card == null || !card.getString("phone").endsWith(StandIn.need(params, "mobileL4"))) {
					throw new StandIn.Fault("epay.acctpayment.verify", "银行卡号或预留手机号后四位有误");
				}
				session.put("user", null);
				session.put("apayCard", card);
				String conversation = s.newRandom();
				session.put("conversationId", conversation);
				JSONObject r = new JSONObject(true);
				r.put("conversationId", conversation);
				r.put("actType", card.getString("accountType"));
				r.put("mobile", card.getString("phone"));
				r.put("smcTrigerInterval", "60");
				return r;
			}
		});
		// ------------------------------------------------------------ phone login's SMS code
		s.bank("PsnSendSMSCodeToMobile", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				session.put("smc", s.newCode(BankLogin.user(session).getString("phone"), 6));
				return null;
			}
		});
		// ------------------------------------------------------------ signing
		s.bank("PsnEpayQueryAgreementPayMerchant", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				BankLogin.user(session);
				return s.list("agreementMerchants");
			}
		});
		s.bank("PsnEpayQueryAgreementQuota", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				BankLogin.user(session);
				return s.data.getJSONObject("agreementQuota");
			}
		});
		s.bank("ApayCardAgreeBankQuotaQuery", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				BankLogin.user(session);
				JSONObject q = s.data.getJSONObject("agreementQuota");
				return new JSONObject(true).fluentPut("bankDailyQuota", q.getString("dayMax"))
						.fluentPut("bankSingleQuota", q.getString("perMax"));
			}
		});
		s.bank("PsnEpaySignAgreementPayConfirm", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				signable(s, session, params);
				JSONObject u = BankLogin.user(session);
				JSONObject r = factors();
				r.put("userName", u.getString("name"));
				r.put("mobile", u.getString("phone"));
				r.put("identityType", u.getString("identityType"));
				r.put("identityNumber", u.getString("identityNumber"));
				return r;
			}
		});
		s.bank("PsnEpaySignAgreementPay", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = signable(s, session, params);
				verify(session, params, true);
				JSONObject a = new JSONObject(true);
				a.put("agreementId", "AP" + s.now("yyyyMMddHHmmss") + s.list("agreements").size());
				a.put("merchantId", params.getString("bocNo"));
				a.put("holderMerId", params.getString("holderMerId"));
				a.put("accountNumber", card.getString("accountNumber"));
				a.put("dailyQuota", amount(params.getString("inputQuota")).setScale(2).toPlainString());
				a.put("status", "V");
				a.put("signDate", s.now("yyyy/MM/dd"));
				a.put("signChannel", "1");
				a.put("signTerminalFlag", "M-ANDR");
				s.list("agreements").add(a);
				return agreement(s, a);
			}
		});
		// ------------------------------------------------------------ signed agreements
		s.bank("PsnEpayQueryAgreementPaySignRelation", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return page(shown(s, agreements(s, session)), params, "List");
			}
		});
		s.bank("ApayCardAgreeQuery", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return page(shown(s, agreements(s, session)), params, "resultList");
			}
		});
		StandIn.BankMethod detail = new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return agreement(s, mine(s, session, params, false));
			}
		};
		s.bank("PsnEpayQuerySignRelationDetail", detail);
		s.bank("ApayCardAgreeQueryDetail", detail);
		// ------------------------------------------------------------ unsigning
		s.bank("PsnEpayRemoveAgreementPayConfirm", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				mine(s, session, params, true);
				return factors();
			}
		});
		s.bank("PsnEpayRemoveAgreementPay", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject a = mine(s, session, params, true);
				verify(session, params, true);
				a.put("status", "D");
				return null;
			}
		});
		s.bank("ApayCardAgreeCancelSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject a = mine(s, session, params, true);
				verify(session, params, false);
				a.put("status", "D");
				return null;
			}
		});
		// ------------------------------------------------------------ changing a limit
		s.bank("PsnEpayModifyAgreementPayConfirm", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				mine(s, session, params, true);
				withinQuota(s, params.getString("newDailyQuota"));
				return factors();
			}
		});
		s.bank("PsnEpayModifyAgreementPay", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject a = mine(s, session, params, true);
				BigDecimal quota = withinQuota(s, params.getString("newDailyQuota"));
				verify(session, params, true);
				return modify(s, a, quota);
			}
		});
		s.bank("ApayCardAgreeModifySubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject a = mine(s, session, params, true);
				BigDecimal quota = withinQuota(s, params.getString("newDailyQuota"));
				JSONObject card = session.get("apayCard");
				String atm = StandIn.sipPlain(session, params.getString("atmPassword"), params.getString("atmPassword_RC"));
				if (card == null || !card.getString("atmPassword").equals(atm)) {
					throw new StandIn.Fault("epay.acctpayment.atmpassword", "银行卡取款密码错误");
				}
				verify(session, params, false);
				return modify(s, a, quota);
			}
		});
		// ------------------------------------------------------------ payment records
		s.bank("PsnEpayQueryAgreePaymentRecord", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return page(payments(s, session, params), params, "List");
			}
		});
		s.bank("ApayCardTransQueryList", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return page(payments(s, session, params), params, "List");
			}
		});
		s.bank("ApayCardTransQueryDetail", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String seq = StandIn.need(params, "orderSeq");
				for (JSONObject p : payments(s, session, null)) {
					if (seq.equals(p.getString("orderSeq"))) {
						JSONArray pays = new JSONArray();
						JSONArray backs = new JSONArray();
						for (Object o : p.getJSONArray("orderPayInfoList")) {
							JSONObject t = (JSONObject) o;
							JSONObject r = new JSONObject(true);
							r.put("tranSeq", t.get("transactionId"));
							r.put("returnTime", t.getString("returnTime").replaceAll("[/ :]", "")); // yyyyMMddHHmmss, as the card path reads it
							r.put("tranAmount", t.get("tranAmount"));
							r.put("curCode", t.get("currency"));
							r.put("tranStatus", t.get("tranStatus"));
							(t.getBooleanValue("backFlag") ? backs : pays).add(r);
						}
						return new JSONObject(true).fluentPut("listPay", pays).fluentPut("listBack", backs);
					}
				}
				throw new StandIn.Fault("epay.order.notfound", "未找到该笔交易");
			}
		});
	}

	/**
	 * EPaySmsMsgGetAndSend of the card login (epayTransType APay; BankQuickpay answers the name and
	 * hands these over): the SMS code to the verified card's phone.
	 */
	static Object apaySmsSend(StandIn s, StandIn.Session session) {
		session.put("smc", s.newCode(apayCard(session).getString("phone"), 6));
		return null;
	}

	/** EPaySmsMsgConfirm of the card login: the right code logs the card's owner in. */
	static Object apaySmsConfirm(StandIn s, StandIn.Session session, JSONObject params) {
		JSONObject card = apayCard(session);
		checkSms(session, params);
		session.put("smc", null);
		session.put("user", s.find("users", "loginName", card.getString("owner")));
		return null;
	}

	/** The card verified by APayCardVerify, or the bank's error for a session without one. */
	static JSONObject apayCard(StandIn.Session session) {
		JSONObject card = session.get("apayCard");
		if (card == null) {
			throw new StandIn.Fault("validation.session_invalid", "会话已失效，请重新登录");
		}
		return card;
	}

	/** The image code typed (validationChar) against the one shown in this session; used once. */
	static void checkImage(StandIn.Session session, JSONObject params) {
		String code = session.get("imageCode");
		session.put("imageCode", null);
		if (code == null || !code.equals(params.getString("validationChar"))) {
			throw new StandIn.Fault("validation.validationImage", "图形验证码输入错误，请重新输入");
		}
	}

	/** The SMS code sent in this session against Smc (typed plainly, or from a SipBox with Smc_RC). */
	static void checkSms(StandIn.Session session, JSONObject params) {
		String smc = params.getString("Smc");
		if (params.getString("Smc_RC") != null) {
			smc = StandIn.sipPlain(session, smc, params.getString("Smc_RC"));
		}
		if (smc == null || !smc.equals(session.get("smc"))) {
			throw new StandIn.Fault("validation.smc_error", "手机交易码错误，请重新输入");
		}
	}

	/** A submit's token (and SMS code when asked); both are used up once the submit passes. */
	static void verify(StandIn.Session session, JSONObject params, boolean smc) {
		String token = params.getString("token");
		if (token == null || !token.equals(session.get("token"))) {
			throw new StandIn.Fault("validation.token_invalid", "交易已提交或已失效，请重新操作");
		}
		if (smc) {
			checkSms(session, params);
			session.put("smc", null);
		}
		session.put("token", null);
	}

	/** The security factors a confirm step asks for: the SMS code. */
	static JSONObject factors() {
		JSONArray list = new JSONArray();
		list.add(new JSONObject().fluentPut("field", new JSONObject().fluentPut("name", "Smc")));
		return new JSONObject(true).fluentPut("factorList", list).fluentPut("smcTrigerInterval", "60");
	}

	static BigDecimal amount(String value) {
		try {
			return new BigDecimal(value.replace(",", ""));
		} catch (RuntimeException e) {
			throw new StandIn.Fault("validation.amount", "限额格式有误");
		}
	}

	/** A daily limit above zero and within the bank's daily maximum. */
	static BigDecimal withinQuota(StandIn s, String value) {
		BigDecimal quota = amount(value);
		if (quota.signum() <= 0 || quota.compareTo(new BigDecimal(s.data.getJSONObject("agreementQuota").getString("dayMax"))) > 0) {
			throw new StandIn.Fault("epay.quota.exceed", "自设每日累计限额超过银行允许的最高限额");
		}
		return quota;
	}

	/** The card of a sign request once the merchant, the card and the limit pass; else the Fault. */
	static JSONObject signable(StandIn s, StandIn.Session session, JSONObject params) {
		JSONObject u = BankLogin.user(session);
		if (s.find("agreementMerchants", "merchantId", params.getString("bocNo")) == null) {
			throw new StandIn.Fault("epay.merchant.notfound", "商户不存在");
		}
		JSONObject card = s.find("cards", "accountNumber", params.getString("accountNumber"));
		if (card == null || !u.getString("loginName").equals(card.getString("owner"))) {
			throw new StandIn.Fault("epay.card.notfound", "签约账户不存在");
		}
		withinQuota(s, StandIn.need(params, "inputQuota"));
		for (JSONObject a : s.findAll("agreements", "accountNumber", card.getString("accountNumber"))) {
			if ("V".equals(a.getString("status")) && a.getString("merchantId").equals(params.getString("bocNo"))) {
				throw new StandIn.Fault("epay.agreement.exists", "该银行卡已与此商户签约");
			}
		}
		return card;
	}

	/** The session's agreements: the card's after a card login, all the user's cards' otherwise. */
	static List<JSONObject> agreements(StandIn s, StandIn.Session session) {
		JSONObject u = BankLogin.user(session);
		JSONObject card = session.get("apayCard");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : s.list("agreements")) {
			JSONObject a = (JSONObject) o;
			JSONObject c = s.find("cards", "accountNumber", a.getString("accountNumber"));
			if (card != null ? card == c : u.getString("loginName").equals(c.getString("owner"))) {
				found.add(a);
			}
		}
		return found;
	}

	/** The session's agreement named by agreementId (valid only, when asked), or the Fault. */
	static JSONObject mine(StandIn s, StandIn.Session session, JSONObject params, boolean valid) {
		String id = StandIn.need(params, "agreementId");
		for (JSONObject a : agreements(s, session)) {
			if (id.equals(a.getString("agreementId")) && (!valid || "V".equals(a.getString("status")))) {
				return a;
			}
		}
		throw new StandIn.Fault("epay.agreement.notfound", "协议不存在或已解约");
	}

	static JSONObject modify(StandIn s, JSONObject a, BigDecimal quota) {
		a.put("dailyQuota", quota.setScale(2).toPlainString());
		return agreement(s, a).fluentPut("newDailyQuota", a.getString("dailyQuota")).fluentPut("modifyDate", s.now("yyyy/MM/dd"));
	}

	/** An agreement as the lists and the detail show it, with its merchant, card and holder. */
	static JSONObject agreement(StandIn s, JSONObject a) {
		JSONObject card = s.find("cards", "accountNumber", a.getString("accountNumber"));
		JSONObject u = s.find("users", "loginName", card.getString("owner"));
		JSONObject r = new JSONObject(true);
		r.put("agreementId", a.getString("agreementId"));
		r.put("merchantName", s.find("agreementMerchants", "merchantId", a.getString("merchantId")).getString("merchantName"));
		r.put("bocNo", a.getString("merchantId"));
		r.put("holderMerId", a.getString("holderMerId"));
		r.put("cardNo", card.getString("accountNumber"));
		r.put("cardType", card.getString("accountType"));
		r.put("dailyQuota", a.getString("dailyQuota"));
		r.put("status", a.getString("status"));
		r.put("signDate", a.getString("signDate"));
		r.put("signChannel", a.getString("signChannel"));
		r.put("signTerminalFlag", a.getString("signTerminalFlag"));
		r.put("holderName", u.getString("name"));
		r.put("identityType", u.getString("identityType"));
		r.put("identityNumber", u.getString("identityNumber"));
		r.put("mobileNumber", card.getString("phone"));
		return r;
	}

	static List<JSONObject> shown(StandIn s, List<JSONObject> agreements) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : agreements) {
			rows.add(agreement(s, a));
		}
		return rows;
	}

	/**
	 * The session's payment records, newest first, paid within startDate..endDate (yyyy/MM/dd)
	 * when params are given. Each carries its agreement's merchant and card and its pay and refund
	 * entries (orderPayInfoList, backFlag).
	 */
	static List<JSONObject> payments(StandIn s, StandIn.Session session, JSONObject params) {
		String from = params == null ? "" : StandIn.need(params, "startDate");
		String to = params == null ? "9999" : StandIn.need(params, "endDate");
		if (from.compareTo(to) > 0) {
			throw new StandIn.Fault("epay.query.date", "起始日期不能晚于结束日期");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : agreements(s, session)) {
			JSONObject shown = agreement(s, a);
			for (JSONObject p : s.findAll("agreementPayments", "agreementId", a.getString("agreementId"))) {
				String day = p.getString("payTime").substring(0, 10);
				if (day.compareTo(from) < 0 || day.compareTo(to) > 0) {
					continue;
				}
				JSONObject r = new JSONObject(true);
				r.put("orderSeq", p.getString("orderSeq"));
				r.put("orderNo", p.getString("orderNo"));
				r.put("payTime", p.getString("payTime"));
				r.put("orderTime", p.getString("payTime"));
				r.put("orderAmount", p.getString("orderAmount"));
				r.put("curCode", "001");
				r.put("orderStatus", "1");
				r.put("orderNote", p.getString("orderNote"));
				r.put("agreementSeq", a.getString("agreementId"));
				r.put("merchantName", shown.getString("merchantName"));
				r.put("holderMerId", shown.getString("holderMerId"));
				r.put("cardNo", shown.getString("cardNo"));
				r.put("cardType", shown.getString("cardType"));
				JSONArray entries = new JSONArray();
				entries.add(entry(false, p.getString("orderSeq"), p.getString("payTime"), p.getString("orderAmount")));
				JSONArray refunds = p.getJSONArray("refunds");
				for (int i = 0; refunds != null && i < refunds.size(); i++) {
					JSONObject b = refunds.getJSONObject(i);
					entries.add(entry(true, b.getString("tranSeq"), b.getString("returnTime"), b.getString("tranAmount")));
				}
				r.put("orderPayInfoList", entries);
				found.add(r);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("payTime").compareTo(a.getString("payTime"));
			}
		});
		return found;
	}

	static JSONObject entry(boolean back, String seq, String time, String amount) {
		JSONObject e = new JSONObject(true);
		e.put("backFlag", back);
		e.put("transactionId", seq);
		e.put("returnTime", time);
		e.put("tranAmount", amount);
		e.put("currency", "001");
		e.put("tranStatus", "1");
		return e;
	}

	/** Rows currentIndex.. of pageSize under listKey, with recordNumber the count of all rows. */
	static JSONObject page(List<JSONObject> rows, JSONObject params, String listKey) {
		int from = Integer.parseInt(StandIn.need(params, "currentIndex"));
		int size = Integer.parseInt(StandIn.need(params, "pageSize"));
		JSONArray a = new JSONArray();
		for (int i = from; i < rows.size() && i < from + size; i++) {
			a.add(rows.get(i));
		}
		return new JSONObject(true).fluentPut("recordNumber", rows.size()).fluentPut(listKey, a);
	}
}
