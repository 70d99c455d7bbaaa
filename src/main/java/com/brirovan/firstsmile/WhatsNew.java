/*
 * Shows a remote changelog page in a WebView with a progress overlay on top. The page loads one
 * second after creation when a network is connected and the overlay is hidden when the page
 * finishes; without a connection the overlay is hidden at once and an error alert is shown
 * instead. MyWebViewClient sends market: and tel: links to other apps and lets the WebView load
 * everything else.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class WhatsNew extends BaseActivity
{
	private RelativeLayout rlProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_read);
		
		ActionBar ab = getActionBar();
		ab.setTitle(getResources().getString(R.string.Title_WhatsNew));
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		
		final WebView webView = (WebView)findViewById(R.id.webView);
		webView.setVisibility(View.GONE);
		webView.setWebViewClient(new MyWebViewClient());
		// INVISIBLE keeps the WebView's layout space while it stays hidden until the delayed load
		// makes it visible.
		webView.setVisibility(View.INVISIBLE);
		
		rlProgressBar = (RelativeLayout) findViewById(R.id.rlProgressBar);
		rlProgressBar.setVisibility(View.VISIBLE);
		
		if(isNetworkStatusAvailable(getApplicationContext()))
		{
			Handler handler = new Handler();
			// Loading is delayed by 1000 ms, and the view is shown right after loadUrl while the
			// overlay still covers it until onPageFinished.
			handler.postDelayed(new Runnable() 
			{
				public void run() 
				{
					webView.loadUrl("http://www.changelog-host.example/changeLog_Android.html");
					webView.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}
		else
		{
			rlProgressBar.setVisibility(View.GONE);
			showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_Check_Connection));
		}
	}
	
	
	/**
	 * Returns true only when there is an active network that reports itself connected; a missing
	 * ConnectivityManager or no active network gives false.
	 */
	public static boolean isNetworkStatusAvailable(Context context) 
	{
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) 
        {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null)
                if (netInfos.isConnected())
                    return true;
        }
        return false;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Returns true without adding items, so the activity shows no menu entries of its own.
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		boolean fRet = true;
		
		switch (item.getItemId()) 
    	{
		    case android.R.id.home: 
		    {
		        // Revert back to holder activity.
		    	onBackPressed();
		        fRet = true;
		        break;
		    }
		    default:
		        fRet = super.onOptionsItemSelected(item);
		        break;
    	}
    	
    	return fRet;
    }
	
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// Hides the overlay for every page that finishes, including pages reached through
			// links.
			rlProgressBar.setVisibility(View.GONE);
		}
		
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning true tells the WebView not to load the URL itself; false lets it load
			// normally.
			boolean fRet = false;
			
		    // Hand market: and tel: links to other apps.
		    if(url.startsWith("market://") || url.startsWith("tel:"))
		    {
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(url));
		        try
		        {
		        	startActivity(intent);
		        }
		        catch (ActivityNotFoundException e)
		        {
		        	// No app on this device can open the link, so it is not opened.
		        }
		        
		        fRet = true;
		    }
		    // Otherwise let the WebView load it.
		    
		    return fRet;
		}
	}
}
