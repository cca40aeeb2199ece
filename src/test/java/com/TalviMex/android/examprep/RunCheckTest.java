/*
 * Exercises the run-check screens reached from the drawer of a run-check user, with native
 * graphics so screenshots can be taken. Going to RunCheck passes through SplashScreen2, which
 * sends the saved login again. When the password has changed on the server since then,
 * SplashScreen2 shows an error dialog and leads to LoginSignup2, whose first pager page takes a
 * new login. SelectMainCat2 is started for a result, so the tests launch it from the recorded
 * intent and hand its result back with receiveResult. The dummy environment switch is held in the
 * dummy_toggle boolean pref and shown in the drawer label.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.runcheck.LoginSignup2;
import com.TalviMex.android.examprep.runcheck.RunCheck;
import com.TalviMex.android.examprep.runcheck.SelectMainCat2;
import com.TalviMex.android.examprep.runcheck.SplashScreen2;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The run-check harness from the drawer of a run_check user, and its dummy environment switch. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunCheckTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // The storage read permission is granted before each test, so the screens run as if the
        // user had already allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Logs in on LoginSignup2's first pager page by filling both fields and tapping the sign_up
     * button, then returns the activity that was started next.
     */
    private Activity logIn(Activity loginScreen, String user, String password) {
        View page = ((LoginSignup2) loginScreen).login_signup_pager.getChildAt(0);
        type(page, R.id.username, user);
        type(page, R.id.password, password);
        page.findViewById(R.id.sign_up).performClick();
        return next(loginScreen);
    }

    @Test
    public void runCheckFromTheDrawerChecksTheCategoryCalls() throws Exception {
        Dashboard home = logIn("tester", "tester123");
        assertTrue(drawer(home).containsAll(List.of("Run Check", "Dummy Environment (OFF)")));
        tapDrawerItem(home, "Run Check");
        Activity splash = next(home);
        assertTrue(splash instanceof SplashScreen2);
        Activity check = next(splash); // the saved login is sent again
        assertTrue(check instanceof RunCheck);
        // The wait lasts until no line still ends with the checking… placeholder, meaning every
        // call has answered.
        idleUntil(() -> texts(check).stream().noneMatch(t -> t.endsWith("checking…")));
        // subList(1, 7) skips the first text, leaving the category, the chooser button and one
        // result line per checked call.
        assertEquals(List.of("Staff Selection Graduate Level", "Choose category", "Exam levels: OK",
                "Test history: You have not taken any test yet.", "Generated tests: You have not generated any test yet.",
                "Exam alerts: OK"), texts(check).subList(1, 7));
        screenshot(check, "target/screens/run-check.png");
    }

    /** The tester's run check after the password was changed from another device: Login2 opens, the prefs of his earlier check stay. */
    private Activity login2AfterAStalePassword() throws Exception {
        Dashboard home = logIn("tester", "tester123");
        tapDrawerItem(home, "Run Check");
        // This first check stores the login that the password change below makes stale.
        assertTrue(next(next(home)) instanceof RunCheck); // an earlier check: the saved login is sent again
        // The password of user 104 is changed directly on the server, as another device would do.
        post("/app/exam_prep_app_upgraded/exam_prep.php/change_pass", "user_id", "104", "o_pass", "tester123", "c_pass", "changed99");
        tapDrawerItem(home, "Run Check");
        Activity splash = next(home);
        // CommonUtilities.dialog is a static field, so the wait polls it until the dialog shows
        // the invalid-login message.
        idleUntil(() -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing()
                && texts(CommonUtilities.dialog.getWindow().getDecorView()).contains("Invalid username/password"));
        // Confirming the dialog is what moves the splash on to LoginSignup2.
        CommonUtilities.dialog.findViewById(R.id.dialog_pos_btn).performClick();
        Activity login = next(splash);
        assertTrue(login instanceof LoginSignup2);
        return login;
    }

    @Test
    public void aStalePasswordLeadsThroughLogin2AndTheCheckTakesAPickedCategory() throws Exception {
        Activity check = logIn(login2AfterAStalePassword(), "tester", "changed99");
        assertTrue(check instanceof RunCheck);

        check.findViewById(R.id.choose_category).performClick();
        // Robolectric only records the start for a result, so the chooser is launched by hand from
        // the recorded intent.
        ShadowActivity.IntentForResult pick = shadowOf(check).getNextStartedActivityForResult();
        SelectMainCat2 chooser = launch(SelectMainCat2.class, pick.intent);
        RecyclerView list = chooser.findViewById(R.id.common_recycler);
        idleUntil(() -> list.getChildCount() > 0);
        // the user's own category comes marked; one category at most
        pick(list, "Staff Selection Graduate Level");
        // The first pick clears the marked category, leaving this one as the single choice,
        // returned as id 12.
        pick(list, "Engineering Entrance");
        chooser.findViewById(R.id.submit).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals("12", shadowOf(chooser).getResultIntent().getStringExtra("main_cat_id"));
        // receiveResult delivers the chooser's result to RunCheck, which then shows the checks for
        // Engineering Entrance.
        shadowOf(check).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idleUntil(() -> texts(check).contains("Exam levels: OK") && texts(check).contains("Engineering Entrance"));
    }

    @Test
    public void theCheckTakesTheFirstOfTwoSavedCategories() throws Exception {
        // Another account with two saved categories logs in on the Login2 page.
        Activity check = logIn(login2AfterAStalePassword(), "asha", "asha123");
        check.findViewById(R.id.choose_category).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(check).getNextStartedActivityForResult();
        SelectMainCat2 chooser = launch(SelectMainCat2.class, pick.intent);
        RecyclerView list = chooser.findViewById(R.id.common_recycler);
        idleUntil(() -> list.getChildCount() > 0);
        // btn_cats shows how many categories are marked.
        assertEquals("2", ((TextView) chooser.findViewById(R.id.btn_cats)).getText().toString()); // 12 and 40 come marked
        chooser.findViewById(R.id.submit).performClick();
        // With two marked, submitting returns the first, 12.
        assertEquals("12", shadowOf(chooser).getResultIntent().getStringExtra("main_cat_id"));
    }

    @Test
    public void aCentreStudentLogsInThroughLogin2AfterAnotherAccount() throws Exception {
        Activity check = logIn(login2AfterAStalePassword(), "sunita", "sunita123");
        assertTrue(check instanceof RunCheck);
        // The login reply replaces the earlier account's prefs with the centre fields and the new
        // user id.
        assertEquals("Sunrise Coaching Centre", SharedPrefManager.getPrefVal(app, "center_name"));
        assertEquals("5107", SharedPrefManager.getPrefVal(app, "cms_id"));
        assertEquals("107", SharedPrefManager.getPrefVal(app, "user_id"));
        assertEquals(0, SharedPrefManager.getIntPrefVal(app, "user_type"));
        // no category of her own (the tester's is not taken): the check asks for one first
        assertTrue(texts(check).contains("No category chosen"));
        assertFalse(texts(check).contains("Staff Selection Graduate Level"));
        // her chooser ticks nothing of the tester's and takes a category of her own
        Activity chooser = next(check);
        assertTrue(chooser instanceof SelectMainCat2);
        RecyclerView list = chooser.findViewById(R.id.common_recycler);
        idleUntil(() -> list.getChildCount() > 0);
        // The earlier account's category must not come ticked for this user.
        assertFalse(((CheckedTextView) row(list, "Staff Selection Graduate Level").findViewById(R.id.cat_selected)).isChecked());
        assertEquals("0", ((TextView) chooser.findViewById(R.id.btn_cats)).getText().toString());
        pick(list, "Bank Clerk");
        chooser.findViewById(R.id.submit).performClick();
        // Bank Clerk is returned as id 41.
        assertEquals("41", shadowOf(chooser).getResultIntent().getStringExtra("main_cat_id"));
    }

    @Test
    public void theDummyEnvironmentSwitchFlipsAndIsKept() {
        Dashboard home = logIn("tester", "tester123");
        assertTrue(drawer(home).contains("Dummy Environment (OFF)"));
        // Tapping the label flips the switch; the drawer is read again to see its new label.
        tapDrawerItem(home, "Dummy Environment (OFF)");
        assertTrue(SharedPrefManager.getBooleanPrefVal(app, "dummy_toggle"));
        assertTrue(drawer(home).contains("Dummy Environment (ON)"));
        // a new drawer reads the switch from the prefs
        Dashboard again = launch(Dashboard.class, new Intent());
        assertTrue(drawer(again).contains("Dummy Environment (ON)"));
        tapDrawerItem(again, "Dummy Environment (ON)");
        assertFalse(SharedPrefManager.getBooleanPrefVal(app, "dummy_toggle"));
        assertTrue(drawer(again).containsAll(List.of("Run Check", "Dummy Environment (OFF)")));
    }
}
