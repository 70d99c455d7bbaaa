/*
 * Works as a chain of activity results. onCreate asks for an image. The picked content is copied
 * into a new temp file under FirstSmile on external storage and sent to cropping. The crop
 * result's path and a second fresh temp path go to the processing screen, then this activity
 * finishes. A non-OK result, missing data or an exception finishes it, the last after a short
 * toast.
 */
package com.brirovan.firstsmile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.brirovan.firstsmile.common.General;
import com.brirovan.stickercamera.CropPhotoActivity;
import com.brirovan.stickercamera.PhotoProcessActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The stand-alone photo editor (More > Photo Editor) has no screen of its own: it lets the user
 * pick a photo from the gallery, crops it (CropPhotoActivity) and hands it to PhotoProcessActivity
 * for filters and stickers, which ends in the share screen. Cancelling any step closes it.
 */
public class PhotoEditorGalleryActivity extends BaseActivity {

    /**
     * Tell the two steps apart in onActivityResult; an OK result with any other code does nothing.
     */
    private static final int REQUEST_PICK_PHOTO = 1, REQUEST_CROP_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreate the picker is already open, and its result still
        // comes back here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop step must also return a data Uri, because its path is what the processing
        // screen receives.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        try {
            if (requestCode == REQUEST_PICK_PHOTO) {
                // The crop screen reads a file path, so the picked content is copied to a file first.
                File picked = newTempFile();
                InputStream in = getContentResolver().openInputStream(data.getData());
                try {
                    OutputStream out = new FileOutputStream(picked);
                    try {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }

                Intent cropIntent = new Intent(this, CropPhotoActivity.class);
                // Both the "target" extra and the data Uri point at the copied file; maxSize comes
                // from General.PhotoPublicSize.
                cropIntent.putExtra("isPhotoEdit", "1");
                cropIntent.putExtra("maxSize", General.PhotoPublicSize);
                cropIntent.putExtra("target", picked.getPath());
                cropIntent.setData(Uri.fromFile(picked));
                startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
            } else if (requestCode == REQUEST_CROP_PHOTO) {
                Intent processIntent = new Intent(this, PhotoProcessActivity.class);
                processIntent.putExtra("FILEURL", data.getData().getPath());
                // Each call makes a new name, so the processed output is written to a different
                // file than the cropped input.
                processIntent.putExtra("FILEDEST", newTempFile().getPath());
                processIntent.putExtra("ISLOCALFILE", true);
                startActivity(processIntent);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.ShowAlert), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private File newTempFile() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/FirstSmile");
        dir.mkdirs();
        // Names follow temp<millis>.jpg, so they differ from one call to the next; mkdirs does
        // nothing when the folder already exists.
        return new File(dir, "temp" + System.currentTimeMillis() + ".jpg");
    }
}
