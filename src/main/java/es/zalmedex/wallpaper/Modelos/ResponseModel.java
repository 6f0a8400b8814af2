/*
 * Gson writes the three fields by name, so they must match the JSON keys; the getters only read
 * them back.
 */
package es.zalmedex.wallpaper.Modelos;

/**
 * Server answer to the API posts, filled by Gson from {"done": .., "message": .., "key": ..}.
 */
public class ResponseModel {

    boolean done;
    String message;
    String key;

    public boolean isDone() {
        return done;
    }

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return key;
    }
}
