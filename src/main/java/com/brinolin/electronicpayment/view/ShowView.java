/*
 * Gives screen classes one abstract base for turning backend codes into Chinese display labels,
 * masking card and phone numbers, formatting amounts and timestamps, and showing dialogs through
 * CustomDialog. It also keeps a per-instance stack of views in mFramViews. manageViews pushes onto
 * or resets that stack, and getLastView pops it when the user goes back. The setXxxRules methods
 * set length, pattern and output type on a SipBox, and setPassworldValues later reads that box's
 * encrypted value into a request map. Subclasses supply the page content through loadView.
 */
package com.brinolin.electronicpayment.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cfca.mobile.sip.SipBox;
import cfca.mobile.sip.SipResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolin.electronicpayment.R;
import com.brinolin.electronicpayment.controler.BaseControler;
import com.brinolin.electronicpayment.controler.ControlerObserver;
import com.brinolin.electronicpayment.dataCenter.DataCenter;
import com.brinolin.electronicpayment.globle.LogGloble;
import com.brinolin.electronicpayment.globle.TimeCount;
import com.brinolin.electronicpayment.regex.RegexpBean;
import com.brinolin.electronicpayment.regex.RegexpUtils;
import com.brinolin.electronicpayment.widget.CustomDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取视图
 */
public abstract class ShowView {
	public static final int DIALOG_CLOSE_EXIT = 1111;
	public static final int DIALOG_CLOSE = 403;
	private static final String TAG = ShowView.class.getSimpleName();
	/** 银行卡密码 */
	private final String mRegularExpressionCard = "^\\d{6}$";
	/** 动态口令 */
	private final String mRegularExpressionOtp = "^\\d{6}$";
	/** CVV2 */
	private final String mRegularExpressionCVV2 = "^\\d{3}$";
	/** controler的观察者接口类 */
	protected ControlerObserver mOb = null;
	/** 每个activity的视图 */
	protected View m_View = null;
	/** 视图栈 */
	protected ArrayList<View> mFramViews = null;
	/** manageViews 的操作标识 */
	public static final int MANAGE_VIEW_CLEAR_SELF = 700;
	public static final int MANAGE_VIEW_SAVE = 701;
	public static final int MANAGE_VIEW_CLEAR_ALL = 702;
	public static final int MANAGE_VIEW_CLEAR_OTERS = 703;

	/**
	 * 加载新视图页面
	 * 
	 * @param act
	 * @param xml
	 * @return
	 */
	public View getViewFormXML(Activity act, int xml) {
		// Inflating with a null root means the layout's own root layout_ attributes are not
		// applied, so explicit params are set below.
		LayoutInflater inflater = LayoutInflater.from(act);
		View contView = inflater.inflate(xml, null);
		// MATCH_PARENT in both directions makes the inflated page fill whatever container it is
		// later added to.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contView.setLayoutParams(layoutParams);
		return contView;
	}

	/**
	 * 判断月份是否正确
	 * 
	 * @param month
	 * 
	 * @return
	 */
	public boolean takeMonth(String month) {
		// Leading zeros are accepted, so "07" parses to 7 and passes, while "0" and "13" fail.
		int monthBig = 12;
		// Only 1 to 12 returns true, and a non-numeric string throws
		// NumberFormatException.
		int monthInt = Integer.parseInt(month);
		return monthInt >= 1 && monthBig >= monthInt;
	}

	/**
	 * 获取卡活期、定期类型
	 * 
	 * @param type
	 * 
	 * @return
	 */
	public String getCardName(String type) {
		String useracttypename = null;
		// The trim is used only for this check, so a numeric code with surrounding spaces such as
		// " 4" still reaches Integer.valueOf and throws NumberFormatException, as does any other
		// non-numeric text.
		if (type == null || "null".equalsIgnoreCase(type.trim())) {
			return null;
		}

		switch (Integer.valueOf(type)) {
		case 1:
			useracttypename = "对公虚拟账户";
			break;
		case 2:
			useracttypename = "对公定期";
			break;
		case 3:
			useracttypename = "对公通知存款";
			break;
		case 4:
			useracttypename = "对私账户";
			break;
		case 5:
			useracttypename = "现金管理虚拟账户";
			break;
		case 6:
			useracttypename = "托管账户";
			break;
		case 7:
			useracttypename = "虚拟子账户自定义账号";
			break;
		case 101:
			useracttypename = "普通活期";
			break;
		case 103:
			useracttypename = "中银系列信用卡";
			break;
		case 104:
			useracttypename = "长城人民币信用卡";
			break;
		case 106:
			useracttypename = "长城人民币信用卡(分行)";
			break;
		case 107:
			useracttypename = "单外币信用卡";
			break;
		case 108:
			useracttypename = "贷记虚拟卡";
			break;
		case 109:
			useracttypename = "准贷记虚拟卡";
			break;
		case 119:
			useracttypename = "长城电子借记卡";
			break;
		case 140:
			useracttypename = "存本取息";
			break;
		case 150:
			useracttypename = "零存整取";
			break;
		case 152:
			useracttypename = "教育储蓄";
			break;
		case 170:
			useracttypename = "定期一本通";
			break;
		case 188:
			useracttypename = "活期一本通";
			break;
		case 190:
			useracttypename = "网上专属理财账户";
			break;
		case 201:
			useracttypename = "活期";
			break;
		case 202:
			useracttypename = "定期";
			break;
		case 203:
			useracttypename = "支票";
			break;
		case 204:
			useracttypename = "贷款";
			break;
		case 205:
			useracttypename = "保证金";
			break;
		case 206:
			useracttypename = "二十四小时通知账户";
			break;
		case 207:
			useracttypename = "现金管理账户";
			break;
		case 208:
			useracttypename = "7天通知账户";
			break;
		case 209:
			useracttypename = "30天通知账户";
			break;
		case 300:
			useracttypename = "电子现金账户";
			break;
		case 0:
			useracttypename = "对公账户";
			break;
		case -1:
			useracttypename = "他行";
			break;
		case -2:
			useracttypename = "全部";
			break;
		// An unlisted numeric code is echoed back unchanged, so "999" displays as "999" rather
		// than as null.
		default:
			useracttypename = type;
			break;
		}

		return useracttypename;
	}
	/**
	 * 此方法的作用是用于判断卡类型
	 * 
	 * @param useracttypename
	 *            1中行借记卡 2中行信用卡 4中行中银卡 103中银信用卡 104长城人民币信用卡 107单外币信用卡 108贷记虚拟卡 109准贷记虚拟卡 119长城电子借记卡
	 * @return
	 */
	public String getProCardName(String useracttypename) {
		String caroName = null;
		if (useracttypename == null
				|| "null".equalsIgnoreCase(useracttypename.trim())) {
			// Unlike getCardName, a missing type yields the four-letter text "null", not a null
			// reference, so callers can display it directly.
			return "null";
		}
		switch (Integer.valueOf(useracttypename)) {

		case 1:
			caroName = "中行借记卡";
			break;
		case 2:
			caroName = "中行信用卡";
			break;
		case 4:
			caroName = "中行中银卡";
			break;
		case 103:
			caroName = "中银信用卡";
			break;
		case 104:
			caroName = "长城人民币信用卡";
			break;
		case 107:
			caroName = "单外币信用卡";
			break;
		case 108:
			caroName = "贷记虚拟卡";
			break;
		case 109:
			caroName = "准贷记虚拟卡";
			break;
		case 119:
			caroName = "长城电子借记卡";
			break;

		// Codes outside the nine listed ones, including several that getCardName knows such as
		// 101, fall through and return null.
		default:
			break;

		}
		return caroName;
	}

	/**
	 * 转换通道码
	 * 
	 * @param termType
	 * @return
	 */
	public String getChnl(String termType) {
		// Comparing from the literal side means a null termType returns "" instead of throwing,
		// and the same holds for the other string-matching converters below.
		if ("1".equals(termType)) {
			return "网上银行";
		} else if ("2".equals(termType)) {
			return "手机银行";
		} else if ("4".equals(termType)) {
			return "家居";
		}
		return "";
	}

	/**
	 * 转换交易中状态
	 * 
	 * @param tranStatus
	 * @return
	 */
	public String getTranStatus(String tranStatus) {
		// Codes outside 0 to 4 and null both give "", so an unknown status shows as blank text.
		if ("0".equals(tranStatus)) {
			return "未处理";
		} else if ("1".equals(tranStatus)) {
			return "成功";
		} else if ("2".equals(tranStatus)) {
			return "失败";
		} else if ("3".equals(tranStatus)) {
			return "未明";
		} else if ("4".equals(tranStatus)) {
			return "异常退款";
		}
		return "";
	}

	/**
	 * 转换交易码
	 * 
	 * @param tranCode
	 * @return
	 */
	public String getTranCode(String tranCode) {
		// Codes are two-character strings, so "1" without the leading zero does not match and
		// yields "".
		if ("01".equals(tranCode)) {
			return "支付";
		} else if ("02".equals(tranCode)) {
			return "撤销";
		} else if ("03".equals(tranCode)) {
			return "退货";
		} else if ("04".equals(tranCode)) {
			return "支付冲正";
		} else if ("05".equals(tranCode)) {
			return "撤销冲正";
		} else if ("06".equals(tranCode)) {
			return "联机退货";
		}
		return "";
	}

	/**
	 * 转换订单状态
	 * 
	 * @param orderStatus
	 * @return
	 */
	public String getOrderStatus(String orderStatus) {
		// Unlike getPayState, code 4 here gets its own label for an unclear payment result instead
		// of sharing the failure label with 5.
		if ("0".equals(orderStatus)) {
			return "未支付";
		} else if ("1".equals(orderStatus)) {
			return "支付成功";
		} else if ("2".equals(orderStatus)) {
			return "已撤销";
		} else if ("3".equals(orderStatus)) {
			return "已退货";
		} else if ("4".equals(orderStatus)) {
			return "支付未明";
		} else if ("5".equals(orderStatus)) {
			return "支付失败";
		}
		return "";
	}

	/***
	 * 显示卡号格式：xxxx******xxxx
	 * 
	 * @param arg0
	 * @return
	 */
	public static String getCardNumber(String arg0) {
		// Keeps the first and last four characters, so "6222021234567890" becomes
		// "6222******7890". Input shorter than four characters throws
		// StringIndexOutOfBoundsException, and for lengths 4 to 7 the two ends overlap, e.g.
		// "1234567" gives "1234******4567".
		if (arg0 == null || "null".equalsIgnoreCase(arg0.trim())) {
			return null;
		}
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(arg0.substring(0, 4));
		stringBuffer.append("******");
		stringBuffer.append(arg0.substring(arg0.length() - 4, arg0.length()));
		return stringBuffer.toString();
	}

	/***
	 * 显示手机号格式：前3位和后4位，中间为****
	 * 
	 * @param arg0
	 * @return
	 */
	public static String getPhoneNumber(String arg0) {
		// There is no null check here. "13812345678" becomes "138****5678", and input shorter than
		// four characters throws StringIndexOutOfBoundsException.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(arg0.substring(0, 3));
		stringBuffer.append("****");
		stringBuffer.append(arg0.substring(arg0.length() - 4, arg0.length()));
		return stringBuffer.toString();
	}

	/**
	 *<b>小数点两位，从左面起 ， 每3个数字显示一个“,” 号 </b>
	 * 
	 * @param arg0
	 * @return 为空或"null"时返回空串
	 */
	public static String getMoney(String arg0) {
		// Null, the text "null" and "" all return "" before parsing. Any other non-numeric text
		// makes Double.parseDouble throw NumberFormatException.
		if (arg0 == null || "null".equals(arg0) || TextUtils.isEmpty(arg0)) {
			return "";
		}
		Double mDouble = Double.parseDouble(arg0);
		// The pattern "###.##" rounds to at most two decimals, drops trailing fraction zeros and
		// has no minimum integer digit. So 1234.5 formats as "1234.5" and 0.5 formats as ".5".
		DecimalFormat df = new DecimalFormat("###.##");
		String result = df.format(mDouble);

		if (mDouble >= 1 && result.startsWith("0"))
			result = result.replaceFirst("0+", "");

		// IndexOf若未找到，返回-1
		if (result.indexOf(".") != -1 && result.endsWith("0")) {
			result = result.substring(0, result.length() - 1);
		}
		// Restores the integer zero lost by the pattern, turning ".5" into "0.5", which the
		// grouping step then pads to "0.50".
		if (result.startsWith(".")) {
			result = "0" + result;
		}
		// The grouping overload pads to two decimals and inserts commas. "1234.5" ends up as
		// "1,234.50", and "100" ends up as "100.00".
		return getMoney(result, 3);
	}
	/**
	 * 带RMB货币说明
	 * @param arg0
	 * @return
	 */
	public static SpannableStringBuilder formatCurCodeAndMoney(String arg0) {
		SpannableStringBuilder mBuilder = new SpannableStringBuilder(arg0);
		// Each character gets its own span. Characters from 0x4E00 to 0x9FA5 are black and all others
		// red, so in "100.00元" the digits and point are red and 元 is black. A null argument
		// throws.
		for (int i = 0; i < arg0.length(); i++) {
			char mm = arg0.charAt(i);
			if (mm >= 0x4E00 && mm <= 0x9FA5) {//中文
				mBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			} else {
				mBuilder.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
		return mBuilder;
	}
	

	/**
	 * 功能描述：从左面起 ，每3个数字显示一个“,” 号
	 * 
	 * @param source
	 *            ：大数
	 * @param postion
	 *            :每组数字的位数
	 * */
	private static String getMoney(String source, int postion) {
		// Works on the text only, so no rounding happens here. The integer part is split from the
		// fraction at the first point, and only the integer part gets commas.
		int pointPostion = source.indexOf(".");
		// 没有点情况处理（小数点）
		if (pointPostion == -1) {
			source += ".00";
			pointPostion = source.indexOf(".");
		} else {
			// A single fraction digit such as "1234.5" gets a zero appended, giving "1234.50".
			// Fractions of two or more digits are left as they are.
			if (pointPostion == (source.length() - 2)) {
				source += "0";
				pointPostion = source.indexOf(".");
			}
		}
		int length = source.length();
		String temp = source.substring(0, pointPostion);
		String point = source.substring(pointPostion, length);
		StringBuffer sb = new StringBuffer(temp);
		// The remainder is the size of the leading group. For "1234567" the remainder 7 % 3 = 1
		// puts the first comma after "1". A remainder of zero, as in "123456", is bumped to a full
		// group so that no comma is placed at the very start.
		int blank = temp.length() % postion;
		if (blank == 0) {
			blank = blank + postion;
		}
		// Each pass inserts one comma, and the step of postion plus the loop's own increment moves
		// past that comma and the following group. For "1234567", commas go in at index 1 and then
		// index 5, giving "1,234,567".
		for (int i = blank; i < sb.length(); i++) {
			sb.insert(i, ",");
			i += postion;
		}
		return sb.toString() + point;

	}

	/**
	 * 交易渠道
	 * 
	 * @param arg0
	 *            渠道：1电子银行 2柜台端 4商户 8批量端
	 * @param syncFlag
	 *            商户渠道的认证方式：1电子银行身份认证 2持卡人身份认证
	 * @return
	 */
	public String getChannel(String arg0, String syncFlag) {
		// Null or empty returns null. Any other non-numeric text, including the word "null", makes
		// parseInt throw NumberFormatException, and numeric codes other than 1, 2, 4 and 8 return
		// null.
		if (TextUtils.isEmpty(arg0)) {
			return null;
		}
		switch (Integer.parseInt(arg0)) {
		case 1:
			return "电子银行";

		case 2:
			return "柜台端";
		case 4:
			// For merchant channel 4, the auth flag refines the label only when it is present and
			// numeric. A flag of "1" or "2" adds the auth method in brackets, any other number
			// gives plain "商户", and non-numeric flag text throws.
			if (syncFlag != null
					&& !TextUtils.isEmpty(syncFlag)
					&& !"null".equalsIgnoreCase(syncFlag)) {
				switch (Integer.parseInt(syncFlag.trim())) {
				case 1:
					return "商户(电子银行身份认证)";
				case 2:
					return "商户(持卡人身份认证)";
				}
				return "商户";
			}
			return "商户";
		case 8:
			return "批量端";
		}
		return null;
	}

	/**
	 * 设备类型
	 * 
	 * @param arg0
	 * @return
	 */
	public String getTerminal(String arg0) {
		String name = null;
		// Null and the exact text "null" give "", but any unlisted terminal code gives null.
		// Matching is case-sensitive and exact, so hyphen and underscore variants are different
		// codes.
		if (arg0 == null || arg0.equals("null")) {
			return "";
		}
		if (arg0.equals("Q-IPAD"))
			name = "IPAD支付客户端";
		else if (arg0.equals("WEB15"))
			name = "经典风格网银";
		else if (arg0.equals("Q-APAD"))
			name = "Android PAD支付客户端";
		else if (arg0.equals("Q-IOS"))
			name = "Iphone支付客户端";
		else if (arg0.equals("Q-ANDR"))
			name = "Android支付客户端";
		else if (arg0.equals("Q-WPAD"))
			name = "win8 PAD支付客户端";
		else if (arg0.equals("Q-WIN8"))
			name = "win8支付客户端";
		else if (arg0.equals("IPAD"))
			name = "IPAD银行客户端";
		else if (arg0.equals("M-WAP"))
			name = "移动WAP网页";
		else if (arg0.equals("M-ANDR"))
			name = "手机银行Android客户端";
		else if (arg0.equals("M-IOS"))
			name = "手机银行Iphone客户端";
		else if (arg0.equals("M-WP7"))
			name = "手机银行win7客户端";
		else if (arg0.equals("WEB20"))
			name = "个性风格网银";
		else if (arg0.equals("H-TV"))
			name = "家居电视银行";
		else if (arg0.equals("APAD"))
			name = "Android PAD银行客户端";
		else if (arg0.equals("WEIXIN"))
			name = "微信渠道";
		else if (arg0.equals("X-IOS"))
			name = "新IOS客户端版";
		else if (arg0.equals("X_ANDR"))
			name = "新Android客户端版";
		else if (arg0.equals("X_WIN8"))
			name = "新WP8客户端版";
		else if (arg0.equals("X-IPAD"))
			name = "新IPAD终端对应WEB渠道";
		else if (arg0.equals("C-APAD"))
			name = "企业网银apad客户端";
		else if (arg0.equals("C-IPAD"))
			name = "企业网银ipad客户端";
		else if (arg0.equals("C-IOS"))
			name = "企业手机银行IOS客户端";
		else if (arg0.equals("C-ANDR"))
			name = "企业手机银行Android手机";

		return name;
	}

	/**
	 * 证件类型 支付
	 * 
	 * @param arg0
	 * @return
	 */
	public String getidentityType(String arg0) {
		String idType = null;
		// There is no null guard, so a null or non-numeric argument makes parseInt throw
		// NumberFormatException. An unlisted number returns null, and codes 47 and 48 share one
		// label.
		switch (Integer.parseInt(arg0)) {
		case 0:
			idType = "请选择";
			break;
		case 1:
			idType = "身份证";
			break;
		case 2:
			idType = "临时居民身份证";
			break;
		case 3:
			idType = "户口簿";
			break;
		case 4:
			idType = "军人身份证";
			break;
		case 5:
			idType = "武装警察身份证";
			break;
		case 6:
			idType = "港澳居民通行证";
			break;
		case 7:
			idType = "台湾居民通行证";
			break;
		case 8:
			idType = "护照";
			break;
		case 9:
			idType = "其他证件";
			break;
		case 10:
			idType = "港澳台居民往来内地通行证";
			break;
		case 11:
			idType = "外交人员身份证";
			break;
		case 12:
			idType = "外国人居留许可证";
			break;
		case 13:
			idType = "边民出入境通行证";
			break;
		case 47:
		case 48:
			idType = "港澳居民来往内地通行证";
			break;
		case 49:
			idType = "台湾居民来往大陆通行证";
			break;
		}
		return idType;
	}

	/***
	 * 支付、理财 支付渠道
	 * 
	 * @param arg0
	 * @return
	 */
	public String getPayChannel(String arg0) {
		String payChannel = null;
		if (arg0 == null || "null".equalsIgnoreCase(arg0.trim())) {
			return null;
		}
		// The five channel codes 0 to 4 are mapped, and any other number returns null. Non-numeric
		// text other than "null" throws NumberFormatException.
		switch (Integer.parseInt(arg0)) {
		case 0:
			payChannel = "全渠道";
			break;
		case 1:
			payChannel = "网银渠道";
			break;
		case 2:
			payChannel = "手机渠道";
			break;
		case 3:
			payChannel = "电话渠道";
			break;
		case 4:
			payChannel = "家居渠道";
			break;
		}

		return payChannel;
	}

	/***
	 * 理财/支付状态
	 * 
	 * @param arg0
	 * @return
	 */
	public String getPayState(String arg0) {

		String payState = null;
		if (arg0 == null || "null".equalsIgnoreCase(arg0.trim())) {
			return null;
		}
		// Codes 4 and 5 both map to the failure label here, and any number outside 0 to 5 returns
		// null.
		switch (Integer.parseInt(arg0)) {
		case 0:
			payState = "未支付";
			break;
		case 1:
			payState = "支付成功";
			break;
		case 2:
			payState = "已撤销";
			break;
		case 3:
			payState = "已退货";
			break;
		case 4:
		case 5:
			payState = "支付失败";
			break;

		}
		return payState;

	}

	/**
	 * 支付详情状态
	 * 
	 * @param arg0
	 * @return
	 */
	public String getStatePayForDetail(String arg0) {
		String detailState = null;
		if (arg0 == null || "null".equalsIgnoreCase(arg0.trim())) {
			return null;
		}
		// Only codes 0 to 3 are mapped, so code 4, which getTranStatus labels as an abnormal
		// refund, returns null here.
		switch (Integer.parseInt(arg0)) {
		case 0:
			detailState = "未处理";
			break;
		case 1:
			detailState = "成功";
			break;
		case 2:
			detailState = "失败";
			break;
		case 3:
			detailState = "未明";
			break;

		}
		return detailState;
	}

	/***
	 * 理财 充值日期和兑付日期
	 * 
	 * @param arg0
	 * @return
	 */
	public String getDate(String arg0) {
		if (arg0 == null || "null".equalsIgnoreCase(arg0.trim())) {
			return null;
		}
		// Only all-digit strings are treated as a compact timestamp in
		// year-month-day-hour-minute-second order and reformatted with slashes and colons.
		// SimpleDateFormat is lenient by default, so out-of-range fields roll over into the next
		// unit instead of failing.
		if (arg0.matches("[0-9]*")) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			try {
				Date date = df.parse(arg0);
				SimpleDateFormat df2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				return df2.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Strings with non-digits, and digit strings that fail to parse (the empty string among
		// them), come back unchanged, so callers always get displayable text.
		return arg0;
	}

	/***
	 * 理财 状态
	 * 
	 * @param state
	 * @return
	 */
	public static String getState(String state) {
		// This is a static method without a null guard, so a null state throws
		// NullPointerException. Codes other than "V", "D" and "0" return null.
		if (state.equals("V")) {
			return "有效";
		} else if (state.equals("D")) {
			return "已解约";
		} else if (state.equals("0")) {
			return "初始状态";
		}
		return null;
	}

	/**
	 * 转换货币代码到中文
	 * 
	 * @param fromCurrencyCode
	 * @return
	 */
	public String getCurCode(String fromCurrencyCode) {

		String toCurrencyCode = null;

		if (fromCurrencyCode == null
				|| "null".equalsIgnoreCase(fromCurrencyCode.trim())) {
			return null;
		}
		// The chain is checked top to bottom and the first equal code wins. The empty string,
		// "undefined" and "000" all map to the not-selectable label, and an unlisted code returns
		// null.
		if (fromCurrencyCode.equals(""))
			toCurrencyCode = "不可选择";
		else if (fromCurrencyCode.equals("undefined"))
			toCurrencyCode = "不可选择";
		else if (fromCurrencyCode.equals("000"))
			toCurrencyCode = "不可选择";
		else if (fromCurrencyCode.equals("001"))
			toCurrencyCode = "人民币元";
		else if (fromCurrencyCode.equals("CNY"))
			toCurrencyCode = "人民币元";
		else if (fromCurrencyCode.equals("012"))
			toCurrencyCode = "英镑";
		else if (fromCurrencyCode.equals("BGP"))
			toCurrencyCode = "英镑";
		else if (fromCurrencyCode.equals("013"))
			toCurrencyCode = "港元";
		else if (fromCurrencyCode.equals("014"))
			toCurrencyCode = "美元";
		else if (fromCurrencyCode.equals("015"))
			toCurrencyCode = "瑞士法郎";
		else if (fromCurrencyCode.equals("016"))
			toCurrencyCode = "德国马克";
		else if (fromCurrencyCode.equals("017"))
			toCurrencyCode = "法国法郎";
		else if (fromCurrencyCode.equals("018"))
			toCurrencyCode = "新加坡元";
		else if (fromCurrencyCode.equals("020"))
			toCurrencyCode = "荷兰盾";
		else if (fromCurrencyCode.equals("021"))
			toCurrencyCode = "瑞典克郎";
		else if (fromCurrencyCode.equals("022"))
			toCurrencyCode = "丹麦克郎";
		else if (fromCurrencyCode.equals("023"))
			toCurrencyCode = "挪威克郎";
		else if (fromCurrencyCode.equals("024"))
			toCurrencyCode = "奥地利先令";
		else if (fromCurrencyCode.equals("025"))
			toCurrencyCode = "比利时法郎";
		else if (fromCurrencyCode.equals("026"))
			toCurrencyCode = "意大利里拉";
		else if (fromCurrencyCode.equals("027"))
			toCurrencyCode = "日元";
		else if (fromCurrencyCode.equals("028"))
			toCurrencyCode = "加拿大元";
		else if (fromCurrencyCode.equals("029"))
			toCurrencyCode = "澳大利亚元";
		else if (fromCurrencyCode.equals("034"))
			toCurrencyCode = "美元金";
		else if (fromCurrencyCode.equals("035"))
			toCurrencyCode = "人民币金";
		else if (fromCurrencyCode.equals("038"))
			toCurrencyCode = "欧元";
		else if (fromCurrencyCode.equals("042"))
			toCurrencyCode = "芬兰马克";
		else if (fromCurrencyCode.equals("081"))
			toCurrencyCode = "澳门元";
		else if (fromCurrencyCode.equals("082"))
			toCurrencyCode = "菲律宾比索";
		else if (fromCurrencyCode.equals("084"))
			toCurrencyCode = "泰国铢";
		else if (fromCurrencyCode.equals("087"))
			toCurrencyCode = "新西兰元";
		else if (fromCurrencyCode.equals("088"))
			toCurrencyCode = "韩元";
		else if (fromCurrencyCode.equals("094"))
			toCurrencyCode = "记账美元";
		else if (fromCurrencyCode.equals("095"))
			toCurrencyCode = "清算瑞士法郎";

		else if (fromCurrencyCode.equals("068"))
			toCurrencyCode = "人民币银";
		else if (fromCurrencyCode.equals("036"))
			toCurrencyCode = "美元银";

		else if (fromCurrencyCode.equals("056"))
			toCurrencyCode = "印尼盾";
		else if (fromCurrencyCode.equals("064"))
			toCurrencyCode = "越南盾";

		else if (fromCurrencyCode.equals("777"))
			toCurrencyCode = "阿联酋迪拉姆";
		else if (fromCurrencyCode.equals("126"))
			toCurrencyCode = "阿根廷比索";
		else if (fromCurrencyCode.equals("134"))
			toCurrencyCode = "巴西雷亚尔";
		else if (fromCurrencyCode.equals("053"))
			toCurrencyCode = "埃及镑";
		else if (fromCurrencyCode.equals("085"))
			toCurrencyCode = "印度卢比";
		else if (fromCurrencyCode.equals("057"))
			toCurrencyCode = "约旦第纳尔";
		else if (fromCurrencyCode.equals("179"))
			toCurrencyCode = "蒙古图格里克";

		else if (fromCurrencyCode.equals("032"))
			toCurrencyCode = "马拉西亚林吉特";
		else if (fromCurrencyCode.equals("076"))
			toCurrencyCode = "尼日尼亚奈拉";
		else if (fromCurrencyCode.equals("062"))
			toCurrencyCode = "罗马尼亚列伊";
		else if (fromCurrencyCode.equals("093"))
			toCurrencyCode = "土耳其里拉";
		else if (fromCurrencyCode.equals("246"))
			toCurrencyCode = "乌克兰格里夫纳";
		else if (fromCurrencyCode.equals("070"))
			toCurrencyCode = "南非兰特";

		else if (fromCurrencyCode.equals("101"))
			toCurrencyCode = "哈萨克斯坦坚戈";
		else if (fromCurrencyCode.equals("080"))
			toCurrencyCode = "赞比亚克瓦查";
		else if (fromCurrencyCode.equals("065"))
			toCurrencyCode = "匈牙利福林";

		else if (fromCurrencyCode.equals("032"))
			toCurrencyCode = "马币";
		else if (fromCurrencyCode.equals("072"))
			toCurrencyCode = "卢布";
		else if (fromCurrencyCode.equals("-1"))
			toCurrencyCode = "通配";
		else if (fromCurrencyCode.equals("096"))
			toCurrencyCode = "美元指数";

		return toCurrencyCode;
	}

	/**
	 * 支付币种
	 * 
	 * @return
	 */
	public String getPayCurrency() {
		// This method returns null whatever the state of the object.
		return null;
	}

	/***
	 * 支付 交易结果
	 * 
	 * @param arg0
	 * @return
	 */
	public String getOnlinePayState(String arg0) {
		if (arg0 == null || "null".equalsIgnoreCase(arg0.trim())) {
			return null;
		}
		String state = arg0;
		// Only "A", "B" and "K" are translated. Any other code is returned as given, so the raw
		// code is shown instead of null.
		if (arg0.equals("A"))
			state = "成功";
		else if (arg0.equals("B"))
			state = "失败";
		else if (arg0.equals("K"))
			state = "未明";
		return state;
	}

	/**
	 * 投资账户管理－账户管理－基金－基金详情 定投方案编号
	 * */
	public String getPlanNumber(String arg0) {
		// The check is case-sensitive, so only null or the exact text "null" maps to the one-time
		// full payment label, and any other value, even "", is shown as the plan number.
		if (arg0 != null && !"null".equals(arg0)) {
			return arg0;
		} else {
			return "一次性全额支付";
		}
	}

	/**
	 * 从返回结果的factorList中读取需要的安全因子
	 * 
	 * @param result
	 * @return
	 */
	public HashMap<String, String> getSafeFactor(Object result) {
		// The argument must be a fastjson JSONObject holding a "factorList" array. If factorList
		// is absent, jna is null and size() throws NullPointerException.
		HashMap<String, String> mReturnMap = new HashMap<String, String>();
		JSONObject jso = (JSONObject) result;
		JSONArray jna = (JSONArray) jso
				.get("factorList");
		for (int i = 0; i < jna.size(); i++) {
			// Each list entry is read as a map whose "field" map carries a "name". Entries with
			// names other than "Smc" and "Otp" are skipped.
			Map<String, String> fieldType = (Map<String, String>) ((Map) jna.get(i)).get("field");
			if ("Smc".equals(fieldType.get("name"))) {// 交易验证码
				// Besides the flag, the SMS resend interval is copied from the top level of the
				// response, not from the factor entry. It must be a JSON string there, or the cast
				// throws ClassCastException.
				mReturnMap.put("Smc", "true");
				// 短信有效时间
				mReturnMap.put("smcTrigerInterval",
						(String) jso.get("smcTrigerInterval"));
			} else if ("Otp".equals(fieldType.get("name"))) {// 动态口令
				mReturnMap.put("Otp", "true");
			}
		}
		// A factor that was not listed has no key at all, so callers test containsKey or a null
		// get rather than the value "false".
		return mReturnMap;
	}

	/**
	 * 根据标识获取需要的view存入集合
	 * */
	public void manageViews(View v, int flag) {

		// The flag is compared against the MANAGE_VIEW_* constants, and any other value does
		// nothing. CLEAR_SELF empties the given view's children without touching the stack, and v
		// must be a ViewGroup or the cast throws.
		if (MANAGE_VIEW_CLEAR_SELF == flag) {// 清除view的所有内容
			((ViewGroup) v).removeAllViews();
		} else if (MANAGE_VIEW_SAVE == flag) {// 保存view
			// The stack is created lazily on the first save, and each save pushes v on top in call
			// order.
			if (mFramViews == null) {
				mFramViews = new ArrayList<View>();
			}
			mFramViews.add(v);
		} else if (MANAGE_VIEW_CLEAR_ALL == flag) {// 清除所有
			// Clearing assumes a stack exists; if nothing was saved since the last clear-all,
			// mFramViews is null and this throws NullPointerException. Nulling it afterwards lets
			// the next save or reset start a fresh list.
			mFramViews.clear();
			mFramViews = null;
		} else if (MANAGE_VIEW_CLEAR_OTERS == flag) {// 清除之前的添加最后的
			// Resets the stack so it holds only v, making v the new bottom that getLastView will
			// not pop past.
			if (mFramViews == null) {
				mFramViews = new ArrayList<View>();
			}
			mFramViews.clear();
			mFramViews.add(v);
		}

	}

	/**
	 * 获取点击返回时的视图
	 * */
	public View getLastView() {
		View v = null;
		// With no stack, or only one view left, there is nothing to go back to, so this returns
		// null and leaves the stack as it is.
		if (mFramViews == null || mFramViews.size() <= 1) {
			return v;
		}
		// This pops the current page and returns the one now on top without removing it. From [A,
		// B, C] the call drops C, returns B, and leaves [A, B].
		mFramViews.remove(mFramViews.size() - 1);
		return mFramViews.get(mFramViews.size() - 1);
	}

	/**
	 * @param content
	 *            显示的内容 act 当前的activity
	 * */
	public static void showDialog(String content, final Activity act) {
		// The container is looked up in the given activity's layout. If no view with that id
		// exists, the flag stays false and the dialog can never close the activity.
		ViewGroup v = ((ViewGroup) act.findViewById(R.id.container));
		int count = 0;
		boolean flag = false;
		if (v != null) {
			count = v.getChildCount();
			// An empty container means there is no page behind the message, so confirming should
			// leave the activity rather than show a blank screen.
			if (count == 0) {
				flag = true;
			}
		}
		// 容器中没有视图时，点确定关闭当前界面
		final boolean flagForAlert = flag;

		new CustomDialog(act).initSingleButtonDialog().setMessage(content).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The decision uses the flag captured when the dialog was built, not the
				// container's state at click time, and the activity is never finished while
				// BaseControler.isBusinessClient is set.
				if (BaseControler.isBusinessClient || !flagForAlert)
					return;
				act.finish();
			}
		}).show();
	}

	/**
	 * 显示确定取消键
	 * */
	public static void showDialogSureOrCancle(String content,Activity act,android.view.View.OnClickListener sure,android.view.View.OnClickListener cancle) {
		// Both listeners are passed straight to the dialog buttons, so the caller decides what
		// each press does.
		new CustomDialog(act).initCommonDialog().setMessage(content).setPositiveButton("确定", sure)
				.setNegativeButton("取消", cancle).show();
	}
	/**
	 * 显示消息和确定键
	 * @param content 
	 * @param act
	 * @param sure
	 */
	public static void showDialogSureAndClose(String content,final Activity act,android.view.View.OnClickListener sure
			) {
		// This is a common two-button style dialog with only the confirm button set, and pressing
		// it runs only the caller's listener.
		new CustomDialog(act).initCommonDialog().setMessage(content).setPositiveButton("确定", sure).show();
	}

	/**
	 * 从SipResult中获取值login，atmPassword等密码输入框的值
	 * 
	 * @param act
	 * @param lable
	 *            密码输入框
	 * @param map
	 *            封装的map
	 * @param key
	 *            对应于map中的键
	 * @return 成功返回true，失败返回false
	 */

	public Boolean setPassworldValues(final Activity act, SipBox lable,
			Map<String, Object> map, String key) {
		String message = "";
		SipResult result = null;
		boolean flag = true;
		// If getValue throws, result stays null and flag turns false. Because both branches then
		// return from inside finally, the exception never reaches the caller and ends the same way
		// as a null result: the dialog is shown and false is returned.
		try {
			result = lable.getValue();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		} finally {
			if (flag) {
				if (result != null) {
					// On success the encrypted value goes under key, its encrypted random number
					// under key plus "_RC", and two fixed entries "state" and "activ" are written
					// too. Later calls with the same map overwrite the same "state" and "activ"
					// entries.
					map.put(key, result.getEncryptPassword());
					map.put(key + "_RC", result.getEncryptRandomNum());
					map.put("state", "41943040");
					map.put("activ", "66817");
					return true;
				} else {
					// The message depends on the map key the caller passes. An unlisted key is
					// itself shown as the message, so a caller can pass custom text as the key.
					if ("Otp".equals(key)) {
						message = "动态口令由6位数字组成";
					} else if ("Smc".equals(key)) {
						message = "手机交易码由6位数字组成";
					} else if ("password".equals(key)) {
						message = "手机银行密码格式有误，请重新输入";
					} else if ("atmPassword".equals(key)) {
						message = "银行卡密码格式有误，应为6位数字";
					} else if ("cvv2Value".equals(key)) {
						message = "信用卡签名栏末三位数字格式有误，应为三位数字";
					} else if ("oldPass".equals(key)) {
						message = "旧密码格式有误";
					} else if ("newPass".equals(key)) {
						message = "新密码格式有误，请重新输入";
					} else if ("newPass2".equals(key)) {
						message = "新密码与确认密码不一致，请重新输入";
					} else if ("qotpMobileCode".equals(key)) {
						message = "手机交易码由6位数字或字符组成";
					} else {
						message = key;
					}
					// The button listener is empty, so the dialog is only informational and the
					// caller must act on the false return.
					new CustomDialog(act).initSingleButtonDialog().setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							
						}
					}).show();
					return false;
				}

			} else {
				if (result != null) {
					map.put(key, result.getEncryptPassword());
					map.put(key + "_RC", result.getEncryptRandomNum());
					map.put("state", "41943040");
					map.put("activ", "66817");
					return true;
				} else {
					if ("Otp".equals(key)) {
						message = "动态口令由6位数字组成";
					} else if ("Smc".equals(key)) {
						message = "手机交易码由6位数字组成";
					} else if ("password".equals(key)) {
						message = "手机银行密码格式有误，请重新输入";
					} else if ("atmPassword".equals(key)) {
						message = "银行卡密码格式有误，应为6位数字";
					} else if ("cvv2Value".equals(key)) {
						message = "信用卡签名栏末三位数字格式有误，应为三位数字";
					} else if ("oldPass".equals(key)) {
						message = "旧密码格式有误";
					} else if ("newPass".equals(key)) {
						message = "新密码格式有误，请重新输入";
					} else if ("newPass2".equals(key)) {
						message = "新密码与确认密码不一致，请重新输入";
					} else if ("qotpMobileCode".equals(key)) {
						message = "手机交易码由6位数字或字符组成";
					} else {
						message = key;
					}
					new CustomDialog(act).initSingleButtonDialog().setMessage(message).setPositiveButton("确定", new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							
						}
					}).show();
					return false;
				}
			}
		}
	}

	/**
	 * 设置密码规则
	 * 
	 * @param lable
	 *            输入框
	 */

	public void setPassworddRules(SipBox lable) {
		// This allows 6 to 20 characters of any kind. Output type 1 here differs from the type 2
		// used by the fixed-digit setters below.
		String mRegularExpression = "[\\s\\S]{6,20}";
		lable.setPasswordRegularExpression(mRegularExpression);
		lable.setOutputValueType(1);
		lable.setPasswordMaxLength(20);
		lable.setPasswordMinLength(6);
		// The box gets the random key stored in the DataCenter singleton, so that key must already
		// be set before this rule is applied. setNewPassworddRules does not set a key at all.
		String mRandomKey = DataCenter.getInstance().getmRandomKey();
		System.out.println("随机数为:" + mRandomKey);
		lable.setRandomKey_S(mRandomKey);
	}

	/**
	 * 设置新密码规则
	 * 
	 * @param lable
	 *            输入框
	 */

	public void setNewPassworddRules(SipBox lable) {
		// The new-password rule differs from setPassworddRules only in a minimum of 8 characters
		// instead of 6, and it sets no random key.
		String mRegularExpression = "[\\s\\S]{8,20}";
		lable.setPasswordRegularExpression(mRegularExpression);
		lable.setOutputValueType(1);
		lable.setPasswordMaxLength(20);
		lable.setPasswordMinLength(8);
	}

	/**
	 * 设置银行卡密码规则
	 * 
	 * @param lable
	 */

	public void setPassworddRulesCard(SipBox lable) {
		// This allows exactly six digits: the pattern and the minimum and maximum lengths all
		// agree on 6.
		lable.setPasswordRegularExpression(mRegularExpressionCard);
		lable.setOutputValueType(2);
		lable.setPasswordMaxLength(6);
		lable.setPasswordMinLength(6);
	}

	/**
	 * 设置CVV2密码规则
	 * 
	 * @param lable
	 */

	public void setCvv2Rules(SipBox lable) {
		// This allows exactly three digits for the value on the back of a credit card.
		lable.setPasswordRegularExpression(mRegularExpressionCVV2);
		lable.setOutputValueType(2);
		lable.setPasswordMaxLength(3);
		lable.setPasswordMinLength(3);
	}

	/****
	 * 设置动态口令规则
	 * 
	 * @param lable
	 */
	public void setOtpRules(SipBox lable) {
		// The dynamic password uses its own six-digit pattern, with the same shape as the card PIN
		// rule.
		lable.setPasswordRegularExpression(mRegularExpressionOtp);
		lable.setOutputValueType(2);
		lable.setPasswordMaxLength(6);
		lable.setPasswordMinLength(6);
	}

	/**
	 * 设置短信验证码规则
	 * 
	 * @param lable
	 */
	public void setSmcRules(SipBox lable) {
		// The SMS code reuses the card PIN expression, which also requires exactly six digits.
		lable.setPasswordRegularExpression(mRegularExpressionCard);
		lable.setOutputValueType(2);
		lable.setPasswordMaxLength(6);
		lable.setPasswordMinLength(6);
	}

	/***
	 * 正则表达式验证，失败时弹出提示
	 * 
	 * @param fields
	 *            ：需要验证的内容
	 * @param act
	 * @return 验证通过返回true
	 */
	public boolean regexpDateAndAlert(ArrayList<RegexpBean> fields,
			Activity act) {
		boolean flag = true;
		// RegexpUtils.regexpDate is taken to report a failure by returning a String message, so
		// any non-String result counts as a pass. A failure goes through showDialog and can
		// therefore finish the activity when its container is empty.
		Object object = RegexpUtils.regexpDate(fields, act);
		if (object instanceof String) {
			showDialog((String) object, act);
			flag = false;
		}
		return flag;

	}
	/**
	 * <p>
	 * 功能描述：格式化时间
	 * 
	 * @param timesStr
	 *            <p>
	 *            return 以 yyyy/MM/dd  HH:mm:ss 格式显示
	 */
	public String formatDate(String timesStr) {
		// The input must be at least 12 characters of compact timestamp, or substring throws
		// StringIndexOutOfBoundsException. The characters are sliced by fixed positions, not
		// parsed, so no value is range-checked.
		String year = timesStr.substring(0, 4);
		String month = timesStr.substring(4, 6);
		String day = timesStr.substring(6, 8);
		String hour = timesStr.substring(8, 10);
		String minut = timesStr.substring(10, 12);
		// Everything from index 12 onward is taken as seconds, so longer input is copied through
		// as is. Date and time are joined by two spaces, unlike the single space that getDate
		// produces.
		String second = timesStr.substring(12);
		StringBuffer result = new StringBuffer();
		result.append(year);
		result.append("/");
		result.append(month);
		result.append("/");
		result.append(day);
		result.append("  ");
		result.append(hour);
		result.append(":");
		result.append(minut);
		result.append(":");
		result.append(second);
		return result.toString();
	}
	/*** 各页面加载视图 */
	public abstract View loadView(Object obj);

	/**
	 * 
	 * @describe 重置button的背景图片和text文字，停止计时器
	 * @param mTimeCount
	 */
	protected void initGetSmsButton(Context mContext, Button btn,
			TimeCount mTimeCount) {
		// The countdown is cancelled first so it cannot later overwrite the button text being
		// restored below.
		if (mTimeCount != null) {
			mTimeCount.cancel();
		}
		// The button and context are null-checked, so a missing button only logs and the timer is
		// still cancelled.
		if (mContext != null && btn != null) {
			btn.setBackgroundResource(R.drawable.smc_button);
			btn.setText(mContext.getResources().getString(R.string.clickGet));
		} else {
			LogGloble.i(TAG, "init the get phone number button failure");
		}

	}
	/**
	 * <p>
	 * 功能描述：转换支付方式标志
	 * <p>
	 * return String
	 */
	protected String getPayMethod(String srcMethod) {
		// Unknown or null method codes give "", so the label is blank rather than null.
		if ("1".equals(srcMethod)) {
			return "电子支付";
		} else if ("2".equals(srcMethod)) {
			return "中银快付";
		} else if ("4".equals(srcMethod)) {
			return "协议支付";
		} else if ("3".equals(srcMethod)) {
			return "理财直付";
		}else {
			return "";
		}
	}


}
