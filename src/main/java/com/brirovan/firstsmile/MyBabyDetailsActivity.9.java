package com.brirovan.firstsmile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;
import com.brirovan.firstsmile.database.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MyBabyDetailsActivity extends BaseFragmentActivity implements View.OnTouchListener {

	
	
	/**
	 * Album totals for photos, videos and all items. They decide whether the last grid tile shows
	 * a "+N" count.
	 */
	int TotalPhotoCount = 0;
	int TotalVideoCount = 0;
	int TotalItemCount = 0;
	
	
	/**
	 * When true, grid position 0 is the photo-edit tile and album items start at position 1.
	 */
	private boolean showEditPhoto = false;

	private boolean isTutorialShown = false;
	private boolean showChromeCast = false;
	private JSONObject bbData;

	 MenuItem castButton;
	private ImageView imgChgCover;

	String bbID;
	String albumID;

	private String pCover1;

	private View vhEditPhoto;

	String albumType = "";
	String current = "";

	private class MyMediaRouterCallback extends MediaRouter.Callback {
		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			// castButton must already be created from the menu before the router reports a route.
			showChromeCast = true;
			castButton.setVisible(true);
		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			showChromeCast = true;
			castButton.setVisible(true);
		}
	}

	private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

		@Override
		public void onConnectionFailed(ConnectionResult result) {

		}
	}

	class HelloWorldChannel implements Cast.MessageReceivedCallback {

		/**
		 * @return custom namespace
		 */
		public String getNamespace() {
			// The cast message namespace comes from a string resource, so the receiver must use
			// the same value.
			return getString(R.string.namespace_cast);
		}

		/*
		 * Receive message from the receiver app
		 */
		@Override
		public void onMessageReceived(CastDevice castDevice, String namespace, String message) {

		}

	}

	private final class CommentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context;
		public JSONArray data;

		public CommentListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
		public int getCount() {

			int pickedCount = data.length();

			return pickedCount;
		}

		@Override
		public Object getItem(int position) {
			JSONObject node = null;
			try {
				node = data.getJSONObject(position);

			} catch (JSONException e) {
			}
			return node;
		}

		@Override
		public long getItemId(int position) {
			// Every comment row reports the same id, 0.
			return 0;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.public_comment_dialog_row, parent, false);
				final ViewHolder viewHolder = new ViewHolder();

				viewHolder.imgProfile = (ImageView) rowView.findViewById(R.id.imgProfile);

				viewHolder.lblComment = (TextView) rowView.findViewById(R.id.lblComment);

				viewHolder.lblProfileName = (TextView) rowView.findViewById(R.id.lblProfileName);

				viewHolder.lblTime = (TextView) rowView.findViewById(R.id.lblTime);
				rowView.setTag(viewHolder);
			}

			final ViewHolder holder = (ViewHolder) rowView.getTag();
			try {
				JSONObject node = (JSONObject) getItem(position);

				try {

					// Offline entries keep TxnDate as stored. Others are converted from the server
					// format for display.
					if (node.has("isOfflineMode") && node.getString("isOfflineMode").equals("1")) {
						holder.lblTime.setText(node.getString("TxnDate"));
					} else {
						holder.lblTime.setText(General.ServerDateToUserViewDate(node.getString("TxnDate")));
					}
				} catch (JSONException e) {
				}

				holder.lblProfileName.setText(Html.fromHtml(node.getString("mem_Name")));

				// Appending "" flattens the decoded HTML to plain text, dropping any styling
				// spans.
				String separate = Html.fromHtml(node.getString("AlbumComment")) + "";

				holder.lblComment.setText(separate.toString());

				String pCover1 = General.imageProfileTransformation(node.getString("mem_PhotoPath"));

				// An empty profile path falls back to the bundled avatar drawable.
				if (!pCover1.isEmpty()) {
					holder.imgProfile.setImageURI(Uri.parse(pCover1));
				} else {

					holder.imgProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				rowView = new View(context);
			}

			return rowView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		}

		class ViewHolder {
			public TextView lblComment;
			public TextView lblProfileName;
			public TextView lblTime;
			public ImageView imgProfile;
		}

	}

	/*
	 * Grid of the album's photos and videos, with an optional edit-photo tile
	 * in the first position
	 */
	private final class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context;
		private JSONArray data;

		public PhotoGridAdapter(Context context, JSONArray values) {
			this.context = context;
			data = new JSONArray();
			this.data = values;
		}

		@Override
		public int getCount() {

			return data.length() + 1;
		}

		/**
		 * Returns null when the position is not an object in the array. Callers cast and
		 * dereference the result, so a null lands in their catch blocks.
		 */
		@Override
		public Object getItem(int position) {
			JSONObject node = null;
			try {
				node = data.getJSONObject(position);

			} catch (JSONException e) {
			}
			return node;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {

			getItemViewType(position);
			if (rowView == null) {
				final ViewHolder viewHolder = new ViewHolder();

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.row_photogrid_item, parent, false);

				viewHolder.imgGrid = (SimpleDraweeView) rowView.findViewById(R.id.imgPreview);

				viewHolder.imgGrid_Vid = (ImageView) rowView.findViewById(R.id.imgPreview_Video);

				viewHolder.txtCount = (TextView) rowView.findViewById(R.id.txtCount);
				viewHolder.imgGrid.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By3, HeightCenter.PHOTO_MINI_By3));
				viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
				viewHolder.imgComment = (ImageView) rowView.findViewById(R.id.imgComment);
				viewHolder.imgLike = (ImageView) rowView.findViewById(R.id.imgLike);

				viewHolder.lblCommentCount = (TextView) rowView.findViewById(R.id.lblCommentCount);
				viewHolder.lblLikeCount = (TextView) rowView.findViewById(R.id.lblLikeCount);

				viewHolder.txtCount.setVisibility(View.GONE);

				rowView.setTag(viewHolder);
			}
			final ViewHolder holder = (ViewHolder) rowView.getTag();

			try {
				if (position == 0 && showEditPhoto) {

					// Keeps a reference to the edit tile's icon view for use outside the adapter.
					vhEditPhoto = holder.imgGrid_Vid;
					holder.imgGrid_Vid.setVisibility(View.VISIBLE);
					holder.imgGrid_Vid.setImageDrawable(getResources().getDrawable(R.drawable.photoeffect_icon));

					holder.imgLike.setVisibility(View.GONE);
					holder.imgComment.setVisibility(View.GONE);
					holder.lblLikeCount.setVisibility(View.GONE);
					holder.lblCommentCount.setVisibility(View.GONE);

					holder.imgGrid.setBackgroundColor(getResources().getColor(R.color.Peach));

					RelativeLayout.LayoutParams imagePrThemeParams = (RelativeLayout.LayoutParams) holder.imgGrid.getLayoutParams();
					RelativeLayout.LayoutParams tvThemeNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					// Reuses the square params set at inflation and only adds centering, so the
					// tile keeps its size.
					imagePrThemeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					holder.imgGrid.setLayoutParams(imagePrThemeParams);

					RelativeLayout rlroot = (RelativeLayout) holder.imgGrid.getParent();
					TextView tvHint = new TextView(MyBabyDetailsActivity.this);

					tvHint.setText(getResources().getString(R.string.photo_edit));
					tvHint.setTextColor(getResources().getColor(R.color.White));
					// Places the hint 1.2 × 40dp = 48dp below the icon.
					tvThemeNameParams.setMargins(0, (int) (HeightCenter.dpToPx(40, MyBabyDetailsActivity.this) * 1.2), 0, 0);
					tvThemeNameParams.addRule(RelativeLayout.BELOW, R.id.imgPreview_Video);
					tvThemeNameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tvHint.setLayoutParams(tvThemeNameParams);

					rlroot.addView(tvHint);

				} else {

					// When the edit tile occupies position 0, each grid position maps to array
					// index position - 1. Every later use of position in this branch is an array
					// index.
					if (showEditPhoto) {
						position--;
					}

					JSONObject node = (JSONObject) getItem(position);

					String pImageURL = node.getString("PhotoPath");
					node.getString("MemID");
					String pPhotoType = node.getString("PhotoType");

					int viewstate = View.INVISIBLE;

					// The video badge appears only for PhotoTypeVideo. Other types use INVISIBLE,
					// not GONE, so the tile layout does not shift.
					if (!pPhotoType.equals("")) {
						if (pPhotoType.equals(General.PhotoTypeVideo)) {
							viewstate = View.VISIBLE;
						}
					}

					holder.imgGrid_Vid.setVisibility(viewstate);
					if (!pImageURL.isEmpty()) {
						String pCover1 = SkyzImage.ImageTransformation(pImageURL, 250, 250);
						Uri uri = Uri.parse(pCover1);

						GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
						GenericDraweeHierarchy hierarchy = builder.setFadeDuration(300)
						.setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
						.setProgressBarImage(new CircleBarDrawable()).build();

						holder.imgGrid.setHierarchy(hierarchy);

						holder.imgGrid.setImageURI(uri);

					} else {

						holder.imgGrid.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.ic_launcher)));
					}

					int for1st9Photo = 9;
					if (showEditPhoto) {
						for1st9Photo--;
					}

					// Last visible tile shows how many more items the album holds
					if (position == for1st9Photo - 1 && TotalItemCount > for1st9Photo) {

						holder.imgGrid.setColorFilter(getResources().getColor(R.color.BlackPhotoTrans));
						holder.txtCount.setVisibility(View.VISIBLE);
						holder.txtCount.setTextSize(32);

						holder.txtCount.setText(TotalPhotoCount + TotalVideoCount - for1st9Photo + "+");
						holder.imgGrid_Vid.setVisibility(View.GONE);
					}

					// Like and comment counts arrive as strings. A non-numeric value throws and
					// falls through to the empty-view fallback.
					if (Integer.parseInt(node.getString("PhotoLoveCount")) > 0) {
						holder.lblLikeCount.setVisibility(View.VISIBLE);
						holder.imgLike.setVisibility(View.VISIBLE);

						holder.lblLikeCount.setText(node.getString("PhotoLoveCount"));

						if (node.getString("Loved").equals("1")) {
							holder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.liked));
						} else {
							holder.imgLike.setImageDrawable(getResources().getDrawable(R.drawable.likes_white));
						}
					} else {
						holder.lblLikeCount.setVisibility(View.GONE);
						holder.imgLike.setVisibility(View.GONE);

					}

					if (Integer.parseInt(node.getString("PhotoCommentCount")) > 0) {
						holder.lblCommentCount.setVisibility(View.VISIBLE);
						holder.imgComment.setVisibility(View.VISIBLE);

						holder.lblCommentCount.setText(node.getString("PhotoCommentCount"));
					} else {
						holder.lblCommentCount.setVisibility(View.GONE);
						holder.imgComment.setVisibility(View.GONE);

					}
					DatabaseHandler db = new DatabaseHandler(getApplicationContext());
					// Show the change-cover guide once, the first time this screen is used
					if (db.getSingleGenSettings(General.DBGenTblFirstTimeBabyDetails) == null && !isTutorialShown) {
						if (imgChgCover.getVisibility() == View.VISIBLE) {
							isTutorialShown = true;
							db.updateGenSetings(General.DBGenTblFirstTimeBabyDetails, "1", "");
							ShowGuide();
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				rowView = new View(context);
			}

			return rowView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				if (position == 0 && showEditPhoto) {
					Intent intent = new Intent(MyBabyDetailsActivity.this, SelectPhotoEditActivity.class);
					intent.putExtra("AlbumID", albumID);
					intent.putExtra("BabyID", bbID);

					intent.putExtra("AlbumType", albumType);

					startActivity(intent);
				} else {

					// Same shift as in getView, so the tapped tile and the bound item agree. The
					// "+N" test below must use the shifted index.
					if (showEditPhoto) {
						position--;
					}

					JSONObject node = (JSONObject) getItem(position);

					node.getString("PhotoType");
					String pPhotoID = node.getString("PhotoID");

					int for1st9Photo = 9;

					if (showEditPhoto) {
						for1st9Photo--;
					}

					// The overflow tile opens the full album screen instead of the gallery,
					// because the grid only holds the first items.
					if (position == for1st9Photo - 1 && TotalItemCount > for1st9Photo) {
						Intent i2 = new Intent(context, MyBabyPhotoActivity.class);
						i2.putExtra("AlbumData", bbData.toString());
						i2.putExtra("AlbumID", bbData.getString("AlbumID"));
						startActivity(i2);
					} else {
						Intent i2 = null;
						String pCurrent = node.getString("PhotoPath");
						int nowSelect = 0;
						PhotoGalleryItemCreator photoGalleryItemCreator = new PhotoGalleryItemCreator();
						// The gallery receives every loaded item, not just the tapped one.
						// nowSelect ends as the index of the last item whose PhotoPath equals the
						// tapped one, since the loop does not stop at the first match.
						for (int i = 0; i < data.length(); i++) {
							JSONObject nodeTemp = data.getJSONObject(i);

							String pOriPhotoPath = nodeTemp.getString("PhotoPath");
							if (pCurrent.equals(pOriPhotoPath)) {
								nowSelect = i;
							}
							nodeTemp.getString("PhotoType");
							photoGalleryItemCreator.addItem(nodeTemp.getString("PhotoID"), nodeTemp.getString("PhotoPath"), nodeTemp.getString("PhotoDesc"), nodeTemp.getString("PhotoDate"),
									nodeTemp.getString("PhotoLoveCount"), nodeTemp.getString("PhotoCommentCount"), nodeTemp.getString("CanEdit"), nodeTemp.getString("CanDelete"),
									nodeTemp.getString("CanPublic"), nodeTemp.getString("CanShareToApps"), nodeTemp.getString("CanSetPrivate"), nodeTemp.getString("PhotoPrivate"),
									nodeTemp.getString("BBNamesStr"), nodeTemp.getString("Loved"), nodeTemp.getString("PhotoType"), nodeTemp.getString("VideoLink"), bbData.getString("AlbumName"),
									nodeTemp.getString("CanDownload"), nodeTemp.getString("CanUpdateDate"), nodeTemp.getString("CanRemoveTag"), nodeTemp.getString("CanEditTag"),
									nodeTemp.getString("UploadedByStr"));
						}

						i2 = new Intent(context, PhotoGalleryFullActivity.class);
						
						// More than 9 items means the grid shows only part of the album. The
						// gallery is asked to load everything and is given the tapped PhotoID to
						// find its place.
						if (TotalPhotoCount + TotalVideoCount > 9) {
							i2.putExtra("loadAll", "true");
							i2.putExtra("PhotoID", pPhotoID);
						}
						i2.putExtra("nowSelect", nowSelect);

						i2.putExtra("BBName", bbData.getString("BBName"));
						i2.putExtra("BBPhotoPath", General.imageTransformation(bbData.getString("BBPhotoPath")));
						i2.putExtra("AlbumName", bbData.getString("AlbumName"));

						Bundle b = new Bundle();
						b.putSerializable("data", photoGalleryItemCreator.getItemList());
						i2.putExtras(b);

						startActivity(i2);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		class ViewHolder {
			public TextView lblTitle;
			public SimpleDraweeView imgGrid;
			public ImageView imgGrid_Vid;
			public ImageView imgComment;
			public ImageView imgLike;
			public TextView lblCommentCount;
			public TextView lblLikeCount;
			public TextView txtCount;
			public View viewLine;
			public ProgressBar progressBar;
		}

	}
 
}
