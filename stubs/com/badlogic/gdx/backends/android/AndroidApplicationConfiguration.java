// Stand-in for the libGDX engine: Android application configuration. The app sets these flags;
// this stand-in acts on none of them.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    public boolean h;
    public boolean i;
    public boolean j;
    public boolean k;
    public boolean n;
    public boolean s;
}
