package com.TalviMex.android.examprep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.fragments.Login;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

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
        // Calls still running would post their answers after this test; the next test's start runs
        // them before its app exists. So the app's own AsyncTasks end here, against the server.
        java.util.concurrent.ThreadPoolExecutor calls = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        AppDriver.idleUntil(() -> calls.getActiveCount() == 0 && calls.getQueue().isEmpty()
                && org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
        server.stop();
        CommonUtilities.dialog = null; // a shared static: no dialog of one test outlives it
        AppDriver.controllers.clear();
        // TestRating keeps the attempts it asked to rate in a static list; each test's stand-in numbers its attempts anew
        java.lang.reflect.Field asked = com.TalviMex.android.examprep.analytics.TestRating.class.getDeclaredField("trackRating");
        asked.setAccessible(true);
        ((java.util.List<?>) asked.get(null)).clear();
        // The snackbar queue is a static too: a snackbar left current by this test would hold the next test's snackbars back
        java.lang.reflect.Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Posts these form fields to the stand-in as another client would; returns its answer. */
    protected org.json.JSONObject post(String path, String... kv) throws Exception {
        okhttp3.FormBody.Builder form = new okhttp3.FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(server.baseUrl() + path).post(form.build()).build()).execute()) {
            return new org.json.JSONObject(r.body().string());
        }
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

    /** Opens the drawer; returns the labels of its list (rows past a short screen's end included). */
    protected java.util.List<String> drawer(Dashboard home) {
        Dashboard.drawer.openDrawer(GravityCompat.START, false);
        AppDriver.idleFor(300);
        ListView items = home.findViewById(R.id.nav_list);
        java.util.List<String> labels = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++)
            labels.add((String) items.getItemAtPosition(i));
        return labels;
    }

    /** Signs in on the login screen with the Google account of this e-mail, as Google's sign-in result hands it to the page; returns that screen. */
    protected LoginSignup googleSignIn(String email) throws Exception {
        LoginSignup screen = AppDriver.launch(LoginSignup.class, new Intent());
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-" + email + "\",\"email\":\"" + email + "\",\"displayName\":\"" + email + "\","
                + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"g-" + email + "\",\"grantedScopes\":[]}");
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        Login page = (Login) screen.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof Login).findFirst().get();
        page.onActivityResult(0, Activity.RESULT_OK, result);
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

    /** Taps the entry with this label among the Dashboard's or a category hub's areas; returns the screen it opens. */
    protected Activity area(Activity screen, String label) {
        ViewGroup areas = screen.findViewById(R.id.areas);
        for (int i = 0; i < areas.getChildCount(); i++)
            if (AppDriver.texts(areas.getChildAt(i)).contains(label)) areas.getChildAt(i).performClick();
        return AppDriver.next(screen);
    }

    protected Activity area(Activity screen, int label) {
        return area(screen, screen.getString(label));
    }

    /** Taps a category's Change on the Dashboard, picks this category and submits; returns the Dashboard that opens. */
    protected Dashboard changeCategory(Dashboard home, int change, String category) {
        home.findViewById(change).performClick();
        return chooseCategory(AppDriver.next(home), category);
    }

    /** Picks this category on an open category chooser and submits; returns the Dashboard that opens. */
    protected Dashboard chooseCategory(Activity choose, String category) {
        RecyclerView list = choose.findViewById(R.id.common_recycler);
        AppDriver.idleUntil(() -> list.getChildCount() > 0);
        AppDriver.pick(list, category);
        choose.findViewById(R.id.submit).performClick();
        return (Dashboard) AppDriver.next(choose);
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
