/*
 * Shows, in a full-screen dialog, a grid of the members who loved a photo, loaded page by page.
 * RefreshLoveList picks one of two APICaller endpoints by loveType and sends the current page
 * number with session and GPS data. Its reply either replaces the grid's adapter (page 1) or is
 * appended to the adapter's JSON array (later pages). A scroll listener raises pages and calls
 * RefreshLoveList again, guarded by firstload and loadmore, which the response handlers update.
 * Callers set photoID and loveType before the view is created, and may register a listener that
 * receives the edit flag and row count on dismiss.
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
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
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveDialogFragment extends DialogFragment {

	// Layouts for the List / Post View
	GridView gvLove;

	ImageButton btnImgLoveDialogClose;
	TextView lblEmptyLoveList;
	TextView lblLoveListHeader;

	private RelativeLayout llFooterLoading;

	// Defined Adapter
	private LoveListAdapter loveAdapter;

	/**
	 * Passed to the dismiss listener as editFlag; nothing in this class changes it from false.
	 */
	private boolean loveEditFlag = false;

	// Information for the Post View
	public String photoID = "0";

	// Information to indicate the LoveList Type
	public String loveType = "0";

	/**
	 * Paging state shared by the scroll listener and the response handlers. firstload blocks
	 * scroll loading until the first reply is handled, loadmore turns false once a page comes back
	 * empty, and pages is the 1-based page sent to the server.
	 */
	Boolean firstload = true;
	Boolean loadmore = true;
	int pages = 1;
	
	@Override
	public void onResume(){
		super.onResume();

	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);				
		// Stretches the dialog window to fill the screen and gives it rounded corners; this is
		// done here because the dialog's window exists by this point.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);		
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_corner);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.public_lovelist_dialog, container, false);
		// A window feature must be requested before the dialog's content is set, which is why this
		// happens in onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);		
		gvLove = (GridView) view.findViewById(R.id.gvLove);	
		btnImgLoveDialogClose = (ImageButton) view.findViewById(R.id.imgBtnClose);
		lblEmptyLoveList = (TextView) view.findViewById(R.id.lblEmptyLoveList);
		lblEmptyLoveList.setVisibility(View.GONE);
		lblEmptyLoveList.setText(getResources().getString(R.string.Text_lblEmptyLoveList1));
		
		lblLoveListHeader = (TextView) view.findViewById(R.id.lblLoveListHeader);
		lblLoveListHeader.setText(getResources().getString(R.string.Text_lblLoveListHeader1));

		this.llFooterLoading = (RelativeLayout) view.findViewById(R.id.llFooterLoading);
		llFooterLoading.setVisibility(View.GONE);
		
		gvLove.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if(!firstload){
                    // Fires only when the rows up to the last visible one number exactly
                    // totalItemCount minus twice the threshold. With 40 rows, if the threshold
                    // were 3, that is when firstVisibleItem + visibleItemCount equals 34.
                    if(firstVisibleItem + visibleItemCount == totalItemCount - General.SETTINGS_IFINILOOP_THRESHOLD*2){
                        if(loadmore) {
                            // pages is raised before the request, so the handlers see a page above
                            // 1 and append instead of replacing.
                            pages++;
                            RefreshLoveList(photoID);
                        }
                    }
                }
            }
        });
		
		// The first request, sent with pages at 1, so its reply creates the adapter.
		RefreshLoveList(this.photoID);
		
		btnImgLoveDialogClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss1();
			}
		});
		
		return view;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog){
		super.onDismiss(dialog);
		// No notification is sent without a listener, or before any reply has created the adapter.
		if(callback != null
           && loveAdapter != null)
			callback.onDialogDismiss(loveEditFlag, loveAdapter.getCount());
	}	  
	
	/**
	 * Collects the session values and coordinates as strings and requests the current page for
	 * photoId; the two branches differ only in the endpoint they call.
	 */
	private void RefreshLoveList(final String photoId)
	{
		
		String memid = SessionCenter.getMemID(LoveDialogFragment.this.getActivity());
		String appkey = SessionCenter.getAppKey(LoveDialogFragment.this.getActivity());
		String mac = SessionCenter.getMAC(LoveDialogFragment.this.getActivity());
		String ip = SessionCenter.getPublicIP(LoveDialogFragment.this.getActivity());
		String lang = SessionCenter.getLanguageCode(LoveDialogFragment.this.getActivity());
		// Concatenating with the empty string turns each coordinate into its decimal string form.
		String pLat = "" + GPSCenter.getLatitude(LoveDialogFragment.this.getActivity());
		String pLong = "" + GPSCenter.getLongitude(LoveDialogFragment.this.getActivity());

		if(this.loveType.equals(General.LovePublic)) {
			try {

				APICaller.App_VacBaby_LoveList(mac, appkey, photoId, String.valueOf(pages),
						memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable arg0, String arg1) {								
								LoveDialogFragment.this.llFooterLoading.setVisibility(View.GONE);
								// The dialog may have been closed while the request was pending.
								if (isAdded()) {
									LoveDialogFragment.this.showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
								}
							}

							@Override
							public void onSuccess(String response) {

								try{
									// A non-empty reply becomes a new adapter on page 1; on later
									// pages it is appended row by row to the existing adapter's
									// array.
									JSONArray json_Response = APICaller.XMLtoJsonArray(response);
									if(json_Response.length() > 0){
										if(pages == 1){
											lblEmptyLoveList.setVisibility(View.GONE);
											loveAdapter = new LoveListAdapter(getActivity(), json_Response);
											gvLove.setAdapter(loveAdapter);

										}else{
											for(int i = 0; i < json_Response.length(); i++){
												// Relies on the adapter created by the page 1 reply;
												// the scroll listener fetches later pages only after
												// firstload is cleared, which happens once that
												// reply is handled.
												loveAdapter.data.put(json_Response.getJSONObject(i));
												loveAdapter.notifyDataSetChanged();
											}
											llFooterLoading.setVisibility(View.GONE);
										}								
									}else{
										// An empty page ends paging. On the very first load it
										// also shows the empty label and sets an adapter over the
										// empty array, so onDismiss reports a count of 0.
										loadmore = false;
										if(pages == 1 && firstload){
											lblEmptyLoveList.setVisibility(View.VISIBLE);
											loveAdapter = new LoveListAdapter(getActivity(), json_Response);
											gvLove.setAdapter(loveAdapter);
										}
										llFooterLoading.setVisibility(View.GONE);
									}
									// Cleared after any handled reply, even an empty one, which
									// turns on loading by scroll.
									firstload = false;

								}catch(Exception ex){
									// A reply that fails to parse hides the footer and shows the
									// generic error alert; firstload keeps its value.
									llFooterLoading.setVisibility(View.GONE);
									ex.printStackTrace();
									LoveDialogFragment.this.showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
								}

							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}else if(this.loveType.equals(General.LoveAlbum))
		{
			try {
				// Album branch: the same handling as above, sent to the photo-album love-list
				// endpoint.
				APICaller.App_PhotoAlbum_LoveListGet(mac, appkey, photoId, String.valueOf(pages),
						memid, lang, pLat, pLong, ip, new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable arg0, String arg1) {								
								LoveDialogFragment.this.llFooterLoading.setVisibility(View.GONE);
								// The dialog may have been closed while the request was pending.
								if (isAdded()) {
									LoveDialogFragment.this.showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
								}
							}

							@Override
							public void onSuccess(String response) {

								try{
									JSONArray json_Response = APICaller.XMLtoJsonArray(response);
									if(json_Response.length() > 0){
										if(pages == 1){
											lblEmptyLoveList.setVisibility(View.GONE);
											loveAdapter = new LoveListAdapter(getActivity(), json_Response);
											gvLove.setAdapter(loveAdapter);

										}else{
											for(int i = 0; i < json_Response.length(); i++){
												loveAdapter.data.put(json_Response.getJSONObject(i));
												loveAdapter.notifyDataSetChanged();
											}
											llFooterLoading.setVisibility(View.GONE);
										}										
									}else{
										loadmore = false;
										if(pages == 1 && firstload){
											lblEmptyLoveList.setVisibility(View.VISIBLE);
											loveAdapter = new LoveListAdapter(getActivity(), json_Response);
											gvLove.setAdapter(loveAdapter);
										}
										llFooterLoading.setVisibility(View.GONE);
									}
									firstload = false;

								}catch(Exception ex){
									llFooterLoading.setVisibility(View.GONE);
									ex.printStackTrace();
									LoveDialogFragment.this.showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
								}

							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Posts the jump so that it runs after the grid has laid out. It selects the last row, at
	 * index count minus 1, and needs loveAdapter to be set.
	 */
	private void scrollCommentListToBottom() {
		gvLove.post(new Runnable() {
			@Override
			public void run() {				
				gvLove.setSelection(loveAdapter.getCount() - 1);
			}
		});
	}

	private void dismiss1(){
		dismiss();
	}
	
	/**
	 * Shows an alert that cannot be cancelled and whose only button dismisses it; any exception
	 * while building or showing it is printed and swallowed.
	 */
	protected void showAlert(String title, String msg){
		
		try{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(msg)
			        .setCancelable(false)
			        .setPositiveButton(getResources().getString(R.string.Btn_OK),new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog,int id) {	
				        	  dialog.dismiss();
				          }
				        });
	 
				AlertDialog alertDialog = alertDialogBuilder.create();
	 			alertDialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	} 
	
	/**
	 * Receives the edit flag and the number of rows in the grid when the dialog closes.
	 */
	public interface OnDialogDismissListener
	{
	    void onDialogDismiss(boolean editFlag, int actionCount);
	}
	
	protected OnDialogDismissListener callback = null;
	
	public void setOnDialogDismissListener (OnDialogDismissListener l)
	{
	    callback = l;
	}
	
	// ********************************* LoveList Adapter *****************************************
	private final class LoveListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		public JSONArray data;
		private final Context context;

		public LoveListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;
		}

		@Override
	    public int getCount() {
	       return this.data.length();
	    }

	    @Override
	    public Object getItem(int position) {
	    	// Returns null when the position does not hold a JSON object in data; the catch in
	    	// getView then handles the null node.
	    	JSONObject object = null;
	        try {
	            object =  this.data.getJSONObject(position);
	        } catch (JSONException e) {

	        }
	        return object;
	    }

	    @Override
	    public long getItemId(int position) {
	       // Every row reports the id 0.
	       return 0;
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			
			// A recycled view without a holder tag, such as the blank view made after an error
			// below, is not reused; a fresh row is inflated in its place.
			if (view == null || view.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.public_lovelist_dialog_row, parent, false);
				ViewHolder viewHolder = new ViewHolder();
				
				viewHolder.imgProfile = (SimpleDraweeView) view.findViewById(R.id.imgProfile);
				viewHolder.lblProfileName = (TextView) view.findViewById(R.id.lblProfileName);
				view.setTag(viewHolder);
			}
	 
			ViewHolder holder = (ViewHolder) view.getTag();
			try{
				JSONObject node = (JSONObject)getItem(position);
				
				holder.lblProfileName.setText(node.getString("mem_Name"));
				
				// When the transformed path is empty, the row falls back to the bundled avatar,
				// passed to Fresco as a resource URI.
				String pCover = General.imageProfileTransformation(node.getString("mem_PhotoPath"));
								
				if(!pCover.isEmpty()){
					holder.imgProfile.setImageURI(Uri.parse(pCover));
				}else{
					holder.imgProfile.setImageURI(Uri.parse(General.resourceToUriFresco(R.drawable.avatar_user)));
				}
				
			}catch(Exception ex){
				// Any failure, such as a missing mem_Name or mem_PhotoPath key, replaces the row
				// with an empty view that has no tag.
				view = new View(context);
			}
			return view;
	 
		}
		
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id){
			
		}
		
		class ViewHolder {
			public SimpleDraweeView imgProfile;
			public TextView lblProfileName;
		}

	}
}
