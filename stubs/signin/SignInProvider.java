// Stand-in for the social sign-in provider (Facebook and Google sign-in through a sign-in service): it hands out a
// token for the chosen provider at once, with no sign-in screen. LandActivity posts the token to JANRAIN_URL's
// auth_info for the user's profile, then signs in with APICaller.App_MemberLoginBySocial.
package signin;

import android.app.Activity;

public final class SignInProvider {
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "googleplus";

    /** The token the next sign-in hands out; null gives "<provider>-token". Tests may set it. */
    public static String nextToken;

    public interface Callback {
        void onToken(String provider, String token);
    }

    private SignInProvider() {
    }

    public static void signIn(Activity activity, String provider, Callback callback) {
        String token = nextToken != null ? nextToken : provider + "-token";
        nextToken = null;
        callback.onToken(provider, token);
    }

    /** Ends the provider's own session; the stand-in keeps none. */
    public static void signOut(String provider) {
    }
}
