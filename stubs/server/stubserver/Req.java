// Stand-in backend: one request to the stand-in server, with its query (decoded leniently) and JSON body.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Req {
    final String method, path, base, auth, contentType;
    final Map<String, String> q = new HashMap<>();
    final byte[] raw;
    final JsonObject body;
    String[] g;

    Req(HttpExchange x, String fallbackBase) throws IOException {
        method = x.getRequestMethod();
        path = x.getRequestURI().getPath();
        String host = x.getRequestHeaders().getFirst("Host");
        base = host == null ? fallbackBase : "http://" + host;
        auth = x.getRequestHeaders().getFirst("Authorization");
        contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String query = x.getRequestURI().getRawQuery();
        if (query != null) for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = x.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        raw = b.toByteArray();
        JsonObject o = new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            if (e.isJsonObject() && !contentType.startsWith("multipart")) o = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        body = o;
    }

    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("\\p{XDigit}{2}")) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                b.write(' ');
            } else if (c < 256) {
                b.write(c);
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    boolean is(String m, String regex) {
        Matcher x = Pattern.compile(regex).matcher(path);
        if (!method.equals(m) || !x.matches()) return false;
        g = new String[x.groupCount() + 1];
        for (int i = 0; i < g.length; i++) g[i] = x.group(i);
        return true;
    }

    String s(String k) {
        JsonElement e = body.get(k);
        if (e == null || e.isJsonNull()) return q.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    double d(String k) {
        try {
            return Double.parseDouble(s(k));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    long n(String k) {
        return (long) d(k);
    }

    boolean b(String k) {
        return Boolean.parseBoolean(s(k));
    }

    JsonObject o(String k) {
        JsonElement e = body.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    JsonArray a(String k) {
        JsonElement e = body.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
