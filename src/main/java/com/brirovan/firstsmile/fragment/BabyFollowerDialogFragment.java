/*
 * Shows a dialog with a paged grid of followers for bbID, with one name and one profile picture
 * per row. RefreshBabyFollowerList asks APICaller for a page and turns the XML reply into a
 * JSONArray. Page 1 builds a new adapter, and later pages are appended to its array. The grid's
 * scroll listener requests the next page when the end comes near, and the loadmore flag keeps
 * requests from overlapping. bbID must be set before the view is created. On dismissal the edit
 * flag and the item count go to the registered callback.
 */
package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.General;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyFollowerDialogFragment extends DialogFragment {

    GridView gvLove;
    ImageButton btnImgLoveDialogClose;
    TextView lblEmptyLoveList, lblLoveListHeader;
    private RelativeLayout llFooterLoading;
    private LoveListAdapter loveAdapter;
    /**
     * Passed to the callback on dismissal.
     */
    private boolean loveEditFlag = false;
    /**
     * Public so the caller can set them after construction; bbID defaults to "0".
     */
    public String bbID="0", loveType="0";
    /**
     * Stays true until the first successful response, and scroll-triggered loads are ignored until
     * then.
     */
    Boolean firstload = true;
    /**
     * False while a request is in flight or after an empty page has ended paging.
     */
    Boolean loadmore = true;
    /**
     * One-based page number sent to the API. It is raised before a request and lowered again if
     * the request fails.
     */
    int pages=1;

    //Callback
    protected OnDialogDismissListener callback = null;

    public interface OnDialogDismissListener {
        public void onDialogDismiss(boolean editFlag,int totalLoveCount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog window only exists at this point, so the full-screen size and the rounded
        // background are set here rather than in onCreateView.
        getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_corner);
    }

    public BabyFollowerDialogFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_babyfollower,container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any exception during setup is swallowed, which can leave the dialog without listeners or
        // a first load.
        try{
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

            gvLove = (GridView) view.findViewById(R.id.gvLove);
            btnImgLoveDialogClose = (ImageButton) view.findViewById(R.id.imgBtnClose);
            lblEmptyLoveList = (TextView) view.findViewById(R.id.lblEmptyLoveList);
            lblEmptyLoveList.setVisibility(View.GONE);
            lblEmptyLoveList.setText(getActivity().getResources().getString(R.string.Text_lblEmptyLoveList));
            lblLoveListHeader = (TextView)view.findViewById(R.id.lblLoveListHeader);
            lblLoveListHeader.setText(getActivity().getResources().getString(R.string.Text_lblLoveListHeader));
            llFooterLoading = (RelativeLayout) view.findViewById(R.id.llFooterLoading);
            llFooterLoading.setVisibility(View.GONE);

            // Loads the first page, since pages starts at 1.
            RefreshBabyFollowerList(bbID);

            btnImgLoveDialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss1();

                }
            });

            gvLove.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if(!firstload){
                            int lastInScreen = firstVisibleItem + visibleItemCount;
                            // For example, with a threshold of 5 and 40 items, it fires once the
                            // visible items end at position 30 or later.
                            if((lastInScreen >= totalItemCount-General.SETTINGS_IFINILOOP_THRESHOLD*2) && (loadmore)){
                                // Clearing the flag before the request stops later scroll
                                // callbacks from sending duplicate requests for the same page.
                                loadmore = false;
                                pages++;
                                RefreshBabyFollowerList(bbID);

                            }
                        }

                }
            });

        }
        catch(Exception e){

        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The callback runs only if at least one response has created an adapter. It receives the
        // number of loaded followers.
        if (loveAdapter != null) {
            if (callback != null) {
                callback.onDialogDismiss(loveEditFlag, loveAdapter.getCount());
            }
        }
    }


    private void RefreshBabyFollowerList(String bbID) {


        // The page number is sent as text together with the baby ID.
        APICaller.VacBaby_BabyFollowerListGet(bbID,String.valueOf(pages), getActivity().getApplicationContext(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Rolls back the page raised by the scroll listener so the next scroll
                        // retries it. The page never drops below 1.
                        if (pages > 1)
                            pages--;
                        loadmore = true;

                        // The reply can arrive after the dialog has been detached, so views and
                        // alerts are touched only while it is still attached.
                        if (BabyFollowerDialogFragment.this.isAdded()) {
                            if (( getActivity() != null) && !(BabyFollowerDialogFragment.this.getActivity().isFinishing())) {
                                llFooterLoading.setVisibility(View.GONE);
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),getActivity().getResources().getString(R.string.ShowAlert));
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        loadmore = true;
                        try {

                            JSONArray json_Response = APICaller.XMLtoJsonArray(response);

                            if (json_Response.length() > 0) {
                                if(pages == 1){
                                    lblEmptyLoveList.setVisibility(View.GONE);
                                    // Page 1 always replaces the adapter, so fetching page 1 again
                                    // rebuilds the list from scratch.
                                    loveAdapter = new LoveListAdapter(getActivity(),json_Response);
                                    gvLove.setAdapter(loveAdapter);

                                }else {
                                    for (int i = 0; i < json_Response.length(); i++) {
                                        // New rows are appended to the adapter's own JSONArray,
                                        // and the grid is refreshed after each one.
                                        loveAdapter.data.put(json_Response.getJSONObject(i));
                                        loveAdapter.notifyDataSetChanged();
                                    }
                                    llFooterLoading.setVisibility(View.GONE);
                                }
                            } else {
                                // An empty page ends paging: loadmore stays false, so scrolling
                                // sends no more requests.
                                loadmore = false;
                                // The empty-list label appears only when the very first load
                                // returns nothing.
                                if((pages == 1) && (firstload)){

                                    lblEmptyLoveList.setVisibility(View.VISIBLE);
                                    loveAdapter = new LoveListAdapter(getActivity(),json_Response);
                                    gvLove.setAdapter(loveAdapter);
                                }
                                llFooterLoading.setVisibility(View.GONE);
                            }
                            firstload = false;
                        } catch (Exception ex) {
                            llFooterLoading.setVisibility(View.GONE);
                            ex.printStackTrace();
                            if (isAdded() && (getActivity() != null) && !getActivity().isFinishing()) {
                                showAlert(getActivity().getResources().getString(R.string.ShowAlertTitle_Error),getResources().getString(R.string.ShowAlert));
                            }
                        }
                    }
                }
        );
    }

    /**
     * Holds a row's views so recycled rows skip findViewById.
     */
    final class ViewHolder{
        public TextView lblProfileName;
        public SimpleDraweeView imgProfile;

    }
    private final class LoveListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        private final Context context;
        public JSONArray data;

        public LoveListAdapter(Context context, JSONArray values) {
            super();
            this.context = context;
            this.data = values;
        }

        @Override
        public int getCount() {

            // Counts the rows currently held, which grows as pages are appended.
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the index is out of range or the element is not a JSON object.
            JSONObject object = null;

            try {
                object = data.getJSONObject(position);

            } catch (JSONException ignored) {

            }
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports ID 0.
            return 0;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id){

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A view without a tag is inflated again. This covers the bare View returned from the
            // catch below, which cannot be reused as a row.
            if (view == null || view.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.row_dialog_babyfollower, parent, false);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.imgProfile = (SimpleDraweeView) view.findViewById(R.id.imgProfile);
                viewHolder.lblProfileName = (TextView) view.findViewById(R.id.lblProfileName);

                view.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) view.getTag();

            try {
                JSONObject node = (JSONObject) getItem(position);

                holder.lblProfileName.setText(node.getString("mem_Name"));
                // An empty transformed path falls back to the bundled avatar, loaded through a
                // Fresco resource URI.
                String pCover1 =  General.imageProfileTransformation(node.getString("mem_PhotoPath"));

                if (!pCover1.isEmpty()) {
                    holder.imgProfile.setImageURI(Uri.parse(pCover1));
                } else {
                    holder.imgProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a missing key or a null item, replaces the row with an
                // empty View.
                view = new View(context);
            }
            return view;
        }
    }

    /**
     * The selection is posted so it runs after the grid has laid out. loveAdapter must not be null
     * when it runs.
     */
    private void  scrollCommentListToBottom()
    {
        gvLove.post(new Runnable() {
            public void run() {
                gvLove.setSelection(loveAdapter.getCount() - 1);
            }
        });
    }

    private void dismiss1(){
        dismiss();

    }
    /**
     * Builds and shows a CustomAlert tied to the current activity, so callers check that one
     * exists first.
     */
    protected void showAlert(String sh_title, String sh_mesg)
    {
        CustomAlert myshowalert = new CustomAlert(getActivity(),sh_title, sh_mesg);
        myshowalert.show();
    }

    /**
     * Keeps only one listener; registering another replaces the previous one.
     */
    public  void setOnDialogDismissListener(OnDialogDismissListener l) {
        callback = l;
    }


}
