/*
 * Shows a referral message and a fixed referral code, and copies that code to the clipboard when
 * the baby icon is tapped. Up in the action bar returns to the previous screen.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class RcmFriends extends BaseActivity {
	String getCode;
	private TextView firstline;
    private ImageView imgIconBaby;
    private TextView refcode;
    private TextView refcode1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rcm_friends);
		setTitle(getResources().getString(R.string.Title_RcmFriends));
		final ActionBar mActionBar = getActionBar();
		 
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
			 
		mActionBar.setDisplayHomeAsUpEnabled(true);
		firstline = (TextView)findViewById(R.id.reccomendtoFriends);
		refcode = (TextView)findViewById(R.id.lbl_RefCode2);
		refcode1 = (TextView)findViewById(R.id.lbl_RefCode3);
		imgIconBaby = (ImageView) findViewById(R.id.imgIconBaby);
		
		firstline.setText(getResources().getString(R.string.Msg_Referral));
		refcode.setText(getResources().getString(R.string.Text_lblrefcode));
		refcode1.setText("223344");
		//copy paste//
		
		getCode = refcode1.getText().toString();
		imgIconBaby.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
			     // The clip holds the code as plain text under a generic label, and a short toast
			     // confirms the copy.
			     ClipData clip = ClipData.newPlainText("label", getCode);
			     clipboard.setPrimaryClip(clip);
			     Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_CopyText), Toast.LENGTH_SHORT).show();
			}
		});
	}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rcm_friends, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}
		
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
			case android.R.id.home:
					onBackPressed();
					return true;
		}
		// Other items go to the default handling.
		return super.onOptionsItemSelected(item);
		}

	}
