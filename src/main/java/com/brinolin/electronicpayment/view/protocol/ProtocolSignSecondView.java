/*
 * Drives the form where the user picks a card, enters the merchant-site account and a daily limit,
 * and agrees to the protocol before the request is sent. loadView reads the merchant chosen in
 * ProtocolSignFirstView (its datas at pos) and turns the card list passed as the transaction into
 * spinner labels. It also shows the per-transaction and daily maxima from DataCenter and seeds
 * params. The next button validates the inputs, completes params with the chosen card and limit,
 * and calls ProtocolControler.getData(19, null); the later steps read that same params map.
 * ProtocolTxt ticks cb_pro directly when the user accepts the text.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.regex.DayQuotaTextWatcherLimit;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签约业务第二步
 */
public class ProtocolSignSecondView extends ShowView implements View.OnClickListener {

	private final static String TAG = ProtocolSignSecondView.class
			.getSimpleName();
	private static ProtocolSignSecondView protocolSignSecondView;
	private View view;
	private LayoutInflater inflater;
	/** 返回按钮 **/
	private Button btn_back;
	/** 上一步 **/
	private Button btn_last;
	/** 下一步 **/
	private Button btn_next;
	/** 业务名称 **/
	private TextView tv_business_name;
	/** 每笔限额 **/
	private TextView tv_per_sum;
	/** 单日限额 **/
	private TextView tv_day_sum;
	/** 协议阅读 **/
	private TextView tv_pro_content;
	/** 签约账号 **/
	private Spinner sp_sign_card;
	/** 商户网站账号 **/
	private EditText edt_business_id;
	/** 限额输入 **/
	private EditText edt_self_sum;
	/** 协议勾选按钮 **/
	public CheckBox cb_pro;
	/** 用于接收需要组包数据 */
	public Map<String, Object> params;
	/** 卡bean 集合 **/
	public List<Map> cardListMap;
	/** 卡编号集合 **/
	public List<String> cardList = new ArrayList<String>();

	private ProtocolSignSecondView() {
		super();
		params = new HashMap<String, Object>();
		cardListMap = new ArrayList<Map>();
	}

	public static ProtocolSignSecondView getInstance() {
		if (protocolSignSecondView == null) {
			protocolSignSecondView = new ProtocolSignSecondView();
		}
		return protocolSignSecondView;
	}

	@Override
	public View loadView(Object transaction) {
		inflater = LayoutInflater.from(Main.getInstance());
		view = inflater.inflate(R.layout.phone_pro_sign_business_second, null);
		tv_business_name = (TextView) view.findViewById(R.id.business_name);
		tv_per_sum = (TextView) view.findViewById(R.id.per_sum);
		tv_day_sum = (TextView) view.findViewById(R.id.day_sum);
		tv_pro_content = (TextView) view.findViewById(R.id.pro_content);
		tv_pro_content.setOnClickListener(this);
		sp_sign_card = (Spinner) view.findViewById(R.id.sign_card_num);
		edt_business_id = (EditText) view.findViewById(R.id.business_id);
		edt_self_sum = (EditText) view.findViewById(R.id.self_sum);
		edt_self_sum.addTextChangedListener(new DayQuotaTextWatcherLimit(Main
				.getInstance(),edt_self_sum,14));
		cb_pro = (CheckBox) view.findViewById(R.id.agree);
		btn_back = (Button) view.findViewById(R.id.top_back);
		btn_back.setOnClickListener(this);
		btn_last = (Button) view.findViewById(R.id.last);
		btn_last.setOnClickListener(this);
		btn_next = (Button) view.findViewById(R.id.next);
		btn_next.setOnClickListener(this);

		// Reset each time the view is shown, so earlier consent is not carried into a new signing.
		cb_pro.setChecked(false);
		// The merchant comes from the first step's selection; pos must still point inside that
		// step's datas list.
		Map<String, Object> map = (Map<String, Object>) ProtocolSignFirstView.getInstance().datas
				.get(ProtocolSignFirstView.getInstance().pos);
		List<Map<String, Object>> cards = (List<Map<String, Object>>) transaction;
		processData(cards);
		ArrAdapter adapter = new ArrAdapter(Main.getInstance(),
				R.layout.cardnumber_item, cardList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		sp_sign_card.setAdapter(adapter);

		tv_business_name.setText("" + map.get("merchantName"));
		tv_per_sum.setText(getMoney(""
				+ DataCenter.getInstance().getProQuota().get("perMax")));
		tv_day_sum.setText(getMoney(""
				+ DataCenter.getInstance().getProQuota().get("dayMax")));
		// The limit field is prefilled with the daily maximum as formatted by getMoney, so the
		// user edits down from the highest allowed value.
		edt_self_sum.setText(getMoney(""
				+ DataCenter.getInstance().getProQuota().get("dayMax")));
		edt_business_id.setText("");
		params.put("cnName", "" + map.get("merchantName"));
		params.put("dayQuota",
				"" + DataCenter.getInstance().getProQuota().get("dayMax"));
		params.put("singleQuota",
				"" + DataCenter.getInstance().getProQuota().get("perMax"));
		// Only these four keys are set here; holderMerId, inputQuota and the account keys are
		// added after validation in onClick.
		params.put("bocNo", "" + map.get("merchantId"));
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 返回
		case R.id.top_back:
			ProtocolControler.getInstance().loadView(-1, null);
			break;
		// 下一步
		case R.id.next:
			// Checks run in a fixed order, and each failure shows one dialog and stops: agreement,
			// merchant account, empty limit, zero limit, format rule, upper bound, then card
			// choice.
			if (!cb_pro.isChecked()) {
				showDialog("请仔细阅读协议并勾选同意协议", Main.getInstance());
				return;
			}
			String strBz = edt_business_id.getText().toString().trim();
			if ("".equals(strBz)) {
				showDialog("请输入商户网站账号", Main.getInstance());
				return;
			}
			// Commas are stripped so that a grouped amount such as 1,000.00 is compared and stored
			// as 1000.00.
			String strSum = edt_self_sum.getText().toString().replace(",", "");
			if ("".equals(strSum)) {
				showDialog("请输入自设每日累计限额", Main.getInstance());
				return;
			} else if ("0".equals(strSum) || "0.0".equals(strSum)
					|| "0.00".equals(strSum)) {
				showDialog("自设每日累计限额不能为0，请重新输入", Main.getInstance());
				return;
			}
			ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
			RegexpBean bean3 = new RegexpBean("交易限额", strSum, "LimitAmount");
			regexps.add(bean3);
			boolean result = ProtocolControler.getInstance()
					.regexpDateAndAlert(regexps);
			if (result) {
				// Both sides are parsed as doubles; e.g. a limit of 50000.01 against a dayMax of
				// 50000 is refused, while 50000.00 is accepted.
				if (Double.parseDouble(strSum) > Double
						.parseDouble(DataCenter.getInstance().getProQuota()
								.get("dayMax")
								+ "")) {
					showDialog("自设每日累计限额超过可设置的最高限额",
							Main.getInstance());
				} else {
					
					// Spinner position 0 is the placeholder, and position p maps to cardListMap
					// entry p-1; e.g. with two cards, picking position 2 uses entry 1.
					int pos = sp_sign_card.getSelectedItemPosition();
					if (pos == 0) {
						showDialog("请选择需签约的银行卡账户", Main.getInstance());
					}else if(cardListMap.size()>= pos-1){
						Map<String, Object> map = cardListMap.get(pos - 1);
						params.put("holderMerId", strBz);
						params.put("inputQuota", strSum);
						params.put("accountNumber",
								"" + map.get("accountNumber"));
						params.put("accountType", "" + map.get("accountType"));
						params.put("accountId", "" + map.get("accountId"));
						ProtocolControler.getInstance().getData(19, null);
					}
				}
			}
			break;
		// 上一步
		case R.id.last:
			// The previous-step button only closes this view and leaves params as they are.
			Main.getInstance().finishView();
			break;
			// 查看协议
		case R.id.pro_content:
			ProtocolControler.getInstance().loadView(22, null);
			break;
		default:
			break;
		}
	}

	/**
	 * 整理数据方便展示
	 * 
	 * @param cards
	 */
	private void processData(List<Map<String, Object>> cards) {
		// Both lists are cleared first so repeated loads do not append duplicates, and the
		// placeholder is added again at index 0 to keep the offset of one.
		cardList.clear();
		cardListMap.clear();
		cardList.add("请选择");
		for (int i = 0; i < cards.size(); i++) {
			Map<String, Object> map = cards.get(i);
			cardList.add(getCardName(map.get("accountType")+"")+getCardNumber(map.get("accountNumber")+""));
			cardListMap.add(map);
		}

	}

	/** arrayadapter 的重写 **/
	class ArrAdapter extends ArrayAdapter {

		/** 数据 **/
		private List<String> datas;

		@SuppressWarnings("unchecked")
		public ArrAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			datas = objects;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}
	}
}
