/*
 * Builds the account screen: onCreateView inflates bew_test_main, then runs initView, initData and
 * initListener in that order before returning the view, and initData sets the title text through
 * the stored view. The HTTP callback hooks and doBreak all return false, and onClick matches no
 * ids.
 */
package com.sybelia.bews.accountmanage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinolin.electronicpayment.R;
import com.sybelia.bews.BaseFragMent;

/**
 * <pre>
 *   Desc    : 账户片段
 * </pre>
 */
public class MyAccountFragment extends BaseFragMent implements View.OnClickListener{

    /**
     * Root of the inflated layout, set in onCreateView; it stays null until then, so initData
     * depends on onCreateView having run first.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bew_test_main, container, false);
        // Runs after inflation because initData looks up tvTitleName inside view.
        initView();
        initData();
        initListener();
        return view;
    }

    @Override
    public boolean doSucess(Object result, int method) {
        return false;
    }

    @Override
    public boolean doFailure(Throwable error, int errorNo, String strMsg,
                             int Method) {
        return false;
    }

    @Override
    public boolean httpCallBackPreFilter(Object result, int method) {
        return false;
    }

    @Override
    public void initView() {
    }

    /*
     * (non-Javadoc)
     * initData:设置标题
     */
    @Override
    public void initData() {
        ((TextView) view.findViewById(R.id.tvTitleName)).setText("我的账户");
    }

    /*
     * (non-Javadoc)
     * initListener:初始化监听器事件
     */
    @Override
    public void initListener() {
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public boolean doBreak(int menthod) {
        return false;
    }
}
