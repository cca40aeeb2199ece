/*
 * Fetches a list of notes for one category, exam level and subcategory from a web service and
 * shows them in a two-column grid. It swaps in panels for no network, an empty result or an error.
 * executeQuery starts each load, and the reply comes back through getWebResponse, which hands it
 * to setResult to parse into models and build the adapter. When the adapter reports a click, a
 * locked item offers a pack purchase. An unlocked one opens an already saved file under the user's
 * folder or starts a download. A broadcast receiver, registered between onResume and onPause,
 * shows the no-network panel only while nothing has been loaded.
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
import com.TalviMex.android.examprep.adapters.NotesAdapter;
import com.TalviMex.android.examprep.backgroundservices.DownloadFileService;
import com.TalviMex.android.examprep.classes.PacksActivityNew;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.NotesModel;
import com.TalviMex.android.examprep.model.ProductListHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotesFragment extends Fragment implements View.OnClickListener, OnWebServiceResult,NotesAdapter.ClickListener {

    View view;
    ImageView no_network,image;
    TextView message,no_item_text,title,try_again;
    private View noNetwork;
    private RelativeLayout parent;
    String category_id,exam_level_id,subcat;
    private CallAddr service;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    NotesAdapter adapter;
    private AlertDialog dialog_testcases;
    ProductListHandler bean;
    /**
     * Shared state: setResult clears and refills it, and the receiver and ItemClicked read it to
     * decide whether anything is loaded and which item was clicked.
     */
    List<NotesModel> models = new ArrayList<>();

    /**
     * Acts only while models is empty, so losing the connection after a successful load leaves the
     * grid in place. It also hides any loading indicator that executeQuery left showing.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action checked here is the same string registered as the IntentFilter action in
            // onResume.
            if (intent.getAction().equalsIgnoreCase("Please check your internet connection.")) {
                CommonUtilities._Log(CommonUtilities.logs.e,"here ","here ");
                if(models.size()<=0){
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tests_fragment_common,container,false);
        CommonUtilities._Log(CommonUtilities.logs.e,"here ","notes ");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        parent = (RelativeLayout)view.findViewById(R.id.parent);
        no_item_text = (TextView)view.findViewById(R.id.no_item_text);
        no_network = (ImageView) view.findViewById(R.id.no_network);
        noNetwork = view.findViewById(R.id.network_layer);
        // image, try_again, title and message are looked up inside the network_layer panel, not in
        // the root view.
        image = (ImageView)noNetwork.findViewById(R.id.image);
        try_again = (TextView)noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(getActivity(),try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = (TextView)noNetwork.findViewById(R.id.title);
        message = (TextView)noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);


        // Two columns; the manager is attached to recyclerView only in setResult, once at least
        // one item has been parsed.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        CommonUtilities._Log(CommonUtilities.logs.e,"here ","notes 2");

        // If the arguments are absent or the cast fails, the exception is only logged, and any
        // field not yet assigned stays null.
        try{
            Bundle b = getArguments();
            category_id = b.getString("category_id");
            exam_level_id = b.getString("exam_level_id");
            subcat= b.getString("sub_cat_id");
            bean = (ProductListHandler)b.getSerializable("data");
        }catch(Exception e){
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
            if(adapter!=null){
                models.clear();
            }
            executeQuery();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registering on resume and unregistering on pause limits the receiver to a resumed
        // fragment.
        getActivity().registerReceiver(receiver, new IntentFilter("Please check your internet connection."));
        TCY.getmInstance().trackScreenView("Exam Level Subcats Fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; here any exception is only printed.
        try {
            getActivity().unregisterReceiver(receiver);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns at once when detached. When online it posts the user id, the three ids and the
     * product id from bean, with the fixed values ischallenge "false" and feature_type "2". It
     * then shows the list and a loading indicator and runs the call, whose reply reaches
     * getWebResponse tagged TEST_LIST_NOTES. When offline it shows the no-network panel instead.
     */
    public void executeQuery(){
        if(getActivity()==null) return;
        NetworkStatus connection = NetworkStatus.getInstance(getActivity());
        if (connection.isConnectedToInternet()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(getActivity(),"user_id"));
            formBuilder.add("category_id", category_id);
            formBuilder.add("exam_level_id", exam_level_id);
            formBuilder.add("sub_cat_id", subcat);
            formBuilder.add("ischallenge", "false");
            formBuilder.add("prod_id", bean.getProductId());
            formBuilder.add("feature_type", "2");
            service = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/test_list", formBuilder, CommonUtilities.SERVICE_TYPE.TEST_LIST_NOTES, this);
            no_network.setVisibility(View.GONE);
            CommonUtilities._Log(CommonUtilities.logs.e,"here ","getTest ");
            recyclerView.setVisibility(View.VISIBLE);
            noNetwork.setVisibility(View.GONE);
            // This indicator is hidden again in getWebResponse, in the receiver or in onDestroy.
            CommonUtilities.showLoading(getContext(), null, false);
            service.execute();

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
        // Only the Try Again button is handled. The connection is checked again, so a tap while
        // still offline shows a snackbar rather than redrawing the panel.
        if(v.getId()==try_again.getId()){
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                executeQuery();
            }
            else{
                CommonUtilities.showSnack(parent, "Please check your internet connection.");
            }
        }
    }

    @Override
    public void getWebResponse(String getResponce, CommonUtilities.SERVICE_TYPE services_type) {
        CommonUtilities._Log(CommonUtilities.logs.e,"here ","getTest "+getResponce);
        // A reply that arrives after the fragment is detached is dropped before any view is
        // touched.
        if(getActivity()==null) return;
        CommonUtilities.hideLoading();
        switch (services_type){
            case TEST_LIST_NOTES:
                // An empty body is treated as a failure, not as an empty list.
                if(getResponce.isEmpty()){
                    showSomethingWrong();
                }else{
                    setResult(getResponce, services_type);
                }
                break;
        }
    }

    private void setResult(String getResponce, CommonUtilities.SERVICE_TYPE services_type) {
        CommonUtilities._Log(CommonUtilities.logs.e,"Exception at NotesFragment ","setResult");
        try {
            // Cleared before parsing, so a failed or empty reply never leaves the previous items
            // in models.
            models.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            CommonUtilities._Log(CommonUtilities.logs.e,"try ","setResult");
            JSONObject jObj = new JSONObject(getResponce);
            int success = jObj.getInt("success");
            // A success of 0 shows the server's message in place of the list. Any other value
            // means "test_list" is read.
            if (success == 0){
                recyclerView.setVisibility(View.GONE);
                no_item_text.setVisibility(View.VISIBLE);
                no_item_text.setText(jObj.getString("message"));
                no_network.setVisibility(View.GONE);
            }
            else{
                no_item_text.setVisibility(View.GONE);
                JSONArray jsonArray = jObj.getJSONArray("test_list");
                // Each element needs "id", "name" and an integer "unlocked". A missing key throws
                // a JSONException, which the catch below turns into the error panel, while items
                // added before it stay in models.
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject j = jsonArray.getJSONObject(i);
                    NotesModel model = new NotesModel();
                    model.setId(j.getString("id"));
                    model.setName(j.getString("name"));
                    model.setUnlocked(j.getInt("unlocked"));
                    if(j.has("link")){
                        if(j.getString("link").contains("https")){
                           model.setLink(j.getString("link"));
                        }else{
                            model.setLink(j.getString("link").replaceFirst("^http:","https:"));
                        }
                    }
                    models.add(model);
                }

                // A new adapter is built on every non-empty reply. With zero items no adapter is
                // built and no empty message is shown.
                if(models.size()>0){
                    adapter = new NotesAdapter(getActivity(),models);
                    adapter.SetClickListener(this);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }
            }

        } catch (Exception e) {
            // Covers both malformed JSON and missing keys; the empty-list text is hidden so it
            // does not show alongside the error panel.
            CommonUtilities._Log(CommonUtilities.logs.e,"Exception at NotesFragment","" + e);
            no_item_text.setVisibility(View.GONE);
            showSomethingWrong();
        }
    }

    /** The "Something went wrong" panel with its Retry button, in place of the list. */
    private void showSomethingWrong() {
        // The icon is hidden before the shared helper swaps the error panel in for recyclerView.
        no_network.setVisibility(View.GONE);
        CommonUtilities.showSomethingWrong(noNetwork, recyclerView);
    }

    @Override
    public void ItemClicked(View view, final int position) {
        // Positions at or beyond the current size of models are ignored.
        if(getActivity()==null) return;
        if(models.size()>0){
            if (models.size() > position) {
                // An "unlocked" value of 0 marks a locked item. The purchase sheet's button
                // dismisses CommonUtilities.sheetDialog and opens PacksActivityNew with the main
                // category id and name from preferences.
                if (models.get(position).getUnlocked()==0) {
                    CommonUtilities.buyPackNew(getActivity(), SharedPrefManager.getPrefVal(getActivity(),"main_cat_id"), SharedPrefManager.getPrefVal(getActivity(),"main_cat_name"),  new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.sheetDialog.dismiss();
                            Intent intent = new Intent(getActivity(), PacksActivityNew.class);
                            intent.putExtra("category_id",SharedPrefManager.getPrefVal(getActivity(),"main_cat_id"));
                            intent.putExtra("category_name",SharedPrefManager.getPrefVal(getActivity(),"main_cat_name"));
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    NetworkStatus connection = NetworkStatus.getInstance(getActivity());
                    // Even a file that is already saved is reached only after this connection
                    // check passes.
                    if (connection.isConnectedToInternet()) {
                            String root = CommonUtilities.externalPath(getActivity());
                            String link = models.get(position).getLink();
                            CommonUtilities._Log(CommonUtilities.logs.e,"link","link = "+link+" filename= "+link.substring(link.lastIndexOf("/") + 1));
                            // The file name is the text after the last '/'. For example,
                            // ".../notes/ch1.pdf" gives "ch1.pdf", which is looked for at root +
                            // user_id + "/ch1.pdf".
                            String filename = link.substring(link.lastIndexOf("/") + 1);
                            CommonUtilities._Log(CommonUtilities.logs.e,"filename "," "+filename);
                            File file =  new File( root + SharedPrefManager.getPrefVal(getActivity(),"user_id")+"/" + filename);
                            CommonUtilities._Log(CommonUtilities.logs.e,"file= ","exists= "+file.exists()+" path= "+root + SharedPrefManager.getPrefVal(getActivity(),"user_id")+"/" + filename);
                            if (file.exists()){
                                CommonUtilities._Log(CommonUtilities.logs.e,"f.exists"," if "+root + filename);
                                CommonUtilities.openFile(getActivity(), root + SharedPrefManager.getPrefVal(getActivity(),"user_id")+"/" + filename);
                            }else {
                                CommonUtilities._Log(CommonUtilities.logs.e,"else "," else");
                                // The connection is checked a second time just before the download
                                // starts.
                                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                    // Passes the full link and the derived file name to
                                    // DownloadFileService.
                                    new DownloadFileService(getActivity())
                                            .execute(link, filename);
                                } else {
                                    CommonUtilities.showSnack(recyclerView, "Please check your internet connection.");

                                }
                            }
                        }
                    else  {
                        // Here view is the clicked item passed to this method, which hides the
                        // fragment's root view field of the same name.
                        CommonUtilities.showSnack(view, "Please check your internet connection.");
                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any indicator left by a pending request so it does not outlive the fragment.
        CommonUtilities.hideLoading();
    }
}
