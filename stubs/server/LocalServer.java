/*
 * Local server: stands in for every outside service the app calls, on this machine, so the app's
 * hostnames stay as written (stubs/hosts maps them to 127.0.0.1). One JVM, one handler, on
 * 127.0.0.1:443 (TLS, keystore stubs/server/server.p12 next to the data file, a self-signed
 * certificate whose SANs name every host; clients trust it through stubs/server/truststore.p12,
 * password "changeit") and 127.0.0.1:80 (plain HTTP). It speaks HTTP/1.1 itself, keeping header
 * names as written, because the AWS SDK reads "Content-Length", "ETag" and "x-amz-crc32" by exact
 * name. Requests are routed by X-Amz-Target, the STS form, the path and the Host header. It stands in for:
 *  - the newsstand API (cdn/services.newsstand-app.example, /services/mobile/v4/<any>/<file>.php),
 *    including the sign-in stand-in nsLogin.php;
 *  - the news feeds (feeds.publisher.example, newsfeeds.example: /magazine/<feedId>/<file>.json);
 *  - issue files on cdn.newsstand-app.example (/issues/<mid>/<editionId>...: a generated one-page PDF)
 *    and cover/thumbnail images (any .jpg/.png path: a generated PNG);
 *  - Amazon S3 GetObject (bucket "evrorex-issues", virtual-host or path style);
 *  - Amazon DynamoDB JSON 1.0 (GetItem, PutItem, DeleteItem, Query) on in-memory tables;
 *  - Amazon Cognito identity (GetId, GetOpenIdToken, GetCredentialsForIdentity) and STS
 *    (AssumeRoleWithWebIdentity), handing out fixed temporary credentials.
 * Answers come from the data file (first argument) and from what the insert paths record in memory.
 * Data: users reader@example.com / reader123 (userID 501) and publisher@example.com / publisher123
 * (userID 502, publisher); magazine 3542 with issues 1001..1035 (1034 free, 1033 with a price for
 * "IN", 1032 on S3, 1031 SEI), special issues 2001 and 2002; news feed 77.
 * Launch (as root, for ports 443 and 80):
 *   java -cp <gson-2.10.1.jar>:<jncryptor-1.2.0.jar> stubs/server/LocalServer.java stubs/server/data.json
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LocalServer {

	static final String STORE_PASSWORD = "changeit";
	static final String BUCKET = "evrorex-issues";
	static final long DAY = 86400000L;

	final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
	final JsonObject mData;
	final Map<String, JsonObject> mIssues = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> mEncrypted = new ConcurrentHashMap<String, JsonObject>();
	final Map<String, Table> mTables = new HashMap<String, Table>();

	/** One DynamoDB table: key attribute names and items (attribute name -> {"S": value}). */
	static class Table {
		final String hash, range;
		final List<JsonObject> items = new ArrayList<JsonObject>();

		Table(String hash, String range) {
			this.hash = hash;
			this.range = range;
		}
	}

	public static void main(String[] args) throws Exception {
		Path dataFile = Paths.get(args.length > 0 ? args[0] : "stubs/server/data.json").toAbsolutePath();
		final LocalServer handler = new LocalServer(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(dataFile.resolveSibling("server.p12").toFile())) {
			keyStore.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		final ServerSocket https = ssl.getServerSocketFactory().createServerSocket(443, 64, InetAddress.getByName("127.0.0.1"));
		final ServerSocket http = new ServerSocket(80, 64, InetAddress.getByName("127.0.0.1"));
		final ExecutorService pool = Executors.newCachedThreadPool();
		for (final ServerSocket server : new ServerSocket[] { https, http }) {
			Thread acceptor = new Thread() {
				public void run() {
					while (!server.isClosed()) {
						try {
							final Socket socket = server.accept();
							pool.execute(new Runnable() {
								public void run() {
									handler.serve(socket);
								}
							});
						} catch (IOException e) {
							// closed on shutdown
						}
					}
				}
			};
			acceptor.start();
		}
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					https.close();
					http.close();
				} catch (IOException e) {
				}
				pool.shutdownNow();
				System.out.println("LocalServer stopped");
			}
		});
		System.out.println("LocalServer ready on https://127.0.0.1:443 and http://127.0.0.1:80 (data " + dataFile + ")");
		// Encrypts the issues' paths ahead of the first request (JNCryptor's key derivation is slow)
		Thread warm = new Thread() {
			public void run() {
				for (String id : handler.mIssues.keySet())
					handler.issueJson(id);
			}
		};
		warm.setDaemon(true);
		warm.start();
	}

	LocalServer(JsonObject data) {
		mData = data;
		for (JsonElement e : data.getAsJsonArray("issues"))
			mIssues.put(str(e.getAsJsonObject(), "editionId"), e.getAsJsonObject());

		mTables.put("Magazines", new Table("mid", null));
		mTables.put("Purchases", new Table("uid", "iss_id"));
		mTables.put("Subscriptions", new Table("uid", "id"));
		mTables.put("Bookmarks", new Table("uid", "id"));
		mTables.put("BookmarkVersions", new Table("uid", null));
		mTables.put("Tokens", new Table("reg_id", null));

		// The magazine's version row; the first and last issue dates come from the regular issues
		JsonObject magazine = data.getAsJsonObject("magazine").deepCopy();
		long first = Long.MAX_VALUE, last = 0;
		for (JsonObject issue : mIssues.values()) {
			if (str(issue, "isSpecialIssue").equals("1"))
				continue;
			long published = Long.parseLong(str(issue, "editionPublished"));
			first = Math.min(first, published);
			last = Math.max(last, published);
		}
		magazine.addProperty("an_lid", "" + last);
		magazine.addProperty("an_fid", "" + first);
		mTables.get("Magazines").items.add(toItem(magazine));
		seed("Purchases", "purchases");
		seed("Subscriptions", "subscriptions");
		seed("Bookmarks", "bookmarks");
		seed("BookmarkVersions", "bookmarkVersions");
	}

	private void seed(String table, String dataKey) {
		for (JsonElement e : mData.getAsJsonArray(dataKey))
			mTables.get(table).items.add(toItem(e.getAsJsonObject()));
	}

	// ------------------------------------------------------------------ dispatch

	/**
	 * One HTTP/1.1 request and its answer. Header names go out exactly as written (the AWS SDK looks
	 * up "Content-Length", "ETag" and "x-amz-crc32" case-sensitively), which is why this server
	 * writes HTTP itself rather than through com.sun.net.httpserver, whose names it normalizes.
	 */
	static class Exchange {
		String method, path, rawQuery;
		final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		byte[] body;
		OutputStream out;
		boolean close;

		String header(String name) {
			return headers.get(name);
		}
	}

	/** Serves the requests of one connection (keep-alive) until the client closes it. */
	void serve(Socket socket) {
		try {
			socket.setSoTimeout(600000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			while (true) {
				String line = readLine(in);
				if (line == null || line.isEmpty())
					break;
				String[] request = line.split(" ");
				Exchange ex = new Exchange();
				ex.method = request[0];
				String target = request.length > 1 ? request[1] : "/";
				int q = target.indexOf('?');
				ex.path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), StandardCharsets.UTF_8);
				ex.rawQuery = q < 0 ? null : target.substring(q + 1);
				for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
					int colon = header.indexOf(':');
					if (colon > 0)
						ex.headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
				}
				if ("100-continue".equalsIgnoreCase(ex.header("Expect"))) {
					out.write(bytes("HTTP/1.1 100 Continue\r\n\r\n"));
					out.flush();
				}
				ex.body = readBody(in, ex);
				ex.out = out;
				ex.close = "close".equalsIgnoreCase(ex.header("Connection")) || line.endsWith("HTTP/1.0");
				handle(ex);
				out.flush();
				if (ex.close)
					break;
			}
		} catch (Exception e) {
			// connection closed or timed out
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
	}

	private static byte[] readBody(InputStream in, Exchange ex) throws IOException {
		if ("chunked".equalsIgnoreCase(ex.header("Transfer-Encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in))
				body.write(in.readNBytes(size));
			for (String trailer = readLine(in); trailer != null && !trailer.isEmpty(); trailer = readLine(in))
				;
			return body.toByteArray();
		}
		return in.readNBytes(ex.header("Content-Length") == null ? 0 : Integer.parseInt(ex.header("Content-Length")));
	}

	void handle(Exchange ex) {
		int code = 500;
		String host = "";
		try {
			host = ex.header("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = ex.path;
			byte[] body = ex.body;
			String target = ex.header("X-Amz-Target");
			String form = new String(body, StandardCharsets.UTF_8);

			if (target != null && target.startsWith("DynamoDB_20120810."))
				code = dynamo(ex, target.substring(target.indexOf('.') + 1), body);
			else if (target != null && target.startsWith("AWSCognitoIdentityService."))
				code = cognito(ex, target.substring(target.indexOf('.') + 1), body);
			else if (ex.method.equals("POST") && form.contains("Action=AssumeRoleWithWebIdentity"))
				code = sts(ex, query(form));
			else if (path.startsWith("/services/mobile/v4/"))
				code = api(ex, path.substring(path.lastIndexOf('/') + 1), query(ex.rawQuery));
			else if (host.endsWith("s3-ap-southeast-1.amazonaws.com"))
				code = s3(ex, host, path);
			else if (path.matches("(?i).*\\.(jpe?g|png)$"))
				code = send(ex, 200, "image/png", png(path), null);
			else if (path.startsWith("/magazine/"))
				code = feed(ex, path);
			else if (path.startsWith("/issues/"))
				code = issueFile(ex, path);
			else
				code = send(ex, 404, "text/plain", bytes("Not found: " + path), null);
		} catch (Exception e) {
			e.printStackTrace();
			ex.close = true;
			try {
				code = send(ex, 500, "text/plain", bytes("" + e), null);
			} catch (Exception ignored) {
			}
		} finally {
			System.out.println(ex.method + " " + host + ex.path + (ex.rawQuery == null ? "" : "?" + ex.rawQuery) + " -> " + code);
		}
	}

	// ------------------------------------------------------------------ newsstand API

	private int api(Exchange ex, String file, Map<String, String> q) throws Exception {
		String mid = str(mData.getAsJsonObject("magazine"), "mid");
		JsonElement answer;
		switch (file.toLowerCase(Locale.ROOT)) {
		case "getnscurrencyrate.php":
			answer = mData.getAsJsonArray("forex");
			break;
		case "getnscc.php":
			JsonArray store = new JsonArray();
			store.add(mData.getAsJsonObject("store"));
			answer = store;
			break;
		case "getnsbanners.php":
			JsonArray banners = new JsonArray();
			for (JsonElement e : mData.getAsJsonArray("banners")) {
				String device = str(e.getAsJsonObject(), "device");
				if (param(q, "device").equals("") || device.equalsIgnoreCase(param(q, "device")) || device.equals("all"))
					banners.add(e);
			}
			answer = banners;
			break;
		case "getnsissues.php":
			answer = issuePage(q, "0");
			break;
		case "getnssplissues.php":
			answer = issuePage(q, "1");
			break;
		case "getnspubissues.php":
			JsonObject user = user("userID", param(q, "user_id"));
			JsonObject version = issueVersion();
			if (user != null && str(user, "isPublisher").equals("1") && param(q, "mag_id").equals(mid))
				for (String id : sortedIssues("0", 0, 0))
					version.getAsJsonArray("edt_details").add(issueJson(id));
			answer = version;
			break;
		case "getnspubmag.php":
			JsonArray others = new JsonArray();
			for (JsonElement e : mData.getAsJsonArray("otherMagazines"))
				if (!str(e.getAsJsonObject(), "mid").equals(param(q, "mid")))
					others.add(e);
			answer = others;
			break;
		case "getnssubscriptionprice.php":
			answer = mData.getAsJsonObject("subscriptionPrice");
			break;
		case "nsmagmeta.php":
			JsonArray meta = new JsonArray();
			for (JsonElement e : mData.getAsJsonArray("metadata"))
				if (str(e.getAsJsonObject(), "magazineid").equals(param(q, "mid")))
					meta.add(e);
			answer = meta;
			break;
		case "nsispurchased.php":
			answer = isPurchased(param(q, "issue_id"), param(q, "user_id"));
			break;
		case "nsinsertpurandroid.php":
			answer = insertPurchase(param(q, "iss_id"), param(q, "user_id"));
			break;
		case "nsinsertsubandroid.php":
			answer = insertSubscription(param(q, "mag_id"), param(q, "sub_dur"), param(q, "user_id"));
			break;
		case "nslogin.php":
			JsonArray users = new JsonArray();
			JsonObject u = user("email", param(q, "email"));
			if (u != null && !param(q, "password").equals("") && str(u, "password").equals(param(q, "password"))) {
				JsonObject copy = u.deepCopy();
				copy.remove("password");
				users.add(copy);
			}
			answer = users;
			break;
		default:
			return send(ex, 404, "text/plain", bytes("Unknown API file " + file), null);
		}
		return sendJson(ex, 200, "application/json; charset=utf-8", answer);
	}

	/** 30 issues (regular "0" or special "1") newest first, older than frst_dt and newer than lst_dt when given. */
	private JsonObject issuePage(Map<String, String> q, String special) {
		JsonObject version = issueVersion();
		if (!param(q, "mag_id").equals(str(mData.getAsJsonObject("magazine"), "mid")))
			return version;
		List<String> ids = sortedIssues(special, date(param(q, "frst_dt")), date(param(q, "lst_dt")));
		for (int i = 0; i < ids.size() && i < 30; i++)
			version.getAsJsonArray("edt_details").add(issueJson(ids.get(i)));
		return version;
	}

	private JsonObject issueVersion() {
		JsonObject version = new JsonObject();
		version.addProperty("mag_iss_ver", str(mData.getAsJsonObject("magazine"), "miv"));
		version.add("edt_details", new JsonArray());
		return version;
	}

	private static long date(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private List<String> sortedIssues(String special, long before, long after) {
		List<String> ids = new ArrayList<String>();
		for (JsonObject issue : mIssues.values()) {
			long published = Long.parseLong(str(issue, "editionPublished"));
			if (str(issue, "isSpecialIssue").equals(special) && (before == 0 || published < before) && (after == 0 || published > after))
				ids.add(str(issue, "editionId"));
		}
		ids.sort(new Comparator<String>() {
			public int compare(String a, String b) {
				return Long.compare(published(b), published(a));
			}
		});
		return ids;
	}

	private long published(String editionId) {
		return Long.parseLong(str(mIssues.get(editionId), "editionPublished"));
	}

	/** The issue as the API sends it: server-only fields ("_...") removed, path and bucket encrypted with the edition id. */
	JsonObject issueJson(String editionId) {
		JsonObject cached = mEncrypted.get(editionId);
		if (cached != null)
			return cached;
		JsonObject issue = mIssues.get(editionId).deepCopy();
		for (String key : new ArrayList<String>(issue.keySet()))
			if (key.startsWith("_"))
				issue.remove(key);
		for (JsonElement e : issue.getAsJsonArray("formats")) {
			JsonObject format = e.getAsJsonObject();
			format.addProperty("path", encrypt(str(format, "path"), editionId));
			if (!str(format, "bucketname").equals(""))
				format.addProperty("bucketname", encrypt(str(format, "bucketname"), editionId));
		}
		mEncrypted.put(editionId, issue);
		return issue;
	}

	static String encrypt(String value, String password) {
		try {
			byte[] data = new AES256JNCryptor().encryptData(value.getBytes(StandardCharsets.UTF_8), password.toCharArray());
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** result "1" for an issue the user bought, is subscribed to or that is free; "0" otherwise; "-1" for an unknown issue. */
	private JsonArray isPurchased(String issueId, String userId) {
		JsonObject answer = new JsonObject();
		JsonObject issue = mIssues.get(issueId);
		JsonObject user = user("userID", userId);
		String result = "0";
		if (issue == null)
			result = "-1";
		else if (str(issue, "editionPrice").toLowerCase(Locale.ROOT).contains("free"))
			result = "1";
		else if (user != null) {
			String uuid = str(user, "uuID");
			long published = Long.parseLong(str(issue, "editionPublished"));
			synchronized (mTables) {
				for (JsonObject item : mTables.get("Purchases").items)
					if (stringAttribute(item, "uid").equals(uuid) && stringAttribute(item, "iss_id").equals(issueId))
						result = "1";
				for (JsonObject item : mTables.get("Subscriptions").items)
					if (stringAttribute(item, "uid").equals(uuid) && date(stringAttribute(item, "sd")) <= published && published <= date(stringAttribute(item, "ed")))
						result = "1";
			}
		}
		answer.addProperty("result", result);
		boolean sei = result.equals("1") && issue.has("_sei_fp");
		answer.addProperty("fp", sei ? encrypt(str(issue, "_sei_fp"), "YOUR_SEI_PATH_KEY" + issueId) : "");
		answer.addProperty("pw", sei ? encrypt(str(issue, "_sei_pw"), "YOUR_SEI_PASSWORD_KEY" + issueId) : "");
		JsonArray list = new JsonArray();
		list.add(answer);
		return list;
	}

	/** Records a purchase in DynamoDB's Purchases under the user's uuid. */
	private JsonObject insertPurchase(String issueId, String userId) {
		JsonObject user = user("userID", userId);
		JsonObject issue = mIssues.get(issueId);
		if (user == null || issue == null)
			return flag("0", "Unknown user or issue");
		JsonObject item = new JsonObject();
		item.addProperty("uid", str(user, "uuID"));
		item.addProperty("iss_id", issueId);
		item.addProperty("mid", str(mData.getAsJsonObject("magazine"), "mid"));
		item.addProperty("ad", "" + System.currentTimeMillis());
		put(mTables.get("Purchases"), toItem(item));
		return flag("1", "Purchase recorded");
	}

	/**
	 * Records a subscription in DynamoDB's Subscriptions under the user's uuid. sub_dur "6" is a year,
	 * "5" six months, "4" three months, "2" one month; it starts just before the latest issue (so
	 * the current issue is included) and runs that long from now.
	 */
	private JsonObject insertSubscription(String magId, String duration, String userId) {
		JsonObject user = user("userID", userId);
		Map<String, Integer> months = Map.of("6", 12, "5", 6, "4", 3, "2", 1);
		if (user == null || !months.containsKey(duration) || !magId.equals(str(mData.getAsJsonObject("magazine"), "mid")))
			return flag("0", "Unknown user, magazine or duration");
		long now = System.currentTimeMillis();
		long start = Math.min(now, published(sortedIssues("0", 0, 0).get(0))) - 1000;
		JsonObject item = new JsonObject();
		item.addProperty("uid", str(user, "uuID"));
		item.addProperty("id", "s" + now);
		item.addProperty("mid", magId);
		item.addProperty("sd", "" + start);
		item.addProperty("ed", "" + (now + months.get(duration) * 30 * DAY));
		item.addProperty("ad", "" + now);
		put(mTables.get("Subscriptions"), toItem(item));
		return flag("1", "Subscription recorded");
	}

	private static JsonObject flag(String flag, String message) {
		JsonObject answer = new JsonObject();
		answer.addProperty("flag", flag);
		answer.addProperty("message", message);
		return answer;
	}

	private JsonObject user(String field, String value) {
		for (JsonElement e : mData.getAsJsonArray("users"))
			if (str(e.getAsJsonObject(), field).equalsIgnoreCase(value) && !value.equals(""))
				return e.getAsJsonObject();
		return null;
	}

	// ------------------------------------------------------------------ feeds, issue files, images

	private int feed(Exchange ex, String path) throws Exception {
		String[] parts = path.split("/"); // "", "magazine", feedId, file
		JsonObject feeds = mData.getAsJsonObject("feeds");
		if (parts.length == 4 && feeds.has(parts[2]) && feeds.getAsJsonObject(parts[2]).has(parts[3]))
			return sendJson(ex, 200, "application/json; charset=utf-8", feeds.getAsJsonObject(parts[2]).get(parts[3]));
		return send(ex, 404, "text/plain", bytes("No feed file " + path), null);
	}

	/** /issues/<mid>/<editionId>.pdf, <editionId>_preview.pdf or <editionId>/<file>: the issue's PDF. */
	private int issueFile(Exchange ex, String path) throws Exception {
		String[] parts = path.split("/"); // "", "issues", mid, file...
		if (parts.length >= 4) {
			String name = parts[3].replaceFirst("\\.pdf$", "");
			boolean preview = name.endsWith("_preview");
			JsonObject issue = mIssues.get(name.replaceFirst("_preview$", ""));
			if (issue != null)
				return send(ex, 200, "application/pdf", pdf(str(issue, "editionName") + (preview ? " (preview)" : "")), null);
		}
		return send(ex, 404, "text/plain", bytes("No issue file " + path), null);
	}

	/** A minimal one-page PDF showing the magazine name and the given text. */
	byte[] pdf(String text) {
		String title = str(mData.getAsJsonArray("metadata").get(0).getAsJsonObject(), "magazineName");
		String content = "BT /F1 28 Tf 72 720 Td (" + pdfText(title) + ") Tj 0 -48 Td (" + pdfText(text) + ") Tj ET\n";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "endstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.length; i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			out.append(String.format("%010d 00000 n \n", offset));
		out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String pdfText(String text) {
		return text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	/** A 120x160 PNG of one colour taken from the path. */
	static byte[] png(String path) throws Exception {
		int width = 120, height = 160, rgb = path.hashCode() & 0x7f7f7f | 0x404040;
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, p = 0; y < height; y++) {
			raw[p++] = 0;
			for (int x = 0; x < width; x++) {
				raw[p++] = (byte) (rgb >> 16);
				raw[p++] = (byte) (rgb >> 8);
				raw[p++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			idat.write(buffer, 0, deflater.deflate(buffer));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		byte[] header = { 0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0 };
		pngChunk(out, "IHDR", header);
		pngChunk(out, "IDAT", idat.toByteArray());
		pngChunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		writeInt(out, data.length);
		out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	// ------------------------------------------------------------------ S3

	/** GetObject on the issue bucket: virtual-host style (bucket.s3-...) or path style (/bucket/key). */
	private int s3(Exchange ex, String host, String path) throws Exception {
		String bucket, key;
		if (host.equals("s3-ap-southeast-1.amazonaws.com")) {
			int slash = path.indexOf('/', 1);
			bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
			key = slash < 0 ? "" : path.substring(slash + 1);
		} else {
			bucket = host.substring(0, host.indexOf(".s3-ap-southeast-1.amazonaws.com"));
			key = path.substring(1);
		}
		if (!bucket.equals(BUCKET))
			return s3Error(ex, "NoSuchBucket", "The specified bucket does not exist", bucket);
		// Only the object path is matched; neither the method nor any Range header is read. Every
		// request for a known key, PUT and DELETE included, gets the whole PDF with 200, whereas
		// Amazon S3 stores or deletes on PUT and DELETE and answers a satisfiable Range with 206
		// and only those bytes.
		for (JsonObject issue : mIssues.values())
			for (JsonElement e : issue.getAsJsonArray("formats")) {
				JsonObject format = e.getAsJsonObject();
				if (str(format, "issthree").equals("1") && str(format, "bucketname").equals(bucket) && str(format, "path").equals(key)) {
					byte[] body = pdf(str(issue, "editionName"));
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("ETag", "\"" + hex(MessageDigest.getInstance("MD5").digest(body)) + "\"");
					headers.put("Last-Modified", httpDate(new Date(Long.parseLong(str(issue, "editionPublished")))));
					headers.put("Accept-Ranges", "bytes");
					headers.put("x-amz-request-id", "LOCAL" + System.nanoTime());
					return send(ex, 200, "application/pdf", body, headers);
				}
			}
		return s3Error(ex, "NoSuchKey", "The specified key does not exist.", key);
	}

	private int s3Error(Exchange ex, String code, String message, String resource) throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
				+ "</Message><Resource>" + xmlEscape(resource) + "</Resource><RequestId>LOCAL</RequestId></Error>";
		return send(ex, 404, "application/xml", bytes(xml), null);
	}

	// ------------------------------------------------------------------ DynamoDB

	private int dynamo(Exchange ex, String op, byte[] body) throws Exception {
		JsonObject request = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		Table table = mTables.get(str(request, "TableName"));
		if (table == null)
			return dynamoError(ex, "ResourceNotFoundException", "Requested resource not found: Table: " + str(request, "TableName") + " not found");
		JsonObject answer = new JsonObject();
		synchronized (mTables) {
			switch (op) {
			// Only the Key is read. ProjectionExpression and AttributesToGet are ignored, so the
			// whole item always comes back, where DynamoDB returns just the named attributes.
			case "GetItem": {
				JsonObject item = find(table, request.getAsJsonObject("Key"));
				if (item != null)
					answer.add("Item", item.deepCopy());
				break;
			}
			// ConditionExpression, Expected and ReturnValues are not read. The item always
			// replaces any item with the same key and the answer is empty, where DynamoDB can fail
			// the put with ConditionalCheckFailedException or return the old item.
			case "PutItem": {
				JsonObject item = request.getAsJsonObject("Item");
				if (!item.has(table.hash) || (table.range != null && !item.has(table.range)))
					return dynamoError(ex, "ValidationException", "One or more parameter values were invalid: Missing the key");
				put(table, item);
				break;
			}
			case "DeleteItem": {
				JsonObject item = find(table, request.getAsJsonObject("Key"));
				if (item != null)
					table.items.remove(item);
				break;
			}
			// Only KeyConditions and QueryFilter are read, so a request using
			// KeyConditionExpression gets a ValidationException here, though DynamoDB accepts it.
			// Limit, ExclusiveStartKey, ScanIndexForward and IndexName are ignored, so all matches
			// come in one page in list order, where DynamoDB sorts by the range key and pages its
			// results.
			case "Query": {
				JsonObject keyConditions = request.getAsJsonObject("KeyConditions");
				JsonObject filter = request.has("QueryFilter") ? request.getAsJsonObject("QueryFilter") : new JsonObject();
				if (keyConditions == null || !keyConditions.has(table.hash))
					return dynamoError(ex, "ValidationException", "Query condition missed key schema element: " + table.hash);
				JsonArray items = new JsonArray();
				int scanned = 0;
				for (JsonObject item : table.items) {
					if (!matches(item, keyConditions))
						continue;
					scanned++;
					if (matches(item, filter))
						items.add(item.deepCopy());
				}
				answer.addProperty("Count", items.size());
				answer.add("Items", items);
				answer.addProperty("ScannedCount", scanned);
				break;
			}
			default:
				return dynamoError(ex, "UnknownOperationException", "Unknown operation " + op);
			}
		}
		return sendAws(ex, 200, "application/x-amz-json-1.0", answer);
	}

	private static JsonObject find(Table table, JsonObject key) {
		for (JsonObject item : table.items)
			if (sameKey(table, item, key))
				return item;
		return null;
	}

	private static boolean sameKey(Table table, JsonObject a, JsonObject b) {
		return stringAttribute(a, table.hash).equals(stringAttribute(b, table.hash)) && (table.range == null || stringAttribute(a, table.range).equals(stringAttribute(b, table.range)));
	}

	/** PutItem: replaces the item with the same key. */
	private void put(Table table, JsonObject item) {
		synchronized (mTables) {
			table.items.remove(find(table, item));
			table.items.add(item.deepCopy());
		}
	}

	/** Every condition {attr: {ComparisonOperator, AttributeValueList}} holds for the item. */
	private static boolean matches(JsonObject item, JsonObject conditions) {
		for (String attr : conditions.keySet()) {
			JsonObject condition = conditions.getAsJsonObject(attr);
			if (!item.has(attr))
				return false;
			JsonObject value = item.getAsJsonObject(attr);
			JsonObject other = condition.getAsJsonArray("AttributeValueList").get(0).getAsJsonObject();
			int cmp = value.has("N") && other.has("N") ? new BigDecimal(str(value, "N")).compareTo(new BigDecimal(str(other, "N")))
					: (value.has("S") ? str(value, "S") : "").compareTo(other.has("S") ? str(other, "S") : "");
			String op = str(condition, "ComparisonOperator");
			// Only EQ, GT, GE, LT, LE and NE are handled, each against the first value in
			// AttributeValueList. BETWEEN, BEGINS_WITH and the other operators never match here,
			// while DynamoDB supports them on the range key and in filters.
			boolean ok = op.equals("EQ") ? cmp == 0 : op.equals("GT") ? cmp > 0 : op.equals("GE") ? cmp >= 0
					: op.equals("LT") ? cmp < 0 : op.equals("LE") ? cmp <= 0 : op.equals("NE") && cmp != 0;
			if (!ok)
				return false;
		}
		return true;
	}

	private int dynamoError(Exchange ex, String type, String message) throws Exception {
		JsonObject error = new JsonObject();
		error.addProperty("__type", "com.amazonaws.dynamodb.v20120810#" + type);
		error.addProperty("message", message);
		return sendAws(ex, 400, "application/x-amz-json-1.0", error);
	}

	/** A data row {attr: "value"} as a DynamoDB item {attr: {"S": "value"}}. */
	private static JsonObject toItem(JsonObject row) {
		JsonObject item = new JsonObject();
		for (String key : row.keySet()) {
			JsonObject value = new JsonObject();
			value.addProperty("S", row.get(key).getAsString());
			item.add(key, value);
		}
		return item;
	}

	/**
	 * Only S values are read, and an N or B attribute reads as an empty string. Items whose keys
	 * are numbers therefore all share one key here, unlike DynamoDB, which compares typed values.
	 */
	private static String stringAttribute(JsonObject item, String attr) {
		return item.has(attr) && item.getAsJsonObject(attr).has("S") ? str(item.getAsJsonObject(attr), "S") : "";
	}

	// ------------------------------------------------------------------ Cognito and STS

	static final String IDENTITY_ID = "eu-west-1:00000000-0000-4000-8000-000000000001";
	static final String ACCESS_KEY = "ASIALOCALSTUBKEY0001";
	static final String SECRET_KEY = "localStubSecretKey0000000000000000000001";
	static final String SESSION_TOKEN = "localStubSessionToken0001";

	/**
	 * The request body is never read. Every call gets the same IdentityId and the same credentials
	 * without any check of the pool or logins, whereas Cognito issues its own id per identity and
	 * rejects unknown pools.
	 */
	private int cognito(Exchange ex, String op, byte[] body) throws Exception {
		JsonObject answer = new JsonObject();
		answer.addProperty("IdentityId", IDENTITY_ID);
		if (op.equals("GetOpenIdToken"))
			answer.addProperty("Token", "local-stub-open-id-token");
		else if (op.equals("GetCredentialsForIdentity")) {
			JsonObject credentials = new JsonObject();
			credentials.addProperty("AccessKeyId", ACCESS_KEY);
			credentials.addProperty("SecretKey", SECRET_KEY);
			credentials.addProperty("SessionToken", SESSION_TOKEN);
			credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
			answer.add("Credentials", credentials);
		} else if (!op.equals("GetId")) {
			JsonObject error = new JsonObject();
			error.addProperty("__type", "UnknownOperationException");
			error.addProperty("message", "Unknown operation " + op);
			return sendAws(ex, 400, "application/x-amz-json-1.1", error);
		}
		return sendAws(ex, 200, "application/x-amz-json-1.1", answer);
	}

	/**
	 * WebIdentityToken is never checked. Any form gets the same fixed credentials for one hour,
	 * whereas STS validates the token and fails with an error for an invalid one.
	 */
	private int sts(Exchange ex, Map<String, String> form) throws Exception {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		String role = param(form, "RoleArn").equals("") ? "arn:aws:iam::000000000000:role/Unauth" : param(form, "RoleArn");
		String session = param(form, "RoleSessionName").equals("") ? "ProviderSession" : param(form, "RoleSessionName");
		String roleName = role.substring(role.lastIndexOf('/') + 1);
		String xml = "<AssumeRoleWithWebIdentityResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\">\n"
				+ "  <AssumeRoleWithWebIdentityResult>\n"
				+ "    <SubjectFromWebIdentityToken>" + IDENTITY_ID + "</SubjectFromWebIdentityToken>\n"
				+ "    <Audience>local-stub-identity-pool</Audience>\n"
				+ "    <AssumedRoleUser>\n"
				+ "      <Arn>arn:aws:sts::000000000000:assumed-role/" + xmlEscape(roleName + "/" + session) + "</Arn>\n"
				+ "      <AssumedRoleId>AROALOCALSTUB0000001:" + xmlEscape(session) + "</AssumedRoleId>\n"
				+ "    </AssumedRoleUser>\n"
				+ "    <Credentials>\n"
				+ "      <SessionToken>" + SESSION_TOKEN + "</SessionToken>\n"
				+ "      <SecretAccessKey>" + SECRET_KEY + "</SecretAccessKey>\n"
				+ "      <Expiration>" + iso.format(new Date(System.currentTimeMillis() + 3600 * 1000L)) + "</Expiration>\n"
				+ "      <AccessKeyId>" + ACCESS_KEY + "</AccessKeyId>\n"
				+ "    </Credentials>\n"
				+ "    <Provider>cognito-identity.amazonaws.com</Provider>\n"
				+ "  </AssumeRoleWithWebIdentityResult>\n"
				+ "  <ResponseMetadata>\n    <RequestId>00000000-0000-4000-8000-000000000002</RequestId>\n  </ResponseMetadata>\n"
				+ "</AssumeRoleWithWebIdentityResponse>\n";
		return send(ex, 200, "text/xml", bytes(xml), null);
	}

	// ------------------------------------------------------------------ helpers

	private int sendJson(Exchange ex, int code, String type, JsonElement json) throws Exception {
		return send(ex, code, type, bytes(mGson.toJson(json)), null);
	}

	/** AWS JSON answers carry x-amz-crc32 (CRC32 of the body), which the SDK checks. */
	private int sendAws(Exchange ex, int code, String type, JsonElement json) throws Exception {
		byte[] body = bytes(mGson.toJson(json));
		CRC32 crc = new CRC32();
		crc.update(body);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("x-amz-crc32", "" + crc.getValue());
		headers.put("x-amzn-RequestId", "LOCAL" + System.nanoTime());
		return send(ex, code, type, body, headers);
	}

	private static int send(Exchange ex, int code, String type, byte[] body, Map<String, String> headers) throws Exception {
		String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 404 ? "Not Found" : "Internal Server Error";
		StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + reason + "\r\n");
		head.append("Date: ").append(httpDate(new Date())).append("\r\n");
		head.append("Content-Type: ").append(type).append("\r\n");
		head.append("Content-Length: ").append(body.length).append("\r\n");
		if (headers != null)
			for (Map.Entry<String, String> header : headers.entrySet())
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		head.append("Connection: ").append(ex.close ? "close" : "keep-alive").append("\r\n\r\n");
		ex.out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		if (!ex.method.equals("HEAD"))
			ex.out.write(body);
		return code;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw == null)
			return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String param(Map<String, String> params, String key) {
		return params.containsKey(key) ? params.get(key) : "";
	}

	private static String str(JsonObject object, String key) {
		return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static String hex(byte[] data) {
		StringBuilder out = new StringBuilder();
		for (byte b : data)
			out.append(String.format("%02x", b));
		return out.toString();
	}

	private static String httpDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	private static String xmlEscape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
