/*
 * Immutable triple read by RegexpUtils.check: the rule name picks the pattern, the value is tested
 * (null counts as empty), and the name labels messages, falling back to the rule's own label when
 * null or empty.
 */
package com.brinolin.electronicpayment.regex;

/**
 * 一项待校验的输入：显示名、输入值和校验规则名（规则见RegexpUtils）
 */
public class RegexpBean {
	/** 提示信息中使用的名称，为空时使用规则自带的名称 */
	private String name;
	/** 输入值 */
	private String value;
	/** 规则名 */
	private String regexp;

	public RegexpBean(String name, String value, String regexp) {
		this.name = name;
		this.value = value;
		this.regexp = regexp;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getRegexp() {
		return regexp;
	}
}
