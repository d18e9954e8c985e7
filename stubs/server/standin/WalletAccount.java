package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in's wallet account: balance, bills (data walletBills, one per trade of an owner, the
 * loginName), income and expenses, recharge (walletRecharges, credited by BocPayNotify once the bank
 * stand-in holds the order paid; UnionPay's trade number at /sim/gettn), transfer, and paying
 * merchant orders (walletMerchants, walletOrders) with the pay password or through the pay plug-in.
 * A bill's picture is served at its tradeLogoUrl under /bews-bps/. Session keys: "walletTransfer" the transfer verified,
 * "walletPay" the order verified for paying.
 */
final class WalletAccount {
	static final String ERROR = WalletBase.ERROR;
	/** The most an account may hold (the app's recharge hint says so too). */
	static final BigDecimal LIMIT = new BigDecimal("1000");

	static void register(final StandIn s) {
		s.wallet("QueryBalance", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				return balance(WalletBase.user(session));
			}
		});
		s.wallet("QueryBills", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				String month = StandIn.need(p, "month");
				String type = p.getString("type") == null ? "00" : p.getString("type");
				BigDecimal in = BigDecimal.ZERO;
				BigDecimal out = BigDecimal.ZERO;
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject b : bills(s, WalletBase.user(session))) {
					if (!b.getString("tradeTime").startsWith(month)) {
						continue;
					}
					if ("01".equals(b.getString("tradeStatus"))) {
						if ("01".equals(b.getString("ieType"))) {
							in = in.add(b.getBigDecimal("tradeAmount"));
						} else {
							out = out.add(b.getBigDecimal("tradeAmount"));
						}
					}
					if ("00".equals(type) || type.equals(b.getString("ieType"))) {
						found.add(b);
					}
				}
				JSONObject r = page(found, p);
				r.put("month", month);
				r.put("incomeAmount", in.setScale(2).toPlainString());
				r.put("expenseAmount", out.setScale(2).toPlainString());
				return r;
			}
		});
		s.wallet("QueryBillDetails", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				for (JSONObject b : bills(s, WalletBase.user(session))) {
					if (b.getString("id").equals(p.getString("id"))) {
						return b;
					}
				}
				throw new StandIn.Fault(ERROR, "账单不存在");
			}
		});
		s.wallet("QueryIncomeAndExpenses", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				String start = StandIn.need(p, "startDate");
				String end = StandIn.need(p, "endDate");
				if (!start.matches("\\d{8}") || !end.matches("\\d{8}")) {
					throw new StandIn.Fault(ERROR, "日期格式不正确");
				}
				if (start.compareTo(end) > 0) {
					throw new StandIn.Fault(ERROR, "开始日期不能晚于结束日期");
				}
				String type = p.getString("ieType") == null ? "00" : p.getString("ieType");
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject b : bills(s, WalletBase.user(session))) {
					String day = b.getString("tradeTime").substring(0, 8);
					if ("01".equals(b.getString("tradeStatus")) && day.compareTo(start) >= 0 && day.compareTo(end) <= 0
							&& ("00".equals(type) || type.equals(b.getString("ieType")))) {
						JSONObject item = new JSONObject(true);
						item.put("tradeType", b.getString("tradeType"));
						item.put("ieType", b.getString("ieType"));
						item.put("tradeAmount", b.getString("tradeAmount"));
						item.put("tradeBalance", b.getString("tradeBalance"));
						item.put("tradeDate", b.getString("tradeTime"));
						found.add(item);
					}
				}
				return page(found, p);
			}
		});
		s.wallet("Recharge", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				BigDecimal amount = amount(p.getString("amount"));
				BigDecimal room = LIMIT.subtract(user.getBigDecimal("balance"));
				if (amount.compareTo(room) > 0) {
					throw new StandIn.Fault(ERROR, "账户限额1000元，还能充值" + room.setScale(2).toPlainString() + "元");
				}
				String payWay = p.getString("payWay");
				if (!"02".equals(payWay) && !"03".equals(payWay)) {
					throw new StandIn.Fault(ERROR, "不支持的充值方式");
				}
				String now = s.now("yyyyMMddHHmmss");
				JSONObject r = new JSONObject(true);
				r.putAll(s.data.getJSONObject("walletRecharge"));
				r.put("orderUrl", s.url() + r.getString("orderUrl"));
				r.put("payWay", payWay);
				r.put("transNumber", "T" + now + seq(s));
				r.put("orderNo", "R" + now + seq(s));
				r.put("orderAmount", amount.toPlainString());
				r.put("orderTime", now);
				r.put("signData", s.newRandom());
				JSONObject recharge = new JSONObject(true);
				recharge.putAll(r);
				recharge.put("owner", user.getString("loginName"));
				recharge.put("status", "0");
				s.list("walletRecharges").add(recharge);
				return r;
			}
		});
		s.wallet("BocPayNotify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				JSONObject recharge = s.find("walletRecharges", "orderNo", p.getString("orderNo"));
				if (recharge == null || !"0".equals(recharge.getString("status"))
						|| !recharge.getString("owner").equals(user.getString("loginName"))) {
					throw new StandIn.Fault(ERROR, "充值订单不存在或已入账");
				}
				JSONObject paid = order(s, "merchantOrders", recharge.getString("merchantNo"), recharge.getString("orderNo"));
				if (paid == null || !"1".equals(paid.getString("status"))) {
					throw new StandIn.Fault(ERROR, "银行支付未成功");
				}
				recharge.put("status", "1");
				BigDecimal amount = recharge.getBigDecimal("orderAmount");
				user.put("balance", user.getBigDecimal("balance").add(amount).setScale(2).toPlainString());
				addBill(s, user, "01", amount, "钱包充值", "充值", recharge.getString("orderNo"), "images/recharge.png");
				return balance(user);
			}
		});
		s.wallet("TransferVerify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				BigDecimal amount = amount(p.getString("amount"));
				JSONObject payee = s.find("walletUsers", "phone", p.getString("gatherNumber"));
				if (payee == null) {
					throw new StandIn.Fault(ERROR, "收款人不是钱包用户");
				}
				if (payee == user) {
					throw new StandIn.Fault(ERROR, "不能向自己转账");
				}
				enough(user, amount);
				JSONObject transfer = new JSONObject();
				transfer.put("token", s.newRandom());
				transfer.put("payee", payee);
				transfer.put("amount", amount);
				session.put("walletTransfer", transfer);
				JSONObject r = new JSONObject();
				r.put("token", transfer.getString("token"));
				return r;
			}
		});
		s.wallet("TransferConfirm", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				JSONObject transfer = session.get("walletTransfer");
				if (transfer == null || !transfer.getString("token").equals(p.getString("token"))) {
					throw new StandIn.Fault(ERROR, "交易已失效，请重新转账");
				}
				payPassword(user, p);
				BigDecimal amount = transfer.getBigDecimal("amount");
				JSONObject payee = transfer.getJSONObject("payee");
				enough(user, amount);
				session.put("walletTransfer", null);
				user.put("balance", user.getBigDecimal("balance").subtract(amount).setScale(2).toPlainString());
				payee.put("balance", payee.getBigDecimal("balance").add(amount).setScale(2).toPlainString());
				addBill(s, user, "05", amount, name(payee), "转账", null, "images/transfer.png");
				addBill(s, payee, "04", amount, name(user), "转账", null, "images/transfer.png");
				return balance(user);
			}
		});
		s.wallet("OrderVerify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject order = orderVerify(s, p);
				JSONObject r = new JSONObject(true);
				r.put("transNumber", order.getString("transNumber"));
				r.put("merchantName", order.getString("merchantName"));
				return r;
			}
		});
		s.wallet("PayVerify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject pay = new JSONObject();
				JSONObject r = new JSONObject(true);
				JSONObject order;
				String name = p.getString("loginName");
				if (name != null) {
					// the pay plug-in: logs in by phone (or login name) and pay password
					JSONObject user = s.find("walletUsers", "phone", name);
					if (user == null) {
						user = s.find("walletUsers", "loginName", name);
					}
					if (user == null || !WalletBase.passwordIs(user.getString("payPassword"), p.getString("payPassword"))) {
						throw new StandIn.Fault(ERROR, "用户名或支付密码错误");
					}
					order = s.find("walletOrders", "transNumber", p.getString("transNumber"));
					session.put(WalletBase.USER, user);
					pay.put("token", s.newRandom());
					pay.put("consumerRemark", p.getString("consumerRemark"));
					r.putAll(balance(user));
					r.put("token", pay.getString("token"));
				} else {
					WalletBase.user(session);
					order = order(s, "walletOrders", p.getString("merchantNo"), p.getString("orderNo"));
					if (order == null) {
						order = orderVerify(s, p); // an order that another app hands over
					}
				}
				if (order == null || !"0".equals(order.getString("status"))) {
					throw new StandIn.Fault(ERROR, "订单不存在或已支付");
				}
				pay.put("order", order);
				session.put("walletPay", pay);
				r.put("transNumber", order.getString("transNumber"));
				r.put("orderAmount", order.getString("orderAmount"));
				return r;
			}
		});
		s.wallet("PayPasswordVerify", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				payPassword(user, p);
				JSONObject pay = session.get("walletPay");
				if (pay == null) {
					throw new StandIn.Fault(ERROR, "请先确认订单");
				}
				JSONObject r = balance(user);
				r.put("notify", notifyOf(payOrder(s, session, user, pay)));
				return r;
			}
		});
		s.wallet("PayConfirm", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONObject user = WalletBase.user(session);
				JSONObject pay = session.get("walletPay");
				if (pay == null || !String.valueOf(pay.getString("token")).equals(p.getString("token"))
						|| !pay.getJSONObject("order").getString("transNumber").equals(p.getString("transNumber"))) {
					throw new StandIn.Fault(ERROR, "交易已失效，请重新支付");
				}
				JSONObject order = payOrder(s, session, user, pay);
				String remark = pay.getString("consumerRemark");
				if (remark != null && remark.length() > 0 && !s.list("walletRemarks").contains(remark)) {
					s.list("walletRemarks").add(remark);
				}
				JSONObject r = balance(user);
				r.put("notify", notifyOf(order));
				return r;
			}
		});
		s.wallet("QueryConsumerRemarks", new StandIn.WalletMethod() {
			public Object call(StandIn.Session session, JSONObject p) {
				JSONArray datas = new JSONArray();
				for (Object remark : s.list("walletRemarks")) {
					JSONObject item = new JSONObject();
					item.put("name", remark);
					datas.add(item);
				}
				JSONObject r = new JSONObject();
				r.put("datas", datas);
				return r;
			}
		});
	}

	/**
	 * Serves what is not a wallet method: a bill's picture (/bews-bps/images/...) and UnionPay's
	 * trade number (/sim/gettn: that of the latest unpaid UnionPay recharge). False for other paths.
	 */
	static boolean serve(StandIn s, HttpExchange ex, String path) throws IOException {
		if (path.startsWith("/bews-bps/images/")) {
			StandIn.reply(ex, 200, "image/png", Png.solid(40, 40, path.hashCode() | 0xff000000));
			return true;
		}
		if (!path.equals("/sim/gettn")) {
			return false;
		}
		String tn = "";
		synchronized (s) {
			s.served.add("SIM gettn");
			for (Object o : s.list("walletRecharges")) {
				JSONObject r = (JSONObject) o;
				if ("03".equals(r.getString("payWay")) && "0".equals(r.getString("status"))) {
					tn = r.getString("transNumber");
				}
			}
		}
		StandIn.reply(ex, 200, "text/plain", tn.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	/** The owner's bills, newest first, with the defaults filled in (status 01, ieType from tradeType). */
	static List<JSONObject> bills(StandIn s, JSONObject user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject b : s.findAll("walletBills", "owner", user.getString("loginName"))) {
			JSONObject v = new JSONObject(true);
			v.put("tradeStatus", "01");
			v.put("ieType", "02".equals(b.getString("tradeType")) || "05".equals(b.getString("tradeType")) ? "02" : "01");
			v.put("orderNO", b.getString("id"));
			v.put("orderNote", b.getString("consumerRemark"));
			v.putAll(b);
			v.remove("owner");
			list.add(v);
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.getString("tradeTime").compareTo(a.getString("tradeTime"));
			}
		});
		return list;
	}

	/** The page that startRow and pageSize ask for, with totalSize. */
	static JSONObject page(List<JSONObject> all, JSONObject p) {
		int start = p.getIntValue("startRow");
		int size = p.getString("pageSize") == null ? 10 : p.getIntValue("pageSize");
		JSONArray datas = new JSONArray();
		for (int i = Math.max(start, 0); i < all.size() && i < start + size; i++) {
			datas.add(all.get(i));
		}
		JSONObject r = new JSONObject(true);
		r.put("totalSize", String.valueOf(all.size()));
		r.put("datas", datas);
		return r;
	}

	static void addBill(StandIn s, JSONObject user, String type, BigDecimal amount, String target, String remark,
			String orderNo, String logo) {
		JSONObject b = new JSONObject(true);
		b.put("id", "B" + seq(s));
		b.put("owner", user.getString("loginName"));
		b.put("tradeTime", s.now("yyyyMMddHHmmss"));
		b.put("tradeType", type);
		b.put("tradeAmount", amount.setScale(2).toPlainString());
		b.put("tradeBalance", user.getString("balance"));
		b.put("tradeTargetName", target);
		b.put("consumerRemark", remark);
		if (orderNo != null) {
			b.put("orderNO", orderNo);
		}
		b.put("tradeLogoUrl", logo);
		s.list("walletBills").add(b);
	}

	/** Pays the verified order from the user's balance and records the bill. */
	static JSONObject payOrder(StandIn s, StandIn.Session session, JSONObject user, JSONObject pay) {
		JSONObject order = pay.getJSONObject("order");
		if (!"0".equals(order.getString("status"))) {
			throw new StandIn.Fault(ERROR, "订单已支付");
		}
		BigDecimal amount = order.getBigDecimal("orderAmount");
		enough(user, amount);
		session.put("walletPay", null);
		user.put("balance", user.getBigDecimal("balance").subtract(amount).setScale(2).toPlainString());
		order.put("status", "1");
		order.put("payer", user.getString("loginName"));
		order.put("payTime", s.now("yyyyMMddHHmmss"));
		JSONObject merchant = s.find("walletMerchants", "merchantNo", order.getString("merchantNo"));
		String remark = pay.getString("consumerRemark");
		addBill(s, user, "02", amount, merchant == null ? order.getString("merchantNo") : merchant.getString("merchantName"),
				remark == null ? order.getString("orderNote") : remark, order.getString("orderNo"), "images/shop.png");
		return order;
	}

	/** The merchant's order as the wallet takes it to pay: kept in walletOrders, unpaid. */
	static JSONObject orderVerify(StandIn s, JSONObject p) {
		String merchantNo = p.getString("merchantNo");
		JSONObject merchant = s.find("walletMerchants", "merchantNo", merchantNo);
		if (merchant == null) {
			merchant = s.find("merchants", "merchantNo", merchantNo);
		}
		if (merchant == null) {
			throw new StandIn.Fault(ERROR, "商户不存在");
		}
		BigDecimal amount = amount(p.getString("orderAmount"));
		JSONObject order = order(s, "walletOrders", merchantNo, StandIn.need(p, "orderNo"));
		if (order == null) {
			order = new JSONObject(true);
			order.put("merchantNo", merchantNo);
			order.put("orderNo", p.getString("orderNo"));
			order.put("transNumber", "T" + s.now("yyyyMMddHHmmss") + seq(s));
			order.put("status", "0");
			s.list("walletOrders").add(order);
		} else if (!"0".equals(order.getString("status"))) {
			throw new StandIn.Fault(ERROR, "订单已支付");
		}
		order.put("orderAmount", amount.toPlainString());
		order.put("orderNote", p.getString("orderNote"));
		order.put("merchantName", merchant.getString("merchantName"));
		return order;
	}

	/** What the merchant is told of a paid order. */
	static JSONObject notifyOf(JSONObject order) {
		JSONObject notify = new JSONObject(true);
		for (String k : new String[] { "merchantNo", "orderNo", "transNumber", "orderAmount" }) {
			notify.put(k, order.getString(k));
		}
		notify.put("orderStatus", "1");
		notify.put("payTime", order.getString("payTime"));
		return notify;
	}

	/** A merchant's order in the list (walletOrders, or the bank's merchantOrders). */
	static JSONObject order(StandIn s, String list, String merchantNo, String orderNo) {
		for (JSONObject o : s.findAll(list, "orderNo", orderNo)) {
			if (o.getString("merchantNo").equals(merchantNo)) {
				return o;
			}
		}
		return null;
	}

	/** An amount of money: more than 0, at most two decimals. */
	static BigDecimal amount(String text) {
		try {
			BigDecimal a = new BigDecimal(text);
			if (a.signum() > 0 && a.scale() <= 2) {
				return a.setScale(2);
			}
		} catch (RuntimeException e) {
			// falls to the fault
		}
		throw new StandIn.Fault(ERROR, "金额不正确");
	}

	static void enough(JSONObject user, BigDecimal amount) {
		if (user.getBigDecimal("balance").compareTo(amount) < 0) {
			throw new StandIn.Fault(ERROR, "账户余额不足");
		}
	}

	static void payPassword(JSONObject user, JSONObject p) {
		if (!WalletBase.passwordIs(user.getString("payPassword"), p.getString("payPassword"))) {
			throw new StandIn.Fault(ERROR, "支付密码错误");
		}
	}

	static JSONObject balance(JSONObject user) {
		JSONObject r = new JSONObject();
		r.put("balance", user.getString("balance"));
		return r;
	}

	static String name(JSONObject user) {
		String n = user.getString("nickname");
		return n == null || n.length() == 0 ? user.getString("phone") : n;
	}

	/** A number new on each call, for bill ids and trade numbers. */
	static synchronized String seq(StandIn s) {
		int n = s.data.getIntValue("walletSeq") + 1;
		s.data.put("walletSeq", n);
		return String.format("%04d", n);
	}
}
