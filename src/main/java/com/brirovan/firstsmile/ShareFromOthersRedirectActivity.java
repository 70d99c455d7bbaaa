/*
 * Receives images shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE, asks for
 * storage write permission, copies each image into the MediaStore and passes the resulting URIs to
 * PhotoAddActivity before finishing. onCreate calls checkPermission, which either runs
 * proceedAfterGetPermission at once or leaves it to onRequestPermissionsResult after the user
 * answers. Google Photos provider URIs are decoded from a stream by getImageUrlWithAuthority,
 * which also copies the source's Date/Time tag into the copy's EXIF. Other URIs are resolved to a
 * file path with contentToFile, refused if they lie in the app's own data directory, then decoded
 * and saved. Intents whose action is neither of the two, or whose type is null, just finish.
 */
package com.brirovan.firstsmile;

import android.Manifest;
import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.MimeTypeMap;

import com.amazonaws.util.IOUtils;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomAlert.OkAlertClickListener;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.MyLifecycleHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShareFromOthersRedirectActivity extends BaseActivity {
	
	/**
	 * c holds this activity as the Context handed to the static helpers; it is set in onCreate
	 * before checkPermission can reach proceedAfterGetPermission.
	 */
	Context c; boolean mPicking;
	/**
	 * Read only by gotoMain, which creates it empty if it is still null.
	 */
	ArrayList<String> allActive;
	/**
	 * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
	 */
	private static final int REQUEST_STORAGE = 1001;
	
	/**
	 * A grant continues the share flow. On a denial from Android M on,
	 * shouldShowRequestPermissionRationale tells two cases apart: true means the system will still
	 * show the request, so the dialog's OK asks again through checkPermission; false means it will
	 * not, so the dialog offers the app's settings page instead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

		if (requestCode == REQUEST_STORAGE) {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
	        	proceedAfterGetPermission();
			} 
			else {
		        
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
					boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
					if (showRationale) {
				
						CustomAlert ca = new CustomAlert(ShareFromOthersRedirectActivity.this,
								getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), 
								getResources().getString(R.string.CustomDialog_requestStoragePermission));
						ca.setCancelable(false);
						ca.OnOkAlertClickListener(new OkAlertClickListener(){
	
							@Override
							public void OnOkAlertClick() {
								checkPermission();
							}
	
						});
						ca.show();
					
					}
					else
					{
						//point the user to the app's permission settings
						CustomAlert ca = new CustomAlert(ShareFromOthersRedirectActivity.this,
								getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle), 
								getResources().getString(R.string.CustomDialog_navigatePermissionSetting),
								getResources().getString(R.string.CustomDialog_goToSettingNow),
								getResources().getString(R.string.Btn_GotIt));
						ca.setCancelable(false);
						ca.OnOkAlertClickListener(new OkAlertClickListener(){
	
							@Override
							public void OnOkAlertClick() {
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The "package:" scheme with this app's package name makes
								// ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details
								// page.
								i.setData(Uri.parse("package:" + getPackageName()));
								// These flags open settings in a separate task that leaves no
								// history entry and no recents card behind.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								startActivity(i);
							}
	
						});
						ca.show();
					}
				}
			}
		}
	}
	
    @Override
    protected void onPause() {
        super.onPause();
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
    	//hide the action bar
    	ActionBar ab = getActionBar();
		ab.hide();
        
        // c must be assigned before checkPermission, because the grant path runs
        // proceedAfterGetPermission synchronously and it passes c to the helpers.
        c = this;		
        
        checkPermission();		

    }
    
    /**
     * Write access is requested because shared images are re-saved through MediaStore.insertImage.
     * When it is already granted the flow continues here; otherwise the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, REQUEST_STORAGE);
        }else{
        	proceedAfterGetPermission();
        }
    }
    
    private void proceedAfterGetPermission() {

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        String result = null;
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // A substring test on the URI picks out the Google Photos content provider; those
                // items are read as a stream, everything else through a file path lookup.
                boolean isGooglePhoto = imageUri.toString().toLowerCase().contains("com.google.android.apps.photos.contentprovider");
                if (isGooglePhoto){
    				result = getImageUrlWithAuthority(c, imageUri);
                }else{  
    		        Uri fileUri = contentToFile(c, imageUri.toString());
    		        // A source file inside this app's data directory is refused, and the activity
    		        // ends without forwarding anything.
    		        if (isInAppDataDir(c, fileUri.getPath())) {
    		        	finish();
    		        	return;
    		        }
    		        // An unreadable path gives a null bitmap, writeToTempImageAndGetPathUri then
    		        // returns null, and the activity finishes.
    		        Bitmap bmp = BitmapFactory.decodeFile(fileUri.getPath());
    		        Uri saved = writeToTempImageAndGetPathUri(c, bmp);
    		        if (saved == null) {
    		        	finish();
    		        	return;
    		        }
    		        result = saved.toString();
                }
               
                // Fresco and HeightCenter are initialised here only when MyLifecycleHandler does
                // not list MainActivity among the active activities.
                String mainActivityName = MainActivity.class.getSimpleName();
    		    ArrayList<String> allActivity = MyLifecycleHandler.getActiveActivity();
    		    if(!allActivity.contains(mainActivityName))
    		    {
    		    	//not in main activity
        			Fresco.initialize(this);
        			HeightCenter.initHeight(this);
    		    }
                
                
    			// result is a MediaStore URI string, or null when getImageUrlWithAuthority gave
    			// up; isGooglePhoto tells PhotoAddActivity which branch produced it.
    			Intent gotoIntent = new Intent(getApplicationContext(),
    					PhotoAddActivity.class);
    			gotoIntent.putExtra("URIFromOthers", result);
    			gotoIntent.putExtra("isGooglePhoto", isGooglePhoto);
    			gotoIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
    			
    			startActivity(gotoIntent);
                finish();
                
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {

        	// cR.getType is used per item to spot videos by MIME type.
        	ContentResolver cR = getContentResolver();
        	MimeTypeMap mime = MimeTypeMap.getSingleton();     	
 
            final ArrayList<String> allActivity = MyLifecycleHandler.getActiveActivity();        
		    String mainActivityName = MainActivity.class.getSimpleName();
		    // Only Fresco is set up in this branch; HeightCenter.initHeight runs only in the
		    // single-image branch.
		    if(!allActivity.contains(mainActivityName))
		    {
		    	//not in main activity
			    Fresco.initialize(this);
		    }
        
        		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        		ArrayList<Uri> imageUrisProcessed = new ArrayList<Uri>();
        		// isGooglePhotoList keeps each item's position in the incoming list, while
        		// imageUrisProcessed only grows for kept images; for input [video, photo] the
        		// photo sits at index 0 of the processed list but its flag sits at index 1.
        		boolean[] isGooglePhotoList = new boolean[imageUris.size()];
        		Boolean hasVideo = false;
        		
        		for (int i = 0; i <imageUris.size(); i++){ 
                	
        			String mimeType = cR.getType(imageUris.get(i));
        			// Videos are neither copied nor forwarded and only set hasVideo; a null MIME
        			// type falls through to image handling.
        			if (mimeType != null && mimeType.toLowerCase().contains("video")){
        				hasVideo = true;
        			}else{
	        			String file = imageUris.get(i).toString();
	        			
	        			boolean isGooglePhoto = file.toLowerCase().contains("com.google.android.apps.photos.contentprovider");
	    				
	        			if (isGooglePhoto){
	    					file = getImageUrlWithAuthority(c, Uri.parse(file));
	    					// null means the stream could not be decoded or the file is in app
	    					// data, so the item is dropped.
	    					if (file == null) {
	    						continue;
	    					}
	            			
	            			isGooglePhotoList[i] = true;
	            		}else{
	    					isGooglePhotoList[i] = false;
	    					Uri fileUri = contentToFile(c, file);
	    					// Same check as the single-image branch, but here only this item is
	    					// dropped and the loop goes on.
	    					if (isInAppDataDir(c, fileUri.getPath())) {
	    						continue;
	    					}
	                		Bitmap bmp = BitmapFactory.decodeFile(fileUri.getPath());
	            			Uri saved = writeToTempImageAndGetPathUri(c, bmp);
	            			if (saved == null) {
	            				continue;
	            			}
	            			file = saved.toString();
	    				}
	        			
	        			imageUrisProcessed.add(Uri.parse(file));
        			}
        		}
        		
        			Intent gotoIntent = new Intent(getApplicationContext(),
        					PhotoAddActivity.class);
        			gotoIntent.putExtra("URIFromOthers2", imageUrisProcessed);
        			gotoIntent.putExtra("isGooglePhotoList", isGooglePhotoList);
        			gotoIntent.putExtra("PhotoAddType", General.PhotoAddStoryBook);
        			gotoIntent.putExtra("hasVideo", hasVideo);
        			
        			startActivity(gotoIntent);
        			finish();
        } else {        	
        	finish();
        }

    
    }

    
    /**
     * With more than one entry in allActive the activity just finishes; otherwise LandActivity is
     * started.
     */
    private void gotoMain(){
		if (allActive == null){
			allActive = new ArrayList<String>();
		}
		
		if (allActive.size() > 1){
			finish();
		}
		else
		{
			Intent newIntent = new Intent(getApplicationContext(),
					LandActivity.class);
			startActivity(newIntent); 
		}
		

    }

	/**
	 * Decodes the image behind a content URI, saves a MediaStore copy, then opens the URI a second
	 * time to read its metadata and copy the Date/Time value onto that copy. File URIs inside app
	 * data and URIs without an authority give null, and so does any exception in the outer block.
	 */
	public static String getImageUrlWithAuthority(Context context, Uri uri) {
	    InputStream is = null;
	    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()) && isInAppDataDir(context, uri.getPath())) {
	        return null;
	    }
	    if (uri.getAuthority() != null) {
	        try {
	            try {
	                is = context.getContentResolver().openInputStream(uri);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            Bitmap bmp = BitmapFactory.decodeStream(is);
	            // A bitmap that fails to decode makes the save return null; the toString call then
	            // throws, the outer catch handles it and the method returns null.
	            String result = writeToTempImageAndGetPathUri(context, bmp).toString();
	            
	            //reopen the stream to read the image metadata
	            is = context.getContentResolver().openInputStream(uri);

	            //copy the original date to the saved image
	            try {
	            	
	        	    // The stream is read into a byte array so ImageMetadataReader is given the
	        	    // exact length.
	        	    byte[] bytes = IOUtils.toByteArray(is);   
	        	    Metadata metadata = ImageMetadataReader.readMetadata(new BufferedInputStream(new ByteArrayInputStream(bytes)), bytes.length);	        	    
	        		for (Directory directory : metadata.getDirectories()) {
	        		    for (Tag tag : directory.getTags()) {
	        		        // break leaves only the tag loop, so each directory that carries a
	        		        // Date/Time tag calls saveExif again with its own value.
	        		        if (tag.getTagName().equalsIgnoreCase("Date/Time")){
	        		        	String date = tag.getDescription();
		        				saveExif(context, result, date);
		        				break;
	        		        }
	        		    }
	        		}
	            
		        } catch (Exception e) {
					e.printStackTrace();
				}
	            
	            return result;
	        } catch (Exception e) {
	            e.printStackTrace();
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return null;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
	 * stops prefix matches across sibling folders: with base "/d/app", "/d/app/x" counts as inside
	 * but "/d/app2/x" does not.
	 */
	private static boolean isInAppDataDir(Context c, String path) {
		if (path == null) {
			return false;
		}
		try {
			String base = new File(c.getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as inside, so callers drop that item.
			return true;
		}
	}

	/**
	 * For a "content" string, looks up the MediaStore DATA column and returns that file path when
	 * the first row has one. Otherwise, including on a failed query, the input string is parsed as
	 * it is.
	 */
	private static Uri contentToFile(Context c, String uriOrPath) {
		if (uriOrPath != null && uriOrPath.toLowerCase().startsWith("content")){
			Cursor cursor = null;
			try {
				cursor = c.getContentResolver().query(Uri.parse(uriOrPath), new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String path = cursor.getString(0);
					if (path != null) {
						uriOrPath = path;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return Uri.parse(uriOrPath);
	}
	
	/**
	 * path is the content URI returned by insertImage; contentToFile maps it to the file path
	 * ExifInterface needs before the date is written and saved.
	 */
	public static void saveExif(Context c, String path, String date) {
		try {
			//convert content provider to file location
			ExifInterface newExif = new ExifInterface(contentToFile(c, path).toString());
			newExif.setAttribute(ExifInterface.TAG_DATETIME, date);
			newExif.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts the bitmap into the shared image store under the title "Title" and returns the
	 * content URI string as a Uri, or null if the insert failed. A null bitmap returns null
	 * without touching the store.
	 */
	public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
		if (inImage == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}

}
