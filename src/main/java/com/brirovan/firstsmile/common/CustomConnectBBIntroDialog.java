/*
 * Shows a title-less intro dialog whose header image, two description lines and confirm label come
 * either from the layout or, with the five-argument constructor, from the caller. onCreate fills
 * the views, then resizes the header container to a height computed from the image's pixel size
 * and the device width. Close just dismisses, while confirm first notifies the listener set
 * through OnDialogConfirmClickListener and then dismisses.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovan.firstsmile.BaseDialog;
import com.brirovan.firstsmile.R;

/**
 * Intro dialog with a header image, up to two lines of description and a confirm button.
 */
public class CustomConnectBBIntroDialog extends BaseDialog {

    public Activity a;
    public Dialog d;
    private RelativeLayout rlMain1;
    private TextView btnConfirm;
    private ImageView btn_close;
    private TextView desc1, desc2;
    private ImageView img_headerImage;
    /**
     * Set only by the five-argument constructor; while false, onCreate leaves the image and texts
     * that the layout itself defines.
     */
    private boolean customInit = false;
    protected OnDialogConfirmClickListener saveCallBack = null;
    private String text1;
    private String text2;
    private String confirmText;
    private int imgRes;

    public CustomConnectBBIntroDialog(Activity a) {

        super(a);
    }

    public CustomConnectBBIntroDialog(Activity a,int imgRes,String text1,String text2,String confirmText){
        super(a);
        this.imgRes = imgRes;
        this.text1 = text1;
        this.text2 = text2;
        this.confirmText = confirmText;
        customInit = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_connect_baby_dialog);

        rlMain1=(RelativeLayout) findViewById(R.id.rlMain1);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        img_headerImage=(ImageView) findViewById(R.id.img_headerImage);
        btn_close = (ImageView) findViewById(R.id.btn_close);
        desc1 = (TextView) findViewById(R.id.desc1);
        desc2 = (TextView) findViewById(R.id.desc2);

        if (customInit == true){

            // getDrawable with a theme argument exists from API 21 (Lollipop), so older releases
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                img_headerImage.setImageDrawable(getContext().getResources().getDrawable(imgRes, getContext().getTheme()));
            } else {
                img_headerImage.setImageDrawable(getContext().getResources().getDrawable(imgRes));
            }

            desc1.setText(text1);
            // An empty second line hides desc2 with GONE so it takes no space, rather than leaving
            // a blank line.
            if (text2.length() > 0){
                desc2.setText(text2);
            }
            else{
                desc2.setVisibility(View.GONE);
            }
            btnConfirm.setText(confirmText);
        }

        // Size the header area to the image's aspect ratio at full device width
        BitmapDrawable bd = (BitmapDrawable) img_headerImage.getDrawable();
        // The cast above requires the header drawable, from the layout or from imgRes, to be a
        // BitmapDrawable; its pixel width and height feed the ratio calculation.
        int oriImgWidth = bd.getBitmap().getWidth();
        int oriImgHeight = bd.getBitmap().getHeight();
        int imgHeight = HeightCenter.findRatioHeight(oriImgWidth,oriImgHeight,HeightCenter.DEVICE_WIDTH);

        // The computed height is written into rlMain1's existing layout params and applied again
        // so the container lays out at that height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMain1.getLayoutParams();
        params.height = imgHeight;
        rlMain1.setLayoutParams(params);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener always receives an empty string and is notified before the dialog
                // dismisses.
                if (saveCallBack!=null) {
                    saveCallBack.onDialogConfirmClick("");
                }
                dismiss();

            }
        });



    }


    public interface OnDialogConfirmClickListener {
        public void onDialogConfirmClick(String result);
    }

    /**
     * Registers the confirm listener; the click handler reads the field at tap time, so this can
     * be called before or after the dialog is shown.
     */
    public void OnDialogConfirmClickListener(OnDialogConfirmClickListener callback) {
        this.saveCallBack = callback;
    }




}
