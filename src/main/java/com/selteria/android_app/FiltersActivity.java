/*
 * Lets the user build three filter lists, for date, location and species, and returns them to the
 * caller. Each list is drawn into its own container by a matching update method that rebuilds
 * every row from the list. Add buttons open chooser activities for a result, and onActivityResult
 * replaces the date or species list or appends a location before redrawing. Both the done button
 * and the back key call applyFilters, which puts all three lists into a RESULT_OK intent, and then
 * finish.
 */
package com.selteria.android_app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteria.android_app.elements.GenericItem;
import com.selteria.android_app.elements.LocationItem;

import java.util.ArrayList;

public class FiltersActivity extends Activity {

    /**
     * Used as request codes when starting the choosers and matched against requestCode in
     * onActivityResult.
     */
    public static int RESULT_DATE_FILTER = 1;
    public static int RESULT_LOCATION_FILTER = 2;
    public static int RESULT_SPECIES_FILTER = 3;

    /**
     * Shared by the update methods, the remove buttons and applyFilters; they hold lists after
     * onCreate when the caller passes all three or no extras at all.
     */
    protected ArrayList<GenericItem> dateFilters;
    protected ArrayList<LocationItem> locationFilters;
    protected ArrayList<GenericItem> speciesFilters;

    TextView dateTextView;
    String dateTitle;
    LinearLayout dateFiltersContainer;
    LinearLayout locationFiltersContainer;
    LinearLayout speciesFiltersContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.filters_layout);

        dateFiltersContainer = (LinearLayout) findViewById(R.id.dateFiltersContainer);
        locationFiltersContainer = (LinearLayout) findViewById(R.id.locationFiltersContainer);
        speciesFiltersContainer = (LinearLayout) findViewById(R.id.speciesFiltersContainer);
        dateTextView = (TextView) findViewById(R.id.dateTextView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When any extras are given, all three lists must be among them, since each update
            // method calls size on its list.
            this.locationFilters = extras.getParcelableArrayList("location");
            this.dateFilters = extras.getParcelableArrayList("date");
            this.speciesFilters = extras.getParcelableArrayList("species");
            this.dateTitle = extras.getString("date_type");

            // dateTitle also prefixes the date choices: a date_type of "Created" gives "Date
            // Created" here and "Created within last day" in the chooser.
            dateTextView.setText("Date " + this.dateTitle);
        } else {
            this.locationFilters = new ArrayList<LocationItem>();
            this.dateFilters = new ArrayList<GenericItem>();
            this.speciesFilters = new ArrayList<GenericItem>();
        }

        // Draws whatever lists arrived, so a reopened screen shows the filters passed back in.
        this.updateDateFilters();
        this.updateLocationFilters();
        this.updateSpeciesFilters();

        Button doneButton = (Button) findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FiltersActivity.this.applyFilters();
                FiltersActivity.this.finish();
            }
        });

        ImageButton addDateFilterButton = (ImageButton) findViewById(R.id.addDateFilterButton);
        addDateFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FiltersActivity.this, ChooseGenericActivity.class);

                // The keys day, week and month are what the caller receives in the date list; only
                // the visible text carries dateTitle.
                GenericItem[] items = new GenericItem[] {
                    new GenericItem("day", FiltersActivity.this.dateTitle + " within last day"),
                    new GenericItem("week", FiltersActivity.this.dateTitle + " within last week"),
                    new GenericItem("month", FiltersActivity.this.dateTitle + " within last month")
                };

                intent.putExtra("title", "Choose Date");
                intent.putExtra("is_single_select", true);
                intent.putExtra("items", items);
                startActivityForResult(intent, RESULT_DATE_FILTER);
            }
        });

        ImageButton addLocationFilterButton = (ImageButton) findViewById(R.id.addLocationFilterButton);
        addLocationFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This chooser's result carries four strings, country, state, city and location,
                // read in onActivityResult.
                Intent intent = new Intent(FiltersActivity.this, ChooseLocationActivity.class);
                startActivityForResult(intent, RESULT_LOCATION_FILTER);
            }
        });

        ImageButton addSpeciesFilterButton = (ImageButton) findViewById(R.id.addSpeciesFilterButton);
        addSpeciesFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FiltersActivity.this, ChooseSpeciesActivity.class);
                intent.putExtra("selected_species", FiltersActivity.this.speciesFilters);
                startActivityForResult(intent, RESULT_SPECIES_FILTER);
            }
        });
    }

    /**
     * Results other than RESULT_OK are ignored, leaving the lists as they were.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RESULT_DATE_FILTER && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if(bundle != null) {
                // The array arrives as Parcelable[], so each entry is cast to GenericItem one by
                // one; casting the whole array would throw ClassCastException.
                Parcelable[] arr = bundle.getParcelableArray("selected_items");
                GenericItem[] selectedItems = new GenericItem[arr.length];
                for(int i = 0; i < arr.length; i++) {
                    selectedItems[i] = (GenericItem) arr[i];
                }
                // Replaces rather than adds, so the date list holds exactly the chooser's
                // selection.
                this.dateFilters.clear();
                for (GenericItem item : selectedItems) {
                    this.dateFilters.add(item);
                }

                updateDateFilters();
            }
        }
        else if(requestCode == RESULT_LOCATION_FILTER && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            String country = b.getString("country");
            String state = b.getString("state");
            String city = b.getString("city");
            String location = b.getString("location");

            LocationItem item = new LocationItem(country, state, city, location);

            // Appends without checking for duplicates, so picking the same place twice shows it
            // twice.
            locationFilters.add(item);

            updateLocationFilters();
        }
        else if(requestCode == RESULT_SPECIES_FILTER && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if(bundle != null) {
                // Ids and names are paired by index: ids "4,7" with names "Oak,Elm" give (4, Oak)
                // and (7, Elm); names must split into at least as many parts as ids.
                String[] speciesIds = bundle.getString("ids").split(",");
                String[] speciesNames = bundle.getString("name").split(",");
                GenericItem[] selectedItems = new GenericItem[speciesIds.length];
                for(int i = 0; i <= speciesIds.length - 1; i++) {
                    selectedItems[i] = new GenericItem(speciesIds[i], speciesNames[i]);
                }

                this.speciesFilters.clear();
                for (GenericItem item : selectedItems) {
                    this.speciesFilters.add(item);
                }

                updateSpeciesFilters();
            }
        }
    }

    protected void updateDateFilters() {
        // Rebuilds from scratch each time, so the rows match dateFilters after any add or remove.
        dateFiltersContainer.removeAllViews();

        // An empty list hides the container.
        if (dateFilters.size() == 0) {
            dateFiltersContainer.setVisibility(View.GONE);
        } else {
            dateFiltersContainer.setVisibility(View.VISIBLE);

            LayoutInflater inflater = getLayoutInflater();
            for (final GenericItem item : dateFilters) {
                View filterView = inflater.inflate(R.layout.filter_item_layout, null);

                TextView labelTextView = (TextView) filterView.findViewById(R.id.labelTextView);
                labelTextView.setText(item.text);

                ImageButton removeButton = (ImageButton) filterView.findViewById(R.id.removeButton);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes this row's item and redraws, which recreates every row and its
                        // listener.
                        dateFilters.remove(item);
                        updateDateFilters();
                    }
                });

                dateFiltersContainer.addView(filterView);
            }
        }
    }

    protected void updateLocationFilters() {
        locationFiltersContainer.removeAllViews();

        if (locationFilters.size() == 0) {
            locationFiltersContainer.setVisibility(View.GONE);
        } else {
            locationFiltersContainer.setVisibility(View.VISIBLE);

            LayoutInflater inflater = getLayoutInflater();
            // Same drawing as updateDateFilters, using each location item's text as the label.
            for (final LocationItem item : locationFilters) {
                View filterView = inflater.inflate(R.layout.filter_item_layout, null);

                TextView labelTextView = (TextView) filterView.findViewById(R.id.labelTextView);
                labelTextView.setText(item.text);

                ImageButton removeButton = (ImageButton) filterView.findViewById(R.id.removeButton);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own item, so removing one location leaves the
                        // other rows' buttons bound to their own items.
                        locationFilters.remove(item);
                        updateLocationFilters();
                    }
                });

                locationFiltersContainer.addView(filterView);
            }
        }
    }

    protected void updateSpeciesFilters() {
        // Same rebuild as the other two update methods; a species list emptied through its remove
        // buttons hides its container.
        speciesFiltersContainer.removeAllViews();

        if (speciesFilters.size() == 0) {
            speciesFiltersContainer.setVisibility(View.GONE);
        } else {
            speciesFiltersContainer.setVisibility(View.VISIBLE);

            LayoutInflater inflater = getLayoutInflater();
            for (final GenericItem item : speciesFilters) {
                View filterView = inflater.inflate(R.layout.filter_item_layout, null);

                TextView labelTextView = (TextView) filterView.findViewById(R.id.labelTextView);
                labelTextView.setText(item.text);

                ImageButton removeButton = (ImageButton) filterView.findViewById(R.id.removeButton);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speciesFilters.remove(item);
                        updateSpeciesFilters();
                    }
                });

                speciesFiltersContainer.addView(filterView);
            }
        }
    }

    /**
     * Back also sets RESULT_OK with the current lists before finishing, so leaving either way
     * keeps the user's edits.
     */
    public void onBackPressed() {
        this.applyFilters();
        finish();
    }

    /**
     * Only sets the result; finish has to follow for it to reach the starting activity.
     */
    protected void applyFilters() {
        Intent returnIntent = new Intent();
        // The keys date, location and species match those read in onCreate, so the caller can pass
        // these extras back in to reopen the screen with the same filters.
        returnIntent.putParcelableArrayListExtra("date", this.dateFilters);
        returnIntent.putParcelableArrayListExtra("location", this.locationFilters);
        returnIntent.putParcelableArrayListExtra("species", this.speciesFilters);
        this.setResult(Activity.RESULT_OK, returnIntent);
    }
}
