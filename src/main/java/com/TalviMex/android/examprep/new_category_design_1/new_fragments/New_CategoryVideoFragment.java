/*
 * Shows a two-column grid of videos for the category, exam level, sub category and topic passed in
 * the fragment arguments. It reads a cached JSON response from the local database first and asks
 * the server only when no cached row exists. A successful server response is stored in that cache
 * and then re-read by the same offline parser, so the list is only ever filled from the cache. The
 * onViewCreated flag decides when a silent background refresh runs, and refreshView switches
 * between list, empty message, no-network layer and error message while also hiding the loading
 * dialog. Tapping a locked item offers a pack purchase; an unlocked item opens a YouTube or
 * general video player.
 */
package com.TalviMex.android.examprep.new_category_design_1.new_fragments;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.classes.YoutubeIframePlayer;
import com.TalviMex.android.examprep.customviews.VideoPlayer;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.new_category_design_1.adapter.New_CategoryVideoAdapter;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_CategoryVideoHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for server responses, for the try-again button and for taps on
 * video items.
 */
public class New_CategoryVideoFragment extends Fragment implements OnWebServiceResult, View.OnClickListener, New_CategoryVideoAdapter.OnVideoItemClickListener {
    private Dialog customProcessing;
    /**
     * Holds only the background refresh request, so onPause can cancel it; the foreground request
     * made in getVideoList is a local variable and is not kept here.
     */
    private CallAddr service;
    private FormBody.Builder body;
    private DBHelper dbhelper;

    private RecyclerView recyclerView;
    private New_CategoryVideoAdapter categoryVideoAdapter;
    private TextView tvError;
    private RelativeLayout vNetworkLayer;

    /**
     * State codes passed to refreshView to pick which of the list, error text and network layer is
     * visible.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;
    /**
     * Rebuilt on each successful cache parse and stays null until one succeeds; onVideoAction
     * indexes into it by adapter position, so it must hold the same items the adapter was given.
     */
    private ArrayList<New_CategoryVideoHandler> videoList;

    /**
     * True from view creation until either the first cached display or the first onResume clears
     * it, so the two do not both start a refresh for the same view.
     */
    private boolean onViewCreated = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain recycler_view, tv_error, v_network_layer and try_again, which
        // onViewCreated looks up.
        return inflater.inflate(R.layout.category_test_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated = true;
        dbhelper = new DBHelper(getContext());
        customProcessing = new Dialog(getContext());

        recyclerView = view.findViewById(R.id.recycler_view);
        tvError = view.findViewById(R.id.tv_error);
        vNetworkLayer = view.findViewById(R.id.v_network_layer);

        TextView tryAgain = view.findViewById(R.id.try_again);
        tryAgain.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);

        // The adapter starts empty; items reach it only through the cache parse in
        // get_Offline_VIDEO_LIST_SERVICE_DATA.
        categoryVideoAdapter = new New_CategoryVideoAdapter();
        recyclerView.setAdapter(categoryVideoAdapter);

        // Loading always starts from the cache, which falls back to the network when nothing is
        // stored.
        get_Offline_VIDEO_LIST_SERVICE_DATA();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the flag is still true, no cached list was shown during view creation and a
        // foreground fetch is already running, so this resume only clears the flag; otherwise each
        // resume starts a silent background refresh.
        if (!onViewCreated) {
            getVideoListBackground();
        } else {
            onViewCreated = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null until the first background refresh has been created.
        if (service != null) {
            service.cancel(true);
        }
    }

    private void get_Offline_VIDEO_LIST_SERVICE_DATA() {
        Log.e("TAran", "get_Offline_VIDEO_LIST_SERVICE_DATA");
        JSONObject json = null;
        String serverResponse;
        // The cache is keyed by user id plus the four argument values; missing arguments become ""
        // or "0", e.g. no topic_id gives "0", matching the key used when inserting.
        Cursor cu = dbhelper.get_data_VIDEO_LIST_SERVICE(SharedPrefManager.getPrefVal(getActivity(), "user_id")
                , getBundleStringValue("category_id"), "" + getBundleIntValue("exam_level_id")
                , getBundleStringValue("sub_cat_id"), "" + getBundleIntValue("topic_id"));
        // An empty cursor means nothing is cached for this key, so the else branch closes it and
        // fetches from the server with the loading dialog.
        if (cu.getCount() != 0) {
            try {
                serverResponse = cu.getString(cu.getColumnIndex("json"));
                json = new JSONObject(serverResponse);
                // A cached response whose success is not 1 is shown as "No record found."
                if (json.getInt("success") == 1) {
                    JSONArray values = json.getJSONArray("video_list");
                    videoList = new ArrayList<>();
                    New_CategoryVideoHandler categoryVideoHandler;
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject value = values.getJSONObject(i);
                        categoryVideoHandler = new New_CategoryVideoHandler();
                        categoryVideoHandler.setTest_id(value.getString("test_id"));
                        categoryVideoHandler.setTest_name(value.getString("test_name"));
                        categoryVideoHandler.setDate(value.getString("date"));
                        categoryVideoHandler.setVideo_link(value.getString("video_link"));
                        categoryVideoHandler.setAuthor_id(value.getString("author_id"));
                        categoryVideoHandler.setAuthor_name(value.getString("author_name"));
                        // A value of 1 marks the video as locked, which onVideoAction turns into
                        // the purchase flow.
                        categoryVideoHandler.setLocked(value.getInt("locked"));

                        videoList.add(categoryVideoHandler);
                    }
                    if (videoList.size() > 0) {
                        // This code can run from a network callback after the fragment has left
                        // its activity, so the adapter is touched only while the fragment is still
                        // attached.
                        if (!isAdded() || isRemoving() || requireActivity().isFinishing())
                            return;
                        categoryVideoAdapter.add(videoList);
                        categoryVideoAdapter.notifyDataSetChanged();
                        categoryVideoAdapter.setClickListener(this);

                        refreshView(VIEW_RECORD);
                        // First cached display also triggers a silent refresh from the server
                        if (onViewCreated) {
                            onViewCreated = false;
                            getVideoListBackground();
                        }
                    } else
                        refreshView(VIEW_NO_RECORD);
                } else
                    refreshView(VIEW_NO_RECORD);
            } catch (Exception e) {
                // Any parse failure, such as a missing key or a non-integer locked value, shows
                // "Something went wrong."; the finally block closes the cursor on every path of
                // this branch.
                refreshView(VIEW_SERVER_ERROR);
            } finally {
                cu.close();
            }
        } else {
            // Closed before the request starts, because the response path reopens the cache
            // through a new query.
            cu.close();
            getVideoList();
        }
    }

    private String getBundleStringValue(String key) {
        // Returns "" when there are no arguments or the key is absent.
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getString(key) : "";
    }

    private int getBundleIntValue(String key) {
        // Returns 0 when there are no arguments or the key is absent.
        return getArguments() != null && getArguments().containsKey(key) ? getArguments().getInt(key) : 0;
    }

    /**
     * Foreground fetch: the loading dialog is tied to the request and is hidden by refreshView
     * once the response has been handled; without a connection the network layer with the
     * try-again button is shown.
     */
    public void getVideoList() {
        Log.e("TAran", "getVideoList");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", getBundleIntValue("exam_level_id") + "");
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", getBundleIntValue("topic_id") + "");
            body.add("feature_type", "1");
            CallAddr addr = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list"
                    , body, CommonUtilities.SERVICE_TYPE.VIDEO_LIST_SERVICE, this);
            CommonUtilities.showLoading(getActivity(), "Please wait...", addr, false);
            addr.execute();
        } else
            refreshView(VIEW_NO_NETWORK);
    }

    /**
     * Same request as getVideoList but without the dialog and kept in service so onPause can
     * cancel it; without a connection it does nothing and the current list stays on screen.
     */
    private void getVideoListBackground() {
        Log.e("TAran", "getVideoListBackground");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", getBundleIntValue("exam_level_id") + "");
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", getBundleIntValue("topic_id") + "");
            body.add("feature_type", "1");
            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list"
                    , body, CommonUtilities.SERVICE_TYPE.VIDEO_LIST_SERVICE, this);
            service.execute();
        }
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        Log.e("TAran", "getWebResponse");
        // An empty response is treated as a server error.
        if (!response.isEmpty()) {
            JSONObject json;
            try {
                json = new JSONObject(response);
                if (json.getInt("success") == 1) {
                    // Only responses with success equal to 1 are cached, under the same five
                    // values used for reading, and the list is then re-read from the cache so
                    // display goes through one parser.
                    dbhelper.insert_data_VIDEO_LIST_SERVICE(SharedPrefManager.getPrefVal(getActivity(), "user_id")
                            , getBundleStringValue("category_id"), "" + getBundleIntValue("exam_level_id")
                            , getBundleStringValue("sub_cat_id"), "" + getBundleIntValue("topic_id"), response);
                    get_Offline_VIDEO_LIST_SERVICE_DATA();
                } else
                    refreshView(VIEW_NO_RECORD);
            } catch (Exception e) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else
            refreshView(VIEW_SERVER_ERROR);
    }

    /**
     * Every known code ends by hiding the loading dialog; an unknown code changes no visibility
     * and only hides the dialog.
     */
    private void refreshView(int case_) {
        if (!isAdded() || isRemoving() || requireActivity().isFinishing())
            return;
        switch (case_) {
            case VIEW_RECORD:
                recyclerView.setVisibility(View.VISIBLE);
                tvError.setVisibility(View.GONE);
                vNetworkLayer.setVisibility(View.GONE);
                break;
            case VIEW_NO_RECORD:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                vNetworkLayer.setVisibility(View.GONE);
                tvError.setText("No record found.");
                break;
            case VIEW_NO_NETWORK:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.GONE);
                vNetworkLayer.setVisibility(View.VISIBLE);
                break;
            case VIEW_SERVER_ERROR:
                recyclerView.setVisibility(View.GONE);
                tvError.setVisibility(View.VISIBLE);
                vNetworkLayer.setVisibility(View.GONE);
                tvError.setText("Something went wrong.");
                break;
        }
        CommonUtilities.hideLoading();
    }

    @Override
    public void onClick(View v) {
        // Only the try-again button uses this listener; it retries the foreground fetch and shows
        // a toast when still offline.
        switch (v.getId()) {
            case R.id.try_again:
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
                    getVideoList();
                else
                    CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
                break;
        }
    }

    @Override
    public void onVideoAction(View view, final int position) {
        // The fragment may already be detached when the tap arrives.
        if (getActivity() == null)
            return;
        // Ignores positions outside the current list, e.g. a tap at position 5 when the list holds
        // 5 items.
        if (videoList.size() > 0 && videoList.size() > position) {
            if (videoList.get(position).getLocked() == 1) {
                // The purchase sheet's button dismisses the shared sheetDialog and opens
                // PacksActivityNew with the category id and name.
                CommonUtilities.buyPackNew(getActivity(), getBundleStringValue("category_id"), getBundleStringValue("category_name"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.sheetDialog.dismiss();

                        Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                        intent.putExtra("category_id", getBundleStringValue("category_id"));
                        intent.putExtra("category_name", getBundleStringValue("category_name"));
                        if (getActivity() != null)
                            getActivity().startActivity(intent);
                    }
                });
            } else {
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    String videoLink = videoList.get(position).getVideo_link();
                    // An empty link or one ending in ".swf", e.g. "lesson.swf", shows the
                    // unsupported-file message instead of opening a player.
                    if (!TextUtils.isEmpty(videoLink) && !videoLink.endsWith(".swf")) {
                        // An author name equal to "YouTube" in any letter case opens the iframe
                        // player; every other link goes to VideoPlayer unchanged.
                        if (videoList.get(position).getAuthor_name().equalsIgnoreCase("YouTube")) {
                            Intent intent = new Intent(getActivity(), YoutubeIframePlayer.class).putExtra("video_link", videoLink);
                            startActivity(intent);
                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "NCVF", "Video lInk: " + videoLink);

                            Intent intent = new Intent(getActivity(), VideoPlayer.class).putExtra("video_link", videoLink);
                            startActivity(intent);
                        }
                    } else {
                        CommonUtilities.showSnack(view, getActivity().getString(R.string.error_file_not_supported));
                    }
                } else {
                    CommonUtilities.showSnack(view, "Please check your internet connection.");
                }
            }
        }
    }
}
