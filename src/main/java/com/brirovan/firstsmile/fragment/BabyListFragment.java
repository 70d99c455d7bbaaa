/*
 * Shows the signed-in member's babies in a list loaded from the server, and lets the user open,
 * edit, delete or detach an entry or add a new one. The list comes from loadData, which calls the
 * list API asynchronously and installs a fresh BabyListAdapter; the delete and remove calls reload
 * it the same way after a success. Another user's baby is added with a code that comes from a
 * camera scan, from a gallery image decoded with ZXing, or from typed input. Each of these paths
 * stores the text in scannedResult and then calls askRelationship, whose role picker passes that
 * code and the chosen role ID to loadQRData. Progress_Show, Progress_Hide and the two-string
 * showAlert are inherited, and most failures end in showAlert with the generic error strings.
 */
package com.brirovan.firstsmile.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyAddActivity;
import com.brirovan.firstsmile.BabyEditActivity;
import com.brirovan.firstsmile.BabyProfileMainActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.CameraActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment whose state is shared between its lifecycle callbacks, dialog listeners and network
 * callbacks; those callbacks call getActivity() when they run, so they assume the fragment is
 * still attached at that point.
 */
public class BabyListFragment extends BaseFragment {
	/**
	 * Holds whichever selection dialog was created last. showSelection and showSelection2 both
	 * assign it, so each item listener dismisses the dialog that is currently on screen.
	 */
	Dialog dialogSelection;
	Dialog dialogSelection2;
	TextView lblSIP;
	LinearLayout panelSIP;
	JSONObject dataNode;
	
	
	/**
	 * The baby code from the most recent scan, gallery decode or typed entry. askRelationship's
	 * picker reads it when a role is clicked, so its value at click time is the one sent to
	 * loadQRData.
	 */
	String scannedResult = "";
	
	private ListView mListView;
	/**
	 * Replaced by a new adapter on every successful list load; the old adapter is simply dropped.
	 */
	BabyListAdapter uAdapter;

	
	/**
	 * Context used to build the selection dialogs, the version check and the update prompt.
	 * newInstance sets it, and onAttach overwrites it with the attaching activity.
	 */
	private Context c;

	/**
	 * Request codes that onActivityResult uses to tell a camera scan result from a gallery pick;
	 * they must differ from each other.
	 */
	private final int SCAN_QR = 12345;
	private final int GALLERY_SELECT = 12346;
	/**
	 * Role IDs kept in the same order as the role names shown by askRelationship, so a picker row
	 * index maps straight to an ID. For example, names [A, B] with IDs ["3", "7"] mean that
	 * clicking the second row sends "7".
	 */
	ArrayList<String> relationshipIDList;
	
	/**
	 * Public no-argument constructor, which the framework needs so it can re-create the fragment
	 * itself; per-instance values are set later instead of being passed in here.
	 */
	public BabyListFragment() {
		
	}
	
	/**
	 * Handles results from the two picker flows, and both blocks run only on RESULT_OK. A
	 * successful decode leads into askRelationship, and any exception becomes a QR error alert.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SCAN_QR) {
				// qr scan
				Result r;
				
				// The camera path reads the static result that CameraActivity left behind, not the
				// returned intent. A null result ends the flow without any message.
				r = CameraActivity.finalResult; 
				if (r != null) {						
					try {
						scannedResult = r.getText(); 
						askRelationship();
					} catch (Exception ex) {
						showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_qR_Error));
					}
				}
			}
		}

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == GALLERY_SELECT) {
				try {
					// The content URI of the picked image. The MediaStore DATA column is queried
					// to turn it into a file path that BitmapFactory can read.
					Uri selectedImage = data.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					String filePath;
					try {
						// The cursor is closed in the finally block even when moving to the first
						// row or reading the column throws. The outer catch then turns that
						// failure into an error alert.
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					// BitmapFactory returns null when the file cannot be decoded. decode catches
					// the exception this causes and returns null, so an unreadable image ends in
					// the same "not found" alert as an image that holds no code.
					Bitmap yourSelectedImage = BitmapFactory.decodeFile(filePath);
					Result r = decode(yourSelectedImage);
					
					if (r == null) {
						showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert_qR_ErrorNotFound));
					} else {
						scannedResult = r.getText(); 
						askRelationship();
					}
				} catch (Exception ex) {
					showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert_qR_Error));
				}
			}
		}
	}
	
	/**
	 * Turns a bitmap into a ZXing result. It copies the pixels into one ARGB int per pixel, wraps
	 * them in an RGBLuminanceSource and a HybridBinarizer, and lets MultiFormatReader try each
	 * format it supports. For example, a 640x480 image gives a 307200-element array. It returns
	 * null when no code is found or when any step throws.
	 */
	private Result decode(Bitmap yourSelectedImage) {
		try {
			MultiFormatReader reader;
			BinaryBitmap binaryBitmap;
			Result rawResult = null;

			// The array must hold exactly width * height ints, because getPixels is called with
			// stride equal to the width and fills the whole image region.
			int[] intArray = new int[yourSelectedImage.getWidth()
					* yourSelectedImage.getHeight()];
			yourSelectedImage.getPixels(intArray, 0, yourSelectedImage.getWidth(), 0, 0,
					yourSelectedImage.getWidth(), yourSelectedImage.getHeight());

			LuminanceSource source = new RGBLuminanceSource(
					yourSelectedImage.getWidth(), yourSelectedImage.getHeight(), intArray);

			reader = new MultiFormatReader();

			if (source != null) {
				binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
				try {
					// decodeWithState reuses the reader's state between calls. ReaderException
					// means no code was found, and rawResult is still null at that point.
					rawResult = reader.decodeWithState(binaryBitmap);
				} catch (ReaderException re) {
					
					return rawResult;
				} finally {
					// Resets the reader in the finally block, so it runs after either a success or
					// a ReaderException.
					reader.reset();
				}
			}

			return rawResult;
		} catch (Exception ex) {
			return null;
		}
	}
	
	
	/**
	 * Clears the menu first so that items already placed by the host activity or another fragment
	 * are not shown alongside this one's. It then inflates the menu that holds the add action
	 * handled in onOptionsItemSelected.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    menu.clear();
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.activity_main_actions, menu);		       
	}
	

	/**
	 * Runs before the view is created, so c and the Edit/Delete labels already exist when
	 * onViewCreated and the dialogs use them.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.c = activity;
		items = new String[] { activity.getResources().getString(R.string.Edit), activity.getResources().getString(R.string.Delete) };
		
	}
	
	/**
	 * Sets c so the instance has a context straight away; onAttach replaces it with the activity
	 * once the fragment is attached.
	 */
	public static Fragment newInstance(Context c) {
		BabyListFragment myFragment = new BabyListFragment();
		myFragment.c = c;
		return myFragment;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Forces the options menu to be rebuilt when the fragment resumes, so onCreateOptionsMenu
		// runs again and this fragment's items replace any stale ones.
		getActivity().invalidateOptionsMenu();
	}
	
	

	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the proper layout for this fragment
		return inflater.inflate(R.layout.fragment_babylist,container, false);
	}
	/**
	 * The steps run in order: find the list, enable the options menu, tint the action bar,
	 * register the list for long-press menus, start the version check, then show progress and load
	 * the list. The list load's callbacks hide the progress again. If any step throws, the later
	 * steps are skipped and nothing is reported.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		try {
			mListView = (ListView) view.findViewById(R.id.list_baby);

			setHasOptionsMenu(true);
			final ActionBar ab = getActivity().getActionBar();
			// Parses the hex color string into an int; parseColor throws if the string is
			// malformed.
			ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FE86A4")));
			registerForContextMenu(mListView);			
			
			checkVersion();
			
			Progress_Show(getActivity().getResources().getString(R.string.Loading));
			loadData();
			
		} catch (Exception ex) {
		}
	}
	/**
	 * Builds the long-press menu for one row. Edit is always added; Delete is added when the row's
	 * canDelete field is "1", and Remove otherwise. If reading the row's fields throws, only Edit
	 * stays in the menu and no header title is set.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo menuInfo1 = (AdapterContextMenuInfo) menuInfo;
		JSONObject node = (JSONObject) mListView.getItemAtPosition(menuInfo1.position);

		menu.add(0, EDIT_ID, 0, getResources().getString(R.string.Menu_Item_EDIT));
		try {
			menu.setHeaderTitle(node.getString("BBName"));
			if (node.getString("canDelete").equals("1"))
			{
				menu.add(0, DELETE_ID, 0, getResources().getString(R.string.Menu_Item_DELETE));
			} else
			{
				menu.add(0, REMOVE_ID, 0, getResources().getString(R.string.Menu_Item_REMOVE));
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
}

	/**
	 * Menu item IDs shared by onCreateContextMenu and onContextItemSelected; the three values must
	 * stay distinct.
	 */
	public static final int EDIT_ID = 0;
	public static final int DELETE_ID = 1;
	public static final int REMOVE_ID = 2;
	
	/**
	 * Looks up the long-pressed row by position and reads its baby ID and gender ID. Missing keys
	 * leave both as empty strings. Edit passes the whole row JSON as the "data" extra, while
	 * Delete and Remove pass only the ID. It returns the superclass result in every case.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String bbID = "";
		String genderID = "";
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		JSONObject node = (JSONObject) mListView.getItemAtPosition(menuInfo.position);
		try {
			bbID = node.getString("BBID");
			genderID = node.getString("BBGenderID");
		} catch (Exception ex)
		{
			
		}
		if (item.getItemId() == EDIT_ID) {
			
			// then you can do the edit part.
			SetSkinColor(genderID);
			
			Intent newIntent = new Intent(getActivity().getApplicationContext(),BabyEditActivity.class);
			newIntent.putExtra("data", node.toString());
			startActivity(newIntent);
		} else if (item.getItemId() == DELETE_ID) 
		{
			DeleteBaby(bbID);
		
		} else if (item.getItemId() == REMOVE_ID) 
		{
			RemoveBaby(bbID);
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    	case R.id.add:
	    		// Opens the first of the two add dialogs; returning true marks the add item as
	    		// handled here.
	    		showSelection();
	    		return true; 
	    	default:
	    		return super.onOptionsItemSelected(item);
	    }
	}
	/**
	 * Adapts the JSONArray returned by the list API to list rows. The same object is also the
	 * list's click listener, but loadData attaches it as listener only when the array is
	 * non-empty.
	 */
	private final class BabyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		
		/**
		 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById
		 * calls.
		 */
		class ViewHolder
		{
			public TextView lblBabyName;
			public TextView lblBabyAges;
			public TextView lblRelationship;
			public SimpleDraweeView imgBaby;
			
		}

		private final Context context;
		private JSONArray data;

		public BabyListAdapter(Context context, JSONArray values) {
			this.context = context;
			data = values;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {
				// Ignore -- garbage in, garbage out
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0, so callers identify rows by position through
			// getItemAtPosition, never by ID.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;		    
		    if (view == null || view.getTag() == null) {
		        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        view = inflater.inflate(R.layout.row_babylist, parent, false);
		        ViewHolder viewHolder = new ViewHolder();
		        viewHolder.lblBabyName = (TextView) view.findViewById(R.id.lblBabyName);
		        viewHolder.lblBabyAges = (TextView) view.findViewById(R.id.lblBabyAges);
		        viewHolder.lblRelationship = (TextView) view.findViewById(R.id.lblRelationship);
		        viewHolder.imgBaby = (SimpleDraweeView) view.findViewById(R.id.imgBaby);
		        view.setTag(viewHolder);
		    }
		    ViewHolder holder = (ViewHolder) view.getTag();
		    
			try {
				
				JSONObject node = (JSONObject) getItem(position);
				
				holder.lblBabyName.setText(node.getString("BBName"));
				holder.lblBabyAges.setText(node.getString("BBAge"));
				// Html.fromHtml renders the role name in italics. Any markup inside RoleName would
				// also be interpreted.
				holder.lblRelationship.setText(Html.fromHtml("<i>" + node.getString("RoleName") + "</i>"));
				// When the transformed photo path is empty, the bundled general avatar is loaded
				// through a resource URI that Fresco understands.
				String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
				if (pImageURL.length() > 0)
				{
					holder.imgBaby.setImageURI(Uri.parse(pImageURL));	
				} else 
				{
					holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
				}
				
				
			} catch (Exception ex) {
				// If any field is missing, the row becomes an empty View with no tag. The tag
				// check in getView then stops it from being treated as a holder row later.
				view = new View(context);
			}
		
			return view;
		}
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			try {
				// Opening a profile passes only the baby ID in "data", while the edit flow passes
				// the whole row JSON under the same key.
				JSONObject node = (JSONObject) getItem(position);

				Intent newIntent = new Intent(context, BabyProfileMainActivity.class);
				newIntent.putExtra("data", node.getString("BBID"));
				startActivity(newIntent);			
				
			} catch (Exception ex) {
				ex.printStackTrace();				
			}
		
			
		}
	
	}

	

	/**
	 * Localized Edit and Delete labels built in onAttach.
	 */
	String[] items;
	int cmSelectedPosition = 0;
	/**
	 * Listener for the first add dialog. Positions follow the array built in showSelection: row 0
	 * opens the create screen and row 1 opens the second dialog. It dismisses the first dialog
	 * before opening the second, because showSelection2 then reassigns dialogSelection.
	 */
	AdapterView.OnItemClickListener selectionListen = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			dialogSelection.dismiss();
		    if(pos==0) {
		    	Intent newIntent = new Intent(getActivity().getApplicationContext(),BabyAddActivity.class);				
				startActivity(newIntent);
		    } else if(pos==1) {
		    	showSelection2();
		    }
		
		}
	};
	
	/**
	 * Listener for the second add dialog. Positions follow showSelection2's array: 0 starts the
	 * camera for a SCAN_QR result, 1 opens the gallery and 2 asks for a typed code. It dismisses
	 * dialogSelection, which at this point refers to the second dialog.
	 */
	AdapterView.OnItemClickListener selectionListen2 = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			dialogSelection.dismiss();
		    if(pos==0) {
				Intent newIntent = new Intent(getActivity(),CameraActivity.class);	
				startActivityForResult(newIntent,SCAN_QR);
		    } else if(pos==1) {
		    	openGallery();
		    } else if(pos==2) {
		    	askCode();
		    }
		
		}
	};
	
	

	
	 /**
	  * Builds the dialog around a custom ListView instead of builder items. Because of that,
	  * clicks go to selectionListen, and the dialog has to be stored in dialogSelection so the
	  * listener can dismiss it.
	  */
	 private void showSelection()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			    builder.setTitle("Select Mode");
			    ListView modeList = new ListView(c);
			    String[] stringArray = new String[] { "Create New Baby", "Add Other's Baby" };
			    ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.row_simpletext, R.id.lblContent, stringArray);

			    
			    modeList.setAdapter(modeAdapter);
			    modeList.setOnItemClickListener(selectionListen);
			builder.setView(modeList);
			builder.setNegativeButton(getResources().getString(R.string.Cancel_small), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });
		    	dialogSelection = builder.create();
			dialogSelection.show();
		}
	 /**
	  * Same construction as showSelection, but with the three code-source options and
	  * selectionListen2.
	  */
	 private void showSelection2()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			    builder.setTitle("Add Other's Baby");
			    ListView modeList = new ListView(c);
			    String[] stringArray = new String[] { "Scan Baby's QR", "QR Code from Gallery", "Enter Baby's Code" };
			    ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.row_simpletext, R.id.lblContent, stringArray);

			    
			    modeList.setAdapter(modeAdapter);
			    modeList.setOnItemClickListener(selectionListen2);
			builder.setView(modeList);
			builder.setNegativeButton(getResources().getString(R.string.Cancel_small), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });
		    	dialogSelection = builder.create();
			dialogSelection.show();
		}
	    
	private void openGallery() {
		// ACTION_PICK with an image MIME type asks for any image picker. Its result comes back
		// through the GALLERY_SELECT branch of onActivityResult.
		final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, GALLERY_SELECT);
	}
	
	 /**
	  * Takes the code as free text and treats it exactly like a scanned one. An empty entry is
	  * passed on unchanged, and Cancel leaves scannedResult as it was.
	  */
	 private void askCode()
	    {
		 	//show dialog, and grab the code in edittext
		 	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

	        alert.setTitle(getResources().getString(R.string.AlertDialog_Title_EnterCode));
	        alert.setMessage(getResources().getString(R.string.AlertDialog_Enter_BabyCode));

	        // Set an EditText view to get user input 
	        final EditText input = new EditText(getActivity());
	        alert.setView(input);

	        alert.setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        scannedResult = input.getText().toString();
	        
	        askRelationship();

	        dialog.dismiss();
	       
	        }
	        });

	        alert.setNegativeButton(getActivity().getResources().getString(R.string.Btn_CANCEL),
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog,
	        int whichButton) {
	        // Canceled.  
	        dialog.dismiss();
	        }
	        });

	        	alert.show();
	    }
	 
	 /**
	  * Fetches the role list asynchronously in the session language, passing an empty string as
	  * the first argument. It then shows a single-choice dialog of role names and passes the
	  * clicked row's role ID to loadQRData. An empty role list shows no dialog and no message. A
	  * request failure, or a parse error in the response, shows the generic error alert.
	  */
	 private void askRelationship() 
	 {
		 
			try {
				String pLangCode = SessionCenter.getLanguageCode(getActivity());
			
				APICaller.App_VacBabyUserRole_ListGet("", pLangCode, new AsyncHttpResponseHandler() { 
					@Override
					public void onFailure(Throwable e, String content) { 
						showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
					}
			
					@Override
					public void onSuccess(String response) {   
						
						try {
					
							// Converts the XML response into a JSON array of rows, each expected
							// to carry RoleName and ID.
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);														
							
							List<String> list = new ArrayList<String>();
							// Recreated on each response, so the IDs always line up with the names
							// in the dialog that is built from the same loop.
							relationshipIDList = new ArrayList<String>();
							
							if (json_Response.length() > 0)
							{
								for (int i = 0; i < json_Response.length(); i++)
								{
									
									JSONObject obj = json_Response.getJSONObject(i);
									
									list.add(obj.getString("RoleName"));
									relationshipIDList.add(obj.getString("ID"));
								
								}
								ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
										R.layout.spinner_single_item, list);
								dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
								
								AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
					
						        builderSingle.setTitle(getActivity().getResources().getString(R.string.AlertDialog_Title_SelectRelation));
						        builderSingle.setAdapter(dataAdapter, new DialogInterface.OnClickListener() {
						            @Override
						            public void onClick(DialogInterface dialog, int which) {
						            
						            loadQRData(scannedResult, relationshipIDList.get(which));

						            dialog.dismiss();
						            }
						        });
					
						        builderSingle.create().show();
							}
								
						} catch (Exception ex) {
							ex.printStackTrace();
							showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
						}														
						
				
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
				showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
			}
	 }
	 
	 
	 /**
	  * Shows the wait indicator and reads the member ID, location, public IP, app key, MAC and
	  * language code from the session. These are the same values that the list, delete and remove
	  * calls send with each request.
	  */
	 protected void loadQRData(String pQRString, String pRoleID)
	 {
		Progress_Show(getResources().getString(R.string.Loading_Wait));
		
		String pUserID = SessionCenter.getMemID(getActivity());
		// Concatenating with an empty string turns the numeric coordinate into text; for example,
		// a latitude of 1.5 becomes "1.5".
		String pLatitude = GPSCenter.getLatitude(getActivity()) + "";
		String pLongitude = GPSCenter.getLongitude(getActivity()) + "";
		String pgAddr =  SessionCenter.getPublicIP(getActivity());
		String pAppKey = SessionCenter.getAppKey(getActivity());
		String pMacAddr = SessionCenter.getMAC(getActivity());
		String pLangCode = SessionCenter.getLanguageCode(getActivity());

		 
	 }
	 
		/**
		 * Asks for confirmation, and on OK sends the delete request with the session and location
		 * values. Only the first response row's result field is checked. On success the list is
		 * reloaded and a toast is shown; an error result is trimmed and shown as an alert.
		 */
		private void DeleteBaby(final String pBBID) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			// set title
			alertDialogBuilder.setTitle(getActivity().getResources().getString(R.string.AlertDialog_Title_Confirmation));

			// set dialog message
			alertDialogBuilder.setMessage(getResources().getString(R.string.CustomDialog_Confirm_Delete))
					.setCancelable(true)
					.setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, delete
							
							dialog.dismiss();
							
							String pByMemID = SessionCenter.getMemID(getActivity().getApplicationContext());
							String pLatitude = GPSCenter.getLatitude(getActivity()) + "";
							String pLongitude = GPSCenter.getLongitude(getActivity()) + "";
							String pgAddr =  SessionCenter.getPublicIP(getActivity().getApplicationContext());
							String pAppKey = SessionCenter.getAppKey(getActivity().getApplicationContext());
							String pMacAddr = SessionCenter.getMAC(getActivity().getApplicationContext());
							String pLangCode = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
							
							Progress_Show(getResources().getString(R.string.Loading));
							
							APICaller.App_VacBaby_Delete(pMacAddr, 
														 pAppKey, 
														 pByMemID, 
														 pBBID, 
														 pLangCode, 
														 pLatitude, 
														 pLongitude, 
														 pgAddr,
														 new AsyncHttpResponseHandler() { 
								@Override
								public void onFailure(Throwable e, String content) { 
									Progress_Hide();
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
								}
				
								@Override
								public void onSuccess(String response) {   
									try {
										
										JSONArray json_Response = APICaller.XMLtoJsonArray(response);
										
										if (json_Response.length() > 0) {
											JSONObject jObject = json_Response.getJSONObject(0);
											String result = jObject.getString("result");

											if (APICaller.resultIsError(result) == false) 
											{
												
												//Load the list again
												loadData();
								
												Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_Delete), Toast.LENGTH_SHORT).show();
											} else {
												//show error
												Progress_Hide();
												String err = APICaller.trimError(result);
												showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
											}
										} else {
											Progress_Hide();
										}
										
									} catch (Exception ex) {
										Progress_Hide();
										showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
									}
								}
							});
						}
					});
				
					alertDialogBuilder.setNegativeButton(getActivity().getResources().getString(R.string.Btn_CANCEL),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										//cancel
										dialog.dismiss();
									}
								});

				// create alert dialog
				AlertDialog ab = alertDialogBuilder.create();
				// show it
				ab.show();
			}
		
		/**
		 * The same confirm, request and reload flow as DeleteBaby, but it calls the remove
		 * endpoint and shows the remove toast. The member ID fills two consecutive parameter
		 * positions of that call.
		 */
		private void RemoveBaby(final String pBBID) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			// set title
			alertDialogBuilder.setTitle(getResources().getString(R.string.AlertDialog_Title_Confirmation));

			// set dialog message
			alertDialogBuilder.setMessage(getResources().getString(R.string.CustomDialog_Confirm_Remove))
					.setCancelable(true)
					.setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// if this button is clicked, remove
							
							dialog.dismiss();
							
							String pByMemID = SessionCenter.getMemID(getActivity().getApplicationContext());
							String pLatitude = GPSCenter.getLatitude(getActivity()) + "";
							String pLongitude = GPSCenter.getLongitude(getActivity()) + "";
							String pgAddr =  SessionCenter.getPublicIP(getActivity().getApplicationContext());
							String pAppKey = SessionCenter.getAppKey(getActivity().getApplicationContext());
							String pMacAddr = SessionCenter.getMAC(getActivity().getApplicationContext());
							String pLangCode = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
							
							Progress_Show(getResources().getString(R.string.Loading));
							APICaller.App_VacBaby_Remove(pMacAddr, 
														 pAppKey, 
														 pByMemID,  
														 pByMemID, 
														 pBBID, 
														 pLangCode, 
														 pLatitude, 
														 pLongitude, 
														 pgAddr, 
														 new AsyncHttpResponseHandler() { 
								
								@Override
								public void onFailure(Throwable e, String content) { 
									Progress_Hide();
									showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
								}

								@Override
								public void onSuccess(String response) {   
									try {
										
										JSONArray json_Response = APICaller.XMLtoJsonArray(response);
										
										if (json_Response.length() > 0) {
											JSONObject jObject = json_Response.getJSONObject(0);
											String result = jObject.getString("result");

											if (APICaller.resultIsError(result) == false) 
											{
												
												//Load the list again
												loadData();
								
												Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_Remove), Toast.LENGTH_SHORT).show();
											} else {
												//show error
												Progress_Hide();
												String err = APICaller.trimError(result);
												showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
											}
										} else {
											Progress_Hide();
										}
										
									} catch (Exception ex) {
										Progress_Hide();
										showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
									}
								}
							});
						}
					});
				
					alertDialogBuilder.setNegativeButton(getActivity().getResources().getString(R.string.Btn_CANCEL),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										//cancel
										dialog.dismiss();
									}
								});

				// create alert dialog
				AlertDialog ab = alertDialogBuilder.create();
				// show it
				ab.show();
			}
	 

		/**
		 * Requests the member's baby list with the session and location values and replaces the
		 * adapter with the result. The caller must already have shown progress, since both
		 * callbacks hide it. Exceptions thrown while preparing the request are caught and reported
		 * the same way as network failures.
		 */
		private void loadData()
		{
			try {

					
					String pByMemID = SessionCenter.getMemID(getActivity().getApplicationContext());
					String pLatitude = GPSCenter.getLatitude(getActivity()) + "";
					String pLongitude = GPSCenter.getLongitude(getActivity()) + "";
					String pgAddr = SessionCenter.getPublicIP(getActivity().getApplicationContext());
					String pAppKey = SessionCenter.getAppKey(getActivity().getApplicationContext());
					String pMacAddr = SessionCenter.getMAC(getActivity().getApplicationContext());
					String pLangCode = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
				
						
					APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr,
											new AsyncHttpResponseHandler() { 
													@Override
												public void onFailure(Throwable e, String content) { 
													Progress_Hide();
													showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
													
												}

													@Override
												public void onSuccess(String response) {   
												
												try {
													
													// Progress is hidden before parsing, so a parse
													// failure still leaves the indicator closed before
													// the error alert appears.
													Progress_Hide();
											
													JSONArray json_Response = APICaller.XMLtoJsonArray(response);
													
													// An empty response replaces the current adapter with
													// an empty one.
													if (json_Response.length() == 0)
													{
														uAdapter = new BabyListAdapter(getActivity().getApplicationContext(), json_Response);
														mListView.setAdapter(uAdapter);
													}
													// Only a non-empty result sets the adapter as the
													// row click listener; an empty list has no rows to
													// click.
													if (json_Response.length() > 0)
													{
														uAdapter = new BabyListAdapter(getActivity().getApplicationContext(), json_Response);
														mListView.setAdapter(uAdapter);
														mListView.setOnItemClickListener(uAdapter);														
													}
													
												} catch (Exception ex) {
													Progress_Hide();
													showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
												}
										}
								});
				} catch (Exception ex) {
						Progress_Hide();
						showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error), getActivity().getResources().getString(R.string.ShowAlert));
					}
		}
		
		private void SetSkinColor(String genderID)
		{
			
		}
		
		/**
		 * Fetches a server setting and compares its Set_Value, parsed as an integer, with the
		 * installed versionCode. If the installed code is lower, it shows the update prompt with
		 * Set_Desc as the version text; for example, installed 12 against "14" shows the prompt.
		 * Parse errors and missing fields are swallowed, and no failure handler is set.
		 */
		protected void checkVersion()
			{		
				APICaller.App_Setting_ByCode("1003", new AsyncHttpResponseHandler() {
				        @Override
				        public void onSuccess(String response) {
				        	try {
				        		JSONArray result = APICaller.XMLtoJsonArray(response);
				        		if (result.length() > 0)
									{	
				        			JSONObject d = result.getJSONObject(0);
				        			int versionNow = c.getPackageManager().getPackageInfo(
				        					c.getPackageName(), 0).versionCode;
									
				        			int versionOfDB = Integer.parseInt(d.getString("Set_Value"));
				        			String versionName = d.getString("Set_Desc"); 
				        			
                        
				        			if (versionNow < versionOfDB) {
				        				notifyUpdate(versionName);
				        			}
                       
									}
				        	} catch (Exception ex) {
				        	}
				       
				        }
				    });
		}
		/**
		 * Builds the update message as a prefix string, the server's version text and a suffix
		 * string. Update Now tries the store app's market URI, and Later just cancels the dialog.
		 */
		protected void notifyUpdate(String versionName)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
											c);

					// set dialog message
					alertDialogBuilder
					.setTitle(getActivity().getResources().getString(R.string.AlertDialog_Title_Update_Available))
					.setMessage(getActivity().getResources().getString(R.string.AlertDialog_updateMsg) + versionName + getActivity().getResources().getString(R.string.AlertDialog_updateMsgCon))
					.setPositiveButton(getActivity().getResources().getString(R.string.Btn_UpdateNow),
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// The package name is taken from the stored context so the store page
							// opened is this app's own.
							final String appPackageName = c.getPackageName(); // getPackageName() from Context or Activity object
								try {
						    // If no activity can handle the market scheme,
						    // ActivityNotFoundException is caught and the same details page is
						    // opened as a web URL instead.
						    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						} catch (ActivityNotFoundException anfe) {
						    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
						}
								
						}
					  })
					.setNegativeButton(getActivity().getResources().getString(R.string.Btn_UpdateLater),
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, just close
							// the dialog box and do nothing
							dialog.cancel();
						}
					});					

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

		}
		
    	/**
    	 * Overload of the inherited showAlert that shows a bitmap inside the dialog. It is not
    	 * cancelable, so only OK closes it. Any exception while building the dialog is printed and
    	 * the dialog is not shown.
    	 */
    	protected void showAlert(String title, Bitmap example) {
				
				try {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						getActivity());
		 
					// set title
					alertDialogBuilder.setTitle(title);
		 			ImageView im = new ImageView(getActivity());
		 			im.setImageBitmap(example);

		 			alertDialogBuilder.setView(im);
		 			
					// set dialog message
					alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK),new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog,int id) {
							// if this button is clicked, close the dialog
							dialog.dismiss();							
						  }
						});
		 
						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();
		 
						// show it
						alertDialog.show();
						
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			
    
}
