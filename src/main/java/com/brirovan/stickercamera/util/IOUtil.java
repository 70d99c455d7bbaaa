package com.brirovan.stickercamera.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

    /**
     * Closes the stream, ignoring null and any error on close.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null)
            return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
