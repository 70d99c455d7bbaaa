/*
 * Shows a titleless two-entry share menu and, on a tap, shares the image at originalPhotoPath
 * either to the Messenger app or through the system share chooser. A tap sets menuID and calls
 * sharePhoto. sharePhoto shows a progress dialog, passes the path through
 * SkyzImage.ImageTransformation and hands the result to sharer_Promo, which fetches it as a
 * decoded bitmap through the Fresco pipeline. The pipeline callback saves the bitmap as a JPEG in
 * a FirstSmile folder, launches the share and dismisses the dialog. shareTarget and fileNameToSave
 * carry the choice and the file name from the tap to that callback.
 */
package com.brirovan.firstsmile.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SkyzImage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenMenuShareFragment extends DialogFragment {

    ListView selectionList;
    private ListAdapter listAdapter ;
    public JSONArray menulist;
    /**
     * Set to the tapped entry's "menu_id" ("1" or "2" for the built menu) and passed to the
     * dismiss listener.
     */
    private String menuID = "";
    public boolean showSelDesc = false;

    private ProgressDialog mProgressDialog;
    protected GenMenuShareFragment.OnDialogDismissListener callback = null;
    protected GenMenuShareFragment.OnDialogSelectListener selectCallback = null;
    String fileNameToSave = "";
    /**
     * Embedded as the Param value in the metadata JSON sent with a Messenger share.
     */
    public String sharePhotoID = "";
    String PhotoID = "";
    String shareTarget = "";
    /**
     * Must hold the image path before an entry is tapped; its last "/" segment becomes the saved
     * file name.
     */
    public String originalPhotoPath = "";

    public GenMenuShareFragment() {
        // Empty constructor required for DialogFragment
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_genmenu, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        selectionList = (ListView)view.findViewById(R.id.listmenu);

        // The menu is built here, not taken from menulist. Id "1" is Messenger with the fbmsg
        // icon, and id "2" is the generic share with the share icon. The icons are stored as int
        // resource ids, which getView reads back as strings and parses.
        JSONArray selection = new JSONArray();
        JSONObject Oject = new JSONObject();

        try{
            Oject = new JSONObject();
            Oject.put("menu_icon", R.drawable.fbmsg);
            Oject.put("menu_id", "1");
            Oject.put("menu_name", getResources().getString(R.string.Facebook));
            selection.put(Oject);

            Oject = new JSONObject();
            Oject.put("menu_icon", R.drawable.share);
            Oject.put("menu_id", "2");
            Oject.put("menu_name", getResources().getString(R.string.Others));
            selection.put(Oject);

            Log.d("testing", selection.toString());

        }catch(Exception ex){ex.printStackTrace();}

        listAdapter = new ListAdapter(getActivity(), selection);

        // Set The Adapter
        selectionList.setAdapter(listAdapter);

        // register onClickListener to handle click events on each item
        selectionList.setOnItemClickListener(listAdapter);


        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        if (callback != null) {
            callback.onDialogDismiss(menuID);
        }
    }

    private void dismiss1() {
        dismiss();
    }

    /**
     * Any exception before the fetch starts hides the progress dialog; later failures are handled
     * inside the callback in frescoSetBitmap.
     */
    private void sharePhoto(int position, String type)
    {
        fileNameToSave = "";
        Progress_Show(getResources().getString(R.string.Sharing));

        try{

            shareTarget = type;

            // For example, "/storage/DCIM/pic.jpg" splits into ["", "storage", "DCIM", "pic.jpg"],
            // so orginalImgName is "pic.jpg"; a path with no "/" yields the whole string.
            String[] getSplitPath = originalPhotoPath.split("/");
            String orginalImgName = getSplitPath[getSplitPath.length - 1]; //filename.jpg

            String shareImagePath = SkyzImage.ImageTransformation(originalPhotoPath, HeightCenter.RESIZE_WIDTH_FULLSCREEN, -1);

            // The saved copy takes the original name, not the name of the transformed file, so
            // sharing the same photo again writes to the same file.
            fileNameToSave = orginalImgName;
            sharer_Promo(shareImagePath);

        }catch(Exception ex){
            ex.printStackTrace();
            Progress_Hide();
        }
    }

    protected void sharer_Promo(String promoImage){
        try {

            // An empty path skips the fetch entirely.
            if(promoImage.length() > 0){

                Uri uri = Uri.parse(promoImage);

                frescoSetBitmap(uri);
            }
        }
        catch (Exception ex) {
            Progress_Hide();
            ex.printStackTrace();
        }
    }

    private void frescoSetBitmap(Uri uri) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(imageRequest, getActivity().getApplicationContext());
        // CallerThreadExecutor runs the callbacks on whichever thread delivers the result. The
        // bitmap is used only inside onNewResultImpl, which saves it before returning.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {

                try
                {
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + "/FirstSmile");
                    myDir.mkdirs();

                    File file = new File(myDir, fileNameToSave);
                    // Deleting first means a previous file with the same name is replaced by the
                    // new save.
                    if (file.exists()) file.delete();
                    try{
                        General.saveJpeg(bitmap, file);
                    }catch (Exception e) {
                        e.printStackTrace();
                        Progress_Hide();
                        return;
                    }

                    // The progress dialog closes once the file is written, before the Messenger or
                    // chooser screen opens.
                    Progress_Hide();

                    Uri fileUri = Uri.fromFile(file);

                    // shareTarget "1" is the Messenger entry; any other value goes through the
                    // system chooser.
                    if(shareTarget.equals("1")) {
                        // Without Messenger installed, the store page opens and this dialog stays
                        // open, because the return skips dismiss().
                        if (!hasMessengerInstalled(getActivity())) {
                            openMessengerInPlayStore(getActivity());
                            return;
                        }

                        int requestCode = 1122;  // This value can be anything you choose.
                        String mimeType = "image/jpeg";
                        // For sharePhotoID "42", the metadata is { "ActionID" : "3","Param" : "42"
                        // }.
                        String metaData = "{ \"ActionID\" : \"3\",\"Param\" : \""+sharePhotoID+"\" }";

                        ShareToMessengerParams shareToMessengerParams = ShareToMessengerParams.newBuilder(fileUri, mimeType).setMetaData(metaData).build();
                        MessengerUtils.shareToMessenger(getActivity(), requestCode, shareToMessengerParams);
                    }
                    else {
                        String ShIMG = getActivity().getResources().getString(R.string.ShareImage);

                        // The chooser offers every app that accepts an image/jpeg stream, with the
                        // saved file's URI as EXTRA_STREAM.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                        startActivity(Intent.createChooser(shareIntent, ShIMG));
                    }

                    // Dismissing triggers onDismiss, which hands menuID to the dismiss listener.
                    dismiss();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    Progress_Hide();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // A failed fetch only hides the progress; the menu stays open, so an entry can be
                // tapped again.
                Progress_Hide();
            }

        }, CallerThreadExecutor.getInstance());
    }

    /**
     * Redirects to the store only when Messenger is missing; with it installed, nothing happens.
     */
    public void myShareFunction() {
        if (!hasMessengerInstalled(getActivity())) {
            openMessengerInPlayStore(getActivity());
        }
    }

    public static final String PACKAGE_NAME = "com.facebook.orca";

    /**
     * Treats the app as installed exactly when the package manager can find its package info.
     */
    public boolean hasMessengerInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return true;
    }

    public void openMessengerInPlayStore(Context context) {
        try {
            // The market: scheme opens the store app; if no activity handles it, startActivity
            // throws and the same page is opened as a web URL instead.
            startViewUri(context, "market://details?id=" + PACKAGE_NAME);
        } catch (ActivityNotFoundException exception) {
            startViewUri(context, "http://play.google.com/store/apps/details?id=" + PACKAGE_NAME);
        }
    }
    private void startViewUri(Context context, String uri) {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        context.startActivity(playStoreIntent);
    }

    /**
     * A dialog that is already showing is closed and discarded first, so a new one takes its
     * place. Back presses and outside touches cannot cancel it, which leaves Progress_Hide as the
     * way to close it.
     */
    protected void Progress_Show(String msg) {
        try{
            if (mProgressDialog != null) {
                if(mProgressDialog.isShowing()) {
                    Progress_Hide();
                }
            }
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity());
            }
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    protected void Progress_Hide() {
        try{
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                // Clearing the reference makes the next Progress_Show build a new dialog and makes
                // repeated hides harmless.
                mProgressDialog = null;
            }
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    private final class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        // Declare Variables
        private final Context context;
        public JSONArray data = null;

        public ListAdapter(Context context, JSONArray values) {
            this.context = context;
            this.data = values;
        }

        public int getCount() {
            return data.length();
        }

        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return jsonObject;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder viewHolder = null;

            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_genmenu, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.imgIcon = (SimpleDraweeView) rowView.findViewById(R.id.imgIcon);
                viewHolder.lblContent = (TextView) rowView.findViewById(R.id.lblContent);
                viewHolder.lblContentDesc = (TextView) rowView.findViewById(R.id.lblContentDesc);

                rowView.setTag(viewHolder);
            }

            viewHolder = (ViewHolder) rowView.getTag();

            try {
                final JSONObject node = (JSONObject) getItem(position);

                viewHolder.lblContent.setText(node.getString("menu_name"));

                // When showSelDesc is true, each entry must carry "menu_desc"; getString throws on
                // a missing key, and the catch then returns a blank View for that row.
                if(showSelDesc){
                    viewHolder.lblContentDesc.setVisibility(View.VISIBLE);
                    viewHolder.lblContentDesc.setText(node.getString("menu_desc"));
                }

                // An empty "menu_icon" hides the icon. Otherwise the stored resource id is parsed
                // back to an int and turned into a URI that Fresco can load. A non-numeric value
                // throws, and the row becomes a blank View.
                if(!node.getString("menu_icon").equals(""))
                {
                    viewHolder.imgIcon.setVisibility(View.VISIBLE);
                    viewHolder.imgIcon.setImageURI(Uri.parse(General.resourceToUriFresco(Integer.parseInt(node.getString("menu_icon")))));
                }
                else
                { viewHolder.imgIcon.setVisibility(View.GONE); }

            }
            catch(Exception ex)
            {
                rowView =   new View(context);

            }
            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                //get json object
                final JSONObject node = (JSONObject) getItem(position);

                menuID = node.getString("menu_id");

                // Only "1" selects the Messenger target; every other id goes to the generic share.
                if(menuID.equals("1")){
                    sharePhoto(position, "1");
                }
                else
                    sharePhoto(position, "2");

            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        class ViewHolder{
            public SimpleDraweeView imgIcon;
            public TextView lblContent;
            public TextView lblContentDesc;
        }

    }

    public void setOnDialogDismissListener(GenMenuShareFragment.OnDialogDismissListener l) {
        callback = l;
    }

    public interface OnDialogDismissListener {
        void onDialogDismiss(String menuID);
    }

    public void setOnDialogSelectListener(GenMenuShareFragment.OnDialogSelectListener l) {
        selectCallback = l;
    }

    public interface OnDialogSelectListener {
        void onDialogSelect(String menuID);
    }
}
