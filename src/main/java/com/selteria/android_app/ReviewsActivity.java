/*
 * Lists one user's reviews, fetched synchronously from the server, and opens a detail screen when
 * a row is tapped. onCreate takes the user id from the intent extras or from Data.userId, then
 * calls get_reviews to fill jArray and reviewsNum. MyAdapter then reads jArray by row position.
 * Because the row count is fixed when the adapter is built, get_reviews must run before it. When
 * no reviews are loaded, the list layout is replaced by the shared empty-content layout.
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReviewsActivity extends BaseActivity {

    ListView listView;
    Integer reviewsNum = 0;
    /**
     * Holds the reviews array from the last successful fetch. getView and the click listeners both
     * read entries from it by row position.
     */
    JSONArray jArray;
    /**
     * title, date, fullName, userType and clickcontent are shared fields, overwritten by whichever
     * row was last bound or clicked.
     */
    String title;
    String date;
    String location;
    String fullName;
    String userType;
    String clickcontent;
    Integer userId;
    Integer backToProfile;

    /**
     * A blocking network call. When parsing fails, reviewsNum keeps its value, 0 on the first
     * load.
     */
    public void get_reviews() {
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Sends the id of the user whose reviews are listed; onCreate sets userId before
            // calling this.
            nameValuePairs.add(new BasicNameValuePair("user_id", userId.toString()));

            JSONTokener tokener = new JSONTokener(Util.makeRequest(this, "get_reviews", nameValuePairs).toString());
            JSONObject jObject = new JSONObject(tokener);
            jArray = jObject.getJSONArray("reviews");
            reviewsNum = jArray.length();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes reviewsNum when built. strings holds only null entries and exists just to give
     * getCount that size, so three reviews give three rows, and getItem returns null for each.
     */
    public class MyAdapter extends BaseAdapter {

        final int NumberOfItem = reviewsNum;
        private String[] strings = new String[NumberOfItem];

        private Context context;
        private LayoutInflater layoutInflater;

        MyAdapter(Context c) {
            context = c;
            layoutInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return strings.length;
        }

        @Override
        public Object getItem(int i) {
            return strings[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View list;

            if (convertView == null) {
                list = layoutInflater.inflate(R.layout.reviews_list_detail_layout, null);
            } else {
                list = convertView;
            }

            TextView textView1 = (TextView) list.findViewById(R.id.reviewTitle);
            TextView textView2 = (TextView) list.findViewById(R.id.reviewOf);
            TextView textView3 = (TextView) list.findViewById(R.id.reviewDate);
            TextView textView4 = (TextView) list.findViewById(R.id.reviewTargetType);

            try {
                // Row text comes straight from jArray at the row's position. If a key is missing,
                // the text views not yet set keep their earlier text.
                JSONObject json_data = jArray.getJSONObject(position);
                title = json_data.getString("title");
                // The server date text is parsed and then reformatted into the short display form.
                date = Util.formatShortDate(Util.parseSystemDate(json_data.getString("date")));
                fullName = json_data.getString("full_name");
                userType = json_data.getString("user_type");

                textView1.setText(title);
                textView2.setText(fullName);
                textView3.setText(date);
                textView4.setText(userType);
            } catch (JSONException e) {
            }

            list.setClickable(true);
            list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent myintent = new Intent(ReviewsActivity.this, ReviewDetailActivity.class);

                    try {
                        // The entry is read again on click because the shared fields may by then
                        // hold another row's values. clickcontent is read only here, since the
                        // list row does not show the content.
                        JSONObject json_data = jArray.getJSONObject(position);

                        title = json_data.getString("title");
                        date = Util.formatShortDate(Util.parseSystemDate(json_data.getString("date")));
                        fullName = json_data.getString("full_name");
                        userType = json_data.getString("user_type");
                        clickcontent = json_data.getString("content");

                    } catch (JSONException e)
                    {

                    }
                        myintent.putExtra("title", title);
                        myintent.putExtra("content", clickcontent);
                        myintent.putExtra("full_name", fullName);
                        myintent.putExtra("user_type", userType);
                        myintent.putExtra("date", date);

                        startActivity(myintent);

                }
            });
            return list;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.reviews_layout);

        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Extras, when present, supply the user id; getInt gives 0 if "user_id" is absent. btp
            // defaults to 55, the same value used when there are no extras.
            userId = extras.getInt("user_id");
            backToProfile = extras.getInt("btp", 55);
        } else {
            userId = Data.userId;
            backToProfile = 55;
        }
        get_reviews();
        listView = (ListView) findViewById(R.id.listView1);
        final MyAdapter adapter = new MyAdapter(this);
        listView.setAdapter(adapter);

        Button back = (Button) findViewById(R.id.backToWelcome);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        if (reviewsNum == 0) {
            // Replacing the content view discards the list and the button set up above, so the
            // drawer and the back button are set up again on the new layout.
            setContentView(R.layout.empty_content_layout);
            super.initSlidingDrawer();
            TextView header = (TextView) findViewById(R.id.header);
            TextView msg = (TextView) findViewById(R.id.messageTextView);
            msg.setText("This user has not yet added any reviews");
            // The header is changed only for a positive user id. It reads "My Reviews" when the id
            // equals Data.userId and "Reviews" otherwise.
            if (userId > 0)
            {
                if (Data.userId == userId)
                    header.setText("My Reviews");
                else
                    header.setText("Reviews");
            }
            Button back_button = (Button) findViewById(R.id.backToWelcome);
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
