/*
 * Parses the schedule JSON held in the fragment's arguments into Model_Class rows when the view is
 * created and lists them in a RecyclerView through This_Adapter. Any toolbar menu item closes the
 * dialog.
 */
package com.TalviMex.android.examprep.classes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen dialog listing scheduled tests. The constructor string must be a JSON object whose
 * "schdule" array holds objects with "test_name" and "date"; it is kept in the arguments, so the
 * dialog made again after a rotation or a restored process shows the same list.
 */
public class Scheduled_Test extends DialogFragment {
    /**
     * Built in onViewCreated; after a JSON error it keeps only the rows parsed before the failure.
     */
    private List<Model_Class> model_classes;

    public Scheduled_Test() {
        // Required empty public constructor: the framework makes the dialog again through it
    }

    public Scheduled_Test(String schduleHtml) {
        Bundle args = new Bundle();
        // onViewCreated reads the string back under this same key.
        args.putString("schduleHtml", schduleHtml);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, so that the full-screen
        // theme takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullscreenDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.scheduled_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Any menu item dismisses the dialog; returning true marks the click as handled.
        toolbar.setOnMenuItemClickListener(menuItem -> {
            dismiss();
            return true;
        });

        RecyclerView recyclerView = view.findViewById(R.id.rc);
        try {
            model_classes = new ArrayList<>();
            // requireArguments throws IllegalStateException if the dialog was built with the empty
            // constructor and no arguments were set.
            JSONObject obj = new JSONObject(requireArguments().getString("schduleHtml"));
            JSONArray schduleArray = obj.getJSONArray("schdule");
            for (int i = 0; i < schduleArray.length(); i++) {
                // Each element is rebuilt from its string form, and must be a JSON object that has
                // both keys.
                JSONObject schduleObj = new JSONObject(schduleArray.get(i).toString());
                Model_Class mc = new Model_Class();
                mc.setName(schduleObj.getString("test_name"));
                mc.setTime(schduleObj.getString("date"));
                model_classes.add(mc);
            }
        } catch (JSONException e) {
            // Parsing stops at the first bad entry and the dialog still opens. For example, if the
            // third entry lacks "date", the first two rows are shown.
            e.printStackTrace();
        }

        This_Adapter adapter = new This_Adapter(model_classes);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list is filled once before display and never changes afterwards.
        recyclerView.setHasFixedSize(true);
    }

    static class This_Adapter extends RecyclerView.Adapter<This_Adapter.View_Holder> {
        /**
         * The dialog's own list, shared rather than copied.
         */
        List<Model_Class> model_classes;

        This_Adapter(List<Model_Class> model_classes) {
            this.model_classes = model_classes;
        }

        @Override
        public View_Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scheduled_test_item, parent, false);
            return new View_Holder(view);
        }

        @Override
        public void onBindViewHolder(View_Holder holder, int position) {
            holder.name.setText(model_classes.get(position).getName());
            holder.time.setText(model_classes.get(position).getTime());
        }

        @Override
        public int getItemCount() {
            return model_classes.size();
        }

        public static class View_Holder extends RecyclerView.ViewHolder {
            /**
             * Looked up once per holder and reused each time the row is bound.
             */
            private final TextView name, time;

            public View_Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                time = itemView.findViewById(R.id.time);
            }
        }

    }

    /**
     * One row: the test name and its date string, exactly as they appear in the JSON.
     */
    static class Model_Class {
        private String name;
        private String time;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
