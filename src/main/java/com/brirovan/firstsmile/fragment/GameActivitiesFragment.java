/*
 * Shows the current player's level summary as a header above a list of activity rows, with
 * pull-to-refresh and scroll-triggered paging. onViewCreated wires up the header views and the
 * refresh and scroll listeners, then calls refreshListView, which resets the paging state and
 * calls refreshData. refreshData starts the asynchronous LoadUserInfo request, whose reply later
 * fills the header. Without waiting for it, refreshData builds a JSONArray of section and item
 * entries and hands it to a new NotfListAdapter. The fields pages, firstload and loadmore are
 * reset together on each refresh path, and the scroll listener reads them to decide when to load
 * another page.
 */
package com.brirovan.firstsmile.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.AboutLevelActivity;
import com.brirovan.firstsmile.BaseFragment;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.widget.OnVerticalScrollDirectionListener;
import com.yalantis.pulltorefresh.library.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the app's BaseFragment, which supplies the showAlert and Progress_Hide calls used by the
 * request callbacks.
 */
public class GameActivitiesFragment extends BaseFragment {

    // TextViews
    private TextView txtName;
    private TextView txtLevel;
    private TextView txtRelation;
    private TextView txtAbout;
    private TextView txtLvlup;
    private TextView txtBottom;
    private TextView txtNotification;
    /**
     * Header bar filled from the CompletePerc field of the user-info reply, on a scale of 0 to
     * 100.
     */
    ProgressBar progressBar;
    private ImageView userProfile;
    private ImageView imageQuestMark;
    /**
     * First object of the most recent user-info reply; it is replaced on every load whose reply
     * array is not empty.
     */
    private  JSONObject userData;

    /**
     * Set only by newInstance, straight on the instance rather than through an arguments bundle.
     */
    private Context c;
    // Pull To Refresh
    private PullToRefreshView mPullToRefreshView;

    private ListView listNotf;
    private NotfListAdapter mAdapter;

    // Set Load More Data To List View
    private boolean loadmore = true;
    boolean firstload = true;
    private int pages = 1;




    @Override
    public void onResume() {
        super.onResume();


    }
    /**
     * Clears the menu before calling super so no earlier items remain, then shows this screen's
     * title in standard navigation mode; this runs because onViewCreated calls
     * setHasOptionsMenu(true).
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setDisplayShowTitleEnabled(true);
        getActivity().getActionBar().setTitle(getResources().getString(R.string.ActionBarTitle_Activities));
        getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);


    }


    public static Fragment newInstance(Context parent_context)
    {

        GameActivitiesFragment myFragment = new GameActivitiesFragment();
        myFragment.c = parent_context;
        return myFragment;


    }

    /**
     * Only inflates the layout; the header and listeners are attached in onViewCreated once the
     * view exists.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {





        View v = inflater.inflate(R.layout.fragment_games_activities, container, false);




        return v;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        try
        {
            setHasOptionsMenu(true);
            listNotf = (ListView) view.findViewById(R.id.listdata);

            // Added as a ListView header, so list position 0 is this header and adapter row 0 is
            // list position 1; the scroll counts below include it.
            View userLevelHeader = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.games_activties_header_layout, null);
            listNotf.addHeaderView(userLevelHeader);



            userProfile = (ImageView) userLevelHeader.findViewById(R.id.userProfile);
            // mutate() gives this view its own copy of the background state, so changing the
            // stroke does not recolor other views that share the same drawable resource.
            GradientDrawable drawable = (GradientDrawable) userProfile.getBackground().mutate();
            drawable.setStroke(1, getResources().getColor(R.color.GreenDark));

            // The request is asynchronous, and its handler reads the header fields assigned below
            // only when the reply arrives.
            LoadUserInfo();


            txtName= (TextView) userLevelHeader.findViewById(R.id.txtName);
            txtLevel = (TextView) userLevelHeader.findViewById(R.id.txtLevel);
            txtRelation = (TextView) userLevelHeader.findViewById(R.id.txtRelation);
            imageQuestMark = (ImageView) userLevelHeader.findViewById(R.id.imageQuestMark);
            txtAbout = (TextView) userLevelHeader.findViewById(R.id.txtAbout);
            txtLvlup = (TextView) userLevelHeader.findViewById(R.id.txtLvlup);
            txtBottom = (TextView) userLevelHeader.findViewById(R.id.txtBottom);
            txtNotification= (TextView) userLevelHeader.findViewById(R.id.txtNotification);
            progressBar = (ProgressBar) userLevelHeader.findViewById(R.id.progressbar);


                // Tapping the About text opens AboutLevelActivity.
                txtAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newIntent = new Intent(getActivity(), AboutLevelActivity.class);
                    startActivity(newIntent);
                }
            });

            // Pull To Refresh
            mPullToRefreshView = (PullToRefreshView )view.findViewById(R.id.pull_to_refresh);
            // After a pull, the reload is posted 350 ms later on the refresh view; the same three
            // paging fields are reset as in refreshListView, but setRefreshing(true) is skipped
            // because the pull already shows the indicator.
            mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

                @Override
                public void onRefresh() {

                    mPullToRefreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            pages = 1;
                            firstload = true;
                            loadmore = true;
                            refreshData();
                        }
                    }, 350);

                }
            });
            listNotf.setOnScrollListener(new OnVerticalScrollDirectionListener() {

                @Override
                public void onVerticalDirectionChanged(ListenerArgs listenerArgs) {

                    // Pull-to-refresh stays enabled only while list position 0 is visible with its
                    // top edge at 0. Anywhere else, a downward drag scrolls the list instead of
                    // starting a refresh.
                    if (listNotf != null && listNotf.getChildCount() > 0)
                    {
                        boolean firstItemVisible = listNotf.getFirstVisiblePosition() == 0;
                        boolean topOfFirstItemVisible = listNotf.getChildAt(0).getTop() == 0;
                        boolean enablePullToRefresh = firstItemVisible && topOfFirstItemVisible;
                        mPullToRefreshView.setEnabled(enablePullToRefresh);
                    }

                    if (!firstload)
                    {

                        // Example: with firstVisibleItem 10 and visibleItemCount 6, lastItem is
                        // 16. If totalItemCount is 20 (header included), the next page loads only
                        // when the threshold is exactly 4. The test uses equality, so a scroll
                        // that skips past that exact count does not trigger it.
                        int lastItem = listenerArgs.firstVisibleItem + listenerArgs.visibleItemCount;
                        if(lastItem == listenerArgs.totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD && loadmore == true )
                        {
                            // The page number goes up before the reload.
                            pages++;
                            refreshData();

                        }
                    }
                }
            });
            // First load when the view is created, with the refresh indicator shown.
            refreshListView();
        }
        catch (Exception E)
        {



        }

    }

    /**
     * Shows the refresh indicator, then restarts paging from page 1 and reloads; it is public, so
     * code outside this fragment can trigger a full refresh.
     */
    public void refreshListView()
    {
        mPullToRefreshView.setRefreshing(true);
        pages = 1;
        firstload = true;
        loadmore = true;
        refreshData();
    }

    /**
     * Delegates to the StoryzLineFragment found in the R.id.mainact container.
     */
    private void NoInternetShow()
    {
        StoryzLineFragment fragment = (StoryzLineFragment)getFragmentManager().findFragmentById(R.id.mainact);
        fragment.NoInternetShow();
    }

    /**
     * Requests the member's game info through APICaller. The reply is converted from XML to a
     * JSONArray, and its first object fills the header and is checked for an error result. Each
     * refreshData call runs this again.
     */
    public void LoadUserInfo(){
        try
        {
            APICaller.App_Game_InfoGet_ByMemID(getActivity().getApplicationContext(), new AsyncHttpResponseHandler() {


                @Override
                public void onFailure(Throwable error, String msg) {
                    // The progress indicator is hidden before the isAdded check, so it is hidden
                    // even if the fragment has been detached.
                    Progress_Hide();
                    // The user may have left the screen while the request was pending.
                    if (isAdded()) {
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }
                }

                public void onSuccess(String response) {
                    try {
                        Progress_Hide();
                        // An empty reply array leaves the header unchanged and shows neither an
                        // alert nor a toast.
                        JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            if (json_Response.length() > 0) {
                                userData = json_Response.getJSONObject(0);
                                Log.d("see",userData.toString());

                                // A missing key throws JSONException here, which stops filling the
                                // header at that field. The result check below still runs.
                                try {
                                    txtName.setText(userData.getString("MemName"));
                                    // The text is the Text_Level string, a space, CurLvlID and " -
                                    // "; txtRelation then shows the level title right after it.
                                    txtLevel.setText(getResources().getString(R.string.Text_Level)+ " "+ userData.getString("CurLvlID") + " - ");
                                    txtRelation.setText(userData.getString("CurLvlTitle"));

                                    imageQuestMark.setImageDrawable( getResources().getDrawable(R.drawable.baby_unsure));

                                    txtAbout.setText(getResources().getString(R.string.Text_About_Levels));
                                    txtLvlup.setText(getResources().getString(R.string.Text_Level_up_in) + " " + userData.getString("PointToNextLvl") + " " + getResources().getString(R.string.Text_points));
                                    txtBottom.setText(Html.fromHtml(getResources().getString(R.string.Text_game_activities_wanna_move_up) + "<br>"+
                                            getResources().getString(R.string.Text_game_activities_long_desc_completethebonus) ));
                                    txtNotification.setText(userData.getString("CurLvlID"));
                                    // A CompletePerc that is not a number throws
                                    // NumberFormatException, which the JSONException catch does
                                    // not handle; it reaches the outer catch, which shows the
                                    // generic error alert.
                                    progressBar.setProgress(Integer.parseInt(userData.getString("CompletePerc")));
                                    progressBar.setMax(100);

                                    String pImageURL = userData.getString("CurLvlLogoPath");
                                    Log.d("see",userData.toString());
                                    // CurLvlLogoPath is decoded as a local file path; an empty
                                    // value falls back to the avatar_user drawable.
                                    if (pImageURL.length() > 0) {
                                        Drawable d2 = Drawable.createFromPath(pImageURL);
                                        userProfile.setImageDrawable(d2);
                                    } else {

                                        userProfile.setImageDrawable(getResources().getDrawable(R.drawable.avatar_user));

                                    }




                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // An error result shows the trimmed message and returns. Any other
                                // result shows the success toast, so every load that returns data
                                // shows either an alert or the toast.
                                String result =userData.getString("result");
                                if (APICaller.resultIsError(result)) {
                                    String err = APICaller.trimError(result);
                                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error),err);

                                    return;
                                }
                                else
                                {
                                    Toast toast = Toast.makeText(getActivity().getApplicationContext(),getResources().getString(R.string.toast_strSuccessUpdate) , Toast.LENGTH_SHORT);
                                    toast.show();

                                }


                            }




                    } catch (Exception e) {
                        // Failures of parsing or the header update end up here; the alert is shown
                        // only while the fragment is attached, because getResources needs that.
                        e.printStackTrace();
                        Progress_Hide();
                        if (isAdded()) {
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                        }
                    }
                }
            });
        }
        catch(Exception e)
        {
            // Catches failures thrown while starting the request, as opposed to failures in its
            // reply.
            e.printStackTrace();

            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));

        }
    }

	/**
	 * Starts a user-info load, then synchronously builds five entries. Entries with set_id "0"
	 * become section rows and the rest become item rows. Traced through the adapter, the list
	 * reads: header, section "Test 1 Title", Christmas item, Activity item, section "Test 2
	 * Title", third item. The refresh indicator stops as soon as the list is built, without
	 * waiting for the user-info reply.
	 */
	public void refreshData() {

        try
        {
            LoadUserInfo();


            // setB is reassigned before each entry, so every setA.put adds a separate object
            // rather than the same one again.
            JSONArray setA = new JSONArray();;
            JSONObject setB = new JSONObject();




            try {
                setB = new JSONObject();
                setB.put("set_id", "0");
                setB.put("set_title", "Test 1 Title");
                setB.put("set_readmore", "More");
                setA.put(setB);



                setB = new JSONObject();
                setB.put("set_id", "1");
                setB.put("set_image", "Christmas");
                setB.put("set_title", "My First Christmas Gift");
                setB.put("set_image", "Christmas"); // This is Profile Picture of The User
                setB.put("set_content", "For example, This is a christmas gift content.This is a christmas gift content.");
                setB.put("set_readmore", "");
                setB.put("set_desc", "This is a description");
                setA.put(setB);

                setB = new JSONObject();
                setB.put("set_id", "2");
                setB.put("set_image", "Activity");
                setB.put("set_title","This is Activity Name");
                setB.put("set_image", "Activity");
                setB.put("set_content", "This is an activity content.");
                setB.put("set_readmore", "Read more");
                setB.put("set_desc", "This is a description");
                setA.put(setB);

                setB = new JSONObject();
                setB.put("set_id", "0");
                setB.put("set_title", "Test 2 Title");
                setB.put("set_readmore", "More");
                setA.put(setB);

                setB = new JSONObject();
                setB.put("set_id", "3");
                setB.put("set_image", "Activity");

                setB.put("set_title","This is Third Ctivity This is Third Ctivity This is Third Ctivity");
                setB.put("set_image", "Activity");
                setB.put("set_content", "This is a activity content. This is a activity content This is a activity content This is a activity content");
                setB.put("set_readmore", "Read more");
                setB.put("set_desc", "This is a description This is a description This is a description This is a description");
                setA.put(setB);


            }catch (Exception E)
            {
                E.printStackTrace();

            }



            // PullToRefreshView Completed
            mPullToRefreshView.setRefreshing(false);

            // A new adapter is created on every refresh and replaces the old one as a whole.
            mAdapter = new NotfListAdapter(getActivity(), setA);
            listNotf.setAdapter(mAdapter);



        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // The indicator is stopped on failure too, so a failed refresh does not leave it
            // spinning.
            mPullToRefreshView.setRefreshing(false);
        }



	}

    // Layout Adapter For Activities
    // This Adapter to display two layouts. in the *getView* you will check the type to inflate and assign data to coresponding layout fields..
    private final class NotfListAdapter extends BaseAdapter {

        private final Context context;
        /**
         * Public because getView reads the rows through mAdapter.data.
         */
        public JSONArray data;

        public NotfListAdapter(Context context, JSONArray values) {
            this.context = context;

            data = values;

        }

        @Override
        public int getCount() {

            return data.length();

        }
        @Override
        // I override the viewtype to return Two types of itens. (Section layout, Item layout)
        public int getViewTypeCount() {

            // Two view types give the ListView separate recycling pools, so a recycled convertView
            // always comes from a row of the same layout as the one requested.
            return 2;

        }

        @Override
        public int getItemViewType(int position) {

            // Defaults to 0, so an entry that cannot be read, including a null from getItem, is
            // drawn as a section row.
            int Type = 0;
            try {
                String layout = ((JSONObject)getItem(position)).getString("set_id");
                // set_id 0 marks a section header item
                Log.d("layout", layout);
                if (layout.equals("0")) {

                    Type = 0; // Inflate section layout

                } else if (!layout.equals("0")) {

                    Type = 1; // Inflate item layout

                }
            } catch (Exception E) { }

            return Type;
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the position has no JSONObject, for example when it is out of
            // range.
            JSONObject object = null;
            try {
                object = data.getJSONObject(position);
            } catch (JSONException e) {
            }
            return object;
        }

        @Override
        public long getItemId(int position) {

            return 0;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A view without a tag is the blank view made in the catch below; a fresh row is
            // inflated in its place.
            if (view == null || view.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // I check teh type
                if (getItemViewType(position) == 1) {

                    // Item layout: the holder fills all six fields.
                    view = inflater.inflate(R.layout.row_games_activities_layout, parent, false);

                    final ViewHolder viewHolder = new ViewHolder();


                    viewHolder.title = (TextView) view.findViewById(R.id.title);
                    viewHolder.content = (TextView) view.findViewById(R.id.content);
                    viewHolder.readmore = (TextView) view.findViewById(R.id.readmore);
                    viewHolder.description = (TextView) view.findViewById(R.id.description);
                    viewHolder.imageProfile =  (ImageView) view.findViewById(R.id.imageProfile);
                    viewHolder.rlGreen =  (RelativeLayout) view.findViewById(R.id.rlGreen);

                    view.setTag(viewHolder);

                } else {



                    // The section layout provides only title and readmore, so the holder's other
                    // fields stay null and only the section branch below may bind this view.
                    view = inflater.inflate(R.layout.row_games_activities_sections, parent, false);

                    final ViewHolder viewHolder = new ViewHolder();

                    viewHolder.title = (TextView) view.findViewById(R.id.title);
                    viewHolder.readmore = (TextView) view.findViewById(R.id.readmore);
                    view.setTag(viewHolder);
                }

            }
            final ViewHolder holder = (ViewHolder) view.getTag();


            try
            {
                // mAdapter points to this adapter once refreshData has assigned it, so this reads
                // the same array as data.
                final JSONObject node = mAdapter.data.getJSONObject(position);

                if (getItemViewType(position) == 1) {

                    holder.title.setText(node.getString("set_title"));
                    holder.content.setText(node.getString("set_content"));
                    holder.readmore.setText(node.getString("set_readmore"));
                    holder.description.setText(node.getString("set_desc"));

                    // Both backgrounds are mutated for each row so the stroke and fill changes
                    // stay on this row's drawables.
                    GradientDrawable drawable1 = (GradientDrawable) holder.imageProfile.getBackground().mutate();
                    drawable1.setStroke(1, getResources().getColor(R.color.GreenMedium));
                    GradientDrawable drawable2 = (GradientDrawable) holder.rlGreen.getBackground().mutate();
                    drawable2.setColor(getResources().getColor(R.color.GreenMedium));


                    // Only "Christmas" and "Activity" set an image; any other value keeps whatever
                    // image the recycled row last showed.
                    if (node.getString("set_image").equals("Christmas"))
                    {
                        holder.imageProfile.setImageResource(R.drawable.avatar_user);
                    }
                    if (node.getString("set_image").equals("Activity"))
                    {
                        holder.imageProfile.setImageResource(R.drawable.avatar_baby_boy);
                    }
                }


                else {

                    // Section rows show only their title and the read-more text.
                    holder.title.setText(node.getString("set_title"));
                    holder.readmore.setText(node.getString("set_readmore"));



                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // The blank replacement has no ViewHolder tag. If it is recycled, a fresh row is
                // inflated in its place.
                view = new View(context);

            }




            return view;
        }

        /**
         * Caches the row's child views in the view tag so recycled rows skip findViewById; which
         * fields are set depends on the layout type.
         */
        class ViewHolder {
            public TextView title;
            public TextView content;
            public TextView readmore;
            public TextView description;
            public ImageView imageProfile;
            public RelativeLayout rlGreen;



        }
    }

}
