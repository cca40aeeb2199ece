/*
 * Exercises the discussion screens end to end: the forum lists per category, starting a forum,
 * asking text, option and picture questions, and answering, liking and replying. Each write is
 * then checked by reopening or relaunching a screen so the list comes back from the server. Small
 * helpers poll dialogs, toasts and snackbars, and read rows out of RecyclerView and ListView
 * adapters. A ListView row is built again on each call, so the values read always come from the
 * adapter's current data. Validation comes first: each form is submitted empty to trigger its
 * warning, then completed.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.classes.AnswerListDiscussionNew;
import com.TalviMex.android.examprep.classes.CommentListDiscussion;
import com.TalviMex.android.examprep.classes.DiscussionPanelNew;
import com.TalviMex.android.examprep.classes.DiscussionPostPageNew;
import com.TalviMex.android.examprep.discussions.DiscussionTimeLine;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Discussions: forums of a category, questions, answers, likes and replies, each listed again after a reload.
 * Legacy graphics: the native BitmapFactory.decodeFile that the picture question runs needs java.io opened to
 * Robolectric, which the build's JVM arguments do not do.
 */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscussionsTest extends AppTest {
    /**
     * Used both as the topic extra for the answers screen and as the text that screen must show.
     */
    static final String PENDULUM = "How do I find the time period of a pendulum in an accelerating lift?";

    /**
     * Stores user 101 and category 12 only. Tests that need another category overwrite main_cat_id
     * afterwards.
     */
    private void asAsha() {
        SharedPrefManager.setPrefVal(app, "user_id", "101");
        SharedPrefManager.setPrefVal(app, "main_cat_id", "12");
    }

    private DiscussionPostPageNew openForum() {
        asAsha();
        // Forum 1051 holds two questions at the start; the tests wait for that count before going
        // on.
        return launch(DiscussionPostPageNew.class, new Intent(app, DiscussionPostPageNew.class).putExtra("discussion_id", "1051")
                .putExtra("discussion_topic", "Physics doubts").putExtra("description", "Post your mechanics and optics doubts here."));
    }

    private AnswerListDiscussionNew openPendulumAnswers() {
        asAsha();
        // Post 1 is the pendulum question with two answers. The avatar address is built from the
        // server's base address.
        return launch(AnswerListDiscussionNew.class, new Intent(app, AnswerListDiscussionNew.class).putExtra("post_id", "1").putExtra("discussion_topic", PENDULUM)
                .putExtra("user_name", "Asha Rao").putExtra("date", "2024-04-22 11:00").putExtra("user_profile_img", server.baseUrl() + "/files/avatar.png"));
    }

    /**
     * Declared in this class, so it is used here in place of any statically imported dialog(). It
     * idles for 100 ms so the newest dialog has been shown before its view is returned.
     */
    private static View dialog() {
        idleFor(100);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String message() {
        // Returns an empty string while the shared CommonUtilities dialog is missing or hidden, so
        // polling can compare strings without null checks.
        return CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing() ? ((TextView) CommonUtilities.dialog.findViewById(R.id.dialog_message)).getText().toString() : "";
    }

    private BooleanSupplier toast(int text) {
        // Compares the latest toast with a string resource, for polling with idleUntil.
        return () -> app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private static int rows(RecyclerView list) {
        // Counts 0 while no adapter is set, so polling can begin before the list is filled.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Waits until the row at that adapter position is bound. Before that,
        // findViewHolderForAdapterPosition returns null.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An answer's row as the list shows it (the question is the list's header). */
    private static View answer(ListView list, int position) {
        // Adds 1 because adapter position 0 is the question header, so answer(list, 0) is the
        // newest answer at position 1. Passing a null convertView builds a fresh row on each call,
        // so texts read afterwards reflect the adapter's current data.
        return list.getAdapter().getView(position + 1, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void discussionsFromTheDashboardListTheLoggedInUsersOwnCategoryAlsoAfterSwitchingUsersOrChangingIt() {
        // The category 12 forums appear for the first login. After logout, a different user sees
        // only his own category's forums.
        Dashboard home = logIn("asha", "asha123");
        ListView hers = area(home, "Discussions").findViewById(R.id.listview);
        idleUntil(() -> texts(hers).containsAll(List.of("Exam day tips", "Physics doubts")));
        drawerItem(home, "Logout");
        Dashboard ravis = logIn("ravi", "ravi1234");
        ListView his = area(ravis, "Discussions").findViewById(R.id.listview);
        idleUntil(() -> texts(his).containsAll(List.of("Quantitative aptitude shortcuts", "Interview experiences")));
        assertFalse(texts(his).contains("Physics doubts"));
        // he changes his first category without opening anything: the entries take the new one
        Dashboard now = changeCategory(ravis, R.id.cat1_change, "Engineering Entrance");
        ListView changed = area(now, "Discussions").findViewById(R.id.listview);
        idleUntil(() -> texts(changed).containsAll(List.of("Exam day tips", "Physics doubts")));
        // he opens his second category, comes back and changes it: the new one is the open one
        now.findViewById(R.id.cat2_open).performClick();
        Activity hub = next(now);
        cover(now);
        back(hub, now);
        ListView reopened = area(changeCategory(now, R.id.cat2_change, "Bank Officer"), "Discussions").findViewById(R.id.listview);
        idleUntil(() -> texts(reopened).containsAll(List.of("Quantitative aptitude shortcuts", "Interview experiences")));
        assertFalse(texts(reopened).contains("Physics doubts"));
    }

    @Test
    public void aStartedDiscussionShowsInTheCategoryAfterAReload() {
        Dashboard home = logIn("asha", "asha123");
        openFirstCategory(home);
        Activity panel = area(home, "Discussions");
        assertTrue(panel instanceof DiscussionPanelNew);
        ListView list = panel.findViewById(R.id.listview);
        idleUntil(() -> texts(list).containsAll(List.of("Exam day tips", "Physics doubts")));

        // The form is submitted three times: first empty for the title warning, then with a title
        // for the description warning, then complete.
        panel.findViewById(R.id.fab).performClick();
        View form = dialog();
        form.findViewById(R.id.create_discussion).performClick();
        idleUntil(toast(R.string.add_title));
        type(form, R.id.add_title, "Organic chemistry");
        form.findViewById(R.id.create_discussion).performClick();
        idleUntil(toast(R.string.add_desc));
        type(form, R.id.add_desc, "Named reactions and how to remember them.");
        form.findViewById(R.id.create_discussion).performClick();
        idleUntil(() -> message().equals("Your discussion \"Organic chemistry\" is started."));
        // The new forum is the fifth stored record, index 4, and carries category 12 from the
        // preferences.
        assertEquals("12", server.stored("forums").get(4).get("cat_id").getAsString());

        ListView reloaded = area(home, "Discussions").findViewById(R.id.listview);
        // The two seeded forums plus the new one make 3. The new one must sit above "Exam day
        // tips".
        idleUntil(() -> reloaded.getCount() == 3);
        assertTrue(texts(reloaded).indexOf("Organic chemistry") < texts(reloaded).indexOf("Exam day tips"));
    }

    @Test
    public void questionsAskedAsTextWithOptionsAndWithAnImageShowInTheForum() throws Exception {
        DiscussionPostPageNew forum = openForum();
        RecyclerView list = forum.findViewById(R.id.recycler);
        idleUntil(() -> rows(list) == 2);
        forum.findViewById(R.id.fab).performClick();
        dialog().findViewById(R.id.normal_type_ques).performClick();
        View ask = dialog();
        ask.findViewById(R.id.ask_question).performClick();
        idleUntil(toast(R.string.write_que));
        type(ask, R.id.add_quedata, "Is friction a conservative force?");
        // Option 2 is filled while option 1 is still empty, which triggers the first_opt_valid
        // warning. The first option is then filled and a third one added with add_more.
        ask.findViewById(R.id.add_options).performClick();
        type(ask.findViewById(R.id.option2), R.id.option_text, "No");
        ask.findViewById(R.id.ask_question).performClick();
        idleUntil(toast(R.string.first_opt_valid));
        type(ask.findViewById(R.id.option1), R.id.option_text, "Yes");
        ask.findViewById(R.id.add_more).performClick();
        type(ask.findViewById(R.id.add_more_options), R.id.option_text, "It depends");
        ask.findViewById(R.id.ask_question).performClick();
        idleUntil(() -> rows(list) == 3);
        View first = row(list, 0);
        // The new question appears at the top with its options in the order Yes, No, It depends.
        // Its text goes into a WebView through loadDataWithBaseURL.
        assertEquals(List.of("Yes", "No", "It depends"), texts(first.findViewById(R.id.layoutoption)));
        assertTrue(shadowOf((WebView) first.findViewById(R.id.question_data)).getLastLoadDataWithBaseURL().data.contains("Is friction a conservative force?"));

        // a question with a picture from the gallery, sent as multipart by AskQuestionService
        try (FileOutputStream out = new FileOutputStream("target/discussion-picture.png")) {
            // Writes a 40 by 30 PNG under target, and the pick result hands it back as a file URI.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        forum.findViewById(R.id.fab).performClick();
        dialog().findViewById(R.id.image_type_ques).performClick();
        dialog().findViewById(R.id.upload_image_text).performClick();
        Intent pick = shadowOf(forum).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result is delivered straight to the forum screen, which then shows the caption
        // form.
        shadowOf(forum).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///target/discussion-picture.png")));
        View caption = dialog();
        caption.findViewById(R.id.submit).performClick();
        idleUntil(toast(R.string.give_caption));
        type(caption, R.id.caption, "Find the tension in the string.");
        caption.findViewById(R.id.submit).performClick();
        idleUntil(() -> message().equals("Your question and its image are posted."));
        // The positive button of the success dialog finishes the forum. The forum that starts next
        // shows 4 questions with the picture question first.
        CommonUtilities.dialog.findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(forum.isFinishing());
        RecyclerView reloaded = next(forum).findViewById(R.id.recycler);
        idleUntil(() -> rows(reloaded) == 4);
        assertTrue(shadowOf((WebView) row(reloaded, 0).findViewById(R.id.question_data)).getLastLoadDataWithBaseURL().data.contains("Find the tension in the string."));
        // The seventh stored post, index 6, holds the image address. Reading from it must return
        // some bytes.
        String image = server.stored("forum_posts").get(6).get("image").getAsString();
        try (InputStream in = new URL(image).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void anAnswerAndItsLikeShowOnTheQuestionAfterAReload() {
        DiscussionPostPageNew forum = openForum();
        RecyclerView questions = forum.findViewById(R.id.recycler);
        idleUntil(() -> rows(questions) == 2);
        row(questions, 1).performClick();
        Activity answers = next(forum);
        assertTrue(answers instanceof AnswerListDiscussionNew);
        ListView list = answers.findViewById(R.id.answer_list);
        // A count of 3 is the header plus two answers, the newest one first.
        idleUntil(() -> list.getCount() == 3);
        assertTrue(texts(answers).contains(PENDULUM));
        assertEquals("And g - a when it accelerates downwards.", text(answer(list, 0), R.id.post_desc));

        answers.findViewById(R.id.send_post).performClick();
        // Sending an empty answer shows the write_answer snackbar. The typed answer then raises
        // the count to 4 and becomes answer 0.
        idleUntil(() -> app.getString(R.string.write_answer).equals(snackText(answers)));
        snackGone(answers);
        type(answers.getWindow().getDecorView(), R.id.answer_here, "So T = 2π√(L/(g+a)) going up.");
        answers.findViewById(R.id.send_post).performClick();
        idleUntil(() -> list.getCount() == 4);
        assertEquals("So T = 2π√(L/(g+a)) going up.", text(answer(list, 0), R.id.post_desc));

        answer(list, 0).findViewById(R.id.likes).performClick();
        // The snackbar reports the totals after the like: 1 like and 0 dislikes.
        idleUntil(() -> "You liked this answer. Likes: 1, dislikes: 0.".equals(snackText(answers)));
        assertEquals("(1)", text(answer(list, 0), R.id.likes));
        // a like tapped on its count and then its thumb, and another answer's dislike, all before the first reply
        View second = answer(list, 1);
        second.findViewById(R.id.likes).performClick();
        second.findViewById(R.id.like_icon).performClick();
        answer(list, 2).findViewById(R.id.dislikes).performClick();
        idleUntil(() -> "(1)".equals(text(answer(list, 2), R.id.dislikes)));
        assertEquals("(1)", text(answer(list, 1), R.id.likes));
        // A new launch with the same intent reloads the answers, so the counts shown come from the
        // server.
        ListView reloaded = launch(AnswerListDiscussionNew.class, answers.getIntent()).findViewById(R.id.answer_list);
        idleUntil(() -> reloaded.getCount() == 4);
        assertEquals("(1)", text(answer(reloaded, 0), R.id.likes));
        assertEquals("(1)", text(answer(reloaded, 1), R.id.likes));
    }

    @Test
    public void aReplyToAnAnswerShowsUnderItAfterAReload() {
        AnswerListDiscussionNew answers = openPendulumAnswers();
        ListView list = answers.findViewById(R.id.answer_list);
        idleUntil(() -> list.getCount() == 3);
        // answer(list, 1) is the second answer, which starts with one reply.
        View first = answer(list, 1);
        assertEquals("Reply (1)", text(first, R.id.replies));
        first.findViewById(R.id.replies).performClick();
        Activity replies = next(answers);
        assertTrue(texts(replies).contains("Thanks, that helps!"));
        replies.findViewById(R.id.send_post).performClick();
        idleUntil(() -> "Please write your reply.".equals(snackText(replies)));
        type(replies.getWindow().getDecorView(), R.id.answer_here, "Remember that a has a sign.");
        replies.findViewById(R.id.send_post).performClick();
        // Sending finishes the reply screen at once. The stored reply is then checked by polling
        // the server.
        assertTrue(replies.isFinishing());
        idleUntil(() -> server.stored("forum_replies").stream().anyMatch(r -> r.get("text").getAsString().equals("Remember that a has a sign.")));

        AnswerListDiscussionNew reloaded = openPendulumAnswers();
        ListView again = reloaded.findViewById(R.id.answer_list);
        idleUntil(() -> again.getCount() == 3);
        // After reloading, the same answer shows 2 replies. Its reply list puts the new reply
        // before the older one.
        assertEquals("Reply (2)", text(answer(again, 1), R.id.replies));
        answer(again, 1).findViewById(R.id.replies).performClick();
        assertEquals(List.of("Remember that a has a sign.", "Thanks, that helps!"),
                texts(next(reloaded)).stream().filter(t -> t.startsWith("Remember") || t.startsWith("Thanks")).toList());
    }

    @Test
    public void aSecondLikeOfAReplyTakesTheFirstBack() {
        AnswerListDiscussionNew answers = openPendulumAnswers();
        ListView list = answers.findViewById(R.id.answer_list);
        idleUntil(() -> list.getCount() == 3);
        answer(list, 1).findViewById(R.id.replies).performClick();
        CommentListDiscussion replies = (CommentListDiscussion) next(answers);
        ListView replyList = replies.findViewById(R.id.answer_list);
        // Each tap uses a freshly built row. The first tap likes the reply, and the second takes
        // the like back, leaving 0 likes and 0 dislikes.
        replyList.getAdapter().getView(0, null, replyList).findViewById(R.id.likes).performClick();
        idleUntil(() -> "You liked this reply. Likes: 1, dislikes: 0.".equals(snackText(replies)));
        snackGone(replies);
        replyList.getAdapter().getView(0, null, replyList).findViewById(R.id.likes).performClick();
        idleUntil(() -> "Your like is taken back. Likes: 0, dislikes: 0.".equals(snackText(replies)));
    }

    @Test
    public void emptyListsShowTheServersMessage() {
        asAsha();
        // Category 61 has no forums and replaces the 12 stored by asAsha.
        SharedPrefManager.setPrefVal(app, "main_cat_id", "61");
        // The panel gets no extras, so the category stored just above decides which list it asks
        // for.
        Activity panel = launch(DiscussionPanelNew.class, new Intent());
        idleUntil(() -> "There are no discussions in this category yet. Start one!".equals(text(panel.getWindow().getDecorView(), R.id.error)));
        Activity forum = launch(DiscussionPostPageNew.class, new Intent().putExtra("discussion_id", "1053").putExtra("discussion_topic", "Interview experiences"));
        idleUntil(() -> "No questions yet. Be the first to ask!".equals(text(forum.getWindow().getDecorView(), R.id.error)));
        // Post 2 has no answers, and its message goes to no_comments instead of error.
        Activity answers = launch(AnswerListDiscussionNew.class, new Intent().putExtra("post_id", "2").putExtra("discussion_topic", "Which mechanics topic carries the most marks?"));
        idleUntil(() -> "No answers yet. Be the first to answer!".equals(text(answers.getWindow().getDecorView(), R.id.no_comments)));
        // The timeline screen is only launched, and its content view must exist.
        assertNotNull(launch(DiscussionTimeLine.class, new Intent()).findViewById(android.R.id.content));
    }
}
