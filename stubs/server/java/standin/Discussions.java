// Stand-in backend for tests and tries (not the real server): discussion forums, questions (with images and polls), answers, replies and votes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.str;
import static standin.Web.obj;

/**
 * discussions.php (form or multipart, so served outside the JSON router) and discussions-new.php.
 * Tables: "forums" (per category), "forum_posts" (questions), "forum_replies" (kind "answer" under a post, kind
 * "reply" under an answer), "forum_votes" (one per user and answer/reply). Uploaded images stay in memory.
 * answer_listing and insert_answer serve the answers screen (AnswerListDiscussionNew).
 * Users' pictures are paths on this server (the app puts its address before them).
 */
final class Discussions {
    private static final String IMAGES = "/app/exam_prep_app_upgraded/discussion_images/";

    private final Store db;
    private final StandInServer server;
    private final Map<String, byte[]> images = new HashMap<>();

    private Discussions(StandInServer server) {
        this.db = server.store();
        this.server = server;
    }

    static void register(StandInServer server, HttpServer http) {
        Discussions d = new Discussions(server);
        server.route("/app/exam_prep_app_upgraded/discussions-new.php", d::timeline);
        http.createContext("/app/exam_prep_app_upgraded/discussions.php", ex -> {
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> p = Web.fields(ex, files);
            Web.answer(ex, d.db, "application/json; charset=utf-8", () -> d.action(p, files.get("upload_image")).toString());
        });
        http.createContext(IMAGES, ex -> {
            byte[] image;
            synchronized (d.db) {
                image = d.images.get(ex.getRequestURI().getPath().substring(IMAGES.length()));
            }
            if (image == null) Web.send(ex, 404, "text/plain", "No such image".getBytes(UTF_8));
            else Web.send(ex, 200, "image/jpeg", image);
        });
    }

    private JsonObject action(Map<String, String> p, byte[] image) {
        return switch (arg(p, "action")) {
            case "discussion_listing" -> forums(p);
            case "insert_discussion" -> insertForum(p);
            case "question_listing" -> questions(p);
            case "insert_question" -> insertQuestion(p, image);
            case "answer_listing" -> answerList(p);
            case "insert_answer" -> insertAnswer(p);
            case "reply_post" -> reply(p);
            case "like_dislike" -> vote(p);
            default -> fail("discussions.php has no action " + arg(p, "action") + ".");
        };
    }

    /** The category's forums, newest first, each with its latest question as the last reply. */
    private JsonObject forums(Map<String, String> p) {
        String cat = arg(p, "cat_id");
        List<JsonObject> forums = Web.newest(db.rows("forums").stream().filter(f -> cat.equals(str(f, "cat_id"))), "id");
        if (forums.isEmpty()) return fail("There are no discussions in this category yet. Start one!");
        JsonObject o = ok(null);
        JsonArray list = new JsonArray();
        for (JsonObject f : Web.page(forums, p, o, "current_page", "total_page")) {
            List<JsonObject> posts = posts(str(f, "id"));
            JsonObject last = posts.isEmpty() ? f : posts.get(0), u = Web.user(db, str(last, "user_id"));
            String link = server.baseUrl() + "/discussions/" + str(f, "id");
            list.add(obj("id", str(f, "id"), "title", str(f, "title"), "share", link, "description", str(f, "description"), "total_posts", posts.size(), "date", str(f, "date"), "url", link,
                    "user_info", obj("name", str(u, "name"), "user_id", str(last, "user_id"), "image", picture(u), "date", str(last, "date"), "reply", posts.isEmpty() ? "" : str(last, "question"))));
        }
        o.add("discussion", list);
        return o;
    }

    private JsonObject insertForum(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        String title = arg(p, "title"), description = arg(p, "description");
        if (u == null) return fail("Please log in to start a discussion.");
        if (title.isEmpty() || description.isEmpty()) return fail("Please write a title and a description.");
        if (db.find("categories", "id", arg(p, "category")) == null) return fail("Please choose your exam category first.");
        db.rows("forums").add(obj("id", db.nextId("forums", "id"), "cat_id", arg(p, "category"), "user_id", str(u, "user_id"), "title", title, "description", description, "date", Web.now()));
        return ok("Your discussion \"" + title + "\" is started.");
    }

    /** The forum's questions, newest first; top-level user_id/name are the forum's starter, count its questions. */
    private JsonObject questions(Map<String, String> p) {
        JsonObject f = db.find("forums", "id", arg(p, "forum_id"));
        if (f == null) return fail("This discussion no longer exists.");
        List<JsonObject> posts = posts(str(f, "id"));
        if (posts.isEmpty()) return fail("No questions yet. Be the first to ask!");
        JsonObject o = ok(null);
        o.addProperty("user_id", str(f, "user_id"));
        o.addProperty("name", str(Web.user(db, str(f, "user_id")), "name"));
        o.addProperty("count", posts.size());
        JsonArray list = new JsonArray();
        for (JsonObject q : Web.page(posts, p, o, "current_page", "total_page")) {
            JsonObject u = Web.user(db, str(q, "user_id"));
            list.add(obj("id", str(q, "id"), "type", str(q, "image").isEmpty() ? 0 : 1, "image", str(q, "image"), "count", answers(str(q, "id")).size(), "date", str(q, "date"),
                    "question", str(q, "question"), "user_info", obj("user_id", str(q, "user_id"), "name", str(u, "name"), "image", picture(u)), "options", q.get("options")));
        }
        o.add("post_data", list);
        return o;
    }

    /** options: a JSON array of poll options (form); upload_image: the picture (multipart). */
    private JsonObject insertQuestion(Map<String, String> p, byte[] image) {
        JsonObject u = db.user(arg(p, "user_id")), f = db.find("forums", "id", arg(p, "forum_id")), options = new JsonObject();
        String question = arg(p, "question_text"), id = db.nextId("forum_posts", "id"), url = "";
        if (u == null) return fail("Please log in to ask a question.");
        if (f == null) return fail("This discussion no longer exists.");
        if (question.isEmpty()) return fail("Please write your question.");
        if (!arg(p, "options").isEmpty()) {
            try {
                for (JsonElement e : JsonParser.parseString(arg(p, "options")).getAsJsonArray()) if (!e.getAsString().isBlank()) options.addProperty(String.valueOf(options.size() + 1), e.getAsString().trim());
            } catch (RuntimeException e) {
                return fail("The poll options could not be read.");
            }
            if (options.size() == 1) return fail("A poll needs at least two options.");
        }
        if (image != null) {
            if (image.length == 0) return fail("The image is empty. Please choose another one.");
            images.put("q" + id + ".jpg", image);
            url = server.baseUrl() + IMAGES + "q" + id + ".jpg";
        }
        db.rows("forum_posts").add(obj("id", id, "forum_id", str(f, "id"), "user_id", str(u, "user_id"), "question", question, "image", url, "options", options, "date", Web.now()));
        return ok(image == null ? "Your question is posted." : "Your question and its image are posted.");
    }

    /** The question's answers, newest first, each in the replies' shape with its own replies. */
    private JsonObject answerList(Map<String, String> p) {
        JsonObject q = db.find("forum_posts", "id", arg(p, "post_id"));
        if (q == null) return fail("This question no longer exists.");
        List<JsonObject> answers = answers(str(q, "id"));
        if (answers.isEmpty()) return fail("No answers yet. Be the first to answer!");
        JsonObject o = ok(null);
        o.add("answers", Web.array(answers.stream().map(a -> {
            JsonObject c = comment(a);
            c.add("replies", Web.array(Web.newest(db.rows("forum_replies").stream().filter(r -> str(a, "id").equals(str(r, "parent")) && "reply".equals(str(r, "kind"))), "id").stream().map(this::comment).toList()));
            return c;
        }).toList()));
        return o;
    }

    private JsonObject insertAnswer(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id")), q = db.find("forum_posts", "id", arg(p, "post_id"));
        if (u == null) return fail("Please log in to answer.");
        if (q == null) return fail("This question no longer exists.");
        if (arg(p, "answer_text").isEmpty()) return fail("Please write your answer.");
        db.rows("forum_replies").add(obj("id", db.nextId("forum_replies", "id"), "parent", str(q, "id"), "kind", "answer", "user_id", str(u, "user_id"), "text", arg(p, "answer_text"), "date", Web.now()));
        return ok("Your answer is posted.");
    }

    private JsonObject reply(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "userid")), answer = db.find("forum_replies", "id", arg(p, "ans_id"));
        if (u == null) return fail("Please log in to reply.");
        if (answer == null || !"answer".equals(str(answer, "kind"))) return fail("This answer no longer exists.");
        if (arg(p, "reply_txt").isEmpty()) return fail("Please write your reply.");
        db.rows("forum_replies").add(obj("id", db.nextId("forum_replies", "id"), "parent", str(answer, "id"), "kind", "reply", "user_id", str(u, "user_id"), "text", arg(p, "reply_txt"), "date", Web.now()));
        return ok("Your reply is posted.");
    }

    /** status 1 = like, 0 = dislike; one vote per user, and the same vote again takes it back. */
    private JsonObject vote(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "userid")), target = db.find("forum_replies", "id", arg(p, "ansid"));
        String status = arg(p, "status"), what = status.equals("1") ? "like" : "dislike";
        if (u == null) return fail("Please log in to vote.");
        if (target == null) return fail("This answer no longer exists.");
        if (!List.of("0", "1").contains(status)) return fail("Please choose like or dislike.");
        String uid = str(u, "user_id"), id = str(target, "id");
        JsonObject vote = db.rows("forum_votes").stream().filter(v -> uid.equals(str(v, "user_id")) && id.equals(str(v, "id"))).findFirst().orElse(null);
        String message;
        if (vote != null && status.equals(str(vote, "status"))) {
            db.rows("forum_votes").remove(vote);
            message = "Your " + what + " is taken back.";
        } else {
            if (vote == null) db.rows("forum_votes").add(vote = obj("id", id, "user_id", uid));
            vote.addProperty("status", status);
            message = "You " + what + "d this " + str(target, "kind") + ".";
        }
        return ok(message + " Likes: " + votes(id, "1") + ", dislikes: " + votes(id, "0") + ".");
    }

    /** discussions-new.php question_listing: the forum's posts with their answers as replies. */
    private JsonObject timeline(Map<String, String> p) {
        if (!arg(p, "action").equals("question_listing")) return fail("discussions-new.php has no action " + arg(p, "action") + ".");
        JsonObject f = db.find("forums", "id", arg(p, "forum_id"));
        if (f == null) return fail("This discussion no longer exists.");
        JsonObject o = ok(null);
        JsonArray list = new JsonArray();
        for (JsonObject q : Web.page(posts(str(f, "id")), p, o, "current_page", "total_page")) {
            List<JsonObject> answers = answers(str(q, "id"));
            list.add(obj("id", str(q, "id"), "image", str(q, "image"), "doc", "", "video", "", "date", str(q, "date"), "likes", answers.stream().mapToLong(a -> votes(str(a, "id"), "1")).sum(),
                    "options", q.get("options"), "question", str(q, "question"), "replies", Web.array(answers.stream().map(this::comment).toList()),
                    "user_info", obj("name", str(Web.user(db, str(q, "user_id")), "name"))));
        }
        o.add("posts", list);
        return o;
    }

    /** An answer or reply as the comment screens read it. */
    private JsonObject comment(JsonObject r) {
        JsonObject u = Web.user(db, str(r, "user_id"));
        return obj("id", str(r, "id"), "date", str(r, "date"), "reply", str(r, "text"), "like", votes(str(r, "id"), "1"), "dislike", votes(str(r, "id"), "0"),
                "user_info", obj("user_id", str(r, "user_id"), "name", str(u, "name"), "replier_image", picture(u)));
    }

    private static String picture(JsonObject user) {
        return str(user, "profile_pic").isEmpty() ? "/files/avatar.png" : str(user, "profile_pic");
    }

    private List<JsonObject> posts(String forumId) {
        return Web.newest(db.rows("forum_posts").stream().filter(q -> forumId.equals(str(q, "forum_id"))), "id");
    }

    private List<JsonObject> answers(String postId) {
        return Web.newest(db.rows("forum_replies").stream().filter(r -> postId.equals(str(r, "parent")) && "answer".equals(str(r, "kind"))), "id");
    }

    private long votes(String id, String status) {
        return db.rows("forum_votes").stream().filter(v -> id.equals(str(v, "id")) && status.equals(str(v, "status"))).count();
    }
}
