package cfca.mobile.sip;

/** The result returned by {@link SipBox#getValue()} */
public class SipResult {
	/** The encrypted password */
	String encryptedPassword;
	/** The encrypted random number */
	String encryptedRandomNum;

	/**
	 * Gets the encrypted random number
	 *
	 * @return the encrypted random number
	 */
	public String getEncryptRandomNum() {
		return encryptedRandomNum;
	}

	/**
	 * Sets the encrypted random number
	 *
	 * @param encryptedRandomNum the encrypted random number
	 */
	final void setEncryptRandomNum(String encryptedRandomNum) {
		// The setters are package-private and final, so only this package fills in a result.
		this.encryptedRandomNum = encryptedRandomNum;
	}

	/**
	 * Gets the encrypted password
	 *
	 * @return the encrypted password
	 */
	public String getEncryptPassword() {
		return encryptedPassword;
	}

	/**
	 * Sets the encrypted password
	 *
	 * @param encryptedPassword the encrypted password
	 */
	final void setEncryptPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}
}
