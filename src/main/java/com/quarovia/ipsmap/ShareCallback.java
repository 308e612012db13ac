/*
 * Callback that receives a share's title, content, url and bitmap.
 */
package com.quarovia.ipsmap;

import android.graphics.Bitmap;

public interface ShareCallback {
    public void onShare(String title,String content,String url,Bitmap bitmap);
}
