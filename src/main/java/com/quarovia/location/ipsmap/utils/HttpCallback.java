/*
 * Callback type for HttpRequest. execute picks the method to call by the callback's subclass:
 * plain callbacks get onSuccess, BitmapCallback gets onBitmap and FileCallback gets onFile, with
 * onFailure shared by all.
 */
package com.quarovia.location.ipsmap.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Result of an HttpRequest, delivered on the main thread: the body as text, or for the nested
 * kinds the body decoded as a bitmap or written to a file.
 */
public abstract class HttpCallback {

    public abstract void onSuccess(String body);

    public abstract void onFailure(Exception e);

    public abstract static class BitmapCallback extends HttpCallback {
        public abstract void onBitmap(Bitmap bitmap);

        /**
         * Empty here because execute sends results for this subclass to onBitmap, never to
         * onSuccess.
         */
        @Override
        public void onSuccess(String body) {
        }
    }

    public abstract static class FileCallback extends HttpCallback {
        /** Where the body is written. */
        public abstract File getFile();

        public abstract void onFile(File file);

        /**
         * Empty here because execute sends results for this subclass to onFile, never to
         * onSuccess.
         */
        @Override
        public void onSuccess(String body) {
        }
    }
}
