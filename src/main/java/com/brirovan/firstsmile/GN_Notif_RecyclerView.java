/*
 * Shows notifications in a dialog-sized window: a section header, the notification passed in the
 * launching intent, and any newer ones found in shared preferences. While resumed, a Timer reads
 * the "GN_Data" preferences every two seconds on the UI thread and inserts notifications whose
 * action id is not yet listed just below the header. The close button, the add action and
 * onDestroy all reset the "count_open" counter in "openGNDialog". closeDialog, which onDestroy
 * always calls, also clears the stored notification data and stops the timer.
 */
package com.brirovan.firstsmile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.brirovan.firstsmile.adapter.GN_NotifAdapter;
import com.brirovan.firstsmile.common.General;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.animators.FadeInRightAnimator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GN_Notif_RecyclerView extends Activity {

    private GN_NotifAdapter adapter;
    /**
     * Index 0 holds the section header added in onCreate; refresh_ListView casts every later entry
     * to GN_NotifItem.
     */
    private ArrayList<GNItem> items;

    private ImageButton btnClose;
    /**
     * Polling timer, replaced in each onResume and cancelled when the dialog closes.
     */
    private Timer autoUpdate;
    private Handler mHandler;
    private GN_NotifAdapter gnAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gn_recyclerview_activity);
        // Touching outside the window does not close it, so it ends through its buttons or when
        // the activity is destroyed.
        this.setFinishOnTouchOutside(false);

        WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        int width = size.x;

        // The window takes the full screen width and 70% of its height; a 1080 by 1920 display
        // gives a 1080 by 1344 window.
        int newH = (int) (height *0.7);
        int newW = width *1;
        this.getWindow().setLayout(newW,newH);

        btnClose = (ImageButton) findViewById(R.id.btn_close);

        // Setup RecyclerView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // New rows fade in from the right as they are inserted.
        recyclerView.setItemAnimator(new FadeInRightAnimator());


        items = new ArrayList<GNItem>();

        items.add(new GN_SectionItem("H",1));

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras only the header shows until polling finds stored notifications.
        if (extras != null) {
            String pImg = extras.getString("pImgMain");
            String pTitle = extras.getString("pTitle");
            String pDesc = extras.getString("pDesc");
            String pActId = intent.getStringExtra("pActId");
            items.add(new GN_NotifItem(pImg,pTitle,pDesc,pActId));
        }

        gnAdapter = new GN_NotifAdapter(this, items);
        recyclerView.setAdapter(gnAdapter);

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notification_Goto gets the fixed code "18" and empty strings. If it returns an
                // Intent, the dialog is closed and its stored data cleared before the target
                // starts; if it returns null, the dialog stays open.
                Intent gotoIntent = General.Notification_Goto(getApplicationContext(), "18", "", "", "", "");
                if (gotoIntent != null) {
                    closeDialog();
                    startActivity(gotoIntent);
                }
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the open counter and finishes; the stored notification data is cleared
                // afterwards, when onDestroy runs closeDialog.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("openGNDialog", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("count_open",0);
                editor.commit();
                finish();
                autoUpdate.cancel();
            }
        });


    }
/**
 * Re-reads the stored JSON array on each timer tick. Each row needs img_main, title, desc and
 * actId; a missing key throws, which ends this pass for the remaining rows until the next tick.
 */
private void refresh_ListView(){
    Log.d("test","onrefresh");
    SharedPreferences pref2 = getApplicationContext().getSharedPreferences("GN_Data", Context.MODE_PRIVATE);
    try {
        // The "[]" default means an absent preference adds nothing.
        JSONArray jsonArray_all = new JSONArray(pref2.getString("notif_data", "[]"));
        for (int i = 0; i < jsonArray_all.length(); i++) {
            JSONObject row = new JSONObject();
            JSONObject row_old = jsonArray_all.getJSONObject(i);
            String pImg = row_old.getString("img_main");
            String pTitle = row_old.getString("title");
            String pDesc = row_old.getString("desc");
            String pActId = row_old.getString("actId");


            // index 0 is the section header
            boolean isDuplicate = false;
            for(int j=0;j<items.size();j++){
                // Skips index 0, the header, because it is not a GN_NotifItem; a matching actId
                // marks the stored row as already shown.
                if(j>0){
                GN_NotifItem gni = (GN_NotifItem)items.get(j);
                  if( gni.getActId().equals(pActId)){
                      isDuplicate = true;
                  }
                }
            }

            if(!isDuplicate){
                // Inserting at position 1 puts each new row directly under the header, so in one
                // pass later stored rows end up above earlier ones.
                gnAdapter.add(new GN_NotifItem(pImg,pTitle,pDesc,pActId), 1);
            }

        }
    }
    catch(Exception e){
        e.printStackTrace();
    }
}
    @Override
    protected void onResume() {
        super.onResume();
        // Cancelling the previous Timer keeps only one poller running across repeated resumes.
        if (autoUpdate != null) {
            autoUpdate.cancel();
        }
        autoUpdate = new Timer();
        // Runs at once (delay 0) and then every 2000 ms. Timer runs on its own thread, so the
        // refresh is posted with runOnUiThread to change the adapter on the UI thread.
        autoUpdate.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                public void run() {
                        refresh_ListView();
                    }
                });
            }
        }, 0, 2000);

    }

    private void closeDialog(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences("openGNDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("count_open",0);
        editor.commit();
        //cancel data
        SharedPreferences pref2 = getApplicationContext().getSharedPreferences("GN_Data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = pref2.edit();
        // Clearing notif_data drops the pending notifications, so a later open of the dialog
        // starts with only what is stored from then on.
        editor2.putString("notif_data","");
        editor2.commit();
        autoUpdate.cancel();
        finish();
    }

    @Override
    protected void onDestroy() {
        Log.d("test","ondestory");
        // Runs closeDialog however the activity ends, so the stored data is cleared and the timer
        // stopped even after the close button has already finished the activity.
        closeDialog();
        super.onDestroy();
    }
}
