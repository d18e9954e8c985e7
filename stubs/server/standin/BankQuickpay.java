package standin;

/** The stand-in's the quick-pay methods (QuickpayControler). */
final class BankQuickpay {
	static void register(StandIn s) {
	}
}
