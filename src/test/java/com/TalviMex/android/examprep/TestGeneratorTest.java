/*
 * Drives the test generator screens against the test server: a logged-in user's list of generated
 * tests, the topic tree opened from its bottom button, and the two-step customise dialog that
 * follows. The helpers run in a fixed order: generator() logs in and waits for the list, tree()
 * opens the topic tree, chooseTopic() and tick() mark topics on the tree's current pager page, and
 * customise(), counts() and generate() walk the dialogs. Rows are found through GenNewTest's
 * static fragment list and pager, so they exist only once that screen has set them. Each test then
 * checks what the server stored and which activity was started.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.TestGen;
import com.TalviMex.android.examprep.classes.TestGenMainCat;
import com.TalviMex.android.examprep.fragments.GenNewTest;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.ExamData;

/** The test generator: generated tests, the topic tree, quick and customised tests, the buy prompt. */
public class TestGeneratorTest extends AppTest {

    /** Logs asha in, opens her first category (Engineering Entrance) and its Test Generator entry. */
    private TestGen generator() {
        // The first category of the logged-in hub supplies the Test Generator area, and the cast
        // fails the test if that area opens any other activity.
        Activity hub = openFirstCategory(logIn("asha", "asha123"));
        TestGen list = (TestGen) area(hub, R.string.area_test_generator);
        // The bottom button becomes visible only after the list has loaded, so this wait keeps a
        // later click from landing on a half-built screen.
        idleUntil(() -> list.findViewById(R.id.bottom_button).getVisibility() == View.VISIBLE);
        return list;
    }

    /**
     * Records an order through ExamData and marks it paid; tests call this before generator(), so
     * the paid order is already on the server when the screens load.
     */
    private void pay() {
        server.markOrderPaid(ExamData.addOrder(server, "101", "12", "9126"));
    }

    /** From the list's bottom button to the topic tree. */
    private TestGenMainCat tree(TestGen list) {
        list.findViewById(R.id.bottom_button).performClick();
        // next() returns the activity the button started, and the cast fails if the button led
        // anywhere else.
        return (TestGenMainCat) next(list);
    }

    /** Opens a subject of the tree's current page and ticks one of its topics. */
    private static void chooseTopic(String subject, String topic) {
        // The subject row appears only after the tree page loads, so this waits before opening it;
        // tick() then waits again for the topic page.
        idleUntil(() -> row(subject) != null);
        row(subject).findViewById(R.id.mainItemData).performClick();
        tick(topic);
    }

    /** Ticks the row showing this text on the generator's current page. */
    private static void tick(String text) {
        // Sets the box directly instead of clicking it; the row must already be laid out, hence
        // the wait.
        idleUntil(() -> row(text) != null);
        ((CheckBox) row(text).findViewById(R.id.listCheckBox)).setChecked(true);
    }

    /** The row showing this text on the generator's current page. */
    private static View row(String text) {
        // Returns null rather than throwing while GenNewTest has not set its static list and
        // pager, so idleUntil can keep polling.
        if (GenNewTest.fragmentList == null || GenNewTest.mViewPager == null) return null;
        int page = GenNewTest.mViewPager.getCurrentItem();
        // A pager index past the end of the list counts as no row, which avoids an
        // IndexOutOfBoundsException.
        if (page >= GenNewTest.fragmentList.size()) return null;
        // Only a page whose root view is a ListView can hold rows; any other view counts as not
        // loaded.
        ListView rows = GenNewTest.fragmentList.get(page).getView() instanceof ListView l ? l : null;
        if (rows == null) return null;
        // Only the children the ListView has laid out are searched, so a row scrolled off screen
        // is not found; the first match wins.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        return null;
    }

    private JsonObject generated(String name) {
        // Picks the first stored test with this name; orElseThrow fails the test with
        // NoSuchElementException when none was stored.
        return server.stored("tests").stream().filter(t -> name.equals(t.get("name").getAsString())).findFirst().orElseThrow();
    }

    /** Engineering Entrance's Physics > Kinematics, as the generator screen gets its tree from TestGen. */
    private static final String KINEMATICS_TREE = "{\"success\":1,\"details\":{\"sub_categories\":[{\"id\":\"1251\",\"name\":\"Physics\","
            + "\"sub_categories\":[{\"id\":\"1261\",\"name\":\"Kinematics\",\"sub_categories\":[]}]}]}}";

    @Test
    public void aUserWhoPaidOnlyForAnotherCategorySeesTheBuyPromptAndARequestForItsTopicsIsRefused() {
        // This order is for a category other than the one generator() opens, so the generator sees
        // an unpaid user.
        server.markOrderPaid(ExamData.addOrder(server, "101", "40", "9406"));
        TestGen list = generator();
        assertTrue(texts(list).contains("You have not generated any test yet."));
        list.findViewById(R.id.bottom_button).performClick();
        // The buy prompt is the dialog that CommonUtilities keeps in its static field, read right
        // after the click.
        View prompt = CommonUtilities.dialog.getWindow().getDecorView();
        assertTrue(texts(prompt).contains(app.getString(R.string.not_subscribed)));
        // Nothing may start before the user confirms the prompt.
        assertNull(shadowOf(list).getNextStartedActivity());
        prompt.findViewById(R.id.dialog_pos_btn).performClick();
        Intent buy = shadowOf(list).getNextStartedActivity();
        assertEquals(PacksActivityNew.class.getName(), buy.getComponent().getClassName());
        // The buy screen opens for the category whose generator was shown, not for the paid one.
        assertEquals("12", buy.getStringExtra("category_id"));

        // the app opens only the paid category's tree; a request for Engineering Entrance topics made anyway is refused
        TestGenMainCat tree = launch(TestGenMainCat.class, new Intent().putExtra("Jsonstring", KINEMATICS_TREE));
        chooseTopic("Physics", "Kinematics");
        tree.findViewById(R.id.quickGen).performClick();
        idleUntil(() -> dialog() != null && texts(dialog()).contains("The test generator is for premium members. Please buy a pack to generate tests."));
        // Nothing was stored for user 101, the user who made the refused request.
        assertTrue(server.stored("tests").stream().noneMatch(t -> t.has("owner") && t.get("owner").getAsString().equals("101")));
    }

    @Test
    public void paidUserQuickGeneratesFromATopicAndTheTestIsListed() {
        pay();
        TestGen list = generator();
        TestGenMainCat tree = tree(list);
        chooseTopic("Physics", "Kinematics");
        // Quick generation skips the customise dialogs and goes straight to the new test's info
        // screen.
        tree.findViewById(R.id.quickGen).performClick();
        Intent open = started(tree);
        assertEquals(TestInfo.class.getName(), open.getComponent().getClassName());
        JsonObject test = generated("Quick Test 1");
        assertEquals(test.get("id").getAsString(), open.getStringExtra("test_id"));
        assertEquals("Start", open.getStringExtra("btn"));
        // The stored test lists exactly the one ticked topic, by the Kinematics id 1261 that the
        // tree JSON also uses.
        assertEquals(List.of("1261"), test.getAsJsonArray("topics").asList().stream().map(e -> e.getAsString()).toList());

        // A fresh TestGen loads its list from the server again, so seeing the new test there
        // proves it was saved and not just opened.
        TestGen again = launch(TestGen.class, new Intent());
        RecyclerView tests = again.findViewById(R.id.common_list);
        idleUntil(() -> texts(tests).contains("Quick Test 1"));
    }

    /** Opens the first step of customising; returns its dialog once it lists the chosen topics. */
    private static Dialog customise(TestGenMainCat tree, int topics) {
        // customGen opens the first step as a dialog, taken as the latest dialog Robolectric has
        // seen.
        tree.findViewById(R.id.customGen).performClick();
        Dialog step1 = ShadowDialog.getLatestDialog();
        ListView chosen = step1.findViewById(R.id.selectedCats);
        // Waits until exactly one row per ticked topic is laid out; on a screen too short for
        // every row this never holds, which is why the scrolling test opens the dialog itself.
        idleUntil(() -> chosen.getChildCount() == topics);
        return step1;
    }

    /** Taps the question count field of each chosen topic in the first step, types its count and taps Next. */
    private static void counts(Dialog step1, String... counts) {
        // Row i gets counts[i], so counts must follow the order the topics were ticked, and every
        // row must be on screen.
        ListView chosen = step1.findViewById(R.id.selectedCats);
        for (int i = 0; i < counts.length; i++) {
            // Focus goes to the field first, as a tap would give it, before the text is typed.
            chosen.getChildAt(i).findViewById(R.id.quesCount).requestFocus();
            type(chosen.getChildAt(i), R.id.quesCount, counts[i]);
        }
        // Next either replaces the dialog with the second step or leaves step one open; callers
        // check which by comparing getLatestDialog.
        step1.findViewById(R.id.nextStep).performClick();
    }

    /** Fills the second step (name, 2 marks a question, 25% negative, 20 minutes) and generates. */
    private static void generate(String name) {
        Dialog step2 = ShadowDialog.getLatestDialog();
        type(step2.getWindow().getDecorView(), R.id.testndia, name);
        ((Spinner) step2.findViewById(R.id.marksperques)).setSelection(2);
        ((Spinner) step2.findViewById(R.id.negmarks)).setSelection(2);
        type(step2.getWindow().getDecorView(), R.id.testtime, "20");
        // Idles briefly so the typed and selected values settle before Generate is pressed.
        idleFor(200);
        step2.findViewById(R.id.generateb).performClick();
    }

    /** A paid user's generator with Kinematics and Current Electricity, then Algebra and Calculus ticked. */
    private TestGenMainCat fourTopicsTicked() {
        pay();
        TestGenMainCat tree = tree(generator());
        chooseTopic("Physics", "Kinematics");
        tick("Current Electricity");
        // Back leaves the Physics topic page for the subject list and keeps both ticks, so
        // Mathematics can be opened next.
        tree.onBackPressed();
        chooseTopic("Mathematics", "Algebra");
        tick("Calculus");
        return tree;
    }

    @Test
    public void paidUserCustomisesNameMarksNegativeMarksQuestionsAndTime() {
        TestGenMainCat tree = fourTopicsTicked();
        Dialog step1 = customise(tree, 4);
        // each row shows its topic's name in one line with its count, and Next shows below them
        ListView chosen = step1.findViewById(R.id.selectedCats);
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            TextView name = chosen.getChildAt(i).findViewById(R.id.selectedCatText);
            View count = chosen.getChildAt(i).findViewById(R.id.quesCount);
            // The name must have width, end left of the count field and share a vertical range
            // with it, which is what being on one line means here.
            assertTrue(name.getWidth() > 0 && name.getRight() <= count.getLeft() && name.getTop() < count.getBottom() && count.getTop() < name.getBottom());
            names.add(name.getText().toString());
        }
        assertEquals(List.of("Kinematics", "Current Electricity", "Algebra", "Calculus"), names);
        assertTrue(step1.findViewById(R.id.nextStep).getHeight() > 0);
        // Counts that total 9 (2+2+2+3) leave step one open, so the same dialog is still the
        // latest.
        counts(step1, "2", "2", "2", "3");
        assertSame(step1, ShadowDialog.getLatestDialog());
        // Raising Kinematics to 4 makes 11 (4+2+2+3), and step two opens showing that total.
        counts(step1, "4", "2", "2", "3");
        assertNotSame(step1, ShadowDialog.getLatestDialog());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No. of Questions 11"));
        // Kinematics now asks for 4 questions, one more than it holds.
        generate("Too much kinematics");
        // Kinematics holds 3 questions: the stand-in says so instead of making a shorter test
        idleUntil(() -> dialog() != null && texts(dialog()).contains("Only 3 questions of Kinematics are available. Please choose at most 3 from it."));
        // A refused request must store nothing under its name.
        assertTrue(server.stored("tests").stream().noneMatch(t -> t.has("name") && t.get("name").getAsString().equals("Too much kinematics")));

        // Confirming the message dismisses it, and customising again from the tree starts a new
        // step one.
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        // 3+3+2+3 gives 11 again, now within the stock of every topic.
        counts(customise(tree, 4), "3", "3", "2", "3");
        generate("Physics and maths drill");
        Intent open = started(tree);
        assertEquals(TestInfo.class.getName(), open.getComponent().getClassName());
        JsonObject test = generated("Physics and maths drill");
        assertEquals(test.get("id").getAsString(), open.getStringExtra("test_id"));
        // The twenty minutes typed in step two are stored in seconds: 20 × 60 = 1200.
        assertEquals(1200, test.get("time").getAsInt());
        // Sections follow the subjects: Physics gets 3 + 3 = 6 questions and Mathematics 2 + 3 =
        // 5.
        assertEquals(List.of(6, 5), test.getAsJsonArray("sections").asList().stream().map(e -> e.getAsJsonObject().getAsJsonArray("q").size()).toList());
    }

    /**
     * A screen 300dp tall cannot fit all four rows of step one, so some counts must be typed after
     * scrolling.
     */
    @Test
    @Config(qualifiers = "w640dp-h300dp")
    public void theCountsOfTopicsScrolledOutOfTheFirstStepAreCountedToo() {
        TestGenMainCat tree = fourTopicsTicked();
        tree.findViewById(R.id.customGen).performClick();
        Dialog step1 = ShadowDialog.getLatestDialog();
        ListView chosen = step1.findViewById(R.id.selectedCats);
        // A fixed wait replaces the row wait in customise(), which would never see four rows here.
        idleFor(300);
        assertTrue(chosen.getChildCount() < 4);
        String[] counts = {"3", "3", "2", "3"};
        for (int i = 0; i < counts.length; i++) {
            // setSelection scrolls row i into view; rows are recycled, so the child index is
            // worked out again from the first visible position.
            chosen.setSelection(i);
            idleFor(100);
            // For example, with row 3 selected and row 1 first visible, child 2 holds row 3.
            View count = chosen.getChildAt(i - chosen.getFirstVisiblePosition()).findViewById(R.id.quesCount);
            count.requestFocus();
            type(count, R.id.quesCount, counts[i]);
        }
        // Scrolling back to the top before Next puts the last rows off screen again, so their
        // counts must be kept apart from the visible fields.
        chosen.setSelection(0);
        idleFor(100);
        step1.findViewById(R.id.nextStep).performClick();
        assertNotSame(step1, ShadowDialog.getLatestDialog());
        // The total of 11 (3+3+2+3) proves the scrolled-out rows were counted.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No. of Questions 11"));
    }

    @Test
    public void aCustomTestLeftOnTheMarksPromptIsGeneratedWithTwoMarksAQuestion() {
        TestGenMainCat tree = fourTopicsTicked();
        counts(customise(tree, 4), "3", "3", "2", "3");
        // only the name and time typed: the marks and negative marks spinners stay on their prompts
        Dialog step2 = ShadowDialog.getLatestDialog();
        type(step2.getWindow().getDecorView(), R.id.testndia, "No marks picked");
        type(step2.getWindow().getDecorView(), R.id.testtime, "20");
        idleFor(200);
        // Generate is pressed with both spinners left untouched.
        step2.findViewById(R.id.generateb).performClick();
        assertEquals(TestInfo.class.getName(), started(tree).getComponent().getClassName());
        // The first section's marks for a correct answer default to 2 when no marks were picked.
        assertEquals(2, generated("No marks picked").getAsJsonArray("sections").get(0).getAsJsonObject().get("correct").getAsInt());
    }
}
