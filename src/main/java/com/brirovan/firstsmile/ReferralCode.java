/*
 * Shows the referral code screen. Once the options menu has been created, the submit button is
 * wired to open two custom dialogs in turn.
 */
package com.brirovan.firstsmile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.brirovan.firstsmile.common.CustomDialog1;

public class ReferralCode extends BaseActivity {
	Button btnSkip;
	Button btnSubmit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral_code);
		setTitle(getResources().getString(R.string.ActionBarTitle_RefCode));
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The buttons are looked up and the submit listener attached here, so submit does nothing
		// until the system has built the options menu.
		btnSkip = (Button)findViewById(R.id.btn_Skip);
		btnSubmit = (Button)findViewById(R.id.btn_Submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Every submit shows both dialogs, the confirm dialog first and then the
				// invalid-code dialog; their confirm callbacks are empty.
				showConfirm();
				showInvalid();
			}
		});
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.referral_code, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without further action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	protected void showConfirm() {

		CustomDialog1 conf = new CustomDialog1(ReferralCode.this);
		conf.OnDialogConfirmClickListener(new CustomDialog1.OnDialogConfirmClickListener() {
			
			@Override
			public void onDialogConfirmClick(String resultTxt) {
			}
		});
		conf.show();
	}
	//showInvalid code alert
	protected void showInvalid() {

		CustomDialog1 conf = new CustomDialog1(ReferralCode.this);
		conf.OnDialogConfirmClickListener(new CustomDialog1.OnDialogConfirmClickListener() {
			
			@Override
			public void onDialogConfirmClick(String resultTxt) {
			}
		});
		conf.show();
	}
}
