/*
 * Shows the shared protocol-payment menu, a titled list of three entries whose positions 0 to 2
 * match MYPROTOCOL, PROTOCOLSIGN and PROTOCOLQUERY. Each tap is routed to ProtocolControler
 * according to DataCenter's getProLogin value, and the controller's protocol is set first where
 * the login view needs it. The back button calls loginOut.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProtocolMainView extends ShowView implements View.OnClickListener {
	private static final String TAG = ProtocolMainView.class.getSimpleName();
	private View view;
	private Button back;
	private TextView title;
	private ListView list;
	/**
	 * The order must match the constants below, because the tapped position is used directly as
	 * the switch case and sent as "protocol".
	 */
	private String keys[] = { "我的协议支付", "我要签约", "交易记录查询" };
	/**
	 * Built when the instance is created, so DataCenter must already have an activity on the first
	 * getInstance call.
	 */
	private LayoutInflater inflater = LayoutInflater.from(DataCenter.getInstance().getAct());
	/** 协议插件启动 */
	public static final int PROTOCOLPLUGIN = -1;
	/** 我的协议支付 */
	public static final int MYPROTOCOL = 0;
	/** 我要签约 */
	public static final int PROTOCOLSIGN = 1;
	/** 交易记录查询 */
	public static final int PROTOCOLQUERY = 2;

	private static ProtocolMainView protocolMainView;

	/** 私有构造 */
	private ProtocolMainView() {
	}

	/** 返回本类实例 */
	public static ProtocolMainView getInstance() {
		if (protocolMainView == null)
			protocolMainView = new ProtocolMainView();
		return protocolMainView;
	}

	@Override
	public View loadView(Object param) {
		view = inflater.inflate(R.layout.ele_first, null);
		initial();
		setListener();
		return view;
	}

	/** 初始化控件 */
	private void initial() {
		title = (TextView) view.findViewById(R.id.title);
		title.setText("协议支付");
		back = (Button) view.findViewById(R.id.top_back);
		list = (ListView) view.findViewById(R.id.list);
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < keys.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", keys[i]);
			map.put("tail", R.drawable.right);
			data.add(map);
		}
		// Each row binds "text" to R.id.display and "tail" to R.id.imageending, so every entry
		// shows the same arrow drawable.
		SimpleAdapter adapter = new SimpleAdapter(Main.getInstance(), data,
				R.layout.listitem, new String[] { "text", "tail" }, new int[] {
						R.id.display, R.id.imageending });
		list.setAdapter(adapter);
	}

	/** 设置监听 */
	private void setListener() {
		back.setOnClickListener(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				// When getProLogin equals PROTOCOLPLUGIN, every position is sent to getData(10,
				// map) with the position under "protocol", and no protocol is set.
				if (DataCenter.getInstance().getProLogin() == PROTOCOLPLUGIN) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("protocol", position);
					ProtocolControler.getInstance().getData(10, map);
				} else {
					switch (position) {
					case MYPROTOCOL:// 我的协议支付
						// MYPROTOCOL sets the protocol to PROTOCOLSIGN, so a login view loaded
						// afterwards hides its tab row.
						ProtocolControler.getInstance().setProtocol(
								ProtocolMainView.PROTOCOLSIGN);
						ProtocolControler.getInstance().getData(22, 0);

						break;

					case PROTOCOLSIGN:// 我要签约
						// Signing goes straight to getData(23) only when getProLogin is 0;
						// otherwise a dialog asks the user to log in with a phone number.
						if (DataCenter.getInstance().getProLogin() == 0) {
							ProtocolControler.getInstance().getData(23, null);
						} else {
							new CustomDialog(Main.getInstance())
									.initSingleButtonDialog()
									.setMessage("请用手机号登录方式登录移动支付客户端进行签约服务")
									.setPositiveButton("确定",
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// 没有启动协议插件
													if (!DataCenter
															.getInstance()
															.isPluginStart()) {
														ProtocolControler
																.getInstance()
																.setProtocol(
																		ProtocolMainView.PROTOCOLSIGN);
														Map<String, Object> map = new HashMap<String, Object>();
														map.put("protocol", position);
														ProtocolControler.getInstance().getData(10, map);
													} else {
														ProtocolControler.getInstance().loadView(
																28,
																null);
													}
												}
											}).show();
						}
						break;
					case PROTOCOLQUERY:// 交易记录查询
						// Set before branching, so a login view loaded afterwards shows only the
						// card form.
						ProtocolControler.getInstance().setProtocol(PROTOCOLQUERY);
						if (DataCenter.getInstance().getProLogin() == 1) {
							ProtocolControler.getInstance().getData(24, null);
						} else {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("protocol", position);
							ProtocolControler.getInstance().getData(10, map);
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// 返回关闭页面
		case R.id.top_back:
			ProtocolControler.getInstance().loginOut();
			break;
		default:
			break;
		}
	}
}
