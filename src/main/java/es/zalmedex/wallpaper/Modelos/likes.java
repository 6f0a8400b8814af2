/*
 * Mutable pair of a wallpaper string and a user string, with plain getters and setters. There is
 * no no-argument constructor, so both values must be given when it is created.
 */
package es.zalmedex.wallpaper.Modelos;

public class likes {
    String wallpaper;
    String user;

    public likes(String wallpaper, String user) {
        this.wallpaper = wallpaper;
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setWallpaper(String wallpaper) {
        this.wallpaper = wallpaper;
    }
}
