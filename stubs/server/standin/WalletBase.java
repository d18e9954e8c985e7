package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The stand-in's wallet frame (bews-bps): a POST of {"header":{..},"request":{"id":..,"params":{..}}}
 * to Name.do is answered {"status":{"code":"0","msg":".."},"result":{..}}; a Fault gives its code
 * and message instead. ImageCode.do answers a picture and keeps its code in the session.
 */
final class WalletBase {
	static void register(StandIn s) {
	}

	static void serve(StandIn s, HttpExchange ex, StandIn.Session session, String file, byte[] body) throws IOException {
		String name = file.endsWith(".do") ? file.substring(0, file.length() - 3) : file;
		if ("ImageCode".equals(name)) {
			String code = s.newCode("walletImage", 4);
			session.put("walletImageCode", code);
			StandIn.reply(ex, 200, "image/png", Png.solid(60, 24, code.hashCode() | 0xff000000));
			return;
		}
		StandIn.WalletMethod m = s.walletMethod(name);
		if (m == null) {
			StandIn.reply(ex, 404, "text/plain", ("no " + file).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject request = body.length == 0 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
		JSONObject params = request == null || request.getJSONObject("request") == null ? new JSONObject()
				: request.getJSONObject("request").getJSONObject("params");
		JSONObject status = new JSONObject(true);
		JSONObject answer = new JSONObject(true);
		answer.put("status", status);
		synchronized (s) {
			s.served.add("WALLET " + name);
			try {
				answer.put("result", m.call(session, params == null ? new JSONObject() : params));
				status.put("code", "0");
				status.put("msg", "成功");
			} catch (StandIn.Fault f) {
				status.put("code", f.code);
				status.put("msg", f.getMessage());
			}
		}
		StandIn.reply(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
	}
}
