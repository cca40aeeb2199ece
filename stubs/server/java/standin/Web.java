// Stand-in backend for tests and tries (not the real server): answer builders, paging, and raw HTTP (multipart in, HTML or files out).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.Store.str;

/** Helpers of the endpoint classes; the raw part serves what the JSON router cannot (multipart bodies, HTML pages, images). */
final class Web {
    /** Rows per page of every paged list. */
    static final int PAGE = 5;
    private static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private Web() {
    }

    /** An object from key/value pairs: JSON elements as they are, numbers as numbers, anything else as text. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            if (kv[i + 1] instanceof JsonElement e) o.add(k, e);
            else if (kv[i + 1] instanceof Number n) o.addProperty(k, n);
            else o.addProperty(k, String.valueOf(kv[i + 1]));
        }
        return o;
    }

    /** These fields of a row, as they are ("" when missing). */
    static JsonObject copy(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, row.has(k) ? row.get(k).deepCopy() : new JsonPrimitive(""));
        return o;
    }

    static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** The rows sorted by a numeric id field, largest (newest) first. */
    static List<JsonObject> newest(Stream<JsonObject> rows, String idField) {
        return rows.sorted(Comparator.comparingLong((JsonObject r) -> Long.parseLong(str(r, idField))).reversed()).toList();
    }

    /** The user row, or an empty object for an unknown id (so that its fields read as ""). */
    static JsonObject user(Store db, String id) {
        return Objects.requireNonNullElseGet(db.user(id), JsonObject::new);
    }

    /** The rows of the requested page (field current_page, 1-based); adds the page and the page count under the caller's key names. */
    static <T> List<T> page(List<T> rows, Map<String, String> p, JsonObject o, String currentKey, String totalKey) {
        int page = Math.max(1, toInt(arg(p, "current_page"))), from = Math.min(rows.size(), (page - 1) * PAGE);
        o.addProperty(currentKey, page);
        o.addProperty(totalKey, Math.max(1, (rows.size() + PAGE - 1) / PAGE));
        return rows.subList(from, Math.min(rows.size(), from + PAGE));
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The ids of a comma-joined list (",12,15" or "12, 15"), without empty ones and "null". */
    static List<String> ids(String csv) {
        List<String> ids = new ArrayList<>();
        for (String id : csv.split(",")) if (!id.isBlank() && !id.trim().equals("null")) ids.add(id.trim());
        return ids;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** Query fields plus the body's, form-encoded or multipart; the file parts of a multipart body go to files. */
    static Map<String, String> fields(HttpExchange ex, Map<String, byte[]> files) throws IOException {
        Map<String, String> p = new HashMap<>();
        p.putAll(StandInServer.form(ex.getRequestURI().getRawQuery()));
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        int b = type.indexOf("boundary=");
        if (b < 0) {
            p.putAll(StandInServer.form(new String(body, UTF_8)));
            return p;
        }
        for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(type.substring(b + 9).replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = PART.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find()) continue;
            byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (m.group(2) != null) files.put(m.group(1), value);
            else p.put(m.group(1), new String(value, UTF_8));
        }
        return p;
    }

    /** Answers the text computed under the store's lock, as the router does (a failure answers JSON). */
    static void answer(HttpExchange ex, Store db, String type, Supplier<String> text) throws IOException {
        String out;
        try {
            synchronized (db) {
                out = text.get();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = fail("Stand-in server error: " + e).toString();
        }
        send(ex, 200, type, out.getBytes(UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
