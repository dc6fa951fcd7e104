/*
 * Lets the user pick a country, a state when the country code is "US", and a city, then hands them
 * back to the calling activity as result extras. onCreate fetches both lists through getCountries
 * and getStates before filling the spinners. Each spinner gets a placeholder at position 0
 * followed by each entry's "name", so spinner position p maps to array index p-1 in countries or
 * states. The country listener shows or hides the state spinner, and the done button reads that
 * visibility when it validates. On success it returns codes, the city and a combined "location"
 * string with RESULT_OK; otherwise a toast lists every missing field.
 */
package com.selteria.android_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ChooseLocationActivity extends BaseActivity {
    Context context = this;
    String location;
    String city;
    String state;
    String country;
    JSONArray countries = new JSONArray();
    JSONArray states = new JSONArray();
    Spinner countrySpinner;
    Spinner stateSpinner;
    EditText cityEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_location_layout);
        super.onCreate(savedInstanceState);

        // Allows everything on this thread, so the requests made synchronously below in onCreate
        // can run on the UI thread without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Both arrays must be loaded before the spinners are filled below. If either request fails
        // to parse, the field stays empty.
        getCountries();
        getStates();

        countrySpinner = (Spinner) findViewById(R.id.spinner4);

        List<String> countryList = new ArrayList<String>();
        // Because of this placeholder, spinner position 3 shows countries[2], which is why the
        // listeners subtract one.
        countryList.add("Choose Country");

        for(int l=0; l<countries.length(); l++){
            try {
                // Every entry must be an object with "name"; a skipped entry would shift later
                // spinner positions away from the p-1 index the listeners use.
                countryList.add(countries.getJSONObject(l).get("name").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        ArrayAdapter<String> countryDataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countryList);

        // Drop down layout style - list view with radio button
        countryDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        countrySpinner.setAdapter(countryDataAdapter);

        stateSpinner = (Spinner) findViewById(R.id.stateSpinner);

        List<String> stateList = new ArrayList<String>();
        // Same offset rule as the country list: state spinner position p is states[p-1].
        stateList.add("Choose State");
        for(int l=0; l<states.length(); l++){
            try {
                stateList.add(states.getJSONObject(l).get("name").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        ArrayAdapter<String> stateDataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, stateList);

        // Drop down layout style - list view with radio button
        stateDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        stateSpinner.setAdapter(stateDataAdapter);

        cityEditText = (EditText) findViewById(R.id.editText1);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view,
                                       int position, long id) {
                // Position 0 is the "Choose Country" placeholder, so list entries are shifted by one
                try {
                    // For the placeholder, position-1 is -1, getJSONObject throws, and the empty
                    // catch leaves the state spinner's visibility unchanged.
                    if (countries.getJSONObject(position-1).getString("code").equals("US")) {
                        stateSpinner.setVisibility(View.VISIBLE);
                    } else {
                        stateSpinner.setVisibility(View.GONE);
                        // Resets to the placeholder, so switching back to a "US" country requires
                        // choosing a state again.
                        stateSpinner.setSelection(0);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        // Finishes without setResult, so the caller receives RESULT_CANCELED and no extras.
        Button back = (Button) findViewById(R.id.button1);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button donebtn = (Button) findViewById(R.id.button2);
        donebtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                try {
                    // Cleared on each press so values from an earlier failed attempt cannot leak
                    // into the location text.
                    country = "";
                    state = "";
                    city = "";
                    // Collects one line per missing field, so a single toast can report all of
                    // them at once.
                    String toastError = "";

                    if(countrySpinner.getSelectedItemPosition() == 0){
                        toastError = toastError + "Country must be selected\n";
                    } else {
                        // The "country" extra carries the code, while the country field keeps the
                        // name for the location text.
                        i.putExtra("country", countries.getJSONObject(countrySpinner.getSelectedItemPosition() - 1).getString("code"));
                        country = countries.getJSONObject(countrySpinner.getSelectedItemPosition() - 1).getString("name");
                    }
                    // A hidden state spinner means a non-US country was chosen, so an empty state
                    // is sent; with the country placeholder neither branch runs and no "state"
                    // extra is added.
                    if (stateSpinner.getVisibility() == View.GONE && (countrySpinner.getSelectedItemPosition() != 0)) {
                        state = "";
                        i.putExtra("state", "");
                    } else if (countrySpinner.getSelectedItemPosition() != 0) {
                        // The country code is checked again rather than relying on visibility
                        // alone before a state is required.
                        if (countries.getJSONObject(countrySpinner.getSelectedItemPosition() - 1).getString("code").equals("US")) {
                            if (stateSpinner.getSelectedItemPosition() == 0) {
                                toastError = toastError + "State must be selected\n";
                            } else {
                                state = states.getJSONObject(stateSpinner.getSelectedItemPosition() - 1).getString("name");
                                state = state == null ? "" : state;
                                // The "state" extra carries the state code; the state field keeps
                                // its name for the location text.
                                i.putExtra("state", states.getJSONObject(stateSpinner.getSelectedItemPosition() - 1).getString("code"));
                            }
                        }
                    }

                    // Only an empty field is rejected; text made of spaces passes as a city.
                    if (cityEditText.getText().length() == 0){
                        toastError = toastError + "City/Town must be selected\n";
                    } else {
                        i.putExtra("city", cityEditText.getText().toString());
                        city = cityEditText.getText().toString();
                    }

                    // Example: city "Lyon", empty state, country "France" gives "Lyon, France";
                    // with a state the three parts are joined by ", ".
                    if(toastError.length() == 0) {
                        if (state.length() == 0) {
                            location = city + ", " + country;
                        } else {
                            location = city + ", " + state + ", " + country;
                        }
                        i.putExtra("location", location);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                    else {
                        // The message ends with a newline because each error line is appended with
                        // one.
                        Toast.makeText(context, toastError, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A JSON error here ends the handler with no result and no toast, so the
                    // activity stays open.
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Expects a response object with a "countries" array whose entries have "name" and "code". On
     * a JSONException the field keeps its previous value, empty on first use.
     */
    public void getCountries(){
        // The request is sent with no parameters.
        try{
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            JSONTokener jsonTokener = new JSONTokener(Util.makeRequest(this, "get_countries", nameValuePairs).toString());
            JSONObject jsonObjectReq = new JSONObject(jsonTokener);
            // The field is replaced only after the whole response parses and has a "countries"
            // array.
            countries = jsonObjectReq.getJSONArray("countries");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like getCountries with "get_states" and a "states" array; if parsing fails, states
     * stays as it was, so the state spinner shows just its placeholder.
     */
    public void getStates(){
        try{
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            JSONTokener jsonTokener = new JSONTokener(Util.makeRequest(this, "get_states", nameValuePairs).toString());
            JSONObject jsonObjectReq = new JSONObject(jsonTokener);
            states = jsonObjectReq.getJSONArray("states");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
