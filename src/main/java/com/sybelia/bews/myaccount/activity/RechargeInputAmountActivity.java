/*
 * Lets the user top up an account balance up to a limit of 1000, paying either through an in-app
 * payment client screen or through the UPPayAssistEx plugin. On creation it queries the balance
 * (request 20), works out the remaining allowance and pre-fills the amount. A button press
 * validates the amount and sends a recharge request (9) with the chosen pay way code. The reply's
 * payWay picks the route: "02" opens BusinessClientActivity with a JSON order, and any other value
 * fetches a transaction number on a background thread and passes it through mHandler to the
 * plugin. A successful client payment is reported back (29), which re-queries the balance, and
 * isRefresh makes the back button return a result.
 */
package com.sybelia.bews.myaccount.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.httpConnection.ELEHttpManager;
import com.sybelia.bews.BaseActivity;
import com.sybelia.bews.LoginActivty;
import com.sybelia.bews.base.ActivityTaskManager;
import com.sybelia.bews.payplug.PayConfirmActicvity;
import com.sybelia.bews.protocol.model.BewsResponse;
import com.sybelia.brinolin.dialog.DialogManager;
import com.sybelia.brinolin.dialog.ToastUtil;
import com.sybelia.brinolin.http.HttpManager;
import com.sybelia.brinolin.utils.StringUtil;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * @note：充值输入金额
 * @do：1，支付客户端充值，银联充值
 * 2，请求发送时，发送支付方式
 * 3，支付客户端返回成功后，发送【payNotify】请求
 */
public class RechargeInputAmountActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, Runnable {
    //客户端UI
    private Button btnCbPay;
    private Button btnUbPay;
    private EditText editAmount;
    private TextView textBalance;
    private TextView tvRechargeHint;
    /**
     * Set once a client payment succeeds or its notify reply arrives; the back button reports a
     * result to the caller only when it is true.
     */
    private boolean isRefresh = false;
    private Intent intent;
    /**
     * Read from the launching intent's "type" extra; the value "pay" changes what the back button
     * returns and how status 2001 is handled.
     */
    private String type;

    /**
     * Remaining allowance: 1000 minus the queried balance, rounded down.
     */
    private Double recharge;
    private String strAmount;        //充值金额
    private String balanceStr;    //余额字符串
    /**
     * The allowance as text, commas removed; requestRecharge parses it as the upper bound, so it
     * is only set after the balance reply has arrived.
     */
    private String rechargeStr;    //可充值金额字符串
    private String rechargeHint;
    /**
     * Echoed by the recharge reply; "02" selects the payment client and any other value the plugin
     * route.
     */
    private String payWay;
    private Context mContext = null;
    private int mGoodsIdx = 0;
    /**
     * Created in onCreate on the main thread, so messages posted from run() are handled on that
     * thread by handleMessage.
     */
    private Handler mHandler = null;    // handler对象
    private ProgressDialog mLoadingDialog = null;//进度对话框
    /**
     * Request code for the payment-client screen; onActivityResult checks the literal 100, which
     * must stay equal to it.
     */
    private final int RESCHARGE_REQUST_CODE = 100;//充值请求码
    /**
     * Declared here as 10, hiding the platform's Activity.RESULT_OK; the payment client and this
     * screen's callers must use 10 for success.
     */
    private final int RESULT_OK = 10; // 充值成功

    //重要信息
    private String transNumber; //交易流水号
    /**
     * These order fields and transNumber are filled from the recharge reply (request 9) and copied
     * into the payment-client JSON; they are unset until that reply arrives.
     */
    private String merchantNo; //商户号
    private String orderNo; //订单号
    private String curCode; //币种
    private String orderAmount; //订单金额
    private String orderTime; //交易时间
    private String orderNote; //订单说明
    private String orderUrl; //银企后台通知地址 
    private String signData; //数字签名
    private static final String LOG_TAG = "PayDemo";
    /**
     * Endpoint that run() reads for the plugin's transaction number; it passes through
     * ELEHttpManager.toServer before connecting.
     */
    private final static String TN_URL_01 = "http://222.66.233.198:8080/sim" + "/gettn";
    /**
     * Compared with the result of UPPayAssistEx.startPay in handleMessage; only the not-installed
     * and need-upgrade codes bring up the install prompt.
     */
    private static final int PLUGIN_VALID = 0;
    private static final int PLUGIN_NOT_INSTALLED = -1;
    private static final int PLUGIN_NEED_UPGRADE = 2;

    //mMode参数解释：
    //“00”代表接入生产环境（正式版本需要）；
    //“01”代表接入开发测试环境（测试版本使用）；
    private String mMode = "01";

    /* (non-Javadoc)
     * @see com.sybelia.bews.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bew_recharge_input_activity);
        mContext = this;
        mHandler = new Handler(this);
        initView();
        initListener();
        initData();
        // The progress dialog stays up until doSucess handles the balance reply.
        DialogManager.getInstance().showProgressDialog(this);
        String url = "https://192.168.1.2:8404/bews-bps/QueryBalance.do";
        // Method code 20 sends the reply to the balance branch of doSucess; a failure or break on
        // this code closes the screen.
        HttpManager.requestBews(url, new HashMap<String, String>(), 20, this);
    }

    @Override
    public void initView() {
        //支付按钮
        btnCbPay = (Button) findViewById(R.id.btn_recharge_cb);
        btnUbPay = (Button) findViewById(R.id.btn_recharge_ub);

        //输入充值金额
        editAmount = (EditText) findViewById(R.id.edit_recharge);

      //余额
        textBalance = (TextView) findViewById(R.id.text_account_balance);

        //提示文本
        tvRechargeHint = (TextView) findViewById(R.id.tvRechargeHint);
    }

    @Override
    public void initListener() {
        btnCbPay.setOnClickListener(this);
        btnUbPay.setOnClickListener(this);
    }

    @Override
    public void initData() {
        setTopTitle(getString(R.string.bew_account_recharge));
        setBackBtnVisible();
        // type stays null when the intent has no extras, so the "pay"-only paths are skipped.
        intent = getIntent();
        if (intent.getExtras() != null) {
            type = intent.getExtras().getString("type");
        }
    }


    @Override
    public boolean doSucess(Object result, int method) {
        // Recharge reply: store the order fields, then pick the payment route from payWay.
        if (method == 9) {
            DialogManager.getInstance().dissMissProgressDialog();
            Map<String, String> map = (Map<String, String>)result;
            payWay = map.get("payWay");
            transNumber = map.get("transNumber");
            merchantNo = map.get("merchantNo");
            orderNo = map.get("orderNo");
            curCode = map.get("curCode");
            orderAmount = map.get("orderAmount");
            orderTime = map.get("orderTime");
            orderNote = map.get("orderNote");
            signData = map.get("signData");
            orderUrl = map.get("orderUrl");
            // Only "02" goes to the payment client; any other value, including "03" from the
            // second button, takes the plugin route.
            if(payWay.equals("02")){
                payFromPayMobile();
            }else{
                payFromUnicomPay();

            }
        }else if(method == 20){
            DialogManager.getInstance().dissMissProgressDialog();
            //余额
            balanceStr = (String)((Map<String, String>)result).get("balance");
            textBalance.setText(balanceStr + "元");


            //计算充值限额
            recharge = 1000 - Double.valueOf(balanceStr);
            // Example: a balance of 250.50 gives 1000 − 250.5 = 749.5, floored to 749.0. After
            // formatting with 0 and stripping commas, the text must be a plain integer, because
            // Integer.valueOf parses it next.
            recharge = Math.floor(recharge);
            rechargeStr = StringUtil.parseStringPattern(String.valueOf(recharge), 0);
            rechargeStr = rechargeStr.replace(",", "");
            rechargeHint = "账户限额1000元，还能充值" + Integer.valueOf(rechargeStr) + "元";
            tvRechargeHint.setText(rechargeHint);
            // Pre-fills the whole allowance and puts the cursor after it.
            editAmount.setText(rechargeStr);
            editAmount.setSelection(rechargeStr.length());
        }else if(method == 29){
            // Notify reply: mark that the balance changed and query it again, which refreshes the
            // allowance through the branch above.
            isRefresh = true;
            String url = "https://192.168.1.2:8404/bews-bps/QueryBalance.do";
            HttpManager.requestBews(url, new HashMap<String, String>(), 20, this);
        }
        // The base class's handling runs after every branch here.
        return super.doSucess(result, method);
    }

    @Override
    public boolean doFailure(Throwable t, int errorNo, String strMsg, int Method) {
        // Only a failed balance query closes the screen; failures of the other requests leave it
        // open.
        switch (Method) {
            case 20:
                finish();
                break;

            default:
                break;
        }

        return super.doFailure(t, errorNo, strMsg, Method);
    }

    //充值
    private void requestRecharge(String rechargeType){
        //获取充值金额
        strAmount = editAmount.getText().toString().trim();

        // Validates the entered amount, then sends the recharge request (9) with the pay way code;
        // each failed check shows a dialog and returns without sending.
        if ("".equals(strAmount)) {
            DialogManager.getInstance().showMessageDialogWithSingleButton(this, "请输入充值金额", null);
            return;
        } else {
            Double money;
            try {
                // Non-numeric text such as "1.2.3" fails here, and only the allowance hint is
                // shown.
                money = Double.valueOf(strAmount);
            } catch (NumberFormatException e) {
                DialogManager.getInstance().showMessageDialogWithSingleButton(this, rechargeHint, null);
                return;
            }
            // Rejects zero, negatives and anything over the allowance; with an allowance of 749,
            // both "800" and "0" fail. The decimals warning is added only when the text contains a
            // point.
            if((money > Integer.valueOf(rechargeStr)) || money <= 0){
                if(strAmount.contains(".")){
                    DialogManager.getInstance().showMessageDialogWithSingleButton(this, rechargeHint +
                            ",小数点后最多两位", null);
                }else{
                    DialogManager.getInstance().showMessageDialogWithSingleButton(this, rechargeHint, null);
                }
                return;
            }

            //小数点后面判断
            if(strAmount.contains(".")){
                // Example: "12.345" splits into "12" and "345", three digits after the point, so
                // it is rejected. Text ending in a point splits into one part and passes.
                String[] length = strAmount.split("\\.");
                if(length.length == 2){
                    if(length[1].length() > 2){
                        DialogManager.getInstance().showMessageDialogWithSingleButton(this, rechargeHint +
                                ",小数点后最多两位", null);
                        return;
                    }
                }
            }
            // Reformatted by StringUtil.parseStringPattern with 2, and commas removed, before it
            // is sent.
            strAmount = StringUtil.parseStringPattern(strAmount, 2);
            strAmount = strAmount.replace(",", "");
        }

        DialogManager.getInstance().showProgressDialog(this);
        String url = "https://192.168.1.2:8404/bews-bps/Recharge.do" ;
        Map<String,String> map = new HashMap<String, String>();
        map.put("amount", strAmount);
        map.put("payWay", rechargeType);
        // Method code 9 sends the reply to the order branch of doSucess.
        HttpManager.requestBews(url, map, 9, this);
    }

    //跳转支付客户端充值
    private void payFromPayMobile(){

        //拼装支付报文
        String businessResult = ""
                + "{\"result\":{\"custTranId\":\""+escapeJson(transNumber)+"\", \"tranType\":\"01\", \"merchantNo\":\""+escapeJson(merchantNo)+"\","
                +" \"orderNo\":\""+escapeJson(orderNo)+"\", \"curCode\":\""+escapeJson(curCode)+"\","
                +"\"orderAmount\":\""+escapeJson(orderAmount)+"\", \"orderTime\":\""+escapeJson(orderTime)+"\", "
                +"\"orderNote\":\""+escapeJson(orderNote)+"\", \"orderUrl\":\""+escapeJson(orderUrl)
                +"\", \"mNormalData\":\"{c=123, d=456}\", \"signature\":\""+escapeJson(signData)
                +"\", \"signData\":\""+escapeJson(signData)+"\"},\"payType\":\"0\",\"isBewPay\":\"0\"}";
        // The client screen gets the order JSON built above, with signData filling both signature
        // and signData, and the marker "bew"; its answer returns to onActivityResult under request
        // code 100.
        Intent intent = new Intent();
        intent.setClass(RechargeInputAmountActivity.this,
                BusinessClientActivity.class);
        intent.putExtra("result", businessResult);
        intent.putExtra("bew_type", "bew");
        startActivityForResult(intent, RESCHARGE_REQUST_CODE);
    }

    //转义JSON字符串内容
    private static String escapeJson(String s) {
        // fastjson writes the string as a quoted, escaped JSON literal, and dropping the first and
        // last characters keeps only the escaped content. Example: a"b becomes "a\"b" and then
        // a\"b. A null field is written as the text null.
        String q = JSON.toJSONString(s == null ? "null" : s);
        return q.substring(1, q.length() - 1);
    }

    //银联充值
    private void payFromUnicomPay() {
        // Shown until handleMessage receives the transaction number and dismisses it.
        mLoadingDialog = ProgressDialog.show(mContext, "", "正在努力的获取tn中,请稍候...",
                true);
        // 在后台线程获取tn，结果由mHandler回到主线程处理
        new Thread(this).start();
    }


    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Each button sends its own pay way code: "02" for btn_recharge_cb and "03" for
        // btn_recharge_ub.
        int id = v.getId();
        switch (id) {
            case R.id.btn_recharge_cb:
                requestRecharge("02");
                break;

            case R.id.btn_recharge_ub:
                requestRecharge("03");
                break;
            default:
                break;
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread with the text downloaded by run(); that text is null if the
        // download threw.
        Log.e(LOG_TAG, " " + msg.obj);

		/*
         * 从Message中获得交易流水号
		 */
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // A missing or empty transaction number means the download failed, so only an error dialog
        // is shown.
        if (msg.obj == null || ((String) msg.obj).length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("错误提示");
            builder.setMessage("网络连接失败,请重试!");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            String tn = (String) msg.obj;
            // Passes the number to the plugin in the mode held by mMode; onActivityResult treats
            // any request code other than 100 as the plugin's answer.
            int ret = UPPayAssistEx.startPay(this, null, null, tn, mMode);
            // Only the not-installed and need-upgrade codes bring up the prompt, and both of its
            // buttons just close the dialog.
            if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
                Log.e(LOG_TAG, " plugin not found or need upgrade!!!");

                // 未安装安全支付控件或者支付控件需要升级，具体操作跳转处理
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
            Log.e(LOG_TAG, "" + ret);
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付客户端返回
        if(requestCode == 100) {
            // Success means this class's own RESULT_OK (10); any other code, including a back
            // press, shows the failure toast.
            if(resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");

                //通知后台支付结果
                payNotify(result);

                // Set here as well, so the back button returns a result even before the notify
                // reply arrives.
                isRefresh = true;
                ToastUtil.getInstance().toastInCenter(RechargeInputAmountActivity.this, "充值成功！");
                editAmount.setText("");
            } else {
                ToastUtil.getInstance().toastInCenter(RechargeInputAmountActivity.this, "充值失败！");
            }
        } else {
            //银联支付控件返回
            if (data == null) {
                // No data means the plugin returned nothing to show.
                return;
            }
            String msg = "";
            String str = data.getExtras().getString("pay_result");
            // A pay_result other than success, fail or cancel leaves the message empty, but the
            // dialog is still shown.
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void run() {
        // Stays null if any step throws, and handleMessage reports that as a network failure.
        String tn = null;
        InputStream is = null;
        try {
            String url = TN_URL_01;

            URL myURL = new URL(ELEHttpManager.toServer(url));
            URLConnection ucon = myURL.openConnection();
            // Waits up to 120000 ms (120 s) to connect.
            ucon.setConnectTimeout(120000);
            is = ucon.getInputStream();
            int i = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads one byte at a time until end of stream; toString then decodes the bytes with
            // the platform default charset.
            while ((i = is.read()) != -1) {
                baos.write(i);
            }

            tn = baos.toString();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }

        // The message is sent even after a failure, so handleMessage dismisses the loading dialog
        // in every case.
        Message msg = mHandler.obtainMessage();
        msg.obj = tn;
        mHandler.sendMessage(msg);
    }

    //充值成功后通知后台支付结果
    private void payNotify(String result){
        //把支付客户端返回的JSON转换成map
        Map<String, String> map = new HashMap<String, String>();
        // Each top-level key of the client's JSON becomes a string entry, with its value read
        // through getString.
        JSONObject data = JSON.parseObject(result);
        for (String key : data.keySet()) {
            map.put(key, data.getString(key));
        }

        DialogManager.getInstance().showProgressDialog(this);
        String url = "https://192.168.1.2:8404/bews-bps/BocPayNotify.do";
        // Method code 29; its success branch in doSucess queries the balance again.
        HttpManager.requestBews(url,map, 29, this);
    }

    @Override
    public boolean doBreak(int menthod) {
        // As in doFailure, only the balance query closes the screen, and true is returned for
        // every code.
        switch (menthod) {
            case 20:
                finish();
                break;

            default:
                break;
        }

        return true;
    }


	/* (non-Javadoc)
     * @see com.sybelia.bews.BaseActivity#httpCallBackPreFilter(java.lang.Object, int)
	 */
    @Override
    public boolean httpCallBackPreFilter(Object result, int method) {
        // Checks the status of each response and returns true when it is an error.
        boolean isError = false;
        BewsResponse bewsResponse = (BewsResponse) result;
        String codeStr = bewsResponse.getStatus().getCode();
        String messageStr = bewsResponse.getStatus().getMsg();
        int statusCode = -1;

        // A missing code leaves statusCode at -1, which falls into the default error branch.
        if (!StringUtil.isNullOrEmpty(codeStr)) {
            statusCode = Integer.parseInt(codeStr);
        }
        switch (statusCode) {
            // 0 is the only code treated as success.
            case 0:

                break;
            // 2001: when the dialog is dismissed, a "pay" caller just closes this screen;
            // otherwise the login flag is cleared, the activity stack is cleared and the login
            // screen is opened.
            case 2001:
                DialogManager.getInstance().showMessageDialogWithSingleButton(this, messageStr, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ("pay".equals(type)) {
                            finish();
                        } else {
                            appbean.setLogin(false);
                            ActivityTaskManager.getInstance().clearActivityTask();
                            Intent intent = new Intent(RechargeInputAmountActivity.this, LoginActivty.class);
                            startActivity(intent);
                        }
                    }
                });
                DialogManager.getInstance().dissMissProgressDialog();
                isError = true;
                break;

            default:
                // Any other code shows the server message and closes the screen when the dialog is
                // dismissed.
                DialogManager.getInstance().showMessageDialogWithSingleButton(this, messageStr, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                DialogManager.getInstance().dissMissProgressDialog();
                isError = true;
                break;
        }
        return isError;
    }

    /* (non-Javadoc)
     * @see com.sybelia.bews.BaseActivity#setBackBtnVisible()
     */
    @Override
    public void setBackBtnVisible() {
        // Replaces the base back behaviour: the caller gets a result only after a payment has
        // succeeded.
        layoutBack = (LinearLayout) findViewById(R.id.layout_back);
        layoutBack.setVisibility(View.VISIBLE);
        if (layoutBack != null) {
            layoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRefresh) {
                        // A "pay" caller gets the latest queried balance in the "balance" extra,
                        // along with result 10.
                        if ("pay".equals(type)) {
                            intent = new Intent();
                            intent.setClass(RechargeInputAmountActivity.this, PayConfirmActicvity.class);
                            intent.putExtra("balance", balanceStr);
                            setResult(RESULT_OK, intent);
                        } else {
                            setResult(RESULT_OK);
                        }

                    }
                    finish();
                }
            });
        }
    }
}
