/*
 * Single-method callback that gives its implementer a RegionAdapter through onAdapterAttached.
 */
package com.quarovia.ipsmap.ui.item;

import com.quarovia.ipsmap.ui.adapter.RegionAdapter;

public interface AdapterAttachListener {
    void onAdapterAttached(RegionAdapter adapter);
}
