/*
 * Shows a one-button message dialog with a header image, where the message is rendered from an
 * HTML string resource. The header container's height is set from the bitmap's aspect ratio at the
 * device width, so the image keeps its proportions across screens.
 */
package com.brirovan.firstsmile.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirovan.firstsmile.BaseDialog;
import com.brirovan.firstsmile.R;

public class CustomShareLinkDialog extends BaseDialog {
    public Activity a;
    public Dialog d;

    private RelativeLayout rlMain1;
    private TextView btnConfirm, txt_message;
    private ImageView img_headerImage;

    public CustomShareLinkDialog(Activity a) {
        super(a);
        this.a = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_sharelink_dialog);

        rlMain1 = (RelativeLayout) findViewById(R.id.rlMain1);
        btnConfirm = (TextView) findViewById(R.id.btnConfirm);
        txt_message = (TextView) findViewById(R.id.txt_message);
        img_headerImage = (ImageView) findViewById(R.id.img_headerImage);

        // The cast requires the layout's header image to be a BitmapDrawable; any other drawable
        // type throws here.
        BitmapDrawable bd = (BitmapDrawable) img_headerImage.getDrawable();

        int oriImgWidth = bd.getBitmap().getWidth();
        int oriImgHeight = bd.getBitmap().getHeight();

        // The height comes from HeightCenter.findRatioHeight, given the bitmap's own width and
        // height and HeightCenter.DEVICE_WIDTH.
        int imgHeight = HeightCenter.findRatioHeight(oriImgWidth, oriImgHeight, HeightCenter.DEVICE_WIDTH );

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlMain1.getLayoutParams();
        params.height = imgHeight;
        rlMain1.setLayoutParams(params);

        // Html.fromHtml turns markup in the string resource into styled spans, which the SPANNABLE
        // buffer type then keeps.
        Spanned	message = Html.fromHtml(a.getResources().getString(R.string.CustomDialog_ShareLink_Msg));
        txt_message.setText(message, TextView.BufferType.SPANNABLE);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


}
