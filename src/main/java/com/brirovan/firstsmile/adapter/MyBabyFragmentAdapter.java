/*
 * Feeds a ListView of album rows from a JSONArray, one JSONObject per row, where each row shows
 * one to three cover images arranged by its PhotoLayout value, plus baby names, album title and
 * date, the last comment, like and comment counts and a caption. getItemViewType maps PhotoLayout
 * to one of five view types, so the list recycles a row only into a view with the same
 * arrangement. getView inflates and sizes that arrangement once per new view, caches its children
 * in a ViewHolder, then binds the JSON fields on every call. Click handlers find their row through
 * a position stored as each view's tag and read it back with getItem. The like handler toggles the
 * row's Loved flag through APICaller, writes the returned counts back into the shared JSONArray
 * and calls notifyDataSetChanged so getView redraws the row.
 */
package com.brirovan.firstsmile.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.MyBabyDetailsActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.fragment.GenMenuDialogFragment;
import com.brirovan.firstsmile.fragment.LoveDialogFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are identified only by their index into data; every listener below recovers that index from
 * the clicked view's tag.
 */
class MyBabyFragmentAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {
	/**
	 * View type ids for PhotoLayout "1" to "5"; Android requires them to run from 0 to
	 * getViewTypeCount() - 1, so a new layout needs a new constant here and a higher count in
	 * getViewTypeCount.
	 */
	private static final int TYPE_1 = 0;
	private static final int TYPE_2 = 1;
	private static final int TYPE_3 = 2;
	private static final int TYPE_4 = 3;
	private static final int TYPE_5 = 4;

	private final Context context;
	/**
	 * Row source; loveOnClick replaces entries in place, so any other holder of the same JSONArray
	 * sees those updates too.
	 */
	private JSONArray data;
	/**
	 * Recreated at the start of every getView and reused for each cover hierarchy built during
	 * that call.
	 */
	public GenericDraweeHierarchyBuilder builder;
	/**
	 * Scratch list rebuilt in each getView with the non-empty covers in order, so index 0 is the
	 * first non-empty cover, not necessarily PhotoCover1.
	 */
	ArrayList<String> imgArray = new ArrayList<String>();

	ArrayList<String> imgLike = new ArrayList<String>();
	View view1, view2, view3;

	/**
	 * Size argument passed to SkyzImage.ImageTransformation for every cover URL.
	 */
	public int IMAGE_SIZE = 500;
	public int IMAGE_SIZE_HALF = 250;

	public MyBabyFragmentAdapter(Context context, JSONArray values) {
		this.context = context;
		this.data = values;
	}

	@Override
	public int getCount() {
		// The count follows data directly, so after data changes the owner must call
		// notifyDataSetChanged.
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when position is out of range or the entry is not a
		// JSONObject; callers dereference the result inside try blocks, so a null row ends in
		// their catch.
		JSONObject object = null;
		try {
			object = data.getJSONObject(position);
		} catch (JSONException e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, TYPE_1 to TYPE_5.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Defaults to TYPE_1, so a missing PhotoLayout, a null row or a value such as "7" all
		// recycle as the single-cover layout.
		int type = 0;
		try {
			JSONObject node = (JSONObject) getItem(position);
			String layout = node.getString("PhotoLayout");
			if (layout.equals("1")) {
				type = TYPE_1;
			} else if (layout.equals("2")) {
				type = TYPE_2;
			} else if (layout.equals("3")) {
				type = TYPE_3;
			} else if (layout.equals("4")) {
				type = TYPE_4;
			} else if (layout.equals("5")) {
				type = TYPE_5;
			}
		} catch (Exception e) {
		}

		return type;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {
			builder = new GenericDraweeHierarchyBuilder(context.getResources());

			//	Default Parser Data
			JSONObject node = (JSONObject) getItem(position);
			// getString throws if any of these keys is missing, which sends the whole row to the
			// outer catch and a blank View.
			String pCover1 = node.getString("PhotoCover1");
			String pCover2 = node.getString("PhotoCover2");
			String pCover3 = node.getString("PhotoCover3");
			String layout = node.getString("PhotoLayout");

			//	Fill Image
			imgArray.clear();
			// Empty covers are skipped, so covers "", "b", "c" give imgArray ["b", "c"] and slot 1
			// shows b. Each layout below reads as many entries as it has slots: "2" and "3" need
			// two non-empty covers, "4" and "5" need three, or get() throws and the row becomes
			// blank.
			if (!pCover1.isEmpty()) {
				imgArray.add(pCover1);
			}
			if (!pCover2.isEmpty()) {
				imgArray.add(pCover2);
			}
			if (!pCover3.isEmpty()) {
				imgArray.add(pCover3);
			}

			int type = getItemViewType(position);

			// Inflate only when there is no view to reuse or the reused one carries no ViewHolder,
			// such as the bare View returned from the catch. Because getItemViewType splits
			// recycling by type, a reused view that has a holder already has this row's
			// arrangement and sizing.
			if (rowView == null || rowView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final ViewHolder viewHolder = new ViewHolder();
				if (type == TYPE_1) {
					rowView = inflater.inflate(R.layout.row_photoblock2, parent,
							false);
					viewHolder.imgCover1 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover1);
					// Layout 1: one cover at full device width and half device height; a 1080x1920
					// screen gives 1080x960.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 2);
					viewHolder.imgCover1.setLayoutParams(params);
					viewHolder.imgCover1_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover1_Video);
				} else if (type == TYPE_2) {
					rowView = inflater.inflate(R.layout.row_photoblock1, parent,
							false);
					viewHolder.imgCover1 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover1);
					viewHolder.imgCover2 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover2);

					viewHolder.rlImgCover2 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover2);
					viewHolder.rlImgCover1 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover1);

					// Layout 2: two covers side by side, each half width and half height, the
					// right container anchored RIGHT_OF the left with a 5px gap; 1080x1920 gives
					// two 540x960 cells.
					RelativeLayout.LayoutParams paramsleft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2);
					viewHolder.rlImgCover1.setLayoutParams(paramsleft);

					RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2);
					paramsRight.addRule(RelativeLayout.RIGHT_OF,
							viewHolder.rlImgCover1.getId());
					paramsRight.setMargins(5, 0, 0, 0);
					viewHolder.rlImgCover2.setLayoutParams(paramsRight);

					viewHolder.imgCover1_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover1_Video);
					viewHolder.imgCover2_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover2_Video);
				} else if (type == TYPE_3) {
					rowView = inflater.inflate(R.layout.row_photoblock1, parent,
							false);
					viewHolder.imgCover1 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover1);
					viewHolder.imgCover2 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover2);

					viewHolder.rlImgCover2 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover2);
					viewHolder.rlImgCover1 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover1);

					// Layout 3 reuses the two-slot layout file but stacks the covers: each is full
					// width and a quarter of device height, the lower one BELOW the upper with a
					// 5px top margin.
					RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 4);
					viewHolder.rlImgCover1.setLayoutParams(paramsUp);

					RelativeLayout.LayoutParams paramsdown = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 4);
					paramsdown.addRule(RelativeLayout.BELOW,
							viewHolder.rlImgCover1.getId());
					paramsdown.setMargins(0, 5, 0, 0);
					viewHolder.rlImgCover2.setLayoutParams(paramsdown);

					viewHolder.imgCover1_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover1_Video);
					viewHolder.imgCover2_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover2_Video);
				} else if (type == TYPE_4) {
					rowView = inflater.inflate(R.layout.row_photoblock, parent,
							false);
					viewHolder.imgCover1 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover1);
					viewHolder.imgCover2 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover2);
					viewHolder.imgCover3 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover3);

					viewHolder.rlImgCover3 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover3);
					viewHolder.rlImgCover2 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover2);
					viewHolder.rlImgCover1 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover1);
					// Layout 4: a wide cover on top at full width and a third of device height,
					// then two half-width, quarter-height covers side by side beneath it;
					// 1080x1920 gives 1080x640 on top and two 540x480 cells below.
					RelativeLayout.LayoutParams paramscenter = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.DEVICE_HEIGHT / 3);
					viewHolder.rlImgCover1.setLayoutParams(paramscenter);

					RelativeLayout.LayoutParams paramsleft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 4);
					paramsleft.addRule(RelativeLayout.BELOW,
							viewHolder.rlImgCover1.getId());
					paramsleft.setMargins(0, 5, 5, 0);
					viewHolder.rlImgCover2.setLayoutParams(paramsleft);

					RelativeLayout.LayoutParams paramsRight = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 4);
					paramsRight.setMargins(0, 5, 0, 0);
					paramsRight.addRule(RelativeLayout.BELOW,
							viewHolder.rlImgCover1.getId());
					// The bottom right cell needs both rules: BELOW the top cover for its row and
					// RIGHT_OF the bottom left cell for its column.
					paramsRight.addRule(RelativeLayout.RIGHT_OF,
							viewHolder.rlImgCover2.getId());
					viewHolder.rlImgCover3.setLayoutParams(paramsRight);

					viewHolder.imgCover1_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover1_Video);
					viewHolder.imgCover2_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover2_Video);
					viewHolder.imgCover3_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover3_Video);
				} else if (type == TYPE_5) {
					rowView = inflater.inflate(R.layout.row_photoblock, parent,
							false);
					viewHolder.imgCover1 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover1);
					viewHolder.imgCover2 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover2);
					viewHolder.imgCover3 = (SimpleDraweeView) rowView
							.findViewById(R.id.imgCover3);
					viewHolder.rlImgCover3 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover3);
					viewHolder.rlImgCover2 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover2);
					viewHolder.rlImgCover1 = (RelativeLayout) rowView
							.findViewById(R.id.rlImgCover1);

					// Layout 5: a tall cover on the left at half width and half height, with two
					// half-width, quarter-height covers stacked on the right; DEVICE_HEIGHT / 2 /
					// 2 divides integers twice, so 1920 gives 480.
					RelativeLayout.LayoutParams paramsleft = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2);
					paramsleft.setMargins(0, 0, 0, 0);
					viewHolder.rlImgCover1.setLayoutParams(paramsleft);

					RelativeLayout.LayoutParams paramsUp = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2 / 2);

					paramsUp.addRule(RelativeLayout.RIGHT_OF,
							viewHolder.rlImgCover1.getId());
					paramsUp.setMargins(5, 0, 0, 0);
					viewHolder.rlImgCover2.setLayoutParams(paramsUp);

					RelativeLayout.LayoutParams paramsDown = new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.DEVICE_HEIGHT / 2 / 2);
					paramsDown.setMargins(5, 5, 0, 0);
					paramsDown.addRule(RelativeLayout.RIGHT_OF,
							viewHolder.rlImgCover1.getId());

					// The lower right cell sits RIGHT_OF the tall cover and BELOW the upper right
					// cell, so it needs both rules.
					paramsDown.addRule(RelativeLayout.BELOW,
							viewHolder.rlImgCover2.getId());
					viewHolder.rlImgCover3.setLayoutParams(paramsDown);

					viewHolder.imgCover1_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover1_Video);
					viewHolder.imgCover2_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover2_Video);
					viewHolder.imgCover3_Vid = (ImageView) rowView
							.findViewById(R.id.imgCover3_Video);
				}
				// Views common to every layout are looked up once here, after the type-specific
				// ones.
				viewHolder.imgOther = (SimpleDraweeView) rowView
						.findViewById(R.id.imgOther);

				viewHolder.lblBabyName = (TextView) rowView
						.findViewById(R.id.lblBBName);
				viewHolder.lblBBTag = (TextView) rowView
						.findViewById(R.id.lblBBTag);
				viewHolder.llbbTag = (LinearLayout) rowView
						.findViewById(R.id.llbbTag);
				viewHolder.lblAlbumTitle = (TextView) rowView
						.findViewById(R.id.lblAlbumTitle);
				viewHolder.lblAlbumDesc = (TextView) rowView
						.findViewById(R.id.lblAlbumDesc);
				viewHolder.imgBaby = (SimpleDraweeView) rowView
						.findViewById(R.id.imgBB);
				viewHolder.imgBaby2 = (SimpleDraweeView) rowView
						.findViewById(R.id.imgBB2);

				viewHolder.pnlMain = (LinearLayout) rowView
						.findViewById(R.id.pnlMain);
				viewHolder.rlvImg = (RelativeLayout) rowView
						.findViewById(R.id.relativeLayoutImg);

				//	Comment

				viewHolder.rlvCommnt = (RelativeLayout) rowView
						.findViewById(R.id.rlComment);
				viewHolder.imgComtProfile = (SimpleDraweeView) rowView
						.findViewById(R.id.imgComtProfile);
				viewHolder.lblComtProfileName = (TextView) rowView
						.findViewById(R.id.lblComtProfileName);
				viewHolder.lblComt = (TextView) rowView
						.findViewById(R.id.lblComt);

				viewHolder.llComment = (LinearLayout) rowView
						.findViewById(R.id.llComment);
				viewHolder.imgComment = (ImageView) rowView
						.findViewById(R.id.imgComment);
				viewHolder.txtCommentCount = (TextView) rowView
						.findViewById(R.id.txtCommentCount);

				viewHolder.llLove = (LinearLayout) rowView
						.findViewById(R.id.llLove);
				viewHolder.imgLove = (ImageView) rowView
						.findViewById(R.id.imgLove);
				viewHolder.txtLoveCount = (TextView) rowView
						.findViewById(R.id.txtLoveCount);

				viewHolder.btnCaption = (Button) rowView
						.findViewById(R.id.btnCaption);
				viewHolder.llCaption = (LinearLayout) rowView
						.findViewById(R.id.llCaption);
				viewHolder.txtImgCaption = (TextView) rowView
						.findViewById(R.id.txtImgCaption);


				// Storing the holder as the tag is what marks this view as reusable for the check
				// above.
				rowView.setTag(viewHolder);

			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();


			//	Function Click to Detail
			View.OnClickListener Action_toSelectedPhoto = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Each cover's tag holds its row position, so one listener instance serves
						// every cover; the row is reread and passed whole to MyBabyDetailsActivity
						// as a JSON string extra named "data". Exceptions are swallowed, so a bad
						// tag opens nothing.
						int pos = Integer.parseInt(v.getTag().toString());
						JSONObject node = (JSONObject) getItem(pos);
						Intent newIntent = new Intent(context,
								MyBabyDetailsActivity.class);
						newIntent.putExtra("data", node.toString());
						context.startActivity(newIntent);
					} catch (Exception ex) {

					}
				}
			};//end Action_toSelectedPhoto


			//	Set Data for Display
			String pPhotoType1 = node.getString("PhotoType1");
			String pPhotoType2 = node.getString("PhotoType2");
			String pPhotoType3 = node.getString("PhotoType3");

			if (layout.equals("1")) {
				// Each drawee gets its own build() result because a Fresco hierarchy can back only
				// one view; all covers use FIT_CENTER, a transparent placeholder and a circular
				// progress bar.
				GenericDraweeHierarchy hierarchy = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover1.setHierarchy(hierarchy);
				holder.imgCover1.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(0).toString(),
								IMAGE_SIZE, -1)));
				// Tags and listeners are set again on every bind, because a recycled view would
				// otherwise still point at its previous row.
				holder.imgCover1.setTag(position);
				holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
			} else if (layout.equals("2")) {
				GenericDraweeHierarchy hierarchy = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover1.setHierarchy(hierarchy);
				holder.imgCover1.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(0).toString(),
								IMAGE_SIZE, -1)));

				GenericDraweeHierarchy hierarchy2 = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover2.setHierarchy(hierarchy2);

				holder.imgCover2.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(1).toString(),
								IMAGE_SIZE, -1)));

				holder.imgCover1.setTag(position);
				holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
				holder.imgCover2.setTag(position);
				holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);
			} else if (layout.equals("3")) {
				GenericDraweeHierarchy hierarchy = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover1.setHierarchy(hierarchy);
				holder.imgCover1.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(0).toString(),
								IMAGE_SIZE, -1)));

				GenericDraweeHierarchy hierarchy2 = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover2.setHierarchy(hierarchy2);

				holder.imgCover2.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(1).toString(),
								IMAGE_SIZE, -1)));
				holder.imgCover1.setTag(position);
				holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
				holder.imgCover2.setTag(position);
				holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);
			} else if (layout.equals("4")) {

				// Layouts 4 and 5 bind three covers, so they read imgArray indexes 0 to 2.
				holder.imgCover1.setTag(position);
				holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
				holder.imgCover2.setTag(position);
				holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);
				holder.imgCover3.setTag(position);
				holder.imgCover3.setOnClickListener(Action_toSelectedPhoto);

				GenericDraweeHierarchy hierarchy = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover1.setHierarchy(hierarchy);
				holder.imgCover1.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(0).toString(),
								IMAGE_SIZE, -1)));

				GenericDraweeHierarchy hierarchy2 = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover2.setHierarchy(hierarchy2);
				holder.imgCover2.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(1).toString(),
								IMAGE_SIZE, -1)));

				GenericDraweeHierarchy hierarchy3 = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover3.setHierarchy(hierarchy3);
				holder.imgCover3.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(2).toString(),
								IMAGE_SIZE, -1)));
			} else if (layout.equals("5")) {
				holder.imgCover1.setTag(position);
				holder.imgCover1.setOnClickListener(Action_toSelectedPhoto);
				holder.imgCover2.setTag(position);
				holder.imgCover2.setOnClickListener(Action_toSelectedPhoto);
				holder.imgCover3.setTag(position);
				holder.imgCover3.setOnClickListener(Action_toSelectedPhoto);

				GenericDraweeHierarchy hierarchy = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover1.setHierarchy(hierarchy);
				holder.imgCover1.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(0).toString(),
								IMAGE_SIZE, -1)));

				GenericDraweeHierarchy hierarchy2 = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover2.setHierarchy(hierarchy2);
				holder.imgCover2.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(1).toString(),
								IMAGE_SIZE, -1)));
				GenericDraweeHierarchy hierarchy3 = builder
						.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
						.setPlaceholderImage(
								context.getResources().getDrawable(
										R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();
				holder.imgCover3.setHierarchy(hierarchy3);
				holder.imgCover3.setImageURI(Uri.parse(SkyzImage
						.ImageTransformation(imgArray.get(2).toString(),
								IMAGE_SIZE, -1)));
			}

			// The video badge shows only when the photo type is "2"; any other value, "" included,
			// leaves it INVISIBLE, which keeps its space without drawing it.
			int viewstate1 = View.INVISIBLE;
			if (!pPhotoType1.equals("")) {
				if (pPhotoType1.equals("2")) {
					viewstate1 = View.VISIBLE;
				}
			}
			holder.imgCover1_Vid.setVisibility(viewstate1);

			// Badges for slots 2 and 3 are set only for layouts that have those slots, since the
			// holder fields for missing slots stay null.
			if (layout.equals("2") || layout.equals("3") || layout.equals("4")
					|| layout.equals("5")) {
				int viewstate2 = View.INVISIBLE;
				if (!pPhotoType2.equals("")) {
					if (pPhotoType2.equals("2")) {
						viewstate2 = View.VISIBLE;
					}
				}
				holder.imgCover2_Vid.setVisibility(viewstate2);
			}
			if (layout.equals("4") || layout.equals("5")) {
				int viewstate3 = View.INVISIBLE;
				if (!pPhotoType3.equals("")) {
					if (pPhotoType3.equals("2")) {
						viewstate3 = View.VISIBLE;
					}
				}
				holder.imgCover3_Vid.setVisibility(viewstate3);
			}

			String pTotalPhoto = node.getString("TotalPhoto");
			String pBBNames = node.getString("BBName");
			// Names arrive pipe-separated; "Ann|Ben" displays as "Ann , Ben".
			pBBNames = pBBNames.replace("|", " , ");

			holder.lblBabyName.setText(pBBNames);
			// The selected state is what lets a marquee-ellipsized TextView scroll its text.
			holder.lblBabyName.setSelected(true);

			// GONE rather than INVISIBLE, so an empty BBNamesStr collapses the tag strip's space.
			if (node.getString("BBNamesStr").isEmpty()) {
				holder.llbbTag.setVisibility(View.GONE);
			} else {
				holder.llbbTag.setVisibility(View.VISIBLE);
				holder.lblBBTag.setText(node.getString("BBNamesStr"));
			}
			holder.lblAlbumTitle.setText(node.getString("AlbumName"));
			// Two-line subtitle: AlbumSubName, then AlbumDate converted by
			// General.DBDateToGeneralDateFormat.
			String pAlbumSubDesc = node.getString("AlbumSubName")
					+ "\n"
					+ General.DBDateToGeneralDateFormat(node
					.getString("AlbumDate"));
			holder.lblAlbumDesc.setText(pAlbumSubDesc);

			//	Comment

			String pLastComtText = node.getString("LastCmtText");
			// The last-comment block appears only when LastCmtText has text; its avatar falls back
			// to the bundled baby avatar when LastCmtMemPhotoPath is empty.
			if (!pLastComtText.isEmpty()) {
				holder.rlvCommnt.setVisibility(View.VISIBLE);

				holder.lblComtProfileName.setText(node
						.getString("LastCmtMemName"));
				holder.lblComt.setText(pLastComtText);

				String pLastComtPhotoPath = node.getString("LastCmtMemPhotoPath");
				if (!pLastComtPhotoPath.isEmpty()) {
					holder.imgComtProfile.setImageURI(Uri.parse(pLastComtPhotoPath));
				} else {
					holder.imgComtProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
				}
			} else {
				holder.rlvCommnt.setVisibility(View.GONE);
			}

			holder.imgOther.setTag(position);
			holder.imgOther.setOnClickListener(ReportClick);

			holder.imgLove.setTag(position);
			holder.imgLove.setOnClickListener(loveOnClick);

			// Only "1" shows the filled liked icon; any other value shows the outline icon.
			if (node.getString("Loved").equals("1")) {
				holder.imgLove.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.liked));
			} else {
				holder.imgLove.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.likes));
			}

			// LoveCount must parse as an int or the row becomes blank. After loveOnClick stores an
			// int, Android's JSONObject.getString returns its text form, so this read still works.
			int loveCount = Integer.parseInt(node.getString("LoveCount"));
			holder.txtLoveCount.setTag(position);
			// A positive count shows text such as "3 Like" plus General.GetS's suffix for that
			// count and language, and a tap opens the likes dialog. At zero the listener is
			// cleared, so a recycled view does not keep a dialog handler for an album with no
			// likes.
			if (loveCount > 0) {
				holder.txtLoveCount.setText(node.getString("LoveCount") + " Like"+ General.GetS(loveCount, SessionCenter.getLanguageCode(context)));
				holder.txtLoveCount.setOnClickListener(loveDialog);
			} else {
				holder.txtLoveCount.setText("Like");
				holder.txtLoveCount.setOnClickListener(null);
			}

			holder.llComment.setTag(position);
			holder.rlvCommnt.setTag(position);
			// CommentCount follows the same parse rule and text pattern as LoveCount.
			int comtCount = Integer.parseInt(node.getString("CommentCount"));
			if (comtCount > 0) {
				holder.txtCommentCount.setText(node.getString("CommentCount")
						+ " Comment" + General.GetS(comtCount, SessionCenter.getLanguageCode(context)));
			} else {
				holder.txtCommentCount.setText("Comment");
			}
			holder.llComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			holder.rlvCommnt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// Caption views are reset to a known state first, since a recycled row may have shown
			// a caption or button for another album.
			holder.llCaption.setVisibility(View.VISIBLE);
			holder.btnCaption.setTag(position);
			holder.txtImgCaption.setTag(position);
			holder.txtImgCaption.setVisibility(View.GONE);
			holder.txtImgCaption.setOnClickListener(null);
			holder.btnCaption.setVisibility(View.GONE);

			String caption = node.getString("AlbumDesc");


			// Three outcomes: a caption shows as text, tappable only when CanEditAlbumDesc is "1";
			// no caption but editable shows the button; no caption and not editable hides the
			// whole caption area.
			if (!caption.isEmpty()) {
				holder.txtImgCaption.setVisibility(View.VISIBLE);
				holder.txtImgCaption.setText(caption);
				if (node.getString("CanEditAlbumDesc").equals("1")) {
					holder.txtImgCaption.setOnClickListener(CaptionOnClick);
				}
			} else {
				if (node.getString("CanEditAlbumDesc").equals("1")) {
					holder.btnCaption.setVisibility(View.VISIBLE);
				} else {
					holder.llCaption.setVisibility(View.GONE);
				}
			}
			// Set on every row; the button's visibility decides whether it can be tapped.
			holder.btnCaption.setOnClickListener(CaptionOnClick);


			// A valid URL gets a width of RESIZE_WIDTH_MINI and a height of MATCH_PARENT.
			// Anything else shows the bundled avatar.
			String pImageURL = General.imageTransformation(node.getString("BBPhotoPath"));

			if (URLUtil.isValidUrl(pImageURL)) {
				holder.imgBaby.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.RESIZE_WIDTH_MINI, RelativeLayout.LayoutParams.MATCH_PARENT));
				holder.imgBaby.setImageURI(Uri.parse(pImageURL));
			} else {
				holder.imgBaby.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
			}

			// Only imgBaby is shown; the second baby image is hidden on every bind.
			holder.imgBaby2.setVisibility(View.GONE);
			// Photo and name share openBBInfor, which reads the row from the position tag.
			holder.imgBaby.setTag(position);
			holder.imgBaby.setOnClickListener(openBBInfor);
			holder.lblBabyName.setTag(position);
			holder.lblBabyName.setOnClickListener(openBBInfor);
			holder.lblBBTag.setTag(position);

		} catch (Exception ex) {
			// Any binding failure, from a missing key to too few covers, yields an empty View with
			// no tag, which the recycling check above will inflate over rather than reuse.
			ex.printStackTrace();
			rowView = new View(context);
		}
		return rowView;
	}

	/**
	 * Caches child lookups so findViewById runs only when a row is inflated. Slot 2 fields are
	 * filled only for layouts 2 to 5 and slot 3 fields only for 4 and 5; the rest stay null.
	 */
	static class ViewHolder {

		//Category 1
		public RelativeLayout rlImgCover1;
		public SimpleDraweeView imgCover1;
		public ImageView imgCover1_Vid;
		public Button lblPhotoCount;
		public TextView lblBabyDate;

		//Category 2
		public RelativeLayout rlImgCover2;
		public SimpleDraweeView imgCover2;
		public ImageView imgCover2_Vid;

		//Category 3
		public RelativeLayout rlImgCover3;
		public SimpleDraweeView imgCover3;
		public ImageView imgCover3_Vid;

		public LinearLayout pnlMain;
		public RelativeLayout rlvImg;
		public SimpleDraweeView imgBaby;
		public SimpleDraweeView imgBaby2;
		public TextView lblBabyName;
		public TextView lblBBTag;
		public LinearLayout llbbTag;
		public TextView lblAlbumTitle;
		public TextView lblAlbumDesc;
		public SimpleDraweeView imgOther;

		//Love Comment
		public LinearLayout llComment;
		public Button btnComment;
		public Button btnLove;
		public TextView txtLoveCount;
		public TextView txtCommentCount;

		public RelativeLayout rlvCommnt;
		public SimpleDraweeView imgComtProfile;
		public TextView lblComtProfileName;
		public TextView lblComt;
		public ImageView imgComment;
		public ImageView imgLove;
		public LinearLayout llLove;

		//Caption
		public LinearLayout llCaption;
		public Button btnCaption;
		public TextView txtImgCaption;


	}

	View.OnClickListener openBBInfor = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Resolves the clicked row from the view's tag; errors from a bad tag are printed
				// and dropped.
				int pos = Integer.parseInt(v.getTag().toString());
				JSONObject node = (JSONObject) getItem(pos);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener ReportClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int pos = Integer.parseInt(v.getTag().toString());
				JSONObject node = (JSONObject) getItem(pos);
				// Builds two one-item menu arrays for the row, one to turn notifications on
				// (menu_id "1") and one to turn them off (menu_id "2"), each carrying the
				// notification icon's resource id.
				JSONArray notificationOn = new JSONArray();
				JSONArray notificationOff = new JSONArray();

				JSONObject objectOn = new JSONObject();
				try {
					JSONObject Oject = new JSONObject();
					Oject.put("menu_icon", R.drawable.notification);
					Oject.put("menu_id", "1");
					Oject.put("menu_name", "Turn On Notification");
					notificationOn.put(Oject);

					JSONObject Oject1 = new JSONObject();
					Oject1.put("menu_icon", R.drawable.notification);
					Oject1.put("menu_id", "2");
					Oject1.put("menu_name", "Turn Off Notification");
					notificationOff.put(Oject1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				GenMenuDialogFragment ftag = new GenMenuDialogFragment();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener loveOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// pos is final so the response callback can reread the same row when the server
				// answers.
				final int pos = Integer.parseInt(v.getTag().toString());
				JSONObject node = (JSONObject) getItem(pos);

				// Session and location values are read from the application context and sent with
				// the request; the coordinates become text by string concatenation.
				String memid = SessionCenter.getMemID(context.getApplicationContext());
				String appkey = SessionCenter.getAppKey(context.getApplicationContext());
				String mac = SessionCenter.getMAC(context.getApplicationContext());
				String ip = SessionCenter.getPublicIP(context.getApplicationContext());

				String lang = SessionCenter.getLanguageCode(context.getApplicationContext());
				String pLat = GPSCenter.getLatitude(context.getApplicationContext()) + "";
				String pLong = GPSCenter.getLongitude(context.getApplicationContext()) + "";

				String loveBit = node.getString("Loved");
				String albumID = node.getString("AlbumID");

				final String newLoveBit;

				// Toggle: "0" becomes "1", and any other value, "1" included, becomes "0".
				if (loveBit.equals("0")) {
					newLoveBit = "1";
				} else {
					newLoveBit = "0";
				}


				// The request is asynchronous, and the row changes only after the server confirms,
				// so the icon does not flip before a successful reply.
				APICaller.App_PhotoAlbum_Love(mac, appkey, albumID, newLoveBit, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {

					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONArray json_Response = APICaller
									.XMLtoJsonArray(response);
							// The XML reply is converted to a JSON array and only its first
							// object's result field is used; an empty array changes nothing.
							if (json_Response.length() > 0) {
								String ajax_result = json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(ajax_result)) {
									// An error result is passed to APICaller.trimError and the row
									// keeps its old like state.
									APICaller.trimError(ajax_result);
								} else {
									JSONObject node = (JSONObject) getItem(pos);
									// A success result holds four pipe-separated fields, the pipe
									// escaped because split takes a regex: "p1|p2|p3|7" sets
									// LastLoveMemPhotoPath1 to 3 to p1, p2 and p3 and LoveCount to
									// 7. Fewer than four fields throw and are only logged.
									String[] lovePhotoSplit = ajax_result.split("\\|");

									int loveCount = Integer.parseInt(lovePhotoSplit[3]);
									node.put("LastLoveMemPhotoPath3", lovePhotoSplit[2]);
									node.put("LastLoveMemPhotoPath2", lovePhotoSplit[1]);
									node.put("LastLoveMemPhotoPath1", lovePhotoSplit[0]);
									node.put("Loved", newLoveBit);
									node.put("LoveCount", loveCount);

									// Writing the node back and notifying the adapter makes the
									// list call getView again, which redraws the icon and count
									// from the updated fields.
									data.put(pos, node);
									notifyDataSetChanged();

								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener loveDialog = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int pos = Integer.parseInt(v.getTag().toString());
				JSONObject node = (JSONObject) getItem(pos);

				// Configures a likes dialog for the row's album, keyed by AlbumID with
				// General.ComtAlbum as its type, and attaches a dismiss listener.
				LoveDialogFragment loveDialog = new LoveDialogFragment();
				loveDialog.photoID = node.getString("AlbumID");
				loveDialog.loveType = General.ComtAlbum;
				loveDialog
						.setOnDialogDismissListener(new LoveDialogFragment.OnDialogDismissListener() {
							@Override
							public void onDialogDismiss(boolean isEdit,
														int commentCount) {
							}
						});

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	View.OnClickListener CaptionOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			context.getResources().getDrawable(R.drawable.edit);

			// The row comes from the position tag set in getView on both the caption text and the
			// caption button.
			int pos = Integer.parseInt(v.getTag().toString());
			final JSONObject node = (JSONObject) getItem(pos);

			try {
				String caption = null;
				// caption stays null when AlbumDesc is empty, so null marks an album without a
				// caption.
				if (!node.getString("AlbumDesc").isEmpty()) {
					caption = node.getString("AlbumDesc");
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}


		}
	};


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
