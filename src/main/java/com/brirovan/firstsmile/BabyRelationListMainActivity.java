/*
 * Shows a baby's relationship screen with a father slot and a mother slot at the top, and a tabbed
 * pager of family and friends lists, plus a request list when inviting is allowed. onCreate takes
 * the baby record either from a JSON "data" extra or by fetching it for a "BBID" extra through
 * LoadData. Both paths end in LoadInterface, which attaches the invite handlers, reads the invite
 * red-dot setting, builds the pager and rebuilds the menu. The canInvite flag decides the menu
 * item, the tab count and whether tapping a parent slot starts an invite. Every invite goes
 * through the READ_CONTACTS permission flow before InviteRelationshipActivity opens. The public
 * Load*Rel and RelCountUpdate methods fill the parent slots and the request-tab badge.
 */
package com.brirovan.firstsmile;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.fragment.BabyRelationListFamilyFragment;
import com.brirovan.firstsmile.fragment.BabyRelationListFriendsFragment;
import com.brirovan.firstsmile.fragment.BabyRelationListRequestFragment;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONObject;

public class BabyRelationListMainActivity extends BaseFragmentActivity {


    private PagerSlidingTabStrip tabs;
    ViewPager pager;
    MainPagerAdapter pAdapter ;

    private SimpleDraweeView imgBabyDad;
    private SimpleDraweeView imgBabyMom;
    private TextView txtBabyDad;
    private TextView txtBabyMom;
    private TextView txtRelDad;
    private TextView txtRelMom;
    private View red_dot_dad;
    private View red_dot_mom;

    private String bbID;
    private String bbPhotoPath;
    private String bbName;
    /**
     * "1" turns on inviting. It starts empty so the first menu pass adds nothing until the baby
     * record has been read.
     */
    String canInvite = "";
    /**
     * Page the pager opens on. Nothing in this class changes it, so the family tab is shown first.
     */
    int currentItemIndex=0;
    /**
     * True when the stored invite red-dot setting for this baby is "1". Load*Rel only shows a dot
     * on an empty parent slot while this is set.
     */
    boolean showRedDotInvite = false;

    /**
     * Request code that links requestPermissions to onRequestPermissionsResult.
     */
    private static final int REQUEST_CONTACTS = 1001;
    DatabaseHandler db;

    /**
     * This runs again after invalidateOptionsMenu in LoadInterface, which is when the invite item
     * can first appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if(canInvite.equals("1")) {
            MenuItem item = menu.add(0,Menu.FIRST,0,getResources().getString(R.string.Menu_item_add));
            item.setIcon(R.drawable.invite_friends_white);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            // Menu.FIRST is the id given to the invite item in onCreateOptionsMenu.
            case Menu.FIRST:
                BabyQRAdd();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Baby record that is handed unchanged to each pager fragment. It must be set before
     * loadPagerViwer runs.
     */
    private JSONObject bbData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyrelationmain);

        // The home-as-up arrow arrives as android.R.id.home, which onOptionsItemSelected turns
        // into a back press.
        final ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(getResources().getString(R.string.ActionBarTitle_BabyRelationship));

        db = new DatabaseHandler(getApplicationContext());

        imgBabyDad = (SimpleDraweeView) findViewById(R.id.imgBabyDad);
        imgBabyMom = (SimpleDraweeView) findViewById(R.id.imgBabyMom);
        txtBabyDad = (TextView) findViewById(R.id.txtBabyDad);
        txtBabyMom = (TextView) findViewById(R.id.txtBabyMom);
        txtRelDad = (TextView) findViewById(R.id.txtRelDad);
        txtRelMom = (TextView) findViewById(R.id.txtRelMom);
        red_dot_dad = findViewById(R.id.red_dot_dad);
        red_dot_mom = findViewById(R.id.red_dot_mom);

        txtRelDad.setText(getResources().getString(R.string.Text_txtRelDad));
        txtRelMom.setText(getResources().getString(R.string.Text_txtRelMom));
        txtBabyDad.setText("");
        txtBabyMom.setText("");

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setIndicatorColorResource(R.color.GreenMedium);
        pager = (ViewPager) findViewById(R.id.pagerContent);

        // Selecting a tab refreshes that tab's fragment. The casts rely on the page order used in
        // MainPagerAdapter.getItem, with family at 0, friends at 1 and request at 2.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // Opening the family tab also clears that tab's badge text.
                    tabs.setTextNotfIndicatorCount(position, "");
                    // For a FragmentStatePagerAdapter, instantiateItem returns the fragment
                    // already attached at that position, so this reaches the live page rather than
                    // creating a new one.
                    BabyRelationListFamilyFragment frag1 = (BabyRelationListFamilyFragment)pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                    frag1.Refresh();
                } else if(position==1){
                    BabyRelationListFriendsFragment frag1 = (BabyRelationListFriendsFragment)pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                    frag1.Refresh();
                }else if(position==2){
                    BabyRelationListRequestFragment frag1 = (BabyRelationListRequestFragment)pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                    frag1.Refresh();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });


        // Any failure here closes the screen. That includes missing extras, malformed JSON or a
        // missing key.
        try {
            // With a full record supplied, the UI is built at once and no network call is made.
            if(getIntent().hasExtra("data")) {
                bbData = new JSONObject(getIntent().getExtras().getString("data"));
                bbID = bbData.getString("BBID");
                bbPhotoPath = General.imageProfileTransformation(bbData.getString("BBPhotoPath"));
                bbName = bbData.getString("BBName");
                canInvite = bbData.getString("CanInvite");

                LoadInterface();
            }
            else{
                // Only the id is known here, so the record is fetched and LoadInterface runs from
                // the response callback.
                bbID = getIntent().getExtras().getString("BBID");
                LoadData();
            }

        }catch (Exception e){finish();}
    }

    /**
     * Fetches the baby record for bbID and, on success, fills the same fields that the "data"
     * extra path fills.
     */
    private void LoadData(){
        try {
            String memid = SessionCenter.getMemID(this);
            String appkey = SessionCenter.getAppKey(this);
            String mac = SessionCenter.getMAC(this);
            String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);

            //GPS Find Current Location
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);

            // Without an app key no request is sent, and the screen keeps its empty slots and has
            // no pager.
            if (appkey.length() > 0) {

                APICaller.App_VacBaby_InfoGet(mac, appkey, memid, bbID, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable e, String s) {
                        // A network failure only shows an alert. The activity stays open without a
                        // pager.
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String response) {

                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            // An empty result shows an alert but leaves the activity open. A parse
                            // error below also shows an alert.
                            if (json_Response.length() > 0) {
                                // Only the first row of the response is used.
                                bbData = json_Response.getJSONObject(0);
                                bbName = bbData.getString("BBName");
                                bbPhotoPath = General.imageProfileTransformation(bbData.getString("BBPhotoPath"));
                                canInvite = bbData.getString("CanInvite");

                                LoadInterface();
                            } else {
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert_BB_InfoNotFound));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
                        }

                    }

                });
            }


        }catch (Exception e){ finish();}
    }

    /**
     * Runs once per loaded record. canInvite must already be set, because the pager and menu read
     * it.
     */
    private void LoadInterface(){

        if(canInvite.equals("1")) {


            // A tap starts an invite only while the father slot has no name. LoadFatherRel leaves
            // the name empty when no father is linked.
            imgBabyDad.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(txtBabyDad.getText().toString().isEmpty()) {
                        // The setting value "1" marks the red dot as not yet acted on, and writing
                        // "2" records that it has been handled.
                        General_Settings inviteRedDot = db.getSingleGenSettings(General.DBGenTblNewBabyInviteRedDot,bbID);
                        if(inviteRedDot!=null){
                            if(inviteRedDot.getGenValue().equals("1")){
                                db.updateGenSetingsGenCodeGenDescId(General.DBGenTblNewBabyInviteRedDot,bbID,"2");
                            }
                            // When a setting row exists, the dad dot is hidden even if the value
                            // was already something other than "1".
                            red_dot_dad.setVisibility(View.GONE);
                            showRedDotInvite = false;
                        }
                        requestContactsPermission();
                    }
                }
            });

            imgBabyMom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txtBabyMom.getText().toString().isEmpty()) {
                        General_Settings inviteRedDot = db.getSingleGenSettings(General.DBGenTblNewBabyInviteRedDot,bbID);
                        // Unlike the father handler, the mom dot is hidden only when the value is
                        // still "1".
                        if(inviteRedDot!=null && inviteRedDot.getGenValue().equals("1")){
                            db.updateGenSetingsGenCodeGenDescId(General.DBGenTblNewBabyInviteRedDot,bbID,"2");
                            red_dot_mom.setVisibility(View.GONE);
                            showRedDotInvite = false;
                        }
                        requestContactsPermission();
                    }
                }
            });

            // The flag is read before the pager is built, so Load*Rel can use it when the slots
            // are filled.
            General_Settings inviteRedDot = db.getSingleGenSettings(General.DBGenTblNewBabyInviteRedDot,bbID);
            if(inviteRedDot!=null && inviteRedDot.getGenValue().equals("1")){
                showRedDotInvite = true;
            }


        }

        // Built after canInvite is final, because getCount and getPageText read it to choose
        // between two and three tabs.
        loadPagerViwer();

        //refresh menu
        invalidateOptionsMenu();

    }

    /**
     * Requests an invite code for the given baby and offers the returned message to any app that
     * accepts plain text. A progress indicator covers the call.
     */
    public void GetInvatationCode(String bbID){
        Progress_Show(getResources().getString(R.string.Loading));
        APICaller.VacBaby_InviteCodeGen(bbID, getApplicationContext(), new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(Throwable e, String s) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    // An empty response makes getJSONObject throw. The catch then hides the
                    // progress without an alert.
                    JSONObject node = json_Response.getJSONObject(0);

                    Progress_Hide();

                    // Msg is decoded twice. The first pass turns escaped entities into markup and
                    // the second strips the markup, e.g. "&lt;b&gt;Hi&lt;/b&gt;" becomes
                    // "<b>Hi</b>" and then "Hi".
                    String share = Html.fromHtml(Html.fromHtml(node.getString("Msg")).toString()).toString();
                    // An empty message hides the progress but opens no chooser.
                    if (!share.isEmpty()) {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, share);
                        startActivity(Intent.createChooser(intent,getResources().getString(R.string.SendTo)));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Progress_Hide();
                }

            }

        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==REQUEST_CONTACTS){
            // On grant, requestContactsPermission now passes its check and opens the invite
            // screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestContactsPermission();
            }else{
                // Before Android M, a denial does nothing. An interrupted request delivers empty
                // arrays, which fail the length checks and show no dialog.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                    // A true rationale means the user declined but can still be asked, so the
                    // dialog explains why and then asks again on OK.
                    boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (showRationale == true) {
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle), getResources().getString(R.string.CustomDialog_requestContactsPermission));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {
                                requestContactsPermission();
                            }
                        });
                        ca.show();
                    } else {
                        // A false rationale after a denial means the system will no longer show
                        // the prompt, so the only route left is the app's settings page.
                        CustomAlert ca = new CustomAlert(this, getResources().getString(R.string.CustomDialog_requestContactsPermissionTitle),
                                getResources().getString(R.string.CustomDialog_navigatePermissionSetting),
                                getResources().getString(R.string.CustomDialog_goToSettingNow),
                                getResources().getString(R.string.Btn_GotIt));
                        ca.setCancelable(false);
                        ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                            @Override
                            public void OnOkAlertClick() {

                                // open this app's settings page so the permission can be granted there
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.setData(Uri.parse("package:" + getPackageName()));
                                // These flags open settings as its own task, keep it out of the
                                // back stack and out of recents.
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

    /**
     * Invite entry point for both the menu item and the empty parent slots. If READ_CONTACTS is
     * not yet granted, the system prompt is shown and the result comes back through
     * onRequestPermissionsResult.
     */
    private void requestContactsPermission(){
       if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) {
           ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
       }else {
           Intent newIntent = new Intent(this, InviteRelationshipActivity.class);
           // The invite screen receives the baby id under the key "bbID".
           newIntent.putExtra("bbID", bbID);
           startActivity(newIntent);
       }
    }

    private void BabyQRAdd(){

        // With an empty id there is no baby to invite for, so the menu tap is ignored.
        if (!bbID.isEmpty()) {
            requestContactsPermission();
        }

    }


    /**
     * Creates a new adapter on each call and attaches it to both the pager and the tab strip.
     */
    protected void loadPagerViwer() {

        pAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // A limit of 4 is more than the three pages, so every fragment stays alive. This lets
        // instantiateItem in the tab listener find each one.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(pAdapter);
        tabs.setViewPager(pager);
        pager.setCurrentItem(currentItemIndex);

    }

    /**
     * Fetches the baby's user list. An empty result closes the screen, and the progress indicator
     * is hidden on every outcome.
     */
    private void LoadRelationshipData(){

        String memid = SessionCenter.getMemID(this);
        String appkey = SessionCenter.getAppKey(this);
        String mac = SessionCenter.getMAC(this);
        String ip = SessionCenter.getPublicIP(this);
        String lang = SessionCenter.getLanguageCode(this);

        //GPS Find Current Location
        String pLat = "" + GPSCenter.getLatitude(this);
        String pLong = "" + GPSCenter.getLongitude(this);

        if (appkey.length() > 0) {

            APICaller.App_VacBabyUser_ListGet(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(Throwable e, String s) {
                    Progress_Hide();
                }

                @Override
                public void onSuccess(String response) {

                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                        if (json_Response.length() <= 0) {
                            finish();
                        }
                        Progress_Hide();

                    } catch (Exception e) {
                        e.printStackTrace();
                        Progress_Hide();
                    }

                }

            });
        }
    }

    /**
     * Supplies the pager fragments and the tab labels. The tab strip reads the labels through
     * TextNotfTabProvider.getPageText.
     */
    public class MainPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TextNotfTabProvider {

        public String pData;

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public MainPagerAdapter(FragmentManager fm, String value) {
            super(fm);
            pData = value;
        }


        /**
         * Each page receives the same bbData. Positions past 2 return null, but getCount never
         * exceeds 3.
         */
        @Override
        public Fragment getItem(int position) {

            if (position == 0){
                return BabyRelationListFamilyFragment.newInstance(getApplicationContext(),bbData);
            }else if (position == 1){
                return BabyRelationListFriendsFragment.newInstance(getApplicationContext(),bbData);
            }else if (position == 2){
                return BabyRelationListRequestFragment.newInstance(getApplicationContext(),bbData);
            }

            return null;

        }

        /**
         * Reads canInvite on each call, so the request tab exists only when inviting is allowed.
         */
        @Override
        public int getCount() {
            if(canInvite.equals("1"))
                return 3;
            else
                return 2;
        }

        /**
         * Labels follow the same order as getItem. Any position outside the current page count
         * returns an empty label.
         */
        @Override
        public CharSequence getPageText(int position) {


            if(canInvite.equals("1")) {
                if (position == 0) {
                    return getResources().getString(R.string.family);
                } else if (position == 1) {
                    return getResources().getString(R.string.friends);
                } else if (position == 2) {
                    return getResources().getString(R.string.request);
                } else {
                    return "";
                }
            }else{
                if (position == 0) {
                    return getResources().getString(R.string.family);
                } else if (position == 1) {
                    return getResources().getString(R.string.friends);
                } else {
                    return "";
                }
            }
        }

    }

    /**
     * Fills the father slot. An empty image path shows the default avatar, and an empty name
     * resets the slot to its unlinked state.
     */
    public void LoadFatherRel(String imgPath,String name,String role){

        if(!imgPath.equals(""))
        imgBabyDad.setImageURI(Uri.parse(imgPath));
        else
            imgBabyDad.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));

        if(!name.isEmpty()) {
            txtBabyDad.setText(name);
            txtRelDad.setText(role);
        }else{
            txtBabyDad.setText("");
            txtRelDad.setText(getResources().getString(R.string.Text_txtRelDad));
            if(showRedDotInvite)
                red_dot_dad.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rules as LoadFatherRel, applied to the mother slot.
     */
    public void LoadMotherRel(String imgPath,String name,String role){


        if(!imgPath.equals(""))
        imgBabyMom.setImageURI(Uri.parse(imgPath));
        else
            imgBabyMom.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));

        if(!name.isEmpty()) {
            txtBabyMom.setText(name);
            txtRelMom.setText(role);
        }else{
            txtBabyMom.setText("");
            txtRelMom.setText(getResources().getString(R.string.Text_txtRelMom));
            if(showRedDotInvite)
                red_dot_mom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the badge on the tab at index 2, which is the request tab. For example, 12 shows "9+",
     * 5 shows "5", and 0 or a negative count clears the badge.
     */
    public void RelCountUpdate(int count){

        if(count>0){
            if(count>9){
                tabs.setTextNotfIndicatorCount(2,"9+");
            }else {
                tabs.setTextNotfIndicatorCount(2,String.valueOf(count));
            }
        }else{
            tabs.setTextNotfIndicatorCount(2,"");
        }

    }

}
