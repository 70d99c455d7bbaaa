/*
 * Shows one baby's vaccination schedule as a list grouped under month headers, and lets the user
 * open and edit one entry at a time. The baby record comes either as JSON in the "data" extra or,
 * given only a "BBID" extra, from App_VacBaby_InfoGet in LoadData. Both paths end in LoadListData,
 * which takes BBID from that record, fetches the schedule and builds a VaccineListAdapter. Tapping
 * a row stores its position in the static dataNodePosition and starts BabyApmtSetActivity with
 * request code 1. onActivityResult then writes the returned date and status into that row's JSON
 * and redraws the list.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyVaccineListActivity extends BaseFragmentActivity {

    private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy h:m:s a", Locale.US);
    /**
     * Produces the month-and-year key used for grouping; entries in the same month of the same
     * year give equal strings, so only the first one gets a header.
     */
    private static final DateFormat DATE_FORMAT_HEADER = new SimpleDateFormat("MMMM yyyy");
    private static final DateFormat DATE_FORMAT_APPOINT_DAYTEXT = new SimpleDateFormat("EEEE");
    private static final DateFormat DATE_FORMAT_APPONIT_DAYNUM = new SimpleDateFormat("d");
    private static final DateFormat DATE_FORMAT_APPONIT_TIMES = new SimpleDateFormat("hh:mm a");
    private static final DateFormat DATE_FORMAT_AMPT = new SimpleDateFormat("dd MMM yyyy, hh:mm a");

    ActionBar ab;
    VaccineListAdapter uAdapter;
    ListView mListView;
    String bbID;
    String bbGender;
    JSONObject dataNode;
    /**
     * Static, so the tapped position outlives this instance while BabyApmtSetActivity is open and
     * can be read in onActivityResult.
     */
    private static int dataNodePosition;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.activity_babyvaccinelist_actionmenu, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babyvaccinelist);

        // action bar
        ab = getActionBar();
        // Turns on the up arrow, which onOptionsItemSelected handles as back, and hides the app
        // icon beside it.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);

        mListView = (ListView) findViewById(R.id.listVacSchedule);

        try{
            // A full record in "data" skips the info request; otherwise "BBID" must be present, or
            // getString on the extras yields null and LoadData sends a null id.
            if (getIntent().hasExtra("data")) {
                this.dataNode = new JSONObject(getIntent().getExtras().getString("data"));

                final String name = dataNode.getString("BBName");
                // Concatenating the Spanned from Html.fromHtml calls its toString, so markup in
                // the name is dropped and entities are decoded; the LoadData path puts the name in
                // the title unconverted.
                ab.setTitle(getResources().getString(R.string.ActionBarTitle_VaccinationFor) + Html.fromHtml(name));
                LoadListData();
            }else{
                this.bbID = getIntent().getExtras().getString("BBID");
                LoadData();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void LoadData() {
        try {
            final String memid = SessionCenter.getMemID(this);
            final String appkey = SessionCenter.getAppKey(this);
            final String mac = SessionCenter.getMAC(this);
            final String ip = SessionCenter.getPublicIP(this);
            String lang = SessionCenter.getLanguageCode(this);
            final String pLat = "" + GPSCenter.getLatitude(this);
            final String pLong = "" + GPSCenter.getLongitude(this);
            // With an empty app key no request is sent and no alert is shown, so the screen stays
            // empty.
            if (appkey.length() > 0) {
                APICaller.App_VacBaby_InfoGet(mac, appkey, memid, bbID, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            if (json_Response.length() > 0) {
                                // the first entry holds the baby info
                                dataNode = json_Response.getJSONObject(0);
                                final String name = dataNode.getString("BBName");
                                ab.setTitle(getResources().getString(R.string.ActionBarTitle_VaccinationFor) + name);
                                LoadListData();
                            } else {
                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_BB_InfoNotFound));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void LoadListData() {
        try {
            // Shown before the request; each success, failure and exception path below calls
            // Progress_Hide so the dialog never stays up.
            Progress_Show(getResources().getString(R.string.Loading));
            String pByMemID = SessionCenter.getMemID(this);
            String pLat = "" + GPSCenter.getLatitude(this);
            String pLong = "" + GPSCenter.getLongitude(this);
            String pgAddr = SessionCenter.getPublicIP(this);
            String pAppKey = SessionCenter.getAppKey(this);
            String pMacAddr = SessionCenter.getMAC(this);
            final String pLangCode = SessionCenter.getLanguageCode(this);

            // Refreshes bbID from the record, so both entry paths send the id stored in dataNode;
            // a record without BBID or BBGenderID throws here and ends in the error alert.
            this.bbID = dataNode.getString("BBID");
            this.bbGender = dataNode.getString("BBGenderID");

            APICaller.App_VacBaby_ScheGet(pMacAddr, pAppKey, pByMemID, bbID, pLangCode, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    Progress_Hide();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                        // An empty schedule hides the progress dialog but sets no adapter and
                        // shows no alert.
                        if (json_Response.length() > 0) {

                            uAdapter = new VaccineListAdapter(getApplicationContext());
                            String sectionHeader = "";
                            // Grouping relies on the server's order: a header is added only when
                            // the month key differs from the one before. With two January entries
                            // and then one March entry the adapter holds header, item, item,
                            // header, item at positions 0 to 4.
                            for (int i = 0; i < json_Response.length(); i++) {
                                JSONObject obj = json_Response.getJSONObject(i);
                                String vDate = obj.getString("VacDate");
                                Date vacDate = General.DBDateToDateTime(vDate);
                                String sectionHeaderValue = DATE_FORMAT_HEADER.format(vacDate);
                                // a new month starts a new section
                                if (!sectionHeaderValue.equals(sectionHeader)) {
                                    // The header row and the item row after it hold the same
                                    // JSONObject, so the header takes its month and age from that
                                    // first entry.
                                    uAdapter.addSectionHeaderItem(obj);
                                    
                                }
                                uAdapter.addItem(obj);
                                // Updated after both adds so the next entry is compared with this
                                // entry's month.
                                sectionHeader = sectionHeaderValue;
                                
                                
                            }
                            mListView.setAdapter(uAdapter);
                            mListView.setOnItemClickListener(uAdapter);
                            // Set to 0 only after a non-empty list has been attached to the
                            // ListView.
                            LoadIndicator.loadBabyInfoActivity = 0;

                        }
                        Progress_Hide();
                    } catch (Exception ex) {
                        Progress_Hide();
                        ex.printStackTrace();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }
            });
        } catch (Exception ex) {
            Progress_Hide();
            ex.printStackTrace();
            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
        }
    }

    
    
    /**
     * Backs the list with one flat JSONArray holding header and item rows in display order, and
     * also receives the list's clicks. Each header position is also kept in a sorted set so
     * getItemViewType can pick the row layout.
     */
    private final class VaccineListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;

        /**
         * Holds indices into data, not months; each one is added at the moment its header is
         * appended, so it matches the array's order.
         */
        private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

        private final Context context;
        private JSONArray data;

        public VaccineListAdapter(Context context) {
            this.context = context;
            this.data = new JSONArray();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            try {
                // Header rows are disabled in isEnabled, so the stored position always points at
                // an item row.
                dataNodePosition = position;
                JSONObject node = (JSONObject) getItem(position);
                
                Intent newIntent = new Intent(context, BabyApmtSetActivity.class);
                newIntent.putExtra("data", node.toString());
                // Request code 1 is the only case onActivityResult handles; the row's JSON goes as
                // a string in the "data" extra.
                startActivityForResult(newIntent, 1);
                
                
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            
        }

        public void addItem(final JSONObject item) {
            this.data.put(item);
            notifyDataSetChanged();
        }

        public void addSectionHeaderItem(final JSONObject item) {
            this.data.put(item);
            // The header just appended sits at the last index, length minus one, which is recorded
            // as a separator position.
            sectionHeader.add(this.data.length() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // For the example with positions 0 to 4, positions 0 and 3 give TYPE_SEPARATOR and all
            // others TYPE_ITEM.
            return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            // ListView needs every value from getItemViewType to fall between 0 and this count
            // minus one, and 0 and 1 do.
            return 2;
        }

        @Override
        public int getCount() {
            return this.data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position is outside the array; getView's catch block then
            // turns that into a blank row.
            JSONObject object = null;
            try {
                object = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View rowView = convertView;
            int rowType = getItemViewType(position);

            // ListView only passes back a recycled view of the same type, so reusing its holder is
            // sound; a view with no tag is the blank fallback built below and is inflated again.
            if (rowView == null || rowView.getTag() == null) {
                viewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                switch (rowType) {
                    case TYPE_ITEM:
                        rowView = inflater.inflate(R.layout.row_babyvaccinelist, parent, false);
                        viewHolder.lblAppointmentDate = (TextView) rowView.findViewById(R.id.lblAppointmentDate);
                        viewHolder.lblVaccineName = (TextView) rowView.findViewById(R.id.lblVaccineName);
                        viewHolder.lblVaccineDesc = (TextView) rowView.findViewById(R.id.lblVaccineDesc);
                        viewHolder.lblDoses = (TextView) rowView.findViewById(R.id.lblDoses);
                        viewHolder.imgVaccine = (SimpleDraweeView) rowView.findViewById(R.id.imgVaccine);
                        break;
                    case TYPE_SEPARATOR:
                        rowView = inflater.inflate(R.layout.separator_vaccinelist, parent, false);
                        // Separator rows have no name label of their own, so the holder's name
                        // field points at the separator text.
                        viewHolder.lblVaccineName = (TextView) rowView.findViewById(R.id.textSeparator);
                        break;
                }

                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            try {

                JSONObject node = (JSONObject) getItem(position);

                String vDate = node.getString("VacDate");
                Date vacDate = General.DBDateToDateTime(vDate);

                switch (rowType) {
                    case TYPE_ITEM:
                        String appointmentDate = DATE_FORMAT_APPOINT_DAYTEXT.format(vacDate);
                        String appointmentTimes = DATE_FORMAT_APPONIT_TIMES.format(vacDate);
                        // The day number is parsed back to an int so General.getDayNumberSuffix
                        // can pick its ending; the label reads weekday, space, day number with
                        // that ending, a comma, then the time.
                        int day = Integer.parseInt(DATE_FORMAT_APPONIT_DAYNUM.format(vacDate));
                        appointmentDate = appointmentDate + " " + day + General.getDayNumberSuffix(day) + "," + appointmentTimes;
                        viewHolder.lblAppointmentDate.setText(Html.fromHtml(appointmentDate.toString()));
                        viewHolder.lblVaccineName.setText(Html.fromHtml(node.getString("VGShortName")));
                        viewHolder.lblVaccineDesc.setText(Html.fromHtml(node.getString("VGName")));
                        // Only the total dose string goes through Html.fromHtml; the dose string
                        // in parentheses is shown unconverted.
                        viewHolder.lblDoses.setText(Html.fromHtml(node.getString("TotalDosStr")) + "(" + node.getString("DosStr") +")");
                        // Only status "2" shows the completed icon; "0" and every other value show
                        // the plain round icon.
                        if(node.getString("VacStatus").equals("2")){
                            viewHolder.imgVaccine.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.vaccination_round_completed)));
                        }else if(node.getString("VacStatus").equals("0")){
                            viewHolder.imgVaccine.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.vaccination_round)));
                        }else{
                        viewHolder.imgVaccine.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.vaccination_round)));
                        }
                        break;
                    case TYPE_SEPARATOR:
                        String headerText = DATE_FORMAT_HEADER.format(vacDate);
                        // AgeText
                        int vacMonth = Integer.parseInt(node.getString("VacAgeMonth"));
                        String ageStr = "";
                        // Zero months shows the at-birth text; otherwise it shows the number, the
                        // month word and whatever General.GetS returns for that count and the
                        // session language.
                        if (vacMonth == 0) {
                            ageStr = " (" + getResources().getString(R.string.vacc_at_birth)+ ")";
                        } else {
                            ageStr = " (" + vacMonth + " " + getResources().getString(R.string.vacc_month) + General.GetS(vacMonth,SessionCenter.getLanguageCode(context)) + ")";
                        }
                        viewHolder.lblVaccineName.setText(headerText + ageStr);
                        break;
                }

            } catch (Exception e) {
                // Any failure while filling a row returns an empty untagged View, so one bad entry
                // blanks its row instead of breaking the list.
                rowView = new View(context);
            }
            return rowView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Separators return false, which makes them unclickable and keeps onItemClick on item
            // rows.
            boolean enable = false;
            if (getItemViewType(position) == TYPE_SEPARATOR) {
                enable = false;
            } else {
                try {
                    enable = super.isEnabled(position);
                } catch (Exception ex) {
                    enable = super.isEnabled(position);
                }
            }
            return enable;
        }

        /**
         * Caches the row's views in its tag so recycled rows skip findViewById; a separator holder
         * fills only lblVaccineName.
         */
        class ViewHolder {
            public TextView lblAppointmentDate;
            public TextView lblVaccineName;
            public TextView lblVaccineDesc;
            public SimpleDraweeView imgVaccine;
            public TextView lblDoses;
            public TextView lblSeparator;
        }
    }
    
    /**
     * Fixed names for temporary profile and cover photo files.
     */
    public static final String TEMP_PROILE_PHOTO_FILE_NAME = "bbprofile_photo.jpg";
    public static final String TEMP_COVER_PHOTO_FILE_NAME = "bbcover_photo.jpg";

    /**
     * These request codes differ from code 1, the only one onActivityResult handles here.
     */
    private static final int REQUEST_CODE_GALLERY = 1887;
    private static final int REQUEST_CODE_TAKE_PICTURE = 1888;
    private static final int REQUEST_CODE_CROP_IMAGE = 1889;

    Drawable mActionBarBackgroundDrawable;


    RelativeLayout panelCover;
    LinearLayout panelTitle;

    TextView lblBabyName;
    TextView lblBabyAges;
    TextView lblBabyRelationship;
    TextView lblBabyRelationCount;


    ImageView imgPro;
    ImageView imgCover;
    ImageButton imgBtnRelationCount;

    List<String> countryIDList;

    ProgressDialog pdLoad;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, from a tapped row, is handled; other results are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK){
                    // The result must carry "vacSts": a missing extra makes isEmpty throw, and the
                    // catch below skips both updates.
                    final String VacStatus = data.getStringExtra("vacSts");
                    final String txtApmtDate = data.getStringExtra("strVacDate");
                    try {
                        if(txtApmtDate != null){
                            // The entry is changed in place and keeps its position, so a new date
                            // in another month does not move it or regroup the list. A header
                            // shares its JSONObject with the first item of its month, so changing
                            // that item also changes the header.
                            uAdapter.data.getJSONObject(dataNodePosition).put("VacDate", txtApmtDate);
                        }
                        if(!VacStatus.isEmpty()){
                            uAdapter.data.getJSONObject(dataNodePosition).put("VacStatus", VacStatus);
                        }
                        // Redraws the list so the edited date and status icon show without
                        // reloading from the server.
                        uAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

        }
    }



    /**
     * Starts at 1 for each new instance.
     */
    private int mCurrentSelection = 1;

    File mFileTemp;
    File mFileTempProfilePhoto;
    File mFileTempCoverPhoto;


    View mPlaceholderView;
    RelativeLayout mStickyView;

}
