/*
 * Shows how the signed-in user's result on one test compares with the topper's. getData posts the
 * user id and the ids from the fragment arguments to the friendsInCommon service. The reply comes
 * back through OnWebServiceResult to getWebResponse, which fills a five-row table, two progress
 * bars, two circular profile images and a column chart that loadHtml draws in a WebView. Depending
 * on the response, it shows a subscription prompt or a dialog that closes the activity instead. A
 * broadcast receiver, registered from onResume until onPause, swaps the content for a no-network
 * panel whose Try Again button calls getData again.
 */
package com.TalviMex.android.examprep.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparativeAnalysisFragment extends Fragment implements OnWebServiceResult {

    /**
     * Each *_row view is a repeated layout holding tv_1, tv_2 and tv_3, which onCreateView binds
     * to the matching first_ to fifth_ fields; the first cell holds the label, the second the
     * user's value and the third the topper's.
     */
    View noNetwork, rootView, first_row, second_row, third_row, fourth_row, fifth_row;
    ScrollView parent;
    TextView first_tv_1, first_tv_2, first_tv_3, second_tv_1, second_tv_2, second_tv_3;
    TextView third_tv_1, third_tv_2, third_tv_3, fourth_tv_1, fourth_tv_2, fourth_tv_3;
    TextView fifth_tv_1, fifth_tv_2, fifth_tv_3;
    Button subscribe_btn;
    WebView web_view;
    ProgressBar progress_web, progressBar2, progressBar3;
    ImageView imageView1, imageView2, no_network;
    ImageView image;
    TextView try_again, title, message, subscribe_txt_msg;
    LinearLayout output;
    RelativeLayout subscribed;
    /**
     * Kept as a field so getWebResponse can attach the parameters of the last request to an error
     * report when parsing fails; it stays null until getData runs while connected.
     */
    private FormBody.Builder params;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.comparative_analysis_new, container, false);
        parent = rootView.findViewById(R.id.parent);
        // The results container stays hidden until a response with success 1 arrives, so no
        // half-filled table shows while loading.
        parent.setVisibility(View.GONE);
        progress_web = rootView.findViewById(R.id.progress_web);
        imageView1 = rootView.findViewById(R.id.img_1);
        imageView2 = rootView.findViewById(R.id.img_2);

        //for subscription
        subscribed = rootView.findViewById(R.id.subscribed);
        output = rootView.findViewById(R.id.output);
        subscribe_txt_msg = rootView.findViewById(R.id.text_msg);
        subscribe_btn = rootView.findViewById(R.id.subscribe_btn);

        no_network = rootView.findViewById(R.id.no_network);
        //NO INTERNET CASE
        noNetwork = rootView.findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);

        // Try Again reruns the whole request, and when the connection is back that also hides this
        // no-network panel.
        try_again.setOnClickListener(view -> getData());
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        first_row = rootView.findViewById(R.id.first_row);
        first_tv_1 = first_row.findViewById(R.id.tv_1);
        // The first row acts as a header (label, You, topper name), so all three cells are bold
        // and the two value cells get a fixed text color.
        first_tv_1.setTypeface(null, Typeface.BOLD);
        first_tv_2 = first_row.findViewById(R.id.tv_2);
        first_tv_2.setTypeface(null, Typeface.BOLD);
        first_tv_2.setTextColor(Color.parseColor("#202020"));
        first_tv_3 = first_row.findViewById(R.id.tv_3);
        first_tv_3.setTypeface(null, Typeface.BOLD);
        first_tv_3.setTextColor(Color.parseColor("#202020"));

        second_row = rootView.findViewById(R.id.second_row);
        second_tv_1 = second_row.findViewById(R.id.tv_1);
        second_tv_2 = second_row.findViewById(R.id.tv_2);
        second_tv_3 = second_row.findViewById(R.id.tv_3);
        // Only the percentile row shows progress bars; both use the custom_progressbar drawable
        // and get their values later in getWebResponse.
        progressBar2 = second_row.findViewById(R.id.progress_2);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3 = second_row.findViewById(R.id.progress_3);
        progressBar3.setVisibility(View.VISIBLE);
        Drawable drawableBar2 = ContextCompat.getDrawable(requireActivity(), R.drawable.custom_progressbar);
        progressBar2.setProgressDrawable(drawableBar2);
        Drawable drawableBar3 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar3.setProgressDrawable(drawableBar3);

        third_row = rootView.findViewById(R.id.third_row);
        third_tv_1 = third_row.findViewById(R.id.tv_1);
        third_tv_2 = third_row.findViewById(R.id.tv_2);
        third_tv_3 = third_row.findViewById(R.id.tv_3);

        fourth_row = rootView.findViewById(R.id.fourth_row);
        fourth_tv_1 = fourth_row.findViewById(R.id.tv_1);
        fourth_tv_2 = fourth_row.findViewById(R.id.tv_2);
        fourth_tv_3 = fourth_row.findViewById(R.id.tv_3);

        fifth_row = rootView.findViewById(R.id.fifth_row);
        fifth_tv_1 = fifth_row.findViewById(R.id.tv_1);
        fifth_tv_2 = fifth_row.findViewById(R.id.tv_2);
        fifth_tv_3 = fifth_row.findViewById(R.id.tv_3);

        web_view = rootView.findViewById(R.id.web_view);
        // JavaScript must be on because the page built by loadHtml draws its chart with a script
        // fetched from the Google Charts loader.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This is the only place the chart spinner is hidden, so it stays visible until
                // the chart page finishes loading.
                progress_web.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });


        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        TCY.getmInstance().trackScreenView("Comparative Analysis");
        // The receiver matches this same action string, and it stays registered only while the
        // fragment is resumed, so broadcasts sent while paused are missed.
        requireActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
    }

    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver isn't
            // registered; the exception is printed and swallowed so onPause always completes.
            requireActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getData() {
        // The request needs a Context for preferences, network state and the loading dialog, so
        // nothing happens once the fragment has lost its activity.
        if (getActivity() == null) return;
        try {
            // A failure here is only logged, and the request goes ahead anyway.
            TestViewFragmentNew.checkPreConditions();
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Brief Resume ", "called");
        }
        // When online, it builds the form, hides every content panel and shows a blocking loading
        // dialog that getWebResponse hides later. When offline, it shows the no-network panel with
        // fixed texts instead.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            // requireArguments throws IllegalStateException when the fragment has no arguments. A
            // missing key gives null, and the concatenation turns it into the text "null", so the
            // server gets "null" rather than an empty field.
            params.add("test_id", "" + requireArguments().getString("test_id"));
            params.add("ttakenid", "" + getArguments().getString("ttakenId"));
            params.add("category_id", "" + getArguments().getString("main_cat_id"));

            CallAddr addr = new CallAddr(getActivity(),
                    CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/friendsInCommon",
                    params,
                    CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON,
                    this);
            parent.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);

            noNetwork.setVisibility(View.GONE);

            CommonUtilities.showLoading(getContext(), null, true);
            // addr.execute() runs the request without blocking, and the result arrives in
            // getWebResponse with SERVICE_TYPE.FRIENDS_COMPARISON.
            addr.execute();

        } else {
            // Same no-network state as the broadcast receiver sets: every content panel is hidden
            // and only the retry panel shows.
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);

            noNetwork.setVisibility(View.VISIBLE);
            // Set image
            image.setImageResource(R.drawable.nonetwork_img);
            // Set title
            title.setText("Please check your internet connection.");
            // Set message
            message.setText("Please check your internet connection.");
            // Set try again
            try_again.setText("Try Again");
            parent.setVisibility(View.GONE);
        }

    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        if (getActivity() == null) return;
        CommonUtilities.hideLoading();
        // The loading dialog is hidden before the isDetached check, so a detached fragment still
        // clears the dialog it opened.
        if (isDetached()) return;
        // The response is used only while the analysis pager shows page index 4. On any other page
        // the result is dropped, and no content panel is made visible.
        if (((androidx.viewpager.widget.ViewPager) getActivity().findViewById(R.id.analysisPager)).getCurrentItem() == 4) {
            // An empty body means the request failed. The dialog's button dismisses it and
            // finishes the hosting activity.
            if (result.isEmpty()) {
                CommonUtilities.showDialog(getActivity(), "", "An error occurred! Please try again.", view1 -> {
                    CommonUtilities.dialog.dismiss();
                    getActivity().finish();
                }, 1, 0);
            } else {
                if (serviceType == CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // success 1 reveals the results container; any other value goes to the
                        // final else, which shows the server's message in a dialog that finishes
                        // the activity.
                        if (obj.getInt("success") == 1) {
                            parent.setVisibility(View.VISIBLE);
                            // check if request is subscribed or not
                            if (obj.getInt("user_subscribed") == 0) {
                                subscribed.setVisibility(View.VISIBLE);
                                output.setVisibility(View.GONE);
                                // The two-argument Html.fromHtml with a mode flag needs API 24
                                // (N); older devices use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    subscribe_txt_msg.setText(Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    subscribe_txt_msg.setText(Html.fromHtml(obj.getString("message")));
                                }
                                // The button opens the packages screen for this test's main
                                // category, passing the category id and name taken from the
                                // fragment arguments.
                                subscribe_btn.setOnClickListener(view -> {
                                    //call packages activity
                                    Intent packIntent = new Intent(getActivity(), PacksActivityNew.class);
                                    packIntent.putExtra("category_id", requireArguments().getString("main_cat_id"));
                                    packIntent.putExtra("category_name", requireArguments().getString("main_cat_name"));
                                    getActivity().startActivity(packIntent);
                                });
                            } else if (obj.getInt("success") == 2) {
                                subscribed.setVisibility(View.VISIBLE);
                                output.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    subscribe_txt_msg.setText(Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    subscribe_txt_msg.setText(Html.fromHtml(obj.getString("message")));
                                }
                                subscribe_txt_msg.setVisibility(View.VISIBLE);
                                subscribe_btn.setVisibility(View.GONE);

                            } else {
                                subscribed.setVisibility(View.GONE);
                                output.setVisibility(View.VISIBLE);
                                // profile images of user and topper
                                JSONObject jsonObject = obj.getJSONObject("image");
                                Glide.with(getActivity())
                                        .load(jsonObject.getString("you"))
                                        .asBitmap()
                                        .centerCrop()
                                        .placeholder(R.drawable.no_image_icon)
                                        .error(R.drawable.no_image_icon)
                                        .into(new BitmapImageViewTarget(imageView1) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                // Glide can deliver the bitmap after the activity
                                                // has started finishing; the early return then skips
                                                // building the drawable.
                                                if (requireActivity().isFinishing()) {
                                                    return;
                                                }
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                imageView1.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                                Glide.with(getActivity())
                                        .load(jsonObject.getString("topper"))
                                        .asBitmap()
                                        .centerCrop()
                                        .placeholder(R.drawable.no_image_icon)
                                        .error(R.drawable.no_image_icon)
                                        .into(new BitmapImageViewTarget(imageView2) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                if (requireActivity().isFinishing()) {
                                                    return;
                                                }
                                                RoundedBitmapDrawable circularBitmapDrawable =
                                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                imageView2.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });

                                // Names
                                first_tv_1.setText(R.string.nameId);
                                first_tv_2.setText(R.string.You);
                                // The JSON key for the topper's name comes from a string resource,
                                // so changing that resource changes which field is read.
                                first_tv_3.setText(obj.getString(getString(R.string.topperName)));
                                // Percentile & Scores
                                second_tv_1.setText(R.string.percentile);
                                // The percentile text is shown exactly as sent; the parsed copies
                                // below only feed the progress bars.
                                String you_s = obj.getJSONObject("percentile").getString("you");
                                String topper_s = obj.getJSONObject("percentile").getString("topper");
                                CommonUtilities._Log(CommonUtilities.logs.e, "CAF", "you_s=" + you_s + " topper_s=" + topper_s);
                                second_tv_2.setText(you_s);
                                second_tv_3.setText(topper_s);
                                // progressBar values
                                int you = 0, topper = 0;

                                // The bars take whole numbers: "87.6" parses to 87.6 and the cast
                                // truncates it to 87. If you_s fails to parse, both stay 0; if
                                // only topper_s fails, you keeps 87 and topper stays 0.
                                try {
                                    you = (int) Float.parseFloat(you_s);
                                    topper = (int) Float.parseFloat(topper_s);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    CommonUtilities._Log(CommonUtilities.logs.e, "CAF", "NumberFormatException e=" + e);
                                }

                                CommonUtilities._Log(CommonUtilities.logs.e, "CAF", "you=" + you + " topper=" + topper);

                                // Copies are needed because the posted lambda can only capture
                                // effectively final locals.
                                int finalYou = you;
                                int finalTopper = topper;
                                // The bar updates are queued on the calling thread's looper, so
                                // they run after this method returns rather than while the table
                                // is being filled; any exception there is only logged.
                                new Handler().post(() -> {
                                    try {
                                        progressBar2.setProgress(finalYou);
                                        progressBar3.setProgress(finalTopper);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CommonUtilities._Log(CommonUtilities.logs.e, "CAF", "Exception e=" + e);
                                    }
                                });

                                third_tv_1.setText(R.string.score);
                                // Each remaining row reads a nested object with you and topper
                                // keys. A missing object or key throws JSONException, which stops
                                // filling at that row and leaves the rows above already set.
                                third_tv_2.setText(obj.getJSONObject("score").getString("you"));
                                third_tv_3.setText(obj.getJSONObject("score").getString("topper"));

                                fourth_tv_1.setText(R.string.avgTime);
                                fourth_tv_2.setText(obj.getJSONObject("avg_time").getString("you"));
                                fourth_tv_3.setText(obj.getJSONObject("avg_time").getString("topper"));

                                fifth_tv_1.setText(R.string.accuracy);
                                fifth_tv_2.setText(obj.getJSONObject("accuracy").getString("you"));
                                fifth_tv_3.setText(obj.getJSONObject("accuracy").getString("topper"));

                                // graph.you and graph.topper are pasted verbatim into the chart's
                                // data array, so each must already be a comma-separated row
                                // literal that is valid JavaScript.
                                loadHtml(obj.getJSONObject("graph").getString("you"), obj.getJSONObject("graph").getString("topper"));
                            }
                        } else {
                            // A non-success response shows the server's HTML message converted to
                            // plain text, and dismissing the dialog finishes the activity.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(obj.getString("message"), Html.FROM_HTML_MODE_LEGACY),
                                        view -> {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }, 1, 0);
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(obj.getString("message")),
                                        view -> {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }, 1, 0);
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed or incomplete response is reported together with the request
                        // form and the raw body; the views set before the failing key keep their
                        // new values.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), serviceType, params, result, e);
                    } catch (Exception ex) {
                        // Other exceptions while filling the views are printed and otherwise
                        // ignored.
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Switches to the no-network panel when the app broadcasts its connectivity action. It touches
     * the views bound in onCreateView, which is safe only because onResume, where it is
     * registered, always comes after onCreateView.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared ignoring case, using the same text that onResume registered
            // in the IntentFilter.
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                subscribed.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);

                noNetwork.setVisibility(View.VISIBLE);
                // Set image
                image.setImageResource(R.drawable.nonetwork_img);
                // Set title
                title.setText("Please check your internet connection.");
                // Set message
                message.setText("Please check your internet connection.");
                // Set try again
                try_again.setText("Try Again");
                parent.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds a standalone page that loads the Google Charts loader and draws a column chart with
     * the header Toppers, Attempt, Correct, Score, then one row for the user and one for the
     * topper. For example, you = "'You', 40, 32, 96" becomes the row ['You', 40, 32, 96].
     */
    public void loadHtml(String you, String topper) {
        String html = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      function loadVisualization() {\n" +
                "        google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "        google.setOnLoadCallback(drawChart);\n" +
                "      }\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          " + "[" + you + "]," + "\n" +
                "          " + "[" + topper + "]" + "\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "          title:'',\n" +
                "          subtitle:'Test subTitle',\n" +
                "          legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "          chartArea:{height:\"50%\"}, \n" +
                "          colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "          tooltip: {isHtml: true},\n" +
                "          annotations: {\n" +
                "            alwaysOutside: true,\n" +
                "            textStyle: {\n" +
                "              fontSize: 16,\n" +
                "              color: '#666',\n" +
                "              auraColor: 'none'\n" +
                "            }\n" +
                "          },\n" +
                "          hAxis: {\n" +
                "            title: \"Performer's Names\",\n" +
                "             viewWindow: {\n" +
                "              min: [7, 30, 0],\n" +
                "              max: [17, 30, 0]\n" +
                "            }\n" +
                "          },\n" +
                "          vAxis: {\n" +
                "            title: \"No. of Questions\"\n" +
                "          }\n" +
                "        };\n" +
                "\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n" +
                "\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body onload=\"loadVisualization()\">\n" +
                "    <div id=\"columnchart_material\"></div>\n" +
                "  </body>\n" +
                "</html>";

        // The page is loaded from a string rather than a URL, but it still needs the network to
        // fetch the chart script; progress_web is hidden once loading finishes.
        web_view.loadDataWithBaseURL("", html + "<br/>", "text/html", null, "");
    }
}
