package es.zalmedex.wallpaper.Helper.events;

/**
 * Posted through EventBus to make the wallpaper lists reload.
 */
public class ReconnectEvent {
    /** No subscriber reads the text, so it is not kept. */
    public ReconnectEvent(String text) {
    }
}
