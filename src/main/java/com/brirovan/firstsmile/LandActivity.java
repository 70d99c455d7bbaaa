/*
 * Decides at start whether a stored member record exists and otherwise shows the landing buttons.
 * Three routes lead back to gotoMain: an OK sign-up result, the stored record seen again in
 * onResume after email login, or the social chain socialSignIn, loginBySocial, loadMemberInfo. In
 * that chain each success starts the next server call, and any failure hides the progress and
 * shows an alert. The progress dialog opens when the provider token arrives and stays up until the
 * chain ends or fails.
 */
package com.brirovan.firstsmile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.brirovan.firstsmile.common.APICaller;
import com.brirovan.firstsmile.common.GPSCenter;
import com.brirovan.firstsmile.common.General;
import com.brirovan.firstsmile.common.SessionCenter;

import org.json.JSONArray;
import org.json.JSONObject;

import signin.SignInProvider;

/**
 * The launcher. A signed-in member goes straight on to MainActivity. Everyone else gets the
 * landing screen: sign up, log in with email, Facebook or Google, or watch the intro (shown by
 * itself on the first start). Once the member info is stored it opens MainActivity and closes.
 */
public class LandActivity extends BaseActivity {

    /**
     * Request code of the sign-up flow; onActivityResult acts only on an OK result carrying this
     * code.
     */
    private static final int REQUEST_SIGN_UP = 1001;

    /**
     * Stays null when onCreate forwards a signed-in member, so onResume checks it before sending a
     * screen view.
     */
    private Tracker tracker;

    /**
     * Ends the Google session of the sign-in provider; SessionCenter.Logout calls it.
     */
    public static void googlePlusLogout() {
        SignInProvider.signOut(SignInProvider.GOOGLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView keeps the landing screen from ever being drawn for a
        // signed-in member.
        if (SessionCenter.getUserInfo(this).length() > 0) {
            gotoMain();
            return;
        }

        setContentView(R.layout.activity_land);
        getActionBar().hide();
        tracker = GoogleAnalytics.getInstance(this).newTracker(General.GOOGLE_ANALYTICS_CODE);

        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for a result so the sign-up flow can report success back to
                // onActivityResult.
                startActivityForResult(new Intent(LandActivity.this, MobileRegisterActivity.class), REQUEST_SIGN_UP);
            }
        });
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandActivity.this, MobileLoginActivity.class));
            }
        });
        findViewById(R.id.btnFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialSignIn(SignInProvider.FACEBOOK);
            }
        });
        findViewById(R.id.btnGoogle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socialSignIn(SignInProvider.GOOGLE);
            }
        });
        findViewById(R.id.btnIntro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LandActivity.this, TutorialScreenActivity.class));
            }
        });

        // The intro opens by itself on the very first start only: Logout clears SPLASH but sets
        // ISLOGOUT, so a signed-out member does not see it again.
        if (SessionCenter.getIsFirst(this) == 1 && SessionCenter.getIsLogout(this) == 0) {
            // Cleared before starting the intro so a recreated activity does not open it a second
            // time.
            SessionCenter.setIsFirst(this, 0);
            startActivity(new Intent(this, TutorialScreenActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Email login (and the verification it may lead to) stores the member info and finishes,
        // so the check on return is what moves on.
        if (SessionCenter.getUserInfo(this).length() > 0) {
            gotoMain();
        } else if (tracker != null) {
            tracker.setScreenName("Landing");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MobileEmailVerifyActivity answers through FLAG_ACTIVITY_FORWARD_RESULT once signed in.
        if (requestCode == REQUEST_SIGN_UP && resultCode == RESULT_OK) {
            gotoMain();
        }
    }

    private void gotoMain() {
        // After sign-up, onActivityResult and then onResume can both land here; finish() was
        // already called the first time, so this stops a second MainActivity.
        if (isFinishing()) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void socialSignIn(String provider) {
        // The provider's token is exchanged for the profile through App_SocialAuthInfoGet before
        // any member login.
        SignInProvider.signIn(this, provider, new SignInProvider.Callback() {
            @Override
            public void onToken(final String provider, String token) {
                Progress_Show(getResources().getString(R.string.Loading));
                APICaller.App_SocialAuthInfoGet(token, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        Progress_Hide();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject authInfo = new JSONObject(response);
                            // Any stat other than "ok", including a missing one for which
                            // optString gives "", is thrown into the catch so it shares the
                            // generic alert.
                            if (!authInfo.optString("stat").equals("ok")) {
                                throw new Exception("auth_info: " + response);
                            }
                            // The whole auth answer is stored with the provider name; the member
                            // login below needs only its profile part.
                            SessionCenter.setAuthInfo(getApplicationContext(), authInfo.toString(), provider);
                            loginBySocial(authInfo.getJSONObject("profile"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Progress_Hide();
                            showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                        }
                    }
                });
            }
        });
    }

    /**
     * Signs in with the provider's profile. The server answers "memid|appkey" as for an email
     * login, and the member info is then fetched and stored the same way.
     */
    private void loginBySocial(JSONObject profile) {
        // Missing address or name objects are replaced so the optString calls below yield empty
        // strings; a profile without "address" sends "" for both address fields.
        JSONObject address = profile.optJSONObject("address");
        if (address == null) {
            address = new JSONObject();
        }
        JSONObject name = profile.optJSONObject("name");
        // displayName wins when present; otherwise the formatted name is used, or "" when there is
        // no name object either.
        String displayName = profile.optString("displayName", name == null ? "" : name.optString("formatted"));

        // Arguments are positional: profile fields, then latitude and longitude turned into
        // strings, public IP, MAC and language code.
        APICaller.App_MemberLoginBySocial(profile.optString("providerName"), profile.optString("providerSpecifier"),
                profile.optString("identifier"), profile.optString("primaryKey"),
                displayName, profile.optString("preferredUsername"), profile.optString("birthday"),
                profile.optString("verifiedEmail"), profile.optString("email"), profile.optString("url"),
                profile.optString("photo"), address.optString("formatted"), address.optString("type"),
                profile.optString("gender"),
                "" + GPSCenter.getLatitude(this), "" + GPSCenter.getLongitude(this), SessionCenter.getPublicIP(this),
                SessionCenter.getMAC(this), SessionCenter.getLanguageCode(this), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String error) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The XML answer becomes a JSON array; the first row's result holds either an
                    // error text, which resultIsError detects, or the credentials.
                    String result = APICaller.XMLtoJsonArray(response).getJSONObject(0).getString("result");
                    if (APICaller.resultIsError(result)) {
                        Progress_Hide();
                        showAlert(getResources().getString(R.string.ShowAlertTitle_Error), APICaller.trimError(result));
                    } else {
                        // "123|abc" stores memid "123" and appkey "abc"; an answer without a '|'
                        // fails on index 1 and ends in the generic alert.
                        String[] result_split = result.trim().split("\\|");
                        SessionCenter.setMemID(getApplicationContext(), result_split[0]);
                        SessionCenter.setAppKey(getApplicationContext(), result_split[1]);
                        // Called only after both ids are stored, since loadMemberInfo reads them
                        // back from SessionCenter.
                        loadMemberInfo();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Progress_Hide();
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
                }
            }
        });
    }

    /**
     * Fetches the member record with the stored MAC, app key and member id, and stores its first
     * row as the user info that onCreate and onResume test.
     */
    private void loadMemberInfo() {
        APICaller.App_Member_InfoGet(SessionCenter.getMAC(this), SessionCenter.getAppKey(this), SessionCenter.getMemID(this),
                SessionCenter.getPublicIP(this), SessionCenter.getLanguageCode(this),
                "" + GPSCenter.getLatitude(this), "" + GPSCenter.getLongitude(this), "", new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String error) {
                Progress_Hide();
                showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert));
            }

            @Override
            public void onSuccess(String response) {
                // Hidden up front because both the stored result and the error alert below end the
                // flow.
                Progress_Hide();
                JSONArray json_Response = APICaller.XMLtoJsonArray(response);
                try {
                    // An empty array throws here and shows the member-not-found alert instead of
                    // moving on.
                    SessionCenter.setUserInfo(getApplicationContext(), json_Response.getJSONObject(0).toString());
                    General.LocalyticsSetUserInfo(getApplicationContext());
                    gotoMain();
                } catch (Exception ex) {
                    showAlert(getResources().getString(R.string.ShowAlertTitle_Error), getResources().getString(R.string.ShowAlert_MemInfoNotFound));
                }
            }
        });
    }
}
