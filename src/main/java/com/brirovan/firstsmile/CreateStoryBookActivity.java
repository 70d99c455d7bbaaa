/*
 * Lets the user type a story book title in an action bar field, shows server-suggested names below
 * it, and creates the story book on save. Every text change stores the full text in pSearchStr and
 * calls LoadSuggestNameData, which replaces the list adapter with the latest results. Tapping a
 * suggestion sets suggestedWord and isChecked, then re-enters Initialize, which merges the word
 * into the field and reloads suggestions. Save calls AddNewAlbum, which shows a progress dialog
 * and posts the title. On success it returns AlbumName and AlbumID with RESULT_OK and finishes.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.CustomAlert;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateStoryBookActivity extends BaseActivity {
	ActionBar actionBar;
	Bundle instanceState;
	EditText editsearch ;
	String bbID ;
	RelativeLayout backbtn;
	private ImageView imgSave;
	private ProgressDialog mProgressDialog;
	JSONObject jUserProfile;
	JSONObject node;
	
	ListView selectionList;
	private ListAdapter listAdapter;
	JSONArray suggestionlist;
	
	String pSearchStr="";
	
	String edittext;
	String suggestedWord="";
	public JSONArray menulist;
	/**
	 * True only between a suggestion tap and the Initialize call it triggers; Initialize resets it
	 * after merging the word.
	 */
	boolean isChecked=false;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanceState=savedInstanceState;
		
		setContentView(R.layout.activity_create_story_book);
		actionBar =getActionBar();
		// Sent as the book ID in the storybook add request; stays null if the starting intent has
		// no BBID extra.
		bbID=getIntent().getStringExtra("BBID");
		
		actionBar.setCustomView(R.layout.actionbar_storybook_search_view);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		imgSave =(ImageView)actionBar.getCustomView().findViewById(R.id.imgSave);
		editsearch = (EditText) actionBar.getCustomView().findViewById(R.id.searchfield);
		backbtn = (RelativeLayout) actionBar.getCustomView().findViewById(R.id.backicon);
		editsearch.setHint(getResources().getString(R.string.CustomDialog_EnterTitleName));
		
		// The TextWatcher is not attached yet and isChecked is false, so this only loads
		// suggestions for the empty pSearchStr.
		Initialize();
		
		editsearch.requestFocus();
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editsearch, InputMethodManager.SHOW_IMPLICIT);
		
		backbtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});	
		
		imgSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				AddNewAlbum(editsearch.getText().toString());
				
			}
		});
		
		
		// Callers that pass NoSkip get no custom back control, so the header offers only save.
		if(getIntent().hasExtra("NoSkip"))
		{
			backbtn.setVisibility(View.GONE);
		}
		
		
		editsearch.addTextChangedListener(new TextWatcher() {
	        @Override
	        public void afterTextChanged(Editable s) {
	        	// The lowercased copy is used only for the empty check. Save ends up hidden for
	        	// empty text and visible otherwise, and every edit sends a suggestion request for
	        	// the full current text.
	        	String text=editsearch.getText().toString().toLowerCase();
	    		
	        	imgSave.setVisibility(View.VISIBLE);
	        	if(text.equals(""))
	        	{
	        		imgSave.setVisibility(View.INVISIBLE);
	        		pSearchStr="";
	        		LoadSuggestNameData();
	        	}
	        	
	        	edittext = editsearch.getText().toString();
	        	pSearchStr =edittext;
	        	LoadSuggestNameData();
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        	// beforeTextChanged and onTextChanged toggle the icon during an edit;
	        	// afterTextChanged sets the final state.
	        	imgSave.setVisibility(View.INVISIBLE);
	        }
	        
	      
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	imgSave.setVisibility(View.VISIBLE);
	        	edittext = editsearch.getText().toString();
	        }
	    });

		
		
	}
	
	
	// Applies a picked suggestion to the title field, then reloads suggestions
	private void Initialize() {
		
		// With en-GB, text containing "My First" becomes "My First <word> ", e.g. typed "My First
		// Sm" plus "Smile" gives "My First Smile ". Other en-GB text is replaced by "<word> ".
		// Other languages append the word with no space, e.g. "abc" plus "Smile" gives "abcSmile".
		if(isChecked==true)
		{
			
			if(SessionCenter.getLanguageCode(this).equals("en-GB"))
			{
				if(pSearchStr.contains("My First"))
				{
					editsearch.setText("My First " +suggestedWord+" ");
				}
				else
				{
					editsearch.setText(suggestedWord+" ");
				}
			}
			else
			{
				editsearch.setText(editsearch.getText()+ suggestedWord);
			}
			
			// Moves the caret to the end so typing continues after the inserted word.
			editsearch.setSelection(editsearch.getText().length());
			isChecked=false;
			// Keeps pSearchStr in step with the merged title, so the reload below queries with it.
			pSearchStr = editsearch.getText().toString();
			editsearch.setFocusable(true);
			editsearch.requestFocus();
			
			imgSave.setVisibility(View.VISIBLE);
		}
		
		LoadSuggestNameData();
		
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
	
	private void AddNewAlbum(String albumName)
	{
		Progress_Show(getResources().getString(R.string.Create));
		try
		{
			String memid=SessionCenter.getMemID(this);
			String appkey=SessionCenter.getAppKey(this);
			String mac=SessionCenter.getMAC(this);
			String ip=SessionCenter.getPublicIP(this);
			String lang=SessionCenter.getLanguageCode(this);
			// Concatenation turns the coordinates into the strings the request takes.
			String pLat="" + GPSCenter.getLatitude(this);
			String pLong="" + GPSCenter.getLongitude(this);
			
			APICaller.App_PhotoAlbum_StorybookAdd(mac, appkey, bbID , albumName, "", "", "0", memid, lang,pLat,pLong, ip, new AsyncHttpResponseHandler(){
				
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					Progress_Hide();
					showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
				}
	
				@Override
				public void onSuccess(String content) {
					Progress_Hide();
					try
					{
						// The XML response becomes a JSON array whose first object's "result" is
						// either an error the APICaller helpers detect and trim, or the new album
						// ID. An empty array throws and shows the generic alert.
						JSONArray arr= APICaller.XMLtoJsonArray(content);
						JSONObject obj = arr.getJSONObject(0);
						String result = obj.getString("result");
						if(APICaller.resultIsError(result))
						{
							String err=APICaller.trimError(result);
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);
						}
						else
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_StoryBookCreateSuccessfully), Toast.LENGTH_SHORT).show();
							Intent returnIntent = new Intent();
							returnIntent.putExtra("AlbumName",albumName);
							returnIntent.putExtra("AlbumID",result);
							setResult(RESULT_OK,returnIntent);
							finish();
						}
					}
					catch(Exception ex)
					{
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
				}
				 
			});
			
		}
		catch(Exception ex)
		{
			Progress_Hide();
			ex.printStackTrace();
		}
	}


	private void LoadSuggestNameData(){
		
		try
		{
			APICaller.App_PhotoAlbum_NameSuggest(pSearchStr, getApplicationContext(), new AsyncHttpResponseHandler(){

				// Failures are ignored, so the list keeps showing its previous suggestions.
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					}
				@Override
				public void onSuccess(String content) {
					try
					{
						suggestionlist = APICaller.XMLtoJsonArray(content);
						// An empty result also leaves the previous adapter in place. Otherwise a
						// new adapter is built and set as both adapter and click listener.
						if(suggestionlist.length()>0)
						{
							selectionList = (ListView) findViewById(R.id.listsuggestion);
							listAdapter = new ListAdapter( getApplicationContext(), suggestionlist);
							selectionList.setAdapter(listAdapter);
							selectionList.setOnItemClickListener(listAdapter);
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
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Displays each element's "SuggestName" string and handles taps on rows.
	 */
	private final   class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final Context context;
		public JSONArray data=new JSONArray();
		
		public ListAdapter(Context context,JSONArray values) {
			this.context = context;
			data=values;
		
		}
		
		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject object = null;
			try {
				object =data.getJSONObject(position);
			} catch (JSONException e) {
				
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; onItemClick uses only the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycles a row only if it carries a ViewHolder tag. Blank error views have none, so
			// they are inflated again.
			if (view == null || view.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.row_storybook_search, parent,
						false);
				
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.lblContent = (TextView) view.findViewById(R.id.lbltext);
				
				view.setTag(viewHolder);
			}

			// fill data
			ViewHolder holder = (ViewHolder) view.getTag();
			try
			{
				
				 // Writes the activity field node, so it ends up holding the last rendered row's
				 // object.
				 node = (JSONObject) getItem(position);
				 holder.lblContent.setText(node.getString("SuggestName"));
				
				
			}
			catch(Exception ex)
			{
				view = new View(context);
			}
			return view;
		}
		
		class ViewHolder {
			public TextView lblContent;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			try
			{
				// A row without "SuggestName" throws before isChecked is set, so the field is left
				// unchanged.
				JSONObject node = (JSONObject) getItem(position);
				suggestedWord=node.getString("SuggestName");
				isChecked=true;
				Initialize();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		

	}

	public void onDismiss( DialogInterface dialog ) {
        dismiss();
    } 

    public void goToOnCreate()
    {
    	// Runs the whole setup again with a null bundle. It sets the layout again, registers
    	// listeners again and clears instanceState.
    	onCreate(null);
    }
    
    
    public void dismiss() {
       
    }
    
    
	
	@Override
	protected void Progress_Show(String msg)
	{
		try
		{
			// A dialog already showing is dismissed and nulled by Progress_Hide, so a new one is
			// created below.
			if(mProgressDialog!=null && mProgressDialog.isShowing()){
				Progress_Hide();
			}
			
			if(mProgressDialog == null){
				mProgressDialog = new ProgressDialog(this);
			}
			
			mProgressDialog.setMessage(msg);
			// Not cancellable, so the dialog stays up until a request callback calls
			// Progress_Hide.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
	
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void Progress_Hide()
	{
		try
		{
			if(mProgressDialog !=null){
				mProgressDialog.dismiss();
				// Clearing the reference makes the next Progress_Show build a new dialog and keeps
				// a repeated hide harmless.
				mProgressDialog=null;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void showAlert(String title,String msg)
	{
		try
		{
			// Errors while creating or showing the alert are only logged.
			CustomAlert alert=new CustomAlert(this,title,msg);
			alert.show();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
}
