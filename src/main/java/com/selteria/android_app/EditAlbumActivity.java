/*
 * Loads an album's id and current name from the extras into the form. On Save it posts both as the
 * update_photo_album request, then closes with a result or toasts the reply's errors. The click
 * handler overwrites the name field with the edited text before updatePhotoAlbum reads both
 * fields.
 */
package com.selteria.android_app;

import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Renames the album passed in the extras "id" and "name". It finishes with RESULT_OK when the
 * server reports success, and toasts the server's errors otherwise.
 */
public class EditAlbumActivity extends BaseActivity {

	/**
	 * Taken from the id extra and sent as album_id. It stays null when the activity starts without
	 * extras.
	 */
	Integer albumId;
	String name;

	public JSONObject updatePhotoAlbum() {
		JSONObject jsonObj;

		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("album_id", this.albumId.toString()));
			postParams.add(new BasicNameValuePair("name", this.name));

			JSONTokener jToken = new JSONTokener(Util.makeRequest(this, "update_photo_album", postParams).toString());
			jsonObj = new JSONObject(jToken);
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that fails to parse becomes an empty object. The caller's getBoolean then
			// throws and is caught, leaving the form open.
			jsonObj = new JSONObject();
		}

		return jsonObj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_album_layout);
		super.onCreate(savedInstanceState);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// Disables the thread-policy checks so the blocking update_photo_album request can run on
		// the UI thread from the Save handler.
		StrictMode.setThreadPolicy(policy);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			albumId = extras.getInt("id");
			name = extras.getString("name");
		}

		final EditText ename = (EditText) findViewById(R.id.editText1);
		// Prefills the box with the name from the extras, or leaves it empty when that name is
		// null.
		ename.setText(name);

		Button back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button saveBtn = (Button) findViewById(R.id.button1);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				name = ename.getText().toString();

				JSONObject jsonObj = updatePhotoAlbum();
				try {
					if (jsonObj.getBoolean("success")) {
						setResult(RESULT_OK);
						finish();
					}
					else if (jsonObj.getJSONObject("errors").length() > 0) {
						// The first message of each error key, one per line.
						JSONObject errors = jsonObj.getJSONObject("errors");
						Iterator<?> keys = errors.keys();
						String errorMessage = "";
						while (keys.hasNext()) {
							String key = (String) keys.next();
							// Only the first message under each key is kept. For example,
							// {"name":["too long","blank"]} yields "too long" followed by a
							// newline.
							errorMessage += errors.getJSONArray(key).get(0).toString() + "\n";
						}
						Toast.makeText(EditAlbumActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
