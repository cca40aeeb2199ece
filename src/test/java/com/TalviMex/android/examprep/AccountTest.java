/*
 * Robolectric tests that drive the app's account flows screen by screen: login and auto-login at
 * start, sign-up with phone verification, referral links, forgot password, social sign-ins and the
 * first choice of categories. Each test starts an activity, acts on its views through the
 * AppDriver helpers and takes the screen that follows with next(), waiting with idleUntil wherever
 * a server answer must arrive first. Results are checked in three places: strings read back with
 * SharedPrefManager, rows in the local database, and the records and sent codes the test server
 * keeps. The helpers signUp and loginFromReferralLink build the starting screens that several
 * tests share.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.classes.SelectMainCat;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.newotp.ChangePasswordOTP;
import com.TalviMex.android.examprep.newotp.LinkingAccountScreen;
import com.TalviMex.android.examprep.newotp.New_OTP_Screen;
import com.TalviMex.android.examprep.util.CommonMobileEmailDialog;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Log in, auto-login, sign up, phone verification, forgot password, social logins, first categories. */
public class AccountTest extends AppTest {

    @Test
    public void logInOpensDashboardAndStoresTheUser() {
        // next() returns the activity the login started. The user id and first category id are
        // read back as preference strings, so a missing key would read as "" and fail. One row
        // must reach user_detail.
        Activity dashboard = next(submitLogin("asha@example.com", "asha123"));
        assertTrue(dashboard instanceof Dashboard);
        assertEquals("101", SharedPrefManager.getPrefVal(app, "user_id"));
        assertEquals("12", SharedPrefManager.getPrefVal(app, "cat1_id"));
        assertEquals(1, CommonUtilities.getDBObject(app).getFullCount("user_detail", null));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowMessages() {
        Activity screen = submitLogin("asha", "wrong");
        // The wrong-password message is matched with contains, while the empty-password message
        // after snackGone is compared as the whole text.
        idleUntil(() -> snackText(screen) != null && snackText(screen).contains("Invalid username/password"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        snackGone(screen);

        Activity empty = submitLogin("asha", "");
        idleUntil(() -> "Please enter password".equals(snackText(empty)));
    }

    @Test
    public void loginRoutesByTheAccountsState() {
        // Both logins succeed, yet vikram's goes on to category selection and neha's to the
        // phone-verification screen, so where a login leads depends on the account.
        assertTrue(next(submitLogin("vikram", "vikram123")) instanceof SelectMainCat);
        assertTrue(next(submitLogin("neha", "neha1234")) instanceof SignUp3);
    }

    @Test
    public void autoLoginAtStartOpensDashboard() {
        // The saved preferences match those of an earlier login: the first-time flag,
        // mobile_verification "1" and the saved credentials. SplashScreen must reach Dashboard
        // with no form filled. cat1_name is never set here, so its value must be written during
        // that start.
        SharedPrefManager.setBooleanPrefVal(app, "login_first_tym", true);
        SharedPrefManager.setPrefVal(app, "mobile_verification", "1");
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        SharedPrefManager.setPrefVal(app, "user_name", "asha@example.com");
        SharedPrefManager.setPrefVal(app, "password", "asha123");
        Activity next = next(launch(SplashScreen.class, new Intent()));
        assertTrue(next instanceof Dashboard);
        // The default of -1 makes a missing maintenance extra fail the check instead of reading as
        // 0.
        assertEquals(0, next.getIntent().getIntExtra("maintenance", -1));
        assertEquals("Engineering Entrance", SharedPrefManager.getPrefVal(app, "cat1_name"));
    }

    /**
     * Moves the pager to item 1 and waits 100 ms so that child 1, the sign-up form, is laid out.
     * It then fills the four fields and submits. It returns the same screen so the caller can hand
     * it to next() for the screen the sign-up starts.
     */
    private Activity signUp(LoginSignup screen, String mobile) {
        screen.login_signup_pager.setCurrentItem(1);
        idleFor(100);
        View page = screen.login_signup_pager.getChildAt(1);
        type(page, R.id.name, "Meera");
        type(page, R.id.email, "meera@example.com");
        type(page, R.id.mobile, mobile);
        type(page, R.id.password, "meera123");
        page.findViewById(R.id.sign_up).performClick();
        return screen;
    }

    @Test
    public void signUpAfterALogoutVerifiesThePhoneAndTheDrawerAndContactUsCarryTheNewEmail() {
        // asha logs in and then logs out from the drawer. The screen the logout opens is the
        // LoginSignup that the new sign-up uses.
        Activity login = drawerItem(logIn("asha", "asha123"), "Logout");
        Activity verify = next(signUp((LoginSignup) login, "9123456780"));
        assertTrue(verify instanceof SignUp3);
        String code = server.outbox("9123456780").get(0);
        // The wrong code is "0000", or "1111" when the sent code is itself "0000", so the wrong
        // attempt can never match by chance.
        String wrong = code.equals("0000") ? "1111" : "0000";
        type(verify.getWindow().getDecorView(), R.id.code_ver, wrong);
        idleUntil(() -> snackText(verify) != null);
        // The wrong code only produces a snackbar and starts no screen. The real code typed next
        // then opens category selection.
        assertNull(shadowOf(verify).getNextStartedActivity());

        type(verify.getWindow().getDecorView(), R.id.code_ver, code);
        Activity choose = next(verify);
        assertTrue(choose instanceof SelectMainCat);
        Dashboard home = chooseCategory(choose, "Bank Officer");
        // The drawer must show Meera's name and e-mail, not asha's from before the logout.
        assertEquals("Meera", ((TextView) home.findViewById(R.id.drawer_name)).getText().toString());
        assertEquals("meera@example.com", ((TextView) home.findViewById(R.id.drawer_email)).getText().toString());
        Activity contact = drawerItem(home, "Contact Us");
        contact.findViewById(R.id.submit_btn).performClick();
        // The Contact Us form is submitted as it opens, so the e-mail the server stores must come
        // from the new account.
        idleUntil(() -> server.stored("contactus").size() == 1);
        assertEquals("meera@example.com", server.stored("contactus").get(0).get("email").getAsString());
        // the new account logs in
        assertTrue(next(submitLogin("meera@example.com", "meera123")) instanceof Dashboard);
    }

    /** Opens the app from a friend's referral link (code EP105) and skips the onboarding: the login screen. */
    private LoginSignup loginFromReferralLink() {
        // The link points at the test server's base URL with refer=EP105. resolveActivity checks
        // that the app resolves this URL to SplashScreen before the test launches the link with
        // that class set.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/signup?refer=EP105"));
        assertEquals(SplashScreen.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Skipping the sliders leads straight to LoginSignup, which still has the referral from
        // the link.
        Activity sliders = next(launch(SplashScreen.class, link.setClass(app, SplashScreen.class)));
        sliders.findViewById(R.id.skip).performClick();
        return (LoginSignup) next(sliders);
    }

    @Test
    public void signUpFromAReferralLinkCountsForTheReferrerAndGetsPushesAtItsToken() {
        // The token is handed over before the sign-up, so the sign-up can send it as the new
        // user's reg_id.
        Robolectric.setupService(FcmMessageHandler.class).onNewToken("token-meera");
        assertTrue(next(signUp(loginFromReferralLink(), "9123456780")) instanceof SignUp3);
        // findFirst().get() throws if the server stored no user with this e-mail.
        JsonObject meera = server.stored("users").stream().filter(u -> u.get("email").getAsString().equals("meera@example.com")).findFirst().get();
        assertEquals("token-meera", meera.get("reg_id").getAsString());
        // Firebase delivers a push for her to that token
        Robolectric.setupService(FcmMessageHandler.class).onMessageReceived(push(meera.get("user_id").getAsString(), "Welcome, Meera"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().stream().anyMatch(n -> "Welcome, Meera".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        // The referral is then checked from ravi's side. The list holds each text whole, so " 7
        // Days" must match with its leading space.
        Activity refer = drawerItem(logIn("ravi", "ravi1234"), "Refer a Friend");
        idleUntil(() -> texts(refer).contains(" 7 Days"));
    }

    @Test
    public void signUpFieldChecksShowTheirMessages() {
        LoginSignup screen = launch(LoginSignup.class, new Intent());
        screen.login_signup_pager.setCurrentItem(1);
        idleFor(100);
        // Submitting the empty form must show chkMsg1 and create no user with the e-mail the
        // sign-up tests use.
        screen.login_signup_pager.getChildAt(1).findViewById(R.id.sign_up).performClick();
        idleUntil(() -> app.getString(R.string.chkMsg1).equals(snackText(screen)));
        assertTrue(server.stored("users").stream().noneMatch(u -> u.get("email").getAsString().equals("meera@example.com")));
    }

    @Test
    public void otherCountriesVerifyThroughPhoneAuth() {
        // With +44 saved as the country code, the code must be sent through PhoneAuthProvider to
        // the joined number +447700900123. Typing that code must open category selection and mark
        // user 103 verified on the server.
        SharedPrefManager.setPrefVal(app, "user_id", "103");
        SharedPrefManager.setPrefVal(app, "country_code", "+44");
        SharedPrefManager.setPrefVal(app, "mobile_num", "7700900123");
        Activity verify = launch(SignUp3.class, new Intent());
        idleUntil(() -> !PhoneAuthProvider.sentCodes("+447700900123").isEmpty());
        type(verify.getWindow().getDecorView(), R.id.code_ver, PhoneAuthProvider.sentCodes("+447700900123").get(0));
        assertTrue(next(verify) instanceof SelectMainCat);
        assertTrue(server.stored("users").stream().anyMatch(u -> u.get("user_id").getAsString().equals("103") && u.get("mobile_verification").getAsInt() == 1));
    }

    @Test
    public void choosingCategoriesAllowsOneOrTwo() {
        Activity choose = next(submitLogin("vikram", "vikram123"));
        RecyclerView list = choose.findViewById(R.id.common_recycler);
        idleUntil(() -> list.getChildCount() > 0);
        // Submitting with nothing picked shows the at-least-one toast.
        choose.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.select_atleast_one_cat), ShadowToast.getTextOfLatestToast());
        pick(list, "Bank Officer");
        pick(list, "Railway Recruitment");
        pick(list, "Bank Clerk");
        // The third pick is turned down with this toast, including its trailing space. The saved
        // cat1 is the first pick and cat2_id is 61, so the two earlier picks are the ones kept.
        assertEquals("Maximum 2 categories can be selected ", ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.submit).performClick();
        assertTrue(next(choose) instanceof Dashboard);
        assertEquals("Bank Officer", SharedPrefManager.getPrefVal(app, "cat1_name"));
        assertEquals("61", SharedPrefManager.getPrefVal(app, "cat2_id"));
    }

    @Test
    public void theCategoryPickedAfterASearchAndTheAllFilterIsTheOneChosen() {
        Activity choose = next(submitLogin("vikram", "vikram123"));
        RecyclerView list = choose.findViewById(R.id.common_recycler);
        idleUntil(() -> list.getChildCount() > 0);
        choose.findViewById(R.id.action_search).performClick();
        ((TextView) choose.findViewById(R.id.search_src_text)).setText("bank");
        // Searching "bank" hides Engineering Entrance. Switching the filter to "All" brings it
        // back, and the name saved must be the one on the row tapped, not on the row that sat
        // there during the search.
        idleUntil(() -> rowOrNull(list, "Engineering Entrance") == null);
        shadowOf(choose).clickMenuItem(R.id.action_filter);
        row(dialog(), "All").findViewById(R.id.parent_cat_name).performClick();
        chooseCategory(choose, "Engineering Entrance");
        assertEquals("Engineering Entrance", SharedPrefManager.getPrefVal(app, "cat1_name"));
    }

    @Test
    public void forgotPasswordResetsThePasswordOfTheChosenAccount() {
        LoginSignup screen = launch(LoginSignup.class, new Intent());
        idleFor(1100); // the link ignores taps within a second of the last one
        screen.login_signup_pager.getChildAt(0).findViewById(R.id.text_forgotpass).performClick();
        idleFor(100);
        // The dialog is reached through the static CommonMobileEmailDialog.dialog and not through
        // the screen's views.
        View dialog = CommonMobileEmailDialog.dialog.findViewById(R.id.dialog_parent);
        type(dialog, R.id.entertext, "9876500005");
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        Activity otp = next(screen);
        assertTrue(otp instanceof New_OTP_Screen);
        type(otp.getWindow().getDecorView(), R.id.code_ver, server.outbox("9876500005").get(0));
        Activity accounts = next(otp);
        assertTrue(accounts instanceof LinkingAccountScreen);
        RecyclerView list = accounts.findViewById(R.id.linked_recyclerView);
        // The waits for two rows show that this number is linked to two accounts. The second row
        // is the one chosen.
        idleUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        Activity change = next(accounts);
        assertTrue(change instanceof ChangePasswordOTP);
        type(change.getWindow().getDecorView(), R.id.change_password_edit, "fresh123");
        type(change.getWindow().getDecorView(), R.id.re_change_password_edit, "fresh123");
        change.findViewById(R.id.dialog_pos_btn).performClick();
        // The dialog shown after the change is awaited, so the new password has been sent before
        // the logins below.
        idleUntil(() -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing());

        // The order of the rows is not fixed here, so the account's name is read from the chosen
        // row's second text. The old password checked is "ravi1234" for ravi and "raviwork1" for
        // the other account.
        String account = texts(list.getChildAt(1)).get(1);
        assertTrue(next(submitLogin(account, "fresh123")) instanceof Dashboard);
        Activity old = submitLogin(account, account.equals("ravi") ? "ravi1234" : "raviwork1");
        idleUntil(() -> snackText(old) != null && snackText(old).contains("Invalid username/password"));
    }

    @Test
    public void googleSignInTakesRunCheckFromItsAnswerAlsoAfterThePreviousUsersRefusedAutoLogin() throws Exception {
        // The first start goes through onboarding, so the start below follows the saved-login
        // path.
        next(launch(SplashScreen.class, new Intent())); // the first start: onboarding
        logIn("tester", "tester123");
        // tester's password is changed on another device: his saved login is refused at the next start, and asha signs in by Google
        post("/app/exam_prep_app_upgraded/exam_prep.php/change_pass", "user_id", "104", "o_pass", "tester123", "c_pass", "changed99");
        assertTrue(next(launch(SplashScreen.class, new Intent())) instanceof LoginSignup);
        Activity home = next(googleSignIn("asha@example.com"));
        assertTrue(home instanceof Dashboard);
        assertEquals("101", SharedPrefManager.getPrefVal(app, "user_id"));
        List<String> hers = drawer((Dashboard) home);
        // tester's session had Run Check, yet asha's drawer must show neither it nor any "Dummy
        // Environment" item. Google sign-in as tester then brings Run Check back, so the item
        // follows each sign-in's answer.
        assertFalse(hers.contains("Run Check") || hers.stream().anyMatch(item -> item.startsWith("Dummy Environment")));
        assertTrue(drawer((Dashboard) next(googleSignIn("tester@example.com"))).contains("Run Check"));
    }

    @Test
    public void twitterSignInOfANewUserFromAReferralLinkAsksForThePhone() {
        LoginSignup screen = loginFromReferralLink();
        screen.login_signup_pager.getChildAt(0).findViewById(R.id.button_twitter).performClick();
        Intent result = new Intent().putExtra("user_id", "7001").putExtra("user_name", "kiran").putExtra("email", "kiran@example.com");
        // The result sent to the screen carries the user id, name and e-mail of a new user. The
        // user the server stores must keep EP105 from the link as refer_id.
        shadowOf(screen).callOnActivityResult(140, Activity.RESULT_OK, result);
        assertTrue(next(screen) instanceof SignUp3);
        assertTrue(server.stored("users").stream().anyMatch(u -> "kiran@example.com".equals(u.get("email").getAsString()) && "EP105".equals(u.get("refer_id").getAsString())));
    }

    @Test
    public void facebookSignInOfANewEmailGetsTheProfileFromGraphAndAsksForThePhone() {
        // The profile for "fb-token" is registered before the tap, because the token built below
        // uses that string.
        GraphStandIn.profile("fb-token", "{\"id\":\"fb-601\",\"name\":\"Dev Patel\",\"email\":\"dev@example.com\"}");
        LoginSignup screen = launch(LoginSignup.class, new Intent());
        screen.login_signup_pager.getChildAt(0).findViewById(R.id.btn_fb).performClick();
        // The Facebook button starts FacebookActivity for a result. Its request is read from the
        // intent so that the token answers that exact request.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity(); // the same start, off the plain list where next() would take it for the sign-up screen
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // The token takes the application id and permissions from the request it answers, and the
        // user id fb-601 that the profile carries.
        AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "fb-601", request.getPermissions(), null, null, null, null, null, null);
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        // the SDK hands the token to the app's callback, which asks Graph (its stand-in) for the profile, then signs up the new e-mail
        assertTrue(next(screen) instanceof SignUp3);
        // The stored user must have the e-mail from the profile and fb-601 as its social_id.
        assertTrue(server.stored("users").stream().anyMatch(u -> "dev@example.com".equals(u.get("email").getAsString()) && "fb-601".equals(u.get("social_id").getAsString())));
    }
}
