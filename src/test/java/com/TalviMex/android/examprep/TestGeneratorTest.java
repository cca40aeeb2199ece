package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.TestGen;
import com.TalviMex.android.examprep.classes.TestGenMainCat;
import com.TalviMex.android.examprep.fragments.GenNewTest;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.ExamData;

/** The test generator: generated tests, the topic tree, quick and customised tests, the buy prompt. */
public class TestGeneratorTest extends AppTest {

    /** Logs asha in, opens her first category (Engineering Entrance) and its Test Generator entry. */
    private TestGen generator() {
        Activity hub = openFirstCategory(logIn("asha", "asha123"));
        ViewGroup areas = hub.findViewById(R.id.areas);
        for (int i = 0; i < areas.getChildCount(); i++)
            if (app.getString(R.string.area_test_generator).equals(texts(areas.getChildAt(i)).get(0)))
                areas.getChildAt(i).performClick();
        TestGen list = (TestGen) next(hub);
        idleUntil(() -> list.findViewById(R.id.bottom_button).getVisibility() == View.VISIBLE);
        return list;
    }

    private void pay() {
        server.markOrderPaid(ExamData.addOrder(server, "101", "12", "9126"));
    }

    /** From the list's bottom button to the topic tree, then into a subject's topics. */
    private TestGenMainCat chooseTopic(TestGen list, String subject, String topic) {
        list.findViewById(R.id.bottom_button).performClick();
        TestGenMainCat tree = (TestGenMainCat) next(list);
        idleUntil(() -> row(subject) != null);
        row(subject).findViewById(R.id.mainItemData).performClick();
        idleUntil(() -> row(topic) != null);
        ((CheckBox) row(topic).findViewById(R.id.listCheckBox)).setChecked(true);
        return tree;
    }

    /** The row showing this text on the generator's current page. */
    private static View row(String text) {
        if (GenNewTest.fragmentList == null || GenNewTest.mViewPager == null) return null;
        int page = GenNewTest.mViewPager.getCurrentItem();
        if (page >= GenNewTest.fragmentList.size()) return null;
        ListView rows = GenNewTest.fragmentList.get(page).getView() instanceof ListView l ? l : null;
        if (rows == null) return null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        return null;
    }

    private JsonObject generated(String name) {
        return server.stored("tests").stream().filter(t -> name.equals(t.get("name").getAsString())).findFirst().orElseThrow();
    }

    @Test
    public void aUserWhoPaidOnlyForAnotherCategorySeesTheBuyPrompt() {
        server.markOrderPaid(ExamData.addOrder(server, "101", "40", "9406"));
        TestGen list = generator();
        assertTrue(texts(list).contains("You have not generated any test yet."));
        list.findViewById(R.id.bottom_button).performClick();
        View prompt = CommonUtilities.dialog.getWindow().getDecorView();
        assertTrue(texts(prompt).contains(app.getString(R.string.not_subscribed)));
        assertNull(shadowOf(list).getNextStartedActivity());
        prompt.findViewById(R.id.dialog_pos_btn).performClick();
        Intent buy = shadowOf(list).getNextStartedActivity();
        assertEquals(PacksActivityNew.class.getName(), buy.getComponent().getClassName());
        assertEquals("12", buy.getStringExtra("category_id"));
    }

    @Test
    public void paidUserQuickGeneratesFromATopicAndTheTestIsListed() {
        pay();
        TestGen list = generator();
        TestGenMainCat tree = chooseTopic(list, "Physics", "Kinematics");
        tree.findViewById(R.id.quickGen).performClick();
        Intent open = started(tree);
        assertEquals(TestInfo.class.getName(), open.getComponent().getClassName());
        JsonObject test = generated("Quick Test 1");
        assertEquals(test.get("id").getAsString(), open.getStringExtra("test_id"));
        assertEquals("Start", open.getStringExtra("btn"));
        assertEquals(List.of("1261"), test.getAsJsonArray("topics").asList().stream().map(e -> e.getAsString()).toList());

        TestGen again = launch(TestGen.class, new Intent());
        RecyclerView tests = again.findViewById(R.id.common_list);
        idleUntil(() -> texts(tests).contains("Quick Test 1"));
    }

    @Test
    public void paidUserCustomisesNameMarksNegativeMarksQuestionsAndTime() {
        pay();
        TestGenMainCat tree = chooseTopic(generator(), "Mathematics", "Algebra");
        tree.findViewById(R.id.customGen).performClick();
        Dialog step1 = ShadowDialog.getLatestDialog();
        ListView chosen = step1.findViewById(R.id.selectedCats);
        idleUntil(() -> chosen.getChildCount() == 1);
        type(chosen.getChildAt(0), R.id.quesCount, "9");
        step1.findViewById(R.id.nextStep).performClick();
        assertSame(step1, ShadowDialog.getLatestDialog());
        type(chosen.getChildAt(0), R.id.quesCount, "12");
        step1.findViewById(R.id.nextStep).performClick();
        Dialog step2 = ShadowDialog.getLatestDialog();
        assertNotSame(step1, step2);
        assertTrue(texts(step2.getWindow().getDecorView()).contains("No. of Questions 12"));
        type(step2.getWindow().getDecorView(), R.id.testndia, "Algebra drill");
        ((Spinner) step2.findViewById(R.id.marksperques)).setSelection(2);
        ((Spinner) step2.findViewById(R.id.negmarks)).setSelection(2);
        type(step2.getWindow().getDecorView(), R.id.testtime, "20");
        idleFor(200);
        step2.findViewById(R.id.generateb).performClick();
        Intent open = started(tree);
        assertEquals(TestInfo.class.getName(), open.getComponent().getClassName());
        JsonObject test = generated("Algebra drill");
        assertEquals(test.get("id").getAsString(), open.getStringExtra("test_id"));
        assertEquals(1200, test.get("time").getAsInt());
    }
}
