// Stand-in backend for tests and tries (not the real server): plans, packs, promo codes, wallet, orders and the (never paying) pay page.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.Accounts.EP;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.num;
import static standin.Store.str;
import static standin.Web.obj;

/**
 * Plans-and-pricing endpoints and the pay page. Tables: "plan_groups" (one per category, with its
 * special packs), "plan_packs" (products with price; pack_cat 0 = monthly pack), "promocodes" (percent off),
 * "wallets" and "orders". The pay page records pending orders and answers UNPAID; only test code marks one paid.
 */
final class Plans {
    private static final String PAY = "/app/exam_prep_app_upgraded/connection/pay.php";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy");

    private final Store db;

    private Plans(Store db) {
        this.db = db;
    }

    static void register(StandInServer server, HttpServer http) {
        Plans p = new Plans(server.store());
        server.route(EP + "get_groups", p::groups);
        server.route("/api/web_app/api_init.php?api=planspricing&action=allplans", p::allPlans);
        server.route(EP + "category_packs", p::categoryPacks);
        server.route(EP + "get_special_pack", p::specialPack);
        server.route(EP + "check_promocode", p::checkPromocode);
        server.route(EP + "check_wallet", p::wallet);
        server.route(EP + "my_products", p::myProducts);
        server.route(EP + "my_pending_order", p::pendingOrders);
        http.createContext(PAY, ex -> {
            Map<String, String> q = Web.fields(ex, new HashMap<>());
            Web.answer(ex, p.db, "text/html; charset=utf-8", () -> p.pay(q));
        });
    }

    private JsonObject groups(Map<String, String> p) {
        JsonArray data = new JsonArray();
        for (JsonObject g : db.rows("plan_groups")) data.add(Web.copy(g, "group_id", "group_name", "cat_id"));
        JsonObject o = ok(null);
        o.add("data", data);
        return o;
    }

    /** The category's monthly packs (plan_type 1) and each special pack (plan_type 4) with their price options. */
    private JsonObject allPlans(Map<String, String> p) {
        JsonObject g = db.find("plan_groups", "cat_id", arg(p, "category_id"));
        if (g == null) return fail("No plans are on sale for this category yet.");
        JsonArray data = new JsonArray();
        data.add(obj("plan_desc", str(g, "plan_desc"), "plan_heading", str(g, "plan_heading"), "instructions", str(g, "instructions"), "plans", packs(g, 0), "plan_type", 1));
        for (JsonElement e : g.getAsJsonArray("special")) {
            JsonObject s = e.getAsJsonObject();
            data.add(obj("plan_desc", str(s, "description"), "plan_heading", "<b>" + str(s, "name") + "</b>", "plans", packs(g, num(s, "pack_cat")), "plan_type", 4));
        }
        JsonObject o = ok(null);
        o.addProperty("currency_type", 1);
        o.add("data", data);
        return o;
    }

    /** By group_id (packs screen) or, without one, by category_id (cart screen: packs_data). */
    private JsonObject categoryPacks(Map<String, String> p) {
        JsonObject g = arg(p, "group_id").isEmpty() ? db.find("plan_groups", "cat_id", arg(p, "category_id")) : db.find("plan_groups", "group_id", arg(p, "group_id"));
        if (g == null) return fail("There are no packs for this category yet.");
        JsonArray packsData = new JsonArray(), special = new JsonArray(), categories = new JsonArray();
        for (JsonElement e : packs(g, 0)) {
            JsonObject k = e.getAsJsonObject();
            packsData.add(obj("pack_date", str(k, "pack_date"), "pack_id", str(k, "product_id"), "pack_name", str(k, "name"), "pack_price", num(k, "price")));
        }
        for (JsonElement e : g.getAsJsonArray("special")) {
            JsonObject s = e.getAsJsonObject();
            special.add(obj("name", str(s, "name"), "description", str(s, "description"), "group_id", str(g, "group_id"), "pack_cat", num(s, "pack_cat")));
        }
        for (JsonObject other : db.rows("plan_groups")) categories.add(obj("category_name", str(other, "group_name"), "cat_id", str(other, "cat_id")));
        JsonObject o = ok(null);
        o.add("pack_details", g.get("contents"));
        o.add("monthly_packs", packs(g, 0));
        o.add("special_packs", special);
        o.add("categories", categories);
        o.add("packs_data", packsData);
        return o;
    }

    private JsonObject specialPack(Map<String, String> p) {
        JsonObject g = db.find("plan_groups", "group_id", arg(p, "group_id"));
        int packCat = Web.toInt(arg(p, "pack_cat"));
        JsonArray detail = g == null || packCat == 0 ? new JsonArray() : packs(g, packCat);
        if (detail.isEmpty()) return fail("This special pack is not on sale.");
        for (JsonElement e : detail) e.getAsJsonObject().add("month", e.getAsJsonObject().get("months"));
        JsonObject o = ok(null);
        o.add("pack_detail", detail);
        return o;
    }

    private JsonObject checkPromocode(Map<String, String> p) {
        if (db.user(arg(p, "user_id")) == null) return fail("Unknown user.");
        List<JsonObject> cart = cart(arg(p, "product_id"));
        String code = arg(p, "promocode");
        JsonObject promo = db.find("promocodes", "code", code.toUpperCase());
        if (cart == null || cart.isEmpty()) return fail("Please add a pack that is on sale to your cart first.");
        if (promo == null) return fail(code.isEmpty() ? "Please enter a promocode." : "The promocode <b>" + code + "</b> is not valid.");
        double total = cart.stream().mapToDouble(k -> num(k, "price")).sum(), fin = total * (100 - num(promo, "percent")) / 100;
        JsonObject o = ok("Promocode <b>" + promo.get("code").getAsString() + "</b> applied: you save ₹ " + money(total - fin) + ".");
        o.addProperty("total_amount", money(total));
        o.addProperty("final_amount", money(fin));
        return o;
    }

    /** myWalletArr: one object whose values (cash, bonus, ...) the app sums; {} for a user without a wallet. */
    private JsonObject wallet(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        if (u == null) return fail("Unknown user.");
        JsonObject w = db.find("wallets", "user_id", str(u, "user_id")), entry = new JsonObject();
        if (w != null) for (String k : w.keySet()) if (!k.equals("user_id")) entry.addProperty(k, str(w, k));
        JsonObject o = ok(null);
        o.add("myWalletArr", Web.array(List.of(entry)));
        o.addProperty("currency_type", 1);
        return o;
    }

    private JsonObject myProducts(Map<String, String> p) {
        JsonArray products = new JsonArray();
        for (JsonObject order : orders(arg(p, "user_id"), "paid")) {
            JsonObject k = db.find("plan_packs", "product_id", str(order, "product_id")), c = db.find("categories", "id", str(order, "category_id"));
            LocalDate day = day(order);
            products.add(obj("name", str(k, "name"), "price", str(order, "amount"), "details", str(k, "pro_desc"), "order_date", day.format(DAY), "activation_date", day.format(DAY),
                    "expiry_date", day.plusMonths(num(k, "months")).format(DAY), "exam_categories", Web.array(List.of(obj("name", c == null ? "" : str(c, "name"), "cat_id", str(order, "category_id"))))));
        }
        if (products.isEmpty()) return fail("You have not bought any pack yet. Subscribe to a pack to unlock all tests.");
        JsonObject o = ok(null);
        o.add("products", products);
        return o;
    }

    private JsonObject pendingOrders(Map<String, String> p) {
        JsonArray details = new JsonArray();
        for (JsonObject order : orders(arg(p, "user_id"), "pending")) {
            JsonObject k = pack(db.find("plan_packs", "product_id", str(order, "product_id")));
            JsonObject product = obj("product_name", str(k, "name"), "pack_date", str(k, "pack_date"), "product_amount", str(order, "amount"), "product_id", str(k, "product_id"),
                    "product_group_id", str(k, "group_id"), "product_month", str(k, "months"), "pro_desc", str(k, "pro_desc"));
            details.add(obj("orderid", str(order, "order_id"), "name", str(k, "name"), "amount", str(order, "amount"), "payment_mode", str(order, "payment_mode"),
                    "order_date", day(order).format(DAY), "products", Web.array(List.of(product))));
        }
        if (details.isEmpty()) return fail("You have no pending orders.");
        JsonObject o = ok(null);
        o.add("orderdetail", details);
        return o;
    }

    /**
     * action=payment records (or refreshes) one pending order per product of the cart, at the promo price. The amount
     * tells a checkout (the cart's list total; a code comes apart) from Pending Orders' Pay now (the order's stored
     * price, which it keeps unless a code comes);
     * action=activate_order names an existing order. Either way the stand-in gateway answers UNPAID.
     */
    private String pay(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        if (u == null) return page("Please log in again: the payment page does not know this user.");
        String uid = str(u, "user_id");
        List<JsonObject> orders = new ArrayList<>();
        if (arg(p, "action").equals("activate_order")) {
            JsonObject order = db.find("orders", "order_id", arg(p, "orderid"));
            if (order == null || !uid.equals(str(order, "user_id"))) return page("You have no order " + arg(p, "orderid") + ".");
            if ("paid".equals(str(order, "status"))) return page("Nothing to pay: order " + arg(p, "orderid") + " is already paid.");
            orders.add(order);
        } else {
            List<JsonObject> cart = cart(arg(p, "product_id"));
            if (cart == null || cart.isEmpty()) return page("Your cart has no pack that is on sale.");
            JsonObject promo = db.find("promocodes", "code", arg(p, "promocode").toUpperCase());
            double listed = cart.stream().mapToDouble(k -> num(k, "price")).sum();
            boolean checkout = !arg(p, "promocode").isEmpty() || money(listed).equals(money(arg(p, "amount").isEmpty() ? -1 : Double.parseDouble(arg(p, "amount"))));
            for (JsonObject k : cart) orders.add(order(uid, k, promo == null ? 0 : num(promo, "percent"), checkout));
        }
        double due = orders.stream().mapToDouble(o -> o.has("amount") ? o.get("amount").getAsDouble() : 0).sum();
        if (List.of("1", "true").contains(arg(p, "use_wallet"))) due -= Math.min(100, Math.min(balance(uid), due));
        List<String> ids = orders.stream().map(o -> str(o, "order_id")).toList();
        return page("The payment of ₹ " + money(due) + " for order " + String.join(", ", ids) + " was not completed: the stand-in payment page answers UNPAID. "
                + "The order stays pending under My Orders.");
    }

    private JsonObject order(String uid, JsonObject pack, int percent, boolean checkout) {
        String pid = str(pack, "product_id");
        JsonObject order = db.rows("orders").stream().filter(o -> uid.equals(str(o, "user_id")) && pid.equals(str(o, "product_id")) && "pending".equals(str(o, "status"))).findFirst().orElse(null);
        if (order == null) {
            JsonObject g = db.find("plan_groups", "group_id", str(pack, "group_id"));
            order = obj("order_id", db.nextId("orders", "order_id"), "user_id", uid, "product_id", pid, "category_id", str(g, "cat_id"), "payment_mode", "Online",
                    "order_date", LocalDate.now().toString(), "status", "pending");
            db.rows("orders").add(order);
        } else if (!checkout) return order;
        order.addProperty("amount", money(num(pack, "price") * (100.0 - percent) / 100));
        return order;
    }

    private static String page(String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>Payment not completed</title></head>"
                + "<body><h2>Payment not completed</h2><p>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</p><p hidden>UNPAID PAY_FAILURE_0</p>"
                + "<button onclick=\"ANDROID_FUNCTION.BACKBUTTONPRESS()\">Back</button></body></html>";
    }

    /** The packs of a comma-joined id list; null when one is not on sale. */
    private List<JsonObject> cart(String productIds) {
        List<JsonObject> cart = new ArrayList<>();
        for (String id : Web.ids(productIds)) {
            JsonObject k = db.find("plan_packs", "product_id", id);
            if (k == null) return null;
            cart.add(k);
        }
        return cart;
    }

    /** The group's packs of one kind (pack_cat 0 = monthly packs) as the app reads them. */
    private JsonArray packs(JsonObject group, int packCat) {
        JsonArray packs = new JsonArray();
        for (JsonObject k : db.rows("plan_packs")) if (str(k, "group_id").equals(str(group, "group_id")) && num(k, "pack_cat") == packCat) packs.add(pack(k));
        return packs;
    }

    /** pack_date: the day a pack bought today runs out. */
    private static JsonObject pack(JsonObject k) {
        return obj("group_id", str(k, "group_id"), "months", num(k, "months"), "price", num(k, "price"), "product_id", num(k, "product_id"), "name", str(k, "name"),
                "pack_date", "Valid till " + LocalDate.now().plusMonths(num(k, "months")).format(DAY), "desc", str(k, "desc"), "pro_desc", str(k, "pro_desc"));
    }

    private List<JsonObject> orders(String uid, String status) {
        return Web.newest(db.rows("orders").stream().filter(o -> uid.equals(str(o, "user_id")) && status.equals(str(o, "status")) && db.find("plan_packs", "product_id", str(o, "product_id")) != null), "order_id");
    }

    private static LocalDate day(JsonObject order) {
        return str(order, "order_date").isEmpty() ? LocalDate.now() : LocalDate.parse(str(order, "order_date"));
    }

    private double balance(String uid) {
        JsonObject w = db.find("wallets", "user_id", uid);
        return w == null ? 0 : w.keySet().stream().filter(k -> !k.equals("user_id")).mapToDouble(k -> Double.parseDouble(str(w, k))).sum();
    }

    private static String money(double v) {
        BigDecimal b = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
        return b.stripTrailingZeros().scale() <= 0 ? b.setScale(0).toPlainString() : b.toPlainString();
    }
}
