package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.classes.UserProfile;
import com.TalviMex.android.examprep.model.FriendsHandler;
import com.bumptech.glide.Glide;

import java.util.List;

/** Pending friend requests (rows of friend_row without the online dot); a tap opens the sender's profile, where the request is answered. */
public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.ViewHolder> {
    private final Context context;
    private final List<FriendsHandler> data;

    public FriendRequestAdapter(Context context, List<FriendsHandler> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.friend_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FriendsHandler friend = data.get(position);
        holder.name.setText(friend.getName());
        holder.city.setText(friend.getCity());
        holder.categories.setText(friend.getCategories());
        Glide.with(context).load(friend.getImage()).placeholder(R.drawable.no_image_icon).error(R.drawable.no_image_icon).into(holder.pic);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, city, categories;
        ImageView pic;

        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.friend_name);
            city = v.findViewById(R.id.city_name);
            categories = v.findViewById(R.id.cat_name);
            pic = v.findViewById(R.id.friend_dp);
            v.findViewById(R.id.status_icon).setVisibility(View.GONE);
            v.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                context.startActivity(new Intent(context, UserProfile.class)
                        .putExtra("pro_pic", data.get(position).getImage())
                        .putExtra("suggested_id", data.get(position).getId()));
            });
        }
    }
}
