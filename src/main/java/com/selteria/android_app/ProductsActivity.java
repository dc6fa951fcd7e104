/*
 * Lists the products returned by "get_products", each row with a thumbnail and text, and opens
 * PhotoPopupDetailActivity when a row is tapped. onCreate reads an optional user_id extra into
 * userId, loads the products synchronously through getProducts, and then attaches ProductsAdapter,
 * which reads the products array directly. The title reads "My Products" when userId equals
 * Data.userId, or "Products" for any other positive id. If the load yields no products, the whole
 * layout is replaced by an empty-content layout, and its header and back button are set up again.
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
import com.selteria.android_app.elements.RoundedCornerImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductsActivity extends BaseActivity {
	
	/**
	 * 0 means no user filter: the request then omits user_id and the titles keep their layout
	 * text.
	 */
	Integer userId = 0;
	
	/**
	 * Overwritten on each getView call; each row's listener keeps its own copy through its
	 * constructor.
	 */
	String  imageUrl;
	
	ListView listView;
	
	JSONArray products = new JSONArray();
	
	/**
	 * Loads products for userId, or without a user_id parameter when it is 0. A JSONException is
	 * only logged and leaves products as they were, empty on the first load.
	 */
	public void getProducts() {
		
		try {
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (userId>0) nameValuePairs.add(new BasicNameValuePair("user_id",userId.toString()));
			JSONObject json = Util.makeRequest(ProductsActivity.this, "get_products", nameValuePairs);		
			JSONTokener tokener = new JSONTokener(json.toString());
			JSONObject finalResult = new JSONObject(tokener);
			products = finalResult.getJSONArray("products");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.products_layout);
		super.onCreate(savedInstanceState);
		
		// Lifts every StrictMode thread check for the UI thread, on which getProducts runs its
		// request.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without the extra, userId stays 0.
		if (extras != null && extras.containsKey("user_id")) {
			userId = extras.getInt("user_id");
		}
				
		getProducts();
		
		listView = (ListView) findViewById(R.id.listView1);
		ProductsAdapter adapter = new ProductsAdapter(this);
		listView.setAdapter(adapter);
		
		if (userId>0) {
			TextView screenTitleTextView = (TextView) findViewById(R.id.myBuddiesHeader);
			// Data.userId is an int, so userId is unboxed and the ids compare by value.
			if (Data.userId==userId) {
				screenTitleTextView.setText("My Products");
			} else {
				screenTitleTextView.setText("Products");
			}
		}
		
		Button back = (Button) findViewById(R.id.backToWelcome);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			        	    
				finish();
			}			
		});
        
        // Because setContentView replaces the list layout, the back button wired above leaves the
        // screen with it, so the empty layout's own backToWelcome button is looked up and wired
        // again below.
        if (products.length()==0) {
    		
    		setContentView(R.layout.empty_content_layout);
    		super.initSlidingDrawer();
    		
    		TextView header = (TextView) findViewById(R.id.header);    		    	
    		TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
    
    		// The same message is shown whether the user is the signed-in one or not.
    		messageTextView.setText("This user has not yet added any products");

    		if (userId>0) {
				if (Data.userId==userId) {
					header.setText("My Products");					
				} else {
					header.setText("Products");
				}
			}
			
			Button backBtn = (Button) findViewById(R.id.backToWelcome);
			backBtn.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {		        	
					finish();
				}			
			});
		}
        
	}

	public void onBackPressed() {
		
		super.onBackPressed();
				
	}
	
	/**
	 * There is no notifyDataSetChanged anywhere, because products is loaded once, before this
	 * adapter is attached.
	 */
	public class ProductsAdapter extends BaseAdapter {
	    private Context context;
	    private LayoutInflater layoutInflater;
	    
	    ProductsAdapter(Context c) {
	        context = c;
	        layoutInflater = LayoutInflater.from(context);
	    }
	    public int getCount() {
	        return products.length();
	    }
	    public Object getItem(int position) {
	    	Object o = null;
	    	try {
	    		o = products.get(position);
	    	} catch (JSONException e) {
	    	}
	    	return o;
	    }
	    public long getItemId(int position) {
	        return position;
	    }
	    /**
	     * If a key such as "content" is missing, the exception skips the rest of the binding, so a
	     * recycled row keeps its old text and click listener.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	View list;
	        if (convertView == null) {
	            list = layoutInflater.inflate(R.layout.products_list_layout, null);
	        } else {
	            list = convertView;
	        }
			try {
				
				JSONObject product = products.getJSONObject(position);
				imageUrl = product.getString("image_url");
													
				RoundedCornerImageView imageView = (RoundedCornerImageView) list.findViewById(R.id.thumbImageView);
				imageView.setImageUrl(product.getString("image_url"));				
				
				TextView subtitleTextView = (TextView) list.findViewById(R.id.subtitleTextView);
				String productContent = product.getString("content");
				
				int productId = product.getInt("id");
				
				subtitleTextView.setText(productContent);
								
				list.setOnClickListener(new ProductOnClickListener(productId, imageUrl));
				
				
			} catch (JSONException e) {
			}
	        return list;
	    }
	}
	
	/**
	 * Holds the product id and image URL captured at bind time, so a tap does not depend on the
	 * shared imageUrl field.
	 */
	protected class ProductOnClickListener implements android.view.View.OnClickListener {

        String imageUrl;
        int productId;

        public ProductOnClickListener(int productId, String imageUrl) {
                this.productId = productId;
                this.imageUrl = imageUrl;
        }

        public void onClick(View view) {

                Intent intent = new Intent(ProductsActivity.this, PhotoPopupDetailActivity.class);
                
                intent.putExtra("productId", productId);
                intent.putExtra("url", imageUrl);
                // "onlyX" is always sent as true from this screen.
                intent.putExtra("onlyX", true);
    		    startActivity(intent);

        }
	}
	
}
