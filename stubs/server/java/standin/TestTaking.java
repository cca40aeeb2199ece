// Stand-in backend for tests and tries (not the real server): downloading, taking, submitting and rating a test, and the web test page.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.Accounts.EP;
import static standin.ExamData.clock;
import static standin.ExamData.dec;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.num;
import static standin.Store.str;

/** Test download, start and upload endpoints and the page html.php. */
final class TestTaking {
    private final ExamData d;
    private final Store db;

    private TestTaking(ExamData d) {
        this.d = d;
        this.db = d.db;
    }

    static void register(StandInServer server, HttpServer http) {
        TestTaking t = new TestTaking(new ExamData(server));
        server.route(EP + "test_json", t::testJson);
        server.route(EP + "zip_images", t::zipImages);
        server.route(EP + "generate_ttaken", t::generateTtaken);
        server.route(EP + "SubmitTestJson", t::submit);
        String rating = "/app/common_services/module_rating_services.php/submit_feedback";
        server.route(rating, t::feedback);
        server.route(rating + " ", t::feedback);
        http.createContext("/app/test_platform/html.php", t::page);
    }

    /** The test, or why this user may not take it (null when allowed). */
    private String refusal(String user, JsonObject t) {
        if (t == null) return "This test is not available.";
        if (db.user(user) == null) return "Unknown user.";
        if (!str(t, "owner").isEmpty() && !str(t, "owner").equals(user)) return "This test belongs to another user.";
        return d.unlocked(user, t) ? null : "This test is locked. Buy a pack for " + d.catName(d.cat(t)) + " to unlock it.";
    }

    /** The whole test with its key (base64), and a new attempt id for the user. */
    private JsonObject testJson(Map<String, String> p) {
        JsonObject t = d.test(arg(p, "test_id"));
        String user = arg(p, "user_id"), no = refusal(user, t);
        if (no != null) return fail(no);
        JsonObject a = d.start(user, t), o = ok(null);
        List<JsonObject> all = d.questions(t);
        int time = num(t, "time"), no_ = 0;
        StringBuilder instruction = new StringBuilder("<p>This test has " + all.size() + " questions in " + t.getAsJsonArray("sections").size()
                + " sections and lasts " + time / 60 + " minutes. Unanswered questions earn no marks.</p>");
        JsonArray sections = new JsonArray();
        for (JsonElement se : t.getAsJsonArray("sections")) {
            JsonObject s = se.getAsJsonObject(), so = new JsonObject();
            JsonArray ids = s.getAsJsonArray("q"), qs = new JsonArray();
            String right = dec(s.get("correct").getAsDouble()), wrong = dec(s.get("incorrect").getAsDouble());
            instruction.append("<p>").append(str(s, "name")).append(": +").append(right).append(" for a correct answer, -").append(wrong).append(" for a wrong one.</p>");
            so.addProperty("name", str(s, "name"));
            so.addProperty("questions", ids.size());
            so.addProperty("section_marks", right);
            so.addProperty("negative_marking", wrong);
            so.addProperty("time_sec", all.isEmpty() ? 0 : time * ids.size() / all.size());
            so.addProperty("section_no", ++no_);
            so.addProperty("correct", s.get("correct").getAsDouble());
            so.addProperty("incorrect", s.get("incorrect").getAsDouble());
            for (JsonElement id : ids) qs.add(question(db.find("questions", "id", id.getAsString())));
            so.add("question_array", qs);
            sections.add(so);
        }
        o.addProperty("test_name", str(t, "name"));
        o.addProperty("totalquestions", String.valueOf(all.size()));
        o.addProperty("total_time_in_sec", time);
        o.addProperty("totalsections", String.valueOf(sections.size()));
        o.addProperty("test_taken_id", str(a, "ttakenid"));
        o.addProperty("instruction", instruction.toString());
        o.addProperty("allow_section_switch", 1);
        try {
            o.addProperty("test_images_link", d.imagesLink(t));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        o.addProperty("test_info", str(t, "name") + ": " + all.size() + " questions, " + time / 60 + " minutes.");
        o.addProperty("is_mic_req", "false");
        o.addProperty("categoryId", d.cat(t));
        o.add("sections", sections);
        return o;
    }

    private static JsonObject question(JsonObject q) {
        JsonObject o = new JsonObject(), opts = new JsonObject(), ex = new JsonObject();
        JsonArray wrap = new JsonArray();
        opts.add("options", q.getAsJsonArray("o"));
        wrap.add(opts);
        ex.addProperty("ans_text", ExamData.optionText(q, str(q, "a")));
        ex.addProperty("ans_explanation", str(q, "e"));
        o.addProperty("question_id", Long.parseLong(str(q, "id")));
        o.addProperty("ques_type", num(q, "type"));
        for (String suffix : new String[]{"", "_hindi"}) {
            o.addProperty("question" + suffix, str(q, "q"));
            o.addProperty("passage" + suffix, "&nbsp;");
            o.add("options" + suffix, wrap);
        }
        o.addProperty("answer", Base64.getEncoder().encodeToString(str(q, "a").getBytes(UTF_8)));
        o.add("explanation", ex);
        return o;
    }

    private JsonObject zipImages(Map<String, String> p) {
        JsonObject t = d.test(arg(p, "test_id"));
        if (t == null) return fail("This test is not available.");
        try {
            String link = d.imagesLink(t);
            if (link.isEmpty()) return fail("No images in this test.");
            JsonObject o = ok(null);
            o.addProperty("link", link);
            return o;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject generateTtaken(Map<String, String> p) {
        JsonObject t = d.test(arg(p, "test_id"));
        String user = arg(p, "user_id"), no = refusal(user, t);
        if (no != null) return fail(no);
        JsonObject o = ok(null);
        o.addProperty("test_taken_id", str(d.start(user, t), "ttakenid"));
        return o;
    }

    /** Stores the answers of attempt ttakenid (form field json, URL-encoded once more by the app) and scores them against the key. */
    private JsonObject submit(Map<String, String> p) {
        if (db.submissionsClosed) return fail("Submissions are closed for maintenance. Please upload the test later.");
        String raw = arg(p, "json");
        JsonObject j;
        try {
            j = JsonParser.parseString(raw.startsWith("{") ? raw : URLDecoder.decode(raw, UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("The submitted test could not be read.");
        }
        String ttaken = arg(p, "ttakenid").isEmpty() ? str(j, "ttakenid") : arg(p, "ttakenid");
        String user = arg(p, "uid").isEmpty() ? str(j, "user_id") : arg(p, "uid");
        JsonObject a = d.attempt(ttaken);
        if (a == null) return fail("There is no attempt " + ttaken + ".");
        if (!user.equals(str(a, "user_id"))) return fail("This attempt belongs to another user.");
        if (!str(j, "test_id").isEmpty() && !str(j, "test_id").equals(str(a, "test_id"))) return fail("This attempt is of another test.");
        if ("done".equals(str(a, "status"))) {
            JsonObject o = fail("This test was already submitted.");
            o.addProperty("update_entry", 1);
            return o;
        }
        JsonObject answers = new JsonObject();
        String qids = "," + d.qids(d.test(str(a, "test_id"))) + ",";
        if (j.has("questions") && j.get("questions").isJsonArray()) for (JsonElement e : j.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject(), g = new JsonObject();
            if (!qids.contains("," + str(q, "question_id") + ",")) continue;
            g.addProperty("a", str(q, "answer_given").isBlank() ? "u" : str(q, "answer_given"));
            try {
                g.addProperty("t", (int) Math.round(q.get("time").getAsDouble()));
            } catch (RuntimeException ignored) {
                g.addProperty("t", 0);
            }
            answers.add(str(q, "question_id"), g);
        }
        a.add("answers", answers);
        a.addProperty("status", "done");
        a.addProperty("date", ExamData.now());
        a.addProperty("lang", arg(p, "lang_id").equals("2") ? "2" : "1");
        if (str(j, "rating").matches("[1-5]")) rate(user, str(a, "test_id"), ttaken, Integer.parseInt(str(j, "rating")), str(j, "comment"), "");
        ExamData.Sum s = d.sum(a);
        JsonObject o = ok("Your test is submitted: " + s.correct() + " of " + s.total() + " right, score " + dec(s.score()) + " of " + dec(s.max()) + ".");
        o.addProperty("update_entry", 1);
        return o;
    }

    /** One rating a user and test; a new one replaces the old. */
    private void rate(String user, String testId, String ttaken, int rating, String comment, String feedbackId) {
        db.rows("ratings").removeIf(r -> user.equals(str(r, "user_id")) && testId.equals(str(r, "test_id")));
        JsonObject r = new JsonObject();
        r.addProperty("user_id", user);
        r.addProperty("test_id", testId);
        r.addProperty("ttakenid", ttaken);
        r.addProperty("rating", rating);
        r.addProperty("comment", comment);
        r.addProperty("feedback_id", feedbackId);
        r.addProperty("date", ExamData.now());
        db.rows("ratings").add(r);
    }

    private JsonObject feedback(Map<String, String> p) {
        String user = arg(p, "user_id"), testId = arg(p, "test_id");
        if (db.user(user) == null) return fail("Unknown user.");
        if (d.test(testId) == null) return fail("This test is not available.");
        if (!arg(p, "rating").matches("[1-5]")) return fail("Please choose a rating from 1 to 5 stars.");
        if (d.done(user, testId).isEmpty()) return fail("Please take the test before rating it.");
        rate(user, testId, arg(p, "ttakenid"), Integer.parseInt(arg(p, "rating")), arg(p, "comment"), arg(p, "feedback_id"));
        return ok("Thank you for rating this test.");
    }

    // ---- /app/test_platform/html.php: web test (form posted back here) or the analysis of an attempt

    private void page(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
        String html;
        synchronized (db) {
            html = html(p, post);
        }
        byte[] body = html.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> fields = new HashMap<>();
        if (raw != null && !raw.isEmpty()) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return fields;
    }

    private String html(Map<String, String> p, boolean post) {
        JsonObject t = d.test(arg(p, "test_id"));
        String user = arg(p, "user_id"), no = refusal(user, t);
        if (no != null) return wrap("Test", "<p>" + no + "</p>" + (t == null ? "" : "<button onclick=\"ANDROID_FUNCTION.OPENCATEGORYPACK('"
                + d.catName(d.cat(t)).replace("'", "") + "','" + d.cat(t) + "')\">Unlock</button>"));
        JsonObject a = d.attempt(arg(p, "t_taken_id"));
        if (a != null && !(user.equals(str(a, "user_id")) && str(t, "id").equals(str(a, "test_id")))) a = null;
        if (post) {
            if (a == null || "done".equals(str(a, "status"))) a = d.start(user, t);
            JsonObject answers = new JsonObject();
            for (JsonObject q : d.questions(t)) {
                List<String> picked = new ArrayList<>();
                for (int i = 1; i <= q.getAsJsonArray("o").size(); i++) if (p.containsKey("q" + str(q, "id") + "_" + i)) picked.add(String.valueOf(i));
                JsonObject g = new JsonObject();
                g.addProperty("a", num(q, "type") == 1 ? (picked.isEmpty() ? "u" : String.join("^", picked)) : p.getOrDefault("q" + str(q, "id"), "u"));
                g.addProperty("t", 0);
                answers.add(str(q, "id"), g);
            }
            a.add("answers", answers);
            a.addProperty("status", "done");
            a.addProperty("date", ExamData.now());
        }
        if ((a == null || !"done".equals(str(a, "status"))) && "true".equals(arg(p, "analysis"))) {
            List<JsonObject> done = d.done(user, str(t, "id"));
            if (!done.isEmpty()) a = done.get(done.size() - 1);
        }
        StringBuilder b = new StringBuilder();
        if (a != null && "done".equals(str(a, "status"))) {
            ExamData.Sum s = d.sum(a);
            b.append("<p>Score ").append(dec(s.score())).append(" of ").append(dec(s.max())).append(" &middot; ").append(s.correct()).append(" right, ")
                    .append(s.wrong()).append(" wrong, ").append(s.total() - s.attempted()).append(" unanswered &middot; accuracy ").append(s.accuracy())
                    .append("% &middot; time ").append(clock(s.time())).append("</p><ol>");
            for (ExamData.Mark m : d.marks(a))
                b.append("<li><p>").append(str(m.q(), "q")).append("</p><p>Your answer: ").append(m.given().equals("u") ? "not answered" : ExamData.optionText(m.q(), m.given()))
                        .append(m.result() == 1 ? " (right)" : m.result() == 2 ? " (wrong)" : "").append(" &middot; correct answer: ").append(ExamData.optionText(m.q(), str(m.q(), "a")))
                        .append("</p><p><i>").append(str(m.q(), "e")).append("</i></p></li>");
            return wrap(str(t, "name"), b.append("</ol>").toString());
        }
        b.append("<form method=post action=\"html.php?test_id=").append(str(t, "id")).append("&user_id=").append(user)
                .append("&t_taken_id=").append(a == null ? "" : str(a, "ttakenid")).append("\"><ol>");
        for (JsonObject q : d.questions(t)) {
            b.append("<li><p>").append(str(q, "q")).append("</p>");
            JsonArray o = q.getAsJsonArray("o");
            for (int i = 1; i <= o.size(); i++)
                b.append("<label><input type=").append(num(q, "type") == 1 ? "checkbox name=q" + str(q, "id") + "_" + i : "radio name=q" + str(q, "id"))
                        .append(" value=").append(i).append("> ").append(o.get(i - 1).getAsString()).append("</label><br>");
            b.append("</li>");
        }
        return wrap(str(t, "name"), b.append("</ol><button type=submit>Submit test</button></form>").toString());
    }

    private static String wrap(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=utf-8><meta name=viewport content=\"width=device-width\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body
                + "<script>try{ANDROID_FUNCTION.STOPLOADING()}catch(e){}</script></body></html>";
    }
}
