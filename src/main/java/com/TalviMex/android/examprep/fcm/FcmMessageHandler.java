/*
 * Receives Firebase Cloud Messaging data payloads, turns them into system notifications, and
 * stores refreshed registration tokens in shared preferences. onMessageReceived splits each
 * payload on module_type. General messages (module_type absent or 1) are filtered by a stored
 * filter_type and the logged-in user id, can carry an image fetched by getBitmapFromURL, and are
 * posted inline. Any other module_type goes to the static generateNotification. Both paths create
 * the channel first, post under a random id below 100 and, from Android N, add a group summary
 * through sendSummary. A dialog helper and performNotificationAction map a JSON notification_type
 * and its more_info object to a target activity.
 */
package com.TalviMex.android.examprep.fcm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.LoginSignup;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.classes.ExamAlerts;
import com.TalviMex.android.examprep.classes.ExamLevelSubCategories;
import com.TalviMex.android.examprep.classes.ExamLevels;
import com.TalviMex.android.examprep.classes.Feedback;
import com.TalviMex.android.examprep.classes.GkUpdates;
import com.TalviMex.android.examprep.classes.MyFriends;
import com.TalviMex.android.examprep.classes.NotificationLatest;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.ReferToFriend;
import com.TalviMex.android.examprep.classes.RemedialTabList;
import com.TalviMex.android.examprep.classes.TCYFriends;
import com.TalviMex.android.examprep.classes.UserProfile;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.Constants;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends FirebaseMessagingService, so the platform creates the service and calls onNewToken and
 * onMessageReceived on it. The instance fields below hold the values of the message being handled,
 * and the notification builders and the dialog helpers further down read them again.
 */
public class FcmMessageHandler extends FirebaseMessagingService
{
    /**
     * Per-message state is kept in fields written by onMessageReceived. A general message sets the
     * fields it posts with from the current payload, or is not posted.
     */
    Intent notificationIntent = null;


    /**
     * Starts empty so the empty-string checks that choose between picture and text layouts work
     * from the first message. onMessageReceived resets it for each general message.
     */
    String image = "";
    /**
     * Title and message text of the current general message, copied from the payload keys title
     * and message. showNotification also overwrites both from its JSON argument.
     */
    String title;
    /**
     * Compared case-insensitively with the stored user_id to decide whether this device's user is
     * the addressee. The module path also writes it before calling generateNotification.
     */
    String received_user_id;
    /**
     * JSON text placed in the extra_data intent extra. For general messages it is built from an
     * empty object, so it reads {}.
     */
    String extras;
    /**
     * Stored user id, read from shared preferences when a general message is posted. An empty
     * value sends the message down the logged-out branch.
     */
    String userId;
    String message;
    /**
     * Numeric message kind parsed from type_text or type. For a logged-out user only 0 leads to a
     * notification.
     */
    int type;
    /**
     * Routing key from the payload. The string 1, or a missing key, selects the general path; any
     * other value selects the module path.
     */
    String module_type = "";
    /**
     * True only when the payload carried module_type, even if its value was 1.
     * performNotificationAction reads it to decide whether to run its type switch.
     */
    boolean module;
    /**
     * Small icon resource id. Both SDK branches that set it choose the launcher icon.
     */
    int icon;
    /**
     * Large image for the picture style. getBitmapFromURL fills it only when the current payload
     * names an image, and it becomes null if that download or the decoding fails.
     */
    Bitmap bitmap;

    /**
     * Fixed id used only by createNotification, so each call there replaces the notification it
     * posted before.
     */
    public final static int MESSAGE_NOTIFICATION_ID = 435345;
    /**
     * Channel name shown in system settings from Android O.
     */
    public static final String CHANNEL_NAME = "TCY Notifications";
    /**
     * Channel id passed to every NotificationCompat builder in this class. createNotifyChannel
     * registers it before the inline and module posts.
     */
    public static final String CHANNEL_ID = "TCY_CHANNEL_0";

    /**
     * Group key shared by the Android N and later notifications and the summary from sendSummary,
     * which lets the system bundle them under one entry.
     */
    public static final String NOTIFICATION_GROUP_KEY = "group_tcy_key";


    /**
     * Called by Firebase when the registration token changes. The new token is written to shared
     * preferences under the gcmToken key.
     */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);

        CommonUtilities._Log(CommonUtilities.logs.e, "onNewToken", "onNewToken received");
        SharedPrefManager.setPrefVal(FcmMessageHandler.this, "gcmToken", token);
    }

    /**
     * Runs once for each incoming data message, on a worker thread supplied by
     * FirebaseMessagingService, which is why getBitmapFromURL can block on the network here. It
     * returns without posting when filter_type is 2, when type parsing fails, when the user check
     * fails, or when Constants.IS_SHOW_NOTIFICATION is false.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {

        // Default id string 0, forwarded in the notification_id extra when the payload carries
        // none.
        String notificationId = String.valueOf(0);

        CommonUtilities._Log(CommonUtilities.logs.e, "data", "bundle= " + remoteMessage.toString());

        // Raw Map of the payload's key/value pairs. Values are cast to String where they are read,
        // and a missing key yields null.
        Map data = remoteMessage.getData();

        CommonUtilities._Log(CommonUtilities.logs.e, "Map Data= ", data + "");


        CommonUtilities._Log(CommonUtilities.logs.e, "module_type", " " + data.get("module_type"));

        // A present module_type sets module to true even when its value is 1. Such a message still
        // takes the general path below.
        if (data.containsKey("module_type"))
        {

            CommonUtilities._Log(CommonUtilities.logs.e, "module_type", " " + data.get("module_type"));
            module_type = (String) data.get("module_type");
            module = true;

        } else
        {
            // A missing module_type is treated as 1, which selects the general path.
            module_type = String.valueOf(1);
            module = false;
        }


        if (data.containsKey("notification_id"))
        {
            notificationId = (String) data.get("notification_id");
            CommonUtilities._Log(CommonUtilities.logs.e, "FCM", "notification_id=" + notificationId);
        }


        // General path. The match on 1 ignores case; any other value, including an empty string,
        // falls to the module branch at the end.
        if (module_type.equalsIgnoreCase(String.valueOf(1)))
        {

            String filter_type;
            // On first run filter_type is seeded with 0 in preferences and the local value is left
            // empty. The next line maps that empty string to 0.
            if (SharedPrefManager.containkey(FcmMessageHandler.this, "filter_type"))
            {
                filter_type = SharedPrefManager.getPrefVal(FcmMessageHandler.this, "filter_type");
            } else
            {
                SharedPrefManager.setPrefVal(FcmMessageHandler.this, "filter_type", String.valueOf("0"));
                filter_type = "";

            }

            // Worked values: a stored 2 drops every general message here, while a stored 0, a
            // stored 1 or an unset value lets the message through to the user checks.
            String my_filter_type = (!filter_type.equalsIgnoreCase("")) ? filter_type : "0";

            if (my_filter_type.equals("2"))
                return;

            {
                try
                {
                    // type_text takes precedence over type. If neither key is present,
                    // parseInt(null) throws NumberFormatException and the catch below logs it and
                    // returns without posting.
                    if (data.containsKey("type_text"))
                    {
                        type = Integer.parseInt((String) data.get("type_text"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "type_text", " ==" + type);
                    } else
                    {
                        type = Integer.parseInt((String) data.get("type"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "type", " ==" + type);
                    }

                    CommonUtilities._Log(CommonUtilities.logs.e, "Try", " " + data.get("message") + " " + data.get("title") + " " + data.get("user_id") + " " + type);

                    // These assignments replace the previous message's field values. A key missing
                    // from the payload leaves null in its field.
                    message = (String) data.get("message");
                    title = (String) data.get("title");
                    received_user_id = (String) data.get("user_id");

                    CommonUtilities._Log(CommonUtilities.logs.e, "Try", " " + data.get("message") + " " + data.get("title") + " " + data.get("user_id") + " " + type);

                    // image is taken from the payload's image key, or cleared when the payload
                    // carries none.
                    image = data.containsKey("image") ? (String) data.get("image") : "";
                } catch (Exception e)
                {
                    e.printStackTrace();
                    CommonUtilities._Log(CommonUtilities.logs.e, "exception", "" + e);
                    return;
                }


                CommonUtilities._Log(CommonUtilities.logs.e, "notifications", "messageFCM = " + message + " title= " + title + " received_user id= " + received_user_id + " type= " + type + " image= "
                                + image
                );


                NotificationManager notificationManager;
                // The stored user id decides below whether this message is shown at all and which
                // screen a tap opens.
                userId = SharedPrefManager.getPrefVal(FcmMessageHandler.this, "user_id");

                // Timestamp shown on the notification. It is taken when the notification is
                // posted, not read from the payload.
                long when = System.currentTimeMillis();


                // Both branches select the launcher mipmap, so the icon does not depend on the SDK
                // level.
                if (Build.VERSION.SDK_INT >= 21)
                {
                    icon = R.mipmap.ic_launcher;
                } else
                {
                    icon = R.mipmap.ic_launcher;
                }






                // Only a non-empty image value triggers the download. The download is synchronous,
                // so posting waits for it.
                if (!image.equalsIgnoreCase(""))
                {

                    bitmap = getBitmapFromURL(image);

                }


                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Compat builder created with the channel id. It is used on the Android N and
                // later branches and below SDK 16; the framework branches build their own.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(FcmMessageHandler.this, CHANNEL_ID);
                // On Android O and later the channel must exist before notify, otherwise the
                // system does not show the notification.
                createNotifyChannel(notificationManager);
                // Base accent colour. The Android N branches overwrite it with colorPrimary.
                builder.setColor(ContextCompat.getColor(FcmMessageHandler.this, R.color.header_bg));

                try
                {

                    // Left empty for general messages, so extra_data carries the text {}.
                    JSONObject extraData = new JSONObject();
                    // This global switch is checked after the image download, so with the switch
                    // off the fetch still happens but nothing is posted.
                    if (!Constants.IS_SHOW_NOTIFICATION) return;

                    // Logged-in case: only the addressed user gets a notification, and it opens
                    // NotificationLatest. Example: stored 42 and payload 42 posts, while stored 42
                    // and payload 7 returns.
                    if (!userId.equals(""))
                    {

                        if (userId.equalsIgnoreCase(received_user_id))
                        {
                            notificationIntent = new Intent(FcmMessageHandler.this, NotificationLatest.class);

                            // The shared flag and the broadcast are sent before any builder runs,
                            // so they happen even if building the notification later throws.
                            Constants.NEW_NOTIFICATION_RECEIVED = true;
                            CommonUtilities.sendBroadCast(FcmMessageHandler.this, "NEW_NOTIFICATION_RECEIVED_LISTENER");
                        } else
                            return;
                    } else
                    {
                        // Logged-out case: only type 0 is shown, and it opens LoginSignup. Every
                        // other type returns here.
                        if (type == 0)
                        {
                            notificationIntent = new Intent(FcmMessageHandler.this, LoginSignup.class);
                        } else return;

                    }

                    extras = extraData.toString();
                    // General messages put module false in the intent, whatever the module field
                    // holds.
                    notificationIntent.putExtra("module", false);
                    notificationIntent.putExtra("came_from_notifications", 1);
                    // Stores the negated background test, so the extra is true when the app was
                    // found in the foreground.
                    notificationIntent.putExtra("app_in_bg", !isAppIsInBackground(FcmMessageHandler.this));
                    notificationIntent.putExtra("title", title);
                    notificationIntent.putExtra("message", message);
                    notificationIntent.putExtra("type", type);
                    notificationIntent.putExtra("notification_id", notificationId);
                    notificationIntent.putExtra("extra_data", extras);
                    // NEW_TASK is needed because the intent is launched from outside an activity.
                    // CLEAR_TOP reuses an existing instance of the target and closes the screens
                    // above it.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                            .FLAG_ACTIVITY_CLEAR_TOP);


                    CommonUtilities._Log(CommonUtilities.logs.e, "FCM Handler 1", "Pending intent called");

                    PendingIntent pendingNotificationIntent = null;

                    // Android 12 and later reject a PendingIntent that has no mutability flag, and
                    // FLAG_IMMUTABLE exists only from M, so older releases use ONE_SHOT instead.
                    // Request code 0 together with FLAG_UPDATE_CURRENT means a newer message aimed
                    // at the same activity rewrites the extras of earlier pending intents for it
                    // that are still showing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        pendingNotificationIntent = PendingIntent.getActivity(
                                FcmMessageHandler.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else
                    {
                        pendingNotificationIntent = PendingIntent.getActivity(
                                FcmMessageHandler.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    // A new Random per message supplies the notification id used below.
                    Random r = new Random();

                    Notification notification = null;

                    // Layout choice: a non-empty image gives a big-picture style, an empty one
                    // gives a big-text style, and SDK 15 or lower gives a plain compat
                    // notification. Within each style, Android N and later use the grouped compat
                    // builder, SDK 21 to 23 use the framework builder with a colour, and SDK 16 to
                    // 20 use it without one.
                    if (Build.VERSION.SDK_INT >= 16 && image.trim().length() != 0)
                    {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {

                            CommonUtilities._Log(CommonUtilities.logs.e, "INSIDE", "VERSION_CODES.N");
                            builder.setContentTitle(title);
                            builder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));

                            // Grouping lets the summary posted by sendSummary bundle these
                            // notifications under one entry.
                            builder.setGroup(NOTIFICATION_GROUP_KEY);

                            builder.setContentIntent(pendingNotificationIntent);
                            builder.setSmallIcon(icon);
                            builder.setWhen(when);
                            // Vibration pattern: wait 1000 ms, vibrate 1000 ms, then pause 1000
                            // ms. The light is opaque red, on for 300 ms and off for 100 ms.
                            builder.setVibrate(new long[]{1000, 1000, 1000});
                            builder.setLights(0xFFFF0000, 300, 100);
                            // Priority only matters before Android O; from O the channel's
                            // importance governs.
                            builder.setPriority(Notification.PRIORITY_HIGH);
                            builder.setColor(ContextCompat.getColor(FcmMessageHandler.this, R.color.colorPrimary));
                            // BigPictureStyle expands to show the downloaded bitmap, with the
                            // message as its summary text.
                            builder.setStyle(new NotificationCompat.BigPictureStyle()
                                    .bigPicture(bitmap)
                                    .setSummaryText(message));

                            notification = builder.build();

                        } else if (Build.VERSION.SDK_INT >= 16)
                        {

                            if (Build.VERSION.SDK_INT >= 21)
                            {


                                // The framework builder takes no channel id. This branch runs only
                                // below N, and channels start at O, so it does not need one.
                                Notification.Builder mBuilderN = new Notification.Builder(
                                        FcmMessageHandler.this);

                                mBuilderN.setContentTitle(title);
                                mBuilderN.setContentText(Html.fromHtml(message));

                                mBuilderN.setContentIntent(pendingNotificationIntent);
                                mBuilderN.setSmallIcon(icon);
                                mBuilderN.setWhen(when);
                                mBuilderN.setVibrate(new long[]{1000, 1000, 1000});
                                mBuilderN.setLights(0xFFFF0000, 300, 100);
                                mBuilderN.setPriority(Notification.PRIORITY_HIGH);
                                mBuilderN.setColor(ContextCompat.getColor(FcmMessageHandler.this, R.color.notification_color));
                                mBuilderN.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));


                                notification = mBuilderN.build();


                            } else
                            {

                                // SDK 16 to 20: the same content as above without setColor, which
                                // the framework builder only gains at SDK 21.
                                Notification.Builder mBuilderN = new Notification.Builder(
                                        FcmMessageHandler.this);

                                mBuilderN.setContentTitle(title);
                                mBuilderN.setContentText(Html.fromHtml(message));
                                mBuilderN.setContentIntent(pendingNotificationIntent);

                                mBuilderN.setContentIntent(pendingNotificationIntent);
                                mBuilderN.setSmallIcon(icon);
                                mBuilderN.setWhen(when);
                                mBuilderN.setLights(0xFFFF0000, 300, 100);
                                mBuilderN.setPriority(Notification.PRIORITY_HIGH);

                                mBuilderN.setVibrate(new long[]{1000, 1000, 1000});
                                mBuilderN.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(message));
                                notification = mBuilderN.build();


                            }
                        }
                    } else if (Build.VERSION.SDK_INT >= 16 && image.trim().length() == 0)
                    {
                        // The text-only layouts mirror the picture branches but use BigTextStyle,
                        // so a long message can be expanded.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        {

                            CommonUtilities._Log(CommonUtilities.logs.e, "INSIDE", "N" + image.trim().length());
                            builder.setContentTitle(title);
                            builder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));

                            builder.setGroup(NOTIFICATION_GROUP_KEY);
                            builder.setContentIntent(pendingNotificationIntent);
                            builder.setSmallIcon(icon);
                            builder.setWhen(when);
                            builder.setLights(0xFFFF0000, 300, 100);
                            builder.setPriority(Notification.PRIORITY_HIGH);
                            builder.setColor(ContextCompat.getColor(FcmMessageHandler.this, R.color.colorPrimary));
                            builder.setVibrate(new long[]{1000, 1000, 1000});

                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                            notification = builder.build();


                        } else if (Build.VERSION.SDK_INT >= 21)
                        {

                            Notification.Builder mBuilderN = new Notification.Builder(
                                    FcmMessageHandler.this);

                            mBuilderN.setContentTitle(title);
                            mBuilderN.setContentText(Html.fromHtml(message));
                            mBuilderN.setContentIntent(pendingNotificationIntent);

                            mBuilderN.setContentIntent(pendingNotificationIntent);
                            mBuilderN.setSmallIcon(icon);
                            mBuilderN.setWhen(when);
                            mBuilderN.setLights(0xFFFF0000, 300, 100);
                            mBuilderN.setPriority(Notification.PRIORITY_HIGH);
                            mBuilderN.setColor(ContextCompat.getColor(FcmMessageHandler.this, R.color.notification_color));
                            mBuilderN.setVibrate(new long[]{1000, 1000, 1000});
                            mBuilderN.setStyle(new Notification.BigTextStyle().bigText(message));
                            notification = mBuilderN.build();

                        } else
                        {
                            Notification.Builder mBuilderN = new Notification.Builder(
                                    FcmMessageHandler.this);

                            mBuilderN.setContentTitle(title);
                            mBuilderN.setContentText(Html.fromHtml(message));
                            mBuilderN.setContentIntent(pendingNotificationIntent);

                            mBuilderN.setContentIntent(pendingNotificationIntent);
                            mBuilderN.setSmallIcon(icon);
                            mBuilderN.setWhen(when);
                            mBuilderN.setLights(0xFFFF0000, 300, 100);
                            mBuilderN.setPriority(Notification.PRIORITY_HIGH);

                            mBuilderN.setVibrate(new long[]{1000, 1000, 1000});
                            mBuilderN.setStyle(new Notification.BigTextStyle().bigText(message));
                            notification = mBuilderN.build();

                        }

                    } else
                    {
                        // Reached only below SDK 16, where no expanded style is set.
                        notification = builder.setContentTitle(title)
                                .setContentText(Html.fromHtml(message))
                                .setContentIntent(pendingNotificationIntent)
                                .setSmallIcon(icon)
                                .setWhen(when)
                                .setVibrate(new long[]{1000, 1000, 1000})
                                .build();
                    }

                    // Auto-cancel removes the notification once it is tapped, and the defaults add
                    // the system vibration and sound.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                    notification.defaults |= Notification.DEFAULT_SOUND;


                    // The id is a random value from 0 to 99, so it never equals the summary's id
                    // of 100. Two messages that draw the same number replace one another.
                    notificationManager.notify(r.nextInt(100), notification);

                    // Group summaries exist only from Android N, and the summary is posted again
                    // after each child.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        sendSummary(FcmMessageHandler.this, notificationManager);
                    }


                } catch (Exception e)
                {


                    // Any failure while building or posting is logged, and the message is dropped.
                    CommonUtilities._Log(CommonUtilities.logs.e, "error", "error= " + e);

                }
            }


        } else
        {
            CommonUtilities._Log(CommonUtilities.logs.e, "Data is ", data + " message");

            // Module path. For user_type 0 the shared DBHelper on Dashboard is created when absent
            // and opened when closed, before the notification is generated.
            if (SharedPrefManager.getIntPrefVal(FcmMessageHandler.this, "user_type") == 0)
            {
                if (Dashboard.dbHelper == null)
                    Dashboard.dbHelper = new DBHelper(getApplicationContext());

                if (!Dashboard.dbHelper.dbOpenCheck())
                {
                    Dashboard.dbHelper.open();
                }
            }


            // An empty payload posts nothing on this path.
            if (!data.isEmpty())
            {
                // The local message and title shadow the fields, so module messages leave the
                // stored general title and message unchanged. received_user_id is still written to
                // the field.
                String message = (String) data.get("message");
                String title = (String) data.get("title");
                received_user_id = (String) data.get("user_id");
                String type_text;
                // data is Module Notification

                if (data.containsKey("type_text"))
                {

                    // type_text is preferred over type, as on the general path.
                    type_text = (String) data.get("type_text");
                    CommonUtilities._Log(CommonUtilities.logs.e, "type_text", " ==" + type);
                } else
                {
                    type_text = (String) data.get("type");
                    CommonUtilities._Log(CommonUtilities.logs.e, "type", " ==" + type);
                }

                // The type string is parsed here before the call, so it has to be numeric for the
                // module notification to be built.
                generateNotification(FcmMessageHandler.this, Integer.parseInt(type_text), title, message, data, notificationId, received_user_id);

            }


        }


    }


    /**
     * Downloads and decodes an image from src on the calling thread. It returns null on any
     * IOException, including a malformed URL, and BitmapFactory returns null when the bytes are
     * not a decodable image. The stream is closed by try-with-resources, and the connection is
     * disconnected in finally.
     */
    public Bitmap getBitmapFromURL(String src)
    {
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream())
            {
                return BitmapFactory.decodeStream(input);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        } finally
        {
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Posts a bare title-and-text notification on the app channel under the fixed
     * MESSAGE_NOTIFICATION_ID, so each call replaces the one before. It does not create the
     * channel itself.
     */
    private void createNotification(String title, String message)
    {

        Context context = getBaseContext();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(MESSAGE_NOTIFICATION_ID, builder.build());
    }

    /**
     * Reports whether the app is not in the foreground. From Android P it compares the package of
     * the top activity in the first running task; before P it scans running processes for one at
     * foreground importance whose package list includes this app. The result starts at true and
     * exceptions are swallowed, so a failed check counts as background.
     */
    public static boolean isAppIsInBackground(Context context)
    {
        boolean isInBackground = true;
        try
        {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = null;

            if (am != null)
            {
                tasks = am.getRunningTasks(1);
            }

            // Before P the loop can only clear the flag and never sets it back, so one matching
            // foreground process is enough to return false.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
            {
                isInBackground = !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
            } else
            {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                        am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses)
                {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo
                            .IMPORTANCE_FOREGROUND)
                    {
                        for (String activeProcess : processInfo.pkgList)
                        {
                            if (activeProcess.equals(context.getPackageName()))
                            {
                                isInBackground = false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // If the app was not found in the foreground, it is in background
        return isInBackground;
    }

    /**
     * Plays the raw resource named notification from the app's own package as a ringtone, getting
     * the context through TCY.getmInstance(). Errors are printed and ignored.
     */
    public void playNotificationSound()
    {
        try
        {
            Uri alarmSound = Uri.parse("android.resource://" + TCY.getmInstance().getApplicationContext().getPackageName() + "/raw/notification");
            RingtoneManager.getRingtone(TCY.getmInstance().getApplicationContext(), alarmSound).play();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts a module notification. Unlike the general path it requires a logged-in user whose id
     * matches received_user_id case-insensitively, and it then checks
     * Constants.IS_SHOW_NOTIFICATION. A tap opens NotificationLatest with module true, and the
     * posting steps follow the inline path: channel first, a random id below 100, then a summary
     * from Android N.
     */
    private static void generateNotification(Context context, int type, String title, String message, Map dataE, String notificationId, String received_user_id)
    {
        long when;
        NotificationManager notificationManager;
        String userId = "";

        userId = SharedPrefManager.getPrefVal(context, "user_id");

        int icon;

        // Both branches select the launcher mipmap.
        if (Build.VERSION.SDK_INT >= 21)
        {
            icon = R.mipmap.ic_launcher;
        } else
        {
            icon = R.mipmap.ic_launcher;
        }
        when = System.currentTimeMillis();


        CommonUtilities._Log(CommonUtilities.logs.e, "generateNotification ",  " here "+userId);

        // Worked example: stored abc and payload ABC pass. An empty stored id returns at once, so
        // logged-out users never get module notifications.
        if (!userId.equals(""))
        {
            if (userId.equalsIgnoreCase(received_user_id))
            {
                // do nothing

            } else return;

        } else return;



        if (!Constants.IS_SHOW_NOTIFICATION) return;


        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        String contentTitle;
        createNotifyChannel(notificationManager);

        // An empty title falls back to the app_name string resource, for both the notification and
        // the title extra.
        if (title.length() > 0)
        {

            contentTitle = title;

        } else
        {
            contentTitle = context.getString(R.string.app_name);
        }


        try
        {


            Intent notificationIntent = new Intent(context, NotificationLatest.class);
            Constants.NEW_NOTIFICATION_RECEIVED = true;
            CommonUtilities.sendBroadCast(context, "NEW_NOTIFICATION_RECEIVED_LISTENER");
            notificationIntent.putExtra("module", true);
            notificationIntent.putExtra("notification_id", notificationId);

            notificationIntent.putExtra("type", type);
            notificationIntent.putExtra("title", contentTitle);
            notificationIntent.putExtra("message", message);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            CommonUtilities._Log(CommonUtilities.logs.e, "FCM Handler 1", "Pending intent called");

            PendingIntent pendingNotificationIntent = null;

            // The same mutability and request-code rules as the general path apply, so a newer
            // module message rewrites the extras of earlier NotificationLatest pending intents.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                pendingNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else
            {
                pendingNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }


            Random r = new Random();

            Notification notification = null;


            // Android N and later get the grouped layout, SDK 22 and 23 get the same content
            // without a group, and SDK 21 or lower get a chained build that also leaves out the
            // colour and priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {

                CommonUtilities._Log(CommonUtilities.logs.e, "INSIDE", "VERSION_CODES.N");

                builder.setContentTitle(contentTitle);
                builder.setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));

                builder.setGroup(NOTIFICATION_GROUP_KEY);
                builder.setContentIntent(pendingNotificationIntent);
                builder.setSmallIcon(icon);
                builder.setWhen(when);
                builder.setLights(0xFFFF0000, 300, 100);
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
                builder.setVibrate(new long[]{1000, 1000, 1000});

                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                notification = builder.build();


            } else if (Build.VERSION.SDK_INT > 21)
            {

                builder.setContentTitle(contentTitle);
                builder.setContentText(Html.fromHtml(message));

                builder.setContentIntent(pendingNotificationIntent);
                builder.setSmallIcon(icon);
                builder.setWhen(when);
                builder.setColor(ContextCompat.getColor(context, R.color.notification_color));
                builder.setPriority(Notification.PRIORITY_HIGH);
                builder.setLights(0xFFFF0000, 300, 100);
                builder.setVibrate(new long[]{1000, 1000, 1000});
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                notification = builder.build();

            } else
            {
                notification = builder.setContentTitle(contentTitle)
                        .setContentText(Html.fromHtml(message))
                        .setContentIntent(pendingNotificationIntent)
                        .setSmallIcon(icon)
                        .setWhen(when)
                        .setLights(0xFFFF0000, 300, 100)
                        .setVibrate(new long[]{1000, 1000, 1000})
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .build();


            }

            // Auto-cancel and the default vibration and sound, as on the general path.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_SOUND;

            // Ids run from 0 to 99, as on the general path, which leaves 100 for the summary.
            notificationManager.notify(r.nextInt(100), notification);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                sendSummary(context, notificationManager);
            }


        } catch (Exception e)
        {

            CommonUtilities._Log(CommonUtilities.logs.e, "error", e.toString());

        }


    }

    /**
     * Posts an empty-text group summary under the fixed id 100 on the app channel, with the shared
     * group key. Posting it again replaces the previous summary rather than adding a second one.
     * Both callers create the channel before calling this.
     */
    public static void sendSummary(Context context, NotificationManager notificationManager)
    {

        Notification summary = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentText("")
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setGroup(NOTIFICATION_GROUP_KEY)
                        /* This is the summary: */
                .setGroupSummary(true)
                .build();

        notificationManager.notify(100, summary);

    }

    /**
     * Registers the app channel on Android O and later at default importance. Repeating the call
     * with the same id keeps the existing channel, so it can run before every post. Below O
     * nothing happens.
     */
    private static void createNotifyChannel(NotificationManager notificationManager)
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static void clearNotifications()
    {
    }

    /**
     * Clears current notifications through CommonUtilities, then shows a dialog inflated from
     * alert_notification_dialog with the title and message taken from data. Cancel only dismisses
     * the dialog; OK dismisses it and then runs performNotificationAction with the same JSON. The
     * dialog is built from the service's context.
     */
    private void showNotification(final JSONObject data)
    {
        CommonUtilities.clearNotification(FcmMessageHandler.this);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FcmMessageHandler.this);
        LayoutInflater inflater = LayoutInflater.from(FcmMessageHandler.this);
        final View dialogView = inflater.inflate(R.layout.alert_notification_dialog, null);


        TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_title_text);
        dialogTitle.setVisibility(View.VISIBLE);
        TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dialog_message);
        Button btnPositive = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        Button btnNegative = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
        // Writes the title and message fields, which performNotificationAction later reads for its
        // extras. A missing key blanks both fields, and the dialog text stays as inflated.
        try {
            title = data.getString("title");
            message = data.getString("message");
            dialogTitle.setText(title);
            dialogMessage.setText(message);

        } catch (JSONException e) {
            title = "";
            message = "";
        }

        btnPositive.setText("OK");

        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();

        View.OnClickListener cancelClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        };
        View.OnClickListener positiveBtn = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                performNotificationAction(data);
            }
        };

        btnNegative.setOnClickListener(cancelClick);
        btnPositive.setOnClickListener(positiveBtn);

        alertDialog.show();
    }

    /**
     * Turns a JSON notification_type and its more_info object into an activity intent and starts
     * it. Every path adds came_from_notifications, app_in_bg, title, message and type, with title
     * and message taken from the fields set earlier. Any error from a missing key or a bad number
     * is logged, and nothing is started.
     */
    private void performNotificationAction(JSONObject data) {
        Intent mIntent = null;
        int notification_type;
        try {
            // Worked example: notification_type 3 selects ExamLevels, and an empty string is
            // parsed as 0.
            notification_type = Integer.parseInt(TextUtils.isEmpty(data.getString("notification_type")) ? "0" : data.getString("notification_type"));
            JSONObject more_info;
            // more_info arrives as nested JSON text inside data. If it is absent or empty it
            // becomes an empty object, and the cases below read from it with getString, which
            // throws when a key is missing.
            String strMoreInfo = data.has("more_info") && !TextUtils.isEmpty(data.getString("more_info")) ? data.getString("more_info") : "";
            more_info = !TextUtils.isEmpty(strMoreInfo) ? new JSONObject(strMoreInfo) : new JSONObject();
            JSONObject extra_data = null;
            if (module) {
                mIntent = null;
            } else {
                extra_data = new JSONObject();
                // Each case picks the target screen, copies the keys it needs from more_info into
                // intent extras, and in several cases also into extra_data.
                switch (notification_type) {
                    // In-app web view for the link, headed by the title field. is_header defaults
                    // to 0 when it is absent.
                    case 1: {
                        mIntent = new Intent(FcmMessageHandler.this, WebLink.class);
                        mIntent.putExtra("link", more_info.getString("link"));
                        mIntent.putExtra("header_text", title);
                        mIntent.putExtra("is_header", more_info.has("is_header") ? more_info.getInt("is_header") : 0);
                        extra_data = new JSONObject();
                        extra_data.put("link", more_info.getString("link"));
                        extra_data.put("header_text", title);
                        CommonUtilities._Log(CommonUtilities.logs.e, "weblink", "link= " + more_info.getString("link") + " title= " + title);
                        break;
                    }
                    // External viewer: ACTION_VIEW on the link URI lets the system choose the app.
                    case 2: {
                        mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(more_info.getString("link")));
                        break;
                    }
                    // ischallenge arrives as a numeric string, and any non-zero value becomes
                    // true. Example: "1" gives true and "0" gives false.
                    case 3: {
                        mIntent = new Intent(FcmMessageHandler.this, ExamLevels.class);
                        extra_data = new JSONObject();
                        mIntent.putExtra("ischallenge", Integer.parseInt(more_info.getString("ischallenge")) != 0);
                        mIntent.putExtra("pref_id", more_info.getString("pref_id"));
                        mIntent.putExtra("pref_name", more_info.getString("pref_name"));
                        extra_data.put("pref_id", more_info.getString("pref_id"));
                        extra_data.put("pref_name", more_info.getString("pref_name"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "examlevels", "ischallenge= " + Integer.parseInt(more_info.getString("ischallenge")) + " pref_id= " + more_info.getString("pref_id") + " pref_name= " + more_info.getString("pref_name"));
                        break;
                    }
                    // The intent gets the exam level name and id, while extra_data records pref_id
                    // and pref_name.
                    case 4: {
                        mIntent = new Intent(FcmMessageHandler.this, ExamLevelSubCategories.class);
                        mIntent.putExtra("ischallenge", Integer.parseInt(more_info.getString("ischallenge")) != 0);
                        mIntent.putExtra("exam_level_name", more_info.getString("exam_level_name"));
                        mIntent.putExtra("exam_level_id", more_info.getString("exam_level_id"));
                        extra_data = new JSONObject();
                        extra_data.put("pref_id", more_info.getString("pref_id"));
                        extra_data.put("pref_name", more_info.getString("pref_name"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "ExamLevelSubCategories", "isChallenge= " + Integer.parseInt(more_info.getString("ischallenge")) + " exam_level_name= " + more_info.getString("exam_level_name") + " pref_id= " + more_info.getString("pref_id") + " pref_name= " + more_info.getString("pref_name"));
                        break;
                    }
                    // Opens one alert by rid. The title in extra_data comes from the title_text
                    // key.
                    case 5: {
                        mIntent = new Intent(FcmMessageHandler.this, ExamAlerts.class);
                        mIntent.putExtra("ischallenge", Integer.parseInt(more_info.getString("ischallenge")) != 0);
                        mIntent.putExtra("rid", more_info.getString("rid"));
                        extra_data = new JSONObject();
                        extra_data.put("pref_id", more_info.getString("pref_id"));
                        extra_data.put("pref_name", more_info.getString("pref_name"));
                        extra_data.put("title", more_info.getString("title_text"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "ExamAlerts", "ischallenge= " + Integer.parseInt(more_info.getString("ischallenge")) + " pref_id= " + more_info.getString("pref_id") + " pref_name= " + more_info.getString("pref_name") + " title= " + more_info.getString("title_text") + " rid= " + more_info.getString("rid"));
                        break;
                    }
                    case 6: {
                        mIntent = new Intent(FcmMessageHandler.this, MyFriends.class);
                        break;
                    }
                    // Passes the suggested user's id and picture both as extras and in extra_data.
                    case 7: {
                        mIntent = new Intent(FcmMessageHandler.this, UserProfile.class);
                        mIntent.putExtra("suggested_id", more_info.getString("suggested_id"));
                        mIntent.putExtra("pro_pic", more_info.getString("pro_pic"));
                        extra_data = new JSONObject();
                        extra_data.put("suggested_id", more_info.getString("suggested_id"));
                        extra_data.put("pro_pic", more_info.getString("pro_pic"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "UserPRofile", "suggested_id= " + more_info.getString("suggested_id") + " pro_pic= " + more_info.getString("pro_pic"));
                        break;
                    }
                    // extra_data holds two category ids and names, and the intent itself gets no
                    // case-specific extras.
                    case 8: {
                        mIntent = new Intent(FcmMessageHandler.this, TCYFriends.class);
                        extra_data = new JSONObject();
                        extra_data.put("cat1_id", more_info.getString("cat1_id"));
                        extra_data.put("cat2_id", more_info.getString("cat2_id"));
                        extra_data.put("cat1_name", more_info.getString("cat1_name"));
                        extra_data.put("cat2_name", more_info.getString("cat2_name"));
                        CommonUtilities._Log(CommonUtilities.logs.e, "TCYFRiends", "cat1_id= " + more_info.getString("cat1_id") + " cat2_id= " + more_info.getString("cat2_id") + " cat1_name= " + more_info.getString("cat1_name") + " cat2_name " + more_info.getString("cat2_name"));
                        break;
                    }
                    case 9: {
                        mIntent = new Intent(FcmMessageHandler.this, Feedback.class);
                        break;
                    }
                    // testid from more_info is stored under testId in extra_data, while
                    // challengeId and pid keep their names.
                    case 10: {
                        mIntent = new Intent(FcmMessageHandler.this, Dashboard.class);
                        extra_data = new JSONObject();
                        extra_data.put("testId", more_info.getString("testid"));
                        extra_data.put("challengeId", more_info.getString("challengeId"));
                        extra_data.put("pid", more_info.getString("pid"));
                        break;
                    }
                    case 11: {
                        mIntent = new Intent(FcmMessageHandler.this, Dashboard.class);
                        break;
                    }
                    // first_time is fixed to true, and the image name comes from refer_image.
                    case 13: {
                        mIntent = new Intent(FcmMessageHandler.this, ReferToFriend.class);
                        mIntent.putExtra("first_time", true);
                        mIntent.putExtra("refer_image", more_info.getString("refer_image"));
                        break;
                    }
                    // date is passed as the raw string from more_info.
                    case 14: {
                        mIntent = new Intent(FcmMessageHandler.this, GkUpdates.class);
                        mIntent.putExtra("ischallenge", Integer.parseInt(more_info.getString("ischallenge")) != 0);
                        mIntent.putExtra("date", more_info.getString("date"));

                        break;
                    }
                    // This case has its own try, so a parsing error here is logged and the switch
                    // ends without setting the intent. handle 1 chooses by ttakenid: 0 opens
                    // TestInfo, and any other value opens GeneralAnalysis with that id. Any other
                    // handle opens analysis_link in WebLink.
                    case 15: {
                        try {
                            if (more_info.getString("handle").equalsIgnoreCase("1")) {
                                // lang and isMock have to be numeric strings, and both are passed
                                // as ints.
                                int lang = Integer.parseInt(more_info.getString("lang"));
                                int isMock = Integer.parseInt(more_info.getString("isMock"));

                                if (!more_info.getString("ttakenid").equalsIgnoreCase("0")) {
                                    mIntent = new Intent(FcmMessageHandler.this, GeneralAnalysis.class);
                                    mIntent.putExtra("ttakenId", more_info.getString("ttakenid"));
                                    mIntent.putExtra("test_id", more_info.getString("testid"));
                                    mIntent.putExtra("lang", lang);
                                    mIntent.putExtra("isMock", isMock);
                                    mIntent.putExtra("test_name", more_info.getString("s_name"));
                                    mIntent.putExtra("main_cat_id", more_info.getString("category_id"));
                                    mIntent.putExtra("no_entry_in_database", true);
                                    mIntent.putExtra("main_cat_name", more_info.getString("cat_name"));
                                } else {
                                    mIntent = new Intent(FcmMessageHandler.this, TestInfo.class);
                                    mIntent.putExtra("test_id", more_info.getString("testid"));
                                    mIntent.putExtra("lang", lang);
                                    mIntent.putExtra("isMock", isMock);
                                    mIntent.putExtra("module", false);
                                    mIntent.putExtra("main_cat_id", more_info.getString("category_id"));
                                    mIntent.putExtra("no_entry_in_database", true);
                                    mIntent.putExtra("main_cat_name", more_info.getString("cat_name"));
                                }

                            } else {
                                int is_header = Integer.parseInt(more_info.getString("is_header"));
                                mIntent = new Intent(FcmMessageHandler.this, WebLink.class);
                                mIntent.putExtra("is_header", is_header);
                                mIntent.putExtra("link", more_info.getString("analysis_link"));
                                mIntent.putExtra("header_text", more_info.getString("test_name"));
                            }
                        } catch (Exception e) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "Exception e=" + e);
                        }
                        break;
                    }
                    case 16: {
                        mIntent = new Intent(FcmMessageHandler.this, RemedialTabList.class);
                        break;
                    }
                    // The link is read with get and a String cast instead of getString, and
                    // get_auto_login is set to 1.
                    case 17: {
                        mIntent = new Intent(FcmMessageHandler.this, WebLink.class);
                        mIntent.putExtra("link", (String) more_info.get("link"));
                        mIntent.putExtra("header_text", title);
                        mIntent.putExtra("module", false);
                        mIntent.putExtra("get_auto_login", 1);
                        break;
                    }
                    // Passes the category name and id from more_info to the pack listing.
                    case 18: {
                        mIntent = new Intent(FcmMessageHandler.this, PacksActivityNew.class);
                        mIntent.putExtra("category_name", more_info.getString("category_name"));
                        mIntent.putExtra("category_id", more_info.getString("category_id"));
                        break;
                    }

                }
                // extra_data is serialised to JSON text, so cases that never fill it pass the
                // empty object {}.
                mIntent.putExtra("extra_data", extra_data.toString());
            }
            // Shared extras for every case. app_in_bg again carries the negated background test,
            // which is true when the app is in the foreground.
            mIntent.putExtra("came_from_notifications", 1);
            mIntent.putExtra("app_in_bg", !isAppIsInBackground(FcmMessageHandler.this));
            mIntent.putExtra("title", title);
            mIntent.putExtra("message", message);
            mIntent.putExtra("type", notification_type);
            // The activity is started from the service's own context.
            startActivity(mIntent);

        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "NotificationNew", "performNotificationAction error= " + e);
        }

    }

}
