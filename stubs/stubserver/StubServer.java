// Stand-in for the app's web service, S3 store, image/video host, QR chart, sign-in provider and
// Google Photos feed, written from the app's callers. Plain JDK HTTP server on 127.0.0.1.
// Routes (P = port): POST /API.asmx/<Method>; S3 path-style /<bucket>/<key>; GET /img/<key>,
// /img.ashx?l=<key>, /video/<key>; GET /chart?cht=qr&chs=WxH&chld=L|M|Q|H|margin&chl=<text>;
// /janrain/auth_info?token=; /picasa/feed/api/user/<account>[/albumid/<id>]; GET /outbox;
// GET /verify, /reset, /invitebaby.aspx, /album, /backup (links in the mails and answers).
package stubserver;

import static stubserver.Store.row;
import static stubserver.Store.token;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class StubServer {
	private static final String S3NS = "http://s3.amazonaws.com/doc/2006-03-01/";
	/** Bucket whose keys "<account>/<album>/<file>" are the Google Photos images of an account. */
	static final String PICASA_BUCKET = "google-photos";

	private final HttpServer http;
	/** The public socket: request lines are made acceptable to the JDK server, then forwarded to it. */
	private final ServerSocket front;
	private final java.util.Set<Socket> clients = java.util.Collections.newSetFromMap(new ConcurrentHashMap<>());
	private final ExecutorService pool;
	private final Store store = new Store();
	private final Api api = new Api(store);
	private final Social social;
	/** Latest "bucket/key" per key, for the image and video host (which has no bucket). */
	private final Map<String, String> latest = new ConcurrentHashMap<>();
	/** Multipart uploads: uploadId -> "bucket/key" and parts. */
	private final Map<String, String> uploads = new ConcurrentHashMap<>();
	private final Map<String, TreeMap<Integer, byte[]>> parts = new ConcurrentHashMap<>();
	private final Map<String, String> acls = new ConcurrentHashMap<>();
	private final boolean log = Boolean.getBoolean("stubserver.log");

	private StubServer(int port) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException { serve(ex); }
		});
		http.start();
		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress(lo, port), 50);
		pool.execute(new Runnable() {
			public void run() { accept(); }
		});
		store.baseUrl = "http://127.0.0.1:" + port();
		social = api.social;
		// The sticker and award images of the reference lists are objects on the image host from the start.
		for (Store.Row s : store.ref("stickers")) put("seed/" + s.get("SkrFilePath"), sticker(), "image/png");
		for (Store.Row a : store.ref("activities")) put("seed/" + a.get("ActLogoPath"), sticker(), "image/png");
	}

	private static byte[] sticker() throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for (int y = 16; y < 48; y++)
			for (int x = 16; x < 48; x++) img.setRGB(x, y, 0xFFE91E63);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Starts the server on 127.0.0.1; port 0 picks a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() { return front.getLocalPort(); }

	/** While true the host can't be reached (the phone has no network): every connection and request is dropped unanswered. */
	public volatile boolean unreachable;

	public void stop() {
		try {
			front.close();
			for (Socket c : clients.toArray(new Socket[0])) c.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** The host settings the app reads as system properties, pointing at this server. */
	public Map<String, String> hostProperties() {
		String b = store.baseUrl;
		Map<String, String> m = new LinkedHashMap<>();
		m.put("BASE_URL", b + "/API.asmx/");
		m.put("JANRAIN_URL", b + "/janrain/auth_info");
		m.put("ImageHandler", b + "/img.ashx?l=[LINK]");
		m.put("IMAGE_HANDLER_URL", b + "/img/");
		m.put("VIDEO_HANDLER_URL", b + "/video/");
		m.put("QR_CHART_URL", b + "/chart");
		m.put("PICASA_FEED_URL", b + "/picasa/feed/api/user/");
		m.put("S3_ENDPOINT", b);
		return m;
	}

	public void applyHostProperties() {
		for (Map.Entry<String, String> e : hostProperties().entrySet()) System.setProperty(e.getKey(), e.getValue());
	}

	/** The mails the service sent, oldest first (To, Subject, blank line, body). */
	public List<String> outbox() {
		synchronized (store.outbox) {
			return new ArrayList<>(store.outbox);
		}
	}

	/** The push messages the push service holds for a registration id (their data fields), handed over once. */
	public List<Map<String, String>> pushes(String registrationId) {
		List<Map<String, String>> l = new ArrayList<>();
		synchronized (api) {
			for (Store.Row r : store.t("push").where("RegID", registrationId)) {
				store.t("push").remove(r.get("ID"));
				l.add(row("msgID", r.get("msgID"), "memID", r.get("memID")));
			}
		}
		return l;
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (Map.Entry<String, String> e : s.hostProperties().entrySet()) System.out.println("-D" + e.getKey() + "=" + e.getValue());
		System.out.flush();
		Thread.currentThread().join();
	}

	// ---- front socket ---------------------------------------------------------------------------
	// The JDK server answers 400 before any handler runs when the request target has characters that
	// java.net.URI refuses; the app sends such targets as they are (the QR chart URL has "chld=H|0").
	// The front socket percent-encodes those characters in each request line and forwards the request
	// (with Connection: close) to the JDK server, copying the answer back.

	private void accept() {
		while (!front.isClosed()) {
			try {
				final Socket c = front.accept();
				if (unreachable) { c.close(); continue; }
				clients.add(c);
				pool.execute(new Runnable() {
					public void run() { relay(c); }
				});
			} catch (IOException e) {
				if (front.isClosed()) return;
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	private static final String URI_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~:/?#@!$&'()*+,;=";

	static String fixTarget(String t) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			boolean escape = c == '%' && i + 2 < t.length() && isHex(t.charAt(i + 1)) && isHex(t.charAt(i + 2));
			if (escape || URI_CHARS.indexOf(c) >= 0) sb.append(c);
			else for (byte b : String.valueOf(c).getBytes(StandardCharsets.ISO_8859_1)) sb.append(String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') break;
			if (c != '\r') b.write(c);
		}
		return c < 0 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private void relay(Socket client) {
		try {
			InputStream in = new java.io.BufferedInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (true) {
				String rl = line(in);
				while (rl != null && rl.isEmpty()) rl = line(in);
				if (rl == null || unreachable) return;
				int a = rl.indexOf(' '), z = rl.lastIndexOf(' ');
				if (a < 0 || z <= a) return;
				String version = rl.substring(z + 1);
				StringBuilder head = new StringBuilder(rl.substring(0, a)).append(' ').append(fixTarget(rl.substring(a + 1, z))).append(' ').append(version).append("\r\n");
				long len = 0;
				boolean chunked = false, expect = false, close = version.equals("HTTP/1.0");
				for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
					String k = h.toLowerCase(Locale.ROOT);
					if (k.startsWith("connection:")) { close |= k.contains("close"); continue; }
					if (k.startsWith("expect:")) { expect = k.contains("100-continue"); continue; }
					if (k.startsWith("content-length:")) len = Long.parseLong(h.substring(15).trim());
					if (k.startsWith("transfer-encoding:") && k.contains("chunked")) chunked = true;
					head.append(h).append("\r\n");
				}
				head.append("Connection: close\r\n\r\n");
				if (expect) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				Socket back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort());
				try {
					OutputStream bo = new java.io.BufferedOutputStream(back.getOutputStream());
					bo.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
					if (chunked) {
						while (true) {
							String size = line(in);
							if (size == null) return;
							bo.write((size + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
							int semi = size.indexOf(';');
							long n = Long.parseLong((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
							if (n == 0) {
								for (String tr = line(in); tr != null && !tr.isEmpty(); tr = line(in)) bo.write((tr + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
								bo.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
								break;
							}
							copy(in, bo, n);
							line(in);
							bo.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
						}
					} else {
						copy(in, bo, len);
					}
					bo.flush();
					InputStream bi = new java.io.BufferedInputStream(back.getInputStream());
					// the JDK server writes header names as "Etag", "Content-length": the S3 client reads them with exact case
					for (String h = line(bi); h != null; h = line(bi)) {
						for (String name : CANONICAL) {
							if (h.regionMatches(true, 0, name + ":", 0, name.length() + 1)) h = name + h.substring(name.length());
						}
						out.write((h + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
						if (h.isEmpty()) break;
					}
					copy(bi, out, Long.MAX_VALUE);
					out.flush();
				} finally {
					back.close();
				}
				if (close) return;
			}
		} catch (IOException e) {
			// the client went away
		} catch (RuntimeException e) {
			// a malformed request: drop the connection
		} finally {
			try {
				clients.remove(client);
				client.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static final String[] CANONICAL = {"ETag", "Content-Length", "Content-Type", "Last-Modified", "Content-Range", "Accept-Ranges"};

	private static void copy(InputStream in, OutputStream out, long n) throws IOException {
		byte[] buf = new byte[65536];
		while (n > 0) {
			int r = in.read(buf, 0, (int) Math.min(buf.length, n));
			if (r < 0) break;
			out.write(buf, 0, r);
			n -= r;
		}
	}

	// ---- routing --------------------------------------------------------------------------------

	private void serve(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if (log) System.err.println("stubserver " + method + " " + ex.getRequestURI());
			String lower = path.toLowerCase(Locale.ROOT);
			int asmx = lower.indexOf("/api.asmx/");
			if (asmx >= 0) {
				Map<String, String> params = new LinkedHashMap<>(q);
				params.putAll(form(new String(body(ex), StandardCharsets.UTF_8)));
				String body = api.call(path.substring(asmx + 10).replace("/", ""), params);
				send(ex, 200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
			} else if (lower.startsWith("/img/") || lower.startsWith("/video/")) {
				hostGet(ex, pct(path.substring(path.indexOf('/', 1) + 1)), method.equals("HEAD"));
			} else if (lower.equals("/img.ashx")) {
				hostGet(ex, q.containsKey("l") ? q.get("l") : "", method.equals("HEAD"));
			} else if (lower.equals("/chart")) {
				chart(ex, q);
			} else if (lower.startsWith("/janrain/")) {
				janrain(ex, lower, q);
			} else if (lower.startsWith("/picasa/feed/api/user/")) {
				picasa(ex, path.substring("/picasa/feed/api/user/".length()), q);
			} else if (lower.equals("/outbox")) {
				StringBuilder sb = new StringBuilder();
				for (String m : outbox()) sb.append(m).append("-----\n");
				send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
			} else if (lower.equals("/verify")) {
				boolean ok = api.verify(q.get("email"), q.get("code"));
				page(ex, ok ? 200 : 400, ok ? "Your email address is verified. You can log in now." : "This verification link is not valid.");
			} else if (lower.equals("/reset")) {
				String pwd = api.reset(q.get("email"), q.get("code"));
				page(ex, pwd != null ? 200 : 400, pwd != null ? "Your new password is " + esc(pwd) + " (also sent by mail)." : "This link is not valid.");
			} else if (lower.equals("/invitebaby.aspx")) {
				String text;
				synchronized (api) { text = social.inviteText(q.get("code")); }
				String app = "firstsmile://invite/" + esc(String.valueOf(q.get("code"))); // the app link the page hands on to the phone
				page(ex, text != null ? 200 : 404, text != null ? esc(text) + "<p><a href=\"" + app + "\">" + app + "</a></p>" : "This invitation is not valid.");
			} else if (lower.equals("/album") || lower.equals("/backup")) {
				List<String> l;
				synchronized (api) { l = lower.equals("/album") ? social.sharedAlbum(q.get("code")) : social.backupLinks(q.get("code")); }
				if (l == null) {
					page(ex, 404, "This link is not valid.");
				} else {
					StringBuilder sb = new StringBuilder();
					for (String s : l) sb.append(s.startsWith("http") ? "<p><a href=\"" + esc(s) + "\">" + esc(s) + "</a></p>" : "<h1>" + esc(s) + "</h1>");
					page(ex, 200, sb.toString());
				}
			} else {
				s3(ex, method, path, q);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---- helpers --------------------------------------------------------------------------------

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** application/x-www-form-urlencoded (also query strings). */
	private static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			try {
				String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
				String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
				m.put(k, v);
			} catch (IllegalArgumentException e) {
				m.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return m;
	}

	/** Percent-decoding of a path ("+" stays "+"). */
	static String pct(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length) {
				try {
					out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
					i += 2;
					continue;
				} catch (NumberFormatException e) {
					// keep the '%' as it is
				}
			}
			out.write(b[i]);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		if (head) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	private static void page(HttpExchange ex, int code, String html) throws IOException {
		send(ex, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String httpDate(long t) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(Store.UTC);
		return f.format(new Date(t));
	}

	private static String typeOf(String key) {
		String k = key.toLowerCase(Locale.ROOT);
		if (k.endsWith(".jpg") || k.endsWith(".jpeg")) return "image/jpeg";
		if (k.endsWith(".png")) return "image/png";
		if (k.endsWith(".gif")) return "image/gif";
		if (k.endsWith(".webp")) return "image/webp";
		if (k.endsWith(".mp4")) return "video/mp4";
		if (k.endsWith(".txt") || k.endsWith(".log")) return "text/plain";
		return "application/octet-stream";
	}

	// ---- stored objects: S3 and the image/video host ----------------------------------------------

	private void put(String bucketKey, byte[] data, String type) {
		store.objects.put(bucketKey, new Store.Obj(data, type));
		latest.put(bucketKey.substring(bucketKey.indexOf('/') + 1), bucketKey);
	}

	private static final Pattern SIZE_SUFFIX = Pattern.compile("^(.*?)((?:_[wh]\\d+)+)(\\.[^./]*)?$");

	/** Image/video host: the stored object for a key, in any bucket; _w<W>/_h<H> before the extension are ignored. */
	private void hostGet(HttpExchange ex, String key, boolean head) throws IOException {
		while (key.startsWith("/")) key = key.substring(1);
		String bk = latest.get(key);
		if (bk == null) {
			Matcher m = SIZE_SUFFIX.matcher(key);
			if (m.matches()) bk = latest.get(m.group(1) + (m.group(3) == null ? "" : m.group(3)));
		}
		Store.Obj o = bk == null ? null : store.objects.get(bk);
		if (o == null) {
			send(ex, 404, "text/plain", ("No object for " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		object(ex, o);
	}

	/** Sends an object with its metadata; honours a single "Range: bytes=a-b". */
	private static void object(HttpExchange ex, Store.Obj o) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("ETag", "\"" + md5(o.data) + "\"");
		h.set("Last-Modified", httpDate(o.modified));
		h.set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches() && o.data.length > 0 && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			int len = o.data.length;
			int from = m.group(1).isEmpty() ? Math.max(0, len - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
			int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
			if (from >= len || from > to) {
				h.set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
			byte[] part = new byte[to - from + 1];
			System.arraycopy(o.data, from, part, 0, part.length);
			send(ex, 206, o.type, part);
			return;
		}
		send(ex, 200, o.type, o.data);
	}

	private static void s3Error(HttpExchange ex, int code, String err, String msg, String key) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + err + "</Code><Message>" + esc(msg) + "</Message><Key>"
			+ esc(key) + "</Key><RequestId>" + token(8) + "</RequestId></Error>";
		send(ex, code, "application/xml", ex.getRequestMethod().equalsIgnoreCase("HEAD") ? new byte[0] : xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Body of a PUT: plain, or "aws-chunked" (SigV4 streaming: "<hex>;chunk-signature=..\r\n<data>\r\n"...). */
	private static byte[] s3Body(HttpExchange ex) throws IOException {
		byte[] raw = body(ex);
		String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
		String ce = ex.getRequestHeaders().getFirst("Content-Encoding");
		boolean chunked = (sha != null && sha.startsWith("STREAMING-")) || (ce != null && ce.contains("aws-chunked"));
		if (!chunked) return raw;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while (i < raw.length) {
			int eol = i;
			while (eol + 1 < raw.length && !(raw[eol] == '\r' && raw[eol + 1] == '\n')) eol++;
			String header = new String(raw, i, eol - i, StandardCharsets.US_ASCII);
			int semi = header.indexOf(';');
			int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
			i = eol + 2;
			if (size == 0) break;
			out.write(raw, i, size);
			i += size + 2;
		}
		return out.toByteArray();
	}

	/**
	 * No Authorization header or request signature is read, so every request is served whatever
	 * credentials it carries, unlike S3, which rejects a request whose signature does not match.
	 */
	private void s3(HttpExchange ex, String method, String rawPath, Map<String, String> q) throws IOException {
		String path = pct(rawPath);
		while (path.startsWith("/")) path = path.substring(1);
		int slash = path.indexOf('/');
		String bucket = slash < 0 ? path : path.substring(0, slash);
		String key = slash < 0 ? "" : path.substring(slash + 1);
		String bk = bucket + "/" + key;
		// A request that names only a bucket gets an empty 200 body, or an empty
		// LocationConstraint for ?location; S3 answers a GET on a bucket with a ListBucketResult
		// of its objects, and this stub keeps no such listing.
		if (bucket.isEmpty() || key.isEmpty()) {
			body(ex);
			send(ex, 200, "application/xml", (q.containsKey("location") ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?><LocationConstraint xmlns=\""
				+ S3NS + "\"/>" : "").getBytes(StandardCharsets.UTF_8));
			return;
		}
		// Any request with ?acl, whatever its method, is taken as setting an ACL and answered 200
		// with no body; S3 answers GET ?acl with the access policy as XML. The grant kept here is
		// never consulted when an object is read.
		if (q.containsKey("acl")) {
			String grant = ex.getRequestHeaders().getFirst("x-amz-acl");
			byte[] b = body(ex);
			acls.put(bk, grant != null ? grant : new String(b, StandardCharsets.UTF_8));
			send(ex, 200, null, new byte[0]);
			return;
		}
		if (method.equals("POST") && q.containsKey("uploads")) {
			String id = token(16);
			uploads.put(id, bk);
			parts.put(id, new TreeMap<>());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null) acls.put("type:" + id, type);
			body(ex);
			send(ex, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><InitiateMultipartUploadResult xmlns=\"" + S3NS + "\"><Bucket>"
				+ esc(bucket) + "</Bucket><Key>" + esc(key) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (q.containsKey("uploadId")) {
			String id = q.get("uploadId");
			TreeMap<Integer, byte[]> ps = parts.get(id);
			if (ps == null || !bk.equals(uploads.get(id))) {
				body(ex);
				s3Error(ex, 404, "NoSuchUpload", "The specified upload does not exist.", key);
			} else if (method.equals("PUT")) {
				// Parts of any size are taken; S3 refuses to complete an upload in which a part
				// other than the last is smaller than 5 MB.
				byte[] data = s3Body(ex);
				synchronized (ps) { ps.put(Integer.parseInt(q.get("partNumber")), data); }
				ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
				send(ex, 200, null, new byte[0]);
			} else if (method.equals("POST")) {
				// The CompleteMultipartUpload body, which in S3 names the parts and ETags to use,
				// is read and dropped, so every part uploaded is joined in part-number order.
				body(ex);
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				StringBuilder md5s = new StringBuilder();
				synchronized (ps) {
					for (byte[] b : ps.values()) {
						all.write(b, 0, b.length);
						md5s.append(md5(b));
					}
				}
				String type = acls.remove("type:" + id);
				put(bk, all.toByteArray(), type != null && !type.startsWith("application/x-www") ? type : typeOf(key));
				StringBuilder xml = new StringBuilder();
				String etag = "\"" + md5(hex(md5s.toString())) + "-" + ps.size() + "\"";
				xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CompleteMultipartUploadResult xmlns=\"").append(S3NS).append("\"><Location>")
					.append(esc(store.baseUrl + "/" + bk)).append("</Location><Bucket>").append(esc(bucket)).append("</Bucket><Key>").append(esc(key))
					.append("</Key><ETag>").append(esc(etag)).append("</ETag></CompleteMultipartUploadResult>");
				uploads.remove(id);
				parts.remove(id);
				send(ex, 200, "application/xml", xml.toString().getBytes(StandardCharsets.UTF_8));
			} else if (method.equals("DELETE")) {
				uploads.remove(id);
				parts.remove(id);
				send(ex, 204, null, new byte[0]);
			} else {
				s3Error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.", key);
			}
			return;
		}
		if (method.equals("PUT")) {
			byte[] data = s3Body(ex);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			// A missing, empty or form-encoded Content-Type is replaced by a type guessed from the
			// key's extension; S3 stores the Content-Type it is sent, and binary/octet-stream when
			// there is none.
			put(bk, data, type != null && !type.isEmpty() && !type.startsWith("application/x-www") ? type : typeOf(key));
			String grant = ex.getRequestHeaders().getFirst("x-amz-acl");
			if (grant != null) acls.put(bk, grant);
			ex.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
			send(ex, 200, null, new byte[0]);
		} else if (method.equals("GET") || method.equals("HEAD")) {
			Store.Obj o = store.objects.get(bk);
			if (o == null) s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.", key);
			else object(ex, o);
		} else if (method.equals("DELETE")) {
			store.objects.remove(bk);
			if (bk.equals(latest.get(key))) latest.remove(key);
			send(ex, 204, null, new byte[0]);
		} else {
			s3Error(ex, 405, "MethodNotAllowed", "The specified method is not allowed.", key);
		}
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private Map<String, Store.Obj> snapshot() {
		synchronized (store.objects) {
			return new LinkedHashMap<>(store.objects);
		}
	}

	private static String iso(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(Store.UTC);
		return f.format(new Date(t));
	}

	// ---- QR chart -------------------------------------------------------------------------------

	private void chart(HttpExchange ex, Map<String, String> q) throws IOException {
		String text = q.get("chl");
		if (!"qr".equals(q.get("cht")) || text == null || text.isEmpty()) {
			send(ex, 400, "text/plain", "Only cht=qr with a chl text is supported.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int w = 150, h = 150;
		Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(q.containsKey("chs") ? q.get("chs") : "");
		if (m.matches()) {
			w = Math.max(21, Math.min(1000, Integer.parseInt(m.group(1))));
			h = Math.max(21, Math.min(1000, Integer.parseInt(m.group(2))));
		}
		String[] ld = (q.containsKey("chld") ? q.get("chld") : "L|4").split("\\|");
		ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
		try {
			level = ErrorCorrectionLevel.valueOf(ld[0].trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException e) {
			// keep L
		}
		int margin = 4;
		if (ld.length > 1 && ld[1].trim().matches("\\d+")) margin = Integer.parseInt(ld[1].trim());
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.ERROR_CORRECTION, level);
		hints.put(EncodeHintType.MARGIN, margin);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix bits;
		try {
			bits = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
		} catch (Exception e) {
			send(ex, 400, "text/plain", ("Cannot encode: " + e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < bits.getHeight(); y++)
			for (int x = 0; x < bits.getWidth(); x++) img.setRGB(x, y, bits.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	// ---- sign-in provider (auth_info) -----------------------------------------------------------

	private void janrain(HttpExchange ex, String lower, Map<String, String> q) throws IOException {
		Map<String, String> p = new LinkedHashMap<>(q);
		p.putAll(form(new String(body(ex), StandardCharsets.UTF_8)));
		String answer;
		synchronized (api) {
			Store.Table t = store.t("janrain");
			if (lower.equals("/janrain/signin")) {
				// A sign-in: remembers the profile and answers the one-time token for auth_info.
				String email = p.containsKey("email") ? p.get("email") : "";
				Map<String, String> r = t.add(row("Token", token(20), "Email", email,
					"Name", p.containsKey("name") ? p.get("name") : email.replaceAll("@.*", ""),
					"Provider", p.containsKey("provider") ? p.get("provider") : "Other"));
				send(ex, 200, "text/plain", r.get("Token").getBytes(StandardCharsets.UTF_8));
				return;
			}
			// No apiKey parameter is checked, unlike the real auth_info call, which needs the
			// site's API key.
			String token = p.containsKey("token") ? p.get("token").trim() : "";
			if (token.isEmpty()) {
				answer = "{\"stat\":\"fail\",\"err\":{\"msg\":\"Data not found\",\"code\":2}}";
			} else {
				Map<String, String> r = t.first("Token", token);
				// A token never issued here is not refused: a profile is made up from the token
				// text, where the real provider answers stat fail for an unknown token.
				if (r == null) {
					boolean mail = token.contains("@");
					// a token the provider handed out itself ("facebook-token") names the provider that issued it
					String by = token.matches("\\w+-token") ? token.substring(0, token.indexOf('-')) : "Other";
					r = t.add(row("Token", token, "Email", mail ? token : "", "Name", mail ? token.replaceAll("@.*", "") : token, "Provider", by));
				}
				Map<String, Object> name = new LinkedHashMap<>();
				name.put("formatted", r.get("Name"));
				Map<String, Object> prof = new LinkedHashMap<>();
				prof.put("providerName", r.get("Provider"));
				prof.put("identifier", store.baseUrl + "/janrain/id/" + r.get("ID"));
				prof.put("displayName", r.get("Name"));
				prof.put("preferredUsername", r.get("Name"));
				prof.put("name", name);
				if (!r.get("Email").isEmpty()) {
					prof.put("email", r.get("Email"));
					prof.put("verifiedEmail", r.get("Email"));
				}
				Map<String, Object> res = new LinkedHashMap<>();
				res.put("stat", "ok");
				res.put("profile", prof);
				answer = Json.write(res);
			}
		}
		send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	// ---- Google Photos (Picasa GData) feed ------------------------------------------------------

	private static String albumId(String album) { return String.valueOf(album.hashCode() & 0x7fffffff); }

	private void picasa(HttpExchange ex, String rest, Map<String, String> q) throws IOException {
		String[] seg = rest.split("/");
		String account = pct(seg[0]);
		String albumWanted = seg.length >= 3 && seg[1].equals("albumid") ? pct(seg[2]) : null;
		Map<String, List<Map.Entry<String, Store.Obj>>> albums = new LinkedHashMap<>();
		String prefix = PICASA_BUCKET + "/" + account + "/";
		for (Map.Entry<String, Store.Obj> e : snapshot().entrySet()) {
			if (!e.getKey().startsWith(prefix)) continue;
			String inner = e.getKey().substring(prefix.length());
			int s = inner.indexOf('/');
			String album = s < 0 ? "Photos" : inner.substring(0, s);
			if (!albums.containsKey(album)) albums.put(album, new ArrayList<>());
			albums.get(album).add(e);
		}
		int start = Math.max(1, intOr(q.get("start-index"), 1)), max = intOr(q.get("max-results"), 1000);
		String self = store.baseUrl + "/picasa/feed/api/user/" + enc(account);
		String updated = iso(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed xmlns='http://www.w3.org/2005/Atom'"
			+ " xmlns:openSearch='http://a9.com/-/spec/opensearchrss/1.0/' xmlns:gphoto='http://schemas.google.com/photos/2007'"
			+ " xmlns:media='http://search.yahoo.com/mrss/'>");
		if (albumWanted == null) {
			List<String> names = new ArrayList<>(albums.keySet());
			sb.append("<id>").append(esc(self)).append("</id><updated>").append(updated).append("</updated>")
				.append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#user'/>")
				.append("<title type='text'>").append(esc(account)).append("</title><author><name>").append(esc(account)).append("</name></author>")
				.append("<openSearch:totalResults>").append(names.size()).append("</openSearch:totalResults><gphoto:user>").append(esc(account))
				.append("</gphoto:user><gphoto:nickname>").append(esc(account)).append("</gphoto:nickname>");
			for (int i = start - 1; i < names.size() && i < start - 1 + max; i++) {
				String n = names.get(i), id = albumId(n);
				List<Map.Entry<String, Store.Obj>> l = albums.get(n);
				sb.append("<entry><id>").append(esc(self + "/albumid/" + id)).append("</id><updated>").append(iso(l.get(l.size() - 1).getValue().modified))
					.append("</updated><category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#album'/>")
					.append("<title type='text'>").append(esc(n)).append("</title>")
					.append("<link rel='http://schemas.google.com/g/2005#feed' type='application/atom+xml' href='").append(esc(self + "/albumid/" + id)).append("'/>")
					.append("<gphoto:id>").append(id).append("</gphoto:id><gphoto:name>").append(esc(n)).append("</gphoto:name><gphoto:numphotos>")
					.append(l.size()).append("</gphoto:numphotos><gphoto:user>").append(esc(account)).append("</gphoto:user>")
					.append("<media:group><media:title type='plain'>").append(esc(n)).append("</media:title>")
					.append(thumbs(l.get(0).getKey())).append("</media:group></entry>");
			}
		} else {
			String name = null;
			for (String n : albums.keySet()) if (albumId(n).equals(albumWanted)) name = n;
			if (name == null) {
				send(ex, 404, "text/plain", "No such album.".getBytes(StandardCharsets.UTF_8));
				return;
			}
			List<Map.Entry<String, Store.Obj>> l = albums.get(name);
			sb.append("<id>").append(esc(self + "/albumid/" + albumWanted)).append("</id><updated>").append(updated).append("</updated>")
				.append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#album'/>")
				.append("<title type='text'>").append(esc(name)).append("</title><author><name>").append(esc(account)).append("</name></author>")
				.append("<openSearch:totalResults>").append(l.size()).append("</openSearch:totalResults><gphoto:id>").append(albumWanted)
				.append("</gphoto:id><gphoto:name>").append(esc(name)).append("</gphoto:name><gphoto:numphotos>").append(l.size()).append("</gphoto:numphotos>");
			for (int i = start - 1; i < l.size() && i < start - 1 + max; i++) {
				Map.Entry<String, Store.Obj> e = l.get(i);
				String url = store.baseUrl + "/" + pathOf(e.getKey());
				String title = e.getKey().substring(e.getKey().lastIndexOf('/') + 1);
				int[] wh = size(e.getValue().data);
				String pid = String.valueOf(e.getKey().hashCode() & 0x7fffffff);
				sb.append("<entry><id>").append(esc(self + "/albumid/" + albumWanted + "/photoid/" + pid)).append("</id><updated>")
					.append(iso(e.getValue().modified)).append("</updated>")
					.append("<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#photo'/>")
					.append("<title type='text'>").append(esc(title)).append("</title><content type='").append(esc(e.getValue().type))
					.append("' src='").append(esc(url)).append("'/><gphoto:id>").append(pid).append("</gphoto:id><gphoto:albumid>").append(albumWanted)
					.append("</gphoto:albumid><gphoto:width>").append(wh[0]).append("</gphoto:width><gphoto:height>").append(wh[1])
					.append("</gphoto:height><gphoto:size>").append(e.getValue().data.length).append("</gphoto:size><gphoto:timestamp>")
					.append(e.getValue().modified).append("</gphoto:timestamp><media:group><media:content url='").append(esc(url))
					.append("' height='").append(wh[1]).append("' width='").append(wh[0]).append("' type='").append(esc(e.getValue().type))
					.append("' medium='image'/><media:title type='plain'>").append(esc(title)).append("</media:title>")
					.append(thumbs(e.getKey())).append("</media:group></entry>");
			}
		}
		send(ex, 200, "application/atom+xml; charset=UTF-8", sb.append("</feed>").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static int intOr(String s, int def) {
		try { return Integer.parseInt(s); } catch (RuntimeException e) { return def; }
	}

	private static String pathOf(String bucketKey) {
		StringBuilder sb = new StringBuilder();
		for (String s : bucketKey.split("/")) sb.append(sb.length() == 0 ? "" : "/").append(enc(s).replace("+", "%20"));
		return sb.toString();
	}

	/**
	 * Each thumbnail URL points at the full stored object with a w query that the S3 route
	 * ignores, so every listed size returns the original image, whatever the width and height
	 * given; the Picasa feed served images scaled to the stated size.
	 */
	private String thumbs(String bucketKey) {
		StringBuilder sb = new StringBuilder();
		for (int px : new int[] {72, 144, 288})
			sb.append("<media:thumbnail url='").append(esc(store.baseUrl + "/" + pathOf(bucketKey) + "?w=" + px)).append("' height='").append(px)
				.append("' width='").append(px).append("'/>");
		return sb.toString();
	}

	private static int[] size(byte[] data) {
		try {
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			return img == null ? new int[] {0, 0} : new int[] {img.getWidth(), img.getHeight()};
		} catch (IOException e) {
			return new int[] {0, 0};
		}
	}
}
