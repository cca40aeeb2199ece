/*
 * Supplies rows for an Android list backed by a list of RemoveTestModel items, showing each test's
 * name in the delete_tests layout. Views are reused through a ViewHolder stored as the row's tag,
 * so findViewById runs only when a new row is inflated.
 */
package com.TalviMex.android.examprep.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.model.RemoveTestModel;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.util.ArrayList;

public class RemoveTestsAdapter extends BaseAdapter {
    Context context;
    ArrayList<RemoveTestModel> data;
    private final LayoutInflater inflater;
    DBHelper dbHelper;

    public RemoveTestsAdapter(Context context,ArrayList<RemoveTestModel> data) {
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = CommonUtilities.getDBObject(context);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    /**
     * Row ids are the positions themselves, so an item's id shifts when items before it are
     * removed from data.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;

        // A null convertView means no row is available for reuse; otherwise its tag already holds
        // the holder set on first inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delete_tests, parent,false);
            vh = new ViewHolder();
            vh.testName = (TextView)convertView.findViewById(R.id.testname);
            vh.removeTest = (ImageView)convertView.findViewById(R.id.remove_tests);

            // store the holder with the view.
            convertView.setTag(vh);
        } else {
            vh = (RemoveTestsAdapter.ViewHolder) convertView.getTag();
        }

        // Only the name is bound here; the holder's removeTest image keeps whatever its layout
        // defines.
        vh.testName.setText(data.get(position).getTestName());

        return convertView;
    }

    public class ViewHolder {
        TextView testName;
        ImageView removeTest;
    }
}
