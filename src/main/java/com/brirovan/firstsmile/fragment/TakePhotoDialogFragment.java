/*
 * Shows a two-row menu that lets the user take a photo with the camera or pick one from the
 * gallery, then carries the chosen image through cropping and an S3 upload. Runtime permissions
 * are checked before each launch, and denials return through onRequestPermissionsResult, which
 * retries or points to the app settings. Every stage shares the single file in mFileTemp: the
 * camera writes it, a gallery pick is copied into it, the crop activity reads it, and the upload
 * sends it. handleActivityResult drives the chain capture or pick, then crop, then upload. A
 * completed upload stores its key in photoPath and dismisses the dialog, and onDismiss hands that
 * path to the registered listener.
 */
package com.brirovan.firstsmile.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HttpFileUpload;
import com.brirovan.firstsmile.common.InternalStorageContentProvider;
import com.brirovan.s3_lib.Util;
import com.brirovan.stickercamera.CropPhotoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakePhotoDialogFragment extends DialogFragment {
    /**
     * Permission request code, kept apart from the activity result codes 1887 to 1889 so the two
     * callbacks never confuse them.
     */
    private static final int REQUEST_CAMERA = 1003;


    /**
     * Filled in onViewCreated with two rows, each holding menu_icon, menu_id and menu_name; the
     * adapter reads the same array.
     */
    public JSONArray menulist;
    private ListAdapter listAdapter;
    /**
     * Id of the last tapped row: "1" starts the camera path and "2" the gallery path.
     */
    private String menuID="";
    /**
     * REQUEST_STORAGE is asked for by the gallery path and REQUEST_STORAGE2 by the camera path, so
     * a storage grant resumes the right flow.
     */
    private static final int REQUEST_STORAGE = 1001;
    private static final int REQUEST_RECORD_AUDIO = 1002;
    private static final int REQUEST_STORAGE2 = 1004;

    /**
     * Activity result codes handled in handleActivityResult, whether the result arrives here or is
     * forwarded by the host.
     */
    private static final int REQUEST_CODE_GALLERY = 1887;
    private static final int REQUEST_CODE_TAKE_PICTURE = 1888;

    private static final int REQUEST_CODE_CROP_IMAGE = 1889;

    /**
     * The one temp file name for camera output, gallery copy, crop input and upload source.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";

    /**
     * Null until setLocation runs at the end of onViewCreated; every capture, copy, crop and
     * upload step dereferences it.
     */
    private File mFileTemp;

    /**
     * Not assigned in this class; savePhotoToS3 reads Id and userType to build the upload key.
     */
    public String Id;
    public String userType;

    /**
     * photoPath stays empty until an upload completes and then holds its S3 key, which onDismiss
     * passes on. photoFileHeaderName prefixes every uploaded file name; photoCurPath, photoType
     * and photoID are read only by uploadFile_HFU.
     */
    public String photoCurPath="";
    public String photoPath="";
    public String photoFileHeaderName="";
    public String photoType="";
    public String photoID="";
    /**
     * The single letter k is hour of day from 1 to 24 without padding, so hour 9 adds one digit
     * and hour 14 adds two, and timestamps vary in length.
     */
    private static final DateFormat DATE_FORMAT_IMAGE = new SimpleDateFormat("yyyyMMddkmmss");


    private AmazonS3Client s3Client = null;
    /**
     * Holds the two menu rows; found in onViewCreated.
     */
    ListView selectionList;

    /**
     * User's current  selection.
     */
    public int mCurrentSelection = 1;

    /**
     * Each request code gets the same three-way handling: a grant resumes the flow, a denial that
     * still allows a rationale shows an explanation whose OK retries, and any other denial offers
     * the app settings page. Camera, second storage and audio grants all call takePicture, which
     * rechecks all three permissions and asks for the next one still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The grant is already known here, so the gallery opens without the check in
                // openGallery.
                openGalleryAfterGetPermission();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (showRationale) {
                    // Explain why the permission is needed, then ask again
                    CustomAlert ca = new CustomAlert(getContext(),
                            getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle),
                            getResources().getString(R.string.CustomDialog_requestStoragePermission));
                    ca.setCancelable(false);
                    ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                        @Override
                        public void OnOkAlertClick() {
                            // openGallery checks the permission again, so this OK either opens the
                            // gallery or asks the system once more.
                            openGallery();
                        }
                    });
                    ca.show();
                } else {
                    // Permanently denied: offer to open the app's settings page
                    CustomAlert ca = new CustomAlert(getContext(),
                            getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle),
                            getResources().getString(R.string.CustomDialog_navigatePermissionSetting),
                            getResources().getString(R.string.CustomDialog_goToSettingNow),
                            getResources().getString(R.string.Btn_GotIt));
                    ca.setCancelable(false);
                    ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                        @Override
                        public void OnOkAlertClick() {
                            // The package URI opens this app's detail page. NEW_TASK lets a
                            // Context start it, and NO_HISTORY with EXCLUDE_FROM_RECENTS keep that
                            // page out of the back stack and recents once the user leaves it.
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            getContext().startActivity(settingsIntent);
                        }
                    });
                    ca.show();
                }
            }
        } else if (requestCode == REQUEST_STORAGE2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (showRationale) {
                    CustomAlert ca = new CustomAlert(getContext(),
                            getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle),
                            getResources().getString(R.string.CustomDialog_requestStoragePermission));
                    ca.setCancelable(false);
                    ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                        @Override
                        public void OnOkAlertClick() {
                            // Goes back through takePicture so the storage request is raised again
                            // when still denied.
                            takePicture();
                        }
                    });
                    ca.show();
                } else {
                    CustomAlert ca = new CustomAlert(getContext(),
                            getResources().getString(R.string.CustomDialog_requestStoragePermissionTitle),
                            getResources().getString(R.string.CustomDialog_navigatePermissionSetting),
                            getResources().getString(R.string.CustomDialog_goToSettingNow),
                            getResources().getString(R.string.Btn_GotIt));
                    ca.setCancelable(false);
                    ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                        @Override
                        public void OnOkAlertClick() {
                            // Same settings page intent as in the gallery branch.
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            getContext().startActivity(settingsIntent);
                        }
                    });
                    ca.show();
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (showRationale) {
                    CustomAlert ca = new CustomAlert(getContext(),
                            getResources().getString(R.string.CustomDialog_requestCameraPermissionTitle),
                            getResources().getString(R.string.CustomDialog_requestCameraPermission));
                    ca.setCancelable(false);
                    ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                        @Override
                        public void OnOkAlertClick() {
                            takePicture();
                        }
                    });
                    ca.show();
                } else {
                    CustomAlert ca = new CustomAlert(getContext(),
                            getResources().getString(R.string.CustomDialog_requestCameraPermissionTitle),
                            getResources().getString(R.string.CustomDialog_navigatePermissionSetting),
                            getResources().getString(R.string.CustomDialog_goToSettingNow),
                            getResources().getString(R.string.Btn_GotIt));
                    ca.setCancelable(false);
                    ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                        @Override
                        public void OnOkAlertClick() {
                            // Same settings page intent, built from getContext instead of
                            // getActivity; both give this app's package name.
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + getContext().getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            getContext().startActivity(settingsIntent);
                        }
                    });
                    ca.show();
                }
            }
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.length > 0) {
                boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                if (showRationale) {
                    CustomAlert ca = new CustomAlert(getContext(),
                            getResources().getString(R.string.CustomDialog_requestMicrophonePermissionTitle),
                            getResources().getString(R.string.CustomDialog_requestMicrophonePermission));
                    ca.setCancelable(false);
                    ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                        @Override
                        public void OnOkAlertClick() {
                            takePicture();
                        }
                    });
                    ca.show();
                } else {
                    CustomAlert ca = new CustomAlert(getContext(),
                            getResources().getString(R.string.CustomDialog_requestMicrophonePermissionTitle),
                            getResources().getString(R.string.CustomDialog_navigatePermissionSetting),
                            getResources().getString(R.string.CustomDialog_goToSettingNow),
                            getResources().getString(R.string.Btn_GotIt));
                    ca.setCancelable(false);
                    ca.OnOkAlertClickListener(new CustomAlert.OkAlertClickListener() {
                        @Override
                        public void OnOkAlertClick() {
                            // Same settings page intent as in the other branches.
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            getContext().startActivity(settingsIntent);
                        }
                    });
                    ca.show();
                }
            }
        }
    }

    /**
     * Called once, as the last step of onViewCreated; all later stages read the file it stores in
     * mFileTemp.
     */
    private void setLocation() {
        // Determine Uri of camera image to  save.

            mFileTemp = General.Storage_OpenExternal(getActivity(),TEMP_PHOTO_FILE_NAME,true);
    }

    /**
     * When 1, camera, gallery and crop results go to the host activity rather than this fragment.
     * The host must then pass them to handleActivityResult, or cropping and uploading never run.
     */
    public int mainActivityCallBack=0;


    /**
     * Listener notified with the uploaded photo path when this dialog is dismissed.
     */
    protected OnDialogDismissListener callback = null;

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain the listmenu ListView looked up in onViewCreated.
        View view = inflater.inflate(R.layout.dialog_genmenu, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The steps run in order, so an exception stops the rest and leaves the list or mFileTemp
        // unset.
        try {

            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            selectionList = (ListView) view.findViewById(R.id.listmenu);

            // menu_icon holds the drawable resource id as a number; getView reads it back as text
            // and parses it to an int again.
            JSONArray menus = new JSONArray();
            JSONObject pObj= new JSONObject();

            try {

                JSONObject obj= new JSONObject();
                obj.put("menu_icon",R.drawable.camera);
                obj.put("menu_id","1");
                obj.put("menu_name",getResources().getString(R.string.UpFromCamera));
                menus.put(obj);

                obj= new JSONObject();
                obj.put("menu_icon",R.drawable.insert_photo);
                obj.put("menu_id","2");
                obj.put("menu_name",getResources().getString(R.string.UpFromGallery));
                menus.put(obj);
            }
            catch (Exception pC) {
                pC.printStackTrace();
            }

            // The upload in savePhotoToS3 uses this instance, so no upload can start before the
            // view has been created.
            transferUtility = Util.getTransferUtility(getActivity());
            menulist = menus;
            listAdapter = new ListAdapter(getActivity(), menulist);
            selectionList.setAdapter(listAdapter);
            // The adapter is also the click listener, so row taps reach onItemClick in
            // ListAdapter.
            selectionList.setOnItemClickListener(listAdapter);
            setLocation();

        }
        catch(Exception pC){
        }
    }

    /**
     * photoPath is empty unless an upload completed, so a cancelled dialog hands the listener an
     * empty string. With no listener registered, the call throws and the catch ignores it.
     */
    @Override
    public void onDismiss (DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            callback.onDialogDismiss(photoPath);
        }
        catch (Exception ex) {

        }
    }

    /**
     * Checks camera, external storage write and audio in that order, asks only for the first
     * missing one and returns. Each grant comes back through onRequestPermissionsResult, which
     * calls this again. With only storage missing, the camera check passes, REQUEST_STORAGE2 is
     * sent, and after the grant this method runs again and reaches the audio check.
     */
    private void takePicture()
    {

        int result = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA);
        if(result == PackageManager.PERMISSION_DENIED) {

            requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);
            return;
        }

        result = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_DENIED) {

            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_STORAGE2);
            return;
        }


        result = ContextCompat.checkSelfPermission(getContext(),
                android.Manifest.permission.RECORD_AUDIO);
        if (result == PackageManager.PERMISSION_DENIED) {

            requestPermissions(new String[]{android.Manifest.permission.RECORD_AUDIO},REQUEST_RECORD_AUDIO);
            return;
        }
        takePictureAfterGetPermission();
    }

    /**
     * Picks where the camera app writes the full image: with external storage mounted, mFileTemp
     * through FileProvider on N and later or as a plain file URI earlier; otherwise the internal
     * content provider.
     */
    private void takePictureAfterGetPermission() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri=null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From N on, handing a file URI to another app throws FileUriExposedException,
                    // so a content URI from FileProvider is used. The authority must match the
                    // provider declared in the manifest.
                    mImageCaptureUri = FileProvider.getUriForFile(getActivity(), "com.brirovan.firstsmile.fileProvider", mFileTemp);
                } else {
                    mImageCaptureUri = Uri.fromFile(mFileTemp);
                }
            } else {
                // No external storage: let the camera write through the internal content provider
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }



            // With EXTRA_OUTPUT set, the image lands at this URI, and the capture result branch
            // relies on that, not on the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);


            if (mainActivityCallBack == 1) {
                getActivity().startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            } else {
                startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The gallery path checks only external storage; a grant resumes in onRequestPermissionsResult
     * under REQUEST_STORAGE.
     */
    private void openGallery()
    {

        int result = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_DENIED) {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_STORAGE);
            return;
        }

        openGalleryAfterGetPermission();
    }


    private void openGalleryAfterGetPermission()
    {
        Intent intent1 = new Intent(Intent.ACTION_PICK);

        intent1.setType("image/*");
        if (mainActivityCallBack == 1) {
            getActivity().startActivityForResult(intent1, REQUEST_CODE_GALLERY);
        } else {
            startActivityForResult(intent1, REQUEST_CODE_GALLERY);
        }


    }

    /**
     * Always crops from mFileTemp whatever the source, so the gallery branch must finish its copy
     * before calling this. The crop result branch then reads mFileTemp again, not any data the
     * crop activity returns.
     */
    private void doCrop()
    {
        Uri imageUri = Uri.fromFile(mFileTemp);

        Intent cropIntent = new Intent(getActivity(), CropPhotoActivity.class);
        cropIntent.putExtra("isPhotoEdit", "0");
        cropIntent.setData(imageUri);
        if (mainActivityCallBack == 1) {
            getActivity().startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
        } else {
            startActivityForResult(cropIntent, REQUEST_CODE_CROP_IMAGE);
        }


    }

    /**
     * Public so a host using mainActivityCallBack can forward its results. Any result other than
     * RESULT_OK, such as a cancel, does nothing and leaves the dialog open.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_TAKE_PICTURE:
                    doCrop();
                    break;
                case REQUEST_CODE_GALLERY:
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {

                        // A null URI or an unreadable one throws, and the catch logs it and skips
                        // the crop.
                        inputStream = getActivity().getContentResolver().openInputStream(data.getData());
                        fileOutputStream = new FileOutputStream(mFileTemp);
                        copyStream(inputStream, fileOutputStream);
                        // The explicit closes flush the copy before doCrop reads the file; the
                        // finally block covers the failure path where they are skipped.
                        fileOutputStream.close();
                        inputStream.close();

                        doCrop();

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        General.closeStream(fileOutputStream);
                        General.closeStream(inputStream);
                    }
                    break;


                case REQUEST_CODE_CROP_IMAGE:

                    final String filePath = mFileTemp.getPath();

                    if (filePath != null) {
                        // The progress dialog has to be shown on the UI thread, so it is posted
                        // there. The upload call runs on this worker thread and may start before
                        // the dialog appears.
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        Progress_Show(getResources().getString(R.string.Uploading));
                                    }
                                });
                                savePhotoToS3(mFileTemp);
                            }
                        });
                        t.start();
                    }

                    break;


            }
        }

    }

    /**
     * Used when mainActivityCallBack is 0, so results started from this fragment come back here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies until read returns -1 and closes neither stream; callers own both. A 2500-byte image
     * is written in chunks of 1024, 1024 and 452 bytes.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        // Read 1KB at a time
        byte[] buffer = new byte[1024];
        int byteCount = 0;
        while ((byteCount = input.read(buffer)) != -1) {
            output.write(buffer, 0, byteCount);
        }
    }

    private void dismiss1() {
        dismiss();

    }

    /**
     * Registers the listener that receives the uploaded photo path when this dialog is dismissed.
     * @param l A OnDialogDismissListener instance.
     */
    public void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }

    /**
     * Implemented by the host to receive the uploaded photo path when this dialog is dismissed.
     */
    public interface OnDialogDismissListener {
        void onDialogDismiss(String photoPath);
    }


    /**
     * Binds the menu JSON rows to row_genmenu views and handles taps on them. getItem returns null
     * for a row that can't be read, and getItemId returns 0 for every row.
     */
    private final class ListAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {

        private final Context context;
        public JSONArray data;

        public ListAdapter(Context context, JSONArray values) {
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
            } catch(JSONException e) {
                // suppress exception
            }
            return object;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            ViewHolder viewHolder = null;
            // The tag check makes sure a view is reused only when it carries a ViewHolder. The
            // blank View returned on failure has no tag, so it is inflated anew rather than
            // reused.
            if (convertView == null || convertView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_genmenu, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.imgIcon = (SimpleDraweeView) view.findViewById(R.id.imgIcon);
                viewHolder.lblContent = (TextView) view.findViewById(R.id.lblContent);

                view.setTag(viewHolder);
            } else {
                view = convertView;
            }

            viewHolder = (ViewHolder) view.getTag();

            try {

                JSONObject node = (JSONObject) getItem(position);

                viewHolder.lblContent.setText(node.getString("menu_name"));
                // The stored resource id becomes text through getString and is parsed back to an
                // int. General.resourceToUriFresco turns it into the URI string the
                // SimpleDraweeView loads.
                viewHolder.imgIcon.setImageURI(Uri.parse(General.resourceToUriFresco(Integer.parseInt(node.getString("menu_icon")))));

            } catch (Exception ex) {
                // A row with missing or bad fields shows as an empty view, and the list keeps
                // working.
                return new View(context);
            }

            return view;
        }

        // Implement On Item click listener
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            try {

                JSONObject node = (JSONObject) getItem(position);
                // Ids other than "1" and "2" are stored but start nothing.
                menuID = node.getString("menu_id");

                if(menuID.equals("1")){
                    takePicture();
                }
                else if(menuID.equals("2")){
                    openGallery();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        class ViewHolder {
            public SimpleDraweeView imgIcon;
            public TextView lblContent;
        }

    }

    /**
     * Sends the file through HttpFileUpload and names it photoFileHeaderName plus a timestamp plus
     * ".jpg". proPhotoFile keeps only the last path segment of photoCurPath, so "a/b/old.jpg"
     * gives "old.jpg". A path with no slash gives lastIndexOf -1, plus 1 is 0, and the whole
     * string is kept.
     */
    public void uploadFile_HFU(File fileToUpload){
        try {

            FileInputStream fstrm = new FileInputStream(fileToUpload);

            String proPhotoFile=photoCurPath;

            proPhotoFile = proPhotoFile.substring(proPhotoFile.lastIndexOf("/") + 1, proPhotoFile.length());

            Calendar currDate = Calendar.getInstance();

            HttpFileUpload hfu = new HttpFileUpload(General.UPLOAD_SERVER_URL, photoFileHeaderName+DATE_FORMAT_IMAGE.format(currDate.getTime()).toString() + ".jpg",photoType,
                    photoID,proPhotoFile,getActivity());
            hfu.Send_Now(fstrm);

        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Key of the latest upload; UploadListener copies it into photoPath on completion.
     */
    public String s3Location;
    /**
     * Runs on the worker thread started for the crop result. userType equal to General.BABY gives
     * Id/ProfilePhoto/ plus name, any other value gives user/Id/ plus name. With Id "42" and
     * header "p_", that is "42/ProfilePhoto/p_" or "user/42/p_" followed by the timestamp and
     * ".jpg". upload returns at once, and the outcome arrives through UploadListener.
     */
    private void savePhotoToS3(File pic) {

        try {

            Calendar currDate = Calendar.getInstance();

            if(userType.equals(General.BABY))
            {
                s3Location = Id + "/ProfilePhoto/" + photoFileHeaderName + DATE_FORMAT_IMAGE.format(currDate.getTime()).toString() + ".jpg";
            }
            else
            {
                s3Location = "user/" + Id + "/" + photoFileHeaderName + DATE_FORMAT_IMAGE.format(currDate.getTime()).toString() + ".jpg";
            }
            Log.d("test","Constants.BUCKET_NAME:example-bucket");
            Log.d("test","s3Location:"+s3Location);
            TransferObserver observer = transferUtility.upload("example-bucket", s3Location,pic);
            observer.setTransferListener(new UploadListener());


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ProgressDialog pdLoad;
    TransferUtility transferUtility;
    /**
     * Creates one ProgressDialog on first use and reuses it. It can't be cancelled, so the user
     * can't close it during an upload, and a call while it is showing only changes the message.
     */
    private void Progress_Show(String msg) {
        if (pdLoad == null) {
            pdLoad = new ProgressDialog(getActivity());
        }

        pdLoad.setMessage(msg);
        pdLoad.setCancelable(false);
        pdLoad.setCanceledOnTouchOutside(false);
        if(pdLoad.isShowing() == false)
            pdLoad.show();
    }

    /**
     * Creates a dialog when none exists, so the dismiss call below always has an object.
     */
    private void Progress_Hide() {
        if (pdLoad == null) {
            pdLoad = new ProgressDialog(getActivity());
        }

        pdLoad.dismiss();
    }

    /**
     * Ends the dialog on an error or on completion; only completion sets photoPath first.
     */
    private  class UploadListener implements TransferListener {

        @Override
        public void onError(int id, Exception e) {
            Progress_Hide();
            // Allowing state loss lets the dismiss go through even when the upload fails after the
            // host has saved its state.
            dismissAllowingStateLoss();

        }

        @Override
        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            // 512 of 2048 bytes gives 0.25 times 100, so 25.
            int percentage = (int) ((float) bytesCurrent / bytesTotal * 100.0);

        }

        @Override
        public void onStateChanged(int id, TransferState newState) {
            // Every state other than IN_PROGRESS, COMPLETED and the waiting states cancels the
            // transfer by id, including paused states.
            if (newState != TransferState.IN_PROGRESS) {

                if (newState == TransferState.COMPLETED) {
                    try {
                        // photoPath is set before dismiss, so onDismiss hands the new key to the
                        // listener.
                        photoPath=s3Location;
                        Progress_Hide();
                        dismiss();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
                else if (newState != TransferState.WAITING
                        && newState != TransferState.WAITING_FOR_NETWORK
                        && newState != TransferState.RESUMED_WAITING)
                {
                    if (transferUtility != null) {
                        transferUtility.cancel(id);
                    }
                }
            }
        }
    }

}
