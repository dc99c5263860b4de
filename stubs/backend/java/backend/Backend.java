// Stands in for the app's own backend, the Naver profile API (openapi.naver.com) and the Valtalio ad service (rewards-api.example), none of which can be had here.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend replacement. HTTPS on 127.0.0.1:443 serves the app's API (/api/name), its web pages
 * (/web/Name), thumbnails (/img/name.png), the Naver profile (/v1/nid/me) and the Valtalio ad
 * service (/app/.../list.php, /service/.../mission.php, landing.php, install.php). The host names
 * the code uses are mapped to this machine by stubs/hosts (-Djdk.net.hosts.file).
 *
 * State lives in memory and starts fresh from the seed file on every start. Test account:
 * tester@example.com / test1234 (UserCode TE57, phone 821012345678 authenticated, 10 votes).
 *
 * System properties: backend.seed (default stubs/backend/seed.json), backend.keystore (default
 * stubs/backend/backend.p12, password changeit), backend.outbox (default target/backend-outbox),
 * backend.verbose=true logs one line per request to stderr.
 *
 * For tests: start(), stop(), config(), outbox(), lastSmsCode(phone) and storeCheck, the store's answer on
 * a purchase, which is UNPAID unless test code replaces it.
 */
public final class Backend {

	/** The store's check of a purchase; the stand-in answers unpaid. */
	public interface StoreCheck {
		boolean paid(String sku, String orderId, String token);
	}

	public static final StoreCheck UNPAID = new StoreCheck() {
		public boolean paid(String sku, String orderId, String token) {
			return false;
		}
	};

	public static volatile StoreCheck storeCheck = UNPAID;

	/** A body the winner call answers with (status 200) in place of the winners; test code may set it. */
	public static volatile String winnerBody = null;

	private static Backend running;
	private static final List<String> OUTBOX = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, String> SMS_CODES = Collections.synchronizedMap(new HashMap<String, String>());

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABAAAAAJCAIAAAC0SDtlAAAAFElEQVR42mMwDp1JEmIY1TAoNAAA1YaikU/t4gAAAAAASUVORK5CYII=");

	static final class User {
		String mail, passHash, externalType, externalId, countryType, userCode, phone = "";
		boolean phoneAuth;
		int point, remain;
		final Map<String, List<Map<String, Object>>> history = new HashMap<String, List<Map<String, Object>>>();
	}

	static final class Candidate {
		int id;
		String award, name, title;
		final Map<String, long[]> votes = new LinkedHashMap<String, long[]>();    // voteType -> {total, today}
	}

	final Map<String, Object> seed;
	final List<Candidate> candidates = new ArrayList<Candidate>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, String> smsPending = new HashMap<String, String>();    // userCode|phone -> code
	private final Set<String> orders = new HashSet<String>();
	private final Set<String> adDone = new HashSet<String>();
	private final File outboxDir;
	private final boolean verbose = Boolean.getBoolean("backend.verbose");
	private String day = today("yyyy-MM-dd");
	private HttpsServer https;
	private ExecutorService pool;

	@SuppressWarnings("unchecked")
	private Backend() throws IOException {
		File seedFile = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
		seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		outboxDir = new File(System.getProperty("backend.outbox", "target/backend-outbox"));
		File[] old = outboxDir.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			if (old[i].getName().matches("\\d{4}-(sms|mail)-.*\\.txt"))
				old[i].delete();
		for (Map<String, Object> c : list(seed.get("candidates"))) {
			Candidate k = new Candidate();
			k.id = ((Number) c.get("CandidateID")).intValue();
			k.award = (String) c.get("AwardType");
			k.name = (String) c.get("Name");
			k.title = (String) c.get("Title");
			for (Map.Entry<String, Object> v : ((Map<String, Object>) c.get("Votes")).entrySet()) {
				List<Object> n = (List<Object>) v.getValue();
				k.votes.put(v.getKey(), new long[] { ((Number) n.get(0)).longValue(), ((Number) n.get(1)).longValue() });
			}
			candidates.add(k);
		}
		for (Map<String, Object> a : list(seed.get("accounts"))) {
			User u = newUser("normal", "", (String) a.get("Mail"), (String) a.get("CountryType"));
			u.passHash = (String) a.get("PassHash");
			u.userCode = (String) a.get("UserCode");
			u.phone = (String) a.get("PhoneNumber");
			u.phoneAuth = "Y".equals(a.get("IsPhoneAuth"));
			u.point = ((Number) a.get("Point")).intValue();
			u.remain = ((Number) a.get("RemainVoteCount")).intValue();
		}
	}

	/** Starts the backend once per JVM (later calls return the running one). */
	public static synchronized Backend start() {
		if (running != null)
			return running;
		try {
			Backend b = new Backend();
			InetAddress lo = InetAddress.getByName("127.0.0.1");
			KeyStore ks = KeyStore.getInstance("PKCS12", "SUN");
			char[] pw = "changeit".toCharArray();
			InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend/backend.p12"));
			try {
				ks.load(in, pw);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			b.pool = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			});
			b.https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
			b.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			b.https.createContext("/", b::handle);
			b.https.setExecutor(b.pool);
			b.https.start();
			running = b;
			return b;
		} catch (Exception e) {
			throw new IllegalStateException("backend: cannot start", e);
		}
	}

	public static synchronized void stop() {
		if (running == null)
			return;
		running.https.stop(0);
		running.pool.shutdownNow();
		running = null;
	}

	public static void main(String[] args) {
		start();
		System.err.println("backend: https://localhost and https://rewards-api.example (443) on 127.0.0.1; outbox "
				+ running.outboxDir.getAbsolutePath());
	}

	/** Every mail and SMS sent so far, oldest first ("SMS to <number>: <text>", "MAIL to <address>: <subject>\n<text>"). */
	public static List<String> outbox() {
		synchronized (OUTBOX) {
			return new ArrayList<String>(OUTBOX);
		}
	}

	/** The config it serves; test code may change its values (a new start() serves the seed's again). */
	@SuppressWarnings("unchecked")
	public Map<String, Object> config() {
		return (Map<String, Object>) seed.get("config");
	}

	/** The last code sent by SMS to the number, or null. */
	public static String lastSmsCode(String phone) {
		return SMS_CODES.get(phone);
	}

	// ---- transport

	static final class Res {
		final int status;
		final String type;
		final byte[] body;

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Res json(int status, Object body) {
		return new Res(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	static Res err(int status, int code, String message) {
		return json(status, Json.obj("code", code, "message", message));
	}

	static Res html(String body) {
		return new Res(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		String path = ex.getRequestURI().getRawPath();
		try {
			String query = ex.getRequestURI().getRawQuery();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bo.write(buf, 0, n);
			String raw = (query == null ? "" : query) + "&" + new String(bo.toByteArray(), StandardCharsets.UTF_8);
			if (path.equals("/api/log"))
				res = json(200, Json.obj());
			else if (path.startsWith("/api/")) {
				// the app sends k=v&k=v URL-encoded as UTF-8
				synchronized (this) {
					res = api(path.substring(5), params(raw), user(ex));
				}
			} else {
				Map<String, String> p = params(raw);
				synchronized (this) {
					if (path.startsWith("/web/"))
						res = Pages.web(this, path.substring(5), p);
					else if (path.startsWith("/img/") && path.endsWith(".png"))
						res = new Res(200, "image/png", PNG);
					else if (path.equals("/v1/nid/me"))
						res = naverMe(ex.getRequestHeaders().getFirst("Authorization"));
					else if (path.endsWith("/list.php"))
						res = html(Pages.adList(this, p));
					else if (path.endsWith(".php"))
						res = json(200, ad(path.substring(path.lastIndexOf('/') + 1), p));
					else
						res = err(404, -404, "Not found: " + path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = err(500, -500, "Server error");
		}
		if (verbose)
			System.err.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + res.status);
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.status, res.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(res.body);
		os.close();
	}

	private static Map<String, String> params(String raw) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				p.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	private User user(HttpExchange ex) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		return h == null ? null : tokens.get(h.substring(h.lastIndexOf(' ') + 1));
	}

	// ---- API

	private static final Set<String> LOGIN_NEEDED = new HashSet<String>(java.util.Arrays.asList("me", "vote", "history",
			"withdraw", "change_password", "ischarge", "purchase_inapp", "sms_send", "sms_confirm"));

	@SuppressWarnings("unchecked")
	private Res api(String name, Map<String, String> p, User u) {
		if (LOGIN_NEEDED.contains(name) && u == null)
			return err(401, -401, "Please log in again.");
		switch (name) {
			case "config":
				return json(200, seed.get("config"));
			case "term":
				return json(200, seed.get("terms"));
			case "winner": {
				if (winnerBody != null)
					return new Res(200, "application/json; charset=utf-8", winnerBody.getBytes(StandardCharsets.UTF_8));
				Object w = ((Map<String, Object>) seed.get("winners")).get(p.get("voteType"));
				if (w == null)
					return err(400, -400, "Unknown voteType.");
				return json(200, Json.obj("data", Json.obj("winner", w, "video", seed.get("videos"))));
			}
			case "candidate":
				return candidates(p.get("sortType"), p.get("voteType"), p.get("awardType"));
			case "join_email":
			case "login_email":
				return emailAccount(name.startsWith("join"), p);
			case "is_member_external":
				return json(200, Json.obj("IsMember", external(p.get("ExternalType"), p.get("ExternalID")) != null ? "Y" : "N"));
			case "login_google":
			case "login_facebook":
			case "login_naver":
			case "join_google":
			case "join_naver":
				return externalAccount(name.startsWith("join"), name.substring(name.indexOf('_') + 1), p);
			case "me":
				return json(200, Json.obj("Point", u.point, "CountryType", u.countryType, "ExternalType", u.externalType,
						"Role", "user", "UserCode", u.userCode, "IsPhoneAuth", u.phoneAuth ? "Y" : "N",
						"RemainVoteCount", u.remain, "MaxiumVoteCount", maxVotes(), "PhoneNumber", u.phone,
						"Mail", u.mail, "ExternalID", u.externalId));
			case "change_password": {
				String pw = p.get("Password");
				if (!"normal".equals(u.externalType))
					return err(400, -400, "This account signs in with " + u.externalType + " and has no password.");
				if (pw == null || pw.length() < 6)
					return err(400, -400, "The password needs at least 6 characters.");
				u.passHash = sha256(pw);
				return json(200, Json.obj("message", "Your password was changed."));
			}
			case "withdraw":
				users.remove(u);
				tokens.values().removeAll(Collections.singleton(u));
				return json(200, Json.obj("code", 200, "message", "Your membership was closed."));
			case "sendemail":
				return resetMail(p.get("mail"));
			case "sms_send": {
				String phone = p.get("PhoneNumber");
				if (phone == null || !phone.matches("\\d{8,15}"))
					return err(400, -400, "Please enter a valid phone number.");
				String code = String.format("%04d", RANDOM.nextInt(10000));
				smsPending.put(u.userCode + "|" + phone, code);
				SMS_CODES.put(phone, code);
				send("sms", phone, "SMS to " + phone + ": [Awards] 인증번호(" + code + ")를 입력해 주세요.");
				return json(200, Json.obj("message", "The code was sent by SMS."));
			}
			case "sms_confirm": {
				String phone = p.get("PhoneNumber");
				String code = smsPending.get(u.userCode + "|" + phone);
				if (code == null || !code.equals(p.get("AuthNumber")))
					return err(400, -400, "The code does not match.");
				smsPending.remove(u.userCode + "|" + phone);
				u.phone = phone;
				u.phoneAuth = true;
				return json(200, Json.obj("message", "Your phone number was confirmed."));
			}
			case "vote":
				return vote(u, p.get("CandidateID"), p.get("VoteType"));
			case "history": {
				String type = p.get("historyType");
				if (!"vote".equals(type) && !"charge".equals(type))
					return err(400, -400, "Unknown historyType.");
				List<Map<String, Object>> h = u.history.get(type);
				return json(200, h == null ? new ArrayList<Object>() : h);
			}
			case "ischarge":
				return json(200, Json.obj("Charge", seed.get("charge")));
			case "purchase_inapp":
				return purchase(u, p.get("OrderID"), p.get("SKU"), p.get("Token"));
			default:
				return err(404, -404, "Unknown function: " + name);
		}
	}

	private Res candidates(String sortType, String voteType, String awardType) {
		rollDay();
		List<Candidate> list = new ArrayList<Candidate>();
		boolean award = "all".equals(awardType), type = false;
		for (Candidate c : candidates) {
			award |= c.award.equals(awardType);
			type |= c.votes.containsKey(voteType);
			if (c.votes.containsKey(voteType) && ("all".equals(awardType) || c.award.equals(awardType)))
				list.add(c);
		}
		String now = today("yyyy-MM-dd HH:mm");
		if (!award || !type || !"today".equals(sortType) && !"total".equals(sortType))
			return json(400, Json.obj("code", -400, "message", "Unknown sortType, voteType or awardType.", "data",
					new ArrayList<Object>(), "today", now));
		final int k = "today".equals(sortType) ? 1 : 0;
		final String vt = voteType;
		Collections.sort(list, (a, b) -> Long.compare(b.votes.get(vt)[k], a.votes.get(vt)[k]));
		long sum = 0;
		for (Candidate c : list)
			sum += c.votes.get(vt)[k];
		List<Object> data = new ArrayList<Object>();
		for (Candidate c : list)
			data.add(Json.obj("CandidateID", c.id, "AwardType", c.award, "VotePercent", percent(c.votes.get(vt)[k], sum),
					"CandidateInfo", Json.obj("Name", c.name, "Title", c.title)));
		return json(200, Json.obj("data", data, "today", now));
	}

	private Res vote(User u, String candidateId, String voteType) {
		rollDay();
		Candidate c = null;
		for (Candidate k : candidates)
			if (String.valueOf(k.id).equals(candidateId))
				c = k;
		if (c == null || !c.votes.containsKey(voteType))
			return err(400, -400, "Unknown candidate or voteType.");
		if (!u.phoneAuth)
			return err(403, -403, "Please confirm your phone number before voting.");
		if (u.remain <= 0)
			return err(400, -410, "You have no votes left.");
		u.remain--;
		u.point++;
		c.votes.get(voteType)[0]++;
		c.votes.get(voteType)[1]++;
		record(u, "vote", "", 1, Json.obj("Name", c.name, "Title", c.title));
		return json(200, Json.obj("message", "Your vote for " + c.name + " (" + c.title + ") was counted.",
				"data", Json.obj("Point", u.point, "RemainVoteCount", u.remain)));
	}

	@SuppressWarnings("unchecked")
	private Res purchase(User u, String orderId, String sku, String token) {
		Map<String, Object> product = (Map<String, Object>) ((Map<String, Object>) seed.get("products")).get(sku);
		if (product == null || orderId == null || orderId.isEmpty())
			return err(400, -400, "Unknown product or order.");
		if (orders.contains(orderId))
			return err(400, -400, "orderid_exists");
		if (!storeCheck.paid(sku, orderId, token))
			return err(402, -402, "The store has not confirmed this purchase (unpaid).");
		orders.add(orderId);
		int votes = ((Number) product.get("Votes")).intValue();
		u.remain += votes;
		record(u, "charge", (String) product.get("Name"), votes, Json.obj("Name", "", "Title", ""));
		return json(200, Json.obj("code", 200, "message", votes + " votes were added."));
	}

	private Res emailAccount(boolean join, Map<String, String> p) {
		String mail = p.get("Mail"), pw = p.get("PassWord");
		if (mail == null || !mail.contains("@") || pw == null || pw.length() < 6)
			return err(400, -400, "Please enter an e-mail address and a password of at least 6 characters.");
		User u = null;
		for (User k : users)
			if ("normal".equals(k.externalType) && k.mail.equalsIgnoreCase(mail))
				u = k;
		if (join) {
			if (u != null)
				return err(400, -409, "This e-mail address is already registered.");
			u = newUser("normal", "", mail, p.get("CountryType"));
			u.passHash = sha256(pw);
		} else if (u == null || !u.passHash.equals(sha256(pw)))
			return err(400, -400, "The e-mail address or the password is wrong.");
		return token(u);
	}

	private Res externalAccount(boolean join, String type, Map<String, String> p) {
		String id = p.get("ExternalID");
		if (id == null || id.isEmpty())
			return err(400, -400, "Missing ExternalID.");
		User u = external(type, id);
		if (join && u != null)
			return err(400, -409, "This account is already registered.");
		if (u == null)
			u = newUser(type, id, p.get("Mail") == null ? "" : p.get("Mail"), p.get("CountryType"));
		return token(u);
	}

	private User external(String type, String id) {
		for (User k : users)
			if (k.externalType.equals(type) && k.externalId.equals(id))
				return k;
		return null;
	}

	private Res resetMail(String mail) {
		for (User k : users)
			if ("normal".equals(k.externalType) && k.mail.equalsIgnoreCase(String.valueOf(mail))) {
				String pw = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36).substring(0, 8);
				k.passHash = sha256(pw);
				send("mail", k.mail, "MAIL to " + k.mail + ": Your new password\nYour temporary password is " + pw
						+ ". Please change it after logging in.");
				return json(200, Json.obj("message", "A new password was sent to " + k.mail + "."));
			}
		return err(404, -404, "No account uses this e-mail address.");
	}

	private Res naverMe(String auth) {
		if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7)
			return json(401, Json.obj("resultcode", "024", "message", "Authentication failed"));
		// the same token, less a trailing random UUID as the sign-in stand-in adds, gives the same profile
		String id = sha256(auth.substring(7).replaceAll("-[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}$", "")).substring(0, 12);
		// Unlike Naver's profile API, which answers with the profile of the member the token was
		// issued to, this stub looks no member up: the id is the first 12 hex digits of the
		// token's SHA-256 and the email and name are made from it.
		return json(200, Json.obj("resultcode", "00", "message", "success",
				"response", Json.obj("id", id, "email", "naver" + id + "@example.com", "name", "Naver " + id)));
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> ad(String name, Map<String, String> p) {
		Map<String, Object> ad = null;
		for (Map<String, Object> a : list(seed.get("ads")))
			if (a.get("mid").equals(p.get("mid")))
				ad = a;
		if (ad == null)
			return Json.obj("ResultCode", 0, "ResultMsg", "no such campaign");
		String who = "install.php".equals(name) ? p.get("puid") : p.get("uid");
		String key = name + "|" + who + "|" + p.get("mid") + ("3".equals(ad.get("smtype")) ? "|" + today("yyyy-MM-dd") : "");
		if (!adDone.add(key))
			return Json.obj("ResultCode", "landing.php".equals(name) ? 2000 : 20, "ResultMsg", "already taken part");
		if ("mission.php".equals(name))
			return Json.obj("ResultCode", 10, "ResultPoint", Integer.parseInt((String) ad.get("point")));
		if ("landing.php".equals(name))
			return Json.obj("ResultCode", 10, "LandingURL", ad.get("LandingURL"));
		return Json.obj("ResultCode", 10, "ResultMsg", "ok");
	}

	// ---- helpers

	private User newUser(String type, String externalId, String mail, String countryType) {
		User u = new User();
		u.externalType = type;
		u.externalId = externalId;
		u.mail = mail;
		u.countryType = countryType == null ? "" : countryType;
		u.remain = maxVotes();
		String code;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 4; i++)
				b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
			code = b.toString();
		} while (byCode(code) != null);
		u.userCode = code;
		users.add(u);
		return u;
	}

	private User byCode(String code) {
		for (User k : users)
			if (k.userCode.equals(code))
				return k;
		return null;
	}

	private Res token(User u) {
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		StringBuilder t = new StringBuilder();
		for (byte x : b)
			t.append(String.format("%02x", x));
		tokens.put(t.toString(), u);
		return json(200, Json.obj("access_token", t.toString(), "token_type", "Bearer", "expires_in", "86400"));
	}

	private void record(User u, String type, String product, int point, Object candidateInfo) {
		List<Map<String, Object>> h = u.history.get(type);
		if (h == null)
			u.history.put(type, h = new ArrayList<Map<String, Object>>());
		h.add(0, Json.obj("CreateDate", today("yyyy-MM-dd HH:mm:ss"), "ProductName", product, "Point", point,
				"Count", 1, "CandidateInfo", candidateInfo));
	}

	private void send(String kind, String to, String text) {
		OUTBOX.add(text);
		try {
			outboxDir.mkdirs();
			File f = new File(outboxDir, String.format("%04d-%s-%s.txt", OUTBOX.size(), kind, to.replaceAll("[^\\w.@-]", "_")));
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Starts a new day's count of today's votes when the date has changed. */
	void rollDay() {
		String d = today("yyyy-MM-dd");
		if (d.equals(day))
			return;
		day = d;
		for (Candidate c : candidates)
			for (long[] v : c.votes.values())
				v[1] = 0;
	}

	int maxVotes() {
		return ((Number) seed.get("maxVoteCount")).intValue();
	}

	static String percent(long n, long sum) {
		return String.format(Locale.US, "%.1f", sum == 0 ? 0.0 : n * 100.0 / sum);
	}

	static String today(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object o) {
		return o == null ? new ArrayList<Map<String, Object>>() : (List<Map<String, Object>>) o;
	}

	static String sha256(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
