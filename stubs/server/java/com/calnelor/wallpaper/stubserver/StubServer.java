/*
 * Stand-in server: the app's backend (service.ashx and PushService.ashx), its image CDN (a.jpg?imageurl=&width=)
 * and its picture host, on 127.0.0.1:80. stubs/hosts maps their names here. Replies come from the JSON files in
 * stubs/server/data; pictures and the update package from stubs/server/data/files.
 */
package com.calnelor.wallpaper.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each exchange is routed by handle: a POST to a path ending in .ashx is form-decoded, given the
 * MyHeader fields from its request headers and its path, appended to posted, and answered by
 * answer, which chooses a reply by the hi code and wraps it as State plus optional Contents
 * through envelope. /a.jpg goes to cdn, /stub/stop with the JVM's token replies first and then has
 * a new thread call stop, and any other path serves a file under data/files or gives 404. The
 * posted list and the like and download counts are static, so they outlast single requests and
 * even stop and start until reset clears them. Any exception while handling becomes a 500 carrying
 * the exception text.
 */
public class StubServer implements HttpHandler {

	private static final String DATA = "stubs/server/data/";
	private static final String HOSTS = "stubs/hosts";
	private static final String TOKEN = "stubserver.token";
	private static final String[] MY_HEADERS = { "hi", "hc", "hu", "hmd", "hsz", "hv", "hsv", "ham" };

	private static HttpServer server;
	private static final List<Map<String, String>> posted = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	private static final Map<String, Integer> likes = new HashMap<String, Integer>();
	private static final Map<String, Integer> downloads = new HashMap<String, Integer>();
	/** An interface code that a test has answered with Code 1 and no Contents, as the backend answers a failure. */
	public static volatile String failing;

	/**
	 * Starts the server once. Robolectric loads this class once per sandbox, so a copy started by another class
	 * loader of this JVM is asked to stop (GET /stub/stop with the JVM's token) and this one takes the port.
	 */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		if (System.getProperty(TOKEN) == null) {
			System.setProperty(TOKEN, UUID.randomUUID().toString());
		}
		try {
			// The address that the hosts file gives the app's host names (127.0.0.1 in stubs/hosts)
			String host = InetAddress.getByName("api.service-host.example").getHostAddress();
			// A bind failure is retried every 100 ms, and the 51st failure is rethrown; only the
			// first failure sends the stop request, and the other copy frees the port only after
			// replying, from its own stop thread.
			for (int tries = 0; server == null; tries++) {
				try {
					server = HttpServer.create(new InetSocketAddress(host, 80), 0);
				} catch (BindException e) {
					if (tries == 50) {
						throw e;
					}
					if (tries == 0) {
						HttpURLConnection stop = (HttpURLConnection) new URL("http://" + host + "/stub/stop?"
								+ System.getProperty(TOKEN)).openConnection();
						stop.getResponseCode();
						stop.disconnect();
					}
					Thread.sleep(100);
				}
			}
			server.createContext("/", new StubServer());
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("stub server cannot listen on port 80", e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Clears what was posted and the like and download counts. */
	public static void reset() {
		posted.clear();
		synchronized (likes) {
			likes.clear();
			downloads.clear();
		}
	}

	/**
	 * Every request posted to service.ashx or PushService.ashx whose hi is the given code, oldest first: its form
	 * fields (URL-decoded), its MyHeader fields and "path".
	 */
	public static List<Map<String, String>> posted(String interfaceCode) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (posted) {
			for (Map<String, String> request : posted) {
				if (interfaceCode.equals(request.get("hi"))) {
					list.add(request);
				}
			}
		}
		return list;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith(".ashx") && "POST".equals(exchange.getRequestMethod())) {
				Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"));
				for (String header : MY_HEADERS) {
					form.put(header, exchange.getRequestHeaders().getFirst(header));
				}
				form.put("path", path);
				posted.add(form);
				send(exchange, 200, "application/json; charset=utf-8", answer(form).getBytes("UTF-8"));
			} else if (path.equals("/a.jpg")) {
				cdn(exchange);
			} else if (path.equals("/stub/stop")
					&& System.getProperty(TOKEN).equals(exchange.getRequestURI().getRawQuery())) {
				send(exchange, 200, "text/plain", new byte[0]);
				new Thread() {
					public void run() {
						StubServer.stop();
					}
				}.start();
			} else {
				File file = localFile(path);
				if (file == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, contentType(path), Files.readAllBytes(file.toPath()));
				}
			}
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	private String answer(Map<String, String> form) throws Exception {
		String code = form.get("hi") == null ? "" : form.get("hi");
		if (code.equals(failing)) {
			return envelope(1, null);
		} else if (code.equals("11") || code.equals("14") || code.equals("8010") || code.equals("128")
				|| code.equals("21")) {
			// register, upload log, pv, push received and push callback: kept in posted
			return envelope(0, null);
		} else if (code.equals("12")) {
			return isEmpty(form.get("acontents")) ? envelope(1, null) : envelope(0, null);
		} else if (code.equals("8000")) {
			return data(filter(load("boot.json"), "category", form.get("category")));
		} else if (code.equals("8001")) {
			return mainData(form);
		} else if (code.equals("8004")) {
			JSONArray groups = load("groups.json");
			JSONArray pictures = filter(load("wallpapers.json"), "categoryid", "1");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				group.put("imgescount", String.valueOf(filter(pictures, "groupid", group.getString("id")).length()));
			}
			return data(groups);
		} else if (code.equals("8005")) {
			JSONArray pictures = filter(filter(load("wallpapers.json"), "categoryid", form.get("categoryid")), "groupid",
					form.get("id"));
			return data(counted(page(pictures, form)));
		} else if (code.equals("8002") || code.equals("8003")) {
			return count(form.get("phoid"), code.equals("8002"));
		} else if (code.equals("8008")) {
			return data(page(filter(filter(load("materials.json"), "playid", form.get("playid")), "categoryid",
					form.get("categoryid")), form));
		} else if (code.equals("8009")) {
			return data(page(filter(load("phrases.json"), "playid", form.get("playid")), form));
		} else if (code.equals("8011")) {
			return data(load("switch.json"));
		} else if (code.equals("8012")) {
			return data(filter(load("blessings.json"), "playid", form.get("playid")));
		} else if (code.equals("25")) {
			return new String(Files.readAllBytes(new File(DATA + "apps.json").toPath()), "UTF-8");
		} else if (code.equals("10")) {
			return checkUpdate(form.get("hv"));
		} else if (code.equals("130")) {
			return envelope(0, new JSONObject(new String(Files.readAllBytes(new File(DATA + "placard.json").toPath()),
					"UTF-8")));
		} else if (code.equals("2015")) {
			return weather(form);
		} else if (code.equals("102")) {
			return pushMessage(form.get("acat"));
		}
		return envelope(1, null);
	}

	/** Elite sets published up to the client's ServerDate (now on the first page), with their pictures. */
	private String mainData(Map<String, String> form) throws Exception {
		String serverDate = isEmpty(form.get("ServerDate"))
				? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : form.get("ServerDate");
		JSONArray sets = new JSONArray();
		JSONArray all = load("elite.json");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("publishtime").compareTo(serverDate) <= 0) {
				sets.put(all.getJSONObject(i));
			}
		}
		sets = page(sets, form);
		JSONArray pictures = load("wallpapers.json");
		for (int i = 0; i < sets.length(); i++) {
			JSONObject set = sets.getJSONObject(i);
			JSONArray ids = set.getJSONArray("pholist");
			JSONArray list = new JSONArray();
			for (int j = 0; j < ids.length(); j++) {
				list.put(filter(pictures, "id", ids.getString(j)).getJSONObject(0));
			}
			set.put("pholist", counted(list));
			set.put("count", list.length());
		}
		JSONObject contents = new JSONObject().put("ServerDate", serverDate).put("Data", sets);
		return envelope(0, contents);
	}

	/** Puts the current like and download counts in place of those in the data. */
	private JSONArray counted(JSONArray pictures) throws JSONException {
		synchronized (likes) {
			for (int i = 0; i < pictures.length(); i++) {
				JSONObject picture = pictures.getJSONObject(i);
				String id = picture.getString("id");
				if (likes.containsKey(id)) {
					picture.put("likecount", likes.get(id));
				}
				if (downloads.containsKey(id)) {
					picture.put("downloadcount", downloads.get(id));
				}
			}
		}
		return pictures;
	}

	private String count(String phoid, boolean like) throws Exception {
		JSONArray found = filter(load("wallpapers.json"), "id", phoid);
		if (found.length() == 0) {
			return envelope(1, null);
		}
		Map<String, Integer> counts = like ? likes : downloads;
		synchronized (likes) {
			int now = (counts.containsKey(phoid) ? counts.get(phoid)
					: found.getJSONObject(0).getInt(like ? "likecount" : "downloadcount")) + 1;
			counts.put(phoid, now);
			return envelope(0, now);
		}
	}

	/**
	 * Update 0 when hv is the newest version or newer, 2 when hv is older than the newest version's MinVersion,
	 * else 1.
	 */
	private String checkUpdate(String hv) throws Exception {
		JSONArray versions = load("versions.json");
		JSONObject newest = versions.getJSONObject(0);
		for (int i = 1; i < versions.length(); i++) {
			if (compareVersions(versions.getJSONObject(i).getString("Version"), newest.getString("Version")) > 0) {
				newest = versions.getJSONObject(i);
			}
		}
		int update = 0;
		if (compareVersions(hv, newest.getString("Version")) < 0) {
			update = compareVersions(hv, newest.getString("MinVersion")) < 0 ? 2 : 1;
		}
		newest.put("Update", update);
		newest.remove("MinVersion");
		return envelope(0, newest);
	}

	static int compareVersions(String a, String b) {
		String[] x = (a == null ? "" : a).split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** The weather of the place in the data nearest to lon and lat. */
	private String weather(Map<String, String> form) throws Exception {
		double lon;
		double lat;
		try {
			lon = Double.parseDouble(form.get("lon"));
			lat = Double.parseDouble(form.get("lat"));
		} catch (Exception e) {
			return envelope(1, null);
		}
		JSONArray places = load("weather.json");
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double d = Math.pow(place.getDouble("lon") - lon, 2) + Math.pow(place.getDouble("lat") - lat, 2);
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		return envelope(0, new JSONArray().put(nearest));
	}

	/** The first queued message whose refresh_date is after acat; Code 1 with refresh_FQCY when none is left. */
	private String pushMessage(String acat) throws Exception {
		JSONObject push = new JSONObject(new String(Files.readAllBytes(new File(DATA + "push.json").toPath()), "UTF-8"));
		long after = 0;
		try {
			after = Long.parseLong(acat);
		} catch (Exception e) {
			// no timestamp yet: from the first message
		}
		JSONArray messages = push.getJSONArray("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			if (message.getLong("refresh_date") > after) {
				message.put("PT", push.getInt("PT")).put("refresh_FQCY", push.getInt("refresh_FQCY"));
				return envelope(0, message);
			}
		}
		return envelope(1, new JSONObject().put("refresh_FQCY", push.getInt("refresh_FQCY")));
	}

	/** Scales the picture at imageurl to width, keeping its proportions. */
	private void cdn(HttpExchange exchange) throws Exception {
		String query = exchange.getRequestURI().getRawQuery();
		int widthAt = query == null ? -1 : query.lastIndexOf("&width=");
		if (query == null || !query.startsWith("imageurl=") || widthAt < 0) {
			send(exchange, 400, "text/plain", new byte[0]);
			return;
		}
		String imageUrl = query.substring("imageurl=".length(), widthAt);
		int width = Integer.parseInt(query.substring(widthAt + "&width=".length()));
		URL url = new URL(imageUrl);
		BufferedImage source;
		if (ourHosts().contains(url.getHost())) {
			File file = localFile(url.getPath());
			source = file == null ? null : ImageIO.read(file);
		} else {
			source = ImageIO.read(url);
		}
		if (source == null || width <= 0) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = scaled.createGraphics();
		g.drawImage(source, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "jpg", out);
		send(exchange, 200, "image/jpeg", out.toByteArray());
	}

	private static List<String> ourHosts() throws IOException {
		List<String> hosts = new ArrayList<String>();
		for (String line : Files.readAllLines(new File(HOSTS).toPath())) {
			String[] names = line.replaceAll("#.*", "").trim().split("\\s+");
			hosts.addAll(Arrays.asList(names).subList(Math.min(1, names.length), names.length));
		}
		return hosts;
	}

	/** The file under data/files for a URL path, or null. */
	private static File localFile(String path) throws IOException {
		File root = new File(DATA + "files").getCanonicalFile();
		File file = new File(root, path).getCanonicalFile();
		return file.isFile() && file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
	}

	private static String contentType(String path) {
		if (path.endsWith(".png")) {
			return "image/png";
		}
		if (path.endsWith(".jpg")) {
			return "image/jpeg";
		}
		return path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	private static JSONArray load(String name) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(new File(DATA + name).toPath()), "UTF-8"));
	}

	private static JSONArray filter(JSONArray items, String key, String value) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).optString(key).equals(value)) {
				result.put(items.getJSONObject(i));
			}
		}
		return result;
	}

	/** Page pageindex (from 1) of pagesize items; an empty page past the end. */
	private static JSONArray page(JSONArray items, Map<String, String> form) throws JSONException {
		int index = 1;
		int size = items.length();
		try {
			index = Integer.parseInt(form.get("pageindex"));
			size = Integer.parseInt(form.get("pagesize"));
		} catch (NumberFormatException e) {
			// no paging asked: everything
		}
		JSONArray result = new JSONArray();
		for (int i = Math.max(0, (index - 1) * size); i < Math.min(items.length(), index * size); i++) {
			result.put(items.get(i));
		}
		return result;
	}

	private static String data(JSONArray data) throws JSONException {
		return envelope(0, new JSONObject().put("Data", data));
	}

	private static String envelope(int code, Object contents) throws JSONException {
		JSONObject reply = new JSONObject().put("State",
				new JSONObject().put("Code", code).put("Msg", code == 0 ? "ok" : "failed"));
		if (contents != null) {
			reply.put("Contents", contents);
		}
		return reply.toString();
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				form.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"),
						URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
