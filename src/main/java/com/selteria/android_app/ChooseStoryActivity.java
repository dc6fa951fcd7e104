/*
 * Shows the current user's stories as a tappable list and returns the picked ones to the calling
 * activity. onCreate fetches the stories over the network on the main thread and only then builds
 * the adapter, whose row count is fixed from storyNum at that moment, so the fetch must come
 * first. Row taps toggle entries in two maps keyed by list position, storyIds and storyTitles, and
 * the back button joins their values into the result extras before finishing.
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

public class ChooseStoryActivity extends BaseActivity {
    ListView listView;
    JSONArray jArray;
    /**
     * storyNum starts at 0, so an adapter built after a failed first fetch has no rows and getView
     * never indexes the still-null jArray.
     */
    Integer userId, id,storyNum = 0;
    /**
     * Keyed by row position; each tap adds or removes the same key in both maps.
     */
    Map<Integer, String> storyIds, storyTitles;
    
    /**
     * Fetches the user's stories with a blocking request. On a JSON error jArray and storyNum keep
     * their earlier values, no stories on first load.
     */
    public void get_stories(Integer _userId){
        JSONObject jsonObj;

        try {
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();

            // _userId must not be null, since toString is called on it before any request is made.
            postParams.add(new BasicNameValuePair("user_id", _userId.toString()));

            // The request blocks until the server answers; onCreate's StrictMode policy is what
            // lets this happen on the main thread.
            final JSONTokener jToken = new JSONTokener(Util.makeRequest(this, "get_stories", postParams).toString());
            jsonObj = new JSONObject(jToken);

            this.jArray =  jsonObj.getJSONArray("stories");
            this.storyNum = jArray.length();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.choose_listview_layout);
        super.onCreate(savedInstanceState);

        // Allows network calls on the main thread, which the blocking get_stories call below
        // depends on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.userId = Data.userId;
        ((TextView) findViewById(R.id.headerTextView)).setText("Choose Story");

        // Has to come before the adapter is created, or the list would be built with zero rows.
        get_stories(this.userId);

        storyIds = new HashMap<Integer, String>();
        storyTitles = new HashMap<Integer, String>();

        listView = (ListView) findViewById(R.id.listView1);
        MyAdapter adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        Button back = (Button)findViewById(R.id.backToWelcome);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Each map's values are joined with ", ", so picked stories with ids 4 and 9 give
                // "4, 9"; the order is HashMap iteration order, not the order of the taps.
                returnIntent.putExtra("id", StringUtils.join(storyIds.values().toArray(), ", "));
                returnIntent.putExtra("title", StringUtils.join(storyTitles.values().toArray(), ", "));
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
    }

    public class MyAdapter extends BaseAdapter {
        /**
         * This is read once, when the adapter is created; 0 if get_stories never set storyNum.
         */
        final int NumberOfItem = storyNum;
        /**
         * Only its length matters here, since getCount returns it as the row count.
         */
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
                // Row n shows the n-th entry of jArray; if that entry has no title the exception
                // is ignored and a recycled row keeps its previous text.
                JSONObject json_data = jArray.getJSONObject(position);
                String title=(json_data.get("title")).toString();
                textView.setText(title);
            }catch (JSONException e1){
            }

            // Selection lives in storyIds rather than in the view, so it survives scrolling and
            // row reuse.
            convertView.setSelected(storyIds.containsKey(position));
            convertView.setClickable(true);
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // A second tap on the same row removes its key from both maps, so tapping row
                    // 2 twice leaves the maps as they were.
                    if(storyIds.containsKey(position)) {
                        storyIds.remove(position);
                        storyTitles.remove(position);
                        v.setSelected(false);
                    } else {
                        try {
                            JSONObject json_data = jArray.getJSONObject(position);
                            // The id is stored as the server's string, not parsed, so it reaches
                            // the result extras unchanged.
                            storyIds.put(position, json_data.getString("id"));
                            storyTitles.put(position,json_data.getString("title"));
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
