/*
 * Shows the accounts passed in the launching Intent as a list and opens ChangePasswordOTP for the
 * one the user taps. onCreate reads the extras and then either fills the RecyclerView through
 * setResult or shows the no-network layer. Try Again calls setResult. ItemClicked forwards the
 * tapped index and both lists, then closes this screen.
 */
package com.TalviMex.android.examprep.newotp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.LinkingAccountAdapter;
import com.TalviMex.android.examprep.customviews.CustomTextviews;
import com.TalviMex.android.examprep.model.LinkingAccountBean;
import com.TalviMex.android.examprep.network.NetworkStatus;
import com.TalviMex.android.examprep.util.CommonUtilities;

import java.io.Serializable;
import java.util.List;

public class LinkingAccountScreen extends AppCompatActivity implements View.OnClickListener, LinkingAccountAdapter.ClickListener {
    RecyclerView linked_recyclerView;
    TextView try_again, choose_account_text, change_password_text;
    CustomTextviews noitemfound;
    TextView title, message;
    ImageView image;
    View noNetwork;
    String value = "";
    List<LinkingAccountBean> list;
    /**
     * Raw list of logo URLs, read as List<String> and only forwarded to the next screen.
     */
    List listLogo;
    LinkingAccountAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linking_account_screen);
        // The two lists are read only when the "value" extra is present.
        if (getIntent().hasExtra("value")) {
            value = getIntent().getExtras().getString("value");
            list = (List<LinkingAccountBean>) getIntent().getSerializableExtra("list");
            listLogo = (List<String>) getIntent().getSerializableExtra("listLogo");
        }
        noitemfound = findViewById(R.id.noitemfound);
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this, try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);
        linked_recyclerView = findViewById(R.id.linked_recyclerView);
        choose_account_text = findViewById(R.id.choose_account_text);
        change_password_text = findViewById(R.id.change_password_text);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            setResult();
        } else {
            linked_recyclerView.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Please check your internet connection.");
            message.setText("Please check your internet connection.");
            try_again.setText("Try Again");
        }
        CommonUtilities.setTypeface(this, choose_account_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(this, change_password_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
    }

    /**
     * Shows the list, hides the no-network layer and makes a new adapter over list on every call.
     */
    private void setResult() {
        linked_recyclerView.setVisibility(View.VISIBLE);
        noNetwork.setVisibility(View.GONE);
        adapter = new LinkingAccountAdapter(this, list);
        linked_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        linked_recyclerView.setAdapter(adapter);
        // The adapter reports taps back through ItemClicked.
        adapter.setOnClickListener(this);
    }

    @Override
    public void ItemClicked(View view, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "LinkingAccountScreen ", "ItemClicked position= " + position);
        // Both lists are cast to Serializable for putExtra, and position indexes the same list
        // ChangePasswordOTP reads. finish removes this screen, so going back from the password
        // screen does not return here.
        startActivity(new Intent(this, ChangePasswordOTP.class).putExtra("position", position).putExtra("list", (Serializable) list).putExtra("listLogo", (Serializable) listLogo));
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.try_again) {
            // Try Again rebuilds the list directly through setResult.
            setResult();
        }
    }
}
