/*
 * Backs a list of card entries, each a string holding a card name and a card number separated by a
 * space. Selected rows are kept as a set of positions in listlocate. addPosition and
 * removePosition change that set, and getView reads it to show the check mark and the background
 * for each row.
 */
package com.brinolin.electronicpayment.view.ele.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择
 * 
 */
public class InternetOpenCardAdapter extends BaseAdapter{
	/**
	 * Positions currently marked as selected. addPosition keeps each position in this list at most
	 * once.
	 */
	private  List<Integer> listlocate = new ArrayList<Integer>();
	
	/** 单选框 */
	private int choosePosition = -1;
	private List<String> list;
	private LayoutInflater inflater=null;
	private Context context;
	public InternetOpenCardAdapter(Context context ,List<String> list){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 添加选中行
	 * @param position
	 */
	public void addPosition(int position) {
		// Skipping positions already present keeps the list free of duplicates, so removePosition
		// only has to remove the first match.
		if (!listlocate.contains(position)) {
			listlocate.add(position);
		}
	}
	
	/**
	 * 删除选中行
	 * @param position
	 */
	public void removePosition(int position) {
		if (listlocate.size() > 0) {
			for (int i = 0; i < listlocate.size(); i++) {
				// The loop finds the index of the value. Calling listlocate.remove(position)
				// directly would pass an int and so remove by index instead of by value.
				if (listlocate.get(i).equals(position)) {
					listlocate.remove(i);
					return;
				}
			}
		}
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already has its ViewHolder in its tag, so findViewById runs only for
		// newly inflated rows.
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.cardview_item, null);
			holder.cardName = (TextView)v.findViewById(R.id.cardtype);
			holder.cardNum=(TextView)v.findViewById(R.id.cardNumber);
			holder.head = (ImageView) v.findViewById(R.id.iv_card_checked);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Both branches set the visibility and the background, because a recycled row still
		// carries the state of the position it showed before.
		if (listlocate.contains(position)) {
			holder.head.setVisibility(View.VISIBLE);
			v.setBackgroundResource(R.drawable.bg_for_listview_item_half_black);
		}else {
			holder.head.setVisibility(View.INVISIBLE);
			v.setBackgroundResource(R.drawable.bg_for_listview_item_write);
		}

		String temp = list.get(position);
		// An entry such as "Debit 6222" gives name "Debit" and number "6222". An entry with no
		// space gives a one-element array, and reading index 1 throws
		// ArrayIndexOutOfBoundsException.
		String[] cardToShow = temp.split(" ");
		holder.cardName.setText(cardToShow[0]);
		holder.cardNum.setText(cardToShow[1]);
		return v;
	}
	
	/**
	 * Holds the three child views of cardview_item so that getView can reuse them through the
	 * row's tag.
	 */
	class ViewHolder {
		TextView cardName;
		TextView cardNum;
		ImageView head;
	}
}
