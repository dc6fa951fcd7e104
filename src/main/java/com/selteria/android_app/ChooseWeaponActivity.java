/*
 * Shows the current user's weapons as a tappable list and hands the chosen ones back to the
 * caller. onCreate runs the weapon fetch synchronously on the main thread and only then builds the
 * adapter, which freezes weaponNum as its row count, so swapping these steps yields an empty list.
 * Row taps toggle entries in two position-keyed maps, weaponIds and weaponTitles, whose values the
 * back button joins into the id and name result extras.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class ChooseWeaponActivity extends BaseActivity {
    ListView listView;
    JSONArray jArray;
    /**
     * weaponNum defaults to 0, so a failed first fetch leaves the adapter with no rows and the
     * still-null jArray is never indexed.
     */
    Integer userId, id, weaponNum = 0;
    /**
     * Keyed by row position; a tap adds or removes the same key in both maps, and weaponTitles
     * holds each weapon's name field.
     */
    Map<Integer, String> weaponIds, weaponTitles;
    
    /**
     * Fetches the user's weapons with a blocking request. On a JSON error jArray and weaponNum
     * keep their earlier values, no weapons on first load.
     */
    public void get_weapons(Integer _userId){
        JSONObject jsonObj;

        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();

            // _userId must not be null, because toString is called on it before the request is
            // built.
            postParams.add(new BasicNameValuePair("user_id", _userId.toString()));

            // Blocking call; the permissive StrictMode policy set in onCreate is what lets it run
            // on the main thread.
            final JSONTokener jToken = new JSONTokener(Util.makeRequest(this, "get_weapons", postParams).toString());
            jsonObj = new JSONObject(jToken);

            this.jArray =  jsonObj.getJSONArray("weapons");
            this.weaponNum = jArray.length();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.choose_listview_layout);
        super.onCreate(savedInstanceState);

        // Without this policy the network call in get_weapons would be refused on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.userId = Data.userId;
        ((TextView) findViewById(R.id.headerTextView)).setText("Choose Weapon");

        // Must precede adapter creation, otherwise the list is built before weaponNum holds the
        // fetched count.
        get_weapons(this.userId);

        weaponIds = new HashMap<Integer, String>();
        weaponTitles = new HashMap<Integer, String>();

        listView = (ListView) findViewById(R.id.listView1);
        MyAdapter adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        Button back = (Button)findViewById(R.id.backToWelcome);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Ids are joined with a bare comma while names use ", ", so ids 4 and 9 give "4,9"
                // and names give "Axe, Bow"; order follows HashMap iteration, not tap order.
                returnIntent.putExtra("id", StringUtils.join(weaponIds.values().toArray(), ","));
                returnIntent.putExtra("name", StringUtils.join(weaponTitles.values().toArray(), ", "));
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * This is read once, when the adapter is created; 0 if get_weapons never set weaponNum.
         */
        final int NumberOfItem = weaponNum;
        private String[] strings = new String[NumberOfItem];
        private Context context;
        private LayoutInflater layoutInflater;

        MyAdapter(Context c){
            context = c;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public Object getItem(int position) {
            return strings[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its old click listener and selected state. Both are reset
            // below.
            if(convertView==null){
                convertView = layoutInflater.inflate(R.layout.chooser_list_layout, null);
            }

            TextView textView = (TextView)convertView.findViewById(R.id.textView1);

            try{
                // Each row reads the name field, not title, of the matching jArray entry; a
                // missing name is ignored and a reused row keeps its old text.
                JSONObject json_data = jArray.getJSONObject(position);
                String title=(json_data.get("name")).toString();
                textView.setText(title);
            }catch (JSONException e1){
            }

            // The highlight comes from weaponIds, so a row scrolled away and back shows its choice
            // again.
            convertView.setSelected(weaponIds.containsKey(position));
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Tapping row 0 once adds key 0 to both maps; tapping it again removes it from
                    // both.
                    if(weaponIds.containsKey(position)) {
                        weaponIds.remove(position);
                        weaponTitles.remove(position);
                        v.setSelected(false);
                    } else {
                        try {
                            JSONObject json_data = jArray.getJSONObject(position);
                            // The server's id string is stored as is and reaches the result
                            // unchanged.
                            weaponIds.put(position, json_data.getString("id"));
                            weaponTitles.put(position,json_data.getString("name"));
                            v.setSelected(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
