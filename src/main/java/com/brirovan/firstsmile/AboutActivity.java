/*
 * Shows an About screen with the installed app version and an underlined privacy-policy label that
 * opens the PrivacyPolicy screen when tapped. onCreate fills both labels from string resources and
 * wires the tap, and the action-bar Up item simply acts as Back.
 */
package com.brirovan.firstsmile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {
	TextView lbltxt1, lbltxt2;
	String versionName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sidemenu_about_layout);
		getActionBar().setTitle("About");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		lbltxt1 = (TextView) findViewById(R.id.lbltxt1);
		lbltxt2 = (TextView) findViewById(R.id.lbltxt2);
		
		// The version comes from this app's own package info; if the lookup throws
		// NameNotFoundException the version label keeps its layout text.
		try {
			versionName = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			lbltxt1.setText(getResources().getString(R.string.Text_Version) + " " + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		SpannableString content = new SpannableString(getResources().getString(R.string.Title_PrivacyPolicy));
        // The underline spans the whole title, from index 0 to its length, so the label reads as a
        // link.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		lbltxt2.setText(content);
		
		lbltxt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				button2_onClick();
			}
		});
	}
	
	private void button2_onClick(){
		Intent in =new Intent(AboutActivity.this, PrivacyPolicy.class);
		startActivity(in);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bIsSuccess = false;
		switch (item.getItemId()) {
			// Up returns through the back stack rather than starting a new parent activity.
			case android.R.id.home:
				onBackPressed();
				bIsSuccess = true;
				break;
	
			default:
				bIsSuccess = super.onOptionsItemSelected(item);	
		}
		return bIsSuccess;
	}
}
