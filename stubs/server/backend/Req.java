// Part of the backend stand-in (see Server): one request's fields, uploaded files and reply extras.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
	final Store store;
	/** The query string's parameters (mod, action). */
	public final Map<String, String> query = new HashMap<String, String>();
	/** Form fields, multipart text parts or the old API's JSON keys. */
	public final Map<String, String> fields = new HashMap<String, String>();
	/** Uploaded files by part name. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The reply's err text on success, and keys the reply carries beside data. */
	public String message = "";
	public final Map<String, Object> extras = new LinkedHashMap<String, Object>();

	Req(Store store, String rawQuery) throws UnsupportedEncodingException {
		this.store = store;
		parse(rawQuery, query);
	}

	/** A field's value, "" when it was not sent. */
	public String get(String key) {
		String v = fields.get(key);
		return v == null ? "" : v;
	}

	/** The rows of the page asked for ("page", from 1), ten a page. */
	public JSONArray page(List<JSONObject> rows) {
		int page = get("page").matches("\\d+") ? Math.max(Integer.parseInt(get("page")), 1) : 1;
		return new JSONArray(rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10)));
	}

	/** A field that must be sent and not be empty. */
	public String need(String key) throws Server.Refused {
		String v = get(key);
		if (v.isEmpty()) {
			throw new Server.Refused("缺少参数" + key);
		}
		return v;
	}

	/**
	 * The user who signed the request: r1 is the user id, r2 a piece of MD5(userid + checkchar) and
	 * s3 the piece's start and end (start * 256 + end).
	 */
	public JSONObject user() throws Server.Refused {
		JSONObject user = store.find("user", "userid", get("r1"));
		try {
			int s3 = Integer.parseInt(get("s3"));
			String sign = Store.md5(get("r1") + user.getString("checkchar"));
			if (sign.substring(s3 >> 8, s3 & 255).equals(get("r2"))) {
				return user;
			}
		} catch (Exception e) {
			// an unknown user or a malformed signature is refused below
		}
		throw new Server.Refused(-1, "登录已失效，请重新登录");
	}

	void readForm(String body) throws UnsupportedEncodingException {
		parse(body, fields);
	}

	private static void parse(String text, Map<String, String> into) throws UnsupportedEncodingException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text parts are url-decoded, as the app url-encodes them. */
	void readMultipart(byte[] body, String boundary) throws UnsupportedEncodingException {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4, part.length() - 2);
			String name = between(headers, "name=\"");
			String fileName = between(headers, "filename=\"");
			if (fileName != null) {
				files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name != null) {
				String text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				try {
					text = URLDecoder.decode(text, "UTF-8");
				} catch (IllegalArgumentException sentRaw) {
					// a value with a comma is sent as it is
				}
				fields.put(URLDecoder.decode(name, "UTF-8"), text);
			}
		}
	}

	private static String between(String text, String start) {
		int i = text.indexOf(start);
		return i < 0 ? null : text.substring(i + start.length(), text.indexOf('"', i + start.length()));
	}
}
