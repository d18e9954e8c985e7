package standin;

/** The stand-in's the wallet's safety methods (pay password, security question, nickname). */
final class WalletSafety {
	static void register(StandIn s) {
	}
}
