package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The stand-in's merchant-payment methods (BusinessLoginControler and the Business* controlers):
 * the order a merchant hands over, paying it by online banking (with card installments), signing
 * a protocol and paying, changing a protocol's limit, and quick pay (opening it on the way).
 *
 * State (data/merchant.json): "merchants" (merchantNo, merchantName, payCatalog: the ways to pay,
 * planPayFlag, canBpayDC/QCC/CC), "orderRemarks", "installments" (minOrderAmt, feeRate per period)
 * and "merchantOrders" (every order received: the merchant's fields, status 0 unpaid or 1 paid and,
 * once paid, payWay, accountNumber, payAmount, payTime, orderSeq). Paying lowers the card's
 * "balance" (data.cards). Online pay is BankOnline's (data/online.json: "epay", "epayAccounts"; a
 * payment adds to "epayRecords"), protocols are BankProtocol's (data/protocol.json "agreements"; a
 * protocol payment adds to "agreementPayments"); a card with quick pay open has "cpayOpen" "1" and
 * "cpayHintInfo". Session: "order" (the order being paid), "user" (after a login by phone),
 * "payCard" (after a login by card), "smsPhone" and "smc" (the SMS code), "smsVerified",
 * "agreement" (the protocol being changed).
 */
final class BankMerchant {
	static void register(final StandIn s) {
		// ------------------------------------------------------------ the order
		s.bank("EpayRecvOrder", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				if (s.find("merchants", "merchantNo", params.getString("merchantNo")) == null) {
					throw new StandIn.Fault("PGW0001", "商户不存在");
				}
				return receive(s, session, params);
			}
		});
		s.bank("QueryOrderRemarkList", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return new JSONObject(true).fluentPut("List", s.list("orderRemarks"));
			}
		});
		s.bank("EpayOrderPreLogin", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject o = order(session);
				JSONObject m = s.find("merchants", "merchantNo", o.getString("merchantNo"));
				JSONObject r = shown(s, o);
				r.put("OrderAmount", o.getString("orderAmount"));
				r.put("ArrayPayCatalog", m.getString("payCatalog"));
				r.put("PlanPayFlag", o.containsKey("planNumber") ? "0" : m.getString("planPayFlag"));
				if (o.containsKey("planNumber")) {
					r.put("PlanNumber", o.getString("planNumber"));
				}
				r.put("CanBpayDC", m.getString("canBpayDC"));
				r.put("CanBpayQCC", m.getString("canBpayQCC"));
				r.put("CanBpayCC", m.getString("canBpayCC"));
				return r;
			}
		});

		// ------------------------------------------------------------ online banking
		s.bank("BpayOrderLogin", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject u = login(s, session, params);
				JSONArray cards = new JSONArray();
				for (JSONObject c : s.findAll("cards", "owner", u.getString("loginName"))) {
					if (epayOpen(s, c)) {
						cards.add(account(c));
					}
				}
				JSONObject r = new JSONObject(true);
				r.put("conversationId", session.get("conversationId"));
				r.put("name", u.getString("name"));
				r.put("loginHint", u.getString("loginHint"));
				r.put("combinStatus", u.getString("combinStatus"));
				r.put("resultFlag", cards.isEmpty() ? "1" : "0");
				r.put("payActList", cards);
				return r;
			}
		});
		s.bank("BpayOrderConfirm", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = epayCard(s, session, params);
				// Within the user's own daily limit of online pay, with what was paid today.
				BigDecimal today = money(order(session).getString("orderAmount"));
				for (JSONObject r : s.findAll("epayRecords", "owner", card.getString("owner"))) {
					if (r.getString("epayTime").startsWith(s.now("yyyy/MM/dd"))) {
						today = today.add(money(r.getString("amount")));
					}
				}
				JSONObject epay = s.find("epay", "owner", card.getString("owner"));
				if (epay == null || today.compareTo(money(epay.getString("quota"))) > 0) {
					throw new StandIn.Fault("epay.quota.exceed", "支付金额超过您自设的每日累计限额");
				}
				session.put("smc", s.newCode(card.getString("phone"), 6));
				return BankProtocol.factors();
			}
		});
		s.bank("BpayOrderSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = epayCard(s, session, params);
				BankProtocol.verify(session, params, true);
				JSONObject r = pay(s, session, card, "1", params);
				if ("1".equals(r.getString("orderStatus"))) {
					JSONObject o = order(session);
					JSONObject e = new JSONObject(true);
					e.put("transactionId", o.getString("orderSeq"));
					e.put("owner", card.getString("owner"));
					e.put("accountId", card.getString("accountId"));
					e.put("epayTime", s.now("yyyy/MM/dd HH:mm:ss"));
					e.put("orderNo", o.getString("orderNo"));
					e.put("orderSeq", o.getString("orderSeq"));
					e.put("merchantName", shown(s, o).getString("MerchantName"));
					e.put("currencyCode", o.getString("curCode"));
					e.put("amount", o.getString("payAmount"));
					e.put("orderNote", o.getString("orderNote"));
					e.put("status", "A");
					e.put("teminalFlag", "Q-ANDR");
					e.put("remark", params.getString("remark"));
					if (r.containsKey("planFee")) {
						e.put("planNumber", String.valueOf(Integer.parseInt(params.getString("numberOfPeriods"))));
						e.put("planFirstAmount", r.getString("planFirstAmount"));
						e.put("planEachAmount", r.getString("planPerAmount"));
						e.put("planFee", r.getString("planFee"));
					}
					s.list("epayRecords").add(e);
				}
				return r;
			}
		});
		StandIn.BankMethod trail = new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				// The token is checked, not used up: the submit after the trial sends the same one.
				if (session.get("token") == null || !session.get("token").equals(params.getString("token"))) {
					throw new StandIn.Fault("validation.token_invalid", "交易已提交或已失效，请重新操作");
				}
				int n = Integer.parseInt(StandIn.need(params, "numberOfPeriods"));
				BigDecimal amount = money(order(session).getString("orderAmount"));
				JSONObject r = new JSONObject(true);
				if (amount.compareTo(money(s.data.getJSONObject("installments").getString("minOrderAmt"))) < 0) {
					return r.fluentPut("tranStatusFlag", "0");
				}
				BigDecimal[] plan = plan(s, amount, n);
				r.put("tranStatusFlag", "1");
				r.put("serviceCharge", plan[0].toPlainString());
				r.put("firstRefundAmount", plan[1].toPlainString());
				r.put("followingRefundAmount", plan[2].toPlainString());
				return r;
			}
		};
		s.bank("BpayInstallmentsTrail", trail);
		s.bank("CpayInstallmentsTrail", trail);
		s.bank("PsnGetInstallmentsInfo", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return new JSONObject(true).fluentPut("minOrderAmt", s.data.getJSONObject("installments").getString("minOrderAmt"));
			}
		});
		s.bank("EpayLogout", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				session.values.clear();
				return null;
			}
		});

		// ------------------------------------------------------------ SMS codes of the card logins
		s.bank("GetQotpMobileCode", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String phone = session.get("smsPhone");
				if (phone == null) {
					phone = BankLogin.user(session).getString("phone");
				}
				session.put("smc", s.newCode(phone, 6));
				return null;
			}
		});
		s.bank("CpayGetTokenMobileCode", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				session.put("smc", s.newCode(payCard(session).getString("phone"), 6));
				return null;
			}
		});
		s.bank("VerifyQotpMobileCode", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				String code = params.getString("qotpMobileCode");
				if (params.containsKey("qotpMobileCode_RC")) {
					code = StandIn.sipPlain(session, code, params.getString("qotpMobileCode_RC"));
				}
				if (code == null || !code.equals(session.get("smc"))) {
					throw new StandIn.Fault("validation.smc_error", "手机交易码错误，请重新输入");
				}
				session.put("smc", null);
				session.put("smsVerified", Boolean.TRUE);
				return null;
			}
		});

		// ------------------------------------------------------------ protocol: sign (and pay)
		s.bank("ApayRecvSign", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				if (s.find("agreementMerchants", "merchantId", params.getString("merchantNo")) == null) {
					throw new StandIn.Fault("PGW0001", "商户不存在");
				}
				StandIn.need(params, "holderMerId");
				return receive(s, session, params).fluentPut("MobileNumber", params.getString("mobileNumber"));
			}
		});
		StandIn.BankMethod signPre = new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject o = order(session);
				JSONObject r = shown(s, o);
				r.put("Amount", o.getString("orderAmount"));
				r.put("HolderMerId", o.getString("holderMerId"));
				r.put("SignDate", s.now("yyyyMMddHHmmss"));
				return r;
			}
		};
		s.bank("ApaySignPreLogin", signPre);
		s.bank("ApaySignPayPreLogin", signPre);
		s.bank("ApayBSignLogin", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject u = login(s, session, params);
				JSONArray cards = new JSONArray();
				for (JSONObject c : s.findAll("cards", "owner", u.getString("loginName"))) {
					cards.add(account(c));
				}
				return quotas(s, session).fluentPut("name", u.getString("name")).fluentPut("payActList", cards);
			}
		});
		s.bank("ApayCSignLogin", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				order(session);
				return cardLogin(s, session, params, null);
			}
		});
		s.bank("ApayBSignConfirm", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = mine(s, session, params.getString("accountId"));
				signable(s, session, card, params.getString("customerDayQuota"));
				session.put("smc", s.newCode(card.getString("phone"), 6));
				return BankProtocol.factors();
			}
		});
		s.bank("ApayBSignSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = mine(s, session, params.getString("accountId"));
				String quota = params.getString("customerDayQuota");
				signable(s, session, card, quota);
				BankProtocol.verify(session, params, true);
				return sign(s, session, card, quota);
			}
		});
		s.bank("ApayCSignSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = payCard(session);
				String quota = params.getString("newDayQuota");
				signable(s, session, card, quota);
				BankProtocol.verify(session, params, false);
				smsVerified(session, card, params, "cardExpireDate");
				return sign(s, session, card, quota);
			}
		});

		// ------------------------------------------------------------ protocol: change the limit
		s.bank("ApayRecvModify", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject a = s.find("agreements", "agreementId", params.getString("agrmtNo"));
				if (a == null || !"V".equals(a.getString("status")) || !a.getString("merchantId").equals(params.getString("merchantNo"))) {
					throw new StandIn.Fault("PGW0004", "协议不存在或已解约");
				}
				session.put("agreement", a);
				return new JSONObject(true).fluentPut("merchantNo", params.getString("merchantNo")).fluentPut("agrmtNo", a.getString("agreementId"));
			}
		});
		s.bank("ApayModifyPreLogin", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject a = agreement(session);
				JSONObject r = new JSONObject(true);
				r.put("MerchantName", s.find("agreementMerchants", "merchantId", a.getString("merchantId")).getString("merchantName"));
				r.put("HolderMerId", a.getString("holderMerId"));
				r.put("DayQuota", a.getString("dailyQuota"));
				r.put("Currency", "001");
				r.put("SignDate", a.getString("signDate").replace("/", "") + "000000");
				return r;
			}
		});
		s.bank("ApayBModifyLogin", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = s.find("cards", "accountNumber", agreement(session).getString("accountNumber"));
				JSONObject u = login(s, session, params);
				if (!u.getString("loginName").equals(card.getString("owner"))) {
					session.put("user", null);
					throw new StandIn.Fault("epay.agreement.notfound", "您未与该商户签约");
				}
				return quotas(s, session).fluentPut("name", u.getString("name")).fluentPut("cardNo", card.getString("accountNumber"))
						.fluentPut("cardType", card.getString("accountType"));
			}
		});
		s.bank("ApayCModifyLogin", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				return cardLogin(s, session, params, agreement(session).getString("accountNumber"));
			}
		});
		s.bank("ApayBModifyConfirm", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				BankProtocol.withinQuota(s, params.getString("customerDayQuota"));
				session.put("smc", s.newCode(BankLogin.user(session).getString("phone"), 6));
				return BankProtocol.factors();
			}
		});
		s.bank("ApayBModifySubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				BankLogin.user(session);
				BankProtocol.withinQuota(s, params.getString("customerDayQuota"));
				BankProtocol.verify(session, params, true);
				return modified(s, session, params.getString("customerDayQuota"));
			}
		});
		s.bank("ApayCModifySubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = payCard(session);
				BankProtocol.withinQuota(s, params.getString("newDayQuota"));
				BankProtocol.verify(session, params, false);
				smsVerified(session, card, params, "cardExpireDate");
				return modified(s, session, params.getString("newDayQuota"));
			}
		});

		// ------------------------------------------------------------ quick pay
		s.bank("CpayOrderLogin", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				order(session);
				JSONObject card = s.find("cards", "cpayNickname", params.getString("cardNo"));
				if (card != null) {
					params.put("cardNo", card.getString("accountNumber"));
				}
				JSONObject r = cardLogin(s, session, params, null);
				card = payCard(session);
				boolean open = "1".equals(card.getString("cpayOpen"));
				r.put("resultFlag", open ? "1" : "0");
				r.put("cpayHintInfo", open ? card.getString("cpayHintInfo") : null);
				return r;
			}
		});
		s.bank("CpayOrderSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = payCard(session);
				if (!"1".equals(card.getString("cpayOpen"))) {
					throw new StandIn.Fault("epay.cpay.notopen", "该卡未开通快捷支付");
				}
				BankProtocol.verify(session, params, true);
				return pay(s, session, card, "3", params);
			}
		});
		s.bank("CpayFirstOrderSubmit", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject card = payCard(session);
				BankProtocol.verify(session, params, false);
				smsVerified(session, card, params, "expDate");
				card.put("cpayOpen", "1");
				card.put("cpayHintInfo", params.getString("cpayHintInfo"));
				return pay(s, session, card, "3", params);
			}
		});
	}

	// ---------------------------------------------------------------- orders and payments

	/** Keeps the merchant's order (a new one, or again one not yet paid) as the session's order. */
	static JSONObject receive(StandIn s, StandIn.Session session, JSONObject params) {
		String merchantNo = StandIn.need(params, "merchantNo");
		String orderNo = StandIn.need(params, "orderNo");
		if (money(StandIn.need(params, "orderAmount")).signum() <= 0) {
			throw new StandIn.Fault("PGW0003", "订单金额有误");
		}
		JSONObject o = null;
		for (JSONObject found : s.findAll("merchantOrders", "orderNo", orderNo)) {
			if (merchantNo.equals(found.getString("merchantNo"))) {
				o = found;
			}
		}
		if (o != null && "1".equals(o.getString("status"))) {
			throw new StandIn.Fault("PGW0002", "订单已支付，请勿重复支付");
		}
		if (o == null) {
			o = new JSONObject(true);
			s.list("merchantOrders").add(o);
		}
		o.putAll(params);
		o.put("status", "0");
		session.put("order", o);
		return new JSONObject(true).fluentPut("merchantNo", merchantNo).fluentPut("orderNo", orderNo);
	}

	static JSONObject order(StandIn.Session session) {
		JSONObject o = session.get("order");
		if (o == null) {
			throw new StandIn.Fault("conversationMap.null", "会话已失效，请重新发起支付");
		}
		return o;
	}

	/** The order as the pages show it. */
	static JSONObject shown(StandIn s, JSONObject o) {
		JSONObject m = s.find("merchants", "merchantNo", o.getString("merchantNo"));
		if (m == null) {
			m = s.find("agreementMerchants", "merchantId", o.getString("merchantNo"));
		}
		JSONObject r = new JSONObject(true);
		r.put("MerchantName", m.getString("merchantName"));
		r.put("MerchantNo", o.getString("merchantNo"));
		r.put("OrderNo", o.getString("orderNo"));
		r.put("OrderTime", o.getString("orderTime"));
		r.put("CurCode", o.getString("curCode"));
		r.put("OrderNote", o.getString("orderNote"));
		return r;
	}

	/**
	 * Pays the session's order from the card (payWay 1 online banking, 2 protocol, 3 quick pay):
	 * with the balance it lowers the balance and marks the order paid; without, orderStatus 0 and
	 * the reason. Card installments (isInstallment 1) give the plan.
	 */
	static JSONObject pay(StandIn s, StandIn.Session session, JSONObject card, String way, JSONObject params) {
		JSONObject o = order(session);
		BigDecimal amount = money(o.getString("orderAmount"));
		JSONObject r = new JSONObject(true);
		r.put("merchantNo", o.getString("merchantNo"));
		r.put("orderNo", o.getString("orderNo"));
		BigDecimal balance = money(card.getString("balance"));
		if (balance.compareTo(amount) < 0) {
			return r.fluentPut("orderStatus", "0").fluentPut("errorMessage", "账户余额不足");
		}
		card.put("balance", balance.subtract(amount).toPlainString());
		o.put("status", "1");
		o.put("payWay", way);
		o.put("accountNumber", card.getString("accountNumber"));
		o.put("payAmount", amount.toPlainString());
		o.put("payTime", s.now("yyyyMMddHHmmss"));
		o.put("orderSeq", "EP" + s.now("yyyyMMddHHmmss") + s.list("merchantOrders").indexOf(o));
		r.put("orderStatus", "1");
		r.put("orderSeq", o.getString("orderSeq"));
		r.put("payAmount", o.getString("payAmount"));
		r.put("payTime", o.getString("payTime"));
		if (params != null && "1".equals(params.getString("isInstallment"))) {
			BigDecimal[] plan = plan(s, amount, Integer.parseInt(params.getString("numberOfPeriods")));
			r.put("planFee", plan[0].toPlainString());
			r.put("planFirstAmount", plan[1].toPlainString());
			r.put("planPerAmount", plan[2].toPlainString());
		}
		return r;
	}

	/** Card installments of amount in n periods: the fee, the first and each following payment. */
	static BigDecimal[] plan(StandIn s, BigDecimal amount, int n) {
		BigDecimal rate = new BigDecimal(s.data.getJSONObject("installments").getString("feeRate"));
		BigDecimal per = amount.divide(new BigDecimal(n), 2, RoundingMode.DOWN);
		BigDecimal first = amount.subtract(per.multiply(new BigDecimal(n - 1)));
		return new BigDecimal[] { amount.multiply(rate).multiply(new BigDecimal(n)).setScale(2, RoundingMode.HALF_UP), first, per };
	}

	static BigDecimal money(String value) {
		try {
			return new BigDecimal(value.replace(",", "")).setScale(2, RoundingMode.UNNECESSARY);
		} catch (RuntimeException e) {
			throw new StandIn.Fault("validation.amount", "金额格式有误");
		}
	}

	// ---------------------------------------------------------------- logins and cards

	/**
	 * A login by phone (or login name) and SipBox password; after a wrong password the session's
	 * next login must also give the image code shown.
	 */
	static JSONObject login(StandIn s, StandIn.Session session, JSONObject params) {
		if (session.get("loginImage") != null) {
			BankProtocol.checkImage(session, params);
		}
		JSONObject u = BankLogin.user(s, StandIn.need(params, "loginName"));
		String typed = StandIn.sipPlain(session, params.getString("password"), params.getString("password_RC"));
		if (u == null || !u.getString("password").equals(typed)) {
			session.put("loginImage", Boolean.TRUE);
			throw new StandIn.Fault("validation.login_password", "登录名或密码错误，请重新输入");
		}
		session.put("loginImage", null);
		session.put("user", u);
		return u;
	}

	/** A login by card number, the phone's last four digits and the image code (of card when given). */
	static JSONObject cardLogin(StandIn s, StandIn.Session session, JSONObject params, String card) {
		BankProtocol.checkImage(session, params);
		JSONObject c = s.find("cards", "accountNumber", StandIn.need(params, "cardNo"));
		if (c == null || !c.getString("phone").endsWith(StandIn.need(params, "mobileL4")) || card != null && !card.equals(params.getString("cardNo"))) {
			throw new StandIn.Fault("epay.acctpayment.verify", "银行卡号或预留手机号后四位有误");
		}
		session.put("payCard", c);
		session.put("smsPhone", c.getString("phone"));
		session.put("smsVerified", null);
		JSONObject r = quotas(s, session);
		r.put("cardNo", c.getString("accountNumber"));
		r.put("cardType", c.getString("accountType"));
		r.put("holderName", s.find("users", "loginName", c.getString("owner")).getString("name"));
		r.put("mobileNumber", c.getString("phone"));
		return r;
	}

	static JSONObject quotas(StandIn s, StandIn.Session session) {
		JSONObject q = s.data.getJSONObject("agreementQuota");
		return new JSONObject(true).fluentPut("conversationId", session.get("conversationId"))
				.fluentPut("bankSingleQuota", q.getString("perMax")).fluentPut("bankDailyQuota", q.getString("dayMax"));
	}

	static JSONObject payCard(StandIn.Session session) {
		JSONObject c = session.get("payCard");
		if (c == null) {
			throw new StandIn.Fault("validation.session_invalid", "会话已失效，请重新登录");
		}
		return c;
	}

	/** The logged-in user's card of accountId, or the Fault. */
	static JSONObject mine(StandIn s, StandIn.Session session, String accountId) {
		JSONObject c = s.find("cards", "accountId", accountId);
		if (c == null || !BankLogin.user(session).getString("loginName").equals(c.getString("owner"))) {
			throw new StandIn.Fault("epay.card.notfound", "支付账户不存在");
		}
		return c;
	}

	/** The user's card of accountId that has online pay open, or the Fault. */
	static JSONObject epayCard(StandIn s, StandIn.Session session, JSONObject params) {
		JSONObject c = mine(s, session, params.getString("accountId"));
		if (!epayOpen(s, c)) {
			throw new StandIn.Fault("epay.card.notopen", "该账户未开通网上支付");
		}
		return c;
	}

	/** Whether the card has online pay open (BankOnline's state: data/online.json "epayAccounts"). */
	static boolean epayOpen(StandIn s, JSONObject c) {
		return s.find("epayAccounts", "accountId", c.getString("accountId")) != null;
	}

	static JSONObject account(JSONObject c) {
		JSONObject a = new JSONObject(true);
		a.put("accountId", c.getString("accountId"));
		a.put("accountNumber", c.getString("accountNumber"));
		a.put("accountType", c.getString("accountType"));
		a.put("nickname", c.getString("nickName"));
		return a;
	}

	/**
	 * The SMS code verified (VerifyQotpMobileCode) in this login and the card's withdrawal password
	 * (a debit card) or CVV2 and expiry date (MMYY, under expiryKey); the verification is used up
	 * once both pass.
	 */
	static void smsVerified(StandIn.Session session, JSONObject card, JSONObject params, String expiryKey) {
		if (session.get("smsVerified") == null) {
			throw new StandIn.Fault("validation.smc_error", "请先验证手机交易码");
		}
		if ("119".equals(card.getString("accountType"))) {
			String atm = StandIn.sipPlain(session, params.getString("atmPassword"), params.getString("atmPassword_RC"));
			if (!card.getString("atmPassword").equals(atm)) {
				throw new StandIn.Fault("epay.acctpayment.atmpassword", "银行卡取款密码错误");
			}
		} else {
			String cvv2 = StandIn.sipPlain(session, params.getString("cvv2Value"), params.getString("cvv2Value_RC"));
			if (!card.getString("cvv2").equals(cvv2) || !card.getString("expireDate").equals(params.getString(expiryKey))) {
				throw new StandIn.Fault("epay.acctpayment.cvv2", "信用卡有效期或签名栏末三位有误");
			}
		}
		session.put("smsVerified", null);
	}

	// ---------------------------------------------------------------- protocols

	/** The limit passes and the card has no protocol yet with the session's order's merchant. */
	static void signable(StandIn s, StandIn.Session session, JSONObject card, String quota) {
		String merchant = order(session).getString("merchantNo");
		BankProtocol.withinQuota(s, quota);
		for (JSONObject a : s.findAll("agreements", "accountNumber", card.getString("accountNumber"))) {
			if ("V".equals(a.getString("status")) && merchant.equals(a.getString("merchantId"))) {
				throw new StandIn.Fault("epay.agreement.exists", "该银行卡已与此商户签约");
			}
		}
	}

	/**
	 * Signs the protocol of the session's order with the card and, for an order to pay (tranType
	 * 02), pays it when the amount is within the bank's single limit and the protocol's daily limit.
	 */
	static JSONObject sign(StandIn s, StandIn.Session session, JSONObject card, String quota) {
		JSONObject o = order(session);
		JSONObject a = new JSONObject(true);
		a.put("agreementId", "AP" + s.now("yyyyMMddHHmmss") + s.list("agreements").size());
		a.put("merchantId", o.getString("merchantNo"));
		a.put("holderMerId", o.getString("holderMerId"));
		a.put("accountNumber", card.getString("accountNumber"));
		a.put("dailyQuota", money(quota).toPlainString());
		a.put("status", "V");
		a.put("signDate", s.now("yyyy/MM/dd"));
		a.put("signChannel", "1");
		a.put("signTerminalFlag", "M-ANDR");
		s.list("agreements").add(a);
		JSONObject r = new JSONObject(true);
		r.put("finishSign", "0");
		r.put("agrmtNo", a.getString("agreementId"));
		r.put("signChannel", "1");
		r.put("holderMerId", a.getString("holderMerId"));
		if ("02".equals(o.getString("tranType"))) {
			BigDecimal amount = money(o.getString("orderAmount"));
			JSONObject paid = null;
			if (amount.compareTo(money(s.data.getJSONObject("agreementQuota").getString("perMax"))) <= 0
					&& amount.compareTo(money(a.getString("dailyQuota"))) <= 0) {
				paid = pay(s, session, card, "2", null);
				r.putAll(paid);
			}
			r.put("finishPay", paid != null && "1".equals(paid.getString("orderStatus")) ? "0" : "1");
			r.put("payAmount", o.getString("orderAmount"));
			if ("0".equals(r.getString("finishPay"))) {
				JSONObject p = new JSONObject(true);
				p.put("orderSeq", o.getString("orderSeq"));
				p.put("orderNo", o.getString("orderNo"));
				p.put("agreementId", a.getString("agreementId"));
				p.put("orderAmount", o.getString("orderAmount"));
				p.put("payTime", s.now("yyyy/MM/dd HH:mm:ss"));
				p.put("orderNote", o.getString("orderNote"));
				s.list("agreementPayments").add(p);
			}
		}
		return r;
	}

	static JSONObject agreement(StandIn.Session session) {
		JSONObject a = session.get("agreement");
		if (a == null) {
			throw new StandIn.Fault("conversationMap.null", "会话已失效，请重新发起");
		}
		return a;
	}

	static JSONObject modified(StandIn s, StandIn.Session session, String quota) {
		JSONObject a = agreement(session);
		a.put("dailyQuota", money(quota).toPlainString());
		JSONObject r = new JSONObject(true);
		r.put("agrmtNo", a.getString("agreementId"));
		r.put("holderMerId", a.getString("holderMerId"));
		r.put("customerDayQuota", a.getString("dailyQuota"));
		r.put("operateTime", s.now("yyyyMMddHHmmss"));
		return r;
	}
}
