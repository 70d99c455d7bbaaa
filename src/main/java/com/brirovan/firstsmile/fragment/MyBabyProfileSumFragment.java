/*
 * Builds a one-page summary of a baby profile with five sections: vaccines, memory-lane photos,
 * relationships, public photos and story books. It sits inside a list so that its scrolling can be
 * reported to a shared holder. onCreate restores the baby id and profile JSON from the arguments
 * and inflates the whole page once. It then wires the click listeners and starts one asynchronous
 * API request per section. Each request's success callback converts the XML reply with
 * APICaller.XMLtoJsonArray and fills that section's widgets, so the sections fill in whatever
 * order the replies arrive. onCreateView and onActivityCreated then put that single page into a
 * ListView behind a placeholder header. Scroll events are forwarded, together with the tab
 * position, to the ScrollTabHolder supplied by the base class.
 */
package com.brirovan.firstsmile.fragment;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.BabyRelationListMainActivity;
import com.brirovan.firstsmile.BabyVaccineListActivity;
import com.brirovan.firstsmile.MyBabyActivityGV;
import com.brirovan.firstsmile.PhotoAlbumActivity;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.common.SessionCenter;
import com.brirovan.firstsmile.common.SkyzImage;
import com.brirovan.firstsmile.widget.ScrollTabHolderFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBabyProfileSumFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {


    /**
     * Keys for the arguments Bundle, written by newInstance and read back in onCreate. A change to
     * one side must be matched on the other, or the values come back null or zero.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_BBID = "bbID";
    private static final String ARG_DATA = "dataNode";
    ActionBar ab;
    Button btnFollow;

    private TextView textView1;

    TextView lblPublicTotalPhotos;
    TextView lblSecPublicPhotos;
    TextView lblSecVaccines;
    TextView lblSecRelationships;
    TextView lblSecPhotos;
    TextView lblSecStorages;
    TextView lblSecStoryBook;

    TextView lblFollowerCount;
    TextView lblFollowerCountData;
    TextView lblPhotoCount;
    TextView lblPhotoCountData;
    SimpleDraweeView imgCover;
    SimpleDraweeView imgPro;
    ViewPager pager;

    /* Storage Section */
    TextView lblpbStorage;
    ProgressBar storageBar;
    ProgressBar pbvaccine;

    /* Vaccination Section */
    TextView txtVac1;
    TextView txtVac2;
    TextView txtVac3;
    TextView lblStorageUsage;
    TextView txtVacDesc;

    /* Relation ship Section */
    TextView txtImgRelationPhoto1;
    TextView txtImgRelationPhoto2;
    TextView txtImgRelationPhoto3;
    TextView txtImgRelationPhotoRel1;
    TextView txtImgRelationPhotoRel2;
    TextView txtImgRelationPhotoRel3;
    TextView lblRelViewMore;

    SimpleDraweeView  imgRelationPhoto1;
    SimpleDraweeView  imgRelationPhoto2;
    SimpleDraweeView  imgRelationPhoto3;
    SimpleDraweeView  imgBBPhoto1;
    SimpleDraweeView  imgBBPhoto2;
    SimpleDraweeView  imgBBPhoto3;

    SimpleDraweeView imgBBPublicPhoto1;
    SimpleDraweeView imgBBPublicPhoto2;
    SimpleDraweeView imgBBPublicPhoto3;

    LinearLayout     lilaRelationPhoto1;
    LinearLayout     lilaRelationPhoto2;
    LinearLayout     lilaRelationPhoto3;
    LinearLayout     lilaRelationPhoto4;

    View line1;
    View line2;
    View line3;
    View line0;
    View linePublicPhotos;

    TextView lblAlbumTitle1;
    TextView lblAlbumDesc1;
    TextView lblAlbumDate1;

    TextView lblAlbumTitle2;
    TextView lblAlbumDesc2;
    TextView lblAlbumDate2;

    TextView lblTotalPhotos;

    private GenericDraweeHierarchyBuilder builder;
    private GenericDraweeHierarchyBuilder roundBuilder;

    FrameLayout frameMain;
    HorizontalScrollView horiSV;

    LinearLayout secVaccine;
    LinearLayout secPhotos;
    LinearLayout secStorage;
    LinearLayout panelTitle;
    LinearLayout secRelations;
    LinearLayout secPublicPhotos;

    RelativeLayout secStoryBook1;
    RelativeLayout secStoryBook2;

    ImageView imgAlbum1;
    ImageView imgAlbum2;

    View sticky;
    View mPlaceholderView;

    TextView lblSecPhotosViewMore;
    TextView lblSecPublicPhotosViewMore;
    TextView lblSecVaccViewMore;
    TextView lblSecStroyBookViewMore;
    TextView lblNoMemoryPhoto;
    TextView lblNoPublicPhoto;
    TextView lblNoStoryBook;

    ScrollView scrollView1;

    /**
     * Baby profile as JSON, or null when only an id was given. With null, the vaccine and
     * relationship listeners fall back to passing bbID, while the story-book and photo listeners
     * do nothing.
     */
    JSONObject dataNode;
    /**
     * Baby id sent with every section request. It comes from the arguments, so it is null when
     * newInstance was given a null id.
     */
    String bbID;
    String bbGender;

    /**
     * The whole summary page, inflated once in onCreate so the loaders can fill it before any list
     * exists. OneViewAdapter returns this same instance as the list's only row, so every update a
     * loader makes shows wherever the row is attached.
     */
    private View theOnePage;
    /**
     * Tab index read from the arguments and sent with each forwarded scroll event, so the holder
     * can tell which tab's list moved.
     */
    private int mPosition;

    /**
     * Opens the vaccine list. With a profile, the whole JSON goes under the extra "data"; without
     * one, only the id goes under "BBID". The receiving screen therefore has to accept either
     * extra.
     */
    View.OnClickListener   onclickVaccinations = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent newIntent1 = new Intent(getActivity(), BabyVaccineListActivity.class);
            if (dataNode == null)
            {
                newIntent1.putExtra("BBID", bbID);
            }else{
                newIntent1.putExtra("data", dataNode.toString());
            }
            startActivity(newIntent1);

        }
    };

    /**
     * Makes the same choice of extras as the vaccine listener but opens the relationship list. It
     * is bound only to the relationship view-more label, not to the relation photos.
     */
    View.OnClickListener   onclickRelationship = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent newIntent1 = new Intent(getActivity(), BabyRelationListMainActivity.class);
            if (dataNode == null)
            {
                newIntent1.putExtra("BBID", bbID);
            }else{
                newIntent1.putExtra("data", dataNode.toString());
            }
            startActivity(newIntent1);

        }
    };

    /**
     * Opens the album screen with the id and name read from the profile. Without a profile a tap
     * does nothing. If the profile lacks either key, the JSONException is printed and no screen
     * opens.
     */
    View.OnClickListener   onclickStoryBooks = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Open Baby Album here
            try {
                if (dataNode != null) {
                    Intent newIntextStoryBook = new Intent(getActivity(), PhotoAlbumActivity.class);
                    newIntextStoryBook.putExtra("BBID", dataNode.getString("BBID"));
                    newIntextStoryBook.putExtra("BBName", dataNode.getString("BBName"));
                    startActivity(newIntextStoryBook);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Opens the photo grid with PhotoType set to the public section. The memory-lane listener
     * below differs only in that extra. Both pass the profile photo path through
     * General.imageTransformation before sending it.
     */
    View.OnClickListener   onclickPublicPhotos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {

                if (dataNode != null) {
                    Intent newMybbActGV = new Intent(getActivity(), MyBabyActivityGV.class);
                    newMybbActGV.putExtra("BBID", dataNode.getString("BBID"));
                    newMybbActGV.putExtra("PhotoType", General.SectionTypePublic);
                    newMybbActGV.putExtra("BBName", dataNode.getString("BBName"));
                    newMybbActGV.putExtra("BBPhotoPath", General.imageTransformation(dataNode.getString("BBPhotoPath")));
                    startActivity(newMybbActGV);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Bound to all three memory-lane thumbnails and to the section's view-more label, so a tap on
     * any of them opens the same grid.
     */
    View.OnClickListener   onclickSecMemoryLandPhotos = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {

                if (dataNode != null) {
                    Intent newMybbActGV = new Intent(getActivity(), MyBabyActivityGV.class);
                    newMybbActGV.putExtra("BBID", dataNode.getString("BBID"));
                    newMybbActGV.putExtra("PhotoType", General.SectionTypeMemoryLane);
                    newMybbActGV.putExtra("BBName", dataNode.getString("BBName"));
                    newMybbActGV.putExtra("BBPhotoPath", General.imageTransformation(dataNode.getString("BBPhotoPath")));
                    startActivity(newMybbActGV);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Position, bbID and dataNode (as a JSON string) go into the arguments Bundle, so they are
     * restored when the fragment is recreated. Either may be null; the click listeners check
     * dataNode before using it.
     */
    public static Fragment newInstance(String bbID, JSONObject jObject, int position) {

        // The fields are also set directly here, but onCreate overwrites them from the Bundle. The
        // Bundle copy is therefore the one that holds, including when the fragment is recreated
        // from its saved arguments.
        MyBabyProfileSumFragment f = new MyBabyProfileSumFragment();
        f.dataNode = jObject;
        f.bbID = bbID;

        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_BBID, bbID);
        b.putString(ARG_DATA, jObject == null ? null : jObject.toString());


        f.setArguments(b);
        return f;
    }

    /**
     * Assigned in onCreateView and null before then. onActivityCreated and adjustScroll therefore
     * depend on the view having been created first.
     */
    private ListView mListView;
    /**
     * Non-empty photo paths from the memory-lane reply, in server order; the list below does the
     * same for public photos. Both are only appended to, never cleared. The size checks in the
     * loaders hold because each loader runs once per fragment instance, from onCreate.
     */
    ArrayList<String> imgMemoryLandArray = new ArrayList<String>();
    ArrayList<String> imgPublicPhotoArray  = new ArrayList<String>();

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, which holds when the fragment comes from
        // newInstance. Arguments without these keys give position 0 and a null bbID.
        mPosition = getArguments().getInt(ARG_POSITION);
        bbID = getArguments().getString(ARG_BBID);
        String data = getArguments().getString(ARG_DATA);
        // If the stored JSON string fails to parse, the exception is printed and dataNode stays as
        // it was. On a recreated fragment that means null, so the listeners act as if no profile
        // was given.
        if (data != null) {
            try {
                dataNode = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        builder = new GenericDraweeHierarchyBuilder(getResources());
        roundBuilder = new GenericDraweeHierarchyBuilder(getResources());

        // The whole page is one view, shown as the single row of the list
        theOnePage = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_babyinfo, null, false);

        lblPublicTotalPhotos = (TextView)theOnePage.findViewById(R.id.lblPublicTotalPhotos);

        secVaccine           = (LinearLayout)theOnePage.findViewById(R.id.secVaccine);
        secPhotos            = (LinearLayout)theOnePage.findViewById(R.id.secPhotos);
        secRelations         = (LinearLayout)theOnePage.findViewById(R.id.secRelations);
        secPublicPhotos      = (LinearLayout)theOnePage.findViewById(R.id.secPublicPhotos);

        lblSecPublicPhotos               = (TextView)theOnePage.findViewById(R.id.lblSecPublicPhotos);
        lblSecVaccines                   = (TextView)theOnePage.findViewById(R.id.lblSecVaccines);
        lblSecRelationships              = (TextView)theOnePage.findViewById(R.id.lblSecRelationships);
        lblSecPhotos                     = (TextView)theOnePage.findViewById(R.id.lblSecPhotos);
        lblSecPhotosViewMore             = (TextView)theOnePage.findViewById(R.id.lblSecPhotosViewMore);
        lblSecPublicPhotosViewMore       = (TextView)theOnePage.findViewById(R.id.lblSecPublicPhotosViewMore);
        lblSecVaccViewMore               = (TextView)theOnePage.findViewById(R.id.lblSecVaccViewMore);
        lblSecStroyBookViewMore          = (TextView)theOnePage.findViewById(R.id.lblSecStroyBookViewMore);

        // Section titles get their default text here. The memory-lane, relationship and
        // public-photo loaders later replace their titles with a version that appends a count.
        lblSecPublicPhotos.setText(getResources().getString(R.string.Text_lblSecPublicPhotos));
        lblSecVaccines.setText(getResources().getString(R.string.Text_lblSecVaccines));
        lblSecRelationships.setText(getResources().getString(R.string.Text_lblSecRelationships));
        lblSecPhotos.setText(getResources().getString(R.string.ActionBarTitle_MemoryLand));
        lblSecVaccViewMore.setText(getResources().getString(R.string.Text_lblSecVaccViewMore));
        lblSecPhotosViewMore.setText(getResources().getString(R.string.Text_lblSecPhotosViewMore));
        lblSecPublicPhotosViewMore.setText(getResources().getString(R.string.Text_lblSecPhotosViewMore));
        lblSecStroyBookViewMore.setText(getResources().getString(R.string.Text_lblSecPhotosViewMore));

        /* Vaccination Section */
        txtVac3              = (TextView)theOnePage.findViewById(R.id.txtVac3);
        txtVac2              = (TextView)theOnePage.findViewById(R.id.txtVac2);
        txtVac1              = (TextView)theOnePage.findViewById(R.id.txtVac1);
        txtVacDesc           = (TextView)theOnePage.findViewById(R.id.txtVacDesc);
        // The description is fixed text from resources. Only the three lines above it are filled
        // from the vaccine reply.
        txtVacDesc.setText(getResources().getString(R.string.Text_txtVacDesc));

        // The whole vaccine section is clickable, and its view-more label gets the same listener
        // further down.
        secVaccine.setOnClickListener(onclickVaccinations);

        /* Photo Section */
        lblTotalPhotos  = (TextView)theOnePage.findViewById(R.id.lblTotalPhotos);

        imgBBPhoto1     = (SimpleDraweeView)theOnePage.findViewById(R.id.imgBBPhoto1);
        imgBBPhoto2     = (SimpleDraweeView)theOnePage.findViewById(R.id.imgBBPhoto2);
        imgBBPhoto3     = (SimpleDraweeView)theOnePage.findViewById(R.id.imgBBPhoto3);

        imgBBPhoto1.setOnClickListener(onclickSecMemoryLandPhotos);
        imgBBPhoto2.setOnClickListener(onclickSecMemoryLandPhotos);
        imgBBPhoto3.setOnClickListener(onclickSecMemoryLandPhotos);

        /* Public Photos */
        imgBBPublicPhoto1 = (SimpleDraweeView)theOnePage.findViewById(R.id.imgBBPublicPhoto1);
        imgBBPublicPhoto2 = (SimpleDraweeView)theOnePage.findViewById(R.id.imgBBPublicPhoto2);
        imgBBPublicPhoto3 = (SimpleDraweeView)theOnePage.findViewById(R.id.imgBBPublicPhoto3);

        imgBBPublicPhoto1.setOnClickListener(onclickPublicPhotos);
        imgBBPublicPhoto2.setOnClickListener(onclickPublicPhotos);
        imgBBPublicPhoto3.setOnClickListener(onclickPublicPhotos);

        /* Relation Sectio Images */
        imgRelationPhoto1  = (SimpleDraweeView)theOnePage.findViewById(R.id.imgRelationPhoto1);
        imgRelationPhoto2  = (SimpleDraweeView)theOnePage.findViewById(R.id.imgRelationPhoto2);
        imgRelationPhoto3  = (SimpleDraweeView)theOnePage.findViewById(R.id.imgRelationPhoto3);
        lblRelViewMore  = (TextView)theOnePage.findViewById(R.id.lblRelViewMore);

        txtImgRelationPhoto3    = (TextView)theOnePage.findViewById(R.id.txtImgRelationPhoto3);
        txtImgRelationPhoto2    = (TextView)theOnePage.findViewById(R.id.txtImgRelationPhoto2);
        txtImgRelationPhoto1    = (TextView)theOnePage.findViewById(R.id.txtImgRelationPhoto1);
        txtImgRelationPhotoRel3 = (TextView)theOnePage.findViewById(R.id.txtImgRelationPhotoRel3);
        txtImgRelationPhotoRel2 = (TextView)theOnePage.findViewById(R.id.txtImgRelationPhotoRel2);
        txtImgRelationPhotoRel1 = (TextView)theOnePage.findViewById(R.id.txtImgRelationPhotoRel1);

        lblRelViewMore.setText(getResources().getString(R.string.Text_lblSecPhotosViewMore));

        lilaRelationPhoto1     = (LinearLayout)theOnePage.findViewById(R.id.lilaRelationPhoto1);
        lilaRelationPhoto2     = (LinearLayout)theOnePage.findViewById(R.id.lilaRelationPhoto2);
        lilaRelationPhoto3     = (LinearLayout)theOnePage.findViewById(R.id.lilaRelationPhoto3);
        lilaRelationPhoto4     = (LinearLayout)theOnePage.findViewById(R.id.lilaRelationPhoto4);

        // The first three relation slots stay hidden until the relationship reply reveals one per
        // returned row. lilaRelationPhoto4 keeps whatever visibility the layout declares.
        lilaRelationPhoto1.setVisibility(View.GONE);
        lilaRelationPhoto2.setVisibility(View.GONE);
        lilaRelationPhoto3.setVisibility(View.GONE);

        /* Story Book Sections */
        lblAlbumTitle2  = (TextView)theOnePage.findViewById(R.id.lblAlbumTitle2);
        lblAlbumDesc2   = (TextView)theOnePage.findViewById(R.id.lblAlbumDesc2);
        lblAlbumDate2   = (TextView)theOnePage.findViewById(R.id.lblAlbumDate2);

        lblAlbumTitle1  = (TextView)theOnePage.findViewById(R.id.lblAlbumTitle1);
        lblAlbumDesc1   = (TextView)theOnePage.findViewById(R.id.lblAlbumDesc1);
        lblAlbumDate1   = (TextView)theOnePage.findViewById(R.id.lblAlbumDate1);

        imgAlbum1       = (ImageView)theOnePage.findViewById(R.id.imgAlbum1);
        imgAlbum2       = (ImageView)theOnePage.findViewById(R.id.imgAlbum2);

        secStoryBook1   = (RelativeLayout)theOnePage.findViewById(R.id.secStoryBook1);
        secStoryBook2   = (RelativeLayout)theOnePage.findViewById(R.id.secStoryBook2);

        // Both album cards open the same album screen, because the listener reads the id from the
        // profile rather than from the tapped card.
        secStoryBook1.setOnClickListener(onclickStoryBooks);
        secStoryBook2.setOnClickListener(onclickStoryBooks);

        line1           = theOnePage.findViewById(R.id.line1);
        line2           = theOnePage.findViewById(R.id.line2);
        line3           = theOnePage.findViewById(R.id.line3);
        line0           = theOnePage.findViewById(R.id.line0);
        linePublicPhotos = theOnePage.findViewById(R.id.linePublicPhotos);

        // The section divider lines are tinted at run time to the GreenMedium colour resource.
        line0.setBackgroundColor(getActivity().getResources().getColor(R.color.GreenMedium));
        line1.setBackgroundColor(getActivity().getResources().getColor(R.color.GreenMedium));
        line2.setBackgroundColor(getActivity().getResources().getColor(R.color.GreenMedium));
        linePublicPhotos.setBackgroundColor(getActivity().getResources().getColor(R.color.GreenMedium));

        lblNoMemoryPhoto      = (TextView)theOnePage.findViewById(R.id.lblNoMemoryPhoto);
        lblNoStoryBook        = (TextView)theOnePage.findViewById(R.id.lblNoStoryBook);
        lblNoPublicPhoto      = (TextView)theOnePage.findViewById(R.id.lblNoPublicPhoto);

        // The loaders start here in onCreate, before onCreateView runs. This works because they
        // touch only views inside theOnePage, which already exists. A single catch covers the
        // whole block. If a loader throws before it sends its request, the loaders after it here
        // are not started; LoadRelationshipData is the one without its own try around its setup.
        try {

            lblRelViewMore.setOnClickListener(onclickRelationship);
            lblSecVaccViewMore.setOnClickListener(onclickVaccinations);
            lblSecPhotosViewMore.setOnClickListener(onclickSecMemoryLandPhotos);
            lblSecStroyBookViewMore.setOnClickListener(onclickStoryBooks);
            lblSecPublicPhotosViewMore.setOnClickListener(onclickPublicPhotos);

            LoadVaccSumData();
            LoadMemoryLandPhotos();
            LoadRelationshipData();

            LoadVaccSumPublicPhotos();

            LoadStoryBookData();

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against the container.
        final View v = inflater.inflate(R.layout.fragment_list, null );
        mListView = (ListView)v.findViewById(R.id.listView);

        // The placeholder header occupies list position 0, which makes the page row position 1.
        // adjustScroll relies on that index.
        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mListView, false);
        mListView.addHeaderView(placeHolderView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The scroll listener and adapter are attached only here because mListView is created in
        // onCreateView. The adapter serves theOnePage, which the loaders may already have partly
        // filled.
        mListView.setOnScrollListener(this);
        mListView.setAdapter(new OneViewAdapter());
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // A zero height means the holder wants the list at its top. If the page row is already the
        // first visible item, the list is left where it is rather than jumped back. Any other
        // height realigns the row.
        if(scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        // Places row 1, the page, scrollHeight pixels below the list's top. For example, a call
        // with 120 puts the page 120 pixels down, with the remaining part of the header above it.
        mListView.setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // mScrollTabHolder comes from the base class and may be unset, in which case scroll events
        // are dropped. Otherwise this fragment's position is added so the holder knows which tab
        // scrolled.
        if(mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Adapter with exactly one row, which is always theOnePage. getItem and getItemId carry no
     * data, and convertView is ignored, so the list receives the same view object on every call.
     */
    private class OneViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A view can have only one parent. If the page is still attached to an earlier parent,
            // it is detached first so that adding it to this parent does not throw.
            // removeViewInLayout detaches it without requesting another layout pass in the middle
            // of the current one.
            if (theOnePage.getParent() instanceof ViewGroup && theOnePage.getParent() != parent) {
                ((ViewGroup) theOnePage.getParent()).removeViewInLayout(theOnePage);
            }
            return theOnePage;
        }

    }

    /**
     * Requests the vaccine summary for this baby and member and writes it into the three vaccine
     * lines. Nothing is sent when there is no app key. On failure, or on an empty reply, the lines
     * keep their layout text.
     */
    private void LoadVaccSumData(){

        try {
            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            // Latitude and longitude are turned into strings by concatenation, because the API
            // helper takes every parameter as a String.
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());

            // An empty app key means no request is sent at all. The same gate is used by every
            // loader in this class.
            if (appkey.length() > 0) {
                APICaller.App_VacBaby_SumVaccineGet(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String error) {
                    }

                    @Override
                    public void onSuccess(String resp1) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(resp1);

                            if (json_Response.length() > 0) {

                                // Only the first row of the reply is read. A missing key throws
                                // JSONException, which is caught below; any lines already set by
                                // then keep their new text.
                                JSONObject dataNodeVaccine = json_Response.getJSONObject(0);
                                txtVac1.setText(dataNodeVaccine.getString("VacSummary"));
                                // Each of the two lines joins a label and a value from the reply
                                // with " : ". For example, labels "Prev" and "Next" give "Prev :
                                // <VacPrevDate>" and "Next : <VacNextDate>".
                                txtVac2.setText(dataNodeVaccine.getString("VacPrevTxt") + " : " + dataNodeVaccine.getString("VacPrevDate"));
                                txtVac3.setText(dataNodeVaccine.getString("VacNextTxt") + " : " + dataNodeVaccine.getString("VacNextDate"));

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            }
        }catch (Exception e)    {
            e.printStackTrace();
        }

    }

    /**
     * Requests the storage summary for the member; no baby id is sent. On success it sets the
     * storage bar, its remark and the usage text from the first row.
     */
    private void LoadVaccSumStorage(){

        try {

            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());

            if (appkey.length() > 0) {
                APICaller.App_VacBaby_SumStorageGet(mac, appkey, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String error) {
                    }

                    @Override
                    public void onSuccess(String resp1) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(resp1);

                            if (json_Response.length() > 0) {
                                json_Response.getJSONObject(0);
                                JSONObject dataNodeStorage = json_Response.getJSONObject(0);
                                // StoragePerc arrives as text and is rounded up to a whole
                                // percent. "42.3" becomes 43, and "100" stays 100. A non-numeric
                                // value throws NumberFormatException, which the catch below
                                // prints.
                                storageBar.setProgress((int)Math.ceil(Float.parseFloat(dataNodeStorage.getString("StoragePerc"))));
                                lblpbStorage.setText(dataNodeStorage.getString("StorageRemark"));
                                lblStorageUsage.setText(dataNodeStorage.getString("UsageStr"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
            }

        }catch(Exception e){

            e.printStackTrace();

        }

    }

    /**
     * Requests up to three memory-lane thumbnails plus the total count, then lays the thumbnails
     * out across the device width. On a non-empty reply, the "no photo" label is hidden first and
     * shown again only if no path survives.
     */
    private void LoadMemoryLandPhotos(){
        Log.d("Test", "GotRun");
        try {

            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());

            if (appkey.length() > 0) {
                APICaller.App_VacBaby_SumPhotosGet(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        Log.d("Test", "Fail");
                    }

                    @Override
                    public void onSuccess(String resp1) {
                        try {
                            Log.d("Test", "Success : " + resp1);
                            JSONArray json_Response = APICaller.XMLtoJsonArray(resp1);

                            if (json_Response.length() > 0) {
                                lblNoMemoryPhoto.setVisibility(View.GONE);
                                JSONObject dataNodePhoto = json_Response.getJSONObject(0);
                                // The title shows the server's TotalPhotos, not the number of
                                // thumbnails. A baby with 12 photos shows "(12)" but at most three
                                // images.
                                int totalPhoto = dataNodePhoto.getInt("TotalPhotos");

                                lblSecPhotos.setText(getResources().getString(R.string.ActionBarTitle_MemoryLand) + " (" + totalPhoto + ")");

                                // Empty paths are skipped, so the thumbnails are compacted. If
                                // PhotoPath1 is empty and the other two are set, the list holds
                                // two entries, and they fill the first and second image views.
                                if (!dataNodePhoto.getString("PhotoPath1").equals("")) {
                                    imgMemoryLandArray.add(dataNodePhoto.getString("PhotoPath1"));
                                }
                                if (!dataNodePhoto.getString("PhotoPath2").equals("")) {
                                    imgMemoryLandArray.add(dataNodePhoto.getString("PhotoPath2"));
                                }
                                if (!dataNodePhoto.getString("PhotoPath3").equals("")) {
                                    imgMemoryLandArray.add(dataNodePhoto.getString("PhotoPath3"));
                                }

                                // The widths split the device width evenly, at COVER_HEIGHT, by
                                // count. With DEVICE_WIDTH 1080, one photo is 1080 wide, two are
                                // 540 each, and three are 360 each. Unused views are hidden for
                                // counts 1 and 2.
                                if (imgMemoryLandArray.size() == 1) {
                                    imgBBPhoto1.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.COVER_HEIGHT));
                                    imgBBPhoto2.setVisibility(View.GONE);
                                    imgBBPhoto3.setVisibility(View.GONE);
                                    // Each path goes through SkyzImage.ImageTransformation with
                                    // the arguments 250 and -1 before it is parsed as a Uri for
                                    // the drawee. The public-photo loader uses the same arguments.
                                    imgBBPhoto1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgMemoryLandArray.get(0), 250, -1)));
                                }

                                if (imgMemoryLandArray.size() == 2) {
                                    imgBBPhoto3.setVisibility(View.GONE);
                                    imgBBPhoto1.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.COVER_HEIGHT));
                                    imgBBPhoto2.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.COVER_HEIGHT));
                                    imgBBPhoto1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgMemoryLandArray.get(0), 250, -1)));
                                    imgBBPhoto2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgMemoryLandArray.get(1), 250, -1)));
                                }

                                if (imgMemoryLandArray.size() == 3) {

                                    imgBBPhoto1.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 3, HeightCenter.COVER_HEIGHT));
                                    imgBBPhoto2.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 3, HeightCenter.COVER_HEIGHT));
                                    imgBBPhoto3.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 3, HeightCenter.COVER_HEIGHT));
                                    imgBBPhoto1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgMemoryLandArray.get(0), 250, -1)));
                                    imgBBPhoto2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgMemoryLandArray.get(1), 250, -1)));
                                    imgBBPhoto3.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgMemoryLandArray.get(2), 250, -1)));
                                }

                                // The reply had a row, but all three paths were empty, so the "no
                                // photo" label comes back. The image views keep their layout
                                // state.
                                if (imgMemoryLandArray.size() == 0) {
                                    lblNoMemoryPhoto.setVisibility(View.VISIBLE);
                                }

                            }else
                            {
                                // No MemoryLane Photos
                                lblNoMemoryPhoto.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Requests the list of people linked to this baby and fills up to three relation slots. Unlike
     * the other loaders, it has no try around reading the session and GPS values. An exception
     * there ends this method and skips the rest of onCreate's loader block.
     */
    private void LoadRelationshipData(){

        String memid   = SessionCenter.getMemID(getActivity());
        String appkey  = SessionCenter.getAppKey(getActivity());
        String mac     = SessionCenter.getMAC(getActivity());
        String ip      = SessionCenter.getPublicIP(getActivity());
        String lang    = SessionCenter.getLanguageCode(getActivity());
        String pLat    = "" + GPSCenter.getLatitude(getActivity());
        String pLong   = "" + GPSCenter.getLongitude(getActivity());

        if (appkey.length() > 0) {
            APICaller.App_VacBabyUser_ListGet(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String error) {
                }

                @Override
                public void onSuccess(String resp1) {
                    try {
                        JSONArray json_Response = APICaller.XMLtoJsonArray(resp1);

                        /* Show up to three relations */
                        if (json_Response.length() > 0) {

                            // For the "en-GB" language code, a space goes before the person word,
                            // and the suffix from General.GetS for this count and language goes
                            // after it. For other languages, the count and the word are joined
                            // directly. Two rows give "… (2 " + person + suffix + ")" versus "…
                            // (2" + person + ")".
                            if (SessionCenter.getLanguageCode(getContext()).equals("en-GB"))    {
                                lblSecRelationships.setText(getResources().getString(R.string.Text_txtRel) + " (" + String.valueOf(json_Response.length()) + " " + getResources().getString(R.string.person) + General.GetS(json_Response.length(), SessionCenter.getLanguageCode(getContext())) + ")");
                            }else
                            {
                                lblSecRelationships.setText(getResources().getString(R.string.Text_txtRel) + " (" + String.valueOf(json_Response.length()) + getResources().getString(R.string.person) + ")");
                            }

                            for (int i = 0; i < json_Response.length(); i++) {
                                JSONObject row = json_Response.getJSONObject(i);

                                String roleName  = row.getString("RoleName");
                                // The member name is decoded from HTML into plain text, so "Ann
                                // &amp; Bob" is shown as "Ann & Bob".
                                String memName   = Html.fromHtml(row.getString("Mem_Name")).toString();
                                // The photo path goes through General.imageProfileTransformation
                                // before the empty check below. The check therefore tests the
                                // transformed value.
                                String photoPath = General.imageProfileTransformation(row.getString("mem_PhotoPath"));

                                // Row index maps directly to slot: 0 to the first, 1 to the
                                // second, 2 to the third. A slot is made visible even when its row
                                // has an empty RoleName. In that case its name, role and photo
                                // keep their layout defaults.
                                if (i == 0){

                                    lilaRelationPhoto1.setVisibility(View.VISIBLE);

                                    if (!roleName.equals("")) {
                                        // The image is set only for a non-empty path, so a member
                                        // without a photo keeps the drawee's placeholder.
                                        if (!photoPath.equals("")) {
                                            imgRelationPhoto1.setImageURI(Uri.parse(photoPath));
                                        }
                                        txtImgRelationPhoto1.setText(memName);
                                        txtImgRelationPhotoRel1.setText(roleName);
                                    }

                                }else if (i == 1){

                                    lilaRelationPhoto2.setVisibility(View.VISIBLE);

                                    if (!roleName.equals("")){
                                        if (!photoPath.equals("")){
                                            imgRelationPhoto2.setImageURI(Uri.parse(photoPath));
                                        }
                                        txtImgRelationPhoto2.setText(memName);
                                        txtImgRelationPhotoRel2.setText(roleName);
                                    }

                                }else if (i == 2){

                                    lilaRelationPhoto3.setVisibility(View.VISIBLE);

                                    if (!roleName.equals("")){
                                        if (!photoPath.equals("")){
                                            imgRelationPhoto3.setImageURI(Uri.parse(photoPath));
                                        }
                                        txtImgRelationPhoto3.setText(memName);
                                        txtImgRelationPhotoRel3.setText(roleName);
                                    }

                                }else{
                                    // The fourth row ends the whole success callback, not just the
                                    // loop, so rows from index 3 on are never read. The title
                                    // already counts every row.
                                    return;
                                }

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Requests the public-post thumbnails and count. It follows the same layout rules as the
     * memory-lane loader, except that it also hides every image view whenever there is nothing to
     * show.
     */
    private void LoadVaccSumPublicPhotos(){

        try {

            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            String ip = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());

            if (appkey.length() > 0) {
                APICaller.App_VacBaby_SumPhotoPublicGet(mac, appkey, bbID, memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String error) {
                    }

                    @Override
                    public void onSuccess(String resp1) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(resp1);

                            if (json_Response.length() > 0) {

                                lblNoPublicPhoto.setVisibility(View.GONE);
                                JSONObject dataNodePhoto = json_Response.getJSONObject(0);

                                // TotalPhotos is read as a string here and placed in the title
                                // unchanged. The memory-lane loader reads it with getInt, which
                                // fails on non-numeric text.
                                lblSecPublicPhotos.setText(getResources().getString(R.string.PublicPosts) + " (" + dataNodePhoto.getString("TotalPhotos") + ")");

                                if (!dataNodePhoto.getString("PhotoPath1").equals("")){
                                    imgPublicPhotoArray.add(dataNodePhoto.getString("PhotoPath1"));
                                }
                                if (!dataNodePhoto.getString("PhotoPath2").equals("")){
                                    imgPublicPhotoArray.add(dataNodePhoto.getString("PhotoPath2"));
                                }
                                if (!dataNodePhoto.getString("PhotoPath3").equals("")){
                                    imgPublicPhotoArray.add(dataNodePhoto.getString("PhotoPath3"));
                                }

                                // Widths follow the same rule as the memory-lane section: full
                                // width for one photo, halves for two, thirds for three, each at
                                // COVER_HEIGHT.
                                if (imgPublicPhotoArray.size() == 1){

                                    imgBBPublicPhoto1.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.COVER_HEIGHT));
                                    imgBBPublicPhoto2.setVisibility(View.GONE);
                                    imgBBPublicPhoto3.setVisibility(View.GONE);
                                    imgBBPublicPhoto1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgPublicPhotoArray.get(0), 250, -1)));

                                }else if (imgPublicPhotoArray.size() == 2){

                                    imgBBPublicPhoto3.setVisibility(View.GONE);
                                    imgBBPublicPhoto1.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.COVER_HEIGHT));
                                    imgBBPublicPhoto2.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 2, HeightCenter.COVER_HEIGHT));

                                    imgBBPublicPhoto1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgPublicPhotoArray.get(0), 250, -1)));
                                    imgBBPublicPhoto2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgPublicPhotoArray.get(1), 250, -1)));

                                }else if (imgPublicPhotoArray.size() == 3){

                                    imgBBPublicPhoto1.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 3, HeightCenter.COVER_HEIGHT));
                                    imgBBPublicPhoto2.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 3, HeightCenter.COVER_HEIGHT));
                                    imgBBPublicPhoto3.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH / 3, HeightCenter.COVER_HEIGHT));

                                    imgBBPublicPhoto1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgPublicPhotoArray.get(0), 250, -1)));
                                    imgBBPublicPhoto2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgPublicPhotoArray.get(1), 250, -1)));
                                    imgBBPublicPhoto3.setImageURI(Uri.parse(SkyzImage.ImageTransformation(imgPublicPhotoArray.get(2), 250, -1)));

                                }

                                // A row arrived, but every path was empty. The label, hidden
                                // above, is shown again at full width and cover height and takes
                                // the place of the three image views.
                                if (imgPublicPhotoArray.size() == 0){

                                    lblNoPublicPhoto.setVisibility(View.VISIBLE);
                                    lblNoPublicPhoto.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.COVER_HEIGHT));

                                    imgBBPublicPhoto1.setVisibility(View.GONE);
                                    imgBBPublicPhoto2.setVisibility(View.GONE);
                                    imgBBPublicPhoto3.setVisibility(View.GONE);

                                }

                            }else{

                                // An empty reply gives the same result as a row with no paths: a
                                // full-size "no public photo" label and no image views.
                                lblNoPublicPhoto.setVisibility(View.VISIBLE);
                                lblNoPublicPhoto.setLayoutParams(new LinearLayout.LayoutParams(HeightCenter.DEVICE_WIDTH, HeightCenter.COVER_HEIGHT));

                                imgBBPublicPhoto1.setVisibility(View.GONE);
                                imgBBPublicPhoto2.setVisibility(View.GONE);
                                imgBBPublicPhoto3.setVisibility(View.GONE);

                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requests the baby's photo albums and shows the first two as cards. Both cards are hidden
     * before the request, so they appear only for albums that actually arrive.
     */
    private void  LoadStoryBookData(){

        try {

            String memid = SessionCenter.getMemID(getActivity());
            String appkey = SessionCenter.getAppKey(getActivity());
            String mac = SessionCenter.getMAC(getActivity());
            // pgAddr and ip both read the public IP; only pgAddr is passed to the album request.
            String pgAddr = SessionCenter.getPublicIP(getActivity());
            String lang = SessionCenter.getLanguageCode(getActivity());
            String pLat = "" + GPSCenter.getLatitude(getActivity());
            String pLong = "" + GPSCenter.getLongitude(getActivity());

            String ip = SessionCenter.getPublicIP(getActivity());

            // The cards are hidden here, synchronously, before the reply. On failure they stay
            // hidden, and the "no story book" label keeps its layout visibility.
            secStoryBook1.setVisibility(View.GONE);
            secStoryBook2.setVisibility(View.GONE);


            if (appkey.length() > 0) {
                APICaller.App_PhotoAlbum_ListGetByBBID(mac, appkey, bbID, memid, lang, pLat, pLong, pgAddr, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String error) {
                    }

                    @Override
                    public void onSuccess(String resp1) {
                        try {
                            JSONArray json_Response = APICaller.XMLtoJsonArray(resp1);

                            /* Show the first two albums */
                            if (json_Response.length() > 0) {

                                lblNoStoryBook.setVisibility(View.GONE);

                                // Inside the length check above, this test always passes, so the
                                // first card is shown for any non-empty reply.
                                if (json_Response.length() >= 1) {


                                    JSONObject dataNode1 = json_Response.getJSONObject(0);
                                    secStoryBook1.setVisibility(View.VISIBLE);

                                    // The cover image is set only when LastPhotoPath is non-empty,
                                    // using the arguments 150 and -1 to ImageTransformation. An
                                    // album without photos keeps the layout's image.
                                    if (!dataNode1.getString("LastPhotoPath").isEmpty()) {
                                        imgAlbum1.setImageURI(Uri.parse(SkyzImage.ImageTransformation(dataNode1.getString("LastPhotoPath"), 150, -1)));
                                    }
                                    // The album name is decoded twice, so a doubly encoded name
                                    // such as "&amp;amp;" shows as "&". The result stays a
                                    // Spanned, so tags like <b> keep their styling. The second
                                    // album below is decoded once and turned into plain text.
                                    lblAlbumTitle1.setText(Html.fromHtml(String.valueOf(Html.fromHtml(dataNode1.getString("AlbumName")))));
                                    lblAlbumDesc1.setText(dataNode1.getString("AlbumSubName"));
                                    // AlbumDate is converted by
                                    // General.DBDateToGeneralDateFormatNoTimeZone, and
                                    // AlbumSubName is shown unchanged. If the conversion throws,
                                    // the catch below leaves the card with the title already set.
                                    lblAlbumDate1.setText(General.DBDateToGeneralDateFormatNoTimeZone(dataNode1.getString("AlbumDate")));

                                }

                                // The second card appears only when at least two albums arrive.
                                // With exactly one album it stays hidden from the reset above.
                                if (json_Response.length() >= 2){

                                    secStoryBook2.setVisibility(View.VISIBLE);

                                    JSONObject dataNode2 = json_Response.getJSONObject(1);

                                    if (!dataNode2.getString("LastPhotoPath").isEmpty()) {
                                        imgAlbum2.setImageURI(Uri.parse(SkyzImage.ImageTransformation(dataNode2.getString("LastPhotoPath"), 150, -1)));
                                    }
                                    lblAlbumTitle2.setText(Html.fromHtml(dataNode2.getString("AlbumName")).toString());
                                    lblAlbumDesc2.setText(dataNode2.getString("AlbumSubName"));
                                    lblAlbumDate2.setText(General.DBDateToGeneralDateFormatNoTimeZone(dataNode2.getString("AlbumDate")));

                                }

                            }else {
                                // An empty album list shows the "no story book" label, and both
                                // cards stay hidden.
                                lblNoStoryBook.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

       } catch (Exception e) {
            e.printStackTrace();
       }
    }
}
