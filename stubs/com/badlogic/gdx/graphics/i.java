// Stand-in for the libGDX engine: orthographic camera, viewport width x height centred on its position.
package com.badlogic.gdx.graphics;

public class i extends a_2 {
    private final float width;
    private final float height;

    public i(float width, float height) {
        this.width = width;
        this.height = height;
        a();
    }

    @Override
    public void a() {
        f[0] = 2f / width;
        f[1] = 2f / height;
        f[2] = -a.x * f[0];
        f[3] = -a.y * f[1];
    }
}
