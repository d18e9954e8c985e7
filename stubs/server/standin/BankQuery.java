package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in's common-query method (CommonQueryControler): PsnEpayQueryAllTypeRecord, the
 * logged-in user's transactions of the pay methods (payMethods) and accounts (accountIds) asked,
 * from startDate to endDate ("yyyy/MM/dd"), a page (currentIndex, pageSize), newest first. It reads
 * the payments that the other modules keep: e-payment "epayRecords" (payMethod 1,
 * data/online.json); quick pay "cpayOrders" (data/quickpay.json) and merchant orders paid with
 * payWay 3 ("merchantOrders", BankMerchant) (payMethod 2); protocol payments "agreementPayments"
 * (payMethod 4, data/protocol.json). A refund of a payment is a record of its own (tranCode 03).
 * The accounts (PsnCommonQueryAllChinaBankAccount) and the system date are BankLogin's.
 */
final class BankQuery {
	static void register(final StandIn s) {
		s.bank("PsnEpayQueryAllTypeRecord", new StandIn.BankMethod() {
			public Object call(StandIn.Session session, JSONObject params) {
				JSONObject user = BankLogin.user(session);
				BankOnline.range(s, params);
				JSONArray methods = params.getJSONArray("payMethods");
				JSONArray accounts = params.getJSONArray("accountIds");
				if (methods == null || methods.isEmpty()) {
					throw new StandIn.Fault("validation.param_required", "缺少参数payMethods");
				}
				String from = digits(params.getString("startDate")), to = digits(params.getString("endDate"));
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject card : s.findAll("cards", "owner", user.getString("loginName"))) {
					if (accounts != null && !accounts.contains(card.getString("accountId"))) {
						continue;
					}
					List<JSONObject> all = new ArrayList<JSONObject>();
					if (methods.contains("1")) {
						for (JSONObject e : s.findAll("epayRecords", "accountId", card.getString("accountId"))) {
							JSONObject r = record(card, "1", e.getString("transactionId"), e.getString("epayTime"), e.getString("orderNo"),
									e.getString("merchantName"), e.getString("amount"), e.getString("currencyCode"));
							r.put("tranStatus", "A".equals(e.getString("status")) ? "1" : "B".equals(e.getString("status")) ? "2" : "3");
							r.put("teminalFlag", e.getString("teminalFlag"));
							r.put("remark", e.getString("remark"));
							r.put("planNumber", e.getString("planNumber"));
							r.put("planFirstAmount", e.getString("planFirstAmount"));
							r.put("planEachAmount", e.getString("planEachAmount"));
							r.put("planFee", e.getString("planFee"));
							all.add(r);
						}
					}
					if (methods.contains("2")) {
						for (JSONObject o : s.findAll("cpayOrders", "cardNo", card.getString("accountNumber"))) {
							all.add(record(card, "2", o.getString("orderSeq"), o.getString("orderTime"), o.getString("orderNo"),
									o.getString("merchantName"), o.getString("orderAmount"), "001").fluentPut("remark", o.getString("remark")));
							refunds(all, o);
						}
						for (JSONObject o : s.findAll("merchantOrders", "accountNumber", card.getString("accountNumber"))) {
							if ("1".equals(o.getString("status")) && "3".equals(o.getString("payWay"))) {
								all.add(record(card, "2", o.getString("orderSeq"), o.getString("payTime"), o.getString("orderNo"),
										BankMerchant.shown(s, o).getString("MerchantName"), o.getString("payAmount"), o.getString("curCode")));
							}
						}
					}
					if (methods.contains("4")) {
						for (Object o : s.list("agreementPayments")) {
							JSONObject p = (JSONObject) o;
							JSONObject a = s.find("agreements", "agreementId", p.getString("agreementId"));
							if (a != null && card.getString("accountNumber").equals(a.getString("accountNumber"))) {
								all.add(record(card, "4", p.getString("orderSeq"), p.getString("payTime"), p.getString("orderNo"),
										s.find("agreementMerchants", "merchantId", a.getString("merchantId")).getString("merchantName"),
										p.getString("orderAmount"), "001"));
								refunds(all, p);
							}
						}
					}
					for (JSONObject r : all) {
						String day = r.getString("payTime").substring(0, 8);
						if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
							found.add(r);
						}
					}
				}
				Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return b.getString("payTime").compareTo(a.getString("payTime"));
					}
				});
				int first = Math.min(found.size(), Integer.parseInt(StandIn.need(params, "currentIndex")));
				int last = Math.min(found.size(), first + Integer.parseInt(StandIn.need(params, "pageSize")));
				JSONArray list = new JSONArray();
				list.addAll(found.subList(first, last));
				return new JSONObject(true).fluentPut("recordNumber", String.valueOf(found.size())).fluentPut("List", list);
			}
		});
	}

	/** A transaction as the record list and its detail read it; a payment ("01") that succeeded. */
	private static JSONObject record(JSONObject card, String payMethod, String id, String time, String orderNo, String merchant,
			String amount, String currency) {
		JSONObject r = new JSONObject(true);
		r.put("transactionId", id);
		r.put("payTime", digits(time));
		r.put("orderNo", orderNo);
		r.put("merchantName", merchant);
		r.put("orderAmount", amount);
		r.put("currencyCode", currency);
		r.put("payMethod", payMethod);
		r.put("cardNo", card.getString("accountNumber"));
		r.put("cardType", card.getString("accountType"));
		r.put("tranStatus", "1");
		r.put("tranCode", "01");
		return r;
	}

	/** The refunds ("03") of the payment last added: its "refunds" (tranSeq, returnTime, tranAmount). */
	private static void refunds(List<JSONObject> all, JSONObject payment) {
		JSONArray refunds = payment.getJSONArray("refunds");
		JSONObject paid = all.get(all.size() - 1);
		for (int i = 0; refunds != null && i < refunds.size(); i++) {
			JSONObject f = refunds.getJSONObject(i), r = new JSONObject(true);
			r.putAll(paid);
			r.put("transactionId", f.getString("tranSeq"));
			r.put("payTime", digits(f.getString("returnTime")));
			r.put("orderAmount", f.getString("tranAmount"));
			r.put("tranCode", "03");
			all.add(r);
		}
	}

	/** "2026/12/15 14:20:05" as "20261215142005". */
	private static String digits(String time) {
		return time.replaceAll("[^0-9]", "");
	}
}
