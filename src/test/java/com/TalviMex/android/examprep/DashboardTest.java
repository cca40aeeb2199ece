/*
 * Logs in for real and checks the home screen with its drawer, the notices shown after login,
 * logout, changing a category, changing the password and the contact form. Server-side effects are
 * read back through server.stored, and stored preferences through SharedPrefManager.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.TalviMex.android.examprep.classes.ChangePassword;
import com.TalviMex.android.examprep.classes.ContactUs;
import com.TalviMex.android.examprep.classes.ExamLevels;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The home screen, its drawer and the small account pages, from a real login. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardTest extends AppTest {


    @Test
    public void homeShowsTheUsersCategoriesAndTheDrawer() throws Exception {
        // The category tiles appear on the home screen. Opening the first one stores its id 12 as
        // main_cat_id, and the hub's first tile leads to ExamLevels.
        Dashboard home = logIn("asha", "asha123");
        assertTrue(texts(home).containsAll(java.util.List.of("Engineering Entrance", "Bank Officer")));
        Activity hub = openFirstCategory(home);
        assertTrue(hub instanceof InternalDashboard);
        assertEquals("12", SharedPrefManager.getPrefVal(app, "main_cat_id"));
        ((android.view.ViewGroup) hub.findViewById(R.id.areas)).getChildAt(0).performClick();
        assertTrue(next(hub) instanceof ExamLevels);

        java.util.List<String> items = drawer(home);
        assertTrue(items.toString(), items.containsAll(java.util.List.of("My Products", "Plans & Pricing", "Friends", "Feedback", "Logout")));
        // The drawer must include the listed account items and must not include "Run Check".
        assertFalse(items.contains("Run Check"));
        screenshot(home, "target/screens/dashboard-drawer.png");
    }

    @Test
    public void maintenanceAndPromotionNoticesOfTheSeedDataShowAfterLogin() throws Exception {
        // Each account gets its own notice: a maintenance notice for one login and a promotion for
        // another.
        logIn("ravi.work", "raviwork1");
        idleUntil(() -> dialog() != null && texts(dialog()).containsAll(java.util.List.of("Scheduled maintenance",
                "Tests cannot be submitted on Sunday between 02:00 and 04:00 while the servers are upgraded.")));
        Dashboard home = logIn("tester", "tester123");
        idleUntil(() -> dialog() != null && texts(dialog()).contains("Scholarship test: half price on all packs"));
        // The promotion's positive button opens WebLink with the offer's address as the "link"
        // extra.
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        Activity offer = next(home);
        assertTrue(offer instanceof com.TalviMex.android.examprep.classes.WebLink);
        assertEquals("https://www.example.com/scholarship", offer.getIntent().getStringExtra("link"));
        // a Google sign-in brings the same promotion
        next(googleSignIn("tester@example.com"));
        idleUntil(() -> dialog() != null && texts(dialog()).contains("Scholarship test: half price on all packs"));
    }

    @Test
    public void logOutForgetsTheUserAndReturnsToLogin() {
        Dashboard home = logIn("asha", "asha123");
        // Logout returns to LoginSignup. It resets the stored user id and email to empty strings
        // and leaves no rows in the user_detail table.
        Activity login = drawerItem(home, "Logout");
        assertTrue(login instanceof LoginSignup);
        assertEquals("", SharedPrefManager.getPrefVal(app, "user_id"));
        assertEquals("", SharedPrefManager.getPrefVal(app, "email"));
        assertEquals(0, CommonUtilities.getDBObject(app).getFullCount("user_detail", null));
    }

    @Test
    public void changingACategoryShowsTheNewOneOnTheDashboard() {
        Dashboard home = logIn("asha", "asha123");
        // Changing the second category shows its name on the dashboard and stores its id 61 under
        // cat2_id.
        assertTrue(texts(changeCategory(home, R.id.cat2_change, "Railway Recruitment")).contains("Railway Recruitment"));
        assertEquals("61", SharedPrefManager.getPrefVal(app, "cat2_id"));
    }

    @Test
    public void changePasswordNeedsTheCurrentOne() {
        Dashboard home = logIn("asha", "asha123");
        Activity settings = drawerItem(home, "Settings");
        assertTrue(settings instanceof ChangePassword);
        View root = settings.getWindow().getDecorView();
        // A wrong current password with matching new ones gives the pwd_not_match snackbar, and
        // nothing is sent as a change.
        type(root, R.id.current_pwd, "wrongpass");
        type(root, R.id.new_pwd, "newpass99");
        type(root, R.id.cnfrm_pwd, "newpass99");
        settings.findViewById(R.id.submit).performClick();
        idleUntil(() -> app.getString(R.string.pwd_not_match).equals(snackText(settings)));

        type(root, R.id.current_pwd, "asha123");
        type(root, R.id.new_pwd, "newpass99");
        type(root, R.id.cnfrm_pwd, "newpass99");
        settings.findViewById(R.id.submit).performClick();
        // With the right current password, the first stored user record's password becomes the new
        // one.
        idleUntil(() -> "newpass99".equals(server.stored("users").get(0).get("password").getAsString()));
    }

    @Test
    public void contactUsStoresTheRequestAndOffersWhatsApp() {
        Dashboard home = logIn("asha", "asha123");
        Activity contact = drawerItem(home, "Contact Us");
        assertTrue(contact instanceof ContactUs);
        // The form is sent without typing anything, so the stored contact number is what the
        // screen had already filled in.
        contact.findViewById(R.id.submit_btn).performClick();
        idleUntil(() -> server.stored("contactus").size() == 1);
        assertEquals("9876500001", server.stored("contactus").get(0).get("contact_number").getAsString());
        contact.findViewById(R.id.whatsapp_fab).performClick();
        Intent whatsapp = shadowOf(contact).getNextStartedActivity();
        // The floating button starts an intent aimed at the com.whatsapp package.
        assertEquals("com.whatsapp", whatsapp.getPackage());
    }
}
