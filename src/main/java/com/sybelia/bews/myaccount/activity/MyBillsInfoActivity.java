/*
 * Bill-detail screen that fills its labels from the shared BiiInfoBean.getInstance() map: order
 * note, amount, status, merchant name, time, type, order number, remark and a logo image. Status
 * and type codes become display text through the static type and type1 maps. The logo is loaded
 * asynchronously with FinalBitmap. The back area finishes the activity.
 */
package com.sybelia.bews.myaccount.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.httpConnection.ELEHttpManager;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.base.utils.DateFormatUtil;
import com.sybelia.bews.myaccount.dataCenter.BiiInfoBean;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 账单详情
 */
public class MyBillsInfoActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout lytBack;
	private Button btnPay;
	private TextView tvName;
	private TextView tvMoney;/* 支付金额 */
	private TextView tvStatus;/*支付状态*/
	private TextView tvMoneny1;
	private TextView tvStortName;
	private TextView tvTime;
	private TextView tvType;
	private TextView tvNumber;
	private ImageView imageIcon;
	private BiiInfoBean biiInfo;
	private FinalBitmap fb;
	private TextView tvConsumerRemark;
	
	
	/**
	 * Maps tradeStatus codes 01 to 05 to status labels; a code outside these yields null.
	 */
	public static Map<String, String> type = new HashMap<String, String>(){
		{
			put("01", "交易成功");
			put("02", "交易失败");
			put("03", "交易关闭");
			put("04", "未付款");
			put("05", "已退款");
		}
	};
	
	/**
	 * Maps tradeType codes to labels. Only 01 is present, so any other type yields null.
	 */
	public static Map<String, String> type1 = new HashMap<String, String>(){
		{
			put("01", "在线充值");
		}
	};
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.bew_mybill_info_activity);
		initView();
		initData();
		initListener();
	}

	@Override
	public void initView() {
		lytBack = (LinearLayout) findViewById(R.id.layout_back);
		btnPay = (Button) findViewById(R.id.btnPay);
		tvName = (TextView) findViewById(R.id.tvName);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvMoneny1 = (TextView) findViewById(R.id.tvMoneny1);
		tvStortName = (TextView) findViewById(R.id.tvStortName);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvType = (TextView) findViewById(R.id.tvType);
		tvNumber = (TextView) findViewById(R.id.tvNumber);
		imageIcon = (ImageView) findViewById(R.id.imageIcon);
		tvConsumerRemark = (TextView) findViewById(R.id.tvConsumerRemark);
		
	}

	@Override
	public void initListener() {
		lytBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);

	}
	

	@Override
	public void initData() {
		((TextView) findViewById(R.id.tvTitleName)).setText(getResources().getString(R.string.bew_bill_info));
		lytBack.setVisibility(View.VISIBLE);
		
		biiInfo = new BiiInfoBean();
		fb=FinalBitmap.create(this);
		// fb must be created and given its loading image before getImage runs at the end of
		// initData, because getImage draws through it.
		fb.configLoadingImage(R.drawable.bew_shop_name);
		
		// When the map is empty, every label keeps its layout text and no image is requested.
		if(!BiiInfoBean.getInstance().isEmpty()){
			
			tvName.setText((CharSequence) BiiInfoBean.getInstance().get("orderNote"));
			// The amount is shown with the yuan suffix appended, e.g. 12.50 becomes 12.50元. The
			// same text is also set on tvMoneny1.
			tvMoney.setText((String) BiiInfoBean.getInstance().get("tradeAmount")+ "元");
			
			// Only status 02 turns the text red; through the type map it shows the failure label.
			// Every other status keeps the default color.
			if(((String) BiiInfoBean.getInstance().get("tradeStatus")).equals("02")){
				tvStatus.setTextColor(getResources().getColor(R.color.red));
			}
			tvStatus.setText(type.get(BiiInfoBean.getInstance().get("tradeStatus")));
			
			tvMoneny1.setText((String) BiiInfoBean.getInstance().get("tradeAmount")+ "元");
			
			tvStortName.setText((CharSequence) BiiInfoBean.getInstance().get("tradeTargetName"));
			tvTime.setText(DateFormatUtil.formatDateStr
					((String) BiiInfoBean.getInstance().get("tradeTime"), true));
			tvType.setText(type1.get(BiiInfoBean.getInstance().get("tradeType")));
			tvNumber.setText((CharSequence) BiiInfoBean.getInstance().get("orderNO"));
			tvConsumerRemark.setText((CharSequence) BiiInfoBean.getInstance().get("consumerRemark"));
			getImage(imageIcon,(String) BiiInfoBean.getInstance().get("tradeLogoUrl"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}

		
	}
	
	private void  getImage(final ImageView image, String url){

		// The relative tradeLogoUrl is appended to the service base path and passed through
		// ELEHttpManager.toServer. FinalBitmap then loads the result into the view, showing the
		// configured loading image in the meantime.
		fb.display(image, ELEHttpManager.toServer("https://192.168.1.2:8404/bews-bps/"+url));

	}
	
}
