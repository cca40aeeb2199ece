/*
 * Drives the app's content screens under Robolectric against the test's server object and checks
 * that exam levels, sub-categories, product tabs, search results and the comments dialog show the
 * seeded data. Each test then checks that these screens start the right next screen with the right
 * extras. Most tests first store user 101 and a category in shared preferences. They then launch a
 * screen with the extras its caller would send, or tap through from the category hub, and poll the
 * main looper with idleUntil or idleFor until server replies have been drawn. Rows are located by
 * their visible text. Two tests change server data during the test, by paying an order or adding
 * reviews, and then read the screens again.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.examprep.classes.ExamLevelSubCategories;
import com.TalviMex.android.examprep.classes.ExamLevels;
import com.TalviMex.android.examprep.classes.NCERTSolution;
import com.TalviMex.android.examprep.classes.SearchTests;
import com.TalviMex.android.examprep.classes.Tests;
import com.TalviMex.android.examprep.classes.TestsNew;
import com.TalviMex.android.examprep.customviews.CommentsDialogNew;
import com.TalviMex.android.examprep.customviews.VideoPlayer;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.ExamData;

/** Browsing a category: exam levels, sub-categories, a product's tests, notes and videos, search and comments. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentTest extends AppTest {

    /** Asha (user 101) with the category she opened from the Dashboard. */
    private void asAsha(String catId, String catName) {
        // All three keys are written before any launch, so the screen started next already finds
        // user 101 and the category. A later call overwrites all three.
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        SharedPrefManager.setPrefVal(app, "main_cat_id", catId);
        SharedPrefManager.setPrefVal(app, "main_cat_name", catName);
    }

    /** Asha's sub-categories of Engineering Entrance's Main Examination, as its exam level opens them. */
    private Activity mainExaminationSubCategories(boolean challenge) {
        // Category 12 is stored before the sub-category screen starts. The challenge flag passes
        // straight through: with true, a product row opens Tests instead of TestsNew, as the
        // challenge test shows.
        asAsha("12", "Engineering Entrance");
        return launch(ExamLevelSubCategories.class, new Intent(app, ExamLevelSubCategories.class)
                .putExtra("exam_level_id", "120").putExtra("exam_level_name", "Main Examination").putExtra("ischallenge", challenge));
    }

    /** A product as ExamLevelsSubCatFragment opens it in TestsNew. */
    private TestsNew openProduct(String cat, String level, String sub, String productId, String name, int tests, int pdfs, int videos) {
        // The same test count goes to both setTotalTests and setTest_count, so the product screen
        // gets the same number whichever field it reads.
        ProductListHandler p = new ProductListHandler();
        p.setProductId(productId);
        p.setProductName(name);
        p.setTotalTests(tests);
        p.setTest_count(tests);
        p.setPdf_count(pdfs);
        p.setVideo_count(videos);
        // With ischallenge false, this intent carries what a product row sends when it opens
        // TestsNew, plus the filled product under "data". It does not touch preferences, so
        // callers run asAsha first.
        Intent intent = new Intent(app, TestsNew.class).putExtra("test_name", name).putExtra("product_id", productId)
                .putExtra("ischallenge", false).putExtra("category_id", cat).putExtra("exam_level_id", level)
                .putExtra("sub_cat_id", sub).putExtra("data", p);
        return launch(TestsNew.class, intent);
    }

    /**
     * Switches the product screen's pager, then idles for 300 ms so the newly shown page can draw
     * its list before rows are searched.
     */
    private void tab(TestsNew screen, int page) {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(page);
        idleFor(300);
    }

    /**
     * Starts from a real login. The first tile of the category hub leads to ExamLevels, whose
     * "Main Examination" row shows its texts in this exact order.
     */
    @Test
    public void examLevelsOpenFromTheCategoryHub() {
        Activity hub = openFirstCategory(logIn("asha", "asha123"));
        ((ViewGroup) hub.findViewById(R.id.areas)).getChildAt(0).performClick();
        Activity levels = next(hub);
        assertTrue(levels instanceof ExamLevels);
        View level = row(levels.getWindow().getDecorView(), "Main Examination");
        assertEquals(List.of("Tests", "Main Examination", "6", "\u2713", "0"), texts(level));
        level.findViewById(R.id.mRow).performClick();
        Intent open = shadowOf(levels).getNextStartedActivity();
        assertEquals(ExamLevelSubCategories.class.getName(), open.getComponent().getClassName());
        assertEquals("120", open.getStringExtra("exam_level_id"));
        // The default passed here is true, so the assertion passes only if the extra is present
        // and set to false.
        assertFalse(open.getBooleanExtra("ischallenge", true));
    }

    /** A pack of videos alone: its one page is visible before it is attached, and lists the videos. */
    @Test
    public void aPackOfVideosAloneOpensOnItsVideos() {
        // Uses challenge mode false. The video-only pack's row opens a content screen whose video
        // list is read straight away.
        Activity subs = mainExaminationSubCategories(false);
        row(subs.getWindow().getDecorView(), "Engineering Entrance Video Lessons").findViewById(R.id.mRow).performClick();
        Activity content = next(subs);
        assertNotNull(row(content.getWindow().getDecorView(), "Physics: Worked Problems"));
    }

    @Test
    public void subCategoryTabsListTheirProductsAndOpenOne() {
        // The first tab's product row shows its counts as "3 Tests", "1 Video" and "1 PDF", each
        // in singular or plural to match the number.
        Activity subs = mainExaminationSubCategories(false);
        View product = row(subs.getWindow().getDecorView(), "Engineering Entrance Practice Pack");
        assertTrue(texts(subs).containsAll(List.of("Topic-wise Practice", "Full-length Tests")));
        assertTrue(texts(product).containsAll(List.of("3 Tests", "1 Video", "1 PDF")));
        ((ViewPager) subs.findViewById(R.id.test_viewpager)).setCurrentItem(1);
        row(subs.getWindow().getDecorView(), "Engineering Entrance Premium Pack").findViewById(R.id.mRow).performClick();
        Activity content = next(subs);
        assertTrue(content instanceof TestsNew);
        assertEquals("9126", content.getIntent().getStringExtra("product_id"));
        assertEquals("122", content.getIntent().getStringExtra("sub_cat_id"));
        // The tab titles and the first mock test appear only after the product screen's server
        // calls finish, so the check polls rather than asserting once.
        idleUntil(() -> texts(content).containsAll(List.of("Tests", "PDF", "Videos", "Engineering Entrance Mock Test 3")));
    }

    @Test
    public void aProductListsItsTestsNotesAndVideos() {
        // openProduct sets no preferences itself, so the user and category are stored here first.
        asAsha("12", "Engineering Entrance");
        TestsNew screen = openProduct("12", "120", "121", "9125", "Engineering Entrance Practice Pack", 2, 1, 1);
        View test = row(screen.getWindow().getDecorView(), "Engineering Entrance Practice Set 1");
        // The double space in "5  Mins" matches the row text exactly as the app builds it.
        assertTrue(texts(test).containsAll(List.of("5 Ques in 5  Mins", "Download")));
        assertNotNull(row(screen.getWindow().getDecorView(), "Engineering Entrance Practice Set 2"));
        // Page 1 of the product pager holds the notes and page 2 the videos.
        tab(screen, 1);
        assertNotNull(row(screen.getWindow().getDecorView(), "Physics Formula Sheet"));
        tab(screen, 2);
        row(screen.getWindow().getDecorView(), "Physics: Key Ideas").performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        // Only the ending of the link is checked, so the server's base address does not matter.
        assertTrue(play.getStringExtra("video_link").endsWith("/files/1291-video.mp4"));
    }

    @Test
    public void aNotePdfDownloadsAndOpens() throws Exception {
        // Marks external storage as mounted before the screen opens, so the download has an
        // external files folder to write to.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        asAsha("12", "Engineering Entrance");
        TestsNew screen = openProduct("12", "120", "121", "9125", "Engineering Entrance Practice Pack", 2, 1, 1);
        tab(screen, 1);
        row(screen.getWindow().getDecorView(), "Physics Formula Sheet").findViewById(R.id.parent).performClick();
        // The download ends by starting a viewer intent with ACTION_VIEW and type application/pdf.
        Intent open = started(screen);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The saved copy sits in a folder named for user 101 and is compared byte for byte with
        // the file the server sent.
        File saved = new File(app.getExternalFilesDir(null) + app.getPackageName() + "/files/101/1281-notes.pdf");
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/data/files/notes.pdf")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void lockedItemsShowTheBuyPromptUntilThePackIsPaid() {
        asAsha("12", "Engineering Entrance");
        // The premium pack 9126 has not been bought yet. Mock Test 1 shows Download while Mock
        // Test 2 shows Unlock.
        TestsNew screen = openProduct("12", "120", "122", "9126", "Engineering Entrance Premium Pack", 3, 1, 1);
        assertTrue(texts(row(screen.getWindow().getDecorView(), "Engineering Entrance Mock Test 1")).contains("Download"));
        View locked = row(screen.getWindow().getDecorView(), "Engineering Entrance Mock Test 2");
        assertTrue(texts(locked).contains("Unlock"));
        tap(locked.findViewById(R.id.action_btn2));
        // sheetDialog is a static field, so it outlives the screen. It is dismissed before the
        // notes tap so that the next wait proves the sheet was shown again.
        idleUntil(() -> CommonUtilities.sheetDialog != null && CommonUtilities.sheetDialog.isShowing());
        CommonUtilities.sheetDialog.dismiss();
        tab(screen, 1);
        row(screen.getWindow().getDecorView(), "Mathematics Revision Notes").findViewById(R.id.parent).performClick();
        idleUntil(() -> CommonUtilities.sheetDialog.isShowing());
        // No started activity means the locked note did not open.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // An order of user 101 for product 9126 is added and marked paid. A fresh product screen
        // is then launched so the lock state is fetched again.
        server.markOrderPaid(ExamData.addOrder(server, "101", null, "9126"));
        TestsNew again = openProduct("12", "120", "122", "9126", "Engineering Entrance Premium Pack", 3, 1, 1);
        assertTrue(texts(row(again.getWindow().getDecorView(), "Engineering Entrance Mock Test 2")).contains("Download"));
    }

    @Test
    public void challengeModeListsOnlyTheTestsPlayableAsAChallenge() {
        // Challenge mode lists only Practice Set 1 of the practice pack. Set 2 must be absent from
        // the whole screen.
        Activity subs = mainExaminationSubCategories(true);
        row(subs.getWindow().getDecorView(), "Engineering Entrance Practice Pack").findViewById(R.id.mRow).performClick();
        Activity tests = next(subs);
        assertTrue(tests instanceof Tests);
        assertNotNull(row(tests.getWindow().getDecorView(), "Engineering Entrance Practice Set 1"));
        assertFalse(texts(tests).contains("Engineering Entrance Practice Set 2"));
    }

    @Test
    public void bookSolutionsOpenTheSolutionViewer() {
        // Category 20 replaces category 12 in the stored preferences before the Class 10 product
        // opens.
        asAsha("20", "Class 10");
        TestsNew screen = openProduct("20", "200", "201", "9205", "Class 10 Practice Pack", 3, 1, 1);
        View book = row(screen.getWindow().getDecorView(), "Class 10 Science: Book Solutions");
        assertTrue(texts(book).contains("View Solution"));
        tap(book.findViewById(R.id.action_btn2));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(NCERTSolution.class.getName(), open.getComponent().getClassName());
        // The solution viewer gets the test id and the comma-separated ids under "data" exactly as
        // the row holds them.
        assertEquals("2005", open.getStringExtra("test_id"));
        assertEquals("206101,206102,206201", open.getStringExtra("data"));
    }

    @Test
    public void searchFindsTestsByKeywordASecondSearchOnlyItsOwnOrSaysNoneMatch() {
        asAsha("12", "Engineering Entrance");
        // The search key comes in as an extra. "mock" must match both mock tests and no practice
        // set.
        Activity search = launch(SearchTests.class, new Intent(app, SearchTests.class).putExtra("key", "mock").putExtra("ischallenge", false));
        View root = search.getWindow().getDecorView();
        // Its result is unused. The rowOrNull checks after it test presence and absence without
        // failing on a missing row.
        row(root, "Engineering Entrance Mock Test 1");
        assertNotNull(rowOrNull(root, "Engineering Entrance Mock Test 3"));
        assertNull(rowOrNull(root, "Engineering Entrance Practice Set 1"));
        // Clicking the search action opens the search view, so its search_src_text field exists
        // for the next lookup.
        search.findViewById(R.id.action_search).performClick();
        android.widget.TextView field = search.findViewById(R.id.search_src_text);
        field.setText("set 2");
        // Sending IME_ACTION_SEARCH from the field submits the new query. The new results replace
        // the old ones, so Mock Test 1 must be gone.
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        row(root, "Engineering Entrance Practice Set 2");
        assertNull(rowOrNull(root, "Engineering Entrance Mock Test 1"));

        // A third screen with the key "zoology" finds nothing and shows the message with the query
        // quoted.
        Activity none = launch(SearchTests.class, new Intent(app, SearchTests.class).putExtra("key", "zoology").putExtra("ischallenge", false));
        idleUntil(() -> texts(none).contains("No tests match \"zoology\"."));
    }

    @Test
    public void commentsOfATestComeAPageAtATime() {
        // Adds 11 reviews of test 1202. Each carries its number in its text so that the order can
        // be checked later.
        for (int i = 1; i <= 11; i++) ExamData.addReview(server, "Reviewer " + i, "1202", 4, "Useful set, part " + i + ".");
        asAsha("12", "Engineering Entrance");
        Activity search = launch(SearchTests.class, new Intent(app, SearchTests.class).putExtra("key", "Practice Set 2"));
        View result = row(search.getWindow().getDecorView(), "Engineering Entrance Practice Set 2");
        // The search row shows the full count of 11, while the dialog's list first holds only 10.
        assertTrue(texts(result).contains("Comments: 11"));
        result.findViewById(R.id.search_test_cmnts).performClick();
        Dialog[] shown = new Dialog[1];
        // A one-slot array lets the lambda store the dialog it found, because a lambda may assign
        // only to an array element or field, not to a local.
        idleUntil(() -> (shown[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommentsDialogNew).findFirst().orElse(null)) != null);
        Dialog comments = shown[0];
        assertTrue(texts(comments.getWindow().getDecorView()).containsAll(List.of("Engineering Entrance Practice Set 2", "11")));
        RecyclerView list = comments.findViewById(R.id.rec_comment);
        // Only the first page of 10 comments is loaded at first.
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling far past the end asks for the next page. The count then grows to 11.
        list.scrollBy(0, 10000);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        // Scrolling to position 10 binds the 11th row so its text is in the view tree. That row
        // holds "part 1", the first review added, so the newest reviews come first.
        list.scrollToPosition(10);
        idleFor(200);
        assertTrue(texts(list).contains("Useful set, part 1."));
    }

    @Test
    public void aCategoryWithoutLevelsShowsTheServersMessage() {
        // Category 99 has no exam levels. The screen shows the text the server sends instead of a
        // list.
        asAsha("99", "Unknown");
        Activity levels = launch(ExamLevels.class, new Intent(app, ExamLevels.class).putExtra("ischallenge", false));
        idleUntil(() -> texts(levels).contains("There are no exam levels in this category yet."));
    }
}
