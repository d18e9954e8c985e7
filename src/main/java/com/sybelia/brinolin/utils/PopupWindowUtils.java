package com.sybelia.brinolin.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 下拉选择菜单
 */
public class PopupWindowUtils {
	private static PopupWindowUtils instance;
	private PopupWindow popupWindow;

	public static synchronized PopupWindowUtils getInstance() {
		if (instance == null) {
			instance = new PopupWindowUtils();
		}
		return instance;
	}

	/**
	 * 在 anchor 下方弹出菜单; 点击一项时关闭菜单, 再以该项的 View 调用 listener, 其 tag 为项的序号(Integer)
	 * 
	 * @param width
	 *            菜单宽度
	 * @param xOff
	 *            水平偏移
	 * @param selectPosition
	 *            高亮的项, -1 为不高亮
	 */
	public void showPopupWindowAsDrop(Context context, View anchor, String[] items,
			final View.OnClickListener listener, int width, int xOff, int selectPosition) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow window = new PopupWindow(layout, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		for (int i = 0; i < items.length; i++) {
			TextView item = new TextView(context);
			item.setText(items[i]);
			item.setTag(Integer.valueOf(i));
			item.setGravity(Gravity.CENTER);
			item.setPadding(pad, pad, pad, pad);
			item.setTextColor(i == selectPosition ? Color.WHITE : Color.DKGRAY);
			item.setBackgroundColor(i == selectPosition ? Color.GRAY : Color.WHITE);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
					if (listener != null) {
						listener.onClick(v);
					}
				}
			});
			layout.addView(item, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
		popupWindow = window;
		window.showAsDropDown(anchor, xOff, 0);
	}
}
