package standin;

/** The stand-in's the online-banking e-payment methods (ElectronicControler, EleLoginControler). */
final class BankOnline {
	static void register(StandIn s) {
	}
}
