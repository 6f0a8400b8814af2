// Stand-in for SpaceNavigationView's click listener.
package com.luseen.spacenavigation;

public interface f_2 {
    /** The centre button was clicked. */
    void a();

    /** An item other than the selected one was clicked (it is now selected). */
    void a(int itemIndex, String itemName);

    /** The selected item was clicked again. */
    void b(int itemIndex, String itemName);
}
