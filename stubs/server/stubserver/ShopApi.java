// Stand-in backend: the shopping module's catalogue, crawl, cart, address and upload paths (PascalCase envelope).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static stubserver.Store.*;

final class ShopApi {
    private final Store st;

    ShopApi(Store st) {
        this.st = st;
    }

    Object route(Req r) {
        long uid = r.n("UserId");
        switch (r.path) {
            case "/app/info":
                return ok(st.db.get("appInfo"));
            case "/app/payment/methods":
                return okList(st.all("payMethods"));
            case "/catelog/countries":
                return okList(st.all("countries"));
            case "/catelog/website/rate":
                return okList(st.all("websiteRates"));
            case "/catelog/position":
                return okList(st.all("cities"));
            case "/catelog/shipcompanies": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : st.where("shipCompanies", c -> r.n("CountryId") == 0 || num(c, "CountryId") == r.n("CountryId"))) {
                    List<JsonObject> ways = st.where("shipWays", w -> num(w, "ShippingCompanyId") == num(c, "Id"));
                    ways.sort(Comparator.comparing(w -> !bool(w, "IsDefault")));
                    JsonObject f = copy(c, "Service");
                    f.add("ShippingWayDefault", ways.isEmpty() ? null : ways.get(0));
                    l.add(f);
                }
                return okList(l);
            }
            case "/catelog/shipwaies":
                return okList(st.where("shipWays", w -> (r.n("ShippingCompanyId") == 0 || num(w, "ShippingCompanyId") == r.n("ShippingCompanyId"))
                        && (!r.b("IsSensitive") || bool(w, "IsSensitive"))));
            case "/catelog/shipcompany/service": {
                JsonObject c = st.byId("shipCompanies", "Id", r.n("Id"));
                return c == null || !c.has("Service") ? fail("该物流公司没有服务") : ok(c.get("Service"));
            }
            case "/cart/list":
                return okList(carts(uid));
            case "/cart/count":
                return ok(lines(uid).size());
            case "/cart/modify":
                return modify(r.o("GrabAttr"), uid);
            case "/cart/remove": {
                JsonObject l = st.first("cart", x -> num(x, "UserId") == uid && num(x, "Id") == r.n("GrabAttributeId"));
                if (l == null) return fail("购物车里没有这件商品");
                st.remove("cart", l);
                return ok(null);
            }
            case "/user/address/list":
                return okList(addresses(uid).stream().map(a -> withUrls(a, r.base)).collect(Collectors.toList()));
            case "/user/address/default":
                return ok(withUrls(st.first("addresses", a -> num(a, "UserId") == uid && bool(a, "IsDefault")), r.base));
            case "/user/address/modify":
                return saveAddress(r.o("Address"), uid);
            case "/user/address/del": {
                JsonObject a = st.first("addresses", x -> num(x, "UserId") == uid && num(x, "Id") == r.n("AddressId"));
                if (a == null) return fail("地址不存在");
                st.remove("addresses", a);
                oneDefault(uid, r.n("SetId"));
                return ok(null);
            }
            case "/media/image/upload":
                return upload(r);
        }
        if (r.path.startsWith("/api/Crawl")) return crawl(r.s("url"));
        if (r.path.startsWith("/files/uploads/")) {
            byte[] b = st.files.get(r.path);
            if (b == null) throw new Halt(404, "文件不存在");
            return b;
        }
        return null;
    }

    private JsonObject crawl(String url) {
        String u = norm(url);
        JsonObject p = st.first("products", x -> norm(str(x, "Url")).equals(u));
        JsonArray skus = p == null || !p.has("Skus") ? new JsonArray() : p.getAsJsonArray("Skus");
        JsonObject o = obj("Success", true, "Code", 0, "Message", p == null ? "抓取失败" : "", "StatusCode", 0,
                "BusinessCode", p == null ? 10004 : num(p, "BusinessCode"), "SkuCode", skus.size() > 0 ? 1 : 0);
        if (p == null) return o;
        JsonObject b = copy(p);
        for (JsonElement e : b.has("Skus") ? b.getAsJsonArray("Skus") : new JsonArray()) {
            for (String k : new String[]{"Shop", "Url", "Title", "Freight"}) if (!e.getAsJsonObject().has(k)) e.getAsJsonObject().add(k, p.get(k));
        }
        o.add("Body", b);
        return o;
    }

    private static String norm(String url) {
        return String.valueOf(url).trim().toLowerCase().replaceFirst("^https?://(www\\.)?", "").replaceFirst("/+$", "");
    }

    private List<JsonObject> lines(long uid) {
        return st.where("cart", l -> num(l, "UserId") == uid);
    }

    private List<JsonObject> carts(long uid) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject l : lines(uid)) {
            String t = str(l, "StoreName");
            JsonObject g = groups.get(t);
            if (g == null) {
                JsonObject s = st.first("stores", x -> t.equals(str(x, "Title")));
                JsonObject rule = s != null ? s.getAsJsonObject("Rule") : obj("MinimumOrderPrice", 0, "ExpensesType", 200, "LimitPrice", 0,
                        "ExpensesPrice", 0, "CurrencyCode", str(l, "OriginalCurrencyCode"), "CurrencySign", str(l, "OriginalCurrencySign"));
                g = obj("Title", t, "StoreUrl", str(l, "StoreUrl"), "CountryId", num(l, "CountryId"), "Freight", 0, "Rule", rule, "GrabAttrs", new JsonArray());
                groups.put(t, g);
            }
            g.getAsJsonArray("GrabAttrs").add(l);
        }
        return new ArrayList<>(groups.values());
    }

    private JsonObject modify(JsonObject in, long uid) {
        if (in == null || uid == 0) return fail("参数错误");
        long id = num(in, "Id");
        JsonObject l = st.first("cart", x -> num(x, "UserId") == uid && num(x, "Id") == id);
        if (id != 0 && l == null) return fail("购物车里没有这件商品");
        if (l == null) st.list("cart").add(l = obj("Id", st.nextId("cart", "Id"), "UserId", uid, "CreateTime", shopTime(System.currentTimeMillis())));
        for (Map.Entry<String, JsonElement> e : in.entrySet()) if (!e.getKey().equals("Id")) l.add(e.getKey(), e.getValue());
        blankSkuAsEmpty(l);
        l.addProperty("UpdateTime", shopTime(System.currentTimeMillis()));
        return ok(null);
    }

    private List<JsonObject> addresses(long uid) {
        List<JsonObject> l = st.where("addresses", a -> num(a, "UserId") == uid);
        l.sort(Comparator.comparing(a -> !bool(a, "IsDefault")));
        return l;
    }

    // The app sends the photos' paths only; answers carry them as full URLs again.
    private static JsonObject withUrls(JsonObject a, String base) {
        if (a == null) return null;
        JsonObject o = copy(a);
        for (String k : new String[]{"IdCardPositive", "IdCardOpposite"}) if (str(o, k).startsWith("/")) o.addProperty(k, base + str(o, k));
        return o;
    }

    private JsonObject saveAddress(JsonObject in, long userId) {
        if (in == null) return fail("参数错误");
        long uid = in.has("UserId") ? num(in, "UserId") : userId, id = num(in, "Id");
        JsonObject a = st.first("addresses", x -> num(x, "UserId") == uid && num(x, "Id") == id);
        if (id != 0 && a == null) return fail("地址不存在");
        if (a == null) st.list("addresses").add(a = obj("Id", st.nextId("addresses", "Id"), "UserId", uid, "Country", "中国"));
        for (Map.Entry<String, JsonElement> e : in.entrySet()) if (!e.getKey().matches("Id|UserId")) a.add(e.getKey(), e.getValue());
        oneDefault(uid, bool(a, "IsDefault") ? num(a, "Id") : 0);
        return ok(null);
    }

    private void oneDefault(long uid, long keep) {
        List<JsonObject> l = addresses(uid);
        if (keep == 0 && !l.isEmpty()) keep = num(l.get(0), "Id");
        for (JsonObject a : l) a.addProperty("IsDefault", num(a, "Id") == keep);
    }

    private JsonObject upload(Req r) {
        int i = r.contentType.indexOf("boundary=");
        byte[] b = r.raw;
        int start = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = i < 0 ? -1 : indexOf(b, ("\r\n--" + r.contentType.substring(i + 9).split(";")[0].replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1), start);
        if (start < 4 || end < 0) return fail("没有收到文件");
        String path = "/files/uploads/" + st.seq() + ".jpg";
        st.files.put(path, Arrays.copyOfRange(b, start, end));
        return ok(obj("File", r.base + path, "FilePath", path));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
