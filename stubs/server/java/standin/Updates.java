// Stand-in backend for tests and tries (not the real server): GK updates, exam alerts, the notification inbox and auto-login links.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.LinkedHashMap;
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
 * GK updates (table "gk_posts": id, head_id, heading, title, date, html), exam alerts (table "exam_alerts": rid,
 * category_id, title, date, html), notifications (table "notifications") and userLoginLink.
 */
final class Updates {
    private static final String NS = "/app/common_services/module_notification_services.php/";

    private final Store db;
    private final StandInServer server;

    private Updates(StandInServer server) {
        this.db = server.store();
        this.server = server;
    }

    static void register(StandInServer server) {
        Updates u = new Updates(server);
        server.route("/app/utils/gk-updates.php", u::gk);
        server.route(EP + "list_notification", u::alerts);
        server.route(NS + "get_all_notification", u::inbox);
        server.route(NS + "get_notification_detail", u::notification);
        server.route(EP + "userLoginLink", u::loginLink);
    }

    private JsonObject gk(Map<String, String> p) {
        return switch (arg(p, "action")) {
            case "dateWise" -> gkOfDay(p);
            case "headingWise" -> gkOfHeading(p);
            case "singlePost" -> gkPost(p);
            default -> fail("gk-updates.php has no action " + arg(p, "action") + ".");
        };
    }

    /** The posts of one day ("yyyy-MM-dd"); a date that is not one (the app's "1-1-1970") means the latest day. */
    private JsonObject gkOfDay(Map<String, String> p) {
        String day;
        try {
            day = LocalDate.parse(arg(p, "date"), DateTimeFormatter.ofPattern("y-M-d")).toString();
        } catch (RuntimeException e) {
            day = "";
        }
        if (day.isEmpty() || day.startsWith("1970")) day = db.rows("gk_posts").stream().map(g -> str(g, "date")).max(Comparator.naturalOrder()).orElse("");
        String wanted = day;
        List<JsonObject> posts = Web.newest(db.rows("gk_posts").stream().filter(g -> wanted.equals(str(g, "date"))), "id");
        if (posts.isEmpty()) return fail("There are no GK updates for " + arg(p, "date") + ". Please pick another day.");
        JsonObject o = ok(null);
        o.addProperty("current_page", 1);
        o.addProperty("total_page", 1);
        o.add("gk_updates", byHeading(posts));
        return o;
    }

    private JsonObject gkOfHeading(Map<String, String> p) {
        List<JsonObject> posts = Web.newest(db.rows("gk_posts").stream().filter(g -> arg(p, "headId").equals(str(g, "head_id"))), "id");
        if (posts.isEmpty()) return fail("There are no GK updates under this heading.");
        JsonObject o = ok(null);
        o.add("gk_updates", byHeading(Web.page(posts, p, o, "current_page", "total_page")));
        return o;
    }

    private JsonObject gkPost(Map<String, String> p) {
        JsonObject g = db.find("gk_posts", "id", arg(p, "postId"));
        if (g == null) return fail("This GK update is no longer available.");
        String html = "<html><body><h3>" + str(g, "title") + "</h3><p><small>" + str(g, "heading") + " · " + str(g, "date") + "</small></p>" + str(g, "html") + "</body></html>";
        JsonObject o = ok(null);
        o.add("gk_updates", obj("share_link", server.baseUrl() + "/gk-updates/" + str(g, "id"), "headId", str(g, "head_id"), "html", html));
        return o;
    }

    private static JsonArray byHeading(List<JsonObject> posts) {
        Map<String, JsonObject> heads = new LinkedHashMap<>();
        for (JsonObject g : posts)
            heads.computeIfAbsent(str(g, "head_id"), h -> obj("id", h, "title", str(g, "heading"), "gk_updates", new JsonArray()))
                    .getAsJsonArray("gk_updates").add(Web.copy(g, "id", "title", "date"));
        return Web.array(heads.values());
    }

    /**
     * rid: one alert as an HTML page. Otherwise category_id: a category gives its alerts (paged); a parent group,
     * or anything else, gives the "expandable" tree of categories with alerts (of that group only, for a group).
     */
    private JsonObject alerts(Map<String, String> p) {
        if (p.containsKey("rid")) {
            JsonObject a = db.find("exam_alerts", "rid", arg(p, "rid"));
            if (a == null) return fail("This exam alert is no longer available.");
            JsonObject o = ok(null);
            o.addProperty("data", "<html><body><h3>" + str(a, "title") + "</h3><p><small>Posted on " + str(a, "date") + "</small></p>" + str(a, "html") + "</body></html>");
            return o;
        }
        String cat = arg(p, "category_id");
        JsonObject o = ok(null);
        if (db.find("categories", "id", cat) != null) {
            o.addProperty("listType", "list");
            List<JsonObject> alerts = Web.newest(db.rows("exam_alerts").stream().filter(a -> cat.equals(str(a, "category_id"))), "rid");
            o.add("alerts", Web.array(Web.page(alerts, p, o, "current_page", "total_pages").stream().map(a -> Web.copy(a, "rid", "title")).toList()));
            return o;
        }
        boolean group = db.find("categories", "pid", cat) != null;
        Map<String, JsonObject> tree = new LinkedHashMap<>();
        for (JsonObject c : db.rows("categories"))
            if (num(c, "show_alert") == 1 && (!group || cat.equals(str(c, "pid"))))
                tree.computeIfAbsent(str(c, "pid"), k -> obj("id", k, "parCatName", str(c, "pcat_name"), "subcats", new JsonArray()))
                        .getAsJsonArray("subcats").add(obj("name", str(c, "name"), "cid", str(c, "id")));
        o.addProperty("listType", "expandable");
        o.add("result", Web.array(tree.values()));
        return o;
    }

    /** The user's notifications, newest first. */
    private JsonObject inbox(Map<String, String> p) {
        String uid = arg(p, "user_id");
        if (db.user(uid) == null) return fail("Unknown user.");
        List<JsonObject> mine = db.rows("notifications").stream().filter(n -> uid.equals(str(n, "user_id")))
                .sorted(Comparator.comparing((JsonObject n) -> str(n, "curDate")).thenComparingLong(n -> Long.parseLong(str(n, "notification_id"))).reversed()).toList();
        if (mine.isEmpty()) return fail("You have no notifications yet.");
        JsonObject o = ok(null);
        o.add("data", Web.array(Web.page(mine, p, o, "current_page", "total_page").stream()
                .map(n -> Web.copy(n, "title", "message", "notification_id", "read_status", "notification_type", "curDate", "more_info")).toList()));
        return o;
    }

    /** One notification of the user; opening it marks it read (get_notification_counter counts unread ones). */
    private JsonObject notification(Map<String, String> p) {
        JsonObject n = db.find("notifications", "notification_id", arg(p, "notification_id"));
        if (n == null || !arg(p, "user_id").equals(str(n, "user_id"))) return fail("This notification is not yours or no longer exists.");
        n.addProperty("read_status", 1);
        JsonObject o = ok(null);
        o.add("data", Web.copy(n, "title", "message", "notification_id", "notification_type", "more_info", "read_status", "curDate"));
        return o;
    }

    /** The page to open logged in: link (a path or URL, as CommonUtilities.getEncryptedBody sends it) for user_id. */
    private JsonObject loginLink(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        String link = arg(p, "link");
        if (u == null) return fail("Please log in again to open this page.");
        if (link.isEmpty()) return fail("There is no page to open.");
        String url = link.matches("(?i)https?://.*") ? link : server.baseUrl() + (link.startsWith("/") ? "" : "/") + link;
        JsonObject o = ok(null);
        o.addProperty("link", url + (url.contains("?") ? "&" : "?") + "auto_login=1&user_id=" + str(u, "user_id"));
        o.addProperty("is_header", 0);
        return o;
    }
}
