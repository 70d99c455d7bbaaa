package com.brirovan.vidcompress.file;

import android.os.Environment;

import com.brirovan.vidcompress.Config;

import java.io.File;

public class FileUtils {

    /**
     * Creates FirstSmile/compress/ and FirstSmile/Temp/ on external storage, where the compressed
     * and temporary videos are written.
     */
    public static void createApplicationFolder() {
        String base = Environment.getExternalStorageDirectory().getPath() + File.separator
                + Config.VIDEO_COMPRESSOR_APPLICATION_DIR_NAME;
        File compressed = new File(base + Config.VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR);
        if (!compressed.exists())
            compressed.mkdirs();
        File temp = new File(base + Config.VIDEO_COMPRESSOR_TEMP_DIR);
        if (!temp.exists())
            temp.mkdirs();
    }
}
