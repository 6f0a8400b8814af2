/*
 * Callback pair for moving or swiping a list item by adapter position.
 */
package es.zalmedex.wallpaper.Helper.touch;

public interface ItemMoveCallback {
    void onItemMove(int fromPosition, int toPosition);
    void onItemSwiped(int position);
}
