// Stand-in backend for tests and tries (not the real server): the challenge zone, computed from stored challenges, invitations and attempts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.Accounts.EP;
import static standin.ExamData.dec;
import static standin.ExamData.now;
import static standin.ExamData.page;
import static standin.ExamData.pages;
import static standin.ExamData.slice;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.str;

/**
 * Challenge-zone endpoints. Table "challenges": {challenge_id, test_id, cat_id, host, type, date, invited[], players{user: ttakenid}};
 * a player's attempt is the one stored, or the user's latest attempt of the test since the challenge began (the app may start a new one).
 * An invitation can be joined for a day. Table "avatars": computer opponents {userid, name, image, level}.
 */
final class Challenges {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final ExamData d;
    private final Store db;

    private Challenges(ExamData d) {
        this.d = d;
        this.db = d.db;
    }

    static void register(StandInServer server) {
        Challenges c = new Challenges(new ExamData(server));
        server.route(EP + "chlng_result", c::played);
        server.route(EP + "challenge_history", c::history);
        server.route(EP + "play_again", c::playAgain);
        server.route(EP + "score_cards", p -> c.scoreCard(p, false));
        server.route("/challenge-zone/mobAppCZ/scorecard.php", p -> c.scoreCard(p, true));
        server.route("/challenge-zone/test_zone/updateChallenge.php", c::update);
        server.route(EP + "send_challenge_invitation", p -> c.host(arg(p, "user_id"), arg(p, "test_id"), arg(p, "pid"), ids(arg(p, "invited_users")), "normal"));
        server.route("/challenge-zone/sendChallenge.php", p -> c.host(arg(p, "userid"), arg(p, "tid"), arg(p, "pid"), ids(arg(p, "ideez")), "normal"));
        server.route("/challenge-zone/top_scorer.php", p -> c.host(arg(p, "userid"), arg(p, "tid"), arg(p, "pid"), ids(arg(p, "challangeuid")), "topper"));
        server.route("/challenge-zone/sendChallengecom.php", c::computer);
        server.route("/challenge-zone/mobAppCZ/choose_opponents.php", c::opponents);
        server.route(EP + "beat_toppers", c::toppers);
        server.route(EP + "top_scorer", c::beat);
        server.route("/app/utils/upcoming-chalnge.php", c::upcoming);
        server.route("/challenge-zone/join_challenge.php", c::join);
    }

    /** Base64 of a comma list of user ids (Android's DEFAULT flags may add a line end). */
    private static List<String> ids(String b64) {
        List<String> out = new ArrayList<>();
        try {
            for (String id : new String(Base64.getMimeDecoder().decode(b64)).split(",")) if (!id.isBlank()) out.add(id.trim());
        } catch (IllegalArgumentException ignored) {
        }
        return out;
    }

    private JsonObject challenge(String id) {
        return db.find("challenges", "challenge_id", id);
    }

    /** The player's attempt (done ones first), or null when they have not started. */
    private JsonObject attempt(JsonObject c, String user) {
        JsonObject stored = d.attempt(str(c.getAsJsonObject("players"), user));
        if (stored != null && "done".equals(str(stored, "status"))) return stored;
        JsonObject best = stored;
        for (JsonObject a : d.where("attempts", "user_id", user))
            if (str(a, "test_id").equals(str(c, "test_id")) && str(a, "date").compareTo(str(c, "date")) >= 0
                    && (best == null || "done".equals(str(a, "status")) || !"done".equals(str(best, "status")) && str(a, "date").compareTo(str(best, "date")) >= 0)) best = a;
        return best;
    }

    private boolean finished(JsonObject c, String user) {
        JsonObject a = attempt(c, user);
        return a != null && "done".equals(str(a, "status"));
    }

    /** Players who finished, best score first (then less time). */
    private List<String> ranking(JsonObject c) {
        List<String> out = new ArrayList<>();
        for (String u : c.getAsJsonObject("players").keySet()) if (finished(c, u)) out.add(u);
        out.sort(Comparator.comparingDouble((String u) -> -d.sum(attempt(c, u)).score()).thenComparingInt(u -> d.sum(attempt(c, u)).time()));
        return out;
    }

    private int rank(JsonObject c, String user) {
        return ranking(c).indexOf(user) + 1;
    }

    private List<JsonObject> mine(String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : db.rows("challenges")) if (c.getAsJsonObject("players").has(user) && finished(c, user)) out.add(0, c);
        out.sort(Comparator.comparing((JsonObject c) -> str(c, "date")).reversed());
        return out;
    }

    private String name(String user) {
        JsonObject u = db.user(user);
        return u != null ? str(u, "name") : str(db.find("avatars", "userid", user), "name");
    }

    private JsonObject played(Map<String, String> p) {
        String user = arg(p, "user_id");
        List<JsonObject> mine = mine(user);
        if (mine.isEmpty()) return fail("No record found");
        JsonObject o = ok(null);
        o.addProperty("challenge_played", mine.size());
        o.addProperty("challenge_won", mine.stream().filter(c -> rank(c, user) == 1 && ranking(c).size() > 1).count());
        return o;
    }

    private JsonObject history(Map<String, String> p) {
        String user = arg(p, "user_id");
        List<JsonObject> mine = mine(user);
        if (mine.isEmpty()) return fail("You have not played any challenge yet. Host one and invite your friends.");
        int pg = page(p, "current_page");
        JsonArray rows = new JsonArray();
        for (JsonObject c : slice(mine, pg, 10)) {
            JsonObject t = d.test(str(c, "test_id")), r = new JsonObject();
            List<String> others = new ArrayList<>();
            for (String u : c.getAsJsonObject("players").keySet()) if (!u.equals(user)) others.add(name(u));
            r.addProperty("challenge_id", str(c, "challenge_id"));
            r.addProperty("test_taken_id", str(attempt(c, user), "ttakenid"));
            r.addProperty("rank", rank(c, user));
            r.addProperty("test_id", str(c, "test_id"));
            r.addProperty("test_name", str(t, "name"));
            r.addProperty("challengers", others.isEmpty() ? "No opponent played" : "vs " + String.join(", ", others));
            r.addProperty("play_again", t == null ? 0 : 1);
            r.addProperty("category_id", str(c, "cat_id"));
            r.addProperty("category_name", d.catName(str(c, "cat_id")));
            r.addProperty("date", str(c, "date").substring(0, 10));
            rows.add(r);
        }
        JsonObject o = ok(null);
        o.add("challenge_history", rows);
        o.addProperty("current_page", String.valueOf(pg));
        o.addProperty("total_pages", String.valueOf(pages(mine.size(), 10)));
        return o;
    }

    private JsonObject playAgain(Map<String, String> p) {
        JsonObject c = challenge(arg(p, "chlng_id"));
        if (c == null) return fail("There is no such challenge.");
        JsonObject o = ok(null);
        o.addProperty("success", c.getAsJsonObject("players").size() > 1 ? 1 : 0);
        o.addProperty("test_type", str(c, "type"));
        return o;
    }

    /** Every player's score in rank order, or rank "wait" (last) while they are playing or, invited to an unexpired challenge, have not joined (the live card names the leader "winner"); online_status from the heartbeat of the last two minutes. */
    private JsonObject scoreCard(Map<String, String> p, boolean live) {
        JsonObject c = challenge(arg(p, "chlng_id"));
        if (c == null) return fail("There is no such challenge.");
        List<String> ranking = ranking(c);
        JsonArray rows = new JsonArray();
        List<String> order = new ArrayList<>(ranking);
        for (String u : c.getAsJsonObject("players").keySet()) if (!ranking.contains(u)) order.add(u);
        if (!expired(c)) c.getAsJsonArray("invited").forEach(e -> { if (!order.contains(e.getAsString())) order.add(e.getAsString()); });
        for (String u : order) {
            JsonObject r = new JsonObject();
            boolean done = ranking.contains(u);
            ExamData.Sum s = done ? d.sum(attempt(c, u)) : null;
            r.addProperty("rank", !done ? "wait" : live && ranking.indexOf(u) == 0 ? "winner" : String.valueOf(ranking.indexOf(u) + 1));
            r.addProperty("accuracy", done ? s.accuracy() : "0");
            r.addProperty("attempt", done ? s.attempted() : 0);
            r.addProperty("correct", done ? s.correct() : 0);
            r.addProperty("score", done ? dec(s.score()) : "0");
            r.addProperty("image", "");
            r.addProperty("name", name(u));
            r.addProperty("userid", u);
            String seen = c.has("online") ? str(c.getAsJsonObject("online"), u) : "";
            r.addProperty("online_status", !seen.isEmpty() && seen.compareTo(LocalDateTime.now().minusMinutes(2).format(TIME)) >= 0 ? 1 : 0);
            rows.add(r);
        }
        JsonObject o = ok(null);
        o.add("accepters", rows);
        return o;
    }

    private JsonObject update(Map<String, String> p) {
        JsonObject c = challenge(arg(p, "chlng_id"));
        if (c == null) return fail("There is no such challenge.");
        if ("rejectUser".equals(arg(p, "action"))) {
            String u = arg(p, "userid");
            if (u.equals(str(c, "host"))) return fail("The host cannot be removed.");
            c.getAsJsonObject("players").remove(u);
            c.getAsJsonArray("invited").remove(new com.google.gson.JsonPrimitive(u));
            return ok("Removed from the challenge.");
        }
        if (!c.has("online")) c.add("online", new JsonObject());
        c.getAsJsonObject("online").addProperty(arg(p, "user_id"), now());
        return ok(null);
    }

    /** A new challenge on the test: the host's attempt starts now and the invited users see it among their upcoming challenges. */
    private JsonObject host(String user, String testId, String pid, List<String> invited, String type) {
        JsonObject t = d.test(testId);
        if (db.user(user) == null) return fail("Unknown user.");
        if (t == null || !d.unlocked(user, t)) return fail("This test cannot be played as a challenge.");
        invited.removeIf(u -> u.equals(user) || db.user(u) == null);
        if (invited.isEmpty() && !type.equals("computer")) return fail("Choose at least one opponent.");
        JsonObject c = new JsonObject(), players = new JsonObject(), a = d.start(user, t);
        c.addProperty("challenge_id", db.rows("challenges").isEmpty() ? "7001" : db.nextId("challenges", "challenge_id"));
        c.addProperty("test_id", testId);
        c.addProperty("cat_id", pid.isEmpty() ? d.cat(t) : pid);
        c.addProperty("host", user);
        c.addProperty("type", type);
        c.addProperty("date", str(a, "date"));
        c.add("invited", ExamData.strings(invited));
        players.addProperty(user, str(a, "ttakenid"));
        c.add("players", players);
        db.rows("challenges").add(c);
        return started(c, a);
    }

    /** A challenge against the avatar of the level: its attempt is done at once, the first level×25% of the questions right by the key. */
    private JsonObject computer(Map<String, String> p) {
        JsonObject bot = db.find("avatars", "level", arg(p, "level"));
        if (bot == null) return fail("There is no avatar of this level.");
        JsonObject o = host(arg(p, "userid"), arg(p, "tidChallCom"), arg(p, "pid"), new ArrayList<>(), "computer");
        if (o.get("success").getAsInt() != 1) return o;
        JsonObject c = challenge(str(o, "challenge_id")), t = d.test(str(c, "test_id")), a = d.start(str(bot, "userid"), t);
        List<JsonObject> qs = d.questions(t);
        for (JsonObject q : qs.subList(0, Math.min(qs.size(), qs.size() * Store.num(bot, "level") / 4)))
            a.getAsJsonObject("answers").add(str(q, "id"), Web.obj("a", str(q, "a"), "t", 30));
        a.addProperty("status", "done");
        c.getAsJsonObject("players").addProperty(str(bot, "userid"), str(a, "ttakenid"));
        return o;
    }

    /**
     * Choose_Opponents' lists (field names from the app's string resources), 10 a page, filtered by name: action "computer" the avatars;
     * "toppers" users with finished attempts of the test, best first; "multiplayer" by member_list_type: "friend_list" friends,
     * "previous_opponents" users who shared a challenge with the user, "all" every other user, "" those online (signed in on a device).
     */
    private JsonObject opponents(Map<String, String> p) {
        String user = arg(p, "user_id"), test = arg(p, "test_id"), type = arg(p, "member_list_type"), action = arg(p, "action");
        List<String> ids = new ArrayList<>();
        if (action.equals("computer")) db.rows("avatars").forEach(b -> ids.add(str(b, "userid")));
        else if (action.equals("toppers")) {
            List<JsonObject> done = new ArrayList<>(d.done(null, test));
            done.sort(Comparator.comparingDouble((JsonObject a) -> -d.sum(a).score()));
            for (JsonObject a : done) if (db.user(str(a, "user_id")) != null && !ids.contains(str(a, "user_id"))) ids.add(str(a, "user_id"));
        } else if (type.equals("friend_list")) {
            for (JsonObject f : d.where("friendships", "status", "accepted"))
                if (user.equals(str(f, "from")) || user.equals(str(f, "to"))) ids.add(user.equals(str(f, "from")) ? str(f, "to") : str(f, "from"));
        } else if (type.equals("previous_opponents")) {
            for (JsonObject c : db.rows("challenges")) {
                List<String> members = new ArrayList<>(c.getAsJsonObject("players").keySet());
                c.getAsJsonArray("invited").forEach(e -> members.add(e.getAsString()));
                if (members.contains(user)) for (String m : members) if (db.user(m) != null && !ids.contains(m)) ids.add(m);
            }
        } else for (JsonObject u : db.rows("users")) if (type.equals("all") || !str(u, "reg_id").isEmpty()) ids.add(str(u, "user_id"));
        ids.removeIf(id -> id.equals(user) || !name(id).toLowerCase().contains(arg(p, "search_text").toLowerCase()));
        JsonObject o = new JsonObject();
        if (ids.isEmpty()) {
            o.addProperty("status", "error");
            o.addProperty("message", action.equals("computer") ? "No avatar matches your search." : action.equals("toppers") ? "Nobody has finished this test yet."
                    : type.equals("friend_list") ? "You have no friends to challenge yet." : "There is nobody to challenge here now.");
            return o;
        }
        int pg = page(p, "page_no");
        JsonArray rows = new JsonArray();
        for (String id : slice(ids, pg, 10)) rows.add(action.equals("computer") ? avatar(db.find("avatars", "userid", id)) : member(id, test, action.equals("toppers")));
        o.addProperty("status", "success");
        o.addProperty("total_pages", pages(ids.size(), 10));
        o.addProperty("page_no", pg);
        o.add("data_list", rows);
        return o;
    }

    /** status 0 free, 1 busy (playing an open challenge), 2 finished this test already (not for the toppers list). */
    private JsonObject member(String id, String test, boolean topper) {
        int status = db.rows("challenges").stream().anyMatch(c -> c.getAsJsonObject("players").has(id) && !expired(c) && !finished(c, id)) ? 1
                : !topper && !d.done(id, test).isEmpty() ? 2 : 0;
        return Web.obj("userid", id, "name", name(id), "status", status, "picture", str(db.user(id), "profile_pic"));
    }

    /** success: the share of its finished computer challenges the avatar won. */
    private JsonObject avatar(JsonObject bot) {
        String id = str(bot, "userid");
        int played = 0, won = 0;
        for (JsonObject c : db.rows("challenges")) {
            List<String> ranking = c.getAsJsonObject("players").has(id) ? ranking(c) : List.of();
            if (ranking.size() > 1) {
                played++;
                won += ranking.get(0).equals(id) ? 1 : 0;
            }
        }
        return Web.obj("userid", id, "name", str(bot, "name"), "image", str(bot, "image"), "success", dec(played == 0 ? 0 : 100.0 * won / played), "level", str(bot, "level"));
    }

    private JsonObject started(JsonObject c, JsonObject a) {
        JsonObject o = ok(null);
        o.addProperty("handle", 1);
        o.addProperty("test_taken", str(a, "ttakenid"));
        o.addProperty("challenge_id", str(c, "challenge_id"));
        o.addProperty("test_id", str(c, "test_id"));
        o.addProperty("cat_id", str(c, "cat_id"));
        o.addProperty("isMock", 0);
        o.addProperty("lang", 1);
        return o;
    }

    /** Finished challenges in the user's categories whose winner is someone else. */
    private JsonObject toppers(Map<String, String> p) {
        String user = arg(p, "user_id");
        List<String> cats = List.of(arg(p, "category_id").split(","));
        JsonArray rows = new JsonArray();
        for (JsonObject c : db.rows("challenges")) {
            List<String> ranking = ranking(c);
            if (!cats.contains(str(c, "cat_id")) || ranking.isEmpty() || ranking.get(0).equals(user) || c.getAsJsonObject("players").has(user)) continue;
            String top = ranking.get(0);
            JsonObject r = new JsonObject();
            r.addProperty("test_name", str(d.test(str(c, "test_id")), "name"));
            r.addProperty("topper_name", name(top));
            r.addProperty("accepters", String.join(",", ranking));
            r.addProperty("challengeId", str(c, "challenge_id"));
            r.addProperty("opponents", ranking.size() - 1);
            r.addProperty("test_id", str(c, "test_id"));
            r.addProperty("topper_image", "");
            r.addProperty("topper_id", top);
            r.addProperty("whichCat", str(c, "cat_id"));
            r.addProperty("score", (int) Math.round(d.sum(attempt(c, top)).score()));
            rows.add(r);
        }
        if (rows.isEmpty()) return fail("There are no toppers to beat in your categories yet.");
        JsonObject o = ok(null);
        o.add("upcoming", rows);
        return o;
    }

    /** Beat the topper: a topper challenge where the user plays against the finished attempts of the original challenge. */
    private JsonObject beat(Map<String, String> p) {
        JsonObject old = challenge(arg(p, "topper_cz_id"));
        String user = arg(p, "userid");
        if (old == null) return fail("There is no such challenge.");
        if (!str(old, "test_id").equals(arg(p, "tid"))) return fail("This challenge is of another test.");
        JsonObject o = host(user, arg(p, "tid"), arg(p, "pid"), new ArrayList<>(ranking(old)), "topper");
        if (o.get("success").getAsInt() != 1) return o;
        JsonObject c = challenge(str(o, "challenge_id"));
        for (String u : ranking(old)) c.getAsJsonObject("players").addProperty(u, str(attempt(old, u), "ttakenid"));
        c.add("invited", new JsonArray());
        return o;
    }

    private boolean expired(JsonObject c) {
        return str(c, "date").compareTo(LocalDateTime.now().minusDays(1).format(TIME)) < 0;
    }

    private JsonObject upcoming(Map<String, String> p) {
        String user = arg(p, "userid");
        JsonArray rows = new JsonArray();
        for (JsonObject c : db.rows("challenges")) {
            if (!c.getAsJsonArray("invited").contains(new com.google.gson.JsonPrimitive(user)) || c.getAsJsonObject("players").has(user)) continue;
            JsonObject t = d.test(str(c, "test_id")), r = new JsonObject();
            r.addProperty("test_id", str(c, "test_id"));
            r.addProperty("test_name", str(t, "name"));
            r.addProperty("hosted_id", str(c, "host"));
            r.addProperty("hosted_name", name(str(c, "host")));
            r.addProperty("cat_id", str(c, "cat_id"));
            r.addProperty("cat_name", d.catName(str(c, "cat_id")));
            r.addProperty("questions", d.questions(t).size());
            r.addProperty("time", Store.num(t, "time") / 60 + " min");
            r.add("tag", ExamData.strings(List.of(expired(c) ? "expired" : "open")));
            r.addProperty("chlng_id", str(c, "challenge_id"));
            rows.add(r);
        }
        if (rows.isEmpty()) return fail("You have no upcoming challenges.");
        JsonObject o = ok(null);
        o.addProperty("totalPage", 1);
        o.addProperty("currentPage", 1);
        o.add("upcoming_challenges", rows);
        return o;
    }

    private JsonObject join(Map<String, String> p) {
        JsonObject c = challenge(arg(p, "id")), o = ok(null);
        String user = arg(p, "user_id");
        if (c == null || !c.getAsJsonArray("invited").contains(new com.google.gson.JsonPrimitive(user)) || !str(c, "test_id").equals(arg(p, "test_id"))) {
            o.addProperty("status", "error");
            o.addProperty("message", "You are not invited to this challenge.");
        } else if (expired(c)) {
            o.addProperty("status", "expired");
            o.addProperty("message", "This challenge has expired. Host a new one instead.");
        } else {
            if (!c.getAsJsonObject("players").has(user)) c.getAsJsonObject("players").addProperty(user, "");
            o.addProperty("status", "success");
            o.addProperty("challenge_id", str(c, "challenge_id"));
            o.addProperty("isMock", 0);
        }
        return o;
    }
}
