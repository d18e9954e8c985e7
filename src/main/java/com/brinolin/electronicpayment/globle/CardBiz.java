/*
 * Plain mutable holder for one bank card account, with a getter and setter per String field and no
 * validation or defaults, so every field is null until set. The accessor names keep the m prefix,
 * so JavaBeans-style tools see properties named like mAccountId rather than accountId. Each setter
 * stores its argument as given, including null or empty strings.
 */
package com.brinolin.electronicpayment.globle;

/**
 * 银行卡账户信息
 */
public class CardBiz {
	/** 账户id */
	private String mAccountId;
	/** 卡号 */
	private String mCardNumber;
	/** 账户类型 */
	private String mAaccountType;
	/** 账户类型名称 */
	private String mCardAccountTypeName;
	/** 昵称 */
	private String mNickName;
	/** 卡描述码 */
	private String mCardDescriptionCode;
	/** 联行号 */
	private String mAccountIbkNum;

	public String getmAccountId() {
		return mAccountId;
	}

	public void setmAccountId(String mAccountId) {
		this.mAccountId = mAccountId;
	}

	public String getmCardNumber() {
		return mCardNumber;
	}

	public void setmCardNumber(String mCardNumber) {
		this.mCardNumber = mCardNumber;
	}

	public String getmAaccountType() {
		return mAaccountType;
	}

	public void setmAaccountType(String mAaccountType) {
		this.mAaccountType = mAaccountType;
	}

	public String getmCardAccountTypeName() {
		return mCardAccountTypeName;
	}

	public void setmCardAccountTypeName(String mCardAccountTypeName) {
		this.mCardAccountTypeName = mCardAccountTypeName;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmCardDescriptionCode() {
		return mCardDescriptionCode;
	}

	public void setmCardDescriptionCode(String mCardDescriptionCode) {
		this.mCardDescriptionCode = mCardDescriptionCode;
	}

	public String getmAccountIbkNum() {
		return mAccountIbkNum;
	}

	public void setmAccountIbkNum(String mAccountIbkNum) {
		this.mAccountIbkNum = mAccountIbkNum;
	}
}
