/*
 * Backs a dialog list of selected category names, each row with a label, a question-count field
 * and a delete icon. In delete mode the count field is hidden; otherwise the delete icon is
 * hidden. Typed counts are kept in edt_txts, one slot per name. A single shared TextWatcher writes
 * into the slot of the field that last gained focus. Deleting a row updates the static id and name
 * lists and the counter view on GenNewTest, and dismisses tg's customize_step_one when no names
 * remain.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.fragments.GenNewTest;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class DialogListAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> names;
    String string = "";
    boolean delete;
    LayoutInflater inflater;
    GenNewTest tg;
    public String[] edt_txts;


    public DialogListAdapter(Context context, ArrayList<String> names, boolean delete, GenNewTest tg) {
        this.context = context;
        this.names = names;
        this.delete = delete;
        this.tg = tg;
        // Sized once to the starting names. Slots start null, which shows as an empty field when
        // bound.
        edt_txts = new String[names.size()];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.selectedcats, null);

            holder.container = (RelativeLayout) convertView.findViewById(R.id.extcontainer);
            holder.label = (TextView) convertView.findViewById(R.id.selectedCatText);
            holder.edit = (EditText) convertView.findViewById(R.id.quesCount);
            holder.delete = (ImageView) convertView.findViewById(R.id.remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first row's field asks for focus on every bind of position 0.
        if (position == 0) {
            holder.edit.requestFocus();
        }
        if (delete) {
            holder.edit.setVisibility(View.GONE);
            holder.container.setPadding(8, 0, 8, 0);
            holder.label.setPadding(8, 0, 0, 0);
        } else {
            holder.edit.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
        }
        // Returning false lets the touch go on to the EditText's own handling after it is made
        // focusable.
        holder.edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read before the removals, because removing shifts the later entries
                // down. position is the one captured at this bind.
                String removeId=GenNewTest.cids.get(position);
                GenNewTest.cnames.remove(position);
                GenNewTest.cids.remove(position);
                notifyDataSetChanged();
                GenNewTest.removeItem(removeId);
                if (GenNewTest.cnames.size() == 0) {
                    GenNewTest.selected.setText("");
                    GenNewTest.selected.setVisibility(View.GONE);
                    tg.customize_step_one.dismiss();
                } else {
                    GenNewTest.selected.setVisibility(View.VISIBLE);
                    // Counts below ten get a leading zero: 7 shows as "07", 12 shows as "12".
                    if (GenNewTest.cnames.size() < 10) {
                        GenNewTest.selected.setText("0" + GenNewTest.cnames.size());
                    } else {
                        GenNewTest.selected.setText("" + GenNewTest.cnames.size());
                    }
                }

            }
        });

        // The watcher is detached while saved text is restored. Otherwise setText would run
        // onTextChanged and write into the slot for editingPosition, which may belong to another
        // row.
        holder.edit.removeTextChangedListener(watcher);
        holder.edit.setText(edt_txts[position]);
        // Gaining focus points the shared watcher at this row's slot.
        holder.edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editingPosition = position;
                }
            }
        });
        holder.edit.addTextChangedListener(watcher);

        holder.label.setText(names.get(position));
        CommonUtilities.setTypeface(context,holder.label, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,0);
        return convertView;
    }

    /**
     * Starts at 0, matching the first row's focus request.
     */
    private int editingPosition = 0;
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Stores the field's full current text, not just the changed part, in the focused
            // row's slot.
            edt_txts[editingPosition] = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static so it holds no reference to the adapter; one instance is stored in each row view's
     * tag.
     */
    static class ViewHolder {
        TextView label;
        ImageView delete;
        EditText edit;
        RelativeLayout container;
    }


}
