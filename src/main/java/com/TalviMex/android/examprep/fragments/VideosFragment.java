/*
 * Shows a two-column grid of video entries for one category, exam level and subcategory, loaded
 * from a remote test list service. The ids and product come from the fragment arguments. Each time
 * the page becomes visible, they are posted as a form, and the reply arrives in getWebResponse,
 * which parses it into the shared models list and builds a new adapter. Losing the connection
 * swaps the grid for a retry panel, either after a check before the request or from a broadcast
 * received while resumed. Tapping a locked entry offers a pack purchase, and tapping an unlocked
 * one opens a player chosen by author name.
 */
package com.TalviMex.android.examprep.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.TCY;
import com.TalviMex.android.examprep.adapters.VideosAdapter;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.YoutubeIframePlayer;
import com.TalviMex.android.examprep.customviews.VideoPlayer;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.NotesModel;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosFragment extends Fragment implements View.OnClickListener,OnWebServiceResult, VideosAdapter.ClickListener {
    View view;
    RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. setResult refills it and ItemClicked reads it by
     * position, so it must match what the grid shows.
     */
    List<NotesModel> models = new ArrayList<>();
    VideosAdapter adapter;
    GridLayoutManager layoutManager;
    TextView no_item_text;
    ProductListHandler bean;
    TextView try_again, title, message;
    /**
     * noNetwork is the whole error panel, while the no_network image is hidden whenever that
     * panel, the list or the loading state is shown.
     */
    private View noNetwork;
    private RelativeLayout parent;
    private AlertDialog dialog_testcases;
    ImageView image, no_network;
    String exam_level_id,subcat,category_id;
    /**
     * Registered only between onResume and onPause. It reacts only when nothing has been loaded
     * yet, so an already filled grid stays on screen.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compared without regard to case against the same string used as the filter action in
            // onResume.
            if (action.equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(CommonUtilities.logs.e, "here ", "here ");
                if (models.size() <= 0) {
                    // Dismisses any spinner left by a request that was in flight when the
                    // connection dropped.
                    CommonUtilities.hideLoading();
                    recyclerView.setVisibility(View.GONE);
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

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.tests_fragment_common, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        parent = view.findViewById(R.id.parent);
        no_item_text = view.findViewById(R.id.no_item_text);
        no_network = view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        // The error panel's image, texts and button are looked up inside noNetwork rather than in
        // the root view.
        image = (ImageView) noNetwork.findViewById(R.id.image);
        try_again = (TextView) noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(getActivity(), try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView) noNetwork.findViewById(R.id.title);
        message = (TextView) noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        // The manager is created once here but attached to the grid only when a non-empty result
        // arrives.
        layoutManager=new GridLayoutManager(getActivity(),2);

        // Missing arguments throw inside this block and are only logged, so the ids and bean keep
        // their previous values, which start as null.
        try {

            Bundle bundle = this.getArguments();
            category_id = bundle.getString("category_id");
            exam_level_id = bundle.getString("exam_level_id");
            subcat=bundle.getString("sub_cat_id");
            // bean supplies the prod_id sent with every request.
            bean = (ProductListHandler) bundle.getSerializable("data");
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception at Objective", "" + e);
        }
        // A hint that came before the fragment was attached skipped the query, so a page that is
        // already visible loads here.
        if (getUserVisibleHint()) {
            executeQuery();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // An adapter exists only after a first successful load, so the list is cleared only on
            // reloads.
            if (adapter != null) {
                models.clear();
            }
            executeQuery();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver only acts while the fragment is
        // in the foreground.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught and printed here.
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the list request when online and shows the retry panel otherwise. It returns early
     * when the fragment is not attached, as happens when a visibility hint arrives before
     * onCreateView.
     */
    public void executeQuery() {
        if (getActivity() == null) {
            return;
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            FormBody.Builder builder = new FormBody.Builder();
            // The user id comes from shared preferences, and the other ids come from the fragment
            // arguments.
            builder.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            builder.add("category_id", category_id);
            builder.add("exam_level_id", exam_level_id);
            builder.add("sub_cat_id", subcat);
            builder.add("ischallenge", "false");
            builder.add("prod_id",bean.getProductId());
            builder.add("feature_type", "1");

            // The reply is delivered to getWebResponse on this fragment, tagged TEST_LIST_VIDEOS.
            CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_list", builder, CommonUtilities.SERVICE_TYPE.TEST_LIST_VIDEOS, this);
            // Every content view is hidden while the spinner shows. setResult or
            // showSomethingWrong then reveal the right one.
            no_network.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noNetwork.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), null, false);
            addr.execute();
        } else {
            recyclerView.setVisibility(View.GONE);
            no_item_text.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == try_again.getId()) {
            NetworkStatus networkStatus = NetworkStatus.getInstance(getActivity());
            if (networkStatus.isConnectedToInternet()) {
                executeQuery();
            } else {
                CommonUtilities.showSnack(parent, "Please check your internet connection.");
            }
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        // The spinner is hidden before the attachment check, so it is dismissed even when the
        // fragment has gone.
        CommonUtilities.hideLoading();
        if (getActivity() == null) {
            return;
        }
        switch (serviceType) {
            case TEST_LIST_VIDEOS:
                if (result.isEmpty()) {
                    showSomethingWrong();
                } else {
                    setResult(result, serviceType);
                }
                break;
        }
    }
    /**
     * Rebuilds models from the JSON reply. A success value of 0 shows the server's message in
     * place of the grid. Otherwise each test_list entry becomes a NotesModel with id, name,
     * unlocked flag, and optional link and author. Any parse failure shows the something-wrong
     * panel.
     */
    private void setResult(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            NotesModel model;
            // Clearing and notifying before parsing keeps the old adapter from holding positions
            // into a list that is about to change.
            models.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            JSONObject obj = new JSONObject(result);
            if (obj.getInt("success") == 0) {
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(obj.getString("message"));
                no_network.setVisibility(View.GONE);
            } else {
              no_item_text.setVisibility(View.GONE);
              recyclerView.setVisibility(View.VISIBLE);
                    JSONArray jArray= obj.getJSONArray("test_list");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject categoryobj = jArray.getJSONObject(i);
                        model = new NotesModel();
                        model.setId(categoryobj.getString("id"));
                        model.setName(categoryobj.getString("name"));
                        model.setUnlocked(categoryobj.getInt("unlocked"));
                        if (categoryobj.has("link")) {
                            if(categoryobj.getString("link").contains("https")) {
                                model.setLink(categoryobj.getString("link"));
                            }else {
                                model.setLink(categoryobj.getString("link").replaceFirst("^http:","https:"));
                            }
                        }
                        // Optional field. ItemClicked uses it to choose between the two players.
                        if (categoryobj.has("author_name")) {
                            model.setAuthor_name(categoryobj.getString("author_name"));
                        }
                        models.add(model);

                }
                // A fresh adapter is built only for a non-empty list. An empty test_list leaves
                // the grid visible and empty.
                if (models.size() > 0) {
                    adapter = new VideosAdapter(getActivity(), models);
                    adapter.SetClickListener(this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception at NotesFragment", "" + e);
            no_item_text.setVisibility(View.GONE);
            showSomethingWrong();
        }
    }

    /** The "Something went wrong" panel with its Retry button, in place of the list. */
    private void showSomethingWrong() {
        no_network.setVisibility(View.GONE);
        CommonUtilities.showSomethingWrong(noNetwork, recyclerView);
    }

    @Override
    public void ItemClicked(View view, int positon) {
        // An unlocked value of 0 marks a locked entry and shows the buy sheet. The sheet's button
        // dismisses it and opens the packs screen for the main category stored in preferences.
        String link=models.get(positon).getLink();
        if (models.get(positon).getUnlocked() == 0) {
            CommonUtilities.buyPackNew(getActivity(),SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"),SharedPrefManager.getPrefVal(getActivity(), "main_cat_name"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtilities.sheetDialog.dismiss();
                    Intent intent=new Intent(getActivity(), PacksActivityNew.class);
                    intent.putExtra("category_id",SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
                    intent.putExtra("category_name",SharedPrefManager.getPrefVal(getActivity(), "main_cat_name"));
                    // The activity is checked again because the sheet's button can be pressed
                    // after the fragment has detached.
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    }
                }
            });
        } else {
            // Playback needs a connection, so an offline tap only shows a snackbar.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                // An author name equal to YouTube, ignoring case, opens the iframe player, and any
                // other name opens VideoPlayer. Both receive the link as video_link.
                if(models.get(positon).getAuthor_name().equalsIgnoreCase("YouTube")) {
                    startActivity(new Intent(getActivity(), YoutubeIframePlayer.class).putExtra("video_link", link));
                }else{
                startActivity(new Intent(getActivity(), VideoPlayer.class).putExtra("video_link", link));
                }
            } else {
                CommonUtilities.showSnack(recyclerView, "Please check your internet connection.");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Hides the spinner so it does not outlive the fragment when a request was still running.
        super.onDestroy();
        CommonUtilities.hideLoading();
    }
}
