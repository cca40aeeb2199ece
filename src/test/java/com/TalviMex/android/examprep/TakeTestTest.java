/*
 * Robolectric tests drive the exam app end to end for test 1201 as user 101: downloading it,
 * answering through the question page's JavaScript bridge, pausing and resuming, submitting,
 * running the queued upload, and checking local database rows against the server's stored
 * attempts, score cards and ratings. setUp seeds the preferences and storage and clears
 * JobIntentService's static state so each test starts fresh. The private helpers chain into one
 * path: testList or testListFromLogin gives the list, download gives TestInfo, begin wraps the
 * engine screen, answer drives it, and takeAndPause, resume, finishTest, submit and
 * analysisAfterUpload build on those. Asynchronous work is waited out with idleUntil or idleFor.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.Jsinterfaces.JavaScriptInterfaceNewDesign;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.analytics.TestViewFragmentNew;
import com.TalviMex.android.examprep.backgroundservices.BackgroundUploading;
import com.TalviMex.android.examprep.classes.MyOfflineTests;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.TestsNew;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.ScribbleView;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.testplatform.RateTest;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.testplatform.TestViewFragmentNewDesign;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.ExamData;

/** Taking test 1201 (key: 3, 2, 4 | 2, 2; +1 right, -0.25 wrong) as asha, from the product's test list. */
public class TakeTestTest extends AppTest {
    /**
     * Opened in setUp after the preferences are written; every query in these tests filters on
     * test_id 1201 and user_id 101, the values setUp seeds.
     */
    DBHelper db;

    @Before
    public void setUp() throws Exception {
        // Written before any activity launches; user 101 and category 12 must match the where
        // clauses used below and the category_id extras and server posts.
        for (String[] kv : new String[][]{{"user_id", "101"}, {"main_cat_id", "12"}, {"main_cat_name", "Engineering Entrance"}})
            SharedPrefManager.setPrefVal(app, kv[0], kv[1]);
        // a phone with its storage mounted and free space for the image zips
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments are block count, free blocks and available blocks, each 1 << 20 = 1,048,576,
        // so any free-space check before unzipping passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        db = CommonUtilities.getDBObject(app);
        // JobIntentService keeps each service's enqueuer (with the job scheduler of the first test's app) in a static map
        java.lang.reflect.Field enqueuers = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /** The product's tests as ExamLevelsSubCatFragment opens them. */
    private Activity testList() {
        // The product object travels as the "data" extra next to product_id 9125 and category 12,
        // as the sub-category screen passes them.
        ProductListHandler product = new ProductListHandler();
        product.setProductId("9125");
        product.setProductName("Engineering Entrance Practice Pack");
        product.setTest_count(3);
        product.setObjective_count(3);
        Activity list = launch(TestsNew.class, new Intent(app, TestsNew.class).putExtra("test_name", "Engineering Entrance Practice Pack")
                .putExtra("product_id", "9125").putExtra("ischallenge", false).putExtra("category_id", "12").putExtra("exam_level_id", "120")
                .putExtra("sub_cat_id", "121").putExtra("data", product));
        // The rows fill asynchronously, so the list is returned only once the first test's row is
        // attached.
        idleUntil(() -> row(list, "Engineering Entrance Practice Set 1") != null);
        return list;
    }

    /**
     * Searches only the RecyclerView's attached children, so a row scrolled out of view, or a
     * screen without R.id.testlists, gives null.
     */
    private static View row(Activity list, String name) {
        RecyclerView rows = list.findViewById(R.id.testlists);
        for (int i = 0; rows != null && i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(name)) return rows.getChildAt(i);
        return null;
    }

    /** The same list as a new user reaches it: log in, Open, Tests, the exam level, the product. */
    private Activity testListFromLogin() {
        // Same user and category as setUp's preferences, so the list reached here is the one
        // testList launches directly.
        Activity hub = openFirstCategory(logIn("asha", "asha123"));
        ((ViewGroup) hub.findViewById(R.id.areas)).getChildAt(0).performClick();
        Activity levels = next(hub);
        // Qualified because this class's own row(Activity, String) shadows the statically imported
        // AppDriver.row, which takes a View.
        AppDriver.row(levels.getWindow().getDecorView(), "Main Examination").findViewById(R.id.mRow).performClick();
        Activity subs = next(levels);
        AppDriver.row(subs.getWindow().getDecorView(), "Engineering Entrance Practice Pack").findViewById(R.id.mRow).performClick();
        Activity list = next(subs);
        idleUntil(() -> row(list, "Engineering Entrance Practice Set 1") != null);
        return list;
    }

    private TestInfo download(Activity list) {
        return download(list, "Engineering Entrance Practice Set 1");
    }

    /** Download from the list row, then "Take Test" in the dialog that follows the image zip. */
    private TestInfo download(Activity list, String test) {
        // The dialog offering "Take Test" appears only after the JSON and image zip are stored,
        // which is why the wait keys on its text.
        row(list, test).findViewById(R.id.download).performClick();
        idleUntil(() -> dialog() != null && texts(dialog()).contains("Take Test"));
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        // next returns the activity the list started; the cast fails loudly if the dialog led
        // anywhere other than the info page.
        return (TestInfo) next(list);
    }

    /**
     * Holds the three handles a test needs: the activity, its question fragment, and the bridge
     * object the page's script calls.
     */
    private static class Engine {
        TestPlatform screen;
        TestViewFragmentNewDesign test;
        JavaScriptInterfaceNewDesign page;
    }

    /** The engine's screen after "Start Now"; page is the bridge the generated question page calls. */
    private static Engine begin(Activity platform) {
        // The engine first shows a confirmation dialog; nothing is on screen to answer until
        // "Start Now" is pressed.
        idleUntil(() -> dialog() != null && texts(dialog()).contains("Start Now"));
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        Engine e = new Engine();
        e.screen = (TestPlatform) platform;
        // Looked up by the "TestView" tag after Start Now, since the fragment is added by that
        // click.
        e.test = (TestViewFragmentNewDesign) e.screen.getSupportFragmentManager().findFragmentByTag("TestView");
        // The bridge is read from the WebView's registered interfaces, so answer calls the same
        // Java object the page's radio buttons and check boxes call.
        e.page = (JavaScriptInterfaceNewDesign) shadowOf(e.test.passageWV).getJavascriptInterface("Android_Normal_Test");
        // Lets 2.5 seconds of clock run so the first question's page is loaded before the caller
        // inspects it.
        idleFor(2500);
        return e;
    }

    /**
     * Returns the HTML of the latest loadDataWithBaseURL call on the question WebView, which is
     * the question now shown.
     */
    private String page(Engine e) {
        return shadowOf(e.test.passageWV).getLastLoadDataWithBaseURL().data;
    }

    /** Picks an option as the page's radio button does ("13": options 1 and 3 as its check boxes do), then Next. */
    private void answer(Engine e, String option) {
        // A string longer than one character goes to the check-box path ("13" ticks options 1 and
        // 3); one character goes to the radio path; null skips both, so Next leaves the question
        // unanswered; "" would reach setSelectedOption.
        if (option != null && option.length() > 1) e.page.setCheckedOption(option);
        else if (option != null) e.page.setSelectedOption(option);
        // Next moves to the following question, and on the last one raises the submit dialog that
        // finishTest and submit confirm.
        e.test.next.performClick();
        idleFor(1200);
    }

    private String[] saved(String table, String column) {
        // One value per stored row of this attempt, so the resume_test check reads five entries,
        // one for each question of the 3 + 2 question test.
        return db.getValues(false, table, column, "test_id = '1201' AND user_id = '101'", "id");
    }

    /** Runs the queued upload as the job scheduler would. */
    private void runUploadOfTheTest() throws Exception {
        // Checks that submitting queued a BackgroundUploading job before running the upload
        // directly, so a missing enqueue fails here rather than passing silently.
        assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().stream()
                .anyMatch(j -> j.getService().getClassName().equals(BackgroundUploading.class.getName())));
        runUpload("1201");
    }

    /**
     * Path prefix of the server endpoints that several tests post to directly, bypassing the app.
     */
    private static final String EP = "/app/exam_prep_app_upgraded/exam_prep.php/";

    @Test
    public void downloadingATestStoresItsJsonAndImagesAndOpensTheInfoPage() {
        TestInfo info = download(testList());
        idleFor(500);
        String json = db.getValue1("test_json", "Jsonstring", "test_id = '1201' AND user_id = '101'");
        // The stored JSON keeps each question's answer field in the form the server sent it, here
        // for question 126102.
        assertTrue(json.contains("\"question_id\":126102") && json.contains("\"answer\":\"Mg==\""));
        assertNotNull(db.getValue("ttaken_table", "ttakenId", "test_id = '1201' AND user_id = '101'"));
        // The image zip is unpacked under the app's external path, which the mounted storage from
        // setUp makes writable.
        assertTrue(new File(CommonUtilities.externalPath(app), "images/vt-graph.png").exists());
        List<String> shown = texts(info);
        assertTrue(shown.toString(), shown.containsAll(List.of("Engineering Entrance Practice Set 1", "5 min", "Sec 1: Physics")));
        // the section table: its questions, marks per correct answer and negative marks, under labels that name them
        assertTrue(shown.toString(), java.util.Collections.indexOfSubList(shown, List.of("Questions", "Marks per correct", "Negative marks", "3", "1", "0.25")) >= 0);
        assertEquals("Start", ((TextView) info.findViewById(R.id.startbtn)).getText().toString());
    }

    @Test
    public void takingATestStoresRightAndWrongAnswersAndBackAsksBeforeLeaving() {
        TestInfo info = download(testList());
        info.findViewById(R.id.startbtn).performClick();
        Engine e = begin(next(info));
        assertTrue(page(e).contains("accelerates uniformly") && page(e).contains("Android_Normal_Test.setSelectedOption"));
        // The palette lists only the current section, so Physics shows three numbers although the
        // test has five questions.
        assertEquals(List.of("1", "2", "3"), List.of(texts(e.test.question_numbers).toArray()));
        // Index 1 is the second question, not yet visited, whose number is drawn in black.
        assertEquals(Color.BLACK, ((TextView) e.test.question_numbers.getChildAt(1).findViewById(R.id.ques_circle)).getCurrentTextColor());
        // Key 3 makes this right; the next answer, 1, misses key 2, so it is wrong.
        answer(e, "3");
        answer(e, "1");
        assertTrue(page(e).contains("Three 6 &Omega; resistors"));
        assertEquals("3 of 5", ((TextView) e.test.getView().findViewById(R.id.Question)).getText().toString());
        // "u" marks a question not answered; both answers are saved to resume_test as soon as Next
        // is pressed.
        assertEquals(List.of("3", "1", "u", "u", "u"), Arrays.asList(saved("resume_test", "answer_given")));
        // resultant holds one code per question: 1 for right (Q1), 2 for wrong (Q2), and 0 when
        // left, as the unticking test checks.
        assertEquals(1, e.test.resultant[0]);
        assertEquals(2, e.test.resultant[1]);
        // the palette of the section: two answered (green), the shown third blank
        e.test.markQuestion.performClick();
        // Returns to section 0 so the palette adapter covers the three Physics questions.
        e.test.questionTrack(0);
        GridView palette = e.test.getView().findViewById(R.id.question_palette);
        assertEquals(3, palette.getAdapter().getCount());
        // Tapping palette entry 0 jumps to the first question; ansCounter is the zero-based index
        // of the question shown.
        palette.performItemClick(null, 0, 0);
        assertEquals(0, e.test.ansCounter);
        // rough work on the scribble pad
        e.test.scribble_pad.performClick();
        idleFor(300);
        ScribbleView pad = e.screen.findViewById(R.id.scribble_view);
        // A single ACTION_DOWN at (10, 10) is enough for the pad to count one stroke.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1, pad.strokeCount());
        e.test.scribble_pad.performClick();
        idleFor(300);
        assertNull(e.screen.findViewById(R.id.scribble_view));
        // Back asks; Cancel stays, Save & Exit leaves
        e.screen.onBackPressed();
        idleFor(200);
        assertTrue(texts(dialog()).containsAll(List.of("Save & Resume the test anytime", "Save & Exit")));
        // Cancel closes the dialog without finishing; the same Back then Save & Exit path is what
        // takeAndPause uses to leave a resumable attempt.
        dialog().findViewById(R.id.dialog_neg_btn).performClick();
        assertFalse(e.screen.isFinishing());
        e.screen.onBackPressed();
        idleFor(200);
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(e.screen.isFinishing());
    }

    @Test
    public void untickingEveryBoxOfAMultipleAnswerQuestionLeavesItUnanswered() {
        // Set 2's second question takes several answers, which the check-box path needs.
        TestInfo info = download(testList(), "Engineering Entrance Practice Set 2");
        info.findViewById(R.id.startbtn).performClick();
        Engine e = begin(next(info));
        answer(e, "4");
        // the second question's check boxes: one ticked, then unticked again
        e.page.setCheckedOption("1");
        // The empty string is the value sent once the last box is cleared; it must reset the
        // answer to "u" and the result to 0 rather than keep option 1.
        e.page.setCheckedOption("");
        // Index 1 is still the second question, because the bridge calls here are not followed by
        // Next.
        assertEquals("u", e.test.selectedOption[1]);
        assertEquals(0, e.test.resultant[1]);
    }

    /** Takes 1201 from the list: Q1 right, Q2 wrong, Save & Exit; returns the list (now offering Resume). */
    private Activity takeAndPause() {
        // Set 1 is answered 3 (right, key 3) then 1 (wrong, key 2), leaving the engine on the
        // third question when Back is pressed.
        Activity list = testList();
        TestInfo info = download(list);
        info.findViewById(R.id.startbtn).performClick();
        Engine e = begin(next(info));
        answer(e, "3");
        answer(e, "1");
        e.screen.onBackPressed();
        idleFor(200);
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        // A fresh list is launched so its row is rebuilt from the database and offers Resume
        // instead of the download button.
        return testList();
    }

    private Engine resume(Activity list) {
        View row = row(list, "Engineering Entrance Practice Set 1");
        assertTrue(texts(row).contains("Resume"));
        // action_btn2_linear is the row's Resume button; the engine again opens behind a Start Now
        // dialog, so begin handles it.
        row.findViewById(R.id.action_btn2_linear).performClick();
        return begin(next(list));
    }

    @Test
    public void resumingRestoresAnswersPositionAndTimeLeft() {
        Activity list = takeAndPause();
        // Seconds left as saved at exit; the test lasts 5 min, so 300 is the upper bound and time
        // spent answering brings it below.
        long left = Long.parseLong(db.getValue("test_json", "time_to_resume_test", "test_id = '1201' AND user_id = '101'"));
        // The clock is not reset on pause, so the saved value must be under the full 300 seconds.
        assertTrue(left < 300);
        Engine e = resume(list);
        assertEquals(2, e.test.ansCounter);
        assertEquals(List.of("3", "1", "u", "u", "u"), Arrays.asList(e.test.selectedOption).subList(0, 5));
        assertTrue(page(e).contains("Three 6 &Omega; resistors"));
        String clock = ((TextView) e.screen.getSupportActionBar().getCustomView().findViewById(R.id.ques_timer)).getText().toString();
        // The shown clock has counted down from left, so it must not sort above the formatted
        // saved time; a string comparison gives that order while both use the same fixed-width
        // format.
        assertTrue(clock, CommonUtilities.timeCalculate(left * 1000).compareTo(clock) >= 0);
    }

    /** Resumes, answers Q3 right, Q4 wrong, leaves Q5 and submits; returns the RateTest intent. */
    private Intent finishTest(Activity list) {
        Engine e = resume(list);
        // The resumed engine is on the third question: 4 matches its key, then 1 misses the fourth
        // question's key 2.
        answer(e, "4");
        answer(e, "1");
        // The fifth question is left, and this Next on the last question raises the submit dialog
        // asserted below.
        answer(e, null);
        assertTrue(texts(dialog()).contains("Do you want to submit this test?"));
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        idleFor(300);
        return shadowOf(e.screen).getNextStartedActivity();
    }

    /** From the test's info page: takes it with these answers (null skips) and submits; returns RateTest, which waits for the upload. */
    private Activity submit(TestInfo info, String... answers) {
        info.findViewById(R.id.startbtn).performClick();
        Engine e = begin(next(info));
        // Every answer, null included, is followed by Next, so the last one opens the submit
        // dialog that the next line confirms.
        for (String option : answers) answer(e, option);
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        Activity rate = next(e.screen);
        idleFor(300);
        assertNull(shadowOf(rate).getNextStartedActivity()); // the score card is on the server only after the upload
        return rate;
    }

    /** Runs the upload as the job scheduler would; returns the analysis that RateTest opens then, once its score shows. */
    private GeneralAnalysis analysisAfterUpload(Activity rate, String testId) throws Exception {
        runUpload(testId);
        // RateTest opens the analysis only once the upload has put the attempt on the server,
        // which is why the upload runs first.
        GeneralAnalysis analysis = (GeneralAnalysis) next(rate);
        // The score loads after the screen opens; an empty score_value means the card has not
        // arrived.
        idleUntil(() -> ((TextView) analysis.findViewById(R.id.score_value)).getText().length() > 0);
        return analysis;
    }

    /** From the login screen: takes the test with these answers, submits, runs its upload; returns the analysis that opens then. */
    private GeneralAnalysis submitFromLogin(String test, String testId, String... answers) throws Exception {
        return analysisAfterUpload(submit(download(testListFromLogin(), test), answers), testId);
    }

    /** Taps Question-wise on an analysis screen: its own pager turns to the review page; returns that page once it shows the first question's result. */
    private static TestViewFragmentNew questionWise(FragmentActivity analysis) {
        analysis.findViewById(R.id.que_wise).performClick();
        // Each analysis screen has its own pager; Question-wise turns it to page 1.
        assertEquals(1, ((ViewPager) analysis.findViewById(R.id.analysisPager)).getCurrentItem());
        TestViewFragmentNew[] page = new TestViewFragmentNew[1];
        // The review fragment is created by the pager turn, so the loop scans the fragments until
        // one has a view, loaded answers and a visible result.
        idleUntil(() -> {
            for (Fragment f : analysis.getSupportFragmentManager().getFragments())
                if (f instanceof TestViewFragmentNew && f.getView() != null) page[0] = (TestViewFragmentNew) f;
            return page[0] != null && page[0].ansArray != null && page[0].ans_status.getVisibility() == View.VISIBLE;
        });
        return page[0];
    }

    @Test
    public void theScoreCardOfTheTestJustSubmittedShowsOnceItsUploadHasRun() throws Exception {
        GeneralAnalysis analysis = submitFromLogin("Engineering Entrance Practice Set 1", "1201", "3", "2", "1", "2", null);
        assertEquals("2.75", ((TextView) analysis.findViewById(R.id.score_value)).getText().toString()); // 3 right, 1 wrong, 1 left
        assertFalse(analysis.isFinishing());
        assertTrue(analysis.findViewById(R.id.que_wise).isEnabled());
    }

    /** Weak topic of that attempt: Current Electricity, whose remedial test asks 126201 (key 4), 126202 (key 1, 3) and 126203 (key 2). */
    @Test
    public void aRemedialTestStartsFromTheScoreCardsList() throws Exception {
        server.markOrderPaid(ExamData.addOrder(server, "101", "12", null)); // the reviews are for paid users; only test code pays
        // Answers 3, 2, 1, 2, left: Q3 misses key 4, which gives Physics its weak topic and the
        // remedial row below.
        GeneralAnalysis card = submitFromLogin("Engineering Entrance Practice Set 1", "1201", "3", "2", "1", "2", null);
        View row = AppDriver.row(card.findViewById(R.id.recycler_remedial), "Remedial test: Physics");
        row.findViewById(R.id.weak_topics).performClick();
        assertTrue(texts(row).contains("1) Current Electricity"));
        row.findViewById(R.id.take_test).performClick();
        TestInfo remedial = (TestInfo) next(card);
        cover(card);
        idleUntil(() -> texts(remedial).contains("Remedial test: Physics"));
        // taken with the first answer right, the second wrong and the third left; its own score card opens, then Back to the first card
        GeneralAnalysis second = analysisAfterUpload(submit(remedial, "4", "12", null), remedial.getIntent().getStringExtra("test_id"));
        // back returns from the remedial card to the first one, which must still be usable.
        back(second, card);
        assertTrue(card.findViewById(R.id.que_wise).isEnabled());
        TestViewFragmentNew own = questionWise(card);
        // The first card's review shows the first attempt's five questions, and Q1 was answered 3,
        // its key.
        assertEquals("1 of 5", own.Question.getText().toString());
        assertEquals("Correct", own.ans_status.getText().toString());
        // Turning the first card's pager leaves the second card's pager on page 0, proving the
        // pagers are separate.
        assertEquals(0, ((ViewPager) second.findViewById(R.id.analysisPager)).getCurrentItem());
        // Brief fetches the card again: the remedial row, now taken, opens the remedial test's analysis
        card.findViewById(R.id.brief_analysis).performClick();
        AppDriver.row(card.findViewById(R.id.recycler_remedial), "Analysis").findViewById(R.id.take_test).performClick();
        // The remedial analysis has its own three questions: 4 matches 126201's key, so Q1 is
        // Correct, and 12 misses the key 1, 3 of 126202, so Q2 is Incorrect.
        TestViewFragmentNew review = questionWise((FragmentActivity) next(card));
        assertEquals("1 of 3", review.Question.getText().toString());
        assertEquals("Correct", review.ans_status.getText().toString());
        review.next.performClick();
        idleFor(300);
        assertEquals("2 of 3", review.Question.getText().toString());
        assertEquals("Incorrect", review.ans_status.getText().toString());
    }

    @Test
    public void theReviewPageShowsAMultipleAnswerQuestion() throws Exception {
        server.markOrderPaid(ExamData.addOrder(server, "101", "12", null)); // only test code pays
        TestViewFragmentNew page = questionWise(submitFromLogin("Engineering Entrance Practice Set 2", "1202", "4", "13", "3", null));
        page.next.performClick();
        idleFor(300);
        assertEquals("2 of 4", page.Question.getText().toString());
        assertTrue(shadowOf(page.passageWV).getLastLoadDataWithBaseURL().data.contains("SI base units"));
        assertEquals("Correct", page.ans_status.getText().toString());
        // the question list of the second section: Q3, and Q4 that was left, each row with its marker
        page.getView().findViewById(R.id.optionmenu).performClick();
        idleFor(300);
        ((ListView) dialog().findViewById(R.id.dialog_list)).performItemClick(null, 1, 1);
        idleFor(500);
        ListView questions = page.getView().findViewById(R.id.dialog_list);
        // ListView creates child rows only during layout, so the dialog list is measured and laid
        // out at 720 by 500 before its children are counted.
        questions.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        questions.layout(0, 0, 720, 500);
        // Two rows, Q3 and the unanswered Q4, show that item 1 of the menu selected the second
        // section.
        assertEquals(2, questions.getChildCount());
    }

    @Test
    public void submittingUploadsTheAttemptAndTheServerScoresItAgainstTheKey() throws Exception {
        // takeAndPause answers Q1 right and Q2 wrong; finishTest adds Q3 right, Q4 wrong and Q5
        // left.
        Intent rate = finishTest(takeAndPause());
        assertEquals(RateTest.class.getName(), rate.getComponent().getClassName());
        // Scored locally before any upload: 1 − 0.25 + 1 − 0.25 = 1.5, with DTflag "N" while the
        // attempt waits to be sent.
        assertEquals("1.5", db.getValue("test_info", "score", "test_id = '1201' AND user_id = '101'"));
        assertEquals("N", db.getValue("test_info", "DTflag", "test_id = '1201' AND user_id = '101'"));
        runUploadOfTheTest();
        // The attempt is matched by the ttakenId that the RateTest intent carries, the same id the
        // upload sends.
        JsonObject attempt = server.stored("attempts").stream().filter(a -> a.get("ttakenid").getAsString().equals(rate.getStringExtra("ttakenId"))).findFirst().get();
        assertEquals("done", attempt.get("status").getAsString());
        Map<String, String> key = ExamData.answerKey(server, "1201");
        JsonObject answers = attempt.getAsJsonObject("answers");
        // Q1's uploaded answer must equal the key and Q2's must differ, mirroring the right and
        // wrong answers given.
        assertEquals(key.get("126101"), answers.getAsJsonObject("126101").get("a").getAsString());
        assertNotEquals(key.get("126102"), answers.getAsJsonObject("126102").get("a").getAsString());
        // The server rescores from the stored answers; the same 1.5 with 2 correct out of 4
        // attempted shows it agrees with the app.
        JSONObject card = post(EP + "score_card", "test_taken_id", rate.getStringExtra("ttakenId"));
        assertEquals("1.5", card.getString("score"));
        assertEquals(2, card.getInt("correct"));
        assertEquals(4, card.getInt("attempt"));
        // The upload's first broadcast announces the finished upload.
        assertEquals("TEST_UPLOADED", shadowOf((android.app.Application) app).getBroadcastIntents().get(0).getAction());
        // After a successful upload both the test_info and resume_test rows of the attempt are
        // removed.
        assertEquals(0, db.getFullCount("test_info", "test_id = '1201'"));
        assertEquals(0, db.getFullCount("resume_test", "test_id = '1201'"));
    }

    @Test
    public void pendingTestsListTheAttemptUntilItIsUploaded() throws Exception {
        Activity list = takeAndPause();
        // area opens the dashboard's "Pending tests" entry and returns the screen it starts.
        Activity pending = area(launch(Dashboard.class, new Intent(app, Dashboard.class)), "Pending tests");
        assertTrue(pending instanceof MyOfflineTests);
        assertTrue(texts(pending).containsAll(List.of("Engineering Entrance Practice Set 1", "Resume")));
        // After submitting, the same pending row switches from Resume to Upload.
        String ttaken = finishTest(list).getStringExtra("ttakenId");
        Activity again = launch(MyOfflineTests.class, new Intent(app, MyOfflineTests.class));
        assertTrue(texts(again).containsAll(List.of("Engineering Entrance Practice Set 1", "Upload")));
        // The row's action only queues the upload; runUploadOfTheTest then runs it, and the row
        // must disappear once the attempt is done.
        again.findViewById(R.id.offline_test_action).performClick();
        runUploadOfTheTest();
        idleFor(300);
        assertFalse(texts(again).contains("Engineering Entrance Practice Set 1"));
        assertTrue(server.stored("attempts").stream().anyMatch(a -> a.get("ttakenid").getAsString().equals(ttaken) && a.get("status").getAsString().equals("done")));
    }

    @Test
    public void removingAPendingTestDeletesItsLocalCopy() {
        takeAndPause();
        Activity pending = launch(MyOfflineTests.class, new Intent(app, MyOfflineTests.class));
        // Removal asks for confirmation first; the positive button performs it.
        pending.findViewById(R.id.offline_test_remove).performClick();
        idleFor(200);
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        idleFor(200);
        assertFalse(texts(pending).contains("Engineering Entrance Practice Set 1"));
        // The sum is zero only if both counts are zero, so neither the answers nor the stored test
        // JSON survive.
        assertEquals(0, db.getFullCount("resume_test", "test_id = '1201'") + db.getFullCount("test_json", "test_id = '1201'"));
    }

    @Test
    public void ratingAfterTheTestIsStoredOnTheServer() throws Exception {
        // Creates an attempt on the server directly and uploads one answer, so RateTest can open
        // the analysis without a taken test.
        String ttaken = post(EP + "test_json", "test_id", "1201", "user_id", "101", "category_id", "12").getString("test_taken_id");
        String json = "{\"test_id\":\"1201\",\"questions\":[{\"question_id\":\"126101\",\"answer_given\":\"3\",\"time\":9}]}";
        post(EP + "SubmitTestJson", "uid", "101", "ttakenid", ttaken, "json", java.net.URLEncoder.encode(json, "utf-8"));
        Activity rate = launch(RateTest.class, new Intent(app, RateTest.class).putExtra("test_name", "Engineering Entrance Practice Set 1")
                .putExtra("test_id", "1201").putExtra("ttakenId", ttaken).putExtra("no_entry_in_database", false).putExtra("boolFlag", false)
                .putExtra("show_sectional_analysis", true).putExtra("lang", 1));
        // The attempt is already on the server, so RateTest moves on to the analysis, over which
        // the rating dialog shows.
        Activity analysis = next(rate);
        // Several dialogs may have been shown, so the one with the save_rating button is picked
        // out, and only while it is showing.
        idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.save_rating) != null));
        Dialog ask = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.save_rating) != null).findFirst().get();
        ((RatingBar) ask.findViewById(R.id.qual_rel)).setRating(4);
        ((ViewGroup) ask.findViewById(R.id.check_box_container)).getChildAt(0).findViewById(R.id.checkbox).performClick();
        type(ask.getWindow().getDecorView(), R.id.comment_test, "Good mix of questions");
        ask.findViewById(R.id.save_rating).performClick();
        // Saving posts in the background, so the wait ends once the server holds a rating for this
        // attempt.
        idleUntil(() -> !server.stored("ratings").stream().filter(r -> r.get("ttakenid").getAsString().equals(ttaken)).toList().isEmpty());
        JsonObject rating = server.stored("ratings").stream().filter(r -> r.get("ttakenid").getAsString().equals(ttaken)).findFirst().get();
        assertEquals(4, rating.get("rating").getAsInt());
        assertEquals("Good mix of questions", rating.get("comment").getAsString());
        assertEquals("101", rating.get("user_id").getAsString());
        assertFalse(analysis.isFinishing());
    }

    @Test
    public void aWebPlatformTestOpensHtmlPhpWhoseBridgeWorks() throws Exception {
        Activity list = testList();
        idleUntil(() -> row(list, "Engineering Entrance Online Test") != null);
        row(list, "Engineering Entrance Online Test").findViewById(R.id.download).performClick();
        WebLink web = (WebLink) next(list);
        // The online test row opens WebLink, which loads html.php with the test, category and user
        // ids instead of downloading JSON.
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "/app/test_platform/html.php?test_id=1206&category_id=12&user_id=101"));
        // Fetches the same URL over HTTP to check the page the WebView would get names the test
        // and calls the ANDROID_FUNCTION bridge.
        try (okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = r.body().string();
            assertTrue(html.contains("Engineering Entrance Online Test") && html.contains("ANDROID_FUNCTION.STOPLOADING()") && html.contains("Submit test"));
        }
        // The bridge's methods are called by reflection, so only its registered name and method
        // signatures are relied on.
        Object bridge = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getJavascriptInterface("ANDROID_FUNCTION");
        assertNotNull(dialog());
        // STOPLOADING is what the page calls once loaded; it must dismiss the loading dialog
        // asserted just before.
        bridge.getClass().getMethod("STOPLOADING").invoke(bridge);
        idleFor(200);
        assertNull(dialog());
        // OPENCATEGORYPACK with a category name and id starts the packs screen for that category.
        bridge.getClass().getMethod("OPENCATEGORYPACK", String.class, String.class).invoke(bridge, "Engineering Entrance", "12");
        Intent packs = shadowOf(web).getNextStartedActivity();
        assertEquals(PacksActivityNew.class.getName(), packs.getComponent().getClassName());
        // BACKBUTTONPRESS must finish the WebLink screen.
        bridge.getClass().getMethod("BACKBUTTONPRESS").invoke(bridge);
        idleFor(200);
        assertTrue(web.isFinishing());
    }

    @Test
    public void theServerScoresBySectionMarksAndKeepsOneSubmissionPerAttempt() throws Exception {
        String ttaken = post(EP + "test_json", "test_id", "1201", "user_id", "101", "category_id", "12").getString("test_taken_id");
        // the app's claimed result is ignored: Physics +1 right, -0.25 wrong; "1^3" style keys compare as sets
        String json = "{\"test_id\":\"1201\",\"score\":5,\"questions\":[{\"question_id\":\"126101\",\"answer_given\":\"3\",\"result\":1},"
                + "{\"question_id\":\"126102\",\"answer_given\":\"4\",\"result\":1},{\"question_id\":\"126301\",\"answer_given\":\"2\",\"result\":1},"
                + "{\"question_id\":\"126302\",\"answer_given\":\"u\",\"result\":1}]}";
        // Server scoring of this submission: 126101 right +1, 126102 wrong −0.25, 126301 right +1,
        // 126302 left, giving 1.75 with 3 attempted, whatever score the JSON claims.
        JSONObject first = post(EP + "SubmitTestJson", "uid", "101", "ttakenid", ttaken, "json", java.net.URLEncoder.encode(json, "utf-8"));
        assertEquals(1, first.getInt("success"));
        JSONObject card = post(EP + "score_card", "test_taken_id", ttaken);
        assertEquals("1.75", card.getString("score"));
        assertEquals(3, card.getInt("attempt"));
        // A second submission for the same attempt is refused with update_entry set, so the first
        // score stands.
        JSONObject again = post(EP + "SubmitTestJson", "uid", "101", "ttakenid", ttaken, "json", java.net.URLEncoder.encode(json, "utf-8"));
        assertEquals(0, again.getInt("success"));
        assertEquals(1, again.getInt("update_entry"));
        // User 102 did not start this attempt, so the server refuses the submission.
        JSONObject stranger = post(EP + "SubmitTestJson", "uid", "102", "ttakenid", ttaken, "json", java.net.URLEncoder.encode(json, "utf-8"));
        assertEquals(0, stranger.getInt("success"));
    }

    @Test
    public void anUploadTheServerRefusesStaysPendingAndTheAnalysisOpens() throws Exception {
        // Q1 right, Q2 wrong and three questions left; RateTest is returned before any upload
        // runs.
        Activity rate = submit(download(testListFromLogin()), "3", "1", null, null, null);
        server.closeSubmissions(); // only test code makes the stand-in refuse
        // The pending job is still found and run; only the server's answer differs from the
        // successful upload case.
        runUploadOfTheTest();
        // Even with the upload refused, RateTest moves on to the analysis, whose score card
        // request then reports the attempt as unsubmitted.
        assertTrue(next(rate) instanceof GeneralAnalysis);
        idleUntil(() -> dialog() != null && texts(dialog()).contains("This attempt has not been submitted yet.")); // the score card it asks for
        // A refused upload leaves DTflag "N" and keeps the resume rows, so the attempt can be
        // uploaded later from the pending list.
        assertEquals("N", db.getValue("test_info", "DTflag", "test_id = '1201' AND user_id = '101'"));
        assertTrue(db.getFullCount("resume_test", "test_id = '1201'") > 0);
        String ttaken = rate.getIntent().getStringExtra("ttakenId");
        // The server still holds the attempt as started, since no submission was accepted for it.
        assertTrue(server.stored("attempts").stream().anyMatch(a -> a.get("ttakenid").getAsString().equals(ttaken) && a.get("status").getAsString().equals("started")));
    }
}
