/*
 * Robolectric tests that drive the new-design category detail screen against the in-process server
 * that AppTest starts, checking which screen, dialog or intent each tap produces. Each test opens
 * the detail through openDetail, which waits until the topic list has loaded, and then taps
 * topics, plans, sub-categories, the scheduled-tests label or PDF rows. The helpers topic, tapRow
 * and rowOrNull find rows by the texts they show, and downloadThePdf and tapAgainOffline chain
 * into an online download followed by an offline re-tap. Offline is simulated by clearing the
 * ConnectivityManager's active network info.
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
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.customviews.VideoPlayer;
import com.TalviMex.android.examprep.new_category_design_1.main_classes.New_CategoryTestTab;
import com.TalviMex.android.examprep.new_category_design_1.main_classes.New_Category_Detail;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;

/** The category detail (new design): exam levels, topics, their tests, PDFs and videos, plans. */
public class CategoryDetailTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs AppTest's startServer before this subclass method, so the app already points
        // at the server when these prefs are stored, and all of it happens before any activity
        // launches.
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        SharedPrefManager.setPrefVal(app, "main_cat_id", "12");
        SharedPrefManager.setPrefVal(app, "main_cat_name", "Engineering Entrance");
    }

    private Activity openDetail() {
        Activity hub = launch(InternalDashboard.class, new Intent());
        ((ViewGroup) hub.findViewById(R.id.areas)).getChildAt(1).performClick();
        Activity detail = next(hub);
        assertTrue(detail instanceof New_Category_Detail);
        // The lists arrive from the network on other threads; waiting for this pack title means
        // the topic rows are bound before any caller looks for them.
        idleUntil(() -> texts(detail).contains("Engineering Entrance Practice Pack"));
        return detail;
    }

    /** The row of the topic list that shows this topic. */
    private View topic(Activity detail, String name) {
        RecyclerView topics = detail.findViewById(R.id.v_topic_list_recycler_view);
        // Only the rows laid out right now are scanned, with no scrolling, so a topic further down
        // the list would hit the AssertionError.
        for (int i = 0; i < topics.getChildCount(); i++)
            if (texts(topics.getChildAt(i)).contains(name))
                return topics.getChildAt(i);
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void detailListsFreeTestsTopicsAndPlans() {
        Activity detail = openDetail();
        // containsAll checks that the texts are present, not the order they appear in.
        assertTrue(texts(detail).containsAll(java.util.List.of("Engineering Entrance Practice Set 1", "Topic-wise Practice", "Engineering Entrance 3 months")));
        RecyclerView plans = detail.findViewById(R.id.recycler_view);
        plans.getChildAt(0).performClick();
        assertTrue(next(detail) instanceof PacksActivityNew);
    }

    /** Opens the detail and taps its scheduled-tests label; returns the detail with the dialog shown. */
    private AppCompatActivity openScheduledTests() {
        AppCompatActivity detail = (AppCompatActivity) openDetail();
        View label = detail.findViewById(R.id.schdule_test_label);
        // The label only becomes visible once its data has arrived; clicking it earlier would not
        // show the dialog.
        idleUntil(() -> label.getVisibility() == View.VISIBLE);
        label.performClick();
        // Gives the fragment transaction that shows the dialog time to run before callers look it
        // up by tag.
        idleFor(300);
        return detail;
    }

    @Test
    public void theSubCategorysScheduledTestsOpen() {
        AppCompatActivity detail = openScheduledTests();
        View dialog = detail.getSupportFragmentManager().findFragmentByTag("Scheduled Test").requireView();
        // texts returns each row's title and then its time, in layout order, so the expected list
        // alternates between them.
        assertEquals(java.util.List.of("Engineering Entrance Online Test", "12 Jan 2027, 10:00", "Engineering Entrance Practice Set 2", "19 Jan 2027, 10:00"),
                texts(dialog.findViewById(R.id.rc)));
        ((androidx.appcompat.widget.Toolbar) dialog.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.scheduled_test_close, 0);
        idleFor(200);
        // Once the close action has run and the looper has idled, the fragment is removed, so the
        // lookup by tag gives null.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("Scheduled Test"));
    }

    @Test
    public void theScheduledTestsShowAgainAfterTheScreenIsRecreated() {
        AppCompatActivity detail = openScheduledTests();
        // a rotation: the framework makes the dialog again from its saved state
        AppCompatActivity again = (AppCompatActivity) controllers.get(detail).recreate().get();
        idleFor(300);
        View dialog = again.getSupportFragmentManager().findFragmentByTag("Scheduled Test").requireView();
        assertEquals(java.util.List.of("Engineering Entrance Online Test", "12 Jan 2027, 10:00", "Engineering Entrance Practice Set 2", "19 Jan 2027, 10:00"),
                texts(dialog.findViewById(R.id.rc)));
    }

    @Test
    public void aTopicListsItsTestsAndOneOpens() {
        Activity detail = openDetail();
        topic(detail, "Engineering Entrance Practice Pack").findViewById(R.id.v_count1).performClick();
        Activity tabs = next(detail);
        assertTrue(tabs instanceof New_CategoryTestTab);
        idleUntil(() -> texts(tabs).contains("Engineering Entrance Practice Set 2"));
        RecyclerView tests = tabs.findViewById(R.id.recycler_view);
        // The first row's action button is the one tapped; its result must be the test info
        // screen.
        tests.getChildAt(0).findViewById(R.id.btn_action).performClick();
        assertTrue(next(tabs) instanceof TestInfo);
    }

    /** Taps the list row showing this text on the current tab. */
    private void tapRow(Activity tabs, String text) {
        idleUntil(() -> texts(tabs).contains(text));
        for (View v : tabs.getWindow().getDecorView().getTouchables())
            if (v.getParent() instanceof RecyclerView && texts(v).contains(text)) {
                v.performClick();
                return;
            }
        throw new AssertionError(text + " not listed");
    }

    @Test
    public void aTopicsNoteDownloadsAndOpensAndItsVideoPlays() {
        // Storage is marked as mounted before the note is tapped, so any storage-state check made
        // during the download sees it available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity detail = openDetail();
        topic(detail, "Engineering Entrance Practice Pack").findViewById(R.id.v_count2).performClick();
        Activity tabs = next(detail);
        tapRow(tabs, "Physics Formula Sheet");
        Intent open = started(tabs);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());

        ((androidx.viewpager2.widget.ViewPager2) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        tapRow(tabs, "Physics: Key Ideas");
        // Class names are compared here instead of using instanceof.
        assertEquals(VideoPlayer.class.getName(), next(tabs).getClass().getName());
    }

    @Test
    public void aLockedTestOffersThePacks() {
        Activity detail = openDetail();
        RecyclerView subCategories = detail.findViewById(R.id.featured_test_sub_cat_recycler_view);
        // Tapping the second sub-category switches the topic list, and the wait below holds until
        // the premium pack appears.
        subCategories.getChildAt(1).performClick();
        idleUntil(() -> texts(detail).contains("Engineering Entrance Premium Pack"));
        topic(detail, "Engineering Entrance Premium Pack").findViewById(R.id.v_count1).performClick();
        Activity tabs = next(detail);
        RecyclerView tests = tabs.findViewById(R.id.recycler_view);
        idleUntil(() -> tests.getChildCount() > 0);
        // The last laid-out row is tapped; a locked test must answer with the shared bottom sheet
        // instead of a new screen.
        tests.getChildAt(tests.getChildCount() - 1).findViewById(R.id.btn_action).performClick();
        idleUntil(() -> CommonUtilities.sheetDialog != null && CommonUtilities.sheetDialog.isShowing());
        // Confirms the bottom sheet was the only response and that no activity was started.
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    /** Taps the PDF row "Physics Revision Notes" (test type 5) of this list; the app downloads the file and opens it. */
    private View downloadThePdf(Activity screen, RecyclerView list) {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the row comes last: scroll to it, as a user would
        idleUntil(() -> {
            // The scroll is repeated on every poll because the adapter fills asynchronously;
            // scrolling to the last position lays that row out so rowOrNull can find it among the
            // children.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rowOrNull(list, "Physics Revision Notes") != null;
        });
        rowOrNull(list, "Physics Revision Notes").findViewById(R.id.btn_action).performClick();
        assertEquals(Intent.ACTION_VIEW, started(screen).getAction());
        // The row is looked up again after the tap because the list may have rebound its views in
        // the meantime.
        return rowOrNull(list, "Physics Revision Notes");
    }

    /** With the device offline, taps the downloaded PDF row again and gives the app time to act. */
    private void tapAgainOffline(RecyclerView list) {
        // With no active network info, code that asks ConnectivityManager for the current network
        // sees none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rowOrNull(list, "Physics Revision Notes").findViewById(R.id.btn_action).performClick();
        idleFor(300);
    }

    @Test
    public void aTopicsDownloadedPdfRowOffersView() {
        Activity detail = openDetail();
        topic(detail, "Engineering Entrance Practice Pack").findViewById(R.id.v_count1).performClick();
        Activity tabs = next(detail);
        View row = downloadThePdf(tabs, tabs.findViewById(R.id.recycler_view));
        // After the download completes, the row's action button reads View.
        assertEquals("View", ((android.widget.TextView) row.findViewById(R.id.btn_action)).getText().toString());
    }

    @Test
    public void aTopicsDownloadedPdfOpensWithoutDownloadingAgain() {
        Activity detail = openDetail();
        topic(detail, "Engineering Entrance Practice Pack").findViewById(R.id.v_count1).performClick();
        Activity tabs = next(detail);
        RecyclerView tests = tabs.findViewById(R.id.recycler_view);
        downloadThePdf(tabs, tests);
        tapAgainOffline(tests);
        // downloadThePdf already consumed the first started intent, so this one can only come from
        // the offline tap.
        assertEquals(Intent.ACTION_VIEW, started(tabs).getAction());
    }

    @Test
    public void offlineTheCachedListsShow() {
        openDetail();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first openDetail ran online; the second launch happens offline, so the pack title
        // can only come from what that first open kept.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The activity is launched directly with the category extras, bypassing the hub.
        Activity again = launch(New_Category_Detail.class, new Intent().putExtra("cat_id", "12").putExtra("cat_name", "Engineering Entrance"));
        idleUntil(() -> texts(again).contains("Engineering Entrance Practice Pack"));
    }
}
