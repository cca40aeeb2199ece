package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.TalviMex.android.examprep.classes.SelectMainCat;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Log in, auto-login, sign up, phone verification, forgot password, social logins, first categories. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    StandInServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity logIn(String user, String password) {
        LoginSignup screen = launch(LoginSignup.class, new Intent());
        View page = screen.login_signup_pager.getChildAt(0);
        type(page, R.id.username, user);
        type(page, R.id.password, password);
        page.findViewById(R.id.sign_up).performClick();
        return screen;
    }

    @Test
    public void logInOpensDashboardAndStoresTheUser() {
        Activity dashboard = next(logIn("asha@example.com", "asha123"));
        assertTrue(dashboard instanceof Dashboard);
        assertEquals("101", SharedPrefManager.getPrefVal(app, "user_id"));
        assertEquals("12", SharedPrefManager.getPrefVal(app, "cat1_id"));
        assertEquals(1, CommonUtilities.getDBObject(app).getFullCount("user_detail", null));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowMessages() {
        Activity screen = logIn("asha", "wrong");
        idleUntil(() -> snackText(screen) != null && snackText(screen).contains("Invalid username/password"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        Activity empty = logIn("asha", "");
        idleUntil(() -> "Please enter password".equals(snackText(empty)));
    }

    @Test
    public void loginRoutesByTheAccountsState() {
        assertTrue(next(logIn("vikram", "vikram123")) instanceof SelectMainCat);
        assertTrue(next(logIn("neha", "neha1234")) instanceof SignUp3);
    }

    @Test
    public void autoLoginAtStartOpensDashboard() {
        SharedPrefManager.setBooleanPrefVal(app, "login_first_tym", true);
        SharedPrefManager.setPrefVal(app, "mobile_verification", "1");
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        SharedPrefManager.setPrefVal(app, "user_name", "asha@example.com");
        SharedPrefManager.setPrefVal(app, "password", "asha123");
        Activity next = next(launch(SplashScreen.class, new Intent()));
        assertTrue(next instanceof Dashboard);
        assertEquals(0, next.getIntent().getIntExtra("maintenance", -1));
        assertEquals("Engineering Entrance", SharedPrefManager.getPrefVal(app, "cat1_name"));
    }
}
