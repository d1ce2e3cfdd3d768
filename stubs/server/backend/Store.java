// Part of the backend stand-in (see Server): the in-memory data, seeded from seed.json, with the files
// that were uploaded or generated and the SMS codes that were "sent".
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class Store {
	/** Tables of rows by name: user, changjing, tag, banner, gonggao, fenlei, and what the areas add. */
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	/** Served files by their path relative to the base URL. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The last SMS code sent, by mobile and job ("13800000000|reg"). */
	public final Map<String, String> sms = new HashMap<String, String>();
	private final Random random = new Random();
	private int fileCount = 0;

	Store() throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			JSONObject seed = new JSONObject(new String(Server.readAll(in), StandardCharsets.UTF_8));
			for (Iterator<String> names = seed.keys(); names.hasNext();) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					table(name).add(rows.getJSONObject(i));
				}
			}
			for (JSONObject banner : table("banner")) {
				banner.put("uploadfiles", saveFile("banner", image(banner.remove("color").toString()), "png"));
			}
			for (JSONObject user : table("user")) {
				user.put("password", md5(user.getString("password")));
				fillUser(user);
			}
		} catch (Exception e) {
			throw new IOException("seed.json", e);
		}
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row whose key has that value, or null. */
	public JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** Adds a row under the next id of its table (the id key is "id" unless the row names one). */
	public JSONObject insert(String table, String idKey, JSONObject row) throws Exception {
		int max = 0;
		for (JSONObject r : table(table)) {
			max = Math.max(max, r.optInt(idKey));
		}
		row.put(idKey, String.valueOf(max + 1));
		table(table).add(row);
		return row;
	}

	/** Creates an account: usertype 1 parent or student, 2 teacher; password is the plain text. */
	public JSONObject addUser(String mobile, String password, int usertype, String realname) throws Exception {
		JSONObject user = new JSONObject();
		user.put("username", mobile);
		user.put("mobile", mobile);
		user.put("password", md5(password));
		user.put("usertype", usertype);
		user.put("realname", realname);
		insert("user", "userid", user);
		fillUser(user);
		return user;
	}

	/** Gives a user the fields that every reply about a user reads. */
	private void fillUser(JSONObject user) throws Exception {
		String[][] defaults = { { "checkchar", Long.toHexString(random.nextLong()) }, { "hamoney", "0" }, { "sex", "1" },
				{ "freetime", "0" }, { "flag", "0" }, { "sfrz", "0" }, { "zsrz", "0" }, { "jnrz", "0" }, { "islock", "0" },
				{ "mobile", user.getString("username") },
				{ "regtime", String.valueOf(System.currentTimeMillis() / 1000) } };
		for (String[] d : defaults) {
			if (!user.has(d[0])) {
				user.put(d[0], d[1]);
			}
		}
		if (!user.has("avatar")) {
			user.put("avatar", saveFile("avatar" + user.getString("userid"),
					image(user.getInt("usertype") == 2 ? "#4A90D9" : "#F5A623"), "png"));
		}
	}

	/** Keeps a file and answers its path, unique by file name. */
	public synchronized String saveFile(String prefix, byte[] bytes, String ext) {
		String path = "uploads/" + prefix + "_" + (++fileCount) + "_" + System.currentTimeMillis() + "." + ext;
		files.put(path, bytes);
		return path;
	}

	/** "Sends" a 6-digit code: it is printed and kept for the check. */
	public String sendSms(String mobile, String job) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(mobile + "|" + job, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return code;
	}

	public void checkSms(String mobile, String job, String code) throws Server.Refused {
		if (code.isEmpty() || !code.equals(sms.get(mobile + "|" + job))) {
			throw new Server.Refused("验证码错误");
		}
	}

	/** A small one-colour PNG. */
	public static byte[] image(String color) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, Color.decode(color).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
