/*
 * Shows the first step of changing the daily limit: the single and daily maximums from the server
 * data, plus an editable self-set daily limit. loadView fills the public static str_per_sum and
 * str_day_sum, and a valid next click sets str_self_sum. ProtocolModifySumSecondView reads these
 * values later, so this page must run first. Next validates the entered limit against the daily
 * maximum and sends request 13 with the next button's tag.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.regex.DayQuotaTextWatcherLimit;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.view.ShowView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 金钱签约——修改限额页面
 * 
 */
public class ProtocolModifySumFristView extends ShowView implements
		View.OnClickListener {
	private static final String TAG = ProtocolModifySumFristView.class
			.getSimpleName();

	/** 视图页面 **/
	private View view;

	private static ProtocolModifySumFristView protocolModifySumFristView;
	/** 资源工具类 **/
	private LayoutInflater inflater;
	/** 返回按钮 **/
	private Button btn_back;
	/** 下一步 **/
	private Button btn_next;
	/** 单笔限额 **/
	private TextView tv_per_sum;
	/** 每日累计限额 **/
	private TextView tv_day_sum;
	/** 自设每日累计限额 **/
	private EditText edt_self_sum;
	/** 单笔限额 **/
	public static String str_per_sum;
	/** 每日累计限额 **/
	public static String str_day_sum;
	/** 自设每日累计限额 **/
	public static String str_self_sum;

	private ProtocolModifySumFristView() {
		super();
		this.inflater = LayoutInflater.from(Main.getInstance());
	}

	// 单例
	public static ProtocolModifySumFristView getInstance() {
		if (protocolModifySumFristView == null)
			protocolModifySumFristView = new ProtocolModifySumFristView();
		return protocolModifySumFristView;
	}

	@Override
	public View loadView(Object data) {
		this.view = inflater.inflate(R.layout.phone_pro_modify_transum_frist,
				null);

		this.btn_back = (Button) this.view.findViewById(R.id.top_back);
		this.btn_back.setOnClickListener(this);

		this.btn_next = (Button) this.view.findViewById(R.id.next);
		this.btn_next.setOnClickListener(this);

		this.tv_day_sum = (TextView) this.view.findViewById(R.id.day_sum);
		this.tv_per_sum = (TextView) this.view.findViewById(R.id.per_sum);
		this.edt_self_sum = (EditText) this.view.findViewById(R.id.self_sum);
		edt_self_sum.addTextChangedListener(new DayQuotaTextWatcherLimit(Main
				.getInstance(), edt_self_sum,
				14));
		// With no data the labels stay empty and the static sums keep whatever an earlier load
		// stored.
		if (data == null) {
			return view;
		}
		Map<String, Object> resultData = (Map<String, Object>) data;
		// 用户类型0手机号登陆判断，1为卡登陆
		if (DataCenter.getInstance().getProLogin() == 0) {

			// Phone login (getProLogin 0) reads perMax and dayMax; string concatenation turns a
			// missing key into the text "null".
			str_per_sum = resultData.get("perMax") + "";
			str_day_sum = resultData.get("dayMax") + "";
			tv_per_sum.setText(getMoney(str_per_sum));
			tv_day_sum.setText(getMoney(str_day_sum));

			// Prefilled with the current dailyQuota from the signed agreement details held in
			// DataCenter.
			edt_self_sum.setText(DataCenter.getInstance().getProSignDetailInfo()
					.get("dailyQuota")
					+ "");
			
			// The service id travels on the button's tag and is sent as the data of request 13.
			btn_next.setTag(resultData.get("serviceId"));
		} else {
			// Card login reads the bank quota keys and sets no tag, so request 13 carries the tag
			// of a freshly inflated button.
			str_per_sum = resultData.get("bankSingleQuota") + "";
			str_day_sum = resultData.get("bankDailyQuota") + "";
			tv_per_sum.setText(getMoney(str_per_sum));
			tv_day_sum.setText(getMoney(str_day_sum));

			edt_self_sum.setText(DataCenter.getInstance().getProSignDetailInfo()
					.get("dailyQuota")
					+ "");
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			ProtocolControler.getInstance().loadView(
					7, null);
			break;
		case R.id.next:
			str_self_sum = edt_self_sum.getText().toString();
			// Empty input is rejected first; zero is caught only as the exact texts 0, 0.0 and
			// 0.00, and other spellings are left to the LimitAmount rule.
			if ("".equals(str_self_sum)) {
				showDialog("请输入自设每日累计限额" , Main.getInstance());
				break;
			}else if("0".equals(str_self_sum)||"0.0".equals(str_self_sum)||"0.00".equals(str_self_sum)){
				showDialog("自设每日累计限额不能为0，请重新输入" , Main.getInstance());
				break;
			}
			ArrayList<RegexpBean> regexps = new ArrayList<RegexpBean>();
			RegexpBean bean = new RegexpBean("自设每日累计限额", str_self_sum,
					"LimitAmount");
			regexps.add(bean);
			boolean result = ProtocolControler.getInstance().regexpDateAndAlert(
					regexps);
			if (result) {
				// Compared as doubles: with str_day_sum 5000 and input 6000.5 the dialog is shown
				// and nothing is sent, while an input equal to the maximum is allowed.
				if (Double.parseDouble(str_day_sum) < Double
						.parseDouble(str_self_sum)) {
					showDialog("自设每日累计限额超过可设置的最高限额" , Main.getInstance());
					break;
				}
				// Reached only after the rule check passes and the limit is within range;
				// str_self_sum is already stored for the next page.
				ProtocolControler.getInstance().getData(
						13, v.getTag());
			}
			break;
		default:
			break;
		}
	}
}
