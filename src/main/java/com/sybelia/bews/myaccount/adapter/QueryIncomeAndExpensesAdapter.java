/*
 * Lists income and expense records, one map per row, showing the type label, the balance, a signed
 * amount and a formatted date. setDataChanged swaps in a new list and redraws. Rows reuse their
 * views through the ViewHolder kept in each row's tag, so each view is looked up only once.
 */
package com.sybelia.bews.myaccount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.brinolin.utils.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryIncomeAndExpensesAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> list;
	/**
	 * Trade type codes mapped to their labels; an unknown tradeType shows as null text.
	 */
	public static Map<String, String> type = new HashMap<String, String>() {
		{
			put("01", "在线充值");
			put("02", "在线支付");
			put("03", "商户退货退款");
			put("04", "转账-转入");
			put("05", "转账-转出");
		}
	};

	public QueryIncomeAndExpensesAdapter(Context mContext, List<Map<String, String>> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The adapter keeps the given list itself, so later changes to that list appear on the next
	 * redraw.
	 */
	public void setDataChanged(List<Map<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bew_query_income_expense_item, parent, false);
			viewHolder.tvTradeAmount = (TextView) convertView.findViewById(R.id.tvTradeAmount);
			viewHolder.tvTradeBalance = (TextView) convertView.findViewById(R.id.tvTradeBalance);
			viewHolder.tvTradeDate = (TextView) convertView.findViewById(R.id.tvTradeDate);
			viewHolder.tvTradeType = (TextView) convertView.findViewById(R.id.tvTradeType);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = list.get(position);
		viewHolder.tvTradeType.setText(type.get(map.get("tradeType")));
		viewHolder.tvTradeBalance.setText(StringUtil.parseStringPattern(map.get("tradeBalance"), 2));
		// 如果为01，则显示为加号，其它为减号
		if ("01".equals(map.get("ieType"))) {
			// Calling equals on the constant means a missing ieType does not throw; it falls
			// through to the minus sign.
			viewHolder.tvTradeAmount.setText("+" + StringUtil.parseStringPattern(map.get("tradeAmount"), 2));
		} else {
			viewHolder.tvTradeAmount.setText("-" + StringUtil.parseStringPattern(map.get("tradeAmount"), 2));
		}
		// 格式化时间
		String y = map.get("tradeDate").substring(0, 4);
		String m = map.get("tradeDate").substring(4, 6);
		String d = map.get("tradeDate").substring(6, 8);
		// tradeDate is read as yyyyMMdd: "20150307" gives "2015-03-07". A date shorter than eight
		// characters throws StringIndexOutOfBoundsException in the substrings above.
		viewHolder.tvTradeDate.setText(y + "-" + m + "-" + d);
		return convertView;
	}

	/**
	 * Holds the four text views of a row, set once when the row is inflated.
	 */
	class ViewHolder {
		TextView tvTradeType, tvTradeBalance, tvTradeDate, tvTradeAmount;
	}

}
