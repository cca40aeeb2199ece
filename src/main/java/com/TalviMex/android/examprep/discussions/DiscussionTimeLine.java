/*
 * Shows a forum's question posts in a list. getPostDetail posts a form naming a fixed forum and
 * the next page number through CallAddr, with a loading indicator up. The reply arrives in
 * getWebResponse, which hides the indicator, parses the posts array into DiscussionTimeLineBean
 * objects appended to model, and binds a new DiscussionTimeLineAdapter over the whole list. The
 * page counter and model persist across calls, so each call fetches the following page and grows
 * the list.
 */
package com.TalviMex.android.examprep.discussions;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussionTimeLine extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener {
    RecyclerView mRecyclerView;
    private CallAddr Task ;
    DiscussionTimeLineAdapter adapter;
    TextView post_ques;
    int totalPage=1;
    int currentPage=0;
    List<DiscussionTimeLineBean> model=new ArrayList<>();

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.discussion_timeline);
        mRecyclerView = (RecyclerView) findViewById (R.id.recycler);
    }


    /**
     * curr is not read; the page sent comes from currentPage alone.
     */
    public void getPostDetail (int curr) {
        // When offline, the method returns without showing the loader or advancing the page
        // counter.
        if (NetworkStatus.getInstance (this).isConnectedToInternet ()) {

            FormBody.Builder body = new FormBody.Builder ();
            // Pre-increment means the first call sends page 1, the second sends page 2, and so on.
            // The counter advances even if the request later fails. The built FormBody is
            // discarded, and CallAddr receives the builder.
            body.add ("forum_id", "1054")
                    .add ("current_page", "" + (++currentPage))
                    .add ("action", "question_listing")
                    .build ();
            CommonUtilities.showLoading (DiscussionTimeLine.this, null, false);
            // getWebResponse switches on the service type passed here.
            Task = new CallAddr (DiscussionTimeLine.this, CommonUtilities.getDomainTwoUrl (this) +"/app/exam_prep_app_upgraded/discussions-new.php", body, CommonUtilities.SERVICE_TYPE.DISCUSSION_POSTPAGE, this);
            mRecyclerView.setVisibility( View.VISIBLE );
            Task.execute ();
        }
    }

@Override
    public void getWebResponse (String result, CommonUtilities.SERVICE_TYPE service) {
       // The loading shown by getPostDetail is hidden first. Only DISCUSSION_POSTPAGE responses are
       // handled. Other service types fall through with no effect.
       CommonUtilities.hideLoading ();
       switch (service) {
            case DISCUSSION_POSTPAGE:
                try {
                    JSONObject jsonObject = new JSONObject (result);
                    // A success of 0 adds nothing and leaves the current adapter in place. A
                    // response without success throws and lands in the catch below.
                    if(jsonObject.getInt ("success")!=0)
                    {
                        JSONArray jsonArray=jsonObject.getJSONArray ("posts");
                        // If any post lacks a key read below, the getter throws and the loop
                        // stops. Posts already appended stay in model, but no adapter is set for
                        // this response.
                        for(int i=0;i<jsonArray.length ();i++)
                        {
                            JSONObject obj =jsonArray.getJSONObject (i);
                            DiscussionTimeLineBean post = new DiscussionTimeLineBean ();
                            post.setImage (obj.getString ("image"));
                            post.setDoc (obj.getString ("doc"));
                            post.setVideo (obj.getString ("video"));
                            post.setDate (obj.getString ("date"));
                            post.setLikes (obj.getInt ("likes"));
                            post.setOptions (obj.getJSONObject ("options"));
                            post.setQuestion (obj.getString ("question"));
                            post.setReplies (obj.getJSONArray ("replies"));
                            JSONObject userObj=obj.getJSONObject ("user_info");
                            post.setName (userObj.getString ("name"));
                            post.setId (obj.getString ("id"));
                            model.add (post);
                        }

                        // A fresh adapter over the accumulated model rebinds every post, earlier
                        // pages included.
                        adapter = new DiscussionTimeLineAdapter (DiscussionTimeLine.this, model);
                        mRecyclerView.setAdapter (adapter);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(DiscussionTimeLine.this));
                    }

                } catch (Exception e) {
                    e.printStackTrace ();
                }
                break;
        }

    }

    @Override
    public void onClick (View v) {

    }
}
