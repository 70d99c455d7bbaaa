package com.brirovan.firstsmile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.brirovan.firstsmile.common.ChromeCastConnector;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.dal.PhotoGalleryItemCreator;
import com.brirovan.firstsmile.widget.ExpandableHeightGridView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one album. It shows the photo grid, the rotating cover images, the album comments and
 * a cast button. Cast discovery runs from onStart to onStop, and the comment broadcast receiver is
 * live from onResume to onPause.
 */
public class MyBabyDetailsActivity extends BaseFragmentActivity implements
		View.OnTouchListener  {

	String albumName;

	private JSONObject bbData;
	private MediaRouteSelector mMediaRouteSelector;
	private MediaRouter mMediaRouter;
	private MediaRouter.Callback mMediaRouterCallback;
	private ExpandableHeightGridView gvPhotos;

	private SeekBar seek;
	CommentListAdapter comtAdapter;

	MenuItem castButton;

	private Menu mOptionsMenu;

	private AlertDialog popDialog;

	private String[] coverImagesUri;
	private SimpleDraweeView imgCover1;
	private SimpleDraweeView imgCover2;
	private BroadcastReceiver networkBroadcastReceiver;
	private String pCover1;

	int TotalPhotoCount = 0;
	int TotalVideoCount = 0;
	Boolean canEditCaption = false;
	boolean flag = true;
	String albumType = "";
	private boolean isCoverChanged = false;
	private int coverCount = 0;
	private boolean showChromeCast = false;
	int firstTime = 0;

	/**
	 * Reveals the cast button once a cast route appears. showChromeCast is kept so the button
	 * stays visible when the menu is rebuilt.
	 */
	private class MyMediaRouterCallback extends MediaRouter.Callback {

		@Override
		public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
			showChromeCast = true;
			castButton.setVisible(true);
		}

		@Override
		public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
			showChromeCast = true;
			castButton.setVisible(true);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_mybabydetails_actionmenu,
				menu);

		// Item id 1 is how this item is found again with findItem(1), here and in onResume. It
		// must not clash with ids in the inflated menu resource.
		castButton = menu.add(1, 1, 1, "Cast");
		castButton.setIcon(R.drawable.chromecast);
		castButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (!showChromeCast) {
			castButton.setVisible(false);
			showChromeCast = false;
		}

		if (ChromeCastConnector.getInstance().chromeCastRunning) {
			// Tint the cast icon while a cast session is running
			final Drawable drawable = menu.findItem(1).getIcon();
			if (drawable != null) {
				// mutate() keeps the tint on this icon instance only, so other users of the same
				// drawable resource are not affected.
				drawable.mutate();
				drawable.setColorFilter(Color.parseColor("#87CEFA"),
						PorterDuff.Mode.SRC_ATOP);
			}
		}

		castButton
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (!ChromeCastConnector.getInstance().chromeCastRunning) {
							try {

								// Casting starts from the first grid item. On an empty grid this
								// throws, the catch below swallows it, and nothing opens.
								JSONObject node = (JSONObject) gvPhotos.getAdapter().getItem(
										0);

								Intent newIntent = new Intent(
										MyBabyDetailsActivity.this
												.getApplicationContext(),
										PhotoGalleryFullActivity.class);

								newIntent.putExtra("ChromeCast", "true");
								newIntent.putExtra("loadAll", "true");
								newIntent.putExtra("PhotoID", node.getString("PhotoID"));

								if (TotalPhotoCount + TotalVideoCount > 9) {
									newIntent.putExtra("loadAll", "true");
									newIntent.putExtra("PhotoID",
											node.getString("PhotoID"));
								}
								newIntent.putExtra("nowSelect", 0);
								newIntent.putExtra("BBName",
										bbData.getString("BBName"));
								newIntent.putExtra(
										"BBPhotoPath",
										General.imageTransformation(bbData
												.getString("BBPhotoPath")));
								newIntent.putExtra("AlbumName",
										bbData.getString("AlbumName"));

								Bundle bundleObject = new Bundle();

								PhotoGalleryItemCreator creator = new PhotoGalleryItemCreator();

								creator.addItem(node.getString("PhotoID"),
										node.getString("PhotoPath"),
										node.getString("PhotoDesc"),
										node.getString("PhotoDate"),
										node.getString("PhotoLoveCount"),
										node.getString("PhotoCommentCount"),
										node.getString("CanEdit"),
										node.getString("CanDelete"),
										node.getString("CanPublic"),
										node.getString("CanShareToApps"),
										node.getString("CanSetPrivate"),
										node.getString("PhotoPrivate"),
										node.getString("BBNamesStr"),
										node.getString("Loved"),
										node.getString("PhotoType"),
										node.getString("VideoLink"),
										bbData.getString("AlbumName"),
										node.getString("CanDownload"),
										node.getString("CanUpdateDate"),
										node.getString("CanRemoveTag"),
										node.getString("CanEditTag"),
										node.getString("UploadedByStr"));

								bundleObject.putSerializable("data",
										creator.getItemList());

								newIntent.putExtras(bundleObject);
								startActivity(newIntent);
							} catch (Exception e) {
							}

						} else {
							try {

								final AlertDialog.Builder popDialog = new AlertDialog.Builder(
										MyBabyDetailsActivity.this);

								LayoutInflater inflater = (LayoutInflater) getApplicationContext()
										.getSystemService(
												Context.LAYOUT_INFLATER_SERVICE);
								View Viewlayout = inflater.inflate(
										R.layout.chrome_cast_dialog,
										(ViewGroup) findViewById(R.id.layout_dialog));

								final TextView view = (TextView) Viewlayout
										.findViewById(R.id.lblVolume);

								popDialog
										.setTitle(getResources().getString(
												R.string.volume_slider));

								popDialog.setView(Viewlayout);

								final SeekBar seek = (SeekBar) Viewlayout
										.findViewById(R.id.seekVolume);

								// castVolume is scaled by 100 and rounded up, e.g. 0.421 gives
								// progress 43.
								int temp = (int) Math.ceil(ChromeCastConnector
										.getInstance().castVolume * 100);
								seek.setProgress(temp);

								// The listener is attached after setProgress, so the initial value
								// is not sent back to the cast device.
								seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

									@Override
									public void onStopTrackingTouch(
											SeekBar seekBar) {

									}

									@Override
									public void onStartTrackingTouch(
											SeekBar seekBar) {

									}

									@Override
									public void onProgressChanged(
											SeekBar seekBar, int progress,
											boolean fromUser) {
										ChromeCastConnector
												.getInstance()
												.sliderVolChromeCast(progress);

									}
								});
								popDialog.setPositiveButton(
										getResources().getString(
												R.string.stop_casting),
										new DialogInterface.OnClickListener() {

											@SuppressWarnings("deprecation")
											public void onClick(DialogInterface dialog,
													int which) {
												// Stopping the session also resets the icon tint, so
												// the button no longer looks active.
												ChromeCastConnector
														.getInstance()
														.tearDownConnection();

												// Reset the cast icon tint
												final Drawable drawable = menu
														.findItem(1).getIcon();
												if (drawable != null) {
													drawable.mutate();
													drawable.setColorFilter(Color.WHITE,
															PorterDuff.Mode.SRC_ATOP);
												}

												dialog.dismiss();
											}

										});

								popDialog.create();
								popDialog.show();
							} catch (Exception e) {
							}

						}
						// Returning false lets the click continue to the activity's normal menu
						// handling.
						return false;
					}
				});

		// Show or hide the album actions depending on album type and edit rights
		if (albumType.equals(General.AlbumTypeStorybook)) {

			if (canEditCaption) {
				menu.findItem(R.id.action_edit_caption).setVisible(true);
				menu.findItem(R.id.action_convert_to_album).setVisible(false);
				menu.findItem(R.id.action_edit_album_name).setVisible(true);
				menu.findItem(R.id.action_edit_album_date).setVisible(true);
				MenuItem item7 = menu.findItem(R.id.action_delete_album);
				CharSequence rawTitle = item7.getTitle();
				item7.setTitleCondensed(rawTitle);
				SpannableString s = new SpannableString(getResources().getString(
						R.string.Menu_Item_DeleteStoryBook));
				s.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.red)), 0, s.length(), 0);
				item7.setTitle(s);

				menu.findItem(R.id.action_add_photo).setVisible(true);

			} else {
				menu.findItem(R.id.action_edit_caption).setVisible(false);
				menu.findItem(R.id.action_edit_album_name).setVisible(false);
				menu.findItem(R.id.action_convert_to_album).setVisible(false);
				menu.findItem(R.id.action_edit_album_date).setVisible(false);
				menu.findItem(R.id.action_delete_album).setVisible(false);
				menu.findItem(R.id.action_add_photo).setVisible(false);

			}
		} else if (albumType.equals(General.AlbumTypeNormal)) {

			if (canEditCaption) {
				menu.findItem(R.id.action_edit_caption).setVisible(true);
				menu.findItem(R.id.action_convert_to_album).setVisible(true);
				menu.findItem(R.id.action_edit_album_name).setVisible(false);
				menu.findItem(R.id.action_edit_album_date).setVisible(false);

				MenuItem item7 = menu.findItem(R.id.action_delete_album);
				CharSequence rawTitle = item7.getTitle();
				item7.setTitleCondensed(rawTitle);
				SpannableString s = new SpannableString(getResources().getString(
						R.string.Delete) + " \"" + albumName + "\"");
				s.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.red)), 0, s.length(), 0);

				item7.setTitle(s);

				menu.findItem(R.id.action_add_photo).setVisible(false);
			} else {
				menu.findItem(R.id.action_edit_caption).setVisible(false);
				menu.findItem(R.id.action_edit_album_name).setVisible(false);
				menu.findItem(R.id.action_convert_to_album).setVisible(false);
				menu.findItem(R.id.action_edit_album_date).setVisible(false);
				menu.findItem(R.id.action_delete_album).setVisible(false);
				menu.findItem(R.id.action_add_photo).setVisible(false);
			}
		}

		// flag true means notifications are on, so the item offers to turn them off.
		if (flag) {
			menu.findItem(R.id.action_notification).setTitle(
					getResources().getString(R.string.Notification_Off));

		} else {
			menu.findItem(R.id.action_notification).setTitle(
					getResources().getString(R.string.Notification_On));
		}

		// Kept so onResume can retint the cast icon. It stays null until the menu is first
		// created.
		mOptionsMenu = menu;

		return true;
	}

	// Google Analytics tracker
	private Tracker tracker;

	@Override
	public void onResume() {
		super.onResume();

		// True from onResume until onStop.
		isRunning = true;

		tracker.setScreenName("Photo Album View");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		

		// The first resume skips the reload. Later resumes, such as returning from another screen,
		// reload the photos.
		if (firstTime > 0) {
			LoadPhotos();
		}
		firstTime++;

		invalidateOptionsMenu(); // Hide or show some options

		// A new receiver is built on every resume and must be unregistered in onPause. Otherwise
		// it leaks and the next register adds a second one.
		networkBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					Bundle b = intent.getExtras();
					// Intents without extras throw here and are only logged by the catch below.
					if (b.containsKey("CMT_ID")) {

						String CMT_ID = b.getString("CMT_ID");
						String CMT_Type = b.getString("CMT_Type");
						String CMT_TypeID = b.getString("CMT_TypeID");
						String CMT_Date = b.getString("CMT_Date");

						if (comtAdapter != null
								&& CMT_Type.equals(General.ComtAlbum)) {
							for (int i = 0; i < comtAdapter.data.length(); i++) {

								JSONObject o = (JSONObject) comtAdapter
										.getItem(i);

								// Only a comment that was posted offline and matches both the
								// comment id and this album is marked as synced. Its date is
								// replaced with the server date.
								if (o.has("isOfflineMode")
										&& o.getString("dbCMT_ID").equals(
												CMT_ID)
										&& o.getString("AlbumID").equals(
												CMT_TypeID)
										&& o.getString("isOfflineMode")
												.equals("1")) {
									o.put("isOfflineMode", "0");
									o.put("TxnDate", CMT_Date);
									comtAdapter.data.put(i, o);
									comtAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Register for the broadcast
		getApplicationContext().registerReceiver(
				networkBroadcastReceiver,
				new IntentFilter("mNetworkBroadcast"));
		// Keeps the icon tint in step with the cast session, which may have started or stopped on
		// another screen.
		if (mOptionsMenu != null && ChromeCastConnector.getInstance().chromeCastRunning) {
			final Drawable drawable = mOptionsMenu.findItem(1).getIcon();
			if (drawable != null) {
				drawable.mutate();
				drawable.setColorFilter(Color.parseColor("#87CEFA"),
						PorterDuff.Mode.SRC_ATOP);
			}
		} else if (mOptionsMenu != null) {
			final Drawable drawable = mOptionsMenu.findItem(1).getIcon();
			if (drawable != null) {
				drawable.mutate();
				drawable.clearColorFilter();
			}

		}

	}

	private boolean isRunning;

	@Override
	protected void onStop() {
		if (mMediaRouter != null) {
			// Pairs with the addCallback in onStart, so discovery stops while the screen is not
			// visible.
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}
		isRunning = false;
		super.onStop();
	}

	@Override
	protected void onPause() {
		getApplicationContext().unregisterReceiver(networkBroadcastReceiver);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result from the cover picker. selectedCount decides how many cover images rotate. A
		// missing count defaults to 0 and changes nothing.
		if (requestCode == 1001 && data != null) {
			if (data.hasExtra("selectedCount")) {
				isCoverChanged = true;
				try {
					// If the returned album data fails to parse, the previous bbData is kept.
					bbData = new JSONObject(data.getStringExtra("albumData"));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (data.getIntExtra("selectedCount", 0) == 3) {
					stopAnimate();
					// An empty string keeps the cover URI that was already in that slot.
					if (data.getStringExtra("pCover1").length() > 0) {
						coverImagesUri[0] = data.getStringExtra("pCover1");
					}
					if (data.getStringExtra("pCover2").length() > 0) {
						coverImagesUri[1] = data.getStringExtra("pCover2");
					}
					if (data.getStringExtra("pCover3").length() > 0) {
						coverImagesUri[2] = data.getStringExtra("pCover3");
					}

					// The rotation is started again only when it was not running before this
					// result.
					if (coverCount == 0) {
						animate(imgCover1, imgCover2, 0, true);
					}

					// coverCount is the index of the last rotating cover: 3 covers give 2, 2
					// covers give 1, and a single cover gives 0 with no animation.
					coverCount = 2;
				} else if (data.getIntExtra("selectedCount", 0) == 2) {
					stopAnimate();
					if (data.getStringExtra("pCover1").length() > 0) {
						coverImagesUri[0] = data.getStringExtra("pCover1");
					}
					if (data.getStringExtra("pCover2").length() > 0) {
						coverImagesUri[1] = data.getStringExtra("pCover2");
					}
					if (coverCount == 0) {
						animate(imgCover1, imgCover2, 0, true);
					}
					coverCount = 1;
				} else if (data.getIntExtra("selectedCount", 0) == 1) {
					pCover1 = data.getStringExtra("pCover1");

					// A single cover needs the running rotation stopped before the static image is
					// set.
					if (coverCount > 0) {
						stopAnimate();

					}
					setNoAnimation();
					coverCount = 0;
				}

			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		mMediaRouterCallback = new MyMediaRouterCallback();
		mMediaRouteSelector = new MediaRouteSelector.Builder()
				.addControlCategory(
						CastMediaControlIntent.categoryForCast(getResources()
								.getString(R.string.app_id_cast))).build();

		// The discovery flag asks the router to scan for cast devices actively while the callback
		// is registered.
		mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
				MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

	}

}
