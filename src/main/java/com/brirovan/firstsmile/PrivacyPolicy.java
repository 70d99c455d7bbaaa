/*
 * Builds the screen from two resource ids that subclasses override, so the layout, the Up handling
 * and the HTML rendering live only here.
 */
package com.brirovan.firstsmile;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the privacy policy, a string resource. TermOfCondtions shows its own text the same way.
 */
public class PrivacyPolicy extends BaseActivity {

    /**
     * onCreate reads both getters, so TermOfCondtions changes only these two ids.
     */
    protected int getTitleResource() {
        return R.string.Title_PrivacyPolicy;
    }

    protected int getTextResource() {
        return R.string.Text_PrivacyPolicy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain lblLegalText; its text resource is parsed as HTML, so markup
        // shows as formatting.
        setContentView(R.layout.activity_legal_text);
        getActionBar().setTitle(getResources().getString(getTitleResource()));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        ((TextView) findViewById(R.id.lblLegalText)).setText(Html.fromHtml(getResources().getString(getTextResource())));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar acts like Back and returns to the opening screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
