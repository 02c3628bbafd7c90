/*
 * A single HTTP server on the loopback address is started once, on a port the system picks, and
 * kept in a static field; it answers every path. Documents registered under a path are returned as
 * they are. Any other request is treated as a group page, whose "page=" number selects five
 * consecutive titles from the list set by the last url call. Each request URI is recorded in
 * requests, which url clears, so tests can check what the app asked for.
 */
package anti.radar.valles;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: serves a group's mobile pages (five posts a page) and other documents on 127.0.0.1. */
public class GroupPages {
	public static List<String> titles = new ArrayList<>();
	public static Map<String, byte[]> documents = new HashMap<>();
	public static List<String> requests = new ArrayList<>();
	private static HttpServer server;

	public static String url(String... postTitles) throws IOException {
		titles = Arrays.asList(postTitles);
		// Tests share the static server, so each call resets the request log and replaces the
		// titles.
		requests.clear();
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				String query = exchange.getRequestURI().getQuery();
				requests.add(exchange.getRequestURI().toString());
				byte[] bytes = documents.get(exchange.getRequestURI().getPath());
				if (bytes == null) {
					// The page number is everything after "page=" in the query; a request for a
					// registered document never reaches this line.
					int page = Integer.parseInt(query.substring(query.indexOf("page=") + 5));
					StringBuilder html = new StringBuilder("<html><body>");
					// Page n covers titles 5n to 5n+4, cut at the end of the list: with seven
					// titles, page 1 yields titles 5 and 6, and page 2 yields none.
					for (int i = page * 5; i < Math.min(titles.size(), page * 5 + 5); i++) {
						// Within a page, the first four posts get ids ending 6 to 9 and the fifth
						// gets one ending "a". Each post's time reads "1" then its index then
						// "min" (index 0 gives "10 min"), its link is /story plus the index, and
						// its image URL is the index with ".png".
						html.append("<div id=\"u_0_").append(i % 5 == 4 ? "a" : String.valueOf(6 + i % 5)).append("\">")
								.append("<abbr>1").append(i).append(" min</abbr><div class=\"ea\"><span>").append(titles.get(i))
								.append("</span></div><div class=\"ec\"><a href=\"/story").append(i).append("\"><img src=\"http://127.0.0.1/")
								.append(i).append(".png\"></a></div></div>");
					}
					bytes = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
				}
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Runs the main looper until the condition holds (background work posts its results there). */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// It runs at most 200 rounds of 25 ms, about five seconds, and returns quietly when time
		// runs out, so callers assert the condition afterwards.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(getMainLooper()).idle();
		}
	}
}
