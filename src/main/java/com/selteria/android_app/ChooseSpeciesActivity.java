/*
 * Shows the current user's species as a clickable list and returns the chosen ones as comma-joined
 * ids and names. getSpecies fills jArray and speciesNum, and it must run before MyAdapter is
 * built, because the adapter sizes itself from speciesNum when constructed. Selections live in
 * speciesIds and speciesNames, keyed by row position, which equals the index in jArray. They are
 * seeded from the "selected_species" GenericItem extras by matching ids. A row click toggles both
 * maps and the list view's checked state, and the back button joins the map values into the
 * result.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;
import com.selteria.android_app.elements.GenericItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChooseSpeciesActivity extends BaseActivity {
    Integer id;
    Integer userId;
    /**
     * Starts at zero, so if the species request fails to parse, the adapter shows no rows.
     */
    Integer speciesNum = 0;
    ListView listView;
    Context context;
    /**
     * Keyed by row position; speciesNames uses the same keys, so both maps always hold the same
     * key set.
     */
    Map<Integer, String> speciesIds;
    Map<Integer, String> speciesNames;
    JSONArray jArray = new JSONArray();
    GenericItem[] items;

    public void getSpecies(Integer userid){

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", userid.toString()));

            JSONTokener jsonTokener = new JSONTokener(Util.makeRequest(this, "get_species", nameValuePairs).toString());

            JSONObject jsonObjectReq = new JSONObject(jsonTokener);

            jArray = jsonObjectReq.getJSONArray("species");
            // speciesNum is the row count the adapter reads when it is constructed.
            speciesNum = jArray.length();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.choose_listview_layout);
        super.onCreate(savedInstanceState);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        userId = Data.userId;
        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        headerTextView.setText("Choose Species");

        speciesIds = new HashMap<Integer, String>();
        speciesNames = new HashMap<Integer, String>();

        // Must run before MyAdapter is constructed below, since its row count is captured from
        // speciesNum at that time.
        getSpecies(userId);

        Bundle extras = getIntent().getExtras();
        if(extras!=null) {
            try
            {
                ArrayList<Parcelable> arr = extras.getParcelableArrayList("selected_species");
                items = new GenericItem[arr.size()];
                for(int i = 0; i<arr.size(); i++){
                    items[i] = (GenericItem) arr.get(i);
                    // An item matches when its id equals an entry's "id" string; the stored name
                    // is the item's text, not the fetched "name". Items with no matching entry are
                    // dropped.
                    for(int j = 0; j<=jArray.length()-1; j++){
                        if(items[i].id.equals(jArray.getJSONObject(j).getString("id"))){
                            speciesIds.put(j, items[i].id);
                            speciesNames.put(j, items[i].text);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        listView = (ListView) this.findViewById(R.id.listView1);

        // Created after getSpecies so its row count reflects the fetched species.
        MyAdapter adapter = new MyAdapter(this);

        listView.setAdapter(adapter);
        Button back = (Button) findViewById(R.id.backToWelcome);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Both maps get the same keys in the same put and remove order, so their values
                // line up; for example, ids "4,9" pair with names "Oak, Pine".
                returnIntent.putExtra("ids", StringUtils.join(speciesIds.values().toArray(), ","));
                returnIntent.putExtra("name", StringUtils.join(speciesNames.values().toArray(), ", "));
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

    }

    public class MyAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater layoutInflater;

        MyAdapter(Context c) {
            this.context = c;
            this.layoutInflater = LayoutInflater.from(this.context);
        }
        /**
         * Captured once when the adapter is created; later changes to speciesNum do not resize the
         * list.
         */
        final int NumberOfItem = speciesNum;
        private String strings[] = new String[NumberOfItem];

        @Override
        public int getCount() {
            return this.strings.length;
        }

        @Override
        public Object getItem(int position) {
            return this.strings[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = null;

            if(convertView == null) {
                v = layoutInflater.inflate(R.layout.chooser_list_layout, null);
            } else {
                v = convertView;
            }

            // Set the text view from the main layout
            TextView textView = (TextView) v.findViewById(R.id.textView1);
            try{
                // Row text comes from jArray at the same position; if that entry has no "name", a
                // recycled row keeps its old text.
                String title = jArray.getJSONObject(position).get("name").toString();

                textView.setText(title);
            } catch (JSONException j){
            }

            v.setClickable(true);

            // The listener is replaced on each bind, so it always captures this row's current
            // position.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking a selected row removes it from both maps; otherwise the id and name
                    // from jArray are added under the same position.
                    if (speciesIds.containsKey(position)) {
                        speciesIds.remove(position);
                        speciesNames.remove(position);
                        listView.setItemChecked(position, false);
                    }else{
                        try {
                            JSONObject json_data = jArray.getJSONObject(position);
                            speciesIds.put(position, json_data.getString("id"));
                            speciesNames.put(position, json_data.getString("name"));
                            listView.setItemChecked(position, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }

            });

            // Re-marks rows that were selected earlier, including preselected ones, when they are
            // bound.
            if(speciesIds.containsKey(position)){
                listView.setItemChecked(position, true);
            }
            return v;
        }

    }

}
