/*
 * Fills a RecyclerView with generated-test rows, each showing the test name, its question count
 * with minutes, and one action button whose label, colour and target depend on the row's attempted
 * status. A tap on the button picks its screen from that status, the row's handle and
 * play-as-challenge values, and local database lookups: native analysis, a web analysis page, a
 * resumed session in the test platform, or the test info screen. Attempted rows also show a
 * take-similar link. Confirming its dialog joins the row's tag ids and posts them through
 * CallAddr, and this adapter receives the reply in getWebResponse. The params, dialog, obj and
 * Catids fields are overwritten on each such action, and TestGen's static list view and parent
 * layout are shared with the host screen.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.challengezone.ScoreCard;
import com.TalviMex.android.examprep.classes.TestGen;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TestGenHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.testplatform.TestPlatform;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the list adapter and as the OnWebServiceResult listener for the similar-test
 * request it starts itself.
 */
public class TestGenAdapter extends RecyclerView.Adapter<TestGenAdapter.MyViewHolder> implements OnWebServiceResult {


    /**
     * Posts the test id, the stored user id, the fixed mode "app" and the comma-joined category
     * ids when the device is online. The builder is kept in the params field so getWebResponse can
     * attach the same form to an error report.
     */
    protected void generateSimilar(String cat_ids, String testid) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("testids", testid);
            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            params.add("mode", "app");
            params.add("whichCategory", cat_ids);

            // The GEN_SIMILAR service type tags the request, so the switch in getWebResponse
            // routes the reply back here; passing this makes the adapter the callback.
            CallAddr callAddr = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/CreaTest/gensetSimilarSoftware.php", params, CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            // The list is hidden while the request runs. It is shown again in getWebResponse.
            TestGen.gen_testlist.setVisibility(View.GONE);
            // The loader is shown before execute so it is already up when the reply arrives and is
            // hidden.
            CommonUtilities.showLoading(context, null, true);
            callAddr.execute();

        } else {
            // Offline, nothing has been hidden or shown, so there is nothing to undo; only the
            // no-network notice appears on the parent layout.
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Only GEN_SIMILAR replies are handled by the switch, so any other service type leaves the
     * screen as it is.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // An empty result shows a snackbar after undoing the loader and the list visibility set
        // by generateSimilar.
        if (result.isEmpty()) {
            TestGen.gen_testlist.setVisibility(View.VISIBLE);
            CommonUtilities.hideLoading();
            CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
        } else {
            switch (serviceType) {
                case GEN_SIMILAR:
                    TestGen.gen_testlist.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject response = new JSONObject(result);
                        // A success value above zero means a test was returned; zero or below
                        // falls to the else branch, which shows the server's msg.
                        int status = response.getInt("success");
                        if (status > 0) {
                            int handle = response.getInt("handle");
                            // With a handle of 0 only an information dialog is shown and no screen
                            // is opened.
                            if (handle == 0) {
                                CommonUtilities.showDialog(context, "Information", "To attempt this test, Please sign in from your Desktop", 1, 0);
                            } else {
                                // Opens TestInfo in Start mode for the newly returned testId,
                                // forwarding the reply's lang and isMock integers.
                                Intent intent = new Intent(context, TestInfo.class);
                                intent.putExtra("test_id", response.getString("testId"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "TestGenAdapter ", "Constants.TEST_ID2 " + response.getString("testId"));
                                intent.putExtra("btn", "Start");
                                intent.putExtra("lang", response.getInt("lang"));
                                intent.putExtra("isMock", response.getInt("isMock"));
                                context.startActivity(intent);


                            }
                        } else {
                            // The two-argument fromHtml overload exists from API 24 (N); older
                            // devices use the single-argument form. Prefixing "" turns the Spanned
                            // result into a plain String, so only the text of the markup reaches
                            // the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(context, "", "" + Html.fromHtml((response.getString("msg")), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                            } else {
                                CommonUtilities.showDialog(context, "", "" + Html.fromHtml(response.getString("msg")), 1, 0);
                            }
                        }
                    } catch (JSONException e) {
                        // JSON parse failures are reported along with the posted form and the raw
                        // reply; other exceptions are only printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, serviceType, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    /**
     * Used to start every activity, read shared preferences and reach the database.
     */
    Context context;
    public List<TestGenHandler> test_gen;
    LayoutInflater inflater;
   /**
    * Copied from TestGen.parent in the constructor and used as the anchor for snackbars and the
    * no-network notice.
    */
   RelativeLayout parent;
    /**
     * Holds the take-similar dialog so the inner click listeners can dismiss it after it is built.
     */
    AlertDialog dialog;
    /**
     * Scratch holder for the current tag object while Catids is being built.
     */
    JSONObject obj;
    /**
     * Reset to empty before each build, so ids from an earlier row never carry over.
     */
    String Catids = "";

    DBHelper dbHelper;

    /**
     * Replaced on every generateSimilar call; getWebResponse reads the latest one when it reports
     * an error.
     */
    private FormBody.Builder params;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching to the RecyclerView.
        View itemView = inflater.inflate(R.layout.test_gen_row, parent, false);
        CommonUtilities._Log(CommonUtilities.logs.e, "sdfhsdifsdfs", "jskhdkfjhskjdf");

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.test_name.setText(test_gen.get(position).getTestName());

        // The stored time is divided by 60 and rounded half up, so "5400" shows 90min and "150"
        // (2.5) shows 3min. A non-numeric value makes parseDouble throw NumberFormatException.
        double time = Double.parseDouble(test_gen.get(position).getTestTime());
        long min = Math.round(time / 60);
        holder.que_n_time.setText(test_gen.get(position).getQueCount() + " Ques | " + min + "min");

        holder.takesimilartest.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.que_n_time.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.test_action, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // Captured at bind time and used only for the row's look below; the click listener
        // re-reads the status from the list.
        final int attempted_status = test_gen.get(position).getAttemptedStatus();

        holder.test_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each lookup uses the holder's current adapter position rather than the bound
                // position, so a row that moved after binding still acts on its own item.
                if (test_gen.get(holder.getAdapterPosition()).getAttemptedStatus() == 1) {
                    // A handle of 1 opens native analysis; any other handle opens the web analysis
                    // page.
                    if (test_gen.get(holder.getAdapterPosition()).getHandle() == 1) {
                        Intent intent = null;
                        // A play-as-challenge value of 0 goes to GeneralAnalysis; any other value
                        // goes to ScoreCard, which also gets the challenge id.
                        if (test_gen.get(holder.getAdapterPosition()).getPlayAsChallenge()==0) {
                            intent = new Intent(context, GeneralAnalysis.class);
                        } else {
                            intent = new Intent(context, ScoreCard.class);
                            intent.putExtra("challenge_id", test_gen.get(holder.getAdapterPosition()).getChallengeId());
                        }
                        // Sectional analysis is asked for only when the test has more than one
                        // section.
                        intent.putExtra("show_sectional_analysis", (test_gen.get(holder.getAdapterPosition()).getSectionCount() > 1));
                        intent.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                        intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                        intent.putExtra("test_id", test_gen.get(holder.getAdapterPosition()).getTestId());
                        intent.putExtra("test_name", test_gen.get(holder.getAdapterPosition()).getTestName());
                        intent.putExtra("date", test_gen.get(holder.getAdapterPosition()).getTestDate());
                        // Counts cached test_json rows for this test and user, with both values
                        // quoted by sqlEscapeString. A count of 0 sets no_entry_in_database to
                        // true.
                        int count = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(test_gen.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(context, "user_id")));

                        CommonUtilities._Log(CommonUtilities.logs.e, "tets cout", "count= " + count);

                        intent.putExtra("no_entry_in_database", count <= 0);

                        intent.putExtra("boolFlag", false);
                        intent.putExtra("testattempted", "");
                        CommonUtilities._Log(CommonUtilities.logs.e, "tg", "ttaken= " + test_gen.get(holder.getAdapterPosition()).getTtakenid());
                        intent.putExtra("ttakenId", test_gen.get(holder.getAdapterPosition()).getTtakenid());
                        intent.putExtra("isMock", test_gen.get(holder.getAdapterPosition()).getIsMock());
                        intent.putExtra("lang", test_gen.get(holder.getAdapterPosition()).getLang());
                        context.startActivity(intent);


                    } else {

                        // An empty analysis link, compared ignoring case, makes the page URL from
                        // the domain plus test, category, user, app version, t_taken and device
                        // ids; otherwise the row's own link is opened as given.
                        String url = test_gen.get(holder.getAdapterPosition()).getAnalysis_link().equalsIgnoreCase("") ? CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + test_gen.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + test_gen.get(holder.getAdapterPosition()).getTtakenid() + "&device_id=" + CommonUtilities.deviceID(context) : test_gen.get(holder.getAdapterPosition()).getAnalysis_link();
                        Intent intent = new Intent(context, WebLink.class);
                        intent.putExtra("link", url);
                        intent.putExtra("is_header", test_gen.get(holder.getAdapterPosition()).getIs_header());
                        intent.putExtra("header_text", test_gen.get(holder.getAdapterPosition()).getTestName());
                        context.startActivity(intent);

                    }

                }
                else {
                    // For a row not marked attempted, a saved resume_test row for this test and
                    // user decides between resuming and checking the local attempt flag.
                    int cnt = dbHelper.getFullCount("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(test_gen.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(context, "user_id")));
                    if (cnt > 0) {
                        //resume test
                        String language = dbHelper.getValue("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString(test_gen.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(context, "user_id")));
                        String ttaken_id = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(test_gen.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(context, "user_id")));
                        CommonUtilities._Log(CommonUtilities.logs.e, "resume", "ttakenid= " + ttaken_id);
                        Intent intent = new Intent(context, TestPlatform.class);
                        intent.putExtra("btn", "Resume");
                        intent.putExtra("testattempted", "");
                        intent.putExtra("languageFlag", language.equalsIgnoreCase("english"));
                        intent.putExtra("test_id", "" + test_gen.get(holder.getAdapterPosition()).getTestId());
                        intent.putExtra("boolFlag", true);
                        intent.putExtra("test_name", test_gen.get(holder.getAdapterPosition()).getTestName());
                        int count = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(test_gen.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(context, "user_id")));

                        intent.putExtra("no_entry_in_database", count <= 0);
                        intent.putExtra("ttakenId", ttaken_id);
                        intent.putExtra("isMock", test_gen.get(holder.getAdapterPosition()).getIsMock());
                        intent.putExtra("lang", test_gen.get(holder.getAdapterPosition()).getLang());
                        // The date extra is the current day in the pattern month-abbreviation,
                        // two-digit day, comma, four-digit year, in the default locale.
                        intent.putExtra("date",new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                        context.startActivity(intent);

                    } else {
                        // The local attempt flag decides the route: "Y" in any case opens the same
                        // analysis screens as an attempted row, "N" opens TestInfo in Start mode,
                        // and any other value opens nothing.
                        String is_attempted = dbHelper.getTestAttemptedVal("" + test_gen.get(holder.getAdapterPosition()).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                        if (!is_attempted.equals(null) && is_attempted.equalsIgnoreCase("Y")) {
                            Intent intent = null;
                            if (test_gen.get(holder.getAdapterPosition()).getPlayAsChallenge() == 0) {
                                intent = new Intent(context, GeneralAnalysis.class);
                            } else {
                                intent = new Intent(context, ScoreCard.class);
                                intent.putExtra("challenge_id", test_gen.get(holder.getAdapterPosition()).getChallengeId());
                            }
                            // Same rule as the attempted branch: sectional analysis only for more
                            // than one section.
                            intent.putExtra("show_sectional_analysis", (test_gen.get(holder.getAdapterPosition()).getSectionCount() > 1) ? true : false);
                            intent.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                            intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                            intent.putExtra("boolFlag", false);
                            intent.putExtra("testattempted", "");
                            int count = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(test_gen.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(context, "user_id")));

                            CommonUtilities._Log(CommonUtilities.logs.e, "tets cout", "count= " + count);

                            intent.putExtra("no_entry_in_database", count <= 0);

                            intent.putExtra("test_name", test_gen.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("date", test_gen.get(holder.getAdapterPosition()).getTestDate());
                            intent.putExtra("ttakenId", test_gen.get(holder.getAdapterPosition()).getTtakenid());
                            intent.putExtra("isMock", test_gen.get(holder.getAdapterPosition()).getIsMock());
                            intent.putExtra("lang", test_gen.get(holder.getAdapterPosition()).getLang());
                            intent.putExtra("test_id", "" + test_gen.get(holder.getAdapterPosition()).getTestId());
                            context.startActivity(intent);





                        } else {
                            if (is_attempted.equalsIgnoreCase("N")) {
                                Intent intent = new Intent(context, TestInfo.class);
                                intent.putExtra("btn", "Start");
                                intent.putExtra("test_id", "" + test_gen.get(holder.getAdapterPosition()).getTestId());
                                CommonUtilities._Log(CommonUtilities.logs.e, "TestGenAdapter ", "Constants.TEST_ID " + test_gen.get(holder.getAdapterPosition()).getTestId());

                                intent.putExtra("isMock", test_gen.get(holder.getAdapterPosition()).getIsMock());
                                intent.putExtra("lang", test_gen.get(holder.getAdapterPosition()).getLang());
                                context.startActivity(intent);
                            }
                        }
                    }


                }

            }
        });//test_action on click ends here


        // Status 1 gives a green Analysis button with the take-similar link; status 0 gives a blue
        // Resume or Take Test button with the link hidden. Any other status leaves the button and
        // link as the recycled holder last had them.
        if (attempted_status == 1) {

            // setBackground exists from API 16 (Jelly Bean); older devices take the drawable
            // through setBackgroundResource.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.test_action.setBackground(ContextCompat.getDrawable(context, R.drawable.green_btn_states));
            } else {
                holder.test_action.setBackgroundResource(R.drawable.green_btn_states);
            }
            holder.test_action.setText("Analysis");
            //show the take similar text
            holder.takesimilartest.setVisibility(View.VISIBLE);

            // The take-similar listener is attached only on status-1 rows; status-0 rows hide the
            // link, so a stale listener there cannot be tapped.
            holder.takesimilartest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a custom Yes/No dialog from dialog_view, styling the title and close
                    // icon with their custom typefaces.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflator = LayoutInflater.from(context);
                    View v = inflator.inflate(R.layout.dialog_view, null);
                    View dialog_view_title = v.findViewById(R.id.dialog_view_title);
                    CustomTextviews dialog_title_text = (CustomTextviews) dialog_view_title.findViewById(R.id.dialog_title_text);
                    CustomTextviews cross_icon = (CustomTextviews) dialog_view_title.findViewById(R.id.cross_icon);
                    TextView dialog_message = (TextView) v.findViewById(R.id.dialog_message);
                    TextView dialog_pos_btn = (TextView) v.findViewById(R.id.dialog_pos_btn);
                    TextView dialog_neg_btn = (TextView) v.findViewById(R.id.dialog_neg_btn);
                    cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                    dialog_title_text.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
                    dialog_title_text.setText("Take Similar");

                    dialog_message.setText("Do you want to take similar test?");
                    dialog_pos_btn.setText("Yes");
                    dialog_neg_btn.setText("No");

                    builder.setView(v);
                    // The dialog field must be assigned before show, because all three listeners
                    // below dismiss it through that field.
                    dialog = builder.create();

                    dialog_pos_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // build the category list for this test only
                            Catids = "";
                            // Joins the row's tag ids with commas; for tags with ids 4 and 9 the
                            // result is "4,9". If the JSON fails partway, the ids gathered so far
                            // are kept and the request is still sent.
                            try {
                                JSONArray tagnames = test_gen.get(holder.getAdapterPosition()).getTagLists();
                                for (int i = 0; i < tagnames.length(); i++) {
                                    obj = tagnames.getJSONObject(i);
                                    if (Catids.equals("")) {
                                        Catids = obj.getString("id");
                                    } else {
                                        Catids = Catids + "," + obj.getString("id");
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The row's position is read again after the dialog closes, so the
                            // request uses the item now at that place.
                            generateSimilar(Catids, test_gen.get(holder.getAdapterPosition()).getTestId());
                        }
                    });

                    dialog_neg_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // No closes the dialog without sending anything.
                            dialog.dismiss();
                        }
                    });

                    cross_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The close icon behaves like No.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

        } else if (attempted_status == 0) {

            // setBackground is available from API 16 (Jelly Bean)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.test_action.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_btn_states));
            } else {
                // Before API 16 the button gets a plain colour instead of the blue state drawable.
                holder.test_action.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.category_take_test_btn_col));
            }

            // Uses the same resume_test query as the click path, so the label matches what a tap
            // will do.
            int cnt = dbHelper.getFullCount("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(test_gen.get(position).getTestId()) + " AND user_id = " + DatabaseUtils.sqlEscapeString(SharedPrefManager.getPrefVal(context, "user_id")));
            if (cnt > 0) {
                holder.test_action.setText("Resume");
            } else {
                holder.test_action.setText("Take Test");
            }

            //hide the take similar test text
            holder.takesimilartest.setVisibility(View.GONE);

        }


    }


    /**
     * Reads TestGen.parent when constructed, and generateSimilar reads TestGen.gen_testlist, so
     * both static fields must be set before this adapter is built and used. The list is kept as
     * passed, not copied.
     */
    public TestGenAdapter(Context c,  List<TestGenHandler> test_gen) {
        context = c;
        inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.test_gen = test_gen;
        parent = TestGen.parent;
        dbHelper = CommonUtilities.getDBObject(context);
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list directly, so changes made by the caller show only
        // after a notify call.
        return test_gen.size();
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    /**
     * Looks up the row's four views once per inflated row so binding does not search the layout
     * again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        CustomTextviews takesimilartest;
        CustomTextviews que_n_time;
        CustomTextviews test_name;
        Button test_action;


        public MyViewHolder(View itemView) {
            super(itemView);
            takesimilartest = (CustomTextviews) itemView.findViewById(R.id.takesimilartest);
            que_n_time = (CustomTextviews) itemView.findViewById(R.id.que_time);
            test_name = (CustomTextviews) itemView.findViewById(R.id.test_name);
            test_action = (Button) itemView.findViewById(R.id.test_action);


        }


    }

}
