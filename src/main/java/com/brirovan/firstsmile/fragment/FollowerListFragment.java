/*
 * Shows the results of a baby-name search as a paged list of rows, each with a follow button, and
 * opens a baby's profile when a row is tapped. onViewCreated only builds the views; loading starts
 * when refreshListViewSearch is called, and it fetches page one through LoadData. After the first
 * successful response, scrolling near the end asks LoadData for the next page, which is appended
 * to the adapter's shared JSONArray. The flags firstload and loadmore and the counter pages
 * control when paging may fire. The follow button and row taps each call the server, then update
 * that array or launch an activity.
 */
package com.brirovan.firstsmile.fragment;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyProfileMainActivity;
import com.brirovan.firstsmile.BabyProfilePublicMainActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomConfirm;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through newInstance: onViewCreated and LoadData read parentContext and
 * searchText, which only that factory sets.
 */
public class FollowerListFragment extends BaseFragment
{
	ListView listFollower;
	public String bbID;
    public String searchText;
    List<String> countryIDList;
    FollowerListAdapter uAdapter;
    private ProgressBar pbLoading;
    TextView lblEmptyRelList;
    LinearLayout noContent;
    RelativeLayout rlAddRel;
    TextView txt1;
    JSONObject bbData;
    ProgressDialog pdLoad;
    ProgressBar footerLoading;
    /**
     * Stays true until a response is parsed without an exception. Until then, scrolling never
     * requests another page, and an empty result still shows the no-content header.
     */
    Boolean firstload=true;
    /**
     * Gate for paging. It is cleared when a next-page request starts and set again when that
     * request finishes. An empty page clears it for good, so no further pages are requested.
     */
    Boolean loadmore=true;
    /**
     * One-based page number sent to the server. It is incremented before a next-page request and
     * decremented again if that request fails.
     */
    int pages = 1;
    View noContentView;
    private Tracker tracker;
    private Context parentContext;
    AppEventsLogger logger;

    //============================//
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu,inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // The home item is consumed with no action, so it never reaches the superclass
            // handler.
            case android.R.id.home:
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    @Override
    public void onResume(){
        super.onResume();

        // tracker is created in onViewCreated, which runs before onResume. A screen view is
        // therefore sent on every resume, not only the first.
        tracker.setScreenName("Follower List(Search)");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

    }
    //============================//
	public  FollowerListFragment() 
	{
      // Empty constructor required for fragment subclasses
    }
    /**
     * The context and search text are stored on the instance, not in arguments. Both are read
     * later, when the view is built and when data is loaded.
     */
    public static Fragment newInstance(Context parent_context, String searchtext)
    {
        FollowerListFragment myFragment = new FollowerListFragment();

        myFragment.parentContext=parent_context;
        myFragment.searchText=searchtext;

        return myFragment;
    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        return inflater.inflate(R.layout.fragment_followerlist, container, false);        
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		try
		{
			ActionBar ab = getActivity().getActionBar();
			ab.setDisplayHomeAsUpEnabled(false);
			ab.setDisplayShowHomeEnabled(false);

            //Google Analytics Code//
            tracker = GoogleAnalytics.getInstance(getActivity()).newTracker(General.GOOGLE_ANALYTICS_CODE);
            //Facebook Logger
            logger = AppEventsLogger.newLogger(getActivity());
            //=======================//

            listFollower = (ListView) view.findViewById(R.id.list_follower);
            //=== No content view ===//
            final LayoutInflater inflaterNoContent = (LayoutInflater) parentContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            // The no-content layout becomes a permanent list header. It takes list position zero
            // even while its inner content is GONE, which is why item clicks shift by one.
            noContentView =inflaterNoContent.inflate(R.layout.no_content_sad_penguin, null);
            txt1 = (TextView) noContentView.findViewById(R.id.txt1);
            txt1.setText(getActivity().getResources().getString(R.string.nocontent_nosearchresult));
            noContent = (LinearLayout) noContentView.findViewById(R.id.nocontent1);

            // The header is added here, before any adapter is attached in onSuccess.
            listFollower.addHeaderView(noContentView);
            noContent.setVisibility(View.GONE);



            //== Footer Loading List
			LayoutInflater inflater11 = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The footer holds the spinner that LoadData shows only while a page after the first
			// is loading.
			View view11 = inflater11.inflate(R.layout.footer_loading, null);
			footerLoading = (ProgressBar) view11.findViewById(R.id.footerLoading);

			footerLoading.setVisibility(View.GONE);
			// Both the header and the footer count in the list's totalItemCount, which the scroll
			// check below relies on.
			listFollower.addFooterView(view11);
			//== Footer Loading List
			
			pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
			
			// The list stays hidden behind pbLoading until the first response, or its failure,
			// makes it visible.
			listFollower.setVisibility(View.GONE);
			pbLoading.setVisibility(View.VISIBLE);
			
			//Listview On Scroll
			listFollower.setOnScrollListener(new AbsListView.OnScrollListener() {

				// Paging depends only on scroll positions, so the scroll-state change is ignored.
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) 
				{
					if(!firstload)
					{
						// Example: if the threshold were 2, with 20 rows plus header and footer
						// totalItemCount is 22. The request fires when first visible plus visible
						// count equals 20.
						int lastInScreen = firstVisibleItem + visibleItemCount;
						// totalItemCount includes the header and the footer. The test is equality,
						// not >=, so it matches only when the last visible position sits exactly
						// the threshold away from the end. loadmore is false while a page request
						// is in flight and once a page comes back empty.
						if ((lastInScreen == totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD) && loadmore)
						{
							// Cleared before the request so that further onScroll calls during the
							// same fling do not start a duplicate request for the next page.
							loadmore = false;
							pages = pages + 1;
							LoadData();
						}
					}
				}
			});
			
		}
		catch (Exception e)
		{
			
		}
		
	}
	
	//Public Refresh ListView By Search
	public void refreshListViewSearch()
	{
		// Restarts the search from page one. The old adapter is removed now, and onSuccess
		// attaches a new one when page one returns rows.
		listFollower.setVisibility(View.GONE);
	    listFollower.setAdapter(null);
		pages = 1;
		pbLoading.setVisibility(View.VISIBLE);
		// This is the only entry point that starts loading. onViewCreated sets up the views but
		// never calls LoadData.
		LoadData();
	}
	
	
	//private Load Data for Listview 
	private void LoadData() 
	{
		// Session values and coordinates are read from parentContext on each call, so every page
		// request carries current values.
		String memid = SessionCenter.getMemID(parentContext);
		String appkey = SessionCenter.getAppKey(parentContext);
		String mac = SessionCenter.getMAC(parentContext);
		String ip = SessionCenter.getPublicIP(parentContext);
		String lang = SessionCenter.getLanguageCode(parentContext);

        // The coordinates are turned into strings by concatenation with an empty string, because
        // the API call takes strings.
        String pLat=""+ GPSCenter.getLatitude(parentContext);
        String pLong=""+ GPSCenter.getLongitude(parentContext);

        // The footer spinner is for pages after the first. On the first page, the full-screen
        // pbLoading that the caller made visible serves instead.
        if(pages > 1)
        {
            footerLoading.setVisibility(View.VISIBLE);
        }
		// Without an app key nothing is requested, so neither callback runs to hide the spinners.
		if(appkey.length() > 0)
		{

            // Call Method Controller
					APICaller.App_Vacbaby_ListGetByBBName(mac,appkey,searchText,String.valueOf(pages), memid,lang,
							pLat, pLong,ip, new AsyncHttpResponseHandler()
							{
                                @Override
                                public void onFailure(Throwable throwable, String error)
                                {
                                    // Undoes the page increment made by onScroll, so the next
                                    // trigger asks for the same page again. Page one is never
                                    // decremented below one.
                                    footerLoading.setVisibility(View.GONE);
                                    if(pages > 1)
                                    {
                                        pages = pages - 1;
                                    }
                                    // Re-enables paging so the failed page can be retried by
                                    // scrolling.
                                    loadmore = true;
                                    pbLoading.setVisibility(View.GONE);
                                    listFollower.setVisibility(View.VISIBLE);
                                    // getResources throws on a fragment that is no longer
                                    // attached, so the alert is only shown while the fragment is
                                    // added.
                                    if (isAdded()) {
                                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                                                getResources().getString(R.string.ShowAlert));
                                    }
                                }
								@Override
								public void onSuccess(String response)
								{
									try 
									{
                                        //======================================//
                                        pbLoading.setVisibility(View.GONE);
                                        listFollower.setVisibility(View.VISIBLE);
                                        // The white background is set on every success, and an
                                        // empty first page swaps it for transparent below.
                                        listFollower.setBackgroundColor(getResources().getColor(R.color.White));
                                        //====================================//
                                        loadmore=true;
                                        //Show the result in JSON ARRAY
                                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                                        // An empty array is the end of the results.
                                        if(json_Response.length() > 0)
                                        {

                                            // The first page builds a fresh adapter around the
                                            // response array. Later pages are copied into that
                                            // same array.
                                            if(pages ==1)
                                            {
                                                noContent.setVisibility(View.GONE);
                                                // === UI&Data Fill
                                                uAdapter = new FollowerListAdapter(getActivity(), json_Response);
                                                listFollower.setAdapter(uAdapter);
                                                // The adapter doubles as the item click listener, so
                                                // it is reattached together with each new adapter.
                                                listFollower.setOnItemClickListener(uAdapter);

                                            }
                                            else
                                            {

                                                for(int i=0;i<json_Response.length();i++)
                                                {

                                                    // data is private to the inner adapter class, but
                                                    // the outer class can reach it directly. The notify
                                                    // call runs once per appended row.
                                                    uAdapter.data.put(json_Response.getJSONObject(i));
                                                    uAdapter.notifyDataSetChanged();
                                                }
                                                footerLoading.setVisibility(View.GONE);

                                            }
                                        }
                                        else
                                        {
                                            // An empty page stops paging, overriding the
                                            // loadmore=true set above.
                                            loadmore = false;
                                            // Shows the sad-penguin header when the search itself
                                            // had no rows, not when a later page simply ran out.
                                            if(pages == 1 || firstload == true)
                                            {
                                                noContent.setVisibility(View.VISIBLE);
                                                listFollower.setBackgroundColor(getResources().getColor(R.color.transparent));
                                            }

                                            footerLoading.setVisibility(View.GONE);
                                        }

                                        // Reached only when parsing succeeded, so a response that
                                        // throws keeps firstload true and scroll paging stays off.
                                        firstload=false;
									}
									catch(Exception ex)
									{
										// A parse error hides the footer but leaves the current
										// rows and the flags as they were.
										ex.printStackTrace();
                                        footerLoading.setVisibility(View.GONE);
									}
								}
							});
		}
	}
		
	 //Bb profile go
    public void BBProfileGo(final String pBBID)
    {
		// Decides which profile screen to open by asking the server about the member's
		// relationship to this baby. A progress dialog covers the wait.
		Progress_Show(getResources().getString(R.string.Loading));
		String memid = SessionCenter.getMemID(getActivity());
		String appkey = SessionCenter.getAppKey(getActivity());
		String mac = SessionCenter.getMAC(getActivity());
		String ip = SessionCenter.getPublicIP(getActivity());
		String lang = SessionCenter.getLanguageCode(getActivity());

        String pLat=""+ GPSCenter.getLatitude(getActivity());
        String pLong=""+ GPSCenter.getLongitude(getActivity());

			// Call Method Controller
            	APICaller.VacBaby_RelationshipCheck(mac,appkey,pBBID, memid,lang,
                        pLat, pLong,ip, new AsyncHttpResponseHandler()
					{
						@Override
						public void onFailure(Throwable throwable, String error)
						{
							// On network failure no activity is started; only the error alert is
							// shown.
							Progress_Hide();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
									getResources().getString(R.string.ShowAlert));
						}
						@Override
						public void onSuccess(String response) 
						{
							try 
							{
								Progress_Hide();
								
								//Show the result in JSON ARRAY
								JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							
								// An empty response hides the dialog and opens nothing.
								if (json_Response.length() >0)
								{
									String result = json_Response.getJSONObject(0).getString("result");
			 						//=== Check result error ===
									if (APICaller.resultIsError(result))
									{
                                        // The trimmed error text is not used. An error result only
                                        // selects the public profile screen.
                                        APICaller.trimError(result);

                                        Intent newIntent = new Intent(getActivity(), BabyProfilePublicMainActivity.class);
                                        newIntent.putExtra("BBID", pBBID);
                                        startActivity(newIntent);

									}
									else
									{
										// A non-error result opens the member's own profile
										// screen. Both screens receive the id under the "BBID"
										// extra.
										Intent newIntent = new Intent(getActivity(), BabyProfileMainActivity.class);
										newIntent.putExtra("BBID", pBBID);
										startActivity(newIntent);
									}
								}
							}
							catch(Exception ex)
							{
								Progress_Hide();
								showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
										getResources().getString(R.string.ShowAlert));
							}
						}
					});

    }

	
	/* ======================== */
	/* ==  List Data Adapter  == */
	/* ======================== */
	public final class FollowerListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener 
	{
    	/**
    	 * data is the same JSONArray the outer fragment appends pages to and edits after a follow
    	 * change. The adapter never copies it.
    	 */
    	private final Context context;
     	private JSONArray data;
    	

    	public FollowerListAdapter(Context context,JSONArray values)
    	{
    		this.context = context;
    		this.data = values;
    	}
     	
		@Override
		public int getCount()
		{
			return data.length();
		}
		@Override
		public Object getItem(int position) 
		{
			JSONObject object = null;
			try 
			{
				// An index outside the array throws JSONException and yields null. getView then
				// fails on that null and falls back to a blank view.
				object = data.getJSONObject(position);
			} 
			catch (JSONException e) 
			{
			}
			return object;
		}

		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0, and no code here reads the id.
			return 0;
		}

	    /* private view holder class */
	    public class ViewHolder 
	    {
			public TextView lblBabyAges;
			public SimpleDraweeView imgBB;
			public TextView lblBabyName;
	        public RelativeLayout btnFollow;
	        public  ImageView imgPlus;
	        public TextView lblFollow;
	    }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder=null;
			View rowView = convertView;
		      // A missing tag forces a fresh inflate. This covers the blank fallback View returned
		      // by the catch below, which has no holder attached.
		      if (rowView == null || rowView.getTag() == null)
		      {
		          LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		          rowView = inflater.inflate(R.layout.row_followerlist, parent, false);
		          // configure view holder
		            holder = new ViewHolder();
                  holder.lblBabyAges= (TextView)rowView.findViewById(R.id.lblBabyAges);
                  holder.lblBabyName = (TextView)rowView.findViewById(R.id.lblBabyName);
                  holder.btnFollow = (RelativeLayout) rowView.findViewById(R.id.btnFollow);
                  holder.imgBB = (SimpleDraweeView)rowView.findViewById(R.id.imgBaby);
                  holder.imgPlus = (ImageView)rowView.findViewById(R.id.imgPlus);
                  holder.lblFollow = (TextView)rowView.findViewById(R.id.lblFollow);

		          rowView.setTag(holder);
              }
		      // fill data
		      holder = (ViewHolder) rowView.getTag();
		      try 
		      {
            	  	// Each row reads the BBAgeStr, BBName, BBPhotoPath, Followed and BBID fields
            	  	// of its JSON object. A missing field throws and the row becomes blank.
            	  	JSONObject node = (JSONObject) getItem(position);
                    holder.lblBabyAges.setText(node.getString("BBAgeStr"));
                    holder.lblBabyName.setText(node.getString("BBName"));

                    //imgBB
                    String pImageURL = General.imageProfileTransformation(node.getString("BBPhotoPath"));

                    // Stores the index into data, not the list position, so followClick needs no
                    // header offset.
                    holder.btnFollow.setTag(position);
                    // Followed "1" draws a filled green button with a tick. Any other value draws
                    // an outlined green button with a plus.
                    if(node.getString("Followed").equals("1"))
                    {
                        holder.lblFollow.setText(getResources().getString(R.string.Text_lblInvite));
                        holder.lblFollow.setTextColor(getResources().getColor(R.color.White));
                        holder.imgPlus.setImageResource(R.drawable.ic_tick);
                        holder.imgPlus.setColorFilter(getResources().getColor(R.color.White));
                        holder.btnFollow.setBackgroundResource(R.drawable.btn_round_green);
                    }
                    else
                    {
                        holder.lblFollow.setText(getResources().getString(R.string.Text_lblInvite1));
                        holder.imgPlus.setImageResource(R.drawable.ic_plus_white);
                        holder.lblFollow.setTextColor(getResources().getColor(R.color.GreenMedium));
                        holder.imgPlus.setColorFilter(getResources().getColor(R.color.GreenMedium));
                        holder.btnFollow.setBackgroundResource(R.drawable.btn_round_trans_green);
                    }


                    holder.btnFollow.setOnClickListener(followClick);
                    // A non-focusable button leaves row taps to the list's item click listener
                    // while the button keeps its own clicks.
                    holder.btnFollow.setFocusable(false);


                    // An empty transformed URL falls back to the bundled default baby avatar,
                    // loaded through a resource URI.
                    if(pImageURL.length() >0)
                    {
                        holder.imgBB.setImageURI(Uri.parse(pImageURL));
                    }
                    else
                    {
                        holder.imgBB.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_baby_general_use)));
                    }
		      } 
		      catch (Exception e) 
		      {
		    	e.printStackTrace();
		        // The blank view replaces the row so a bad entry does not stop the list from
		        // drawing.
		        rowView = new View(context);
		      }
		      return rowView;
		}


        //Connection List To Profile
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
        {
            // the list has a header view, so shift by one
            int pos = position - 1;
            try
            {
                // A tap on the header gives -1, which getItem turns into null. The resulting
                // exception is caught and printed, so nothing opens.
                JSONObject obj = (JSONObject) getItem(pos);
                BBProfileGo(obj.getString("BBID"));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
	
	}

    /* ======================== */
    /* ==========END=========== */
    /* ======================== */

    View.OnClickListener followClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            try {

                // The tag set in getView is the row's index in uAdapter.data.
                final int position = Integer.parseInt(v.getTag().toString());

                final JSONObject obj = uAdapter.data.getJSONObject(position);
                final String followBit = obj.getString("Followed");

                final String bbName = obj.getString("BBName");
                final String bbID = obj.getString("BBID");

                // Unfollowing is confirmed first, with the baby's name wrapped in <b> tags in the
                // message. Following goes straight to the request.
                if (followBit.equals("1")) {
                    CustomConfirm confirmBox =  new CustomConfirm(getActivity(),getResources().getString(R.string.CustomDialog_Confirm_Unfollow) +
                            "<b>" + bbName + "</b> ?");
                    confirmBox.show();

                    //OnDialogConfirmClickListener
                    confirmBox.OnDialogConfirmClickListener(new CustomConfirm.OnDialogConfirmClickListener()
                    {
                        @Override
                        public void onDialogConfirmClick(String resultTxt)
                        {
                            // The callback runs regardless of resultTxt, so any confirm click
                            // sends the unfollow.
                            UpdateFollow(followBit, bbID, position);
                        }
                    });

                } else {
                    UpdateFollow(followBit, bbID, position);
                }
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }

        }
    };

    /**
     * Sends the opposite of the row's current follow bit. On success it writes the new bit into
     * the shared row object and redraws, so the button changes only after the server accepts.
     */
    private void UpdateFollow(final String followBit, String bbID, final Integer position)
    {

        Progress_Show(getResources().getString(R.string.Loading));
        String memid = SessionCenter.getMemID(getActivity());
        String appkey = SessionCenter.getAppKey(getActivity());
        String mac = SessionCenter.getMAC(getActivity());
        String ip = SessionCenter.getPublicIP(getActivity());
        String lang = SessionCenter.getLanguageCode(getActivity());

        String pLat=""+ GPSCenter.getLatitude(getActivity());
        String pLong=""+ GPSCenter.getLongitude(getActivity());

        // toggle the current follow state
        final String _followBit = followBit.equals("0") ? "1" : "0";
        // Call Method Controller
    APICaller.App_VacBaby_Follow(mac,appkey,bbID,_followBit,"", memid,lang,
            pLat, pLong,ip,new AsyncHttpResponseHandler()
            {
                @Override
                public void onFailure(Throwable throwable, String error)
                {
            // A failed request leaves the row's Followed value, and so its button, unchanged.
            Progress_Hide();
            showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                    getResources().getString(R.string.ShowAlert));
        }
            @Override
            public void onSuccess(String response)
            {
                try
                {
                    // The dialog is hidden before parsing, so the catch below hides it a second
                    // time on errors.
                    Progress_Hide();

                    //Show the result in JSON ARRAY
                    JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                    // An empty response leaves the row as it was and shows no message.
                    if (json_Response.length() >0)
                    {
                    String result = json_Response.getJSONObject(0).getString("result");
                    //=== Check result error ===
                    if (APICaller.resultIsError(result))
                    {
                        // A server error shows the server's trimmed message, not the generic
                        // alert, and the row is not changed.
                        String strResult = APICaller.trimError(result);
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                                strResult);

                    }
                    else
                    {
                        //Google Analytics Code//
                        if(_followBit.equals("1"))
                        {
                            //For Google Analysis
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Public Interaction").setAction("Followed Baby").setLabel("Baby Follow").build());

                            //For Facebook Analysis
                            logger.logEvent("Baby Followed");

                        }
                        else
                        {
                            //For Google Analysis
                            tracker.send(new HitBuilders.EventBuilder().setCategory("Public Interaction").setAction("Unfollowed Baby").setLabel("Baby Unfollow").build());

                            //For Facebook Analysis
                            logger.logEvent("Baby Unfollowed");

                        }

                        //=== UI&Data Fill
                        uAdapter.data.getJSONObject(position).put("Followed", _followBit);
                        // Example: a row with Followed "1" sends "0" and logs the unfollow events.
                        // The row then holds "0", and getView redraws an outlined button with a
                        // plus.
                        uAdapter.notifyDataSetChanged();

                        }
                    }
                }
                catch(Exception ex)
                {
                    // Any exception while parsing or updating shows the generic error alert.
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error),
                            getResources().getString(R.string.ShowAlert));
                }
            }
        });
    }

    /* ======================== */
    /* ==========END=========== */
    /* ======================== */

}
