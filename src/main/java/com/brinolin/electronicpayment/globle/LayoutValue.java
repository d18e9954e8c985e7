package com.brinolin.electronicpayment.globle;

/**
 * 界面布局共用的数值
 */
public class LayoutValue {
	/** 左侧菜单当前选中项：0 在线支付，1 协议支付，2 快捷支付，3 查询 */
	public static int LEWFTMENUINDEX = 0;
	/** 屏幕宽度（像素） */
	public static int SCREEN_WIDTH = 0;
	/** 内容区高度（像素），取屏幕高度 */
	public static int CONTENTHEIGHT = 0;
}
