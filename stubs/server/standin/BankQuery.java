package standin;

/** The stand-in's the common-query methods (CommonQueryControler). */
final class BankQuery {
	static void register(StandIn s) {
	}
}
