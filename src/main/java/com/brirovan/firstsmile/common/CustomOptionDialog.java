/*
 * Shows a title-less dialog with a description and one green button per string in optionTexts,
 * built in code inside the ly_buttons container. Each button carries its list index as a tag, and
 * the shared onClick forwards that index to the item listener, while the close control forwards a
 * fixed value instead. Neither path dismisses the dialog, so the listener decides when to close
 * it.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovan.firstsmile.R;

import java.util.List;

/**
 * Dialog showing a description and one button per option text.
 */
public class CustomOptionDialog extends Dialog implements View.OnClickListener {

    public Activity c;
    public Dialog d;
    private RelativeLayout btnClose;
    private LinearLayout llRoot;
    private TextView tvDesc;
    private List<String> optionTexts;
    private String textDesc;
    private OnDialogItemClickListener listener;

    public CustomOptionDialog(Activity a, List<String> optionTexts, String desc){
        super(a);
        this.c = a;
        this.optionTexts = optionTexts;
        this.textDesc = desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_edit_complete_dialog);

        btnClose = (RelativeLayout) findViewById(R.id.btn_close);
        llRoot = (LinearLayout) findViewById(R.id.ly_buttons);
        tvDesc = (TextView) findViewById(R.id.tv_desc);

        tvDesc.setText(textDesc);

        // 8dp in pixels
        final float scale = c.getResources().getDisplayMetrics().density;
        // Converts 8dp to pixels with rounding; density 2.0 gives 8*2+0.5 = 16.5, truncated to 16,
        // and density 1.5 gives 12.
        int dp = (int) (8 * scale + 0.5f);

        // One LayoutParams instance, full width and centred with equal margins, is reused for
        // every option view.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(dp, dp, dp, dp);

        for (int i = 0; i < optionTexts.size(); i++) {
            TextView tv = new TextView(c);
            tv.setPadding(dp, dp, dp, dp);
            tv.setTextColor(c.getResources().getColor(R.color.White));
            tv.setText(optionTexts.get(i));
            tv.setLayoutParams(lp);
            tv.setBackgroundResource(R.drawable.btn_green_medium);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            // The tag is the option's position in optionTexts, read back in onClick.
            tv.setTag(i);
            tv.setOnClickListener(this);
            llRoot.addView(tv);
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    // Reports the fixed index 2, the same number that a third option's tag would
                    // carry.
                    listener.OnDialogItemClick(2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (listener!=null){
            // The Integer tag set while building the buttons unboxes to the clicked option's
            // index, for example 0 for the first string.
            listener.OnDialogItemClick((Integer)v.getTag());
        }
    }

    public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
        this.listener = listener;
    }

    public String getTextDesc() {
        return textDesc;
    }

    /**
     * Only changes the field; the description view is filled from it once, in onCreate.
     */
    public void setTextDesc(String textDesc) {
        this.textDesc = textDesc;
    }

    public interface OnDialogItemClickListener {
        void OnDialogItemClick(int itemIndex);
    }


}
