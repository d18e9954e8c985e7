package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in's quick-pay methods (QuickpayControler): the login by card number or quick-pay
 * nickname, the phone's last four digits and the image code; the SMS code of each service
 * (EPaySmsMsgGetAndSend, EPaySmsMsgConfirm); opening, closing, the reserved message, the
 * nickname; the orders paid by quick pay with their refunds.
 *
 * State: a card with quick pay open has "cpayOpen" "1", "cpayHintInfo" (the reserved message) and
 * "cpayNickname" (data.cards, shared with BankMerchant's quick pay). data/quickpay.json
 * "cpayOrders": orderSeq, cardNo, orderNo, merchantName, orderTime (yyyyMMddHHmmss),
 * orderAmount, orderStatus, remark, refunds (tranSeq, returnTime, tranAmount). Session:
 * "cpayCard" (the card logged in), "cpaySmc" and "cpaySmsType" (the code sent and what for),
 * "cpayVerified" (the sendSMSType whose code was confirmed; a submit of that service uses it up
 * with the code), "cpayQuery" (the query's SMS code confirmed).
 */
final class BankQuickpay {
	static void register(final StandIn s) {
		s.bank("CPayCardPaymentVerify", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				BankProtocol.checkImage(session, params);
				String name = StandIn.need(params, "acctNoOrNickname");
				JSONObject card = "1".equals(params.getString("cardOrNicknameflag")) ? s.find("cards", "accountNumber", name)
						: s.find("cards", "cpayNickname", name);
				if (card == null || !card.getString("phone").endsWith(StandIn.need(params, "mobileL4"))) {
					throw new StandIn.Fault("epay.acctpayment.verify", "支付卡号（别名）或预留手机号后四位有误");
				}
				session.values.remove("cpayQuery");
				session.values.remove("cpayVerified");
				session.put("cpayCard", card);
				JSONObject r = new JSONObject(true);
				r.put("conversationId", session.get("conversationId"));
				r.put("openCPayFlag", open(card) ? "1" : "0");
				r.put("name", s.find("users", "loginName", card.getString("owner")).getString("name"));
				r.put("actType", card.getString("accountType"));
				r.put("acctNo", card.getString("accountNumber"));
				r.put("mobile", card.getString("phone"));
				r.put("cardNickname", open(card) ? str(card, "cpayNickname") : "");
				r.put("cPayHintInfo", open(card) ? str(card, "cpayHintInfo") : "");
				return r;
			}
		});
		s.bank("EPaySmsMsgGetAndSend", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				if ("APay".equals(params.getString("epayTransType"))) {
					return BankProtocol.apaySmsSend(s, session); // the protocol card login's code
				}
				session.put("cpaySmsType", StandIn.need(params, "sendSMSType"));
				session.put("cpaySmc", s.newCode(card(session).getString("phone"), 6));
				return null;
			}
		});
		s.bank("EPaySmsMsgConfirm", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				if ("APay".equals(params.getString("epayTransType"))) {
					return BankProtocol.apaySmsConfirm(s, session, params);
				}
				card(session);
				String type = StandIn.need(params, "sendSMSType");
				if (!type.equals(session.get("cpaySmsType")) || !StandIn.need(params, "Smc").equals(session.get("cpaySmc"))) {
					throw new StandIn.Fault("validation.smc_error", "手机交易码错误，请重新输入");
				}
				session.put("cpayVerified", type);
				if ("RECORDSQUERY".equals(type)) {
					session.put("cpayQuery", Boolean.TRUE);
				}
				return null;
			}
		});
		s.bank("CPayNicknameVerify", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject other = s.find("cards", "cpayNickname", params.getString("cardNickname"));
				return new JSONObject().fluentPut("checkResult", other == null || other == card(session) ? "Y" : "N");
			}
		});
		s.bank("CPayOpenSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = card(session);
				if (open(card)) {
					throw new StandIn.Fault("epay.cpay.opened", "该卡已开通中银快付");
				}
				verified(session, "BOCNETOPEN");
				String hint = StandIn.need(params, "cPayHintInfo");
				String nickname = str(params, "cardNickname");
				unique(s, card, nickname);
				if ("119".equals(card.getString("accountType"))) {
					if (!card.getString("atmPassword").equals(StandIn.sipPlain(session, params.getString("atmPassword"), params.getString("atmPassword_RC")))) {
						throw new StandIn.Fault("epay.acctpayment.atmpassword", "银行卡取款密码错误");
					}
				} else if (!card.getString("cvv2").equals(StandIn.sipPlain(session, params.getString("cvv2Value"), params.getString("cvv2Value_RC")))
						|| !card.getString("expireDate").equals(params.getString("expDate"))) {
					throw new StandIn.Fault("epay.acctpayment.cvv2", "信用卡有效期或签名栏末三位有误");
				}
				BankProtocol.verify(session, params, false);
				card.put("cpayOpen", "1");
				card.put("cpayHintInfo", hint);
				card.put("cpayNickname", nickname);
				return done(session);
			}
		});
		s.bank("CPayCloseSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = openCard(session);
				verified(session, "BOCNETCLOSE");
				BankProtocol.verify(session, params, false);
				card.put("cpayOpen", "0");
				card.remove("cpayHintInfo");
				card.remove("cpayNickname");
				return done(session);
			}
		});
		s.bank("CPayHintInfoSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = openCard(session);
				verified(session, "OBLIGATEUPDATE");
				String hint = StandIn.need(params, "cPayHintInfo");
				BankProtocol.verify(session, params, false);
				card.put("cpayHintInfo", hint);
				return done(session);
			}
		});
		s.bank("CPayNicknameSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = openCard(session);
				verified(session, "ALIASSET");
				String nickname = StandIn.need(params, "newNickname");
				unique(s, card, nickname);
				BankProtocol.verify(session, params, false);
				card.put("cpayNickname", nickname);
				return done(session);
			}
		});
		s.bank("CPayTransQuerySubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String from = StandIn.need(params, "startDate").replace("/", "");
				String to = StandIn.need(params, "endDate").replace("/", "");
				if (from.compareTo(to) > 0) {
					throw new StandIn.Fault("epay.query.date", "起始日期不能晚于结束日期");
				}
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject o : orders(s, session)) {
					String day = o.getString("orderTime").substring(0, 8);
					if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
						rows.add(o);
					}
				}
				Collections.sort(rows, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.getString("orderTime").compareTo(a.getString("orderTime"));
					}
				});
				return BankProtocol.page(rows, params, "TransList");
			}
		});
		s.bank("CPayDetailQuerySubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String seq = StandIn.need(params, "orderSeq");
				for (JSONObject o : orders(s, session)) {
					if (seq.equals(o.getString("orderSeq"))) {
						JSONArray pay = new JSONArray();
						pay.add(entry(o.getString("transactionId"), o.getString("orderTime"), o.getString("orderAmount")));
						JSONArray back = new JSONArray();
						JSONArray refunds = o.getJSONArray("refunds");
						for (int i = 0; refunds != null && i < refunds.size(); i++) {
							JSONObject b = refunds.getJSONObject(i);
							back.add(entry(b.getString("tranSeq"), b.getString("returnTime"), b.getString("tranAmount")));
						}
						return new JSONObject(true).fluentPut("listPay", pay).fluentPut("listBack", back);
					}
				}
				throw new StandIn.Fault("epay.order.notfound", "订单不存在");
			}
		});
	}

	static boolean open(JSONObject card) {
		return "1".equals(card.getString("cpayOpen"));
	}

	static String str(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	/** The card logged in (CPayCardPaymentVerify), or the bank's error for a session without one. */
	static JSONObject card(StandIn.Session session) {
		JSONObject c = session.get("cpayCard");
		if (c == null) {
			throw new StandIn.Fault("validation.session_invalid", "会话已失效，请重新登录");
		}
		return c;
	}

	static JSONObject openCard(StandIn.Session session) {
		JSONObject c = card(session);
		if (!open(c)) {
			throw new StandIn.Fault("epay.cpay.notopen", "该卡未开通中银快付");
		}
		return c;
	}

	/** The SMS code of the service confirmed in this session (EPaySmsMsgConfirm), or the Fault. */
	static void verified(StandIn.Session session, String type) {
		if (!type.equals(session.get("cpayVerified"))) {
			throw new StandIn.Fault("validation.smc_error", "请先验证手机交易码");
		}
	}

	/** A submit passed: its SMS code is used up. */
	static Object done(StandIn.Session session) {
		session.values.remove("cpayVerified");
		session.values.remove("cpaySmc");
		return null;
	}

	/** No other card has the nickname. */
	static void unique(StandIn s, JSONObject card, String nickname) {
		JSONObject other = nickname.length() == 0 ? null : s.find("cards", "cpayNickname", nickname);
		if (other != null && other != card) {
			throw new StandIn.Fault("epay.cpay.nickname", "该支付卡别名已经存在！");
		}
	}

	/** The logged-in card's quick-pay orders as the query shows them, once the query's SMS code passed. */
	static List<JSONObject> orders(StandIn s, StandIn.Session session) {
		JSONObject card = card(session);
		if (session.get("cpayQuery") == null) {
			throw new StandIn.Fault("validation.smc_error", "请先验证手机交易码");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : s.findAll("cpayOrders", "cardNo", card.getString("accountNumber"))) {
			JSONObject r = new JSONObject(true);
			r.putAll(o);
			r.put("cardType", card.getString("accountType"));
			r.put("curCode", "001");
			r.put("transactionId", o.getString("orderSeq"));
			r.put("tranCode", "01");
			r.put("payType", "2");
			r.put("channelType", "2");
			r.put("terminalFlag", "Q-ANDR");
			rows.add(r);
		}
		return rows;
	}

	static JSONObject entry(String seq, String time, String amount) {
		JSONObject e = new JSONObject(true);
		e.put("tranSeq", seq);
		e.put("returnTime", time);
		e.put("tranAmount", amount);
		e.put("curCode", "001");
		e.put("tranStatus", "1");
		return e;
	}
}
