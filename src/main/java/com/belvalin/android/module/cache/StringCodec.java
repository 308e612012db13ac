/*
 * Two string transforms; decode must undo encode for records to read back.
 */
package com.belvalin.android.module.cache;

public interface StringCodec {

    String encode(String str);

    String decode(String str);
}
