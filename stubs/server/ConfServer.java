/*
 * Stand-in for the conference server ("devapi") that the app reaches through ConfRestClient
 * (event, version/, files/, authorize/, push/) and through ConfApplication.ROOT_DATA_URL
 * (Data/{code}/Assets/, Data/{code}/Abstracts/). The real server can't be had; this one serves
 * a data folder on 127.0.0.1 with the JDK's com.sun.net.httpserver.
 *
 * Data folder: one folder per event code, each with event.json, version.json ({"version":N}),
 * Assets/ (the files listed by files/) and Abstracts/ (the abstracts' PDFs).
 *
 * Run:   java stubs/server/ConfServer.java <dataDir> <port> <password>
 * Then:  java -Dconf.server=http://127.0.0.1:<port>/ ...   (the app adds "devapi/")
 * Tests: new ConfServer(dir, 0, "pass").start(); ...getUrl()...; stop();
 */
package confserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConfServer {
	private final File dataDir;
	private final int wantedPort;
	private final String password;
	private HttpServer server;
	private ExecutorService executor;
	private volatile String lastToken;

	public ConfServer(File dataDir, int port, String password) {
		this.dataDir = dataDir;
		this.wantedPort = port;
		this.password = password;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ConfServer");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for the conference server setting: "http://127.0.0.1:PORT/". */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public String getLastToken() {
		return lastToken;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		List<String> parts = new ArrayList<String>();
		for (String p : path.split("/"))
			if (!p.isEmpty())
				parts.add(URLDecoder.decode(p, "UTF-8"));
		if (!"GET".equals(ex.getRequestMethod()) || parts.size() < 2 || !parts.get(0).equals("devapi")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// devapi/Data/{code}/Assets|Abstracts/{file}
		if (parts.get(1).equals("Data") && parts.size() == 5
				&& (parts.get(3).equals("Assets") || parts.get(3).equals("Abstracts"))) {
			File file = child(child(child(dataDir, parts.get(2)), parts.get(3)), parts.get(4));
			if (file != null && file.isFile()) {
				send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
				return;
			}
		}
		File eventDir = child(dataDir, parts.get(1));
		if (eventDir != null && new File(eventDir, "event.json").isFile()) {
			if (parts.size() == 2) {
				sendFile(ex, new File(eventDir, "event.json"));
				return;
			}
			if (parts.size() == 3) {
				String what = parts.get(2);
				if (what.equals("version")) {
					File v = new File(eventDir, "version.json");
					if (v.isFile())
						sendFile(ex, v);
					else
						sendJson(ex, "{\"version\":0}");
					return;
				}
				if (what.equals("files")) {
					sendJson(ex, filesJson(new File(eventDir, "Assets")));
					return;
				}
				if (what.equals("authorize")) {
					sendJson(ex, String.valueOf(password != null && password.equals(query.get("pass"))));
					return;
				}
				if (what.equals("push")) {
					lastToken = query.get("token");
					sendJson(ex, String.valueOf(lastToken != null));
					return;
				}
			}
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** A direct child of dir with the given name, or null for names that would leave dir. */
	private static File child(File dir, String name) {
		if (dir == null || name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\"))
			return null;
		return new File(dir, name);
	}

	private static String filesJson(File assets) {
		StringBuilder sb = new StringBuilder("{\"files\":[");
		String[] names = assets.list();
		if (names != null) {
			Arrays.sort(names);
			boolean first = true;
			for (String n : names) {
				if (!new File(assets, n).isFile())
					continue;
				if (!first)
					sb.append(',');
				first = false;
				sb.append("{\"url\":\"").append(n.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
			}
		}
		return sb.append("]}").toString();
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return map;
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".json")) return "application/json; charset=utf-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".pdf")) return "application/pdf";
		return "application/octet-stream";
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException {
		send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.err.println("usage: java ConfServer.java <dataDir> <port> <password>");
			System.exit(2);
		}
		ConfServer s = new ConfServer(new File(args[0]), Integer.parseInt(args[1]), args[2]);
		s.start();
		System.out.println("ConfServer serving " + new File(args[0]).getAbsolutePath() + " at " + s.getUrl());
	}
}
