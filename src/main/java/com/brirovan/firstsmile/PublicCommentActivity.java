package com.brirovan.firstsmile;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * The comments of one post, opened with "PhotoID" (a push) or "data", the post's row as JSON
 * (the photo grids). CommentsActivity does the work; it reads the id as "photoID".
 */
public class PublicCommentActivity extends CommentsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String photoID = getIntent().getStringExtra("PhotoID");
        if (photoID == null) {
            try {
                photoID = new JSONObject(getIntent().getStringExtra("data")).getString("PhotoID");
            } catch (Exception ex) {
                ex.printStackTrace();
                photoID = "0";
            }
        }
        getIntent().putExtra("photoID", photoID);
        getIntent().putExtra("selPos", -1);
        super.onCreate(savedInstanceState);
    }
}
