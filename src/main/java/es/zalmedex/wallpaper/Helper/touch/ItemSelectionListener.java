/*
 * Hooks for a list row when a drag starts and when it clears.
 */
package es.zalmedex.wallpaper.Helper.touch;

public interface ItemSelectionListener {
    void onItemSelected();

    void onItemClear();
}
