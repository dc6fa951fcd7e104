/*
 * Builds and uploads a new photo together with its details. The image comes from the gallery or
 * the camera, and stories, species, weapons, album and location are picked in separate activities
 * launched with startActivityForResult. onActivityResult routes each result by its request code
 * into the fields below and the matching button label. The save button checks that a bitmap was
 * loaded and then calls savePhoto, which sends the fields and the image path through
 * Util.makeRequestWithPhoto and finishes with RESULT_OK on success. The camera's target Uri is
 * kept in the instance state so a recreated activity can still read the capture.
 */
package com.selteria.android_app;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selteria.android_app.common.BaseActivity;
import com.selteria.android_app.common.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddPhotoActivity extends BaseActivity
{
	/**
	 * Type codes understood by getOutputMediaFile; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	
	String name = "";
	String country = "";
	String state = "";
	String city = "";
	String location;
	String caption = "";
	String date = "";
	String albumId = "";
	String albumName = "";
	/**
	 * Set for the duration of savePhoto; the save button ignores clicks while it is true.
	 */
	Boolean submitting = false;
	
	/**
	 * Id and label arrays are filled from comma-separated strings returned by the chooser
	 * activities and stay null until a choice is made.
	 */
	String[] storyIds;
	String[] storyTitles;
	
	String[] speciesIds;
	String[] speciesNames;
	
	String[] weaponIds;
	String[] weaponTitles;

	Context context = this;
	
	Integer id;
	Integer userId;
	
	/**
	 * The image to upload, either a gallery content Uri or the value of captureFileUri;
	 * getRealPathFromUri turns it into a file path at save time.
	 */
	Uri photoFileUri = null;
	
	/**
	 * The file the camera is asked to write; it becomes photoFileUri only once a photo is taken.
	 */
	Uri captureFileUri = null;
	
	/**
	 * Non-null only after a gallery pick or a capture has decoded; the save button checks this
	 * field, not photoFileUri.
	 */
	Bitmap loadedPhoto;
	
	// ActivityForResult Codes
	private int RESULT_LOAD_IMAGE = 1;
	/**
	 * Distinct request codes matched against requestCode in onActivityResult; two equal values
	 * would send one chooser's result into another's branch.
	 */
	private int RESULT_CHOOSE_STORY = 2;
	private int RESULT_CHOOSE_SPECIES = 3;
	private int RESULT_CHOOSE_WEAPON = 4;
	private int RESULT_CHOOSE_ALBUM = 5;
	private int RESULT_CHOOSE_LOCATION = 6;
	private int RESULT_CHOOSE_CAMERA = 7;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.add_photo_layout);
        
        super.onCreate(savedInstanceState);
        
		Button chooseStoryButton = (Button) findViewById(R.id.button4);		
		Button chooseSpeciesButton = (Button) findViewById(R.id.button5);		
		Button chooseWeaponButton = (Button) findViewById(R.id.button6);		
		Button chooseAlbumButton = (Button) findViewById(R.id.button7);
		Button chooseLocationButton = (Button) findViewById(R.id.button8);
		Button chooseDateButton = (Button) findViewById(R.id.button9);
		
		Button savePhotoButton = (Button) findViewById(R.id.button2);
		
		// UserAlbumViewActivity hands over the album it shows, so the photo lands there
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 for a missing "id", which becomes the string "0"; with no extras at
		// all, albumId stays empty until an album is chosen.
		if (extras != null) {
			albumId = String.valueOf(extras.getInt("id"));
			albumName = extras.getString("name");
			chooseAlbumButton.setText(albumName);
		}
		
		Button back = (Button) findViewById( R.id.backButton );
		back.setOnClickListener( new View.OnClickListener() 
		{
	        public void onClick( View v ) 
	        {
	        	finish();
	        }
	     });
		
		chooseStoryButton.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent intent = new Intent(AddPhotoActivity.this, ChooseStoryActivity.class);
		    	startActivityForResult(intent, RESULT_CHOOSE_STORY);
		    }
		});	
		
		chooseSpeciesButton.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent intent = new Intent(AddPhotoActivity.this, ChooseSpeciesActivity.class);
		    	startActivityForResult(intent, RESULT_CHOOSE_SPECIES);
		    }
		});	
		
		chooseWeaponButton.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent intent = new Intent(AddPhotoActivity.this, ChooseWeaponActivity.class);
		    	startActivityForResult(intent, RESULT_CHOOSE_WEAPON);
		    }
		});	
		
		chooseAlbumButton.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent intent = new Intent(AddPhotoActivity.this, ChooseAlbumActivity.class);
		    	startActivityForResult(intent, RESULT_CHOOSE_ALBUM);
		    }
		});
		
		Button choose = (Button) findViewById(R.id.button3);
	    choose.setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    	startActivityForResult(i, RESULT_LOAD_IMAGE); 	
		    }
		});
	    
	    Button cameraChoose = (Button) findViewById(R.id.cameraChooseButton);
	    cameraChoose.setOnClickListener(new View.OnClickListener()
	    {
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    	
		    	// The target has to be known before launching, since EXTRA_OUTPUT tells the camera
		    	// app where to write the full-size image.
		    	captureFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		    	if (captureFileUri == null)
		    	{
		    		Toast.makeText(context, "There is no storage to save a new photo to", Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	
		        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureFileUri);
		    	
		    	startActivityForResult(cameraIntent, RESULT_CHOOSE_CAMERA); 	
		    }
		});
	    
	    chooseLocationButton.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent intent = new Intent(AddPhotoActivity.this, ChooseLocationActivity.class);
		    	startActivityForResult(intent, RESULT_CHOOSE_LOCATION);
		    }
		});	
	    
	    chooseDateButton.setOnClickListener(new View.OnClickListener() 
	    {
			
			@Override
			public void onClick(View view) 
			{
				// The dialog opens on today's date; DatePicker and Calendar both count months from
				// 0, so monthOfYear goes into Calendar.MONTH unchanged.
				DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() 
				{
				    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
				    {
				    	Button chooseDateButton = (Button) findViewById(R.id.button9);
				    	
				    	Calendar cal = Calendar.getInstance();
				    	
				    	cal.set(Calendar.YEAR, year);
				    	cal.set(Calendar.MONTH, monthOfYear);
				    	cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				    	chooseDateButton.setText(Util.formatShortDate(cal.getTime()));
				    	// date stays empty until a date is picked; the stored text is the same
				    	// string shown on the button.
				    	date = Util.formatShortDate(cal.getTime());
				    }
				}, 
				Calendar.getInstance().get(Calendar.YEAR), 
				Calendar.getInstance().get(Calendar.MONTH), 
				Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				
				datePickerDialog.show();
			}
		});	
	    
	    savePhotoButton.setOnClickListener(new View.OnClickListener() 
	    {
	    	@Override
	    	public void onClick(View v) 
	    	{
	    		// Only the bitmap is checked, so a photo counts as chosen once it has decoded for
	    		// the preview.
	    		if (loadedPhoto == null)
	    		{
	    			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

	            	dialogBuilder.setTitle("Error");
	            	dialogBuilder.setMessage("You must capture a photo or select one from your library");
	            	dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
	            	{            
	            		public void onClick(DialogInterface dialog, int whichButton) {}
	            	});
	            	
	                AlertDialog b = dialogBuilder.create();
	                
	                b.show();
	    		}
	    		else if (!submitting)
	    		{
	    			// savePhoto is called directly and waits for the request's return value before
	    			// it returns.
	    			savePhoto();
	    		}
	    	}
	    });
    }
	
	/**
	 * Error handling reads, in order: a non-empty "errors" object with the first message per
	 * field, then a top-level "error" string, then a generic message, also when no reply came.
	 */
	public void savePhoto()
	{
		submitting = true;
		
		try
	    {
			EditText captionTextView = (EditText) findViewById(R.id.editText1);
			caption = captionTextView.getText().toString();
			
			List<NameValuePair> requestData = new ArrayList<NameValuePair>();
			// StringUtils.join returns null for a null array, so a list never chosen goes in as a
			// pair with a null value; ids chosen as "3,7" are rejoined to "3,7".
			requestData.add(new BasicNameValuePair("stories", StringUtils.join(storyIds, ",")));
			requestData.add(new BasicNameValuePair("species", StringUtils.join(speciesIds, ",")));
			requestData.add(new BasicNameValuePair("weapons", StringUtils.join(weaponIds, ",")));
			requestData.add(new BasicNameValuePair("country", country));
			requestData.add(new BasicNameValuePair("state", state));
			requestData.add(new BasicNameValuePair("city", city));
			requestData.add(new BasicNameValuePair("date", date));
			requestData.add(new BasicNameValuePair("caption", caption));
			requestData.add(new BasicNameValuePair("album", albumId));
			
			// With no photoFileUri the path argument is the empty string; otherwise the Uri is
			// first resolved to a file path.
			JSONTokener tokener = new JSONTokener (
					Util.makeRequestWithPhoto(this, "save_photo", requestData, (photoFileUri == null) ? "" : getRealPathFromUri(photoFileUri)
					).toString());
			
			try 
			{
				JSONObject savePhotoQuery = new JSONObject(tokener);
				
				// optBoolean yields false when "success" is missing or cannot be read as a
				// boolean, so such replies fall through to the error branches.
				if (savePhotoQuery.optBoolean("success"))
				{
					// RESULT_OK tells the launching activity the upload succeeded before this one
					// closes.
					setResult(RESULT_OK);
					finish();
				}
				else if (savePhotoQuery.has("errors") && savePhotoQuery.getJSONObject("errors").length() > 0)
				{
					JSONObject errors = savePhotoQuery.getJSONObject("errors");
					Iterator<?> keys = errors.keys();
					String errorMessage = "";

					// Only the first message of each field's array is kept, one per line:
					// {"caption":["Too long","x"],"date":["Required"]} gives "Too
					// long\nRequired\n", in the order the key iterator yields.
					while(keys.hasNext())
					{
						String key = (String) keys.next();
						errorMessage = errorMessage + errors.getJSONArray(key).get(0).toString() + "\n";
					}
					
					Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
				}
				else if (savePhotoQuery.has("error"))
				{
					Toast.makeText(this, savePhotoQuery.getString("error"), Toast.LENGTH_SHORT).show();	
				}
				else
				{
					Toast.makeText(this, "There was an error processing your request", Toast.LENGTH_SHORT).show(); 
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
	     }
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Reached after a reply of any kind and after any caught Exception, so a failed save can
		// be retried.
		submitting = false;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code has its own pair of checks, so only the branches for the code that
		// came back run; a gallery pick keeps the content Uri for upload and decodes it for the
		// preview.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) 
		{
			try
			{
				photoFileUri = data.getData();

				loadedPhoto = MediaStore.Images.Media.getBitmap( getContentResolver(), data.getData());
				
				ImageView imageView = (ImageView) findViewById(R.id.imageView1);
				imageView.setImageBitmap(loadedPhoto);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
        }
		// Each chooser reports RESULT_CANCELED with a toast naming it; other result codes pass
		// without a message.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_CANCELED)
		{
			Toast.makeText(context, "Image selection cancelled", Toast.LENGTH_SHORT).show();
		}
		
		if (requestCode == RESULT_CHOOSE_STORY && resultCode == RESULT_OK && null != data) 
		{
			Bundle extras = data.getExtras();
			
			// Chooser results come as comma-separated strings: an id string "3,7" becomes
			// {"3","7"}, and titles "A,B" show as "A, B" on the button.
			storyIds = extras.getString("id").split(",");
			storyTitles = extras.getString("title").split(",");
			
			Button chooseStoryButton = (Button) findViewById(R.id.button4);
	    	chooseStoryButton.setText(StringUtils.join(storyTitles, ", "));
        }
		if (requestCode == RESULT_CHOOSE_STORY && resultCode == RESULT_CANCELED)
		{
			Toast.makeText(context, "Story selection cancelled", Toast.LENGTH_SHORT).show();
		}
		
		if (requestCode == RESULT_CHOOSE_SPECIES && resultCode == RESULT_OK && null != data) 
		{
			Bundle extras = data.getExtras();
			
			// The species chooser returns its ids under "ids", unlike the "id" key read for
			// stories and weapons.
			speciesIds = extras.getString("ids").split(",");
			speciesNames = extras.getString("name").split(",");
			
			Button chooseSpeciesButton = (Button) findViewById(R.id.button5);
	    	chooseSpeciesButton.setText(StringUtils.join(speciesNames, ", "));
        }
		if (requestCode == RESULT_CHOOSE_SPECIES && resultCode == RESULT_CANCELED)
		{
			Toast.makeText(context, "Species selection cancelled", Toast.LENGTH_SHORT).show();
		}
		
		if (requestCode == RESULT_CHOOSE_WEAPON && resultCode == RESULT_OK && null != data) 
		{
			Bundle extras = data.getExtras();
			
			weaponIds = extras.getString("id").split(",");
			weaponTitles = extras.getString("name").split(",");
			
			Button chooseWeaponButton = (Button) findViewById(R.id.button6);
	    	chooseWeaponButton.setText(StringUtils.join(weaponTitles, ", "));
        }
		if (requestCode == RESULT_CHOOSE_WEAPON && resultCode == RESULT_CANCELED)
		{
			Toast.makeText(context, "Weapon selection cancelled", Toast.LENGTH_SHORT).show();
		}
		
		if (requestCode == RESULT_CHOOSE_LOCATION && resultCode == RESULT_OK && null != data) 
		{
			Bundle extras = data.getExtras();
			
			country = extras.getString("country");
			state = extras.getString("state");
			city = extras.getString("city");

			// location is only the button label; country, state and city are the values sent on
			// save.
			location = extras.getString("location");
			
			Button chooseLocationButton = (Button) findViewById(R.id.button8);
			chooseLocationButton.setText(location);
        }
		if (requestCode == RESULT_CHOOSE_LOCATION && resultCode == RESULT_CANCELED)
		{
			Toast.makeText(context, "Location selection cancelled", Toast.LENGTH_SHORT).show();
		}
		
		if (requestCode == RESULT_CHOOSE_ALBUM && resultCode == RESULT_OK && null != data) 
		{
			Bundle extras = data.getExtras();
			
			// Here the album id arrives as a string extra, while onCreate reads it with getInt and
			// converts it.
			albumId = extras.getString("id");
			albumName = extras.getString("name");
			
			Button chooseAlbumButton = (Button) findViewById(R.id.button7);
			chooseAlbumButton.setText(albumName);
        }
		if (requestCode == RESULT_CHOOSE_ALBUM && resultCode == RESULT_CANCELED)
		{
			Toast.makeText(context, "Album selection cancelled", Toast.LENGTH_SHORT).show();
		}
		
		// No null check on data here, since the camera result is read from captureFileUri and not
		// from the intent.
		if (requestCode == RESULT_CHOOSE_CAMERA && resultCode == RESULT_OK)
		{
			try 
			{
				// Decoding comes first, so if it throws, photoFileUri and the preview keep the
				// previous photo.
				loadedPhoto = MediaStore.Images.Media.getBitmap( getContentResolver(), captureFileUri);
				// Only a photo actually taken replaces the one to upload.
				photoFileUri = captureFileUri;
				
				ImageView imageView = (ImageView) findViewById(R.id.imageView1);
				imageView.setImageBitmap(loadedPhoto);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
        }
		if (requestCode == RESULT_CHOOSE_CAMERA && resultCode == RESULT_CANCELED)
		{
			Toast.makeText(context, "New photo from camera cancelled", Toast.LENGTH_SHORT).show();
		}
    }
	
	/**
	 * Resolves a Uri to a file path through the MediaStore DATA column of its first row; when
	 * managedQuery gives no cursor, the Uri's own path is used, which for a Uri.fromFile camera
	 * target is the file's path.
	 */
	public String getRealPathFromUri(Uri contentUri)
	{
		String[] proj = { MediaStore.Images.Media.DATA };

	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);

	    String result = "";
	    
	    if (cursor == null)
	    {
	    	result = contentUri.getPath();
	    }
	    else
	    {
	    	int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    	cursor.moveToFirst();
	    	result = cursor.getString(column_index);
	    }

	    return result;
	}
	
	/**
	 * Null when getOutputMediaFile has no file to give.
	 */
	private static Uri getOutputMediaFileUri(int type)
	{
	      File file = getOutputMediaFile(type);
	      return (file == null) ? null : Uri.fromFile(file);
	}
	
	private static File getOutputMediaFile(int type)
	{
	    // Files go in a "SelteRia" folder under the public Pictures directory; null is
	    // returned when that folder cannot be created.
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SelteRia");

	    if (!mediaStorageDir.exists())
	    {
	        if (!mediaStorageDir.mkdirs()) 
	        {
	            return null;
	        }
	    }

	    // Names follow IMG_<yyyyMMdd_HHmmss>.jpg or VID_<yyyyMMdd_HHmmss>.mp4 in the current local
	    // time; only the path is built here, the file itself is not created.
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile;

	    if (type == MEDIA_TYPE_IMAGE)
	    {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	    }
	    else if(type == MEDIA_TYPE_VIDEO)
	    {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
	    }
	    else
	    {
	        return null;
	    }

	    return mediaFile;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) 
	{
	  super.onSaveInstanceState(savedInstanceState);
	  
	  // Saved because the activity can be recreated while the camera app is in front; without it
	  // captureFileUri would be null when the RESULT_CHOOSE_CAMERA result arrives.
	  savedInstanceState.putParcelable("captureFileUri", captureFileUri);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
	  super.onRestoreInstanceState(savedInstanceState);
	  
	  // This runs before onActivityResult delivers the pending result, so the Uri is back in place
	  // when the camera branch reads it.
	  captureFileUri = savedInstanceState.getParcelable("captureFileUri");
	}
}
