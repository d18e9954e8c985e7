/*
 * Holds shared client network settings and code tables: a request timeout, the JSON content type,
 * the base server URL, and nested classes for status codes, protocol type codes, full request URLs
 * and pay channel codes. Every ProtocolName URL appends a .do endpoint to SERVER_URL, so changing
 * the base moves them all. ProtocolType codes run from 0 to 29 with no gaps, and each has a
 * ProtocolName URL with the same stem, but nothing in code links the two tables. PayWay holds
 * channel codes as two-digit strings from 01 to 03.
 */
package com.sybelia.bews.base.constan;

public class BewsConstans {
    /**
     * In milliseconds: 60 * 1000 = 60000, one minute.
     */
    public static final int TIMEOUT = 60 * 1000;
    /**
     * Declares JSON bodies encoded as UTF-8.
     */
    public static final String CONTENT_TYPE = "application/json;charset=utf-8";
    /**
     * Ends with a slash, so each endpoint name is appended with no separator; LOGIN, for example,
     * is this base followed by Login.do.
     */
    public static final String SERVER_URL = "https://192.168.1.2:8404/bews-bps/";
    /**
     * 状态吗
     */
    public final class StatusCode {
        /**
         * Success is 0 and the errors are 1, 2 and 2001, so a nonzero check alone cannot tell a
         * verify or system error from a missing login.
         */
        public final static int STATUS_NORMAL = 0;
        public final static int ERROR_VERIFY = 1;
        public final static int ERROR_SYSTERM = 2;
        public final static int NO_LOGIN = 2001;
    }


    /**
     * 协议类型码
     */
    public final class ProtocolType {

        /**
         * Each code is a distinct int, so a single int is enough to tell one request type from
         * another.
         */
        public final static int LOGIN_DO = 0;
        public final static int VERSION_DO = 1;
        public final static int REGISTERGETPERMATION_DO = 2;
        public final static int GETMOBILECODE_DO = 3;
        public final static int REGISTERMOBILECODEVERIFY_DO = 4;
        public final static int QueryAccountInfo_DO = 5;
        public final static int LOGOUT_DO = 6;
        public final static int QUERY_INCOME_AND_EXPENSES_DO = 7;
        public final static int QUERYBILLS_DO = 8;
        public final static int RECHARGE_DO = 9;
        // 验证原安全问题答案
        public final static int MODIFY_SAFETY_QUESTION_VERIFY_DO = 10;
        public final static int MODIFY_SAFETY_QUESTION_RESULT_DO = 11;

        public final static int QUERY_BILL_DETAILS_DO = 12;
        public final static int NICKNAME_VERIFY_DO = 13;
        public final static int QUERY_ALL_QUESTIONS_DO = 14;
        public final static int RESET_PAY_PASSWORD_VERIFY_DO = 15;
        public final static int RESET_PAY_PASSWORD_RESULT_DO = 16;
        public final static int MODIFY_PAY_PASSWORD_DO = 17;
        public final static int PAY_VERIFY_DO = 18;
        public final static int PAY_PASSWORD_VERIFY_DO = 19;
        public static final int QUERY_BALANCE_DO = 20;
        public static final int REGISTER_COMPLETE_INFO_DO = 21;
        public static final int TRANSFER_VERIFY_DO = 22;
        public static final int TRANSFER_CONFIRM_DO = 23;
        public static final int RESET_PAY_PSD_GET_PERMATION_DO = 24;
        public static final int PAY_CONFIRM_DO = 25;
        public static final int ORDER_VERIFY_DO = 26;
        /**
         * Constant names may be spelled differently from the endpoint: QUEY_CONSUMER_REMARKS pairs
         * with the QueryConsumerRemarks.do URL below.
         */
        public final static int GET_SYSTEM_TIME_DO = 27;
        public final static int QUEY_CONSUMER_REMARKS_DO=28;
        public final static int BOC_PAY_NOTIFY_DO=29;


    }

    /**
     * 协议地址
     */
    public final class ProtocolName {
        /**
         * Each entry is a constant expression built from string constants, so the compiler folds
         * it and inlines the full URL into any code that reads it; a change to SERVER_URL takes
         * effect there only after that code is recompiled.
         */
        public final static String LOGIN = SERVER_URL + "Login.do";
        public final static String LOGOUT = SERVER_URL + "Logout.do";
        public final static String VERSION = SERVER_URL + "LatestVersion.do";
        public final static String QueryAccountInfo = SERVER_URL + "QueryAccountInfo.do";
        public final static String REGISTERGETPERMATION = SERVER_URL + "RegisterGetPermation.do";
        public final static String GETMOBILECODE = SERVER_URL + "GetMobileCode.do";
        public final static String REGISTERMOBILECODEVERIFY = SERVER_URL + "RegisterMobileCodeVerify.do";
        /**
         * The only URL here without a ProtocolType code of matching name.
         */
        public final static String IMAGE_CODE = SERVER_URL + "ImageCode.do";
        public final static String ORDER_VERIFY = SERVER_URL + "OrderVerify.do";
        public final static String PAY_CONFIRM = SERVER_URL + "PayConfirm.do";
        public final static String TRANSFER_CONFIRM = SERVER_URL + "TransferConfirm.do";
        public final static String TRANSFER_VERIFY = SERVER_URL + "TransferVerify.do";
        public final static String REGISTER_COMPLETE_INFO = SERVER_URL + "RegisterCompleteInfo.do";
        public final static String QUERY_BALANCE = SERVER_URL + "QueryBalance.do";
        public final static String PAY_PASSWORD_VERIFY = SERVER_URL + "PayPasswordVerify.do";
        public final static String PAY_VERIFY = SERVER_URL + "PayVerify.do";
        public final static String MODIFY_PAY_PASSWORD = SERVER_URL + "ModifyPayPassword.do";
        public final static String RESET_PAY_PASSWORD_RESULT = SERVER_URL + "ResetPayPasswordResult.do";
        public final static String RESET_PAY_PASSWORD_VERIFY = SERVER_URL + "ResetPayPasswordVerify.do";
        public final static String QUERY_ALL_QUESTIONS = SERVER_URL + "QueryAllQuestions.do";
        public final static String NICKNAME_VERIFY = SERVER_URL + "NicknameVerify.do";
        public final static String QUERY_BILL_DETAILS = SERVER_URL + "QueryBillDetails.do";
        public final static String MODIFY_SAFETY_QUESTION_VERIFY = SERVER_URL + "ModifySafetyQuestionVerify.do";
        public final static String MODIFY_SAFETY_QUESTION_RESULT = SERVER_URL + "ModifySafetyQuestionResult.do";
        public final static String RECHARGE = SERVER_URL + "Recharge.do";
        public final static String QUERYBILLS = SERVER_URL + "QueryBills.do";
        public final static String QUERY_INCOME_AND_EXPENSES = SERVER_URL + "QueryIncomeAndExpenses.do";
        public final static String RESET_PAY_PSD_GET_PERMATION = SERVER_URL + "ResetPayPsdGetPermation.do";
        public final static String GET_SYSTEM_TIME = SERVER_URL + "GetSystemTime.do";
        public final static String QUEY_CONSUMER_REMARKS =SERVER_URL +"QueryConsumerRemarks.do";
        public final static String BOC_PAY_NOTIFY =SERVER_URL +"BocPayNotify.do";

    }

    /**
     * 支付的方式
     */
    public final class PayWay {
        //百富支付
        public final static String  PAY_BEWS = "01";
        //银行电子渠道
        public final static String  PAY_CHINABANK = "02";
        //联动优势银行渠道
        public final static String  PAY_UNICOMBANK ="03";

    }

}
