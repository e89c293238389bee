package stub.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The little JSON that the backend stand-in needs: write maps, lists and scalars; read posted JSON. */
final class Json {

	private Json() {
	}

	static String write(Object o) {
		StringBuilder sb = new StringBuilder();
		write(o, sb);
		return sb.toString();
	}

	private static void write(Object o, StringBuilder sb) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				quote(String.valueOf(e.getKey()), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object v : (Collection<?>) o) {
				if (!first) sb.append(',');
				first = false;
				write(v, sb);
			}
			sb.append(']');
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else {
			quote(o.toString(), sb);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
		}
		sb.append('"');
	}

	/** Parses JSON text; returns null when the text is not JSON. */
	static Object parse(String s) {
		try {
			int[] at = {0};
			Object o = value(s, at);
			skip(s, at);
			return at[0] == s.length() ? o : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void skip(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
	}

	private static Object value(String s, int[] at) {
		skip(s, at);
		char c = s.charAt(at[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == '}') { at[0]++; return m; }
			while (true) {
				skip(s, at);
				String k = (String) value(s, at);
				skip(s, at);
				expect(s, at, ':');
				m.put(k, value(s, at));
				skip(s, at);
				// Any character except a closing brace is taken as the separator here, where JSON
				// needs a comma; the array loop below is just as loose.
				if (s.charAt(at[0]++) == '}') return m;
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			at[0]++;
			skip(s, at);
			if (s.charAt(at[0]) == ']') { at[0]++; return l; }
			while (true) {
				l.add(value(s, at));
				skip(s, at);
				if (s.charAt(at[0]++) == ']') return l;
			}
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
				char d = s.charAt(at[0]);
				if (d == '\\') {
					d = s.charAt(++at[0]);
					if (d == 'u') { d = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16); at[0] += 4; }
					else if (d == 'n') d = '\n';
					else if (d == 't') d = '\t';
					else if (d == 'r') d = '\r';
					else if (d == 'b') d = '\b';
					else if (d == 'f') d = '\f';
				}
				sb.append(d);
			}
			at[0]++;
			return sb.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
		String w = s.substring(start, at[0]);
		if (w.equals("true") || w.equals("false")) return Boolean.valueOf(w);
		if (w.equals("null")) return null;
		// Other words go to Double.valueOf, which also accepts forms that JSON rejects, such as
		// NaN, Infinity or a leading plus sign.
		return w.matches("-?\\d+") ? (Object) Long.valueOf(w) : (Object) Double.valueOf(w);
	}

	private static void expect(String s, int[] at, char c) {
		if (s.charAt(at[0]++) != c) throw new IllegalArgumentException("expected " + c);
	}
}
