/*
 * Turns one query record, passed as a map, into a labelled detail list. loadView inflates the
 * detail layout, walks the parallel key and label arrays, formats each value by its key, and hands
 * the rows to a DetailAdapter on the ListView. One instance is shared through getInstance.
 * Instalment amount rows are dropped when no instalment count is given, and the memo row is
 * dropped for pay method 4. Both buttons send the controller to view 2 with "resume".
 */
package com.brinolin.electronicpayment.view.commonquery;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.CommonQueryControler;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.commonquery.adapter.DetailAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*****************************************************************
 * 
 * 详情
 *********************************************************************/
public class CommonQueryDetailView extends ShowView {
	private static final String TAG = "CommonQueryDetailView";
	private static CommonQueryDetailView instance = null;

	private CommonQueryDetailView() {}

	// 得到实例
	public static CommonQueryDetailView getInstance() {
		if (instance == null) {
			instance = new CommonQueryDetailView();
		}
		return instance;
	}
	// 显示的属性值
	String[] mKeys = { "orderNo", "cardNo", "cardType", "payTime",
			"orderAmount", "payMethod", "tranStatus","tranCode","teminalFlag", 
			"transactionId",
			"merchantName", "planNumber", "planEachAmount", "planFirstAmount",
			"planFee", "remark" };
	// 展示的属性对应的 相应名称
	String[] mTags = { "订单号：", "支付卡号：", "支付卡类型：", "交易日期：","订单金额：", "支付方式：","交易状态：","交易类型：", "交易终端：","交易流水号：", 
			"商户名称：", "分期期数：", "分期金额：", "首付金额：", "分期手续费：", "备忘信息：" };
	/**
	 * Reassigned on every loadView call, so each call returns a newly inflated view tree.
	 */
	private View rootView = null;
	ListView recordView = null;
	/** 返回按钮 */
	private Button back;

	/** 完成按钮 */
	private Button complish;
	@Override
	public View loadView(Object data) {
        rootView = LayoutInflater.from(Main.getInstance()).inflate(R.layout.phone_common_query_detail,
                null);
        recordView = (ListView) rootView.findViewById(R.id.showll);
        
        LayoutInflater.from(Main.getInstance()).inflate(
                R.layout.common_query_detail_item, null);
        
        // The caller must pass a Map. The amount rows call toString on its currencyCode entry, and
        // the memo check calls it on payMethod, so both entries must be present.
        Map<String, Object> map = (Map<String, Object>)data;
		ArrayList<Map<String, String>> all = new ArrayList<Map<String, String>>();
		
		// mKeys and mTags are read by the same index, so they must stay the same length and order.
		// planNumber must stay directly before planEachAmount, planFirstAmount and planFee for the
		// skip below to work.
		for (int i = 0; i < mKeys.length; i += 1) {
			Map<String, String> listmap = new HashMap<String, String>();
			// A missing entry becomes an empty string before any formatting.
			String value =map.get(mKeys[i])!=null?map.get(mKeys[i]).toString():"";
			if("chnl".equals(mKeys[i])){
				value = getChnl((String) map.get(mKeys[i]));
			}else if("tranCode".equals(mKeys[i])){
				value = getTranCode((String) map.get(mKeys[i]));
			}else if("tranStatus".equals(mKeys[i])){
				value = getTranStatus((String) map.get(mKeys[i]));
			}else if("orderStatus".equals(mKeys[i])){
				value = getOrderStatus((String) map.get(mKeys[i]));
			}else if("payMethod".equals(mKeys[i])){
				value = getPayMethod((String) map.get(mKeys[i]));
			}else if("orderAmount".equals(mKeys[i])){
				// Currency code 001 wraps the formatted amount in 人民币 and 元; any other code puts a
				// space and getCurCode's text after the amount.
				if("001".equals(map.get("currencyCode").toString())){
					value ="人民币"+ getMoney(value)+"元";
				}else{
					value =getMoney(value)+" "+ getCurCode((String) map.get("currencyCode"));
				}
			}else if("cardType".equals(mKeys[i])){
				value = getCardName(value);
			}else if("teminalFlag".equals(mKeys[i])){
				value = getTerminal(value);
			}else if("payTime".equals(mKeys[i])){
				value = getDate(value);
			}else if("cardNo".equals(mKeys[i])){
				value = getCardNumber(value);
			}else if("planNumber".equals(mKeys[i])) {
				//当分期期数为空时
				if("null".equals(value)||value==null||value.equals("")){
				    value="一次性全额支付";
				}
			}else if("planEachAmount".equals(mKeys[i])){
				if("001".equals(map.get("currencyCode").toString())){
					value ="人民币"+ getMoney(value)+"元";
				}else{
					value =getMoney(value)+" "+ getCurCode((String) map.get("currencyCode"));
				}
			}else if("planFirstAmount".equals(mKeys[i])){
				if("001".equals(map.get("currencyCode").toString())){
					value ="人民币"+ getMoney(value)+"元";
				}else{
					value =getMoney(value)+" "+ getCurCode((String) map.get("currencyCode"));
				}
			}else if("planFee".equals(mKeys[i])){
				if("001".equals(map.get("currencyCode").toString())){
					value ="人民币"+ getMoney(value)+"元";
				}else{
					value =getMoney(value)+" "+ getCurCode((String) map.get("currencyCode"));
				}
			}
			
			//支付方式为4时不显示备忘信息
			if("备忘信息：".equals(mTags[i])){
				// continue leaves the memo row out of the list entirely, not just blank.
				if("4".equals(map.get("payMethod").toString())){
					continue;
				}
			}
			
			listmap.put("text", mTags[i]);
			listmap.put("content", value);
			// A value that is only whitespace is shown as blank.
			if (value == null || "".equals(value.trim())) {
				listmap.put("content", "");
				all.add(listmap);
			} else {
				all.add(listmap);
			}
			
			//一次性全额支付时跳过分期金额、首付金额、分期手续费
			if("planNumber".equals(mKeys[i])){
				if("一次性全额支付".equals(value)){
					// planNumber sits at index 11, so adding 3 plus the loop's own step lands on
					// 15, remark. This skips the three instalment rows.
					i+=3;
				}
			}
			
		}
		
		DetailAdapter contentAdapter = new DetailAdapter(Main.getInstance(),
                all);
        recordView.setAdapter(contentAdapter);
		back = (Button) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CommonQueryControler.getInstance().loadView(2,"resume");               
            }
        });
        complish = (Button) rootView.findViewById(R.id.complish);
        complish.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CommonQueryControler.getInstance().loadView(2,"resume");               
            }
        });
        
		return rootView;
	}
}
