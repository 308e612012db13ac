/*
 * Encodes whole record strings as Base64 text for storage and decodes them back to the original
 * string.
 */
package com.belvalin.android.module.cache.impl;

import android.util.Base64;

import com.belvalin.android.module.cache.StringCodec;

/**
 * 实现StringCodec接口,使用Base64对Json字符串进行加解密
 *
 */

public class Base64Codec implements StringCodec {

    @Override
    public String encode(String str) {
        // Uses the platform default charset both ways; the DEFAULT flag wraps long output with
        // line breaks, which decode accepts.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }

    @Override
    public String decode(String str) {
        byte[] bytes = Base64.decode(str, Base64.DEFAULT);
        return new String(bytes);
    }
}
