/*
 * Inflates a panel that reports failed uploads with a count, a background image and two buttons.
 * The section type decides which stored general setting both buttons reset to "0": the memory-lane
 * flag for "Memory", the public flag for any other value. View then opens the upload queue screen
 * for that section. Retry instead resets the current member's queue status in the database and
 * starts the upload service with the same "Section" extra.
 */
package com.brirovan.firstsmile.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.UploadPhotoService2;
import com.brirovan.firstsmile.UploadQueueActivity;
import com.brirovan.firstsmile.database.DatabaseHandler;

public class CustomUploadFailView extends RelativeLayout {

    public Button btnView, btnRetry;
    TextView lblDesc;
    SimpleDraweeView imgProgres;
    ListView list;
    /**
     * Section key, set by the type constructor or setType. It must be non-null before either
     * button is tapped, because both handlers call equals on it.
     */
    String pType;

    public CustomUploadFailView(Context context) {
        super(context);
        init();
    }

    public CustomUploadFailView(Context context, String type) {
        super(context);
        init();
        this.setType(type);
    }

    public CustomUploadFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomUploadFailView(Context context, AttributeSet attrs,  int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the findViewById lookups always run after the layout has
     * been inflated into this view.
     */
    public void init() {
        // Inflate the XML layout for this View
        inflate(getContext(), R.layout.custom_upload_fail, this);
        lblDesc = (TextView) findViewById(R.id.lblDesc);
        imgProgres = (SimpleDraweeView) findViewById(R.id.imgProgress);
        // The retry background is loaded through a Fresco controller so the view's aspect ratio
        // can follow the decoded image.
        this.loadImage(Uri.parse(General.resourceToUriFresco(R.drawable.retry_bg)));

        btnView = (Button) findViewById(R.id.btnView);
        btnRetry = (Button) findViewById(R.id.btnRetry);

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHandler db = new DatabaseHandler(getContext());
                // The match is exact and case-sensitive, so a value such as "memory" falls to the
                // public setting.
                if (pType.equals("Memory")){
                    db.updateGenSetings(General.DBGenTblFailUploadMemoryLaneView, "0", "");
                }else{
                    db.updateGenSetings(General.DBGenTblFailUploadPublicView, "0", "");
                }

                // The queue activity is started from the view's own context, with the section
                // passed as "Section".
                Intent newIntent = new Intent(CustomUploadFailView.this.getContext(), UploadQueueActivity.class);
                newIntent.putExtra("Section", pType);
                CustomUploadFailView.this.getContext().startActivity(newIntent);
            }
        });

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseHandler db = new DatabaseHandler(getContext());
                if (pType.equals("Memory")){
                    db.updateGenSetings(General.DBGenTblFailUploadMemoryLaneView, "0", "");
                }else{
                    db.updateGenSetings(General.DBGenTblFailUploadPublicView, "0", "");
                }

                String memid = SessionCenter.getMemID(CustomUploadFailView.this.getContext());
                // The member's queue status is updated before the service is started.
                db.retryQueueStatus(memid);

                Intent newService = new Intent(CustomUploadFailView.this.getContext(), UploadPhotoService2.class);
                newService.putExtra("Section", pType);
                CustomUploadFailView.this.getContext().startService(newService);
            }
        });
    }

    public void setType(String type){
        this.pType = type;
    }

    /**
     * Puts the count into the "###" placeholder of the string resource. For example, a count of 3
     * turns every "###" in the text into "3".
     */
    public void setNumber(int failCount){
        String finalString = this.getResources().getString(R.string.UploadFailMessagePanel);
        finalString = finalString.replace("###", String.valueOf(failCount));
        lblDesc.setText(finalString);
    }

    public void loadImage(Uri uri){

        // On the final image, sets the view's aspect ratio to width over height, so a 400x200
        // image gives 2.0 and the drawee keeps its proportions. A null ImageInfo leaves the ratio
        // unchanged. Intermediate images and failures are ignored.
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }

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
}
