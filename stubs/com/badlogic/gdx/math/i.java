// Stand-in for the libGDX engine: a 3D vector. The camera is flat here: z is not kept.
package com.badlogic.gdx.math;

public class i {
    public float x;
    public float y;

    public i a(float x, float y, float z) {
        this.x = x;
        this.y = y;
        return this;
    }

    public i a(i v) {
        return a(v.x, v.y, 0);
    }
}
