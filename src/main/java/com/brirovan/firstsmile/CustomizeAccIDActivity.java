/*
 * Lets the user choose a new account ID. Typing is debounced by a one-second timer. After the
 * pause, the text goes to a check request, whose reply gives an availability flag and three
 * suggestions shown in a list. Clearing the field restores the first suggestion list received.
 * Tapping a suggestion fills the field and marks it available without asking the server. The save
 * button sends the ID in a change request; on success the screen returns RESULT_OK and finishes.
 * The handlers share the timer, the isFromSuggestList flag, both suggestion arrays and the lazily
 * created adapter.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.stickercamera.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request callbacks and timer callbacks touch the views below, so they rely on being delivered
 * on the main thread.
 */
public class CustomizeAccIDActivity extends BaseActivity {
	
	//UI control
	private EditText et_customizedID;
	private TextView tv_checkingStatus;
	private ImageView iv_tick;
	private Button btnSave;
	private ListView suggestionList;
	private LinearLayout ly_suggestion;
	private RelativeLayout ly_desc;
	/**
	 * Null until the first successful check reply creates it, so an empty-input call before that
	 * goes to the server instead of renewing the list.
	 */
	private SuggestionListAdapter suggestionListAdapter;
	
    //data
	private JSONArray defaultSuggestion, modifiedSuggestion;
	/**
	 * Read from the "BBID" intent extra in onCreate and sent with both the check request and the
	 * change request.
	 */
	String bbID;
	/**
	 * The check reply's "IDUnique" value is passed straight to updateUI, so "0" and "1" must match
	 * what the server sends. Any string other than "0", "1" or "2" (including "-1") takes the idle
	 * branch.
	 */
	private final String STATUS_IDLE = "-1", STATUS_TAKEN = "0", STATUS_AVAILABLE = "1", STATUS_CHECKING = "2";
	
	 //timer
    private CountDownTimer timer = null;
    /**
     * Used as both the total time and the tick interval, so each timer reaches onFinish once, 1000
     * ms after the last keystroke that created it.
     */
    private final long DELAY = 1000; // 1 sec
    
    /**
     * Set by the suggestion click before it calls setText, and cleared by the onTextChanged call
     * that setText fires synchronously. This makes exactly one text change skip the server check.
     */
    private boolean isFromSuggestList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize_acc_id);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		// May be null if the starting intent lacks the extra; it is then passed as-is to the API
		// calls.
		bbID = getIntent().getStringExtra("BBID");
		
		//init UI
		et_customizedID = (EditText)findViewById(R.id.et_customizedID);
		tv_checkingStatus = (TextView)findViewById(R.id.tv_checkingStatus);
		iv_tick = (ImageView)findViewById(R.id.iv_tick);
		btnSave = (Button)findViewById(R.id.btnSave);
		suggestionList = (ListView)findViewById(R.id.suggestionList);
		ly_suggestion = (LinearLayout)findViewById(R.id.ly_suggestion);
		ly_desc = (RelativeLayout)findViewById(R.id.ly_desc);

		// update suggestion list
		checkCustomizedID("");
		
		// hide the description once the edit text is touched; the event is not consumed
		et_customizedID.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	// Runs on every touch event, not only the first one.
            	ly_desc.setVisibility(View.GONE);
            	
                return false;
            }
        });
		
		et_customizedID.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {}
		    public void beforeTextChanged(CharSequence s, int start,
		        int count, int after) {
		    }
		    
		    // Every change cancels any pending check first. So typing "abc" quickly leaves only
		    // the timer created for "abc", and a single request is sent about a second after the
		    // last letter.
		    public void onTextChanged(final CharSequence s, int start,
		        int before, int count) {
		    	
        		// user is typing: reset already started timer (if existing)
                if (timer != null) {
                	timer.cancel();
                }
                
                if (s.length() > 0) {
                	if (!isFromSuggestList) {
                		// The status shows "Checking" and save stays disabled from the first
                		// keystroke until the reply arrives.
                		updateUI(STATUS_CHECKING);
	                	// make checkCustomizedID() execute after a second of no other text change
	                	timer = new CountDownTimer(DELAY, DELAY) {

	                		public void onTick(long millisUntilFinished) {
	                			// not care
	                		}

	                		public void onFinish() {
	                			// Reads the text when the timer fires rather than when it was
	                			// scheduled.
	                			checkCustomizedID(s.toString());
	                		}
	                	};
	                	timer.start();
                	}
                	else {
                		// when selecting an ID from suggestion list -> update UI immediately
                		updateUI(STATUS_AVAILABLE);
                		// Reset here, so the next keystroke after a suggestion is checked
                		// normally.
                		isFromSuggestList = false;
                	}
                }
                else {
                	// reset the list
                	checkCustomizedID("");
                }
		         
		    }
		});
		
		// (saving the account ID) when save button is pressed
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed through StringUtils.stripStart before saving. An empty result
				// makes updateAccountID do nothing.
				updateAccountID(StringUtils.stripStart(et_customizedID.getText().toString(), null));
			}
		});
		
		// (updating edit text) when an entry in suggestion list is clicked
		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, final int row_index,
									long id) {
				try {
					
					// Must be set before setText below, because setText calls the TextWatcher
					// synchronously and the flag decides which branch onTextChanged takes.
					isFromSuggestList = true;
					
					// retrieve TextView from selected row in the suggestion list
					TextView itemText = (TextView) row.findViewById(R.id.suggestedID);
					
					// replace whatever in the edit text by the ID from suggestion list
					et_customizedID.setText(itemText.getText());
					// Puts the cursor after the inserted ID.
					et_customizedID.setSelection(et_customizedID.getText().length());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}});
		 
		}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the action bar shows only the Up control.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like the back key. Other items go to the superclass.
                onBackPressed();
            break;
            default:
                retVal = super.onOptionsItemSelected(item);
            break;
        }
        return retVal;
    }
	
	/**
	 * With empty input and a saved default list, it restores that list locally and sets idle with
	 * no request. Otherwise it sends the input and bbID to the check API, and the reply rebuilds
	 * the list and status. The first call from onCreate uses "", so the default list comes from
	 * the server.
	 */
	private void checkCustomizedID(String userInput) {
		try {
			
			// when nothing is typed
			if (userInput.equals("") && defaultSuggestion != null) {
				
				// update back to default suggestion list
				suggestionListAdapter.renewSuggestionList(defaultSuggestion);
				// Empty input never enables save.
				updateUI(STATUS_IDLE);
				
			} else {
				
				// API request for suggestions
				APICaller.App_VacBaby_AccountIDCheck(this, bbID, userInput, new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(Throwable error, String content) {
						// Only an alert is shown; the status label and save button keep their
						// previous state.
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
					
					@Override
					public void onSuccess(String response) {
						
						try {
							// Only the first node of the converted reply is read. An empty array
							// changes nothing.
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							
							if (json_Response.length() > 0) {
								
								JSONObject node = json_Response.getJSONObject(0);
								
								// getString throws JSONException if any of these keys is missing;
								// the catch below turns that into the generic error alert.
								String IDUnique = node.getString("IDUnique");
								
								// create a temp json for storing suggestions
								modifiedSuggestion = new JSONArray();
								
								JSONObject temp = new JSONObject();
								temp.put("Suggestion", node.getString("Suggest1"));
								modifiedSuggestion.put(temp);
								
								temp = new JSONObject();
								temp.put("Suggestion", node.getString("Suggest2"));
								modifiedSuggestion.put(temp);
								
								temp = new JSONObject();
								temp.put("Suggestion", node.getString("Suggest3"));
								modifiedSuggestion.put(temp);
								
								// Kept only once, so the reply to the empty-input request made in
								// onCreate becomes the list restored whenever the field is cleared
								// later.
								if (defaultSuggestion == null) {
									// saved the original suggestion list for reset
									defaultSuggestion = modifiedSuggestion;
								}
								
								
								// The adapter is built on the first reply and reused afterwards,
								// swapping only its data.
								if (suggestionListAdapter == null) {
									suggestionListAdapter = new SuggestionListAdapter(getApplicationContext(), modifiedSuggestion);
									suggestionList.setAdapter(suggestionListAdapter);
								} else {
									suggestionListAdapter.renewSuggestionList(modifiedSuggestion);
								}
								
								// update UI only if the reply is for the text still in the edit text
								if (!userInput.equals(et_customizedID.getText().toString())) {
									// the text has changed since this request; leave the status as it is
								} else if (userInput.equals("")) {
									// The field is empty, so idle is shown instead of the server's
									// flag.
									updateUI(STATUS_IDLE);
								} else {
									// For example, a reply with IDUnique "1" for the text still in
									// the field shows the green available state and enables save.
									updateUI(IDUnique);
								}
							}
						} catch (Exception exp) {
							exp.printStackTrace();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));		
						}
					}
				});
			}
		} catch (Exception exp) {
			// Catches exceptions thrown while building or sending the request; errors inside the
			// response callbacks are handled there.
			exp.printStackTrace();
		}
	}
	
	/**
	 * Maps a status code to the label text and colour, the tick icon, and the save button's colour
	 * and enabled state.
	 */
	private void updateUI(String checkingStatus) {
	
		if (checkingStatus.equals(STATUS_AVAILABLE)) {
			
			tv_checkingStatus.setText("Looks good! The ID is available.");
			btnSave.setBackgroundColor(getResources().getColor(R.color.GreenMedium));
			tv_checkingStatus.setTextColor(getResources().getColor(R.color.GreenMedium));
			// Only this branch enables saving, so the ID can be saved only after it passes the
			// check or is taken from the list.
			btnSave.setEnabled(true);
			iv_tick.setVisibility(View.VISIBLE);
			tv_checkingStatus.setVisibility(View.VISIBLE);
			
		} else if (checkingStatus.equals(STATUS_TAKEN)) {
			
			tv_checkingStatus.setText("Sorry, this account ID has been taken.");
			tv_checkingStatus.setTextColor(getResources().getColor(R.color.red));
			btnSave.setBackgroundColor(getResources().getColor(R.color.GreyDark));
			btnSave.setEnabled(false);
			iv_tick.setVisibility(View.INVISIBLE);
			tv_checkingStatus.setVisibility(View.VISIBLE);
			
		} else if (checkingStatus.equals(STATUS_CHECKING)) {
			
			tv_checkingStatus.setText("Checking availability ...");
			btnSave.setBackgroundColor(getResources().getColor(R.color.GreyDark));
			tv_checkingStatus.setTextColor(getResources().getColor(R.color.GreyDark));
			btnSave.setEnabled(false);
			iv_tick.setVisibility(View.INVISIBLE);
			tv_checkingStatus.setVisibility(View.VISIBLE);
			
		} else { // idle
			
			// The idle branch leaves the label text as it was but hides it.
			btnSave.setBackgroundColor(getResources().getColor(R.color.GreyDark));
			btnSave.setEnabled(false);
			iv_tick.setVisibility(View.INVISIBLE);
			tv_checkingStatus.setVisibility(View.INVISIBLE);
			
		}
	}
	
	/**
	 * Sends the new ID with bbID to the change API. The reply's first "result" value is either
	 * passed to APICaller.resultIsError and shown as an alert, or confirmed with a toast before
	 * the screen closes.
	 */
	private void updateAccountID(String newID) {
		try {
			if (!newID.isEmpty()) {
				
				APICaller.App_VacBaby_AccountIDChange(this, bbID, newID, new AsyncHttpResponseHandler() {
					
					@Override
					public void onFailure(Throwable error, String content) {
						showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
					}
					
					@Override
					public void onSuccess(String response) {
						
						try {
							JSONArray json_Response = APICaller.XMLtoJsonArray(response);
							
							if (json_Response.length() > 0) {
								
								String result = json_Response.getJSONObject(0).getString("result");
								
								// handle message if there is any error
								if (APICaller.resultIsError(result)) {
									
									// The server's error text, after APICaller.trimError, is what
									// the user sees in the alert.
									String err = APICaller.trimError(result);
									showAlert(getResources().getString(R.string.ShowAlertTitle_Error), err);	
									
								} else {
									
									// saved successfully
									Toast.makeText(getApplicationContext(), "ID saved", Toast.LENGTH_SHORT).show();  
									
									Intent returnIntent = new Intent();
									// Sends an empty RESULT_OK intent, so the caller only learns
									// that a save succeeded, not the new ID.
									setResult(Activity.RESULT_OK, returnIntent);
									finish();
								}
							} // end if (json_Response.length() > 0)
						} catch (Exception exp) {
							exp.printStackTrace();
							showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));		
						}
					}
				});
				
			} // end if (!newID.isEmpty())
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
	
	// ListView Adapter
    // Customized Account ID ( Row )
    private final class SuggestionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Used for inflating rows. It is the application context passed in from the check reply.
         */
        private final Context context;
        /**
         * A JSONArray of objects that each hold a "Suggestion" string. The same array object may
         * also be held in defaultSuggestion.
         */
        private JSONArray data;
       
        /**
         * Caches the row's TextView in the row tag, so a reused row skips findViewById.
         */
        class ViewHolder {
            public TextView suggestedID;
        }

        public SuggestionListAdapter(Context context, JSONArray values) {
        	
            this.context = context;
            this.data = values;
        }
        
        @Override
        public int getCount() {
            // Three rows after any reply, since each reply builds exactly three entries.
            return data.length();
        }

        @Override
        public Object getItem(int position) {
        	JSONObject object = null;
			try {
				// Returns null when the position has no JSON object; getView's catch then handles
				// the row.
				object = data.getJSONObject(position);
			} catch (JSONException e) {
			}
            return object;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click handler uses the row view, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Rows without a tag, such as the blank placeholder made in the catch below, are
            // inflated again rather than reused.
            if (rowView == null || rowView.getTag() == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.row_customid_suggestion, parent, false);
                
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.suggestedID = (TextView) rowView.findViewById(R.id.suggestedID);
          
                rowView.setTag(viewHolder);
            }
            ViewHolder holder = (ViewHolder) rowView.getTag();
            try {
                JSONObject node = (JSONObject) getItem(position);
               
                holder.suggestedID.setText(node.getString("Suggestion"));
                
            } catch (Exception e) {
                e.printStackTrace();
                // A row that cannot be filled is swapped for an empty, untagged View.
                rowView = new View(context);
            }
            return rowView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            
        }
				       
        /**
         * Points the adapter at the caller's array without copying it, then asks the ListView to
         * redraw.
         */
        public void renewSuggestionList(JSONArray newSuggestionList) {
        	data = new JSONArray();
        	data = newSuggestionList;
        	notifyDataSetChanged();
        }
    }

	@Override
	public void onBackPressed() {
		// Only delegates to the default back handling.
		super.onBackPressed();
	}

}
