/*
 * Callback interface with a single method that takes a row position as an int.
 */
package com.quarovia.ipsmap.ui.item;

/**
 * Receives the holder's position as read at the moment of the long click.
 */
public interface ItemLongPositionListener {
    void onItemLongClick(int position);
}
