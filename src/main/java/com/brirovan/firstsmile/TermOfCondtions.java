package com.brirovan.firstsmile;

/**
 * Shows the terms of service, a string resource, as PrivacyPolicy shows its text.
 */
public class TermOfCondtions extends PrivacyPolicy {

    @Override
    protected int getTitleResource() {
        return R.string.Title_ToS;
    }

    @Override
    protected int getTextResource() {
        return R.string.Text_TermsOfService;
    }
}
