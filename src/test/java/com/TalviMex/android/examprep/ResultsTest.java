/*
 * Drives the results screens against the test server's stored attempts. Helpers write a user and
 * category into the shared prefs, launch the screen, then idle the main looper until the
 * asynchronous list or value appears before asserting. Test history is reached through the
 * Dashboard's "Test History" area. Analysis comes from GeneralAnalysis launched with a fixed set
 * of extras, and each of its pages is opened by clicking its button and finding the fragment of
 * the expected class among the attached fragments. The two analysis tests use the same attempt and
 * differ only in whether an order for user 102 in category 40 is marked paid.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.analytics.BriefAnalysisFragment;
import com.TalviMex.android.examprep.analytics.ComparativeAnalysisFragment;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.analytics.SectionalAnalysisFragment;
import com.TalviMex.android.examprep.analytics.TimeAnalysisFragment;
import com.TalviMex.android.examprep.classes.TestHistory;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Test;

import java.util.List;

/** Analysis of stored attempts, test history with its filter, similar and remedial tests, from a real login. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ResultsTest extends AppTest {

    /** Vikram (102) has no categories of his own: logged in through prefs, on the category of his attempts. */
    private Dashboard openAs(String user, String cat) {
        // Both prefs are written before launch, so the Dashboard starts already on this user and
        // category with no login screen in between.
        SharedPrefManager.setPrefVal(app, "user_id", user);
        SharedPrefManager.setPrefVal(app, "main_cat_id", cat);
        return launch(Dashboard.class, new Intent(app, Dashboard.class));
    }

    private TestHistory history(String user, String cat) {
        // The cast holds only while the "Test History" area leads to a TestHistory activity.
        TestHistory screen = (TestHistory) area(openAs(user, cat), "Test History");
        RecyclerView list = screen.findViewById(R.id.test_history);
        // An item count above zero is not enough, since RecyclerView may not have laid out a child
        // yet, and the tests read getChildAt(0).
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        return screen;
    }

    @Test
    public void historyListsTheAttemptsAndOpensTheirAnalysis() {
        TestHistory screen = history("102", "40");
        RecyclerView list = screen.findViewById(R.id.test_history);
        // Printing the visible texts leaves a record in the test output if the count assertion
        // below fails.
        System.out.println("HISTORY " + texts(screen));
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        // Opening the row's options first is what makes its action buttons, analysis among them,
        // available to tap.
        row.findViewById(R.id.options).performClick();
        idleFor(200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6)); // the adapter takes taps 5 s apart
        // The row is fetched again after the looper has moved six seconds past the options tap,
        // rather than reusing the earlier reference.
        list.getChildAt(0).findViewById(R.id.analysis).performClick();
        // Robolectric only records the started intent, so GeneralAnalysis is not actually run
        // here; only its target class is checked.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(GeneralAnalysis.class.getName(), started.getComponent().getClassName());
    }

    /** GeneralAnalysis with the extras TestHistoryAdapter sends for an entry (here Vikram's attempt 3 of test 4001). */
    private GeneralAnalysis analysis(String ttaken, String testId, String cat) {
        // The prefs and the extras together reproduce a tapped history entry: ttaken picks the
        // attempt, test_id the test, and the category goes both into the prefs and into the
        // extras.
        SharedPrefManager.setPrefVal(app, "user_id", "102");
        SharedPrefManager.setPrefVal(app, "main_cat_id", cat);
        return launch(GeneralAnalysis.class, new Intent(app, GeneralAnalysis.class).putExtra("boolFlag", false).putExtra("testattempted", "")
                .putExtra("main_cat_id", cat).putExtra("main_cat_name", "Bank Officer").putExtra("no_entry_in_database", true)
                .putExtra("show_sectional_analysis", true).putExtra("test_name", "Bank Officer Practice Set 1").putExtra("date", "2024-04-12 09:05:00")
                .putExtra("isMock", 0).putExtra("lang", 1).putExtra("ttakenId", ttaken).putExtra("test_id", testId));
    }

    /**
     * Clicks a page button, waits, and returns the texts of the first attached fragment of the
     * wanted class; the AssertionError carries the class name when none is found.
     */
    private List<String> page(GeneralAnalysis screen, int button, Class<?> type) {
        screen.findViewById(button).performClick();
        // A fixed 1.5 s wait rather than a condition, so texts that arrive later would not be in
        // the returned list.
        idleFor(1500);
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return texts(f.getView());
        throw new AssertionError(type.getSimpleName());
    }

    /** Attempt 3 (Vikram, test 4001): wrong, right, wrong | right, wrong; +1 a right answer, -0.25 a wrong one. */
    @Test
    public void analysisPagesShowTheFiguresOfTheStoredAnswers() {
        // The paid order is what opens the detailed pages; the next test runs the same attempt
        // without it.
        server.markOrderPaid(standin.ExamData.addOrder(server, "102", "40", null)); // only test code pays
        GeneralAnalysis screen = analysis("3", "4001", "40");
        // score_value filling up shows the attempt has loaded, so the page buttons can be clicked.
        idleUntil(() -> ((TextView) screen.findViewById(R.id.score_value)).getText().length() > 0);
        List<String> brief = page(screen, R.id.brief_analysis, BriefAnalysisFragment.class);
        // Score is 2 right × 1 − 3 wrong × 0.25 = 2 − 0.75 = 1.25; accuracy is 2 right of 5
        // attempted = 40.00%; percentage is 1.25 of a maximum of 5 = 25.00%.
        assertEquals(List.of("1.25", "Score", "40.00%", "Accuracy", "25.00%", "Percentage"), brief.subList(0, 6));
        assertTrue(brief.containsAll(List.of("5", "2", "00:55")));
        // Per section, the same marking gives 1 − 2 × 0.25 = 0.5 for three questions and 1 − 0.25
        // = 0.75 for two.
        assertEquals(List.of("Quantitative Aptitude", "3/3", "1/2", "0.5", "Reasoning Ability", "2/2", "1/1", "0.75"),
                page(screen, R.id.section_wise, SectionalAnalysisFragment.class));
        List<String> time = page(screen, R.id.time_wise, TimeAnalysisFragment.class);
        assertEquals(List.of("1", "Percentages", "00:55", "2", "Percentages", "01:00"), time.subList(0, 6));
        assertTrue(time.contains("00:55")); // 60 s ideal a question: 5 + 0 + 0 + 20 + 30 saved
        // One time row for each of the attempt's five questions.
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.time_data)).getAdapter().getItemCount());
        List<String> compare = page(screen, R.id.comparative_btn, ComparativeAnalysisFragment.class);
        // containsAll ignores order, so this checks only that these values appear; the list itself
        // is the failure message.
        assertTrue(compare.toString(), compare.containsAll(List.of("Ravi Kumar", "1.25", "5", "40.00", "100.00")));
    }

    @Test
    public void withoutAPaidOrderTheDetailedPagesShowTheSubscribePanel() {
        GeneralAnalysis screen = analysis("3", "4001", "40");
        idleUntil(() -> ((TextView) screen.findViewById(R.id.score_value)).getText().length() > 0);
        // The assertion confirms that the score is still computed when no order is paid.
        assertEquals("1.25", ((TextView) screen.findViewById(R.id.score_value)).getText().toString()); // the score card stays open
        for (int button : new int[]{R.id.section_wise, R.id.time_wise, R.id.comparative_btn}) {
            // Maps each button to the fragment class that page() must find.
            Class<?> type = button == R.id.section_wise ? SectionalAnalysisFragment.class : button == R.id.time_wise ? TimeAnalysisFragment.class : ComparativeAnalysisFragment.class;
            List<String> shown = new java.util.ArrayList<>(page(screen, button, type));
            if (org.robolectric.shadows.ShadowDialog.getLatestDialog() != null) // comparison: the message comes in a dialog
                shown.addAll(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            // Each detailed page must show the subscribe message and none of the texts seen in the
            // paid run: a ranked name, a section name, a topic.
            assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Buy a pack for Bank Officer")));
            assertFalse(shown.toString(), shown.contains("Ravi Kumar") || shown.contains("Quantitative Aptitude") || shown.contains("Percentages"));
        }
    }

    @Test
    public void theFilterNarrowsTheHistoryToOneCategory() {
        TestHistory screen = history("102", "40");
        // clickMenuItem fires the filter action directly, without opening the overflow menu.
        shadowOf(screen).clickMenuItem(R.id.action_filter);
        // The dialog's view is built after it shows, so the wait lasts until the category spinner
        // exists in it.
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.category) != null);
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.Spinner category = dialog.findViewById(R.id.category);
        // The spinner fills after a server reply; three entries are expected, with Engineering
        // Entrance at position 1.
        idleUntil(() -> category.getAdapter() != null && category.getAdapter().getCount() == 3);
        assertEquals("Engineering Entrance", category.getAdapter().getItem(1));
        category.setSelection(1);
        // Spinner selection callbacks are posted, so idling lets the choice register before apply
        // is tapped.
        idleFor(300);
        dialog.findViewById(R.id.apply).performClick();
        RecyclerView list = screen.findViewById(R.id.test_history);
        // After filtering, exactly one attempt remains in the list.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(texts(list).contains("Engineering Entrance Practice Set 1"));
    }

    @Test
    public void anEmptyHistoryShowsTheServersMessage() {
        // This account logs in through the UI and has no attempts, so the history area shows the
        // server's empty-list message.
        Activity screen = area(logIn("asha", "asha123"), "Test History");
        idleUntil(() -> texts(screen).contains("You have not taken any test yet."));
    }

    @Test
    public void aSimilarTestIsGeneratedFromAHistoryEntryAndOpens() {
        TestHistory screen = history("102", "40");
        RecyclerView list = screen.findViewById(R.id.test_history);
        list.getChildAt(0).findViewById(R.id.options).performClick();
        // The short idle lets the row show its options before take_similar is tapped.
        idleFor(200);
        list.getChildAt(0).findViewById(R.id.take_similar).performClick();
        Intent started = started(screen);
        assertEquals(com.TalviMex.android.examprep.testplatform.TestInfo.class.getName(), started.getComponent().getClassName());
        String id = started.getStringExtra("test_id");
        // The generated test is found on the server by the id the intent carries; orElseThrow
        // fails the test if there is none.
        com.google.gson.JsonObject made = server.stored("tests").stream().filter(t -> t.get("id").getAsString().equals(id)).findFirst().orElseThrow();
        assertEquals("Similar to Bank Officer Practice Set 1", made.get("name").getAsString());
        // similar_of links the new test back to the one the history entry was for.
        assertEquals("4001", made.get("similar_of").getAsString());
        // Launching TestInfo with that intent shows the generated test can be opened.
        launch(com.TalviMex.android.examprep.testplatform.TestInfo.class, started);
    }
}
