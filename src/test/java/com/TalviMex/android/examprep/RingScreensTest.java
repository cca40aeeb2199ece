package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.analytics.GeneralAnalysisRemedial;
import com.TalviMex.android.examprep.challengezone.Challenge_Zone_Waiting;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.classes.*;
import com.TalviMex.android.examprep.customviews.VideoPlayer;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.testplatform.RateTest;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;

/** Every Activity of the linked group opens from an Intent with the extras its starter sends. */
public class RingScreensTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        for (String[] kv : new String[][]{{"user_id", "1"}, {"main_cat_id", "1"}, {"main_cat_name", "Engineering"}})
            SharedPrefManager.setPrefVal(app, kv[0], kv[1]);
    }

    private Activity open(Class<? extends Activity> type, Object... extras) {
        Intent intent = new Intent(app, type);
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof String) intent.putExtra((String) extras[i], (String) v);
            else if (v instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) v);
            else if (v instanceof Boolean) intent.putExtra((String) extras[i], (boolean) (Boolean) v);
            else intent.putExtra((String) extras[i], (java.io.Serializable) v);
        }
        Activity activity = launch(type, intent);
        idleFor(300);
        assertTrue(type.getSimpleName(), activity.getWindow().getDecorView().isShown() || activity.isFinishing());
        return activity;
    }

    private static final Object[] ATTEMPT = {"test_id", "101", "test_name", "Mock Test 1", "date", "Jan-01,2026", "ttakenId", "5",
            "show_sectional_analysis", false, "main_cat_id", "1", "main_cat_name", "Engineering", "boolFlag", false,
            "testattempted", "", "no_entry_in_database", true, "lang", 0, "isMock", 0};

    @Test
    public void analysisAndChallengeScreensOpen() {
        open(GeneralAnalysis.class, ATTEMPT);
        open(GeneralAnalysisRemedial.class, ATTEMPT);
        Object[] card = java.util.Arrays.copyOf(ATTEMPT, ATTEMPT.length + 2);
        card[ATTEMPT.length] = "challenge_id";
        card[ATTEMPT.length + 1] = "7";
        open(ScoreCard.class, card);
        open(Choose_Opponents.class, "test_id", "101", "lang", 0, "isMock", 0);
        open(Challenge_Zone_Waiting.class, "test_id", "101", "challenge_type", CommonUtilities.CHALLENGE_TYPE.NORMAL, "challenge_flag", true,
                "challenge_id", "7", "ttakenId", "5", "isMock", 0, "lang", 0, "user_id", "1", "cat_id", "1");
        Activity rate = open(RateTest.class, "test_name", "Mock Test 1", "test_id", "101", "ttakenId", "5", "no_entry_in_database", false,
                "boolFlag", false, "show_sectional_analysis", false, "lang", 0);
        assertEquals(GeneralAnalysis.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryAndTestScreensOpen() {
        open(ExamLevels.class, "ischallenge", false);
        open(ExamLevelSubCategories.class, "exam_level_name", "Level 1", "exam_level_id", "3", "ischallenge", false);
        open(Tests.class, "test_name", "Physics", "product_id", "9", "ischallenge", true, "category_id", "1", "exam_level_id", "3", "sub_cat_id", "4");
        open(TestsNew.class, "test_name", "Physics", "product_id", "9", "ischallenge", false, "category_id", "1", "exam_level_id", "3",
                "sub_cat_id", "4", "data", new ProductListHandler());
        open(SearchTests.class, "key", "physics", "ischallenge", false);
        open(RemedialTabList.class);
        open(TestInfo.class, "test_id", "101", "test_name", "Mock Test 1", "lang", 0, "isMock", 0, "module", false, "main_cat_id", "1", "main_cat_name", "Engineering");
        open(NCERTSolution.class, "data", "1,2,3", "test_id", "101", "test_name", "NCERT Physics", "lang", 0);
        open(VideoPlayer.class, "video_link", server.baseUrl() + "/video.mp4");
        open(YoutubeIframePlayer.class, "video_link", "https://www.youtube.com/watch?v=abc123");
    }

    @Test
    public void peopleNewsAndAccountScreensOpen() {
        open(MyFriends.class);
        open(MyFriendsFilter.class);
        open(TCYFriends.class);
        open(UserProfile.class, "suggested_id", "2", "pro_pic", "");
        open(ReferToFriend.class);
        open(Feedback.class);
        open(NotificationLatest.class);
        open(NotificationsNew.class);
        open(ExamAlerts.class, "ischallenge", false, "rid", "3", "title", "Exam alert");
        open(GkUpdates.class);
        open(GkUpdatesDatewise.class, "headid", "1", "function", 2);
        open(GkDailyPost.class, "postId", "1", "date", "2026-01-01", "title", "Current affairs");
        open(WebLink.class, "link", server.baseUrl() + "/page", "header_text", "Page", "is_header", 0);
        open(PacksActivityNew.class, "category_id", "1", "category_name", "Engineering");
        open(BuyPacksWalletWork.class);
        open(PaymentWebView.class, "url", server.baseUrl() + "/pay");
    }
}
