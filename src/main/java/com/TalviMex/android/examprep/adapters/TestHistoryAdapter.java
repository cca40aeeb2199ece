/*
 * Shows a list of past test attempts as expandable rows: name, date, score, test type and a
 * colored circle holding the name's first letter. Tapping the row or its arrow flips a visible
 * flag stored on that row's SaveHistory, so the open or closed options panel comes back when a
 * recycled holder is rebound. Analysis either opens the in-app GeneralAnalysis screen (handle 1)
 * or a WebLink page. Take-similar either posts to the server through generateSimilar, with the
 * reply handled in getWebResponse, or opens the WebLink page directly. The click handlers and the
 * reply handler share the link, test_name, is_header and cat_id fields, so a reply acts on the
 * last row that was tapped.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.analytics.GeneralAnalysis;
import com.TalviMex.android.examprep.classes.TestHistory;
import com.TalviMex.android.examprep.classes.WebLink;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.SaveHistory;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.testplatform.TestInfo;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONObject;

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.TestHistoryViewHolder> implements OnWebServiceResult {

    /**
     * Static, and each constructor call replaces it with a new empty list; rows are read from it
     * by adapter position.
     */
    public static ArrayList<SaveHistory> data;

    Context context;
    String cat_id;
    SaveHistory savehistory;
    /**
     * Three theme colors that the letter circles cycle through by position modulo 3.
     */
    int[] colors;

    /**
     * Kept after generateSimilar builds it so getWebResponse can pass the same form to
     * sendErrorReport when parsing the reply fails.
     */
    private FormBody.Builder params;
    /**
     * Debounce window in milliseconds for the analysis button, compared against
     * SystemClock.elapsedRealtime().
     */
    private static final long MIN_CLICK_INTERVAL = 5000;
    /**
     * Starts at 0, so the first tap passes once more than 5000 ms of elapsedRealtime have gone by
     * since boot; one value is shared by every row.
     */
    private long lastClickTime = 0;


    /**
     * The click handlers write these for the tapped row. getWebResponse reads them
     * when the server returns handle 0, and they keep the values of the last such tap.
     */
    String test_name, link;
    int is_header;
    /**
     * Used by the analysis tap to count cached test_json rows for the tapped test and the current
     * user.
     */
    DBHelper dbHelper;

    /**
     * Colors are resolved once here rather than on every bind.
     */
    public TestHistoryAdapter(Context ctx) {
        this.context = ctx;
        data = new ArrayList<>();
        colors = new int[]{ContextCompat.getColor(ctx, R.color.th1), ContextCompat.getColor(ctx, R.color.th2), ContextCompat.getColor(ctx, R.color.th3)};
        dbHelper = CommonUtilities.getDBObject(context);
    }

    @NonNull
    @Override
    public TestHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.test_history_row, parent, false);
        CommonUtilities._Log(CommonUtilities.logs.e, "THAdapter", "jskhdkfjhskjdf");
        return new TestHistoryViewHolder(view);
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so adding n items one at a time refreshes
     * the list n times.
     */
    public void addItem(SaveHistory list) {
        data.add(list);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TestHistoryViewHolder holder, int position) {

        // The listeners below do not use this field or position; they re-read the row through
        // holder.getAdapterPosition() because the holder may be moved or rebound before it is
        // tapped.
        savehistory = data.get(position);

        holder.test_name.setText(savehistory.getTestName());
        // Needs a non-empty test name, because charAt(0) throws on an empty string.
        holder.first_letter.setText("" + savehistory.getTestName().charAt(0));

        // mutate() gives this row its own drawable state, so changing the color does not recolor
        // other rows that share the same background resource; the background must be a
        // LayerDrawable whose circle_bg layer is a GradientDrawable.
        LayerDrawable layerDrawable = (LayerDrawable) holder.first_letter.getBackground().mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.circle_bg);
        // For example, position 4 gives 4 % 3 = 1, which is th2; positions 0, 3 and 6 all get th1.
        gradientDrawable.setColor(colors[position % 3]);

        CommonUtilities.setTypeface(context, holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.testdate, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.scoretext, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        holder.scoretext.setText(savehistory.getTestScore());
        // Produces text such as "date | Score: s | type".
        holder.testdate.setText(savehistory.getTestDate() + " | " + "Score: " + savehistory.getTestScore() + " | " + savehistory.getTest_type());
        // A "Challenge" type, matched without regard to case, labels the button "Scorecard"; any
        // other type gets "Analysis".
        holder.analysis.setText(data.get(position).getTest_type().equalsIgnoreCase("Challenge") ? "Scorecard" : "Analysis");

        holder.test_options.setTag(position);

        holder.analysis.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.share.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.take_similar.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // The stored flag decides the panel and the arrow (up when open), so a recycled view never
        // keeps the state of its previous row.
        if (savehistory.isVisibile()) {
            holder.test_options.setVisibility(View.VISIBLE);
            holder.options.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowup));
        } else {
            holder.test_options.setVisibility(View.GONE);
            holder.options.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowdown));
        }

        // An empty share value hides the share button.
        if (data.get(position).getTestshare().equals("")) {
            holder.share.setVisibility(View.GONE);
        } else {
            holder.share.setVisibility(View.VISIBLE);
        }

        // A take_similar value of 0 hides the button; any other value shows it.
        if (data.get(position).getTake_similar() == 0) {
            holder.take_similar.setVisibility(View.GONE);
        } else {
            holder.take_similar.setVisibility(View.VISIBLE);
        }

        // getAdapterPosition() is negative (NO_POSITION) when the holder was removed or has no
        // layout position yet, so the tap is dropped. Otherwise the flag is flipped and every row
        // is rebound, which also swaps the arrow icon.
        holder.main_layer.setOnClickListener(view -> {

            if (holder.getAdapterPosition() < 0)
                return;

            if (holder.test_options.isShown()) {
                holder.test_options.setVisibility(View.GONE);
                data.get(holder.getAdapterPosition()).setVisibile(false);
                notifyDataSetChanged();
            } else {
                holder.test_options.setVisibility(View.VISIBLE);
                data.get(holder.getAdapterPosition()).setVisibile(true);
                notifyDataSetChanged();
            }
        });

        // Same toggle as the row tap, so the arrow icon opens and closes the panel too.
        holder.options.setOnClickListener(view -> {
            if (holder.getAdapterPosition() < 0)
                return;

            if (holder.test_options.isShown()) {
                holder.test_options.setVisibility(View.GONE);
                data.get(holder.getAdapterPosition()).setVisibile(false);
                notifyDataSetChanged();
            } else {
                holder.test_options.setVisibility(View.VISIBLE);
                data.get(holder.getAdapterPosition()).setVisibile(true);
                notifyDataSetChanged();
            }
        });

        // Plain-text share through a chooser; FLAG_ACTIVITY_NEW_TASK allows starting it from a
        // Context that is not an Activity.
        holder.share.setOnClickListener(view -> {
            if (holder.getAdapterPosition() < 0)
                return;
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_text));
            // The message is the app domain URL followed by the row's share value.
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Just took a test on Quizora. Cool Experience.\nWant to try it?\nDownload Quizora App:" + CommonUtilities.getDomainFourUrl(context) + "\nTest:" + data.get(holder.getAdapterPosition()).getTestshare());
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(shareIntent, "Share Via"));
        });

        holder.analysis.setOnClickListener(view -> {
            if (holder.getAdapterPosition() < 0)
                return;

            // Example: last accepted tap at 10000 ms and a new tap at 14000 ms gives 4000, which
            // is ignored; a tap at 15001 ms passes. Ignored taps do not move lastClickTime.
            long currentClickTime = SystemClock.elapsedRealtime();
            long elapsedTime = currentClickTime - lastClickTime;

            // ignore repeated taps within the click interval
            if (elapsedTime > MIN_CLICK_INTERVAL) {
                lastClickTime = currentClickTime;

                // Handle 1 opens the native analysis screen; any other handle opens the row's
                // analysis link in WebLink.
                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {

                    cat_id = data.get(holder.getAdapterPosition()).getCategory();

                    Intent intent = new Intent(context, GeneralAnalysis.class);
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("testattempted", "");
                    intent.putExtra("main_cat_id", data.get(holder.getAdapterPosition()).getCategory());
                    intent.putExtra("main_cat_name", data.get(holder.getAdapterPosition()).getCat_name());
                    // Test id and user id are passed through sqlEscapeString before going into the
                    // WHERE clause; a count of 0 or less sends no_entry_in_database as true.
                    int count = dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(data.get(holder.getAdapterPosition()).getTestId())) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(context, "user_id"))));
                    CommonUtilities._Log(CommonUtilities.logs.e, "tets cout", "count= " + count);
                    intent.putExtra("no_entry_in_database", count <= 0);
                    // Sectional analysis is requested only when the test has more than one
                    // section.
                    intent.putExtra("show_sectional_analysis", data.get(holder.getAdapterPosition()).getSectionCount() > 1);
                    intent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                    intent.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                    intent.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                    intent.putExtra("lang", data.get(holder.getAdapterPosition()).getLang());
                    intent.putExtra("ttakenId", data.get(holder.getAdapterPosition()).getTtakenid());
                    intent.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                    CommonUtilities._Log(CommonUtilities.logs.e, "test id", "history= " + data.get(holder.getAdapterPosition()).getTestId());
                    context.startActivity(intent);

                } else {
                    // analysisLink falls back to a built URL when the row has no link of its own.
                    link = analysisLink(data.get(holder.getAdapterPosition()));

                    test_name = data.get(holder.getAdapterPosition()).getTestName();
                    is_header = data.get(holder.getAdapterPosition()).getIs_header();

                    Intent intent = new Intent(context, WebLink.class);
                    intent.putExtra("link", link);
                    intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                    intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                    context.startActivity(intent);
                }
            }

        });

        // Link, name and header flag are stored before branching so that getWebResponse can open
        // this row's web page if the server answers with handle 0.
        holder.take_similar.setOnClickListener(v -> {
            if (holder.getAdapterPosition() < 0)
                return;

            CommonUtilities._Log(CommonUtilities.logs.e, "TAKE_SIMILAR", "data received: " + data.get(holder.getAdapterPosition()));
            CommonUtilities._Log(CommonUtilities.logs.e, "TAKE_SIMILAR", "data handle received: " + data.get(holder.getAdapterPosition()).getHandle());
            CommonUtilities._Log(CommonUtilities.logs.e, "TAKE_SIMILAR", "data analysis link: " + data.get(holder.getAdapterPosition()).getAnalysis_link());

            link = analysisLink(data.get(holder.getAdapterPosition()));
            test_name = data.get(holder.getAdapterPosition()).getTestName();
            is_header = data.get(holder.getAdapterPosition()).getIs_header();

            // Handle 1 asks the server for a similar test; otherwise the analysis link is opened
            // directly.
            if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                generateSimilar(data.get(holder.getAdapterPosition()).getTestId(), data.get(holder.getAdapterPosition()).getCategory());
            } else {
                Intent intent = new Intent(context, WebLink.class);
                intent.putExtra("link", link);
                intent.putExtra("is_header", data.get(holder.getAdapterPosition()).getIs_header());
                intent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Runs only when online, otherwise shows the no-network message on TestHistory.parent. It
     * records cat_id for the reply's main_cat_id extra, and passes this adapter as the listener so
     * the reply reaches getWebResponse tagged GEN_SIMILAR.
     */
    protected void generateSimilar(final String testid, String cat_id) {
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("testids", testid);
            params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            params.add("mode", "app");
            params.add("whichCategory", cat_id);
            CommonUtilities._Log(CommonUtilities.logs.e, "THAdapter", "which category:" + cat_id);
            this.cat_id = cat_id;

            CallAddr obj = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/CreaTest/gensetSimilarSoftware.php", params, CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            // The parent view stays hidden and the loading indicator stays up until getWebResponse
            // restores them.
            TestHistory.parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, null, true);
            obj.execute();
        } else {
            CommonUtilities.noNetwork(TestHistory.parent);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only GEN_SIMILAR is handled. The parent view and loading state are restored before the reply
     * is looked at, so they recover on every outcome, including an empty reply.
     */
    @Override
    public void getWebResponse(final String response, CommonUtilities.SERVICE_TYPE serviceType) {
        switch (serviceType) {
            case GEN_SIMILAR:
                if (TestHistory.parent != null) TestHistory.parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (response.isEmpty()) {
                    CommonUtilities.showSnack(TestHistory.parent, "An error occurred! Please try again.");
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        // A success value of 0 or less shows the server's msg instead. With
                        // success, handle 0 opens the saved web link and any other handle starts
                        // the returned test in TestInfo.
                        if (object.getInt("success") > 0) {

                            if (object.getInt("handle") == 0) {
                                Intent intent = new Intent(context, WebLink.class);
                                intent.putExtra("link", link);
                                intent.putExtra("header_text", test_name);
                                intent.putExtra("is_header", is_header);
                                context.startActivity(intent);

                            } else {
                                Intent intent = new Intent(context, TestInfo.class);
                                intent.putExtra("test_id", object.getString("testid"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "TestHistoryAdapter ", "Constants.TEST_ID " + object.getString("testid"));
                                intent.putExtra("btn", "Start");
                                intent.putExtra("isMock", "1");
                                intent.putExtra("isMock", object.getInt("isMock"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "THAdapter", "Category id: " + cat_id);
                                intent.putExtra("main_cat_id", cat_id);
                                context.startActivity(intent);
                            }
                        } else {
                            // API 24 and later use the flags overload of fromHtml; older versions
                            // use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // Concatenating with "" turns the Spanned result into a plain
                                // String without markup.
                                CommonUtilities.showDialog(context, "", "" + Html.fromHtml(object.getString("msg"), Html.FROM_HTML_MODE_LEGACY), 1, 0);
                            } else {
                                CommonUtilities.showDialog(context, "", "" + Html.fromHtml(object.getString("msg")), 1, 0);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, serviceType, params, response, e);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Caches each row's view lookups so binding does not repeat findViewById.
     */
    public class TestHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView test_name, testdate, scoretext, first_letter;
        CustomTextviews analysis, take_similar, share;
        View test_options, view;
        RelativeLayout main_layer;
        ImageView options;

        public TestHistoryViewHolder(View itemView) {
            super(itemView);
            options = itemView.findViewById(R.id.options);
            test_name = itemView.findViewById(R.id.test_name);
            first_letter = itemView.findViewById(R.id.first_letter);
            testdate = itemView.findViewById(R.id.test_date);
            scoretext = itemView.findViewById(R.id.score_txt);
            test_options = itemView.findViewById(R.id.test_options);
            main_layer = itemView.findViewById(R.id.main_layer);
            view = itemView.findViewById(R.id.view);

            // These three are looked up inside test_options, so the layout must nest them in that
            // panel.
            analysis = test_options.findViewById(R.id.analysis);
            take_similar = test_options.findViewById(R.id.take_similar);
            share = test_options.findViewById(R.id.share);
        }

    }

    /**
     * The row's analysis link. An empty one falls back to a URL built from test id, category,
     * user, app version, attempt id and device id.
     */
    private String analysisLink(SaveHistory row) {
        // An empty link, in any case, builds a URL from test id, the saved main_cat_id preference
        // (not the row's category), user id, app version, attempt id and device id; otherwise the
        // row's own link is returned.
        if (row.getAnalysis_link().equalsIgnoreCase(""))
            return CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + row.getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + row.getTtakenid() + "&device_id=" + CommonUtilities.deviceID(context);
        return row.getAnalysis_link();
    }
}
