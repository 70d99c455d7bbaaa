/*
 * Shows a scrolling, paged list of public photos and videos for one baby id and lets the user
 * love, comment on, follow, report, share, edit or delete each entry. onViewCreated builds the
 * list with a placeholder header and two footers, then refreshData asks the server for page
 * `pages`: page 1 replaces the adapter, and later pages are appended to the adapter's JSONArray.
 * onScroll increments `pages` near the end of the list while `loadmore` is true, so `pages`,
 * `loadmore` and `firstload` together gate paging. Row buttons call APICaller and, on success,
 * patch the matching JSONObject in mAdapter.data before calling notifyDataSetChanged. The overflow
 * menu stores photoID and notifyOn in fields, and NotificationSetting reads them later.
 */
package com.brirovan.firstsmile.fragment;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.ExplorerSearchActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.VideoPlayActivity;
import com.brirovan.firstsmile.adapter.TitleNavigationAdapter;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.CustomEditDialog;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.dal.SpinnerNavItem;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.widget.CustomTagView;
import com.brirovan.firstsmile.widget.DoubleClickImageView;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.FileHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives inside a ScrollTabHolderFragment. Each list scroll is forwarded to mScrollTabHolder with
 * mPosition, and adjustScroll lets the holder line this list up with its shared header.
 */
public class PublicProfileFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {
	private static final String ARG_POSITION = "position";
	private static final String ARG_BB_ID = "bbID";
	private static final String ARG_BB_NAME = "bbName";

	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMM y");
	private static final DateFormat DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy");

	private static final DateFormat FULL_DATE_FORMAT_FROM_DB = new SimpleDateFormat("MM/d/yyyy hh:mm:ss a z");

	/**
	 * 24-hour timestamp format used when a love action is stored offline after a failed request.
	 */
	private static final DateFormat DATE_FORMAT_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Tab position read from the arguments and passed with every scroll event forwarded to
	 * mScrollTabHolder.
	 */
	private int mPosition;
	private PublicListAdapter mAdapter;
	private ListView listPublic;

	int mLastFirstVisibleItem;
	int mLastVisibleItemCount;
	LinearLayout noContent;
	TextView txtNoContent;
	View noContentView;
	ProgressBar footerLoading;
	private Context c;
	/**
	 * One-based page number sent with the list request. Full reloads reset it to 1, onScroll
	 * increments it, and a failed request steps it back.
	 */
	private int pages = 1;
	/**
	 * Size passed to SkyzImage.ImageTransformation when the cover image URL of each row is built.
	 */
	public int IMAGE_SIZE = 500;
	private int mState = STATE_ONSCREEN;
	private static final int STATE_ONSCREEN = 0;
	private static final int STATE_OFFSCREEN = 1;
	private static final int STATE_RETURNING = 2;
	private int mScrollY;
	private int mMinRawY = 0;
	private MenuItem menuItem;
	private LayoutInflater mainInflater;
	private String countryId = "-1";
	// If the adapter needs more items
	private boolean loadmore = true;
	/**
	 * Set by newInstance and read back from the arguments in onCreate. bbID is sent with the list
	 * request, and bbName fills the #BabyName# slot of the no-content text.
	 */
	private String bbID = "", bbName = "";
	boolean loading = true;
	int previousTotal = 0;
	/**
	 * True until the first parsed response. onScroll does no paging while it is set, and an empty
	 * first page shows the no-content footer only while it is set.
	 */
	boolean firstload = true;
	boolean firstload1 = true;

	float startY = 0;
	float moveY = 0;

	int isGridView = 0;
	int previousItem = 0;

	// Google Analytics
	private Tracker tracker;
	AppEventsLogger logger;

	private FileHandler fileHandler;
	private ProgressBar pbLoading;
	/**
	 * When this is 1, a successful list response hides pbLoading and shows the list.
	 */
	private int mQuickReturnHeight, searchFlag = 0;
	/**
	 * Passed as-is to App_Photo_PublicListGet with every page request; empty by default.
	 */
	public String searchText = "";
	private ActionBar ab;
	TextView txtPhoto, txtQuestion, txtSearch;
	EditText txtComment;
	ImageView Penguin;
	LinearLayout llBottomAction;
	private int FilterSel;
	private ImageButton btnAdd;
	private Dialog dialogReportSelection;
	private boolean apprear = true;
	private int filterTrending = 0;
	private int filterFollowed = 1;
	private int trans = 0;

	/**
	 * Sends a screen-view hit each time the fragment resumes. It uses the tracker created in
	 * onViewCreated, which the lifecycle runs before onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		tracker.setScreenName("Public View (Baby Profile)");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * c is assigned on the instance. position, bbID and bbName are put in the arguments
	 * Bundle.
	 */
	public static Fragment newInstance(Context parent_context, String bbID, String bbName, int position) {
		PublicProfileFragment f = new PublicProfileFragment();
		// c is a plain field and is not saved in the Bundle, so a fragment recreated by the system
		// gets its context from the fallback in onCreate.
		f.c = parent_context;
		f.bbID = bbID;
		f.bbName = bbName;
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putString(ARG_BB_ID, bbID);
		b.putString(ARG_BB_NAME, bbName);
		f.setArguments(b);
		return f;
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment; newInstance
	 * is the path that supplies arguments.
	 */
	public PublicProfileFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the position, bbID and bbName stored by newInstance. getArguments is set only
		// there, so the fragment must be created through newInstance.
		mPosition = getArguments().getInt(ARG_POSITION);
		bbID = getArguments().getString(ARG_BB_ID);
		bbName = getArguments().getString(ARG_BB_NAME);
		// c is null when the system recreated the fragment without newInstance, so the hosting
		// activity is used instead.
		if (c == null)
			c = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_public_profile, container, false);
		// Kept so onViewCreated can inflate the header placeholder with the same inflater.
		mainInflater = inflater;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// Turns on options-menu callbacks, but onCreateOptionsMenu adds no items.
			this.setHasOptionsMenu(true);
			ab = getActivity().getActionBar();
			tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);
			logger = AppEventsLogger.newLogger(getActivity());

			listPublic = (ListView) view.findViewById(R.id.listPublic);
			// The placeholder becomes list position 0. adjustScroll positions row 1 against it,
			// and the totalItemCount seen by onScroll includes it.
			View placeHolderView = mainInflater.inflate(R.layout.view_header_placeholder, listPublic, false);
			listPublic.addHeaderView(placeHolderView);

			// The no-content footer is inflated with c. Its inner panel stays hidden until an
			// empty first page.
			noContentView = ((LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.no_content, null);
			txtNoContent = (TextView) noContentView.findViewById(R.id.txt1);
			noContent = (LinearLayout) noContentView.findViewById(R.id.nocontent1);

			String noContentText = getActivity().getResources().getString(R.string.nocontent_pubicprofile);
			noContentText = noContentText.replace("#BabyName#", bbName);
			txtNoContent.setText(noContentText);
			noContent.setVisibility(View.GONE);
			// Added before the loading footer, so it sits directly under the last photo row and
			// above the spinner.
			listPublic.addFooterView(noContentView);

			LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.footer_loading, null);
			// The spinner footer is shown only while a follow-up page is loading.
			footerLoading = (ProgressBar) footerView.findViewById(R.id.footerLoading);
			footerLoading.setVisibility(View.GONE);
			listPublic.addFooterView(footerView);

			listPublic.setOnScrollListener(this);
			// Resets paging to a first load before the initial request; firstload keeps onScroll
			// from paging until this response arrives.
			pages = 1;
			firstload = true;
			refreshData();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	/**
	 * Requests page `pages` of public entries for bbID, sending session credentials and GPS
	 * coordinates. Callers set `pages` first: onViewCreated and deletePhoto reset it to 1 for a
	 * full reload, and onScroll increments it for the next page.
	 */
	public void refreshData() {
		try {
			// The spinner appears only for follow-up pages. A first page loads with no footer
			// spinner.
			if (pages > 1) {
				footerLoading.setVisibility(View.VISIBLE);
			}
			String memid = SessionCenter.getMemID(c);
			String appkey = SessionCenter.getAppKey(c);
			String mac = SessionCenter.getMAC(c);
			String ip = SessionCenter.getPublicIP(c);
			String lang = SessionCenter.getLanguageCode(c);
			// Coordinates are turned into strings by concatenation with an empty string.
			String pLat = "" + GPSCenter.getLatitude(c);
			String pLong = "" + GPSCenter.getLongitude(c);
			// Cleared before the request so scrolling cannot start a second load. onSuccess sets
			// it true again, and an empty page sets it back to false. A failure sets it true and
			// steps pages back, so the page is asked for again.
			loadmore = false;
			APICaller.App_Photo_PublicListGet(mac, appkey, bbID, "-1", searchText, memid, String.valueOf(pages), ip,
					lang, pLat, pLong, "", new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							// Steps back one page, never below 1, so the next scroll near the end
							// asks for the same page again.
							if (pages > 1)
								pages--;
							loadmore = true;
							footerLoading.setVisibility(View.GONE);
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
									getResources().getString(R.string.ShowAlert));
						}

						@Override
						public void onSuccess(String arg0) {

							try {

								// pbLoading and the list are switched only when searchFlag is 1;
								// otherwise their visibility is left as it is.
								if (searchFlag == 1) {
									pbLoading.setVisibility(View.GONE);
									listPublic.setVisibility(View.VISIBLE);
								}
								// Clearing loadmore's guard here reopens paging for the next
								// scroll.
								followedNode = null;
								loadmore = true;
								JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
								if (json_Response.length() > 0) {

									// Page 1 replaces the adapter and drops all earlier rows. This
									// is the path for the first load and for the reload after a
									// delete.
									if (pages == 1) {
										noContent.setVisibility(View.GONE);
										mAdapter = new PublicListAdapter(getActivity(), json_Response);
										listPublic.setAdapter(mAdapter);
									} else {
										// Later pages are appended to the same JSONArray the
										// adapter reads, so existing positions stay valid. The
										// adapter is refreshed once per appended item.
										for (int i = 0; i < json_Response.length(); i++) {
											mAdapter.data.put(json_Response.getJSONObject(i));
											mAdapter.notifyDataSetChanged();
										}
										footerLoading.setVisibility(View.GONE);

									}
								} else {
									// An empty page stops paging. onScroll never requests again,
									// so loadmore stays false until a reload from deletePhoto or
									// onViewCreated succeeds.
									loadmore = false;
									// An empty page 1 while firstload is set, which both
									// onViewCreated and deletePhoto ensure, installs an empty
									// adapter so old rows disappear, and shows the no-content
									// panel.
									if (pages == 1 && firstload) {
										mAdapter = new PublicListAdapter(getActivity(), json_Response);
										noContent.setVisibility(View.VISIBLE);
										listPublic.setAdapter(mAdapter);
									}
									footerLoading.setVisibility(View.GONE);
								}

								// Cleared after any parsed response, empty or not. From here on,
								// onScroll may request further pages.
								firstload = false;
							} catch (Exception ex) {
								footerLoading.setVisibility(View.GONE);
								showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources()
										.getString(R.string.ShowAlert));
							}
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the comment dialog for the photo at an adapter position. On dismiss, if the dialog
	 * reports an edit and a changed count, the new count and last-comment fields are written into
	 * the same row's JSON so getView shows them without a reload.
	 */
	private void CommentDialog(int position) {
		try {
			final JSONObject node = mAdapter.data.getJSONObject(position);

			// Captured before the dialog opens and compared with the count the dialog reports on
			// dismiss.
			final int commentsCountBefore = node.getInt("PhotoCommentCount");

			CommentsDialogFragment ndf = new CommentsDialogFragment();

			ndf.photoID = node.getString("PhotoID");
			ndf.comtType = General.ComtPublic;

			ndf.show(getChildFragmentManager(), "");
			ndf.setOnDialogDismissListener(new CommentsDialogFragment.OnDialogDismissListener() {
				@Override
				public void onDialogDismiss(boolean edited, int commentsCount, JSONObject commtNode) {

					// Both conditions must hold. The non-short-circuit `&` evaluates both sides
					// but gives the same result as `&&` for booleans.
					if (commentsCountBefore != commentsCount & edited) {
						try {
							JSONObject node = mAdapter.data.getJSONObject(position);
							// Stored as a string, matching getView, which reads the count with
							// getString and parses it.
							node.putOpt("PhotoCommentCount", String.valueOf(commentsCount));
							// The last-comment fields are replaced only when the dialog returns a
							// node. Its LastComment, LastCommentName and LastCommentPic become the
							// row's LastCmtText, LastCmtMemName and LastCmtMemPhotoPath.
							if (commtNode != null) {
								node.putOpt("LastCmtText", commtNode.get("LastComment"));
								node.putOpt("LastCmtMemName", commtNode.get("LastCommentName"));
								node.putOpt("LastCmtMemPhotoPath", commtNode.get("LastCommentPic"));
							}
							mAdapter.data.put(position, node);
							mAdapter.notifyDataSetChanged();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens LoveDialogFragment for the row's PhotoID with the public type. Its dismiss listener
	 * does nothing, so the row is not changed afterwards.
	 */
	private void LoveDialog(int position) {
		try {
			final JSONObject node = mAdapter.data.getJSONObject(position);

			LoveDialogFragment ndf = new LoveDialogFragment();

			ndf.photoID = node.getString("PhotoID");
			ndf.loveType = General.ComtPublic;

			ndf.show(getChildFragmentManager(), "fragment_edit_name");
			ndf.setOnDialogDismissListener(new LoveDialogFragment.OnDialogDismissListener() {
				@Override
				public void onDialogDismiss(boolean edited, int commentsCount) {
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fetches the tag string of one photo and stores it as tag_param on every row whose PhotoID
	 * matches, then redraws. getView calls this when a row has no tag_param yet and reads the
	 * value on the next bind.
	 */
	public void getTagByPhotoID(String pPhotoID) {
		APICaller.Photo_TagStrGet_ByPhotoID(getActivity(), pPhotoID, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(result);
					String TagStr = "", PhotoID = "";
					if (json_Response.length() > 0) {
						JSONObject item = json_Response.getJSONObject(0);
						TagStr = item.getString("TagStr");
						PhotoID = item.getString("PhotoID");
					}
					// An empty response leaves PhotoID as "", so nothing is stored and getView
					// will request the tags again at its next bind of that row.
					if (!PhotoID.equals("")) {
						JSONArray list = mAdapter.data;
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							if (obj.getString("PhotoID").equals(PhotoID)) {
								obj.put("tag_param", TagStr);
								list.put(i, obj);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
				}
			}
		});
	}

	/**
	 * Parses one tag entry with General.readTagToJSON and, unless X or Y is "-1", adds a tag view
	 * to the photo's wrapper. Both fractions are scaled by DEVICE_WIDTH because getView makes the
	 * wrapper a DEVICE_WIDTH square. For example, X 0.25 and Y 0.5 on a 1080-pixel width give
	 * margins of 270 and 540.
	 */
	private void screen_AddTag(FrameLayout wrapper, String pParam) {
		try {
			// This local c shadows the fragment's field and uses the application context for
			// inflation.
			Context c = getActivity().getApplicationContext();
			JSONObject item = General.readTagToJSON(pParam);
			// An entry that parses to an empty object adds no view.
			if (item.length() > 0) {
				if (!item.getString(General.TagSection.X.toString()).equals("-1")
						&& !item.getString(General.TagSection.Y.toString()).equals("-1")) {

					String pDirection = item.getString(General.TagSection.DIRECTION.toString());

					float marginX = Float.parseFloat(item.getString(General.TagSection.X.toString()))
							* HeightCenter.DEVICE_WIDTH;
					float marginY = Float.parseFloat(item.getString(General.TagSection.Y.toString()))
							* HeightCenter.DEVICE_WIDTH;

					View v = LayoutInflater.from(c).inflate(R.layout.item_tag, null);
					CustomTagView tagPanel = (CustomTagView) v.findViewById(R.id.tagPanel);
					View tagDot = v.findViewById(R.id.tagDot), tagDot2 = v.findViewById(R.id.tagDot2);

					TextView tagText = (TextView) v.findViewById(R.id.tagText);
					// The raw entry is kept on the view so the click listener can parse it again
					// when tapped.
					v.setTag(pParam);
					// The text is decoded twice because it arrives with entities escaped twice.
					// For example, "&amp;lt;" becomes "&lt;" and then "<".
					tagText.setText(Html.fromHtml(Html.fromHtml(item.getString(General.TagSection.TEXT.toString()))
							.toString()).toString());
					// Type "F" tags get the green background; every other type keeps the layout's
					// default.
					if (item.getString(General.TagSection.TYPE.toString()).equals("F")) {
						tagPanel.setBackgroundResource(R.drawable.item_tag_green);
					}

					// The view is added with FrameLayout params first, so the getLayoutParams cast
					// further down finds FrameLayout.LayoutParams to adjust.
					wrapper.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
					v.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								String param = v.getTag().toString();
								JSONObject paramNode = General.readTagToJSON(param);

								String pType = paramNode.getString(General.TagSection.TYPE.toString());
								String pId = paramNode.getString(General.TagSection.ID.toString());
								String pText = paramNode.getString(General.TagSection.TEXT.toString());
								pText = Html.fromHtml(Html.fromHtml(pText).toString()).toString();
								if (pType.equals("B")) {
									// Baby tags open nothing
								} else if (pType.equals("N") || pType.equals("F")) {
									// Name tags open the explorer search
									Intent newIntent = new Intent(getActivity().getApplicationContext(),
											ExplorerSearchActivity.class);
									newIntent.putExtra("SearchText", pText);

									startActivity(newIntent);
								}
							} catch (Exception ex) {
							}
						}
					});

					// "R" shows the second dot view and hides the first; any other direction does
					// the reverse.
					if (pDirection.equals("R")) {
						tagDot.setVisibility(View.GONE);
						tagDot2.setVisibility(View.VISIBLE);
					} else {
						tagDot2.setVisibility(View.GONE);
						tagDot.setVisibility(View.VISIBLE);
					}

					FrameLayout.LayoutParams tagLayout = (FrameLayout.LayoutParams) v.getLayoutParams();

					// The margins are written into the params object the wrapper already holds for
					// this child, so they take effect at the wrapper's next layout.
					tagLayout.leftMargin = (int) marginX;
					tagLayout.topMargin = (int) marginY;
					// getView hides the wrapper before adding tags, so placing any tag makes the
					// wrapper visible again, and a single tap on the cover toggles it.
					wrapper.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the previous row's tag views from a recycled wrapper before this row's tags are
	 * added.
	 */
	public void screen_Clear(FrameLayout mainWrapper) {
		mainWrapper.removeAllViews();
	}

	/**
	 * Sends the opposite of followBit: "0" becomes "1", and any other value becomes "0". On
	 * success it logs a follow or unfollow analytics event and writes the new bit into the
	 * Followed field of the row at position only.
	 */
	private void UpdateFollow(final String followBit, String bbID, final Integer position) {

		String memid = SessionCenter.getMemID(getActivity());
		String appkey = SessionCenter.getAppKey(getActivity());
		String mac = SessionCenter.getMAC(getActivity());
		String ip = SessionCenter.getPublicIP(getActivity());
		String lang = SessionCenter.getLanguageCode(getActivity());
		String pLat = "" + GPSCenter.getLatitude(getActivity());
		String pLong = "" + GPSCenter.getLongitude(getActivity());
		// For example, a row with Followed "1" sends "0", which is an unfollow.
		final String followBit2 = (followBit.equals("0") ? "1" : "0");
		APICaller.App_VacBaby_Follow(mac, appkey, bbID, followBit2, "", memid, lang, pLat, pLong, ip,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(
								R.string.ShowAlert));
					}

					@Override
					public void onSuccess(String arg0) {
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(0).getString("result");
								// Error results are shown as an alert with the text from
								// APICaller.trimError, and the row is left unchanged.
								if (APICaller.resultIsError(result)) {
									String err = APICaller.trimError(result);
									showAlert("Error", err);
								} else {
									Map<String, String> values = new HashMap<String, String>();

									if (followBit2.equals("1")) {
										tracker.send(new HitBuilders.EventBuilder().setCategory("Public Interaction")
												.setAction("Followed Baby").setLabel("Baby Follow").build());
										logger.logEvent("Baby Followed");
										values.put("Interaction Type", "followed");
									} else {
										tracker.send(new HitBuilders.EventBuilder().setCategory("Public Interaction")
												.setAction("Unfollowed Baby").setLabel("Baby Unfollow").build());
										logger.logEvent("Baby Unfollowed");
										values.put("Interaction Type", "unfollowed");
									}
									mAdapter.data.getJSONObject(position).put("Followed", followBit2);
									mAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception ex) {
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources()
									.getString(R.string.ShowAlert));
						}
					}
				});
	}

	/**
	 * One listener shared by every row's follow button. The row comes from the position tag that
	 * getView sets. Unfollowing asks for confirmation first, while following is sent straight
	 * away.
	 */
	View.OnClickListener followClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				final int position = Integer.parseInt(v.getTag().toString());
				JSONObject obj = mAdapter.data.getJSONObject(position);
				final String followBit = obj.getString("Followed");
				final String bbName = obj.getString("BBName");
				final String bbID = obj.getString("BBID");
				if (followBit.equals("1")) {
					final CustomConfirm conf = new CustomConfirm(getActivity(), "Are you confirm to unfollow " + bbName
							+ " ?");
					conf.show();
					conf.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
						@Override
						public void onDialogConfirmClick(String result) {
							UpdateFollow(followBit, bbID, position);
						}
					});
				} else {
					UpdateFollow(followBit, bbID, position);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Holds the PhotoID chosen from the menu until the confirmation in askDelete reads it.
	 */
	String photoToDelete = "-1";

	/**
	 * Dismisses dialogReportSelection on any item selection.
	 */
	AdapterView.OnItemClickListener selectionReportListen = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
			dialogReportSelection.dismiss();
			// Cancel
			if (position != 0) {
				dialogReportSelection.dismiss();
			}
		}
	};

	/**
	 * Flips notifications for the photo stored in photoID, using notifyOn. Both fields are set by
	 * the overflow-menu click, so that click must come first. If notifyOn is neither "0" nor "1",
	 * pOnOff stays empty, and a success updates no NotifOn value.
	 */
	private void NotificationSetting(final int position) {
		String pgAddr = SessionCenter.getPublicIP(getActivity());
		String pMacAddr = SessionCenter.getMAC(getActivity());
		String pLangCode = SessionCenter.getLanguageCode(getActivity());
		String pLatitude = "" + GPSCenter.getLatitude(getActivity());
		String pLongitude = "" + GPSCenter.getLongitude(getActivity());
		String pAppKey = SessionCenter.getAppKey(getActivity());
		String pMemID = SessionCenter.getMemID(getActivity());

		String pPhotoID = photoID;

		String pOnOff = "";
		if (notifyOn.equals("0")) {
			// ON
			pOnOff = "1";
		} else if (notifyOn.equals("1")) {
			// OFF
			pOnOff = "0";
		}
		final String pOnOff1 = pOnOff;
		// The progress dialog opens before the request, and each callback path closes it.
		Progress_Show(getResources().getString(R.string.Update));
		APICaller.Photo_NotifTrigger(pMacAddr, pAppKey, pPhotoID, pOnOff, pMemID, pLangCode, pLatitude, pLongitude,
				pgAddr, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						Progress_Hide();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), arg1);
					}

					@Override
					public void onSuccess(String arg0) {
						Progress_Hide();
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
							if (json_Response.length() > 0) {
								String result = json_Response.getJSONObject(0).getString("result");
								if (APICaller.resultIsError(result)) {
									String err = APICaller.trimError(result);
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
								} else {
									// Notification ON!
									if (pOnOff1.equals("1")) {
										mAdapter.data.getJSONObject(position).put("NotifOn", "1");
									} else if (pOnOff1.equals("0")) {
										mAdapter.data.getJSONObject(position).put("NotifOn", "0");
									}

									Toast.makeText(getActivity(),
											getResources().getString(R.string.toast_NotifyUpdates), Toast.LENGTH_SHORT)
											.show();
								}
								// Runs after error results too, so the list is redrawn either way.
								mAdapter.notifyDataSetChanged();

							}
						} catch (Exception ex) {
							ex.printStackTrace();
							Progress_Hide();
						}
					}
				});
	}

	/**
	 * Asks for confirmation and then deletes whatever photoToDelete holds at the moment of
	 * confirmation.
	 */
	private void askDelete() {
		final CustomConfirm cc = new CustomConfirm(getActivity(), getResources().getString(
				R.string.CustomDialog_Sure_Delete));

		cc.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener() {
			@Override
			public void onDialogConfirmClick(String result) {
				deletePhoto(photoToDelete);
			}
		});

		cc.show();
	}

	/**
	 * Sends the delete only when an app key exists. On success it reloads from page 1 with
	 * firstload set, so the adapter is rebuilt and an empty result shows the no-content panel.
	 */
	private void deletePhoto(String photoID) {
		try {
			String memid = SessionCenter.getMemID(getActivity().getApplicationContext());
			String appkey = SessionCenter.getAppKey(getActivity().getApplicationContext());
			String mac = SessionCenter.getMAC(getActivity().getApplicationContext());
			String ip = SessionCenter.getPublicIP(getActivity().getApplicationContext());
			String lang = SessionCenter.getLanguageCode(getActivity().getApplicationContext());
			String pLat = "" + GPSCenter.getLatitude(getActivity().getApplicationContext());
			String pLong = "" + GPSCenter.getLongitude(getActivity().getApplicationContext());

			if (appkey.length() > 0) {
				APICaller.App_Photo_Delete(mac, appkey, photoID, memid, lang, pLat, pLong, ip,
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources()
										.getString(R.string.ShowAlert));
							}

							@Override
							public void onSuccess(String arg0) {
								try {
									JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
									if (json_Response.length() > 0) {
										String result = json_Response.getJSONObject(0).getString("result");
										if (APICaller.resultIsError(result)) {
											String err = APICaller.trimError(result);
											showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
										} else {
											pages = 1;
											firstload = true;
											refreshData();
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opens the caption editor pre-filled with the row's current PhotoDesc; an empty caption
	 * leaves the field empty so the hint shows. The saved text goes to UpdateAlbumCaption with the
	 * same position.
	 */
	private void EditCaptionClick(final int position) {
		try {
			final String captionText = mAdapter.data.getJSONObject(position).getString("PhotoDesc");
			final String photoID = mAdapter.data.getJSONObject(position).getString("PhotoID");

			String editTextHint = getResources().getString(R.string.CustomDialog_WriteStory);
			String dialogTitle = getResources().getString(R.string.CustomDialog_WriteStory_Title);
			String btnCancelText = "";
			String btnSaveText = "";
			String editText = "";
			Drawable dialogIcon1 = this.getResources().getDrawable(R.drawable.edit_title);

			if (!captionText.isEmpty()) {
				editText = captionText;
			}

			final CustomEditDialog conf = new CustomEditDialog(getActivity(), "", editText, editTextHint, dialogTitle,
					btnCancelText, btnSaveText, dialogIcon1);
			conf.OnDialogConfirmClickListener(new CustomEditDialog.OnDialogConfirmClickListener() {
				@Override
				public void onDialogConfirmClick(String result) {
					UpdateAlbumCaption(result, photoID, position);
				}
			});

			conf.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the new caption for photoID. On success it writes the text into the PhotoDesc field of
	 * the row at position and redraws.
	 */
	private void UpdateAlbumCaption(final String txtCaption, String photoID, final int position) {
		Progress_Show(getResources().getString(R.string.Update));
		try {
			String memid = SessionCenter.getMemID(getActivity());
			String appkey = SessionCenter.getAppKey(getActivity());
			String mac = SessionCenter.getMAC(getActivity());
			String ip = SessionCenter.getPublicIP(getActivity());
			String lang = SessionCenter.getLanguageCode(getActivity());
			String pLat = "" + GPSCenter.getLatitude(getActivity());
			String pLong = "" + GPSCenter.getLongitude(getActivity());

			if (appkey.length() > 0) {
				APICaller.App_Photo_DescUpdate(mac, appkey, String.valueOf(photoID), txtCaption, memid, lang, pLat,
						pLong, ip, new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								Progress_Hide();
							}

							@Override
							public void onSuccess(String arg0) {
								try {
									JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);
									if (json_Response.length() > 0) {
										String result = json_Response.getJSONObject(0).getString("result");
										if (APICaller.resultIsError(result)) {
											String err = APICaller.trimError(result);
											showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
										} else {
											mAdapter.data.getJSONObject(position).put("PhotoDesc", txtCaption);
											mAdapter.notifyDataSetChanged();
										}
									}
									Progress_Hide();
								} catch (Exception ex) {
									ex.printStackTrace();
									Progress_Hide();
								}
							}
						});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		if (scrollHeight == 0 && listPublic.getFirstVisiblePosition() >= 1) {
			return;
		}
		listPublic.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollTabHolder != null)
			mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

		// No paging happens until the first response, so the initial request is never doubled by
		// early scroll events.
		if (firstload == false) {
			int lastItem = firstVisibleItem + visibleItemCount;
			// Paging fires once the index just past the last visible row reaches or passes
			// totalItemCount minus General.SETTINGS_IFINILOOP_THRESHOLD. totalItemCount also
			// counts the placeholder header and both footers, so with 20 photos it is 23 and the
			// target is 23 minus the threshold.
			if (lastItem >= totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD) {
				// onScroll fires many times per gesture. loadmore is false while a request is in
				// flight and after an empty page, so each page is requested once.
				if (loadmore == true) {
					pages++;
					refreshData();
				}
			}
		}
	}

	private JSONObject followedNode;

	private ArrayList<SpinnerNavItem> navSpinner;

	private TitleNavigationAdapter navAdapter;

	/**
	 * Set by the overflow-menu click and read later by NotificationSetting.
	 */
	private String photoID;

	/**
	 * The NotifOn value of the row whose menu was opened last; NotificationSetting flips it.
	 */
	private String notifyOn;

	/**
	 * BaseAdapter over the JSONArray returned by the server. The fragment's handlers change
	 * entries of `data` in place and then call notifyDataSetChanged. Positions used in its click
	 * tags are adapter positions, which do not count the list's placeholder header.
	 */
	private final class PublicListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/** The context. */
		private final Context context;
		public JSONArray data;

		public PublicListAdapter(Context context, JSONArray values) {
			super();
			this.context = context;
			this.data = values;
		}

		public int getCount() {
			return data.length();
		}

		/**
		 * Returns null when the position holds no JSONObject. getView then fails inside its try
		 * block and shows a blank row.
		 */
		public Object getItem(int position) {
			JSONObject object = null;
			try {
				object = this.data.getJSONObject(position);
			} catch (JSONException ex) {
			}

			return object;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		/**
		 * Inflates or reuses a row, fills it from the JSON at position, and tags each clickable
		 * view with that position so listeners look up the row at click time rather than when they
		 * are bound. Tag views are rebuilt on every bind.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			// A null tag also forces inflation, because the error path returns a plain View that
			// carries no ViewHolder.
			if (rowView == null || rowView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.fragment_public_row, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.lblBabyName = (TextView) rowView.findViewById(R.id.lblBBName);
				viewHolder.lblBabyDate = (TextView) rowView.findViewById(R.id.lblPhotoDate);
				viewHolder.txtLoveCount = (TextView) rowView.findViewById(R.id.txtLoveCount);
				viewHolder.txtCommentCount = (TextView) rowView.findViewById(R.id.txtCommentCount);
				viewHolder.btnFollow = (RelativeLayout) rowView.findViewById(R.id.btnFollow);
				viewHolder.imgPlus = (ImageView) rowView.findViewById(R.id.imgPlus);
				viewHolder.lblFollow = (TextView) rowView.findViewById(R.id.lblFollow);
				viewHolder.imgBaby = (SimpleDraweeView) rowView.findViewById(R.id.imgBB);
				viewHolder.imgCover1 = (DoubleClickImageView) rowView.findViewById(R.id.imgCover1);
				viewHolder.pnlMain = (LinearLayout) rowView.findViewById(R.id.pnlMain);
				viewHolder.linearlayoutImgCaption = (LinearLayout) rowView.findViewById(R.id.linearlayoutImgCaption);
				viewHolder.txtImgCaption = (TextView) rowView.findViewById(R.id.txtImgCaption);
				viewHolder.btnImgComment = (ImageButton) rowView.findViewById(R.id.imgBtnComment);
				viewHolder.btnImgLove = (ImageButton) rowView.findViewById(R.id.imgBtnLove);
				viewHolder.btnOthers = (ImageButton) rowView.findViewById(R.id.imgBtnOthers);
				// The cover image and the tag wrapper are forced to a DEVICE_WIDTH square, which
				// screen_AddTag's width-based margins rely on.
				viewHolder.imgCover1.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH,
						HeightCenter.DEVICE_WIDTH));
				viewHolder.imgVideo = (ImageView) rowView.findViewById(R.id.imgVideo);
				viewHolder.mainWrapper = (FrameLayout) rowView.findViewById(R.id.wrapper);
				viewHolder.mainWrapper.setLayoutParams(new RelativeLayout.LayoutParams(HeightCenter.DEVICE_WIDTH,
						HeightCenter.DEVICE_WIDTH));
				RelativeLayout.LayoutParams imgVid = (RelativeLayout.LayoutParams) viewHolder.imgVideo.getLayoutParams();
				// Centers the video icon vertically. For example, a width of 1080 and an icon
				// height of 96 give 540 - 48 = 492.
				imgVid.topMargin = HeightCenter.DEVICE_WIDTH / 2 - imgVid.height / 2;
				viewHolder.imgComtProfile = (SimpleDraweeView) rowView.findViewById(R.id.imgComtProfile);
				viewHolder.lblProfileName = (TextView) rowView.findViewById(R.id.lblProfileName);
				viewHolder.lblComment = (TextView) rowView.findViewById(R.id.lblComment);
				viewHolder.rlComment = (RelativeLayout) rowView.findViewById(R.id.rlComment);
				// Every newly inflated row hides the follow button, though getView still styles
				// and wires it on each bind.
				viewHolder.btnFollow.setVisibility(View.INVISIBLE);
				rowView.setTag(viewHolder);
			}

			ViewHolder holder = (ViewHolder) rowView.getTag();

			// Hide tags
			holder.mainWrapper.setVisibility(View.INVISIBLE);
			try {
				final JSONObject node = (JSONObject) getItem(position);
				final String pType = node.getString("PhotoType");
				if (pType.equals(General.PhotoTypeVideo)) {
					// Show Video Icon
					holder.imgVideo.setVisibility(View.VISIBLE);
				} else {
					holder.imgVideo.setVisibility(View.INVISIBLE);
				}
				holder.lblBabyName.setText(node.getString("BBName"));

				final int loveCount, commentCount;
				// The counts arrive as strings. A non-numeric value makes parseInt throw, and the
				// row falls through to the blank-view path.
				loveCount = Integer.parseInt(node.getString("PhotoLoveCount"));
				commentCount = Integer.parseInt(node.getString("PhotoCommentCount"));

				// Zero or a negative count shows only the label. Otherwise the text is the count,
				// a space, the label, and the suffix from General.GetS for that count and
				// language.
				if (loveCount <= 0)
					holder.txtLoveCount.setText(getResources().getString(R.string.Like));
				else
					holder.txtLoveCount.setText(loveCount
							+ " "
							+ getResources().getString(R.string.Like)
							+ General.GetS(loveCount,
									SessionCenter.getLanguageCode(PublicProfileFragment.this.c)));

				if (commentCount <= 0)
					holder.txtCommentCount.setText(getResources().getString(R.string.Comment));
				else
					holder.txtCommentCount.setText(commentCount
							+ " "
							+ getResources().getString(R.string.Comment)
							+ General.GetS(commentCount,
									SessionCenter.getLanguageCode(PublicProfileFragment.this.c)));

				if (node.getString("PhotoDesc").equals("")) {
					holder.linearlayoutImgCaption.setVisibility(View.GONE);
				} else {
					holder.linearlayoutImgCaption.setVisibility(View.VISIBLE);
					// Captions are decoded twice, like tag text, before they are shown.
					holder.txtImgCaption.setText(Html.fromHtml(Html.fromHtml(node.getString("PhotoDesc")).toString()));
				}
				holder.lblBabyDate.setText(node.getString("BBAgeStr"));
				// A URL that URLUtil rejects falls back to the bundled baby avatar, loaded through
				// resourceToUriFresco.
				String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));
				if (URLUtil.isValidUrl(pImageURL)) {
					holder.imgBaby.setImageURI(Uri.parse(pImageURL));
				} else {
					holder.imgBaby.setImageURI(Uri.parse(General
							.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
				}

				String pCover1 = node.getString("PhotoPath");
				if (!pCover1.isEmpty()) {
					holder.imgCover1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(pCover1, IMAGE_SIZE, -1)));
				}
				// Reset to the default avatar first, so a recycled row does not keep the previous
				// commenter's picture when LastCmtMemPhotoPath is empty.
				holder.imgComtProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				// Each clickable view carries its position. Listeners parse it back with
				// Integer.parseInt on the tag's string.
				holder.imgBaby.setTag(position);
				holder.lblBabyName.setTag(position);
				holder.btnImgLove.setTag(position);
				holder.btnImgComment.setTag(position);
				holder.txtLoveCount.setTag(position);
				holder.txtCommentCount.setTag(position);
				holder.btnOthers.setTag(position);
				// Last comment
				if (!node.getString("LastCmtMemName").isEmpty()) {
					holder.rlComment.setVisibility(View.VISIBLE);
					holder.lblComment.setText(Html.fromHtml(Html.fromHtml(node.getString("LastCmtText")).toString()));
					holder.lblProfileName.setText(node.getString("LastCmtMemName"));
					if (!node.getString("LastCmtMemPhotoPath").isEmpty()) {
						holder.imgComtProfile.setImageURI(Uri.parse(General.imageProfileTransformation(node
								.getString("LastCmtMemPhotoPath"))));
					}
				} else {
					holder.rlComment.setVisibility(View.GONE);
				}
				holder.rlComment.setTag(position);
				holder.rlComment.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int position = Integer.parseInt(v.getTag().toString());
						CommentDialog(position);
					}
				});

				// Set Love Bit
				if (node.getString("Loved").equals("1")) {
					holder.btnImgLove.setImageDrawable(getResources().getDrawable(R.drawable.liked));
				} else {
					holder.btnImgLove.setImageDrawable(getResources().getDrawable(R.drawable.likes));
				}

				// The wrapper holds the position, and the cover holds the wrapper, so a single tap
				// goes from cover to wrapper to row.
				holder.mainWrapper.setTag(position);

				// Clears the previous tags before this row's tags are added further down.
				screen_Clear(holder.mainWrapper);
				holder.imgCover1.setTag(holder.mainWrapper);
				holder.imgCover1.setOnSingleTapListener(new DoubleClickImageView.OnSingleTapListener() {
					@Override
					public void onSingleTap(View v) {
						View wrapper = (View) v.getTag();
						int position = Integer.parseInt(wrapper.getTag().toString());
						// Play video, or show or hide tags
						try {
							JSONObject node = mAdapter.data.getJSONObject(position);
							if (node.getString("PhotoType").equals(General.PhotoTypeVideo)) {
								// Video
								String videoLink = node.getString("VideoLink");

								Intent videoIntent = new Intent(PublicProfileFragment.this.getActivity()
										.getApplicationContext(), VideoPlayActivity.class);
								videoIntent.putExtra("video_link", videoLink);
								videoIntent.putExtra("cover_img", node.getString("PhotoPath"));
								PublicProfileFragment.this.startActivity(videoIntent);
							} else {
								// For photos, a single tap toggles the tag overlay between visible
								// and invisible.
								if (wrapper.getVisibility() == View.VISIBLE) {
									wrapper.setVisibility(View.INVISIBLE);
								} else {
									wrapper.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// Follow
				holder.btnFollow.setTag(position);
				// Only "1" counts as followed; any other value shows the not-followed style.
				if (node.getString("Followed").equals("1")) {
					holder.lblFollow.setText(getResources().getString(R.string.Text_lblInvite));
					holder.lblFollow.setTextColor(getResources().getColor(R.color.White));
					holder.imgPlus.setImageResource(R.drawable.ic_tick);
					holder.imgPlus.setColorFilter(getResources().getColor(R.color.White));
					holder.btnFollow.setBackgroundResource(R.drawable.btn_round_green);
				} else {
					holder.lblFollow.setText(getResources().getString(R.string.Text_lblInvite1));
					holder.imgPlus.setImageResource(R.drawable.ic_plus_white);
					holder.lblFollow.setTextColor(getResources().getColor(R.color.GreenMedium));
					holder.imgPlus.setColorFilter(getResources().getColor(R.color.GreenMedium));
					holder.btnFollow.setBackgroundResource(R.drawable.btn_round_trans_green);
				}
				holder.btnFollow.setOnClickListener(followClick);
				holder.btnOthers.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							final int position = Integer.parseInt(v.getTag().toString());
							final JSONObject node = (JSONObject) mAdapter.getItem(position);
							// Stored in fragment fields because NotificationSetting reads them
							// after the menu selection.
							photoID = node.getString("PhotoID");
							notifyOn = node.getString("NotifOn");
							String photoType = node.getString("PhotoType");

							boolean flag_Delete = false;
							if (node.getString("canDelete").equals("1")) {
								// Can delete!
								flag_Delete = true;
							}
							// Menu entries are JSON objects with menu_icon, menu_id and menu_name.
							// Share ("3") always appears. Notification ("2") appears only when
							// NotifOn is "0" or "1". Edit ("5") and delete ("4") appear when
							// canDelete is "1"; report ("1") appears otherwise. onDialogSelect
							// below dispatches on these ids.
							JSONArray selection = new JSONArray();
							JSONObject Oject = new JSONObject();

							try {

								// Share External
								Oject = new JSONObject();
								Oject.put("menu_icon", R.drawable.share);
								Oject.put("menu_id", "3");
								Oject.put("menu_name", getActivity().getResources().getString(R.string.Share_External));
								selection.put(Oject);

								if (notifyOn.equals("0")) {
									// ON
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.setting_notification);
									Oject.put("menu_id", "2");
									Oject.put("menu_name",
											getActivity().getResources().getString(R.string.Notification_On));
									selection.put(Oject);
								} else if (notifyOn.equals("1")) {
									// OFF
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.setting_notification);
									Oject.put("menu_id", "2");
									Oject.put("menu_name",
											getActivity().getResources().getString(R.string.Notification_Off));
									selection.put(Oject);
								}
								if (flag_Delete) {
									// Edit Photo Caption
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.edit);
									Oject.put("menu_id", "5");
									Oject.put("menu_name",
											getActivity().getResources().getString(R.string.Menu_Item_EditCaption));
									selection.put(Oject);
									// Opt Delete Photo/Video
									String menuDeleteStr;
									if (photoType.equals(General.PhotoTypeVideo)) {
										menuDeleteStr = getActivity().getResources().getString(
												R.string.Menu_Item_Delete_Video);
									} else {
										menuDeleteStr = getActivity().getResources().getString(
												R.string.Menu_Item_Delete_Photo);
									}
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.delete);
									Oject.put("menu_id", "4");
									Oject.put("menu_name", menuDeleteStr);
									selection.put(Oject);

								} else {
									Oject = new JSONObject();
									Oject.put("menu_icon", R.drawable.report_appropriate);
									Oject.put("menu_id", "1");
									Oject.put("menu_name", getActivity().getResources().getString(R.string.Report));
									selection.put(Oject);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							GenMenuDialogFragment ndf = new GenMenuDialogFragment();
							ndf.menulist = selection;
							// Shown on the activity's support fragment manager, while the report
							// and comment dialogs use the child manager.
							ndf.show(getActivity().getSupportFragmentManager(), "");
							ndf.setOnDialogSelectListener(new GenMenuDialogFragment.OnDialogSelectListener() {
								@Override
								public void onDialogSelect(String menuID) {
									// The menu ids match those put into `selection` above.
									if (menuID.equals("1")) {
										// Report
										ReportDialogFragment rdf = new ReportDialogFragment();
										rdf.c = c;
										rdf.bbData = node;

										rdf.show(getChildFragmentManager(), "");
									} else if (menuID.equals("2")) {
										// Notification trigger...
										NotificationSetting(position);
									} else if (menuID.equals("4")) {
										// Stores the id before asking, so the confirmation
										// callback deletes this photo.
										photoToDelete = photoID;
										askDelete();
									} else if (menuID.equals("5")) {
										EditCaptionClick(position);
									} else if (menuID.equals("3")) {
										try {
											// Share Photo
											GenMenuShareFragment ndf = new GenMenuShareFragment();

											JSONObject obj = mAdapter.data.getJSONObject(position);

											ndf.originalPhotoPath = obj.getString("PhotoPath");
											ndf.sharePhotoID = obj.getString("PhotoID");
											ndf.show(getActivity().getSupportFragmentManager(), "");
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}
							});
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				holder.btnImgLove.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						try {
							final int position = Integer.parseInt(v.getTag().toString());
							JSONObject node = (JSONObject) getItem(position);
							String memid = SessionCenter.getMemID(getActivity());
							String appkey = SessionCenter.getAppKey(getActivity());
							String mac = SessionCenter.getMAC(getActivity());
							String ip = SessionCenter.getPublicIP(getActivity());
							String lang = SessionCenter.getLanguageCode(getActivity());
							String pLat = "" + GPSCenter.getLatitude(getActivity());
							String pLong = "" + GPSCenter.getLongitude(getActivity());
							String loveBit = node.getString("Loved");
							String bbID = node.getString("BBID");
							final String photoID = node.getString("PhotoID");
							// Flips the row's Loved bit: "0" becomes "1", and any other value
							// becomes "0".
							loveBit = loveBit.equals("0") ? "1" : "0";
							final String loveBit2 = loveBit;

							APICaller.App_VacBaby_Love(mac, appkey, photoID, loveBit, memid, lang, pLat, pLong, ip,
									new AsyncHttpResponseHandler() {
										// Updates the row before the server answers: Loved takes
										// the new bit, and the count moves by one. For example, 4
										// with Loved "0" becomes 5 with Loved "1". A failure does
										// not undo this; the change is queued offline instead.
										@Override
										public void onStart() {
											super.onStart();
											try {
												JSONObject node = (JSONObject) getItem(position);
												final int previousLoveCount = Integer.parseInt(node
														.getString("PhotoLoveCount"));
												final int loveCountNew = loveBit2.equals("1") ? previousLoveCount + 1
														: previousLoveCount - 1;
												node.putOpt("Loved", loveBit2);
												// The count is stored as a number, and getView's
												// getString turns it back into a string before
												// parsing.
												node.putOpt("PhotoLoveCount", loveCountNew);
												mAdapter.data.put(position, node);
												mAdapter.notifyDataSetChanged();
											} catch (Exception ex) {
											}
										}

										@Override
										public void onFailure(Throwable arg0, String arg1) {
											// Keep the love bit offline to send it later
											try {
												// A failed request is saved locally with the photo
												// id, the public love type, a timestamp in
												// DATE_FORMAT_DB, and the new bit. The Calendar
												// named c inside shadows the fragment's field.
												DatabaseHandler db = new DatabaseHandler(PublicProfileFragment.this.c);
												if (db != null) {
													Calendar c = Calendar.getInstance();
													String strDate = DATE_FORMAT_DB.format(c.getTime());
													db.insertOfflineLoveBitEntry(photoID, General.LovePublic, strDate,
															loveBit2);
												}
											} catch (Exception ex) {
											}
										}

										@Override
										public void onSuccess(String arg0) {
											try {
												JSONArray json_Response = APICaller.XMLtoJsonArray(arg0);

												if (json_Response.length() > 0) {
													String result = json_Response.getJSONObject(0).getString("result");
													if (APICaller.resultIsError(result)) {
														String err = APICaller.trimError(result);
														showAlert(
																getResources().getString(
																		R.string.ShowAlertTitle_Error), err);
													} else {
														// The same Liked event is logged whether the bit was
														// set or cleared.
														tracker.send(new HitBuilders.EventBuilder()
																.setCategory("Public Interaction")
																.setAction("Liked").setLabel("Public Like").build());
														logger.logEvent("Public Liked");
													}
												}
											} catch (Exception ex) {
												showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
														getResources().getString(R.string.ShowAlert));
											}
										}
									});
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

				holder.txtLoveCount.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						try {
							final int position = Integer.parseInt(v.getTag().toString());
							LoveDialog(position);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				holder.btnImgComment.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int position = Integer.parseInt(v.getTag().toString());
						CommentDialog(position);
					}
				});
				holder.txtCommentCount.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int position = Integer.parseInt(v.getTag().toString());
						CommentDialog(position);
					}
				});
				// A ListView row with focusable children does not get row clicks, so the buttons
				// and labels are made non-focusable.
				holder.btnImgLove.setFocusable(false);
				holder.btnImgComment.setFocusable(false);
				holder.btnOthers.setFocusable(false);
				holder.imgBaby.setFocusable(false);
				holder.lblBabyName.setFocusable(false);
				holder.txtLoveCount.setFocusable(false);
				holder.txtCommentCount.setFocusable(false);
				// Tag Set
				try {
					// getString throws when tag_param is absent, and the catch then fetches the
					// tags. Splitting on "|" with limit -1 keeps empty trailing entries; "a|b|"
					// gives "a", "b" and "".
					String tag_param = node.getString("tag_param");
					String[] allParam = tag_param.split("\\|", -1);
					for (int i = 0; i < allParam.length; i++) {
						screen_AddTag(holder.mainWrapper, allParam[i]);
					}
				} catch (Exception ex) {
					// Tags not loaded yet for this photo
					getTagByPhotoID(node.getString("PhotoID"));
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// A row that fails to bind becomes an empty View with no tag, and the null-tag
				// check re-inflates it when it is recycled.
				rowView = new View(context);
			}
			return rowView;
		}

		/**
		 * Caches a row's child views in the row's tag, so findViewById runs once per inflated row
		 * instead of on every bind.
		 */
		class ViewHolder {
			public TextView lblBabyName;
			public SimpleDraweeView imgBaby;
			public TextView lblBabyDate;
			public TextView txtLoveCount;
			public TextView txtCommentCount;
			public ImageView imgPlus;
			public RelativeLayout btnFollow;
			public TextView lblFollow;
			public DoubleClickImageView imgCover1;
			public LinearLayout pnlMain;
			public LinearLayout linearlayoutImgCaption;
			public TextView txtImgCaption;
			public ImageButton btnImgComment;
			public ImageButton btnImgLove;
			public ImageButton btnOthers;
			public ImageView imgVideo;
			// Last comment
			public SimpleDraweeView imgComtProfile;
			public TextView lblProfileName;
			public TextView lblComment;
			public RelativeLayout rlComment;
			public FrameLayout mainWrapper;
		}
	}
}
