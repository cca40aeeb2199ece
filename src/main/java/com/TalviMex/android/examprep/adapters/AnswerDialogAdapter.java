/*
 * Backs a ListView of answers in a discussion. Each row shows the responder, the answer as HTML,
 * the posting date, a reply count, like and dislike counts and a circular avatar loaded with
 * Glide. Liking or disliking posts a like_dislike request with status 1 or 0 and at once disables
 * that button, keeping the answer's response id in likedIds or dislikedIds so a recycled row stays
 * disabled. Each request's result comes back through forRow, which sets pos before delegating to
 * getWebResponse, and on success the matching count on that AnswerHandler goes up by one and the
 * list is redrawn. The answers list is static and replaced by each new adapter, so every instance
 * shares the list made last.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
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
import com.TalviMex.android.examprep.classes.AnswerListDiscussionNew;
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
import java.util.HashSet;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerDialogAdapter extends BaseAdapter implements OnWebServiceResult {

    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Scratch values overwritten on every bind and every successful response; they hold no per-row
     * state.
     */
    private int likes, dislikes;
    /**
     * Static, so it is reachable without an instance, but each constructor call replaces it with a
     * new empty list.
     */
    public static ArrayList<AnswerHandler> answers;
    /**
     * View that gets the snackbar for a successful response, an empty result, or a dislike tapped
     * with no network.
     */
    private final View v;
    /**
     * Holds the form of the latest like or dislike click, so an error report sends whichever form
     * was built last.
     */
    private FormBody.Builder params;
    /**
     * getWebResponse applies its result to this row, which each request's listener sets to the
     * row that request was sent for just before its response is handled.
     */
    private int pos;
    /**
     * Response ids voted on through this adapter; they keep the buttons disabled across rebinds
     * for the adapter's lifetime.
     */
    private final HashSet<String> likedIds = new HashSet<>(), dislikedIds = new HashSet<>();

    /**
     * Captures the row index when the request starts; a like on row 2 followed by a dislike on row
     * 5 still updates row 2 when the first response comes back.
     */
    private OnWebServiceResult forRow(final int row) {
        return new OnWebServiceResult() {
            @Override
            public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE s_type) {
                pos = row;
                AnswerDialogAdapter.this.getWebResponse(result, s_type);
            }
        };
    }

    /**
     * Stored in each inflated row's tag so getView reuses the looked-up views, and fonts are
     * applied once here rather than on each bind.
     */
    public class ViewHolder {
        CustomTextviews like_icon, dislike_icon;
        TextView uname, postedOn, replies, like, dislikes;
        HtmlTextView postDesc;
        ImageView dpic;

        public ViewHolder(View view) {
            dislike_icon = view.findViewById(R.id.dislike_icon);
            like_icon = view.findViewById(R.id.like_icon);
            uname = view.findViewById(R.id.uname);
            CommonUtilities.setTypeface(mContext, like_icon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.EXAMPREP, 0);
            CommonUtilities.setTypeface(mContext, dislike_icon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.EXAMPREP, 0);
            CommonUtilities.setTypeface(mContext, uname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            postedOn = view.findViewById(R.id.postedon);
            CommonUtilities.setTypeface(mContext, postedOn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            postDesc = view.findViewById(R.id.post_desc);
            replies = view.findViewById(R.id.replies);
            CommonUtilities.setTypeface(mContext, replies, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            like = view.findViewById(R.id.likes);
            CommonUtilities.setTypeface(mContext, like, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            dislikes = view.findViewById(R.id.dislikes);
            CommonUtilities.setTypeface(mContext, dislikes, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            dpic = view.findViewById(R.id.dp);
        }
    }

    public AnswerDialogAdapter(Context context, View v) {
        this.mContext = context;
        answers = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.v = v;
    }

    /**
     * Appends and redraws at once, so adding many answers redraws once per item.
     */
    public void addItem(AnswerHandler answer) {
        answers.add(answer);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int i) {
        return answers.get(i);
    }


    @Override
    public long getItemId(int i) {
        // Ids are list positions, so an id follows the position and not the answer.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder holder;
        final ViewHolder finalHolder;

        // A null convertView is inflated and tagged; otherwise the tagged holder is reused and
        // every field below is overwritten for this position.
        if (view == null) {
            view = inflater.inflate(R.layout.answers_list, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        finalHolder = holder;
        holder.uname.setText(answers.get(position).getResponderName());
        holder.postDesc.setHtmlFromString(answers.get(position).getAnswer(), new HtmlTextView.RemoteImageGetter());

        holder.postedOn.setText(CommonUtilities.dateFormatter(answers.get(position).getAnswerDate()));

        holder.replies.setText("Reply (" + answers.get(position).getReplyCount() + ")");
        holder.replies.setVisibility(View.VISIBLE);

        // Counts are stored as strings and must parse as integers, or parseInt throws while the
        // row is drawn.
        likes = Integer.parseInt(answers.get(position).getAnsLikes());
        holder.like.setText("(" + likes + ")");

        dislikes = Integer.parseInt(answers.get(position).getAnsDislikes());
        holder.dislikes.setText("(" + dislikes + ")");
        // A button stays disabled for any answer already voted on through this adapter, whatever
        // row the recycled view showed before.
        holder.like.setEnabled(!likedIds.contains(answers.get(position).getResponseId()));
        holder.dislikes.setEnabled(!dislikedIds.contains(answers.get(position).getResponseId()));


        // The image URL is the talvimex_address string with the responder's image path appended.
        Glide.with(mContext).load(mContext.getString(R.string.talvimex_address) + answers.get(position).getResponderImage())
                .asBitmap().centerCrop()
                .into(new BitmapImageViewTarget(holder.dpic) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        // Returns without setting an image when no context is held.
                        if (mContext == null) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        // The bitmap is drawn as a circle and set on the holder captured at bind
                        // time.
                        circularBitmapDrawable.setCircular(true);
                        finalHolder.dpic.setImageDrawable(circularBitmapDrawable);
                    }
                });


        holder.replies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                Intent intent = new Intent(mContext, CommentListDiscussion.class);
                // The comment screen receives the answer's response id and its replies as intent
                // extras.
                intent.putExtra("reply_id", answers.get(position).getResponseId());
                intent.putExtra("comment", answers.get(position).getReplies());
                mContext.startActivity(intent);
            }
        });

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is set here as well, and forRow sets it again to the same row when the
                // response arrives.
                pos = position;
                CommonUtilities._Log(CommonUtilities.logs.e, "AnswerDialogAdapter ", "like position " + position);
                params = new FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", SharedPrefManager.getPrefVal(mContext, "user_id"));
                params.add("ansid", answers.get(position).getResponseId());
                params.add("status", "1");
                if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                    new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.LIKE, forRow(position)).execute();
                    // The button is disabled and the id recorded as soon as the request starts,
                    // before any response, so it stays disabled whatever the server answers.
                    finalHolder.like.setEnabled(false);
                    likedIds.add(answers.get(position).getResponseId());
                } else {
                    // With no connection nothing is sent and the button stays enabled; the like
                    // path reports this on the discussion screen's root view.
                    CommonUtilities.noNetwork(AnswerListDiscussionNew.root);
                }
            }
        });

        holder.dislikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pos = position;
                CommonUtilities._Log(CommonUtilities.logs.e, "AnswerDialogAdapter ", "dislikes position " + position);
                params = new FormBody.Builder();
                params.add("action", "like_dislike");
                params.add("userid", SharedPrefManager.getPrefVal(mContext, "user_id"));
                params.add("ansid", answers.get(position).getResponseId());
                params.add("status", "0");
                if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                    new CallAddr(mContext, CommonUtilities.getDomainOneUrl(mContext) + "/app/exam_prep_app_upgraded/discussions.php", params, CommonUtilities.SERVICE_TYPE.DISLIKE, forRow(position)).execute();
                    finalHolder.dislikes.setEnabled(false);
                    dislikedIds.add(answers.get(position).getResponseId());
                } else {
                    // Here v is the clicked view, which shadows the adapter's field v.
                    CommonUtilities.noNetwork(v);
                }
            }
        });

        holder.dislike_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons forward to the count views only when those are enabled, so taps on an
                // icon are ignored for answers already voted on.
                if (finalHolder.dislikes.isEnabled()) {
                    finalHolder.dislikes.performClick();
                }
            }
        });

        holder.like_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.like.isEnabled()) {
                    finalHolder.like.performClick();
                }
            }
        });

        return view;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE s_type) {
        // The loading indicator is hidden first so that it goes away on every outcome.
        CommonUtilities.hideLoading();
        if (!result.isEmpty()) {
            try {
                JSONObject object = new JSONObject(result);

                // A success value of 0 shows the server's message on the discussion root view and
                // leaves every count unchanged.
                if (object.getInt("success") == 0) {

                    // Html.fromHtml with a mode flag exists from API 24, and older releases use
                    // the one-argument form; both reduce the message to plain text for the
                    // snackbar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CommonUtilities.showSnack(AnswerListDiscussionNew.root, Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString());
                    } else {
                        CommonUtilities.showSnack(AnswerListDiscussionNew.root, Html.fromHtml(object.getString("message")).toString());
                    }
                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        CommonUtilities.showSnack(v, Html.fromHtml(object.getString("message"), Html.FROM_HTML_MODE_LEGACY).toString());
                    } else {
                        CommonUtilities.showSnack(v, Html.fromHtml(object.getString("message")).toString());
                    }

                    // Any type other than LIKE is counted as a dislike. The count is read back
                    // from the row, raised by one and stored as a string, so "4" becomes "5".
                    if (s_type == CommonUtilities.SERVICE_TYPE.LIKE) {
                        likes = Integer.parseInt(answers.get(pos).getAnsLikes());
                        likes += 1;
                        answers.get(pos).setAnsLikes(likes + "");
                        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "LIKE " + likes + " pos " + pos);
                    } else {

                        dislikes = Integer.parseInt(answers.get(pos).getAnsDislikes());
                        dislikes += 1;

                        answers.get(pos).setAnsDislikes(dislikes + "");
                        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "dislikes " + dislikes + " pos " + pos);

                    }
                    // The redraw shows the new count, and the button stays disabled because its id
                    // is already in the matching set.
                    notifyDataSetChanged();
                }
            } catch (JSONException e) {

                e.printStackTrace();
                // Only JSON errors are reported, together with the last built form and the raw
                // result; any other exception is only printed.
                CommonUtilities.sendErrorReport(mContext, s_type, params, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An empty result changes no count and leaves the button disabled.
            CommonUtilities.showSnack(v, "An error occurred! Please try again.");
        }

    }

}
