/*
 * Fixed folder names for the compressor: the application directory, plus slash-wrapped subfolders
 * for output and temporary files.
 */
package com.brirovan.vidcompress;

public class Config {

    // Media compressor configuration
    public static final String VIDEO_COMPRESSOR_APPLICATION_DIR_NAME = "FirstSmile";
    public static final String VIDEO_COMPRESSOR_COMPRESSED_VIDEOS_DIR = "/compress/";
    public static final String VIDEO_COMPRESSOR_TEMP_DIR = "/Temp/";
}
