/*
 * Shows the questions posted in one discussion forum, loads them a page at a time from a server,
 * and lets the user post a new text question or an image question. getPostDetail sends a listing
 * request through CallAddr, and getWebResponse receives the reply, appends the posts to the shared
 * questions list and feeds the adapter. currentPage and totalPage are shared by the first load,
 * the scroll listener, try-again and the post-question refresh, so each of these resets or
 * advances them before calling getPostDetail. Image questions go from the camera or gallery
 * through onActivityResult, are scaled and rotated by compressImage into a JPEG, and are uploaded
 * by AskQuestionService once the user enters a caption.
 */
package com.TalviMex.android.examprep.classes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.DiscussionPostQuestionsListAdapter;
import com.TalviMex.android.examprep.backgroundservices.AskQuestionService;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.EndlessRecyclerOnScrollListener;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.DiscussionPostPage_Handler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its own onClick serves the FAB, each extra option's remove cross and the try-again text;
 * getWebResponse handles both the listing and insert_question replies; itemClicked opens a
 * question's answers.
 */
public class DiscussionPostPageNew extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, DiscussionPostQuestionsListAdapter.ClickListener, View.OnLayoutChangeListener

{
    RecyclerView recycler;
    LinearLayoutManager linearLayoutManager;
    ArrayList<DiscussionPostPage_Handler> questions;
    /**
     * Task carries listing requests and ask carries insert_question requests; both report to
     * getWebResponse with their own SERVICE_TYPE.
     */
    CallAddr Task, ask;
    DiscussionPostQuestionsListAdapter adapter;
    /**
     * Rebuilt by getPostDetail and by the Ask button, so it always holds the last form built;
     * getWebResponse passes it to sendErrorReport when a reply fails to parse.
     */
    FormBody.Builder params;
    TextView error;
    String discussion_id, userId, discussion_title;
    CoordinatorLayout parent;
    FloatingActionButton fab;
    /**
     * currentPage starts at 0 and getPostDetail increments it before sending, so it is 1 while the
     * first page is in flight; the reply then replaces it with the server's current_page.
     * totalPage starts at 1 so the scroll listener asks for nothing more until a reply sets the
     * real count.
     */
    int totalPage = 1, currentPage = 0;
    boolean LoadMore = true;
    /**
     * Trimmed option texts read when Ask is tapped; opt3 ends up holding the text of the last
     * extra row read.
     */
    String opt1, opt2, opt3;
    ImageView no_network, image;
    View noNetwork;
    TextView try_again, title, message, add_more, add_options, postTitleText;
    View dialog_title;
    EditText queData, txt1, txt2, txt3;
    Button askQue, cancelQue;
    private RelativeLayout view;
    private View thirdOpt;
    private LinearLayout options_layer, more_option_layer;
    HtmlTextView tv_description;
    private AppBarLayout appbar;
    LinearLayout topic_details_holder;
    Toolbar toolbar;
    TextView cross1, cross2, cross3;
    RelativeLayout container;
    /**
     * Option texts in display order: options 1 and 2 first, then each extra row; sent as a JSON
     * array.
     */
    ArrayList<String> arr;
    /**
     * Counts the extra option rows in the open ask dialog and is also the id given to the next
     * row, so rows carry ids 0, 1, 2 matching their child index; reset to 0 whenever the dialog
     * closes.
     */
    private int option_counter = 0;
    /**
     * Set once the user reveals the option fields; txt1 and txt2 are only bound at that point, so
     * Ask reads them only when this is true.
     */
    private boolean clicked = false;
    /**
     * These serve both as permission request codes and as selectors for proceedAfterPermission.
     */
    private static final int EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT = 100;
    /**
     * Value 100 selects the camera path and 101 the gallery path.
     */
    private static final int EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT = 101;
    public static Intent intent;
    /**
     * Path of the compressed JPEG that will be uploaded; an empty value means the last pick
     * produced no usable image.
     */
    private String selectedImagePath = "";
    private CollapsingToolbarLayout collapsingToolbar;
    int scrollToPosition = 0;
    /**
     * HTML shown in the collapsing header and passed on to AskQuestionService with each image
     * question.
     */
    private String description = "";

    static final int LOAD = 0;

    /**
     * Opens AnswerListDiscussionNew for the tapped post. The profile image extra is the domain-two
     * URL plus the stored relative path. The options extra is the options JSON object turned into
     * a string, and it is added only when the post has options. The question image is added only
     * for type 1 posts.
     */
    @Override
    public void itemClicked(View v, int position, DiscussionPostPage_Handler obj) {
        Intent intent = new Intent(DiscussionPostPageNew.this, AnswerListDiscussionNew.class);
        intent.putExtra("post_id", obj.getPostId());
        intent.putExtra("discussion_topic", obj.getQuestion());
        intent.putExtra("user_profile_img", CommonUtilities.getDomainTwoUrl(DiscussionPostPageNew.this) + obj.getUimg());
        intent.putExtra("user_name", obj.getpUserName());
        intent.putExtra("date", obj.getPostDate());

        if (questions.get(position).getJobjectoption() != null) {
            intent.putExtra("total_discussion_answered", obj.getJobjectoption() + "");
        }
        if (questions.get(position).getType() == 1) {
            intent.putExtra("ques_img", obj.getQueImage());

        }

        startActivity(intent);

    }

    /**
     * Remembers the app bar's last position class so header changes run only on a transition into
     * a state.
     */
    private enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }


    TextView toolbar_title;


    /**
     * Binds the views, reads the forum id, title and description from the launching intent,
     * requests the first page and wires the scroll, FAB and app-bar listeners. getExtras() returns
     * null for an intent with no extras, so launching without them throws here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_post_page_new);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        collapsingToolbar = findViewById(R.id.collapse_toolbar);
        appbar = findViewById(R.id.app_bar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        view = findViewById(R.id.parent);
        topic_details_holder = findViewById(R.id.topic_details_holder);
        questions = new ArrayList<DiscussionPostPage_Handler>();
        userId = SharedPrefManager.getPrefVal(DiscussionPostPageNew.this, "user_id");
        error = (TextView) findViewById(R.id.error);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        parent = (CoordinatorLayout) findViewById(R.id.root);
        no_network = (ImageView) findViewById(R.id.no_network);
        noNetwork = findViewById(R.id.network_layer);
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(DiscussionPostPageNew.this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 1);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(DiscussionPostPageNew.this);

        container = (RelativeLayout) findViewById(R.id.parent);
        tv_description = findViewById(R.id.tv_description);
        toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        discussion_id = getIntent().getExtras().getString("discussion_id");
        discussion_title = getIntent().getExtras().getString("discussion_topic");
        description = getIntent().getStringExtra("description");

        toolbar_title.setText(discussion_title);
        toolbar_title.setSelected(true);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        linearLayoutManager = new LinearLayoutManager(DiscussionPostPageNew.this);
        recycler.setLayoutManager(linearLayoutManager);
        // getPostDetail ignores its argument; with currentPage at 0 it sends page 1.
        getPostDetail(currentPage);

        recycler.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            // The page number the listener supplies only decides whether to call getPostDetail;
            // the page actually requested is always the one after currentPage.
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                if (current_page < totalPage) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "here", " page ");
                    getPostDetail(current_page);
                }
            }
        });
        fab.setOnClickListener(DiscussionPostPageNew.this);
        // Renders the description as HTML; RemoteImageGetter supplies any images it references.
        tv_description.setHtmlFromString(description, new HtmlTextView.RemoteImageGetter());


        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            private State state;

            // verticalOffset is 0 when the bar is fully expanded and reaches minus the total
            // scroll range when fully collapsed. For example, with a range of 300, an offset of
            // -150 is treated as idle and -300 as collapsed. state starts null, so the first
            // callback of each kind always applies its changes.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Expanded: the collapsing title is hidden and the topic details show over a
                // transparent toolbar.
                if (verticalOffset == 0) {
                    if (state != State.EXPANDED) {

                        collapsingToolbar.setTitleEnabled(false);
                        topic_details_holder.setVisibility(View.VISIBLE);
                        toolbar.setBackgroundColor(Color.TRANSPARENT);


                    }
                    state = State.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    // Collapsed: the title is shown with two leading spaces, the scrim is set and
                    // the details are hidden.
                    if (state != State.COLLAPSED) {
                        collapsingToolbar.setTitle("  " + discussion_title);

                        collapsingToolbar.setTitleEnabled(true);
                        collapsingToolbar.setContentScrim(ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.actionbar_bg));
                        topic_details_holder.setVisibility(View.GONE);
                    }
                    state = State.COLLAPSED;
                } else {
                    // The title and details are reset only on consecutive idle callbacks, while
                    // the toolbar background is set on every idle callback.
                    if (state == State.IDLE) {
                        collapsingToolbar.setTitleEnabled(false);
                        topic_details_holder.setVisibility(View.VISIBLE);

                    }
                    // setBackground exists from API 16; older versions need the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        toolbar.setBackground(ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.actionbar_bg));
                    } else {
                        toolbar.setBackgroundDrawable(ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.actionbar_bg));
                    }

                    state = State.IDLE;
                }
            }
        });


    }

    /**
     * When online, sends a question_listing request for the next page and shows a loader; the
     * reply arrives in getWebResponse. When offline, a list that already has items gets only the
     * CommonUtilities.noNetwork notice on the layout, while an empty list is replaced by the
     * full-screen network layer with its try-again text. currentPage stays advanced even if the
     * request then fails, until a successful reply or a reset to 0.
     */
    public void getPostDetail(int current_page) {

        if (NetworkStatus.getInstance(DiscussionPostPageNew.this).isConnectedToInternet()) {
            LoadMore = false;
            params = new FormBody.Builder();
            params.add("forum_id", discussion_id);
            // Pre-increment: for example, currentPage 0 sends "1" and leaves currentPage at 1,
            // which the page-1 checks below and in getWebResponse depend on.
            params.add("current_page", "" + (++currentPage));
            params.add("user_id", SharedPrefManager.getPrefVal(DiscussionPostPageNew.this, "user_id"));
            params.add("action", "question_listing");
            // The built body is discarded; CallAddr receives the builder itself.
            params.build();
            CommonUtilities._Log(CommonUtilities.logs.e, "discussion", "forum_id= " + discussion_id);


            Task = new CallAddr(DiscussionPostPageNew.this, CommonUtilities.getDomainOneUrl(DiscussionPostPageNew.this) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.DISCUSSION_POSTPAGE, DiscussionPostPageNew.this);
            recycler.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);

            // On the first page the FAB stays hidden until the reply arrives; both branches show
            // the same blocking loader.
            if (currentPage == 1) {
                fab.setVisibility(View.GONE);
                CommonUtilities.showLoading(DiscussionPostPageNew.this, null, false);
            } else {
                CommonUtilities.showLoading(DiscussionPostPageNew.this, null, false);
            }
            Task.execute();
        } else {

            if (questions.size() > 0) {
                CommonUtilities.noNetwork(view);

            } else {
                recycler.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                noNetwork.setVisibility(View.VISIBLE);
                image.setImageResource(R.drawable.nonetwork_img);
                title.setText("Please check your internet connection.");
                message.setText("Please check your internet connection.");
                try_again.setText("Try Again");
            }

        }
    }


    /**
     * Registered in onResume for the action string that equals the no-connection message. It hides
     * any loader, then shows either the short notice when posts are already listed or the
     * full-screen network layer when none are.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                if (questions.size() > 0) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "receiver", " here ");
                    CommonUtilities.hideLoading();
                    CommonUtilities.noNetwork(view);
                } else {
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.GONE);
                    recycler.setVisibility(View.GONE);
                    no_network.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    image.setImageResource(R.drawable.nonetwork_img);
                    title.setText("Please check your internet connection.");
                    message.setText("Please check your internet connection.");
                    try_again.setText("Try Again");

                }
            }


        }
    };

    /**
     * Pairs with the registration in onResume; the catch absorbs the exception unregisterReceiver
     * throws when the receiver is not registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Can be called from any thread because the reload is posted to the UI thread; resetting
     * currentPage to 0 makes the next request page 1, so the reply rebuilds the adapter.
     */
    public void refreshPage() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentPage = 0;
                    getPostDetail(currentPage);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows a non-cancelable dialog for a text question. The question may get two required options
     * plus up to three extra rows. Closing the dialog by cross or cancel resets option_counter;
     * Ask validates the input and posts insert_question through CallAddr.
     */
    private void askNormalQues() {
        clicked = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionPostPageNew.this);
        // This local view shadows the activity's view field, so every lookup in the listeners
        // below searches the dialog layout.
        final View view = LayoutInflater.from(DiscussionPostPageNew.this).inflate(R.layout.ask_question, null);
        dialog_title = view.findViewById(R.id.question_title);
        CustomTextviews dialog_cross = (CustomTextviews) dialog_title.findViewById(R.id.cross_icon);
        dialog_cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

        postTitleText = (TextView) dialog_title.findViewById(R.id.dialog_title_text);
        postTitleText.setText("Ask Question");

        queData = (EditText) view.findViewById(R.id.add_quedata);

        add_options = (TextView) view.findViewById(R.id.add_options);
        cancelQue = (Button) view.findViewById(R.id.cancel_question);
        askQue = (Button) view.findViewById(R.id.ask_question);
        builder.setView(view);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

        dialog_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                option_counter = 0;
            }
        });

        add_options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Binds the two fixed option fields; their crosses are hidden so options 1 and 2
                // can never be removed.
                clicked = true;
                options_layer = (LinearLayout) view.findViewById(R.id.options_layer);
                options_layer.setVisibility(View.VISIBLE);
                View opt1 = view.findViewById(R.id.option1);
                cross1 = (TextView) opt1.findViewById(R.id.cross);
                txt1 = (EditText) opt1.findViewById(R.id.option_text);
                cross1.setVisibility(View.INVISIBLE);
                txt1.setHint("Option 1");
                View opt2 = view.findViewById(R.id.option2);
                cross2 = (TextView) opt2.findViewById(R.id.cross);
                txt2 = (EditText) opt2.findViewById(R.id.option_text);
                cross2.setVisibility(View.INVISIBLE);
                txt2.setHint("Option 2");

                // This listener is attached again each time the options are revealed, replacing
                // the earlier one on the same view.
                add_more = (TextView) view.findViewById(R.id.add_more);
                more_option_layer = (LinearLayout) view.findViewById(R.id.add_more_options);

                add_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each tap inflates a new row whose id is the counter before incrementing,
                        // so the first extra row gets id 0, the second 1 and the third 2. Its
                        // cross is routed to the activity's onClick.
                        thirdOpt = LayoutInflater.from(DiscussionPostPageNew.this).inflate(R.layout.add_options, null);
                        thirdOpt.setVisibility(View.VISIBLE);
                        cross3 = (TextView) thirdOpt.findViewById(R.id.cross);
                        thirdOpt.setId(option_counter);
                        option_counter++;
                        CommonUtilities._Log(CommonUtilities.logs.e, "option counter", "option counter after increament= " + option_counter);
                        cross3.setOnClickListener(DiscussionPostPageNew.this);
                        // Rows are added only while the counter is at most 3; the third addition
                        // hides the add-more button, capping the dialog at five options.
                        if (option_counter <= 3) {
                            more_option_layer.addView(thirdOpt);
                            if (option_counter == 3) {
                                add_more.setVisibility(View.GONE);
                            }
                        }


                        // Relabels the extra rows as Option 3, 4 and 5 in order and shows a cross
                        // only on the last one, so rows can be removed only from the end.
                        int count = more_option_layer.getChildCount();
                        int option = 2;
                        for (int i = 0; i < count; i++) {
                            option++;

                            View view = more_option_layer.getChildAt(i);


                            txt3 = (EditText) view.findViewById(R.id.option_text);
                            txt3.setHint("Option " + (option));
                            TextView cross3 = (TextView) view.findViewById(R.id.cross);
                            if (i < count - 1) {
                                cross3.setVisibility(View.INVISIBLE);
                            } else {
                                cross3.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                });
            }
        });

        cancelQue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                option_counter = 0;
            }
        });

        // The question text is required. If the options were revealed and exactly one of the first
        // two is filled, a toast names the empty one and the dialog stays open. If both are empty,
        // the question is sent without options. If both are filled, every extra row is appended,
        // empty rows included.
        askQue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkStatus.getInstance(DiscussionPostPageNew.this).isConnectedToInternet()) {
                    String que = queData.getText().toString().trim();
                    String options = "";
                    if (clicked) {
                        opt1 = txt1.getText().toString().trim();
                        opt2 = txt2.getText().toString().trim();
                        arr = new ArrayList<String>();
                        arr.add(opt1);
                        arr.add(opt2);
                        options = options + opt1;
                        options = options + ",";
                        options = options + opt2;
                    }
                    // The form is built before validation and is sent only if the checks below
                    // pass; options are added to it later, only when both fixed options are
                    // filled.
                    params = new FormBody.Builder();
                    params.add("question_text", que);
                    params.add("action", "insert_question");
                    params.add("forum_id", discussion_id);
                    params.add("user_id", userId);
                    params.build();

                    if (que.length() == 0) {
                        CommonUtilities.showToast(DiscussionPostPageNew.this, getString(R.string.write_que));
                    } else {

                        // with both options empty the question is posted without options below
                        if (clicked) {
                            if (opt1.length() != 0 || opt2.length() != 0) {

                                if (opt1.length() == 0) {
                                    CommonUtilities.showToast(DiscussionPostPageNew.this, getString(R.string.first_opt_valid));
                                    return;

                                } else if (opt2.length() == 0) {
                                    CommonUtilities.showToast(DiscussionPostPageNew.this, getString(R.string.second_opt_valid));
                                    return;

                                } else {
                                    // more_option_layer is bound when the options are revealed,
                                    // which clicked guarantees on this path.
                                    int count = more_option_layer.getChildCount();

                                    CommonUtilities._Log(CommonUtilities.logs.e, "count", "count= " + count);
                                    for (int i = 0; i < count; i++) {
                                        View view = more_option_layer.getChildAt(i);


                                        txt3 = (EditText) view.findViewById(R.id.option_text);
                                        CommonUtilities._Log(CommonUtilities.logs.e, "index", "i= " + i);
                                        opt3 = txt3.getText().toString().trim();
                                        CommonUtilities._Log(CommonUtilities.logs.e, "opt3", "txt3 " + opt3);
                                        // arr already holds the two fixed options, so row i's text
                                        // sits at index i + 2; the comma-joined options string is
                                        // built only for the log lines.
                                        arr.add(opt3);

                                        if (i == count) {
                                            CommonUtilities._Log(CommonUtilities.logs.e, "options", "i " + i);
                                            options = options + arr.get(i);
                                        } else {
                                            CommonUtilities._Log(CommonUtilities.logs.e, "count", "," + arr.get(i + 2));
                                            options = options + "," + arr.get(i + 2);
                                        }
                                    }

                                    // For example, options A and B plus one extra row C become the
                                    // form value ["A","B","C"].
                                    JSONArray array = new JSONArray();
                                    for (int i = 0; i < arr.size(); i++) {
                                        array.put(arr.get(i));
                                    }

                                    params.add("options", array + "");
                                    CommonUtilities._Log(CommonUtilities.logs.e, "options", options);
                                    CommonUtilities._Log(CommonUtilities.logs.e, "DiscussionPostPage", "question= " + que + " opt1= " + opt1 + " opt2= " + opt2 + " opt3= " + opt3);
                                }
                            }


                        }
                        // On a successful send the dialog closes and the counter resets; the
                        // server's reply is handled under ASK_QUESTION in getWebResponse.
                        if (NetworkStatus.getInstance(DiscussionPostPageNew.this).isConnectedToInternet()) {
                            ask = new CallAddr(DiscussionPostPageNew.this, CommonUtilities.getDomainOneUrl(DiscussionPostPageNew.this) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.ASK_QUESTION, DiscussionPostPageNew.this);
                            ask.execute();
                            CommonUtilities._Log(CommonUtilities.logs.e, "case", "calladdr");
                            option_counter = 0;
                            alertDialog.dismiss();


                        } else {
                            CommonUtilities.showToast(DiscussionPostPageNew.this, "Please check your internet connection.");
                        }
                    }
                } else {
                    CommonUtilities.showToast(DiscussionPostPageNew.this, "Please check your internet connection.");
                }
            }
        });


    }

    /**
     * Offers the camera or the gallery for an image question. The camera choice first checks the
     * CAMERA permission and requests it with code 100 when it is missing;
     * onRequestPermissionsResult then continues. The gallery choice goes straight to
     * proceedAfterPermission without a runtime check.
     */
    private void askForImage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionPostPageNew.this);
        final View view_change_prof = LayoutInflater.from(DiscussionPostPageNew.this).inflate(R.layout.change_profile, null);

        View pattern = view_change_prof.findViewById(R.id.choose_profile_header);
        CustomTextviews cross2 = (CustomTextviews) pattern.findViewById(R.id.cross_icon);
        final TextView takeImage = (TextView) view_change_prof.findViewById(R.id.take_image_text);
        // Icon bounds are set after the first layout pass, and the listener removes itself so this
        // runs once.
        takeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable cameraIcon = ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.camera);
                // Applied as raw pixels; nothing converts the value from dp.
                int dpSizeInPixel = 80;
                cameraIcon.setBounds(0, 0, dpSizeInPixel, dpSizeInPixel);
                takeImage.setCompoundDrawables(null, cameraIcon, null, null);
                takeImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

        });
        CommonUtilities.setTypeface(DiscussionPostPageNew.this, takeImage, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        final TextView uploadImage = (TextView) view_change_prof.findViewById(R.id.upload_image_text);

        uploadImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Drawable uploadIcon = ContextCompat.getDrawable(DiscussionPostPageNew.this, R.drawable.gallery);
                int dpSizeInPixel = 80;
                uploadIcon.setBounds(0, 0, dpSizeInPixel, dpSizeInPixel);
                uploadImage.setCompoundDrawables(null, uploadIcon, null, null);
                uploadImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        takeImage.setText(getString(R.string.take_image));
        cross2.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);
        takeImage.setText(getString(R.string.take_image));
        builder.setView(view_change_prof);
        final AlertDialog dialog = builder.create();
        takeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if (ActivityCompat.checkSelfPermission(DiscussionPostPageNew.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(DiscussionPostPageNew.this,
                            new String[]{Manifest.permission.CAMERA}, EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
                } else {
                    proceedAfterPermission(EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);


                }
            }
        });

        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                proceedAfterPermission(EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);

            }
        });

        cross2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The three id checks are independent; a view matches at most one of them.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        // The FAB opens a chooser between a text question and an image question; each choice
        // closes the chooser before opening its own flow.
        if (id == R.id.fab) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionPostPageNew.this);
            final View view1 = LayoutInflater.from(DiscussionPostPageNew.this).inflate(R.layout.ask_question_option, null);
            dialog_title = view1.findViewById(R.id.question_title);
            CustomTextviews dialog_cross = (CustomTextviews) dialog_title.findViewById(R.id.cross_icon);
            dialog_cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

            postTitleText = (TextView) dialog_title.findViewById(R.id.dialog_title_text);
            postTitleText.setText("Ask Question");
            Button normalQuestion = (Button) view1.findViewById(R.id.normal_type_ques);
            Button imageQuestion = (Button) view1.findViewById(R.id.image_type_ques);

            builder.setView(view1);
            final AlertDialog alert = builder.create();
            normalQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    askNormalQues();
                }
            });

            imageQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                    askForImage();
                }
            });

            dialog_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();


        }

        // Scans the extra rows from last to first and removes the first row whose id equals its
        // index, then restores add-more. For example, with rows 0, 1 and 2 the scan removes the
        // row at index 2 and the counter drops from 3 to 2, so the next added row again gets id 2.
        if (view.getId() == R.id.cross) {
            for (int i = more_option_layer.getChildCount() - 1; i >= 0; i--) {
                if (more_option_layer.getChildAt(i).getId() == i) {
                    add_more.setVisibility(View.VISIBLE);
                    more_option_layer.removeViewAt(i);
                    option_counter -= 1;
                    break;

                }
            }


            // Relabels the remaining rows and moves the visible cross to the new last row.
            int count = more_option_layer.getChildCount();
            int option = 2;
            for (int i = 0; i < count; i++) {
                option++;

                View view1 = more_option_layer.getChildAt(i);


                txt3 = (EditText) view1.findViewById(R.id.option_text);
                txt3.setHint("Option " + (option));
                TextView cross3 = (TextView) view1.findViewById(R.id.cross);
                if (i < count - 1) {
                    cross3.setVisibility(View.INVISIBLE);
                } else {
                    cross3.setVisibility(View.VISIBLE);
                }

            }

        }

        // Restarts paging from page 1 after the network error layer.
        if (view.getId() == R.id.try_again) {
            currentPage = 0;
            getPostDetail(currentPage);
        }
    }

    /**
     * Creates an empty, uniquely named .jpg in the public Pictures directory for the camera to
     * write into; createTempFile adds a random part after the prefix. An IOException, for example
     * when the directory cannot be written, reaches the caller.
     */
    private File createImageFile() throws IOException {
        CommonUtilities._Log(CommonUtilities.logs.e, "createImageFile ", "createImageFile ");
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        // A prefix built from the timestamp at seconds resolution; createTempFile makes names that
        // share a second unique.
        String imageFileName = "author_" + timeStamp + "_";
        CommonUtilities._Log(CommonUtilities.logs.e, "createImageFile ", "imageFileName " + imageFileName);
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        CommonUtilities._Log(CommonUtilities.logs.e, "createImageFile ", "storageDir " + storageDir.toString());
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        CommonUtilities._Log(CommonUtilities.logs.e, "createImageFile ", "image " + image);
        return image;
    }


    /**
     * Inflates the menu that contains the home action alongside the up button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Up goes back with a slide animation. The home action hides any open keyboard and opens
     * Dashboard with CLEAR_TOP, so Dashboard is brought forward instead of stacked again. Every
     * item still falls through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
            break;

            case R.id.action_home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent i = new Intent(DiscussionPostPageNew.this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives replies from both CallAddr requests; the service value tells them apart. An empty
     * response is treated as a failed request in both cases.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Response ", "here " + response + " type " + service);

        switch (service) {
            case DISCUSSION_POSTPAGE:

                // An empty listing reply leaves a visible list untouched and shows an error only
                // when nothing has loaded yet.
                if (response.isEmpty()) {
                    if (questions.size() > 0) {
                        CommonUtilities.hideLoading();
                    } else {
                        parent.setVisibility(View.VISIBLE);
                        CommonUtilities.hideLoading();
                        error.setText("An error occurred! Please try again.");
                        error.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.GONE);
                    }
                } else try {
                    fab.setVisibility(View.VISIBLE);
                    // currentPage here is still the local pre-incremented value, so the page-1
                    // branch reveals the list on the first load.
                    if (currentPage == 1) {
                        parent.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.VISIBLE);
                        CommonUtilities.hideLoading();

                    } else {
                        CommonUtilities.hideLoading();
                    }
                    final JSONObject jRes = new JSONObject(response);
                    // success 0 replaces the list with the server's message.
                    if (jRes.getInt("success") == 0) {
                        error.setText(jRes.getString("message"));
                        error.setVisibility(View.VISIBLE);
                        recycler.setVisibility(View.GONE);
                    } else {

                        // The server's values become the paging state, so the next getPostDetail
                        // increment continues from the page the server reports.
                        totalPage = jRes.getInt("total_page");
                        currentPage = jRes.getInt("current_page");

                        JSONArray post_array = jRes.getJSONArray("post_data");
                        for (int i = 0; i < post_array.length(); i++) {


                            DiscussionPostPage_Handler imageUpload = new DiscussionPostPage_Handler();

                            JSONObject jPosts = post_array.getJSONObject(i);
                            JSONObject jFrompost = jPosts.getJSONObject("user_info");

                            {

                                // user_id, name and count are read from the top level of the
                                // reply, so every post in this page gets the same three values;
                                // the other fields come from each post and its user_info object.
                                imageUpload.setpUserID(jRes.getString("user_id"));
                                imageUpload.setpUserName(jRes.getString("name"));
                                imageUpload.setPostCount(jRes.getString("count"));
                                imageUpload.setUid(jFrompost.getString("user_id"));
                                imageUpload.setPostId(jPosts.getString("id"));

                                imageUpload.setType(jPosts.getInt("type"));
                                imageUpload.setQueImage(jPosts.getString("image"));

                                imageUpload.setUname(jFrompost.getString("name"));
                                imageUpload.setUimg(jFrompost.getString("image"));
                                imageUpload.setAnswerCount(jPosts.getInt("count"));

                                imageUpload.setPostDate(jPosts.getString("date"));
                                imageUpload.setQuestion(jPosts.getString("question"));

                                // The log call reads the options object before the has() check, so
                                // a post with no options object, or a non-object value, goes
                                // straight to the catch. An empty object is stored as null.
                                try {

                                    CommonUtilities._Log(CommonUtilities.logs.e, "options", jPosts.getJSONObject("options").length() + "");
                                    if (jPosts.has("options")) {

                                        if (jPosts.getJSONObject("options").length() != 0) {
                                            imageUpload.setJobjectoption(jPosts.getJSONObject("options"));
                                        } else {
                                            imageUpload.setJobjectoption(null);
                                        }
                                    } else {
                                        imageUpload.setJobjectoption(null);
                                    }
                                } catch (Exception e) {
                                    // posts without options keep the default
                                }
                                questions.add(imageUpload);
                            }


                        }

                        // The first page builds a new adapter over the shared list and registers
                        // this activity for item taps; later pages only notify it, which relies on
                        // page 1 having created it.
                        if (currentPage == 1) {
                            adapter = new DiscussionPostQuestionsListAdapter(DiscussionPostPageNew.this, questions);
                            recycler.setAdapter(adapter);
                            adapter.setClickListener(this);
                        } else {
                            adapter.notifyChange(questions);
                        }
                    }


                } catch (JSONException ex) {
                    // Only JSON errors are reported, together with the last form built and the raw
                    // reply; other exceptions are only printed.
                    ex.printStackTrace();
                    CommonUtilities.sendErrorReport(DiscussionPostPageNew.this, service, params, response, ex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            // success 0 shows the server's message in a dialog. Otherwise the list is cleared and
            // the adapter notified (the adapter is null if no page has loaded yet), and paging
            // restarts from page 1 so the new question appears.
            case ASK_QUESTION:
                if (response.isEmpty()) {
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnack(parent, "An error occurred! Please try again.");
                } else try {
                    final JSONObject jRes = new JSONObject(response);
                    if (jRes.getInt("success") == 0) {
                        CommonUtilities.showDialog(DiscussionPostPageNew.this, "", jRes.getString("message"));


                    } else {
                        CommonUtilities.showSnack(parent, jRes.getString("message"));
                        currentPage = 0;
                        questions.clear();
                        if (adapter != null) {
                            adapter.notifyChange(questions);
                        }
                        getPostDetail(currentPage);
                        CommonUtilities._Log(CommonUtilities.logs.e, "ask", "ask....");
                    }


                } catch (JSONException ex) {
                    ex.printStackTrace();
                    CommonUtilities.sendErrorReport(DiscussionPostPageNew.this, service, params, response, ex);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }


    /**
     * Path of the file the camera writes to; proceedAfterPermission sets it before launching the
     * camera and onActivityResult reads it on TAKE_PICTURE.
     */
    static String mCurrentPhotoPath;
    /**
     * Activity request codes, separate from the permission codes 100 and 101.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    /**
     * File URI of the last captured photo, used for the preview.
     */
    private Uri contentUri;
    /**
     * Folder under external storage that getFilename places compressed JPEGs in.
     */
    private static final String COMPRESSED_IMAGE_DIRECTORY_NAME = "Compressed_Image";

    /**
     * Handles only RESULT_OK results. A gallery pick is resolved to a file path and compressed,
     * and the flow stops if that leaves no image. A camera shot is announced to the media scanner
     * and compressed. Either way the user then sees a preview dialog that needs a caption before
     * AskQuestionService uploads the compressed file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        if (resultCode == RESULT_OK) {

            Uri uri = null;
            if (requestCode == SELECT_PICTURE) {
                selectedImagePath = "";

                if (data.getData().toString().startsWith("file:///")) {
                    uri = data.getData();

                    getImageFromGallery(uri.getPath());
                } else {
                    String path = null;
                    uri = data.getData();
                    // Content URIs with this authority prefix are read as a stream and re-saved
                    // locally; other content URIs are asked for a file path.
                    if (!data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {

                        path = getPath(uri, SELECT_PICTURE);


                    } else {
                        try {
                            InputStream in = getContentResolver().openInputStream(Uri.parse(uri.toString()));
                            Bitmap bitmap;
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                // The finally block closes the stream even when decoding throws.
                                in.close();
                            }
                            File f = storeImage(bitmap);
                            if (f != null) {
                                path = f.getAbsolutePath();
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (path == null) {
                        CommonUtilities.showToast(DiscussionPostPageNew.this, "Unsupported file");
                    } else {
                        getImageFromGallery(path);
                    }
                }
                // selectedImagePath stays empty when no path was found or compression threw, so no
                // preview dialog is shown.
                if (selectedImagePath.length() == 0) {
                    return;
                }
            } else if (requestCode == TAKE_PICTURE) {

                // Broadcasts the new photo to the media scanner so it shows up in galleries.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                contentUri = Uri.fromFile(new File(mCurrentPhotoPath));
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
                String path = mCurrentPhotoPath;
                selectedImagePath = compressImage(path);
                // Being offline only produces a warning; the preview still opens, and the submit
                // button checks the connection again.
                if (!NetworkStatus.getInstance(DiscussionPostPageNew.this).isConnectedToInternet()) {
                    CommonUtilities.showToast(DiscussionPostPageNew.this, "Please check your internet connection.");
                }
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(DiscussionPostPageNew.this);
            final View view1 = LayoutInflater.from(DiscussionPostPageNew.this).inflate(R.layout.ask_image_question, null);
            final ImageView image_view = (ImageView) view1.findViewById(R.id.image);
            final EditText caption = (EditText) view1.findViewById(R.id.caption);
            dialog_title = view1.findViewById(R.id.question_title);
            CustomTextviews dialog_cross = (CustomTextviews) dialog_title.findViewById(R.id.cross_icon);
            dialog_cross.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, 0);

            postTitleText = (TextView) dialog_title.findViewById(R.id.dialog_title_text);
            postTitleText.setText("Ask Question");
            FloatingActionButton submit = (FloatingActionButton) view1.findViewById(R.id.submit);


            // The preview shows the picked URI for the gallery and the captured file for the
            // camera, not the compressed copy.
            if (requestCode == SELECT_PICTURE) {
                image_view.setImageURI(uri);
            } else {
                CommonUtilities._Log(CommonUtilities.logs.e, "content uri", "uri= " + contentUri);
                image_view.setImageURI(contentUri);
            }

            builder.setView(view1);
            final AlertDialog alert = builder.create();
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trimmed caption must not be empty, but the untrimmed text is what gets
                    // sent.
                    String str_caption = caption.getText().toString().trim();
                    if (str_caption.length() == 0) {


                        CommonUtilities.showToast(DiscussionPostPageNew.this, getString(R.string.give_caption));
                    } else {
                        CommonUtilities.hideKeyboard(DiscussionPostPageNew.this);
                        alert.dismiss();
                        if (NetworkStatus.getInstance(DiscussionPostPageNew.this).isConnectedToInternet()) {

                            // Uploads the compressed file with the user id, forum id, an empty
                            // string, the caption, the title and the description.
                            new AskQuestionService(DiscussionPostPageNew.this, selectedImagePath, SharedPrefManager.getPrefVal(DiscussionPostPageNew.this, "user_id"), discussion_id, "", caption.getText().toString(), discussion_title, description).execute();
                        } else {
                            CommonUtilities.showToast(DiscussionPostPageNew.this, "Please check your internet connection.");
                        }
                    }
                }
            });

            dialog_cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert.dismiss();
                }
            });
            alert.show();

        }

    }

    /**
     * Registers the receiver for the no-connection action; onPause undoes this, so the receiver
     * listens only while the activity is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("Please check your internet connection.");
        registerReceiver(receiver, intentFilter);
        CommonUtilities.hideKeyboard(this);

    }

    /**
     * Stores an image as a file in the app directory on the device
     */
    private File storeImage(Bitmap image) {
        // Returns null when the folder cannot be made, opening or writing throws an IOException,
        // or compress reports failure.
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {

            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            boolean written;
            try {
                // PNG is lossless, so the 90 quality value has no effect; the finally block closes
                // the stream even if compress throws.
                written = image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } finally {
                fos.close();
            }
            if (!written) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return pictureFile;
    }

    /**
     * Creates the app directory if it does not exist and returns a new file in it
     */
    private File getOutputMediaFile() {
        // Files go in a TCY folder at the root of external storage; a failed mkdirs gives null.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/TCY");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {

                return null;
            }
        }
        // Names carry minute resolution, so two saves in the same minute reuse the same file name.
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "MI_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * Decodes the full image at RGB_565 only to confirm it can be decoded. It then writes a
     * compressed copy and stores its path in selectedImagePath. Any failure shows a toast and
     * leaves selectedImagePath as it was, empty on the gallery path.
     */
    private void getImageFromGallery(String path) {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            // throws for files that cannot be decoded
            int image_width = bitmap.getWidth();
            // Reached only when the decode above produced a bitmap.
            selectedImagePath = compressImage(path);

            if (!NetworkStatus.getInstance(DiscussionPostPageNew.this).isConnectedToInternet()) {
                CommonUtilities.noNetwork(parent);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            CommonUtilities.showToast(DiscussionPostPageNew.this, "Exception Unsupported file");
        }
    }


    /**
     * Looks up the file path behind a content URI through the MediaStore data column. A null
     * cursor, such as from a URI nothing answers for, throws. The SELECT_PICTURE parameter hides
     * the class constant of the same name.
     */
    public String getPath(Uri uri, int SELECT_PICTURE) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);

        try {
            // Audio and Images share the same DATA column name, so this matches the projection.
            int column_index = cursor.
                    getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();

            result = cursor.getString(column_index);
        } finally {
            cursor.close();
        }
        return result;
    }


    /**
     * Scales an image file to fit within 1600 wide by 2000 high, keeping its aspect ratio, and
     * rotates it upright from its EXIF orientation. It writes the result as a JPEG at quality 80
     * to a new file and returns that file's path. An image already inside the bounds keeps its
     * size. For example, 4000 by 3000 becomes 1600 by 1200.
     */
    public String compressImage(String imageUri) {

        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual mBitmap pixels are not loaded in the memory. Just the mBitmap dimensions and type are loaded
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this returns no bitmap; only outWidth and outHeight are
        // filled in.
        Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

//      max Height and width values of the compressed image are 2000x1600

        float maxHeight = 2000.0f;
        // 0.8 below is this width divided by maxHeight, the box's own ratio.
        float maxWidth = 1600.0f;
        float imgRatio = (float) actualWidth / actualHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Images narrower than the box fit by height. For example, 3000 wide by 4000 high has
            // ratio 0.75, giving 1500 by 2000. Wider images fit by width: 4000 by 3000 has ratio
            // 1.33, giving 1600 by 1200. A ratio of exactly 0.8 takes the full box.
            if (imgRatio < 0.8) {
                actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > 0.8) {
                actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual mBitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the mBitmap memory if it runs low on memory
        options.inPurgeable = true;
        // inPurgeable and inInputShareable are ignored from API 21 onward; the temp buffer gives
        // the decoder 16 KB of scratch space.
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // After this decode, options.outWidth and outHeight describe the sampled bitmap, which the
        // ratios below depend on.
        try {
            //  load the mBitmap from its path
            bmp = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            // ARGB_8888 target at the exact final size; the decoded bitmap is drawn into it
            // scaled.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Ratios map the sampled bitmap onto the target. For example, a 1333 by 1000 sample scaled
        // into 1600 by 1200 gives 1.2 on both axes.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        // The bitmap is drawn centred on the target and scaled about the centre. For example, 1333
        // by 1000 placed at offset 134,100 and scaled 1.2 about 800,600 fills the 1600 by 1200
        // target.
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
        ExifInterface exif;
        // Orientation defaults to 0 when the tag is missing, which leaves the matrix as the
        // identity and the bitmap unrotated.
        try {
            exif = new ExifInterface(imageUri);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {


                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {


                matrix.postRotate(270);
            }

            // A 90 or 270 degree rotation swaps width and height, so a 1600 by 1200 bitmap comes
            // out 1200 by 1600.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);


        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out = null;

        String filename = getFilename();
        try {
            // A FileNotFoundException is only printed, and the path is still returned whether or
            // not the write succeeded.
            out = new FileOutputStream(filename);

//          write the compressed mBitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filename;

    }

    /**
     * Picks the decode sample size. It starts from the smaller rounded side ratio, then raises it
     * until the sampled pixel count is no more than twice the requested area. For example, a 4000
     * by 3000 image requested at 1600 by 1200 has both ratios round(2.5) = 3. 12,000,000 / 9 is
     * about 1,333,333, under the cap of 3,840,000, so 3 is returned. A result of 1 means no
     * downsampling.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

//          use the smaller of the height and width ratios
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Taking the smaller ratio keeps both sampled sides at or above the requested size
            // along at least one axis.
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = width * height;

//      Anything more than 2x the requested pixels we will sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Each step raises the sample size by one, not to the next power of two; the decoder may
        // round it further itself.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Builds a new path under the compressed-image folder, named by the current time in
     * milliseconds; the mkdirs result is not checked. The scan request is made for the path before
     * anything is written to it.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory(), COMPRESSED_IMAGE_DIRECTORY_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }

        String uriSting = (file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
        MediaScannerConnection.scanFile(this, new String[]{uriSting}, null, null);

        return uriSting;
    }

    /**
     * This is empty; the icon listeners in askForImage remove themselves from the view tree
     * observer instead.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }


    /**
     * Code 100 continues to the camera; every other code continues to the gallery. Nothing happens
     * when the result is empty or the first permission is denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        CommonUtilities._Log(CommonUtilities.logs.e, "requestCode", " " + requestCode);
        if (requestCode == EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                proceedAfterPermission(EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT);
            }

        } else {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                proceedAfterPermission(EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT);
            }

        }

    }

    /**
     * Launches the camera or the gallery picker; both results return to onActivityResult. The
     * camera path stops quietly when no app handles capture or the output file cannot be created.
     */
    private void proceedAfterPermission(int code) {

        CommonUtilities._Log(CommonUtilities.logs.e, "proceedAfterPermission ", " code " + code);
        if (code == EXTERNAL_TAKE_IMAGE_PERMISSION_CONSTANT) {

            StrictMode.VmPolicy m = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(m);
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    CommonUtilities._Log(CommonUtilities.logs.e, "photoFile ", "photoFile ");
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "IOException ", "photoFile " + ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The path is stored before launching so onActivityResult can find the file
                    // the camera wrote.
                    mCurrentPhotoPath = photoFile.getAbsolutePath();
                    CommonUtilities._Log(CommonUtilities.logs.e, "mCurrentPhotoPath ", "photoFile " + mCurrentPhotoPath);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, TAKE_PICTURE);
                }

            }

        }

        else if (code == EXTERNAL_CHOOSE_IMAGE_PERMISSION_CONSTANT) {
            // Picks from the shared external images collection; the result arrives under
            // SELECT_PICTURE.
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, SELECT_PICTURE);

        }

    }
}
