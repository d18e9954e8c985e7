/*
 * Holds the client's temporary session and payment data in one lazily created shared instance,
 * reached through getInstance. Most values are untyped Objects or raw Maps that setters store by
 * reference and getters hand back unchanged. Two setters also unpack the map they receive into
 * scalar fields: setmEpayOrderPreLogin fills the installment count, PlanPayFlag and order amount,
 * and setAmorization_info fills the status flag, fee and refund amounts. isAmorization and
 * isFenQiOrder then read those derived fields, so the matching setters must run first.
 * isPluginStart re-registers the stored cookie with BaseControler whenever the flag is true.
 */
package com.brinolin.electronicpayment.dataCenter;

import android.app.Activity;

import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.globle.LogGloble;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据中心。存放在手机客户端的一些临时数据。
 */
public class DataCenter {
    /**
     * The single shared instance; it stays null until the first getInstance call creates it.
     */
    private static DataCenter mSelf = null;
    /**
     * The name starts with an uppercase letter, unlike most fields; it is written only through
     * setQueryEpayQuotaOpened.
     */
    private Object QueryEpayQuotaOpened;
    /** 控制单笔限额的对象 */
    private Object mLimitPrivate;
    /** 缴费中转登陆 */
    private Object mPhoneLogin;
    private Object mCpayOrderLogin;
    // 是否是手机预登陆预先第一次提交
    private Object mCpayFirstOrderSubmit;
    // 登陆系统日期
    private String systemDate;
    private Object mCpayOrderSubmit;
    /** 注销对象 */
    private Object mBpayOrderLogin;

    private Object mEpayRecvOrder;

    /**
     * Raw map stored by reference, so later changes the caller makes to the same map are visible
     * through getLoginInfo.
     */
    private Map loginInfo;
    /** 所有卡片 */
    private Object allCards;
    /** 是否已经开通了缴费服务的标志 */
    private Object bewsPay;
    /** 标志 */
    private Object resultFlag;

    /**
     * Separate from allCards above: getmAllCards and getAllCards read different fields, and
     * setting one leaves the other unchanged.
     */
    private Object mAllCards = null;

    /**
     * Returns null until setQueryAllChinaBankAccount has been called.
     */
    public Object getQueryAllChinaBankAccount() {
        return queryAllChinaBankAccount;
    }

    /** 设置在线签约后账户 */
    private Object queryAllChinaBankAccount = null;

    public void setQueryAllChinaBankAccount(Object queryAllChinaBankAccount) {
        this.queryAllChinaBankAccount = queryAllChinaBankAccount;
    };

    /** 是否处于在线登陆 **/
    private boolean onlineLogin = false;

    /** 登录预处理对象 **/
    private Object mEpayOrderPreLogin = null;
    /** 登录随机因子 **/
    private String mRandomKey = null;

    public Object getBewsPay() {
        return bewsPay;
    }

    public void setBewsPay(Object bewsPay) {
        this.bewsPay = bewsPay;
    }

    public Object getResultFlag() {
        return resultFlag;
    }

    public void setResultFlag(Object resultFlag) {
        this.resultFlag = resultFlag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** 网银的token */
    private String token = null;

    /** 客户登录方式等于2 || 3 时存储 **/
    private String securityFactor = null;
    /** 客户登录方式等于2 || 3 时存储 **/
    private String mConversationID = null;
    /** 是否会话过期(false 已经过期 ture 未过期) **/
    private boolean isPluginStart = false;
    /** 网银登录成功后的token用于登出 */
    private String tokenAfterLogin = null;

    /**
     * Untyped value that only getCombinList and setCombinList touch.
     */
    private Object combinList = null;

    /**
     * Returns -1 until setProLogin is called; after that it returns whatever value was last
     * stored.
     */
    public int getProLogin() {
        return proLogin;
    }

    /**
     * Each change is written to the debug log with the tag "TAG", so login-state transitions can
     * be followed there.
     */
    public void setProLogin(int proLogin) {
        this.proLogin = proLogin;
        LogGloble.d("TAG", "login state is set " + proLogin);
    }

    /* 登录标志 --1--未登陆 --2--登陆 */
    private int proLogin = -1;
    public Object getmAllCards() {
        return mAllCards;
    }

    public void setmAllCards(Object mAllCards) {
        this.mAllCards = mAllCards;
    }




    /* 用户自我开通协议编号(首次设置) */
    private String mAcctNoForProtocol = null;
    // 鉴权
    private Object mAPayCardVerify = null;

    // 授权
    private Map mApayCardTransQueryListMap = null;


    /**
     * Returns the map last passed to setLoginInfo, or null if none was set.
     */
    public Map getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(Map loginInfo) {
        this.loginInfo = loginInfo;
    }

    /**
     * Plain string kept exactly as the caller supplies it; this class never parses or formats it.
     */
    private String proLogTime = null;

    public Map getProModifyAgreementPayConfirm() {
        return ProModifyAgreementPayConfirm;
    }

    public void setProModifyAgreementPayConfirm(
            Map proModifyAgreementPayConfirm) {
        ProModifyAgreementPayConfirm = proModifyAgreementPayConfirm;
    }

    /**
     * The name starts with an uppercase letter; the setter assigns it directly without this.
     */
    private Map ProModifyAgreementPayConfirm;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    /**
     * Null until setCookie is called; isPluginStart passes this value to BaseControler.addCookie.
     */
    private String cookie = null;

    public boolean getIsAgree() {
        return isAgree;
    }

    public void setIsAgree(boolean isAgree) {
        this.isAgree = isAgree;
    }

    /**
     * Starts false, so getIsAgree reports false until setIsAgree(true) is called.
     */
    private boolean isAgree = false;

    public Map getSecurityFactorMap() {
        return securityFactorMap;
    }

    public void setSecurityFactorMap(Map securityFactorMap) {
        this.securityFactorMap = securityFactorMap;
    }

    private Map securityFactorMap;

    /**
     * Quota data map, held by reference and touched only by its own getter and setter.
     */
    private Map ProQuota;

    public Map getProQuota() {
        return ProQuota;
    }

    public void setProQuota(Map proQuota) {
        ProQuota = proQuota;
    }

    private Map ProSignDetailInfo;

    public Map getProSignDetailInfo() {
        return ProSignDetailInfo;
    }

    public void setProSignDetailInfo(Map proSignDetailInfo) {
        ProSignDetailInfo = proSignDetailInfo;
    }

    public String getProLogTime() {
        return proLogTime;
    }

    public void setProLogTime(String proLogTime) {
        this.proLogTime = proLogTime;
    }

    public Map getmApayCardTransQueryListMap() {
        return mApayCardTransQueryListMap;
    }

    public void setmApayCardTransQueryListMap(
            Map mApayCardTransQueryListMap) {
        this.mApayCardTransQueryListMap = mApayCardTransQueryListMap;
    }

    public Object getmAPayCardVerify() {
        return mAPayCardVerify;
    }

    public void setmAPayCardVerify(Object mAPayCardVerify) {
        this.mAPayCardVerify = mAPayCardVerify;
    }

    public String getmAcctNoForProtocol() {
        return mAcctNoForProtocol;
    }

    public void setmAcctNoForProtocol(String mAcctNoForProtocol) {
        this.mAcctNoForProtocol = mAcctNoForProtocol;
    }

    public Object getCombinList() {
        return combinList;
    }

    public void setCombinList(Object combinList) {
        this.combinList = combinList;
    }

    /**
     * Unlike getPluginStart, this has a side effect: every call made while the flag is true passes
     * the current cookie to BaseControler.addCookie. The cookie passed may still be null if
     * setCookie was never called.
     */
    public boolean isPluginStart() {

        if (isPluginStart) {
            BaseControler.addCookie(cookie);
        }
        return isPluginStart;
    }

    /**
     * Reads the same flag as isPluginStart but never touches the cookie, so it can be called
     * repeatedly without re-adding it.
     */
    public boolean getPluginStart() {
        return isPluginStart;
    }

    public void setPluginStart(boolean isPluginStart) {
        this.isPluginStart = isPluginStart;
    }
    /**
     * Clears only the conversation ID; securityFactor, mRandomKey, token and tokenAfterLogin keep
     * their values.
     */
    public void clearConversation(){
        mConversationID=null;
    }
    public String getTokenAfterLogin() {
        return tokenAfterLogin;
    }

    public void setTokenAfterLogin(String tokenAfterLogin) {
        this.tokenAfterLogin = tokenAfterLogin;
    }

    public String getSecurityFactor() {
        return securityFactor;
    }

    public void setSecurityFactor(String securityFactor) {
        this.securityFactor = securityFactor;
    }

    public String getmRandomKey() {
        return mRandomKey;
    }

    public void setmRandomKey(String mRandomKey) {
        this.mRandomKey = mRandomKey;
    }

    public String getmConversationID() {
        return mConversationID;
    }

    public void setmConversationID(String mConversationID) {
        this.mConversationID = mConversationID;
    }

    public Object getmEpayOrderPreLogin() {
        return mEpayOrderPreLogin;
    }

    public void setmEpayOrderPreLogin(Object mEpayOrderPreLogin) {
        // The argument must be a Map with String values, because the unchecked cast and the get
        // calls depend on it; a null argument throws NullPointerException at map.get before
        // anything is stored. A missing key leaves the matching derived field null. For example,
        // {"PlanNumber":"6","PlanPayFlag":"0","OrderAmount":"1200.00"} sets numberOfPeriods to
        // "6", PlanPayFlag to "0" (so isFenQiOrder returns true) and moneyOfPeriods to "1200.00".
        Map<String, String> map = (Map<String, String>) mEpayOrderPreLogin;
        setNumberOfPeriods(map.get("PlanNumber"));
        PlanPayFlag = map.get("PlanPayFlag");
        setMoneyOfPeriods(map.get("OrderAmount"));
        // The map itself is stored only after its three values have been copied into the fields
        // above.
        this.mEpayOrderPreLogin = mEpayOrderPreLogin;
    }

    public boolean isOnlineLogin() {
        return onlineLogin;
    }

    public void setOnlineLogin(boolean onlineLogin) {
        this.onlineLogin = onlineLogin;
    }

    /**
     * Activity reference supplied through setAct and returned as is by getAct.
     */
    private Activity act;

    public Activity getAct() {
        return act;
    }

    public void setAct(Activity act) {
        this.act = act;
    }

    // 支付返回
    private Object mCPayCardPaymentVerify;

    public Object getmCPayCardPaymentVerify() {
        return mCPayCardPaymentVerify;
    }

    public Object getmBpayOrderLogin() {
        return mBpayOrderLogin;
    }

    public void setmBpayOrderLogin(Object mBpayOrderLogin) {
        this.mBpayOrderLogin = mBpayOrderLogin;
    }

    public void setmCPayCardPaymentVerify(Object mCPayCardPaymentVerify) {
        this.mCPayCardPaymentVerify = mCPayCardPaymentVerify;
    }

    /** 不使用验证码开通的缓存对象 */
    private Object mCPayOpenEdittextCache;

    public Object getmCPayOpenEdittextCache() {
        return mCPayOpenEdittextCache;
    }

    public void setmCPayOpenEdittextCache(Object mCPayOpenEdittextCache) {
        this.mCPayOpenEdittextCache = mCPayOpenEdittextCache;
    }

    /** 网银跨行转账开通或维护前,校验客户是否已签约在线支付(缴费)服务。 */
    private Object mGetOpenOnlineServiceAccount;

    /**
     * @return 网银跨行转账开通或维护前,校验客户是否已签约在线支付(缴费)服务。
     */
    public Object getmGetOpenOnlineServiceAccount() {
        return mGetOpenOnlineServiceAccount;
    }

    public void setmGetOpenOnlineServiceAccount(Object mGetOpenOnlineServiceAccount) {
        this.mGetOpenOnlineServiceAccount = mGetOpenOnlineServiceAccount;
    }

    public Object getQueryEpayQuotaOpened() {
        return QueryEpayQuotaOpened;
    }

    public void setQueryEpayQuotaOpened(Object queryEpayQuotaOpened) {
        QueryEpayQuotaOpened = queryEpayQuotaOpened;
    }

    public Object getmLimitPrivate() {
        return mLimitPrivate;
    }

    public void setmLimitPrivate(Object mLimitPrivate) {
        this.mLimitPrivate = mLimitPrivate;
    }

    public Object getmPhoneLogin() {
        return mPhoneLogin;
    }

    public void setmPhoneLogin(Object mPhoneLogin) {
        this.mPhoneLogin = mPhoneLogin;
    }

    public Object getmCpayOrderLogin() {
        return mCpayOrderLogin;
    }

    public void setmCpayOrderLogin(Object mCpayOrderLogin) {
        this.mCpayOrderLogin = mCpayOrderLogin;
    }

    public Object getmCpayOrderSubmit() {
        return mCpayOrderSubmit;
    }

    public void setmCpayOrderSubmit(Object mCpayOrderSubmit) {
        this.mCpayOrderSubmit = mCpayOrderSubmit;
    }

    public Object getmCpayFirstOrderSubmit() {
        return mCpayFirstOrderSubmit;
    }

    public void setmCpayFirstOrderSubmit(Object mCpayFirstOrderSubmit) {
        this.mCpayFirstOrderSubmit = mCpayFirstOrderSubmit;
    }

    public String getSystemDate() {
        return systemDate;
    }

    public void setSystemDate(String systemDate) {
        this.systemDate = systemDate;
    }

    // 查询虚户交易记录
    private Object mCPayTransQuerySubmit;

    public Object getmCPayTransQuerySubmit() {
        return mCPayTransQuerySubmit;
    }

    public void setmCPayTransQuerySubmit(Object mCPayTransQuerySubmit) {
        this.mCPayTransQuerySubmit = mCPayTransQuerySubmit;
    }

    // 查询虚户明细
    private Object mCPayDetailQuerySubmit;

    public Object getmCPayDetailQuerySubmit() {
        return mCPayDetailQuerySubmit;
    }


    public void setmCPayDetailQuerySubmit(Object mCPayDetailQuerySubmit) {
        this.mCPayDetailQuerySubmit = mCPayDetailQuerySubmit;
    }


    // 开通返回数据
    private Object mOpenOnlineServiceFullPreResult;

    public Object getmOpenOnlineServiceFullPreResult() {
        return mOpenOnlineServiceFullPreResult;
    }
    /**
     * Untyped result object, read and written only through its own getter and setter.
     */
    private Object mPsnEpayQueryPaymentDetail;

    public Object getmPsnEpayQueryPaymentDetail() {
        return mPsnEpayQueryPaymentDetail;
    }


    public void setmPsnEpayQueryPaymentDetail(Object mPsnEpayQueryPaymentDetail) {
        this.mPsnEpayQueryPaymentDetail = mPsnEpayQueryPaymentDetail;
    }

    public void setmOpenOnlineServiceFullPreResult(
            Object mOpenOnlineServiceFullPreResult) {
        this.mOpenOnlineServiceFullPreResult = mOpenOnlineServiceFullPreResult;
    }

    /** 预交易 */
    private Object mPsnEpaySetEpayQuotaPre;

    public Object getmPsnEpaySetEpayQuotaPre() {
        return mPsnEpaySetEpayQuotaPre;
    }

    /** 预交易开通缴费 */
    public Object getmPsnEpaySetOnlinePaymentAccountPre() {
        return mPsnEpaySetOnlinePaymentAccountPre;
    }

    public void setmPsnEpaySetOnlinePaymentAccountPre(
            Object mPsnEpaySetOnlinePaymentAccountPre) {
        this.mPsnEpaySetOnlinePaymentAccountPre = mPsnEpaySetOnlinePaymentAccountPre;
    }


    /** 预交易开通缴费 */
    private Object mPsnEpaySetOnlinePaymentAccountPre;

    public void setmPsnEpaySetEpayQuotaPre(Object mPsnEpaySetEpayQuotaPre) {
        this.mPsnEpaySetEpayQuotaPre = mPsnEpaySetEpayQuotaPre;
    }

    private Object mPsnEpayQueryOnlinePaymentRecord;

    public Object getmPsnEpayQueryOnlinePaymentRecord() {
        return mPsnEpayQueryOnlinePaymentRecord;
    }

    public void setmPsnEpayQueryOnlinePaymentRecord(
            Object mPsnEpayQueryOnlinePaymentRecord) {
        this.mPsnEpayQueryOnlinePaymentRecord = mPsnEpayQueryOnlinePaymentRecord;
    }

    public Map getMhttp_quickpay_login_verify() {
        return mhttp_quickpay_login_verify;
    }

    public void setMhttp_quickpay_login_verify(Map mhttp_quickpay_login_verify) {
        this.mhttp_quickpay_login_verify = mhttp_quickpay_login_verify;
    }

    /**
     * Raw map stored by reference; the getter and setter keep the field's underscore name.
     */
    private Map mhttp_quickpay_login_verify;

    public Object getAllCards() {
        return allCards;
    }

    public void setAllCards(Object allCards) {
        this.allCards = allCards;
    }

    public Object getmEpayRecvOrder() {
        return mEpayRecvOrder;
    }

    public void setmEpayRecvOrder(Object mEpayRecvOrder) {
        this.mEpayRecvOrder = mEpayRecvOrder;
    }

    /** 暂存订单备注 */
    private List<?> mQueryOrderRemarkList;

    public List<?> getmQueryOrderRemarkList() {
        return mQueryOrderRemarkList;
    }

    public void setmQueryOrderRemarkList(List<?> mQueryOrderRemarkList) {
        this.mQueryOrderRemarkList = mQueryOrderRemarkList;
    }

    /**
     * Stores the given HashMap by reference, so later changes the caller makes show up in
     * getRemarks.
     */
    public void setRemarks(HashMap<String, String> remarks) {
        this.remarks = remarks;
    }

    private HashMap<String, String> remarks;

    public HashMap<String, String> getRemarks() {
        return remarks;
    }

    /**
     * Starts false until setFeaturesPay is called.
     */
    private boolean isFeaturesPay;

    public boolean isFeaturesPay() {
        return isFeaturesPay;
    }

    public void setFeaturesPay(boolean isFeaturesPay) {
        this.isFeaturesPay = isFeaturesPay;
    }

    private Map<String, String> amorization_info;

    public Map<String, String> getAmorization_info() {
        return amorization_info;
    }

    /**
     * Starts as an empty string rather than null, but setAmorization_info overwrites it with null
     * when the map has no "tranStatusFlag" key.
     */
    private String tranStatusFlag = "";
    private String serviceCharge;
    private String firstRefundAmount;
    private String followingRefundAmount;
    /**
     * Not filled by setAmorization_info; it is set only through setMinOrderAmt, and isAmorization
     * needs it to be non-null.
     */
    private String minOrderAmt;

    public void setAmorization_info(Map<String, String> amorization_info) {
        // The map is stored before it is read, so a null argument leaves the field null and then
        // throws NullPointerException on the first get. Each absent key sets its field to null.
        this.amorization_info = amorization_info;
        setTranStatusFlag(amorization_info.get("tranStatusFlag"));
        setServiceCharge(amorization_info.get("serviceCharge"));
        setFirstRefundAmount(amorization_info.get("firstRefundAmount"));
        setFollowingRefundAmount(amorization_info.get("followingRefundAmount"));
    }

    public String getTranStatusFlag() {
        return tranStatusFlag;
    }

    public void setTranStatusFlag(String tranStatusFlag) {
        this.tranStatusFlag = tranStatusFlag;
    }

    public String getMoneyOfPeriods() {
        return moneyOfPeriods;
    }

    public void setMoneyOfPeriods(String moneyOfPeriods) {
        this.moneyOfPeriods = moneyOfPeriods;
    }

    public String getWayOfPeriods() {
        return wayOfPeriods;
    }

    public void setWayOfPeriods(String wayOfPeriods) {
        this.wayOfPeriods = wayOfPeriods;
    }

    public String getNumberOfPeriods() {
        return numberOfPeriods;
    }

    /**
     * numberOfPeriods and moneyOfPeriods are also filled by setmEpayOrderPreLogin; wayOfPeriods is
     * set only by setWayOfPeriods.
     */
    private String moneyOfPeriods;
    private String wayOfPeriods;
    private String numberOfPeriods;

    public void setNumberOfPeriods(String numberOfPeriods) {
        this.numberOfPeriods = numberOfPeriods;
    }

    public String getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(String serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public String getFirstRefundAmount() {
        return firstRefundAmount;
    }

    public void setFirstRefundAmount(String firstRefundAmount) {
        this.firstRefundAmount = firstRefundAmount;
    }

    public String getFollowingRefundAmount() {
        return followingRefundAmount;
    }

    public void setFollowingRefundAmount(String followingRefundAmount) {
        this.followingRefundAmount = followingRefundAmount;
    }

    public String getMinOrderAmt() {
        return minOrderAmt;
    }

    /**
     * Parses both strings as doubles and returns true when the minimum order amount is no greater
     * than the order amount. For example, minOrderAmt "500" and moneyOfPeriods "1200.00" give
     * 500.0 <= 1200.0, which is true; with moneyOfPeriods "300" it returns false. A null value
     * throws NullPointerException and non-numeric text throws NumberFormatException, so
     * setMinOrderAmt and setmEpayOrderPreLogin (or setMoneyOfPeriods) must run first.
     */
    public boolean isAmorization() {
        return Double.parseDouble(getMinOrderAmt()) <= Double
                .parseDouble(getMoneyOfPeriods());
    }

    /**
     * Public fields that callers assign directly. cardPlanPayFlag has no setter; PlanPayFlag is
     * also written by setmEpayOrderPreLogin.
     */
    public String cardPlanPayFlag = "";
    public String PlanPayFlag = "";

    /**
     * Returns true when either flag equals "0", so one "0" is enough. Because "0".equals(...) is
     * used, a null flag counts as not "0" and throws nothing. Examples: PlanPayFlag "1" with
     * cardPlanPayFlag "0" gives true; both left at their empty defaults gives false.
     */
    public boolean isFenQiOrder() {
        boolean isFenQi = false;
        if ("0".equals(PlanPayFlag)) {
            isFenQi = true;
        }
        if ("0".equals(cardPlanPayFlag)) {
            isFenQi = true;
        }
        return isFenQi;
    }

    public void setMinOrderAmt(String minOrderAmt) {
        this.minOrderAmt = minOrderAmt;
    }

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private DataCenter() {

    }

    /**
     * The first call creates the instance, and every later call returns that same object, so all
     * callers share one set of fields.
     */
    public static DataCenter getInstance() {
        if (mSelf == null) {
            mSelf = new DataCenter();
        }
        return mSelf;
    }
}
