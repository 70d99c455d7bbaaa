package com.brirovan.s3_lib;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import cognito.IdentityPoolCredentials;

/**
 * One S3 client and one TransferUtility for the app, signed with the credentials of the identity
 * pool in Constants. The S3 endpoint is the S3_ENDPOINT setting; objects are addressed as
 * endpoint/bucket/key.
 */
public class Util {

    private static AmazonS3Client sS3Client;
    private static TransferUtility sTransferUtility;
    private static String sEndpoint;

    public static synchronized AmazonS3Client getS3Client(Context context) {
        String endpoint = System.getProperty("S3_ENDPOINT", "https://s3.amazonaws.com");
        if (sS3Client == null || !endpoint.equals(sEndpoint)) {
            AmazonS3Client client = new AmazonS3Client(new IdentityPoolCredentials(Constants.COGNITO_POOL_ID));
            client.setEndpoint(endpoint);
            client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
            sS3Client = client;
            sEndpoint = endpoint;
            sTransferUtility = null;
        }
        return sS3Client;
    }

    public static synchronized TransferUtility getTransferUtility(Context context) {
        AmazonS3Client client = getS3Client(context);
        if (sTransferUtility == null)
            sTransferUtility = new TransferUtility(client, context.getApplicationContext());
        return sTransferUtility;
    }
}
