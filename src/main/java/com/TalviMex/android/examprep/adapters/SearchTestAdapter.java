/*
 * Binds a list of search-result test records to list rows, each showing the test name, question
 * count and time, a rating, a comment count and one action button. The button's label, colour and
 * click behaviour depend on the record's lock type, its attempt state and handle value, and
 * whether the hosting screen was opened in challenge mode. The label is chosen in onBindViewHolder
 * from the same local database lookups (resume_test rows and the attempted flag) that the click
 * handler repeats, so label and action agree while the database is unchanged between bind and
 * click. A click opens a join dialog, a test info, resume, opponent, analysis or web screen,
 * passing record fields and shared-preference values as intent extras. One dialog field is shared
 * by every row.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CommentsDialog;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.model.SearchResultDataSet;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchTestAdapter extends RecyclerView.Adapter<SearchTestAdapter.SearchTestHolder> {

    /**
     * Must be an Activity: the constructor reads its launching intent, and the click handlers cast
     * it to call finish.
     */
    Context context;
    /**
     * Held by reference and read directly by binding and getItemCount, so whoever changes this
     * list must notify the adapter.
     */
    ArrayList<SearchResultDataSet> data;
    /**
     * Reused for each navigation from an action click and overwritten by the next one.
     */
    Intent intenttestinfo;
    /**
     * Shared by all rows; the action handler checks it so a second join dialog cannot open while
     * one is showing.
     */
    AlertDialog dialog_testcases;
    /**
     * userId is read once at construction and handed to CommentsDialog; ttaken_id is rewritten on
     * each click of an unlocked row, then put into the analysis intents.
     */
    String userId,ttaken_id;
    DBHelper dbHelper;
    /**
     * Set from the launching intent's "ischallenge" extra; getBoolean returns false when that key
     * is absent.
     */
    boolean ischallenge;

    /**
     * Reads the user id, database helper and challenge flag once, so later preference changes to
     * "user_id" affect only the inline lookups in bind and click, not userId.
     */
    public SearchTestAdapter(Context context, ArrayList<SearchResultDataSet> data) {
        this.context = context;
        this.data = data;
        userId = SharedPrefManager.getPrefVal(context, "user_id");
        dbHelper= CommonUtilities.getDBObject(context);
        ischallenge = ((Activity) context).getIntent().getExtras().getBoolean("ischallenge");
    }

    @Override
    public SearchTestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_row, parent, false);
        return new SearchTestHolder(view);
    }


    @Override
    public void onBindViewHolder(SearchTestHolder holder, final int position) {


        holder.testName.setText(data.get(position).getTestName());
        // Both values are joined as given, with ", " between them, so any units must already be in
        // the strings.
        holder.testDetail.setText(data.get(position).getTotalQuestions() + ", " + data.get(position).getTotalTime());
        // The rating arrives as a string; for example "3.5" parses to 3.5f and shows three and a
        // half stars.
        holder.rating.setRating(Float.parseFloat(data.get(position).getRating()));
        holder.comment_count.setText("Comments: " + data.get(position).getComments());
        // Lock type above zero means the test is available, zero shows Unlock, and a negative
        // value matches neither branch, so the button keeps whatever the recycled holder last
        // showed.
        final int x=Integer.parseInt(data.get(position).getLock_type());
        if(x>0)
        {
         // isAttempt 0 means not attempted by the record, but the label still depends on local
         // state checked below.
         if(data.get(position).getIsAttempt()==0) {
             // View.setBackground exists only from API 16, so older devices take the resource-id
             // call instead.
             if (Build.VERSION.SDK_INT >= 16) {
                 holder.action_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_btn_states));
             } else {
                 holder.action_btn.setBackgroundResource(R.drawable.blue_btn_states);
             }
             // Clears the lock icon that a recycled holder may still carry from a locked row.
             holder.action_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
             if(!ischallenge) {
                 // A nonzero count of matching resume_test rows means a paused attempt for this
                 // test and user is stored locally.
                 int count = dbHelper.getFullCount("resume_test",
                         "test_id like '" + data.get(position).getTestId() + "' AND user_id = '"
                                 + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                 if (count <= 0) {
                     //No test is present in offline database
                     String testAttempted = dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(),
                             SharedPrefManager.getPrefVal(context, "user_id")); //check if its a retest case

                     // A local attempted flag of "Y" labels the row Analysis even though the
                     // record says not attempted.
                     if (!testAttempted.equals(null) && testAttempted.equalsIgnoreCase("Y")) {
                         holder.action_btn.setText("Analysis");
                     } else
                         holder.action_btn.setText("Take Test");
                 } else {
                     holder.action_btn.setText("Resume");
                 }

               }
             else
                 holder.action_btn.setText("Challenge");

         }
         else if(data.get(position).getIsAttempt()==2) {
             holder.action_btn.setText("Take Test");
             if (Build.VERSION.SDK_INT >= 16) {
                 holder.action_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_btn_states));
             } else {
                 holder.action_btn.setBackgroundResource(R.drawable.blue_btn_states);
             }
             holder.action_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

         } else if(data.get(position).getIsAttempt()==1)
         {
             holder.action_btn.setText("Analysis");
             if (Build.VERSION.SDK_INT >= 16) {
                 holder.action_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.green_btn_states));
             } else {
                 holder.action_btn.setBackgroundResource(R.drawable.green_btn_states);
             }holder.action_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
         }




        }
        else if(x==0){
            // A locked row shows the lock icon at the left of a red Unlock button.
            holder.action_btn.setText("Unlock");
            holder.action_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            if (Build.VERSION.SDK_INT >= 16) {
                holder.action_btn.setBackground(ContextCompat.getDrawable(context, R.drawable.red_btn_states));
            } else {
                holder.action_btn.setBackgroundResource(R.drawable.red_btn_states);
            }
        }

        // The comment count text opens CommentsDialog only when the parsed count is nonzero.
        View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Integer.parseInt(data.get(position).getComments())!=0)
                {

                    new CommentsDialog(context,position,userId,data.get(position),R.style.TransparentDialog).show();
                }
            }
        };

        // A zero count hides the label; the listener below is attached either way.
        if(Integer.parseInt(data.get(position).getComments())==0)
        {
            holder.comment_count.setVisibility(View.GONE);
        }else
        {
            holder.comment_count.setVisibility(View.VISIBLE);
        }
        holder.comment_count.setOnClickListener(mClick);

        // The handler reads the record again at click time instead of relying on the label set
        // during binding.
        holder.action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A join dialog already on screen blocks any further action click until it is
                // dismissed.
                if (dialog_testcases==null || !dialog_testcases.isShowing()) {

                    // Only lock type 0 shows the join dialog; every other value, negative ones
                    // included, falls to the test branch below.
                    if(Integer.parseInt(data.get(position).getLock_type())==0)
                    {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            LayoutInflater inflater = LayoutInflater.from(context);
                            // Inflated with no parent because the layout becomes the dialog's
                            // content view.
                            View layout = inflater.inflate(R.layout.dialog_view, null);

                            View dialog_title = layout.findViewById(R.id.dialog_view_title);
                            CustomTextviews title_text = (CustomTextviews) dialog_title.findViewById(R.id.dialog_title_text);
                            CustomTextviews cross_btn = (CustomTextviews) dialog_title.findViewById(R.id.cross_icon);
                            title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, 0);
                            TextView message = (TextView) layout.findViewById(R.id.dialog_message);
                            TextView pos_btn = (TextView) layout.findViewById(R.id.dialog_pos_btn);
                            TextView neg_btn = (TextView) layout.findViewById(R.id.dialog_neg_btn);
                            CommonUtilities.setTypeface(context, message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                            CommonUtilities.setTypeface(context, pos_btn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                            CommonUtilities.setTypeface(context, neg_btn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
                            title_text.setText("Join Test Series");
                            CommonUtilities.setTypeface(context,cross_btn, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT,0);
                            message.setText("Do you want to join this Test Series?");

                            pos_btn.setText("Yes");
                            neg_btn.setText("No");
                            builder.setView(layout);
                            // The dialog is created before the button listeners, which dismiss it
                            // through this field.
                            dialog_testcases = builder.create();
                            pos_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_testcases.dismiss();

                                    // Yes opens the packs screen for the main category stored in
                                    // preferences and leaves the search screen open.
                                    context.startActivity(new Intent(context, PacksActivityNew.class).putExtra("category_id", SharedPrefManager.getPrefVal(context, "main_cat_id")).putExtra("category_name", SharedPrefManager.getPrefVal(context, "main_cat_name")));
                                }
                            });
                            neg_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog_testcases.dismiss();
                                }
                            });
                            cross_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog_testcases.dismiss();
                                }
                            });
                            dialog_testcases.show();
                    }
                    else
                    {
                        //take test
                        ttaken_id = data.get(position).getTtaken();
                        // Records with attempt state 0 or 2 can start, resume or challenge; all
                        // others go to the analysis branch at the end.
                        if (data.get(position).getIsAttempt() == 0 || data.get(position).getIsAttempt() == 2) {
                            // Handle 1 uses the in-app test flow; any other handle shows analysis
                            // in a web page.
                            if (data.get(position).getHandle() == 1) {

                                // Outside challenge mode the same resume and attempted lookups as
                                // in binding decide where to go.
                                if(!ischallenge) {
                                    int count = dbHelper.getFullCount("resume_test",
                                            "test_id like '" + data.get(position).getTestId() + "' AND user_id = '"
                                                    + SharedPrefManager.getPrefVal(context, "user_id") + "'");

                                    if (count <= 0) {
                                        //No test is present in offline database
                                        String testAttempted = dbHelper.getTestAttemptedVal("" + data.get(position).getTestId(),
                                                SharedPrefManager.getPrefVal(context, "user_id")); //check if its a retest case
                                        // A locally attempted test opens analysis instead of
                                        // starting again.
                                        if (!testAttempted.equals(null) && testAttempted.equalsIgnoreCase("Y")) {

                                            // PlayAsChallenge 0 opens the general analysis; any
                                            // other value opens the score card for the record's
                                            // challenge id.
                                            if (data.get(position).getPlayAsChallenge() == 0) {
                                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                                            } else {
                                                intenttestinfo = new Intent(context, ScoreCard.class).putExtra("challenge_id", data.get(position).getChallengeId());
                                            }
                                            // Sectional analysis is requested only for more than
                                            // one section: 3 sections gives true, 1 gives false.
                                            intenttestinfo.putExtra("show_sectional_analysis", data.get(position).getSectionCount() > 1);
                                            intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                            intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                            intenttestinfo.putExtra("boolFlag", false);
                                            intenttestinfo.putExtra("testattempted", "");
                                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                            intenttestinfo.putExtra("date", data.get(position).getTestDate());
                                            // Counts cached test_json rows for this test and user;
                                            // a count of 0 sets no_entry_in_database to true.
                                            int count1 = dbHelper.getFullCount("test_json",
                                                    "test_id = '" + data.get(position).getTestId() + "' AND user_id = '"
                                                            + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                            intenttestinfo.putExtra("no_entry_in_database", count1 > 0 ? false : true);
                                            intenttestinfo.putExtra("ttakenId", ttaken_id);
                                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                            intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                            intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                            // The search screen is closed after the start, so Back
                                            // does not return to it.
                                            context.startActivity(intenttestinfo);
                                            ((Activity) context).finish();

                                        } else if (testAttempted.equalsIgnoreCase("N")) {
                                            intenttestinfo = new Intent(context, TestInfo.class);
                                            intenttestinfo.putExtra("btn", "Start");
                                            intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                            CommonUtilities._Log(CommonUtilities.logs.e, "SearchTestAdapter ", "Constants.TEST_ID " + data.get(position).getTestId());
                                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                            intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                                            context.startActivity(intenttestinfo);
                                            ((Activity) context).finish();

                                        }

                                    } else {
                                        /*----- resume test------------*/
                                        String language = dbHelper.getValue("resume_test",
                                                "language", "test_id like '" + data.get(position).getTestId() + "' AND user_id = '"
                                                        + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                        String ttakenId = dbHelper.getValue("ttaken_table", "ttakenId",
                                                "test_id = '" + data.get(position).getTestId() + "' AND user_id = '"
                                                        + SharedPrefManager.getPrefVal(context, "user_id") + "'");

                                        CommonUtilities._Log(CommonUtilities.logs.e, "resume", "ttakenid= " + ttakenId);

                                        intenttestinfo = new Intent(context, TestPlatform.class);
                                        intenttestinfo.putExtra("btn", "Resume");
                                        intenttestinfo.putExtra("ttakenId", ttakenId);
                                        intenttestinfo.putExtra("testattempted", "");
                                        intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                                        intenttestinfo.putExtra("boolFlag", true);
                                        intenttestinfo.putExtra("no_entry_in_database", false);
                                        // languageFlag is true only when the stored language
                                        // equals "english", ignoring case.
                                        intenttestinfo.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                                        intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                                        intenttestinfo.putExtra("lang", data.get(position).getLanguage());

                                        intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                                        // The date passed is today's, formatted in the default
                                        // locale as a short month name, day, comma and four-digit
                                        // year.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM-dd,yyyy");
                                        Date date = new Date();
                                        intenttestinfo.putExtra("date", simpleDateFormat.format(date));

                                        context.startActivity(intenttestinfo);
                                        ((Activity) context).finish();


                                    }
                                }
                                else
                                {
                                    // In challenge mode the opponent picker opens and the search
                                    // screen stays open; test_id is passed as returned by the
                                    // getter, not turned into a string as elsewhere.
                                    Intent intent = new Intent(context, Choose_Opponents.class);
                                    intent.putExtra("test_id", data.get(position).getTestId());
                                    intent.putExtra("lang", data.get(position).getLanguage());
                                    intent.putExtra("isMock", data.get(position).getIsMock());
                                    context.startActivity(intent);
                                }

                            } else {
                                //go back in analysis
                                String link;
                                // An empty analysis link is replaced by a URL built from the
                                // second domain, test, category, user, app version, ttaken and
                                // device ids; otherwise the record's own link is used.
                                if (data.get(position).getAnalysis_link().equalsIgnoreCase(""))
                                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id="
                                            + data.get(position).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id")
                                            + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android" +
                                            "&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(position).getTtaken()
                                            + "&device_id=" + CommonUtilities.deviceID(context);
                                else
                                    link = data.get(position).getAnalysis_link();

                                // The web screen gets the test name as header text and the
                                // record's header flag, and the search screen is not finished.
                                Intent intent = new Intent(context, WebLink.class);
                                intent.putExtra("link", link);
                                intent.putExtra("header_text", data.get(position).getTestName());
                                intent.putExtra("is_header", data.get(position).getIs_header());
                                context.startActivity(intent);

                            }

                        }
                        else {
                            // Every isAttempt value other than 0 and 2 lands here, including 1,
                            // which is labelled "Analysis".
                            if (data.get(position).getPlayAsChallenge() == 0) {
                                // Same choice as the local analysis path above: general analysis
                                // unless the record is played as a challenge.
                                intenttestinfo = new Intent(context, GeneralAnalysis.class);
                            } else {
                                intenttestinfo = new Intent(context, ScoreCard.class).putExtra("challenge_id", data.get(position).getChallengeId());
                            }
                            intenttestinfo.putExtra("show_sectional_analysis", data.get(position).getSectionCount() > 1);
                            intenttestinfo.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                            intenttestinfo.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                            intenttestinfo.putExtra("boolFlag", false);
                            intenttestinfo.putExtra("testattempted", "");
                                 // Built the same way as the earlier test_json count, so both
                                 // analysis paths set no_entry_in_database alike.
                                 int count1= dbHelper.getFullCount("test_json",
                                    "test_id = '" + data.get(position).getTestId() + "'" +
                                            " AND user_id" +
                                            " = '" +
                                            SharedPrefManager.getPrefVal(context, "user_id")
                                            + "'");
                            intenttestinfo.putExtra("no_entry_in_database", count1>0?false:true);
                            intenttestinfo.putExtra("test_name", data.get(position).getTestName());
                            intenttestinfo.putExtra("ttakenId", ttaken_id);
                            intenttestinfo.putExtra("isMock", data.get(position).getIsMock());
                            intenttestinfo.putExtra("test_id", "" + data.get(position).getTestId());
                            intenttestinfo.putExtra("lang", data.get(position).getLanguage());
                            ((Activity) context).finish();
                            // Here finish is called just before the start, the reverse of the
                            // earlier analysis path; both leave the search screen closed.
                            context.startActivity(intenttestinfo);
                        
                        }
                    }
                }

            }
        });

    }
    @Override
    public int getItemCount() {
        // The row count follows the list size directly, so an empty list shows no rows.
        return data.size();
    }


    /**
     * Looks up the row's views once per holder, so binding only sets values and listeners.
     */
    public class SearchTestHolder extends RecyclerView.ViewHolder {

        TextView testName,testDetail,comment_count;
        RatingBar rating;
        Button action_btn;

        public SearchTestHolder(View itemView){
            super(itemView);

             testName= (TextView)itemView.findViewById(R.id.search_test_name);
             testDetail= (TextView)itemView.findViewById(R.id.search_test_detail);
             rating= (RatingBar) itemView.findViewById(R.id.search_test_rating);
             comment_count= (TextView)itemView.findViewById(R.id.search_test_cmnts);
            action_btn=(Button)itemView.findViewById(R.id.action_btn);
            // Sets 5 pixels of padding on each side once per holder, not once per bind.
            action_btn.setPadding(5,5,5,5);
        }
    }
}
