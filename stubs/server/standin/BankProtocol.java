package standin;

/** The stand-in's the protocol-payment methods (ProtocolControler). */
final class BankProtocol {
	static void register(StandIn s) {
	}
}
