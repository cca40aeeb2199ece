// Stand-in backend for tests and tries (not the real server): the test generator (topic tree, generated tests, quick and customised tests).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Accounts.EP;
import static standin.ExamData.page;
import static standin.ExamData.pages;
import static standin.ExamData.slice;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.num;
import static standin.Store.str;

/** Test-generator endpoints (mobapp_tg.php, switched by the form field action). */
final class Generator {
    private final ExamData d;
    private final Store db;

    private Generator(ExamData d) {
        this.d = d;
        this.db = d.db;
    }

    static void register(StandInServer server) {
        Generator g = new Generator(new ExamData(server));
        server.route(EP + "my_generated_tests", g::myTests);
        server.route(EP + "writeCatJson", g::tree);
        server.route("/app/utils/mobapp_tg.php", p -> switch (arg(p, "action")) {
            case "quick_generate" -> g.generate(p, false);
            case "customize_test" -> g.generate(p, true);
            case "check_lang_mode" -> g.langMode(p);
            default -> fail("Unknown action " + arg(p, "action") + ".");
        });
    }

    private List<JsonObject> generated(String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : d.where("tests", "owner", user)) if ("generated".equals(str(t, "kind"))) out.add(t);
        return out;
    }

    /** The user's generated tests, newest first; attempt "1" attempted only, "2" not attempted; 10 a page. */
    private JsonObject myTests(Map<String, String> p) {
        String user = arg(p, "user_id"), cat = arg(p, "category_id"), attempt = arg(p, "attempt");
        int premium = d.premium(user, cat) ? 1 : 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : generated(user)) {
            boolean taken = !d.done(user, str(t, "id")).isEmpty();
            if ((cat.isEmpty() || cat.equals(str(t, "cat_id"))) && !(attempt.equals("1") && !taken) && !(attempt.equals("2") && taken)) rows.add(0, t);
        }
        if (rows.isEmpty()) {
            JsonObject o = fail(generated(user).isEmpty() ? "You have not generated any test yet." : "No generated tests match this filter.");
            o.addProperty("premiumUser", premium);
            return o;
        }
        int page = page(p, "page");
        JsonArray list = new JsonArray();
        for (JsonObject t : slice(rows, page, 10)) {
            JsonObject o = new JsonObject();
            String last = d.lastTtaken(user, t);
            JsonArray cats = new JsonArray();
            t.getAsJsonArray("topics").forEach(id -> {
                JsonObject c = new JsonObject();
                c.addProperty("id", id.getAsString());
                c.addProperty("name", str(db.find("topics", "id", id.getAsString()), "name"));
                cats.add(c);
            });
            o.addProperty("id", str(t, "id"));
            o.addProperty("ttakenid", last);
            o.addProperty("name", str(t, "name"));
            o.addProperty("time", String.valueOf(num(t, "time")));
            o.addProperty("gen_date", str(t, "date"));
            o.addProperty("questions", String.valueOf(d.questions(t).size()));
            o.addProperty("attempted", last.equals("0") ? 0 : 1);
            o.addProperty("handle", 1);
            o.addProperty("date", str(t, "date"));
            o.addProperty("play_as_challange", 0);
            o.addProperty("section_cnt", t.getAsJsonArray("sections").size());
            o.addProperty("unlocked", 1);
            o.addProperty("gen_similar", 1);
            o.add("gen_cat", cats);
            o.addProperty("analysis_link", "");
            o.addProperty("is_header", 0);
            list.add(o);
        }
        JsonObject o = ok(null);
        o.addProperty("premiumUser", premium);
        o.addProperty("current_page", page);
        o.addProperty("total_pages", pages(rows.size(), 10));
        o.add("test_list", list);
        return o;
    }

    /** Topic tree of a category (subjects, then topics) as details.sub_categories, and the generator's main categories of its group. */
    private JsonObject tree(Map<String, String> p) {
        String id = arg(p, "category_id");
        JsonObject cat = db.find("categories", "id", id);
        String group = cat == null ? id : str(cat, "pid");
        JsonArray cats = new JsonArray();
        for (JsonObject c : d.where("categories", "pid", group))
            if ("1".equals(str(c, "show_tg"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", str(c, "id"));
                o.addProperty("name", str(c, "name"));
                cats.add(o);
            }
        if (cat != null && !"1".equals(str(cat, "show_tg"))) return fail("The test generator is not available for " + str(cat, "name") + ".");
        if (cats.isEmpty()) return fail("The test generator is not available here.");
        JsonObject o = ok(null);
        if (cat != null) {
            Map<String, JsonObject> subjects = new LinkedHashMap<>();
            for (JsonObject t : d.where("topics", "cat_id", id))
                subjects.computeIfAbsent(str(t, "subject_id"), s -> node(s, str(t, "subject"))).getAsJsonArray("sub_categories").add(node(str(t, "id"), str(t, "name")));
            JsonObject details = new JsonObject();
            JsonArray list = new JsonArray();
            subjects.values().forEach(list::add);
            details.add("sub_categories", list);
            o.add("details", details);
        }
        o.add("categories", cats);
        return o;
    }

    /** The name of an id of the topic tree: a topic, a subject or a category. */
    private String name(String id) {
        JsonObject topic = db.find("topics", "id", id), subject = db.find("topics", "subject_id", id), cat = db.find("categories", "id", id);
        return topic != null ? str(topic, "name") : subject != null ? str(subject, "subject") : cat != null ? str(cat, "name") : id;
    }

    private static JsonObject node(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.add("sub_categories", new JsonArray());
        return o;
    }

    /**
     * quick_generate: up to 10 questions from the chosen topics (cids: topic, subject or category ids), +1/-0.
     * customize_test: numques questions per cid (refused when a cid has fewer), mrkpq marks each, negmrk the share of mrkpq lost per wrong answer, testtime minutes.
     * Either needs a paid pack of every category of the chosen topics.
     */
    private JsonObject generate(Map<String, String> p, boolean custom) {
        String user = arg(p, "userid");
        List<String> cids = new ArrayList<>();
        for (String c : arg(p, "cids").split(",")) if (!c.isBlank()) cids.add(c.trim());
        if (db.user(user) == null) return fail("Unknown user.");
        if (cids.isEmpty()) return fail("Please choose at least one topic.");
        List<String> topics = new ArrayList<>();
        cids.forEach(c -> topics.addAll(d.topicIds(c)));
        if (!"true".equals(arg(p, "ischallenge")) && !topics.stream().map(t -> str(db.find("topics", "id", t), "cat_id")).distinct().allMatch(c -> d.premium(user, c))) return fail("The test generator is for premium members. Please buy a pack to generate tests.");
        List<JsonObject> picked = new ArrayList<>();
        double marks = 1, negative = 0;
        int minutes = 0;
        String name;
        int made = generated(user).size();
        if (custom) {
            String[] counts = arg(p, "numques").split(",");
            if (counts.length != cids.size()) return fail("Please give the number of questions for each topic.");
            int total = 0;
            try {
                for (String c : counts) total += Integer.parseInt(c.trim());
                marks = Double.parseDouble(arg(p, "mrkpq"));
                negative = marks * Double.parseDouble(arg(p, "negmrk"));
                minutes = Integer.parseInt(arg(p, "testtime"));
            } catch (NumberFormatException e) {
                return fail("Please fill in the marks, negative marks, questions and time as numbers.");
            }
            if (total < 10 || total > 50) return fail("Please choose between 10 and 50 questions in all.");
            if (marks <= 0 || negative < 0 || negative > marks || minutes <= 0) return fail("Please check the marks, negative marks and time.");
            for (int i = 0; i < cids.size(); i++) {
                List<JsonObject> pool = d.bank(d.topicIds(cids.get(i)));
                pool.removeAll(picked);
                int n = Integer.parseInt(counts[i].trim());
                if (pool.size() < n) return fail("Only " + pool.size() + " questions of " + name(cids.get(i)) + " are available. Please choose at most " + pool.size() + " from it.");
                picked.addAll(pool.subList(0, n));
            }
            name = arg(p, "testname").isEmpty() ? "My Test " + (made + 1) : arg(p, "testname");
        } else {
            List<JsonObject> pool = d.bank(topics);
            if (!pool.isEmpty()) Collections.rotate(pool, made);
            picked.addAll(pool.subList(0, Math.min(10, pool.size())));
            name = "Quick Test " + (made + 1);
        }
        if (picked.isEmpty()) return fail("No questions are available for the chosen topics.");
        JsonObject t = d.makeTest(user, str(d.topic(picked.get(0)), "cat_id"), "generated", name, picked, marks, negative,
                custom ? 60 * minutes : 60 * picked.size());
        JsonObject o = ok("success");
        o.addProperty("handle", 1);
        o.addProperty("newtestid", str(t, "id"));
        o.addProperty("test_name", name);
        o.addProperty("analysis_link", "");
        o.addProperty("is_header", 0);
        o.addProperty("isMock", 0);
        o.addProperty("lang", 1);
        return o;
    }

    private JsonObject langMode(Map<String, String> p) {
        JsonObject t = d.test(arg(p, "test_id")), o = new JsonObject();
        o.addProperty("status", t == null ? 0 : 1);
        if (t == null) o.addProperty("message", "This test is not available.");
        else o.addProperty("hindi", num(t, "lang") == 2);
        return o;
    }
}
