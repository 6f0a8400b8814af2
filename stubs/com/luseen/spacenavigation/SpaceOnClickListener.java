// Stand-in for SpaceNavigationView's click listener.
package com.luseen.spacenavigation;

public interface SpaceOnClickListener {
    void onCentreButtonClick();

    /** An item other than the selected one was clicked (it is now selected). */
    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
