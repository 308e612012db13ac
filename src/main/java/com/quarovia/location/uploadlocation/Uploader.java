/*
 * Declares one callback that takes a numeric type, an app key and a timestamp.
 */
package com.quarovia.location.uploadlocation;

/**
 * The host app's channel for upload requests, set with MapController.setUploader.
 */
public interface Uploader {
    void upload(int type, String appKey, long timestamp);
}
