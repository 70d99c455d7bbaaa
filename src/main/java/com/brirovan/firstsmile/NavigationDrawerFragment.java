/*
 * Runs the app's side navigation drawer. It shows a header with the stored user's name, photo and
 * game-level tag, a list of babies fetched from the server and grouped under section headers, and
 * fixed rows for the Facebook page, recommending the app, rating it and sending feedback. The host
 * activity must implement NavigationDrawerCallbacks when it attaches, then call setUp with its
 * DrawerLayout. The toggle built in setUp reloads the baby list on every open and drives first-run
 * behaviour. One-time guide dialogs are gated by rows in the local DatabaseHandler settings table,
 * and boolean fields decide whether one guide must wait until another closes. Network calls go
 * through APICaller with asynchronous handlers that turn XML responses into JSON arrays and update
 * the views when they return. onActivityResult forwards results to the Facebook SDK and decodes QR
 * codes with ZXing.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.fragment.GenMenuDialogFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment {
	/**
	 * Created in onCreateView and then shared by the list-load callback and the drawer listener,
	 * which read and write first-run flags through it. Both therefore depend on the view having
	 * been created first.
	 */
	DatabaseHandler db;
	/**
	 * Built in onCreate from the analytics code in General. onResume and the menu click handlers
	 * send screen views and events through it.
	 */
	private Tracker tracker;
	AppEventsLogger logger;

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public interface NavigationDrawerCallbacks {
		/**
		 * Called by selectItem with the same position it received, after the drawer has been asked
		 * to close.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Set in onAttach to the host activity. The permission dialogs, the feedback upload and the
	 * debug-mode store all use it, so they need the fragment to be attached.
	 */
	private Context mContext;

	/**
	 * Static, so one toggle is shared by every instance of this fragment. setUp assigns it;
	 * onConfigurationChanged and onOptionsItemSelected dereference it without a null check, so
	 * setUp must run before either is called.
	 */
	public static ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private LinearLayout genMenuFB;
	private LinearLayout genMenuRateUs;
	private LinearLayout genMenuFeedback;
	private LinearLayout genMenuRecommendToFren;
	private RelativeLayout genMenuProfile;
	private SimpleDraweeView imgPro;
	private SimpleDraweeView imgGameTag;
	private RelativeLayout noContent;
	private TextView lblName;
	private TextView lblOther;
	private ProgressBar progressBar;
	private ImageButton btnImgAdd;
	private RelativeLayout rlgameActivity;
	private TextView lblCurrentPoint;
	private TextView lblNextLvlPoint;
	private SimpleDraweeView imgBadge;
	private TextView lblnexLvl;
	private TextView lbluntilNext;
	private ImageButton imgBtnAddBB;
	private View mFragmentContainerView;
	/**
	 * Edge of the screen the drawer slides from, as passed to setUp and used for the drawer
	 * shadow.
	 */
	int mGravity;

	/**
	 * Bundle key that onCreate reads to restore mCurrentSelectedPosition after recreation.
	 */
	private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
	private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

	private boolean mFromSavedInstanceState;
	/**
	 * Loaded from SessionCenter in onCreate. While false, setUp opens the drawer automatically.
	 * The first onDrawerOpened sets it to true and persists it, so later launches start with the
	 * drawer closed.
	 */
	private boolean mUserLearnedDrawer;

	/**
	 * Request code for the contacts permission prompt; onRequestPermissionsResult acts only on
	 * this code.
	 */
	private static final int REQUEST_CONTACTS = 1001;
	/**
	 * Request codes for activities started for a result. Each must be distinct so onActivityResult
	 * can tell a camera scan from a gallery pick.
	 */
	private final int SCAN_QR = 12345;
	private final int GALLERY_SELECT = 12346;
	private final int GOOGLE_INVITE = 12347;
	/**
	 * Holds the text of the most recent QR code decoded from the camera or from a gallery image.
	 */
	String scannedResult= "";

	private NavigationDrawerCallbacks mCallbacks;
	Dialog dialogSelection;
	Dialog dialogSelection1;
	Dialog dialogSelection2;
	/**
	 * Set by the list loader when the first-baby guide should show while the add-baby guide is
	 * still open. The add-baby guide's close handler checks it and shows the deferred guide.
	 */
	Boolean showGuideFirstBaby = false;
	/**
	 * True from the moment ShowGuideAddBaby builds its dialog until the user closes it with its
	 * button.
	 */
	Boolean showGuideAddBaby = false;
	/**
	 * Game switch as a string. It stays "0" until the App_Game_Enabled response replaces it, so a
	 * profile tap before that response arrives opens the plain profile screen unless one of the
	 * fixed member IDs matches.
	 */
	String gameEnabled="0";
	/**
	 * Rebuilt from scratch on every successful list load, so rows never carry over between loads.
	 */
	private MenuAdapter mAdapt;
		CallbackManager callbackManager;
		/**
		 * Created only when the first-swipe flag was missing at view creation, and null otherwise.
		 * The list loader uses that null test to decide how to show the first-baby guide.
		 */
		Dialog guideSwipeRight ;
		Dialog guideAddBaby;
		Dialog guideAddMemory;
		RelativeLayout guide2; 
		LinearLayout guide1;
		/**
		 * Starts at 1 and is replaced by the saved value when the fragment is recreated.
		 * selectItem updates it only for positive positions.
		 */
		private int mCurrentSelectedPosition = 1;
		TextView txt1,txt2;
	/**
	 * Null until the first-time-swipe setting row exists. onDrawerClosed writes the row and
	 * reloads this field, so the swipe guide is shown on the first close only.
	 */
	General_Settings firstSwipeRight;
	LinearLayout rlMain1;
	TextView lbltxt1,lbltxt2,lbltxt3,lbltxt4;
	TextView lblFBLike;
	String lblFBLikeDefault;
	LikeView likeView;
    ArrayList<String> relationshipIDList ;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The super call comes first so the base fragment still sees every result before the QR
		// handling below.
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("test",""+requestCode+resultCode+data);
     
		// Every result goes to the Facebook callback manager whatever its request code, because
		// the like view started its own activity with this fragment (see setFragment in
		// onCreateView) and its result comes back here.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// The camera screen leaves its decoded ZXing result in the static
		// CameraActivity.finalResult rather than in the returned intent. If it is null, nothing
		// happens and no alert is shown.
		if(resultCode== getActivity().RESULT_OK && requestCode == SCAN_QR){   
             
			 	Result theResult=CameraActivity.finalResult;            	 
				if(theResult!=null){
            	 try{
            	 scannedResult = theResult.getText();
        		    askRelationship();
            	 
            	 }catch(Exception ex){
             		
             		showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),getActivity().getResources().getString(R.string.ShowAlert_qR_Error));
             		
             	}
					
				}  
            	  
			 }
		// Gallery path: the picked content URI is turned into a file path through the MediaStore
		// DATA column, decoded into a Bitmap and passed to decode. Any exception on the way, such
		// as a null intent or a cursor that cannot be read, ends in the generic QR error alert.
		if(resultCode== getActivity().RESULT_OK && requestCode == GALLERY_SELECT){
			try{
		final Uri selectedImage = data.getData();
		String[] filePathColumn = {MediaStore.Images.Media.DATA};

		Cursor cursor = getActivity().getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();
	
		// decodeFile returns null for an unreadable file. decode then fails on getWidth inside its
		// own try and returns null, so this case gets the not-found alert rather than the generic
		// error.
		Bitmap yourSelectedImage = BitmapFactory.decodeFile(picturePath);
		Result result = decode(yourSelectedImage);
			if(result==null){
			showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),getActivity().getResources().getString(R.string.ShowAlert_qR_ErrorNotFound));
			}else
			{
			scannedResult = result.getText();
			askRelationship();
			}
			}catch(Exception ex){
				showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),getActivity().getResources().getString(R.string.ShowAlert_qR_Error));
				}
		}
		
	}
	/**
	 * Reads the bitmap's ARGB pixels into an int array, wraps them in an RGBLuminanceSource,
	 * binarizes them with HybridBinarizer and lets MultiFormatReader try every supported barcode
	 * format. It returns the ZXing Result, or null if no code is found or any step throws.
	 */
	private Result decode(Bitmap yourSelectedImage) {
		Result rawResult = null;
    	try{
		// One int per pixel, so a 1000 x 800 image needs 800,000 ints (about 3.2 MB). The stride
		// passed to getPixels equals the width, so rows are packed back to back as
		// RGBLuminanceSource expects.
		int[] pixels =  new int [yourSelectedImage.getWidth()*yourSelectedImage.getHeight()];
		yourSelectedImage.getPixels(pixels, 0, yourSelectedImage.getWidth(), 0, 0, yourSelectedImage.getWidth(), yourSelectedImage.getHeight());
		LuminanceSource source = new RGBLuminanceSource(yourSelectedImage.getWidth(), yourSelectedImage.getHeight(),pixels);
		MultiFormatReader reader = new MultiFormatReader();
		if (source != null) {
            BinaryBitmap mBitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // decodeWithState keeps the hints set on the reader; a ReaderException just means
                // no barcode was found, so rawResult stays null.
                rawResult = reader.decodeWithState(mBitmap);
            } catch (ReaderException re) {
                // no code found in the image
            } finally {
                // reset runs in finally so the reader's internal state is released whether or not
                // decoding succeeded.
                reader.reset();
            }
        }
    	} catch (Exception e)
    	{
    		
    	}
		return rawResult;
	}
	@Override
	public void onResume(){
		super.onResume();
        // A screen view is sent on every resume, not only the first.
        tracker.setScreenName("Side Menu");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Other screens set LoadIndicator.loadBBSideMenuList to 1 to ask for a refresh. The list
        // loader's success handler sets it back to 0, so returning here refetches only after such
        // a request.
        if (LoadIndicator.loadBBSideMenuList == 1)
		{
    	   LoadBabyList();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Whether the user has already opened the drawer once; setUp and onDrawerOpened read and
		// update it.
		mUserLearnedDrawer = SessionCenter.getOpenMenu(getActivity().getApplicationContext());
		// Analytics tracker and Facebook event logger
		tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);
		logger = AppEventsLogger.newLogger(getActivity());
		// A non-null bundle means recreation: the selected position is restored and
		// mFromSavedInstanceState is set.
		if (savedInstanceState != null) {
			//Check the current selected position
			mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
			mFromSavedInstanceState = true;
		}

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment;
		// the drawer toggle's home-button handling relies on the latter.
		setHasOptionsMenu(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container,false);

		mDrawerListView = (ListView) rootView.findViewById(R.id.listMenu);

		genMenuFB = (LinearLayout) rootView.findViewById(R.id.genMenuFB);
		genMenuRecommendToFren = (LinearLayout) rootView.findViewById(R.id.genMenuRecommendToFren);
		genMenuRateUs = (LinearLayout) rootView.findViewById(R.id.genMenuRateUs);
		genMenuFeedback = (LinearLayout) rootView.findViewById(R.id.genMenuFeedback);
		genMenuProfile = (RelativeLayout) rootView.findViewById(R.id.genMenuProfile);

		lblName = (TextView) rootView.findViewById(R.id.lblProfileName);
		imgPro = (SimpleDraweeView) rootView.findViewById(R.id.imgProfile);
		imgGameTag = (SimpleDraweeView) rootView.findViewById(R.id.gamificationTag);

		// imgGameTag must be bound before this call because both response handlers write to it.
		// loadUser at the end of this method calls it again.
		loadGameTagInfo();

		btnImgAdd = (ImageButton) rootView.findViewById(R.id.imgBtnAddBB);
		noContent = (RelativeLayout) rootView.findViewById(R.id.noContent);

		// The Facebook SDK is initialised before the callback manager and the LikeView are
		// created, since both need an initialised SDK.
		FacebookSdk.sdkInitialize(getActivity());
		callbackManager = CallbackManager.Factory.create();
		likeView =(LikeView)rootView.findViewById(R.id.like_view);
        likeView.setObjectIdAndType(
                "https://www.facebook.com/examplepage",
                LikeView.ObjectType.PAGE);
		likeView.setLikeViewStyle(LikeView.Style.STANDARD);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		// Attaching the like view to this fragment routes its activity results to this fragment's
		// onActivityResult, which passes them to callbackManager.
		likeView.setFragment(this);


		btnImgAdd.setOnClickListener(new btnAddClickListener());
		genMenuProfile.setOnClickListener(new genMenuProfileClickListener());

		db = new DatabaseHandler(getActivity().getApplicationContext());
		// A missing setting row means the swipe guide has never been shown. The dialog is built
		// here but shown only on the first drawer close, in onDrawerClosed.
		firstSwipeRight = db.getSingleGenSettings(General.DBGenTblFirstTimeSwipeRight);
		if(firstSwipeRight == null)
		{
			ShowGuideMemoryLane();
		}
		// The flag is written before the guide is shown, so the add-baby guide appears at most
		// once even if the app is closed while it is open.
		General_Settings firstAddAccount =db.getSingleGenSettings(General.DBGenTblFirstTimeSideMenuAdd);
		if(firstAddAccount == null)
		{
			db.updateGenSetings(General.DBGenTblFirstTimeSideMenuAdd, "1", "");
			//To show guide of add baby
			ShowGuideAddBaby();
		}
		genMenuFB.setOnClickListener(new genMenuFBClickListener());
		genMenuFB.setBackgroundResource(R.drawable.layout_selector);

		genMenuRecommendToFren.setOnClickListener(new genMenuRecommendToFrenClickListener());
		genMenuRateUs.setOnClickListener(new genMenuRateUsClickListener());
		genMenuFeedback.setOnClickListener(new genMenuFeedbackClickListener());


		// These three calls return at once. The user header comes from session storage, while the
		// baby list and the debug-mode flag arrive later through asynchronous handlers.
		loadUser();
		LoadBabyList();
		loadDebugModeSetting();
		return rootView;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {

		// Only the contacts request is handled. A grant continues the recommend flow; a denial
		// picks one of two dialogs below.
		if (requestCode == REQUEST_CONTACTS) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				proceedContactsPermission();

			} else {
				// shouldShowRequestPermissionRationale exists only from API 23. The length check
				// guards permissions[0], because the arrays are empty when the request was
				// interrupted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {

					// True when the user denied without choosing never to be asked again. The
					// dialog's OK then asks again through requestPermissionContacts.
					boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
					if (showRationale) {
						CustomAlert ca = new CustomAlert(mContext,
								mContext.getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle),
								mContext.getResources().getString(R.string.CustomDialog_requestContactsPermission));

						ca.setCancelable(false);
						ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {

							@Override
							public void OnOkAlertClick() {
								requestPermissionContacts();
							}
						});
						ca.show();
					} else {
						// When a rationale is not shown, the prompt will not appear again, so this
						// dialog instead offers to open the app's system settings page.
						CustomAlert ca = new CustomAlert(mContext,
								mContext.getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle),
								mContext.getResources().getString(R.string.CustomDialog_navigatePermissionSetting),
								mContext.getResources().getString(R.string.CustomDialog_goToSettingNow),
								mContext.getResources().getString(R.string.Btn_GotIt));

						ca.setCancelable(false);
						ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {

							@Override
							public void OnOkAlertClick() {
								//Open the specific App Info page:
								Intent i = new Intent();
								i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// A package URI makes the settings screen show this app's own
								// details page.
								i.setData(Uri.parse("package:" + getActivity().getPackageName()));
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								getActivity().startActivity(i);


							}
						});
						ca.show();

					}

				}

			}
		}


	}

	/**
	 * Entry point of the recommend flow. If the permission is already held it skips the prompt and
	 * goes straight on; otherwise the answer arrives in onRequestPermissionsResult under
	 * REQUEST_CONTACTS.
	 */
	private void requestPermissionContacts(){
		if (ContextCompat.checkSelfPermission(mContext, "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_DENIED) {
			requestPermissions(new String[]{"android.permission.READ_CONTACTS"},REQUEST_CONTACTS);
		}else{
			proceedContactsPermission();
		}
	}

	/**
	 * Needs a network connection. It opens InviteRelationshipActivity with the share text as the
	 * inviteMessage extra, and sends the analytics and Facebook events only when that activity is
	 * actually started.
	 */
	private void proceedContactsPermission(){
		if (General.isNetworkStatusAvailable(getActivity().getApplicationContext())) {
			String share = getActivity().getResources().getString(R.string.recommend_to_fren);

			Intent newIntent = new Intent(mContext, InviteRelationshipActivity.class);
			newIntent.putExtra("inviteMessage",share);
			startActivity(newIntent);

			 			  //Report to Analytics
        				tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Virality")
                        .setAction("Recommend to Friends")
                        .setLabel("Recommendation")
                        .build());
			//Report to Facebook
			logger.logEvent("Recommend to Friends");

		} else {
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
		}
	}
	/**
	 * Fills the drawer header from the user JSON cached in SessionCenter. Html.fromHtml unescapes
	 * entities in the stored name. An empty transformed photo path falls back to the bundled user
	 * avatar through a Fresco resource URI. A missing key or missing user info is only logged and
	 * leaves the previous header unchanged.
	 */
	protected void loadUser(){
		try
		{
			JSONObject jsonObj = SessionCenter.getUserInfo(getActivity().getApplicationContext());
			lblName.setText(Html.fromHtml(jsonObj.getString("mem_Name")).toString());
			String profilePic = General.imageProfileTransformation(jsonObj.getString("mem_PhotoPath").toString());
			if(profilePic.length() > 0)
			{
				imgPro.setImageURI(Uri.parse(profilePic));
			}
			else
			{
				imgPro.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// The game tag is refreshed every time the header is reloaded, which includes each time
		// the options menu is built while the drawer is open.
		loadGameTagInfo();
	}


	/**
	 * The add button opens the two-choice dialog built by showSelection.
	 */
	class btnAddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showSelection();
		}
	}
	/**
	 * Builds the menu model for GenMenuDialogFragment as a JSON array of objects with menu_icon,
	 * menu_id and menu_name. The listener below acts on the menu_id values "1" (create a new baby)
	 * and "2" (connect to an existing baby); any other ID does nothing.
	 */
	private void showSelection(){
		JSONArray menuList = new JSONArray();
		JSONObject theMenuItem = new JSONObject();

		try{
			theMenuItem = new JSONObject();
			theMenuItem.put("menu_icon", R.drawable.add);
			theMenuItem.put("menu_id", "1");
			theMenuItem.put("menu_name", getActivity().getResources().getString(R.string.create_new_baby));
			menuList.put(theMenuItem);

			theMenuItem = new JSONObject();
			theMenuItem.put("menu_icon", R.drawable.connect_exist_baby);
			theMenuItem.put("menu_id", "2");
			theMenuItem.put("menu_name", getActivity().getResources().getString(R.string.connect_to_exist_baby));
			menuList.put(theMenuItem);

		}catch(Exception ex){ex.printStackTrace();}
		GenMenuDialogFragment  menuDialog = new GenMenuDialogFragment();
		menuDialog.show(getActivity().getSupportFragmentManager(), "");
		menuDialog.menulist = menuList;
		menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
			@Override
			public void onDialogSelect(String menuID) {
				if (menuID.equals("1")) {
					Intent newIntent = new Intent(getActivity().getApplicationContext(), BabyAddActivity.class);
					startActivity(newIntent);

				} else if (menuID.equals("2")) {

					Intent newIntent = new Intent(getActivity().getApplicationContext(), BabyAddConnActivity.class);
					startActivity(newIntent);
				}

			}
		});

	}

	private void showSelection2(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getResources().getString(R.string.CustomDialog_Title_AddBaby));
		ListView modeList = new ListView(mContext);
		String[] stringArray = { getActivity().getResources().getString(R.string.ScanQRCode),
				getActivity().getResources().getString(R.string.QR_Gallery),
				getActivity().getResources().getString(R.string.QR_Enter) };
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),
				R.layout.row_simpletext, R.id.lblContent, stringArray);
		modeList.setAdapter(modeAdapter);
		modeList.setOnItemClickListener(selectionListen2);
		builder.setView(modeList);
		builder.setNegativeButton(getActivity().getResources().getString(R.string.Cancel_small),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		dialogSelection2 = builder.create();
		dialogSelection2.show();
	}

	class genMenuFBClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opening the Facebook page is left entirely to General.OpenFacebookApp.
			General.OpenFacebookApp(getActivity());
		}
	}
	class genMenuProfileClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String memID  = SessionCenter.getMemID(getActivity());

			// Goes to the gamification screen when the game flag is "1" or the session member ID
			// equals one of two fixed values, and to the plain user profile otherwise.
			if(gameEnabled.equals("1") || memID.equals("49669")  || memID.equals("50439"))
			{
				Intent newIntent = new Intent(getActivity(), GamificationMainActivity.class);
				startActivity(newIntent);
			}
			else
			{
				Intent newIntent = new Intent(getActivity(), UserProfileActivity.class);
				startActivity(newIntent);
			 }

		}
	}
	class genMenuRecommendToFrenClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Recommending always goes through the contacts permission check first.
			requestPermissionContacts();
		}
	}
	class genMenuRateUsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			// A local handler is opened here because this click can run independently of the
			// fragment's db field.
			DatabaseHandler db = new DatabaseHandler(mContext.getApplicationContext());
			// The rating setting is written and both analytics events are sent before the network
			// check, so they happen even when the store cannot be opened.
			db.updateGenSetings(General.DBGenTblRatingRedDot,"2","0");

			//Report to Analytics
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Virality")
					.setAction("Rate Us")
					.setLabel("Rating")
					.build());
			//Report to Facebook
			logger.logEvent("Rate Us");

			String appPackageName = getActivity().getPackageName();
			try {
				if(General.isNetworkStatusAvailable(getActivity().getApplicationContext()))
				{
					// The store app's details URI. With no network, an error alert is shown
					// instead of starting anything.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				}else{
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_Check_Connection));
				}
			} catch (ActivityNotFoundException anfe) {
				// If no app handles the store scheme, startActivity throws
				// ActivityNotFoundException and the same details page is opened through an
				// ordinary web URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		}

	}

	class genMenuFeedbackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			try {
				// The user's email is put into the hint so the user sees which address replies
				// will go to. If the cached user info has no email field, the JSONException ends
				// the click with no dialog shown.
				String Email = SessionCenter.getUserInfo(getActivity().getApplicationContext()).getString("mem_Email").toString();
				String hintBelowText = getResources().getString(R.string.CustomDialog_NoteReply) + " " + Email + " " + getResources().getString(R.string.CustomDialog_ReplyDiffEmail_Msg);
				String editTextHint = getResources().getString(R.string.CustomDialog_WriteFeedBack);
				String dialogTitle = getResources().getString(R.string.Text_YourFeedBack);
				String btnCancelText = getResources().getString(R.string.Btn_CANCEL);
				String btnSaveText   = getResources().getString(R.string.Btn_SUBMIT);
				Drawable dialogIcon1 = getResources().getDrawable(R.drawable.help_feedback);
				String texting = "";
				CustomEditDialog conf = new CustomEditDialog(getActivity(), hintBelowText, texting, editTextHint, dialogTitle, btnCancelText, btnSaveText,dialogIcon1);

				// The dialog is shown only when a network connection is available. Otherwise a
				// no-connection alert replaces it.
				if (General.isNetworkStatusAvailable(getActivity().getApplicationContext())) {

					conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {

						@Override
						public void onDialogConfirmClick(String resultTxt) {
							// Empty text is rejected with a fill-in alert. Anything else is sent
							// with the fixed type ID "feedback".
							if (resultTxt.equals("")) {
								showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Fill));
							} else {
								submitFeedback("feedback", resultTxt);
							}
						}
					});
					conf.show();
				} else {
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_NoInternetConn));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	AdapterView.OnItemClickListener selectionListen2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			dialogSelection2.dismiss();
			if(pos == 0)
			{
				Intent scanIntent = new Intent(getActivity(), CameraActivity.class);
				startActivityForResult(scanIntent, SCAN_QR);

			}else if(pos == 1)
			{
				openGallery();
			}else if(pos == 2)
			{
				askCode();
			}

		}
	};

	/**
	 * Asks the server whether debug logging is on and stores the first row's result string in
	 * SessionCenter. A network failure, an empty array or an empty result leaves the stored mode
	 * unchanged.
	 */
	private void loadDebugModeSetting(){
		try{

			APICaller.DebugLog_Enable(new AsyncHttpResponseHandler() {
				public void onFailure(Throwable arg0, String arg1) {
				}
				public void onSuccess(String response) {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					if (json_Response != null) {
						try {
							if (json_Response.length() > 0) {
								try{
									String debugMode = json_Response.getJSONObject(0).getString("result");
									// Only a non-empty result is stored, so an empty reply cannot
									// clear a mode set earlier.
									if(debugMode != null && debugMode.length() > 0) SessionCenter.setDebugMode(mContext,debugMode);
								}catch(JSONException ex){}
							}
						}catch (Exception e) {
							// A non-JSON exception while reading the response resets debug mode to
							// "0".
							SessionCenter.setDebugMode(mContext,"0");
						}
					}
				}
			});

		}catch(Exception ex){

		}

	}
	
	  private void LoadBabyList() {
	        // isAdded guards every getActivity call below. This method is called from onResume and
	        // from the drawer-open callback, which can run when the fragment is not attached.
	        if(isAdded())
	        {
	            try {
	            	// obtain user information
	            	String pByMemID = SessionCenter.getMemID(getActivity().getApplicationContext());
	                // obtain user GPS information
	                String pLatitude = "" + GPSCenter.getLatitude(getActivity().getApplicationContext());
	                String pLongitude = "" + GPSCenter.getLongitude(getActivity().getApplicationContext());
	                // obtain user network status information
	                String pgAddr = SessionCenter.getPublicIP(getActivity().getApplicationContext());
	                // obtain AppKey
	                String pAppKey = SessionCenter.getAppKey(getActivity().getApplicationContext());
	                // obtain user device information
	                String pMacAddr = SessionCenter.getMAC(getActivity().getApplicationContext());
	                String pLangCode = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
	                // Sends the member ID, location, public IP, app key, device MAC and language
	                // code. The response arrives later on one of the two handlers.
	                APICaller.App_VacBaby_ListGet(pMacAddr, pAppKey, pByMemID, pLangCode, pLatitude, pLongitude, pgAddr,
	                        new AsyncHttpResponseHandler() {
	                                @Override
	                                public void onFailure(Throwable arg0, String arg1) {
	                                    // On failure only the progress indicator is hidden; the
	                                    // list keeps whatever it showed before.
	                                    Progress_Hide();
	                                }

	                                @Override
	                                public void onSuccess(String response) {
	                                    try{
	                                    	// Cleared first so that onResume does not fetch again
	                                    	// until another screen sets the flag.
	                                    	LoadIndicator.loadBBSideMenuList = 0;
	                                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
	                                        String sectionHeader = "";
	                                        // If XMLtoJsonArray returns null, this line throws;
	                                        // the catch below only logs it, so the views stay as
	                                        // they were.
	                                        if (json_Response.length() > 0) {
	                                        	mDrawerListView.setVisibility(View.VISIBLE);
	                                            noContent.setVisibility(View.GONE);
	                                            // The first-baby guide is considered only on the
	                                            // first non-empty load. The flag is written even
	                                            // when several babies come back, so a first load
	                                            // with two babies sets the flag and never shows that
	                                            // guide.
	                                            General_Settings firstAddBaby = db.getSingleGenSettings(General.DBGenTblFirstAddBaby);
	                                            if(firstAddBaby == null)
	                                            {
	                                                db.updateGenSetings(General.DBGenTblFirstAddBaby, "1", "");
	                                                if(json_Response.length() == 1)
	                                                {
	                                                    // A null guideSwipeRight means the swipe guide was
	                                                    // done in an earlier session, so the first-baby
	                                                    // guide can show now. Otherwise, if the add-baby
	                                                    // guide is still open, the guide is deferred through
	                                                    // showGuideFirstBaby, and it shows at once if not.
	                                                    if(guideSwipeRight == null)
	                                                    {
	                                                        ShowGuideFirstBaby();
	                                                    }
	                                                    else
	                                                    {
	                                                        if(showGuideAddBaby)
	                                                        {
	                                                            showGuideFirstBaby = true;
	                                                        }
	                                                        else
	                                                        {
	                                                            ShowGuideFirstBaby();
	                                                        }

	                                                    }
	                                                }
	                                            }
	                                            mAdapt = new MenuAdapter(getActivity().getApplicationContext());
	                                            // Rows are expected to arrive grouped by canDelete.
	                                            // A section header is inserted whenever the trimmed
	                                            // value differs from the previous row's value. For
	                                            // example, values 1, 1, 0 give header, item, item,
	                                            // header, item: five adapter rows for three babies.
	                                            // Each header reuses its first item's JSON object.
	                                            for (int i = 0; i < json_Response.length(); i++) {
	                                                JSONObject obj = json_Response.getJSONObject(i);
	                                                if(!obj.getString("canDelete").toString().trim().equals(sectionHeader)) mAdapt.addSectionHeaderItem(obj);
	                                                mAdapt.addItem(obj);
	                                                sectionHeader = obj.getString("canDelete").toString();
	                                            }
	                                            // The adapter is also the click listener, so taps on
	                                            // rows reach MenuAdapter.onItemClick with adapter
	                                            // positions.
	                                            mDrawerListView.setAdapter( mAdapt );
	                                            mDrawerListView.setOnItemClickListener( mAdapt );
	                                        } else {
	                                        	// An empty result shows the no-content placeholder
	                                        	// and removes the adapter, so old rows cannot be
	                                        	// tapped.
	                                        	noContent.setVisibility(View.VISIBLE);
	                                        	mDrawerListView.setVisibility(View.GONE);
	                                            mDrawerListView.setAdapter(null);
	                                        }
	                                    } catch(Exception ex){
	                                        ex.printStackTrace();
	                                    }
	                                }
	                        });
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
	        }
	    }
	  
	  /**
	   * Holds headers and items in one flat JSONArray, indexed by ListView position. A TreeSet
	   * records which positions are headers, and that set decides both the layout used and whether
	   * the row can be clicked.
	   */
	  private final class MenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		  private static final int TYPE_ITEM = 0;
		  private static final int TYPE_SEPARATOR = 1;

		  /**
		   * Each stored position is the array index at the time of insertion. Indexes stay valid
		   * because rows are only ever appended.
		   */
		  private TreeSet<Integer> sectionHeader = new TreeSet<Integer>(); 
		  private final Context context;
		  private JSONArray data;

		  		public MenuAdapter( Context context )
		  		{
		  			this.context = context;

		  			data = new JSONArray();
		  		}

		  		public void addItem( JSONObject item )
		  		{
		  			data.put( item );
		  			notifyDataSetChanged();
		  		}
		  		
		  		public void addSectionHeaderItem(final JSONObject item) {
		  			data.put( item );
		  			// After the put, length() - 1 is the index of the object just added, so that
		  			// is the header's position.
		  			sectionHeader.add(data.length() -1);
		  			notifyDataSetChanged();
		  		}
		  		
		  		@Override
		  		public int getItemViewType(int position) {
		  			// Positions in the header set use the separator layout; every other position
		  			// is a baby row.
		  			return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		  		}

		  		@Override
		  		public int getViewTypeCount() {
		  			// Must equal the number of distinct values getItemViewType returns (0 and 1).
		  			// The ListView keeps one recycle pool per type and requires each type to be
		  			// below this count.
		  			return 2;
		  		}
		  		
		  		@Override
		  		public int getCount()
		  		{
		  			return data.length();
		  		}

		  		@Override
		  		public Object getItem(int position)
		  		{
		  			// Returns null for an index outside the array. getView then fails on the null
		  			// node, and its catch replaces the row with an empty View.
		  			JSONObject object = null;

		  			try
		  			{
		  				object = data.getJSONObject( position );
		  			}
		  			catch( JSONException e )
		  			{
		  				;//do nothing...
		  			}
		  			return object;
		  		}

		  		@Override
		  		public long getItemId(int position)
		  		{
		  			// Every row reports ID 0; onItemClick ignores the ID and reads BBID from the
		  			// row's JSON instead.
		  			return 0;
		  		}

  		  @Override
  	        public View getView(int position, View convertView, ViewGroup parent) {
  	            View rowView = convertView;
  	            int rowType = getItemViewType(position);

  	            // A recycled view is reused only if it carries a ViewHolder tag. The empty
  	            // fallback View made in the catch below has no tag, so its slot is inflated again
  	            // on the next use. Because of the view types, a recycled view always has the same
  	            // type as the row being filled.
  	            if (rowView == null || rowView.getTag() == null) {
  	                LayoutInflater inflater = (LayoutInflater) context
  	                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	                rowView = inflater.inflate(R.layout.row_menu, parent, false);

  	                ViewHolder viewHolder = new ViewHolder();
  	                switch(rowType) {
  	                    case TYPE_ITEM:
  	                        rowView = inflater.inflate(R.layout.row_menu, parent, false);
  	                        viewHolder.lblMenuName = (TextView) rowView.findViewById(R.id.lblMenuName);
  	                        // Only item rows set imgIcon; in separator holders it stays null and
  	                        // is never read.
  	                        viewHolder.imgIcon = (SimpleDraweeView) rowView.findViewById(R.id.imageContent);
  	                        break;
  	                    case TYPE_SEPARATOR:
  	                        //inflate your custom layout for a header
  	                        rowView = inflater.inflate(R.layout.separator_menu, parent, false);
  	                        viewHolder.lblMenuName = (TextView) rowView.findViewById(R.id.textSeparator);
  	                        break;
  	                }

  	                rowView.setTag(viewHolder);
  	            }

  	            // fill data
  	            ViewHolder holder = (ViewHolder) rowView.getTag();
  	            try{
  	            	JSONObject node = (JSONObject) getItem(position);
  		                // canDelete is parsed as an int for the header title. 0 gives the
  		                // other-babies title and any other number the my-babies title. A
  		                // non-numeric value throws, and the row becomes an empty View.
  		                int pType = Integer.parseInt(node.getString("canDelete"));
  	                switch(rowType) {
  		                    case TYPE_ITEM:
  	                        	holder.lblMenuName.setText( Html.fromHtml(node.getString("BBName")).toString());
  	                            String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
  	                            // An empty transformed photo path falls back to the bundled
  	                            // general baby avatar through a Fresco resource URI.
  	                            if(pImageURL.length() > 0){
  	                                holder.imgIcon.setImageURI(Uri.parse(pImageURL));
  	                            }else{
  	                                holder.imgIcon.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
  	                            }
  	                        	break;
	                        
  	                    case TYPE_SEPARATOR:
  	                        if(pType == 0) holder.lblMenuName.setText(getActivity().getResources().getString(R.string.Title_holderOtherBaby));
                            else holder.lblMenuName.setText(getActivity().getResources().getString(R.string.Title_holderMyBaby));
	                        break;
  	                }
  	            }catch(Exception ex){
  	                ex.printStackTrace();
  	                // Replacing the row with an empty View keeps the list drawable after bad data,
  	                // at the cost of a blank row.
  	                rowView = new View(context);
  	            }
  	            return rowView;
  	        }

  		  		
  		/**
  		 * Header rows are disabled, so they neither highlight nor deliver clicks. Item rows use
  		 * BaseAdapter's default, which reports enabled.
  		 */
  		@Override
  		public boolean isEnabled(int position)
  		{
  			boolean enableState = false;
  			int rowType = getItemViewType(position);

  			switch( rowType )
  			{
  			case TYPE_ITEM:
  				try
  				{
  					enableState = super.isEnabled( position );
  				}
  				catch( Exception e )
  				{
  					enableState = super.isEnabled( position );
  				}
  				break;

  			case TYPE_SEPARATOR:
  				enableState = false;
  				break;
  			}

  			return enableState;
  		}

  		/**
  		 * Only enabled item rows get here. The row's BBID is passed to BabyProfileMainActivity,
  		 * started through the fragment. A missing BBID is logged and nothing opens.
  		 */
  		@Override
  		public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id )
  		{
  			try {
  				JSONObject node = (JSONObject) getItem(position);
  				Intent newIntent = new Intent(context, BabyProfileMainActivity.class);
  				newIntent.putExtra("BBID",node.getString("BBID"));
  				startActivity(newIntent);
  			}catch (Exception ex){
  				ex.printStackTrace();
  			}
  		}

  		/**
  		 * Caches the row's views in its tag so recycled rows skip findViewById.
  		 */
  		class ViewHolder {
  	        public TextView lblMenuName;
  	        public SimpleDraweeView imgIcon;
  	    }
	  }
		   

/**
 * Shows a progress indicator, builds a device summary and posts the feedback. Each path through
 * the handlers hides the progress again, and a success shows an error alert or a sent toast
 * depending on the server's result string.
 */
private void submitFeedback(String pTypeID,String pDesc){
    Progress_Show(getResources().getString(R.string.Update));
      String pBrand = Build.BRAND;
      String pModel = Build.MODEL;
      String pDevice = Build.DEVICE;
      String pVersion = Build.VERSION.RELEASE;
      String pSDK = String.valueOf(Build.VERSION.SDK_INT);
      String pProduct  = Build.PRODUCT;
      String SoftwareVersion = "";
      try {
            // Version text is versionName followed by versionCode in brackets. For example, name
            // 1.2 and code 34 give 1.2(34). If the package lookup fails, it stays empty.
            SoftwareVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName + "(" +mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode + ")";
    } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
    }
    // Comma-separated key:value pairs. For example:
    // pBrand:X,pModel:Y,pDevice:Z,pVersion:8.0,pSDK:26,pProduct:P,SoftwareVersion:1.2(34).
    String pDeviceInfo = "pBrand:" + pBrand + ",pModel:" + pModel+",pDevice:"+pDevice+",pVersion:"+pVersion  +",pSDK:" + pSDK+",pProduct:"+pProduct+",SoftwareVersion:"+SoftwareVersion;
    APICaller.App_SuggestReport_Add2(pTypeID, pDesc, pDeviceInfo, getActivity().getApplicationContext(), new AsyncHttpResponseHandler() {
              public void onFailure(Throwable arg0,String msg) {
                    Progress_Hide();
                    Log.d("alert", "no internet 03");
              }

              public void onSuccess(String response) {
                    try {
                    	Progress_Hide();
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        // An empty response array hides the progress and shows nothing else.
                        if (json_Response.length() > 0) {
                        	JSONObject resultObj  = json_Response.getJSONObject(0);
                            String result = resultObj.getString("result");
                            // APICaller decides whether the result string is an error. If it is,
                            // trimError strips it down to the message shown to the user.
                            if (APICaller.resultIsError(result)) {
                            	String err = APICaller.trimError(result);
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                            } else {
                            	Toast.makeText(getActivity(), getResources().getString(R.string.toast_Sent),Toast.LENGTH_SHORT).show();
                            }
                       }
                    } catch (Exception e) {
                    	e.printStackTrace();
                          Progress_Hide();
                        Log.d("alert", "no internet 04");
                    }
              }

        });
  }

private void askRelationship() {
    try {
        SessionCenter.getLanguageCode(getActivity());
     } catch (Exception ex) {
            ex.printStackTrace();
        Log.d("alert", "no internet 01");
        }
}

protected void loadQRData(String pQRString, String pRoleID){
    Progress_Show(getActivity().getResources().getString(R.string.Loading_Wait));

    String memID =SessionCenter.getMemID(getActivity());

    String latitude = "" + GPSCenter.getLatitude(getActivity());
    String longitude = "" + GPSCenter.getLongitude(getActivity());

    String networkStatus = SessionCenter.getPublicIP(getActivity());
    String appkey = SessionCenter.getAppKey(getActivity());
    String macAddress = SessionCenter.getMAC(getActivity());
    String langCode = SessionCenter.getLanguageCode(getActivity());

}

private void openGallery(){
    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    photoPickerIntent.setType("image/*");
    startActivityForResult(photoPickerIntent, GALLERY_SELECT);}

private void askCode(){
	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	alert.setTitle(getResources().getString(R.string.AlertDialog_Title_EnterCode));
	alert.setMessage(getResources().getString(R.string.AlertDialog_Enter_BabyCode));

	final EditText input = new EditText(getActivity());
	alert.setView(input);
	alert.setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String value = input.getText().toString();
			askRelationship();
			dialog.dismiss();
		}
	});

	alert.setNegativeButton(getActivity().getResources().getString(R.string.Btn_CANCEL), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
		}
	});

	alert.show();
}

private void reportDialog(final int type){
    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    if(type == 0) alert.setTitle(getActivity().getResources().getString(R.string.Text_Suggestion));
    else alert.setTitle(getActivity().getResources().getString(R.string.Text_ReportBugs));
    alert.setMessage("  ");
    EditText input;

    input = new EditText(getActivity());

    final EditText epinput = input;
    alert.setView(epinput);
    alert.setPositiveButton(getActivity().getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
                String value = epinput.getText().toString();
                if(type == 0){
                }
              dialog.dismiss();
          }
    });

    alert.setNegativeButton(getActivity().getResources().getString(R.string.Btn_CANCEL), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
          }
    });

    alert.show();
}

    public boolean isDrawerOpen()
    {
        // False until setUp has supplied the DrawerLayout, so callers may use it before setup.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Must be called by the host after this fragment's view is in the activity, because fragmentId
     * is looked up through the activity. This call sets the DrawerLayout and toggle that
     * isDrawerOpen, selectItem, onConfigurationChanged and onOptionsItemSelected rely on.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, int gravity)
    {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
 
        mGravity = gravity;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, gravity);
        

        // Uses the framework action bar, so the host's theme must provide one; getActionBar
        // returns null otherwise and the next line would throw.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        

        
        // The toggle ties the action bar home button to the drawer. It shows the given drawer icon
        // and uses the two strings as accessibility descriptions for the open and closed states.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment has been detached, when getActivity
                // would be null.
                if (!isAdded()) {
                    return;
                }

                getActivity().invalidateOptionsMenu();
                // Because guideSwipeRight is created in onCreateView whenever this field was null,
                // the dialog exists here. Writing the row and reading it back makes later closes
                // skip this block.
                if(firstSwipeRight == null)
                {
                    db.updateGenSetings(General.DBGenTblFirstTimeSwipeRight, "1", "");
                    firstSwipeRight = db.getSingleGenSettings(General.DBGenTblFirstTimeSwipeRight);
                    guideSwipeRight.show();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The baby list is fetched again on every drawer open, not only when the refresh
                // flag is set.
                LoadBabyList();
                // The first open is saved to SessionCenter, so setUp stops opening the drawer
                // automatically on later launches.
                if (!mUserLearnedDrawer)
                {
                    mUserLearnedDrawer = true;
                    SessionCenter.setOpenMenu(getActivity().getApplicationContext(), mUserLearnedDrawer);
                }

                
                // Rebuilding the options menu lets onCreateOptionsMenu swap in the global menu now
                // that the drawer is open.
                getActivity().invalidateOptionsMenu();
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer)
        {
            // While the user has not yet opened the drawer, it is opened once here to introduce
            // it.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        
        // The toggle is registered as the drawer listener, so its open and close overrides above
        // receive the drawer events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public void selectItem(int position)
    {
    	// Zero and negative positions leave the selection untouched, but still close the drawer
    	// and reach the callback. For example, selectItem(0) closes the drawer and passes 0 to the
    	// host.
    	if(position > 0)
    	{
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null)
        {
            mDrawerListView.setItemChecked(position, true);
        }
    	}
        if (mDrawerLayout != null)
        {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null)
        {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }
    /**
     * Only marks the row as checked; unlike selectItem it neither closes the drawer nor calls the
     * host.
     */
    public void setItemSelected(int position)
    {
        if (mDrawerListView != null)
        {
            mDrawerListView.setItemChecked(position, true);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Kept for dialogs and permission checks that need a Context outside the view callbacks.
        mContext = activity;

        try
        {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        }
        catch (ClassCastException e)
        {
            // Fails fast when the host activity does not implement the callback interface, so
            // selectItem can call it without checking its type.
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so that a selectItem after detaching does not call back into the old activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle refresh its indicator after a configuration change. mDrawerToggle must
        // already be set by setUp.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Only while the drawer is open: the global menu and app title replace the current
        // screen's action bar, and the user header is refreshed.
        if (mDrawerLayout != null && isDrawerOpen())
        {
            inflater.inflate(R.menu.global, menu);

            showGlobalContextActionBar();
            loadUser();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle consumes home-button taps to open or close the drawer; other items go to the
        // default handling.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the action bar to show the global app 'context', rather than just what's in the current screen.
     */
    private void showGlobalContextActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    private ActionBar getActionBar()
    {
        // The framework ActionBar of the host activity, as opposed to any support-library bar.
        return getActivity().getActionBar();
    }
 	/**
	 * Show alert
	 * 
	 * @param title
	 *            , message
	 * 
	 */
	@Override
	protected void showAlert(String title, String msg) {
		// Every error in this fragment is shown through CustomAlert with the current activity as
		// context.
		CustomAlert cdd = new CustomAlert(getActivity(), title, msg);
		cdd.show();
	}

private void ShowGuideMemoryLane()
{
	// Builds the two-page swipe guide but does not show it; onDrawerClosed shows it on the first
	// close. Page guide1 starts visible, the next label switches to guide2, and lbltxt4 closes the
	// dialog.
	guideSwipeRight  = new Dialog(getActivity());
	 // requesting to turn the title OFF
	guideSwipeRight.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 // setting the content view for the popup
	guideSwipeRight.setContentView(R.layout.guide_memorylane_addmemory);
	Window window1 = guideSwipeRight.getWindow();
	// Full-screen, with no dimming and a transparent background, so the guide is drawn over the
	// visible screen instead of in a dialog box.
	window1.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	window1.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	window1.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	guide1 = (LinearLayout) guideSwipeRight.findViewById(R.id.guide1);
	guide1.setVisibility(View.VISIBLE);
	guide2 = (RelativeLayout) guideSwipeRight.findViewById(R.id.guide2);
	
	TextView lblNxt2 = (TextView) guideSwipeRight.findViewById(R.id.lblNxt2);
	
	TextView lbltxt4 = (TextView) guideSwipeRight.findViewById(R.id.lbltxt4);

	lblNxt2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			guide2.setVisibility(View.VISIBLE);
		    guide1.setVisibility(View.GONE);
		    
			
		}
	});
     
	lbltxt4.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			guideSwipeRight.dismiss();
		}
	});
	
}

private void ShowGuideAddBaby()
{
	// Unlike the swipe guide, this one is shown at once. showGuideAddBaby stays true while it is
	// open, which lets the list loader defer the first-baby guide until it closes.
	guideAddBaby  = new Dialog(getActivity());
	 // requesting to turn the title OFF
	guideAddBaby.requestWindowFeature(Window.FEATURE_NO_TITLE);
	showGuideAddBaby = true;
	 // setting the content view for the popup
	guideAddBaby.setContentView(R.layout.guide_sidemenu_registration);
	Window window = guideAddBaby.getWindow();
	window.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	TextView lbltxt4 = (TextView) guideAddBaby.findViewById(R.id.lbltxt4);
    lbltxt4.setOnClickListener(new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Closing clears the open flag and then shows the first-baby guide if the list loader
			// deferred it while this guide was up.
			guideAddBaby.dismiss();
			showGuideAddBaby = false;
			if (showGuideFirstBaby){
				ShowGuideFirstBaby();
			}
		}
	});

	guideAddBaby.show();
    
}
private void ShowGuideFirstBaby()
{
	// A local final dialog, because only its own close button needs to reach it and no other code
	// shows or closes it later.
	final Dialog guideFirstBaby;
	guideFirstBaby  = new Dialog(getActivity());
	 // requesting to turn the title OFF
	guideFirstBaby.requestWindowFeature(Window.FEATURE_NO_TITLE);
	 // setting the content view for the popup
	guideFirstBaby.setContentView(R.layout.guide_sidemenu_account_created);
	Window window = guideFirstBaby.getWindow();
	window.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	TextView lbltxt4 = (TextView) guideFirstBaby.findViewById(R.id.lbltxt4);
    lbltxt4.setOnClickListener(new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			guideFirstBaby.dismiss();
			
		}
	});
    
	guideFirstBaby.show();
    
}

	private void setFBLiked(Context context){
		File dir = context.getFilesDir();
		File file = new File(dir, "FBLike");
		file.delete();
		try
		{
			OutputStreamWriter outputStreamWriter =
					new OutputStreamWriter(context.openFileOutput("FBLike", Context.MODE_PRIVATE));

			outputStreamWriter.write("liked");
			outputStreamWriter.close();

		}catch (IOException e) {

		}
	}
	private String readFBLiked(Context context){

		String ret = "";

		try
		{
			InputStream inputStream = context.openFileInput("FBLike");

			if (inputStream != null)
			{
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {

		} catch (IOException e) {

		}

		return ret;
	}

	/**
	 * Runs two chained requests. The first stores the server's game switch in gameEnabled, which
	 * the profile click reads. If the game is on, or the member ID matches a fixed value, the tag
	 * is shown and a second request loads the current level logo; otherwise the tag is hidden.
	 * Failures on either request are ignored and the tag keeps its current visibility.
	 */
	private void loadGameTagInfo(){
		try
		{
			// The application context is captured before the asynchronous call, so the member ID
			// check in the response does not need the activity.
			final Context context = getActivity().getApplicationContext();
			//check if game enabled currently
			APICaller.App_Game_Enabled(getActivity().getBaseContext(), new AsyncHttpResponseHandler() {
				public void onFailure(Throwable arg0, String arg1) {
				}

				public void onSuccess(String response) {
					try {
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						if (json_Response.length() > 0) {

							JSONObject dataNode = json_Response.getJSONObject(0);
							gameEnabled = dataNode.getString("result");

							if(gameEnabled.equals("1") || SessionCenter.getMemID(context).equals("23125"))
							{
								imgGameTag.setVisibility(View.VISIBLE);

								try
								{

									// getActivity is read again when the first response arrives.
									// If the fragment has detached by then it is null, and the
									// exception is caught and logged below.
									APICaller.App_Game_InfoGet_ByMemID(getActivity().getBaseContext(), new AsyncHttpResponseHandler() {
										public void onFailure(Throwable arg0, String arg1) {
										}

										public void onSuccess(String response) {
											try {
												JSONArray json_Response = APICaller.XMLtoJsonArray(response);
												if (json_Response.length() > 0) {

													imgGameTag.setVisibility(View.VISIBLE);
													JSONObject dataNode = json_Response.getJSONObject(0);
													// The logo URI comes from the CurLvlLogoPath field
													// of the first row and is loaded into the Fresco
													// view.
													imgGameTag.setImageURI(Uri.parse(dataNode.getString("CurLvlLogoPath")));

												}
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									});

								}
								catch (Exception e)
								{
									e.printStackTrace();
								}

							}
							else
							{

								imgGameTag.setVisibility(View.GONE);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
