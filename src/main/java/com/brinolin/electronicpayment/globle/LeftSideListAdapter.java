/*
 * Feeds a list of icon-and-text menu entries into a ListView and highlights the entry at index.
 * The caller passes in the data list and may choose the initial selection. dataChanged moves the
 * highlight. Row clicks go to the listener given to setItemClickListner, which learns the row from
 * the view's tag.
 */
package com.brinolin.electronicpayment.globle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;

import java.util.ArrayList;

/**
 * 左侧菜单列表适配器
 */
public class LeftSideListAdapter extends BaseAdapter {
	private View.OnClickListener itemClick;

	public void setItemClickListner(View.OnClickListener click) {
		this.itemClick = click;
	}

	/** 上下文 */
	private Context context = null;

	private ArrayList<ImageAndText> listData = null;

	/**
	 * Position drawn with the selected background; it defaults to the first row, and a value
	 * outside the list highlights no row.
	 */
	private int index = 0;

	public LeftSideListAdapter(Context context,
			ArrayList<ImageAndText> listData) {
		super();
		this.context = context;
		this.listData = listData;
	}

	public LeftSideListAdapter(Context context,
			ArrayList<ImageAndText> listData, int index) {
		super();
		this.context = context;
		this.listData = listData;
		this.index = index;
	}

	/**
	 * Redraws every visible row, so the old highlight is cleared and the new one is drawn.
	 */
	public void dataChanged(int index) {
		this.index = index;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the list offers one, otherwise inflates a new one.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lv_main_item, null);
		}
		// Both branches set the background, because a recycled row may still carry the highlight
		// from another position.
		if (index == position) {
			convertView.setBackgroundResource(R.drawable.img_menu_down);
		} else {
			convertView.setBackgroundResource(R.color.transparent_00);
		}
		ImageView listIcon = (ImageView) convertView
				.findViewById(R.id.list_icon);
		listIcon.setBackgroundResource(listData.get(position).getImageId());

		TextView listText = (TextView) convertView.findViewById(R.id.list_text);
		listText.setText(listData.get(position).getText());

		// The icon takes neither clicks nor focus, so a tap on it reaches the row's listener.
		listIcon.setClickable(false);
		listIcon.setFocusable(false);
		convertView.setClickable(false);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tags the row with its position so the shared listener can tell which row was
				// tapped; itemClick must be set before the first tap.
				v.setTag(position);
				itemClick.onClick(v);
			}

		});
		return convertView;
	}

}
