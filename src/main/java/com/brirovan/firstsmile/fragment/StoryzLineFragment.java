/*
 * Hosts a four-page ViewPager with a tab strip and polls the server for a notification count every
 * 20 seconds while the fragment is resumed. Each poll sends the last stored notification id to the
 * count API, shows the result as a badge on tab 2 and writes the count to the local settings
 * table. Selecting page 2 zeroes the stored count and refreshes the notifications list if the old
 * count was non-zero. It also cancels the app's system notifications unless MainActivity.toMsg is
 * set, then restarts the poll. The first visit to page 1 shows a one-time guide dialog.
 * onViewCreated creates db, which the polling task needs, and onResume starts the timer after
 * that.
 */
package com.brirovan.firstsmile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.MainActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.LoadIndicator;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.database.DatabaseHandler;
import com.brirovan.firstsmile.database.General_Settings;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryzLineFragment extends BaseFragment {

	/**
	 * Set by newInstance and overwritten by onAttach with the attaching activity; used for the
	 * database, session and GPS lookups, and animations.
	 */
	private Context c;
	RadioButton SecMyBaby;
	RadioButton SecOthers;
	public DatabaseHandler db;
	LinearLayout panelSIP;
	TextView lblSIP;
	TitlePageIndicator indicator;

	private RelativeLayout rlNOConn;

	JSONObject dataNode;

	private TabHost mTabHost;

	MainPagerAdapter pAdapter;

	private final int SCAN_QR = 12345;
	private final int GALLERY_SELECT = 12346;

	public static final int EDIT_ID = 0;
	public static final int DELETE_ID = 1;
	public static final int REMOVE_ID = 2;

	String[] items = { "Edit", "Delete" };
	int CurrentTab = 0;
	TextView lbltxt4;
	General_Settings firstGuidePublic;
	Dialog guidePublic;

	private PagerSlidingTabStrip tabs;
	ViewPager pager;

	/**
	 * Null whenever no polling is scheduled; onPause and the page-2 handler cancel it and set it
	 * back to null.
	 */
	private Timer noftCounterTimer;
	/**
	 * Poll period in milliseconds: 20000 means one count request every 20 seconds.
	 */
	private int refreshDuration = 20000;
	/**
	 * Page shown first by loadPagerViwer; it becomes 2 when MainActivity.toMsg is 1.
	 */
	int currentItemIndex = 0;

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the result to every fragment held by the child manager, so a child that started
		// an activity can handle the reply.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		c = activity;

	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A cancelled java.util.Timer cannot be scheduled again, so clearing the field lets
		// onResume build a fresh one.
		if (noftCounterTimer != null) {
			noftCounterTimer.cancel();
			noftCounterTimer = null;
		}
	}

	public static Fragment newInstance(Context parent_context) {
		Log.d("version_checking", "StoryzLineFragment start up");
		StoryzLineFragment myFragment = new StoryzLineFragment();
		myFragment.c = parent_context;

		return myFragment;
	}

	@Override
	public void onResume() {

		super.onResume();

		getActivity().setTitle(R.string.app_name);
		
		// With a delay of 0, the first poll runs at once and then repeats every refreshDuration
		// milliseconds.
		if (noftCounterTimer == null) {
			noftCounterTimer = new Timer();
		}

		noftCounterTimer.scheduleAtFixedRate(new NotfCounterTask(), 0,
				refreshDuration * 1);

	}

	/**
	 * Runs on the timer thread and moves to the UI thread before it touches the database or views.
	 * If the fragment is detached, getActivity() returns null, and the outer catch absorbs the
	 * resulting exception.
	 */
	public class NotfCounterTask extends TimerTask {
		@Override
		public void run() {
			try {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Defaults to "0" when no notification id has been stored yet.
						String nofyID = "0";
						General_Settings notifSetting = db
								.getSingleGenSettings(General.DBGenTblNotification);
						if (notifSetting != null) {
							nofyID = notifSetting.getGenValue();
						}

						String memid = SessionCenter.getMemID(c);
						String appkey = SessionCenter.getAppKey(c);
						String mac = SessionCenter.getMAC(c);
						String ip = SessionCenter.getPublicIP(c);
						String lang = SessionCenter.getLanguageCode(c);
						String pLat = GPSCenter.getLatitude(c) + "";
						String pLong = GPSCenter.getLongitude(c) + "";

						APICaller.App_MemberNotifCountGet(mac, appkey,
								nofyID, memid, lang, pLat, pLong, ip,
								new AsyncHttpResponseHandler() {

									
									@Override
									public void onSuccess(String response) {
										try {
											// Converts the XML response to a JSON array and reads
											// NewNotifCount from its first element. A count of 3
											// sets the badge to "3" and stores "3". A count of 0
											// or less clears the badge and stores the number as it
											// is.
											JSONArray data = APICaller
													.XMLtoJsonArray(response);
											JSONObject notifcount = data
													.getJSONObject(0);
											int latestCount = notifcount
													.getInt("NewNotifCount");
											if (latestCount > 0) {
												tabs.setIconNotfIndicatorCount(
														2,
														String.valueOf(
																latestCount));
											} else {
												tabs.setIconNotfIndicatorCount(
														2, "");
											}
											db.updateGenSetings(
													General.DBGenTblNotificationCount,
													String.valueOf(latestCount),
													"");
										} catch (Exception ex) {
											// A parse failure leaves both the badge and the stored
											// count as they were.
											ex.printStackTrace();
										}
									}

									// Failures are ignored; the next timer tick tries again.
									@Override
									public void onFailure(Throwable arg0,
											String arg1) {
									}
								});
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_storyzline,
				container, false);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			
			setHasOptionsMenu(true);

			// Must exist before the timer task or the page listener runs, because both read and
			// write settings through it.
			db = new DatabaseHandler(c);
			
			rlNOConn = (RelativeLayout) view
					.findViewById(R.id.rlNoConn);
			// Hidden at start; tapping it while it is visible slides it out and turns its clicks
			// off.
			rlNOConn.setVisibility(View.GONE);
			rlNOConn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rlNOConn.getVisibility() == View.VISIBLE) {
						rlNOConn.startAnimation(AnimationUtils.loadAnimation(
								c, R.anim.anim_slide_out));
						rlNOConn.setClickable(false);
						rlNOConn.setVisibility(View.GONE);
					}

				}
			});

			db = new DatabaseHandler(c);
			firstGuidePublic = db
					.getSingleGenSettings(General.DBGenTblFirstTimePublic);
			// The guide dialog is built only when the first-time setting is missing, and it is
			// shown later, on the first selection of page 1. It fills the window with a
			// transparent background and no dimming, and tapping lbltxt4 closes it.
			if (firstGuidePublic == null) {
				guidePublic = new Dialog(getActivity());
				guidePublic.requestWindowFeature(Window.FEATURE_NO_TITLE);
				guidePublic
						.setContentView(R.layout.guide_public_addpublicphoto);

				Window window = guidePublic.getWindow();
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				window.setBackgroundDrawable(new ColorDrawable(
						android.graphics.Color.TRANSPARENT));

				lbltxt4 = (TextView) guidePublic.findViewById(R.id.lbltxt4);
				lbltxt4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guidePublic.dismiss();

					}
				});
			}
			

			tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
			
			tabs.setIndicatorColorResource(R.color.GreenMedium);
			

			pager = (ViewPager) view.findViewById(R.id.pagerContent);
			
			// A tap on a tab forwards its position to scrollToTop.
			tabs.OnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
				@Override
				public void OnTabClick(int position) {
					scrollToTop(position);
				}
			});
			

			tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageSelected(int arg0) {

					
					if (arg0 == 1) {
						// Storing "1" and reading it back makes firstGuidePublic non-null, so the
						// guide appears only once.
						if (firstGuidePublic == null) {
							db.updateGenSetings(
									General.DBGenTblFirstTimePublic, "1", "");
							firstGuidePublic = db
									.getSingleGenSettings(General.DBGenTblFirstTimePublic);
							guidePublic.show();
						}
						LoadIndicator.upadteNotificationGet = 0;

						
					} else if (arg0 == 2) {

						LoadIndicator.upadteNotificationGet = 1;

						try {
							// Clears the badge after 500 ms, and only if the fragment is still
							// attached and the tab strip exists.
							Handler mHandler = new Handler();
							Runnable mRunnable = new Runnable() {
								public void run() {

									if (getActivity() != null) {
										getActivity().runOnUiThread(
												new Runnable() {
													public void run() {
														if (tabs != null) {
															tabs.setIconNotfIndicatorCount(
																	2, "");
														}
													}
												});
									}

								}
							};
							mHandler.postDelayed(mRunnable, 500);

						} catch (Exception e) {
							e.printStackTrace();
						}

						/* Clear all notification here */
						General_Settings genData = db
								.getSingleGenSettings(General.DBGenTblNotificationCount);
						db.updateGenSetings(
								General.DBGenTblNotificationCount, "0", "");
						
						//stop the timer
						if (noftCounterTimer != null) {
							noftCounterTimer.cancel();
							noftCounterTimer = null;
						}

						// Refreshes only when the stored count was non-empty and not "0". For
						// example, "5" triggers refreshListViewOnSelect, while "0" or "" does not.
						// instantiateItem at the current item (page 2) returns that page's
						// fragment.
						if (genData != null && genData.getGenValue() != null
								&& !genData.getGenValue().equals("")
								&& !genData.getGenValue().equals("0")) {

							NotificationsFragment frag1 = (NotificationsFragment) pager
									.getAdapter().instantiateItem(pager,
											pager.getCurrentItem());

							frag1.refreshListViewOnSelect();
						}
						
						// A toMsg of 1 is consumed here, reset to 0, and the system notifications
						// stay posted; otherwise NotificationManagerCompat cancels all
						// notifications the app has posted.
						if (MainActivity.toMsg == 1) {
							MainActivity.toMsg = 0;
						} else {
							NotificationManagerCompat notificationManager = NotificationManagerCompat
									.from(c);
							notificationManager.cancelAll();

						}
						
						//restart the timer
						if (noftCounterTimer == null) {
							noftCounterTimer = new Timer();

							noftCounterTimer.scheduleAtFixedRate(new NotfCounterTask(), 0,
									refreshDuration * 1);
						}

					} else {
						LoadIndicator.upadteNotificationGet = 0;
						

						
					}

				}

			});

			// Any exception during setup is swallowed, so a failure partway through leaves the
			// view partly configured.
			loadPagerViwer();

		} catch (Exception e) {
		
		}

	}

	/**
	 * Clears the badge text on the given tab; tabs must already be set by onViewCreated.
	 */
	public void ClearTabCount(int tabIndex) {
		tabs.setIconNotfIndicatorCount(tabIndex, "");
	}

	public void ShowRedDotIndicator(int tabNumber, boolean showFlag) {
		tabs.setIconNotfIndicatorShow(tabNumber, showFlag);
	}

	/**
	 * Acts only while the banner is hidden. The banner slides in and then slides out by itself
	 * after 10 seconds, unless a tap has already hidden it.
	 */
	public void NoInternetShow() {
		if (rlNOConn.getVisibility() == View.GONE) {
			rlNOConn.setClickable(true);
			rlNOConn.startAnimation(AnimationUtils.loadAnimation(c,
					R.anim.anim_slide_in));
			rlNOConn.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (rlNOConn.getVisibility() == View.VISIBLE) {
						rlNOConn.startAnimation(AnimationUtils.loadAnimation(
								c, R.anim.anim_slide_out));
						rlNOConn.setClickable(false);
						rlNOConn.setVisibility(View.GONE);
					}
				}
			}, 10000);
		}
	}

	/**
	 * Reads the setting stored under searchData, splits it on commas and joins the first two parts
	 * with a space. "a,b" gives "a b" and ",b" gives " b". "a" or "a," leaves only one element, so
	 * index 1 throws and the catch returns "". A missing setting also returns "".
	 */
	public String GetActionBarTitle(String searchData) {
		String bbSIPName = "";
		try {
			DatabaseHandler db = new DatabaseHandler(getActivity());
			/* Get default Baby Add Search from DB */
			General_Settings bbsearch = db
					.getSingleGenSettings(searchData);
			if (bbsearch != null && !bbsearch.getGenValue().equals("")) {
				String[] babySearchSplit = bbsearch.getGenValue().split(",");
				String bbName = babySearchSplit[0];
				if (!bbName.equals("")) {
					bbSIPName = bbName;
				}
				if (!babySearchSplit[1].equals("")) {
					bbSIPName += " " + babySearchSplit[1];
				}
			}
		} catch (Exception e) {
			bbSIPName = "";
		}

		return bbSIPName;

	}

	public void setActionBarTitle(String s) {
		getActivity().getActionBar().setTitle(s);
	}

	/* Initialize the view pager */
	protected void loadPagerViwer() {
		// With 4 pages and an offscreen limit of 4, every page is kept once it has been created,
		// so the instantiateItem calls elsewhere return live instances.
		pAdapter = new MainPagerAdapter(getFragmentManager());

		pager.setOffscreenPageLimit(4);
		pager.setAdapter(pAdapter);

		tabs.setViewPager(pager);
		tabs.setShouldExpand(true);
		
		// Opens on the notifications page when MainActivity.toMsg is 1.
		if (MainActivity.toMsg == 1) {
			currentItemIndex = 2;
		}
		pager.setCurrentItem(currentItemIndex);

	

	}

	public class MainPagerAdapter extends FragmentStatePagerAdapter implements
			PagerSlidingTabStrip.IconNotfTabProvider {

		/**
		 * Indexed by page position, so its order must match getItem and getPageTitle.
		 */
		private final int[] ICONS = { R.drawable.maintab_memoryland_selector,
				R.drawable.maintab_explore_selector,
				R.drawable.maintab_notifications_selector,
				R.drawable.maintab_menu_selector};

		public String pData;

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MainPagerAdapter(FragmentManager fm, String value) {
			super(fm);
			this.pData = value;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment mf = null;

			if (pos == 0) {
				mf = MyBabyFragment.newInstance(c, 0);
			} else if (pos == 1) {
				mf = ExploreFragment.newInstance(c, 0, "");
			} else if (pos == 2) {
				mf = NotificationsFragment.newInstance(c);
			} else if (pos == 3) {
				mf = GeneralSettingFragment.newInstance(c);
			}
			
			return mf;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from string resources through getActivity(), so they need an attached
			// activity.
			if (position == 0)
				return getActivity().getResources().getString(
						R.string.ActionBarTitle_MemoryLand);
			else if (position == 1)
				return getActivity()
						.getResources().getString(R.string.Explore);
			else if (position == 2)
				return getActivity().getResources().getString(
						R.string.Notification);
			else if (position == 3)
				return getActivity().getResources().getString(
						R.string.Pro_Setting);
			
			else
				return "";
        	
		}
		


		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public int getPageIconResId(int index) {
			// An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
			return ICONS[index];
		}

	}

	/**
	 * The casts assume the page order used by getItem. Position 3 has no scrollToTop branch, so it
	 * does nothing.
	 */
	public void scrollToTop(int selectedTab) {
		if (selectedTab == 0) {
			MyBabyFragment frag1 = (MyBabyFragment) pager.getAdapter()
					.instantiateItem(pager, 0);
			frag1.scrollToTop();
		} else if (selectedTab == 1) {
			ExploreFragment frag2 = (ExploreFragment) pager.getAdapter()
					.instantiateItem(pager, 1);
			frag2.scrollToTop();
		} else if (selectedTab == 2) {
			NotificationsFragment frag3 = (NotificationsFragment) pager
					.getAdapter().instantiateItem(pager, 2);
			frag3.scrollToTop();
		}

	}

	/**
	 * Shows a non-cancelable dialog with the bitmap as its view and an OK button that closes it;
	 * any exception is swallowed, so nothing is shown.
	 */
	protected void showAlert(String title, Bitmap example) {

		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());
			alertDialogBuilder.setTitle(title);
			ImageView im = new ImageView(getActivity());
			im.setImageBitmap(example);
			alertDialogBuilder.setView(im);
			alertDialogBuilder.setCancelable(false).setPositiveButton(
					getActivity().getResources().getString(R.string.Btn_OK),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			alertDialogBuilder.create().show();

		} catch (Exception e) {
		}
	}

}
