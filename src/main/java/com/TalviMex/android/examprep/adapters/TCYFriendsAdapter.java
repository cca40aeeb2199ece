/*
 * Shows suggested friends in a RecyclerView and lets the user send each one a friend request.
 * Every row has a circular photo, a name, optional city and category lines, and a button whose
 * label comes from the model. Tapping a row opens UserProfile for that person and finishes the
 * hosting activity. Tapping an "Invite" button builds a dialog whose confirm button posts a form
 * to the sendFriendRequest endpoint through CallAddr, with this adapter as the callback.
 * getWebResponse then reads the server's text and, for the matching outcomes, relabels the clicked
 * row's button. The clicked index, the dialog and its root layout live in fields shared by the
 * click handlers and the callback, so only the most recent invite click is remembered.
 */
package com.TalviMex.android.examprep.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.classes.TCYFriends;
import com.TalviMex.android.examprep.classes.UserProfile;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.TCYFriendsHandler;
import com.TalviMex.android.examprep.network.CallAddr;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.FormBody;

/**
 * Implements OnWebServiceResult so that CallAddr can deliver the sendFriendRequest response back
 * to getWebResponse.
 */
public class TCYFriendsAdapter extends RecyclerView.Adapter<TCYFriendsAdapter.TCYFriendsViewHolder> implements OnWebServiceResult {
    Context context;
    /**
     * The caller's list is held by reference, so labels changed by setbuttontext are also visible
     * in that list.
     */
    ArrayList<TCYFriendsHandler> data;
    CallAddr webCall;
    /**
     * The most recently built invite dialog, dismissed by its cross icon or when a response
     * arrives.
     */
    AlertDialog addFriend;
    /**
     * Root of the latest invite dialog. It is hidden while a request runs, shown again in
     * getWebResponse, and anchors the offline snackbar, so a dialog must have been opened before a
     * response comes in.
     */
    public LinearLayout dialog_parent;
    /**
     * Adapter position of the last tapped invite button, which getWebResponse later uses to pick
     * the row to relabel.
     */
    int btnposition;

    public TCYFriendsAdapter(Context c, ArrayList<TCYFriendsHandler> arrayList) {
        this.context = c;
        this.data = arrayList;


    }

    @Override
    public TCYFriendsAdapter.TCYFriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tcy_friends_row, parent, false);
        return new TCYFriendsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final TCYFriendsViewHolder holder, final int position) {


        final int position1 = position;

        holder.friendName.setText(data.get(position1).getName());
        holder.friendName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


        // Visibility is set in both branches because recycled holders keep the previous row's
        // state; GONE lets the row collapse when the city is an empty string.
        if (data.get(position1).getCity().equals("")) {
            holder.cityName.setVisibility(View.GONE);
        } else {
            holder.cityName.setVisibility(View.VISIBLE);
            holder.cityName.setText(data.get(position1).getCity());
        }


        if (data.get(position1).getCategories().equals("")) {
            holder.cat_name.setVisibility(View.GONE);

        } else {

            holder.cat_name.setVisibility(View.VISIBLE);
            holder.cat_name.setText(data.get(position1).getCategories());

        }
        holder.cat_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // Loads the photo center-cropped and shows the no-image icon while loading or if the load
        // fails.
        Glide.with(context)
                .load(data.get(position1).getImage())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)

                .into(new BitmapImageViewTarget(holder.friend_pic) {
                    @Override
                    protected void setResource(Bitmap resource) {

                        // Instead of setting the bitmap directly, it is wrapped in a circular
                        // drawable; the early return skips this when the adapter has no context.
                        if (context == null) return;

                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.friend_pic.setImageDrawable(circularBitmapDrawable);
                    }
                });


        // This label also decides which branch the invite click takes below.
        holder.invite.setText(data.get(position1).getButton_Text());
        // setBackground exists only from Jelly Bean onward, so older devices apply the same
        // drawable with setBackgroundResource.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            holder.invite.setBackground(ContextCompat.getDrawable(context, R.drawable.blue_btn_states));
        } else {
            holder.invite.setBackgroundResource(R.drawable.blue_btn_states);
        }

        // Passes the photo URL and id as "pro_pic" and "suggested_id", then finishes the current
        // screen, so context must be an Activity.
        holder.tcy_friend_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserProfile.class);
                intent.putExtra("pro_pic", data.get(position1).getImage());
                intent.putExtra("suggested_id", data.get(position1).getId());
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });


        holder.invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recorded before branching so that both the else branch and the later web
                // response relabel the same row.
                btnposition = position;


                // Case-insensitive match, so "Invite" or "INVITE" opens the dialog; any other
                // label, such as "INVITED" set by setbuttontext, falls to the alert below.
                if (data.get(position1).getButton_Text().equalsIgnoreCase("Invite")) {
                    final String name = data.get(position1).getName();
                    final String friend_id = data.get(position1).getId();

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialoginvitefriend, null);
                    CommonUtilities.hideLoading();

                    dialog_parent = (LinearLayout) dialogView.findViewById(R.id.dialog_parent);

                    View rl = dialogView.findViewById(R.id.test_code_title);
                    final TextView dialog_title = (TextView) rl.findViewById(R.id.dialog_title_text);
                    CommonUtilities.setTypeface(context, dialog_title, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);

                    CustomTextviews cross_icon = (CustomTextviews) rl.findViewById(R.id.cross_icon);
                    TextView instructions = (TextView) dialogView.findViewById(R.id.test_code_instructions);
                    CommonUtilities.setTypeface(context, instructions, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

                    final TextView message = (TextView) dialogView.findViewById(R.id.test_code);

                    final TextView inviteconfirm = (TextView) dialogView.findViewById(R.id.submit_test_code);
                    CommonUtilities.setTypeface(context, inviteconfirm, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


                    cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                    builder.setView(dialogView);
                    // For a name of "Asha" in quotes, the title strips the quotes to give "Add
                    // Asha as Friend", while the message turns each quote into a newline, giving
                    // "Hey! \nAsha\n\nI am using…".
                    dialog_title.setText("Add " + name.replace("\"", "") + " as Friend");
                    message.setText("Hey! " + name.replace("\"", "\n") + "\nI am using TalviMex for my Exam Prep.\nLet's prepare together.\nAdd me as your TalviMex friend.");
                    inviteconfirm.setText("Send Invititation");
                    instructions.setVisibility(View.GONE);

                    // Created here so the cross icon listener, which reads the field when tapped,
                    // has a dialog to dismiss.
                    addFriend = builder.create();


                    inviteconfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // The cast requires the hosting context to be the TCYFriends activity.
                            CommonUtilities.hideKeyboard((TCYFriends) context);

                            // Reads whatever text the message view shows at the moment of the tap
                            // and sends it as frdmsg.
                            String content = "" + message.getText().toString();


                            // The form carries the target friend id, the logged-in user_id from
                            // shared preferences, and fixed flags marking it as a friend request
                            // with a message.
                            FormBody.Builder formBuilder = new FormBody.Builder();
                            formBuilder.add("sendMsg", "yes");
                            formBuilder.add("friendid", friend_id);
                            formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                            formBuilder.add("frdreq", "1");
                            formBuilder.add("frdmsg", content);


                            // The request is posted only when online; offline, a snackbar appears
                            // on the dialog and the dialog stays open for a retry.
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                               webCall = new CallAddr(context, CommonUtilities.getDomainOneUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/sendFriendRequest", formBuilder, CommonUtilities.SERVICE_TYPE.ADD_FRIEND, TCYFriendsAdapter.this);
                                // The dialog content is hidden and the loading indicator shown
                                // before the call starts; getWebResponse undoes both.
                                dialog_parent.setVisibility(View.GONE);
                                CommonUtilities.showLoading(context, null, false);
                                webCall.execute();
                            } else {
                                CommonUtilities.showSnack(dialog_parent, "Please check your internet connection.");
                            }

                        }
                    });


                    cross_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addFriend.dismiss();
                        }
                    });
                    addFriend.show();
                } else {
                    // Non-invite labels show an alert and force the row's label to INVITED.
                    CommonUtilities.showDialog(context, "Alert", "You have already sent an invitation to this person.", 0, 0);
                    setbuttontext(btnposition);

                }


            }
        });


    }


    /**
     * Sets the model's label and rebinds every row with notifyDataSetChanged, so the row shows
     * INVITED and later taps take the alert branch.
     */
    public void setbuttontext(int position) {

        data.get(position).setButton_Text("INVITED");
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        // Restores the dialog content, hides loading and dismisses the dialog whatever the
        // outcome.
        dialog_parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        if (addFriend != null) {
            addFriend.dismiss();
        }
        if (response.isEmpty()) {

            // An empty response reports an error on the TCYFriends page view and leaves the button
            // label unchanged.
            CommonUtilities.showSnack(TCYFriends.tcyfriendpage, "An error occurred! Please try again.");

        } else {
            // Lowercasing with Locale.ENGLISH keeps the substring checks independent of the device
            // locale. The checks run in order and the first match wins; a declined request is not
            // relabeled, and unmatched text shows nothing further.
            String mes = response.toLowerCase(Locale.ENGLISH).trim();
            if (mes.contains("already in your")) {
                CommonUtilities.showDialog(context, "Already Friend", "This contact is already in your friend list.", 1, 0);

                setbuttontext(btnposition);

            } else if (mes.contains("user has declined ")) {
                CommonUtilities.showDialog(context, "Declined", "User has declined your previous request.", 1, 0);
            } else if (mes.contains("already sent an invitation")) {
                CommonUtilities.showDialog(context, "Request Pending", "You have already sent an invitaition to this contact.", 1, 0);

                setbuttontext(btnposition);

            } else if (mes.contains("request has been sent")) {
                CommonUtilities.showDialog(context, "Success", "Your request has been sent successfully.", 1, 0);

                setbuttontext(btnposition);
            }
        }
    }

    /**
     * Caches each row's child views, found once when the row is inflated.
     */
    public class TCYFriendsViewHolder extends RecyclerView.ViewHolder {
        ImageView friend_pic;
        CustomTextviews friendName;
        CustomTextviews cityName;
        CustomTextviews cat_name;
        Button invite;
        RelativeLayout tcy_friend_row;

        public TCYFriendsViewHolder(View item) {
            super(item);
            friend_pic = (ImageView) item.findViewById(R.id.friend_dp);
            friendName = (CustomTextviews) item.findViewById(R.id.friend_name);
            cityName = (CustomTextviews) item.findViewById(R.id.city_name);
            cat_name = (CustomTextviews) item.findViewById(R.id.cat_name);
            invite = (Button) item.findViewById(R.id.btn_invite);
            tcy_friend_row = (RelativeLayout) item.findViewById(R.id.tcy_friend_row);
        }
    }
}
