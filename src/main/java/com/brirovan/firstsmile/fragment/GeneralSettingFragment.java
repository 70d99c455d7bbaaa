/*
 * Builds and runs the app's "More" settings screen: a list whose header shows the signed-in
 * member's name, photo and game tag, followed by section titles and tappable rows that
 * onViewCreated builds as JSON objects. The inner adapter both draws those rows and dispatches
 * their clicks on each row's "id" string, opening other screens, starting the feedback, language,
 * rating and recommend flows, or logging out. A row whose "guide" is "1" shows a red dot; the
 * flags come from stored general settings, and after each change ShowRedDot pushes the combined
 * state to the main fragment's tab indicator. The language list, feedback, profile update and game
 * info all go through asynchronous APICaller requests whose callbacks update dialogs and views.
 */
package com.brirovan.firstsmile.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.AboutActivity;
import com.brirovan.firstsmile.BabyListActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.FollowerList;
import com.brirovan.firstsmile.InviteRelationshipActivity;
import com.brirovan.firstsmile.NotificationSettingActivity;
import com.brirovan.firstsmile.PhotoEditorGalleryActivity;
import com.brirovan.firstsmile.PrivacyPolicy;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.TermOfCondtions;
import com.brirovan.firstsmile.TransparentExitActivity;
import com.brirovan.firstsmile.TutorialScreenActivity;
import com.brirovan.firstsmile.UploadQueueActivity;
import com.brirovan.firstsmile.UserProfileActivity;
import com.brirovan.firstsmile.WhatsNew;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.CustomSelectionList;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.widget.GamificationTagView;

import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the settings list. onViewCreated must run before any click, because the adapter,
 * db, tracker and logger that the click handlers use are all assigned there.
 */
public class GeneralSettingFragment extends BaseFragment {
    Dialog dialogSelection;
    private TextView lblProfileName;
    private SimpleDraweeView imgProfile;
    /**
     * Data index of the recommend-friends row, written by onItemClick before
     * requestPermissionContacts runs. Being static, it survives the permission round trip and is
     * shared by every instance of this fragment.
     */
    public static int position;
    private JSONObject followedNode;
    /**
     * Selectable languages from the server; null until the request started at the end of
     * onViewCreated succeeds.
     */
    private JSONArray jsonLanguage;
    private GamificationTagView gt;
    private String countryId = "-1";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to pick
     * out the contacts request.
     */
    private static final int REQUEST_CONTACTS = 1001;
    private FileHandler fileHandler;
    CallbackManager callbackManager;
    LikeView likeView;
    boolean loading = true;
    /**
     * Member info captured once at the end of onViewCreated. The language flow reads country,
     * gender, birth date and full name from it, so it holds whatever was stored when the view was
     * created.
     */
    JSONObject jUserProfile;
    int previousTotal = 0;
    boolean firstload = true;
    private TextView lblEditProfile;
    private int pages = 1;
    int mLastFirstVisibleItem;
    private boolean loadmore = true;
    DatabaseHandler db;
    private ListView listSettings;
    /**
     * Created once the rows exist; it also serves as the list's click listener.
     */
    private SettingListAdapter mAdapter;
    /**
     * Context set by newInstance or, failing that, the hosting activity.
     */
    private Context c;
    TextView txtSearch;
    private MenuItem menuItem;
    private ActionBar ab;
    private Tracker tracker;
    private static boolean searchFlag;
    TextView lbltxt1;
    TextView lbltxt2;
    int mLastVisibleItemCount;
    AppEventsLogger logger;
    private String bbName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_general_settings, container, false);
        Log.d("version_checking","GeneralSetting start up");
        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getSupportFragmentManager().beginTransaction().
                add(this, "general_setting_fragment_tag");
        try {
            // Without this, onCreateOptionsMenu is never called, and neither are the title setup
            // and profile refresh it performs.
            setHasOptionsMenu(true);
            ab = getActivity().getActionBar();
            tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);
            logger = AppEventsLogger.newLogger(getActivity());
            // c comes from newInstance; a fragment recreated by the system falls back to its activity.
            if (c == null) c = getActivity();
            // The handler holds the red-dot flags read below and rewritten when rows are clicked.
            db = new DatabaseHandler(c);
            listSettings = (ListView) view.findViewById(R.id.listsetting);
            listSettings.setAdapter(mAdapter);

            try {
                JSONObject u = new JSONObject();
                u = null;
                JSONObject newItem;
                JSONArray settings = new JSONArray();
                newItem = new JSONObject();
                // A section title gets id "0" and an empty icon; getView reads only its name, and
                // isEnabled keeps it from taking clicks.
                newItem.put("type", "0");
                newItem.put("id", "0");
                newItem.put("name", getResources().getString(R.string.fav_cap));
                newItem.put("icon", "");
                newItem.put("guide", "0");
                settings.put(newItem);


                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "0.1");
                newItem.put("name", getResources().getString(R.string.photo_editor));
                // Splits members by ID parity. For member ID "37", 37 % 2 is 1, so the row gets
                // source "1" and the turquoise icon; "38" gives source "2" and the filter icon. A
                // non-numeric ID makes parseInt throw, which skips the rest of this block and
                // leaves the list with no rows.
                if(Integer.parseInt(SessionCenter.getMemID(c)) % 2 == 1){
                        newItem.put("source", "1");
                        // The icon is stored as an int resource ID; getView reads it back through
                        // getString and parseInt.
                        newItem.put("icon",R.drawable.photoeffect_torquiose_icon);
                }else{
                    newItem.put("source", "2");
                    newItem.put("icon",R.drawable.filter);
                }
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "0");
                newItem.put("id", "0");
                newItem.put("name", getResources().getString(R.string.babies_cap));
                newItem.put("icon", "");
                newItem.put("guide", "0");
                settings.put(newItem);






                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "1.1");
                newItem.put("name", getResources().getString(R.string.ActionBarTitle_MyBaby));
                newItem.put("icon", R.drawable.baby);
                newItem.put("guide", "0");
                settings.put(newItem);


                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "1.2");
                newItem.put("name", getResources().getString(R.string.Follow_babies));
                newItem.put("icon", R.drawable.followed_babies);
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "0");
                newItem.put("id", "0");
                newItem.put("name", getResources().getString(R.string.Help));
                newItem.put("icon","");
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "3.0");
                newItem.put("name", getResources().getString(R.string.Text_lblLanguage));
                newItem.put("icon", R.drawable.language_setting);
                newItem.put("guide", "0");
                settings.put(newItem);



                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "3.1");
                newItem.put("name", getResources().getString(R.string.Notification));
                newItem.put("icon", R.drawable.setting_notification);
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "4.2");
                newItem.put("name", getResources().getString(R.string.Upload_history));
                newItem.put("icon", R.drawable.upload_history);
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "3.3");
                newItem.put("name", getResources().getString(R.string.RcmFriends));
                newItem.put("icon", R.drawable.share);
                newItem.put("guide", "0");
                // The dot is turned on only when the stored value is exactly "1"; a missing record
                // or any other value keeps guide at "0".
                General_Settings recmdFren = db.getSingleGenSettings(General.DBGenTblRecommendFriendsRedDot);
                if(recmdFren!=null) {
                    if (recmdFren.getGenValue().equals("1")) {
                        newItem.put("guide", "1");
                    }
                }
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "3.4");
                newItem.put("name", getResources().getString(R.string.RateUs));
                newItem.put("icon", R.drawable.rate_us);
                newItem.put("guide", "0");
                // Same rule for the rating flag. Clicking the row stores "2", so the dot stays off
                // on later builds.
                General_Settings ratingRedDot= db.getSingleGenSettings(General.DBGenTblRatingRedDot);
                if (ratingRedDot.getGenValue().equals("1")) {
                    newItem.put("guide", "1");
                }
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "3.5");
                newItem.put("name", getResources().getString(R.string.Feedback));
                newItem.put("icon", R.drawable.help_feedback);
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "3.6");
                newItem.put("name", getResources().getString(R.string.Title_ToS));
                newItem.put("icon", R.drawable.setting_terms);
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "3.7");
                newItem.put("name", getResources().getString(R.string.Title_PrivacyPolicy));
                newItem.put("icon", R.drawable.setting_privacy);
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "3.8");
                newItem.put("name", getResources().getString(R.string.ChkUpdates));
                newItem.put("icon", R.drawable.check_updates);
                newItem.put("guide", "0");
                // Same rule for the check-for-updates flag. Clicking the row stores "0".
                General_Settings versionUpdateRedDot= db.getSingleGenSettings(General.DBGenTblCheckForUpdatesRedDot);
                if (versionUpdateRedDot.getGenValue().equals("1")) {
                    newItem.put("guide", "1");
                }
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "4.0");
                newItem.put("name", getResources().getString(R.string.Intro));
                newItem.put("icon", R.drawable.introduction);
                newItem.put("guide", "0");
                settings.put(newItem);

                newItem = new JSONObject();
                newItem.put("type", "1");
                newItem.put("id", "4.1");
                newItem.put("name", getResources().getString(R.string.SignOut));
                newItem.put("icon", R.drawable.logout);
                newItem.put("guide", "0");
                settings.put(newItem);
                // Runs once every row exists, so the tab indicator reflects all flags together.
                // With at least one guide of "1", the main fragment receives true for indicator 3.
                ShowRedDot(settings);


                // The header block holds the profile name, photo and game tag filled by loadUser
                // and loadGameTagInfo.
                View hv = LayoutInflater.from(c).inflate(R.layout.block_profile1, null);
                lblProfileName = (TextView) hv.findViewById(R.id.lblProfileName);
                imgProfile = (SimpleDraweeView) hv.findViewById(R.id.imgProfile);
                gt = (GamificationTagView) hv.findViewById(R.id.gamificationTag);
                // Header taps are handled by this listener, not by the adapter's onItemClick.
                hv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent newIntent = new Intent(getActivity(), UserProfileActivity.class);
                        startActivity(newIntent);
                    }
                });
                // The header takes list position 0, so every adapter row arrives one position
                // higher in the click callback; onItemClick subtracts one to get the data index.
                listSettings.addHeaderView(hv);
                // Needs gt, which is found in the header just above.
                loadGameTagInfo();





                // The adapter keeps this same array as its data; the click handlers later edit
                // guide flags in place in it.
                mAdapter = new GeneralSettingFragment.SettingListAdapter(getActivity(), settings);
                listSettings.setAdapter(mAdapter);
                listSettings.setOnItemClickListener(mAdapter);
                // Fills the header now that its views exist.
                loadUser();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
        }
        // This snapshot is the jUserProfile that the language flow reads later.
        jUserProfile= SessionCenter.getUserInfo(getContext());
        // Fetches the selectable languages in the background. On success the parsed array replaces
        // jsonLanguage; until then jsonLanguage is null, and that null is what
        // showLanguageSelection hands to the selection dialog.
        APICaller.Member_LanguageListGet(getContext(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg, String msg) {
                // Callbacks can arrive after the fragment is detached or its activity is
                // finishing; the check keeps them from reaching resources or dialogs then.
                if (!GeneralSettingFragment.this.isAdded() || getActivity().isFinishing()) {

                }else {
                    // Show error message
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }
            }
            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    jsonLanguage=json_Response;
                } catch (Exception ex) {
                    try {
                        Log.d("Test", ex.toString());
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        });
}
@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setTitle(getResources().getString(R.string.ActionBarTitle_More));
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        loadUser();
    }

    /**
     * Writes the stored member name, rendered from HTML, and the transformed photo path into the
     * header. An empty transformed path leaves the current image in place. A missing key or an
     * unset view is caught and only printed, so the header may stay blank.
     */
    protected void loadUser() {
        try {

            JSONObject jsonObj = SessionCenter.getUserInfo(getActivity().getApplicationContext());

            // Set user name and image
            lblProfileName.setText(Html.fromHtml(jsonObj.getString("mem_Name")));
            String profilePic = General.imageProfileTransformation(jsonObj.getString("mem_PhotoPath").toString());
            if(profilePic.length()>0) {
                imgProfile.setImageURI(Uri.parse(profilePic));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scans every row for guide "1" and hands the combined flag to the fragment found under
     * R.id.mainact as indicator 3. For example, after the rating dot is cleared while the updates
     * row still has guide "1", true is still sent; clearing the last flagged row sends false. Only
     * JSONException is caught here.
     */
    private void ShowRedDot(JSONArray data) {
        boolean showRedDot = false;
        try {
            for (int i = 0; i < data.length(); i++) {
                if (data.getJSONObject(i).getString("guide").equals("1"))
                    showRedDot = true;
            }
            StoryzLineFragment sf;


            sf = (StoryzLineFragment) this.getFragmentManager().findFragmentById(R.id.mainact);
            sf.ShowRedDotIndicator(3, showRedDot);
        } catch (JSONException e) {

            e.printStackTrace();
        }


    }
    /**
     * Opens the feedback dialog, naming the member's stored email in the note under the text box.
     * Without a network connection only an error alert appears. An empty submission shows a
     * fill-in error; any other text goes to submitFeedback with the type "feedback". A missing
     * mem_Email key throws JSONException, and no dialog is shown.
     */
    protected void showConfirm() {


        try {
            String Email = SessionCenter.getUserInfo(getActivity().getApplicationContext()).getString("mem_Email").toString();
            String hintBelowText = getResources().getString(R.string.CustomDialog_NoteReply) + " " + Email + " " + getResources().getString(R.string.CustomDialog_ReplyDiffEmail_Msg);
            String editTextHint = getResources().getString(R.string.CustomDialog_WriteFeedBack);
            String dialogTitle = getResources().getString(R.string.Text_YourFeedBack);
            String btnCancelText = getResources().getString(R.string.Btn_CANCEL);
            String btnSaveText = getResources().getString(R.string.Btn_SUBMIT);
            Drawable dialogIcon1 = getResources().getDrawable(R.drawable.help_feedback);
            String texting = null;
            final CustomEditDialog conf = new CustomEditDialog(getActivity(), hintBelowText, texting, editTextHint, dialogTitle, btnCancelText, btnSaveText, dialogIcon1);
            if (General.isNetworkStatusAvailable(getActivity().getApplicationContext())) {


                conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
                    @Override
                    public void onDialogConfirmClick(String resultTxt) {
                        if (resultTxt.equals("")) {
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Fill));

                        } else {
                            submitFeedback("feedback", resultTxt);
                        }


                    }
                });
                conf.show();
            } else {
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * This sets c; onViewCreated falls back to the activity when it is null. The database handler,
     * the header inflation, the feedback and the permission dialogs all read c.
     */
    public static Fragment newInstance(Context parent_context) {
        GeneralSettingFragment myFragment = new GeneralSettingFragment();
        myFragment.c = parent_context;
        return myFragment;
    }
    /**
     * Sends the feedback text together with a comma-separated device summary, for example
     * "pBrand:X,pModel:Y,...,SoftwareVersion:2.3(41)". The version part is versionName followed by
     * versionCode in parentheses, and stays empty if the package lookup fails.
     */
    private void submitFeedback(String pTypeID, String pDesc) {
        Progress_Show(getResources().getString(R.string.Update));
        String pBrand = android.os.Build.BRAND;
        String pModel = android.os.Build.MODEL;
        String pDevice = android.os.Build.DEVICE;
        String pVersion = android.os.Build.VERSION.RELEASE ;
        String pSDK = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String pProduct = Build.PRODUCT;
        String SoftwareVersion = "";
        try {

            SoftwareVersion= c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName +"("+c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode+")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String pDeviceInfo = "pBrand:"+pBrand+","+"pModel:"+pModel+","+"pDevice:"+pDevice+","+"pVersion:"+pVersion+","+"pSDK:"+pSDK
                +","+"pProduct:"+pProduct+","+"SoftwareVersion:"+SoftwareVersion;

        // onSuccess hides the progress on every path; onFailure hides it only while the fragment
        // is still attached.
        APICaller.App_SuggestReport_Add2(pTypeID, pDesc , pDeviceInfo, getActivity().getApplicationContext() , new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable arg, String msg) {
                if(!GeneralSettingFragment.this.isAdded() || getActivity().isFinishing()){

                }else {
                    // Show error message
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }
            }
            @Override
            public void onSuccess(String response) {
                try {
                    Progress_Hide();
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    // An empty response array shows nothing more. Otherwise the first element's
                    // result chooses between the trimmed server error and a success toast.
                    if (json_Response.length() > 0) {
                        String result = json_Response.getJSONObject(0).getString("result");
                        if (APICaller.resultIsError(result)) {
                            String err = APICaller.trimError(result);
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                        } else {
                            // Successful updates
                            Toast.makeText(getActivity(), getResources().getString(R.string.toast_strSuccessUpdate), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }
            }
        });
    }
    /**
     * Handles only REQUEST_CONTACTS. A grant calls requestPermissionContacts again, which now
     * passes its check and opens the invite screen. A denial on Android 6.0 or later shows one of
     * two non-cancelable alerts: while the system still allows an explanation, OK asks again;
     * otherwise OK opens this app's system settings page, where the permission can be granted by
     * hand. Below 6.0, or with an empty permissions array, a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CONTACTS) {
            // Received permission result for contacts permission.

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Contacts permission has been granted, continue with the recommendation

                try {
                    requestPermissionContacts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && permissions.length > 0) {
                    boolean showRationale = shouldShowRequestPermissionRationale( permissions[0] );
                    if (showRationale) {
                        CustomAlert ca = new CustomAlert(c, c.getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle), c.getResources().getString(R.string.CustomDialog_requestContactsPermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                try {
                                    requestPermissionContacts();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        ca.show();

                    } else {
                        CustomAlert ca = new CustomAlert(c, c.getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle), c.getResources().getString(R.string.CustomDialog_navigatePermissionSetting), c.getResources().getString(R.string.CustomDialog_goToSettingNow), c.getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // The package URI points the details screen at this app. The flags
                                // open it in its own task and keep it out of the back history and
                                // the recents list.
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
     * Asks for READ_CONTACTS through the fragment when it is missing, so the answer returns to
     * this fragment's onRequestPermissionsResult. With the permission and a network connection, it
     * clears the recommend dot if that flag was "1", opens the invite screen with the
     * recommendation text, and logs the event to both analytics services. Without a network only
     * an error alert appears.
     */
    private void requestPermissionContacts() throws JSONException {
        int permissionCheck = ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CONTACTS);
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {
            // Request permission to read the contacts.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    REQUEST_CONTACTS);

        } else {
            if (General.isNetworkStatusAvailable(getActivity().getApplicationContext())) {
                General_Settings recmdFren = db.getSingleGenSettings(General.DBGenTblRecommendFriendsRedDot);
                if (recmdFren.getGenValue().equals("1")) {
                    // Stored as "2", so the dot stays off when the rows are next built; only "1"
                    // turns it on.
                    db.updateGenSetings(General.DBGenTblRecommendFriendsRedDot, "2", "0");

                    // position is the data index stored by onItemClick, which is 9 for the
                    // recommend row. The dot is cleared on that row in the live array, then the
                    // list redraws and the tab indicator is recomputed.
                    mAdapter.data.getJSONObject(position).put("guide", "0");
                    mAdapter.notifyDataSetChanged();
                    ShowRedDot(mAdapter.data);
                }
                String share = c.getResources().getString(R.string.recommend_to_fren);
                Intent newIntent = new Intent(c, InviteRelationshipActivity.class);
                newIntent.putExtra("inviteMessage", share);




                startActivity(newIntent);

                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Virality")
                        .setAction("Recommend to Friends")
                        .setLabel("Recommendation")
                        .build());
                logger.logEvent("Recommend to Friends");
            } else {
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
            }
        }
    }
    /**
     * Makes two chained requests. The first asks whether the game is enabled: a result of "1"
     * shows the header tag and then fetches the member's points, level title and level logo into
     * it, while any other result hides the tag. Failures and empty responses are ignored, so the
     * tag keeps whatever visibility it already had.
     */
    private void loadGameTagInfo() {
        try {

            getActivity().getApplicationContext();


            APICaller.App_Game_Enabled(getActivity().getBaseContext(), new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable arg, String msg) {
                }

                @Override
                public void onSuccess(String response) {
                    try {

                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        if (json_Response.length() > 0) {
                            if (json_Response.getJSONObject(0).getString("result").equals("1")) {
                                gt.setVisibility(View.VISIBLE);
                                try {

                                    APICaller.App_Game_InfoGet_ByMemID(getActivity().getBaseContext(), new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onFailure(Throwable arg, String msg) {
                                        }

                                        @Override
                                        public void onSuccess(String response) {
                                            try {
                                                JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                                                if (json_Response.length() > 0) {
                                                    JSONObject dataNode = json_Response.getJSONObject(0);
                                                    // The points and level title become the tag text in
                                                    // the medium green color; the logo path is loaded as
                                                    // its icon.
                                                    gt.setGameTag(dataNode.getString("GamePoint"), dataNode.getString("CurLvlTitle"), true, R.color.GreenMedium);
                                                    gt.setIconDrawable(dataNode.getString("CurLvlLogoPath"));

                                                }

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                gt.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Invalidating the menu makes onCreateOptionsMenu run again, which resets the title and
     * reloads the header. The screen view is then reported as "More" through the tracker set in
     * onViewCreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().invalidateOptionsMenu();
        tracker.setScreenName("More");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Serves the rows built in onViewCreated and handles their clicks. data is that same
     * JSONArray, changed in place when a red dot is cleared and followed each time by
     * notifyDataSetChanged.
     */
    private final class SettingListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        private final Context context;
        public JSONArray data;
        private static final int TYPE_1 = 0;
        private static final int TYPE_2 = 1;
        View viewNormal;
        View viewRowLine;

        public SettingListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }

        @Override
        public int getCount() {

            return data.length();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            // Type "0" maps to TYPE_1, the title layout, and "1" maps to TYPE_2, the settings row.
            // Any other value, or a row that can't be read, falls back to TYPE_1.
            int Type = TYPE_1;
            try {
                String layout = ((JSONObject) getItem(position)).getString("type");
                if (layout.equals("0")) Type = TYPE_1;
                else if (layout.equals("1")) Type = TYPE_2;
            } catch (Exception ex) {
            }

            return Type;
        }

        @Override
        public Object getItem(int position) {
            // getJSONObject throws JSONException when the index holds no object, so an
            // out-of-range position such as -1 yields null.
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are told apart by the "id" field in the row's JSON
            // instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            try {
                JSONObject node = (JSONObject) getItem(position);
                if (node.getString("type").equals("0")) {
                    ViewHolder1 viewHolder1;

                    if (rowView == null || rowView.getTag() == null) {
                        viewHolder1 = new ViewHolder1();
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.row_line_title, parent, false);
                        viewHolder1.txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);

                        rowView.setTag(viewHolder1);
                    }


                    // fill data
                    viewHolder1 = (ViewHolder1) rowView.getTag();
                    viewHolder1.txtTitle.setText(node.getString("name"));

                } else if (node.getString("type").equals("1")) {

                    ViewHolder1 viewHolder;

                    if (rowView == null) {
                        viewHolder = new ViewHolder1();
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.row_settings, parent, false);
                        viewHolder.txtTitle = (TextView) rowView.findViewById(R.id.lblTitle);
                        viewHolder.imgIcon = (SimpleDraweeView) rowView.findViewById(R.id.imgIcon);
                        viewHolder.red_dot = (ImageView) rowView.findViewById(R.id.red_dot);
                        rowView.setTag(viewHolder);
                    }


                    // fill data
                    viewHolder = (ViewHolder1) rowView.getTag();
                    viewHolder.txtTitle.setText(node.getString("name"));
                    // icon holds a drawable resource ID stored as an int;
                    // General.resourceToUriFresco turns it into a URI the drawee view can load.
                    viewHolder.imgIcon.setImageURI(Uri.parse(General.resourceToUriFresco(Integer.parseInt(node.getString("icon")))));
                    // Both branches set visibility, because a recycled row may still show the dot
                    // of the row it displayed last.
                    if (node.getString("guide").equals("1")) {
                        viewHolder.red_dot.setVisibility(View.VISIBLE);
                    }
                    else
                        viewHolder.red_dot.setVisibility(View.GONE);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
                rowView = new View(context);
            }
            return rowView;
        }
        @Override
        public boolean isEnabled(int position) {
            boolean Enabled = false;
            try {

                if (((JSONObject) getItem(position)).getString("type").equals("0")) Enabled = false;
                else  Enabled= super.isEnabled(position);
            } catch (Exception ex) {
                Enabled=super.isEnabled(position);
            }

            return Enabled;
        }

        /**
         * Shown after a language change is saved; confirming calls cleanAllActivity.
         */
        private void showRestartDialog(){
            CustomConfirm conf = new CustomConfirm(getActivity(), getResources().getString(R.string.language_restart_app));

            conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
                @Override
                public void onDialogConfirmClick(String resultTxt) {
                    cleanAllActivity();
                }
            });
            conf.show();
        }

        /**
         * Finishes every activity in this activity's affinity and starts TransparentExitActivity
         * in a fresh task; the clear-task flags leave none of the old stack behind it.
         */
        private void cleanAllActivity(){

            Intent intent = new Intent(getContext(), TransparentExitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            ActivityCompat.finishAffinity(getActivity());
            startActivity(intent);

        }

        /**
         * config.locale is the field used before Android 7.0.
         */
        public Locale getSystemLocaleLegacy(Configuration config){
            return config.locale;
        }

        /**
         * getLocales exists only from API 24, hence the TargetApi mark and the version checks in
         * updateLanguage.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public Locale getSystemLocale(Configuration config){
            return config.getLocales().get(0);
        }

        public void setSystemLocaleLegacy(Configuration config, Locale locale){
            config.locale = locale;
        }

        @TargetApi(Build.VERSION_CODES.N)
        public void setSystemLocale(Configuration config, Locale locale){
            config.setLocale(locale);
        }

        /**
         * Writes a Locale built from the language and country codes into the fragment's resource
         * configuration, using setLocale on Android 7.0 and later and the locale field before
         * that. Below API 17, the application context's resources are updated as well. The final
         * updateConfiguration applies the change with the current display metrics.
         */
        public void updateLanguage(Context context, String languageCode, String countryCode) {
            Locale locale = new Locale(languageCode, countryCode);
            Resources res = getResources();
            Configuration conf = res.getConfiguration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(conf, locale);
            } else {
                setSystemLocaleLegacy(conf, locale);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                context.getApplicationContext().getResources().updateConfiguration(conf, context.getResources().getDisplayMetrics());
            }

            DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(conf, dm);
        }

        /**
         * Posts the member profile with the session's language code, which showLanguageSelection
         * has just changed, plus the location, IP and MAC read from the session and GPS helpers.
         * The empty strings fill positional parameters that this screen leaves blank. A success
         * result opens the restart dialog; an error result shows the trimmed server message.
         */
        private void saveProfile(String name, String bday, String rdGender, String countryID) {

            String pIP = SessionCenter.getPublicIP(getContext());
            String pMac = SessionCenter.getMAC(getContext());
            String pLangCode = SessionCenter.getLanguageCode(getContext());
            String pLat = "" + GPSCenter.getLatitude(getContext());
            String pLong = "" + GPSCenter.getLongitude(getContext());
            String pAppKey = SessionCenter.getAppKey(getContext());
            String pByMemID = SessionCenter.getMemID(getContext());


            Progress_Show(getResources().getString(R.string.Update));
            APICaller.App_Member_InfoUpdate(pMac, pAppKey, pByMemID, pLangCode, name, "", "",
                    bday, rdGender, "", "", "",
                    "", "", countryID, "0", "", pLat, pLong, pIP, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable arg, String msg) {
                            if(!GeneralSettingFragment.this.isAdded() || getActivity().isFinishing()){

                            }else {
                                // Show error message
                                Progress_Hide();
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                            }
                        }
                        @Override
                        public void onSuccess(String response) {
                            try {
                                Progress_Hide();
                                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                                if (json_Response.length() > 0) {
                                    String result = json_Response.getJSONObject(0).getString("result");
                                    if (APICaller.resultIsError(result)) {
                                        String err = APICaller.trimError(result);
                                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
                                    } else {
                                        // Successful updates
                                        showRestartDialog();

                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Progress_Hide();
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                            }
                        }
                    });
        }

        /**
         * Opens a picker over jsonLanguage, passing it the current session language code. On a
         * pick, the new code is stored in the session and marked as manually edited before the
         * profile is saved, so saveProfile sends the new code.
         */
        private void showLanguageSelection() {
            final CustomSelectionList clv = new CustomSelectionList(getActivity(),jsonLanguage, SessionCenter.getLanguageCode(getContext()));

            clv.show();
            clv.setOnDialogSelectListener(new CustomSelectionList.OnDialogSelectListener() {
                @Override
                public void onDialogSelect(String languageID) {


                    try {
                        // These values come from jUserProfile, captured when the view was created.
                        String countryID = jUserProfile.getString("mem_Country").toString();
                        String gender = jUserProfile.getString("mem_Gender").toString();

                        String bday = "";
                        try {
                            // The first 10 characters of mem_DOB are parsed with the database
                            // format and rewritten in the display format. If the value is missing,
                            // shorter than 10 characters or unparsable, bday stays "" and the
                            // profile is still saved.
                            Date b = UserProfileActivity.DATE_FORMAT_FROM_DB.parse(jUserProfile.getString("mem_DOB").substring(0, 10));
                            bday = UserProfileActivity.DATE_FORMAT.format(b);

                        } catch (Exception dex) {
                        }

                        String name = jUserProfile.getString("mem_FullName").toString();

                        SessionCenter.setLanguageCode(context, languageID);
                        SessionCenter.setLanguageEditedManually(context, "1");

                        saveProfile(name, bday, gender, countryID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });


        }



        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // The list header occupies the first row
                position = position - 1;
                JSONObject node = (JSONObject) getItem(position);

                if (position == 0) {
                    Intent newIntent = new Intent(getActivity(), UserProfileActivity.class);
                    startActivity(newIntent);
                } else if (node.getString("id").equals("0.1")) {
                    Intent newIntent = new Intent(getActivity(), PhotoEditorGalleryActivity.class);
                    startActivity(newIntent);
                    // The source picked by member ID parity in onViewCreated chooses the analytics
                    // label, so the two icon variants are counted separately.
                    if(node.getString("source").equals("1")){
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Closed Post")
                                .setAction("Edit Photo")
                                .setLabel("More Page Icon A")
                                .build());
                    }else{
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Closed Post")
                                .setAction("Edit Photo")
                                .setLabel("More Page Icon B")
                                .build());
                    }
                } else if (node.getString("id").equals("1.1")) {
                    Intent newIntent = new Intent(getActivity(), BabyListActivity.class);
                    startActivity(newIntent);
                } else if (node.getString("id").equals("1.2")) {
                    Intent newIntent = new Intent(getActivity(), FollowerList.class);
                    startActivity(newIntent);
                } else if( node.getString("id").equals("2.2")){

                } else if (node.getString("id").equals("3.0")) {
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Closed Post")
                            .setAction("Language Setting")
                            .setLabel("More Page")
                            .build());
                    showLanguageSelection();
                } else if (node.getString("id").equals("3.1")) {
                    Intent newIntent = new Intent(getActivity(), NotificationSettingActivity.class);
                    startActivity(newIntent);
                } else if (node.getString("id").equals("3.2")) {
                    Intent newIntent = new Intent(getActivity(), UserProfileActivity.class);
                    startActivity(newIntent);
                } else if(node.getString("id").equals("3.3")) {
                    // Saved so that requestPermissionContacts can find this row again, including
                    // after the permission dialog returns through onRequestPermissionsResult.
                    GeneralSettingFragment.position = position;
                    requestPermissionContacts();

                }else if (node.getString("id").equals("3.4")) {
                    // A flag of "1" clears the dot on this row and in the tab indicator. Both "1"
                    // and "0" are then stored as "2", so the dot stays off on later builds; other
                    // values are left as they are.
                    General_Settings ratingRedDot = db.getSingleGenSettings(General.DBGenTblRatingRedDot);
                    if (ratingRedDot.getGenValue().equals("1")) {
                        db.updateGenSetings(General.DBGenTblRatingRedDot, "2", "0");
                        mAdapter.data.getJSONObject(position).put("guide", "0");
                        mAdapter.notifyDataSetChanged();
                        ShowRedDot(mAdapter.data);

                    } else if (ratingRedDot.getGenValue().equals("0")) {

                        db.updateGenSetings(General.DBGenTblRatingRedDot, "2", "0");
                    }
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Virality")
                            .setAction("Rate Us")
                            .setLabel("Rating")
                            .build());
                    logger.logEvent("Rate Us");
                    String appPackageName = getActivity().getPackageName();
                    try {
                        // The store app is opened through the market scheme when a network is
                        // available. If no app handles that URI, the ActivityNotFoundException
                        // handler opens the web store page instead.
                        if (General.isNetworkStatusAvailable(getActivity().getApplicationContext()))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        else
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
                else if (node.getString("id").equals("3.5")) {
                    showConfirm();
                } else if (node.getString("id").equals("3.6")) {
                    Intent newIntent = new Intent(getActivity(), TermOfCondtions.class);
                    startActivity(newIntent);
                } else if (node.getString("id").equals("3.7")) {
                    Intent newIntent = new Intent(getActivity(), PrivacyPolicy.class);
                    startActivity(newIntent);
                } else if (node.getString("id").equals("3.8")) {
                    General_Settings versionUpdateDot= db.getSingleGenSettings(General.DBGenTblCheckForUpdatesRedDot);
                    // This flag is reset to "0" rather than "2"; either way, only "1" shows the
                    // dot when the rows are rebuilt.
                    if (versionUpdateDot.getGenValue().equals("1")) {
                        db.updateGenSetings(General.DBGenTblCheckForUpdatesRedDot, "0","0");
                        Log.d("version_checking","update red dot to 0");
                        mAdapter.data.getJSONObject(position).put("guide", "0");
                        mAdapter.notifyDataSetChanged();
                        ShowRedDot(mAdapter.data);


                    }
                    final String appPackageName = getActivity().getPackageName();
                    try {
                        if (General.isNetworkStatusAvailable(getActivity().getApplicationContext()))
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        else
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    }


                } else if (node.getString("id").equals("3.9")) {
                    Intent newIntent = new Intent(getActivity(), AboutActivity.class);
                    startActivity(newIntent);

                }  else if (node.getString("id").equals("4.0")) {
                    Intent newIntent = new Intent(getActivity(), TutorialScreenActivity.class);
                    startActivity(newIntent);

                }
                else if (node.getString("id").equals("4.1")) {
                    General.Logout(getActivity().getApplicationContext());
                } else if (node.getString("id").equals("4.2")) {
                    Intent newIntent = new Intent(getActivity(), UploadQueueActivity.class);
                    startActivity(newIntent);
                } else if (node.getString("id").equals("4.3")) {
                    Intent newIntent = new Intent(getActivity(), WhatsNew.class);
                    startActivity(newIntent);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        /**
         * Holds one row's views. Title rows fill only txtTitle, and settings rows fill all three.
         */
        class ViewHolder1 {
            public SimpleDraweeView imgIcon;
            public TextView txtTitle;
            public View red_dot;
        }


    }
}
