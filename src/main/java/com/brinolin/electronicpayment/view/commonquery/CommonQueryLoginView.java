/*
 * Provides one lazily created instance of the post-login query view through getInstance. Its
 * loadView builds nothing and returns null, so callers get no view from it.
 */
package com.brinolin.electronicpayment.view.commonquery;

import android.view.View;

import com.brinolin.electronicpayment.view.ShowView;

/**
* 
* 登陆后，查询页面
* 
* */
public class CommonQueryLoginView extends ShowView {
	private static final String TAG = "CommonQueryLoginView";
	private static CommonQueryLoginView instance = null;
	private CommonQueryLoginView(){}
	public static CommonQueryLoginView getInstance(){
		if (instance == null) {
			instance = new CommonQueryLoginView();
		}
		return instance;
	}
	@Override
	public View loadView(Object data) {
		return null;
	}    
}
