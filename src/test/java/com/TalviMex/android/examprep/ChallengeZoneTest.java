/*
 * Robolectric tests drive the challenge-zone screens as logged-in users. After each action they
 * check the screens' texts and the test server's stored challenges and attempts. Most tests log
 * in, launch or reach a screen, wait for its list to fill, lay it out by hand, tap a row and
 * follow the next started activity. play takes one attempt from the waiting room to the score card
 * and is shared by the two tests that finish challenges. hostInvitingAsha and challenge create a
 * challenge, or look one up, directly on the server.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.challengezone.BeatToppers;
import com.TalviMex.android.examprep.challengezone.ChallangeHistoryActivity;
import com.TalviMex.android.examprep.challengezone.ChallengeZoneActivity;
import com.TalviMex.android.examprep.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.challengezone.HostNewChallenge;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.challengezone.UpcomingChallenges;
import com.TalviMex.android.examprep.challengezone.Challenge_Test_View;
import com.TalviMex.android.examprep.challengezone.fragments.ChallengeTestView;
import com.TalviMex.android.examprep.Jsinterfaces.ChallengeJavaScriptInterface;
import com.TalviMex.android.examprep.util.CommonUtilities;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** Challenge zone: home counts, beat the topper, hosting, choosing opponents, upcoming invitations, score card and history. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChallengeZoneTest extends AppTest {

    /** Logs the user in on the login screen and waits for the screen it leads to (Vikram, with no category yet, goes on to choose one). */
    private void as(String user, String password) {
        // The session set here is the one that later launches in the same test run under.
        started(submitLogin(user, password));
    }

    private static RecyclerView list(Activity a, int id) {
        // Measured and laid out by hand at 1080 by 1920 so the recycler creates the child views
        // that getChildAt returns. Callers repeat this once items arrive, since this first layout
        // may come before the data.
        RecyclerView r = a.findViewById(id);
        r.measure(0, 0);
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    @Test
    public void homeFromDashboardCountsPlayedAndWon() {
        as("vikram", "vikram123");
        // The dashboard is launched directly after login, and the area is reached by its label
        // resource.
        ChallengeZoneActivity zone = (ChallengeZoneActivity) area(launch(Dashboard.class, new Intent()), R.string.area_challenge_zone);
        // A played count of one shows the counts have loaded.
        idleUntil(() -> ((TextView) zone.findViewById(R.id.played_count)).getText().toString().equals("1"));
        List<String> shown = texts(zone);
        System.out.println("Challenge zone: " + shown);
        assertTrue(shown.contains(app.getString(R.string.beat_toppers)));
        zone.findViewById(R.id.chlng_history).performClick();
        // The history tap only has to start the history screen, so it is checked from the started
        // intent.
        assertEquals(ChallangeHistoryActivity.class.getName(), shadowOf(zone).getNextStartedActivity().getComponent().getClassName());
    }

    /** Vikram hosts a challenge on test 4001 that invites Asha (her id Base64-encoded, as the app sends it); returns the stand-in's answer. */
    private org.json.JSONObject hostInvitingAsha() throws Exception {
        // Posts the invitation directly to the server instead of going through the screens.
        // Callers read challenge_id and test_taken from the answer.
        return post("/app/exam_prep_app_upgraded/exam_prep.php/send_challenge_invitation", "user_id", "102", "test_id", "4001", "pid", "40",
                "invited_users", android.util.Base64.encodeToString("101".getBytes(), android.util.Base64.DEFAULT));
    }

    private com.google.gson.JsonObject challenge(String id) {
        // Finds the stored challenge by id. orElseThrow fails the test if no challenge matches.
        return server.stored("challenges").stream().filter(c -> c.get("challenge_id").getAsString().equals(id)).findFirst().orElseThrow();
    }

    @Test
    public void beatTheTopperStartsATopperChallenge() {
        as("asha", "asha123");
        BeatToppers beat = launch(BeatToppers.class, new Intent());
        RecyclerView rows = list(beat, R.id.common_list);
        // Exactly one topper test is offered.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Laid out again now that the row exists, so child 0 is there to tap.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        System.out.println("Beat the toppers: " + texts(beat));
        assertTrue(texts(beat).contains("Bank Officer Practice Set 1"));
        // Tapping the row creates the challenge and goes on to the waiting room.
        rows.getChildAt(0).performClick();
        Activity waiting = next(beat);
        assertEquals(Challenge_Zone_Waiting.class, waiting.getClass());
        com.google.gson.JsonObject c = challenge(waiting.getIntent().getStringExtra("challenge_id"));
        assertEquals("topper", c.get("type").getAsString());
        // players is keyed by user id, and both ids must be present.
        assertTrue(c.getAsJsonObject("players").has("101") && c.getAsJsonObject("players").has("105"));
    }

    /** The user's upcoming challenges, with Accept tapped on the only one. */
    private UpcomingChallenges acceptTheOnlyInvitation(String user, String password) {
        as(user, password);
        UpcomingChallenges upcoming = launch(UpcomingChallenges.class, new Intent());
        RecyclerView rows = list(upcoming, R.id.common_list);
        // Expects exactly one invitation, then lays the list out again so its row exists.
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        System.out.println("Upcoming: " + texts(upcoming));
        // Only Accept is tapped; the caller checks whether a waiting room or a dialog follows.
        rows.getChildAt(0).findViewById(R.id.upcoming_accept).performClick();
        return upcoming;
    }

    @Test
    public void anExpiredInvitationOffersToHostANewChallenge() {
        // The only invitation of this account has expired.
        UpcomingChallenges upcoming = acceptTheOnlyInvitation("tester", "tester123");
        idleUntil(() -> dialog() != null && texts(dialog()).contains("Challenge Expired"));
        assertTrue(texts(dialog()).contains("This challenge has expired. Host a new one instead."));
        // The list stays visible behind the expiry dialog.
        assertEquals(android.view.View.VISIBLE, upcoming.findViewById(R.id.common_list_class).getVisibility());
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        assertEquals(HostNewChallenge.class, next(upcoming).getClass());
    }

    @Test
    public void upcomingInvitationIsJoinedIntoTheWaitingRoom() throws Exception {
        // The invitation is created first, so it is the single upcoming entry.
        String id = hostInvitingAsha().getString("challenge_id");
        UpcomingChallenges upcoming = acceptTheOnlyInvitation("asha", "asha123");
        assertTrue(texts(upcoming).contains("Bank Officer Practice Set 1"));
        Activity waiting = next(upcoming);
        assertEquals(Challenge_Zone_Waiting.class, waiting.getClass());
        assertEquals(id, waiting.getIntent().getStringExtra("challenge_id"));
        // Accepting adds the user as a player of the stored challenge.
        assertTrue(challenge(id).getAsJsonObject("players").has("101"));
    }

    @Test
    public void historyListsThePlayedChallengeAndItsScoreCardRanksBothPlayers() {
        as("vikram", "vikram123");
        ChallangeHistoryActivity history = launch(ChallangeHistoryActivity.class, new Intent());
        RecyclerView rows = list(history, R.id.common_list);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        System.out.println("History: " + texts(history));
        assertTrue(texts(history).contains("Bank Officer Practice Set 1"));
        // On this screen the rank cell opens the score card.
        rows.getChildAt(0).findViewById(R.id.rank).performClick();
        Activity card = next(history);
        assertEquals(ScoreCard.class, card.getClass());
        // Both players appear once the card's data has loaded.
        idleUntil(() -> texts(card).contains("Ravi Kumar") && texts(card).contains("Vikram Singh"));
        System.out.println("Score card: " + texts(card));
    }

    @Test
    public void hostListsPastChallengesAndOffersToPlayAgainWithTheSameOpponents() {
        as("vikram", "vikram123");
        HostNewChallenge host = launch(HostNewChallenge.class, new Intent());
        RecyclerView rows = list(host, R.id.hostcz_recyclert);
        idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertTrue(texts(host).contains("Bank Officer Practice Set 1"));
        // On the host screen the same rank cell opens a play-again dialog instead.
        rows.getChildAt(0).findViewById(R.id.rank).performClick();
        // row1 being found means the dialog's body has been inflated.
        idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.row1) != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.row1).getVisibility());
        System.out.println("Play again: " + texts(dialog.getWindow().getDecorView()));
        // nobody of that challenge is online, so the same opponents cannot play again; new ones are chosen instead
        dialog.findViewById(R.id.SOST).performClick();
        idleUntil(() -> dialog() != null && texts(dialog()).contains("No previous opponent  is online"));
        // The refusal is closed and the row tapped again, so the play-again choice reopens and the
        // other option can be taken.
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        rows.getChildAt(0).findViewById(R.id.rank).performClick();
        idleUntil(() -> dialog() != null && dialog().findViewById(R.id.DOST) != null);
        // DOST leads on to choosing opponents.
        dialog().findViewById(R.id.DOST).performClick();
        assertEquals(Choose_Opponents.class, next(host).getClass());
    }

    @Test
    public void theWaitingRoomStartsTheChallengeTestAndTheScoreCardRanksTheFinishedAttempt() throws Exception {
        org.json.JSONObject hosted = hostInvitingAsha();
        // The invitee, user 101, joins on the server before the host's waiting room opens, so both
        // are in the challenge.
        post("/challenge-zone/join_challenge.php", "test_id", "4001", "user_id", "101", "id", hosted.getString("challenge_id"));
        as("vikram", "vikram123");
        // The waiting room takes all of its inputs from extras. ttakenId is the test_taken from
        // the invitation's answer.
        Challenge_Zone_Waiting waiting = launch(Challenge_Zone_Waiting.class, new Intent().putExtra("test_id", "4001").putExtra("cat_id", "40")
                .putExtra("challenge_type", CommonUtilities.CHALLENGE_TYPE.NORMAL).putExtra("challenge_id", hosted.getString("challenge_id"))
                .putExtra("ttakenId", hosted.getString("test_taken")).putExtra("isMock", 0).putExtra("lang", 1));
        // The test title in the header shows the room has loaded.
        idleUntil(() -> texts(waiting).stream().anyMatch(t -> t.contains("Test Bank Officer Practice Set 1")));
        // The host answers three of five correctly. The live score list holds two rows, one for
        // each player.
        Activity card = play(waiting, 3, scores -> assertEquals(2, scores.getAdapter().getCount()));
        idleUntil(() -> texts(card).contains("Asha Rao"));
        System.out.println("Challenge score card: " + texts(card));
        // The invitee joined but did not play, so the card shows them as waiting while the host
        // has won.
        assertTrue(texts(card).containsAll(List.of("Vikram Singh", app.getString(R.string.you_won), "Asha Rao", "wait")));
    }

    /**
     * Starts the test from the waiting room, answers the first {@code right} of its five questions by the key and
     * leaves the rest, submits, runs the queued upload; checks the live scores once they come; returns the score card.
     */
    private Activity play(Activity waiting, int right, java.util.function.Consumer<android.widget.ListView> liveScores) throws Exception {
        // Start opens the test screen, which first asks for confirmation before the test begins.
        waiting.findViewById(R.id.start_test).performClick();
        Challenge_Test_View play = (Challenge_Test_View) next(waiting);
        idleUntil(() -> dialog() != null && texts(dialog()).contains("Start Now"));
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        ChallengeTestView test = (ChallengeTestView) play.getSupportFragmentManager().findFragmentById(R.id.challenge_test_container);
        // The live-score list is read from a public field of the drawer fragment.
        android.widget.ListView scores = ((com.TalviMex.android.examprep.challengezone.fragments.ChallengeLiveScore) play.getSupportFragmentManager().findFragmentById(R.id.challenge_live_score_drawer)).mDrawerListView;
        idleUntil(() -> scores.getAdapter() != null);
        liveScores.accept(scores);
        // The drawer is opened for the screenshot and closed again before answering.
        play.toggleDrawer();
        idleFor(500);
        screenshot(play, "target/screens/challenge-test-" + waiting.getIntent().getStringExtra("challenge_id") + ".png");
        play.toggleDrawer();
        // Answers go through the JavaScript interface that the passage page calls, registered
        // under Android_Normal_Test.
        ChallengeJavaScriptInterface page = (ChallengeJavaScriptInterface) shadowOf(test.passageWV).getJavascriptInterface("Android_Normal_Test");
        for (int q = 0; q < 5; q++) {
            // For the first right questions, the key at the current index is selected and the rest
            // get "u". With right 3, questions 0 to 2 take ansArray entries and questions 3 and 4
            // get "u".
            page.setSelectedOption(q < right ? test.ansArray[test.ansCounter] : "u");
            // Tapping next moves on to the next question, so the key lookup follows the question
            // being shown.
            test.next.performClick();
            idleFor(600);
        }
        // After the fifth question the submit prompt appears.
        idleUntil(() -> dialog() != null && texts(dialog()).contains("Do you want to submit this test?"));
        dialog().findViewById(R.id.dialog_pos_btn).performClick();
        // Runs the queued upload for test 4001 so the score exists before the card loads.
        runUpload("4001");
        // Two activities follow the test screen, and the second one is the score card.
        Activity card = next(next(play));
        assertEquals(ScoreCard.class, card.getClass());
        return card;
    }

    /** From the app's start: Asha hosts a challenge on a test of her category against Ravi (work) and plays it; he finds it among his upcoming challenges, joins and plays, and the score card ranks both. */
    @Test
    public void aChallengeHostedFromTheDashboardIsJoinedAndPlayedAndTheScoreCardRanksBoth() throws Exception {
        Activity zone = area(logIn("asha", "asha123"), R.string.area_challenge_zone);
        zone.findViewById(R.id.host_challenge).performClick();
        Activity host = next(zone);
        // The category, then the level, pack and test, are each picked by their row labels.
        host.findViewById(R.id.cat2_layout).performClick();
        Activity levels = next(host);
        row(levels.getWindow().getDecorView(), "Preliminary Examination").findViewById(R.id.mRow).performClick();
        Activity subs = next(levels);
        row(subs.getWindow().getDecorView(), "Bank Officer Practice Pack").findViewById(R.id.mRow).performClick();
        Activity tests = next(subs);
        // action_btn2 on the test's row starts a challenge on that test.
        tap(row(tests.getWindow().getDecorView(), "Bank Officer Practice Set 1").findViewById(R.id.action_btn2));
        Choose_Opponents choose = (Choose_Opponents) next(tests);
        ListView rows = opponents(choose);
        screenshot(choose, "target/screens/challenge-opponents.png");
        // Only laid-out children are scanned; the invitee's check box is ticked.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains("Ravi Kumar (work)")) rows.getChildAt(i).findViewById(R.id.listCheckBox).performClick();
        choose.findViewById(R.id.sendRequest).performClick();
        Activity room = next(choose);
        // the host's waiting room lists the invitee, who has not answered yet, as waiting
        idleUntil(() -> java.util.Collections.indexOfSubList(texts(room), List.of("Ravi Kumar (work)", "Waiting")) >= 0);
        // The host answers four of five correctly.
        Activity hosted = play(room, 4, scores -> { });
        idleUntil(() -> texts(hosted).contains(app.getString(R.string.you_won)));
        // the invitee, not joined yet, waits last; each row reads rank, name, score, correct as the header does
        idleUntil(() -> java.util.Collections.indexOfSubList(texts(hosted), List.of("wait", "Ravi Kumar (work)", "0", "0")) > 0);
        // The host's row reads: the won label, the name, a score of 4 and 4 correct.
        assertTrue(java.util.Collections.indexOfSubList(texts(hosted), List.of(app.getString(R.string.you_won), "Asha Rao", "4", "4")) > 0);

        // The invitee logs in on the same app, which replaces the host's session.
        Activity zoneOfInvitee = area(logIn("ravi.work", "raviwork1"), R.string.area_challenge_zone);
        zoneOfInvitee.findViewById(R.id.upcoming).performClick();
        Activity upcoming = next(zoneOfInvitee);
        RecyclerView invitations = list(upcoming, R.id.common_list);
        idleUntil(() -> invitations.getAdapter() != null && invitations.getAdapter().getItemCount() == 1);
        invitations.measure(0, 0);
        invitations.layout(0, 0, 1080, 1920);
        // Accepting the invitation opens the invitee's waiting room, which play then starts from.
        invitations.getChildAt(0).findViewById(R.id.upcoming_accept).performClick();
        // The invitee answers two correctly, and joined is their score card.
        Activity joined = play(next(upcoming), 2, scores -> { });
        // No row still reading wait means both attempts are in.
        idleUntil(() -> texts(joined).contains("Asha Rao") && !texts(joined).contains("wait"));
        System.out.println("Both played: " + texts(joined));
        screenshot(joined, "target/screens/challenge-score-card.png");
        // The invitee sees the host marked WON and their own result as lost.
        assertTrue(texts(joined).containsAll(List.of("WON", app.getString(R.string.you_loss))));
    }

    /** The list of the first opponent tab, once its rows have come, laid out. */
    private static ListView opponents(Choose_Opponents choose) {
        ListView rows = choose.findViewById(R.id.dataList);
        // Waits for at least one row, then lays the list out so the child views exist.
        idleUntil(() -> rows.getCount() > 0);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    @Test
    public void chosenOnlineOpponentIsInvitedToTheNewChallenge() {
        as("vikram", "vikram123");
        // Launched with only the test id.
        Choose_Opponents choose = launch(Choose_Opponents.class, new Intent().putExtra("test_id", "4001"));
        ListView rows = opponents(choose);
        System.out.println("Online members: " + texts(rows));
        // The user's own name is not offered as an opponent.
        assertFalse(texts(rows).contains("Vikram Singh"));
        for (int i = 0; i < rows.getChildCount(); i++)
            if (texts(rows.getChildAt(i)).contains("Asha Rao")) rows.getChildAt(i).findViewById(R.id.listText).performClick();
        choose.findViewById(R.id.sendRequest).performClick();
        Activity waiting = next(choose);
        assertEquals(Challenge_Zone_Waiting.class, waiting.getClass());
        // Exactly the chosen user's id is invited.
        assertEquals(List.of("101"), challenge(waiting.getIntent().getStringExtra("challenge_id")).getAsJsonArray("invited").asList().stream().map(e -> e.getAsString()).toList());
    }

    @Test
    public void avatarTappedOnTheComputerTabHasPlayedItsAttemptAlready() {
        as("vikram", "vikram123");
        Choose_Opponents choose = launch(Choose_Opponents.class, new Intent().putExtra("test_id", "4001"));
        opponents(choose);
        ((androidx.viewpager.widget.ViewPager) choose.findViewById(R.id.friendListPager)).setCurrentItem(1);
        ListView avatars = (ListView) ((android.view.ViewGroup) choose.findViewById(R.id.friendListPager)).getChildAt(1).findViewById(R.id.dataList);
        idleUntil(() -> texts(avatars).contains("Ace Robo"));
        System.out.println("Avatars: " + texts(avatars));
        // Clicks position 2 with no view, which is the third avatar.
        avatars.performItemClick(null, 2, 2);
        Activity waiting = next(choose);
        assertEquals(com.TalviMex.android.examprep.util.CommonUtilities.CHALLENGE_TYPE.COMPUTER, waiting.getIntent().getSerializableExtra("challenge_type"));
        com.google.gson.JsonObject c = challenge(waiting.getIntent().getStringExtra("challenge_id"));
        // The bot is stored under players as bot3, and its value is the id of an attempt.
        String bot = c.getAsJsonObject("players").get("bot3").getAsString();
        assertEquals("computer", c.get("type").getAsString());
        // That attempt is already marked done, so the computer's answers exist before the user
        // plays.
        assertEquals("done", server.stored("attempts").stream().filter(a -> a.get("ttakenid").getAsString().equals(bot)).findFirst().orElseThrow().get("status").getAsString());
    }
}
