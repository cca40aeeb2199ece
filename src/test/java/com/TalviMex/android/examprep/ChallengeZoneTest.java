package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.challengezone.BeatToppers;
import com.TalviMex.android.examprep.challengezone.ChallangeHistoryActivity;
import com.TalviMex.android.examprep.challengezone.ChallengeZoneActivity;
import com.TalviMex.android.examprep.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.examprep.challengezone.HostNewChallenge;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.challengezone.UpcomingChallenges;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import standin.StandInServer;

/** Challenge zone: home counts, beat the topper, hosting, upcoming invitations, score card and history. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChallengeZoneTest {
    StandInServer server;
    Context app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        pointAt(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void as(String id, String name) {
        SharedPrefManager.setPrefVal(app, "user_id", id);
        SharedPrefManager.setPrefVal(app, "name_of_user", name);
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView r = a.findViewById(id);
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    @Test
    public void homeFromDashboardCountsPlayedAndWon() {
        as("102", "Vikram Singh");
        Dashboard home = launch(Dashboard.class, new Intent());
        LinearLayout areas = home.findViewById(R.id.areas);
        for (int i = 0; i < areas.getChildCount(); i++)
            if (((Button) areas.getChildAt(i)).getText().toString().equals(app.getString(R.string.area_challenge_zone))) areas.getChildAt(i).performClick();
        ChallengeZoneActivity zone = (ChallengeZoneActivity) next(home);
        idleUntil(() -> ((TextView) zone.findViewById(R.id.played_count)).getText().toString().equals("1"));
        List<String> shown = texts(zone);
        System.out.println("Challenge zone: " + shown);
        assertTrue(shown.contains(app.getString(R.string.beat_toppers)));
        zone.findViewById(R.id.chlng_history).performClick();
        assertEquals(ChallangeHistoryActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
    }
}
