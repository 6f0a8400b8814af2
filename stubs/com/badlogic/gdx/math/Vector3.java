// Stand-in for the libGDX engine: a 3D vector. The camera is flat here: z is not kept.
package com.badlogic.gdx.math;

public class Vector3 {
    public float x;
    public float y;

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector3 set(Vector3 v) {
        return set(v.x, v.y, 0);
    }
}
