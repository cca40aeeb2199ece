/*
 * Binds a list of FriendsHandler entries into RecyclerView rows built from friend_row, showing a
 * name, an optional city and category, an online or offline badge and a circular profile picture
 * loaded through Glide. onCreateViewHolder inflates a row and MyFriendViewHolder looks up its
 * children once. onBindViewHolder then fills them for the entry at a position and wires a tap on
 * the row to open UserProfile for that friend. The public data list is read directly on each bind
 * and count.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.classes.UserProfile;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.FriendsHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

public class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.MyFriendViewHolder> {
    public List<FriendsHandler> data;
    Context context;
    String catname = "";

    public MyFriendAdapter(Context context, List<FriendsHandler> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public MyFriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_row, parent, false);
        return new MyFriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyFriendViewHolder holder, final int position) {
        holder.friendName.setText(data.get(position).getName());
        // An empty city hides the view; the else branch must set VISIBLE again because a recycled
        // row may have been hidden for an earlier entry. getCity must not return null, since
        // equals is called on it.
        if (data.get(position).getCity().equals("")) {
            holder.cityName.setVisibility(View.GONE);
        } else {
            holder.cityName.setVisibility(View.VISIBLE);
            holder.cityName.setText(data.get(position).getCity());
        }
        holder.cityName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        holder.friendName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // Status 1 selects the online badge; every other value, such as 0, gets the offline one.
        if (data.get(position).getStatus() == 1) {
            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundResource with the same drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                holder.online_status.setBackground(ContextCompat.getDrawable(context, R.drawable.online));
            } else {
                holder.online_status.setBackgroundResource(R.drawable.online);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 16) {
                holder.online_status.setBackground(ContextCompat.getDrawable(context, R.drawable.offline));
            } else {
                holder.online_status.setBackgroundResource(R.drawable.offline);
            }
        }

        // Same empty-string rule as the city: an empty category hides the view and a non-empty one
        // re-shows it, so recycled rows are reset.
        if(data.get(position).getCategories().equals("")){
            holder.catName.setVisibility(View.GONE);
        }else {
            holder.catName.setVisibility(View.VISIBLE);
            holder.catName.setText(data.get(position).getCategories());
        }
        holder.catName.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        catname="";
        // Load the profile picture and show it as a circle
        Glide.with(context).load(data.get(position).getImage()).asBitmap()
                .centerCrop().placeholder(R.drawable.no_image_icon).
                error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(holder.friend_pic) {
            // Glide hands over the decoded, center-cropped bitmap here; wrapping it in a
            // RoundedBitmapDrawable with setCircular(true) draws it as a circle in friend_pic.
            @Override
            protected void setResource(Bitmap resource) {
                // Without a context there are no resources to build the drawable from, so the
                // image is left unchanged.
                if (context == null) {
                    return;
                }
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.friend_pic.setImageDrawable(circularBitmapDrawable);
            }
        });

        // The click reads the position captured at bind time and passes that friend's image and id
        // to UserProfile as the pro_pic and suggested_id extras.
        holder.friend_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserProfile.class);
                intent.putExtra("pro_pic",data.get(position).getImage());
                intent.putExtra("suggested_id",data.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the public data list, so changes to the list show up
        // only after the adapter is notified.
        return data.size();
    }

    /**
     * Looks up each child view once per inflated row so that binds only set values; status_icon is
     * a text view whose background alone carries the online badge.
     */
    public class MyFriendViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews friendName, cityName, online_status,catName;
        ImageView friend_pic;
        LinearLayout friend_row;

        public MyFriendViewHolder(View v) {
            super(v);
            friend_row = (LinearLayout) v.findViewById(R.id.friend_row_design);
            friend_pic = (ImageView) v.findViewById(R.id.friend_dp);
            friendName = (CustomTextviews) v.findViewById(R.id.friend_name);
            cityName = (CustomTextviews) v.findViewById(R.id.city_name);
            catName=(CustomTextviews) v.findViewById(R.id.cat_name);
            online_status = (CustomTextviews) v.findViewById(R.id.status_icon);
        }

    }
}
