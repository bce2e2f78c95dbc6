/*
 * Callback for a tap on a photo item, given that item's position.
 */
package com.mivorio.dev623845.app705364;

public interface PhotoClickListener {
    void onItemClick(int position);
}
