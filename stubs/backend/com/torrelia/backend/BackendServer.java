/*
 * Stands in for the app's hidden backend, which can't be had here: a small local server that speaks
 * the protocol as the app's own code uses it, over the titles in data.json. Plainest choices where
 * the app's code is silent:
 * - page size 6; numpage = ceil(totalrecord / 6); a page past the last lists nothing; the "total"
 *   pair is ignored;
 * - sort 1-5 as the app names them (1 IMDB, 2 popularity, 3 name A-Z, 4 newest update, 5 newest
 *   year); ties, other sort values, search and contentbox keep the data (box) order;
 * - filter/status of -1 or absent mean all; a type other than "tvshow" lists movies;
 * - search matches the keyword anywhere in the name, ignoring case, over movies and TV shows;
 * - content: status reads "Completed" (0) or "Ongoing" (1), genres are names joined with ", ";
 * - a wrong sid answers {"error":"sid"}, an unknown id {"error":"id"}; a video without streams has
 *   an empty "videos" array; an unknown option answers {"data":""};
 * - "{base}" in the data is replaced by baseUrl(); only /update.apk is served besides the API.
 */
package com.torrelia.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
	static final int PAGE_SIZE = 6;
	static final byte[] UPDATE_APK = new byte[4096];
	static {
		for (int i = 0; i < UPDATE_APK.length; i++)
			UPDATE_APK[i] = (byte) (i % 251);
	}

	public final Map<String, String> config = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	public volatile boolean emptyConfig;
	public final List<String> errorReports = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;
	private final JsonArray genres;
	private final List<JsonObject> titles = new ArrayList<JsonObject>();
	private final JsonArray boxes;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

	private BackendServer(HttpServer server, JsonObject data) {
		this.server = server;
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("config").entrySet())
			config.put(e.getKey(), e.getValue().getAsString());
		genres = data.getAsJsonArray("genres");
		for (JsonElement t : data.getAsJsonArray("titles"))
			titles.add(t.getAsJsonObject());
		boxes = data.getAsJsonArray("boxes");
	}

	public static BackendServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		final BackendServer backend = new BackendServer(http, loadData());
		http.createContext("/", backend::handle);
		http.start();
		return backend;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** data.json beside this class, on the class path. */
	private static JsonObject loadData() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("data.json");
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(method) && "/update.apk".equals(path)) {
				send(ex, 200, UPDATE_APK, "application/vnd.android.package-archive");
			} else if (!"/".equals(path)) {
				send(ex, 404, new byte[0], "text/plain");
			} else if ("GET".equals(method)) {
				String query = ex.getRequestURI().getRawQuery();
				boolean report = query != null && "error".equals(parseForm(query, StandardCharsets.UTF_8).get("option"));
				if (report)
					errorReports.add(query);
				send(ex, report ? 200 : 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
			} else {
				byte[] body = ex.getRequestBody().readAllBytes();
				Charset cs = StandardCharsets.UTF_8;
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				int at = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("charset=");
				if (at >= 0)
					cs = Charset.forName(type.substring(at + 8).split(";")[0].trim());
				String answer = answer(parseForm(new String(body, cs), cs));
				send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json");
			}
		} catch (RuntimeException e) {
			send(ex, 500, new byte[0], "text/plain");
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Form or query text; a repeated name keeps its last value. */
	private static Map<String, String> parseForm(String text, Charset cs) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, cs), URLDecoder.decode(value, cs));
		}
		return p;
	}

	private String answer(Map<String, String> p) {
		String option = p.getOrDefault("option", "");
		JsonObject plain;
		switch (option) {
		case "config":
			if (emptyConfig)
				return "";
			plain = configAnswer();
			break;
		case "category":
			plain = page(category(p), p);
			break;
		case "search":
			plain = page(search(p), p);
			break;
		case "content":
			plain = content(p);
			break;
		case "filmcontent":
			plain = filmContent(p);
			break;
		case "getbox":
			plain = boxList();
			break;
		case "contentbox":
			plain = page(boxTitles(p.get("id_box")), p);
			break;
		default:
			return "{\"data\":\"\"}";
		}
		String key = md5("cthd" + p.getOrDefault("time", "")).substring(0, 16);
		JsonObject out = new JsonObject();
		out.addProperty("data", encrypt(gson.toJson(plain).replace("{base}", baseUrl()), key));
		return gson.toJson(out);
	}

	private JsonObject configAnswer() {
		JsonObject values = new JsonObject();
		synchronized (config) {
			for (Map.Entry<String, String> e : config.entrySet())
				values.addProperty(e.getKey(), e.getValue());
		}
		JsonObject out = new JsonObject();
		out.add("config", one(values));
		out.add("genres", genres);
		return out;
	}

	private List<JsonObject> category(Map<String, String> p) {
		String type = "tvshow".equals(p.get("type")) ? "1" : "0";
		String genre = p.get("filter");
		String status = p.get("status");
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : titles) {
			if (str(t, "type_film").equals(type)
					&& (all(genre) || t.getAsJsonArray("genres").contains(new JsonPrimitive(genre)))
					&& (all(status) || str(t, "status").equals(status)))
				list.add(t);
		}
		Comparator<JsonObject> order = order(p.get("sort"));
		if (order != null)
			list.sort(order);
		return list;
	}

	private static boolean all(String value) {
		return value == null || value.isEmpty() || value.equals("-1");
	}

	private static Comparator<JsonObject> order(String sort) {
		switch (sort == null ? "" : sort) {
		case "1":
			return Comparator.comparingDouble((JsonObject t) -> t.get("imdb").getAsDouble()).reversed();
		case "2":
			return Comparator.comparingInt((JsonObject t) -> t.get("popularity").getAsInt()).reversed();
		case "3":
			return Comparator.comparing((JsonObject t) -> str(t, "catalog_name"), String.CASE_INSENSITIVE_ORDER);
		case "4":
			return Comparator.comparing((JsonObject t) -> str(t, "updated")).reversed();
		case "5":
			return Comparator.comparingInt((JsonObject t) -> t.get("year").getAsInt()).reversed();
		default:
			return null;
		}
	}

	private List<JsonObject> search(Map<String, String> p) {
		String q = p.getOrDefault("q", "");
		String word = q.trim().toLowerCase(Locale.ROOT);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject t : titles) {
			if (str(t, "catalog_name").toLowerCase(Locale.ROOT).contains(word))
				list.add(t);
		}
		return list;
	}

	private List<JsonObject> boxTitles(String boxId) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement b : boxes) {
			if (str(b.getAsJsonObject(), "id_box").equals(boxId)) {
				for (JsonElement id : b.getAsJsonObject().getAsJsonArray("titles")) {
					JsonObject t = title(id.getAsString());
					if (t != null)
						list.add(t);
				}
			}
		}
		return list;
	}

	/** One page of a listing; block=1 leaves out block_18 titles first. */
	private JsonObject page(List<JsonObject> list, Map<String, String> p) {
		if ("1".equals(p.get("block")))
			list.removeIf(t -> "1".equals(str(t, "block_18")));
		int page = 1;
		try {
			page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1").trim()));
		} catch (NumberFormatException e) {
			// first page
		}
		JsonArray categories = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) {
			JsonObject t = list.get(i);
			JsonObject c = new JsonObject();
			for (String name : new String[] { "catalog_id", "catalog_name", "catalog_icon", "option_view", "block_18", "type_film" })
				c.addProperty(name, str(t, name));
			categories.add(c);
		}
		JsonObject out = new JsonObject();
		out.addProperty("totalrecord", list.size());
		out.addProperty("numpage", (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		out.add("categories", categories);
		return out;
	}

	private JsonObject content(Map<String, String> p) {
		String id = p.getOrDefault("id", "");
		if (!md5("content" + id + "cthd").equals(p.get("sid")))
			return error("sid");
		JsonObject t = title(id);
		if (t == null)
			return error("id");
		List<String> names = new ArrayList<String>();
		for (JsonElement key : t.getAsJsonArray("genres")) {
			for (JsonElement g : genres) {
				if (str(g.getAsJsonObject(), "key").equals(key.getAsString()))
					names.add(str(g.getAsJsonObject(), "name"));
			}
		}
		JsonObject info = new JsonObject();
		info.addProperty("year", str(t, "year"));
		info.addProperty("imdb", str(t, "imdb"));
		info.addProperty("status", "1".equals(str(t, "status")) ? "Ongoing" : "Completed");
		info.addProperty("genres", String.join(", ", names));
		info.addProperty("descrip", str(t, "description"));
		JsonArray videos = new JsonArray();
		for (JsonElement v : t.getAsJsonArray("videos")) {
			JsonObject item = new JsonObject();
			for (String name : new String[] { "film_id", "film_name", "film_icon" })
				item.addProperty(name, str(v.getAsJsonObject(), name));
			videos.add(item);
		}
		JsonObject out = new JsonObject();
		out.add("content", one(info));
		out.add("listvideos", videos);
		return out;
	}

	private JsonObject filmContent(Map<String, String> p) {
		String id = p.getOrDefault("id", "");
		String cataId = p.getOrDefault("cataid", "");
		if (!md5(id + cataId + "cthd").equals(p.get("sid")))
			return error("sid");
		JsonObject t = title(cataId);
		JsonObject video = null;
		for (JsonElement v : t == null ? new JsonArray() : t.getAsJsonArray("videos")) {
			if (str(v.getAsJsonObject(), "film_id").equals(id))
				video = v.getAsJsonObject();
		}
		if (video == null)
			return error("id");
		StringBuilder links = new StringBuilder();
		for (JsonElement q : video.getAsJsonArray("qualities")) {
			if (links.length() > 0)
				links.append('#');
			links.append(str(q.getAsJsonObject(), "url").replace("{base}", baseUrl()))
					.append('#').append(str(q.getAsJsonObject(), "quality"));
		}
		JsonArray videos = new JsonArray();
		if (links.length() > 0) {
			String key = md5(p.getOrDefault("versioncode", "") + p.getOrDefault("version", "")
					+ p.getOrDefault("param_1", "")).substring(5, 21);
			JsonObject v = new JsonObject();
			v.addProperty("film_link", encrypt(links.toString(), key));
			videos.add(v);
		}
		JsonObject out = new JsonObject();
		out.add("videos", videos);
		return out;
	}

	private JsonObject boxList() {
		JsonArray list = new JsonArray();
		for (JsonElement b : boxes) {
			JsonObject box = new JsonObject();
			for (String name : new String[] { "id_box", "name_box", "image_box" })
				box.addProperty(name, str(b.getAsJsonObject(), name));
			list.add(box);
		}
		JsonObject out = new JsonObject();
		out.add("box", list);
		return out;
	}

	private JsonObject title(String id) {
		for (JsonObject t : titles) {
			if (str(t, "catalog_id").equals(id))
				return t;
		}
		return null;
	}

	private static String str(JsonObject o, String name) {
		return o.get(name).getAsString();
	}

	private static JsonArray one(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static JsonObject error(String what) {
		JsonObject o = new JsonObject();
		o.addProperty("error", what);
		return o;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** AES-128/ECB/PKCS5 with the 16-character key's bytes, Base64 out, as the app decrypts it. */
	static String encrypt(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
