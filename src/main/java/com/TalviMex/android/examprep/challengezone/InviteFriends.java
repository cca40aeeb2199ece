/*
 * Reads every phone row from the device contacts into a list of ContactDataHandler models at
 * creation and shows them in a RecyclerView through a ContactsAdapter. The user ticks rows to pick
 * friends to invite. Typing in the toolbar search view narrows the shown list by a
 * case-insensitive name match and stores that narrowed list in filteredList. Query keeps the
 * search text so that ItemClicked knows whether a click position indexes the filtered list or the
 * full one. Checked state lives on the shared model objects in mModels, so ticks persist while the
 * filter changes. Replies to a sent challenge invitation arrive in getWebResponse and are shown as
 * a dialog.
 */
package com.TalviMex.android.examprep.challengezone;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.examprep.Dashboard;
import com.TalviMex.android.examprep.R;
import com.TalviMex.android.examprep.adapters.ContactsAdapter;
import com.TalviMex.android.examprep.database.DBHelper;
import com.TalviMex.android.examprep.listener.OnContactsInteractionListener;
import com.TalviMex.android.examprep.listener.OnWebServiceResult;
import com.TalviMex.android.examprep.model.ContactDataHandler;
import com.TalviMex.android.examprep.util.CommonUtilities;
import com.TalviMex.android.examprep.util.SharedPrefManager;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, SearchView.OnQueryTextListener, ContactsAdapter.ClickListener {

    /**
     * Adapter shown in mRecycler. It is built over mModels, rebuilt by enableMultiSelect, and
     * given filtered lists by onQueryTextChange.
     */
    public ContactsAdapter adapter;
    /**
     * Result of the latest search. When Query is non-empty, ItemClicked indexes this list by
     * adapter position.
     */
    List<ContactDataHandler> filteredList;
    Toolbar toolbar;
    Button submit;
    RecyclerView mRecycler;
    Uri uri;
    Cursor people;
    /**
     * Cursor column positions, looked up once after the query so that each row is read by index
     * inside the loop.
     */
    int indexId, indexName, indexNumber, indexLookUpKey, indexThumb, indexSortOrder;
    /**
     * Every contact row read from the cursor, in sort order. It is the one place where checked
     * flags are kept.
     */
    List<ContactDataHandler> mModels;
    TextView no_contact_found;
    String name, number, uid;
    String test_to_share;
    String[] projection;
    ProgressDialog pDia;
    /**
     * Last search text. An empty value means the adapter is showing mModels; anything else means
     * it is showing filteredList.
     */
    String Query = "";
    RelativeLayout parent;
    OnContactsInteractionListener contactSelected;
    DBHelper dbhelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_list_fragment);
        toolbar = findViewById(R.id.toolbar);
        dbhelper = CommonUtilities.getDBObject(this);
        setTitle("Invite Friends");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        parent = findViewById(R.id.parent);
        no_contact_found = findViewById(R.id.no_contact_found);
        CommonUtilities.setTypeface(this, no_contact_found, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        mRecycler = findViewById(R.id.contact_list);
        submit = findViewById(R.id.contact_submit);

        CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, 0);
        // Phone data rows rather than contacts, so a contact with two numbers yields two models.
        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        pDia = new ProgressDialog(this);
        pDia.setMessage("Please wait...");
        // Empty string when the launching intent carries no test_id extra.
        test_to_share = (getIntent().getExtras() != null) && getIntent().getExtras().containsKey("test_id") ? getIntent().getExtras().getString("test_id") : "";

        // When CommonUtilities.hasHoneycomb() is false, the thumbnail and sort-key slots fall back
        // to _ID and DISPLAY_NAME, so the projection always has six entries.
        projection = new String[]{
                ContactsContract.Contacts._ID,
                (CommonUtilities.hasHoneycomb()) ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                (CommonUtilities.hasHoneycomb()) ? ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME
        };

        // Sorted by the same column chosen for the sort slot of the projection.
        people = getContentResolver().query(uri, projection, null, null, (CommonUtilities.hasHoneycomb()) ? ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME);

        // Column 2 of the projection is DISPLAY_NAME, which the indexer compares against the
        // alphabet string resource.
        final AlphabetIndexer alphaIndexer = new AlphabetIndexer(null, 2, getString(R.string.alphabet));
        alphaIndexer.setCursor(people);

        indexId = people.getColumnIndex(ContactsContract.Contacts._ID);
        indexName = people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        indexLookUpKey = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
        // Reads whichever column the projection put in the thumbnail slot, so this index stays
        // valid on both branches.
        indexThumb = people.getColumnIndex((CommonUtilities.hasHoneycomb()) ? ContactsContract.Contacts.PHOTO_THUMBNAIL_URI : ContactsContract.Contacts._ID);
        indexSortOrder = people.getColumnIndex((CommonUtilities.hasHoneycomb()) ? ContactsContract.Contacts.SORT_KEY_PRIMARY : ContactsContract.Contacts.DISPLAY_NAME);


        // The no-contacts message is hidden only when the query returned at least one row;
        // otherwise it keeps its layout visibility.
        if (people.getCount() > 0 && people != null) {
            no_contact_found.setVisibility(View.GONE);
        }
        // Position before the first row so the loop below reads every contact
        people.moveToPosition(-1);

        mModels = new ArrayList<>();
        filteredList = new ArrayList<>();
        // Each row becomes a fresh, unchecked model. The name and number fields are overwritten on
        // every pass.
        while (people.moveToNext()) {
            ContactDataHandler obj = new ContactDataHandler();
            name = people.getString(indexName);
            number = people.getString(indexNumber);
            // Builds a lookup URI from the contact id and lookup key, giving each model a link
            // back to its contact.
            Uri lookUpUri = ContactsContract.Contacts.getLookupUri(people.getLong(indexId), people.getString(indexLookUpKey));
            String photoUri = people.getString(indexThumb);

            obj.setName(name);
            obj.setNumber(number);
            obj.setChecked(false);
            obj.setContactUri(lookUpUri);
            obj.setPhotoThumbnail(photoUri);
            mModels.add(obj);

        }
        // The cursor is closed once every row is copied, so from here on mModels is the only
        // source of contact data.
        people.close();
        // The adapter is given mModels itself, so setChecked on a model shows up after
        // notifyDataSetChanged.
        adapter = new ContactsAdapter(this, mModels, true);
        adapter.setClickListener(this);
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);

    }


    /**
     * Puts the full mModels list back in a new adapter, dropping any filtered view. Ticks are kept
     * because they live on the models.
     */
    public void enableMultiSelect() {
        adapter = new ContactsAdapter(this, mModels, true);
        adapter.setClickListener(this);
        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        submit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_submit:
                // The user id is read on every submit tap.
                uid = SharedPrefManager.getPrefVal(this, "user_id");
                ContactsAdapter adapter = (ContactsAdapter) mRecycler.getAdapter();
                // The snackbar is shown only when mModels holds no contacts at all. Its RETRY
                // action has an empty handler, so tapping it just dismisses the bar.
                if (mModels.size() <= 0) {
                    Snackbar.make(parent, "Please select a friend to invite.", Snackbar.LENGTH_LONG)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            })
                            .show();
                }
                break;

            // Finishes this screen before opening Dashboard with CLEAR_TOP, which brings back an
            // existing Dashboard on the stack rather than stacking a new one.
            case R.id.action_home:
                this.finish();
                Intent i = new Intent(this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }

    }

    @Override
    public void getWebResponse(String responseString, CommonUtilities.SERVICE_TYPE service) {

        // An empty reply gets a toast. A non-empty one is handled only when the service is
        // SEND_CHALLENGE_INVITATION.
        if (!responseString.isEmpty()) {
            switch (service) {
                case SEND_CHALLENGE_INVITATION: {
                    try {
                        // The progress dialog is dismissed before parsing, so it closes even when
                        // parsing fails.
                        pDia.dismiss();
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A reply without a "message" key throws JSONException and ends in the
                        // generic error dialog. An empty message gets the same text through the
                        // else branch.
                        String message = jsonObject.getString("message");
                        if (!message.equals("")) {
                            CommonUtilities.showDialog(this, "", message, 1, 0);
                        } else {
                            CommonUtilities.showDialog(this, "", "Error occurred. Please try again.", 1, 0);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.showDialog(this, "", "Error occurred. Please try again.", 1, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities.showDialog(this, "", "Error occurred. Please try again.", 1, 0);
                    }
                }
                break;

            }

        } else {
            CommonUtilities.showToast(this, "An error occurred! Please try again.");
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_with_search_and_home, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // A very large maximum width lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(10000);
        if (null != searchView) {
            searchView.setOnQueryTextListener(this);
        }

        // The background swaps between a bottom-border drawable while searching and a blank one
        // when closed. Returning false keeps the default close behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.setBackgroundResource(R.drawable.cell_border_blank);
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setBackgroundResource(R.drawable.cell_border_bottom);
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {

            // Both cases fall through to the superclass, whose result is returned. action_home
            // opens Dashboard without finishing this screen, unlike the action_home path in
            // onClick.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_home:
                Intent i = new Intent(this, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so that submit gets the search view's default handling; filtering is
        // already done on each text change.
        return false;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Filtering always starts from the full mModels list rather than the previous result, so
        // deleting characters widens the list again.
        List<ContactDataHandler> filteredModelList = filter(mModels, newText);
        Query = newText;
        adapter.animateTo(filteredModelList);
        mRecycler.scrollToPosition(0);
        // filteredList is replaced to match what the adapter now shows, so ItemClicked positions
        // line up with the visible rows.
        filteredList = filteredModelList;
        return true;
    }


    /**
     * Matches when the lower-cased name contains the lower-cased text. For "AN" against Anna,
     * Brian and Carl, "an" keeps Anna and Brian. An empty text keeps every model, because any
     * string contains "".
     */
    private List<ContactDataHandler> filter(List<ContactDataHandler> models, String newText) {
        newText = newText.toLowerCase();
        final List<ContactDataHandler> filteredModelList = new ArrayList<>();
        for (ContactDataHandler model : models) {
            // A model whose name is null would throw here.
            final String text = model.getName().toLowerCase();
            if (text.contains(newText)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }


    // testSubId 1: the row was clicked, 2: the checkbox itself was clicked
    @Override
    public void ItemClicked(View view, int position, int testSubId) {
        // selected_no and checked are only filled in by the search branch below.
        String selected_no = "";
        boolean checked = false;
        // With a search active, position indexes filteredList. For a row tap (testSubId 1) the
        // code flips the checkbox itself. For a checkbox tap (testSubId 2) the box has already
        // toggled, so its state is only read.
        if (!Query.equalsIgnoreCase("")) {
            if (testSubId == 1) {
                CheckBox c1 = (CheckBox) view.findViewById(R.id.contactSelect);
                if (c1.isChecked()) {
                    c1.setChecked(false);
                    selected_no = filteredList.get(position).getNumber();
                } else {
                    c1.setChecked(true);
                    selected_no = filteredList.get(position).getNumber();
                }
                checked = c1.isChecked();
            } else if (testSubId == 2) {
                CheckBox c1 = (CheckBox) view;
                checked = c1.isChecked();
                if (c1.isChecked()) {
                    selected_no = filteredList.get(position).getNumber();
                } else {
                    selected_no = filteredList.get(position).getNumber();
                }
            }

            // The new state is copied to every model in mModels whose number matches, ignoring
            // case. Duplicate numbers are therefore ticked or cleared together.
            for (int i = 0; i < mModels.size(); i++) {
                if (mModels.get(i).getNumber().equalsIgnoreCase(selected_no)) {
                    mModels.get(i).setChecked(checked);
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            // Without a search, position indexes mModels directly, and only that one model
            // changes.
            if (testSubId == 1) {
                CheckBox c1 = (CheckBox) view.findViewById(R.id.contactSelect);
                if (c1.isChecked()) {
                    c1.setChecked(false);
                    mModels.get(position).setChecked(false);
                } else {
                    c1.setChecked(true);
                    mModels.get(position).setChecked(true);
                }
                adapter.notifyDataSetChanged();
            } else if (testSubId == 2) {
                CheckBox c1 = (CheckBox) view;
                if (c1.isChecked()) {
                    mModels.get(position).setChecked(true);
                } else {
                    mModels.get(position).setChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        }

    }
}
