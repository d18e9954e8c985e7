/*
 * Drives the merchant client's pay login flows and the opening of online payment. Each step sends
 * one request and names the next step as a callback, so a flow runs as a chain of callbacks.
 * setBusinessInfo takes the merchant order and routes it by payType. The normal path runs
 * EpayRecvOrder, then QueryOrderRemarkList, then EpayOrderPreLogin, then shows the merchant first
 * page. Online login gets a conversation id, then a random key, then BpayOrderLogin and
 * PsnCommonQueryOprLoginInfo, and ends on the pay page or the opening pages. The singleton keeps
 * randomKey, quota, combinId, serviceId and the OPEN_NETPAY_SON sub-state between those callbacks,
 * next to the DataCenter singleton.
 */
package com.brinolin.electronicpayment.controler;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.httpConnection.ELEHttpManager;
import com.brinolin.electronicpayment.BusinessClientActivity;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.ConstantGloble;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.httpConnection.bii.BiiHeader;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequest;
import com.brinolin.electronicpayment.httpConnection.bii.BiiRequestBody;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponse;
import com.brinolin.electronicpayment.httpConnection.bii.BiiResponseBody;
import com.brinolin.electronicpayment.view.ShowView;
import com.brinolin.electronicpayment.view.business.BusinessFirst;
import com.brinolin.electronicpayment.view.business.BusinessOnlineFirst;
import com.brinolin.electronicpayment.view.business.BusinessQuickPayLogin;
import com.brinolin.electronicpayment.view.business.online.OpenOnlinePayOne;
import com.sybelia.bews.myaccount.dataCenter.BiiInfoBean;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子支付登录与网上支付登录交互层
 */
public class BusinessLoginControler extends BaseControler {

    /**
     * Singleton slot typed as BaseControler, so getInstanse casts it back to this class when
     * returning it.
     */
    public static BaseControler m_Self = null;

    private static final String TAG = "BusinessLoginControler";

    // 商户首页
    public static final int BUSSINESS_LOGIN_FIRST = 0;
    /**
     * 快速支付登录
     */
    public static final int BUSSINESS_QUICK_PAY_FIRST = 1;
    // 网上支付登录页
    public static final int BUSSINESS_ONLINE_PAY_FIRST = 2;
    // 获取随机数
    public static final int BUSSINESS_REQUEST_RANDOM = 3;
    // 获取图片显示
    public static final int HTTP_IMG = 4;
    // 用户名登录
    public static final int LOGIN_USERNAME_LOGIN = 5;
    // 发送会话id
    public static final int BUSINESS_SEND_CONVERSATION = 6;
    // 开通网上支付
    public static final int OPEN_NETPAY = 7;
    // 开通网上支付 步骤1
    public static final int OPEN_NETPAY01 = 8;
    // 开通网上支付 步骤2
    public static final int OPEN_NETPAY02 = 9;
    // 开通网上支付 步骤3
    public static final int OPEN_NETPAY03 = 10;
    // 开通网上支付 步骤4
    public static final int OPEN_NETPAY04 = 11;

    /**
     * 电子支付登录
     */
    private final String BPAYORDERLOGIN = "BpayOrderLogin";
    /**
     * 返回一系列网站信息
     */
    private final String EPAYRECVORDER = "EpayRecvOrder";
    /**
     * 查询支持的支付类型
     */
    private final String EPAYORDERPRELOGIN = "EpayOrderPreLogin";
    /**
     * 支付类型字段名
     */
    private final String ARRAYPAYCATALOG = "ArrayPayCatalog";
    /**
     * 普通网银支付（快速支付）
     */
    public static final String ARRAYPAYCATALOG_NET = "1";
    /**
     * 快捷支付
     */
    public static final String ARRAYPAYCATALOG_QUICK = "2";
    /**
     * 其他支付
     */
    public final String ARRAYPAYCATALOG_OTHER = "3";

    /**
     * 快捷支付登录
     */
    private final String CPAYORDERLOGIN = "CpayOrderLogin";

    /**
     * Method names of the pay-opening requests; the request builders below write these same names
     * as literals.
     */
    public static final String EP_COMMONQUERYALLACCOUNT = "PsnCommonQueryAllChinaBankAccount";
    public static final String EP_OPENONLINESERVICEFULL = "PsnEpayOpenOnlineServiceFull";
    public static final String EP_OPENONLINESERVICEFULLPRE = "PsnEpayOpenOnlineServiceFullPre";
    public static final String EP_QUERYEPAYQUOTA = "PsnEpayQueryEpayQuota";

    /**
     * 商户支付方式 0:正常支付，1：协议支付首次，2：协议修改
     */
    public static final String PAY_TYPE_NET_OR_QUICK = "0";
    /**
     * setBusinessInfo compares payType with these same three strings, written there as literals.
     */
    public static final String PAY_TYPE_PROTOCOL = "1";
    public static final String PAY_TYPE_PROTOCOL_SIGN = "2";

    /**
     * 快速支付登录
     */
    public static final int HTTP_BUSINESS_QUICKPAY_LOGIN = 100;
    /**
     * 快速支付获取图片验证码
     */
    public static final int HTTP_IMG_QUICKPAY_VALIDATION = 272;

    /**
     * Method name sent by httpSendQueryOrderRemarkList, with no parameters.
     */
    private static final String QUERYORDERREMARKLIST = "QueryOrderRemarkList";

    /**
     * The "result" entry of the map given to setBusinessInfo; it is the params map of the
     * EpayRecvOrder request and goes to the protocol controllers.
     */
    private Object businessInfo = null;
    /**
     * 随机数
     */
    private String randomKey = null;

    public static final int QUICKPAY = 500;
    /**
     * 开通网上支付的子页面状态
     */
    public int OPEN_NETPAY_SON = -1;
    /**
     * 支付类型
     */
    private String payType = null;

    /**
     * 开通网银：serviceId
     */
    String serviceId = "";
    /**
     * 开通网银 : quota
     */
    String quota = "";
    /**
     * _combinId
     */
    Object combinId = null;

    /**
     * 获取登录前随机数的method名
     */
    private static String USER_NAME_LOGIN_METHOR_LOGIN_RANDOM_KEY = "PSNGetRandomLoginPre";

    /**
     * 网上支付返回数据之一 quota
     */
    public static final String ONLINEPAY_OPEN_DATASTRING_QUOTA = "quota";
    /**
     * 支付预登录返回的数据
     */
    private Object mEpayOrderPreLogin;
    /**
     * 根据accountType查询到的账户列表
     */
    private Object mQueryAllChinaBankAccount;

    /**
     * Creates the instance on the first call only, so every later caller shares the same fields,
     * including randomKey and the open-pay sub-state.
     */
    public static BusinessLoginControler getInstanse() {
        if (m_Self == null) {
            m_Self = new BusinessLoginControler();
        }
        return (BusinessLoginControler) m_Self;
    }

    /**
     * Turns a page state into a view. A state with no case here, such as BUSSINESS_REQUEST_RANDOM,
     * leaves v null, and that null still reaches setView.
     */
    @Override
    public void loadView(int state, Object obj) {
        View v = null;
        switch (state) {
            case BUSSINESS_LOGIN_FIRST: {
                v = BusinessFirst.getInstance().loadView(null);
                break;
            }
            case BUSSINESS_QUICK_PAY_FIRST: {
                v = BusinessQuickPayLogin.getInstance().loadView(null);
            }
                break;
            // The online login page needs randomKey, which
            // sendRequesttForUernameLoginRandomKeyCallback sets before it calls
            // netPayLoginGetRandomCallBack, which leads here.
            case BUSSINESS_ONLINE_PAY_FIRST: {
                v = BusinessOnlineFirst.getInstance().loadView(randomKey);
            }
                break;
            // The page shown depends on the OPEN_NETPAY_SON field, not on obj, so a caller sets
            // that field before it asks for OPEN_NETPAY.
            case OPEN_NETPAY: {
                v = openNetpay(obj);
                break;
            }
            // As a top-level state, OPEN_NETPAY02 loads the first opening page with no data. This
            // differs from the OPEN_NETPAY02 sub-state inside openNetpay.
            case OPEN_NETPAY02: {
                v = OpenOnlinePayOne.getInstance().loadView(null);
                break;
            }
            default:
                break;
        }
        // Every state, matched or not, reaches these two calls, so the dialog is closed even when
        // v is null.
        showHttpDialog(false);
        BusinessClientActivity.getInstance().setView(v);
    }
    
    /**
     * 开通网上支付系列页面跳转
     * @param obj
     * @return
     */
    private View openNetpay(Object obj) {
        View v = null;
        // OPEN_NETPAY_SON is set to OPEN_NETPAY01 by beforeStepToOpenAndPay02, to OPEN_NETPAY02 by
        // the quota callback and to OPEN_NETPAY03 by requestToken. Its starting value of -1 falls
        // to default and returns null.
        switch (OPEN_NETPAY_SON) {
            case OPEN_NETPAY01: {
                v = OpenOnlinePayOne.getInstance().loadView(obj);
                break;
            }
            case OPEN_NETPAY02: {
                // Here obj must be a Map, namely the quota query result. Its serviceId is kept in
                // the field before the second page is built from the same map.
                serviceId = (String) ((Map) obj).get("serviceId");
                v = OpenOnlinePayOne.getInstance().open02LoadView(obj);
                break;
            }
            case OPEN_NETPAY03: {
                // Page three combines the login random key with combinId, which the FullPre
                // callback stored earlier.
                v = OpenOnlinePayOne.getInstance().open03loadView(randomKey, obj);
                break;
            }
            case OPEN_NETPAY04: {
                v = OpenOnlinePayOne.getInstance().open04loadView(obj);
                break;
            }
            default:
                break;
        }
        return v;
    }

    /**
     * Dispatches network actions by state; each one ends in a callback, not in a return value.
     */
    @Override
    public void getData(int state, Object obj) {
        switch (state) {
            // obj.toString() becomes the name of the method called by reflection once the key
            // arrives. obj must therefore be non-null and name a public one-argument method of
            // this class.
            case BUSSINESS_REQUEST_RANDOM:
                // 获取随机数
                sendRequesttForUernameLoginRandomKey(obj.toString(), null);
                break;
            case HTTP_IMG:
                // 获取图片
                getRequestImg(IMG_URL);
                break;
            case LOGIN_USERNAME_LOGIN:
                // 电子支付登录
                httpSendBpayOrderLogin(obj);
                break;
            case BUSINESS_SEND_CONVERSATION:
                // 请求会话id
                requestConversationIDLoginPre(
                        "requestConversationIDCallBack", true);
                break;
            case OPEN_NETPAY01: {
                // 创建一个mapObj用来加入serviceId
                Map<String, String> data1 = new HashMap<String, String>();
                // The quota query always sends this fixed serviceId; its answer goes to
                // sendRequestForQueryEpayQuotaCallback and on to page two.
                data1.put("serviceId", "PB200");
                sentReqPsnEpayQueryEpayQuota(data1);
            }
            break;
            case OPEN_NETPAY02:
                // The chosen quota is kept in the field, because
                // requestForSecurityFactorByOpenOnlinepay reads it instead of receiving it.
                quota = obj.toString();
                requestForSecurityFactorByOpenOnlinepay(null);
                break;
            case OPEN_NETPAY03:
                isToken = true;
                Map<String, Object> openInfo = (Map<String, Object>) obj;
                // obj must be a mutable Map. The token and an empty devicePrint are added to it in
                // place, and then the whole map is sent as the open request params.
                openInfo.put("token",
                        DataCenter.getInstance().getTokenAfterLogin());
                openInfo.put("devicePrint", "");

                sendRequestForPsnEpayOpenOnlineServiceFull(openInfo);
                break;
            case HTTP_BUSINESS_QUICKPAY_LOGIN: {
                Map<String, Object> m = (Map<String, Object>) obj;
                httpSendCpayOrderLogin(m);
            }
                break;
            case HTTP_IMG_QUICKPAY_VALIDATION:// 快捷支付获取图验证码
                // Uses the overload that also passes HTTP_IMG_QUICKPAY_VALIDATION as a state,
                // unlike HTTP_IMG, which passes only the URL.
                getRequestImg(IMG_URL, HTTP_IMG_QUICKPAY_VALIDATION);
                break;
            default:
                break;
        }

    }

    /**
     * 接受返回的businessInfo信息,保存dataCenter，并按支付类型分发处理
     *
     * @param ob
     */
    public void setBusinessInfo(Object ob) {
        // Keeps only the "result" entry; payType and isBewPay are read from the outer map ob
        // further down.
        businessInfo = ((Map<String, Object>) ob).get("result");
        @SuppressWarnings("unchecked")
        Map<String, String> maps = (Map<String, String>) businessInfo;
        // 商家返回的注册数据
        BiiInfoBean.getOrderVerifyInstance().putAll(maps);
        // These two puts follow putAll, so "01" replaces any payType or payWay value the merchant
        // data carried.
        BiiInfoBean.getOrderVerifyInstance().put("payType", "01");
        BiiInfoBean.getOrderVerifyInstance().put("payWay", "01");

        if (businessInfo instanceof String) {
            JSONObject.parse(businessInfo.toString());
        }
        // Appending "" turns a missing tranType into the string "null", so the check gives false
        // instead of throwing; only "03" turns features pay on.
        if ("03".equals(maps.get("tranType") + "")) {
            DataCenter.getInstance().setFeaturesPay(true);
        } else {
            DataCenter.getInstance().setFeaturesPay(false);
        }
        // 商户支付方式 0:正常支付，1：协议支付首次，2：协议修改
        payType = (String) ((Map<String, Object>) ob).get("payType");

        DataCenter.getInstance().setBewsPay(((Map<String, Object>) ob).get("isBewPay"));

        // The flag is set before dispatch, so it is already true when any of the three payType
        // branches runs.
        isBusinessClient = true;

        // "0" starts the normal order chain; "1" and "2" hand businessInfo to the protocol
        // controllers with their own state codes. Any other payType, null included, sends nothing.
        if ("0".equals(payType)) {
            httpSendEpayRecvOrder(businessInfo);
        } else if ("1".equals(payType)) {
            // 电子支付首次代收付
            BusinessProtocolPayControler.getInstanse().getData(17, businessInfo);
        } else if ("2".equals(payType)) {
            // 电子支付修改代收付
            BusinessModiFyProtocolControler.getInstance().getData(28, businessInfo);
        }
    }

    /**
     * 开通网上支付
     *
     * @param data
     */
    private void sendRequestForPsnEpayOpenOnlineServiceFull(Object data) {
        // Last step of opening online pay: one request body under the current conversation id. Its
        // callback opens the pay page with the card info held by OpenOnlinePayOne.
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setConversationId(DataCenter.getInstance().getmConversationID());
        body1.setMethod("PsnEpayOpenOnlineServiceFull");
        body1.setParams((Map<String, Object>) data);

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(true, BASE_HTTP_URL, "post", re,
                "sendRequestForPsnEpayOpenOnlineServiceFullCallback",
                "requestErrorCallback");
    }

    /**
     * 开通网上支付回调
     *
     * @param resultObj
     */
    public void sendRequestForPsnEpayOpenOnlineServiceFullCallback(Object resultObj) {
        // 开通后跳到的页面
        BusinessOnlinePayControler.getInstanse().loadView(12, OpenOnlinePayOne.getInstance().getOpenAndPayCardInfo());
    }

    /**
     * 1.
     *
     * @param resultObj
     */
    public void requestForSecurityFactorByOpenOnlinepay(Object resultObj) {

        // The quota stored by getData(OPEN_NETPAY02) must already be set. It is sent with the
        // DataCenter security factor under the key "_combinId".
        Map<String, Object> data1 = new HashMap<String, Object>();
        data1.put("quota", quota);// 开通网银所需的data
        data1.put("_combinId", DataCenter.getInstance().getSecurityFactor());
        // 加入combinId
        sendRequestForPsnEpayOpenOnlineServiceFullPre(data1);
    }

    /**
     * 2.开通网上支付预交易
     *
     * @param data
     */
    private void sendRequestForPsnEpayOpenOnlineServiceFullPre(Object data) {
        // Pre-check for opening online pay. Its callback stores the returned combin data and then
        // asks for a new random key.
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setConversationId(DataCenter.getInstance().getmConversationID());
        body1.setMethod("PsnEpayOpenOnlineServiceFullPre");
        body1.setParams((Map<String, Object>) data);

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(false, BASE_HTTP_URL, "post", re,
                "sendRequestForPsnEpayOpenOnlineServiceFullPreCallback",
                "requestErrorCallback");
    }

    /**
     * 3.
     *
     * @param resultObj
     */
    public void sendRequestForPsnEpayOpenOnlineServiceFullPreCallback(
            Object resultObj) {
        // Only the first response body is read. Its result is kept as combinId, which requestToken
        // later passes to page three.
        BiiResponse res = (BiiResponse) resultObj;
        List<BiiResponseBody> resBodys = res.getResponse();
        BiiResponseBody resBody = resBodys.get(0);
        combinId = resBody.getResult();

        // The callback name chains the next step: random key, then token, then requestToken.
        sendRequesttForUernameLoginRandomKey(
                "requestRandomKeyForOpenNetPayCallback", null);
    }

    /**
     * 4.
     *
     * @param resultObj
     */
    public void requestRandomKeyForOpenNetPayCallback(Object resultObj) {
        // After the random key is saved, a post-login token is requested, and requestToken is
        // named as its callback.
        requestForTokenAfterLogin("requestToken", false);

    }

    /**
     * 5.
     *
     * @param obj
     */
    public void requestToken(Object obj) {
        // The sub-state is set before loadView, because openNetpay reads it to choose page three.
        OPEN_NETPAY_SON = OPEN_NETPAY03;
        loadView(OPEN_NETPAY, combinId);
    }

    /**
     * 查询电子支付限额
     *
     * @param data
     */
    private void sentReqPsnEpayQueryEpayQuota(Object data) {
        // Quota query sent with the serviceId map built in getData; this builder uses the
        // four-argument requestData.
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setMethod("PsnEpayQueryEpayQuota");
        body1.setParams((Map<String, Object>) data);

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(BASE_HTTP_URL, "post", re,
                "sendRequestForQueryEpayQuotaCallback", "requestErrorCallback");
    }

    /**
     * 查询电子支付限额回调
     *
     * @param resultObj
     */
    public void sendRequestForQueryEpayQuotaCallback(Object resultObj) {
        BiiResponse res = (BiiResponse) resultObj;
        List<BiiResponseBody> resBodys = res.getResponse();
        BiiResponseBody resBody = resBodys.get(0);
        // The sub-state is set before loadView, so openNetpay keeps serviceId from this result and
        // shows page two.
        OPEN_NETPAY_SON = OPEN_NETPAY02;
        loadView(OPEN_NETPAY, resBody.getResult());

    }

    /**
     * 会话id获取后的回调
     * @param resultObj
     */
    public void requestConversationIDCallBack(Object resultObj) {

        // 登录前，需要预处理登录随机key
        getData(BUSSINESS_REQUEST_RANDOM, "netPayLoginGetRandomCallBack");
    }

    /**
     * 获取随机数后显示登录界面
     */
    public void netPayLoginGetRandomCallBack(Object resultObj) {
        // Reached by reflection after the random key is stored, so randomKey is ready for the
        // login page.
        loadView(BUSSINESS_ONLINE_PAY_FIRST, null);
    }

    /**
     * 用户查询本地登录状态分类 输入用户名之后使用此登录接口
     *
     * @param data 0表示可以登录，1表示显示图片布局，其他为错误
     */
    public void psnQryLoginCallback(Object data) {
        // data is compared with the strings "0" and "1"; any other value, including a non-String
        // object, is only logged. "0" goes on to BpayOrderLogin with null params.
        if (data != null) {
            LogGloble.d(TAG, data.toString());
            if ("0".equals(data)) {
                getData(LOGIN_USERNAME_LOGIN, null);
            } else if ("1".equals(data)) {
                BusinessOnlineFirst.getInstance().setImageLayout(true, true);
            } else {
                LogGloble.d(TAG, "PsnQryLoginCallback error");
            }
        } else {
            LogGloble.d(TAG, "PsnQryLoginCallback null");
        }

    }

    /**
     * 电子支付登录方法
     *
     * @param data
     */
    private void httpSendBpayOrderLogin(Object data) {

        // Online pay login under the current conversation id; its callback decides between the
        // image-code layout and the next step.
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setMethod(BPAYORDERLOGIN);
        body1.setParams((Map<String, Object>) data);

        // 开启会话
        body1.setConversationId(DataCenter.getInstance().getmConversationID());

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(true, BASE_HTTP_URL, "post", re,
                "httpSendBpayOrderLoginCallback", "requestErrorCallback");
    }

    /**
     * 电子支付登录方法 回调
     *
     * @param resultObj
     */
    public void httpSendBpayOrderLoginCallback(Object resultObj) {
        BiiResponse res = (BiiResponse) resultObj;
        List<BiiResponseBody> resBodys = res.getResponse();
        BiiResponseBody resBody = resBodys.get(0);
        Object result = resBody.getResult();
        // needValidationChars decides the outcome. On true, the login result is stored for
        // getUserInfoFormLogin and the conversation id is updated before the next query; otherwise
        // the image layout is shown.
        if (needValidationChars(result)) {
            DataCenter.getInstance().setmBpayOrderLogin(result);
            setConversationID(result);
            BusinessClientActivity.getInstance().setQuitButtonShow(0);
            // 进入电子支付这层
            sendRequestSVRPasswordChoose(null);
        } else {
            setImgView();
        }
    }


    /**
     * 显示登录页的图片布局
     */
    @Override
    public void setImgView() {
        BusinessOnlineFirst.getInstance().setImageLayout(true, true);

    }

    /**
     * 进入电子支付层 之前。
     *
     * @param data
     */
    public void sendRequestSVRPasswordChoose(Object data) {
        // Queries the operator's login info; sendSVRReturnDate reads its segmentId.
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setMethod("PsnCommonQueryOprLoginInfo");

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(false, BASE_HTTP_URL, "post", re, "sendSVRReturnDate",
                "requestErrorCallback");
    }

    @Override
    public void sendSVRReturnDate(Object resultObj) {
        BiiResponse res = (BiiResponse) resultObj;
        List<BiiResponseBody> resBodys = res.getResponse();
        BiiResponseBody resBody = resBodys.get(0);
        // segmentId must be present in the first body's result map, or toString throws.
        String passwordChooseResult = ((Map<String, Object>) resBody.getResult()).get("segmentId").toString();

        // Segment "10" logs out and shows a dialog; every other segment goes on to
        // getUserInfoFormLogin.
        if ("10".equals(passwordChooseResult)) {
            showHttpDialog(false);
            logout();// 登出当前操作
            ShowView.showDialog("查询版手机银行不支持支付，请开通理财版或贵宾版手机银行", act);
        } else {
            getUserInfoFormLogin(null);
        }

    }

    /**
     * 根据登录返回的resultFlag，决定进入支付页面或开通页面。
     *
     * @param data
     */
    public void getUserInfoFormLogin(Object data) {
        // Reads the BpayOrderLogin result stored by httpSendBpayOrderLoginCallback, so it must run
        // after that callback. A missing resultFlag throws.
        Map<String, Object> map = (Map<String, Object>) DataCenter
                .getInstance().getmBpayOrderLogin();

        DataCenter.getInstance().setResultFlag(
                map.get("resultFlag").toString());

        // "0" opens the pay page. "1" fetches the security factor and then the account list for
        // the opening pages. "2" shows a dialog only when combinStatus is "10". Any other
        // combination does nothing here.
        if ("0".equals(map.get("resultFlag").toString())) {
            // 直接进入电子支付页面
            BusinessOnlinePayControler.getInstanse().loadView(12, map);
        } else if ("1".equals(map.get("resultFlag").toString())) {
            // 说明当前用户需要去开通页面
            // 向服务器获取安全因子等信息。
            requestForSecurityFactor("preParesendRequestForQueryAllChinaBankAccount", "PB200C1", true);
        } else if ("2".equals(map.get("resultFlag").toString()) && "10".equals(map.get("combinStatus").toString())) {
            showHttpDialog(false);
            ShowView.showDialog("首次登录，不能进行开通和支付！", act);
        }
    }

    /**
     * 获取安全因子后的回调，查询账户列表
     *
     * @param resultObj
     */
    public void preParesendRequestForQueryAllChinaBankAccount(Object resultObj) {
        // Queries the account list for the account type in ConstantGloble.cardType; the list
        // becomes the data for the first opening page.
        Map<String, Object> data2 = new HashMap<String, Object>();
        data2.put("accountType", ConstantGloble.cardType);
        sendRequestForQueryAllChinaBankAccount(data2);
    }

    private void sendRequestForQueryAllChinaBankAccount(Object data) {
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setMethod("PsnCommonQueryAllChinaBankAccount");
        body1.setParams((Map<String, Object>) data);

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(false, BASE_HTTP_URL, "post", re,
                "sendRequestForQueryAllChinaBankAccountCallback",
                "requestErrorCallback");
    }

    public void sendRequestForQueryAllChinaBankAccountCallback(Object resultObj) {
        BiiResponse res = (BiiResponse) resultObj;
        List<BiiResponseBody> resBodys = res.getResponse();
        BiiResponseBody resBody = resBodys.get(0);
        // The list is kept in a field and then passed to page one through
        // beforeStepToOpenAndPay02.
        mQueryAllChinaBankAccount = resBody.getResult();
        beforeStepToOpenAndPay02();
    }


    /**
     * 前往开通页面
     */
    private void beforeStepToOpenAndPay02() {
        // The sub-state is set first so that openNetpay builds page one from the account list.
        OPEN_NETPAY_SON = OPEN_NETPAY01;
        loadView(OPEN_NETPAY, mQueryAllChinaBankAccount);

    }

    /**
     * 查询商家的订单信息
     *
     * @param data
     */
    private void httpSendEpayRecvOrder(Object data) {
        // Sends the merchant data as params. This request alone goes to BASE_HTTP_URL_PROTAL, not
        // BASE_HTTP_URL.
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setMethod(EPAYRECVORDER);
        body1.setParams((Map<String, Object>) data);

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(true, BASE_HTTP_URL_PROTAL, "post", re,
                "httpSendEpayRecvOrderCallback", "requestErrorCallback");
    }

    /**
     * 查询商家订单信息回调
     *
     * @param resultObj
     */
    public void httpSendEpayRecvOrderCallback(Object resultObj) {
        BiiResponse res = (BiiResponse) resultObj;
        BiiResponseBody resBody = (BiiResponseBody) res.getResponse().get(0);
        Object result = (Object) resBody.getResult();

        // Stores the order in DataCenter, because httpSendQueryOrderRemarkListCallback reads it
        // back to start the pre-login.
        DataCenter.getInstance().setmEpayRecvOrder(result);

        httpSendQueryOrderRemarkList(null);

    }

    /**
     * 调用
     *
     * @param data
     */
    private void httpSendEpayOrderPreLogin(Object data) {
        // Pre-login with the stored merchant order; its result lists the supported pay catalogs.
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setMethod(EPAYORDERPRELOGIN);
        body1.setParams((Map<String, Object>) data);

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(false, BASE_HTTP_URL, "post", re,
                "httpSendEpayOrderPreLoginCallback", "requestErrorCallback");
    }

    /**
     * 回调
     *
     * @param resultObj
     */
    public void httpSendEpayOrderPreLoginCallback(Object resultObj) {
        BiiResponse res = (BiiResponse) resultObj;
        List<BiiResponseBody> resBodys = res.getResponse();
        BiiResponseBody resBody = resBodys.get(0);
        Object result = resBody.getResult();

        // 保存各种方式支付的配置
        String typ = (String) ((Map<String, Object>) result).get(ARRAYPAYCATALOG);
        // The result must contain ArrayPayCatalog, or split runs on null and throws. For example,
        // "1,2" splits into two parts.
        String[] typs = typ.split(",");

        // Each pass stores the same whole result, so "1,2" stores it twice; any non-null string
        // gives at least one pass.
        for (String s : typs) {
            DataCenter.getInstance().setmEpayOrderPreLogin(result);
            mEpayOrderPreLogin = result;
        }

        // End of the normal payType "0" chain: the merchant first page is shown.
        loadView(BUSSINESS_LOGIN_FIRST, null);
    }

    @Override
    public void responseUIChange(View v) {

    }


    /**
     * Callback name and argument held between the random-key request and its reply. A second
     * request before the reply replaces them.
     */
    private String randomKeyCallback = null;
    private Object randomKeyData = null;

    /**
     * 获取登录前随机数，完成后通过反射调用callback方法。
     *
     * @param callback
     * @param data
     */
    protected void sendRequesttForUernameLoginRandomKey(String callback,
                                                        Object data) {
        this.randomKeyCallback = callback;
        this.randomKeyData = data;
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setConversationId(DataCenter.getInstance().getmConversationID());
        // Appending "" turns the method name into a plain string for the request body.
        body1.setMethod(USER_NAME_LOGIN_METHOR_LOGIN_RANDOM_KEY + "");
        body1.setParams(null);

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(false, BASE_HTTP_URL, "post", re,
                "sendRequesttForUernameLoginRandomKeyCallback",
                "requestErrorCallback");
    }

    // 保存随机数的回调。
    @Override
    public void sendRequesttForUernameLoginRandomKeyCallback(Object resultObj) {
        // The key is saved in the field and in DataCenter before the reflective call, so the named
        // callback can already use it.
        BiiResponse res = (BiiResponse) resultObj;
        List<BiiResponseBody> resBodys = res.getResponse();
        BiiResponseBody resBody = resBodys.get(0);
        randomKey = (String) resBody.getResult();
        DataCenter.getInstance().setmRandomKey(randomKey);
        try {
            // getMethod finds only public methods that take a single Object. A wrong name or an
            // exception is printed and swallowed, and the chain stops there.
            Method callbackMethod = getClass().getMethod(this.randomKeyCallback, Object.class);
            callbackMethod.invoke(this, randomKeyData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 快捷支付标准登陆
    private void httpSendCpayOrderLogin(Map<String, Object> m) {

        // Quick pay login with the caller's map as params and no conversation id; its callback
        // sets one from the result.
        BiiHeader header = new BiiHeader();
        BiiRequest request = new BiiRequest();
        request.setHeader(header);
        // 组装报文
        BiiRequestBody body1 = new BiiRequestBody();
        body1.setMethod(CPAYORDERLOGIN);
        body1.setParams(m);

        List<BiiRequestBody> lists = new ArrayList<BiiRequestBody>();
        lists.add(body1);

        request.setRequest(lists);

        requestData(BASE_HTTP_URL, "post", request,
                "httpSendCpayOrderLoginCallback", "requestErrorCallback");
    }

    /**
     * <p>标题： httpSendCpayOrderLoginCallback
     *
     * @param resultObj 说明：快捷支付登录回调
     */
    public void httpSendCpayOrderLoginCallback(Object resultObj) {

        BiiResponse response = (BiiResponse) resultObj;
        List<BiiResponseBody> lists = response.getResponse();
        BiiResponseBody responseBody = lists.get(0);
        Object result = responseBody.getResult();
        // The conversation id and the saved result are set before resultFlag is checked, so both
        // are kept in every branch.
        setConversationID(result);// 设置会话id

        DataCenter.getInstance().setmCpayOrderLogin(result);// 保存
        String resultFlag = (String) ((Map<String, Object>) result)
                .get("resultFlag");

        BusinessClientActivity.getInstance().setQuitButtonShow(0);
        // resultFlag must be present, or equals throws. "0" opens the quick pay home, "1" forwards
        // HTTP_BUSINESS_QUICKPAY_LOGIN to the quick pay controller, and any other value shows an
        // error dialog.
        if (resultFlag.equals("0")) {
            // 进入快捷支付首页
            BusinessQuickpayControler.getInstance().loadView(0, null);
        } else if (resultFlag.equals("1")) {
            BusinessQuickpayControler.getInstance().responseOnclick(HTTP_BUSINESS_QUICKPAY_LOGIN, null);
        } else {
            ShowView.showDialog("服务器返回标识resultFlag有误",
                    BusinessClientActivity.getInstance());
        }
    }

    // 查询订单备注列表
    private void httpSendQueryOrderRemarkList(Object data) {
        // Fetches the order remark list between storing the merchant order and running the
        // pre-login.
        BiiHeader head = new BiiHeader();

        BiiRequest re = new BiiRequest();
        re.setHeader(head);

        BiiRequestBody body1 = new BiiRequestBody();
        body1.setMethod(QUERYORDERREMARKLIST);
        body1.setParams(null);

        List<BiiRequestBody> bodyList = new ArrayList<BiiRequestBody>();
        bodyList.add(body1);

        re.setRequest(bodyList);

        requestData(false, BASE_HTTP_URL, "post", re,
                "httpSendQueryOrderRemarkListCallBack", "requestErrorCallback");

    }

    public void httpSendQueryOrderRemarkListCallBack(Object resultObj) {
        BiiResponse res = (BiiResponse) resultObj;
        BiiResponseBody resBody = (BiiResponseBody) res.getResponse().get(0);
        Object result = (Object) resBody.getResult();
        LogGloble.d(TAG, "result=" + result);
        // The "List" entry must be a JSONArray. Each element is reduced to a new map that holds
        // only remarkId and remark.
        List listtemp = (JSONArray) ((Map<String, Object>) result).get("List");
        List list = new ArrayList<String>();
        for (int i = 0; i < listtemp.size(); i++) {
            LogGloble.d("BusinessLoginControl", "list i=" + listtemp.get(i));
            Map temp = (Map) listtemp.get(i);
            Map map = new HashMap<String, Object>();
            map.put("remarkId", temp.get("remarkId"));
            map.put("remark", temp.get("remark"));
            list.add(map);
        }
        LogGloble.d("BusinessLoginControl", "list i=" + list);
        DataCenter.getInstance().setmQueryOrderRemarkList(list);

        // 用之前保存的商家订单信息发起预登录
        Object data = DataCenter.getInstance().getmEpayRecvOrder();
        httpSendEpayOrderPreLogin(data);
    }

    /**
     * <p>标题： getRequestImg
     *
     * @param urlPath 说明：获取图片验证码
     */
    public void getRequestImg(final String urlPath) {
        // The image request runs on a new thread so that network I/O stays off the Android UI
        // thread. Exceptions are printed and no image is set.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The image path is joined to BASE_HTTP_URL_IMG and then passed through
                    // ELEHttpManager.toServer before the URL is built.
                    final URL url = new URL(ELEHttpManager.toServer(BASE_HTTP_URL_IMG + urlPath));
                    HttpURLConnection urlCon = (HttpURLConnection) url
                            .openConnection();
                    urlCon.setRequestMethod("GET");
                    String MULTIPART_FORM_DATA = "multipart/form-data";
                    urlCon.setRequestProperty("Accept-Encoding", "default");
                    urlCon.setRequestProperty("Accept-Language", "zh-cn,zh;q=0.5");
                    urlCon.setRequestProperty("CONNECT", "Keep-Alive");
                    urlCon.setRequestProperty("Accept-Charset", "utf-8");
                    urlCon.setRequestProperty("Accept", "*/*");
                    urlCon.setRequestProperty("Content-Type", MULTIPART_FORM_DATA);
                    urlCon.setRequestProperty("Login-Type", "user");
                    urlCon.setRequestProperty("User-Agent",
                            "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
                    // Both timeouts are in milliseconds: 500000 ms is 500 seconds.
                    urlCon.setReadTimeout(500000);
                    urlCon.setConnectTimeout(500000);
                    urlCon.setDoOutput(true);
                    urlCon.setDoInput(true);
                    urlCon.setUseCaches(false);
                    // The stored cookie header is sent only when one exists, so the image request
                    // belongs to the same session as the login requests.
                    if (!isCookieEmpty()) {
                        urlCon.setRequestProperty("Cookie", getCookieHeader());
                    }
                    final Drawable d = readImage(urlCon);
                    // The drawable is passed to the view through runOnUiThread, because Android
                    // views may only be changed on the UI thread.
                    act.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            BusinessOnlineFirst.getInstance().setImg(d);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}
