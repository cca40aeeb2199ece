package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.new_category_design_1.main_classes.New_Category_Detail;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The category detail (new design): exam levels, sub-categories, topics, tests, PDFs, videos, plans. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailTest {
    StandInServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        pointAt(server);
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        SharedPrefManager.setPrefVal(app, "main_cat_id", "12");
        SharedPrefManager.setPrefVal(app, "main_cat_name", "Engineering Entrance");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hubOpensTheCategoryDetailWithItsExamLevels() {
        Activity hub = launch(InternalDashboard.class, new Intent());
        ((ViewGroup) hub.findViewById(R.id.areas)).getChildAt(1).performClick();
        Activity detail = next(hub);
        assertTrue(detail instanceof New_Category_Detail);
        RecyclerView levels = detail.findViewById(R.id.main_cat_recycler_view);
        idleUntil(() -> levels.getChildCount() > 0);
        System.out.println("DETAIL " + texts(detail));
    }
}
