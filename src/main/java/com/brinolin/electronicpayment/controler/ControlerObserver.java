package com.brinolin.electronicpayment.controler;

import android.view.View;
import android.widget.Button;

import com.brinolin.electronicpayment.regex.RegexpBean;

import java.util.ArrayList;

/**
 * controler的观察者接口：视图通过它把页面和点击交给controler
 */
public interface ControlerObserver {

	/**
	 * 显示视图生成的页面
	 */
	void responseUIChange(View v);

	/**
	 * 响应视图的点击
	 * 
	 * @param viewCode
	 *            点击的标识
	 * @param data
	 *            数据
	 */
	void responseOnclick(int viewCode, Object data);

	/**
	 * 正则校验，失败时弹出提示
	 * 
	 * @return 通过为true
	 */
	boolean regexpDateAndAlert(ArrayList<RegexpBean> regexps);

	/**
	 * 返回键按下。默认不处理，需要时由controler重写
	 */
	default void onKeyDownBack(Button btn) {
	}
}
