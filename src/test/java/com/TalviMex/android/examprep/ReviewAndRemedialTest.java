/*
 * Checks the question-wise review of a stored attempt and the creation of a remedial test. The
 * review launches GeneralAnalysis with a history entry's extras, opens the question-wise page, and
 * waits until TestViewFragmentNew has loaded the answer key and shown the answer status before
 * reading its arrays. It then moves to the second question through the JavaScript interface and
 * questionView. The remedial test opens RemedialTabList and taps the first row's take-test button.
 * It then checks, through the server's stored tests, that exactly one test of kind remedial was
 * added, under the id the started intent carries.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Jsinterfaces.JavaScriptInterfaceAnalysisNew;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.analytics.TestViewFragmentNew;
import com.TalviMex.android.examprep.classes.RemedialTabList;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Test;

/** The question-wise review of a stored attempt and the remedial tests on weak topics. */
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ReviewAndRemedialTest extends AppTest {

    /** Vikram's attempt 3 of test 4001 (answers wrong, right, wrong | right, wrong), with the extras TestHistoryAdapter sends. */
    @Test
    public void questionWisePageShowsTheUsersAnswerAndTheKey() {
        // The paid order for user 102 in category 40 lets the question-wise page open.
        server.markOrderPaid(standin.ExamData.addOrder(server, "102", "40", null));
        SharedPrefManager.setPrefVal(app, "user_id", "102");
        SharedPrefManager.setPrefVal(app, "main_cat_id", "40");
        GeneralAnalysis screen = launch(GeneralAnalysis.class, new Intent(app, GeneralAnalysis.class).putExtra("boolFlag", false).putExtra("testattempted", "")
                .putExtra("main_cat_id", "40").putExtra("main_cat_name", "Bank Officer").putExtra("no_entry_in_database", true)
                .putExtra("show_sectional_analysis", true).putExtra("test_name", "Bank Officer Practice Set 1").putExtra("date", "2024-04-12 09:05:00")
                .putExtra("isMock", 0).putExtra("lang", 1).putExtra("ttakenId", "3").putExtra("test_id", "4001"));
        // The score appearing shows the attempt has loaded before que_wise is clicked.
        idleUntil(() -> ((TextView) screen.findViewById(R.id.score_value)).getText().length() > 0);
        screen.findViewById(R.id.que_wise).performClick();
        // A one-element array lets the lambda store the fragment it finds, since lambdas capture
        // only effectively final locals.
        TestViewFragmentNew[] page = new TestViewFragmentNew[1];
        idleUntil(() -> {
            for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof TestViewFragmentNew && f.getView() != null) page[0] = (TestViewFragmentNew) f;
            // An attached view, a loaded ansArray and a visible ans_status together mean the first
            // question and its key are shown.
            return page[0] != null && page[0].ansArray != null && page[0].ans_status.getVisibility() == android.view.View.VISIBLE;
        });
        TestViewFragmentNew q = page[0];
        // get_user_answers: 406101 "1", 406102 "2"; test_json key: "2", "2" (What is 15% of 240? -> 36)
        assertEquals(java.util.List.of("1", "2"), java.util.List.of(q.selectedOption[0], q.selectedOption[1]));
        assertEquals(java.util.List.of("2", "2"), java.util.List.of(q.ansArray[0], q.ansArray[1]));
        // On the first question the chosen option 1 differs from key 2, so the status reads
        // Incorrect.
        assertEquals("Incorrect", q.ans_status.getText().toString());
        new JavaScriptInterfaceAnalysisNew(screen, q).saveInDB(1, 0, 1); // the page moves to question 2
        // The second question is then shown, where the chosen option 2 equals key 2.
        q.questionView(0, 1);
        // Idling lets the status view update before it is read.
        idleFor(200);
        assertEquals("Correct", q.ans_status.getText().toString());
    }

    @Test
    public void aRemedialTestIsGeneratedForAWeakTopicAndOpens() {
        SharedPrefManager.setPrefVal(app, "user_id", "102");
        SharedPrefManager.setPrefVal(app, "main_cat_id", "40");
        RemedialTabList screen = launch(RemedialTabList.class, new Intent(app, RemedialTabList.class));
        RecyclerView[] list = new RecyclerView[1];
        // The assignment inside the lambda re-reads the list on each poll, because the
        // RecyclerView may not exist until the page is built.
        idleUntil(() -> (list[0] = screen.findViewById(R.id.exam_level)) != null && list[0].getAdapter() != null && list[0].getChildCount() > 0);
        java.util.List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(java.util.List.of("Bank Officer", "Remedial test: Physics", "Take Test")));
        // Counting the stored tests before the tap lets the test prove that exactly one was
        // generated.
        int before = server.stored("tests").size();
        list[0].getChildAt(0).findViewById(R.id.take_test).performClick();
        Intent started = AppDriver.started(screen);
        assertEquals(com.TalviMex.android.examprep.testplatform.TestInfo.class.getName(), started.getComponent().getClassName());
        // The new test is matched by the id in the started intent.
        com.google.gson.JsonObject made = server.stored("tests").stream().filter(t -> t.get("id").getAsString().equals(started.getStringExtra("test_id"))).findFirst().orElseThrow();
        assertEquals(before + 1, server.stored("tests").size());
        assertEquals("remedial", made.get("kind").getAsString());
        launch(com.TalviMex.android.examprep.testplatform.TestInfo.class, started);
    }
}
