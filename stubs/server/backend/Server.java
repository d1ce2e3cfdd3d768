// Stand-in for the app's PHP backend (it does not exist here): a small HTTP server on 127.0.0.1 that
// speaks the app's protocol (form posts, the old base64 API, multipart uploads) over an in-memory Store.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Server {
	/** One endpoint: it answers the data of a successful reply, or throws Refused. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	/** A refused request: the reply carries returnflag and err. */
	public static class Refused extends Exception {
		final int flag;

		public Refused(String err) {
			this(400, err);
		}

		public Refused(int flag, String err) {
			super(err);
			this.flag = flag;
		}
	}

	public final Store store = new Store();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final HttpServer http;

	public Server() throws IOException {
		Home.register(this);
		Accounts.register(this);
		OldApi.register(this);
		Teachers.register(this);
		Orders.register(this);
		Profiles.register(this);
		Work.register(this);
		Shows.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** The base URL that versionHelper.strUrl points at. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/**
	 * Adds an endpoint: a path, a path with its mod or action ("member/order.php?action=jiedan"), or an
	 * action of the old API ("api/mobile/index.php?action=getLoginPost").
	 */
	public void on(String route, Handler handler) {
		routes.put(route, handler);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().substring(1);
			if (ex.getRequestMethod().equals("GET") && store.files.containsKey(path)) {
				byte[] bytes = store.files.get(path);
				ex.sendResponseHeaders(200, bytes.length);
				ex.getResponseBody().write(bytes);
				return;
			}
			Req req = new Req(store, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String route = path;
			if (path.equals("api/mobile/index.php")) {
				String raw = URLDecoder.decode(new String(body, StandardCharsets.ISO_8859_1), "UTF-8");
				JSONObject json = new JSONObject(new String(Base64.getMimeDecoder().decode(raw.trim()), StandardCharsets.UTF_8));
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					req.fields.put(key, json.get(key).toString());
				}
				route = path + "?action=" + req.get("action");
			} else {
				if (type != null && type.startsWith("multipart/form-data")) {
					req.readMultipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"));
				} else {
					req.readForm(new String(body, StandardCharsets.UTF_8));
				}
				if (req.query.containsKey("mod")) {
					route = path + "?mod=" + req.query.get("mod");
				} else if (req.query.containsKey("action")) {
					route = path + "?action=" + req.query.get("action");
				}
			}
			JSONObject reply = new JSONObject();
			Handler handler = routes.get(route);
			try {
				if (handler == null) {
					throw new Refused(404, "未知请求：" + route);
				}
				Object data;
				synchronized (store) {
					data = handler.handle(req);
				}
				reply.put("returnflag", 200);
				reply.put("err", req.message);
				if (data != null) {
					reply.put("data", data);
				}
				for (Map.Entry<String, Object> extra : req.extras.entrySet()) {
					reply.put(extra.getKey(), extra.getValue());
				}
			} catch (Refused r) {
				reply.put("returnflag", r.flag);
				reply.put("err", r.getMessage());
			}
			byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public void stop() {
		http.stop(0);
	}
}
