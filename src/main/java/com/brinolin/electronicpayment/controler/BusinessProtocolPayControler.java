/*
 * Runs the merchant-side signing flow for agreement-only or agreement-plus-payment sign-up. It
 * also routes customer login through the B or C path. getData turns user actions into server
 * calls, and loadView builds the matching page in BusinessClientActivity. Each call wraps one
 * BiiRequestBody in a BiiRequest and hands requestData the name of its callback method, and each
 * callback stores its result in a field and then starts the next call or loads a page. The order
 * is fixed: ApayRecvSign first, then a pre-login chosen by tranType, then login, and last step two
 * and the submit. These steps share state: businessInfo, protocol_payType, loginType, the three
 * login results, activeType, customerDayQuota and phoneNumber.
 */
package com.brinolin.electronicpayment.controler;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.globle.Utils;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.protocol.ProtocolAndPay;
import com.brinolin.electronicpayment.view.business.protocol.ProtocolPayLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户侧认证渠道
 * @ClassName: BusinessProtocolPayControler
 */
public class BusinessProtocolPayControler extends BaseControler {
    /**
     * 协议签约时调用@ApayRecvSign接口
     */
    private final String APAYRECVSIGN = "ApayRecvSign";
    /** 协议、支付类型，取自tranType */
    private int protocol_payType = -1;
    /**
     * Params map sent with ApayRecvSign, kept so that its callback can read tranType afterwards.
     */
    private Object businessInfo = null;

    private static final String TAG = "BusinessProtocolPayControler";
    /**
     * 协议+支付时预登陆接口
     */
    private String APAYSIGNPAYPRELOGIN = "ApaySignPayPreLogin";
    /**
     * Result of whichever pre-login ran last. It is passed to the login and step-one pages and is
     * read as a Map for MerchantName in the confirm and submit calls, so a pre-login must finish
     * before those calls.
     */
    private Object mApaySignPreLogin = null;
    /**
     * 客户B登录接口
     */
    private final String APAYBSIGNLOGIN = "ApayBSignLogin";
    /**
     * Starts as an empty string and is replaced by the ApayBSignLogin result. The confirm and
     * submit steps cast it to a Map and write into it, so they run only after the B login
     * callback.
     */
    private Object mApayBSignLogin = "";
    /**
     * 协议签约时点击协议+支付或协议，选卡后，先调用ApayBSignConfirm接口然后再调用ApayBSignSubmit
     */
    private final String mAPAYBSIGNCONFIRM = "ApayBSignConfirm";
    /**
     * Result of ApayBSignConfirm, handed to the step-two page only on the BS_LOGINE path.
     */
    Object activeType = null;
    /**
     * 协议签约时点击协议+支付或协议，调用该接口
     */
    private final String mAPAYBSIGNSUBMIT = "ApayBSignSubmit";
    /**
     * 协议渠道预登陆接口
     */
    private final String APAYSIGNPRELOGIN = "ApaySignPreLogin";
    /**
     * getData index that requests a new SMS code over the current conversation.
     */
    public static final int mPROTOCOLREQUESTHONEMSG = 50;

    /** 协议+支付查询登录后点击下一步 */
    public static final int mAPAYBSIG_NCONFIRM_ONE = 17;
    /** 协议 请求手机验证码 */
    public static final int mAPAYBSIG_NCONFIRM_TWO = 18;
    /** 支付、协议支付确定按钮调用该接口 */
    public static final int mAPAYBSIG_NCONFIRM_THREE = 19;
    /**
     * Typed as BaseControler, so getInstanse casts it back on return.
     */
    private static BaseControler mSelf = null;
    /**
     * Set in loadView step one from result.toString(), to BS_LOGINE (23) or CS_LOGINE (24). Later
     * steps branch on it; it stays -1 until a step-one page has loaded.
     */
    int loginType = -1;
    /**
     * True after ApaySignPayPreLogin and false after ApaySignPreLogin; it decides whether the
     * login page gets the pre-login data.
     */
    boolean isProcotolAndPay = false;
    /** 协议+支付查询登录页面 */
    public static final int PROTOCAL_PAY_LOGIN_PAGE = 20;
    /** 登陆页面正常登陆 */
    public static final int LOGIN_NORMAL_LOGIN = 21;
    /** 用户名登陆 */
    public static final int LOGIN_USERNAME_LOGIN = 22;
    /** 业务逻辑对应的LoginType,业务登陆 */
    public static final int BS_LOGINE = 23;
    /** 业务逻辑对应的LoginType,通用登陆 */
    public static final int CS_LOGINE = 24;

    /**
     * Creates the single instance lazily on first use; every later call returns that same object.
     */
    public static BusinessProtocolPayControler getInstanse() {
        if (mSelf == null) {
            mSelf = new BusinessProtocolPayControler();
        }
        return (BusinessProtocolPayControler) mSelf;
    }

    @Override
    public void responseUIChange(View result) {
    }

    /**
     * User's daily quota. The B path stores it as the raw step-two input, and the C path stores
     * customerSetQuotaStr. It is sent by the confirm and submit calls and cleared only after a B
     * submit returns.
     */
    private String customerDayQuota = "";

    /**
     * Maps a page index to a view built by the ProtocolPayLogin or ProtocolAndPay singletons and
     * then shows it. An unknown index leaves view null, and that null is still passed to setView.
     */
    @Override
    public void loadView(int index, Object result) {
        View view = null;
        isBusinessClient = true;
        switch (index) {
            case PROTOCAL_PAY_LOGIN_PAGE:
                // In agreement-plus-payment mode the login page gets the stored pre-login result;
                // in agreement-only mode it gets null.
                if (isProcotolAndPay) {
                    view = ProtocolPayLogin.getInstance().loadView(
                        this.mApaySignPreLogin);
                } else {
                    view = ProtocolPayLogin.getInstance().loadView(null);
                }
                // Each build of the login page also asks BusinessModiFyProtocolControler to fetch
                // the image at IMG_URL.
                BusinessModiFyProtocolControler.getInstance().getRequestImg(IMG_URL);
                break;
            case mAPAYBSIG_NCONFIRM_ONE:
                // Callers pass the boxed constant, so for example 23 becomes "23" and then 23,
                // which selects the B-login result. A null result would throw here.
                loginType = Integer.parseInt(result.toString());
                if (loginType == BS_LOGINE) {
                    view = ProtocolAndPay.getInstance()
                        .protocolOrPayOneLoadView(mApaySignPreLogin,
                            mApayBSignLogin, protocol_payType, loginType);
                } else {
                    view = ProtocolAndPay.getInstance()
                        .protocolOrPayOneLoadView(mApaySignPreLogin,
                            mApayCSignLogin, protocol_payType, loginType);
                }
                break;
            case mAPAYBSIG_NCONFIRM_TWO:
                // Only the B path has an activeType from ApayBSignConfirm; the C path passes null.
                if (loginType == BS_LOGINE) {
                    view = ProtocolAndPay.getInstance()
                        .protocolOrPayTwoLoadView(activeType, protocol_payType);
                } else {
                    view = ProtocolAndPay.getInstance()
                        .protocolOrPayTwoLoadView(null, protocol_payType);
                }
                break;
            case mAPAYBSIG_NCONFIRM_THREE:
                view = ProtocolAndPay.getInstance().protocolOrPayThreeLoadView(result,protocol_payType);
                break;
            default:
                break;
        }
        // The dialog is hidden and the view is set for every index, including the default case.
        showHttpDialog(false);
        BusinessClientActivity.getInstance().setView(view);
    }

    @Override
    public void getData(int index, Object result) {
        isBusinessClient = true;
        switch (index) {
            case mAPAYBSIG_NCONFIRM_ONE://协议+支付 点击下一步后调用 @ApayRecvSign
                // Stored before the request because httpSendApayRecvSignCallback reads tranType
                // from this map.
                businessInfo = result;
                this.httpSendApayRecvSign(result);
                break;
            case LOGIN_NORMAL_LOGIN:
                httpSendApayBSignLogin(result);
                break;
            case mAPAYBSIG_NCONFIRM_TWO:
                // The B path keeps the raw input as the quota and fetches a security factor for
                // "PB202"; its callback sends ApayBSignConfirm. The C path verifies the SMS code
                // instead, which sets the quota from the map.
                if (loginType == BS_LOGINE) {
                    customerDayQuota = result.toString();
                    requestForSecurityFactor("requestForSecurityFactorByApayBSign",
                        "PB202", true);
                }else {
                    //商户侧认证渠道，校验手机验证码
                    this.requestVerifyQotpMobileCodeToProtocolpay(result);
                }
                break;
            // Resend action; it sends no params, and the callback shows the stored phoneNumber.
            case mPROTOCOLREQUESTHONEMSG:
                this.requestPheneMSGToProtocolpay(null);
                break;
            case mAPAYBSIG_NCONFIRM_THREE://确定按钮
                // Both submit paths set isQuickPayToken first and add the token from DataCenter to
                // the request params.
                if(loginType == BS_LOGINE){
                    //商户侧认证渠道，协议支付提交
                    isQuickPayToken = true;
                    sendRequestForProtocolpayComfirm(result);
                }else {
                    //商户侧认证渠道，支付提交
                    isQuickPayToken = true;
                    sendReqForCommonProtocolComfirm(result);
                }
                break;
            case BusinessProtocolPayControler.LOGIN_USERNAME_LOGIN:
                /* 业务协议支付用户名登录 */
                httpSendApayCSignLogin(result);
                break;
            default:
                break;
        }
    }

    /********************* 协议+支付 签约 start ***********************/

    /**
     * 1、点击网银协议签约 商户侧接口
     * @Description: 协议+支付时调用@ApayRecvSign接口 给客户端返回 支付卡标识号
     */
    private void httpSendApayRecvSign(Object result) {
        // Step one uses BASE_HTTP_URL_PROTAL with the first requestData flag true, while the
        // following pre-logins use BASE_HTTP_URL with false.
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(APAYRECVSIGN);
        body.setParams((Map<?, ?>) result);
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(true, BASE_HTTP_URL_PROTAL, "post", request, "httpSendApayRecvSignCallback",
            "requestErrorCallback");
    }

    /**
     * httpSendApayRecvSign请求返回
     *
     * @param result
     */
    public void httpSendApayRecvSignCallback(Object result) {
        // Only the first response body is read, and its result is treated as a Map.
        BiiResponse biiResponse = (BiiResponse) result;
        BiiResponseBody biiResponseBody = (BiiResponseBody) biiResponse.getResponse().get(0);
        Object _result = biiResponseBody.getResult();
        // StringBuilder.append of a null String yields the text "null", so a missing MobileNumber
        // ends up as "" through the check below, not as null.
        phoneNumber = new StringBuilder().append((String) ((Map<?, ?>) _result).get("MobileNumber")).toString();
        if (Utils.isObjectEmpty(phoneNumber)
            || "null".equals(phoneNumber)) {
            phoneNumber = "";
        } else {
            phoneNumber = ShowView.getPhoneNumber(((String) ((Map<?, ?>) _result)
                .get("MobileNumber")).toString());
        }
        // tranType picks both the stored type and the next call. For example, "02" sets
        // protocol_payType to 2 and runs the pay pre-login, while "01" sets 1 and runs the
        // agreement pre-login. A value other than these two sends nothing further, and a
        // non-numeric value makes parseInt throw.
        String tranType = (String) ((Map<?, ?>) businessInfo).get("tranType");
        if(!Utils.isObjectEmpty(tranType)) {
            protocol_payType = Integer.parseInt(tranType);
        }

        if ("01".equals(tranType)) {
            this.httpSendApaySignPreLogin(_result);
        } else if ("02".equals(tranType)) {
            this.httpSendApaySignPayPreLogin(_result);
        }
    }

    /********************* 协议+支付 签约end *************************/

    /********************* 业务侧、支付签约 start ***********************/
    /**
     * 2、协议+支付渠道调用ApaySignPayPreLogin接口
     */
    private void httpSendApaySignPayPreLogin(Object result) {
        // Appending "" leaves the method name unchanged. The params are the ApayRecvSign result as
        // returned.
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(APAYSIGNPAYPRELOGIN + "");
        body.setParams((Map<?, ?>) result);
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(false, BASE_HTTP_URL, "post", request,
            "httpSendApaySignPayPreLoginCallback",
            "requestErrorCallback");
    }

    /**
     * httpSendApaySignPayPreLogin请求返回
     *
     * @param resultObj
     */
    public void httpSendApaySignPayPreLoginCallback(Object resultObj) {
        // Marks agreement-plus-payment mode, keeps the pre-login result, then fetches a
        // conversation ID. Its callback, getTokenForUserNameLogin, leads to the login page.
        BiiResponse biiResponse = (BiiResponse) resultObj;
        List<BiiResponseBody> responseBodys = biiResponse.getResponse();
        BiiResponseBody biiResponseBody = responseBodys.get(0);
        isProcotolAndPay = true;
        mApaySignPreLogin = biiResponseBody.getResult();
        //获取token，验证X银行身份的时候会用到
        requestConversationIDLoginPre("getTokenForUserNameLogin", false);
    }

    /**
     * 获取token的返回值
     */
    public void getTokenForUserNameLogin(Object resultObject) {
        // Shared by both pre-login callbacks: it gets a random key, then
        // randomKeyCallbackForNetlogin loads the login page.
        this.sendRequesttForUernameLoginRandomKey("randomKeyCallbackForNetlogin", null, false);
    }

    public void randomKeyCallbackForNetlogin(Object resultObject) {
        loadView(PROTOCAL_PAY_LOGIN_PAGE, null);
    }

    /**
     * 获取登录设备信息回调
     * 和用户名登录一样
     * @param resultObj
     */
    public void psnQryLoginCallback(Object resultObj) {
        // resultObj must equal the String "0" or "1". "0" starts the B login with null params, "1"
        // shows the image layout on the login page, and anything else is only logged.
        if (resultObj != null) {
            LogGloble.d(TAG, resultObj.toString());
            if ("0".equals(resultObj)) {
                // 商户B登录
                this.getData(LOGIN_NORMAL_LOGIN, null);
            } else if ("1".equals(resultObj)) {
                // 显示图形验证码
                ProtocolPayLogin.getInstance().setImageLayout(true, true);
            } else {
                LogGloble.d(TAG, "PsnQryLoginCallback error");
            }
        } else {
            LogGloble.d(TAG, "PsnQryLoginCallback null");
        }
    }

    /**
     * 3、协议+支付登录 ApayBSignLogin 商户B登录接口
     */
    private void httpSendApayBSignLogin(Object result) {
        // B login runs inside the conversation whose ID DataCenter holds, the one fetched after
        // pre-login.
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(APAYBSIGNLOGIN + "");// 商户B的native登录接口
        body.setParams((Map<?, ?>) result);
        body.setConversationId(DataCenter.getInstance().getmConversationID());
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(BASE_HTTP_URL, "post", request,
            "httpSendApayBSignLoginCallback", "requestErrorCallback");
    }

    /**
     * httpSendApayBSignLogin请求返回
     * 需要判断是否需要表单验证
     * @param resultObj
     */
    public void httpSendApayBSignLoginCallback(Object resultObj) {
        BiiResponse biiResponse = (BiiResponse) resultObj;
        List<BiiResponseBody> responseBodys = biiResponse.getResponse();
        BiiResponseBody biiResponseBody = responseBodys.get(0);
        mApayBSignLogin = biiResponseBody.getResult();
        // needValidationChars decides the branch. If it passes, the login result supplies the
        // conversation ID, a password-choice request follows and the quit button shows. Otherwise
        // the login page shows its image layout again.
        if (needValidationChars(mApayBSignLogin)) {
            setConversationID(mApayBSignLogin);
            //获取key，用于支付加密的
            this.sendRequestSVRPasswordChoose(null, "requestRandomKeyForUserLoginProtocol", false);
            BusinessClientActivity.getInstance().setQuitButtonShow(1);
        } else {
            setImgView();
        }
    }

    /**
     * 展示登陆页面验证码
     */
    @Override
    public void setImgView() {
        // Also reached from the failed-validation branch of the B login callback.
        ProtocolPayLogin.getInstance().setImageLayout(true, true);
    }

    /**
     * Chain after the B login: random key, then requestRandomKeyCallBack loads step one with
     * BS_LOGINE.
     */
    public void requestRandomKeyForUserLoginProtocol(Object resultObject) {
        this.sendRequesttForUernameLoginRandomKey("requestRandomKeyCallBack", null);
    }

    public void requestRandomKeyCallBack(Object resultObject) {
        loadView(mAPAYBSIG_NCONFIRM_ONE, BS_LOGINE);
    }
    /**
     * 获取交易安全因子返回接口
     *
     * @param resultObj
     */
    public void requestForSecurityFactorByApayBSign(Object resultObj) {
        // Confirm takes its fields from the stored B login result, not from the callback argument.
        this.httpSendApayBSignConfirm(this.mApayBSignLogin);
    }

    /**
     * 4、协议+支付选择账号，返回资金账号确认码
     *
     * @param result
     */
    private void httpSendApayBSignConfirm(Object result) {
        // Builds ApayBSignConfirm from the stored B login result, the pre-login MerchantName, the
        // step-two quota and the security factor that DataCenter holds.
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(mAPAYBSIGNCONFIRM + "");
        body.setConversationId(DataCenter.getInstance().getmConversationID());
        Map<String, Object> resultMap = (Map<String, Object>) result;
        Map<String, Object> mApaySignPreLoginMap = (Map<String, Object>) mApaySignPreLogin;
        Map<String, Object> map = new HashMap<String, Object>();
        // Writes bankDailyQuota back into the shared login map as a string. For example, Integer
        // 5000 becomes "5000" and a missing value becomes "null", and the submit step later reads
        // this changed map.
        resultMap.put("bankDailyQuota", "" + resultMap.get("bankDailyQuota"));
        map.put("accountId", resultMap.get("accountId"));
        map.put("bankDailyQuota", resultMap.get("bankDailyQuota"));
        map.put("merchantName", mApaySignPreLoginMap.get("MerchantName"));
        map.put("bankSingleQuota", resultMap.get("bankSingleQuota"));
        map.put("accountNumber", resultMap.get("accountNumber"));
        map.put("customerDayQuota", new StringBuilder().append(customerDayQuota)
            .toString());
        map.put("_combinId", DataCenter.getInstance().getSecurityFactor());
        body.setParams(map);

        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(false, BASE_HTTP_URL, "post", request,
            "httpSendApayApayBSignConfirmCallback", "requestErrorCallback");
    }

    /**
     * httpSendApayBSignConfirm请求返回
     *
     * @param resultObj
     */
    public void httpSendApayApayBSignConfirmCallback(Object resultObj) {
        // Keeps the confirm result for the step-two page, then fetches a random key and a token
        // before loading that page.
        BiiResponse biiResponse = (BiiResponse) resultObj;
        List<BiiResponseBody> responseBodys = biiResponse.getResponse();
        BiiResponseBody biiResponseBody = responseBodys.get(0);
        activeType = biiResponseBody.getResult();
        this.sendRequesttForUernameLoginRandomKey("requestRandomKeyForProtocolToCardCallback", null);
    }

    public void requestRandomKeyForProtocolToCardCallback(Object resultObject) {
        this.requestForToken("getTokenApayApayBSignConfirmCallBack");
    }

    public void getTokenApayApayBSignConfirmCallBack(Object resultObject) {
        loadView(mAPAYBSIG_NCONFIRM_TWO, null);
    }

    /********************* 业务侧、支付签约 end ***********************/
    /********************* 点击确定按钮开始 ***********************/
    /**
     * @param result
     * @Description:5、商户侧认证渠道，协议支付提交。
     */
    private void sendRequestForProtocolpayComfirm(Object result) {
        // B-path submit. It adds fields to the caller's params map and also writes into the stored
        // B login map, so both must be mutable Maps.
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(mAPAYBSIGNSUBMIT);
        Map<String, Object> loginMap = (Map<String, Object>) mApayBSignLogin;
        Map<String, Object> mApaySignPreLoginMap = (Map<String, Object>) mApaySignPreLogin;
        // The quota values in the login map are converted to strings before being copied, as in
        // the confirm step.
        loginMap.put("bankDailyQuota", "" + loginMap.get("bankDailyQuota"));
        loginMap.put("newDayQuota", "" + loginMap.get("newDayQuota"));
        Map<String, Object> map = (Map<String, Object>) result;
        map.put("accountId", loginMap.get("accountId"));
        map.put("customerDayQuota", this.customerDayQuota);
        map.put("merchantName", mApaySignPreLoginMap.get("MerchantName"));
        map.put("bankSingleQuota", loginMap.get("bankSingleQuota"));
        map.put("accountNumber", loginMap.get("accountNumber"));
        map.put("bankDailyQuota", loginMap.get("bankDailyQuota"));
        // The quota is also written back into the stored login map, not only into the request.
        loginMap.put("customerDayQuota", this.customerDayQuota);
        map.put("token", DataCenter.getInstance().getToken());
        body.setConversationId(DataCenter.getInstance().getmConversationID());
        body.setParams(map);
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(BASE_HTTP_URL, "post", request,
            "protocolpayComfirmCallback", "requestErrorCallback");
    }

    /**
     * sendRequestForProtocolpayComfirm请求返回
     *
     * @param resultObj
     */
    public void protocolpayComfirmCallback(Object resultObj) {
        // Clears the quota, stores the result on BusinessOnlinePayControler, shows the result page
        // and starts the 10-second return timer.
        BiiResponse biiResponse = (BiiResponse) resultObj;
        BiiResponseBody biiResponseBody = (BiiResponseBody) biiResponse
            .getResponse().get(0);
        Object _result = biiResponseBody.getResult();
        this.customerDayQuota = "";
        BusinessOnlinePayControler.getInstanse().setBusinessResult(_result);
        loadView(mAPAYBSIG_NCONFIRM_THREE, _result);
        // 支付结果返回值处理
        this.gotoBusinessAfter10s();
    }

    /**
     * 商户侧认证渠道10秒返回页面
     */
    private void gotoBusinessAfter10s() {
        // Waits on a background thread so the UI thread is not blocked. After 10,000 ms it logs
        // out and passes stopPay the JSON of businessResult as it is at that moment. An
        // interruption only prints the trace, and logout and stopPay are skipped.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000 * 10);
                        BusinessProtocolPayControler.logout();
                        BusinessClientActivity.getInstance().stopPay(
                            JSON.toJSONString(BusinessOnlinePayControler
                                .getInstanse().businessResult));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /********************* 点击确定按钮结束 ***********************/

    /********************* 业务侧、协议签约 start ***********************/

    /**
     * 2、协议渠道调用ApaySignPreLogin接口
     */
    private void httpSendApaySignPreLogin(Object result) {
        // Agreement-only pre-login; its params are the ApayRecvSign result.
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(APAYSIGNPRELOGIN + "");
        body.setParams((Map<?, ?>) result);
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(false, BASE_HTTP_URL, "post", request,
            "httpSendApaySignPreLoginCallback", "requestErrorCallback");
    }

    /**
     * httpSendApaySignPreLoginCallback请求返回
     *
     * @param resultObj
     */
    public void httpSendApaySignPreLoginCallback(Object resultObj) {
        BiiResponse biiResponse = (BiiResponse) resultObj;
        List<BiiResponseBody> responseBodys = biiResponse.getResponse();
        BiiResponseBody biiResponseBody = responseBodys.get(0);
        // Marks agreement-only mode, so the login page is loaded with null, then follows the same
        // conversation, random key and page chain as the pay pre-login.
        isProcotolAndPay = false;
        mApaySignPreLogin = biiResponseBody.getResult();
        this.requestConversationIDLoginPre("getTokenForUserNameLogin", false);
    }

    /********************* 业务侧、协议签约 end *********************/
    /********************* 业务、支付查询登录开始 ********************/
    /**
     * 11、客户C登录接口，复用交易正常认证渠道的客户C登录接口，调用ApayCSignLogin接口，请求server
     */
    String phoneNumber = "";
    /**
     * C login result; it starts as an empty string and is passed to the step-one page when
     * loginType is CS_LOGINE.
     */
    private Object mApayCSignLogin = "";
    private final String APAYCSIGNLOGIN = "ApayCSignLogin";

    /**
     * C login sends the page's params map without setting a conversation ID on the body.
     */
    private void httpSendApayCSignLogin(Object result) {
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(APAYCSIGNLOGIN);
        body.setParams((Map<?, ?>) result);
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(BASE_HTTP_URL, "post", request,
            "httpSendApayCSignLoginCallback", "requestErrorCallback");
    }

    /**
     * httpSendApayCSignLogin请求返回
     *
     * @param resultObj
     */
    public void httpSendApayCSignLoginCallback(Object resultObj) {
        BiiResponse biiResponse = (BiiResponse) resultObj;
        List<BiiResponseBody> responseBodys = biiResponse.getResponse();
        BiiResponseBody biiResponseBody = responseBodys.get(0);
        mApayCSignLogin = biiResponseBody.getResult();
        // The current phoneNumber is tested, the one ApayRecvSign set. Only when it holds a number
        // is it replaced by the login result's mobileNumber passed through
        // ShowView.getPhoneNumber.
        if (Utils.isObjectEmpty(phoneNumber)
            || "null".equals(phoneNumber)) {
            phoneNumber = "";
        } else {
            phoneNumber = ShowView.getPhoneNumber(((Map<?, ?>) mApayCSignLogin)
                .get("mobileNumber").toString());
        }
        // The login result supplies the conversation ID, and a random key follows, whose callback
        // loads step one with CS_LOGINE.
        this.setConversationID(mApayCSignLogin);
        this.sendRequesttForUernameLoginRandomKey("commonLogineRequestRandomKey", null);
        BusinessClientActivity.getInstance().setQuitButtonShow(1);
    }

    public void commonLogineRequestRandomKey(Object resultObject) {
        loadView(mAPAYBSIG_NCONFIRM_ONE, CS_LOGINE);
    }

    /********************* 业务、支付查询登录结束 ********************/

    /********************* 业务、协议签约下一步流程 start ***********************/
    /**
     * 3、商户侧认证渠道，协议签约，调用该接口。校验手机验证码
     */
    private final String mVERIFYQOTPMOBILECODE = "VerifyQotpMobileCode";

    private void requestVerifyQotpMobileCodeToProtocolpay(Object result) {
        // C-path step two. The quota comes from customerSetQuotaStr (toString throws if it is
        // missing), and only qotpMobileCode is sent.
        Map<String, Object> resultMap = (Map<String, Object>) result;
        this.customerDayQuota = resultMap.get("customerSetQuotaStr").toString();
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(mVERIFYQOTPMOBILECODE);
        body.setConversationId(DataCenter.getInstance().getmConversationID());
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("qotpMobileCode", resultMap.get("qotpMobileCode"));
        body.setParams(param);
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(true, BASE_HTTP_URL, "post", request,
            "requestVerifyQotpMobileCodeToProtocolpayCallback01",
            "requestErrorCallback");
    }

    /**
     * requestVerifyQotpMobileCodeToProtocolpay返回的第一次请求结果
     * 验证码验证返回
     */
    public void requestVerifyQotpMobileCodeToProtocolpayCallback01(Object resultObj) {
        // After the code is verified, a token is fetched, then a random key, and then step two is
        // loaded.
        this.requestForToken("requestForTokenToProtocolCommonCallBack");
    }

    /**
     * 获取token返回后请求随机数
     */
    public void requestForTokenToProtocolCommonCallBack(Object resultObject) {
        this.sendRequesttForUernameLoginRandomKey("protocolPayGetRandomCallback", null);
    }

    public void protocolPayGetRandomCallback(Object resultObject) {
        this.loadView(mAPAYBSIG_NCONFIRM_TWO, null);
    }

    /**
     * 协议、支付签约确定按钮
     */
    private final String mAPAYCSIGNSUBMIT = "ApayCSignSubmit";

    /**
     * C-path submit. The token is put straight into the caller's map, which must be mutable, and
     * that map becomes the request params.
     */
    private void sendReqForCommonProtocolComfirm(Object result) {
        ((Map)result).put("token",DataCenter.getInstance().getToken());
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(mAPAYCSIGNSUBMIT);
        body.setParams((Map<?, ?>) result);
        body.setConversationId(DataCenter.getInstance().getmConversationID());
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(BASE_HTTP_URL, "post", request,
            "sendReqForCommonProtocolComfirmCallback", "requestErrorCallback");
    }

    /**
     * sendReqForCommonProtocolComfirm返回
     *
     * @param resultObj
     */
    public void sendReqForCommonProtocolComfirmCallback(Object resultObj) {
        // Same result handling as the B submit, except that customerDayQuota is not cleared here.
        BiiResponse biiResponse = (BiiResponse) resultObj;
        BiiResponseBody biiResponseBody = (BiiResponseBody) biiResponse
            .getResponse().get(0);
        Object _result = biiResponseBody.getResult();
        BusinessOnlinePayControler.getInstanse().setBusinessResult(_result);
        loadView(mAPAYBSIG_NCONFIRM_THREE, _result);
        // 支付结果返回值处理
        this.gotoBusinessAfter10s();
    }

    /********************* 业务、协议签约下一步流程 end ***********************/

    /********************* 业务、协议签约，重新获取手机验证码 start ***********************/
    /**
     * @Description:商户侧认证渠道，请求手机验证码
     */
    private final String REQUESTPHOENMSGTOPR = "GetQotpMobileCode";

    /**
     * Asks for a new SMS code within the current conversation, with null params.
     */
    private void requestPheneMSGToProtocolpay(Object result) {
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        BiiRequestBody body = new BiiRequestBody();
        body.setMethod(REQUESTPHOENMSGTOPR);
        body.setConversationId(DataCenter.getInstance().getmConversationID());
        body.setParams(null);
        List<BiiRequestBody> body1 = new ArrayList<BiiRequestBody>();
        body1.add(body);
        request.setRequest(body1);
        requestData(BASE_HTTP_URL, "post", request,
            "requestPhoneMsgToProtocolpayCallback", "requestErrorCallback");
    }

    /**
     * 重新获取验证码返回
     */
    public void requestPhoneMsgToProtocolpayCallback(Object resultObj) {
        // Shows the number stored by ApayRecvSign or the C login; it is "" when none was returned.
        ProtocolAndPay.getInstance().showIsGetPhoneMessage(phoneNumber);
    }

}
