/*
 * Shows a photo action menu with Share, Report and Cancel rows. Choosing Report replaces that
 * menu, in the same list, with report types from the server and sends the one the user taps.
 * selectionReportListen handles the first menu; on Report it swaps in ReportTypeListAdapter and
 * selectionReportListen1, which reports the photo named by photoID. Share and Cancel both just
 * close the dialog. Network and parse failures end in showAlert, while a completed report toasts
 * its outcome and closes the dialog.
 */
package com.brirovan.firstsmile.fragment;

import android.app.AlertDialog;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

public class ReportIssueDialogFragment extends DialogFragment {
	
	ListView listReport;
	private ReportTypeListAdapter reportTypeListAdapter;
	/**
	 * Photo to report, assigned from outside before the report is sent. If it is left at "0", that
	 * value is sent as is.
	 */
	public String photoID = "0";
	
	/**
	 * Handles the first menu, whose row order is fixed in onViewCreated: position 1 is Report, and
	 * every other position dismisses the dialog.
	 */
	AdapterView.OnItemClickListener selectionReportListen = new AdapterView.OnItemClickListener()
    {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
	    {  		
			if(pos == 1)
        	{
				String lang = SessionCenter.getLanguageCode(getActivity());
	        	// Types are fetched in the session language and replace the menu only if at least
	        	// one arrives; an empty reply leaves the three-row menu in place.
	        	APICaller.App_Photo_ReportTypesGet(lang, new AsyncHttpResponseHandler(){
	            @Override
	            public void onFailure(Throwable arg0, String arg1) {
	            	showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
	            }
	            @Override
	            public void onSuccess(String result){
	                try
	                {
	    	        	JSONArray json_Response = APICaller.XMLtoJsonArray(result);
	    	        	if (json_Response.length() > 0)
	    	        	{
	    	        		reportTypeListAdapter = new ReportTypeListAdapter(getActivity(), json_Response);
	    	        		listReport.setAdapter(reportTypeListAdapter);
	    	        		// The same ListView serves the second step, so its click listener must
	    	        		// change together with the adapter; otherwise a tap on a report type
	    	        		// would be read as a menu choice.
	    	        		listReport.setOnItemClickListener(selectionReportListen1);
	    	        	}
		                	
	                }
	                catch(Exception ex)
	                {
	                	ex.printStackTrace();
	                	showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
	                }
	            }
	        });

        	}
        	else
        	{
        		dismiss1();
        	}
	    }
     };
     
     /**
      * Handles taps on report types once the list has been swapped; pos indexes
      * reportTypeListAdapter's data.
      */
     AdapterView.OnItemClickListener selectionReportListen1 = new AdapterView.OnItemClickListener()
     {
 		@Override
 		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
 		{  		
     		try
     	    {
     			// A null node from getItem makes getString throw below. The outer catch logs that
     			// exception, and no report is sent.
     			JSONObject node = (JSONObject) reportTypeListAdapter.getItem(pos);
     			
 	        	String memid = SessionCenter.getMemID(getActivity());
 	        	String appkey = SessionCenter.getAppKey(getActivity());
 	        	String mac = SessionCenter.getMAC(getActivity());
 	        	String ip = SessionCenter.getPublicIP(getActivity());
 	        	
 	        	String lang = SessionCenter.getLanguageCode(getActivity());
 	        	// Coordinates go out as strings; for example, a longitude of -0.25 becomes
 	        	// "-0.25".
 	        	String pLat = ""+GPSCenter.getLatitude(getActivity());
 	        	String pLong = ""+GPSCenter.getLongitude(getActivity());
 	        	
 	        	String pReportType = node.getString("SetCode");
 
 	        	// On any failure the alert appears over a dialog that stays open, so the user can
 	        	// tap another type. Only a fully parsed result reaches dismiss1.
 	        	APICaller.App_Photo_ReportInappropriate(mac, appkey, photoID, pReportType, memid,lang, pLat, pLong, ip,  new AsyncHttpResponseHandler(){
 	    	        @Override
 	    	        public void onFailure(Throwable arg0, String arg1) 
 	    	        {
 	    	        	showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
 	    	        }
 	    	        @Override
 	    	        public void onSuccess(String result){

 	        			try
 		            	{
 		        			JSONArray json_Response = APICaller.XMLtoJsonArray(result);
 		        			
 		        			JSONObject json_Result = json_Response.getJSONObject(0);
 		        			String errorCode = json_Result.getString("result");
 		                	
 		                	// Success is decided by the result field of the first returned object.
 		                	// An empty array throws before this point, so the user sees the error
 		                	// alert instead of a toast.
 		                	if (APICaller.resultIsError(errorCode))
 		                	{
 		                		APICaller.trimError(errorCode);
 		                		Toast.makeText(ReportIssueDialogFragment.this.getActivity(),getResources().getString(R.string.toast_ReportUnsuccess), Toast.LENGTH_SHORT).show();
 		                	}
 		                	else
 		                	{
 		                		Toast.makeText(ReportIssueDialogFragment.this.getActivity(),getResources().getString(R.string.toast_ReportSuccess), Toast.LENGTH_SHORT).show();
 		                	}
 		                	dismiss1();
 		        		}
 		        		catch(Exception ex)
 		        		{
 		        			ex.printStackTrace();
 		                	showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));

 		        		}
 	    	
 	    	        }
 	            });
     	    }
     		catch(Exception ex)
     		{
     			ex.printStackTrace();
     		}
 	    } 
      };
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.report_issue_dialog, container, false);
    }
     
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        try
        {
        	getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        	
        	listReport = (ListView)view.findViewById(R.id.listReport);
        	
    			// This row order fixes the meaning of positions in selectionReportListen: 0 is
    			// Share, 1 is Report and 2 is Cancel.
    			String[] filterStringArray = new String[]{getResources().getString(R.string.Menu_Item_Share), getResources().getString(R.string.Report), getResources().getString(R.string.Cancel_small)};
		        // row_simpletext is also the layout that ReportTypeListAdapter inflates, so both
		        // steps render their rows alike.
		        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_simpletext, R.id.lblContent, filterStringArray);
		        listReport.setAdapter(modeAdapter);
		        listReport.setOnItemClickListener(selectionReportListen);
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
		public abstract void onDialogDismiss(boolean object,int index);
	}

	// Function to set the listener
	public void setOnDialogDismissListener(OnDialogDismissListener l) {
		callback = l;
	}
	
	/**
	 * Binds report-type objects to single-label rows, each showing its SetValue.
	 */
	private final class ReportTypeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		private final Context context;
	    public JSONArray data;

	    public ReportTypeListAdapter(Context context, JSONArray values) {
	        this.context = context;
	        data = values;
	    }

	    public int getCount()
	    {
	        return data.length();
	    }

	    public Object getItem(int position) {
	    	// Returns null for a bad index or a non-object entry. getView then shows a blank row,
	    	// and selectionReportListen1 logs the failure without sending anything.
	    	JSONObject object = null;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {
				
			}
	    	return object;
	    }

	    public long getItemId(int position) {
	        // Ids are unused; both click listeners work by position.
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        View view = convertView ;
	        // A recycled blank placeholder from the catch below has no tag, so it is re-inflated
	        // instead of being cast and reused.
	        if (view == null || view.getTag() == null)
	        {
	            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = vi.inflate(R.layout.row_simpletext, parent, false);
	            final ViewHolder viewHolder = new ViewHolder();
	            viewHolder.lblContent = (TextView) view.findViewById(R.id.lblContent);
	            view.setTag(viewHolder);
	        }
	        
	        ViewHolder holder = (ViewHolder) view.getTag();
	        
	        try
	        {
	        	JSONObject node = (JSONObject) getItem(position);
		        holder.lblContent.setText(node.getString("SetValue"));
	        }
	        catch(Exception ex)
	        {
	        	// Entries lacking SetValue become empty placeholder views instead of breaking the
	        	// list.
	        	view = new View(context);
	        	
	        }
	        
	        return view;
	    }
	    
	    class ViewHolder {
            public TextView lblContent;
        }
	    
	    @Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	    {
			try
			{
				Log.d("test","report");
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
		}
	    

	}

	/**
	 * Shows a modal alert that only its OK button closes, because setCancelable(false) ignores
	 * back presses and outside taps. Any exception while building or showing it is printed and
	 * otherwise ignored.
	 */
	protected void showAlert(String title, String msg)
	{
		try
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton(getResources().getString(R.string.Btn_OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int id) {

						dialog.dismiss();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
