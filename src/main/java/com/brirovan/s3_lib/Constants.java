/*
 * Holds shared string constants: identity pool and unauthenticated role identifiers, the account
 * id, release and debug bucket names, and two short key strings.
 */
package com.brirovan.s3_lib;

public class Constants {

    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    public static final String COGNITO_ROLE_UNAUTH = "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_COGNITO_UNAUTH_ROLE";
    public static final String AWS_ACCOUNT_ID = "YOUR_AWS_ACCOUNT_ID";
    public static final String BUCKET_NAME = "example-bucket";
    public static final String BUCKET_NAME_DEBUG = "example-bucket-debug";

    public static final String USER = "user";
    public static final String PROFILE_PHOTO = "ProfilePhoto";
}
