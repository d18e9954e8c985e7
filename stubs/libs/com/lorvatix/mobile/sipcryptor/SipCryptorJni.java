/*
 * Stand-in for the vendor's native SIP cipher (com.lorvatix.mobile.sipcryptor, a JNI library that
 * cannot be had), written in Java from its callers. The cipher scheme is described in SipCryptor.
 */
package com.lorvatix.mobile.sipcryptor;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码器函数。每个函数按句柄找到密码器，返回错误码（0 为成功）和字符串结果。
 */
public final class SipCryptorJni {

	/** 成功 */
	public static final int OK = 0;
	/** 句柄无效或参数为空 */
	public static final int ERROR_ARGUMENT = -1;
	/** 没有输入任何字符（删除或取值时） */
	public static final int ERROR_EMPTY = -2;
	/** 输入与匹配规则不符 */
	public static final int ERROR_NOT_MATCH = -3;
	/** 匹配规则不是合法的正则表达式 */
	public static final int ERROR_BAD_PATTERN = -4;
	/** 尚未设置服务端随机数 */
	public static final int ERROR_NO_SERVER_RANDOM = -5;
	/** 加密失败 */
	public static final int ERROR_CIPHER = -6;
	/** 尚未取过加密值，没有客户端随机数 */
	public static final int ERROR_NO_CLIENT_RANDOM = -7;

	private static final Map<Long, SipCryptor> cryptors = new HashMap<Long, SipCryptor>();
	private static final SecureRandom random = new SecureRandom();

	private SipCryptorJni() {
	}

	static synchronized void register(SipCryptor cryptor) {
		cryptors.put(cryptor.handle, cryptor);
	}

	private static synchronized SipCryptor find(long handle) {
		return cryptors.get(handle);
	}

	/** 追加一个输入字符 */
	public static JniResult InsertCharacter(long handle, String text) {
		SipCryptor cryptor = find(handle);
		if (cryptor == null || text == null || text.length() == 0) {
			return new JniResult(ERROR_ARGUMENT, null);
		}
		synchronized (cryptor) {
			cryptor.characters.append(text);
		}
		return new JniResult(OK, null);
	}

	/** 删除最后一个输入字符 */
	public static JniResult DeleteCharacter(long handle) {
		SipCryptor cryptor = find(handle);
		if (cryptor == null) {
			return new JniResult(ERROR_ARGUMENT, null);
		}
		synchronized (cryptor) {
			int length = cryptor.characters.length();
			if (length == 0) {
				return new JniResult(ERROR_EMPTY, null);
			}
			cryptor.characters.setLength(length - 1);
		}
		return new JniResult(OK, null);
	}

	/** 清空输入 */
	public static JniResult ClearAllCharacters(long handle) {
		SipCryptor cryptor = find(handle);
		if (cryptor == null) {
			return new JniResult(ERROR_ARGUMENT, null);
		}
		synchronized (cryptor) {
			cryptor.characters.setLength(0);
		}
		return new JniResult(OK, null);
	}

	/** 设置输入须完整匹配的正则表达式 */
	public static JniResult SetMatchReg(long handle, String regex) {
		SipCryptor cryptor = find(handle);
		if (cryptor == null || regex == null) {
			return new JniResult(ERROR_ARGUMENT, null);
		}
		try {
			Pattern pattern = Pattern.compile(regex);
			synchronized (cryptor) {
				cryptor.matchPattern = pattern;
			}
		} catch (PatternSyntaxException e) {
			return new JniResult(ERROR_BAD_PATTERN, null);
		}
		return new JniResult(OK, null);
	}

	/** 设置服务端随机数 */
	public static JniResult SetServerRandom(long handle, String serverRandom) {
		SipCryptor cryptor = find(handle);
		if (cryptor == null || serverRandom == null || serverRandom.length() == 0) {
			return new JniResult(ERROR_ARGUMENT, null);
		}
		synchronized (cryptor) {
			cryptor.serverRandom = serverRandom;
		}
		return new JniResult(OK, null);
	}

	/**
	 * 检查输入后加密，产生新的客户端随机数，结果为十六进制文本（见 SipCryptor 的说明）
	 *
	 * @param outputType
	 *            输出类型，不影响结果
	 */
	public static JniResult GetEncryptedValue(long handle, int outputType) {
		SipCryptor cryptor = find(handle);
		if (cryptor == null) {
			return new JniResult(ERROR_ARGUMENT, null);
		}
		synchronized (cryptor) {
			String typed = cryptor.characters.toString();
			if (typed.length() == 0) {
				return new JniResult(ERROR_EMPTY, null);
			}
			if (cryptor.matchPattern != null && !cryptor.matchPattern.matcher(typed).matches()) {
				return new JniResult(ERROR_NOT_MATCH, null);
			}
			if (cryptor.serverRandom == null) {
				return new JniResult(ERROR_NO_SERVER_RANDOM, null);
			}
			try {
				byte[] clientRandom = new byte[16];
				byte[] iv = new byte[16];
				random.nextBytes(clientRandom);
				random.nextBytes(iv);
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				digest.update(cryptor.serverRandom.getBytes("UTF-8"));
				digest.update(clientRandom);
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest.digest(), "AES"),
						new IvParameterSpec(iv));
				byte[] encrypted = cipher.doFinal(typed.getBytes("UTF-8"));
				cryptor.clientRandom = clientRandom;
				return new JniResult(OK, toHex(iv) + toHex(encrypted));
			} catch (Exception e) {
				return new JniResult(ERROR_CIPHER, null);
			}
		}
	}

	/** 最近一次加密所用的客户端随机数，十六进制文本 */
	public static JniResult GetEncryptedClientRandom(long handle) {
		SipCryptor cryptor = find(handle);
		if (cryptor == null) {
			return new JniResult(ERROR_ARGUMENT, null);
		}
		synchronized (cryptor) {
			if (cryptor.clientRandom == null) {
				return new JniResult(ERROR_NO_CLIENT_RANDOM, null);
			}
			return new JniResult(OK, toHex(cryptor.clientRandom));
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
