// Stand-in backend for tests and tries (not the real server): start-up, login, sign-up, codes and passwords.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.StandInServer.arg;
import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.Store.num;
import static standin.Store.str;

/** Sign-up, login, OTP and password endpoints. Users are rows of the "users" table. */
final class Accounts {
    static final String EP = "/app/exam_prep_app_upgraded/exam_prep.php/";
    private static final String FP = "/app/common_services/module_forgot_password.php/";
    private static final String INVALID = "Invalid username/password";

    private final Store db;

    private Accounts(Store db) {
        this.db = db;
    }

    static void register(StandInServer server) {
        Accounts a = new Accounts(server.store());
        server.route("/app/common_services/module_common_services.php/common_url", p -> domains(server.baseUrl()));
        server.route(EP + "chkLoginScreen", a::chkLoginScreen);
        server.route(EP + "login", a::login);
        server.route(EP + "social_login", a::socialLogin);
        server.route(EP + "signup", a::signup);
        server.route(EP + "send_code", a::sendCode);
        server.route(EP + "verify_resend_code", a::verifyCode);
        server.route(EP + "mobile_verify_fcm", a::verifyFcm);
        server.route(EP + "forgot_password", a::forgotPasswordOld);
        server.route(EP + "change_pass", a::changePass);
        server.route(FP + "forgot_password", a::forgotPassword);
        server.route(FP + "send_code", a::resetSendCode);
        server.route(FP + "verify_resend_code", a::resetVerify);
        server.route(FP + "mobile_verify_fcm", a::resetVerifyFcm);
        server.route(FP + "change_password", a::resetChangePassword);
    }

    private static JsonObject domains(String base) {
        JsonObject o = ok(null);
        o.addProperty("country", "IN");
        for (int i = 1; i <= 4; i++) o.addProperty("domain" + i, base);
        return o;
    }

    /** Branding flags of the partner whose referral code the app holds (table "clients"). */
    private JsonObject chkLoginScreen(Map<String, String> p) {
        JsonObject client = db.find("clients", "code", arg(p, "reffer_code"));
        if (client == null || arg(p, "reffer_code").isEmpty()) return fail("No partner uses this referral code.");
        JsonObject o = ok(null);
        for (String k : List.of("disable_social_login", "disable_signup", "client_name", "client_id", "type", "logo")) o.add(k, client.get(k));
        return o;
    }

    private JsonObject login(Map<String, String> p) {
        String name = arg(p, "user_name");
        for (JsonObject u : db.rows("users")) {
            boolean named = !name.isEmpty() && (name.equalsIgnoreCase(str(u, "username")) || name.equalsIgnoreCase(str(u, "email")) || name.equals(str(u, "mobile")));
            if (named && str(u, "password").equals(arg(p, "password"))) {
                u.addProperty("reg_id", arg(p, "regId"));
                return profile(u);
            }
        }
        return fail(INVALID);
    }

    /** Finds the user by social id or e-mail, or creates one with a generated password and the referral code it came with. */
    private JsonObject socialLogin(Map<String, String> p) {
        String type = arg(p, "social_type"), id = arg(p, "social_id"), email = arg(p, "email");
        if (type.isEmpty() || id.isEmpty()) return fail("The social account could not be read.");
        JsonObject u = null;
        for (JsonObject row : db.rows("users"))
            if (u == null && (type.equals(str(row, "social_type")) && id.equals(str(row, "social_id")) || !email.isEmpty() && email.equalsIgnoreCase(str(row, "email")))) u = row;
        if (u == null) {
            u = newUser(arg(p, "name"), email, "", "", UUID.randomUUID().toString().substring(0, 8));
            u.addProperty("refer_id", arg(p, "refer_id"));
        }
        u.addProperty("social_type", type);
        u.addProperty("social_id", id);
        u.addProperty("reg_id", arg(p, "regId"));
        JsonObject o = profile(u);
        o.addProperty("password", str(u, "password"));
        return o;
    }

    private JsonObject signup(Map<String, String> p) {
        String name = arg(p, "name"), email = arg(p, "email"), mobile = arg(p, "mobile"), password = arg(p, "password");
        if (name.isEmpty() || email.isEmpty() || mobile.isEmpty() || password.isEmpty()) return fail("Please fill in your name, email, mobile number and password.");
        if (!accounts(email).isEmpty()) return fail("This email is already registered. Please log in.");
        if (!accounts(mobile).isEmpty()) return fail("This mobile number is already registered. Please log in.");
        JsonObject u = newUser(name, email, arg(p, "isd_code"), mobile, password);
        u.addProperty("reg_id", arg(p, "regId"));
        u.addProperty("refer_id", arg(p, "refer_id"));
        db.sendCode(mobile);
        JsonObject o = ok("Your account is created. Enter the code sent to " + mobile + ".");
        o.addProperty("user_id", Integer.parseInt(str(u, "user_id")));
        o.addProperty("run_check", num(u, "run_check"));
        return o;
    }

    /** Sends a code to the number the signed-up user wants to verify. */
    private JsonObject sendCode(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        String phone = arg(p, "phone");
        if (u == null) return fail("Unknown user.");
        if (phone.isEmpty()) return fail("Please enter your mobile number.");
        if (accounts(phone).stream().anyMatch(other -> other != u)) return fail("This mobile number is already registered with another account.");
        db.sendCode(phone);
        return ok("A code has been sent to " + arg(p, "isd_code") + phone + ".");
    }

    private JsonObject verifyCode(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        if (u == null) return fail("Unknown user.");
        if (!db.codeMatches(arg(p, "phone"), arg(p, "code"))) return fail("The code is not correct. Please check it and try again.");
        return verified(u, arg(p, "phone"), arg(p, "isd_code"));
    }

    /** Non-+91 numbers are verified on the device; the server takes the device's uid as proof. */
    private JsonObject verifyFcm(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        String mobile = arg(p, "mobile");
        if (u == null) return fail("Unknown user.");
        if (arg(p, "uid").isEmpty() || mobile.isEmpty()) return fail("The mobile number could not be verified.");
        if (accounts(mobile).stream().anyMatch(other -> other != u)) return fail("This mobile number is already registered with another account.");
        return verified(u, mobile, arg(p, "isd_code"));
    }

    private static JsonObject verified(JsonObject u, String mobile, String isd) {
        u.addProperty("mobile", mobile);
        u.addProperty("isd_code", isd);
        u.addProperty("mobile_verification", 1);
        return ok("Your mobile number is verified.");
    }

    /** Old flow: sends a reset code and answers only a message. */
    private JsonObject forgotPasswordOld(Map<String, String> p) {
        String value = arg(p, "username");
        if (accounts(value).isEmpty()) return fail("No account is registered with " + value + ".");
        db.sendCode(value);
        return ok("A code to reset your password has been sent to " + value + ".");
    }

    /** New flow, step 1: the app opens the code screen with user_id (read as an int). */
    private JsonObject forgotPassword(Map<String, String> p) {
        String value = arg(p, "username"), isd = arg(p, "isd_code");
        List<JsonObject> found = accounts(value);
        if (found.isEmpty()) return fail("No account is registered with " + value + ".");
        if (isd.isEmpty() || isd.equals("+91")) db.sendCode(value); // other numbers get their code from the device
        JsonObject o = ok("A verification code has been sent to " + value + ".");
        o.addProperty("user_id", Integer.parseInt(str(found.get(0), "user_id")));
        return o;
    }

    private JsonObject resetSendCode(Map<String, String> p) {
        String value = arg(p, "phone");
        if (accounts(value).isEmpty()) return fail("No account is registered with " + value + ".");
        db.sendCode(value);
        return ok("A new code has been sent to " + value + ".");
    }

    private JsonObject resetVerify(Map<String, String> p) {
        String value = arg(p, "username").isEmpty() ? arg(p, "phone") : arg(p, "username");
        if (!db.codeMatches(value, arg(p, "code"))) return fail("The code is not correct. Please check it and try again.");
        return linkedAccounts(value);
    }

    private JsonObject resetVerifyFcm(Map<String, String> p) {
        if (arg(p, "uid").isEmpty()) return fail("The mobile number could not be verified.");
        return linkedAccounts(arg(p, "mobile").isEmpty() ? arg(p, "username") : arg(p, "mobile"));
    }

    /** The accounts of a verified e-mail or mobile; each may now set a new password. */
    private JsonObject linkedAccounts(String value) {
        List<JsonObject> found = accounts(value);
        if (found.isEmpty()) return fail("No account is registered with " + value + ".");
        JsonArray logos = new JsonArray(), details = new JsonArray();
        for (JsonObject u : found) {
            String id = str(u, "user_id");
            db.resetAllowed.add(id);
            JsonObject logo = new JsonObject(), d = new JsonObject();
            logo.addProperty("image", str(u, "logo"));
            logos.add(logo);
            d.addProperty("username", str(u, "username"));
            d.addProperty("name", str(u, "name"));
            d.addProperty("logo", str(u, "logo"));
            d.addProperty("beta_id", id);
            d.addProperty("paid", db.rows("orders").stream().anyMatch(o -> id.equals(str(o, "user_id")) && "paid".equals(str(o, "status"))) ? 1 : 0);
            details.add(d);
        }
        JsonObject o = ok("Code verified.");
        o.add("logos", logos);
        o.add("details", details);
        return o;
    }

    private JsonObject resetChangePassword(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "beta_id"));
        String password = arg(p, "password");
        if (u == null || !db.resetAllowed.contains(str(u, "user_id"))) return fail("Please verify the code sent to you first.");
        if (password.length() < 6) return fail("The password must have at least 6 characters.");
        db.resetAllowed.remove(str(u, "user_id"));
        u.addProperty("password", password);
        return ok("Your password has been changed. Please log in with the new password.");
    }

    private JsonObject changePass(Map<String, String> p) {
        JsonObject u = db.user(arg(p, "user_id"));
        String password = arg(p, "c_pass");
        if (u == null) return fail("Unknown user.");
        if (!str(u, "password").equals(arg(p, "o_pass"))) return fail("Your current password is not correct.");
        if (password.length() < 6) return fail("The new password must have at least 6 characters.");
        u.addProperty("password", password);
        return ok("Your password has been changed.");
    }

    /** Users whose username or e-mail (any case) or mobile is this value. */
    private List<JsonObject> accounts(String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject u : db.rows("users"))
            if (!value.isEmpty() && (value.equalsIgnoreCase(str(u, "username")) || value.equalsIgnoreCase(str(u, "email")) || value.equals(str(u, "mobile")))) found.add(u);
        return found;
    }

    private JsonObject newUser(String name, String email, String isd, String mobile, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", db.nextId("users", "user_id"));
        u.addProperty("username", email);
        u.addProperty("name", name);
        u.addProperty("email", email);
        u.addProperty("isd_code", isd);
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("mobile_verification", 0);
        u.add("categories", new JsonArray());
        db.rows("users").add(u);
        return u;
    }

    /** The login answer (also used by social_login). */
    private JsonObject profile(JsonObject u) {
        if (num(u, "module_type") == 2) return centreProfile(u);
        JsonObject o = ok(null);
        o.addProperty("module_type", "1");
        o.addProperty("user_id", str(u, "user_id"));
        o.addProperty("beta_id", str(u, "user_id"));
        o.addProperty("name", str(u, "name"));
        o.addProperty("email", str(u, "email"));
        o.addProperty("phone", str(u, "mobile"));
        o.addProperty("profile_pic", str(u, "profile_pic"));
        o.addProperty("jsoncount", 0);
        o.addProperty("update_category", "yes");
        Categories.referInfo(u, o);
        o.add("categories", Categories.entries(db, u));
        o.addProperty("mobile_verification", num(u, "mobile_verification"));
        o.addProperty("run_check", num(u, "run_check"));
        o.addProperty("currency_type", 1);
        JsonObject notice = db.find("notices", "user_id", str(u, "user_id")); // maintenance or promotion, from the seed data
        if (notice != null) for (String k : notice.keySet()) if (!k.equals("user_id")) o.add(k, notice.get(k));
        return o;
    }

    /** A centre student's login answer (module_type 2, read by Login2 and SplashScreen2): the centre's fields, no categories. */
    private JsonObject centreProfile(JsonObject u) {
        JsonObject o = ok(null), client = db.find("clients", "client_id", str(u, "client_id"));
        o.addProperty("module_type", "2");
        for (String k : List.of("user_id", "cms_id", "name", "profile_pic", "assign_course", "franchise_id", "client_id")) o.addProperty(k, str(u, k));
        o.addProperty("beta_id", str(u, "user_id"));
        o.addProperty("user_type", num(u, "user_type"));
        o.addProperty("course_assigned", str(u, "assign_course").isEmpty() ? 0 : 1);
        o.addProperty("center_name", str(client, "client_name"));
        o.addProperty("center_logo", str(client, "logo"));
        return o;
    }
}
