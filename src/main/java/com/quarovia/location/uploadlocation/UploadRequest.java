/*
 * Hands an app type, key and time to MapController.uploader.
 */
package com.quarovia.location.uploadlocation;

import com.quarovia.location.ipsmap.MapController;

/**
 * One upload request of an app type; send hands it to the uploader set on MapController (without
 * one nothing is sent).
 */
public class UploadRequest {
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    public void setType(int type) {
        this.type = type;
    }

    public void send(String appKey, long timestamp) {
        // The uploader is read on each send, so one set later is used by later sends.
        if (MapController.uploader != null) {
            MapController.uploader.upload(type, appKey, timestamp);
        }
    }
}
