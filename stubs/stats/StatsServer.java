// Stand-in for the game's stats server that YiJiePlatform.getCreateTime queries
// (/paycheck/queryCreateRoleTime?player_id=…&server_id=…): it answers the role's creation time in seconds,
// taken at the first query for that server and player, as a plain-text line.
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StatsServer {

	// Starts on 127.0.0.1 at the port given, 0 for a free one.
	public static HttpServer start(int port) throws IOException {
		final Map<String, Long> createTimes = new HashMap<String, Long>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/paycheck/queryCreateRoleTime", exchange -> {
			Map<String, String> params = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String playerId = params.get("player_id");
			String serverId = params.get("server_id");
			int status = 200;
			String body;
			if (playerId == null || playerId.isEmpty() || serverId == null || serverId.isEmpty()) {
				status = 400;
				body = "missing player_id or server_id\n";
			} else {
				synchronized (createTimes) {
					body = createTimes.computeIfAbsent(serverId + "/" + playerId,
							k -> System.currentTimeMillis() / 1000) + "\n";
				}
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}
}
