/*
 * Stand-in for the vendor's native SIP cipher (com.lorvatix.mobile.sipcryptor, a JNI library that
 * cannot be had), written in Java from its callers (SipBox, SipKeyboardView, SipKeyBoard).
 *
 * Scheme of SipCryptorJni.GetEncryptedValue / GetEncryptedClientRandom (the stand-in server
 * decrypts with the same):
 *  - serverRandom: the string given to SetServerRandom (SipBox.setRandomKey_S), taken as is.
 *  - clientRandom: 16 bytes from SecureRandom, made anew by each GetEncryptedValue;
 *    GetEncryptedClientRandom gives the one of the last GetEncryptedValue.
 *  - key: SHA-256(UTF-8 bytes of serverRandom, followed by the 16 clientRandom bytes), all 32
 *    bytes, as an AES-256 key.
 *  - cipher: AES/CBC/PKCS5Padding with a random 16-byte IV; the plain text is the UTF-8 bytes of
 *    the typed characters.
 *  - value (SipResult.getEncryptPassword): lower-case hex of IV (16 bytes) followed by the cipher
 *    text.
 *  - client random (SipResult.getEncryptRandomNum): lower-case hex of the 16 clientRandom bytes.
 * Decrypting: key = SHA-256(serverRandom UTF-8 || hex-decoded client random); bytes =
 * hex-decoded value; IV = bytes[0..16); AES/CBC/PKCS5Padding decrypt of bytes[16..] gives the
 * typed text in UTF-8. The output type passed to GetEncryptedValue does not change the output.
 */
package com.lorvatix.mobile.sipcryptor;

import java.util.regex.Pattern;

/**
 * 一个密码器实例：保存已输入的字符、匹配规则和服务端随机数。
 * 通过 {@link #handle} 交给 SipCryptorJni 的各个函数使用。
 */
public final class SipCryptor {

	private static long nextHandle = 1;

	/** 密码器句柄 */
	public final long handle;

	/** 已输入的字符 */
	final StringBuilder characters = new StringBuilder();
	/** SetMatchReg 设置的匹配规则，null 表示不检查 */
	Pattern matchPattern;
	/** SetServerRandom 设置的服务端随机数 */
	String serverRandom;
	/** 最近一次 GetEncryptedValue 产生的客户端随机数 */
	byte[] clientRandom;

	public SipCryptor() {
		synchronized (SipCryptor.class) {
			handle = nextHandle++;
		}
		SipCryptorJni.register(this);
	}
}
