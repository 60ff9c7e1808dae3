// Stand-in backend: the shopping module's order, payment, package, ship and tracking paths (PascalCase envelope).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Store.*;

final class OrderApi {
    private static final String[] ADDRESS = {"Country", "Province", "City", "Area", "StreetAddress1", "Postalcode", "PhoneNumber",
            "RecipientName", "IdCard", "IdCardPositive", "IdCardOpposite"};
    private final Store st;

    OrderApi(Store st) {
        this.st = st;
    }

    Object route(Req r) {
        long uid = r.n("UserId");
        JsonObject o;
        switch (r.path) {
            case "/order/newsave":
                return newOrders(r, uid);
            case "/payment/order/info":
                o = mine("orders", uid, r.n("BusinessId"));
                return o == null || num(o, "OrderStatus") != 1 ? fail("该订单不能支付") : pay("order", dbl(o, "PayableTotalAmount"), num(o, "Id"));
            case "/order/list":
                return paged(r, st.where("orders", x -> num(x, "UserId") == uid));
            case "/order/detail":
                o = mine("orders", uid, r.n("OrderId"));
                return o == null ? fail("订单不存在") : ok(o);
            case "/order/cancel":
                o = mine("orders", uid, r.n("OrderId"));
                if (o == null || num(o, "OrderStatus") != 1) return fail("只能取消未付款的订单");
                o.addProperty("OrderStatus", 250);
                o.addProperty("OrderStatusName", "已取消");
                o.addProperty("OrderCancelReasonName", "用户取消");
                for (JsonElement e : o.getAsJsonArray("GrabAttrs")) {
                    e.getAsJsonObject().addProperty("ProductStauts", 250);
                    e.getAsJsonObject().addProperty("ProductStautName", "已取消");
                }
                return ok(null);
            case "/order/delete":
                o = mine("orders", uid, r.n("OrderId"));
                if (o == null || num(o, "OrderStatus") != 1 && num(o, "OrderStatus") != 250) return fail("该订单不能删除");
                st.remove("orders", o);
                return ok(null);
            case "/aggregate/problem/count": {
                int orders = problems("orders", uid).size(), ships = problems("ships", uid).size();
                return ok(obj("OrderCount", orders, "PackageCount", 0, "ShippingCount", ships, "ProblemCount", orders + ships));
            }
            case "/aggregate/problem/list":
                return ok(obj("Orders", problems("orders", uid), "Shippings", problems("ships", uid)));
            case "/payment/replenishment/info":
                for (String n : new String[]{"orders", "ships"}) for (JsonObject x : problems(n, uid)) {
                    JsonObject p = x.getAsJsonObject("Replenishment");
                    if (p != null && num(p, "Id") == r.n("BusinessId")) return pay("replenishment", dbl(p, "Money"), num(p, "Id"));
                }
                return fail("没有需要补付的差价");
            case "/package/list":
                return okList(st.where("packages", p -> num(p, "UserId") == uid && num(p, "ShippingId") == 0));
            case "/package/detail":
                o = mine("packages", uid, r.n("PackageId"));
                return ok(o); // an unknown package: success without data
            case "/package/list/ids": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : r.a("PackageIds")) if ((o = mine("packages", uid, e.getAsLong())) != null) l.add(o);
                return okList(l);
            }
            case "/package/list/company":
                return okList(mergeable(r, uid));
            case "/package/count/company":
                return ok(obj("PackageCount", mergeable(r, uid).size()));
            case "/ship/create":
                return newShip(r, uid);
            case "/payment/shipping/info":
                o = mine("ships", uid, r.n("BusinessId"));
                return o == null || num(o, "ShippingStatus") != 1 ? fail("该运单不能支付") : pay("ship", dbl(o, "PayableTotalAmount"), num(o, "Id"));
            case "/ship/list":
                return paged(r, st.where("ships", x -> num(x, "UserId") == uid));
            case "/ship/detail":
                o = mine("ships", uid, r.n("ShipId"));
                return ok(o); // an unknown shipment: success without data
            case "/ship/confirm":
                o = mine("ships", uid, r.n("ShipId"));
                if (o == null || !String.valueOf(num(o, "ShippingStatus")).matches("4|8|16")) return fail("只能确认运输中的运单");
                o.addProperty("ShippingStatus", 200);
                o.addProperty("ShippingStatuName", "已完成");
                return ok(null);
            case "/ship/delete":
                o = mine("ships", uid, r.n("ShipId"));
                if (o == null || num(o, "ShippingStatus") != 250) return fail("只能删除已取消的运单");
                st.remove("ships", o);
                return ok(null);
            case "/catelog/express/details": {
                JsonElement e = st.db.getAsJsonObject("express").get(String.valueOf(r.s("ExpressNo")));
                return e == null ? fail("暂无物流信息") : ok(e);
            }
        }
        return null;
    }

    private JsonObject mine(String name, long uid, long id) {
        return st.first(name, x -> num(x, "UserId") == uid && num(x, "Id") == id);
    }

    private List<JsonObject> problems(String name, long uid) {
        return st.where(name, x -> num(x, "UserId") == uid && num(x, "ReplenishmentStatus") == 2);
    }

    private JsonObject paged(Req r, List<JsonObject> l) {
        JsonObject p = r.o("Page");
        return okPage(descNum(l, "Id"), Math.max(1, num(p, "PageIndex")), num(p, "PageSize") > 0 ? num(p, "PageSize") : 6);
    }

    private List<JsonObject> mergeable(Req r, long uid) {
        long c = r.n("ShippingCompanyCountryId");
        return st.where("packages", p -> num(p, "UserId") == uid && num(p, "ShippingId") == 0 && num(p, "PackageStauts") == 200
                && num(p, "ShippingCompanyId") == r.n("ShipCompanyId") && (c == 0 || num(p, "ShippingCompanyCountryId") == c));
    }

    private JsonObject pay(String type, double total, long... ids) {
        String no = "P" + (100000 + st.seq());
        JsonArray a = new JsonArray();
        for (long id : ids) a.add(id);
        st.list("payments").add(obj("PaymentNo", no, "Type", type, "Ids", a, "TotalAmount", round2(total)));
        return ok(obj("PaymentNo", no, "TotalAmount", round2(total)));
    }

    private JsonObject newOrders(Req r, long uid) {
        JsonArray groups = r.a("SaveGrab");
        List<List<JsonObject>> lines = new ArrayList<>();
        double[] goods = new double[groups.size()];
        double all = 0;
        for (int i = 0; i < groups.size(); i++) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement g : groups.get(i).getAsJsonObject().getAsJsonArray("GrabAttrs")) {
                double rate = dbl(g.getAsJsonObject(), "Rate");
                for (JsonElement id : g.getAsJsonObject().getAsJsonArray("Ids")) {
                    JsonObject c = st.first("cart", x -> num(x, "UserId") == uid && num(x, "Id") == id.getAsLong());
                    if (c == null) return fail("购物车商品已失效，请刷新购物车");
                    c.addProperty("Price", round2(dbl(c, "OriginalPrice") * rate));
                    goods[i] += dbl(c, "Price") * num(c, "Quantity");
                    l.add(c);
                }
            }
            if (l.isEmpty()) return fail("没有要提交的商品");
            all += goods[i];
            lines.add(l);
        }
        if (lines.isEmpty()) return fail("没有要提交的商品");
        double total = r.d("TotalAmount");
        long[] made = new long[lines.size()];
        for (int i = 0; i < lines.size(); i++) {
            JsonObject g = groups.get(i).getAsJsonObject(), firm = st.byId("shipCompanies", "Id", num(g, "ShipComapnyId"));
            long id = made[i] = st.nextId("orders", "Id");
            double amount = round2(all > 0 ? total * goods[i] / all : total / lines.size());
            JsonArray items = new JsonArray();
            for (JsonObject c : lines.get(i)) {
                st.remove("cart", c);
                JsonObject it = copy(c);
                it.addProperty("OrderId", id);
                it.addProperty("ProductStauts", 1);
                it.addProperty("ProductStautName", "待付款");
                items.add(it);
            }
            st.list("orders").add(obj("Id", id, "OrderNo", "SC" + (100000 + id), "UserId", uid, "Title", str(lines.get(i).get(0), "StoreName"),
                    "OrderStatus", 1, "OrderStatusName", "待付款", "TotalAmount", amount, "PayableTotalAmount", amount, "ExpressFee", 0,
                    "ShippingCompanyId", num(g, "ShipComapnyId"), "ShippingCompanyName", str(firm, "Name"), "ReplenishmentStatus", 0,
                    "Phone", r.s("Phone"), "PaymentType", r.n("PaymentType"), "CreateTime", shopTime(System.currentTimeMillis()), "GrabAttrs", items));
        }
        return pay("order", total, made);
    }

    private JsonObject newShip(Req r, long uid) {
        List<JsonObject> packages = new ArrayList<>();
        JsonArray items = new JsonArray();
        long weight = 0;
        for (JsonElement e : r.a("PackageIds")) {
            JsonObject p = mine("packages", uid, e.getAsLong());
            if (p == null || num(p, "PackageStauts") != 200 || num(p, "ShippingId") != 0) return fail("包裹不能提交运输");
            packages.add(p);
            weight += num(p, "Weight");
            if (p.has("GrabAttrs")) items.addAll(p.getAsJsonArray("GrabAttrs"));
        }
        JsonObject address = mine("addresses", uid, r.n("AddressId")), way = st.byId("shipWays", "Id", r.n("ShippingWayId"));
        if (packages.isEmpty()) return fail("请选择包裹");
        if (address == null) return fail("请选择收货地址");
        if (way == null) return fail("请选择运输方式");
        long id = st.nextId("ships", "Id");
        double total = round2(r.d("TotalAmount"));
        JsonObject s = obj("Id", id, "ShippingNo", "YD" + (100000 + id), "UserId", uid, "ShippingCompanyId", r.n("ShippingCompanyId"),
                "ShippingCompanyName", str(st.byId("shipCompanies", "Id", r.n("ShippingCompanyId")), "Name"), "ShippingStatus", 1,
                "ShippingStatuName", "待付款", "ShippingWayId", num(way, "Id"), "ShippingWayName", str(way, "Name"), "ShippingWayCode", str(way, "Code"),
                "TrackingNumber", "", "Weight", weight, "PackageCount", packages.size(), "GrabAttributes", items, "GrabAttributeCount", items.size(),
                "TotalAmount", total, "PayableTotalAmount", total, "DeclaredTotalAmount", r.d("DeclaredTotalAmount"), "Note", r.s("Note"),
                "ExtraServiceIds", r.a("ExtraServiceIds"), "IsBox", packages.size() > 1, "ReplenishmentStatus", 0,
                "CreateTime", shopTime(System.currentTimeMillis()));
        for (String k : ADDRESS) s.add(k, address.get(k));
        for (JsonObject p : packages) p.addProperty("ShippingId", id);
        st.list("ships").add(s);
        return pay("ship", total, id);
    }
}
