// Stand-in for the libGDX engine: camera with its position and combined projection.
package com.badlogic.gdx.graphics;

public abstract class Camera {
    public final com.badlogic.gdx.math.Vector3 position = new com.badlogic.gdx.math.Vector3();
    /** Combined projection, world to -1..1: {x scale, y scale, x shift, y shift}. */
    public final float[] combined = new float[4];

    /** Recomputes combined from the position. */
    public abstract void update();
}
