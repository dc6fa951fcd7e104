/*
 * Signs a user in, either silently from a saved token or from the username and password form, and
 * then opens WelcomeActivity. Both paths turn a server reply into a UserData through
 * checkAuthentication or authenticateUser, which return null on any failure. A non-null result is
 * copied into the static Data fields before the welcome screen starts. Saved credentials live in
 * one preferences file, written by persistUserCredentials and emptied by clearUserCredentials. The
 * register button opens CreateMemberActivity for a result and reports its outcome in a toast.
 */
package com.selteria.android_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Data;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends BaseActivity {

	/**
	 * Set during construction; onActivityResult uses it as the context for its toasts.
	 */
	Context context = this;
	Button loginButton, registerButton;
    /**
     * Tags the registration launch so onActivityResult can tell its result apart; the launch and
     * the check both use this field.
     */
    private int REQUEST_CREATE_USER = 1;
	private EditText usernameEditText, passwordEditText;

    /**
     * Runs when this screen comes back after being stopped, such as on returning from the welcome
     * screen, and blanks the form.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Reset fields/checkboxes to be blank
        usernameEditText.setText("");
        passwordEditText.setText("");

        CheckBox rememberMe = (CheckBox) findViewById(R.id.rememberMeCbk);
        rememberMe.setChecked(false);

        // If the quit flag in Data is set by then, the screen closes instead of showing the blank
        // form.
        if(Data.quitApplication) {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);

		// Get references to views
		loginButton = (Button)findViewById(R.id.loginButton);
		registerButton = (Button)findViewById(R.id.registerButton);
		usernameEditText = (EditText)findViewById(R.id.usernameEditText);
		passwordEditText = (EditText)findViewById(R.id.passwordEditText);

		// Prevent android.os.NetworkOnMainThreadException
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 

		// Apply the default font to the password-entry box
		// (make sure we do this BEFORE we set transformation method)
		passwordEditText.setTypeface(Typeface.DEFAULT);

		// Make the password entry box show only asterisks
		passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

        // Check if we have saved credentials
        SharedPreferences myPrefs = getSharedPreferences("SelteRiaPreferences", MODE_PRIVATE);
        // Both default to an empty string when nothing was saved.
        String username = myPrefs.getString("username", "");
        String authToken = myPrefs.getString("auth_token", "");

        if (authToken != "") {
            // A saved token is checked with the server before the form is used; a null result
            // leaves the login form showing.
            UserData userData = checkAuthentication(authToken, username);

            if (userData != null) {
                // The username here comes from preferences, because checkAuthentication puts the
                // username it was given into the UserData it returns.
                Data.authToken = userData.authToken;
                Data.userId = userData.userId;
                Data.username = userData.username;
                Data.firstName = userData.firstName;
                Data.userType = userData.userType;
                Data.tosAgreement = userData.tosAgreement;

                Intent i = new Intent(LoginActivity.this, WelcomeActivity.class);
                i.putExtra("name", username);
                startActivity(i);

                refreshNotificationCount(LoginActivity.this);
            }
        }

		// Final so the click handler below can pass it to persistUserCredentials.
		final Activity activity = this;   

        // Login button click handler
		loginButton.setOnClickListener(new View.OnClickListener() {
			// The request runs synchronously on the UI thread, which the thread policy set above
			// allows, so the click blocks until the server answers.
			@Override
			public void onClick(View v) {
				// Send request
                UserData userData = authenticateUser(usernameEditText.getEditableText().toString(), passwordEditText.getEditableText().toString());

                if (userData != null) {
                    // Save user data to persistent data object
                    Data.authToken = userData.authToken;
                    Data.userId = userData.userId;
                    Data.username = userData.username;
                    Data.firstName = userData.firstName;
                    Data.userType = userData.userType;
                    Data.tosAgreement = userData.tosAgreement;

                    // Check if remember me is checked
                    CheckBox rememberMe = (CheckBox) findViewById(R.id.rememberMeCbk);

                    // Only the typed username and the returned token are stored, never the
                    // password; leaving the box unchecked keeps any earlier saved values as they
                    // are.
                    if (rememberMe.isChecked()) {
                        persistUserCredentials(activity, usernameEditText.getEditableText().toString(), userData.authToken);
                    }

                    // Fork to welcome screen and pass along the username
                    Intent intent = new Intent(LoginActivity.this, WelcomeActivity.class);
                    intent.putExtra("name", usernameEditText.getEditableText().toString());
                    startActivity(intent);

                    refreshNotificationCount(LoginActivity.this);
                }
                else {
				    // Show toast
				    Toast toast = Toast.makeText(getApplicationContext(), "Invalid Login Info", Toast.LENGTH_SHORT);
                    toast.show();
                }
			}
		});

		// Register button click handler
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Start register activity
            	Intent intent = new Intent(LoginActivity.this, CreateMemberActivity.class);
                startActivityForResult(intent, REQUEST_CREATE_USER);
			}
		});

	}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than OK and CANCELED, and any other request code, show no toast.
        if (requestCode == REQUEST_CREATE_USER && resultCode == RESULT_OK) {
            Toast toast = Toast.makeText(context, "Account created successfully, an email has been sent to verify your account", Toast.LENGTH_LONG);
            toast.show();

        }

        if (requestCode == REQUEST_CREATE_USER && resultCode == RESULT_CANCELED) {
            Toast toast = Toast.makeText(context, "Create account cancelled", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

	/**
	 * Sends only the token. The reply must hold id, is_authenticated, first_name, user_type,
	 * tos_agreement and success; a missing key throws before success is read, so the method
	 * returns null. A UserData is returned only when both is_authenticated and success are true;
	 * e.g. success true with is_authenticated false gives null.
	 */
	public UserData checkAuthentication(String authToken, String username) {
        Boolean success = false;
        UserData userData = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("auth_token", authToken));

			JSONTokener tokener = new JSONTokener(Util.makeRequest(LoginActivity.this, "check_authentication", nameValuePairs).toString());
			JSONObject json_data = new JSONObject(tokener);

            Integer userId = json_data.getInt("id");
            boolean isAuthenticated = json_data.getBoolean("is_authenticated");
            String firstName = json_data.getString("first_name");
            String userType = json_data.getString("user_type");

            // tos_agreement arrives as an int; BooleanUtils maps 0 to false and any other value to
            // true.
            Boolean tosAgreement = BooleanUtils.toBoolean(json_data.getInt("tos_agreement"));

            if (isAuthenticated) {
                userData = new UserData(userId, username, firstName, authToken, userType, tosAgreement);
            }

			success = json_data.getBoolean("success");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// success starts false, so a parse failure anywhere above also ends here with null.
		if (!success) {
            userData = null;
        }

        return userData;
	}

	/**
	 * Posts the entered username and password. The reply supplies the id, token, first name, user
	 * type and terms flag, and success must be true for the UserData to be returned. Unlike
	 * checkAuthentication there is no is_authenticated check, and the username kept is the typed
	 * one, not one from the reply.
	 */
	public UserData authenticateUser(String username, String password) {
        Boolean success = false;
        UserData userData = null;

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("username", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));

			JSONTokener tokener = new JSONTokener(Util.makeRequest(LoginActivity.this, "authenticate_user", nameValuePairs).toString());
			JSONObject json_data = new JSONObject(tokener);

            Integer userId = json_data.getInt("id");
            String authToken = json_data.getString("auth_token");
            String firstName = json_data.getString("first_name");
            String userType = json_data.getString("user_type");

            Boolean tosAgreement = BooleanUtils.toBoolean(json_data.getInt("tos_agreement"));

            userData = new UserData(userId, username, firstName, authToken, userType, tosAgreement);

			success = json_data.getBoolean("success");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!success) {
			userData = null;
		}

        return userData;
	}

    /**
     * Static so any activity can save credentials. commit writes synchronously, and both keys are
     * read back the next time onCreate runs.
     */
    public static void persistUserCredentials(Activity activity, String username, String authToken) {
        SharedPreferences myPrefs = activity.getSharedPreferences("SelteRiaPreferences", MODE_PRIVATE);
        SharedPreferences.Editor e = myPrefs.edit();

        e.putString("username", username);
        e.putString("auth_token", authToken);

        e.commit();
    }

    public static void clearUserCredentials(Activity activity) {
        SharedPreferences myPrefs = activity.getSharedPreferences("SelteRiaPreferences", MODE_PRIVATE);
        SharedPreferences.Editor e = myPrefs.edit();

        // Removes every key in this preferences file, not just the two written above, and then
        // resets the shared Data fields.
        e.clear();
        e.commit();

        Data.clear();
    }

    /**
     * Inner, non-static holder for one reply's user fields, which both sign-in paths copy field by
     * field into Data.
     */
    class UserData {
        public int userId;
        public String username;
        public String firstName;
        public String authToken;
        public String userType;
        public Boolean tosAgreement;

        public UserData(int userId, String username, String firstName, String authToken, String userType, Boolean tosAgreement) {
            this.userId = userId;
            this.username = username;
            this.firstName = firstName;
            this.authToken = authToken;
            this.userType = userType;
            this.tosAgreement = tosAgreement;
        }
    }
}
