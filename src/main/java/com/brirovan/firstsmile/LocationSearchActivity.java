/*
 * Lets the user pick a country from a list fetched from the server and returns the choice to the
 * calling screen. Typing in the search field placed in the action bar narrows the list to
 * countries whose names start with the typed text. The country named in the country_name extra is
 * marked with an image. Tapping a row sets the result to RESULT_OK with CountryName and CountryID
 * extras and closes the screen. The adapter reads countryOriginalList, which the load callback
 * sets, and swaps its own data when filtering.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSearchActivity extends BaseActivity {
	
	ActionBar actionBar;
	EditText editsearch;
	RelativeLayout backbtn;
	/**
	 * node is reused by getView for the row currently being bound.
	 */
	JSONObject jUserProfile, node;
	private String country;
	public JSONArray menulist;
	/**
	 * The unfiltered list from the server; filter rebuilds rows from it and only reads it.
	 */
	JSONArray countryOriginalList;
	private ImageView imgSearch;
	/**
	 * The name of the current selection passed in by the caller; it stays empty when the extra is
	 * absent.
	 */
	private String country_name; 
	
	private String countryID = "";
	private String countryName = "";
	
	private ListAdapter listAdapter;	 
	ListView selectionList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_search_layout);
		
		actionBar = getActionBar(); 
		// The search field, back button and search icon all live in this custom view, so it must
		// be set before they are looked up below.
		actionBar.setCustomView(R.layout.actionbar_search_view); 
		
		country_name  = "";
		if (this.getIntent().hasExtra("country_name")) {
			country_name = getIntent().getExtras().getString("country_name");
			 
		}
		
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// The request's success callback reads editsearch, which is looked up further down in this
		// method.
		LoadCountryData(); 
		
		imgSearch = (ImageView)actionBar.getCustomView().findViewById(R.id.imgSearch);
		imgSearch.setVisibility(View.GONE); 
		editsearch = (EditText)actionBar.getCustomView().findViewById(R.id.searchfield);
		backbtn = (RelativeLayout)actionBar.getCustomView().findViewById(R.id.backicon);
		editsearch.setHint(getResources().getString(R.string.Hint_txtCountry1)); 
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		// Hide the back button when skipping is not allowed
		if (getIntent().hasExtra("NoSkip")) {
			backbtn.setVisibility(View.GONE);
		}  
		
		editsearch.addTextChangedListener(new TextWatcher() {
			 
			@Override
			public void afterTextChanged(Editable s) {
				

				// Filter data
				String text = editsearch.getText().toString().toLowerCase();
				if(listAdapter != null){
					listAdapter.filter(text); 
				}
				
			}
     
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { 
				
			}
 
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) { 
				
			}             
	    }); 
		
		 
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
			return true;
	}
	

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

		if (id == R.id.action_settings) {
		    return true;
		}
		return super.onOptionsItemSelected(item);
	}	

	private void LoadCountryData(){
		try
		{ 
			APICaller.App_Country_ListGet( 
				new AsyncHttpResponseHandler() {
				 
					@Override
					public void onFailure(Throwable throwable, String error) {
				    }
				 
					@Override
				  	public void onSuccess(String response) { 
				    	try{
							countryOriginalList = APICaller.XMLtoJsonArray(response);
							// An empty response leaves listAdapter null, so the search field then
							// has no effect.
							if(countryOriginalList.length() > 0){
								selectionList = (ListView)findViewById(R.id.listcountry);	
								listAdapter = new ListAdapter(getApplicationContext(), countryOriginalList);
								selectionList.setAdapter(listAdapter);
								// Applies any text typed before the list arrived.
								listAdapter.filter(editsearch.getText().toString());
								
								// The same adapter also handles row taps.
								selectionList.setOnItemClickListener(listAdapter);
								
							}
					  }catch(Exception ex){
							ex.printStackTrace();
					  }
				  }	
				});	
		}catch(Exception e){
			e.printStackTrace(); 
		}	
	}
	
	
	private final class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context; 
		public JSONArray data = new JSONArray(); 
		
			 				
		public ListAdapter(Context context, JSONArray values) {
			this.context = context;
			this.data = values;	
		}
		 	
		@Override
		public int getCount() { 
			return this.data.length();
		}
	 
		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try {
				object = this.data.getJSONObject(position);
			} catch (JSONException e) {
				
			}
			return object; 
		}
	 
		@Override
		public long getItemId(int position) {
			return 0;
		}
	 
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;
			// A view is also inflated afresh when it has no tag, because the holder is read from
			// the tag.
			if (view == null || view.getTag() == null) {
		        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        view = inflater.inflate(R.layout.row_country_selection, parent, false);
				ViewHolder viewHolder = new ViewHolder();
		        viewHolder.lblContent = (TextView) view.findViewById(R.id.lblCountry);
		        viewHolder.image=(ImageView)view.findViewById(R.id.countryImage);	
		       
		        view.setTag(viewHolder);
		    } 
		    
		    final ViewHolder holder = (ViewHolder) view.getTag();
			try {
				node = (JSONObject) getItem(position);
				 
				holder.lblContent.setText(node.getString("country_name"));
				
				// Only the row matching the passed name shows the image; INVISIBLE keeps the
				// image's space in the row layout.
				if(country_name.equals(node.getString("country_name"))){
					holder.image.setVisibility(View.VISIBLE);
				} else{
					holder.image.setVisibility(View.INVISIBLE);
				}
				
				 
			} catch (Exception e) {
				// A row whose JSON lacks country_name is shown as an empty View.
				view = new View(context);
			}
	 
			return view;
		}
		
		class ViewHolder {
			public ImageView image;
			public TextView lblContent; 
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			JSONObject node;
			try {	
				node = (JSONObject) getItem(position);
				
				countryID = node.getString("country_id");
				
				// The chosen name and ID go back through the result intent, and finish() returns
				// to the caller.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("CountryName", node.getString("country_name")); // send back result
				returnIntent.putExtra("CountryID", node.getString("country_id"));
				setResult(RESULT_OK, returnIntent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void filter(String charText) {   
			
			charText = charText.toLowerCase(); 
			
			// Starts from a fresh array so matches are appended to it rather than to the previous
			// results.
			data = new JSONArray();
			
			if (charText.length() == 0) {	 
				data = countryOriginalList;
			} else { 
				for(int i =0; i < countryOriginalList.length(); i++) {
					try
					{
						JSONObject oneObject = countryOriginalList.getJSONObject(i);
						// Prefix match ignoring case, e.g. "ger" matches "Germany" but not
						// "Niger".
						if (oneObject.getString("country_name").toLowerCase().startsWith(charText)) {
							data.put(oneObject); 
						}
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
					
				} 
			}
			
			notifyDataSetChanged();
	    } 
	}
	
	public void onDismiss(DialogInterface dialog) {
		dismiss(); 
	}
	
	public void dismiss() {
		 
	}
	
}
