/*
 * Shows one full-screen, zoomable photo preview with a checkbox that adds the photo to, or removes
 * it from, a selection shared with the hosting PhotoMultiSelectPreviewActivity. The caller must
 * call setAsset and setDatas before the view is created, because onCreateView reads those fields
 * to load the image and set the checkbox. Selection entries have the form "path|date" and sit in
 * selectedUrl, with videoIsImport as a parallel list kept at the same indices. After each change,
 * both lists are passed back to the activity.
 */
package com.brirovan.firstsmile.widget;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.facebook.fresco.zoomable.ZoomableDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.brirovan.firstsmile.PhotoMultiSelectPreviewActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.HeightCenter;

import java.util.ArrayList;

public class ViewPagerFragment extends Fragment {
    /**
     * Filled in by onCreateView. If the view is never created, these stay null.
     */
    ZoomableDraweeView imageView;
    ProgressBar pb;
    Drawable progressBar;
    /**
     * Decides whether the checkbox is visible. It is INVISIBLE rather than GONE, so it still takes
     * up its space in the layout.
     */
    Boolean showTick = false;
    CheckBox cbSelected;
    ImageButton ibSelected;

    private static final String BUNDLE_ASSET = "asset";
    private String asset, assetDate;


    /**
     * Only stores values. The image loads later in onCreateView, so calling this after the view
     * exists has no effect on it.
     */
    public void setAsset(final String asset, String assetDate) {
        this.asset = asset;
        this.assetDate = assetDate;
    }

    ArrayList<String> selectedUrl;
    ArrayList<Boolean> videoIsImport;

    /**
     * Keeps the caller's list objects, not copies. The checkbox listener changes these lists in
     * place, so whoever passed them sees the changes directly.
     */
    public void setDatas(Boolean showTick, ArrayList<String> selectedUrl, ArrayList<Boolean> videoIsImport) {

        this.showTick = showTick;
        this.selectedUrl = selectedUrl;
        this.videoIsImport = videoIsImport;


    }


    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater
                .inflate(R.layout.layout_subsample_image, container, false);

        try {


            cbSelected = (CheckBox) rootView.findViewById(R.id.cbSelect);
            if (showTick) {
                cbSelected.setVisibility(View.VISIBLE);
            } else {
                cbSelected.setVisibility(View.INVISIBLE);
            }
            cbSelected.setChecked(false);

            imageView = (ZoomableDraweeView) rootView.findViewById(R.id.imageView);
            pb = (ProgressBar) rootView.findViewById(R.id.progressBar);
            // The same drawable is used by the ProgressBar and as the hierarchy's progress image
            // below, so both show the same level.
            progressBar = new CircleBarDrawable();
            progressBar.setLevel(0);
            pb.setProgressDrawable(progressBar);
            pb.setProgress(0);
            pb.refreshDrawableState();


            // Restores the path after the fragment is recreated, but never overrides a path
            // already set through setAsset.
            if (savedInstanceState != null && asset == null && savedInstanceState.containsKey(BUNDLE_ASSET)) {
                asset = savedInstanceState.getString(BUNDLE_ASSET);
            }
            if ((asset != null)) {
                // Both the path and the stored entries use the "file:" form. For example,
                // "/sdcard/a.jpg" becomes "file:/sdcard/a.jpg", which matches the entry
                // "file:/sdcard/a.jpg|date" by substring. A restored path already has the prefix,
                // so the check stops it being added twice.
                if (!asset.startsWith("file:")) {
                    asset = "file:" + asset;
                }


                // Ticks the box if the path is already selected. The listener is attached only
                // afterwards, so this first setChecked does not add a duplicate entry.
                for (int i = 0; selectedUrl != null && i < selectedUrl.size(); i++) {

                    if (selectedUrl.get(i).contains(asset)) {
                        cbSelected.setChecked(true);
                        break;
                    }

                }


                cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                        if (!isChecked) {


                            // Removes the first match from both lists at the same index, so
                            // selectedUrl and videoIsImport stay the same length and stay aligned.
                            for (int i = 0; i < selectedUrl.size(); i++) {

                                if (selectedUrl.get(i).contains(asset)) {
                                    selectedUrl.remove(i);
                                    videoIsImport.remove(i);
                                    break;
                                }

                            }

                        } else {

                            // The entry stores the date after a "|" separator. A photo added here
                            // is always marked false in the parallel list.
                            selectedUrl.add(asset + "|" + assetDate);
                            videoIsImport.add(false);
                        }


                        ((PhotoMultiSelectPreviewActivity) getActivity()).updateSelectedData(selectedUrl, videoIsImport);


                    }
                });


                // Decodes at most the device's screen size, not the full-resolution file.
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(asset))
                        .setResizeOptions(new ResizeOptions(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT))
                        .build();


                DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .setOldController(imageView.getController())
                        .build();
                GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .setProgressBarImage(progressBar)
                        .build();
                imageView.setController(draweeController);
                imageView.setHierarchy(hierarchy);

                // Keeps the checkbox drawn above the zoomable image.
                cbSelected.bringToFront();


            }
        } catch (Exception ex) {
        }
        return rootView;
    }

    public void loadPhoto() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final View view = getView();
        // The path is saved only while the fragment has a view.
        if (view != null) {

            outState.putString(BUNDLE_ASSET, asset);

        }
    }

}
