// Stand-in backend for tests and tries (not the real server): main categories and a user's chosen ones.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Accounts.EP;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.num;
import static standin.Store.str;

/** Category list and choice endpoints. A user row keeps up to 2 category ids in "categories". */
final class Categories {
    private final Store db;

    private Categories(Store db) {
        this.db = db;
    }

    static void register(StandInServer server) {
        Categories c = new Categories(server.store());
        server.route(EP + "categories", c::list);
        server.route(EP + "addcats", c::add);
        server.route(EP + "update_category", c::update);
    }

    /** All main categories with their parent group (action writeMainCatJson). */
    private JsonObject list(Map<String, String> p) {
        JsonArray all = new JsonArray();
        for (JsonObject c : db.rows("categories")) {
            JsonObject row = new JsonObject();
            for (String k : List.of("id", "name", "pid", "pcat_name")) row.addProperty(k, str(c, k));
            all.add(row);
        }
        JsonObject o = ok(null);
        o.add("categories", all);
        return o;
    }

    /** Sets the user's categories from "catids" ("12,40"). */
    private JsonObject add(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        if (u == null) return fail("Unknown user.");
        List<String> ids = new ArrayList<>();
        for (String id : arg(p, "catids").split(",")) {
            if (id.isBlank() || ids.contains(id.trim())) continue;
            if (db.find("categories", "id", id.trim()) == null) return fail("There is no category " + id.trim() + ".");
            ids.add(id.trim());
        }
        if (ids.isEmpty()) return fail("Please select at least one category.");
        if (ids.size() > 2) return fail("You can choose at most 2 categories.");
        return saved(u, ids, "Your categories are saved.");
    }

    /** Replaces old_category by new_category, or adds it when the user has fewer than 2. */
    private JsonObject update(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        String old = arg(p, "old_category"), neu = arg(p, "new_category");
        if (u == null) return fail("Unknown user.");
        if (db.find("categories", "id", neu) == null) return fail("There is no category " + neu + ".");
        List<String> ids = ids(u);
        if (ids.contains(neu)) return fail("This category is already added. Please choose another one.");
        if (ids.contains(old)) ids.set(ids.indexOf(old), neu);
        else if (ids.size() < 2) ids.add(neu);
        else return fail("Please choose which of your categories to change.");
        return saved(u, ids, "Category updated successfully.");
    }

    private JsonObject saved(JsonObject u, List<String> ids, String message) {
        JsonArray stored = new JsonArray();
        ids.forEach(stored::add);
        u.add("categories", stored);
        JsonObject o = ok(message);
        referInfo(u, o);
        o.add("categories", entries(db, u));
        return o;
    }

    private static List<String> ids(JsonObject u) {
        List<String> ids = new ArrayList<>();
        if (u.has("categories")) for (JsonElement e : u.getAsJsonArray("categories")) ids.add(e.getAsString());
        return ids;
    }

    /** The user's categories as category entries (cat_id, cat_name, cat_show_gk, ...). */
    static JsonArray entries(Store db, JsonObject u) {
        JsonArray entries = new JsonArray();
        for (String id : ids(u)) {
            JsonObject c = db.find("categories", "id", id), e = new JsonObject();
            e.addProperty("cat_id", id);
            e.addProperty("cat_name", str(c, "name"));
            e.addProperty("cat_show_gk", num(c, "show_gk"));
            e.addProperty("cat_show_alert", num(c, "show_alert"));
            e.addProperty("show_tg", str(c, "show_tg"));
            if (c.has("class_name")) e.addProperty("class_name", str(c, "class_name"));
            entries.add(e);
        }
        return entries;
    }

    /** The refer-a-friend fields that login and addcats answer. */
    static void referInfo(JsonObject u, JsonObject o) {
        o.addProperty("show_refer", num(u, "show_refer"));
        o.addProperty("image", str(u, "refer_image"));
        o.addProperty("description", u.has("refer_text") ? str(u, "refer_text") : "Invite your friends to practise with you.");
    }
}
