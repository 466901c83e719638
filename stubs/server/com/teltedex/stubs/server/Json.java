// Stand-in for the app's API server, which can't be had: a small JSON reader and writer (JDK only).
// Objects read as LinkedHashMap, arrays as ArrayList, numbers as Long (integral) or Double.
package com.teltedex.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class Json {

    /** Thrown for text that is not JSON. */
    public static final class ParseException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ParseException(String message, int at) {
            super(message + " at " + at);
        }
    }

    private final String text;
    private int pos;

    private Json(String text) {
        this.text = text;
    }

    public static Object parse(String text) {
        Json json = new Json(text);
        Object value = json.value();
        if (json.peek() != 0) throw new ParseException("trailing text", json.pos);
        return value;
    }

    public static String write(Object value) {
        StringBuilder out = new StringBuilder();
        write(value, out);
        return out.toString();
    }

    /** A deep copy of maps and lists; other values are immutable and shared. */
    public static <T> T copy(T value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> out.put(k, copy(v)));
            return (T) out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            ((List<Object>) value).forEach(v -> out.add(copy(v)));
            return (T) out;
        }
        return value;
    }

    private Object value() {
        char c = peek();
        if (c == '{') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            if (next('}')) return map;
            do {
                if (peek() != '"') throw new ParseException("expected a key", pos);
                String key = string();
                expect(':');
                map.put(key, value());
            } while (next(','));
            expect('}');
            return map;
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            if (next(']')) return list;
            do list.add(value()); while (next(','));
            expect(']');
            return list;
        }
        if (c == '"') return string();
        for (Object literal : new Object[] {true, false, null}) {
            if (text.startsWith(String.valueOf(literal), pos)) {
                pos += String.valueOf(literal).length();
                return literal;
            }
        }
        int start = pos;
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
        String number = text.substring(start, pos);
        try {
            // Looser and narrower than the JSON grammar: any run of these characters is tried, so
            // +1, .5 and 1. come back as Double 1.0, 0.5 and 1.0, and 01 as Long 1, though JSON
            // forbids all four; an integer beyond the long range, which JSON allows, makes
            // Long.parseLong throw, and that is reported as a ParseException.
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw new ParseException(c == 0 ? "unexpected end" : "unexpected '" + c + "'", start);
        }
    }

    private String string() {
        StringBuilder out = new StringBuilder();
        pos++;
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == '"') return out.toString();
            if (c != '\\') {
                out.append(c);
            } else if (pos < text.length() && "\"\\/bfnrt".indexOf(text.charAt(pos)) >= 0) {
                out.append("\"\\/\b\f\n\r\t".charAt("\"\\/bfnrt".indexOf(text.charAt(pos++))));
            } else if (pos + 5 <= text.length() && text.substring(pos, pos + 5).matches("u[0-9a-fA-F]{4}")) {
                out.append((char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16));
                pos += 5;
            } else {
                throw new ParseException("bad escape", pos);
            }
        }
        throw new ParseException("unterminated string", pos);
    }

    /** The next non-space character (0 at the end), without taking it. */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    private boolean next(char c) {
        if (peek() != c) return false;
        pos++;
        return true;
    }

    private void expect(char c) {
        if (!next(c)) throw new ParseException("expected '" + c + "'", pos);
    }

    private static void write(Object value, StringBuilder out) {
        if (value instanceof String) {
            out.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') out.append('\\').append(c);
                else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
                else out.append(c);
            }
            out.append('"');
        } else if (value instanceof Map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (e.getValue() == null) continue; // absent fields are left out, as the app's parsers expect
                out.append(comma);
                write(e.getKey(), out);
                out.append(':');
                write(e.getValue(), out);
                comma = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String comma = "";
            for (Object v : (List<Object>) value) {
                out.append(comma);
                write(v, out);
                comma = ",";
            }
            out.append(']');
        } else {
            // A Double that is NaN or infinite is appended as NaN or Infinity, and neither is a
            // JSON number.
            out.append(value); // null, Boolean, Long, Integer, Double
        }
    }
}
