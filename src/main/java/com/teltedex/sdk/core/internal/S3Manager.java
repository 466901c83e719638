/*
 * Uploads files to an S3 bucket that is described by the AwsConfig in the SDK settings, and builds
 * public URLs for uploaded keys. The AWS objects are built lazily in a chain: a Cognito
 * credentials provider, then an AmazonS3Client on that provider, then a TransferUtility on that
 * client. The settings are read again on each use. When the AwsConfig no longer equals the cached
 * one, the chain is rebuilt from the provider down. All three getters lock the same monitor, so a
 * rebuild and the reads that follow it happen as one step.
 */
package com.teltedex.sdk.core.internal;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.teltedex.sdk.core.Preconditions;
import com.teltedex.sdk.core.VroongTmsSdk;
import com.teltedex.sdk.core.model.AwsConfig;

import java.io.File;

public class S3Manager {

    private final Context context;
    /**
     * These cached clients are volatile and are only assigned inside the synchronized getters. A
     * null value means the next getter call must build a new one.
     */
    private volatile TransferUtility transferUtility;
    private volatile AmazonS3Client s3Client;
    private volatile CognitoCachingCredentialsProvider cognitoProvider;
    private volatile AwsConfig awsConfig;

    public S3Manager(Context context) {
        this.context = context;
    }

    public TransferObserver upload(String title, File target, boolean makePublic) {
        TransferUtility transferUtility = getTransferUtility(context);
        AwsConfig awsConfig = getAwsConfig();
        String bucket = awsConfig.getBucket();
        // The key is the config's key prefix followed by the title, and a null prefix counts as
        // empty. For example, prefix "photos/" and title "a.jpg" give the key "photos/a.jpg".
        // makePublic chooses PublicRead instead of Private.
        CannedAccessControlList accessControlList = makePublic ? CannedAccessControlList.PublicRead : CannedAccessControlList.Private;
        String keyPrefix = awsConfig.getKeyPrefix();
        if (keyPrefix == null) {
            keyPrefix = "";
        }
        String key = keyPrefix + title;
        return transferUtility.upload(bucket, key, target, accessControlList);
    }

    /**
     * val is the id of a transfer started through upload, and the cancel goes to the current
     * TransferUtility.
     */
    public void cancel(int val) {
        TransferUtility transferUtility = getTransferUtility(context);
        transferUtility.cancel(val);
    }

    private synchronized CognitoCachingCredentialsProvider getCredentialsProvider() {
        AwsConfig awsConfig = getAwsConfig();
        // Rebuild the provider and drop the dependent clients when the AWS config changes
        if (this.cognitoProvider == null || this.awsConfig == null || !this.awsConfig.equals(awsConfig)) {
            this.cognitoProvider = new CognitoCachingCredentialsProvider(context, awsConfig.getIdentityPoolId(), Regions.fromName(awsConfig.getRegion()));
            this.awsConfig = awsConfig;

            // Both dependent clients are dropped so that getS3Client and getTransferUtility
            // rebuild them on the new provider. Without this step they would keep using the
            // credentials for the old config.
            this.s3Client = null;
            this.transferUtility = null;
        }
        return this.cognitoProvider;
    }

    private synchronized AmazonS3Client getS3Client() {
        CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider = getCredentialsProvider();
        if (this.s3Client == null) {
            this.s3Client = new AmazonS3Client(cognitoCachingCredentialsProvider);
        }
        return this.s3Client;
    }

    private synchronized TransferUtility getTransferUtility(Context context) {
        // getS3Client must run before the null check below, because its call to
        // getCredentialsProvider may clear transferUtility when the config has changed.
        AmazonS3Client amazonS3Client = getS3Client();
        if (this.transferUtility == null) {
            this.transferUtility = new TransferUtility(amazonS3Client, context);
        }
        return this.transferUtility;
    }

    private static AwsConfig getAwsConfig() {
        AwsConfig awsConfig = VroongTmsSdk.getSettings().getAwsConfig();
        Preconditions.checkNotNull(awsConfig, "awsConfig");
        return awsConfig;
    }

    public static String buildPublicUrl(String key) {
        AwsConfig config = getAwsConfig();
        String keyPrefix = config.getKeyPrefix();
        if (keyPrefix == null)
            keyPrefix = "";
        key = keyPrefix + key;
        return "https://" + config.getBucket() + ".s3-" + config.getRegion() + ".amazonaws.com/" + key;
    }
}
