// Stand-in for the libGDX engine: a 3D vector.
package com.badlogic.gdx.math;

public class i {
    public float x;
    public float y;
    public float z;

    public i a(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public i a(i v) {
        return a(v.x, v.y, v.z);
    }
}
