/*
 * Shows the merchants available for signing and lets the user pick one before moving on. loadView
 * inflates a fresh layout on each call; when given a list, it resets the choice to -1 and binds
 * the list. Tapping a row records its position in pos and marks it in the adapter. The next button
 * proceeds only once pos is set, passing it to ProtocolControler with code 18.
 */
package com.brinolin.electronicpayment.view.protocol;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brinolin.electronicpayment.Main;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.ProtocolControler;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.protocol.adapter.ProtocolSignAdapter;

import java.util.List;

public class ProtocolSignFirstView extends ShowView implements View.OnClickListener {
	private LayoutInflater inflater = LayoutInflater.from(Main.getInstance());
	private View view;
	private Button btn_back,btn_next;
	private ListView list;
	/**
	 * Index of the chosen row; -1 means no merchant has been chosen since the last list was
	 * loaded.
	 */
	public int pos;
	public List datas;
	private static ProtocolSignFirstView protocolSignFirstView;
	private static final String TAG = ProtocolSignFirstView.class.getSimpleName();
	public static ProtocolSignFirstView getInstance() {
        if (protocolSignFirstView == null) {
            protocolSignFirstView = new ProtocolSignFirstView();
        }
        return protocolSignFirstView;
    }
	private ProtocolSignFirstView() {
    }
	@Override
	public View loadView(Object obj) {
		view = inflater.inflate(R.layout.phone_pro_sign_business_first,	null);
		btn_back = (Button) view.findViewById(R.id.top_back);
		btn_back.setOnClickListener(this);
		btn_next = (Button) view.findViewById(R.id.next);
		btn_next.setOnClickListener(this);
		list = (ListView) view.findViewById(R.id.center_list);
		// Null returns the bare layout with no adapter, and pos keeps whatever value it had.
		if (null == obj) {
			return view;
		}
		pos = -1;
		datas = (List) obj;
		final ProtocolSignAdapter adapter = new ProtocolSignAdapter(Main.getInstance(),datas);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				pos=arg2;
				// Clears the tapped row's own background, then tells the adapter the chosen
				// position so every row redraws.
				arg1.setBackgroundColor(Color.TRANSPARENT);
				adapter.setChoosedPos(arg2);
				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			ProtocolControler.getInstance().loadView(-1,null);
			break;
		case R.id.next:
			// With no choice made, a dialog is shown and nothing is requested.
			if (pos==-1) {
				showDialog("请选择需要签约的商户", Main.getInstance());
				return;
			}
			ProtocolControler.getInstance().getData(18, pos);
			break;
		default:
			break;
		}
	}
}
