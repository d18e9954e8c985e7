/*
 * Carries an encryption result as two strings, the encrypted random number and the encrypted data;
 * only this package can use the setters, while the getters and fields are public.
 */
package com.lorvatix.mobile.sipkeyboard;

/**
 * 加密结果
 */
public final class EncryptResult {
    /**
     * 加密随机数
     */
    public String encryptRandomNum;

    /**
     * 加密数据
     */
    public String encryptedData;

    public final String getEncryptRandomNum() {
        return encryptRandomNum;
    }

    final void setEncryptRandomNum(String encryptRandomNum) {
        this.encryptRandomNum = encryptRandomNum;
    }

    public final String getEncryptedData() {
        return encryptedData;
    }

    final void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }
}
