// Stand-in backend for tests and tries (not the real server): in-memory state seeded from data/*.json.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Tables of JSON rows (one per seed file, e.g. "users" from users.json) and the code outbox. */
final class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** User ids whose password may be reset: a code sent to their e-mail or mobile was verified. */
    final Set<String> resetAllowed = new HashSet<>();
    /** Set by test code only (StandInServer.closeSubmissions): every submitted attempt is refused. */
    boolean submissionsClosed;

    /** Each data/NAME.json holds an array of objects (a leading // comment line is allowed). */
    static Store load(Path dir) throws IOException {
        Store store = new Store();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                List<JsonObject> rows = store.rows(file.getFileName().toString().replaceFirst("\\.json$", ""));
                for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) rows.add(e.getAsJsonObject());
            }
        }
        return store;
    }

    List<JsonObject> rows(String kind) {
        return tables.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The first row of the table whose field equals value, or null. */
    JsonObject find(String kind, String field, String value) {
        for (JsonObject row : rows(kind)) if (str(row, field).equals(value)) return row;
        return null;
    }

    JsonObject user(String userId) {
        return userId == null || userId.isEmpty() ? null : find("users", "user_id", userId);
    }

    /** One more than the largest numeric value of the field in the table. */
    String nextId(String kind, String field) {
        long max = 0;
        for (JsonObject row : rows(kind)) max = Math.max(max, Long.parseLong(str(row, field)));
        return String.valueOf(max + 1);
    }

    /** "Sends" a new random 4-digit code to a number or address. */
    void sendCode(String to) {
        outbox.computeIfAbsent(to.trim(), k -> new ArrayList<>()).add(String.format("%04d", random.nextInt(10000)));
    }

    /** True when the code is the newest one sent to that number or address. */
    boolean codeMatches(String to, String code) {
        List<String> codes = outbox.getOrDefault(to.trim(), List.of());
        return !codes.isEmpty() && codes.get(codes.size() - 1).equals(code.trim());
    }

    List<String> outbox(String to) {
        return List.copyOf(outbox.getOrDefault(to.trim(), List.of()));
    }

    void markOrderPaid(String orderId) {
        JsonObject order = find("orders", "order_id", orderId);
        if (order == null) throw new IllegalArgumentException("No order " + orderId);
        order.addProperty("status", "paid");
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    static int num(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }
}
