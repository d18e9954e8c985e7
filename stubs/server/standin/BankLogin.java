package standin;

/** The stand-in's the bank's session, conversation, login and logout, token, security factor, random key and system date methods. */
final class BankLogin {
	static void register(StandIn s) {
	}
}
