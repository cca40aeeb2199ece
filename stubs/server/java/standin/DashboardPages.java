// Stand-in backend for tests and tries (not the real server): small dashboard pages (logout, badge, contact).
package standin;

import com.google.gson.JsonObject;

import java.util.Map;

import static standin.Accounts.EP;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.num;
import static standin.Store.str;

/** logout, get_notification_counter and contactus. */
final class DashboardPages {
    private final Store db;

    private DashboardPages(Store db) {
        this.db = db;
    }

    static void register(StandInServer server) {
        DashboardPages d = new DashboardPages(server.store());
        server.route(EP + "logout", d::logout);
        server.route(EP + "get_notification_counter", d::unreadCount);
        server.route("/app/common_services/module_notification_services.php/get_notification_counter", d::unreadCount);
        server.route(EP + "contactus", d::contactUs);
    }

    /** Forgets the device's push token. */
    private JsonObject logout(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        if (u == null) return fail("Unknown user.");
        u.remove("reg_id");
        return ok("You are logged out.");
    }

    /** {success:1, count: unread notifications of the user} */
    private JsonObject unreadCount(Map<String, String> p) {
        String id = arg(p, "user_id");
        if (db.user(id) == null) return fail("Unknown user.");
        JsonObject o = ok(null);
        o.addProperty("count", db.rows("notifications").stream().filter(n -> id.equals(str(n, "user_id")) && num(n, "read_status") == 0).count());
        return o;
    }

    /** Stores a call-back request in the "contactus" table. */
    private JsonObject contactUs(Map<String, String> p) {
        String name = arg(p, "contact_name"), number = arg(p, "contact_number");
        if (name.isEmpty()) return fail("Please enter your name.");
        if (!number.matches("\\+?[0-9]{10,13}")) return fail("Please enter a valid mobile number.");
        JsonObject row = new JsonObject();
        for (String k : new String[]{"user_id", "contact_name", "contact_number", "email"}) row.addProperty(k, arg(p, k));
        db.rows("contactus").add(row);
        return ok("Thank you, " + name + ". We will call you back on " + number + " soon.");
    }
}
