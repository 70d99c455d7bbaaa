/*
 * Lists the people linked to one baby account and lets the user remove those the server marks as
 * removable. onCreate reads the BBID extra, styles the action bar with the session's skin colour,
 * and calls LoadRelationshipData. That method sends the session's member ID, app key, MAC, public
 * IP and language, plus the GPS position and bbID, and binds the JSON rows of the reply to a new
 * RelationshipAdapter. Each row's delete button carries that member's ID in its tag. Confirming
 * the delete dialog calls RelationshipRemove, which reloads the list when it succeeds. Callers
 * show the progress indicator first, and every path that ends a load or removal hides it.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyRelationListActivity extends BaseActivity {
                ProgressDialog pdLoad;
                ListView listRelationship;
                /**
                 * Built fresh after each successful load and set as the list's adapter, replacing
                 * the previous one rather than updating it.
                 */
                RelationshipAdapter uAdapter;
                JSONObject dataNode;
                List<String> countryIDList;
                private String bbID;

                @Override
                public boolean onCreateOptionsMenu(Menu menu) {
                        // The inflated menu provides the refresh and add items that
                        // onOptionsItemSelected handles.
                        getMenuInflater().inflate(R.menu.activity_babyrelation_actionmenu, menu);
                        return true;
                }
                @Override
                public boolean onOptionsItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                                case android.R.id.home:
                                        onBackPressed();
                                        return true;
                                case R.id.refresh:
                                        // Progress must be shown here because LoadRelationshipData
                                        // only hides it; it never shows it.
                                        Progress_Show(getResources().getString(R.string.Loading));
                                        LoadRelationshipData();
                                        return true;
                                case R.id.add:
                                            Intent newIntent = new Intent(getApplicationContext(), BabyQRActivity.class);
                                        newIntent.putExtra("dataBB",dataNode.toString());
                                        startActivity(newIntent);
                                        return true;
                        }
                        return super.onOptionsItemSelected(item);
                }
                @Override
                public void onResume()
    {
        super.onResume();
    }
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    setContentView(R.layout.activity_babyrelation);
            //Action Bar
                        ActionBar ab =  getActionBar();
                        ab.setDisplayHomeAsUpEnabled(true);
                        ab.setDisplayShowHomeEnabled(false);
                        // The session skin colour must be a string Color.parseColor accepts, such
                        // as "#RRGGBB". This call sits outside the try block below.
                        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(SessionCenter.getSkinColor(this))));
                        ab.setTitle(getResources().getString(R.string.ActionBarTitle_BabyRelationship));
            //UI Control
                        listRelationship = (ListView) findViewById(R.id.listRelationship);
            //Property Control
                        try {
                                // If the extras are missing, getExtras() returns null, the
                                // exception is caught, and the activity finishes without loading.
                                bbID = getIntent().getExtras().getString("BBID");
                                Progress_Show(getResources().getString(R.string.Loading));
                                LoadRelationshipData();
                        }
                        catch (Exception e) {
                                finish();
                        }
                }

                /**
                 * Sends no request when the app key is empty and only hides the progress
                 * indicator. The latitude and longitude are turned into strings by concatenation
                 * with "".
                 */
                private void LoadRelationshipData(){
                        String memid = SessionCenter.getMemID(this);
                        String appkey = SessionCenter.getAppKey(this);
                        String mac = SessionCenter.getMAC(this);
                        String ip = SessionCenter.getPublicIP(this);
                        String lang = SessionCenter.getLanguageCode(this);
                        String pLat = GPSCenter.getLatitude(this)+"";
                        String pLong = GPSCenter.getLongitude(this)+"";
                        if (appkey.length() > 0) {
                                APICaller.App_VacBabyUser_ListGet(mac,appkey,bbID,memid, lang ,pLat,pLong,ip, new AsyncHttpResponseHandler(){
                                        @Override
                                        public void onFailure(Throwable arg0, String arg1) {
                                                Progress_Hide();
                                        }
                                        @Override
                                        public void onSuccess(String response) {
                                                try
                                                {
                                                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                                                        // An empty member list closes the screen, for
                                                        // example after the last linked member has been
                                                        // removed.
                                                        if (json_Response.length() > 0) {
                                                                uAdapter = new RelationshipAdapter(getApplicationContext(), json_Response);
                                                                listRelationship.setAdapter(uAdapter);
                                                        }
                                                        else
                                                        {
                                                                //Without any member
                                                                finish();
                                                        }
                                                        // Reached after finish() as well, so the indicator
                                                        // never outlives the screen.
                                                        Progress_Hide();
                                                }
                                                catch(Exception ex)
                                                {
                                                        ex.printStackTrace();
                                                        // Parse errors keep whatever adapter is already on
                                                        // the list and only drop the progress indicator.
                                                        Progress_Hide();
                                                }
                                        }
                                });
                        }
                        else {
                                Progress_Hide();
                        }
                }

                /**
                 * Asks the server to unlink memIDToRemove from bbID on behalf of the session
                 * member; the confirm dialog has already shown the Deleting progress. Whether the
                 * reply is an error is decided by APICaller.resultIsError on row 0's "result", and
                 * the text from APICaller.trimError is what the alert shows.
                 */
                private void RelationshipRemove(String memIDToRemove){
                        String memid = SessionCenter.getMemID(this);
                        String appkey = SessionCenter.getAppKey(this);
                        String pgAddr = SessionCenter.getPublicIP(this);
                        String mac= SessionCenter.getMAC(this);
                        String lang = SessionCenter.getLanguageCode(this);
                        String pLat = GPSCenter.getLatitude(this)+"";
                        String pLong = GPSCenter.getLongitude(this)+"";
                        APICaller.App_VacBaby_Remove(mac,appkey,memid,memIDToRemove,bbID,lang,pLat,pLong,pgAddr, new AsyncHttpResponseHandler(){
                                @Override
                                public void onFailure(Throwable arg0, String arg1) {
                                        Progress_Hide();
                                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                                                        getResources().getString(R.string.ShowAlert));
                                }
                                @Override
                                public void onSuccess(String response) {
                                        try {
                                                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                                                String result = json_Response.getJSONObject(0).getString("result");
                                                if (APICaller.resultIsError(result) == true) {
                                                        Progress_Hide();
                                                        String err = APICaller.trimError(result);
                                                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);
                                                }
                                                else{
                                                        // Progress stays visible here because the reload
                                                        // hides it when it finishes, so the user sees one
                                                        // continuous wait from delete to refreshed list.
                                                        LoadRelationshipData();
                                                }
                                        } catch (Exception e) {
                                                Progress_Hide();
                                                showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                                                                getResources().getString(R.string.ShowAlert));
                                        }
                                }
                        });
                }

    /**
     * Adapts the JSON array of members to list rows. Each row shows a name, a role, a photo, and a
     * delete button that appears only for rows the server allows deleting.
     */
    private final class RelationshipAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final Context context;
        private JSONArray data;

        public RelationshipAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the element at position is not a JSON object. getView then fails
            // inside its try block and shows an empty row.
            JSONObject object = null;
            try {
                object = this.data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A fresh row is inflated whenever the recycled view has no tag. The bare View built
            // in the catch below has no tag, so it is never reused as a real row.
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.activity_babyrelation_row, parent, false);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblRelateName = (TextView) rowView.findViewById(R.id.lblRelateName);
                viewHolder.lblRelateRemark = (TextView) rowView.findViewById(R.id.lblRelateRemark);
                viewHolder.imgRelate = (SimpleDraweeView) rowView.findViewById(R.id.imgRelate);
                viewHolder.btnDelete = (ImageButton) rowView.findViewById(R.id.btnDelete);
                rowView.setTag(viewHolder);
            }


            ViewHolder holder = (ViewHolder) rowView.getTag();
            try {
                JSONObject node = (JSONObject) this.getItem(position);
                holder.lblRelateName.setText(node.getString("Mem_Name"));
                holder.lblRelateRemark.setText(node.getString("RoleName"));
                // An empty transformed path makes the row fall back to the bundled avatar
                // drawable, loaded through a Fresco resource URI.
                String pImageURL = General.imageProfileTransformation(node.getString("mem_PhotoPath"));
                // The member ID is stored on the button, not captured, because recycled rows are
                // rebound to different members; the click handler reads it at click time.
                holder.btnDelete.setTag(node.getString("MemID"));
                if (pImageURL.length() > 0)
                    holder.imgRelate.setImageURI(Uri.parse(pImageURL));
                else
                    holder.imgRelate.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
                // Only the exact string "1" shows the button. INVISIBLE keeps the button's space
                // so rows stay aligned.
                if (node.getString("canDelete").equals("1")){
                    holder.btnDelete.setVisibility(View.VISIBLE);
                }
                else{
                    holder.btnDelete.setVisibility(View.INVISIBLE);
                }

                // A focusable button inside a ListView row stops the row itself from receiving
                // item clicks, so focus is turned off here.
                holder.btnDelete.setFocusable(false);

                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String toRemoveMemID = v.getTag().toString();

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BabyRelationListActivity.this);
                        alertDialogBuilder.setTitle(getResources().getString(R.string.AlertDialog_Title_Confirmation));
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(getResources().getString(R.string.CustomDialog_Confirm_Delete))
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
                                    // Dismisses the dialog first, then shows the Deleting
                                    // indicator that the removal and reload callbacks later hide.
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        Progress_Show(getResources().getString(R.string.Deleting));
                                        RelationshipRemove(toRemoveMemID);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.Btn_CANCEL), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // show it
                        alertDialogBuilder.show();
                    }
                });
            } catch (Exception e) {
                // If any expected field ("Mem_Name", "RoleName", "mem_PhotoPath", "MemID",
                // "canDelete") is missing, getString throws and the row is shown as an empty view
                // instead.
                rowView = new View(this.context);
            }
            return rowView;
        }

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }

        /**
         * Caches the row's child views in the row's tag so that recycled rows skip repeated
         * findViewById lookups.
         */
        class ViewHolder {
            public ImageButton btnDelete;
            public TextView lblRelateName;
            public TextView lblRelateRemark;
            public SimpleDraweeView imgRelate;
        }
    }
}
