/*
 * Feeds a ViewPager with full-screen pages for a list of gallery items, each page showing a
 * zoomable Fresco image with a circular progress drawable, plus an overlay when the item is a
 * video. Each tappable view on a page carries its position as a tag, and every tap goes to
 * toggleControlPanel, which either launches VideoPlayActivity for a video or shows and hides the
 * host screen's top and bottom panels for a photo. Both listeners are called there without a null
 * check, so the host must set them before the first tap.
 */
package com.brirovan.firstsmile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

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
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.VideoPlayActivity;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.PhotoGalleryItem;

import java.util.ArrayList;

public class FullScreenImageAdapter extends PagerAdapter {
	private Activity _activity;
	private ArrayList<PhotoGalleryItem> _alldata;
	private Context c;
	private LayoutInflater inflater;

	private OnPlayPauseToggleListener onPlayPauseToggleListener;

	public void setOnPlayPauseToggleListener(OnPlayPauseToggleListener listener) {
		this.onPlayPauseToggleListener = listener;
	}

	private OnToggleControlPanelListener onToggleControlPanelListener;

	public void setOnToggleControlPanelListener(
			OnToggleControlPanelListener listener) {
		this.onToggleControlPanelListener = listener;
	}

	// constructor
	public FullScreenImageAdapter(Activity activity,
			ArrayList<PhotoGalleryItem> allData, Context parentContext) {
		this._activity = activity;
		this._alldata = allData;
		this.c = parentContext;
	}
	
	/**
	 * Only swaps the list reference; the ViewPager sees the change only after notifyDataSetChanged
	 * is called on this adapter.
	 */
	public void updateData(ArrayList<PhotoGalleryItem> allData){
		this._alldata = allData;
	}

	@Override
	public int getCount() {
		return this._alldata.size();
	}

	public PhotoGalleryItem getPhotoItem(int position) {
		return this._alldata.get(position);
	}

	/**
	 * instantiateItem returns the page view itself as the key object, so identity comparison
	 * suffices; the page layout root must be a RelativeLayout for the cast.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) _activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
				container, false);

		ZoomableDraweeView imgDisplay;
		ImageView imgDisplay_Video;

		imgDisplay = (ZoomableDraweeView) viewLayout
				.findViewById(R.id.imgDisplay);

		imgDisplay_Video = (ImageView) viewLayout
				.findViewById(R.id.imgDisplay_Video);
		imgDisplay_Video.setVisibility(View.INVISIBLE);

		ProgressBar pb = (ProgressBar) viewLayout
				.findViewById(R.id.progressBar);

		// Custom progress drawable shown while the image is loaded
		Drawable progressDrawable = new CircleBarDrawable();
		// Level 0 starts the circle empty; the same drawable is shared by the ProgressBar and the
		// Fresco hierarchy below.
		progressDrawable.setLevel(0);
		pb.setProgressDrawable(progressDrawable);
		pb.setProgress(0);
		pb.refreshDrawableState();

		PhotoGalleryItem data = _alldata.get(position);
		String resizePath = SkyzImage.ImageTransformation(data.PhotoPath(),
				HeightCenter.RESIZE_WIDTH_FULLSCREEN, -1);
		if (data.PhotoType().equals(General.PhotoTypeVideo)) {
			imgDisplay_Video.setVisibility(View.VISIBLE);
		} else {
			imgDisplay_Video.setVisibility(View.INVISIBLE);
		}

		Uri uri = Uri.parse(resizePath);
		// ResizeOptions asks Fresco to decode no larger than the device size, limiting memory for
		// large originals.
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
				.setResizeOptions(
						new ResizeOptions(HeightCenter.DEVICE_WIDTH,
								HeightCenter.DEVICE_HEIGHT)).build();

		DraweeController ctrl = Fresco.newDraweeControllerBuilder()
				.setImageRequest(request)
				.setOldController(imgDisplay.getController()).build();
		GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
				c.getResources()).setActualImageScaleType(
				ScalingUtils.ScaleType.FIT_CENTER).setProgressBarImage(
				progressDrawable).build();

		imgDisplay.setController(ctrl);
		imgDisplay.setHierarchy(hierarchy);

		// Position is stored as an Integer tag and read back through toString and parseInt, e.g.
		// tag 3 becomes "3" and then index 3.
		imgDisplay_Video.setTag(position);
		imgDisplay_Video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleControlPanel(v);
			}
		});

		imgDisplay.setTag(position);
		imgDisplay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleControlPanel(v);
			}
		});

		// Single taps are also reported through the zoomable view's own listener, so both this
		// path and the click listener reach toggleControlPanel.
		imgDisplay.setOnSingleTapListener(new ZoomableDraweeView.OnSingleTapListener() {

			@Override
			public void onSingleTap(View v) {
				toggleControlPanel(v);
			}
		});

		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	/**
	 * Video items first notify the play/pause listener, then start VideoPlayActivity with the
	 * video link and the photo path as cover image. Photo items use the top panel's visibility as
	 * the state: visible means hide both panels and send "1", anything else means show them and
	 * send "0".
	 */
	public void toggleControlPanel(View container){
		PhotoGalleryItem data = _alldata.get(Integer.parseInt(container
				.getTag().toString()));
		if (data.PhotoType().equals(General.PhotoTypeVideo)) {
			String videoLink = data.VideoLink();
			onPlayPauseToggleListener.onPlayPauseToggle();
			Intent videoIntent = new Intent(_activity,
					VideoPlayActivity.class);
			videoIntent.putExtra("video_link", videoLink);
			videoIntent.putExtra("cover_img", data.PhotoPath());
			_activity.startActivity(videoIntent);
		} else {
			// Climbs three parent levels from the tapped view to reach the layout holding the
			// panels; changing how pages are nested inside the pager breaks this lookup and the
			// casts.
			RelativeLayout panelTop = (RelativeLayout) ((RelativeLayout) container
					.getParent().getParent().getParent())
					.findViewById(R.id.panelTop);
			RelativeLayout panelBottom = (RelativeLayout) ((RelativeLayout) container
					.getParent().getParent().getParent())
					.findViewById(R.id.panelBottom);
			if (panelTop.getVisibility() == View.VISIBLE) {
				onToggleControlPanelListener
						.onToggleControlPanelListener("1");
				panelTop.setVisibility(View.INVISIBLE);
				// A bottom panel that is GONE stays GONE, so a screen without a bottom bar never
				// has it revealed by a tap.
				if (panelBottom.getVisibility() == View.GONE) {

				} else {
					panelBottom.setVisibility(View.INVISIBLE);
				}
			} else {
				onToggleControlPanelListener
						.onToggleControlPanelListener("0");
				panelTop.setVisibility(View.VISIBLE);
				if (panelBottom.getVisibility() == View.GONE) {

				} else {
					panelBottom.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	public interface OnPlayPauseToggleListener {
		void onPlayPauseToggle();
	}

	public interface OnToggleControlPanelListener {
		void onToggleControlPanelListener(String isTouched);
	}
}
