/*
 * Fetches objects from Amazon S3 and copies their bytes into memory. getInstance builds one
 * AmazonS3Client on first use from Cognito credentials and reuses it after that. getDataForObject
 * opens an object and keeps it in mS3Object, and close and getContentLength act on that field.
 * Those two therefore need an earlier getDataForObject call.
 */
package com.talvarex.evrorex.amazon;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.garvalix.utils.Values;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class S3Custom implements S3Interface {
    private Context mContext;
    private AmazonS3Client client;
    private S3Object mS3Object;
    private Values valuesObj = null;

    public S3Custom(Context pContext) {
        mContext = pContext;
        valuesObj = Values.getInstance();
    }

    /**
     * Builds the client only while client is null, so later calls return the same instance and the
     * keys from Values are read only once.
     */
    public AmazonS3Client getInstance() {
        if (client == null) {
            if (valuesObj == null) {
                valuesObj = Values.getInstance();
            }
            CognitoCachingCredentialsProvider credentialsProvider = new
                    CognitoCachingCredentialsProvider(mContext,
                    valuesObj.jGetKey_K_A(),
                    valuesObj.jGetKey_K_B(),
                    valuesObj.jGetKey_K_C(), null, Regions.EU_WEST_1);
            // Cognito credentials are resolved in EU_WEST_1, while bucket requests go to
            // AP_SOUTHEAST_1; this region and the explicit endpoint below must name the same
            // region.
            Region region = Region.getRegion(Regions.AP_SOUTHEAST_1);
            ClientConfiguration clientConfiguration = new ClientConfiguration();
            // A socket timeout of 0 means reads wait with no time limit.
            clientConfiguration.setSocketTimeout(0);
            client = new AmazonS3Client(credentialsProvider, clientConfiguration);
            client.setRegion(region);
            client.setEndpoint("s3-ap-southeast-1.amazonaws.com");
        }
        return client;
    }

    /**
     * Return InputStream from an object
     */
    @Override
    public InputStream getDataForObject(String bucketKeyName, final String objectKeyName) {
        mS3Object = getInstance().getObject(bucketKeyName, objectKeyName);
        return mS3Object.getObjectContent();
    }

    /**
     * Reads input stream and writes the data into byte array
     */
    @Override
    public ByteArrayOutputStream read(InputStream input) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(8196);
            int bytesRead;
            byte[] data = new byte[1024];
            // The loop ends when read returns -1 at end of stream; a 2500-byte stream is copied in
            // chunks of 1024, 1024 and 452 bytes.
            while ((bytesRead = input.read(data)) > 0) {
                buffer.write(data, 0, bytesRead);
            }
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get null rather than partial data; the input
        // stream is not closed here in either case.
        return null;
    }

    @Override
    public void close() {
        try {
            mS3Object.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getContentLength() {
        // The length comes from the object's metadata, not from the bytes read so far.
        return mS3Object.getObjectMetadata().getContentLength();
    }
}
