// Stand-in for the app's three hosts (client.service.example, app.partner.example, sync.example):
// the SyncML part (POST http://sync.example/sync and each reply's RespURI). Filled in by the
// contacts issue; until then every request is answered 404.
package localserver;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class SyncHandler implements HttpHandler {
	private final Store store;

	SyncHandler(Store store) {
		this.store = store;
	}

	public void handle(HttpExchange ex) throws IOException {
		Main.send(ex, 404, "text/plain", "SyncML is not served yet".getBytes("UTF-8"));
	}
}
