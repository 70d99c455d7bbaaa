// Stands in for the Cognito identity pool (the sign-in service that hands the app temporary AWS
// credentials for the pool's unauthenticated role). It gives out fixed session credentials made
// from the pool id, which the stand-in S3 server accepts.
package cognito;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;

public class IdentityPoolCredentials implements AWSCredentialsProvider {

    private final String identityPoolId;
    private AWSCredentials credentials;

    public IdentityPoolCredentials(String identityPoolId) {
        this.identityPoolId = identityPoolId;
    }

    @Override
    public synchronized AWSCredentials getCredentials() {
        if (credentials == null)
            refresh();
        return credentials;
    }

    @Override
    public synchronized void refresh() {
        String id = Integer.toHexString(identityPoolId.hashCode()).toUpperCase();
        credentials = new BasicSessionCredentials("ASIASTANDIN" + id, "standin-secret-" + id, "standin-session-" + id);
    }
}
