// Stands in for the app's backend server: the *.php endpoints that HttpHelper.postForm posts to,
// the portrait GETs of YouYuanApplication.loadBitmap and the ACRA report of CrashReportUploader.
// A JDK HttpServer on 127.0.0.1 with in-memory state; seed places come from stubs/backend/pois.tsv,
// static files (GET /weibo/1.png) from stubs/www (the stubs directory is the working directory's
// "stubs", or the system property youyuan.stubs). Alone: java stubs/backend/BackendServer.java [port]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class BackendServer {
	static final class User { long id, weiboId; int gender; Double lat, lng;
		String username, password, email, telephone, nickname, signature, portrait; }
	static final class Poi { String id, name, vicinity, gId; double lat, lng; }
	static final class Party { long id; User organizer; Map<String, String> form; String name, vicinity; double lat, lng;
		final Set<Long> joined = new LinkedHashSet<>(), checkins = new HashSet<>(), notified = new HashSet<>();
		final Set<String> invited = new HashSet<>(); final List<Map<String, Object>> comments = new ArrayList<>(); }
	static final class Image { byte[] data; long modified; }

	/** Crash reports posted to acra/getReport.php, each as its form fields (or "body" when not a form). */
	public final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<>());
	private final Map<Long, User> users = new LinkedHashMap<>();
	private final Map<String, Poi> pois = new LinkedHashMap<>();
	private final Map<Long, Party> parties = new LinkedHashMap<>();
	private final Map<String, Image> images = new HashMap<>();
	private long nextUser = 1, nextPoi = 1, nextComment = 1;
	private final File stubs = new File(System.getProperty("youyuan.stubs", "stubs"));
	private HttpServer server;

	/** The server that start launched last, for a run's host to read (crashReports). */
	public static BackendServer running;

	public static BackendServer start(int port) throws IOException {
		BackendServer b = running = new BackendServer();
		File seed = new File(b.stubs, "backend/pois.tsv");
		if (seed.isFile()) for (String line : Files.readAllLines(seed.toPath(), StandardCharsets.UTF_8)) {
			String[] c = line.split("\t");
			if (!line.startsWith("#") && c.length == 4) b.addPoi(c[0], c[1], Double.parseDouble(c[2]), Double.parseDouble(c[3]), null);
		}
		b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.server.createContext("/", b::handle);
		b.server.start();
		return b;
	}

	public int getPort() { return server.getAddress().getPort(); }

	public String baseUrl() { return "http://127.0.0.1:" + getPort(); }

	public void stop() { server.stop(0); }

	public static void main(String[] args) throws Exception {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("YouYuan backend stand-in at " + b.baseUrl());
		Thread.currentThread().join();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("GET")) {
				serve(ex, path);
				return;
			}
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> f = form(body);
			Map<String, Object> out;
			switch (path.substring(path.lastIndexOf('/') + 1)) {
			case "login.php": out = login(f); break;
			case "register.php": out = register(f); break;
			case "updateUser.php": out = updateUser(f); break;
			case "queryUser.php": out = queryUser(f); break;
			case "queryOnlineUser.php": out = queryOnlineUser(f); break;
			case "check_notification.php": out = checkNotification(f); break;
			case "getPOI.php": out = getPoi(f); break;
			case "addPOI.php":
				try {
					out = obj("poi_create_result", 0, "poiId", addPoi(f.get("name"), f.get("address"),
							Double.parseDouble(f.get("latitude")), Double.parseDouble(f.get("longitude")), f.get("gId")).id);
				} catch (RuntimeException e) {
					out = obj("poi_create_result", -1);
				}
				break;
			case "create_party.php": case "create_party2.php": out = createParty(f); break;
			case "invite_Friends.php": out = invite(f); break;
			case "get_party.php": out = f.containsKey("partyId") ? getParty(f) : listParties(f); break;
			case "modify_party_attendee.php": out = attend(f); break;
			case "checkin_party.php": out = checkin(f); break;
			case "add_party_comment.php": out = addComment(f); break;
			case "get_party_comment.php": out = getComments(f); break;
			case "delete_party.php":
				out = obj("party_delete_result", parties.remove(num(f.get("partyId"))) != null ? 10000 : 10001);
				break;
			case "getReport.php":
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				crashReports.add(type != null && type.contains("form-urlencoded") ? f : Map.of("body", body));
				out = obj("result", 10000);
				break;
			default: send(ex, 404, json(obj("error", "no such page: " + path)), "application/json", 0); return;
			}
			send(ex, 200, json(out), "application/json", 0);
		} catch (Exception e) {
			send(ex, 400, json(obj("error", e.toString())), "application/json", 0);
		} finally {
			ex.close();
		}
	}

	// users

	private Map<String, Object> login(Map<String, String> f) {
		String field = f.containsKey("email") ? "email" : f.containsKey("telephone") ? "telephone" : "username";
		String account = f.get(field);
		User u = first(users.values(), x -> account != null && account.equalsIgnoreCase(
				field.equals("email") ? x.email : field.equals("telephone") ? x.telephone : x.username));
		if (u == null) return obj("login_result", 10001);
		if (u.password == null || !u.password.equalsIgnoreCase(f.get("password"))) return obj("login_result", 10002);
		return obj("login_result", 10000, "userId", String.valueOf(u.id), "portrait", u.portrait);
	}

	private Map<String, Object> register(Map<String, String> f) {
		String name = f.get("username"), email = f.get("email"), tel = f.get("telephone");
		if (f.get("weibo_id") != null) {
			long weiboId = Long.parseLong(f.get("weibo_id"));
			User u = first(users.values(), x -> x.weiboId == weiboId);
			if (u != null) return obj("register_result", 10002, "userId", String.valueOf(u.id));
			u = newUser(name);
			u.weiboId = weiboId;
			return obj("register_result", 10000, "userId", String.valueOf(u.id));
		}
		if (name == null || name.isEmpty() || f.get("password") == null) return obj("register_result", 10001);
		if (first(users.values(), x -> name.equalsIgnoreCase(x.username) || email != null && email.equalsIgnoreCase(x.email)
				|| tel != null && tel.equals(x.telephone)) != null) return obj("register_result", 10002);
		User u = newUser(name);
		u.password = f.get("password");
		u.email = email;
		u.telephone = tel;
		return obj("register_result", 10000, "userId", String.valueOf(u.id));
	}

	private User newUser(String name) {
		User u = new User();
		u.id = nextUser++;
		u.username = name;
		u.nickname = name;
		users.put(u.id, u);
		return u;
	}

	private Map<String, Object> updateUser(Map<String, String> f) {
		User u = users.get(num(f.get("userId")));
		if (u == null) return obj("user_update_result", 10001);
		if (f.get("latitude") != null) {
			u.lat = Double.valueOf(f.get("latitude"));
			u.lng = Double.valueOf(f.get("longitude"));
		}
		if (f.get("portrait") != null) {
			u.portrait = f.get("portrait");
			if (f.get("bitmap") != null) {
				Image im = new Image();
				im.data = Base64.getMimeDecoder().decode(f.get("bitmap"));
				im.modified = System.currentTimeMillis() / 1000 * 1000;
				images.put(u.portrait.replaceAll("/+", "/"), im);   // "a//b" and "a/b" are one path, as on a web server
			}
		}
		if (f.get("gender") != null) u.gender = Integer.parseInt(f.get("gender"));
		if (f.containsKey("nickname")) u.nickname = f.get("nickname");
		if (f.containsKey("signature")) u.signature = f.get("signature");
		return obj("user_update_result", 10000);
	}

	private Map<String, Object> queryUser(Map<String, String> f) {
		User u = users.get(num(f.get("userId")));
		if (u == null) return obj("user_query_result", 10001);
		return obj("user_query_result", 10000, "results", List.of(obj("userId", String.valueOf(u.id), "weiboId",
				String.valueOf(u.weiboId), "portrait", u.portrait, "gender", u.gender, "username", u.username,
				"nickname", u.nickname, "signature", u.signature)));
	}

	private Map<String, Object> queryOnlineUser(Map<String, String> f) {
		Long me = num(f.get("userId"));
		double lat = dbl(f.get("latitude")), lng = dbl(f.get("longitude"));
		List<User> near = users.values().stream().filter(u -> u.lat != null && !Long.valueOf(u.id).equals(me))
				.sorted(Comparator.comparingDouble(u -> metres(lat, lng, u.lat, u.lng))).collect(Collectors.toList());
		List<Object> results = new ArrayList<>();
		for (User u : page(near, f))
			results.add(obj("userId", String.valueOf(u.id), "portrait", u.portrait, "nickname", u.nickname,
					"signature", u.signature, "distance", Math.round(metres(lat, lng, u.lat, u.lng)),
					"friendship", false, "weiboId", String.valueOf(u.weiboId), "gender", u.gender));
		return obj("user_query_result", 10000, "results", results);
	}

	// places

	private Poi addPoi(String name, String vicinity, double lat, double lng, String gId) {
		Poi p = new Poi();
		p.id = String.valueOf(nextPoi++);
		p.name = name;
		p.vicinity = vicinity;
		p.lat = lat;
		p.lng = lng;
		p.gId = gId;
		pois.put(p.id, p);
		return p;
	}

	private Map<String, Object> getPoi(Map<String, String> f) {
		double lat = dbl(f.get("lat")), lng = dbl(f.get("lng")), radius = dbl(f.get("radius"));
		String name = f.get("name") == null ? "" : f.get("name").toLowerCase();
		List<Object> results = pois.values().stream()
				.filter(p -> p.name != null && p.name.toLowerCase().contains(name) && metres(lat, lng, p.lat, p.lng) <= radius)
				.sorted(Comparator.comparingDouble(p -> metres(lat, lng, p.lat, p.lng))).limit(20)
				.map(p -> obj("id", p.id, "name", p.name, "vicinity", p.vicinity, "latitude", p.lat, "longitude", p.lng))
				.collect(Collectors.toList());
		return obj("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
	}

	// parties

	private Map<String, Object> createParty(Map<String, String> f) {
		User organizer = users.get(num(f.get("userId")));
		Long id = num(f.get("id"));
		if (organizer == null || id == null) return obj("party_create_result", 10001);
		double lat = dbl(f.get("latitude")), lng = dbl(f.get("longitude"));
		// create_party2 names its place by poiId; create_party by gId, the id that getPOI gave (or a new place)
		Poi poi = f.get("poiId") != null ? pois.get(f.get("poiId")) : null;
		if (poi == null) poi = first(pois.values(), p -> p.id.equals(f.get("gId")) || p.gId != null && p.gId.equals(f.get("gId")));
		if (poi == null) poi = addPoi(f.get("poi_name"), f.get("address"), lat, lng, f.get("gId"));
		Party p = new Party();
		p.id = id;
		p.organizer = organizer;
		p.form = f;
		p.name = f.get("poi_name") != null ? f.get("poi_name") : poi.name;
		p.vicinity = f.get("address") != null ? f.get("address") : poi.vicinity;
		p.lat = lat == 0 && lng == 0 ? poi.lat : lat;
		p.lng = lat == 0 && lng == 0 ? poi.lng : lng;
		parties.put(id, p);
		return obj("party_create_result", 10000, "poiId", poi.id);
	}

	private Map<String, Object> invite(Map<String, String> f) {
		// InviteFriendsTask sends the party id as userId and the YouYuan invitees as partyId
		Party p = parties.get(num(f.get("userId")));
		if (p == null) return obj("invite_friend_result", 10001);
		p.invited.addAll(tokens(f.get("partyId")));
		return obj("invite_friend_result", 10000);
	}

	private boolean invited(Party p, User u) {
		String id = String.valueOf(u.id);
		return p.invited.contains(id) || tokens(p.form.get("youyuanUsers")).contains(id)
				|| u.weiboId != 0 && tokens(p.form.get("weiboUserIds")).contains(String.valueOf(u.weiboId))
				|| u.telephone != null && tokens(p.form.get("contactUserPhones")).contains(u.telephone);
	}

	private Map<String, Object> checkNotification(Map<String, String> f) {
		User u = users.get(num(f.get("userId")));
		List<Object> results = new ArrayList<>();
		if (u != null) for (Party p : parties.values())
			if (p.organizer != u && invited(p, u) && p.notified.add(u.id))
				results.add(0, obj("username", p.organizer.username, "title", p.form.get("title"),
						"begin_time", p.form.get("begin_time"), "end_time", p.form.get("end_time"), "partyId", p.id));
		return results.isEmpty() ? obj("check_notification_result", 10002)
				: obj("check_notification_result", 10000, "results", results);
	}

	private static Map<String, Object> person(User u) {
		return obj("userId", String.valueOf(u.id), "username", u.username, "portrait", u.portrait,
				"gender", u.gender, "weiboId", String.valueOf(u.weiboId));
	}

	private Map<String, Object> getParty(Map<String, String> f) {
		Party p = parties.get(num(f.get("partyId")));
		if (p == null) return obj("party_query_result", 10001);
		User o = p.organizer;
		List<Object> attendees = p.joined.stream().map(users::get).map(BackendServer::person).collect(Collectors.toList());
		return obj("party_query_result", 10000, "results", List.of(obj("partyId", p.id, "title", p.form.get("title"),
				"detail", p.form.get("detail"), "category", p.form.get("category"), "vicinity", p.vicinity, "name", p.name,
				"latitude", p.lat, "longitude", p.lng, "begin_time", p.form.get("begin_time"),
				"end_time", p.form.get("end_time"), "create_time", p.form.get("create_time"),
				"organizerName", o.username, "organizerId", String.valueOf(o.id), "attendee", String.valueOf(p.joined.size() + 1),
				"CHECKIN", p.checkins.size(), "organizerPortrait", o.portrait, "organizerGender", o.gender,
				"organizerWeiboId", String.valueOf(o.weiboId), "attendeeArray", attendees)));
	}

	/** partyTag: owner (organized by userId), my... / 1 (organized or joined by userId), public... / 2 (all),
	 *  recommend... / 0 (all not organized by userId, invitations first); each nearest first. */
	private Map<String, Object> listParties(Map<String, String> f) {
		Long uid = num(f.get("userId"));
		User asker = users.get(uid);
		String tag = String.valueOf(f.get("partyTag")).toLowerCase();
		double lat = dbl(f.get("latitude")), lng = dbl(f.get("longitude"));
		Predicate<Party> mine = p -> uid != null && (p.organizer.id == uid || p.joined.contains(uid));
		Predicate<Party> keep = tag.equals("owner") ? p -> uid != null && p.organizer.id == uid
				: tag.startsWith("my") || tag.equals("1") ? mine
				: tag.startsWith("pub") || tag.equals("2") ? p -> true
				: p -> uid == null || p.organizer.id != uid;
		Comparator<Party> order = Comparator.comparingDouble(p -> metres(lat, lng, p.lat, p.lng));
		if (tag.startsWith("rec") || tag.equals("0"))
			order = Comparator.<Party>comparingInt(p -> asker != null && invited(p, asker) ? 0 : 1).thenComparing(order);
		List<Object> results = new ArrayList<>();
		for (Party p : page(parties.values().stream().filter(keep).sorted(order).collect(Collectors.toList()), f)) {
			User o = p.organizer;
			results.add(obj("partyId", p.id, "title", p.form.get("title"), "category", p.form.get("category"),
					"userId", String.valueOf(o.id), "username", o.username, "portrait", o.portrait, "gender", o.gender,
					"weiboId", String.valueOf(o.weiboId), "distance", Math.round(metres(lat, lng, p.lat, p.lng)),
					"begin_time", p.form.get("begin_time"), "end_time", p.form.get("end_time"),
					"name", p.name, "vicinity", p.vicinity, "latitude", p.lat, "longitude", p.lng,
					"joinNum", p.joined.size() + 1, "isJoined", mine.test(p)));
		}
		return obj("party_query_result", 10000, "results", results);
	}

	private Map<String, Object> attend(Map<String, String> f) {
		Party p = parties.get(num(f.get("partyId")));
		User u = users.get(num(f.get("userId")));
		boolean done = p != null && u != null && ("1".equals(f.get("modifyFlag"))
				? p.organizer != u && p.joined.add(u.id) : p.joined.remove(u.id));
		return obj("party_attend_result", done ? 10000 : 10001);
	}

	private Map<String, Object> checkin(Map<String, String> f) {
		Party p = parties.get(num(f.get("partyId")));
		User u = users.get(num(f.get("userId")));
		if (p == null || u == null) return obj("party_checkin_result", 10001, "error_code", 0);
		if (!p.checkins.add(u.id)) return obj("party_checkin_result", 10001, "error_code", 1062, "checkin_counter", p.checkins.size());
		return obj("party_checkin_result", 10000, "checkin_counter", p.checkins.size());
	}

	private Map<String, Object> addComment(Map<String, String> f) {
		Party p = parties.get(num(f.get("partyId")));
		User u = users.get(num(f.get("userId")));
		if (p == null || u == null) return obj("party_add_comment_result", 10001);
		p.comments.add(obj("userId", String.valueOf(u.id), "id", String.valueOf(nextComment++), "text", f.get("comment"),
				"create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		return obj("party_add_comment_result", 10000);
	}

	private Map<String, Object> getComments(Map<String, String> f) {
		Party p = parties.get(num(f.get("partyId")));
		if (p == null) return obj("party_query_comment_result", 10001);
		List<Object> results = new ArrayList<>();
		for (Map<String, Object> c : p.comments) {   // author's current name and portrait
			Map<String, Object> r = person(users.get(Long.valueOf((String) c.get("userId"))));
			r.put("id", c.get("id"));
			r.put("text", c.get("text"));
			r.put("create_time", c.get("create_time"));
			results.add(r);
		}
		return obj("party_query_comment_result", 10000, "results", results);
	}

	// GET: stored portraits, then static files under stubs/www

	private void serve(HttpExchange ex, String path) throws IOException {
		Image im = images.get(path.replaceAll("/+", "/"));
		if (im != null) {
			send(ex, 200, im.data, "image/jpeg", im.modified);
			return;
		}
		File www = new File(stubs, "www").getCanonicalFile(), file = new File(www, path).getCanonicalFile();
		if (file.isFile() && file.getPath().startsWith(www.getPath() + File.separator))
			send(ex, 200, Files.readAllBytes(file.toPath()), URLConnection.guessContentTypeFromName(file.getName()), file.lastModified());
		else
			send(ex, 404, new byte[0], "text/plain", 0);
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type, long modified) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		if (modified > 0) ex.getResponseHeaders().set("Last-Modified",
				DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified).atOffset(ZoneOffset.UTC)));
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) ex.getResponseBody().write(data);
	}

	// helpers

	private static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');   // a pair without '=' is a parameter whose value was null
			f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static byte[] json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null || v instanceof Double && !Double.isFinite((Double) v)) sb.append("null");
		else if (v instanceof Number || v instanceof Boolean) sb.append(v);
		else if (v instanceof Map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				write(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append(sep.equals("{") ? "{}" : "}");
		} else if (v instanceof Collection) {
			String sep = "[";
			for (Object o : (Collection<?>) v) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(sep.equals("[") ? "[]" : "]");
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray())
				if (c == '"' || c == '\\') sb.append('\\').append(c);
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			sb.append('"');
		}
	}

	private static <T> T first(Collection<T> all, Predicate<T> test) {
		for (T t : all) if (test.test(t)) return t;
		return null;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> f) {
		int start = f.get("start") == null ? 0 : Integer.parseInt(f.get("start"));
		int count = f.get("pagecount") == null ? all.size() : Integer.parseInt(f.get("pagecount"));
		return all.subList(Math.min(start, all.size()), Math.min(start + count, all.size()));
	}

	private static Set<String> tokens(String list) {
		Set<String> s = new HashSet<>();
		if (list != null) for (String t : list.split("[|;,]")) if (!t.trim().isEmpty()) s.add(t.trim());
		return s;
	}

	private static Long num(String s) {
		try {
			return Long.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double dbl(String s) {
		return s == null ? 0 : Double.parseDouble(s);
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
