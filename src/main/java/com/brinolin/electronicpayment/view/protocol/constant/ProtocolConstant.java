/*
 * Collects int codes and String constants for the protocol screens. The adapters pass
 * SIGN_BUSINESS_DETAIL_INFO and PROTOCOL_ADAPTER as the first argument of
 * ProtocolControler.getData, together with an agreement id.
 */
package com.brinolin.electronicpayment.view.protocol.constant;

/**
 * 电子支付常量类
 */
public class ProtocolConstant {

	/**
	 * Some codes share a value across groups, for example 2 for SIGN_FIRST_BACK and
	 * CARD_LOGIN_SECOND, and 10 for PROTOCOL_LOGIN_PRE and PAGEITEMNUM. A code can be told apart
	 * only from the constants it is actually compared against.
	 */
	public static final int HTTP_IMG = 4;
	public static final int GET_PHONE_CODE = 5;
	public static final int GET_PHONE_CODE_SUM = 15;

	public static final int SIGN_FIRST_BACK = 2;
	public static final int SIGN_FIRST_NEXT = 3;
	public static final int SIGN_BUSINESS_INFO = 6;

	/** 签约业务查看详情 */
	public static final int SIGN_BUSINESS_DETAIL_INFO = 7;

	public static final int PAGEITEMNUM = 10;
	public static final String SENDSMSTYPE = "sendSMSType";
	public static final String EPAYSMSMSGGETANDSEND = "EPaySmsMsgGetAndSend";
	public static final String EPAYTRANSTYPE = "epayTransType";
	public static final String ACCTNO = "acctNo";
	public static final String PAGESIZE = "pageSize";
	public static final String CURRENTINDEX = "currentIndex";
	public static final String SMC = "Smc";
	public static final String RELATIONQUERY = "RELATIONQUERY";
	public static final String TRANSQUERY = "TRANSQUERY";
	public static final String APAY = "APay";

	/**
	 * PROTOCOLQUERY (24) is a separate value from PROTOCOL_QUERY (8). The login modes below use 0
	 * to 2, which overlaps SIGN_FIRST_BACK (2).
	 */
	public static final int PROTOCOLQUERY = 24;
	/** 绑定多功能卡进行手机绑定 */
	public static final int CARD_LOGIN = 1;
	/** 绑定借记卡进行手机绑定 */
	public static final int CARD_LOGIN_SECOND = 2;
	/** 已注册手机号进行绑定 */
	public static final int PHONE_LOGIN = 0;
	/** 绑定多功能卡 */
	public static final int PROTOCOL_CARDLOGIN = 29;
	public static final int PROTOCOL_PHONE_LOGIN = 30;
	/** 验证手机号之前的登陆 */
	public static final int PROTOCOL_LOGIN_PRE = 10;
	public static final int PROTOCOL_UNSIGN = 16;
	public static final int PROTOCOL_MODIFY_SUM = 11;
	public static final int PROTOCOL_MODIFY_SUM_FIRST = 12;
	public static final int PROTOCOL_MODIFY_SUM_SECOND = 13;
	public static final int PROTOCOL_MODIFY_SUM_THIRD = 14;
	/** 签约业务查询 */
	public static final int PROTOCOL_QUERY = 8;
	/** 签约业务查询进入的第二选项界面 */
	public static final int PROTOCOL_QUERY_DETAIL = 9;
	/** 卡输入 */
	public static final int PROTOCOL_SIGN_FIRST = 17;
	/** 开通业务列表 */
	public static final int PROTOCOL_SIGN_BUSINESS = 21;
	/** 协议签名 */
	public static final int PROTOCOL_SIGN = 23;
	/** 业务签约详情 */
	public static final int PROTOCOL_SIGN_SECOND = 18;
	/** 业务签约输入交易密码 */
	public static final int PROTOCOL_SIGN_THIRD = 19;
	/** 业务签约输入短信验证码 */
	public static final int PROTOCOL_SIGN_FOURTH = 20;
	/** 业务解约输入交易密码 */
	public static final int PROTOCOL_UNSIGN_CONFIRM = 21;
	/**
	 * PROTOCOL_SIGN_BUSINESS and PROTOCOL_UNSIGN_CONFIRM are both 21, and PROTOCOL_TXT and
	 * MYPROTOCOL are both 22. A switch on these values can therefore hold only one case label for
	 * each pair.
	 */
	public static final int PROTOCOL_TXT = 22;
	public static final int MYPROTOCOL = 22;
	public static final int PROTOCOL_ADAPTER = 25;
	public static final int PROTOCOL_LOGINTYPE_CHOOSE = 28;
	/** 交易密码重置 */
	public static final int PROTOCOL_MODIFY_PWD = 26;
	/** 交易密码重置成功 */
	public static final int PROTOCOL_PWD_SUCCESS = 27;
	/** 退出 */
	public static final int QUIT = -2;
	/** 未登陆 */
	public static final int UN_LOGIN = -1;
	
}
