// Stand-in for the app's web service, S3 store and image host (written from the app's callers):
// a tiny JSON writer for the answers and a small reader for the seed data file.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns maps, lists, strings, numbers, booleans and null into JSON text and back. write recurses
 * through nested values and escapes quotes, backslashes, control characters and a slash that
 * follows '<'. parse walks the text with a Reader cursor, keeps key order in LinkedHashMap, reads
 * every number as a Double and throws IllegalArgumentException when text is left over after the
 * value.
 */
final class Json {
	private Json() {}

	/** Writes maps, lists, strings, numbers, booleans and null as JSON text. */
	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(o, sb);
		return sb.toString();
	}

	static void write(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				str(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object v : (List<?>) o) {
				if (!first) sb.append(',');
				first = false;
				write(v, sb);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			str(o.toString(), sb);
		}
	}

	private static void str(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '/': sb.append(i > 0 && s.charAt(i - 1) == '<' ? "\\/" : "/"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Parses JSON text into LinkedHashMap / ArrayList / String / Double / Boolean / null. */
	static Object parse(String text) {
		Json.Reader r = new Json.Reader(text);
		Object v = r.value();
		r.ws();
		if (r.i != text.length()) throw r.err("trailing text");
		return v;
	}

	private static final class Reader {
		final String s;
		int i;

		Reader(String s) { this.s = s; }

		RuntimeException err(String m) { return new IllegalArgumentException("JSON " + m + " at " + i); }

		void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }

		Object value() {
			ws();
			if (i >= s.length()) throw err("unexpected end");
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				ws();
				if (s.charAt(i) == '}') { i++; return m; }
				while (true) {
					ws();
					String k = string();
					ws();
					if (s.charAt(i++) != ':') throw err("':' expected");
					m.put(k, value());
					ws();
					char d = s.charAt(i++);
					if (d == '}') return m;
					if (d != ',') throw err("',' expected");
				}
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<Object>();
				ws();
				if (s.charAt(i) == ']') { i++; return l; }
				while (true) {
					l.add(value());
					ws();
					char d = s.charAt(i++);
					if (d == ']') return l;
					if (d != ',') throw err("',' expected");
				}
			}
			if (c == '"') return string();
			if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
			if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
			if (s.startsWith("null", i)) { i += 4; return null; }
			int st = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			if (st == i) throw err("value expected");
			return Double.valueOf(s.substring(st, i));
		}

		String string() {
			if (s.charAt(i) != '"') throw err("string expected");
			i++;
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') { sb.append(c); continue; }
				char e = s.charAt(i++);
				switch (e) {
					case 'n': sb.append('\n'); break;
					case 't': sb.append('\t'); break;
					case 'r': sb.append('\r'); break;
					case 'b': sb.append('\b'); break;
					case 'f': sb.append('\f'); break;
					case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: sb.append(e);
				}
			}
		}
	}
}
