/*
 * Drives the app's friends, profile, refer-a-friend and feedback screens under Robolectric against
 * the test server inherited from AppTest. Each test logs in as a seeded user and checks visible
 * texts, dialog messages and what the server stored. Two helpers support this: row finds a
 * RecyclerView row by its text, and answer clicks a view and reads the message of the dialog the
 * app keeps in the static CommonUtilities.dialog. friendsOf reads accepted friendships back from
 * the server's store. The first test logs in twice in sequence, one user sending a request and the
 * other accepting it, so every check after the acceptance depends on the steps before it.
 */
package com.TalviMex.android.examprep;

import static com.TalviMex.android.examprep.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.classes.MyFriends;
import com.TalviMex.android.examprep.classes.MyFriendsFilter;
import com.TalviMex.android.examprep.classes.ReferToFriend;
import com.TalviMex.android.examprep.classes.TCYFriends;
import com.TalviMex.android.examprep.classes.UserProfile;
import com.TalviMex.android.examprep.model.CityHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Friends, a person's profile, refer a friend and feedback, from a real login. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FriendsTest extends AppTest {

    @Before
    public void setUp() throws Exception {
    }


    /** The row of the list that shows this text (a person's name). */
    private static View row(RecyclerView list, String text) {
        // Waits until the list has at least one attached child, since an adapter filled from a
        // server answer may still be empty. Only attached children are searched, so a row scrolled
        // out of view is not found.
        idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        // The failure message carries the texts of the whole list, so a failing run shows which
        // rows were present.
        throw new AssertionError(text + " not in " + texts(list));
    }

    /** Clicks the view and returns the message of the dialog the app shows in answer. */
    private static String answer(View button) {
        // Clearing the static dialog first makes the wait below see the dialog raised by this
        // click, not one left over from an earlier step.
        CommonUtilities.dialog = null;
        button.performClick();
        // The reply usually comes after a server round trip, so this polls until the app has
        // stored a new dialog and is showing it.
        idleUntil(() -> CommonUtilities.dialog != null && CommonUtilities.dialog.isShowing());
        return ((TextView) CommonUtilities.dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    private List<String> friendsOf(String userId) {
        // Keeps only accepted rows that touch the user and maps each to the other side, so a
        // friendship stored in either direction counts. For example, a row from 101 to 105 queried
        // with 105 yields 101.
        return server.stored("friendships").stream().filter(r -> r.get("status").getAsString().equals("accepted"))
                .filter(r -> r.get("from").getAsString().equals(userId) || r.get("to").getAsString().equals(userId))
                .map(r -> r.get("from").getAsString().equals(userId) ? r.get("to").getAsString() : r.get("from").getAsString()).toList();
    }

    @Test
    public void onePersonFindsAnotherSendsARequestAndTheOtherAcceptsIt() throws Exception {
        Dashboard asha = logIn("asha", "asha123");
        MyFriends mine = (MyFriends) area(asha, R.string.area_friends);
        // On this screen the friends list has the view id exam_level.
        RecyclerView list = mine.findViewById(R.id.exam_level);
        row(list, "Run Check Tester");
        // The seeded data gives this user one friend and one pending request before the test
        // starts.
        assertTrue(texts(mine).contains("1 Friends Request"));

        mine.findViewById(R.id.add_friend).performClick();
        TCYFriends people = (TCYFriends) next(mine);
        people.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        // Robolectric only records the started intent, so the filter activity is launched from
        // that captured intent by hand.
        Intent toFilter = shadowOf(people).getNextStartedActivity();
        MyFriendsFilter filter = launch(MyFriendsFilter.class, toFilter);
        AutoCompleteTextView city = filter.findViewById(R.id.city);
        city.setText("New");
        // Typing "New" must narrow the city suggestions to exactly one entry, which is read as a
        // CityHandler.
        idleUntil(() -> city.getAdapter() != null && city.getAdapter().getCount() == 1);
        assertEquals("New Delhi", ((CityHandler) city.getAdapter().getItem(0)).getName());
        city.setText("New Delhi");
        // Calling the item click listener with position 0 picks the single suggestion, as a tap on
        // it would.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        filter.findViewById(R.id.search_btn).performClick();
        assertTrue(filter.isFinishing());
        // The filter's result intent is handed back to the people screen as an activity result;
        // this is how the chosen city reaches the search.
        shadowOf(people).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        RecyclerView found = people.findViewById(R.id.common_list);
        View ravi = row(found, "Ravi Kumar");
        assertTrue(texts(ravi).contains("New Delhi"));
        screenshot(people, "target/screens/friends-find.png");
        // The invite button opens a confirmation dialog, and that dialog's submit button sends the
        // request.
        ravi.findViewById(R.id.btn_invite).performClick();
        android.app.Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(texts(invite.getWindow().getDecorView()).contains("Add Ravi Kumar as Friend"));
        assertEquals("Your request has been sent successfully.", answer(invite.findViewById(R.id.submit_test_code)));
        // The row is looked up again because the list is rebound after the request, and the old
        // view may not show the new state.
        assertTrue(texts(row(found, "Ravi Kumar")).contains("INVITED"));
        // The server also stores a notification for the invited user id 105, whose message begins
        // with the sender's name.
        assertTrue(server.stored("notifications").stream().anyMatch(n -> n.get("user_id").getAsString().equals("105")
                && n.get("message").getAsString().startsWith("Asha Rao wants to be your friend")));

        // The second login is the invited user; the request sent above is what makes the pending
        // count 1.
        Dashboard raviHome = logIn("ravi", "ravi1234");
        MyFriends his = (MyFriends) area(raviHome, R.string.area_friends);
        idleUntil(() -> texts(his).contains("1 Friends Request"));
        his.findViewById(R.id.view_pending_test_btn).performClick();
        // A short idle lets the pending list fill before the static MyFriends.mRecycler is
        // searched.
        idleFor(200);
        row(MyFriends.mRecycler, "Asha Rao").performClick();
        UserProfile profile = (UserProfile) next(his);
        // Confirm friend appears only after the profile has loaded its data.
        idleUntil(() -> texts(profile).contains("Confirm friend"));
        assertTrue(texts(profile).toString(), texts(profile).containsAll(List.of("Asha Rao", "New Delhi", "Engineering Entrance", "Bank Officer")));
        assertEquals("You and Asha Rao are now friends.", answer(profile.findViewById(R.id.add_friend)));
        assertTrue(texts(profile).contains("Friends"));

        // Exactly one accepted friendship now links 105 and 101.
        assertEquals(List.of("101"), friendsOf("105"));
        // The friends area is opened again so the list is fetched afresh and includes the new
        // friend.
        MyFriends hisNow = (MyFriends) area(raviHome, R.string.area_friends);
        row(hisNow.findViewById(R.id.exam_level), "Asha Rao");
        // Logging back in as the sender checks that the friendship shows on both sides, next to
        // the seeded friend.
        Dashboard ashaAgain = logIn("asha", "asha123");
        MyFriends hersNow = (MyFriends) area(ashaAgain, R.string.area_friends);
        row(hersNow.findViewById(R.id.exam_level), "Ravi Kumar");
        row(hersNow.findViewById(R.id.exam_level), "Run Check Tester");
        screenshot(hersNow, "target/screens/friends-list.png");
    }

    @Test
    public void aFriendsProfileShowsWhoTheyAreAndWhatTheyDid() throws Exception {
        MyFriends mine = (MyFriends) area(logIn("asha", "asha123"), R.string.area_friends);
        row(mine.findViewById(R.id.exam_level), "Run Check Tester").performClick();
        UserProfile profile = (UserProfile) next(mine);
        // The profile shows Friends once it knows the pair are already friends; its activity line
        // is then expected among the texts.
        idleUntil(() -> texts(profile).contains("Friends"));
        assertTrue(texts(profile).toString(), texts(profile).containsAll(List.of("Run Check Tester", "Pune", "Became friends with Asha Rao")));
        screenshot(profile, "target/screens/friends-profile.png");
    }

    @Test
    public void theReferLinkIsShownAndShared() throws Exception {
        // A package with an ACTION_MAIN activity is installed in the shadow package manager so the
        // refer screen lists it as a share target.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
        Activity refer = drawerItem(logIn("ravi", "ravi1234"), "Refer a Friend");
        // The referral link is built from the test server's base URL and the code EP105 of the
        // logged-in user.
        String link = server.baseUrl() + "/signup?refer=EP105";
        idleUntil(() -> texts(refer).stream().anyMatch(t -> t.contains(link)));
        assertTrue(texts(refer).toString(), texts(refer).containsAll(List.of(" 0 Days", "Whatsapp", "Copy Invite")));
        screenshot(refer, "target/screens/friends-refer.png");

        GridView apps = refer.findViewById(R.id.apps_grid);
        // The first grid cell is the installed app. Clicking it starts a chooser whose wrapped
        // intent targets that package.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        // The shared text holds the code followed by a colon and the link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("EP105: " + link));
        // The second cell copies the invite, and the clipboard must then hold exactly the shared
        // text.
        apps.performItemClick(apps.getChildAt(1), 1, 1);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share.getStringExtra(Intent.EXTRA_TEXT), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void backOnAFirstTimeReferScreenGoesToTheDashboardAndLeavesIt() {
        logIn("ravi", "ravi1234");
        // The first_time extra marks the refer screen as opened straight after login; back then
        // starts Dashboard and finishes this screen.
        Activity refer = launch(ReferToFriend.class, new Intent().putExtra("first_time", true));
        refer.onBackPressed();
        assertEquals(Dashboard.class.getName(), started(refer).getComponent().getClassName());
        assertTrue(refer.isFinishing());
    }

    @Test
    public void feedbackIsStoredAndRateUsOpensTheStore() {
        Dashboard home = logIn("asha", "asha123");
        Activity feedback = drawerItem(home, "Feedback");
        type(feedback.getWindow().getDecorView(), R.id.cfe_subject, "asha@example.com");
        type(feedback.getWindow().getDecorView(), R.id.cfe_description, "More mock tests for bank exams, please.");
        // The confirmation quotes the address typed into the subject field.
        assertEquals("Thank you for your feedback! We will write to asha@example.com if we need more details.", answer(feedback.findViewById(R.id.submitFeedback)));
        // The first stored feedback row carries the logged-in user's id 101 and the typed comment.
        JsonObject stored = server.stored("feedback").get(0);
        assertEquals("101", stored.get("user_id").getAsString());
        assertEquals("More mock tests for bank exams, please.", stored.get("comment").getAsString());
        // Pressing the dialog's positive button finishes the feedback screen.
        CommonUtilities.dialog.findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(feedback.isFinishing());

        tapDrawerItem(home, "Rate Us");
        Intent store = shadowOf(home).getNextStartedActivity();
        // Rate Us opens a market URI built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void emptyFeedbackAndARequestAlreadySentAreReported() {
        Dashboard home = logIn("asha", "asha123");
        Activity feedback = drawerItem(home, "Feedback");
        type(feedback.getWindow().getDecorView(), R.id.cfe_subject, "asha@example.com");
        // With the description left empty, submitting shows a snackbar and stores nothing.
        feedback.findViewById(R.id.submitFeedback).performClick();
        idleFor(200);
        assertEquals("Please write your feedback.", snackText(feedback));
        assertTrue(server.stored("feedback").isEmpty());

        // Two profiles of user 105 are opened from the same intent, and both must show Add Friend
        // before either one sends.
        Intent toRavi = new Intent(app, UserProfile.class).putExtra("suggested_id", "105").putExtra("pro_pic", "");
        UserProfile first = launch(UserProfile.class, toRavi), stale = launch(UserProfile.class, toRavi);
        idleUntil(() -> texts(first).contains("Add Friend") && texts(stale).contains("Add Friend"));
        List<String> answers = new java.util.ArrayList<>();
        // The first send goes through. The second screen still shows Add Friend, so its send
        // reaches the server and gets the already-sent reply.
        for (UserProfile profile : List.of(first, stale)) {
            profile.findViewById(R.id.add_friend).performClick();
            answers.add(answer(ShadowDialog.getLatestDialog().findViewById(R.id.submit_test_code)));
            CommonUtilities.dialog.dismiss();
        }
        assertEquals(List.of("Your request has been sent successfully.", "You have already sent an invitaition to this contact."), answers);
        // After that reply the stale screen's button reads Friend Request Sent.
        assertEquals("Friend Request Sent", ((TextView) stale.findViewById(R.id.add_friend)).getText().toString());
        // Clicked again, the first screen answers with its own message without any dialog step.
        assertEquals("You have already sent an invitation to this person.", answer(first.findViewById(R.id.add_friend)));
        // Only one friendship row to 105 exists after the two sends.
        assertEquals(1, server.stored("friendships").stream().filter(r -> r.get("to").getAsString().equals("105")).count());
    }
}
