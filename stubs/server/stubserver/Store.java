// Stand-in backend: the stand-in server's in-memory state, seeded afresh from seed.json on each start, and the
// JSON helpers its handlers share.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /** The whole state: the seed's collections by name, changed in place by the requests. */
    public final JsonObject db;
    final Map<String, byte[]> files = new HashMap<>();

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : db.entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            boolean fill = e.getKey().matches("cart|orders|ships");
            for (JsonObject o : all(e.getKey())) for (String k : new String[]{"CreateTime", "UpdateTime"}) {
                String v = o.has(k) ? o.get(k).getAsString() : fill ? "-0m" : "";
                if (!v.matches("-\\d+[mhd]")) continue;
                long unit = v.endsWith("m") ? 60000L : v.endsWith("h") ? 3600000L : 86400000L;
                o.addProperty(k, shopTime(now - Long.parseLong(v.substring(1, v.length() - 1)) * unit));
            }
        }
        for (JsonObject line : all("cart")) blankSkuAsEmpty(line);
    }

    /** Sets the version the version check answers (the app itself is 1.0.0). */
    public void setLastVersion(String version) {
        db.getAsJsonObject("appVersion").addProperty("last_version", version);
    }

    public JsonArray list(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    List<JsonObject> all(String name) {
        return where(name, o -> true);
    }

    List<JsonObject> where(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : list(name)) if (e.isJsonObject() && p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    JsonObject first(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = where(name, p);
        return l.isEmpty() ? null : l.get(0);
    }

    JsonObject byId(String name, String key, long id) {
        return first(name, o -> num(o, key) == id);
    }

    long nextId(String name, String key) {
        long max = 0;
        for (JsonObject o : all(name)) max = Math.max(max, num(o, key));
        return max + 1;
    }

    void remove(String name, JsonObject o) {
        JsonArray a = list(name);
        for (int i = 0; i < a.size(); i++) if (a.get(i) == o) a.remove(i);
    }

    long seq() {
        long s = num(db, "seq") + 1;
        db.addProperty("seq", s);
        return s;
    }

    /** A cart line's blank SkuId (the app writes " " for a product without SKUs) is kept as empty. */
    static void blankSkuAsEmpty(JsonObject line) {
        if (str(line, "SkuId").trim().isEmpty()) line.addProperty("SkuId", "");
    }

    static long num(JsonObject o, String k) {
        return (long) dbl(o, k);
    }

    static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String k) {
        return Boolean.parseBoolean(str(o, k));
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object x : (List<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop) c.remove(k);
        return c;
    }

    static List<JsonObject> desc(List<JsonObject> l, String key) {
        l.sort(Comparator.comparing((JsonObject o) -> str(o, key)).reversed());
        return l;
    }

    static List<JsonObject> descNum(List<JsonObject> l, String key) {
        l.sort(Comparator.comparingDouble((JsonObject o) -> dbl(o, key)).reversed());
        return l;
    }

    static JsonArray page(List<? extends JsonElement> l, long page, long size) {
        JsonArray a = new JsonArray();
        for (long i = Math.max(0, (page - 1) * size); i < Math.min(l.size(), page * size); i++) a.add(l.get((int) i));
        return a;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String shopTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static String time(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis()));
    }

    static JsonObject ok(Object data) {
        return obj("Success", true, "Code", 0, "Message", "", "Data", data);
    }

    static JsonObject okList(List<JsonObject> l) {
        return okPage(l, 1, Math.max(1, l.size()));
    }

    static JsonObject okPage(List<JsonObject> l, long index, long size) {
        JsonObject o = ok(null);
        o.add("List", page(l, index, size));
        o.addProperty("Total", l.size());
        o.addProperty("TotalPage", (l.size() + size - 1) / size);
        return o;
    }

    static JsonObject fail(String message) {
        return obj("Success", false, "Code", 1, "Message", message);
    }
}
