// Stand-in for the libGDX engine: camera with its position and combined projection.
package com.badlogic.gdx.graphics;

public abstract class a_2 {
    /** Position. */
    public final com.badlogic.gdx.math.i a = new com.badlogic.gdx.math.i();
    /** Combined projection, world to -1..1: {x scale, y scale, x shift, y shift}. */
    public final float[] f = new float[4];

    /** Update: recomputes f from the position. */
    public abstract void a();
}
