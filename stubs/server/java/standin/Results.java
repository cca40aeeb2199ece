// Stand-in backend for tests and tries (not the real server): score card, analyses, history, similar tests and remedial tests.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.Accounts.EP;
import static standin.ExamData.clock;
import static standin.ExamData.dec;
import static standin.ExamData.page;
import static standin.ExamData.pages;
import static standin.ExamData.pct;
import static standin.ExamData.slice;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.num;
import static standin.Store.str;

/** Result, analysis, rating and history endpoints; every figure comes from the stored answers and the key. */
final class Results {
    private final ExamData d;
    private final Store db;

    private Results(ExamData d) {
        this.d = d;
        this.db = d.db;
    }

    static void register(StandInServer server) {
        Results r = new Results(new ExamData(server));
        server.route(EP + "score_card", r::scoreCard);
        server.route(EP + "score_card_gmat", r::scoreCardGmat);
        server.route(EP + "get_user_answers", r::userAnswers);
        server.route(EP + "section_wise_analysis", r::sections);
        server.route(EP + "time_wise_analysis", r::times);
        server.route(EP + "friendsInCommon", r::compare);
        server.route(EP + "test_history", r::history);
        server.route("/app/common_services/module_userdetails_services.php/user_categories", r::userCategories);
        server.route("/CreaTest/gensetSimilarSoftware.php", p -> r.similar(p, arg(p, "user_id")));
        server.route(EP + "Create_SimilarTest", p -> r.similar(p, arg(p, "userid")));
        server.route("/app/common_services/remedial_test_services.php", r::remedial);
    }

    /** The submitted attempt named by the request's field, or why it can't be shown. */
    private JsonObject attempt(Map<String, String> p, String field) {
        return d.attempt(arg(p, field));
    }

    private JsonObject refusal(Map<String, String> p, JsonObject a, boolean needsPack) {
        String who = arg(p, "user_id").isEmpty() ? arg(p, "user_idd") : arg(p, "user_id");
        if (a == null || !"done".equals(str(a, "status"))) return fail("This attempt has not been submitted yet.");
        if (!who.isEmpty() && !who.equals(str(a, "user_id"))) return fail("This attempt belongs to another user.");
        JsonObject t = d.test(str(a, "test_id"));
        if (!needsPack || d.subscribed(str(a, "user_id"), t)) return null;
        JsonObject o = fail("Buy a pack for " + d.catName(d.cat(t)) + " to see the detailed analysis of your tests.");
        o.addProperty("success", 2);
        o.addProperty("user_subscribed", 0);
        return o;
    }

    private static JsonObject subscribed() {
        JsonObject o = ok(null);
        o.addProperty("user_subscribed", 1);
        return o;
    }

    private JsonObject scoreCard(Map<String, String> p) {
        JsonObject a = attempt(p, "test_taken_id"), no = refusal(p, a, false);
        if (no != null) return no;
        ExamData.Sum s = d.sum(a);
        JsonObject o = ok(null);
        o.addProperty("score", dec(s.score()));
        o.addProperty("accuracy", s.accuracy() + "%");
        o.addProperty("percentage", s.percentage() + "%");
        o.addProperty("correct", s.correct());
        o.addProperty("total_que", s.total());
        o.addProperty("attempt", s.attempted());
        o.addProperty("avg_time_per_que", clock(s.total() == 0 ? 0 : s.time() / s.total()));
        o.addProperty("rating", d.where("ratings", "test_id", str(a, "test_id")).stream().anyMatch(r -> str(a, "user_id").equals(str(r, "user_id"))) ? 1 : 0);
        return o;
    }

    /** Verbal and quantitative parts are the sections so named; scaled scores run from 130 to 170. */
    private JsonObject scoreCardGmat(Map<String, String> p) {
        JsonObject a = attempt(p, "ttaken_id"), no = refusal(p, a, false);
        if (no != null) return no;
        if (!str(a, "test_id").equals(arg(p, "test_id"))) return fail("This attempt is of another test.");
        if (d.test(str(a, "test_id")).getAsJsonArray("sections").asList().stream().map(e -> str(e.getAsJsonObject(), "name").toLowerCase())
                .noneMatch(n -> n.startsWith("verba") || n.startsWith("quant"))) return fail("This test has no verbal or quantitative section.");
        JsonObject row = new JsonObject();
        int total = 0;
        for (String part : new String[]{"verbal", "quantitative"}) {
            List<ExamData.Mark> ms = new ArrayList<>();
            for (ExamData.Mark m : d.marks(a)) if (str(m.sec(), "name").toLowerCase().startsWith(part.substring(0, 5))) ms.add(m);
            ExamData.Sum s = ExamData.sum(ms);
            int scaled = (int) Math.round(130 + 40 * Math.max(0, s.max() == 0 ? 0 : s.score() / s.max()));
            total += scaled;
            row.addProperty(part + "_score", dec(s.score()));
            row.addProperty(part + "_attempted", s.attempted());
            row.addProperty(part + "_correct", s.correct());
            row.addProperty(part + "_scaled_score", scaled);
        }
        row.addProperty("total", total);
        JsonArray score = new JsonArray();
        score.add(row);
        JsonObject o = ok(null);
        o.add("score", score);
        return o;
    }

    /** {resume:{question_id:{answer, answered}}} of a submitted attempt. */
    private JsonObject userAnswers(Map<String, String> p) {
        JsonObject a = attempt(p, "ttakenid"), no = refusal(p, a, true);
        if (no != null) return no;
        JsonObject o = subscribed(), resume = new JsonObject();
        for (ExamData.Mark m : d.marks(a)) {
            JsonObject r = new JsonObject();
            r.addProperty("answer", m.given());
            r.addProperty("answered", String.valueOf(m.result()));
            resume.add(str(m.q(), "id"), r);
        }
        o.addProperty("message", "");
        o.addProperty("lang_id", Integer.parseInt(str(a, "lang").isEmpty() ? "1" : str(a, "lang")));
        o.add("resume", resume);
        return o;
    }

    private JsonObject sections(Map<String, String> p) {
        JsonObject a = attempt(p, "testtaken_id"), no = refusal(p, a, true);
        if (no != null) return no;
        Map<Integer, List<ExamData.Mark>> bySection = new LinkedHashMap<>();
        for (ExamData.Mark m : d.marks(a)) bySection.computeIfAbsent(m.secNo(), k -> new ArrayList<>()).add(m);
        JsonArray list = new JsonArray();
        bySection.forEach((no_, ms) -> {
            ExamData.Sum s = ExamData.sum(ms);
            JsonObject o = new JsonObject();
            o.addProperty("sec_name", str(ms.get(0).sec(), "name"));
            o.addProperty("sec_attempt", String.valueOf(s.attempted()));
            o.addProperty("sec_correct", String.valueOf(s.correct()));
            o.addProperty("sec_score", dec(s.score()));
            o.addProperty("sec_timetaken", clock(s.time()));
            o.addProperty("sec_ques", String.valueOf(s.total()));
            o.addProperty("sec_num", String.valueOf(no_));
            list.add(o);
        });
        JsonObject o = subscribed();
        o.add("sections", list);
        return o;
    }

    /** Each question's time against the ideal (the test's time shared equally); saved_time sums the time left over. */
    private JsonObject times(Map<String, String> p) {
        JsonObject a = attempt(p, "ttakenid"), no = refusal(p, a, true);
        if (no != null) return no;
        if (!arg(p, "test_id").isEmpty() && !arg(p, "test_id").equals(str(a, "test_id"))) return fail("This attempt is of another test.");
        List<ExamData.Mark> ms = d.marks(a);
        int ideal = ms.isEmpty() ? 0 : num(d.test(str(a, "test_id")), "time") / ms.size(), saved = 0, no_ = 0;
        JsonArray list = new JsonArray();
        for (ExamData.Mark m : ms) {
            JsonObject o = new JsonObject();
            o.addProperty("que_no", ++no_);
            o.addProperty("topic_name", str(d.topic(m.q()), "name"));
            o.addProperty("time", clock(m.time()));
            o.addProperty("saved", m.time() <= ideal ? 1 : 0);
            saved += Math.max(0, ideal - m.time());
            list.add(o);
        }
        JsonObject o = subscribed();
        o.addProperty("saved_time", clock(saved));
        o.add("time_analysis", list);
        return o;
    }

    /** This attempt against the test's best attempt (highest score, then least time). */
    private JsonObject compare(Map<String, String> p) {
        JsonObject a = attempt(p, "ttakenid"), no = refusal(p, a, true);
        if (no != null) return no;
        List<JsonObject> all = d.done(null, str(a, "test_id"));
        Map<JsonObject, ExamData.Sum> sums = new LinkedHashMap<>();
        for (JsonObject x : all) sums.put(x, d.sum(x));
        JsonObject top = all.stream().max(Comparator.<JsonObject>comparingDouble(x -> sums.get(x).score()).thenComparing(x -> -sums.get(x).time())).orElse(a);
        JsonObject o = subscribed(), image = new JsonObject(), pc = new JsonObject(), sc = new JsonObject(), avg = new JsonObject(), acc = new JsonObject(), graph = new JsonObject();
        JsonObject topper = db.user(str(top, "user_id"));
        for (String who : new String[]{"you", "topper"}) {
            JsonObject x = who.equals("you") ? a : top, u = db.user(str(x, "user_id"));
            ExamData.Sum s = sums.get(x);
            image.addProperty(who, u == null || str(u, "profile_pic").isEmpty() ? d.server.baseUrl() + "/files/avatar.png" : str(u, "profile_pic"));
            pc.addProperty(who, pct(all.stream().filter(y -> sums.get(y).score() < s.score()).count(), all.size()));
            sc.addProperty(who, dec(s.score()));
            avg.addProperty(who, clock(s.total() == 0 ? 0 : s.time() / s.total()));
            acc.addProperty(who, s.accuracy());
            graph.addProperty(who, "'" + (who.equals("you") ? "You" : "Topper") + "'," + s.attempted() + "," + s.correct() + "," + dec(s.score()));
        }
        o.add("image", image);
        o.addProperty("topper_name", topper == null ? "" : str(topper, "name"));
        o.add("percentile", pc);
        o.add("score", sc);
        o.add("avg_time", avg);
        o.add("accuracy", acc);
        o.add("graph", graph);
        return o;
    }

    private static String kind(JsonObject t) {
        return switch (str(t, "kind")) {
            case "remedial" -> "2";
            case "generated" -> "3";
            default -> "1";
        };
    }

    /** The user's submitted attempts, newest first, filtered by category, sub-category, kind and dates; 20 a page. */
    private JsonObject history(Map<String, String> p) {
        String user = arg(p, "user_id"), cat = arg(p, "category_id"), sub = arg(p, "sub_cat_id"), type = arg(p, "test_type");
        String from = arg(p, "from_date"), to = arg(p, "to_date");
        if (db.user(user) == null) return fail("Unknown user.");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : d.done(user, null)) {
            JsonObject t = d.test(str(a, "test_id")), pr = d.product(t);
            String day = str(a, "date").substring(0, 10);
            if (!blank(cat) && !cat.equals(d.cat(t)) || !blank(sub) && (pr == null || !sub.equals(str(pr, "sub_id")))
                    || !blank(type) && !kind(t).equals(type) || !from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
            rows.add(0, a);
        }
        if (rows.isEmpty()) return fail(d.done(user, null).isEmpty() ? "You have not taken any test yet." : "No tests match these filters.");
        int page = page(p, "current_page");
        JsonArray list = new JsonArray();
        for (JsonObject a : slice(rows, page, 20)) {
            JsonObject t = d.test(str(a, "test_id")), o = new JsonObject();
            ExamData.Sum s = d.sum(a);
            o.addProperty("test_name", str(t, "name"));
            o.addProperty("added_date", str(a, "date"));
            o.addProperty("testid", str(t, "id"));
            o.addProperty("ttakenid", str(a, "ttakenid"));
            o.addProperty("tot_attempt", d.done(user, str(t, "id")).size());
            o.addProperty("percentage", s.percentage() + "%");
            o.addProperty("category_id", d.cat(t));
            o.addProperty("category_name", d.catName(d.cat(t)));
            o.addProperty("link", d.pageLink(t, user, str(a, "ttakenid"), true));
            o.addProperty("handle", 1);
            o.addProperty("isMock", num(t, "isMock"));
            o.addProperty("lang", num(t, "lang"));
            o.addProperty("section_cnt", t.getAsJsonArray("sections").size());
            o.addProperty("test_type", switch (kind(t)) { case "2" -> "Remedial"; case "3" -> "Generated"; default -> "Normal"; });
            o.addProperty("score", dec(s.score()) + "/" + dec(s.max()));
            o.addProperty("graph_data", str(t, "name") + "<br>Score: " + dec(s.score()) + " of " + dec(s.max()) + "<br>Accuracy: " + s.accuracy() + "%");
            o.addProperty("analysis_link", "");
            o.addProperty("is_header", 0);
            o.addProperty("take_similar", 1);
            list.add(o);
        }
        JsonObject o = ok(null);
        o.addProperty("total_pages", pages(rows.size(), 20));
        o.addProperty("current_page", page);
        o.add("test_history", list);
        return o;
    }

    private static boolean blank(String v) {
        return v.isEmpty() || v.equals("0") || v.equals("null");
    }

    /** The user's categories and those of their attempts, each with its sub-categories; entry 0 is the "all" choice. */
    private JsonObject userCategories(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        if (u == null) return fail("Unknown user.");
        Set<String> cats = new LinkedHashSet<>();
        u.getAsJsonArray("categories").forEach(c -> cats.add(c.getAsString()));
        for (JsonObject a : d.done(str(u, "user_id"), null)) cats.add(d.cat(d.test(str(a, "test_id"))));
        JsonArray courses = new JsonArray();
        courses.add(course("0", "All categories", new LinkedHashMap<>()));
        for (String c : cats) {
            Map<String, String> subs = new LinkedHashMap<>();
            for (JsonObject pr : d.products(c)) subs.put(str(pr, "sub_id"), str(pr, "sub"));
            courses.add(course(c, d.catName(c), subs));
        }
        JsonObject o = ok(null);
        o.add("courses", courses);
        return o;
    }

    private static JsonObject course(String id, String name, Map<String, String> subs) {
        JsonObject o = new JsonObject();
        JsonArray detail = new JsonArray();
        Map<String, String> all = new LinkedHashMap<>();
        all.put("0", "All sub-categories");
        all.putAll(subs);
        all.forEach((k, v) -> {
            JsonObject s = new JsonObject();
            s.addProperty("course_sub_id", k);
            s.addProperty("course_sub_name", v);
            detail.add(s);
        });
        o.addProperty("course_id", id);
        o.addProperty("course_name", name);
        o.add("course_detail", detail);
        return o;
    }

    /** A new test as long as test testids: unused questions of its topics first, then of their subjects, then its own. */
    private JsonObject similar(Map<String, String> p, String user) {
        JsonObject src = d.test(arg(p, "testids"));
        JsonObject o = new JsonObject();
        if (src == null || db.user(user) == null) {
            o.addProperty("success", 0);
            o.addProperty("msg", src == null ? "This test is not available." : "Unknown user.");
            return o;
        }
        List<JsonObject> qs = d.questions(src), pool = new ArrayList<>(), near = new ArrayList<>(), used = new ArrayList<>();
        Set<String> topics = new LinkedHashSet<>(), related = new LinkedHashSet<>();
        qs.forEach(q -> topics.add(str(q, "topic_id")));
        qs.forEach(q -> related.addAll(d.topicIds(str(d.topic(q), "subject_id"))));
        for (JsonObject q : d.bank(related)) (qs.contains(q) ? used : topics.contains(str(q, "topic_id")) ? pool : near).add(q);
        pool.addAll(near);
        pool.addAll(used);
        JsonObject sec = src.getAsJsonArray("sections").get(0).getAsJsonObject();
        JsonObject t = d.makeTest(user, d.cat(src), "generated", "Similar to " + str(src, "name"), pool.subList(0, qs.size()),
                sec.get("correct").getAsDouble(), sec.get("incorrect").getAsDouble(), num(src, "time"));
        t.addProperty("similar_of", str(src, "id"));
        o.addProperty("success", 1);
        o.addProperty("msg", "A similar test is ready.");
        o.addProperty("handle", 1);
        o.addProperty("testid", str(t, "id"));
        o.addProperty("testId", str(t, "id"));
        o.addProperty("isMock", 0);
        o.addProperty("lang", 1);
        return o;
    }

    // ---- remedial tests: questions on the user's weak topics (see ExamData.weak)

    private JsonObject remedial(Map<String, String> p) {
        return switch (arg(p, "action")) {
            case "remedial_tab_list" -> remedialTabs(p);
            case "remedial_overall" -> remedialOverall(p);
            case "remedial_testwise" -> remedialTestwise(p);
            case "remedial_generate" -> remedialGenerate(p);
            default -> fail("Unknown action " + arg(p, "action") + ".");
        };
    }

    private List<JsonObject> doneIn(String user, String cat) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : d.done(user, null)) if (cat.equals(d.cat(d.test(str(a, "test_id"))))) out.add(a);
        return out;
    }

    private JsonObject remedialTabs(Map<String, String> p) {
        String user = arg(p, "user_id");
        Set<String> cats = new LinkedHashSet<>();
        for (JsonObject a : d.done(user, null)) cats.add(d.cat(d.test(str(a, "test_id"))));
        JsonArray list = new JsonArray();
        for (String c : cats)
            if (!d.weak(doneIn(user, c)).isEmpty()) {
                JsonObject o = new JsonObject();
                o.addProperty("category_name", d.catName(c));
                o.addProperty("category_id", c);
                list.add(o);
            }
        if (list.isEmpty()) return fail("No remedial tests yet: they are suggested once a test shows weak topics.");
        JsonObject o = ok(null);
        o.add("data", list);
        return o;
    }

    /** The user's remedial test on a subject from a source ("overall" or an attempt id) that is not yet taken, or null. */
    private JsonObject openRemedial(String user, String subject, String source) {
        for (JsonObject t : d.where("tests", "owner", user))
            if ("remedial".equals(str(t, "kind")) && subject.equals(str(t, "subject_id")) && source.equals(str(t, "source")) && d.done(user, str(t, "id")).isEmpty()) return t;
        return null;
    }

    private JsonObject remedialRow(String user, String cat, String subject, List<JsonObject> topics, String source) {
        List<String> ids = new ArrayList<>();
        JsonArray names = new JsonArray();
        topics.forEach(t -> {
            names.add(str(t, "name"));
            ids.add(str(t, "id"));
        });
        int n = Math.min(10, d.bank(ids).size());
        JsonObject open = openRemedial(user, subject, source), o = new JsonObject();
        String taken = "0", takenTest = "";
        for (JsonObject t : d.where("tests", "owner", user))
            if ("remedial".equals(str(t, "kind")) && subject.equals(str(t, "subject_id")) && source.equals(str(t, "source")) && !d.done(user, str(t, "id")).isEmpty()) {
                taken = d.lastTtaken(user, t);
                takenTest = str(t, "id");
            }
        o.addProperty("test_name", "Remedial test: " + str(topics.get(0), "subject"));
        o.addProperty("subject_id", subject);
        o.add("weak_topics", names);
        o.addProperty("total_questions", n);
        o.addProperty("total_time", 60 * n);
        o.addProperty("test_id", open == null ? takenTest : str(open, "id"));
        o.addProperty("ttakenid", taken);
        o.addProperty("section_count", 1);
        o.addProperty("category_name", d.catName(cat));
        o.addProperty("lang", 1);
        o.addProperty("isMock", 0);
        o.addProperty("date", open == null ? "" : str(open, "date"));
        o.addProperty("handle", "1");
        o.addProperty("is_header", "0");
        o.addProperty("locked", "0");
        return o;
    }

    private JsonObject remedialOverall(Map<String, String> p) {
        String user = arg(p, "user_id"), cat = arg(p, "category_id");
        Map<String, List<JsonObject>> weak = d.weak(doneIn(user, cat));
        if (weak.isEmpty()) return fail("No weak topics found in " + d.catName(cat) + " yet. Keep practising!");
        List<JsonObject> rows = new ArrayList<>();
        weak.forEach((subject, topics) -> rows.add(remedialRow(user, cat, subject, topics, "overall")));
        int page = page(p, "current_page");
        JsonObject o = ok(null);
        o.addProperty("current_page", page);
        o.addProperty("total_pages", pages(rows.size(), 10));
        o.add("data", rowsOf(slice(rows, page, 10)));
        return o;
    }

    private static JsonArray rowsOf(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    private JsonObject remedialTestwise(Map<String, String> p) {
        JsonObject a = d.attempt(arg(p, "ttakenid"));
        if (a == null || !"done".equals(str(a, "status")) || !str(a, "test_id").equals(arg(p, "test_id"))) return fail("This attempt has not been submitted yet.");
        String user = str(a, "user_id"), cat = d.cat(d.test(str(a, "test_id")));
        Map<String, List<JsonObject>> weak = d.weak(List.of(a));
        if (weak.isEmpty()) return fail("No weak topics in this test. Well done!");
        List<JsonObject> rows = new ArrayList<>();
        weak.forEach((subject, topics) -> rows.add(remedialRow(user, cat, subject, topics, str(a, "ttakenid"))));
        JsonObject o = ok(null);
        o.add("data", rowsOf(rows));
        return o;
    }

    /** type 1: weak topics of one attempt (ttakenid); type 2: of all attempts in the category. Reuses an untaken remedial test. */
    private JsonObject remedialGenerate(Map<String, String> p) {
        String user = arg(p, "user_id"), cat = arg(p, "category_id"), subject = arg(p, "subject_id");
        List<JsonObject> from;
        String source;
        if (arg(p, "type").equals("1")) {
            JsonObject a = d.attempt(arg(p, "ttakenid"));
            if (a == null || !user.equals(str(a, "user_id")) || !"done".equals(str(a, "status"))) return fail("This attempt has not been submitted yet.");
            from = List.of(a);
            source = str(a, "ttakenid");
            cat = d.cat(d.test(str(a, "test_id")));
        } else {
            from = doneIn(user, cat);
            source = "overall";
        }
        List<JsonObject> topics = d.weak(from).get(subject);
        if (topics == null) return fail("There are no weak topics in this subject.");
        JsonObject t = openRemedial(user, subject, source);
        if (t == null) {
            List<String> ids = new ArrayList<>();
            topics.forEach(x -> ids.add(str(x, "id")));
            List<JsonObject> qs = d.bank(ids);
            qs = qs.subList(0, Math.min(10, qs.size()));
            t = d.makeTest(user, cat, "remedial", "Remedial test: " + str(topics.get(0), "subject"), qs, 1, 0, 60 * qs.size());
            t.addProperty("subject_id", subject);
            t.addProperty("source", source);
        }
        JsonObject o = ok(null);
        o.addProperty("handle", 1);
        o.addProperty("test_id", str(t, "id"));
        o.addProperty("isMock", 0);
        o.addProperty("lang", 1);
        o.addProperty("ttaken_id", str(d.start(user, t), "ttakenid"));
        o.addProperty("html_link", d.pageLink(t, user, "", false));
        o.addProperty("analysis_link", "");
        o.addProperty("is_header", 0);
        o.addProperty("category_name", d.catName(cat));
        return o;
    }
}
