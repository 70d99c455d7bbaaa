/*
 * Lists the babies tagged on an album or a photo and opens the chosen baby's profile. onCreate
 * picks the album or photo request from isAlbumTag. The request sends tagListID with the session's
 * member id, app key, MAC, IP and language and the GPS coordinates. The list is filled from the
 * XML response once it is converted to a JSONArray. The inner adapter both draws the rows and
 * handles taps. A tap dismisses this dialog, shows a progress dialog and asks the server about the
 * member's relationship to the baby. It then starts the private or the public profile screen
 * depending on the answer.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyProfileMainActivity;
import com.brirovan.firstsmile.BabyProfilePublicMainActivity;
import com.brirovan.firstsmile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogBabyTagList extends Dialog {
    public Activity activity;
    public Dialog dialog;
    private ListView listview;
    private BBTagListAdapter bbTagListAdapter;
    private String tagListID;
    /**
     * Defaults to album mode. Callers must change it before the dialog is first shown, because
     * onCreate reads it only then.
     */
    public boolean isAlbumTag = true;
    /**
     * Created by Progress_Show on first use and reused by later calls.
     */
    ProgressDialog pdLoad;

    public interface OnDialogConfirmClickListener{
        void onDialogConfirmClick(String objectModified);
    }
    protected OnDialogConfirmClickListener saveCallBack = null;

    public DialogBabyTagList(Activity activity, String tagListID) {
        super(activity);
        this.tagListID = tagListID;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_babytaglist_1);

        listview = (ListView)findViewById(R.id.listBBTag);

        // The list is empty until the asynchronous response arrives.
        if (this.isAlbumTag){
            LoadAlbumBabyTagList();
        }else{
            LoadPhotoBabyTagList();
        }
    }

    /**
     * Nothing is requested when the session has no app key. A failed request, an empty response or
     * a parse error leaves the list without an adapter, so the dialog stays empty. Exceptions are
     * only printed.
     */
    private void LoadAlbumBabyTagList(){
        try{
            String memid = SessionCenter.getMemID(activity);
            String appkey = SessionCenter.getAppKey(activity);
            String mac = SessionCenter.getMAC(activity);
            String ip = SessionCenter.getPublicIP(activity);
            String lang = SessionCenter.getLanguageCode(activity);
            // Both coordinates are sent as strings, built by concatenation with an empty string.
            String pLat = "" + GPSCenter.getLatitude(activity);
            String pLong = "" + GPSCenter.getLongitude(activity);

            if (appkey.length() > 0){
                APICaller.App_PhotoAlbum_TaggedBBGet(mac, appkey, tagListID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler(){
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {

                    }
                    @Override
                    public void onSuccess(String response) {
                        try{
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            // Only a non-empty array installs an adapter. The same adapter is
                            // registered as the item click listener, so one object serves both the
                            // rows and the taps.
                            if (json_Response.length() > 0) {

                                bbTagListAdapter = new BBTagListAdapter(activity, json_Response);
                                listview.setAdapter(bbTagListAdapter);
                                listview.setOnItemClickListener(bbTagListAdapter);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as the album loader, but it calls the photo tag request.
     */
    private void LoadPhotoBabyTagList(){
        try{
            String memid = SessionCenter.getMemID(activity);
            String appkey = SessionCenter.getAppKey(activity);
            String mac = SessionCenter.getMAC(activity);
            String ip = SessionCenter.getPublicIP(activity);
            String lang = SessionCenter.getLanguageCode(activity);
            String pLat = "" + GPSCenter.getLatitude(activity);
            String pLong = "" + GPSCenter.getLongitude(activity);

            if (appkey.length() > 0){
                APICaller.App_Photo_TaggedBBGet(mac, appkey, tagListID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler(){
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {

                    }
                    @Override
                    public void onSuccess(String response) {
                        try{
                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            if (json_Response.length() > 0) {

                                bbTagListAdapter = new BBTagListAdapter(activity, json_Response);
                                listview.setAdapter(bbTagListAdapter);
                                listview.setOnItemClickListener(bbTagListAdapter);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener listener){
        this.saveCallBack = listener;
    }

    /**
     * Keeps a reference to the JSONArray from the response. Each row reads BBName, BBAgeStr and
     * BBPhotoPath, and a tap reads BBID.
     */
    public class BBTagListAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener{
        private final Context context;
        private JSONArray data;

        public BBTagListAdapter(Context context, JSONArray values){
            this.context = context;
            this.data = values;
        }

        @Override
        public int getCount() {
            return this.data.length();
        }
        @Override
        public Object getItem(int position) {
            // Returns null instead of throwing when the entry at position is not a JSON object.
            // getView and onItemClick then hit their catch blocks.
            JSONObject object = null;
            try{
                object = data.getJSONObject(position);
            }catch (JSONException e){}
            return object;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // Rows without a tag are inflated again, because the error path below returns a bare
            // View with no holder, and the list may hand that view back as convertView.
            if (rowView == null || rowView.getTag() == null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_tag_bb, parent, false);

                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBabyName);
                viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBaby);
                viewHolder.lblBBAges = (TextView) rowView.findViewById(R.id.lblBabyAges);
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            try{
                JSONObject node = (JSONObject) getItem(position);

                holder.lblBabyName.setText(node.getString("BBName"));
                holder.lblBBAges.setText(node.getString("BBAgeStr"));

                // An empty transformed URL falls back to the bundled generic baby avatar.
                String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));

                if (pImageURL.length() > 0) {
                    holder.imgBaby.setImageURI(Uri.parse(pImageURL));
                }else{
                    holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
                }

            }catch (Exception ex){
                ex.printStackTrace();
                // A missing field or a parse error gives an empty placeholder view instead of a
                // half-filled row.
                rowView = new View(context);
            }

            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            try{
                // This dialog is dismissed first, and the progress dialog is then shown on the
                // activity, so the spinner stays visible while the relationship is checked.
                DialogBabyTagList.this.dismiss();
                Progress_Show(context.getResources().getString(R.string.Loading));

                String bbID = ((JSONObject)getItem(position)).getString("BBID");

                // Check the relationship to open the private or public baby profile
                String memid = SessionCenter.getMemID(activity);
                String appkey = SessionCenter.getAppKey(activity);
                String mac = SessionCenter.getMAC(activity);
                String ip = SessionCenter.getPublicIP(activity);
                String lang = SessionCenter.getLanguageCode(activity);
                String pLat = "" + GPSCenter.getLatitude(activity);
                String pLong = "" + GPSCenter.getLongitude(activity);

                // Both callbacks hide the progress dialog, so the spinner does not outlive the
                // request.
                APICaller.VacBaby_RelationshipCheck(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler(){
                    @Override
                    public void onFailure(Throwable arg0, String arg1) {
                        Progress_Hide();
                    }
                    @Override
                    public void onSuccess(String response) {
                        try{
                            Progress_Hide();

                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                            // Only the "result" of the first object is read. An error result opens
                            // the public profile and any other result opens the private one, and
                            // both pass BBID. An empty array hides the spinner and opens nothing.
                            if (json_Response.length() > 0){
                                JSONObject jobj = json_Response.getJSONObject(0);
                                String result = jobj.getString("result");

                                if (APICaller.resultIsError(result)){
                                    result = APICaller.trimError(result);

                                    Intent newIntent = new Intent(activity, BabyProfilePublicMainActivity.class);
                                    newIntent.putExtra("BBID", bbID);
                                    activity.startActivity(newIntent);

                                }else{
                                    Intent newIntent = new Intent(activity, BabyProfileMainActivity.class);
                                    newIntent.putExtra("BBID",bbID);
                                    activity.startActivity(newIntent);
                                }
                            }
                        } catch (Exception ex2) {
                            // A parse failure hides the spinner and opens no screen.
                            Progress_Hide();
                        }
                    }
                });

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        class ViewHolder {
            public TextView lblBabyName;
            public TextView lblBBAges;
            public SimpleDraweeView imgBaby;
        }
    }

    /**
     * Reuses the single dialog, which cannot be cancelled with back or an outside touch. It is
     * shown only when not already showing, so repeated calls just change the message.
     */
    private void Progress_Show(String strMessage){
        if(pdLoad == null)
            pdLoad = new ProgressDialog(activity);

        pdLoad.setMessage(strMessage);
        pdLoad.setCancelable(false);
        pdLoad.setCanceledOnTouchOutside(false);
        if(!pdLoad.isShowing())
            pdLoad.show();
    }

    /**
     * Creates the dialog if it was never shown, so dismiss always has an object to act on.
     */
    private void Progress_Hide(){
        if(pdLoad == null)
            pdLoad = new ProgressDialog(activity);

        pdLoad.dismiss();
    }
}
