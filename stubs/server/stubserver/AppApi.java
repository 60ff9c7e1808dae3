// Stand-in backend: the app's paths (bare snake_case JSON under /api/v1 and /api/v2), the WeChat sign-in paths,
// the APK file the version check points at and a picture under /img/.
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static stubserver.Store.*;

final class AppApi {
    static final int PAGE = 6;
    private final Store st;

    AppApi(Store st) {
        this.st = st;
    }

    Object route(Req r) {
        // WeChat's real endpoint also checks appid, secret and grant_type and accepts each code
        // only once; here any non-empty code works any number of times, and every token is built
        // from the code.
        if (r.path.equals("/sns/oauth2/access_token")) {
            String c = r.s("code");
            return c == null || c.isEmpty() ? obj("errcode", 40029, "errmsg", "invalid code")
                    : obj("access_token", "wxat-" + c, "expires_in", 7200, "refresh_token", "wxrt-" + c, "openid", "wxid-" + c, "scope", "snsapi_userinfo");
        }
        // The real userinfo call needs a valid access_token for that openid; this stub ignores the
        // token and answers for any openid, even a missing one, which becomes the text "null".
        if (r.path.equals("/sns/userinfo")) {
            String o = String.valueOf(r.s("openid"));
            return obj("openid", o, "unionid", "wxun-" + o, "nickname", "微信用户" + o.substring(Math.max(0, o.length() - 4)),
                    "headimgurl", "https://img.shopapp.example/avatar/wx.png");
        }
        if (r.path.equals("/files/shopapp.apk")) {
            byte[] b = new byte[(int) num(st.db, "apkSize")];
            for (int i = 0; i < b.length; i++) b[i] = (byte) i;
            return b;
        }
        if (r.path.startsWith("/img/")) // any picture: a 1x1 PNG
            return java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        if (at(r, "GET", "v1/app_versions/android.json")) {
            JsonObject v = copy(st.db.getAsJsonObject("appVersion"));
            v.addProperty("download_url", r.base + "/files/shopapp.apk");
            return v;
        }
        if (at(r, "POST", "v1/devices.json")) {
            JsonObject d = obj("id", st.nextId("devices", "id"), "os_type", r.s("os_type"), "subscribe_best_price", true, "subscribe_notice", true, "created_at", now());
            st.list("devices").add(d);
            return d;
        }
        if (at(r, "PUT", "v1/devices/(\\d+).json")) {
            JsonObject d = need(st.byId("devices", "id", Long.parseLong(r.g[1])), "设备不存在");
            JsonObject u = user(r);
            for (String k : new String[]{"subscribe_best_price", "subscribe_notice"}) if (r.s(k) != null) {
                d.addProperty(k, r.b(k));
                if (u != null) u.addProperty(k, r.b(k));
            }
            return d;
        }
        if (at(r, "GET", "v1/galleries.json")) return st.list("galleries");
        if (at(r, "GET", "v1/deals.json")) {
            List<JsonObject> l = items("deals", a -> true);
            l.addAll(items("experiences", a -> true));
            l.addAll(items("discoveries", a -> true));
            return page(desc(l, "published_at"), r);
        }
        if (at(r, "GET", "v1/deals/pushed.json")) return page(items("deals", a -> bool(a, "pushed")), r);
        if (at(r, "GET", "v1/(experiences|discoveries).json")) return page(items(r.g[1], a -> true), r);
        if (at(r, "GET", "v1/(deals|experiences|discoveries)/(\\d+).json")) {
            String k = r.g[1];
            long id = Long.parseLong(r.g[2]);
            JsonObject a = article(k, id), d = item(k, a);
            d.addProperty("content", str(a, "content"));
            d.addProperty("type", singular(k));
            d.add("comments", Store.page(comments(k, id), 1, 5));
            return d;
        }
        if (at(r, "POST", "v1/grades.json")) {
            String k = plural(r.s("gradable_type")), f = "up".equals(r.s("grade_type")) ? "agree_count" : "disagree_count";
            JsonObject a = mark("grades", login(r), k, r.n("gradable_id"));
            a.addProperty(f, num(a, f) + 1);
            return obj("agree_count", num(a, "agree_count"), "disagree_count", num(a, "disagree_count"));
        }
        if (at(r, "POST", "v1/favorites.json")) {
            JsonObject a = mark("favorites", login(r), plural(r.s("favorable_type")), r.n("favorable_id"));
            a.addProperty("favorites_count", num(a, "favorites_count") + 1);
            return obj("favorites_count", num(a, "favorites_count"));
        }
        if (at(r, "GET", "v1/favorites.json")) {
            long uid = num(login(r), "id");
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject f : descNum(st.where("favorites", f -> num(f, "user_id") == uid), "at")) {
                l.add(item(str(f, "type"), article(str(f, "type"), num(f, "id"))));
            }
            return page(l, r);
        }
        if (at(r, "GET", "v1/comments.json")) return page(comments(plural(r.s("commentable_type")), r.n("commentable_id")), r);
        if (at(r, "POST", "v1/comments.json")) {
            JsonObject u = login(r);
            String k = plural(r.s("commentable_type")), text = r.s("content");
            long id = r.n("commentable_id");
            article(k, id);
            if (text == null || text.trim().isEmpty()) throw new Halt(422, "评论内容不能为空");
            List<JsonObject> l = comments(k, id);
            JsonObject c = obj("id", st.nextId("comments", "id"), "commentable_type", singular(k), "commentable_id", id,
                    "floor", l.isEmpty() ? 1 : num(l.get(0), "floor") + 1, "username", str(u, "username"), "cover_url", str(u, "avatar_url"),
                    "content", text, "source", r.s("source"), "created_at", now(), "parent", null);
            st.list("comments").add(c);
            return c;
        }
        if (at(r, "GET", "v1/categories.json")) return st.list("categories");
        if (at(r, "GET", "v1/categories/(\\d+).json")) {
            long id = Long.parseLong(r.g[1]);
            need(st.byId("categories", "id", id), "分类不存在");
            return obj("deals", page(items("deals", a -> num(a, "category_id") == id), r));
        }
        if (at(r, "GET", "v1/search.json")) {
            String k = String.valueOf(r.s("keyword")).toLowerCase();
            return page(items(plural(r.s("search_type")), a -> str(a, "name").toLowerCase().contains(k)), r);
        }
        if (at(r, "POST", "v1/checkins.json")) {
            JsonObject u = login(r);
            String day = time("yyyy-MM-dd");
            if (st.first("checkins", c -> num(c, "user_id") == num(u, "id") && day.equals(str(c, "date"))) != null) {
                throw new Halt(422, obj("error", obj("checkin_date", Collections.singletonList(day))));
            }
            st.list("checkins").add(obj("user_id", num(u, "id"), "date", day));
            long p = num(st.db, "checkinPoints");
            u.addProperty("credit", num(u, "credit") + p);
            return obj("credit", obj("points", p, "total", num(u, "credit")), "checkin_date", day);
        }
        if (at(r, "GET", "v2/notices.json")) {
            String dev = String.valueOf(r.s("device_id"));
            return page(desc(st.where("notices", n -> !n.has("device_id") || dev.equals(str(n, "device_id"))), "created_at"), r);
        }
        if (at(r, "PUT", "v2/notices/read_all")) {
            login(r).addProperty("unread_notices_count", 0);
            return obj("unread_notices_count", 0);
        }
        if (at(r, "POST", "v2/sessions")) {
            String l = String.valueOf(r.s("login"));
            JsonObject u = st.first("users", x -> (l.equals(str(x, "username")) || l.equals(str(x, "email")))
                    && !str(x, "password").isEmpty() && str(x, "password").equals(r.s("password")));
            if (u == null) throw new Halt(401, "用户名或密码错误");
            return signIn(u, r);
        }
        if (at(r, "POST", "v2/sessions/auth")) {
            String p = r.s("provider"), uid = r.s("uid");
            if (p == null || uid == null || uid.isEmpty()) throw new Halt(422, "授权信息不完整");
            JsonObject u = st.first("users", x -> p.equals(str(x, "provider")) && uid.equals(str(x, "uid")));
            if (u == null) {
                u = obj("id", st.nextId("users", "id"), "username", r.s("nick_name"), "avatar_url", r.s("image_url"), "provider", p, "uid", uid,
                        "authorize_token", "token-" + p + "-" + uid, "credit", 0, "unread_notices_count", 0,
                        "subscribe_best_price", true, "subscribe_notice", true, "created_at", now());
                st.list("users").add(u);
            }
            return signIn(u, r);
        }
        return null;
    }

    private static boolean at(Req r, String method, String regex) {
        return r.is(method, "/api/" + regex);
    }

    private static String now() {
        return time("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    static String plural(String t) {
        t = String.valueOf(t);
        return t.startsWith("exp") ? "experiences" : t.startsWith("dis") ? "discoveries" : "deals";
    }

    static String singular(String t) {
        String p = plural(t);
        return p.equals("discoveries") ? "discovery" : p.substring(0, p.length() - 1);
    }

    private static JsonObject need(JsonObject o, String error) {
        if (o == null) throw new Halt(404, error);
        return o;
    }

    private JsonObject user(Req r) {
        return r.auth == null ? null : st.first("users", u -> r.auth.equals(str(u, "authorize_token")));
    }

    private JsonObject login(Req r) {
        JsonObject u = user(r);
        if (u == null) throw new Halt(401, "请先登录");
        return u;
    }

    private JsonObject signIn(JsonObject u, Req r) {
        u.addProperty("device_id", r.n("device_id"));
        return copy(u, "password");
    }

    private JsonObject article(String kind, long id) {
        return need(st.byId(kind, "id", id), "内容不存在");
    }

    private List<JsonObject> comments(String kind, long id) {
        return descNum(st.where("comments", c -> singular(str(c, "commentable_type")).equals(singular(kind)) && num(c, "commentable_id") == id), "floor");
    }

    private JsonObject item(String kind, JsonObject a) {
        JsonObject c = copy(a, "content");
        c.addProperty("type", kind);
        c.addProperty("comments_count", comments(kind, num(a, "id")).size());
        return c;
    }

    private List<JsonObject> items(String kind, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : st.where(kind, p)) l.add(item(kind, a));
        return desc(l, "published_at");
    }

    private Object page(List<JsonObject> l, Req r) {
        return Store.page(l, Math.max(1, r.n("page")), PAGE);
    }

    private JsonObject mark(String list, JsonObject u, String kind, long id) {
        JsonObject a = article(kind, id);
        if (st.first(list, m -> num(m, "user_id") == num(u, "id") && kind.equals(str(m, "type")) && num(m, "id") == id) != null) {
            throw new Halt(422, "服务器错误，请重试");
        }
        st.list(list).add(obj("user_id", num(u, "id"), "type", kind, "id", id, "at", st.seq()));
        return a;
    }
}
