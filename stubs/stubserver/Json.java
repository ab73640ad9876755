// Stand-in for the app's backend and the Stripe API (local test server); see StubServer.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in helper for the stand-in server (which replaces the app's backend and the Stripe API):
 * a tiny JSON reader and writer, so the server needs only the JDK. Objects are LinkedHashMaps,
 * arrays are Lists, numbers are Longs or Doubles.
 */
final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String text) {
        Json p = new Json(text);
        Object value = p.value();
        p.skip();
        if (p.i != text.length()) throw p.error();
        return value;
    }

    private Object value() {
        skip();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            i++;
            skip();
            if (s.charAt(i) == '}') { i++; return map; }
            do {
                skip();
                String key = string();
                skip();
                expect(':');
                map.put(key, value());
                skip();
            } while (s.charAt(i++) == ',');
            if (s.charAt(i - 1) != '}') throw error();
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            i++;
            skip();
            if (s.charAt(i) == ']') { i++; return list; }
            do {
                list.add(value());
                skip();
            } while (s.charAt(i++) == ',');
            if (s.charAt(i - 1) != ']') throw error();
            return list;
        }
        if (c == '"') return string();
        if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
        if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
        if (s.startsWith("null", i)) { i += 4; return null; }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error();
        // Unlike strict JSON, any run of sign, digit, dot and exponent characters is accepted, so
        // "+5" becomes the Double 5.0 via Double.valueOf and "01" becomes the Long 1; only an
        // optional minus followed by digits gives a Long.
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        char c;
        while ((c = s.charAt(i++)) != '"') {
            if (c == '\\') {
                c = s.charAt(i++);
                switch (c) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    // An unknown escape such as \q keeps its letter, here q, where strict JSON
                    // rejects it.
                    default: b.append(c);
                }
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }

    private void expect(char c) {
        if (s.charAt(i++) != c) throw error();
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Bad JSON at " + i);
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        write(o, b);
        return b.toString();
    }

    private static void write(Object o, StringBuilder b) {
        if (o == null) {
            b.append("null");
        } else if (o instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) b.append(',');
                first = false;
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (o instanceof List) {
            b.append('[');
            boolean first = true;
            for (Object e : (List<?>) o) {
                if (!first) b.append(',');
                first = false;
                write(e, b);
            }
            b.append(']');
        } else if (o instanceof Double && (Double) o == Math.rint((Double) o)) {
            b.append(((Double) o).longValue());
        } else if (o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
