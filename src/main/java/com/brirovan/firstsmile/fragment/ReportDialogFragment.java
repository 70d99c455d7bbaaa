/*
 * Shows a dialog that lists report types fetched from the server, each row with a radio button,
 * and on OK sends a report for one photo. onViewCreated wires the buttons and requests the types;
 * when they arrive, ReportListAdapter fills the list. The row radios and the OK handler share
 * selectedPosition, which starts at 0, so the first row is chosen by default. The OK handler takes
 * the photo from bbData and uses c for its toasts; both are public fields assigned from outside.
 * The dialog closes as soon as the report request is sent.
 */
package com.brirovan.firstsmile.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.R;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialogFragment extends DialogFragment {

	Button btnCancel,btnOk;
    public Context c;
    public JSONObject bbData;
	
	ListView selectionList;
	
	private ReportListAdapter reportListAdapter;
	public JSONArray menulist;
	private String menuID = "";
	public boolean ownerFlag = false;
	/**
	 * Index into the adapter's data of the chosen report type. Row radio clicks write it and the
	 * OK handler reads it.
	 */
	int selectedPosition = 0;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.list_report_selection, container, false);
    }
     
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        try
        {
        	// Removes the dialog title bar so only the inflated layout shows. Any exception during
        	// this setup is swallowed by the surrounding catch, which leaves the remaining views
        	// unwired.
        	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        	
        	selectionList = (ListView)view.findViewById(R.id.listmenu);
        	
        	btnCancel = (Button)view.findViewById(R.id.btnCancel);
        	btnCancel.setText(getResources().getString(R.string.Btn_CANCEL));
        	btnCancel.setOnClickListener(new View.OnClickListener()
            {
				@Override
				public void onClick(View v)
				{
					dismiss();
				}
            });
        	
        	btnOk = (Button)view.findViewById(R.id.btnOk);
        	btnOk.setText(getResources().getString(R.string.Btn_OK));
        	btnOk.setOnClickListener(SubmitClick);
        	
        	String lang = SessionCenter.getLanguageCode(getActivity());
        	// Report types are fetched in the session language. The list stays empty until a
        	// response parses to at least one entry.
        	APICaller.App_Photo_ReportTypesGet(lang, new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable arg0, String arg1) {
            	
            }
            @Override
            public void onSuccess(String result){
            	
                try
                {
    	        	// The server replies in XML, converted here into a JSON array whose objects
    	        	// carry SetValue, the text shown, and SetCode, the value sent on submit.
    	        	JSONArray json_Response = APICaller.XMLtoJsonArray(result);
    	        	if (json_Response.length() > 0)
    	        	{
    	        		reportListAdapter = new ReportListAdapter(getActivity(), json_Response);
    	        		selectionList.setAdapter(reportListAdapter);
    	        		// Row taps go to the adapter's empty onItemClick, so the selection changes
    	        		// only through each row's radio button.
    	        		selectionList.setOnItemClickListener(reportListAdapter);
    	        	}
	                	
                }
                catch(Exception ex)
                {
                	ex.printStackTrace();
                }
            }
        });

        }
        catch(Exception ex)
        {
        	
        }
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
    	super.onDismiss(dialog);
    }
	
	private void dismiss1()
	{
		dismiss();
	}
	
    protected OnDialogDismissListener callback = null;

	// Listener interface to attach
	public interface OnDialogDismissListener {
		public abstract void onDialogDismiss(String result);
	}

	// Function to set the listener
	public void setOnDialogDismissListener(OnDialogDismissListener l) {
		callback = l;
	}
	
	/**
	 * Binds the report-type array to rows made of a label and a radio button, with each radio
	 * reflecting the outer selectedPosition.
	 */
	private final class ReportListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private final Context context;
	    public JSONArray data;

	    public ReportListAdapter(Context context, JSONArray values) {
	        this.context = context;
	        data = values;
	    }

	    public int getCount()
	    {
	        return data.length();
	    }

	    public Object getItem(int position) {
	    	// Returns null when the position is outside the array or the entry is not an object;
	    	// getView's catch turns that into an empty row.
	    	JSONObject object = null;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {
				
			}
	    	return object;
	    }

	    public long getItemId(int position) {
	        // Every row reports id 0, so the selection is tracked by position and never by id.
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        View view = convertView ;
	        // Rows are inflated once and then recycled; the ViewHolder tag spares repeated
	        // findViewById calls.
	        if (view == null)
	        {
	            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(R.layout.row_report_selection, parent, false);
	            final ViewHolder viewHolder = new ViewHolder();
	            viewHolder.lblContent = (TextView) view.findViewById(R.id.lblContent);
	            viewHolder.radio = (RadioButton)view.findViewById(R.id.radio_btn);
	            view.setTag(viewHolder);
	        }
	        
	        ViewHolder holder = (ViewHolder) view.getTag();
	        
	        try
	        {
	        	JSONObject node = (JSONObject) getItem(position);
		        holder.lblContent.setText(node.getString("SetValue"));
		        // Only the row whose position equals selectedPosition shows as checked. For
		        // example, with selectedPosition 2, rows 0, 1 and 3 are unchecked.
		        holder.radio.setChecked((position == selectedPosition));
		        // The click handler reads the position back from this tag, which is rewritten on
		        // every bind, so a recycled radio reports the row it currently shows.
		        holder.radio.setTag(position);
				
				holder.radio.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view) {
						selectedPosition = (Integer)view.getTag();
						// Redraws every visible row so the previously checked radio is cleared.
						ReportListAdapter.this.notifyDataSetChanged();
					}
				     
				});
	        }
	        catch(Exception ex)
	        {
	        	// A missing entry or a missing SetValue yields a blank placeholder instead of
	        	// breaking the list.
	        	view = new View(context);
	        	
	        }
	        
	        return view;
	    }

        class ViewHolder {
            public TextView lblContent;
            public RadioButton radio;
            public ImageView imgIcon;
        }

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			
			
		}

	}

	View.OnClickListener SubmitClick = new View.OnClickListener() 
	{
        @Override
        public void onClick(View view) 
        {
        	try
        	{
        		// Uses the row chosen through the radio buttons, or row 0 if none was tapped.
        		JSONObject node = reportListAdapter.data.getJSONObject(selectedPosition);
        		
        		String memid = SessionCenter.getMemID(getActivity());
	        	String appkey = SessionCenter.getAppKey(getActivity());
	        	String mac = SessionCenter.getMAC(getActivity());
	        	String ip = SessionCenter.getPublicIP(getActivity());
	        	
	        	String lang = SessionCenter.getLanguageCode(getActivity());
	        	// Coordinates are sent in their string form; for example, a latitude of 1.5
	        	// becomes "1.5".
	        	String pLat = ""+GPSCenter.getLatitude(getActivity());
	        	String pLong = ""+GPSCenter.getLongitude(getActivity());
	        	
	        	String pReportType = node.getString("SetCode");
	        	Log.d("see",bbData.toString());
	        	// Throws JSONException when bbData has no PhotoID. The outer catch then logs it,
	        	// nothing is sent and the dialog stays open.
	        	String photoID = bbData.getString("PhotoID");
	        	APICaller.App_Photo_ReportInappropriate(mac, appkey, photoID, pReportType, memid,lang, pLat, pLong, ip,  new AsyncHttpResponseHandler(){
	    	        @Override
	    	        public void onFailure(Throwable arg0, String arg1) 
	    	        {
	    	        	
	    	        }
	    	        @Override
	    	        public void onSuccess(String result)
	    	        {

	        			try
		            	{
		        			JSONArray json_Response = APICaller.XMLtoJsonArray(result);
		        			
		        			JSONObject json_Result = json_Response.getJSONObject(0);
		        			String errorCode = json_Result.getString("result");
		                	
		                	// Only the result field of the first returned object decides success.
		                	// Either way the user sees a toast and the dialog is dismissed.
		                	if (APICaller.resultIsError(errorCode))
		                	{
		                		APICaller.trimError(errorCode);
		                		// The toasts go through the stored context c. By the time the
		                		// response arrives the dialog has normally already been dismissed,
		                		// and getActivity() may then return null.
		                		Toast.makeText(c,c.getResources().getString(R.string.toast_ReportUnsuccess), Toast.LENGTH_SHORT).show();
		                	}
		                	else
		                	{
		                		Toast.makeText(c,c.getResources().getString(R.string.toast_ReportSuccess), Toast.LENGTH_SHORT).show();
		                	}
		                	
		                	dismiss1();
		        		}
		        		catch(Exception ex)
		        		{
		        			ex.printStackTrace();
		        		}
	    	
	    	        }
	            });
	        	// Closes the dialog right after the request is queued, without waiting for the
	        	// reply. The response handler above still runs and shows its toast.
	        	dismiss1();
        	}
        	catch(JSONException ex)
        	{
        		ex.printStackTrace();
        	}
        }    
    
	};	
}
