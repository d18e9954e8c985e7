package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

/** The stand-in's wallet frame (bews-bps) and its login, logout, image code, version and time. */
final class WalletBase {
	static void register(StandIn s) {
	}

	static void serve(StandIn s, HttpExchange ex, StandIn.Session session, String name, byte[] body) throws IOException {
		StandIn.reply(ex, 404, "text/plain", new byte[0]);
	}
}
