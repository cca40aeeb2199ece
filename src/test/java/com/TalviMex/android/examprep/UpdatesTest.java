/*
 * Exercises the app's update areas against the test server: GK posts reached by day, heading and
 * post; exam alerts by category or by group; the notification inbox with its unread badge and its
 * paged older list; push messages handled by FcmMessageHandler; and web links that sign the user
 * in. The row helpers search only laid-out children and wait with idleUntil before clicking, so
 * each tap lands on a loaded list. Push and web tests set the user_id preference directly instead
 * of logging in, and that value decides whose pushes are shown and which user a link signs in.
 * Server state is checked through server.stored() after each action.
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
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.TalviMex.android.examprep.classes.ExamAlerts;
import com.TalviMex.android.examprep.classes.ExamLevels;
import com.TalviMex.android.examprep.classes.GkDailyPost;
import com.TalviMex.android.examprep.classes.GkUpdates;
import com.TalviMex.android.examprep.classes.GkUpdatesDatewise;
import com.TalviMex.android.examprep.classes.ListEalerts;
import com.TalviMex.android.examprep.classes.NotificationLatest;
import com.TalviMex.android.examprep.classes.NotificationsNew;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.fcm.FcmMessageHandler;
import com.TalviMex.android.examprep.model.NotificationHandler;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** GK updates, exam alerts, the notification inbox, push messages and auto-login web links. */
public class UpdatesTest extends AppTest {


    /** Waits for a row of the recycler view that shows the text and clicks it. */
    private static void clickRow(RecyclerView list, String text) {
        // Polls until the row is laid out, then looks it up again to click it, since the view
        // found during the wait is not kept.
        idleUntil(() -> row(list, text) != null);
        row(list, text).performClick();
    }

    /**
     * Returns the first laid-out child whose texts include the text, or null so callers can keep
     * polling; rows off screen are not seen.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    private static void clickItem(ListView list, String text) {
        // Waits for an adapter, laid-out children and the text, so the click below cannot run on
        // an empty list.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0 && texts(list).contains(text));
        // Each matching child is clicked, with its child index passed as both position and id;
        // that index matches the adapter position only while the list starts at its first item.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                list.performItemClick(list.getChildAt(i), i, i);
    }

    private Activity bankOfficerHub() {
        Dashboard home = logIn("asha", "asha123");
        // The second category card on the dashboard opens that category's hub.
        home.findViewById(R.id.cat2_open).performClick();
        return next(home);
    }

    @Test
    public void gkUpdatesListTheLatestDayThenAHeadingThenAPost() {
        Activity gk = area(bankOfficerHub(), R.string.area_gk);
        assertTrue(gk instanceof GkUpdates);
        RecyclerView list = gk.findViewById(R.id.common_list);
        // The latest day's post marks the list as loaded, and that day's headings and posts come
        // with it.
        idleUntil(() -> texts(list).contains("Inflation eases for the third month"));
        assertTrue(texts(list).containsAll(List.of("Banking & Economy", "What the cash reserve ratio is")));
        // A post from an earlier day must not appear on the first screen.
        assertFalse(texts(list).contains("Weather satellite placed in orbit"));

        clickRow(list, "Banking & Economy");
        Activity heading = next(gk);
        assertTrue(heading instanceof GkUpdatesDatewise);
        RecyclerView posts = heading.findViewById(R.id.common_list);
        idleUntil(() -> texts(posts).contains("Deposit insurance limit explained"));

        clickRow(posts, "Deposit insurance limit explained");
        Activity post = next(heading);
        assertTrue(post instanceof GkDailyPost);
        WebView page = post.findViewById(R.id.daily_post);
        // The post body is loaded as data rather than from a URL, so its HTML is read from the
        // last loadDataWithBaseURL call.
        idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("five lakh rupees"));
    }

    @Test
    public void examAlertsOfTheCategoryListAndOneOpens() {
        Activity alerts = area(bankOfficerHub(), R.string.area_exam_alerts);
        assertTrue(alerts instanceof ListEalerts);
        ListView list = alerts.findViewById(R.id.list);
        // The alert is clicked as soon as it shows, which can be before the list holds all its
        // rows.
        clickItem(list, "Bank Officer: results of the preliminary exam");
        // The full list holds six alerts, and its items are plain strings.
        idleUntil(() -> list.getAdapter().getCount() == 6);
        assertEquals("Bank Officer: 3,000 vacancies announced", list.getAdapter().getItem(5));
        Activity alert = next(alerts);
        assertTrue(alert instanceof ExamAlerts);
        WebView page = alert.findViewById(R.id.jobalert);
        idleUntil(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The opened alert's page carries the alert's own title.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Bank Officer: results of the preliminary exam"));
    }

    @Test
    public void examAlertsFromTheDashboardGoByCategoryGroup() {
        Activity alerts = area(logIn("asha", "asha123"), R.string.area_exam_alerts);
        ExpandableListView groups = alerts.findViewById(R.id.examalertscats);
        // Groups show once the list is visible and loaded, and the School group must not be among
        // them.
        idleUntil(() -> groups.getVisibility() == View.VISIBLE && texts(groups).contains("Government Jobs"));
        assertFalse(texts(groups).contains("School"));
        groups.expandGroup(texts(groups).indexOf("Government Jobs"));
        idleUntil(() -> texts(groups).contains("Railway Recruitment"));
        int group = texts(groups).indexOf("Government Jobs");
        // In flat list positions the first child of an expanded group comes right after the group,
        // so group + 1 clicks that child; the view may be null because the click goes by position.
        groups.performItemClick(null, group + 1, group + 1);
        ListView list = alerts.findViewById(R.id.list);
        // The child's alerts appear in the ListView of the same screen.
        idleUntil(() -> list.getVisibility() == View.VISIBLE && texts(list).contains("Staff Selection: Tier 1 admit cards"));
    }

    /** The bell's badge text. */
    private static String badge(Dashboard home) throws Exception {
        // The bell icon is a LayerDrawable whose second layer draws the count; its text sits in a
        // private field, mCount, read here by reflection.
        Toolbar bar = home.findViewById(R.id.toolbar);
        Object count = ((LayerDrawable) bar.getMenu().findItem(R.id.action_notifications).getIcon()).getDrawable(1);
        java.lang.reflect.Field f = count.getClass().getDeclaredField("mCount");
        f.setAccessible(true);
        // If that layer or field is missing this throws, and the callers below catch it and treat
        // it as not updated yet.
        return (String) f.get(count);
    }

    @Test
    public void theInboxListsAndReadingOneOpensItAndLowersTheCounter() throws Exception {
        Dashboard home = logIn("asha", "asha123");
        idleUntil(() -> {
            try {
                // Two notifications are unread when the user logs in, so the badge must reach 2.
                return "2".equals(badge(home));
            } catch (Exception e) {
                return false;
            }
        });
        // The menu item is passed straight to onOptionsItemSelected instead of being clicked in
        // the toolbar.
        home.onOptionsItemSelected(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications));
        Activity inbox = next(home);
        assertTrue(inbox instanceof NotificationLatest);
        RecyclerView list = inbox.findViewById(R.id.rec_notifList);
        idleUntil(() -> texts(list).containsAll(List.of("New mock test", "Exam date announced", "Welcome")));

        // Opening a notification both marks it read and goes to the screen it names.
        clickRow(list, "Exam date announced");
        Activity opened = next(inbox);
        assertTrue(opened instanceof ExamLevels);
        // This notification leads to ExamLevels for category 40 and passes its title along.
        assertEquals("40", opened.getIntent().getStringExtra("pref_id"));
        assertEquals("Exam date announced", opened.getIntent().getStringExtra("title"));
        // Notification 502 is the one just opened, and the server now records it as read.
        assertEquals(1, server.stored("notifications").stream().filter(n -> n.get("notification_id").getAsString().equals("502")).findFirst().get().get("read_status").getAsInt());

        // Pausing and resuming the dashboard without recreating it makes it fetch the unread count
        // again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        idleUntil(() -> {
            try {
                // One unread notification is left after reading one of the two.
                return "1".equals(badge(home));
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aPageLeftOfflineInTheOlderInboxIsFetchedOnceOnRetry() {
        SharedPrefManager.setPrefVal(app, "user_id", "107");
        NotificationsNew inbox = launch(NotificationsNew.class, new Intent(app, NotificationsNew.class));
        ListView list = inbox.findViewById(R.id.common_list);
        // Once five rows exist, selecting row 4 scrolls toward the end and the list loads more
        // rows, up to ten.
        idleUntil(() -> list.getCount() >= 5);
        list.setSelection(4);
        idleUntil(() -> list.getCount() == 10);
        // the network goes while the list is scrolled to its end, and comes back before Retry
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With null network info the app sees no connection when the next page is requested.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Scrolling to the last row asks for the next page while offline, so the Retry view shows
        // instead.
        list.setSelection(9);
        View retry = inbox.findViewById(R.id.no_network);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);
        // The network is back before Retry is tapped, so the fetch that Retry starts succeeds.
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        idleUntil(() -> list.getCount() >= 11);
        // Extra idle time would let a second fetch of the same page arrive and push the count past
        // 11.
        idleFor(500);
        assertEquals(11, list.getCount());
        // Row 10 is the first row of the page fetched on retry.
        assertEquals("Study tip 1", ((NotificationHandler) list.getItemAtPosition(10)).getTitle());
    }

    @Test
    public void aPushForTheUserIsShownAndOpensTheInboxOthersAreDropped() {
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        FcmMessageHandler service = Robolectric.setupService(FcmMessageHandler.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The push names user 102 while the device holds 101, so nothing is posted.
        service.onMessageReceived(push("102", "For someone else"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(push("101", "New plan for you"));
        Notification shown = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "New plan for you".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // The pending intent's saved intent shows what a tap opens: the inbox, with type 3.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationLatest.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("type", 0));
        // a second push opens the inbox with its own extras, not the first one's
        service.onMessageReceived(push("101", "Second"));
        Notification second = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Second".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // Android can match and reuse pending intents that differ only in their extras, so this
        // checks that the second one carries its own title.
        assertEquals("Second", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("title"));
    }

    @Test
    public void aNewPushTokenIsSentAsRegIdAtLogin() {
        // The token arrives before login, and login is what sends it.
        Robolectric.setupService(FcmMessageHandler.class).onNewToken("token-abc");
        logIn("asha", "asha123");
        JsonObject asha = server.stored("users").stream().filter(u -> u.get("user_id").getAsString().equals("101")).findFirst().get();
        // The user record for id 101 now holds the token as reg_id.
        assertEquals("token-abc", asha.get("reg_id").getAsString());
    }

    @Test
    public void anAutoLoginLinkLoadsThePageTheServerSignsIn() {
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        Activity web = launch(WebLink.class, new Intent(app, WebLink.class).putExtra("link", "/mobile/report.php?week=18")
                .putExtra("header_text", "Weekly report").putExtra("module", false).putExtra("get_auto_login", 1));
        WebView page = web.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The relative link is joined to the server's base URL, and auto_login and the stored user
        // id are added as query parameters.
        assertEquals(server.baseUrl() + "/mobile/report.php?week=18&auto_login=1&user_id=101", shadowOf(page).getLastLoadedUrl());
        // The page also gets a JavaScript bridge named ANDROID_FUNCTION.
        assertNotNull(shadowOf(page).getJavascriptInterface("ANDROID_FUNCTION"));
    }

    @Test
    public void refusalsShowTheirReason() {
        // The server refuses notifications for user 105, and the inbox shows the sorry message
        // instead of a list.
        SharedPrefManager.setPrefVal(app, "user_id", "105");
        Activity inbox = launch(NotificationLatest.class, new Intent(app, NotificationLatest.class));
        idleUntil(() -> texts(inbox).contains(app.getString(R.string.Sorry_notification)));

        // With no stored user id the link cannot sign in, so a message is shown and the WebView
        // never loads.
        SharedPrefManager.setPrefVal(app, "user_id", "");
        Activity web = launch(WebLink.class, new Intent(app, WebLink.class).putExtra("link", "/mobile/report.php").putExtra("get_auto_login", 1));
        idleUntil(() -> texts(web).contains("Please log in again to open this page."));
        assertNull(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aLoggedOutDeviceShowsOnlyPushesOfType0WhichOpenLogin() {
        // No user_id is set in this test, so the device counts as logged out.
        FcmMessageHandler service = Robolectric.setupService(FcmMessageHandler.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A push for a named user is dropped while no user is stored.
        service.onMessageReceived(push("101", "For a user"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        // A type 0 message names no user and is shown anyway.
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "0").addData("title", "Come back")
                .addData("message", "New tests are waiting.").build());
        Notification shown = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Come back".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        // Tapping it opens the login screen.
        assertEquals(LoginSignup.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
