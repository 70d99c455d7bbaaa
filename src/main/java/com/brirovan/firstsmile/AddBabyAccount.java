/*
 * Offers two ways to add a baby account, plus a Skip button in a custom action bar that closes the
 * screen. Each choice starts its own screen and finishes this one, so Back from there does not
 * return here.
 */
package com.brirovan.firstsmile;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class AddBabyAccount extends BaseActivity {
	
	ActionBar actionBar;
	RelativeLayout rlSkip, rlMain1, rlMain2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_baby_account);
		
		actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_add_account);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so the bar
		// shows the custom layout holding Skip.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// Skip is looked up in the action bar's custom view, not in the activity layout.
		rlSkip = (RelativeLayout)actionBar.getCustomView().findViewById(R.id.rlSkip);

		rlMain1 = (RelativeLayout)findViewById(R.id.rlMain1);
		rlMain2 = (RelativeLayout)findViewById(R.id.rlMain2);
		
		rlSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		rlMain1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent newIntent = new Intent(getApplicationContext(), BabyAddActivity.class);
				startActivity(newIntent);
				finish();
			}
		});
		rlMain2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent newIntent = new Intent(getApplicationContext(), BabyAddConnActivity.class);
				startActivity(newIntent);
				finish();
			}
		});
	}
}
