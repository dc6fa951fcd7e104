/*
 * Generic chooser. The caller passes a title, a parcelable array of GenericItem and an
 * is_single_select flag. ItemAdapter shows each item's text from the shared items array, and the
 * ListView runs in single- or multiple-choice mode to track checks. Leaving by the back button or
 * by system back calls returnResult, which collects the checked positions and returns them as
 * selected_items with RESULT_OK. Without extras, the activity finishes at once.
 */
package com.selteria.android_app;

import android.app.Activity;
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

import com.selteria.android_app.elements.GenericItem;

import java.util.ArrayList;

public class ChooseGenericActivity extends Activity {

	ListView listView;
	/**
	 * Filled once in onCreate; the adapter indexes it directly by position.
	 */
	GenericItem[] items;
	Boolean isSingleSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_listview_layout);
		super.onCreate(savedInstanceState);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		String title;
		listView = (ListView) findViewById(R.id.listView1);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			title = extras.getString("title");
			
			// All items in the array are expected to be GenericItems
			Parcelable[] itemsparc = extras.getParcelableArray("items");
			// Copied one element at a time, because the returned Parcelable[] can't be cast to
			// GenericItem[] as a whole.
			items = new GenericItem[itemsparc.length];
			for (int i=0; i<itemsparc.length; i++) {
				items[i] = (GenericItem) itemsparc[i];
			}
			
			// Defaults to false when absent, which gives multiple choice.
			isSingleSelect = extras.getBoolean("is_single_select", false);

			TextView top = (TextView) findViewById(R.id.headerTextView); 
			top.setText(title);

			ItemAdapter adap = new ItemAdapter(this);
			listView.setAdapter(adap);
			
			if (isSingleSelect) {
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			}
			else {
			    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}

			Button backButton = (Button) findViewById(R.id.backToWelcome);
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					returnResult();
				}
			});
		}
		else {
			  // Finishing without setResult gives the caller RESULT_CANCELED.
			  finish();
		}
	}
	
	/**
	 * Overrides system back so it returns the selection too, instead of cancelling.
	 */
	public void onBackPressed() {
		returnResult();
	}


	protected void returnResult() {
		Intent returnIntent = new Intent();
		ArrayList<GenericItem> selectedItems = new ArrayList<GenericItem>();
		ItemAdapter adap = (ItemAdapter) listView.getAdapter();

		for (int i=0; i<adap.getCount(); i++) {
			GenericItem item = (GenericItem) adap.getItem(i);
			// Walks positions in list order; for items A, B and C with B and C checked, the result
			// is [B, C].
			if (listView.isItemChecked(i)){
				selectedItems.add(item);
			}
		}
		
		GenericItem returnArray[] = new GenericItem[selectedItems.size()];
		// The presized array is filled by toArray, and its GenericItem[] type lets putExtra store
		// it as a Parcelable array.
		returnArray = selectedItems.toArray(returnArray);
		
		returnIntent.putExtra("selected_items", returnArray);

		// Always RESULT_OK, even with nothing checked, in which case the array is empty.
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	protected class ItemAdapter extends BaseAdapter {

		protected Context context;
		protected LayoutInflater layoutInflater;

		public ItemAdapter(Context c){
			context = c;
			layoutInflater = LayoutInflater.from(context);		 
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int i) {
			return items[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			View v = view;

			if (v == null) {
				v = layoutInflater.inflate(R.layout.chooser_list_layout, null); 
			}

			GenericItem item = (GenericItem) getItem(i);

			TextView text = (TextView) v.findViewById(R.id.textView1);
			text.setText(item.text);

			return v;
		}
	}
}
