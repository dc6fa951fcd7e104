/*
 * Shows a grid of users fetched from the server, narrowed by intent extras (a user type, a user's
 * buddies or a story's buddies), by a typed search and by filters picked in FiltersActivity. Every
 * load goes through getMembers, which builds the request from the filter fields and also adjusts
 * the title and the empty-results view. The caller then wraps the returned list in a new
 * MemberAdapter and sets it on gridView. onCreate must initialize every filter field before its
 * first getMembers call, since getMembers reads them all. Tapping a cell opens UserProfileActivity
 * for that member's id.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;
import com.selteria.android_app.elements.GenericItem;
import com.selteria.android_app.elements.LocationItem;
import com.selteria.android_app.elements.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MembersActivity extends BaseActivity {

    /**
     * Request code passed to FiltersActivity and matched in onActivityResult.
     */
    static public int REQUEST_FILTER = 1;
    /**
     * custom is assigned only by the search action, so a filter result that arrives before any
     * search sends a null custom_search.
     */
    String userType, custom;
    /**
     * Zero means no filter; getMembers adds the user_id and story_id parameters only for values
     * above zero.
     */
    Integer filterUserId, filterStoryId;
    /**
     * Kept as ArrayLists so they can travel to and from FiltersActivity as parcelable list extras.
     */
    ArrayList<GenericItem> filterSpecies, filterDate;
    ArrayList<LocationItem> filterLocation;
    GridView gridView;
    MemberAdapter adapter;

    /**
     * Returns an empty list when the response cannot be parsed. Besides fetching, it also updates
     * the title, the search controls and the empty-results view.
     */
    public ArrayList<Member> getMembers(String userType, Integer start, Integer count, String custom) {

        ArrayList<Member> list = null;

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_type", userType));
            nameValuePairs.add(new BasicNameValuePair("start", start.toString()));
            nameValuePairs.add(new BasicNameValuePair("count", count.toString()));
            nameValuePairs.add(new BasicNameValuePair("custom_search", custom));

            // Build request parameters
            if (filterUserId > 0) {
                nameValuePairs.add(new BasicNameValuePair("user_id", filterUserId.toString()));
            }

            if (filterStoryId > 0) {
                nameValuePairs.add(new BasicNameValuePair("story_id", filterStoryId.toString()));
            }

            // Species
            if (filterSpecies.size() > 0) {
                // Species ids are joined with commas into one parameter; e.g. ids "3" and "7" give
                // species=3,7.
                String[] speciesIds = new String[filterSpecies.size()];

                for (int i=0; i <= filterSpecies.size() - 1; i++) {
                    speciesIds[i] = filterSpecies.get(i).id;
                }

                nameValuePairs.add(new BasicNameValuePair("species", StringUtils.join(speciesIds, ",")));
            }

            // Date
            if (filterDate.size() > 0) {
                // Only the first date item is sent, even if the list holds more than one.
                nameValuePairs.add(new BasicNameValuePair("date", filterDate.get(0).id));
            }

            // Location
            if (filterLocation.size() > 0) {
                // Each location adds three parameters with a shared zero-based suffix; two
                // locations give country_0, state_0, city_0, country_1, state_1 and city_1.
                int counter = 0;

                for (LocationItem location : filterLocation) {
                    nameValuePairs.add(new BasicNameValuePair("country_" + String.valueOf(counter), location.country));
                    nameValuePairs.add(new BasicNameValuePair("state_" + String.valueOf(counter), location.state));
                    nameValuePairs.add(new BasicNameValuePair("city_" + String.valueOf(counter), location.city));
                    counter++;
                }
            }

            // Execute the request
            JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_members", nameValuePairs).toString());
            JSONObject jObject = new JSONObject(tokener);

            // The list is created only after the reply has parsed, and the catch below replaces
            // it, so members already added are dropped if a later key, such as user, is missing.
            list = new ArrayList<Member>();

            // Get the members array
            JSONArray arr = jObject.getJSONArray("members");

            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);

                // Each entry needs id, full_name and thumb_url; one missing key sends the whole
                // call to the catch and an empty list.
                list.add(new Member(o.getInt("id"), o.getString("full_name"), o.getString("thumb_url")));
            }

            // When showing another user's buddies, the reply must carry a user object whose
            // first_name titles the screen; the search box and filter button are hidden for that
            // view.
            if (filterUserId > 0 && filterUserId != Data.userId) {
                TextView screenTitleTextView = (TextView) findViewById(R.id.screenTitleTextView);
                screenTitleTextView.setText(jObject.getJSONObject("user").getString("first_name") + "'s Buddies");

                EditText text = (EditText) findViewById(R.id.editText1);
                Button filterButton = (Button) findViewById(R.id.button3);

                text.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
            }

            // gridView is still null on the first call from onCreate, so that load leaves
            // visibility as the layout defines it; later calls switch between the grid and the
            // no-results text.
            if (gridView != null) {
                TextView noResultsTextView = (TextView) findViewById(R.id.noResultsTextView);

                if (arr.length() == 0) {
                    gridView.setVisibility(View.GONE);
                    noResultsTextView.setVisibility(View.VISIBLE);
                }
                else {
                    gridView.setVisibility(View.VISIBLE);
                    noResultsTextView.setVisibility(View.GONE);
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            list = new ArrayList<Member>();
        }

        return(list);
    }

    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.members_list_layout);

        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Initialize variables
        Bundle extras = getIntent().getExtras();

        // Defaults mean no filters. They must be set here, because getMembers unboxes filterUserId
        // and filterStoryId and calls size() on each list.
        userType = "";
        filterUserId = 0;
        filterStoryId = 0;
        filterSpecies = new ArrayList<GenericItem>();
        filterDate = new ArrayList<GenericItem>();
        filterLocation = new ArrayList<LocationItem>();

        if (extras != null) {
            if (extras.containsKey("user_type")) {
                userType = extras.getString("user_type");
            }

            if (extras.containsKey("user_id")) {
                filterUserId = extras.getInt("user_id");
            }

            if (extras.containsKey("story_id")) {
                filterStoryId = extras.getInt("story_id");
            }
        }

        // Set the screen's title
        TextView screenTitleTextView = (TextView) findViewById(R.id.screenTitleTextView);

        // Title priority is story first, then user, then user type; a user type other than the
        // three listed keeps the layout's title.
        if (filterStoryId > 0) {
            screenTitleTextView.setText("Story Buddies");
        }
        else if (filterUserId > 0) {
            if (filterUserId == Data.userId) {
                screenTitleTextView.setText("My Buddies");
            }
            else {
                screenTitleTextView.setText("Buddies");
            }
        }
        else {
            if (userType.equals("member")) {
                screenTitleTextView.setText("Find Members");
            } else if (userType.equals("outfitter")) {
                screenTitleTextView.setText("Find Outfitters");
            } else if (userType.equals("vendor")) {
                screenTitleTextView.setText("Find Vendors");
            }
        }

        // Load the list of members from the server
        final ArrayList<Member> members = getMembers(userType, 0, 0, "");

        // Get reference to GridView
        gridView = (GridView) findViewById(R.id.gridView1);

        // Create GridView adapter
        adapter = new MemberAdapter(this, members);

        // Set GridView adapter
        gridView.setAdapter(adapter);

        // Handle on click event for GridView items

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // getItem returns the Member itself, whose id is passed on as user_id.
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Show the profile of the user that was touched
                Intent i = new Intent(MembersActivity.this, UserProfileActivity.class);
                i.putExtra("user_id", ((MembersActivity.Member) parent.getAdapter().getItem(position)).id);
                startActivity(i);
            }
        });

        // Handle on editor action event
        final EditText text = (EditText) findViewById(R.id.editText1);

        text.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handledEvent = false;

                // Only the keyboard's search action triggers a reload; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    // Get custom text
                    custom = text.getText().toString();

                    // Load the list of members from the server
                    final ArrayList<Member> members = getMembers(userType, 0, 0, custom);

                    // Create GridView adapter
                    adapter = new MemberAdapter(MembersActivity.this, members);

                    // Set GridView adapter
                    gridView.setAdapter(adapter);

                    handledEvent = true;
                }

                return handledEvent;
            }
        });

        // Handle on filter button click event
        Button filter = (Button) findViewById(R.id.button3);

        filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fork to FiltersActivity
                Intent intent = new Intent(MembersActivity.this, FiltersActivity.class);
                // The current filter lists go out with the request, and date_type sets the date
                // choice to Joined; the returned lists replace these in onActivityResult.
                intent.putParcelableArrayListExtra("species", filterSpecies);
                intent.putParcelableArrayListExtra("date", filterDate);
                intent.putParcelableArrayListExtra("location", filterLocation);
                intent.putExtra("date_type", "Joined");
                startActivityForResult(intent, MembersActivity.REQUEST_FILTER);
            }
        });

        // Handle on back button click event
        Button back = (Button) findViewById(R.id.button1);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finish this activity
                finish();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled or other result leaves both the filters and the grid as they were.
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
            // Save response values into program data
            Bundle extras = data.getExtras();

            // All three lists must be present in the result, because getMembers calls size() on
            // each and a missing key would give null.
            filterSpecies = extras.getParcelableArrayList("species");
            filterDate = extras.getParcelableArrayList("date");
            filterLocation = extras.getParcelableArrayList("location");
            
            // Load the list of members from the server and show in the grid
            final ArrayList<Member> members = getMembers(userType, 0, 0, custom);

            // The reload keeps the current user type and search text and applies the new filters.
            adapter = new MemberAdapter(MembersActivity.this, members);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Wraps one fetched list; each reload builds a new adapter instead of changing this one.
     */
    public class MemberAdapter extends BaseAdapter {
        private Context context; 
        private LayoutInflater layoutInflater;
        private ArrayList<Member> members;

        MemberAdapter(Context c, ArrayList<Member> members) {
            context = c; 
            layoutInflater = LayoutInflater.from(context);
            this.members = members;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the Member itself, which the grid's click listener casts to read its id.
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (null == v) {
                // Inflated only when no view is recycled; a reused view gets both its image URL
                // and name overwritten, so no earlier member shows through.
                v = layoutInflater.inflate(R.layout.members_grid_layout, null);
            }

            // Get the data for the current position
            MembersActivity.Member member = members.get(position);

            // Get the ImageView and TextView from the members_grid_layout.xml
            RoundedCornerImageView img = (RoundedCornerImageView) v.findViewById(R.id.image);
            TextView tx = (TextView) v.findViewById(R.id.text);

            // Update the image
            img.setImageUrl(member.thumbUrl);

            // Update the text
            tx.setText(member.name);

            return v;
        }
    }

    /**
     * Holds the three fields read from each entry of the members array.
     */
    protected class Member {
        public int id;
        public String name, thumbUrl;

        public Member(int id, String name, String thumbUrl) {
            this.id = id;
            this.name = name;
            this.thumbUrl = thumbUrl;
        }
    }
}
