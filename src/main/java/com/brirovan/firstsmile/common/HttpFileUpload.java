/*
 * Streams one file to a URL as a multipart/form-data POST and reports the server's reply. Send_Now
 * writes three text parts with writeField, then the file part, then reads the status and body with
 * readAll. On a 2xx status it broadcasts the trimmed body through the activity's
 * LocalBroadcastManager. Any other status or I/O failure throws. The finally block closes the
 * given stream and disconnects on every path.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one file as multipart/form-data to an upload handler, with the upload type, the owner id
 * and the file it replaces as form fields. On a 2xx reply the reply body (the stored file name)
 * is broadcast locally as the "status" extra of DONE_UPLOAD. A failed send, or any other reply,
 * throws to the caller.
 */
public class HttpFileUpload {

    /**
     * Receivers must register for exactly this action string to get the stored name.
     */
    private static final String DONE_UPLOAD = "com.macromac.bbvaccine.DONEUPLOAD";

    /**
     * Multipart header lines and delimiters all end in CRLF.
     */
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    private final String url;
    private final String fileName;
    private final String type;
    private final String id;
    private final String oldFile;
    private final Activity activity;

    public HttpFileUpload(String url, String fileName, String type, String id, String oldFile, Activity activity) {
        this.url = url;
        this.fileName = fileName;
        this.type = type;
        this.id = id;
        this.oldFile = oldFile;
        this.activity = activity;
    }

    /**
     * Sends the stream's content and closes it. Blocks until the server answers, so call it off
     * the UI thread.
     */
    public void Send_Now(FileInputStream fileInputStream) throws Exception {
        // A new boundary for each call. The same string opens every part and, with two trailing
        // hyphens, closes the body.
        String boundary = "----FirstSmileBoundary" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Chunked streaming sends the body without a known length, so the file is never
            // buffered whole in memory.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            writeField(dos, boundary, "type", type);
            writeField(dos, boundary, "id", id);
            writeField(dos, boundary, "oldFile", oldFile);

            // The file part; its filename is the name given to the constructor, not a path read
            // from the stream.
            dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"" + fileName + "\"" + LINE_END);
            dos.writeBytes("Content-Type: image/jpeg" + LINE_END);
            dos.writeBytes(LINE_END);
            byte[] buffer = new byte[8192];
            int bytesRead;
            // Copies in 8 KB blocks until read returns -1 at the end of the file.
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                dos.write(buffer, 0, bytesRead);
            }
            // This CRLF belongs to the closing delimiter, so the file bytes end exactly as read.
            dos.writeBytes(LINE_END);
            dos.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            dos.flush();
            // Closing the output completes the request body before getResponseCode waits for the
            // reply.
            dos.close();

            int code = conn.getResponseCode();
            // For statuses of 400 and above the body is in the error stream, and getInputStream
            // would throw instead of returning it.
            InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String response = readAll(is);
            Log.d("HttpFileUpload", "code:" + code + " response:" + response);

            if (code >= 200 && code < 300) {
                Intent intent = new Intent(DONE_UPLOAD);
                // Trimmed so that a trailing newline from the server does not end up in the extra.
                intent.putExtra("status", response.trim());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            } else {
                throw new IOException("Upload failed with HTTP " + code + ": " + response);
            }
        } finally {
            try {
                // Closed here, even when the upload throws, so the caller never has to close it.
                fileInputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeField(DataOutputStream dos, String boundary, String name, String value) throws Exception {
        dos.writeBytes(TWO_HYPHENS + boundary + LINE_END);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        dos.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END);
        dos.writeBytes(LINE_END);
        // A null value is sent as an empty field. Values are encoded as UTF-8, while writeBytes on
        // the header lines keeps only the low byte of each char.
        dos.write((value == null ? "" : value).getBytes("UTF-8"));
        dos.writeBytes(LINE_END);
    }

    private static String readAll(InputStream is) throws Exception {
        // getErrorStream can return null when there is no body; an empty string stands for it
        // then.
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        // Decoded only after all bytes are collected, so a multi-byte character split across two
        // buffers still decodes correctly.
        return out.toString("UTF-8");
    }
}
