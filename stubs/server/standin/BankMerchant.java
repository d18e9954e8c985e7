package standin;

/** The stand-in's the merchant-payment methods (BusinessLoginControler and the Business* controlers). */
final class BankMerchant {
	static void register(StandIn s) {
	}
}
