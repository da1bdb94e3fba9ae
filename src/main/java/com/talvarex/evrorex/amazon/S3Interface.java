package com.talvarex.evrorex.amazon;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * What S3Custom offers to the download code: fetch an object's stream, read it whole, close the
 * object and ask its size.
 */
public interface S3Interface {
    InputStream getDataForObject(String bucketKeyName, String objectKeyName);

    /**
     * Reads the whole stream into one in-memory buffer.
     */
    ByteArrayOutputStream read(InputStream input);

    void close();

    long getContentLength();
}
