/*
 * Search screen built around a custom action bar holding a text field, a search/close icon and a
 * back control. The icon's tag acts as a mode flag: "0" means the next tap searches, "1" means it
 * clears the results. A search hides the keyboard and pushes the text into the fragment at the
 * current pager page, whose refreshListViewSearch loads results. The flags bbSearch and
 * photosSearch record which pages already got the current query, so tab switches refresh a page
 * only once per query. Half a second after creation, a "SearchText" extra starts a search; without
 * it, the keyboard is shown.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.brirovan.firstsmile.fragment.ExploreFragment;
import com.brirovan.firstsmile.fragment.FollowerListFragment;
import com.brirovan.firstsmile.widget.PagerSlidingTabStrip;

import org.json.JSONObject;

/**
 * The pager, tab strip and empty label are found in onCreate and used by SearchData and the page
 * listener.
 */
public class ExplorerSearchActivity extends BaseFragmentActivity {
	
    private RelativeLayout backButton;
    private ImageView imgSearch;
    private TextView lblEmpty;
    MainPagerAdapter pAdapter;
    ViewPager pager;
    SearchView sv;

    /**
     * Updated by onPageSelected. SearchData uses it to decide whether to push the query, and
     * loadPagerViwer uses it as the starting page.
     */
    int currentItemIndex = 0;

    //search
    int bbSearch = 0;
    /**
     * 0 means page 1 has not yet received the current query; set to 1 once it has. SearchData
     * resets it to 0 for each new query.
     */
    int photosSearch = 0;
    String searchText = "";

    private EditText txtSearchEdit;
    private TextView txtSearch;
    private PagerSlidingTabStrip tabs;

    private JSONObject bbData;
    private String bbName;
    private String bbPhotoPath;
    private String bbID;
    
    /**
     * Home goes back, item id 1 is consumed with no action, and other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;

            case 1:
                return true;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;

	}

    /**
     * Closes the keyboard using the search field's window token.
     */
    public void hideSoftKeyboard1() {
        InputMethodManager inputMethodManager = (InputMethodManager)     getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(txtSearchEdit.getWindowToken(), 0);
    }

    /**
     * Asks for the keyboard on the search field with SHOW_IMPLICIT.
     */
    public void ShowSoftKeyword1() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txtSearchEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onResume() {
	    super.onResume();
	    
	}
	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_explorer_search);

        ActionBar actionbar = getActionBar();
        actionbar.setCustomView(R.layout.actionbar_search_view);
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowTitleEnabled(false);
        // setDisplayOptions with a single flag replaces all display options, so only the custom
        // search view is shown.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        txtSearchEdit = (EditText) actionbar.getCustomView().findViewById(R.id.searchfield);
        imgSearch = (ImageView) actionbar.getCustomView().findViewById(R.id.imgSearch);
        backButton = (RelativeLayout) actionbar.getCustomView().findViewById(R.id.backicon);

        // "0" means the icon is in search mode. SearchData sets "1" and the close image after
        // running a query.
        imgSearch.setTag("0");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExplorerSearchActivity.this.finish();
            }
        });

        txtSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit after a search puts the icon back into search mode, so the next tap
                // searches the new text instead of clearing it.
                if (imgSearch.getTag().toString().equals("1")) {
                    imgSearch.setTag("0");
                    imgSearch.setImageResource(R.drawable.search_white);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        txtSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_UNSPECIFIED and IME_ACTION_NONE are included so an enter key with no
                // specific action also searches, once per key press. Returning false lets the
                // default editor handling continue.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NONE
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                        && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Fires once per key press, because key events are accepted only on
                    // ACTION_DOWN and a null event comes from an IME action.
                    SearchData();
                }
                return false;
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // In close mode, with unchanged text, SearchData clears the field and shows
                    // the empty label. Otherwise it runs the search.
                    SearchData();
            }
        });

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        pager = (ViewPager) findViewById(R.id.pagerContent);
        // The results stay hidden until a non-empty search runs, and the empty label shows
        // meanwhile.
        pager.setVisibility(View.INVISIBLE);
        tabs.setVisibility(View.GONE);

        lblEmpty = (TextView) findViewById(R.id.lblEmpty);
        lblEmpty.setText(getResources().getString(R.string.Text_lblEmptyNoPhotos));

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }

            // Records the selected page, then pushes the field's current text into that page's
            // fragment and refreshes it, if the page's flag is still 0.
            public void onPageSelected(int position) {
                currentItemIndex = position;

                if (position == 0) {

                    if (bbSearch == 0) {
                        // instantiateItem returns the fragment the adapter already holds for that
                        // position, if there is one.
                        FollowerListFragment frag = (FollowerListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                        frag.searchText = txtSearchEdit.getText().toString();
                        frag.refreshListViewSearch();
                    }

                } else if (position == 1) {

                    if (photosSearch == 0) {
                        ExploreFragment frag = (ExploreFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                        frag.searchText = txtSearchEdit.getText().toString();
                        frag.refreshListViewSearch();
                        photosSearch = 1;
                    }

                }
            }

        });

        // The adapter must be attached before the delayed runnable below, which reads the pager's
        // fragment.
        loadPagerViwer();

        Handler handler = new Handler();
        // Posted on the main thread 500 ms after onCreate, so the actions below run after the
        // first layout pass.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (getIntent().hasExtra("SearchText")) {
                    String strSearchText = getIntent().getStringExtra("SearchText");

                    // The tag is still "0" here, so the TextWatcher leaves the icon alone and
                    // SearchData runs a fresh search.
                    txtSearchEdit.setText(strSearchText);
                    txtSearchEdit.clearFocus();
                    SearchData();

                    pager.setCurrentItem(1);

                } else {
                    // With no starting text, the keyboard is requested through the window's soft
                    // input mode.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
        }, 500);
    }

    /**
     * With empty text, it only shows the empty label and hides the pager. In close mode it clears
     * the text and calls itself once more; the empty text then ends in that empty branch.
     * Otherwise it switches to close mode, resets both page flags and refreshes the page-0
     * fragment if that page is current.
     */
    private void SearchData() {

        String searchTxt = txtSearchEdit.getText().toString();

        if (searchTxt.length() > 0) {

            lblEmpty.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.VISIBLE);

            if (imgSearch.getTag().toString().equals("1")) {
                imgSearch.setTag("0");
                imgSearch.setImageResource(R.drawable.search_white);
                txtSearchEdit.setText("");
                SearchData();
            } else {
                hideSoftKeyboard1();
                imgSearch.setImageResource(R.drawable.close_button);
                imgSearch.setTag("1");

                // A new query marks every page as not yet refreshed.
                bbSearch = 0;
                photosSearch = 0;

                if (currentItemIndex == 0) {
                    ExploreFragment frag = (ExploreFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
                    frag.searchText = searchTxt;
                    frag.refreshListViewSearch();
                    // Page 0 received the query here, so the photosSearch flag is set as well.
                    photosSearch = 1;
                }
            }
        } else {
            lblEmpty.setVisibility(View.VISIBLE);
            pager.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * Keeps one page on each side alive, links the tab strip to the pager and restores the last
	 * selected page.
	 */
	protected void loadPagerViwer() {
		
		pAdapter = new MainPagerAdapter(getSupportFragmentManager());
        pager.setOffscreenPageLimit(1);
	    pager.setAdapter(pAdapter);
	    tabs.setViewPager(pager);
	    pager.setCurrentItem(currentItemIndex);

	}
	
	/**
	 * A state-saving pager adapter with a single page, an ExploreFragment created through
	 * newInstance with arguments 1 and "".
	 */
	public class MainPagerAdapter extends FragmentStatePagerAdapter {

	    public String pData;

	    public MainPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    public MainPagerAdapter(FragmentManager fm, String data) {
	        super(fm);
	        this.pData = data;
	    }

	    @Override
	    public Fragment getItem(int i) {
		 Fragment fragment = null;
		 
		 if (i == 0) {
	    	 fragment = ExploreFragment.newInstance(getApplicationContext(), 1, "");
	     }
	        return fragment;
	    }
	    
	    @Override
	    public int getCount() {
	        return 1;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        // Position 0 gets the R.string.babies title; any other position gets an empty string.
	        String strPageTitle = "";
	       if (position == 0)
	            strPageTitle = getResources().getString(R.string.babies);
	        else if (position == 0)
	            strPageTitle = getResources().getString(R.string.ActionBarTitle_Photos);

	        return strPageTitle;
	    }

	}
}
