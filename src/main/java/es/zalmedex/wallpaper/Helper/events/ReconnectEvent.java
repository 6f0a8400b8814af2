package es.zalmedex.wallpaper.Helper.events;

/**
 * Posted through EventBus to make the wallpaper lists reload.
 */
public class ReconnectEvent {
    public final String text;

    public ReconnectEvent(String text) {
        this.text = text;
    }
}
