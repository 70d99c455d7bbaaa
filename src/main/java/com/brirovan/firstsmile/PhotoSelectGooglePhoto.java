/*
 * Lists the Google albums of an account on the device and lets the user open one to pick photos.
 * onCreate finds the Google accounts on the device and acts on their count. With one account it
 * requests an OAuth token at once; with several it first shows a menu to choose one; with none it
 * shows an alert that closes the screen. OnTokenAcquired starts GetGooglePhotos, which fetches the
 * album feed in the background into albumList; onPostExecute then shows the albums through
 * PhotoGridAdapter or shows an error. Tapping an album opens PhotoSelectGooglePhotoDetails with
 * the album id, account name, token and single-select flag. A non-empty selection coming back from
 * it is passed to this activity's caller, and the activity finishes.
 */
package com.brirovan.firstsmile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.utils.CircleBarDrawable;
import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.PhotoEntry;
import com.google.gdata.data.photos.UserFeed;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.fragment.GenMenuDialogFragment;
import com.brirovan.firstsmile.widget.StickyGridHeadersGridView;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSelectGooglePhoto extends BaseActivity  {

	/**
	 * Matched in onActivityResult for an account-picker result; album details use request code
	 * 10011.
	 */
	private static final int REQUEST_CODE_ACCOUNT = 1001;
	String year = "";
	private GridView photoGridView;
	private StickyGridHeadersGridView mGridView;
	private PhotoGridAdapter photoAdapter;
	/**
	 * Filled by GetGooglePhotos, one object per album with keys albumName, albumId,
	 * albumPhotoCount and albumThumbnail, and shown by PhotoGridAdapter.
	 */
	private JSONArray albumList;
	/**
	 * Set by OnTokenAcquired and forwarded to the album details screen.
	 */
	private String googleToken;
	AccountManager am;
	/**
	 * The chosen account; its name goes into the feed URL and is forwarded as "accountID".
	 */
	Account gAcct;
	private String bbID, bbName, accountName, bbPhotoPath, photoType;
	private GenericDraweeHierarchyBuilder builder;
	private GenericDraweeHierarchyBuilder roundBuilder;
	Account[] accounts;
	int totalMonth;
	/**
	 * Built by ComputeAccountList and given to the account menu dialog.
	 */
	JSONArray accountMenu = new JSONArray();
	JSONObject accountItem = new JSONObject();
	private JSONArray TestArray;
	/**
	 * Taken from the "isSingleSelect" extra and forwarded to the details screen as "1" or "0".
	 */
	public boolean isSingleSelect = false;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean mResult = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			mResult = true;
			break;
		default:
			mResult = super.onOptionsItemSelected(item);
		}
		return mResult;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the action bar shows no extra menu entries.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_googlephoto_gv);

		photoGridView = (GridView) findViewById(R.id.gvPhotos);

		albumList = new JSONArray();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle(getResources().getString(R.string.ActionBarTitle_GooglePhotos));
		isSingleSelect = false;

		// Only the exact string "1" turns on single selection; any other value leaves
		// multi-select.
		if (getIntent().getExtras().getString("isSingleSelect").equals("1")) {
			isSingleSelect = true;
		}

		accountName = "";
		am = AccountManager.get(this);
		accounts = am.getAccountsByType("com.google");

		if (accounts.length > 0) {
			if (accounts.length > 1) {
				// Menu ids are account indexes as strings, so the selection maps straight back
				// into accounts.
				ComputeAccountList(accounts);
				final GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
				menuDialog.show(getSupportFragmentManager(), "");
				menuDialog.menulist = accountMenu;
				menuDialog.showSelDesc = true;

				menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {

					@Override
					public void onDialogSelect(String menuID) {
						// A menu id of "1" selects accounts[1], the second account found.
						int id = Integer.parseInt(menuID);
						Progress_Show(getResources().getString(R.string.Loading));
						Log.d("google", " " + id);
						gAcct = accounts[id];
						// Passing the activity lets AccountManager show any consent screen itself;
						// with a null handler, OnTokenAcquired runs on the main thread.
						am.getAuthToken(gAcct, "oauth2:https://picasaweb.google.com/data/", null,
								PhotoSelectGooglePhoto.this, new OnTokenAcquired(), null);
					}

				});
			} else {
				Progress_Show(getResources().getString(R.string.Loading));
				gAcct = accounts[0];
				am.getAuthToken(gAcct, "oauth2:https://picasaweb.google.com/data/", null, this, new OnTokenAcquired(),
						null);
			}
		} else {
			// no Google account on the device
			Progress_Hide();
			String btnConfirmText = getResources().getString(R.string.Btn_OK);
			String dialogContent = getResources().getString(R.string.ShowAlert_UnableToGetGoogleList_Account);
			final CustomConfirm conf = new CustomConfirm(PhotoSelectGooglePhoto.this, dialogContent, btnConfirmText);
			conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {

				@Override
				public void onDialogConfirmClick(String resultTxt) {
					Exit();
				}
			});
			conf.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// Picks, among the accounts found in onCreate, the one whose name matches the picker
			// result, then requests its token.
			if ((requestCode == REQUEST_CODE_ACCOUNT) && (resultCode == RESULT_OK)) {
				final String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

				for (Account acct : accounts) {
					if (acct.name.equals(accountName)) {
						Progress_Show(getResources().getString(R.string.Loading));
						gAcct = acct;
						am.getAuthToken(gAcct, "oauth2:https://picasaweb.google.com/data/", null, this,
								new OnTokenAcquired(), null);
						break;
					}
				}
			} else if (requestCode == 10011) {
				ArrayList<String> tempPicSelected = (ArrayList<String>) intent.getSerializableExtra("result");
				if (tempPicSelected.size() > 0) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", tempPicSelected);
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one menu item per account in array order, with the position as "menu_id" and the
	 * account type as "menu_desc".
	 */
	private void ComputeAccountList(Account[] accts) {
		int count = 0;
		accountMenu = new JSONArray();

		try {
			for (Account acct : accts) {
				accountItem = new JSONObject();
				accountItem = new JSONObject();
				accountItem.put("menu_icon", "");
				accountItem.put("menu_id", Integer.toString(count));
				accountItem.put("menu_name", acct.name);
				accountItem.put("menu_desc", acct.type);
				accountMenu.put(accountItem);
				count++;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * getResult throws if the token request failed. A cancelled request closes the screen quietly;
	 * any other failure shows the Google error alert.
	 */
	private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			try {
				final Bundle bundle = result.getResult();
				googleToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
				// The token is the task's single parameter, read as arg0[0].
				new GetGooglePhotos().execute(googleToken);

			} catch (Exception e) {
				e.printStackTrace();
				if (e.getClass().equals(OperationCanceledException.class)) {
					Progress_Hide();
					finish();
				} else {
					ShowErrorGoogle();
				}
			}

		}
	}

	private class GetGooglePhotos extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			PicasawebService myService;
			try {
				// Drops StrictMode checks for this thread so the feed calls run without
				// thread-policy penalties.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
				myService = new PicasawebService(getResources().getString(R.string.app_name));

				myService.setAuthSubToken(arg0[0], null);

				// A "PICASA_FEED_URL" system property can replace the base feed address; the
				// account name and the album kind are appended to it.
				URL feedUrl = new URL(System.getProperty("PICASA_FEED_URL", "https://picasaweb.google.com/data/feed/api/user/") + gAcct.name + "?kind=album");
				UserFeed myUserFeed = myService.getFeed(feedUrl, UserFeed.class);

				for (AlbumEntry myAlbum : myUserFeed.getAlbumEntries()) {
					// Asks for at most one photo per album to use as its cover. An album that
					// returns no photo entries adds nothing to albumList.
					URL feedUrl1 = new URL(System.getProperty("PICASA_FEED_URL", "https://picasaweb.google.com/data/feed/api/user/") + gAcct.name
							+ "/albumid/" + myAlbum.getGphotoId() + "?kind=photo&max-results=1");
					AlbumFeed feed = myService.getFeed(feedUrl1, AlbumFeed.class);
					for (PhotoEntry photo : feed.getPhotoEntries()) {
						JSONObject albumObj = new JSONObject();
						albumObj.put("albumName", myAlbum.getTitle().getPlainText());
						albumObj.put("albumId", myAlbum.getGphotoId());
						// The count is stored empty, so each cell's count label shows blank.
						albumObj.put("albumPhotoCount", "");
						// Takes the third thumbnail size that the feed offers for the photo.
						albumObj.put("albumThumbnail", photo.getMediaGroup().getThumbnails().get(2).getUrl());
						albumList.put(albumObj);
					}
				}

			} catch (Exception e) {
				// An exception ends the loop, but albums already added stay in albumList.
				e.printStackTrace();
			}

			// The return value is not used; onPostExecute reads albumList directly.
			return "";
		}

		@Override
		protected void onPostExecute(String message) {
			// No albums, whether from an empty feed or from a failure before the first album,
			// brings up the error alert, whose OK closes the screen.
			if (albumList.length() <= 0) {
				ShowErrorGoogle();
			} else {

				photoAdapter = new PhotoGridAdapter(getApplicationContext(), albumList);
				photoGridView.setAdapter(photoAdapter);
				Progress_Hide();
			}

		}
	}

	private final class PhotoGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private LayoutInflater mInflater;
		private final Context context;
		private JSONArray data;

		public PhotoGridAdapter(final Context context, final JSONArray items) {
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.data = new JSONArray();
			// The adapter keeps the same JSONArray object that the task filled.
			this.data = items;

		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// return item at position in your data source
			JSONObject object = null;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// New rows get a ViewHolder stored as the tag; recycled rows reuse their holder.
			if (view == null) {
				ViewHolder viewHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.row_photo_otherselgriditem, parent, false);
				viewHolder.imgView = (SimpleDraweeView) view.findViewById(R.id.imageView);
				viewHolder.imgView_Video = (ImageView) view.findViewById(R.id.imgView_video);
				viewHolder.lblCount = (TextView) view.findViewById(R.id.lblCount);
				viewHolder.lblTitle = (TextView) view.findViewById(R.id.lblTitle);
				// Cells are square, with both sides set to HeightCenter.PHOTO_MINI_By2.
				viewHolder.imgView.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.PHOTO_MINI_By2,
						HeightCenter.PHOTO_MINI_By2));
				view.setTag(viewHolder);

			}

			ViewHolder holder = (ViewHolder) view.getTag();

			try {
				final JSONObject node = (JSONObject) getItem(position);

				String pImageURL = node.getString("albumThumbnail");

				// An empty thumbnail URL skips loading the image and setting the position tag.
				if (!pImageURL.isEmpty()) {
					Uri uri = Uri.parse(pImageURL);
					
					GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
					.setFadeDuration(300)
					.setPlaceholderImage(getApplicationContext().getResources().getDrawable(R.color.transparent))
					.setProgressBarImage(new CircleBarDrawable())
					.build();
					holder.imgView.setHierarchy(hierarchy);
					holder.imgView.setImageURI(uri);
					// The click listener reads the position from this tag, so the tag must match
					// the album shown in the cell.
					holder.imgView.setTag(position);

				}

				holder.lblTitle.setText(node.getString("albumName"));
				holder.lblCount.setText(node.getString("albumPhotoCount"));
				holder.imgView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// Reads the album index from the clicked view's tag; this local
							// position hides the getView parameter.
							int position = Integer.parseInt(v.getTag().toString());
							final JSONObject node = (JSONObject) getItem(position);
							node.getString("albumId");
							Intent newIntent = new Intent(context, PhotoSelectGooglePhotoDetails.class);
							newIntent.putExtra("albumID", node.getString("albumId"));
							newIntent.putExtra("accountID", gAcct.name);
							newIntent.putExtra("token", googleToken);
							// Defaults to "0" and is replaced with "1" in single-select mode.
							newIntent.putExtra("isSingleSelect", "0");
							if (isSingleSelect) {
								newIntent.putExtra("isSingleSelect", "1");
							}
							// The selection comes back in onActivityResult under request code
							// 10011.
							startActivityForResult(newIntent, 10011);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});

			} catch (Exception ex) {
				ex.printStackTrace();
				// On any error the cell shows an empty View instead of the row layout.
				view = new View(context);
			}

			return view;
		}

		class ViewHolder {
			public SimpleDraweeView imgView;
			public ImageView imgView_Video;
			public TextView lblCount;
			public TextView lblTitle;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			
		}

	}

	/**
	 * Shows the same alert as ShowErrorGoogle, but if building or showing the dialog throws, the
	 * activity closes instead.
	 */
	private void ShowErrorLoading() {
		try {
			Progress_Hide();
			String btnConfirmText = getResources().getString(R.string.Btn_OK);
			final CustomEditDialog dialog = new CustomEditDialog(PhotoSelectGooglePhoto.this,
					getResources().getString(R.string.ShowAlert_Alert),
					getResources().getString(R.string.ShowAlert_UnableToGetGoogleList), "", "", btnConfirmText, false);
			dialog.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {

				@Override
				public void onDialogConfirmClick(String resultTxt) {
					dialog.dismiss();
					finish();
				}
			});

			dialog.show();
			dialog.hideNegativeButton();

		} catch (Exception ex) {
			ex.printStackTrace();
			Exit();
		}

	}

	/**
	 * Hides the progress indicator and shows an alert with a single button; OK dismisses it and
	 * finishes the activity.
	 */
	private void ShowErrorGoogle() {
		Progress_Hide();
		String btnConfirmText = getResources().getString(R.string.Btn_OK);
		final CustomEditDialog dialog = new CustomEditDialog(PhotoSelectGooglePhoto.this,
				getResources().getString(R.string.ShowAlert_Alert),
				getResources().getString(R.string.ShowAlert_UnableToGetGoogleList), "", "", btnConfirmText, false);
		dialog.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {

			@Override
			public void onDialogConfirmClick(String resultTxt) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
		dialog.hideNegativeButton();

	}

	private void Exit() {
		finish();
	}
}
