/*
 * Fetches one user's gear box text with the get_gear_box request inside onCreate, then shows it in
 * the gearbox layout or swaps in the empty-content layout. getGearBox writes the shared
 * gearBoxContent field, which onCreate reads right after. The fetch must therefore come before the
 * text is set and before the emptiness check.
 */
package com.selteria.android_app;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Shows the gear box text of one user, or the shared empty-content layout when it is "".
 */
public class GearBoxActivity extends BaseActivity
{
	Integer viewedUserId;
	/**
	 * Starts as "" so that a failed fetch counts as no content and leads to the empty screen.
	 */
	String gearBoxContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.gearbox_layout);
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Disables the thread-policy checks so the blocking get_gear_box request can run here on
		// the UI thread.
		StrictMode.setThreadPolicy(policy);

		Bundle extras = getIntent().getExtras();
		if(extras != null)
		{
			viewedUserId = extras.getInt("user_id");
		}

		getGearBox(viewedUserId);
		TextView gearBoxTextView = (TextView) findViewById(R.id.gearBoxTextView);
		gearBoxTextView.setText(gearBoxContent);

		Button back = (Button) findViewById(R.id.backToWelcome);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Text made only of whitespace is not "" and still shows in the normal layout.
		if (gearBoxContent.equals(""))
		{
			// The new layout drops the views wired above, so the drawer and back button are
			// wired again.
			setContentView(R.layout.empty_content_layout);
			super.initSlidingDrawer();

			TextView header = (TextView) findViewById(R.id.header);
			TextView message = (TextView) findViewById(R.id.messageTextView);

			message.setText("This user has not yet added anything to their gear box");
			// Chooses the personal header only when the viewed user is the signed-in one.
			if (Data.userId == viewedUserId)
				header.setText("My Gear Box");
			else
				header.setText("Gear Box");

			Button backBtn = (Button) findViewById(R.id.backToWelcome);
			backBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					finish();
				}
			});
		}
	}

	/**
	 * On a JSON error gearBoxContent keeps its previous value.
	 */
	public void getGearBox(Integer userId)
	{
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The user id goes out as decimal text; for example, 42 becomes "42".
			nameValuePairs.add(new BasicNameValuePair("user_id", String.format("%d", userId)));

			JSONTokener responseTokenizer = new JSONTokener(Util.makeRequest(GearBoxActivity.this, "get_gear_box", nameValuePairs).toString());
			JSONObject responseObject = new JSONObject(responseTokenizer);
			gearBoxContent = responseObject.getString("gear_box");
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
}
