/*
 * Shows discussion answers in a list and lets the user like or dislike each one through a web
 * call. getView binds one AnswerHandler to a row and wires its Likes and Dislikes labels to build
 * a like_dislike form, post it with CallAddr, and register this adapter as the result listener.
 * getWebResponse then receives the reply, restores the shared CommentListDiscussion.parent view,
 * and on success adds one to the stored count at pos and redraws. The fields pos and params carry
 * state from the tap to that callback, so the callback always applies to the row and form of the
 * latest tap.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.classes.CommentListDiscussion;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.AnswerHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.sufficientlysecure.HtmlTextView;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter implements OnWebServiceResult {

    Context mContext;
    ArrayList<AnswerHandler> comments;
    LayoutInflater inflater;
    /**
     * Row of the most recent like or dislike tap; getWebResponse reads it to find which item's
     * count to increment.
     */
    int pos;
    /**
     * Scratch counts reused by getView for display and by getWebResponse for the increment; they
     * hold no per-row state between calls.
     */
    int likes;
    int dislikes;
    /**
     * Form of the latest tap, kept so a JSON failure in getWebResponse can send it along with the
     * error report.
     */
    private FormBody.Builder params;

    public CommentListAdapter(Context context) {

        mContext = context;
        comments = new ArrayList<>();
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends and refreshes at once, so adding N items triggers N redraws.
     */
    public void addItem(AnswerHandler item) {
        comments.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; because addItem only appends, an item keeps its id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;

        // Inflate and look up the child views only when there is no recycled row; a recycled row
        // carries its ViewHolder in its tag, so the lookups are not repeated.
        if (view == null) {

            view = inflater.inflate(R.layout.answers_list, viewGroup, false);
            holder = new ViewHolder();
            holder.uname = view.findViewById(R.id.uname);
            holder.postedOn = view.findViewById(R.id.postedon);
            holder.postDesc = view.findViewById(R.id.post_desc);
            holder.replies = view.findViewById(R.id.replies);
            holder.like = view.findViewById(R.id.likes);
            holder.dislikes = view.findViewById(R.id.dislikes);
            holder.dpic = view.findViewById(R.id.dp);
            holder.like_icon=view.findViewById(R.id.like_icon);
            holder.dislike_icon=view.findViewById(R.id.dislike_icon);
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }

        CommonUtilities.setTypeface(mContext,holder.uname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext,holder.postedOn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext,holder.replies, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext,holder.like, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext,holder.dislikes, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        CommonUtilities.setTypeface(mContext,holder.like_icon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.EXAMPREP,0);
        CommonUtilities.setTypeface(mContext,holder.dislike_icon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.EXAMPREP,0);

        CommonUtilities._Log(CommonUtilities.logs.e, "name", "commentor name = " + comments.get(position).getCommentorName());
        CommonUtilities._Log(CommonUtilities.logs.e, "date= ", "date=" + comments.get(position).getCommentDate());
        CommonUtilities._Log(CommonUtilities.logs.e, "commnt", " comment= " + comments.get(position).getComment());

        // Final copy so the Glide target below can reach the holder of the row bound now.
        final ViewHolder viewHolder = holder;
        holder.uname.setText(comments.get(position).getCommentorName());
        holder.postedOn.setText(comments.get(position).getCommentDate());


        // API 24 and up use the Html.fromHtml overload with a mode flag; older versions only have
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            holder.postDesc.setText(Html.fromHtml(comments.get(position).getComment(), Html.FROM_HTML_MODE_LEGACY));

        } else {

            holder.postDesc.setText(Html.fromHtml(comments.get(position).getComment()));
        }

        // The replies label is hidden for every row, whatever the data holds.
        holder.replies.setVisibility(View.GONE);

        // Counts arrive as strings and must be decimal integers: "7" shows as Likes (7), while a
        // non-numeric value makes parseInt throw here.
        likes = Integer.parseInt(comments.get(position).getCommentLikes());
        holder.like.setText("Likes (" + likes + ")");
        dislikes = Integer.parseInt(comments.get(position).getCommentDislikes());
        holder.dislikes.setText("Dislikes (" + dislikes + ")");

        // The image path is appended to the address string resource; the placeholder shows while
        // loading and also on failure.
        Glide.with(mContext)
                .load(mContext.getString(R.string.talvimex_address) + comments.get(position).getCommentorImg())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.dpic) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        // Nothing is set when the context field is null, since building the
                        // drawable needs its resources.
                        if(mContext == null){

                            return;
                        }

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        // Clip the bitmap to a circle instead of showing it square.
                        circularBitmapDrawable.setCircular(true);
                        viewHolder.dpic.setImageDrawable(circularBitmapDrawable);
                    }
                });

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Record the tapped row before the request so the callback can find it;
                // setOnClickListener replaces the listener on every bind, so a recycled row
                // reports its current position.
                pos = position;
                params = new FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", SharedPrefManager.getPrefVal(mContext, "user_id"));
                params.add("ansid", comments.get(position).getCommentId());
                // Status 1 marks a like; the dislike handler sends 0 to the same endpoint.
                params.add("status", "1");

                // Only call out when online; otherwise show the no-network notice on the shared
                // parent view and send nothing.
                if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {

                    CallAddr hitUri = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.LIKE, CommentListAdapter.this);
                    CommonUtilities.showLoading(mContext, "Loading...", hitUri, false);
                    // The parent view stays hidden while the call runs and is made visible again
                    // only in getWebResponse, so that callback must run for it to reappear.
                    CommentListDiscussion.parent.setVisibility(View.GONE);
                    CommonUtilities.showLoading(mContext,null,false);
                    // The reply comes back through getWebResponse tagged LIKE, which decides which
                    // count is bumped.
                    hitUri.execute();

                } else {

                    CommonUtilities.noNetwork(CommentListDiscussion.parent);
                }
            }
        });

        holder.dislikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pos = position;
                params = new FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", SharedPrefManager.getPrefVal(mContext, "user_id"));
                params.add("ansid", comments.get(position).getCommentId());
                params.add("status", "0");

                if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {

                    // Same flow as the like handler, tagged DISLIKE so the callback increments the
                    // dislike count instead.
                    CallAddr hitUri = new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.DISLIKE, CommentListAdapter.this);
                    CommonUtilities.showLoading(mContext, "Loading...", hitUri, false);
                    CommentListDiscussion.parent.setVisibility(View.GONE);
                    CommonUtilities.showLoading(mContext,null,false);
                    hitUri.execute();

                } else {

                    CommonUtilities.noNetwork(CommentListDiscussion.parent);
                }
            }
        });

        return view;
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE req) {

        CommonUtilities._Log(CommonUtilities.logs.e, "CommentListAdapter ", "" + output);

        // Undo the loading state and the hidden parent from the tap before reading the body, so
        // they are restored whatever the outcome.
        CommonUtilities.hideLoading();
        CommentListDiscussion.parent.setVisibility(View.VISIBLE);

        CommonUtilities._Log(CommonUtilities.logs.e, "CommentListAdapter ", output + "loading ");

        if (!output.isEmpty()) {

            try {

                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getInt("success") == 0) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        CommonUtilities.showDialog(mContext,"Information",""+ Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY),
                                1,0);

                    } else {
                        CommonUtilities.showDialog(mContext,"Information",""+ Html.fromHtml(jsonObject.getString("message")),
                                1,0);
                    }


                } else {

                    try {

                        CommonUtilities._Log(CommonUtilities.logs.e, "else ", "here ");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            CommonUtilities.showSnack(CommentListDiscussion.parent, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));

                        } else {

                            CommonUtilities.showSnack(CommentListDiscussion.parent, "" + Html.fromHtml(jsonObject.getString("message")));
                        }

                        // Any type other than LIKE is treated as a dislike.
                        if (req == CommonUtilities.SERVICE_TYPE.LIKE) {

                            CommonUtilities._Log(CommonUtilities.logs.e, "likes", "" + pos);
                            likes = Integer.parseInt(comments.get(pos).getCommentLikes());
                            likes++;
                            // Written back as a string, the same format getView parses.
                            comments.get(pos).setCommentLikes("" + likes);

                            CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "LIKE " + likes + " pos " + pos);

                        } else {

                            dislikes = Integer.parseInt(comments.get(pos).getCommentDislikes());
                            dislikes++;
                            comments.get(pos).setCommentDislikes("" + dislikes);

                            CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "dislikes " + dislikes + " pos " + pos);
                        }

                        notifyDataSetChanged();

                    } catch (Exception e) {

                        CommonUtilities._Log(CommonUtilities.logs.e, "else ", "Exception " + e);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

                // A malformed body or a missing success or message key lands here and is reported
                // with the request type, form and raw output.
                CommonUtilities.sendErrorReport(mContext,req,params,output,e);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            // An empty body counts as a failure and no count changes.
            CommonUtilities.showSnack(CommentListDiscussion.parent, "An error occurred! Please try again.");
        }

    }

    class ViewHolder {

        HtmlTextView postDesc;
        TextView uname;
        TextView postedOn;
        TextView replies;
        TextView like;
        TextView dislikes;
        ImageView dpic;
        CustomTextviews like_icon;
        CustomTextviews dislike_icon;
    }
}
