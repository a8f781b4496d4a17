/*
 * No outside counterpart: the chat server's own small JSON reader and writer, JDK only, so that
 * chatserver.ChatServer runs on a plain JVM (where android-all's org.json is absent) as well as in
 * the Robolectric test JVM. Objects read as LinkedHashMap<String, Object>, arrays as
 * ArrayList<Object>, numbers as Long (Double when they have a fraction or exponent).
 */
package chatserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text with a single cursor, mPos, that the recursive read methods move past whatever
 * they consume, and writes maps, lists, strings, numbers, booleans and null back out as compact
 * JSON. parse accepts only whitespace after the first value and reports each failure as an
 * IllegalArgumentException that names the cursor position.
 */
final class Json {

	private final String mText;
	private int mPos;

	private Json(String text) {
		this.mText = text;
	}

	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.readValue();
		json.skipSpace();
		if (json.mPos != text.length()) {
			throw json.error("trailing characters");
		}
		return value;
	}

	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		writeValue(out, value);
		return out.toString();
	}

	// --------------------------------------------------------------
	// reading ------------------------------------------------------

	private Object readValue() {
		skipSpace();
		if (this.mPos >= this.mText.length()) {
			throw error("unexpected end");
		}
		char c = this.mText.charAt(this.mPos);
		switch (c) {
			case '{':
				return readObject();
			case '[':
				return readArray();
			case '"':
				return readString();
			case 't':
				expectWord("true");
				return Boolean.TRUE;
			case 'f':
				expectWord("false");
				return Boolean.FALSE;
			case 'n':
				expectWord("null");
				return null;
			default:
				return readNumber();
		}
	}

	private Map<String, Object> readObject() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		this.mPos++;
		skipSpace();
		if (peek() == '}') {
			this.mPos++;
			return map;
		}
		while (true) {
			skipSpace();
			if (peek() != '"') {
				throw error("expected a key");
			}
			String key = readString();
			skipSpace();
			if (peek() != ':') {
				throw error("expected ':'");
			}
			this.mPos++;
			map.put(key, readValue());
			skipSpace();
			char c = peek();
			this.mPos++;
			if (c == '}') {
				return map;
			}
			if (c != ',') {
				throw error("expected ',' or '}'");
			}
		}
	}

	private List<Object> readArray() {
		List<Object> list = new ArrayList<Object>();
		this.mPos++;
		skipSpace();
		if (peek() == ']') {
			this.mPos++;
			return list;
		}
		while (true) {
			list.add(readValue());
			skipSpace();
			char c = peek();
			this.mPos++;
			if (c == ']') {
				return list;
			}
			if (c != ',') {
				throw error("expected ',' or ']'");
			}
		}
	}

	private String readString() {
		StringBuilder sb = new StringBuilder();
		this.mPos++;
		while (true) {
			if (this.mPos >= this.mText.length()) {
				throw error("unterminated string");
			}
			char c = this.mText.charAt(this.mPos++);
			if (c == '"') {
				return sb.toString();
			}
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = this.mText.charAt(this.mPos++);
			switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					sb.append((char) Integer.parseInt(this.mText.substring(this.mPos, this.mPos + 4), 16));
					this.mPos += 4;
					break;
				default: sb.append(e);
			}
		}
	}

	private Object readNumber() {
		int start = this.mPos;
		while (this.mPos < this.mText.length() && "+-0123456789.eE".indexOf(this.mText.charAt(this.mPos)) >= 0) {
			this.mPos++;
		}
		String s = this.mText.substring(start, this.mPos);
		if (s.isEmpty()) {
			throw error("unexpected character");
		}
		if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0) {
			return Double.valueOf(s);
		}
		return Long.valueOf(s);
	}

	private void expectWord(String word) {
		if (!this.mText.startsWith(word, this.mPos)) {
			throw error("unexpected word");
		}
		this.mPos += word.length();
	}

	private char peek() {
		if (this.mPos >= this.mText.length()) {
			throw error("unexpected end");
		}
		return this.mText.charAt(this.mPos);
	}

	private void skipSpace() {
		while (this.mPos < this.mText.length() && Character.isWhitespace(this.mText.charAt(this.mPos))) {
			this.mPos++;
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + this.mPos);
	}

	// --------------------------------------------------------------
	// writing ------------------------------------------------------

	private static void writeValue(StringBuilder out, Object value) {
		if (value == null) {
			out.append("null");
		} else if (value instanceof String) {
			writeString(out, (String) value);
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof Map) {
			out.append('{');
			Iterator<? extends Map.Entry<?, ?>> iterator = ((Map<?, ?>) value).entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<?, ?> entry = iterator.next();
				writeString(out, String.valueOf(entry.getKey()));
				out.append(':');
				writeValue(out, entry.getValue());
				if (iterator.hasNext()) {
					out.append(',');
				}
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			Iterator<?> iterator = ((List<?>) value).iterator();
			while (iterator.hasNext()) {
				writeValue(out, iterator.next());
				if (iterator.hasNext()) {
					out.append(',');
				}
			}
			out.append(']');
		} else {
			writeString(out, value.toString());
		}
	}

	private static void writeString(StringBuilder out, String s) {
		out.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': out.append("\\\""); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				case '\t': out.append("\\t"); break;
				default:
					if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
			}
		}
		out.append('"');
	}
}
