/*
 * Shows a member's gamification profile: it sizes the top panel, level icon and profile image from
 * the screen size, fetches the member's name, level, points and images, and fills a grid with four
 * fixed categories. The grid adapter is used both by the grid cells and by the level icon's touch
 * handler, which sends touches on transparent lower corners of the icon to the first or second
 * category. Each category's action ID picks which list screen opens. The touch handler that calls
 * the adapter is attached only inside the response callback, after loadGridViewData has already
 * run in onCreate.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.adapter.GamificationSubCatGridViewAdapter;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.HeightCenter;
import com.brirovan.firstsmile.widget.ExpandableHeightGridView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamificationMainActivity extends Activity {
	
	private ExpandableHeightGridView eGridView;
	private GamificationSubCatGridViewAdapter gvAdapter;
	
	private LinearLayout ly_top;
	private LinearLayout ly_bottom;
	private LinearLayout ly_top_left;
	private LinearLayout ly_top_right;
	private SimpleDraweeView iv_icon;
	private SimpleDraweeView imgProfile;
	
	private TextView tv_memberName;
	private TextView tv_achievement;
	private TextView tv_achievedPoints;
	
	private ProgressBar mProgress;
	private ImageView imgCircle;
	
	
	//Calculation
	private int maxLevelProgress;
	private int userLevelProgress;
	
	JSONObject gvDataNode;
	/**
	 * Holds the first record of the profile response; it is set in loadData's success callback.
	 */
	JSONObject dataNode;
	
	JSONArray tempArry;
	/**
	 * Created in loadGridViewData and also used by the level icon's touch handler to open the
	 * first two categories.
	 */
	private SubCatListAdapter subCatListAdapter;

	private int screenWidth;
    private int screenHeight;
    private int topLayoutHeight;
    private int iconWidth;
    private int iconHeight;
    private int gvImageWidth;
    private int gvImageHeight;

    String TAG="TAG";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamification_main);
		
		ActionBar ab=  getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle("Profile");

		ly_top= (LinearLayout)findViewById(R.id.layout_top);
		ly_bottom=(LinearLayout)findViewById(R.id.layout_bottom);
		ly_top_left=(LinearLayout)findViewById(R.id.layout_top_left);
		ly_top_right=(LinearLayout)findViewById(R.id.layout_top_right);
		iv_icon=(SimpleDraweeView)findViewById(R.id.iv_icon);

		imgProfile=(SimpleDraweeView)findViewById(R.id.imgPro_Edit);
		tv_memberName=(TextView)findViewById(R.id.tv_memberName);
		tv_achievement=(TextView)findViewById(R.id.tv_achievement);
		tv_achievedPoints=(TextView)findViewById(R.id.tv_achieved_points);
	    eGridView=(ExpandableHeightGridView)findViewById(R.id.expandable_gridview_option);
		eGridView.setExpanded(true);


		// Device size comes from HeightCenter's static fields; if they are still zero, every size
		// derived below is zero too.
		screenWidth=HeightCenter.DEVICE_WIDTH;
		screenHeight=HeightCenter.DEVICE_HEIGHT;
		
		// The top panel takes a third of the screen height, so a 1920 px screen gives 640, and the
		// right column is padded down by a third of that, 213.
		topLayoutHeight=screenHeight/3;
		
		RelativeLayout.LayoutParams ly_top_params=(RelativeLayout.LayoutParams)ly_top.getLayoutParams();
		ly_top_params.height=topLayoutHeight;
	    ly_top_right.setPadding(0,topLayoutHeight/3,0,0);
		
		//Fixed Icon Size
		iconWidth=screenWidth/6;
		iconHeight=iconWidth;
	
		//Fixed Icon Size
		RelativeLayout.LayoutParams icon_params=(RelativeLayout.LayoutParams) iv_icon.getLayoutParams();
		icon_params.width=iconWidth;
		icon_params.height=iconHeight;
		// Shifts the icon right by twice its width less 40 and up by its width less 20; with a 180
		// px icon that is a left margin of 320 and a top margin of -160.
		icon_params.setMargins(iconWidth*2-40, -(iconWidth-20), 0, 0);
		
		// Must run after topLayoutHeight is set, because the profile image size is derived from
		// it.
		setupProfileImage();
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Posted so the scroll reset runs after the view has been laid out, not before the content
		// has a size.
		scrollView.post(new Runnable() {
			   @Override
			   public void run() {
			    scrollView.scrollTo(0, 0);
			   }
			});
		
		// Any exception thrown while starting the request or building the grid ends the activity.
		try {
			loadData();
		} catch (Exception e1) {
			finish();
		}
		try {

			loadGridViewData();
			
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}
	}
	
	

	//set Game point text, the level part is highlighted
	public void setGamePointText(String lvl, String LvlName){		
	    SpannableString ss1=  new SpannableString(lvl);
	    int lenLvl = lvl.length();
	    int lenLvlName = LvlName.length();
	    ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.activate_text_color)), 0, lenLvl, 0);// set color 
	    tv_achievement.setText(ss1);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_gamification_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			
			case R.id.action_editProfile:
				Intent newIntent = new Intent(this, UserProfileActivity.class); // intent to UserProfileActivity
				startActivity(newIntent);
				break;
				
				case R.id.action_aboutRankings:
					Intent newIntent1 = new Intent(this, GamificationLevelListActivity.class); // intent to GamificationLevelListActivity
					startActivity(newIntent1);
					break;
			
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	/**
	 * Sizes the profile image as a square half the top panel's height, so a 640 px panel gives 320
	 * by 320.
	 */
	public void setupProfileImage(){
		int pHeight=topLayoutHeight/2;
		int pWidth=pHeight;

		RelativeLayout.LayoutParams params_imgProfile=(RelativeLayout.LayoutParams) imgProfile.getLayoutParams();
		params_imgProfile.height=pHeight;
		params_imgProfile.width=pWidth;
		
		
	}
	
	
	//Download data from backend
	public void loadData() {
			
		try {
			
        // Failures are ignored, so the views keep their layout defaults; on success the XML
        // response is converted to a JSON array and only its first record is used.
        APICaller.App_Game_InfoGet_ByMemID(getApplicationContext(), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String error) {
				}
				@Override
				public void onSuccess(String response) {
					try {
					JSONArray json_Response = APICaller.XMLtoJsonArray(response);
					// An empty response leaves every view unchanged.
					if(json_Response.length()>0){
						dataNode         = json_Response.getJSONObject(0);
				
						// MemName is rendered through Html.fromHtml, so any markup or entities in
						// it are decoded.
						tv_memberName.setText(Html.fromHtml(dataNode.getString("MemName")));
				
						String pLvl=getResources().getString(R.string.Text_Level);
						
						// Builds text such as "Level 3" from the localized level word and
						// CurLvlID.
						String pLevel = pLvl +" "+dataNode.getString("CurLvlID");						
					setGamePointText(pLevel,dataNode.getString("CurLvlTitle") );					
						tv_achievedPoints.setText(dataNode.getString("GamePoint"));
					
					// Image errors are caught separately, so the name, level and points stay set
					// if a path field is missing.
					try{
					//set profile Image
					String profilePic=General.imageTransformation(dataNode.getString("MemPhotoPath"));
					// If the path is empty after transformation, the image is left unset.
					if ( profilePic.length()>0 ) {
						imgProfile.setImageURI(Uri.parse(profilePic));
		               }
					
				
					//Set Level Icon

					String icon=General.imageTransformation(dataNode.getString("CurLvlLogoBorderPath"));
					if ( icon.length()>0 ) {
						iv_icon.setImageURI(Uri.parse(icon));
						// Decides by the pixel under the finger: an opaque pixel opens the level
						// list, while a transparent one in the lower half opens category 0 on the
						// left or category 1 on the right.
						iv_icon.setOnTouchListener(new View.OnTouchListener() {
					    	 public boolean onTouch(View v, MotionEvent event) {
					            boolean result = false;
					            switch (event.getAction()) {
					                case MotionEvent.ACTION_DOWN:
					            	 	// Copies the drawing cache into its own bitmap, so the
					            	 	// cache can be turned off in finally even if building it
					            	 	// fails.
					            	 	v.setDrawingCacheEnabled(true);
					                	v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
					           	        Bitmap bmp=null;
					           	     try {
					                    v.buildDrawingCache();
					                    bmp = Bitmap.createBitmap(v.getDrawingCache());
					           	     } finally {
					           	        v.setDrawingCacheEnabled(false);
					           	    }
					           	     int color=Color.TRANSPARENT;
					           	     try{
					           	         // A point outside the bitmap, or a missing bitmap, throws
					           	         // here and leaves the color transparent, so the touch is
					           	         // treated as off the icon.
					           	         color = bmp.getPixel((int)event.getX(), (int) event.getY());
					           	     }catch(Exception e){
					           	    	 e.printStackTrace();
					           	     }
					                    // transparent pixel: the touch is outside the level icon
					                    if (color==Color.TRANSPARENT) {
					                    	int touchX =(int) event.getX();
					                    	int touchY =(int) event.getY();
					               	        int middle_width=v.getWidth()/2;
					               	        int middle_height=v.getHeight()/2;
					               	        // Touches on a midline or in the upper half do
					               	        // nothing; on a 180 px icon, a touch at (40,150) opens
					               	        // category 0 and a touch at (140,150) opens category
					               	        // 1.
					               	        if(touchX<middle_width && touchY>middle_height){
					               	        	subCatListAdapter.callSubCatList(0);
					                        }else if(touchX>middle_width && touchY>middle_height){
					                        	subCatListAdapter.callSubCatList(1);
					                        }
					                	}else{
					                    	Intent newIntent = new Intent(getApplicationContext(), GamificationLevelListActivity.class);
											startActivity(newIntent);
					                	}
					                    // Only ACTION_DOWN is consumed; every other action returns
					                    // false.
					                    result = true;
					                	break;
					                }
					            return result;
					        }
					    });
		
			}
					
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
			} // jsonLength>0
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
			});
		
	}
	catch (Exception e) {
		e.printStackTrace();
		finish();
	}

}  
	
	/**
	 * Holds a grid cell's logo and name views and is stored as the cell's tag.
	 */
	class ViewHolder {
		public SimpleDraweeView imgLogo;
		public TextView txtViewCatName;
	}	
	
	
	//Build the local category list for the grid
	public void loadGridViewData() {
			
		// Each category holds a logo drawable ID, a display name, a background hex color without
		// '#', and the action ID that callSubCatList reads to choose a screen.
		JSONObject cat1 = new JSONObject();
		JSONObject cat2 = new JSONObject();
		JSONObject cat3 = new JSONObject();
		JSONObject cat4 = new JSONObject();
		
		try {
		    cat1.put("CatLogoPath", R.drawable.game_1time);
		    cat2.put("CatLogoPath", R.drawable.game_recurring);
		    cat3.put("CatLogoPath", R.drawable.game_qna);
		    cat4.put("CatLogoPath", R.drawable.game_myfirst);

		    cat1.put("CatName", "One Time Scoring");
		    cat2.put("CatName", "Recurring");
		    cat3.put("CatName", "Q & A Section");
		    cat4.put("CatName", "My First");
		    
		    cat1.put("CatBGColorRGB", "44B8BF");
		    cat2.put("CatBGColorRGB", "F595A7");
		    cat3.put("CatBGColorRGB", "A898C9");
		    cat4.put("CatBGColorRGB", "9ADAF8");
		    
		    
		    //ActionID:
		    //1 = Baby list, 2 = award list
		    cat1.put("CatActionID", "2");
		    cat2.put("CatActionID", "2");
		    cat3.put("CatActionID", "2");
		    cat4.put("CatActionID", "1");
		    
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		
		JSONArray dafaultArray = new JSONArray();
		dafaultArray.put(cat1);
		dafaultArray.put(cat2);
		dafaultArray.put(cat3);
		dafaultArray.put(cat4);
		

        // Each cell also gets its own click listener in getView that opens its category; the
        // grid-level listener below only shows a toast.
        subCatListAdapter = new SubCatListAdapter(getApplicationContext(), dafaultArray);
        eGridView.setAdapter(subCatListAdapter);  
        eGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Toast.makeText(GamificationMainActivity.this, "itme is cliecked", Toast.LENGTH_SHORT).show();
        }});
	}

	  /**
	   * Adapter over the category JSON array: each cell gets a logo one sixth of the screen wide,
	   * a height of half the screen width and a background from CatBGColorRGB. Cell clicks,
	   * onItemClick and the level icon's touch handler all call callSubCatList.
	   */
	  private final class SubCatListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	        private final Context context;

	        public JSONArray data;

	        public SubCatListAdapter(Context context,JSONArray defaultData) {
	            super();
	            this.context = context;
	            this.data = defaultData;
	        }

			@Override
			public int getCount() {
				return data.length();
			}


			@Override
			public JSONObject getItem(int position) {
				// Returns null when the position is out of range or the entry is not an object.
				JSONObject object = null; 
				try {
					object = data.getJSONObject(position);
				} catch (JSONException e) {
				}
				
				return object;
			}

			@Override
			public long getItemId(int position) {
				// Every item reports ID 0; categories are identified by position, not by ID.
				return 0;
			}
			
			 @Override
			    public boolean isEnabled(int position) {
			        return true;
			    }

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A fresh view is inflated on every call, and convertView is not reused.
				ViewHolder viewHolder = new ViewHolder();
				View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.gamification_subcat_adapter, parent, false);

				viewHolder.imgLogo = (SimpleDraweeView) view.findViewById(R.id.imgLogo);

				viewHolder.txtViewCatName = (TextView) view.findViewById(R.id.txtViewCatName);

				
				view.setTag(viewHolder);
				
				int screenWidth=HeightCenter.DEVICE_WIDTH;
				
				LinearLayout.LayoutParams img_params= (LinearLayout.LayoutParams) viewHolder.imgLogo.getLayoutParams();		
				img_params.width =screenWidth/6;
				img_params.height = screenWidth/6;

				// The cell height is half the screen width, so a 1080 px screen gives 540 px cells
				// with 180 px square logos.
				view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenWidth/2));
				try {

					JSONObject node = getItem(position);

					if (data.length() != 0) {

						viewHolder.imgLogo.setImageURI(Uri.parse(General.resourceToUriFresco(node.getInt("CatLogoPath"))));
						viewHolder.imgLogo.setFocusable(false);
						viewHolder.imgLogo.setClickable(false);
						viewHolder.txtViewCatName.setText(Html.fromHtml(node.getString("CatName")).toString());
						
						// The '#' prefix lets Color.parseColor read the six hex digits as an
						// opaque RGB color, for example #44B8BF.
						String backgroundColor ="#"+ Html.fromHtml(node.getString("CatBGColorRGB")).toString();
					
						view.setBackgroundColor(Color.parseColor(backgroundColor));
						view.setClickable(true);
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								callSubCatList(position);

							}
						});

					}
				
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure while binding swaps in an empty plain view, so the grid still
					// gets a view for that position.
					view = new View(this.context);
				}
	           return view;
	        }  
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				callSubCatList(position);
			}
			
			/**
			 * Opens the baby list for action ID "1" or the award list for "2", passing the
			 * position as itemClickedPosition; any other ID does nothing.
			 */
			public void callSubCatList(int position){
			
				 Intent i=null;
			          

					try {
						// The cast relies on CatActionID being stored as a String, as
						// loadGridViewData does.
						String catActionID = (String) getItem(position).get("CatActionID");
						
                    	if(catActionID.equals("1")){
             
                    		i = new Intent(GamificationMainActivity.this, GamificationBabyListActivity.class);
                            i.putExtra("itemClickedPosition", position);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          
                    		startActivity(i);
                    	}else if(catActionID.equals("2")){
                
                    		i = new Intent(GamificationMainActivity.this, GamificationAwardListActivity.class);
                            i.putExtra("itemClickedPosition", position);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         
                    		startActivity(i);
                    	}
            
		          } catch (JSONException e) {
						e.printStackTrace();
					}
					
			
			}

	    }

	
	
	
	
}
