/*
 * Shows the photo albums of one BBID as a paged list, grouped under BBAgeStr header rows. Each
 * page is fetched through APICaller and its XML reply is turned into JSON rows. onCreate builds
 * the list, asks the server whether albums may be added and loads page 1; scrolling to the end
 * fetches the next page and appends it. All rows live in one AlbumListAdapter whose JSONArray
 * holds header rows and album rows together, so every stored index here (the long-pressed row, the
 * delete position) is an index into that array. With the IsChooseAlbum extra the screen is a
 * picker that returns AlbumID and AlbumName as its result instead of opening the album.
 */
package com.brirovan.firstsmile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.fragment.GenMenuDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoAlbumActivity extends BaseFragmentActivity {
	/**
	 * Server page last requested, starting at 1. The scroll listener raises it before each
	 * load-more request, a failed load-more lowers it again, and it is reset to 1 before every
	 * full reload.
	 */
	private int PageNo;
	private ListView mListView;
	private TextView txtEmpty;
	private Context c;
	JSONObject dataNode;
	TextView lblSIP;
	LinearLayout panelSIP;
	private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat(
			"MM/d/yyyy h:m:s a", Locale.US);
	private static final DateFormat DATE_FORMAT_HEADER = new SimpleDateFormat(
			"MMMM yyyy");
	String NewName = "";
	/**
	 * Set only by CanAddAlbumName from the server reply. It controls both the add item in the
	 * action bar and the Edit and Delete entries of the long-press menu, and it starts false, so
	 * these stay hidden until the check answers "1".
	 */
	private boolean canAddAlbum = false;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// On the first build canAddAlbum is still false. CanAddAlbumName calls
		// invalidateOptionsMenu once it turns true, which runs this method again and adds the
		// item.
		if (canAddAlbum) {
			// The item gets id 1, which onOptionsItemSelected matches through DELETE_ID (also 1)
			// to open the create screen.
			MenuItem item0 = menu.add(0, 1, 0, getResources()
					.getString(R.string.add1));
			item0.setIcon(R.drawable.storybook_white);
			item0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	private final int SCAN_QR = 12345;
	private final int GALLERY_SELECT = 12346;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the create screen is handled. Any other request code or a
		// cancelled result leaves the list as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == General.ACTIVITY_REQUEST_CREATESTORYBOOK) {
				// In picker mode a newly created album is passed straight back to this screen's
				// caller, as if the user had tapped it. A missing or empty AlbumID leaves the
				// screen open.
				if (isChooseAlbum && data.hasExtra("AlbumID")) {
					String albumID = data.getExtras().getString("AlbumID");
					String albumName = data.getExtras().getString("AlbumName");
					if (albumID != null && !albumID.isEmpty()) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("AlbumName", albumName);
						returnIntent.putExtra("AlbumID", albumID);
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				} else {
					// Outside picker mode the list is rebuilt from page 1 so the new album appears
					// in its group.
					PageNo = 1;
					LoadData();
				}
			}
		}
	}

	public static final int EDIT_ID = 0;
	public static final int DELETE_ID = 1;
	public static final int REMOVE_ID = 2;
	public static int position;

	/**
	 * True only when the starting intent carries IsChooseAlbum, whatever its value. It adds the
	 * header row and shifts every ListView position one ahead of the adapter index.
	 */
	private Boolean isChooseAlbum = false;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		// Matches the add item, whose id 1 equals DELETE_ID, and opens the create screen.
		case DELETE_ID:
			ShowAlbumAddDialog("");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_photoalbum);
		mListView = (ListView) findViewById(R.id.list_album);
		txtEmpty = (TextView) findViewById(R.id.txtEmpty);
		txtEmpty.setVisibility(View.GONE);
		// Both BBName and BBID are read from the intent extras, so the starting intent must carry
		// extras.
		String bbName = getIntent().getExtras().getString("BBName");
		bbID = getIntent().getExtras().getString("BBID");
		PageNo = 1;
		if(getIntent().hasExtra("IsChooseAlbum")) {
			isChooseAlbum = true;
			
			LayoutInflater inflater = (LayoutInflater) getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			// The header's button returns AlbumID "0" with an empty name, which lets the caller
			// clear its earlier choice.
			View myHeader =  inflater.inflate(R.layout.row_photoalbum_header, null);
			Button btnRevert = (Button) myHeader.findViewById(R.id.btnRevert);
			btnRevert.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("AlbumName", "");
					returnIntent.putExtra("AlbumID", "0");
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			});
			// Added with selectable false, before any adapter is set, which older platform
			// versions require. From here on ListView positions run one ahead of adapter indexes.
			this.mListView.addHeaderView(myHeader, null, false);
		}
		// fromHtml turns an entity-escaped BBName into display text before it is joined to the
		// title string.
		getActionBar().setTitle(
				getResources().getString(R.string.ActionBarTitle_StorybookFor)
						+ " " + Html.fromHtml(bbName));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition already skips the header, so the node itself needs no
				// adjustment; only the stored index does.
				listLongSelectionNode = (JSONObject) mListView.getItemAtPosition(position);
				// the list header (choose mode only) shifts positions by one against the adapter data
				listLongSelectionNodePosition = isChooseAlbum ? position - 1 : position;

				// Menu entries are JSON objects with string ids: "1" edit and "2" delete only when
				// canAddAlbum is true, "3" cancel always. GenMenuDialogFragment shows them and
				// reports the chosen id back through the listener.
				JSONArray notificationOn = new JSONArray();
				JSONObject Oject = new JSONObject();
				try {
					if (canAddAlbum) {
						Oject = new JSONObject();
						Oject.put("menu_icon", "");
						Oject.put("menu_id", "1");
						Oject.put("menu_name", getResources().getString(R.string.Edit));
						notificationOn.put(Oject);

						Oject = new JSONObject();
						Oject.put("menu_icon", "");
						Oject.put("menu_id", "2");
						Oject.put("menu_name", getResources().getString(R.string.Delete));
						notificationOn.put(Oject);
					}
					Oject = new JSONObject();
					Oject.put("menu_icon", "");
					Oject.put("menu_id", "3");
					Oject.put("menu_name", getResources().getString(R.string.Cancel_small));
					notificationOn.put(Oject);

					GenMenuDialogFragment menuDialog = new GenMenuDialogFragment();
					menuDialog.menulist = notificationOn;
					menuDialog.show(getSupportFragmentManager(), "");
					menuDialog.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
						@Override
						public void onDialogSelect(String menuID) {
							// Only "1" and "2" are handled here; "3" just closes the menu.
							if (menuID.equals("1")) {
								showEditNameDialog();
							} else if (menuID.equals("2")) {
								// Same header shift as the stored index: in picker mode ListView
								// position 4 becomes data index 3.
								DeleteStoryBookDialog(isChooseAlbum ? position - 1 : position);
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return true;
			}
		});
		// One progress dialog covers both requests below; whichever reply arrives first hides it.
		Progress_Show(getResources().getString(R.string.Loading));
		CanAddAlbumName();
		
		LoadData();

		// Fetches the next page once scrolling stops with the last visible row at the end of the
		// list and the list scrolled past its first row.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int threshold = 0;
				int countEaten = view.getFirstVisiblePosition();
				int count = view.getChildCount();

				if (scrollState == SCROLL_STATE_IDLE) {
					if (countEaten > threshold) {
						// totalCn comes from onScroll and includes the picker header. Example: 20
						// rows in total, first visible 12 and 8 rows on screen gives 12 + 8 = 20,
						// so PageNo goes up by one and that page is requested.
						if (countEaten + count >= totalCn) {
							PageNo = PageNo + 1;
							LoadMoreData(totalCn);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Kept for onScrollStateChanged, which receives no item count of its own.
				totalCn = totalItemCount;
			}
		});
	}

	/**
	 * Replaced on every LoadData reply and extended in place by LoadMoreData. It is null until the
	 * first page arrives, and every method that reads its data relies on that having happened.
	 */
	AlbumListAdapter uAdapter;
	/**
	 * Set by the long-press handler and read later by showEditNameDialog and saveNewAlbumName.
	 */
	private JSONObject listLongSelectionNode;
	/**
	 * Index into uAdapter.data, which counts section header rows too, so it is a data index rather
	 * than an album number.
	 */
	int listLongSelectionNodePosition;

	/**
	 * Opens an edit dialog prefilled with the long-pressed album's AlbumName. An empty entry shows
	 * an error alert; any other text is sent to the server behind a progress dialog.
	 */
	protected void showEditNameDialog() {
		String editTextHint = "";
		try {
			editTextHint = listLongSelectionNode.getString("AlbumName")
					.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String dialogTitle = getResources().getString(
				R.string.CustomDialog_Title_WriteNewName);
		String btnCancelText = "";
		String btnSaveText = "";
		Drawable dialogIcon1 = getResources().getDrawable(R.drawable.edit_grey);
		String hintBelowText = null;
		String texting = null;
		CustomEditDialog conf = new CustomEditDialog(this, hintBelowText,
				editTextHint, texting, dialogTitle, btnCancelText, btnSaveText,
				dialogIcon1);
		conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
			@Override
			public void onDialogConfirmClick(String resultTxt) {
				// Only the exact empty string is rejected here.
				if (resultTxt.equals("")) {
					showAlert(
							getResources().getString(
									R.string.ShowAlertTitle_Error),
							getResources().getString(
									R.string.ShowAlert_Fill));
				} else {
					Progress_Show(getResources().getString(
									R.string.Update));
					saveNewAlbumName(resultTxt);
				}
			}
		});
		conf.show();
	}

	/**
	 * Sends the rename for the long-pressed album and, on success, writes the new name into that
	 * same adapter row so the list updates without a reload.
	 */
	private void saveNewAlbumName(String AlbumNewName) {
		String memid = SessionCenter.getMemID(this);
		String appkey = SessionCenter.getAppKey(this);
		String mac = SessionCenter.getMAC(this);
		String lang = SessionCenter.getLanguageCode(this);
		String pgAddr = SessionCenter.getPublicIP(this);
		String pLat = "" + GPSCenter.getLatitude(this);
		String pLong = "" + GPSCenter.getLongitude(this);
		String AlbumID = "";
		// Stored in a field so the asynchronous success handler can read it after this method has
		// returned.
		NewName = AlbumNewName;
		try {
			AlbumID = listLongSelectionNode.getString("AlbumID").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		APICaller.App_PhotoAlbum_NameUpdate(mac, appkey, AlbumID,
				AlbumNewName, memid, lang, pLat, pLong, pgAddr,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						Progress_Hide();
						showAlert(
								getResources().getString(
										R.string.ShowAlertTitle_Error),
								getResources().getString(R.string.ShowAlert));
					}
					@Override
					public void onSuccess(String response) {
						try {
							Progress_Hide();
							JSONArray json_Response = APICaller
									.XMLtoJsonArray(response);
							// A reply with no rows does nothing beyond hiding the progress dialog.
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(0)
										.getString("result");
								// The first row's result string either carries an error, shown
								// after trimError, or marks success.
								if (APICaller.resultIsError(result)) {
									String err = APICaller.trimError(result);
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
								} else {
										// Edits the JSON row in place, so notifyDataSetChanged
										// redraws it with the new title.
										uAdapter.data.getJSONObject(
												listLongSelectionNodePosition).put("AlbumName",
												NewName);
										uAdapter.notifyDataSetChanged();
										Toast.makeText(
												getApplicationContext(),
												getResources()
														.getString(
																R.string.toast_strSuccessUpdate),
												Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Progress_Hide();
							showAlert(
									getResources().getString(
											R.string.ShowAlertTitle_Error),
									getResources().getString(R.string.ShowAlert));
						}

					}
				});
	}

	/**
	 * Set from the BBID extra in onCreate and sent with the list, add, create and permission
	 * requests.
	 */
	String bbID = "";
	private int totalCn;

	/**
	 * Asks the server whether albums may be added for bbID. A result of "1" enables adding and
	 * rebuilds the options menu; any other non-error result disables it. An error result leaves
	 * canAddAlbum unchanged and shows nothing.
	 */
	private void CanAddAlbumName() {
		APICaller.VacBaby_CheckCanAddAlbumGet(bbID,
				getApplicationContext(), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
								getResources().getString(R.string.ShowAlert));
					}
					@Override
					public void onSuccess(String response) {
						try {
							Progress_Hide();
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(result)) {
									APICaller.trimError(result);
								} else {
									if (result.equals("1")) {
										canAddAlbum = true;
										// Needed because the menu was already built while
										// canAddAlbum was false.
										invalidateOptionsMenu();
									}
									else {
										canAddAlbum = false;
									}
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Progress_Hide();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
									getResources().getString(R.string.ShowAlert));
						}
					}
				});
	}
	
	/**
	 * Requests page PageNo and appends its albums to the existing adapter, inserting a header row
	 * wherever BBAgeStr changes, then restores the scroll position. The scroll listener has
	 * already raised PageNo before calling this.
	 */
	private void LoadMoreData(int iTotal) {
		try {
			String pByMemID = SessionCenter.getMemID(getApplicationContext());
			String pLatitude = "" + GPSCenter.getLatitude(getApplicationContext());
			String pLongitude = "" + GPSCenter.getLongitude(getApplicationContext());
			String pgAddr = SessionCenter.getPublicIP(getApplicationContext());
			String pAppKey = SessionCenter.getAppKey(getApplicationContext());
			String pMacAddr = SessionCenter.getMAC(getApplicationContext());
			String pLangCode = SessionCenter.getLanguageCode(getApplicationContext());
			String pPageNo = String.valueOf(PageNo);
			APICaller.App_PhotoAlbum_ListGetByBBID_Paging(pMacAddr, pAppKey, pPageNo,
					bbID, pByMemID, pLangCode, pLatitude,
					pLongitude, pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					Progress_Hide();
					// Undoes the increment made by the scroll listener, so the next scroll asks
					// for the same page again.
					PageNo = PageNo - 1;
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
							getResources().getString(R.string.ShowAlert));
				}

				@Override
				public void onSuccess(String response) {
					try {
						Progress_Hide();
						JSONArray json_Response = APICaller
								.XMLtoJsonArray(response);
						int length = json_Response.length();
						JSONArray tempData = new JSONArray();
						// An empty page changes nothing on screen, and PageNo stays raised.
						if (json_Response.length() > 0) {
							// Position and pixel offset of the top row are captured before the
							// adapter is set again, because setAdapter scrolls back to the top.
							int index = mListView.getFirstVisiblePosition();
							View v = mListView.getChildAt(0);
							int top = (v == null) ? 0 : v.getTop();
							// Starts from the BBAgeStr of the last album already shown, so a page
							// continuing the same group gets no extra header row.
							String sectionHeader = uAdapter.data.length() > 0 ? uAdapter.data.getJSONObject(
									uAdapter.data.length() - 1).getString("BBAgeStr") : "";

							tempData = uAdapter.data;
							String convert = tempData.toString();
							for (int i = 0; i < length; i++) {
								JSONObject obj = json_Response.getJSONObject(i);
								String sectionHeaderValue = obj.getString(
										"BBAgeStr").toString();
								// A new group adds the album twice: once as the header row that
								// shows BBAgeStr and once as the album row. Example: last shown
								// age "2m" and a page of X "2m", Y "3m" appends X, a header for Y,
								// then Y, so three rows.
								if (!sectionHeaderValue.equals(sectionHeader)) {
									uAdapter.addSectionHeaderItem(obj);
								}
								// Appends directly to the shared array; addSectionHeaderItem above
								// has already put the same object once when a header was needed.
								uAdapter.data.put(obj);
								uAdapter.notifyDataSetChanged();

								sectionHeader = sectionHeaderValue;
							}
							// Setting the adapter again resets the list to its first row, which
							// setSelectionFromTop then undoes with the saved index and offset.
							mListView.setAdapter(uAdapter);
							mListView
									.setOnItemClickListener(uAdapter);
							mListView.setSelectionFromTop(index, top);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						Progress_Hide();
						showAlert(
								getResources().getString(
										R.string.ShowAlertTitle_Error),
								getResources().getString(R.string.ShowAlert));
					}
				}
			});
		} catch (Exception ex) {
			// Covers failures while collecting session and location values, before any request is
			// sent.
			Progress_Hide();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
					getResources().getString(R.string.ShowAlert));
		}
	}

	/**
	 * Requests page PageNo, normally 1, and replaces the whole list with a new adapter, so rows
	 * from earlier pages and the old header set are dropped. Header rows are inserted the same way
	 * as in LoadMoreData, starting from an empty group name so the first album always gets one.
	 */
	private void LoadData() {
		try {
			String pByMemID = SessionCenter.getMemID(getApplicationContext());
			String pLatitude = "" + GPSCenter.getLatitude(getApplicationContext());
			String pLongitude = "" + GPSCenter.getLongitude(getApplicationContext());
			String pgAddr = SessionCenter.getPublicIP(getApplicationContext());
			String pAppKey = SessionCenter.getAppKey(getApplicationContext());
			String pMacAddr = SessionCenter.getMAC(getApplicationContext());
			String pLangCode = SessionCenter.getLanguageCode(getApplicationContext());
			String pPageNo = String.valueOf(PageNo);
			APICaller.App_PhotoAlbum_ListGetByBBID_Paging(pMacAddr, pAppKey, pPageNo,
					bbID, pByMemID, pLangCode, pLatitude,
					pLongitude, pgAddr, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
							getResources().getString(R.string.ShowAlert));
				}
				@Override
				public void onSuccess(String response) {
					try {
						Progress_Hide();
						JSONArray json_Response = APICaller.XMLtoJsonArray(response);
						int length = json_Response.length();
						JSONArray tempData = new JSONArray();
						// The adapter is created and set even for an empty reply, which leaves an
						// empty list on screen.
						uAdapter = new AlbumListAdapter(getApplicationContext(), tempData);
						if (json_Response.length() > 0) {
							String sectionHeader = "";
							for (int i = 0; i < length; i++) {
								JSONObject obj = json_Response.getJSONObject(i);
								String sectionHeaderValue = obj.getString("BBAgeStr").toString();
								// Example: ages "1m", "1m", "2m" for A, B, C give data [header A,
								// A, B, header C, C] with header indexes 0 and 3.
								if (!sectionHeaderValue.equals(sectionHeader)) {
									uAdapter.addSectionHeaderItem(obj);
								}
								uAdapter.addItem(obj);
								sectionHeader = sectionHeaderValue;
							}
						}
						mListView.setAdapter(uAdapter);
						mListView.setOnItemClickListener(uAdapter);
					} catch (Exception ex) {
						ex.printStackTrace();
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
								getResources().getString(R.string.ShowAlert));
					}
				}
			});
		} catch (Exception ex) {
			Progress_Hide();
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
					getResources().getString(R.string.ShowAlert));
		}
	}

	/**
	 * Opens the create screen for bbID; its result comes back through onActivityResult.
	 */
	private void ShowAlbumAddDialog(String title) {
		Intent newIntent = new Intent(this, CreateStoryBookActivity.class);
		newIntent.putExtra("BBID", bbID);
		startActivityForResult(newIntent, General.ACTIVITY_REQUEST_CREATESTORYBOOK);
	}

	/**
	 * Creates an album with the given name for bbID and, on success, finishes with the new AlbumID
	 * (the server's result string) and the name as this screen's result. An empty reply makes
	 * getJSONObject(0) throw, which the catch turns into the generic error alert.
	 */
	private void AddNewAlbum(String albumName) {
		Progress_Show(getResources().getString(R.string.Create));
		try {
			// Final copy so the anonymous success handler can return the name.
			final String albumNameAdd = albumName;
			String memid=SessionCenter.getMemID(this);
            String appkey=SessionCenter.getAppKey(this);
            String mac=SessionCenter.getMAC(this);
            String ip=SessionCenter.getPublicIP(this);
            String lang=SessionCenter.getLanguageCode(this);
            String pLat ="" +  GPSCenter.getLatitude(this);
            String pLong = ""+  GPSCenter.getLongitude(this);
            
            APICaller.App_PhotoAlbum_StorybookAdd(mac, appkey, bbID, albumNameAdd,
            		"", "", "0", memid, lang, pLat, pLong,ip, new AsyncHttpResponseHandler() {
    					@Override
    					public void onFailure(Throwable arg0, String arg1) {
    						Progress_Hide();
    						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
    					}
    					@Override
    					public void onSuccess(String response) {
    						Progress_Hide();
    						try {
    							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
    							String result = json_Response.getJSONObject(0).getString("result");
    							if (APICaller.resultIsError(result)) {
    								String err = APICaller.trimError(result);
    								showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
    							} else {
    								Intent returnIntent = new Intent();
    								returnIntent.putExtra("AlbumName", albumNameAdd);
    								returnIntent.putExtra("AlbumID", result);
    								setResult(RESULT_OK,returnIntent);
    								finish();
    							}
    						} catch (Exception ex) {
    							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
    						}
    					}
    				});
		} catch (Exception ex) {
			Progress_Hide();
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the bitmap in a non-cancelable dialog under the given title with one OK button that
	 * dismisses it. Any exception while building or showing it is printed and dropped.
	 */
	protected void showAlert(String title, Bitmap example) {
	    try {
	        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
	                getApplicationContext());
	        alertDialogBuilder.setTitle(title);
	        
	        ImageView im = new ImageView(getApplicationContext());
	        im.setImageBitmap(example);
	        alertDialogBuilder.setView(im);
	        alertDialogBuilder
	                .setCancelable(false)
	                .setPositiveButton(
	                        getResources().getString(R.string.Btn_OK),
	                        new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int id) {
	                                dialog.dismiss();
	                            }
	                        });
	        AlertDialog alertDialog = alertDialogBuilder.create();
	        alertDialog.show();

	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }

	}

	/**
	 * Backs the list with one JSONArray in which header rows and album rows sit side by side,
	 * while sectionHeader holds the indexes that are header rows. It also handles taps, returning
	 * the album in picker mode or opening its details otherwise.
	 */
	private final class AlbumListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		public int b = 1;
		private final Context context;
		private JSONArray data;
		private LayoutInflater mInflater;
		/**
		 * Sorted set of data indexes drawn as separators; it is cleared only when LoadData
		 * replaces the whole adapter.
		 */
		private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

		public AlbumListAdapter(final Context c, final JSONArray d) {
			context = c;
			data = d;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItem(final JSONObject item) {
			data.put(item);
			notifyDataSetChanged();
		}

		/**
		 * Records the index the object lands at, length minus one, so getItemViewType can tell it
		 * apart; the caller then adds the same object again as the album row.
		 */
		public void addSectionHeaderItem(final JSONObject item) {
			data.put(item);
			sectionHeader.add(data.length() - 1);
			notifyDataSetChanged();
		}

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_SEPARATOR = 1;

		/**
		 * Example: with header indexes {0, 3}, positions 0 and 3 are separators and 1, 2 and 4 are
		 * albums.
		 */
		@Override
		public int getItemViewType(int position) {
			return sectionHeader.contains(position) ? TYPE_SEPARATOR
					: TYPE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the two row types so ListView recycles separator and album views separately.
			return 2;
		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the index is outside the array, since the JSONException is
			// swallowed.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int rowType = getItemViewType(position);

			final ViewHolder holder;
			// An untagged view, such as the blank view returned after an error, is inflated anew
			// instead of being reused.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				switch (rowType) {
				case TYPE_ITEM:
					convertView = mInflater.inflate(R.layout.row_albumlist,
							parent, false);
					holder.imgAlbum = (SimpleDraweeView) convertView
							.findViewById(R.id.imgAlbum);
					holder.lblAlbumTitle = (TextView) convertView
							.findViewById(R.id.lblAlbumTitle);
					holder.lblAlbumDesc = (TextView) convertView
							.findViewById(R.id.lblAlbumDesc);
					holder.lblAlbumDate = (TextView) convertView
							.findViewById(R.id.lblAlbumDate);
					holder.rowLayout = (RelativeLayout) convertView
							.findViewById(R.id.rowLayout);
					break;
				case TYPE_SEPARATOR:
					convertView = inflater.inflate(
							R.layout.activity_albumlist_separator, parent,
							false);
					holder.lblMainDate = (TextView) convertView
							.findViewById(R.id.lblMainDate);
					break;
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				final JSONObject node = (JSONObject) getItem(position);
				// Both row types read BBAgeStr, so a row missing it falls through to the catch
				// below.
				String storyDate = node.getString("BBAgeStr");

				switch (rowType) {
				case TYPE_ITEM:
					// AlbumName is decoded as HTML twice, so text escaped twice shows plain.
					// Example: "&amp;amp;" becomes "&amp;" and then "&".
					holder.lblAlbumTitle.setText(Html.fromHtml(String
							.valueOf(Html.fromHtml(node
									.getString("AlbumName")))));
					holder.lblAlbumDesc.setText(node
							.getString("AlbumSubName"));
					holder.lblAlbumDate
							.setText(General.DBDateToGeneralDateFormatNoTimeZone(node
									.getString("AlbumDate")));
					String pImageURL = node.getString("LastPhotoPath");
					// Rows with a photo load a transformed copy of LastPhotoPath; rows without one
					// show the bundled storybook image through a Fresco resource URI.
					if (pImageURL.length() > 0) {
						holder.imgAlbum.setImageURI(Uri.parse(SkyzImage.ImageTransformation(pImageURL, 150, -1)));
					} else {
						holder.imgAlbum.setImageURI(Uri.parse(General
								.resourceToUriFresco(R.drawable.storybook)));
					}
					break;
				case TYPE_SEPARATOR:
					holder.lblMainDate.setText(storyDate);
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// A failed row is drawn as an empty view with no tag.
				convertView = new View(context);
			}
			return convertView;
		}

		@Override
		public boolean isEnabled(int position) {
			int type = getItemViewType(position);
			// Header rows can't be tapped, so onItemClick only receives album rows.
			if (type == TYPE_SEPARATOR) {
				return false;
			}
			try {
				return super.isEnabled(position);
			} catch (Exception ex) {
				return super.isEnabled(position);
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View convertView,
				int position, long id) {
			try {
				// In picker mode the header makes ListView positions one higher, so position - 1
				// is the data index.
				if(isChooseAlbum) {
					JSONObject node = (JSONObject) getItem(position-1);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("AlbumName", node.getString("AlbumName"));
					returnIntent.putExtra("AlbumID", node.getString("AlbumID"));
					setResult(RESULT_OK,returnIntent);
					finish();
				} else {
					// Otherwise the album opens in MyBabyDetailsActivity by AlbumID, and this
					// screen stays in the back stack.
					JSONObject node = (JSONObject) getItem(position);
					Intent newsIntent = new Intent(getApplicationContext(),
							MyBabyDetailsActivity.class);
					newsIntent.putExtra("AlbumID", node.getString("AlbumID"));
					startActivity(newsIntent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Album rows fill every field except lblMainDate; separator rows fill only lblMainDate.
		 */
		class ViewHolder {
			public SimpleDraweeView imgAlbum;
			public TextView lblAlbumTitle;
			public TextView lblAlbumDate;
			public TextView lblAlbumDesc;
			public TextView lblMainDate;
			public RelativeLayout rowLayout;
		}
	}

	String[] items = new String[] { "Edit", "Delete" };
	Dialog dialogSelection;
	
	int cmSelectedPosition = 0;

	/**
	 * Asks for confirmation and passes the data index on to DeleteAlbum; the parameter is final so
	 * the listener can read it.
	 */
	private void DeleteStoryBookDialog(final int position) {
		String btnConfirmText = getResources().getString(
				R.string.Menu_Item_DELETE);
		String dialogContent = getResources().getString(
				R.string.CustomDialog_DeleteStorybook_msg);
		CustomConfirm conf = new CustomConfirm(this, dialogContent,
				btnConfirmText);
		conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
			@Override
			public void onDialogConfirmClick(String resultTxt) {
			      DeleteAlbum(position);
			}
		});
		conf.show();
	}
	
	/**
	 * Deletes the album found at the given index of uAdapter.data and, on success, reloads the
	 * list from page 1.
	 */
	private void DeleteAlbum(int position) {
		Progress_Show(getResources().getString(R.string.Deleting));
		try {
			String albumID = uAdapter.data.getJSONObject(position).getString("AlbumID");
			String memid = SessionCenter.getMemID(this);
			String appkey = SessionCenter.getAppKey(this);
			String mac = SessionCenter.getMAC(this);
			String ip = SessionCenter.getPublicIP(this);
			String lang = SessionCenter.getLanguageCode(this);
			String pLat = "" + GPSCenter.getLatitude(this);
			String pLong = "" + GPSCenter.getLongitude(this);

			// The delete request is sent only when an app key is stored.
			if (appkey.length() > 0) {
				APICaller.App_PhotoAlbum_Delete(mac, appkey, albumID, memid,
						lang, pLat, pLong, ip,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String response) {
								try {
									JSONArray json_Response = APICaller.XMLtoJsonArray(response);
									if (json_Response.length() > 0) {
										String result = json_Response.getJSONObject(0).getString("result");
										if (APICaller.resultIsError(result)) {
											String err = APICaller.trimError(result);
											Progress_Hide();
											showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
										} else {
											Toast.makeText(PhotoAlbumActivity.this,
															getResources().getString(R.string.toast_Delete),
															Toast.LENGTH_SHORT).show();
											// A full reload, rather than removing one row,
											// rebuilds the header rows to match the albums that
											// are left.
											PageNo = 1;
											LoadData();
											// LoadData only starts a request, so the dialog is
											// hidden straight away; LoadData's own reply handler
											// hides it again later.
											Progress_Hide();
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
									Progress_Hide();
								}
							}

							@Override
							public void onFailure(Throwable arg0, String arg1) {
								Progress_Hide();
								showAlert(
										getResources().getString(
												R.string.ShowAlertTitle_Error),
										getResources().getString(
												R.string.ShowAlert));
							}
						});
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
