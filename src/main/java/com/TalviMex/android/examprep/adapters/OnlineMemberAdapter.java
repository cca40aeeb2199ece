/*
 * Feeds a list of members in one of two row layouts, chosen by the tab passed to the constructor:
 * tab 1 shows an avatar row with name, circular picture and success-rate bar, and any other tab
 * shows a selectable opponent row. In opponent rows, a checkbox click first checks a per-tab limit
 * against the static selection collections in Choose_Opponents. It then stores the check state on
 * the item and calls that class's add or remove method for tabs 0, 2 and 3. Items are appended,
 * removed or cleared through methods that each redraw the list, and dataList is public so callers
 * can also read it directly.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.challengezone.Choose_Opponents;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.customviews.TextProgressBar;
import com.TalviMex.android.examprep.model.OnlineMemberDataList;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class OnlineMemberAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context mContext;
    /**
     * Set at construction and never changed; decides the row layout in getView and which selection
     * limit and Choose_Opponents method a checkbox click uses.
     */
    int tab;
    public ArrayList<OnlineMemberDataList> dataList = new ArrayList<>();


    public OnlineMemberAdapter(Context mContext, int tab) {
        this.tab = tab;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void addItem(OnlineMemberDataList onlineMemberDataList) {
        dataList.add(onlineMemberDataList);
        notifyDataSetChanged();
    }

    public void clearDataList() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removing shifts every later item down one position; the redraw rebinds the rows so their
     * checkbox tags pick up the new positions.
     */
    public void removeItem(int position) {

        dataList.remove(position);
        dataList.trimToSize();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Because tab never changes, a recycled row always comes from the same layout, so its
        // holder has the fields the binding method expects.
        if (tab == 1) {
            return tcyAvatarView(position, convertView, parent);
        } else
            return multiPlayerSelect(position, convertView, parent);
    }

    /**
     * Binds an opponent row. Both click listeners are created once per inflated row and survive
     * recycling, so they read the current position from the checkbox tag at click time instead of
     * capturing position.
     */
    public View multiPlayerSelect(final int position, View view, ViewGroup parent) {
        View convertView = view;
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.choose_opponent_row, parent, false);
            holder.friendname = (CustomTextviews) convertView.findViewById(R.id.listText);
            holder.select_user = (CheckBox) convertView.findViewById(R.id.listCheckBox);
            holder.friend_pic = (ImageView) convertView.findViewById(R.id.friend_pic);
            holder.status_icon = (TextView) convertView.findViewById(R.id.status_icon);
            holder.status = (CustomTextviews) convertView.findViewById(R.id.status);
            holder.status.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);
            holder.friendname.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, 0);

            // Tapping the name forwards to the checkbox when it is enabled, which runs the
            // checkbox listener below; a disabled checkbox instead gets a toast for status 1 or 2,
            // and any other status shows nothing.
            holder.friendname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) holder.select_user.getTag();
                    if (holder.select_user.isEnabled()) {
                        holder.select_user.performClick();
                    } else {
                        if (dataList.get(pos).getUserStatus() == 1) {
                            CommonUtilities.showToast(mContext, dataList.get(pos).getUserName() + " is busy now." + System.getProperty("line.separator") + "Please choose another opponent.");
                        } else if (dataList.get(pos).getUserStatus() == 2) {
                            CommonUtilities.showToast(mContext, dataList.get(pos).getUserName() + " has already attempted this test." + System.getProperty("line.separator") + "Please choose another opponent.");
                        }
                    }
                }
            });

            holder.select_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isChecked already holds the new state, because the click has toggled the box
                    // before this listener runs.
                    boolean _isChecked = ((CheckBox) view).isChecked();
                    int pos = (int) holder.select_user.getTag();
                    if (_isChecked) {
                        if (tab == 0) {

                            CommonUtilities._Log(CommonUtilities.logs.e, "size", "= " + Choose_Opponents.uId.size());
                            // The limit check runs before the new pick is added: with five ids
                            // already stored, size 5 > 4 rejects a sixth and unchecks the box, so
                            // at most five are kept.
                            if (Choose_Opponents.uId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select maximum 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        } else if (tab == 2) {

                            CommonUtilities._Log(CommonUtilities.logs.e, "size", "= " + Choose_Opponents.fId.size());
                            if (Choose_Opponents.fId.size() > 4) {
                                CommonUtilities.showToast(mContext, "You can select maximum 5 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        } else if (tab == 3) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "size", "= " + Choose_Opponents.tuId.size());
                            // Tab 3 allows a single pick: one stored id already makes size > 0, so
                            // a new check is undone.
                            if (Choose_Opponents.tuId.size() > 0) {
                                CommonUtilities.showToast(mContext, "You can select maximum 1 opponents.");
                                holder.select_user.setChecked(false);
                                return;
                            }
                        }
                    }
                    // Saved on the item so the state survives recycling; getView restores it with
                    // setChecked.
                    dataList.get(pos).setCheckStatus(_isChecked);
                    notifyDataSetChanged();
                    if (_isChecked) {
                        switch (tab) {
                            case 0:
                                Choose_Opponents.addMultiplayerOpponentInList(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                                break;
                            case 2:
                                Choose_Opponents.addFriendOpponent(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                                break;
                            case 3:
                                Choose_Opponents.addTopperPlayer(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                                break;
                        }
                    } else {
                        switch (tab) {
                            case 0:
                                Choose_Opponents.removeMultiplayerOpponentInList(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                                break;
                            case 2:
                                Choose_Opponents.removeFriendOpponentInList(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                                break;
                            case 3:
                                Choose_Opponents.removeTopperPlayer(dataList.get(pos).getUserName(), dataList.get(pos).getUserId());
                                break;
                        }
                    }
                }
            });
            // The holder goes on the default tag for rebinds; the name view and checkbox are also
            // stored as keyed tags under their own view ids.
            convertView.setTag(holder);
            convertView.setTag(R.id.listText, holder.friendname);
            convertView.setTag(R.id.listCheckBox, holder.select_user);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Re-tagged on every bind so a recycled row's listeners act on the item it now shows.
        holder.select_user.setTag(position);
        holder.friendname.setText(dataList.get(position).getUserName());
        // Any positive status disables the checkbox so it cannot be picked, and a tap on the name
        // then falls to the toast branch.
        if (dataList.get(position).getUserStatus() > 0) { // for Busy and Attempted: status 1 busy, status 2 attempted
            holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.busy_icon, 0, 0, 0);
            holder.status.setText("Busy");

            holder.select_user.setEnabled(false);
            holder.select_user.setClickable(false);
        } else {//for Available
            if (tab != 1)
                holder.status_icon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.available_icon, 0, 0, 0);

            holder.status.setText("Online");
            holder.select_user.setEnabled(true);
            holder.select_user.setClickable(true);
        }

        holder.friendname.setCompoundDrawablePadding(5);
        // Restores this item's stored check state, since a recycled checkbox would otherwise still
        // show the previous item's.
        holder.select_user.setChecked(dataList.get(position).getCheckStatus());

        // Loads the picture as a centre-cropped bitmap, showing the placeholder while loading and
        // on error; setResource wraps the result in a circular RoundedBitmapDrawable, and skips
        // setting it when mContext is null.
        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(holder.friend_pic) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (mContext == null) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.friend_pic.setImageDrawable(circularBitmapDrawable);
                    }
                });

        return convertView;
    }

    /**
     * Binds an avatar row for tab 1: the name in the CALLIBRI typeface, a circular picture loaded
     * the same way as in multiPlayerSelect, and a green progress bar labelled with the success
     * rate.
     */
    public View tcyAvatarView(final int position, View v, ViewGroup parent) {
        View view = v;

        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.tcy_avatar_list_item, parent, false);
            viewHolder.avtarname = (TextView) view.findViewById(R.id.avatar_name);
            viewHolder.status_image = (ImageView) view.findViewById(R.id.avatar_img);
            viewHolder.avatar_success = (TextProgressBar) view.findViewById(R.id.avatar_success);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.avtarname.setText(dataList.get(position).getUserName());
        CommonUtilities.setTypeface(mContext, viewHolder.avtarname, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);

        Glide.with(mContext)
                .load(dataList.get(position).getImagePath())
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.no_image_icon)
                .error(R.drawable.no_image_icon)
                .into(new BitmapImageViewTarget(viewHolder.status_image) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (mContext == null) {
                            return;
                        }
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        viewHolder.status_image.setImageDrawable(circularBitmapDrawable);
                    }
                });
        viewHolder.avatar_success.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progressbarstates_green));

        // The rate is turned into a string, parsed as a double and truncated to int, so 72.6 gives
        // progress 72 while the label still reads 72.6%; text that does not parse throws
        // NumberFormatException.
        viewHolder.avatar_success.setProgress((int) Double.parseDouble(dataList.get(position).getSuccessRate() + ""));
        viewHolder.avatar_success.setText("Success Rate: " + dataList.get(position).getSuccessRate() + "%");
        return view;
    }

    /**
     * Shared by both layouts; each layout fills only its own fields and leaves the rest null.
     */
    class ViewHolder {
        CustomTextviews friendname;
        CheckBox select_user;
        ImageView friend_pic;
        TextView status_icon, avtarname;
        ImageView status_image;
        CustomTextviews status;
        TextProgressBar avatar_success;
    }
}
