// Stand-in backend for tests and tries (not the real server): friends and friend requests, public profiles, refer-a-friend and feedback.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.Accounts.EP;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.str;
import static standin.Web.obj;

/**
 * Friend and referral endpoints. Table "friendships": one row per pair {from, to, status "pending"|"accepted"|"declined",
 * message, date}; a request also notifies its receiver (table "notifications", type 7 = open the sender's profile).
 * Users have a city_id (table "cities"); a user who signed up with a referral code has it as refer_id.
 */
final class Friends {
    /** Referral progress is full at this many signed-up friends. */
    private static final int REFER_GOAL = 5;

    private final Store db;
    private final StandInServer server;

    private Friends(StandInServer server) {
        this.db = server.store();
        this.server = server;
    }

    static void register(StandInServer server) {
        Friends f = new Friends(server);
        server.route(EP + "friend_list", f::friendList);
        server.route(EP + "sendFriendRequest", f::sendRequest);
        server.route(EP + "respondFriendRequest", f::respond);
        server.route(EP + "suggested_friends", f::suggestions);
        server.route(EP + "search_areas", f::searchAreas);
        server.route(EP + "people_profile", f::profile);
        server.route(EP + "refer_link", f::referLink);
        server.route(EP + "mobile_feedback", f::feedback);
    }

    /** Accepted friends (paged) and incoming requests; with no friends, success 0 still carries the requests. */
    private JsonObject friendList(Map<String, String> p) {
        String uid = arg(p, "user_id");
        if (db.user(uid) == null) return fail("Unknown user.");
        JsonArray requests = Web.array(db.rows("friendships").stream().filter(r -> uid.equals(str(r, "to")) && "pending".equals(str(r, "status"))).map(r -> person(str(r, "from"))).toList());
        List<JsonObject> friends = db.rows("friendships").stream().filter(r -> "accepted".equals(str(r, "status")) && (uid.equals(str(r, "from")) || uid.equals(str(r, "to"))))
                .map(r -> person(uid.equals(str(r, "from")) ? str(r, "to") : str(r, "from"))).sorted(Comparator.comparing(f -> str(f, "name"))).toList();
        JsonObject o = friends.isEmpty() ? fail("You have no friends here yet. Invite people who prepare for your exams!") : ok(null);
        o.add("friend_requests", requests);
        if (friends.isEmpty()) return o;
        JsonArray list = new JsonArray();
        for (JsonObject f : Web.page(friends, p, o, "current_page", "total_pages")) {
            f.addProperty("status", str(Web.user(db, str(f, "id")), "reg_id").isEmpty() ? 0 : 1); // 1 = online: logged in on a device
            list.add(f);
        }
        o.add("friend_list", list);
        return o;
    }

    /** The app matches the message's phrases: "already in your", "user has declined ", "already sent an invitation", "request has been sent". */
    private JsonObject sendRequest(Map<String, String> p) {
        JsonObject me = db.user(arg(p, "user_id")), other = db.user(arg(p, "friendid"));
        if (me == null || other == null) return fail("Unknown user.");
        if (me == other) return fail("You cannot send a friend request to yourself.");
        String from = str(me, "user_id"), to = str(other, "user_id");
        JsonObject r = relation(from, to);
        if (r != null) return ok(switch (str(r, "status")) {
            case "accepted" -> str(other, "name") + " is already in your friend list.";
            case "declined" -> from.equals(str(r, "from")) ? "This user has declined your previous request." : "You declined this user's request before.";
            default -> from.equals(str(r, "from")) ? "You have already sent an invitation to " + str(other, "name") + "."
                    : str(other, "name") + " has already invited you. Please confirm the request in My Friends.";
        });
        db.rows("friendships").add(obj("from", from, "to", to, "status", "pending", "message", arg(p, "frdmsg"), "date", Web.now()));
        notify(to, "New friend request", str(me, "name") + " wants to be your friend" + (arg(p, "frdmsg").isEmpty() ? "." : ": " + arg(p, "frdmsg")), from);
        return ok("Your friend request has been sent to " + str(other, "name") + ".");
    }

    /** uid answers the pending request of friendid: status "accepted", anything else declines it. */
    private JsonObject respond(Map<String, String> p) {
        String uid = arg(p, "uid"), from = arg(p, "friendid");
        JsonObject r = relation(uid, from);
        if (db.user(uid) == null || r == null || !"pending".equals(str(r, "status")) || !from.equals(str(r, "from"))) return fail("There is no friend request from this user to answer.");
        boolean accept = arg(p, "status").equals("accepted");
        r.addProperty("status", accept ? "accepted" : "declined");
        r.addProperty("date", Web.now());
        String name = str(Web.user(db, from), "name");
        if (!accept) return ok("You declined the friend request of " + name + ".");
        notify(from, "Friend request accepted", str(db.user(uid), "name") + " accepted your friend request.", uid);
        return ok("You and " + name + " are now friends.");
    }

    /** Other users (not yet friends) preparing for one of cat_id, filtered by name, e-mail and city (id or name). */
    private JsonObject suggestions(Map<String, String> p) {
        String uid = arg(p, "user_id"), name = arg(p, "name").toLowerCase(), email = arg(p, "email").toLowerCase(), city = arg(p, "city_id");
        List<String> cats = Web.ids(arg(p, "cat_id"));
        if (db.user(uid) == null) return fail("Unknown user.");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : db.rows("users")) {
            String id = str(u, "user_id");
            JsonObject r = relation(uid, id), c = db.find("cities", "city_id", str(u, "city_id"));
            boolean inCats = cats.isEmpty() || u.getAsJsonArray("categories").asList().stream().anyMatch(e -> cats.contains(e.getAsString()));
            boolean inCity = city.isEmpty() || city.equals(str(u, "city_id")) || c != null && city.equalsIgnoreCase(str(c, "city_name"));
            if (!id.equals(uid) && (r == null || !"accepted".equals(str(r, "status"))) && inCats && inCity
                    && str(u, "name").toLowerCase().contains(name) && str(u, "email").toLowerCase().contains(email)) {
                JsonObject s = person(id);
                s.addProperty("status", r != null && "pending".equals(str(r, "status")) && uid.equals(str(r, "from")) ? 1 : 0);
                s.addProperty("categories", String.join(", ", s.getAsJsonArray("categories").asList().stream().map(JsonElement::getAsString).toList()));
                found.add(s);
            }
        }
        if (found.isEmpty()) return fail("Nobody matches your search yet.");
        JsonObject o = ok(null);
        o.add("suggested_friends", Web.array(Web.page(found, p, o, "current_page", "total_pages")));
        return o;
    }

    /** Cities starting with city_name (the app URL-encodes it once more before sending). */
    private JsonObject searchAreas(Map<String, String> p) {
        String prefix = URLDecoder.decode(arg(p, "city_name"), UTF_8).trim().toLowerCase();
        if (prefix.isEmpty()) return fail("Type the first letters of a city.");
        List<JsonObject> found = db.rows("cities").stream().filter(c -> str(c, "city_name").toLowerCase().startsWith(prefix))
                .map(c -> obj("city_name", str(c, "city_name"), "city_id", Integer.parseInt(str(c, "city_id")))).toList();
        if (found.isEmpty()) return fail("No city starts with " + prefix + ".");
        JsonObject o = ok(null);
        o.add("details", Web.array(found));
        return o;
    }

    /** sugg_id's profile as user_id sees it: friend_status 0 pending (sentfrom = sender), 1 friends, 2 none. */
    private JsonObject profile(Map<String, String> p) {
        JsonObject owner = db.user(arg(p, "sugg_id")), viewer = db.user(arg(p, "user_id"));
        if (owner == null) return fail("This profile is not available.");
        if (viewer == null) return fail("Please log in again.");
        String id = str(owner, "user_id");
        JsonObject r = relation(str(viewer, "user_id"), id), o = ok(null), me = person(id);
        String status = r == null ? "" : str(r, "status");
        List<JsonElement> cats = me.getAsJsonArray("categories").asList();
        o.addProperty("id", id);
        o.addProperty("name", str(owner, "name"));
        o.addProperty("image", str(owner, "profile_pic"));
        o.addProperty("city", str(me, "city"));
        o.addProperty("cat1", cats.isEmpty() ? "" : cats.get(0).getAsString());
        o.addProperty("cat2", cats.size() < 2 ? "" : cats.get(1).getAsString());
        o.addProperty("friend_status", status.equals("pending") ? 0 : status.equals("accepted") ? 1 : 2);
        o.addProperty("sentfrom", status.equals("pending") ? Integer.parseInt(str(r, "from")) : 0);
        List<JsonObject> details = new ArrayList<>();
        db.rows("forum_posts").stream().filter(q -> id.equals(str(q, "user_id"))).forEach(q -> details.add(obj("activity", "Asked: " + str(q, "question"), "time", str(q, "date"))));
        db.rows("friendships").stream().filter(f -> "accepted".equals(str(f, "status")) && (id.equals(str(f, "from")) || id.equals(str(f, "to"))))
                .forEach(f -> details.add(obj("activity", "Became friends with " + str(Web.user(db, id.equals(str(f, "from")) ? str(f, "to") : str(f, "from")), "name"), "time", str(f, "date"))));
        o.add("details", Web.array(details.stream().sorted(Comparator.comparing((JsonObject d) -> str(d, "time")).reversed()).limit(5).toList()));
        return o;
    }

    /** The user's code is "EP" + user_id; each user who signed up with it earns 7 days. */
    private JsonObject referLink(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        if (u == null) return fail("Unknown user.");
        String code = "EP" + str(u, "user_id"), url = server.baseUrl() + "/signup?refer=" + code;
        long joined = db.rows("users").stream().filter(other -> code.equals(str(other, "refer_id"))).count();
        JsonObject o = ok(null);
        o.addProperty("url", url);
        o.addProperty("msg", "Practise for your exams with me! Sign up with my code <b>" + code + "</b>: " + url);
        o.addProperty("image", str(u, "refer_image"));
        o.addProperty("days", joined * 7);
        o.addProperty("description", "Your link: " + url + "<br><b>" + joined + " of " + REFER_GOAL + "</b> friends joined with your code. Each friend who joins gives you <b>7 days</b> of free practice.");
        o.addProperty("progress", Math.min(100, joined * 100 / REFER_GOAL));
        return o;
    }

    private JsonObject feedback(Map<String, String> p) {
        String email = arg(p, "subject"), comment = arg(p, "comment");
        if (comment.isEmpty()) return fail("Please write your feedback.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid e-mail address.");
        db.rows("feedback").add(obj("user_id", arg(p, "user_id"), "subject", email, "app_name", arg(p, "app_name"), "app_version", arg(p, "app_version"), "comment", comment,
                "platform", arg(p, "platform"), "date", Web.now()));
        return ok("Thank you for your feedback! We will write to <b>" + email + "</b> if we need more details.");
    }

    /** The pair's friendship row (either direction), or null. */
    private JsonObject relation(String a, String b) {
        return db.rows("friendships").stream().filter(r -> a.equals(str(r, "from")) && b.equals(str(r, "to")) || b.equals(str(r, "from")) && a.equals(str(r, "to"))).findFirst().orElse(null);
    }

    /** {id, name, image, city, categories: [names]} of a user. */
    private JsonObject person(String id) {
        JsonObject u = Web.user(db, id), c = db.find("cities", "city_id", str(u, "city_id"));
        JsonArray cats = new JsonArray();
        if (u.has("categories")) for (JsonElement e : u.getAsJsonArray("categories")) {
            JsonObject cat = db.find("categories", "id", e.getAsString());
            if (cat != null) cats.add(str(cat, "name"));
        }
        return obj("id", id, "name", str(u, "name"), "image", str(u, "profile_pic"), "city", c == null ? "" : str(c, "city_name"), "categories", cats);
    }

    /** A type 7 notification (open the profile of userId) for the user to. */
    private void notify(String to, String title, String message, String userId) {
        db.rows("notifications").add(obj("notification_id", db.nextId("notifications", "notification_id"), "user_id", to, "title", title, "message", message, "notification_type", "7",
                "more_info", obj("suggested_id", userId, "pro_pic", str(Web.user(db, userId), "profile_pic")), "curDate", LocalDate.now().toString(), "read_status", 0));
    }
}
