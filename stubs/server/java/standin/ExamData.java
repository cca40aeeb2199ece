// Stand-in backend for tests and tries (not the real server): exam content, attempts, scoring and locks shared by the exam endpoints.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static standin.Store.num;
import static standin.Store.str;

/**
 * Tables "products" (with their notes and videos), "tests" (sections of question ids), "questions" (key "a"),
 * "topics" and "attempts" ({ttakenid, user_id, test_id, status started|done, date, lang, answers{qid:{a,t}}}).
 * Every figure is computed from an attempt's answers and the test's key; nothing is stored pre-scored.
 */
public final class ExamData {
    static final Path FILES = Path.of(System.getProperty("standin.data", "stubs/server/data"), "files");
    private static final Pattern IMG = Pattern.compile("src=http://www\\.examsite\\.example/images/([\\w.-]+)");
    final StandInServer server;
    final Store db;

    ExamData(StandInServer server) {
        this.server = server;
        this.db = server.store();
    }

    /** For test code: question id → answer key of a test ("2"; "1^3" for a multi-select question). */
    public static Map<String, String> answerKey(StandInServer server, String testId) {
        synchronized (server.store()) {
            ExamData d = new ExamData(server);
            Map<String, String> key = new LinkedHashMap<>();
            for (JsonObject q : d.questions(d.test(testId))) key.put(str(q, "id"), str(q, "a"));
            return key;
        }
    }

    /** For test code: adds a pending order of the user for a content product and/or a category; returns its order_id. */
    public static String addOrder(StandInServer server, String userId, String catId, String productId) {
        synchronized (server.store()) {
            Store db = server.store();
            JsonObject o = new JsonObject();
            o.addProperty("order_id", db.nextId("orders", "order_id"));
            o.addProperty("user_id", userId);
            o.addProperty("status", "pending");
            if (catId != null) o.addProperty("cat_id", catId);
            if (productId != null) o.addProperty("product_id", productId);
            db.rows("orders").add(o);
            return str(o, "order_id");
        }
    }

    /** For test code: a new reviewer (a user with only a name) rates a test with a comment, as the rating page stores it. */
    public static void addReview(StandInServer server, String name, String testId, int rating, String comment) {
        synchronized (server.store()) {
            Store db = server.store();
            JsonObject u = new JsonObject(), r = new JsonObject();
            u.addProperty("user_id", db.nextId("users", "user_id"));
            u.addProperty("name", name);
            db.rows("users").add(u);
            r.addProperty("user_id", str(u, "user_id"));
            r.addProperty("test_id", testId);
            r.addProperty("rating", rating);
            r.addProperty("comment", comment);
            r.addProperty("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            db.rows("ratings").add(r);
        }
    }

    // ---- content

    JsonObject test(String id) {
        return id == null || id.isEmpty() ? null : db.find("tests", "id", id);
    }

    JsonObject product(JsonObject t) {
        return db.find("products", "id", str(t, "product_id"));
    }

    String cat(JsonObject t) {
        JsonObject p = product(t);
        return p != null ? str(p, "cat_id") : str(t, "cat_id");
    }

    String catName(String cat) {
        JsonObject c = db.find("categories", "id", cat);
        return c == null ? "" : str(c, "name");
    }

    List<JsonObject> where(String kind, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : db.rows(kind)) if (str(r, field).equals(value)) out.add(r);
        return out;
    }

    List<JsonObject> products(String cat) {
        return where("products", "cat_id", cat);
    }

    /** The seeded tests of a product (only those playable as a challenge when challenge is set). */
    List<JsonObject> tests(JsonObject product, boolean challenge) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : where("tests", "product_id", str(product, "id"))) if (!challenge || num(t, "ch") == 1) out.add(t);
        return out;
    }

    List<JsonObject> questions(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        if (t != null) for (JsonElement s : t.getAsJsonArray("sections"))
            for (JsonElement id : s.getAsJsonObject().getAsJsonArray("q")) out.add(db.find("questions", "id", id.getAsString()));
        return out;
    }

    String qids(JsonObject t) {
        List<String> ids = new ArrayList<>();
        for (JsonObject q : questions(t)) ids.add(str(q, "id"));
        return String.join(",", ids);
    }

    JsonObject topic(JsonObject q) {
        return db.find("topics", "id", str(q, "topic_id"));
    }

    /** Topic ids meant by an id of the generator tree: a topic, a subject or a whole category. */
    List<String> topicIds(String id) {
        List<String> out = new ArrayList<>();
        for (JsonObject t : db.rows("topics"))
            if (id.equals(str(t, "id")) || id.equals(str(t, "subject_id")) || id.equals(str(t, "cat_id"))) out.add(str(t, "id"));
        return out;
    }

    /** Questions of the bank on these topics, in bank order. */
    List<JsonObject> bank(Collection<String> topicIds) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : db.rows("questions")) if (topicIds.contains(str(q, "topic_id"))) out.add(q);
        return out;
    }

    /** Stores a new test owned by a user (generated, similar or remedial), one section per subject. */
    JsonObject makeTest(String owner, String cat, String kind, String name, List<JsonObject> qs, double right, double wrong, int seconds) {
        Map<String, JsonObject> sections = new LinkedHashMap<>();
        JsonArray topics = new JsonArray();
        for (JsonObject q : qs) {
            JsonObject tp = topic(q);
            if (!topics.contains(new JsonPrimitive(str(tp, "id")))) topics.add(str(tp, "id"));
            sections.computeIfAbsent(str(tp, "subject"), k -> {
                JsonObject s = new JsonObject();
                s.addProperty("name", k);
                s.addProperty("correct", right);
                s.addProperty("incorrect", wrong);
                s.add("q", new JsonArray());
                return s;
            }).getAsJsonArray("q").add(str(q, "id"));
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", db.nextId("tests", "id"));
        t.addProperty("owner", owner);
        t.addProperty("cat_id", cat);
        t.addProperty("kind", kind);
        t.addProperty("name", name);
        t.addProperty("date", LocalDate.now().toString());
        t.addProperty("time", seconds);
        t.addProperty("lang", 1);
        JsonArray secs = new JsonArray();
        sections.values().forEach(secs::add);
        t.add("sections", secs);
        t.add("topics", topics);
        db.rows("tests").add(t);
        return t;
    }

    /** Zip of the images the test's questions show, entries "images/NAME" as the app unpacks them; null when none. */
    byte[] imagesZip(JsonObject t) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject q : questions(t)) for (Matcher m = IMG.matcher(str(q, "q")); m.find(); ) names.add(m.group(1));
        if (names.isEmpty()) return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String n : names) {
                zip.putNextEntry(new ZipEntry("images/" + n));
                zip.write(Files.readAllBytes(FILES.resolve(n)));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    String imagesLink(JsonObject t) throws IOException {
        return imagesZip(t) == null ? "" : server.baseUrl() + "/files/images-" + str(t, "id") + ".zip";
    }

    String pageLink(JsonObject t, String user, String ttaken, boolean analysis) {
        return server.baseUrl() + "/app/test_platform/html.php?test_id=" + str(t, "id") + "&category_id=" + cat(t) + "&user_id=" + user
                + "&t_taken_id=" + ttaken + "&analysis=" + analysis;
    }

    // ---- locks: paid orders of the "orders" table

    /** True when the user has a paid order that names this category or content product (at any depth of the order row). */
    boolean paid(String user, String cat, String product) {
        for (JsonObject o : db.rows("orders"))
            if (user.equals(str(o, "user_id")) && "paid".equals(str(o, "status"))
                    && (names(o, "cat_id", cat) || names(o, "category_id", cat) || names(o, "product_id", product))) return true;
        return false;
    }

    /** A paid order for the category or one of its products; without a category, any paid order. */
    boolean premium(String user, String cat) {
        if (!cat.isEmpty()) return paid(user, cat, null) || products(cat).stream().anyMatch(p -> paid(user, cat, str(p, "id")));
        return db.rows("orders").stream().anyMatch(o -> user.equals(str(o, "user_id")) && "paid".equals(str(o, "status")));
    }

    private static boolean names(JsonElement e, String key, String value) {
        if (value == null || value.isEmpty()) return false;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (names(x, key, value)) return true;
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (en.getKey().equals(key) && (v.isJsonPrimitive() ? v.getAsString().equals(value) : v.isJsonArray() && v.getAsJsonArray().contains(new JsonPrimitive(value))))
                return true;
            if (names(v, key, value)) return true;
        }
        return false;
    }

    static boolean bool(JsonObject o, String field) {
        return o != null && o.has(field) && o.get(field).getAsBoolean();
    }

    /** A test is open when it or its product is free, the user paid for it, or the user generated it. */
    boolean unlocked(String user, JsonObject t) {
        if (!str(t, "owner").isEmpty()) return str(t, "owner").equals(user);
        return bool(t, "free") || bool(product(t), "free") || paid(user, cat(t), str(t, "product_id"));
    }

    boolean unlocked(String user, JsonObject product, JsonObject item) {
        return bool(item, "free") || bool(product, "free") || paid(user, str(product, "cat_id"), str(product, "id"));
    }

    /** Detailed analysis needs a paid order for the test's category or for any product of that category. */
    boolean subscribed(String user, JsonObject t) {
        return paid(user, cat(t), str(t, "product_id")) || premium(user, cat(t));
    }

    // ---- attempts and scoring

    JsonObject attempt(String ttaken) {
        return ttaken == null || ttaken.isEmpty() ? null : db.find("attempts", "ttakenid", ttaken);
    }

    JsonObject start(String user, JsonObject t) {
        JsonObject a = new JsonObject();
        a.addProperty("ttakenid", db.nextId("attempts", "ttakenid"));
        a.addProperty("user_id", user);
        a.addProperty("test_id", str(t, "id"));
        a.addProperty("status", "started");
        a.addProperty("date", now());
        a.addProperty("lang", "1");
        a.add("answers", new JsonObject());
        db.rows("attempts").add(a);
        return a;
    }

    /** The user's submitted attempts (of one test when testId is not null), oldest first. */
    List<JsonObject> done(String user, String testId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : db.rows("attempts"))
            if ("done".equals(str(a, "status")) && (user == null || user.equals(str(a, "user_id"))) && (testId == null || testId.equals(str(a, "test_id")))) out.add(a);
        return out;
    }

    String lastTtaken(String user, JsonObject t) {
        List<JsonObject> d = done(user, str(t, "id"));
        return d.isEmpty() ? "0" : str(d.get(d.size() - 1), "ttakenid");
    }

    /** One question of an attempt: result 0 unanswered, 1 right, 2 wrong; marks earned (negative when wrong). */
    record Mark(JsonObject q, JsonObject sec, int secNo, String given, int result, int time, double marks) {
    }

    record Sum(int total, int attempted, int correct, int wrong, double score, double max, int time) {
        String accuracy() {
            return pct(correct, attempted);
        }

        String percentage() {
            return pct(score, max);
        }
    }

    List<Mark> marks(JsonObject a) {
        JsonObject t = test(str(a, "test_id")), answers = a.getAsJsonObject("answers");
        List<Mark> out = new ArrayList<>();
        int no = 0;
        for (JsonElement se : t.getAsJsonArray("sections")) {
            JsonObject s = se.getAsJsonObject();
            no++;
            for (JsonElement id : s.getAsJsonArray("q")) {
                JsonObject q = db.find("questions", "id", id.getAsString());
                JsonObject g = answers != null && answers.has(id.getAsString()) ? answers.getAsJsonObject(id.getAsString()) : new JsonObject();
                String given = str(g, "a").trim();
                int r = given.isEmpty() || given.equals("u") ? 0 : norm(given).equals(norm(str(q, "a"))) ? 1 : 2;
                out.add(new Mark(q, s, no, r == 0 ? "u" : given, r, num(g, "t"),
                        r == 1 ? s.get("correct").getAsDouble() : r == 2 ? -s.get("incorrect").getAsDouble() : 0));
            }
        }
        return out;
    }

    /** "3^1" and "1^3" are the same answer. */
    private static String norm(String answer) {
        String[] parts = answer.trim().toLowerCase().split("\\s*\\^\\s*");
        Arrays.sort(parts);
        return String.join("^", parts);
    }

    static Sum sum(List<Mark> ms) {
        int attempted = 0, correct = 0, time = 0;
        double score = 0, max = 0;
        for (Mark m : ms) {
            attempted += m.result > 0 ? 1 : 0;
            correct += m.result == 1 ? 1 : 0;
            time += m.time;
            score += m.marks;
            max += m.sec.get("correct").getAsDouble();
        }
        return new Sum(ms.size(), attempted, correct, attempted - correct, score, max, time);
    }

    Sum sum(JsonObject a) {
        return sum(marks(a));
    }

    /** Topics where the user got fewer than 60% right (with at least one wrong answer), by subject id. */
    Map<String, List<JsonObject>> weak(List<JsonObject> attempts) {
        Map<String, int[]> stat = new LinkedHashMap<>();
        for (JsonObject a : attempts)
            for (Mark m : marks(a)) {
                stat.computeIfAbsent(str(m.q, "topic_id"), k -> new int[3])[m.result]++;
            }
        Map<String, List<JsonObject>> out = new LinkedHashMap<>();
        stat.forEach((id, s) -> {
            if (s[2] > 0 && s[1] * 10 < (s[0] + s[1] + s[2]) * 6) {
                JsonObject tp = db.find("topics", "id", id);
                out.computeIfAbsent(str(tp, "subject_id"), k -> new ArrayList<>()).add(tp);
            }
        });
        return out;
    }

    /** The option texts an answer names ("1^3" → "ampere, kelvin"); "" when unanswered. */
    static String optionText(JsonObject q, String answer) {
        List<String> out = new ArrayList<>();
        JsonArray o = q.getAsJsonArray("o");
        for (String k : answer.split("\\^"))
            if (k.trim().matches("\\d+") && Integer.parseInt(k.trim()) >= 1 && Integer.parseInt(k.trim()) <= o.size()) out.add(o.get(Integer.parseInt(k.trim()) - 1).getAsString());
        return String.join(", ", out);
    }

    // ---- formatting

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** 3.75 → "3.75", 4.0 → "4". */
    static String dec(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }

    static String pct(double part, double whole) {
        return String.format("%.2f", whole == 0 ? 0 : 100 * part / whole);
    }

    static String clock(int seconds) {
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    static int page(Map<String, String> p, String key) {
        try {
            return Math.max(1, Integer.parseInt(StandInServer.arg(p, key)));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    static int pages(int rows, int size) {
        return Math.max(1, (rows + size - 1) / size);
    }

    static <T> List<T> slice(List<T> rows, int page, int size) {
        return rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
    }

    static JsonArray strings(Collection<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }
}
