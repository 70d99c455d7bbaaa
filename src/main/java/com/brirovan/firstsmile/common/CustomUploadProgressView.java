/*
 * Inflates an upload progress panel with a bar, a percentage label, an "n / total" counter and a
 * background image. setProgress turns the current item's progress into an overall percentage
 * across the whole queue and animates the bar to it. setProgressText shows the current position.
 * The four-argument constructor calls both once, right after inflation.
 */
package com.brirovan.firstsmile.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.brirovan.firstsmile.R;

public class CustomUploadProgressView extends RelativeLayout {

    ProgressBar pbProgress;
    TextView lblStatus;
    TextView lblProgressLeft;
    TextView lblProgressRight;
    SimpleDraweeView imgProgres;

    public CustomUploadProgressView(Context context) {
        super(context);
        init();
    }

    /**
     * The arguments are the current item's percent, its 1-based position in the queue, and the
     * queue length.
     */
    public CustomUploadProgressView(Context context, int progrss, int index, int totalQueue) {
        super(context);
        init();
        this.setProgress(progrss, index, totalQueue);
        this.setProgressText(index, totalQueue);
    }

    public CustomUploadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomUploadProgressView(Context context, AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Inflate the XML layout for this View
        inflate(getContext(), R.layout.custom_upload_progress, this);

        pbProgress = (ProgressBar) findViewById(R.id.progressUpload);
        // The bar's range is 0 to 100, so it can take the overall percentage directly.
        pbProgress.setMax(100);
        Drawable customDrawable = getContext().getResources().getDrawable(R.drawable.custom_progressbar);
        pbProgress.setProgressDrawable(customDrawable);
        lblStatus = (TextView) findViewById(R.id.lblStatus);

        lblProgressLeft = (TextView) findViewById(R.id.lblProgressLeft);
        lblProgressRight = (TextView) findViewById(R.id.lblProgressRight);
        imgProgres = (SimpleDraweeView) findViewById(R.id.imgProgress);
        // The background is loaded through a controller whose listener adjusts the view's aspect
        // ratio once the image is decoded.
        this.loadImage(Uri.parse(General.resourceToUriFresco(R.drawable.uploading_bg)));
    }

    public void loadImage(Uri uri){

        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }

                // The aspect ratio is width over height; for example, 300x150 gives 2.0.
                imgProgres.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(uri).build();

        imgProgres.setController(controller);
    }

    public void setProgress(int pProgress, int index, int totalQueue){
        pbProgress.setMax(100);

        // Counts the items already finished (index-1) plus the current item's fraction as
        // completed units out of totalQueue. For example, 50% on item 2 of 4 gives (0.5+1)/4*100 =
        // 37.5, truncated to 37. index is 1-based and totalQueue must be positive.
        int percent = (int)(((pProgress/100.0) + (index-1))/(totalQueue * 1.0) * 100.0);
        // Animates the bar's "progress" property from its current value to the new percent over
        // 500 ms at a constant rate, so successive updates glide rather than jump.
        ObjectAnimator animation = ObjectAnimator.ofInt(pbProgress, "progress", percent);
        animation.setDuration(500); // 0.5 second
        animation.setInterpolator(new LinearInterpolator());
        animation.start();

        Log.d("test", "Upload Percentage:" + percent);

        // The label shows the new percent at once, while the bar is still animating toward it.
        lblProgressRight.setText(String.valueOf(percent)+"%");
    }


    /**
     * For example, curr 2 and total 4 show "2 / 4".
     */
    public void setProgressText(int curr, int total){
        lblProgressLeft.setText(String.valueOf(curr) + " / " + String.valueOf(total));
    }
}
