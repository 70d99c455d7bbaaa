/*
 * Shows a two-tab pager of invitation methods, email and others, joined to a sliding tab strip,
 * for either an app invite (when the launching intent carries an inviteMessage extra) or an invite
 * tied to the bbID extra. onCreate reads the extras, sets the action bar title and header, then
 * calls getFragmentTabsSequence, which builds the adapter at once for app invites or only after a
 * server check whose result picks the tab order. PagerAdapter reads fragmentTabsSequence,
 * invitationType, bbID and InviteMessage from the activity, so these must be set before the
 * adapter is created.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.fragment.InviteRelationshipEmailFragment;
import com.brirovan.firstsmile.fragment.InviteRelationshipOthersFragment;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRelationshipActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener {

	private PagerAdapter	mPagerAdapter;

	private RelativeLayout	rlNoConn;
	private ViewPager	pager;
	String				bbID;

	JSONObject									inviteData;

	final int									INVITATION_CONNECT_BABY		= 0;
	final int									INVITATION_APP_INVITE		= 1;

	final String								EMAIL_FIRST					= "1";
	final String								OTHERS_FIRST				= "2";

	private PagerSlidingTabStrip	tabs;
	/**
	 * Holds EMAIL_FIRST or another value; PagerAdapter only tests for EMAIL_FIRST, so any other
	 * value gives the others-first order.
	 */
	String	fragmentTabsSequence	= "";

	/**
	 * Stays -1 unless an inviteMessage extra is present; every value other than
	 * INVITATION_APP_INVITE takes the bbID-based path.
	 */
	private int								invitationType		= -1;
	private String							InviteMessage		= "";
	int										currentItemIndex	= 0;
	private LinearLayout	ly_headerText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_relationship);
		
		ly_headerText = (LinearLayout) findViewById(R.id.ly_headerText);
		
		tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pagerContent);
		// With only two pages, this keeps both fragments attached while the user switches tabs.
		pager.setOffscreenPageLimit(2);

		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle.
		if (getIntent().getExtras().getString("bbID") != null)
			bbID = getIntent().getExtras().getString("bbID");
		
		if (getIntent().getExtras().getString("inviteMessage") != null)
		{
			InviteMessage = getIntent().getExtras().getString("inviteMessage");
			// An invite message alone switches the screen to app-invite mode; bbID may still be
			// set, but the app-invite fragment constructors are not given it.
			invitationType = INVITATION_APP_INVITE;
		}
			
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		if (invitationType == INVITATION_APP_INVITE)
			ab.setTitle(getResources().getString(R.string.RcmFriends));
		else
			ab.setTitle(getResources().getString(R.string.invite_family_friends));
		
		// header text is only shown for app invites
		if (invitationType == INVITATION_APP_INVITE)
			ly_headerText.setVisibility(View.VISIBLE);
		else
			ly_headerText.setVisibility(View.GONE);
		
		// Must run after the extras are read and the pager and tabs are found, since it uses
		// invitationType, pager and tabs.
		getFragmentTabsSequence();
		tabs.setOnPageChangeListener(this);
		
		
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_invite_relationship, menu);
		return true;
	}
	


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Titles and icons are fixed in the constructor from fragmentTabsSequence, while getItem reads
	 * the field again on each call, so the field must not change once an adapter exists or tab
	 * labels and pages would disagree.
	 */
	public class PagerAdapter extends FragmentStatePagerAdapter implements	PagerSlidingTabStrip.IconTextTabProvider {
		private String[]	TITLES;
		private int[]		ICONS;
		

		public PagerAdapter(FragmentManager fm) {
			super(fm);
			
			if (fragmentTabsSequence.equals(EMAIL_FIRST))
			{
				TITLES = new String[] { getResources().getString(R.string.invite_method_email), getResources().getString(R.string.invite_method_others) };
				ICONS = new int[] { R.drawable.invite_relationship_email_selector, R.drawable.invite_relationship_others_selector};
			}
			else
			{
				TITLES = new String[] { getResources().getString(R.string.invite_method_others), getResources().getString(R.string.invite_method_email) };
				ICONS = new int[] { R.drawable.invite_relationship_others_selector, R.drawable.invite_relationship_email_selector };
			}
		}

		@Override
		public int getPageIconResId(int position) {
			return ICONS[position];
		}

		@Override
		public String getPageText(int position) {
			return TITLES[position];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// Always 2, since both branches of the constructor build two-element arrays.
			return TITLES.length;
		}

		/**
		 * Picks the fragment by position and order, e.g. sequence OTHERS_FIRST with position 1
		 * gives the email fragment; app invites get the message and type, other invites get bbID.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (fragmentTabsSequence.equals(EMAIL_FIRST))
			{
				if (position==0)
					fragment = (invitationType==INVITATION_APP_INVITE)?	InviteRelationshipEmailFragment.newInstance(InviteRelationshipActivity.this, position, InviteMessage, INVITATION_APP_INVITE):
																		InviteRelationshipEmailFragment.newInstance(InviteRelationshipActivity.this, bbID, position);
				else
					fragment = (invitationType==INVITATION_APP_INVITE)?	InviteRelationshipOthersFragment.newInstance(InviteRelationshipActivity.this, position, InviteMessage, INVITATION_APP_INVITE):
																		InviteRelationshipOthersFragment.newInstance(InviteRelationshipActivity.this, bbID, position);
			}
			else
			{
				if (position==0)
					fragment = (invitationType==INVITATION_APP_INVITE)?	InviteRelationshipOthersFragment.newInstance(InviteRelationshipActivity.this, position, InviteMessage, INVITATION_APP_INVITE):
																		InviteRelationshipOthersFragment.newInstance(InviteRelationshipActivity.this, bbID, position);
				else
					fragment = (invitationType==INVITATION_APP_INVITE)?	InviteRelationshipEmailFragment.newInstance(InviteRelationshipActivity.this, position, InviteMessage, INVITATION_APP_INVITE):
																		InviteRelationshipEmailFragment.newInstance(InviteRelationshipActivity.this, bbID, position);
			}
			
			return fragment;
		}

		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	


	/**
	 * Builds and binds the adapter, directly for app invites or inside the server callback
	 * otherwise, so in that case the pager stays empty until the response arrives.
	 */
	public void getFragmentTabsSequence()
	{
		if (invitationType == INVITATION_APP_INVITE) // app invite: others tab first
		{
			fragmentTabsSequence = OTHERS_FIRST;
    		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
    		pager.setAdapter(mPagerAdapter);
    		// currentItemIndex is 0 here, so the first tab in the chosen order is selected.
    		pager.setCurrentItem(currentItemIndex);
    		// Bound after setAdapter so the strip can read the adapter's titles and icons.
    		tabs.setViewPager(pager);
		}
		else // ask the server which tab comes first
		{
			// The progress dialog opened here is hidden in each callback path, including the
			// parse-error catch.
			Progress_Show(getResources().getString(R.string.Loading));
        	APICaller.App_VacBaby_RelInviteCheck(InviteRelationshipActivity.this, new AsyncHttpResponseHandler() {

    			@Override
    	        public void onFailure(Throwable throwable, String error) {
    				Progress_Hide();
    				// On a network failure no adapter is set, so the tabs remain empty behind the
    				// alert.
    				showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
    	        }
    			@Override
    			public void onSuccess(String responseString) {
    				Progress_Hide();
					try {
						// The XML reply is turned into a JSON array; the first object's "result"
						// holds either an error marker or the tab order.
						JSONArray relInviteCheckObject = APICaller.XMLtoJsonArray(responseString);
						String emailExist = relInviteCheckObject.getJSONObject(0).getString("result");
						if (APICaller.resultIsError(emailExist))
						{
							String errmsg = APICaller.trimError(emailExist);
											showAlert(getResources().getString(R.string.ShowAlertTitle_Error), errmsg);
						}
						else
						{
							// The server value is used as-is: EMAIL_FIRST puts email first, any
							// other non-error value puts others first.
							fragmentTabsSequence = emailExist;
				    		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
				    		pager.setAdapter(mPagerAdapter);
				    		pager.setCurrentItem(currentItemIndex);
				    		tabs.setViewPager(pager);
						}
					} catch (Exception e) {
						// Parse errors, such as an empty array or a missing "result", end here
						// with no pager and the general error alert.
						Progress_Hide();
						// The trace is printed before the alert so the parse error can still be
						// found in the log.
						e.printStackTrace();
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
    			}
    		});
		}
	}
}
