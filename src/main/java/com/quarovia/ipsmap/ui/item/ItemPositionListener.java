/*
 * Single-method callback receiving the position of a clicked list row.
 */
package com.quarovia.ipsmap.ui.item;

public interface ItemPositionListener {
    void onItemClick(int position);
}
