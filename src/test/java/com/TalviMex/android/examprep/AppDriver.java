package com.TalviMex.android.examprep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.TalviMex.android.examprep.util.SharedPrefManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Drives the app under Robolectric against the in-process stand-in server, as a person would. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Points the app at the server: the address the app asks for its domains before common_url answers. */
    public static void pointAt(StandInServer server) {
        for (String key : new String[]{"domain1", "domain2", "domain4"})
            SharedPrefManager.setPrefVal(RuntimeEnvironment.getApplication(), key, server.baseUrl());
    }

    /** Runs posted work until the condition holds (network answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("condition not reached in time");
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The controllers of the launched activities (AppTest forgets them after each test). */
    static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The launched activity goes behind the screen it started: paused and stopped, as on a phone. */
    public static void cover(Activity activity) {
        controllers.get(activity).pause().stop();
    }

    /** Back on the top screen: it finishes, and the covered activity below shows again. */
    public static void back(Activity top, Activity below) {
        top.onBackPressed();
        controllers.get(below).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one; returns its intent. */
    public static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits until the activity starts another one, then launches that one with the same intent. */
    @SuppressWarnings("unchecked")
    public static Activity next(Activity from) {
        Intent started = started(from);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            return launch(type, started);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the snackbar the activity shows now, or null. */
    public static String snackText(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /**
     * Waits until the activity's snackbar has gone. The library holds a snackbar queued behind a showing one only
     * weakly, so a garbage collection while it waits can drop it: a test that shows two in a row lets the first go.
     */
    public static void snackGone(Activity activity) {
        idleUntil(() -> snackText(activity) == null);
    }

    /** Types into the edit text with this id inside the given root view. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The texts of the visible text views of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String value = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : text.getHint());
            if (!value.isEmpty())
                out.add(value);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new java.io.File(file).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The row of the shown list whose texts include this one. */
    public static View row(View root, String text) {
        idleUntil(() -> rowOrNull(root, text) != null);
        return rowOrNull(root, text);
    }

    public static View rowOrNull(View root, String text) {
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++)
                if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        } else if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowOrNull(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Scrolls the list to the row with this name and taps its Row view. */
    public static void pick(RecyclerView list, String name) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idleFor(20);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(p);
            if (row != null && texts(row.itemView).contains(name)) {
                row.itemView.findViewById(R.id.Row).performClick();
                idleFor(50);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** A test row ignores a tap within 5 s of the list's last one (from boot on the clock): let the clock pass that first. */
    public static void tap(View button) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        button.performClick();
    }

    /** The window of the dialog that shows now, or null. */
    public static View dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    /** A push message for this user as Firebase hands it to the app: type 3, a notice for the inbox. */
    public static com.google.firebase.messaging.RemoteMessage push(String userId, String title) {
        return new com.google.firebase.messaging.RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "3").addData("title", title)
                .addData("message", "Open the inbox to read it.").addData("user_id", userId).addData("notification_id", "777").build();
    }

    /** Runs the upload of this test's finished attempt as the job scheduler would. */
    public static void runUpload(String testId) throws Exception {
        com.TalviMex.android.examprep.backgroundservices.BackgroundUploading service = Robolectric.buildService(com.TalviMex.android.examprep.backgroundservices.BackgroundUploading.class).create().get();
        java.lang.reflect.Method work = service.getClass().getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent().putExtra("UNSAVE", testId));
    }
}
