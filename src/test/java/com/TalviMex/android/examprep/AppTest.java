package com.TalviMex.android.examprep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.TalviMex.android.examprep.util.CommonUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Base of the app's tests: the stand-in server runs in-process and the app points at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    protected Context app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppDriver.pointAt(server);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        CommonUtilities.dialog = null; // a shared static: no dialog of one test outlives it
        AppDriver.controllers.clear();
        // TestRating keeps the attempts it asked to rate in a static list; each test's stand-in numbers its attempts anew
        java.lang.reflect.Field asked = com.TalviMex.android.examprep.analytics.TestRating.class.getDeclaredField("trackRating");
        asked.setAccessible(true);
        ((java.util.List<?>) asked.get(null)).clear();
    }

    /** Types the user and password on the login screen and taps Log in; returns that screen. */
    protected LoginSignup submitLogin(String user, String password) {
        LoginSignup screen = AppDriver.launch(LoginSignup.class, new Intent());
        View page = screen.login_signup_pager.getChildAt(0);
        AppDriver.type(page, R.id.username, user);
        AppDriver.type(page, R.id.password, password);
        page.findViewById(R.id.sign_up).performClick();
        return screen;
    }

    /** Taps the drawer item with this label. */
    protected void tapDrawerItem(Dashboard home, String label) {
        ListView items = home.findViewById(R.id.nav_list);
        for (int i = 0; i < items.getCount(); i++)
            if (label.equals(items.getItemAtPosition(i)))
                items.performItemClick(null, i, i);
    }

    /** Taps the drawer item with this label; returns the screen it opens. */
    protected Activity drawerItem(Dashboard home, String label) {
        tapDrawerItem(home, label);
        return AppDriver.next(home);
    }

    /** Taps Open on the Dashboard's first category; returns its hub. */
    protected Activity openFirstCategory(Dashboard home) {
        home.findViewById(R.id.cat1_open).performClick();
        return AppDriver.next(home);
    }

    /** Logs in as a user with categories and a verified phone: the Dashboard opens. */
    protected Dashboard logIn(String user, String password) {
        return (Dashboard) AppDriver.next(submitLogin(user, password));
    }
}
