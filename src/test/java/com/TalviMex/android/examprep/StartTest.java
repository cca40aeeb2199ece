/*
 * Covers the start of the app. On a first run, SplashScreen stores the server domain and country
 * in the prefs and opens the Sliders onboarding, whose skip button leads to LoginSignup. On a
 * later start without a saved user, the splash goes straight to LoginSignup. Sliders also fetches
 * the partner login-screen settings for the id held in the prefs. With no active network, the
 * splash shows a snackbar with Retry and starts nothing.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.TalviMex.android.examprep.classes.Sliders;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;

/** The start: splash, common_url, first-run onboarding, the login/sign-up screen. */
public class StartTest extends AppTest {

    @Test
    public void firstRunStoresDomainsAndOpensOnboardingThenLogin() {
        Activity splash = launch(SplashScreen.class, new Intent());
        Activity sliders = next(splash);
        assertTrue(sliders instanceof Sliders);
        // domain1 must equal the test server's base URL for later calls to reach it.
        assertEquals(server.baseUrl(), SharedPrefManager.getPrefVal(app, "domain1"));
        assertEquals("IN", SharedPrefManager.getPrefVal(app, "country"));

        sliders.findViewById(R.id.skip).performClick();
        Activity login = next(sliders);
        assertTrue(login instanceof LoginSignup);
        assertTrue(texts(login).contains(app.getString(R.string.login)));
        ((LoginSignup) login).login_signup_pager.setCurrentItem(1);
        idleFor(200);
        // already_member is looked up after switching the pager to page 1, the sign-up page.
        assertNotNull(login.findViewById(R.id.already_member));
    }

    @Test
    public void laterStartWithoutSavedUserGoesToLogin() {
        // A true login_first_tym marks onboarding as done, so the splash skips Sliders.
        SharedPrefManager.setBooleanPrefVal(app, "login_first_tym", true);
        Activity splash = launch(SplashScreen.class, new Intent());
        assertTrue(next(splash) instanceof LoginSignup);
    }

    @Test
    public void onboardingAppliesThePartnerLoginScreenSettings() {
        // The id in the prefs selects the partner whose settings the server returns.
        SharedPrefManager.setPrefVal(app, "id", "PARTNER7");
        launch(Sliders.class, new Intent());
        // The settings arrive asynchronously; a non-empty client name shows the reply has been
        // applied.
        idleUntil(() -> !SharedPrefManager.getPrefVal(app, Constants.CLIENT_NAME_NEW).isEmpty());
        assertEquals("1", SharedPrefManager.getPrefVal(app, Constants.SIGNUP_SHOW));
        assertEquals("7", SharedPrefManager.getPrefVal(app, Constants.CLIENT_ID_NEW));
    }

    @Test
    public void withoutConnectionSplashOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the splash treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch(SplashScreen.class, new Intent());
        View action = splash.findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull(action);
        assertEquals("Retry", ((TextView) action).getText().toString());
        // No activity is started while offline.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
