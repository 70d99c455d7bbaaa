// Stand-in for the app's web service, S3 store and image host (written from the app's callers):
// the in-memory state (tables of rows, stored objects, outbox), the seed data and date helpers.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
	static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	private static final SecureRandom RND = new SecureRandom();

	/** One row: field name -> string value (every answer row and every stored row). */
	static final class Row extends LinkedHashMap<String, String> {
		private static final long serialVersionUID = 1L;
	}

	/** A table of rows (field name -> string value) keyed by a generated numeric id. */
	static final class Table {
		final String idField;
		private int seq;
		final LinkedHashMap<String, Row> rows = new LinkedHashMap<>();

		Table(String idField, int firstId) { this.idField = idField; this.seq = firstId - 1; }

		Row add(Row r) {
			String id = String.valueOf(++seq);
			r.put(idField, id);
			rows.put(id, r);
			return r;
		}

		Row get(String id) { return id == null ? null : rows.get(id.trim()); }

		void remove(String id) { rows.remove(id); }

		List<Row> all() { return new ArrayList<>(rows.values()); }

		List<Row> where(String field, String value) {
			List<Row> out = new ArrayList<>();
			for (Row r : rows.values()) if (value.equals(r.get(field))) out.add(r);
			return out;
		}

		Row first(String field, String value) {
			for (Row r : rows.values()) if (value.equals(r.get(field))) return r;
			return null;
		}
	}

	/** A stored object (S3 key) with its content type. */
	static final class Obj {
		final byte[] data;
		final String type;
		final long modified = System.currentTimeMillis();

		Obj(byte[] data, String type) { this.data = data; this.type = type; }
	}

	final Map<String, Table> tables = new HashMap<>();
	/** Objects by "bucket/key"; the image and video host looks a key up in any bucket. */
	final Map<String, Obj> objects = Collections.synchronizedMap(new LinkedHashMap<>());
	final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
	final Map<String, Object> seed;
	volatile String baseUrl = "http://127.0.0.1";

	Store() {
		seed = loadSeed();
		String[][] defs = {
			{"member", "ID", "1001"}, {"device", "ID", "1"}, {"baby", "BBID", "2001"}, {"rel", "ID", "3001"},
			{"invite", "ID", "1"}, {"album", "AlbumID", "5001"}, {"photo", "PhotoID", "10001"}, {"tag", "ID", "1"},
			{"love", "ID", "1"}, {"comment", "CmtID", "7001"}, {"follow", "ID", "1"}, {"notif", "NotifID", "9001"},
			{"watch", "ID", "1"}, {"notifpref", "ID", "1"}, {"setting", "ID", "1"}, {"sche", "ScheID", "4001"},
			{"rdr", "RdrID", "1"}, {"award", "AwdID", "1"}, {"batch", "ID", "1"}, {"log", "ID", "1"},
			{"backup", "ID", "1"}, {"janrain", "ID", "1"}, {"gcm", "ID", "1"}, {"push", "ID", "1"}
		};
		for (String[] d : defs) tables.put(d[0], new Table(d[1], Integer.parseInt(d[2])));
	}

	Table t(String name) { return tables.get(name); }

	static Row row(String... kv) {
		Row m = new Row();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	static String token(int bytes) {
		byte[] b = new byte[bytes];
		RND.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/**
	 * Nothing is delivered here: the mail is only kept as text in the outbox, which the outbox
	 * route and StubServer.outbox() read back.
	 */
	void mail(String to, String subject, String body) {
		outbox.add("To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n");
	}

	// ---- seed -------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	private static Map<String, Object> loadSeed() {
		try {
			InputStream in = StubServer.class.getResourceAsStream("seed.json");
			if (in == null) {
				File f = new File("stubs/stubserver/seed.json");
				if (!f.exists()) throw new IOException("seed.json not found on the class path or at " + f.getAbsolutePath());
				in = new FileInputStream(f);
			}
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
			in.close();
			return (Map<String, Object>) Json.parse(new String(bo.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Rows of a seed list, as fresh string maps (safe for callers to extend). */
	@SuppressWarnings("unchecked")
	List<Row> ref(String name) {
		List<Row> out = new ArrayList<>();
		Object l = seed.get(name);
		if (!(l instanceof List)) return out;
		for (Object o : (List<Object>) l) {
			Row r = new Row();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) r.put(e.getKey(), str(e.getValue()));
			out.add(r);
		}
		return out;
	}

	Row refRow(String name, String field, String value) {
		for (Row r : ref(name)) if (value.equals(r.get(field))) return r;
		return null;
	}

	@SuppressWarnings("unchecked")
	String setting(String name) {
		Object s = seed.get("settings");
		return s instanceof Map ? str(((Map<String, Object>) s).get(name)) : "";
	}

	int settingInt(String name, int def) {
		try { return Integer.parseInt(setting(name)); } catch (NumberFormatException e) { return def; }
	}

	private static String str(Object v) {
		if (v == null) return "";
		if (v instanceof Double) {
			double d = (Double) v;
			if (d == Math.rint(d)) return String.valueOf((long) d);
		}
		return v.toString();
	}

	// ---- dates --------------------------------------------------------------------------------

	private static final Pattern ISO = Pattern.compile(
		"(\\d{4})[-/:](\\d{1,2})[-/:](\\d{1,2})(?:[ T](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?(?:[.,](\\d{1,3})\\d*)?)?\\s*(Z|GMT|UTC|[+-]\\d{2}:?\\d{2})?");
	private static final Pattern US = Pattern.compile(
		"(\\d{1,2})/(\\d{1,2})/(\\d{4})(?:\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?\\s*([AaPp][Mm])?)?\\s*(?:GMT|UTC|Z)?\\s*([+-]\\d{2}:?\\d{2})?");
	private static final String[] MONTHS = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
	private static final Pattern CJK = Pattern.compile("(\\d{1,2})\\s*(\\d{1,2})\u6708\\s*(\\d{4})");
	private static final Pattern DMY = Pattern.compile("(\\d{1,2})[ -]([A-Za-z]{3})[A-Za-z]*[ ,-]*(\\d{2,4})");

	/** Lenient date parser for every format the app sends; returns epoch ms or -1. */
	static long parseDate(String s) {
		if (s == null) return -1;
		s = s.trim();
		if (s.isEmpty()) return -1;
		if (s.matches("\\d{11,14}")) return Long.parseLong(s);
		Matcher m = ISO.matcher(s);
		if (m.lookingAt()) {
			return build(i(m.group(1)), i(m.group(2)), i(m.group(3)), i(m.group(4)), i(m.group(5)), i(m.group(6)), ms(m.group(7)), zone(m.group(8)));
		}
		m = US.matcher(s);
		if (m.lookingAt()) {
			int h = i(m.group(4));
			String ap = m.group(7);
			if (ap != null) {
				boolean pm = ap.equalsIgnoreCase("pm");
				if (h == 12) h = pm ? 12 : 0; else if (pm) h += 12;
			}
			return build(i(m.group(3)), i(m.group(1)), i(m.group(2)), h, i(m.group(5)), i(m.group(6)), 0, zone(m.group(8)));
		}
		m = CJK.matcher(s);
		if (m.lookingAt()) return build(i(m.group(3)), i(m.group(2)), i(m.group(1)), 0, 0, 0, 0, 0);
		m = DMY.matcher(s);
		if (m.lookingAt()) {
			int mon = -1;
			for (int k = 0; k < 12; k++) if (MONTHS[k].equalsIgnoreCase(m.group(2))) mon = k + 1;
			int y = i(m.group(3));
			if (y < 100) y += 2000;
			if (mon > 0) return build(y, mon, i(m.group(1)), 0, 0, 0, 0, 0);
		}
		return -1;
	}

	private static int i(String g) { return g == null ? 0 : Integer.parseInt(g); }

	private static int ms(String g) {
		if (g == null) return 0;
		while (g.length() < 3) g += "0";
		return Integer.parseInt(g);
	}

	/** Zone offset in minutes ("+08:00", "+0800", "Z"). */
	private static int zone(String z) {
		if (z == null || z.equals("Z") || z.equals("GMT") || z.equals("UTC")) return 0;
		String d = z.replace(":", "");
		int sign = d.charAt(0) == '-' ? -1 : 1;
		return sign * (Integer.parseInt(d.substring(1, 3)) * 60 + Integer.parseInt(d.substring(3, 5)));
	}

	private static long build(int y, int mo, int d, int h, int mi, int s, int ms, int offMin) {
		Calendar c = Calendar.getInstance(UTC);
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		c.set(Calendar.MILLISECOND, ms);
		return c.getTimeInMillis() - offMin * 60000L;
	}

	/** The answer format: "MM/dd/yyyy hh:mm:ss a GMT" (parses with every pattern the callers use). */
	static String fmt(long t) {
		if (t < 0) return "";
		SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
		f.setTimeZone(UTC);
		return f.format(new Date(t)) + " GMT";
	}

	static String fmt(String stored) {
		return stored == null || stored.isEmpty() ? "" : fmt(Long.parseLong(stored));
	}

	static String fmtDay(long t) {
		SimpleDateFormat f = new SimpleDateFormat("dd MMM yyyy", Locale.US);
		f.setTimeZone(UTC);
		return f.format(new Date(t));
	}

	/** Whole months from birth to t (negative before birth). */
	static int months(long birth, long t) {
		Calendar b = Calendar.getInstance(UTC), c = Calendar.getInstance(UTC);
		b.setTimeInMillis(birth);
		c.setTimeInMillis(t);
		int m = (c.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + c.get(Calendar.MONTH) - b.get(Calendar.MONTH);
		if (c.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) m--;
		return m;
	}

	static long addMonths(long t, int months) {
		Calendar c = Calendar.getInstance(UTC);
		c.setTimeInMillis(t);
		c.add(Calendar.MONTH, months);
		return c.getTimeInMillis();
	}

	/** Display age of a baby born at birth, at time t: "Newborn", "12 days", "3 months", "1 year 2 months". */
	static String age(long birth, long t) {
		if (birth < 0) return "";
		if (t < birth) return "Before birth";
		int m = months(birth, t);
		if (m < 1) {
			long days = (t - birth) / 86400000L;
			return days < 1 ? "Newborn" : days + (days == 1 ? " day" : " days");
		}
		int y = m / 12, r = m % 12;
		String ys = y == 0 ? "" : y + (y == 1 ? " year" : " years");
		String ms = r == 0 ? "" : r + (r == 1 ? " month" : " months");
		return (ys + " " + ms).trim();
	}
}
