package com.sybelia.bews;

import android.app.Fragment;

import com.sybelia.brinolin.http.HttpCallBack;

/**
 * 片段基类: 与 BaseActivity 一样接收网络回调, 并按 initView / initData / initListener 初始化
 */
public abstract class BaseFragMent extends Fragment implements HttpCallBack {

	/**
	 * 初始化view
	 */
	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();
}
