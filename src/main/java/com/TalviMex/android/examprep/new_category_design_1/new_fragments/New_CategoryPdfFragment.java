/*
 * Lists a topic's PDF notes in a two-column grid. It shows a cached JSON response from the local
 * database first and refreshes it from the server. On view creation, a cached row is parsed and
 * shown, and a silent background request follows; if no row is cached, a request with a loading
 * dialog is sent instead. Every successful response is written to the database and then re-parsed
 * through the same offline method, so the grid is always drawn from the cache. Request keys come
 * from the fragment arguments and the stored user id. Tapping an item either offers a pack
 * purchase, opens a downloaded copy or starts a download.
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
import com.TalviMex.android.examprep.backgroundservices.DownloadFileService;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.new_category_design_1.adapter.New_CategoryPdfAdapter;
import com.TalviMex.android.examprep.new_category_design_1.bean.New_CategoryPdfHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class New_CategoryPdfFragment extends Fragment implements OnWebServiceResult, View.OnClickListener,
        New_CategoryPdfAdapter.OnPdfItemClickListener {
    private DBHelper dbhelper;
    private Dialog customProcessing;

    private RecyclerView recyclerView;
    private New_CategoryPdfAdapter categoryPdfAdapter;

    /**
     * View states passed to refreshView, which shows the grid, the error text or the network layer
     * to match.
     */
    private final int VIEW_RECORD = 1;
    private final int VIEW_NO_RECORD = 2;
    private final int VIEW_NO_NETWORK = 3;
    private final int VIEW_SERVER_ERROR = 4;

    /**
     * The most recent request, kept so that onPause can cancel it.
     */
    private CallAddr service;
    private FormBody.Builder body;
    /**
     * Rows from the last cache parse; onPdfAction indexes it by adapter position, so it must be
     * the same list that was handed to the adapter.
     */
    private ArrayList<New_CategoryPdfHandler> pdfList;

    private TextView tvError;
    private RelativeLayout vNetworkLayer;

    /**
     * Set true when the view is created, and cleared either by the first background refresh from
     * cached data or by the next onResume. While it is true, onResume sends no request; once it is
     * false, every later onResume sends a background refresh.
     */
    private boolean onViewCreated = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        TextView tryAginButton = view.findViewById(R.id.try_again);
        tryAginButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setHasFixedSize(true);
        categoryPdfAdapter = new New_CategoryPdfAdapter();
        recyclerView.setAdapter(categoryPdfAdapter);

        get_Offline_PDF_LIST_SERVICE_DATA();
    }

    /**
     * Looks up the cached response by user id, category, exam level, sub category and topic. The
     * int arguments become strings, so a missing topic_id is looked up as "0".
     */
    private void get_Offline_PDF_LIST_SERVICE_DATA() {
        Log.e("TAran", "get_Offline_PDF_LIST_SERVICE_DATA");
        Cursor cursor = dbhelper.get_data_PDF_LIST_SERVICE(
                SharedPrefManager.getPrefVal(getActivity(), "user_id"),
                getBundleStringValue("category_id"),
                "" + getBundleIntValue("exam_level_id"),
                getBundleStringValue("sub_cat_id"),
                "" + getBundleIntValue("topic_id"));

        // An empty cursor means nothing is cached yet, so a foreground request is made. Its
        // response writes the cache and calls this method again.
        if (cursor.getCount() != 0) {
            try {
                // The stored text is the whole server response, so success and notes_list are
                // checked exactly as for a live reply.
                JSONObject jsonObject = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
                int success = jsonObject.getInt("success");
                if (success == 1) {
                    JSONArray notesList = jsonObject.getJSONArray("notes_list");
                    pdfList = new ArrayList<>();
                    // A missing key or a wrong type in any entry throws into the catch, which
                    // shows the server-error state instead of a partial list.
                    for (int i = 0; i < notesList.length(); i++) {
                        jsonObject = notesList.getJSONObject(i);
                        New_CategoryPdfHandler handler = new New_CategoryPdfHandler();
                        handler.setTest_id(jsonObject.getString("test_id"));

                        handler.setTest_name(jsonObject.getString("test_name"));
                        handler.setDate(jsonObject.getString("date"));
                        handler.setNotes_link(jsonObject.getString("notes_link"));
                        handler.setAuthor_id(jsonObject.getString("author_id"));
                        handler.setAuthor_name(jsonObject.getString("author_name"));
                        handler.setLocked(jsonObject.getInt("locked"));

                        pdfList.add(handler);
                    }
                    if (pdfList.size() > 0) {
                        // Skips all UI work when the fragment is detached or its activity is
                        // finishing, since this can run from a network callback.
                        if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
                            categoryPdfAdapter.add(pdfList);
                            categoryPdfAdapter.notifyDataSetChanged();
                            categoryPdfAdapter.setClickListener(this);
                            refreshView(VIEW_RECORD);
                            // Only the first successful cache read after view creation sends a
                            // background refresh. That refresh's response comes back here with the
                            // flag already false, so it does not repeat.
                            if (onViewCreated) {
                                getPdfListBackground();
                                onViewCreated = false;
                            }
                        }
                    } else {
                        refreshView(VIEW_NO_RECORD);
                    }
                } else {
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            getPdfList();
        }
        cursor.close();
    }


    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after view creation nothing is sent, because the offline read has
        // already loaded or requested the data.
        if (!onViewCreated) {
            getPdfListBackground();
        } else {
            onViewCreated = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the last request started, if any, whenever the fragment pauses.
        if (service != null) {
            service.cancel(true);
        }
    }

    /**
     * Sends the same request as getPdfList but shows no loading dialog. When offline it does
     * nothing, so the cached list stays on screen.
     */
    private void getPdfListBackground() {
        Log.e("TAran", "getPdfListBackground");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", "" + getBundleIntValue("exam_level_id"));
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", "" + getBundleIntValue("topic_id"));
            body.add("feature_type", "2");

            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", body, CommonUtilities.SERVICE_TYPE.PDF_LIST_SERVICE, this);
            service.execute();
        }
    }

    /**
     * Returns an empty string when the arguments or the key are absent. A key that is present but
     * holds null still returns null.
     */
    private String getBundleStringValue(String key) {
        String data = "";
        if (getArguments() != null && getArguments().containsKey(key)) {
            data = getArguments().getString(key);
        }
        return data;
    }

    /**
     * Returns 0 for a missing key; Bundle.getInt also returns 0 when the stored value is not an
     * int.
     */
    private int getBundleIntValue(String key) {
        int data = 0;
        if (getArguments() != null && getArguments().containsKey(key)) {
            data = getArguments().getInt(key);
        }
        return data;
    }

    /**
     * Foreground load, used when nothing is cached and by the retry button. It shows a loading
     * dialog tied to the request, which refreshView hides later, and it shows the network layer
     * when offline.
     */
    public void getPdfList() {
        Log.e("TAran", "getPdfList");
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("category_id", getBundleStringValue("category_id"));
            body.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            body.add("exam_level_id", "" + getBundleIntValue("exam_level_id"));
            body.add("sub_cat_id", getBundleStringValue("sub_cat_id"));
            body.add("topic_id", "" + getBundleIntValue("topic_id"));
            body.add("feature_type", "2");

            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/api/api_init.php?api=category_&action=test_list", body, CommonUtilities.SERVICE_TYPE.PDF_LIST_SERVICE, this);
            CommonUtilities.showLoading(getActivity(), "Please wait...", service, false);
            service.execute();
        } else {
            refreshView(VIEW_NO_NETWORK);
        }
    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE service_type) {
        Log.e("TAran", "getWebResponse");
        if (!data.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int success = jsonObject.getInt("success");
                // Only a success of 1 is cached. The row is saved under the same five keys the
                // offline read uses and then read back, so every display goes through one parser.
                if (success == 1) {
                    dbhelper.insert_data_PDF_LIST_SERVICE(
                            SharedPrefManager.getPrefVal(getActivity(), "user_id"),
                            getBundleStringValue("category_id"),
                            "" + getBundleIntValue("exam_level_id"),
                            getBundleStringValue("sub_cat_id"),
                            "" + getBundleIntValue("topic_id"), data);
                    get_Offline_PDF_LIST_SERVICE_DATA();
                } else {
                    // Any other success value shows "No record found", even if a cached list was
                    // on screen, but leaves the stored copy as it was.
                    refreshView(VIEW_NO_RECORD);
                }
            } catch (Exception e) {
                refreshView(VIEW_SERVER_ERROR);
            }
        } else {
            refreshView(VIEW_SERVER_ERROR);
        }
    }

    /**
     * Acts only while the fragment is attached and its activity is running. Each of the four
     * states leaves exactly one of grid, error text and network layer visible, and every call
     * hides the loading dialog.
     */
    private void refreshView(int type) {
        if (isAdded() && !isRemoving() && !requireActivity().isFinishing()) {
            switch (type) {
                case VIEW_RECORD:
                    recyclerView.setVisibility(View.VISIBLE);
                    tvError.setVisibility(View.GONE);
                    vNetworkLayer.setVisibility(View.GONE);
                    break;
                case VIEW_NO_NETWORK: {
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.GONE);
                    vNetworkLayer.setVisibility(View.VISIBLE);
                    break;
                }
                case VIEW_SERVER_ERROR: {
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    vNetworkLayer.setVisibility(View.GONE);
                    tvError.setText("Something went wrong.");
                    break;
                }
                case VIEW_NO_RECORD:
                    recyclerView.setVisibility(View.GONE);
                    tvError.setVisibility(View.VISIBLE);
                    vNetworkLayer.setVisibility(View.GONE);
                    tvError.setText("No record found.");
                    break;
            }

            CommonUtilities.hideLoading();
        }
    }

    @Override
    public void onClick(View view) {
        // Retry sends the foreground request only when online; otherwise it shows a toast and
        // leaves the network layer in place.
        if (view.getId() == R.id.try_again) {
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                getPdfList();
            } else {
                CommonUtilities.showToast(getActivity(), "Please check your internet connection.");
            }
        }
    }


    @Override
    public void onPdfAction(View view, int position) {
        if(getActivity()==null) {
            return;
        }
        // The size checks ignore a tap whose position lies beyond the current list.
        if (pdfList.size() > 0) {
            if (pdfList.size() > position) {
                // A locked value of 1 opens the buy-pack sheet; its button dismisses the sheet and
                // opens PacksActivityNew with the category id and name.
                if (pdfList.get(position).getLocked() == 1) {
                    CommonUtilities.buyPackNew(getActivity(), getBundleStringValue("category_id"), getBundleStringValue("category_name"), v -> {
                        CommonUtilities.sheetDialog.dismiss();
                        Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                        intent.putExtra("category_id", getBundleStringValue("category_id"));
                        intent.putExtra("category_name", getBundleStringValue("category_name"));
                        if (getActivity() != null) {
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        String url = pdfList.get(position).getNotes_link();
                        if (!TextUtils.isEmpty(url)) {
                            String storageDir = CommonUtilities.externalPath(getActivity());
                            // The local file name is the text after the last slash of notes_link;
                            // for example, a link ending in /notes/ch1.pdf gives ch1.pdf, looked
                            // for in the external path under a folder named by the user id.
                            String strippedFileName = url.substring(url.lastIndexOf("/") + 1);
                            File all_file = new File(storageDir + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + strippedFileName);
                            // An existing local copy is opened directly instead of being
                            // downloaded again; the path is built the same way as all_file.
                            if (all_file.exists()) {
                                CommonUtilities.openFile(getActivity(), storageDir + SharedPrefManager.getPrefVal(getActivity(), "user_id") + "/" + strippedFileName);
                            } else if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                DownloadFileService downloadFile = new DownloadFileService(getActivity());
                                // The download service receives the full link and the bare file
                                // name.
                                downloadFile.execute(url, strippedFileName);
                            } else {
                                CommonUtilities.showSnack(view, "Please check your internet connection.");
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

}
