// Stand-in backend for tests and tries (not the real server): browsing a category (levels, products, tests, notes, videos, search, comments) and file downloads.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Accounts.EP;
import static standin.ExamData.bool;
import static standin.ExamData.dec;
import static standin.ExamData.page;
import static standin.ExamData.pages;
import static standin.ExamData.slice;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.num;
import static standin.Store.str;

/** Sub-category, pack, test list, notes and video endpoints; GET /files/NAME serves data/files (and /files/images-TESTID.zip). */
final class Content {
    private static final String STARTED = "Thu, 01 Feb 2024 00:00:00 GMT";
    private final ExamData d;
    private final Store db;

    private Content(ExamData d) {
        this.d = d;
        this.db = d.db;
    }

    static void register(StandInServer server, HttpServer http) {
        Content c = new Content(new ExamData(server));
        server.route(EP + "exam_levels", c::examLevels);
        server.route(EP + "sub_cats", c::subCats);
        server.route(EP + "exam_level_products", c::productList);
        server.route(EP + "test_list", c::testList);
        server.route(EP + "search_test", c::search);
        server.route("/app/utils/mobapp_search.php", c::comments);
        String api = "/api/api_init.php?api=category_&action=";
        server.route(api + "get_exams_level", c::levelTree);
        server.route(api + "get_exams_level_topic", c::levelTopics);
        server.route(api + "test_list", c::topicItems);
        http.createContext("/files/", c::file);
        http.createContext("/app/common_services/mode_test_questions.php/ncert_solution", ex -> {
            Map<String, String> q = Web.fields(ex, new HashMap<>());
            Web.answer(ex, c.db, "text/html; charset=utf-8", () -> c.solutions(q));
        });
    }

    private static boolean challenge(Map<String, String> p) {
        return "true".equals(arg(p, "ischallenge"));
    }

    private int attemptedCount(String user, List<JsonObject> tests) {
        return (int) tests.stream().filter(t -> !d.done(user, str(t, "id")).isEmpty()).count();
    }

    private List<JsonObject> inLevel(String cat, String level, String sub) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : d.products(cat))
            if ((level == null || level.equals(str(p, "level_id"))) && (sub == null || sub.equals(str(p, "sub_id")))) out.add(p);
        return out;
    }

    /** {category_exam:[{exam_levels:[{name, id, total_attempted, total_tests}]}]} */
    private JsonObject examLevels(Map<String, String> p) {
        String user = arg(p, "user_id");
        Map<String, JsonObject> levels = new LinkedHashMap<>();
        for (JsonObject pr : d.products(arg(p, "category_id"))) {
            List<JsonObject> tests = d.tests(pr, challenge(p));
            if (tests.isEmpty() && challenge(p)) continue;
            JsonObject l = levels.computeIfAbsent(str(pr, "level_id"), id -> {
                JsonObject o = new JsonObject();
                o.addProperty("name", str(pr, "level"));
                o.addProperty("id", id);
                return o;
            });
            l.addProperty("total_attempted", num(l, "total_attempted") + attemptedCount(user, tests));
            l.addProperty("total_tests", num(l, "total_tests") + tests.size());
        }
        if (levels.isEmpty()) return fail("There are no exam levels in this category yet.");
        JsonObject group = new JsonObject(), o = ok(null);
        group.add("exam_levels", rows(levels.values()));
        JsonArray all = new JsonArray();
        all.add(group);
        o.add("category_exam", all);
        return o;
    }

    private static JsonArray rows(Iterable<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** {sub_categories:[{name, id:int}]} */
    private JsonObject subCats(Map<String, String> p) {
        Map<String, JsonObject> subs = new LinkedHashMap<>();
        for (JsonObject pr : inLevel(arg(p, "category_id"), arg(p, "exam_level_id"), null)) {
            if (challenge(p) && d.tests(pr, true).isEmpty()) continue;
            JsonObject s = new JsonObject();
            s.addProperty("name", str(pr, "sub"));
            s.addProperty("id", Integer.parseInt(str(pr, "sub_id")));
            subs.putIfAbsent(str(pr, "sub_id"), s);
        }
        if (subs.isEmpty()) return fail("There are no sections in this exam level yet.");
        JsonObject o = ok(null);
        o.add("sub_categories", rows(subs.values()));
        return o;
    }

    /** {product_list:[{name, id, total_attempted, total_tests, test_count, objective_count, pdf_count, video_count, ...}]} */
    private JsonObject productList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject pr : inLevel(arg(p, "category_id"), arg(p, "exam_level_id"), arg(p, "sub_cat_id"))) {
            List<JsonObject> tests = d.tests(pr, challenge(p));
            if (tests.isEmpty() && challenge(p)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", str(pr, "name"));
            o.addProperty("id", str(pr, "id"));
            o.addProperty("total_attempted", attemptedCount(arg(p, "user_id"), tests));
            o.addProperty("total_tests", tests.size());
            o.addProperty("test_count", tests.size());
            o.addProperty("objective_count", tests.size());
            o.addProperty("pdf_count", pr.getAsJsonArray("notes").size());
            o.addProperty("video_count", pr.getAsJsonArray("videos").size());
            o.addProperty("objective_test_type", 0);
            o.addProperty("subjective_test_type", 0);
            list.add(o);
        }
        if (list.isEmpty()) return fail("There are no packs here yet.");
        JsonObject o = ok(null);
        o.add("product_list", list);
        return o;
    }

    /** Tests (feature_type 0 or none), videos (1) or notes (2) of the product prod_id, with the user's locks. */
    private JsonObject testList(Map<String, String> p) {
        JsonObject pr = db.find("products", "id", arg(p, "prod_id"));
        String user = arg(p, "user_id"), feature = arg(p, "feature_type");
        if (pr == null) return fail("This pack is not available.");
        JsonArray list = new JsonArray();
        if (feature.equals("1") || feature.equals("2")) {
            for (var e : pr.getAsJsonArray(feature.equals("1") ? "videos" : "notes")) {
                JsonObject item = e.getAsJsonObject(), o = new JsonObject();
                boolean open = d.unlocked(user, pr, item);
                o.addProperty("id", str(item, "id"));
                o.addProperty("name", str(item, "name"));
                o.addProperty("unlocked", open ? 1 : 0);
                if (open) o.addProperty("link", fileLink(item));
                o.addProperty("author_name", str(item, "author"));
                list.add(o);
            }
            if (list.isEmpty()) return fail(feature.equals("1") ? "There are no videos in this pack yet." : "There are no notes in this pack yet.");
        } else {
            boolean subjective = !arg(p, "get_test_type").isEmpty() || arg(p, "credit_system").equals("1");
            for (JsonObject t : d.tests(pr, challenge(p))) if (bool(t, "subjective") == subjective) list.add(testRow(user, t));
            if (list.isEmpty()) return fail(subjective ? "There are no subjective tests in this pack yet." : "There are no tests in this pack yet.");
        }
        JsonObject o = ok(null);
        o.addProperty("show_k12_banner", 0);
        o.add("test_list", list);
        return o;
    }

    /**
     * NotesFragment/VideosFragment keep a link that contains "https" and otherwise replace each lowercase "http" with
     * "https" (the real server's files are on https). This plain-HTTP stand-in writes the scheme in capitals: a valid
     * URL (schemes are case-insensitive) that the rewrite leaves alone.
     */
    private String fileLink(JsonObject item) {
        return d.server.baseUrl().replaceFirst("^http:", "HTTP:") + "/files/" + str(item, "id") + "-" + str(item, "file");
    }

    private JsonObject testRow(String user, JsonObject t) {
        JsonObject o = new JsonObject();
        String last = d.lastTtaken(user, t);
        o.addProperty("id", str(t, "id"));
        o.addProperty("name", str(t, "name"));
        o.addProperty("unlocked", d.unlocked(user, t) ? 1 : 0);
        o.addProperty("total_time", num(t, "time"));
        o.addProperty("isMock", num(t, "isMock"));
        o.addProperty("lang", num(t, "lang"));
        o.addProperty("date", str(t, "date"));
        o.addProperty("section_cnt", t.getAsJsonArray("sections").size());
        o.addProperty("play_as_challange", num(t, "ch"));
        o.addProperty("offline_online", "1");
        o.addProperty("attempted", last.equals("0") ? 0 : 1);
        o.addProperty("num_ques", d.questions(t).size());
        o.addProperty("handle", t.has("handle") ? num(t, "handle") : 1);
        o.addProperty("q_ids", d.qids(t));
        o.addProperty("test_taken_id", last);
        o.addProperty("analysis_link", "");
        o.addProperty("is_header", 0);
        o.addProperty("test_type", str(t, "test_type").isEmpty() ? "1" : str(t, "test_type"));
        return o;
    }

    /** The solutions page of a book-solutions test (test_type 6): each question with its answer and explanation. */
    private String solutions(Map<String, String> p) {
        JsonObject t = d.test(arg(p, "test_id"));
        StringBuilder html = new StringBuilder("<html><body>");
        if (t == null || !str(t, "test_type").equals("6")) html.append("<p>These solutions are not available.</p>");
        else if (!d.unlocked(arg(p, "user_id"), t)) html.append("<p>Unlock this pack to read its solutions.</p>");
        else {
            html.append("<h3>").append(str(t, "name")).append("</h3>");
            int n = 0;
            for (JsonObject q : d.questions(t)) {
                JsonArray o = q.getAsJsonArray("o");
                List<String> key = new ArrayList<>();
                for (String a : str(q, "a").split("\\^")) key.add(o.get(Integer.parseInt(a) - 1).getAsString());
                html.append("<p><b>Q").append(++n).append(".</b> ").append(str(q, "q")).append("</p><p>Answer: ")
                        .append(String.join(", ", key)).append("</p><p>").append(str(q, "e")).append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private double rating(String testId) {
        return d.where("ratings", "test_id", testId).stream().mapToInt(r -> num(r, "rating")).average().orElse(0);
    }

    /** Keyword search over the category's tests, sorted by filter/list_order, 20 a page. */
    private JsonObject search(Map<String, String> p) {
        String user = arg(p, "user_id"), keyword = arg(p, "keyword").toLowerCase(), filter = arg(p, "filter");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject pr : d.products(arg(p, "cid")))
            for (JsonObject t : d.tests(pr, challenge(p))) if (str(t, "name").toLowerCase().contains(keyword)) found.add(t);
        if (found.isEmpty()) return fail(keyword.isEmpty() ? "There are no tests in this category yet." : "No tests match \"" + arg(p, "keyword") + "\".");
        Comparator<JsonObject> by = switch (filter) {
            case "rating" -> Comparator.comparingDouble(t -> rating(str(t, "id")));
            case "attempts" -> Comparator.comparingInt(t -> d.done(null, str(t, "id")).size());
            case "name" -> Comparator.comparing(t -> str(t, "name"));
            default -> Comparator.comparing(t -> str(t, "date"));
        };
        found.sort(arg(p, "list_order").equals("asc") ? by : by.reversed());
        int page = page(p, "pg");
        JsonArray list = new JsonArray();
        for (JsonObject t : slice(found, page, 20)) {
            JsonObject o = new JsonObject();
            String id = str(t, "id"), last = d.lastTtaken(user, t);
            o.addProperty("rating", dec(rating(id)));
            o.addProperty("testName", str(t, "name"));
            o.addProperty("testId", id);
            o.addProperty("comments", String.valueOf(comments(id).size()));
            o.addProperty("totalQues", String.valueOf(d.questions(t).size()));
            o.addProperty("totalTime", String.valueOf(num(t, "time")));
            o.addProperty("totalAttempts", String.valueOf(d.done(null, id).size()));
            o.addProperty("is_attempt", last.equals("0") ? 0 : 1);
            o.addProperty("ttaken", last);
            o.addProperty("handle", 1);
            o.addProperty("lock_type", d.unlocked(user, t) ? "1" : "0");
            o.addProperty("date", str(t, "date"));
            o.addProperty("play_as_challange", num(t, "ch"));
            o.addProperty("section_cnt", t.getAsJsonArray("sections").size());
            o.addProperty("analysis_link", "");
            o.addProperty("is_header", 0);
            list.add(o);
        }
        JsonObject o = ok(null);
        o.addProperty("current_page", String.valueOf(page));
        o.addProperty("totalPages", String.valueOf(pages(found.size(), 20)));
        o.add("test_list", list);
        return o;
    }

    /** Ratings of a test that carry a comment, newest first. */
    private List<JsonObject> comments(String testId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : d.where("ratings", "test_id", testId)) if (!str(r, "comment").isBlank()) out.add(0, r);
        return out;
    }

    /** action=comment_list: the test's comments, 10 a page; {message} alone when there are none. */
    private JsonObject comments(Map<String, String> p) {
        if (!arg(p, "action").equals("comment_list")) return fail("Unknown action " + arg(p, "action") + ".");
        String testId = arg(p, "testId"), user = arg(p, "uId");
        if (d.test(testId) == null) return fail("This test is not available.");
        List<JsonObject> all = comments(testId);
        JsonObject o = new JsonObject();
        if (all.isEmpty()) {
            o.addProperty("message", "No comments yet");
            return o;
        }
        int page = page(p, "pg");
        JsonArray list = new JsonArray();
        for (JsonObject r : slice(all, page, 10)) {
            JsonObject u = db.user(str(r, "user_id")), c = new JsonObject();
            c.addProperty("uid", str(r, "user_id"));
            c.addProperty("image", u == null || str(u, "profile_pic").isEmpty() ? d.server.baseUrl() + "/files/avatar.png" : str(u, "profile_pic"));
            c.addProperty("uname", u == null ? "" : str(u, "name"));
            String when = str(r, "date");
            c.addProperty("postedon", when.contains(" ") ? when : when + " 00:00:00"); // a date-time: the row shows its time part
            c.addProperty("comment", str(r, "comment"));
            list.add(c);
        }
        o.addProperty("testId", testId);
        o.addProperty("current_page", page);
        o.addProperty("total_pages", pages(all.size(), 10));
        o.addProperty("total_comments", String.valueOf(all.size()));
        o.addProperty("attempted", !d.done(user, testId).isEmpty());
        o.addProperty("rated", d.where("ratings", "test_id", testId).stream().anyMatch(r -> user.equals(str(r, "user_id"))));
        o.add("comments", list);
        return o;
    }

    // ---- new category design: products are the "topics" of a sub-category

    private JsonObject levelTree(Map<String, String> p) {
        String cat = arg(p, "category_id"), user = arg(p, "user_id"), level = arg(p, "exam_level_id");
        if (!level.isEmpty()) {
            if (inLevel(cat, level, null).isEmpty()) return fail("This exam level is not available.");
            JsonObject o = ok(null);
            o.addProperty("exam_level_id", level);
            o.add("sub_cat", subTree(cat, level, user));
            o.add("free_tests", freeTests(cat, level, user));
            return o;
        }
        Map<String, JsonObject> levels = new LinkedHashMap<>();
        for (JsonObject pr : d.products(cat))
            levels.computeIfAbsent(str(pr, "level_id"), id -> {
                JsonObject l = new JsonObject();
                l.addProperty("exam_level_id", id);
                l.addProperty("exam_level_name", str(pr, "level"));
                l.addProperty("exam_level_name_hindi", str(pr, "level"));
                l.add("sub_cat", subTree(cat, id, user));
                l.add("free_tests", freeTests(cat, id, user));
                return l;
            });
        if (levels.isEmpty()) return fail("There is nothing in this category yet.");
        JsonObject o = ok(null);
        o.add("exam_level", rows(levels.values()));
        o.addProperty("rating", dec(db.rows("ratings").stream().filter(r -> {
            JsonObject t = d.test(str(r, "test_id"));
            return t != null && cat.equals(d.cat(t));
        }).mapToInt(r -> num(r, "rating")).average().orElse(0)));
        o.add("plans", plans(cat));
        return o;
    }

    /** The monthly packs of the category's plan group (tables plan_groups, plan_packs), the plans PacksActivityNew sells. */
    private JsonArray plans(String cat) {
        JsonArray plans = new JsonArray();
        for (JsonObject g : d.where("plan_groups", "cat_id", cat))
            for (JsonObject k : d.where("plan_packs", "group_id", str(g, "group_id")))
                if (num(k, "pack_cat") == 0) {
                    JsonObject o = new JsonObject();
                    JsonArray desc = new JsonArray();
                    desc.add(str(k, "pro_desc"));
                    o.addProperty("name", str(k, "name"));
                    o.add("desc", desc);
                    o.addProperty("pricing", "\u20b9" + num(k, "price"));
                    plans.add(o);
                }
        return plans;
    }

    private JsonArray subTree(String cat, String level, String user) {
        Map<String, JsonObject> subs = new LinkedHashMap<>();
        for (JsonObject pr : inLevel(cat, level, null)) {
            JsonObject s = subs.computeIfAbsent(str(pr, "sub_id"), id -> {
                JsonObject o = new JsonObject();
                o.addProperty("sub_id", id);
                o.addProperty("sub_cat_name", str(pr, "sub"));
                o.addProperty("sub_cat_id", id);
                o.addProperty("refer_id", level);
                o.addProperty("display_type", "s"); // topics with counts; "m" lists single tests
                o.add("topic_list", new JsonArray());
                JsonArray schedule = schedule(cat, level, id);
                if (!schedule.isEmpty()) o.addProperty("schduleHtml", Web.obj("schdule", schedule).toString());
                return o;
            });
            s.getAsJsonArray("topic_list").add(topicRow(user, pr));
        }
        return rows(subs.values());
    }

    /** The sub-category's tests that have a schedule, soonest first: {test_name, date "12 Jan 2027, 10:00"}. */
    private JsonArray schedule(String cat, String level, String sub) {
        List<JsonObject> tests = new ArrayList<>();
        for (JsonObject pr : inLevel(cat, level, sub)) for (JsonObject t : d.tests(pr, false)) if (t.has("schedule")) tests.add(t);
        tests.sort(Comparator.comparing(t -> str(t, "schedule")));
        JsonArray out = new JsonArray();
        for (JsonObject t : tests)
            out.add(Web.obj("test_name", str(t, "name"), "date", LocalDateTime.parse(str(t, "schedule")).format(DateTimeFormatter.ofPattern("d MMM yyyy, HH:mm", Locale.ENGLISH))));
        return out;
    }

    /** A product shown as a topic row: its counts, and locked unless free or paid for. */
    private JsonObject topicRow(String user, JsonObject pr) {
        List<JsonObject> tests = d.tests(pr, false);
        JsonObject o = new JsonObject();
        o.addProperty("test_id", tests.isEmpty() ? "" : str(tests.get(0), "id"));
        o.addProperty("test_name", str(pr, "name"));
        o.addProperty("topic_name", str(pr, "name"));
        o.addProperty("topic_id", Integer.parseInt(str(pr, "id")));
        o.addProperty("ttaken_id", "0");
        o.addProperty("q_ids", "");
        o.addProperty("test_count", tests.size());
        o.addProperty("pdf_count", pr.getAsJsonArray("notes").size());
        o.addProperty("video_count", pr.getAsJsonArray("videos").size());
        o.addProperty("attempted", attemptedCount(user, tests));
        o.addProperty("num_ques", tests.stream().mapToInt(t -> d.questions(t).size()).sum());
        o.addProperty("total_time", tests.stream().mapToInt(t -> num(t, "time")).sum());
        o.addProperty("locked", bool(pr, "free") || d.paid(user, str(pr, "cat_id"), str(pr, "id")) ? 0 : 1);
        o.addProperty("test_type", 4);
        o.addProperty("handle", 1);
        o.addProperty("lang", 1);
        o.addProperty("is_header", 0);
        o.addProperty("section_count", "1");
        return o;
    }

    private JsonObject freeTests(String cat, String level, String user) {
        JsonArray list = new JsonArray();
        for (JsonObject pr : inLevel(cat, level, null))
            for (JsonObject t : d.tests(pr, false)) if (bool(t, "free") || bool(pr, "free")) list.add(newTestRow(user, t));
        JsonObject o = new JsonObject();
        o.addProperty("success", list.isEmpty() ? 0 : 1);
        o.add("test_list", list);
        return o;
    }

    private JsonObject newTestRow(String user, JsonObject t) {
        JsonObject o = new JsonObject(), pr = d.product(t);
        List<JsonObject> done = d.done(user, str(t, "id"));
        o.addProperty("test_id", str(t, "id"));
        o.addProperty("test_name", str(t, "name"));
        o.addProperty("topic_name", str(t, "name")); // the row title of a topic's test list
        o.addProperty("num_ques", d.questions(t).size());
        o.addProperty("total_time", num(t, "time"));
        o.addProperty("date", str(t, "date"));
        o.addProperty("ttaken_id", done.isEmpty() ? "0" : str(done.get(done.size() - 1), "ttakenid"));
        o.addProperty("attempted_time", done.isEmpty() ? "" : str(done.get(done.size() - 1), "date"));
        o.addProperty("test_type", 4);
        o.addProperty("lang", num(t, "lang"));
        o.addProperty("isMock", num(t, "isMock"));
        o.addProperty("q_ids", d.qids(t));
        o.addProperty("offline_online", 1);
        o.addProperty("handle", 1);
        o.addProperty("is_header", 0);
        o.addProperty("mobile_site_url", d.pageLink(t, user, "0", false));
        o.addProperty("locked", d.unlocked(user, t) ? 0 : 1);
        o.addProperty("is_challenge", 0);
        o.addProperty("section_count", String.valueOf(t.getAsJsonArray("sections").size()));
        return o;
    }

    /** The product's "pdf_tests" as rows of test type 5: a file that the row downloads, then opens. */
    private void pdfRows(JsonObject pr, JsonArray list) {
        if (!pr.has("pdf_tests")) return;
        for (var e : pr.getAsJsonArray("pdf_tests")) {
            JsonObject item = e.getAsJsonObject();
            list.add(Web.obj("test_id", str(item, "id"), "test_name", str(item, "name"), "topic_name", str(item, "name"), "num_ques", 0, "total_time", 0,
                    "date", "", "ttaken_id", "0", "attempted_time", "", "test_type", 5, "lang", 1, "isMock", 0, "q_ids", "", "offline_online", 1, "handle", 1,
                    "is_header", 0, "mobile_site_url", "", "locked", 0, "is_challenge", 0, "section_count", "1", "link", d.server.baseUrl() + "/files/" + str(item, "id") + "-" + str(item, "file")));
        }
    }

    private JsonObject levelTopics(Map<String, String> p) {
        String cat = arg(p, "category_id"), level = arg(p, "exam_level_id"), sub = arg(p, "sub_id");
        JsonArray topics = new JsonArray();
        for (JsonObject pr : inLevel(cat, level, sub)) topics.add(topicRow(arg(p, "user_id"), pr));
        if (topics.isEmpty()) return fail("There is nothing in this section yet.");
        JsonObject o = ok(null);
        o.addProperty("display_type", "s"); // topics with counts; "m" lists single tests
        o.addProperty("id", sub);
        o.add("topic_list", topics);
        return o;
    }

    /** Tests (feature_type 0), videos (1) or notes (2) of the product topic_id. */
    private JsonObject topicItems(Map<String, String> p) {
        JsonObject pr = db.find("products", "id", arg(p, "topic_id"));
        String user = arg(p, "user_id"), feature = arg(p, "feature_type");
        if (pr == null || !str(pr, "cat_id").equals(arg(p, "category_id"))) return fail("No record found");
        JsonArray list = new JsonArray();
        String key = feature.equals("1") ? "video_list" : feature.equals("2") ? "notes_list" : "test_list";
        if (key.equals("test_list")) {
            for (JsonObject t : d.tests(pr, false)) list.add(newTestRow(user, t));
            pdfRows(pr, list);
        } else {
            for (var e : pr.getAsJsonArray(feature.equals("1") ? "videos" : "notes")) {
                JsonObject item = e.getAsJsonObject(), o = new JsonObject();
                boolean open = d.unlocked(user, pr, item);
                o.addProperty("test_id", str(item, "id"));
                o.addProperty("test_name", str(item, "name"));
                o.addProperty("date", d.tests(pr, false).stream().map(t -> str(t, "date")).findFirst().orElse(""));
                o.addProperty(feature.equals("1") ? "video_link" : "notes_link", open ? fileLink(item) : "");
                o.addProperty("author_id", "1");
                o.addProperty("author_name", str(item, "author"));
                o.addProperty("locked", open ? 0 : 1);
                list.add(o);
            }
        }
        if (list.isEmpty()) return fail("No record found");
        JsonObject o = ok(null);
        o.add(key, list);
        return o;
    }

    // ---- GET /files/NAME: data/files/NAME ("ID-NAME" names a note or video), images-TESTID.zip built from the test

    private void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] body = null;
        synchronized (db) {
            if (name.matches("images-\\w+\\.zip")) {
                JsonObject t = d.test(name.substring(7, name.length() - 4));
                if (t != null) body = d.imagesZip(t);
            } else if (name.matches("[\\w.-]+")) {
                var path = ExamData.FILES.resolve(name.replaceFirst("^\\d+-", ""));
                if (Files.isRegularFile(path)) body = Files.readAllBytes(path);
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), body.length) : 0;
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".zip") ? "application/zip" : name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Last-Modified", STARTED);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from == 0 ? -1 : body.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body, from, body.length - from);
        }
    }
}
