/*
 * Holds one string, set once in the constructor; subscribers read cash directly.
 */
package es.zalmedex.wallpaper.Helper.events;

/**
 * Posted through EventBus with the user's new token count.
 */
public class CashUpdateEvent {
    public final String cash;

    public CashUpdateEvent(String cash) {
        this.cash = cash;
    }
}
