/*
 * Holds the three user fields that parse reads from the login response. The fields stay null until
 * parse runs with a non-null object.
 */
package com.sybelia.bews.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录(Login.do)返回的用户信息
 */
public class LoginBean {

	/** 登录名(手机号码) */
	private String loginName;

	/** 昵称 */
	private String nickname;

	/** 上次登录时间 yyyyMMddHHmmss */
	private String lastLoginTime;

	/**
	 * 从登录返回的数据中取值
	 */
	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		loginName = json.getString("loginName");
		// A key missing from the JSON leaves its field null.
		nickname = json.getString("nickname");
		lastLoginTime = json.getString("lastLoginTime");
	}

	public String getLoginName() {
		return loginName;
	}

	public String getNickname() {
		return nickname;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}
}
