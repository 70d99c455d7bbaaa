/*
 * Serves one file, temp.jpg in a FirstSmile folder under the app's internal files directory, for
 * whatever URI it is given, because the path is never read. openFile hands out a descriptor in the
 * requested mode, query reports the file's name and size, and delete removes the file. Insert and
 * update change nothing. tempFile creates the folder whenever it is missing, before each use.
 */
package com.brirovan.firstsmile.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Gives the camera app a writable URI for the temporary photo when there is no external storage:
 * files/FirstSmile/temp.jpg, the file General.Storage_OpenExternal falls back to.
 */
public class InternalStorageContentProvider extends ContentProvider {

    /**
     * Any URI routed to this provider reaches the same file; the path part plays no role.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.brirovan.firstsmile.internalstorage/");

    private static final String FOLDER = "FirstSmile";
    private static final String TEMP_PHOTO_FILE_NAME = "temp.jpg";

    private File tempFile() {
        File folder = new File(getContext().getFilesDir(), FOLDER);
        if (!folder.exists()) {
            // The mkdirs result is not checked, so a folder that cannot be made surfaces later as
            // FileNotFoundException from open.
            folder.mkdirs();
        }
        return new File(folder, TEMP_PHOTO_FILE_NAME);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = tempFile();
        int fileMode = ParcelFileDescriptor.parseMode(mode);
        // Write modes get MODE_CREATE so the first write creates the file. A read-only open before
        // any photo exists throws FileNotFoundException.
        if ((fileMode & ParcelFileDescriptor.MODE_WRITE_ONLY) != 0 || (fileMode & ParcelFileDescriptor.MODE_READ_WRITE) != 0) {
            fileMode |= ParcelFileDescriptor.MODE_CREATE;
        }
        return ParcelFileDescriptor.open(file, fileMode);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = tempFile();
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // Size is 0 when no photo has been written yet, since File.length returns 0 for a missing
        // file.
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Reports 1 if the file was removed, and 0 if it was absent or could not be deleted.
        return tempFile().delete() ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
