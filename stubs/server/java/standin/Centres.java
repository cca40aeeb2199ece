// Stand-in backend for tests and tries (not the real server): nearest coaching centres, their profiles and enquiries.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.str;
import static standin.Web.obj;

/**
 * Nearest-centre endpoints. Table "centres": centre_id, client_id, name, type, address, city, lat, lng, ..., categories (the
 * category ids it teaches: the course filter), map_pin (the app's marker icon: 0, 1 or 2), courses [{name, fees[{name, fees}]}], facilities, reviews,
 * testimonials [{type, name, image, message}]; enquiries go to "centre_enquiries".
 */
final class Centres {
    private static final String AI = "/api/api_init.php?api=";
    /** Map pins show the centres within this distance. */
    private static final double PIN_RADIUS_KM = 50;

    private final Store db;
    private final StandInServer server;

    private Centres(StandInServer server) {
        this.db = server.store();
        this.server = server;
    }

    static void register(StandInServer server) {
        Centres c = new Centres(server);
        server.route(AI + "centerListing&action=center_listing", c::listing);
        server.route(AI + "filter&action=filters", c::filters);
        server.route(AI + "mapPin&action=map_pin", c::mapPins);
        server.route(AI + "centreInformation&action=centre_information", c::profile);
        server.route(AI + "centreInformation&action=review", c::reviews);
        server.route(AI + "centreInformation&action=facilities", c::facilities);
        server.route(AI + "centreInformation&action=testimonials", c::testimonials);
        server.route(AI + "centreInformation&action=enquiry_submit", c::enquiry);
        server.route("/app/common_services/module_centre_listing.php/centre_courses", c::courses);
    }

    /** Centres teaching any of courseId (all when empty), nearest first. */
    private JsonObject listing(Map<String, String> p) {
        double[] at = at(p);
        if (at == null) return fail("Your location is not known. Please allow location access and try again.");
        List<JsonObject> found = near(at, arg(p, "courseId"), Double.MAX_VALUE);
        if (found.isEmpty()) return fail("No centre teaches the selected courses yet.");
        JsonObject o = ok(null);
        JsonArray list = new JsonArray();
        for (JsonObject c : Web.page(found, p, o, "currentPage", "totalPages"))
            list.add(obj("name", str(c, "name"), "address", str(c, "address"), "city", str(c, "city"), "centerID", str(c, "centre_id"), "client_id", str(c, "client_id"),
                    "distance", String.format(Locale.ROOT, "%.1f", km(at, c)), "poweredBy", str(c, "powered_by"), "rating", str(c, "rating"), "centreImage", url(c.getAsJsonArray("images").get(0).getAsString()),
                    "longitude", c.get("lng").getAsDouble(), "lat", c.get("lat").getAsDouble(), "shareLink", server.baseUrl() + "/centres/" + str(c, "centre_id"),
                    "shareText", "Have a look at " + str(c, "name") + ", " + str(c, "city") + ":"));
        o.add("centres", list);
        return o;
    }

    /** The categories that some centre teaches, under their parent groups. */
    private JsonObject filters(Map<String, String> p) {
        Set<String> taught = new HashSet<>();
        for (JsonObject c : db.rows("centres")) c.getAsJsonArray("categories").forEach(e -> taught.add(e.getAsString()));
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject cat : db.rows("categories"))
            if (taught.contains(str(cat, "id")))
                groups.computeIfAbsent(str(cat, "pid"), k -> obj("filterSelection", k, "filterHeading", str(cat, "pcat_name"), "filters", new JsonArray()))
                        .getAsJsonArray("filters").add(obj("filterID", str(cat, "id"), "filterName", str(cat, "name")));
        if (groups.isEmpty()) return fail("No courses are listed yet.");
        JsonObject o = ok(null);
        o.add("Filters", Web.array(groups.values()));
        return o;
    }

    private JsonObject mapPins(Map<String, String> p) {
        double[] at = at(p);
        if (at == null) return fail("Your location is not known.");
        List<JsonObject> found = near(at, arg(p, "course_id"), PIN_RADIUS_KM);
        if (found.isEmpty()) return fail("No centre within " + (int) PIN_RADIUS_KM + " km of this place teaches the selected courses.");
        JsonObject o = ok(null);
        o.add("centres", Web.array(found.stream().map(c -> obj("name", str(c, "name"), "centerID", str(c, "centre_id"), "client_id", str(c, "client_id"), "lat", c.get("lat").getAsDouble(),
                "lng", c.get("lng").getAsDouble(), "address", str(c, "address"), "mapPin", str(c, "map_pin"))).toList()));
        return o;
    }

    private JsonObject profile(Map<String, String> p) {
        JsonObject c = centre(p);
        if (c == null) return fail("There is no such centre.");
        JsonObject info = Web.copy(c, "name", "type", "address", "mobileno", "rating", "week_days", "opening_time", "closing_time", "lat", "lng");
        JsonArray images = new JsonArray();
        c.getAsJsonArray("images").forEach(e -> images.add(url(e.getAsString())));
        info.add("Images", images);
        info.addProperty("mapPin", str(c, "map_pin"));
        for (String k : List.of("courses", "facilities", "reviews", "testimonials")) info.addProperty(k, c.getAsJsonArray(k).size());
        JsonObject o = ok(null);
        o.add("centres", info);
        return o;
    }

    private JsonObject reviews(Map<String, String> p) {
        JsonObject c = centre(p);
        if (c == null) return fail("There is no such centre.");
        if (c.getAsJsonArray("reviews").isEmpty()) return fail("No reviews yet.");
        JsonObject o = ok(null);
        o.add("review", Web.array(Web.page(c.getAsJsonArray("reviews").asList(), p, o, "current_page", "total_pages")));
        return o;
    }

    private JsonObject facilities(Map<String, String> p) {
        JsonObject c = centre(p);
        if (c == null) return fail("There is no such centre.");
        JsonArray list = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("facilities")) {
            JsonObject f = Web.copy(e.getAsJsonObject(), "id", "name", "available");
            f.addProperty("image", url("/static/facilities/" + str(f, "id") + ".png"));
            list.add(f);
        }
        if (list.isEmpty()) return fail("No facilities are listed for this centre.");
        JsonObject o = ok(null);
        o.add("facilities", list);
        return o;
    }

    /** The centre's testimonials of the given type (all when none is sent). */
    private JsonObject testimonials(Map<String, String> p) {
        JsonObject c = centre(p);
        if (c == null) return fail("There is no such centre.");
        String type = arg(p, "type");
        List<JsonElement> found = c.getAsJsonArray("testimonials").asList().stream().filter(t -> type.isEmpty() || type.equalsIgnoreCase(str(t.getAsJsonObject(), "type"))).toList();
        if (found.isEmpty()) return fail("No testimonials yet.");
        JsonObject o = ok(null);
        o.add("testimonial", Web.array(Web.page(found, p, o, "current_page", "total_page").stream().map(t -> Web.copy(t.getAsJsonObject(), "name", "image", "message")).toList()));
        return o;
    }

    /** courses: [{coursesName: N, N: [{name, fees}]}] (the fee rows sit under the course's own name). */
    private JsonObject courses(Map<String, String> p) {
        JsonObject c = centre(p);
        if (c == null) return fail("There is no such centre.");
        JsonArray list = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("courses")) {
            String name = str(e.getAsJsonObject(), "name");
            list.add(obj("coursesName", name, name, e.getAsJsonObject().get("fees")));
        }
        if (list.isEmpty()) return fail("No courses are listed for this centre.");
        JsonObject o = ok(null);
        o.add("courses", list);
        return o;
    }

    private JsonObject enquiry(Map<String, String> p) {
        JsonObject c = centre(p);
        String name = arg(p, "name"), phone = arg(p, "phone");
        if (c == null) return fail("There is no such centre.");
        if (name.isEmpty()) return fail("Please enter your name.");
        if (!phone.matches("\\+?[0-9]{10,13}")) return fail("Please enter a valid mobile number.");
        if (!arg(p, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Please enter a valid e-mail address.");
        db.rows("centre_enquiries").add(obj("centre_id", str(c, "centre_id"), "name", name, "phone", phone, "email", arg(p, "email"), "comment", arg(p, "comment"), "date", Web.now()));
        return ok("Thank you, " + name + ". " + str(c, "name") + " will call you on " + phone + " soon.");
    }

    private JsonObject centre(Map<String, String> p) {
        return db.find("centres", "centre_id", arg(p, "centre_id"));
    }

    /** Centres within maxKm that teach one of the course ids (any course when none), nearest first. */
    private List<JsonObject> near(double[] at, String courseIds, double maxKm) {
        List<String> wanted = Web.ids(courseIds);
        return db.rows("centres").stream()
                .filter(c -> km(at, c) <= maxKm && (wanted.isEmpty() || c.getAsJsonArray("categories").asList().stream().anyMatch(e -> wanted.contains(e.getAsString()))))
                .sorted(Comparator.comparingDouble(c -> km(at, c))).toList();
    }

    /** {lat, lng} of the request, or null when they are not numbers. */
    private static double[] at(Map<String, String> p) {
        try {
            return new double[]{Double.parseDouble(arg(p, "lat")), Double.parseDouble(arg(p, "lng"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle (haversine) distance in km. */
    private static double km(double[] at, JsonObject c) {
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(c.get("lat").getAsDouble()), dLng = Math.toRadians(c.get("lng").getAsDouble() - at[1]);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    private String url(String path) {
        return server.baseUrl() + path;
    }
}
