/*
 * Gathers five registration fields and posts them as the create_user request when Register is
 * pressed. It then turns the JSON reply into either a closed screen with a result or a toast of
 * error messages. The EditText fields are looked up in onCreate and read only inside createUser,
 * so createUser must not run before onCreate has set them.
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
 * The registration form LoginActivity starts for a result: RESULT_OK once the server creates the
 * account, RESULT_CANCELED on Back.
 */
public class CreateMemberActivity extends BaseActivity {

	/**
	 * Bound in onCreate. createUser reads their current text at each click, so edits made between
	 * attempts are sent.
	 */
	EditText usernameEditText, passwordEditText, emailEditText, firstNameEditText, lastNameEditText;

	public JSONObject createUser() {
		JSONObject jsonObj;

		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("username", usernameEditText.getText().toString()));
			postParams.add(new BasicNameValuePair("password", passwordEditText.getText().toString()));
			postParams.add(new BasicNameValuePair("email", emailEditText.getText().toString()));
			postParams.add(new BasicNameValuePair("first_name", firstNameEditText.getText().toString()));
			postParams.add(new BasicNameValuePair("last_name", lastNameEditText.getText().toString()));

			JSONTokener jToken = new JSONTokener(Util.makeRequest(this, "create_user", postParams).toString());
			jsonObj = new JSONObject(jToken);
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparsable reply yields an empty object, which makes the caller's getBoolean
			// throw and be caught, so the form just stays open.
			jsonObj = new JSONObject();
		}

		return jsonObj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.createmember_layout);
		super.onCreate(savedInstanceState);
		// Disables the thread-policy checks so the blocking create_user request can run here on
		// the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		usernameEditText = (EditText) findViewById(R.id.usernameEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		emailEditText = (EditText) findViewById(R.id.emailEditText);
		firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
		lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);

		Button back = (Button) findViewById(R.id.backButton);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reported explicitly so the caller can tell a backed-out form from a created
				// account.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		Button registerBtn = (Button) findViewById(R.id.registerButton);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				JSONObject jsonObj = createUser();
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
							// For errors like {"username":["taken","too
							// short"],"email":["invalid"]}, only "taken" and "invalid" are kept,
							// each followed by a newline, in the order the keys iterator gives
							// them.
							errorMessage += errors.getJSONArray(key).get(0).toString() + "\n";
						}
						Toast.makeText(CreateMemberActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
