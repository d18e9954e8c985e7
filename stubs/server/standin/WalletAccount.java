package standin;

/** The stand-in's the wallet's account, bills, recharge, transfer and pay methods. */
final class WalletAccount {
	static void register(StandIn s) {
	}
}
