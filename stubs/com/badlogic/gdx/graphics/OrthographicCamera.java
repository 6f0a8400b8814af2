// Stand-in for the libGDX engine: orthographic camera, viewport width x height centred on its position.
package com.badlogic.gdx.graphics;

public class OrthographicCamera extends Camera {
    private final float width;
    private final float height;

    public OrthographicCamera(float width, float height) {
        this.width = width;
        this.height = height;
        update();
    }

    @Override
    public void update() {
        combined[0] = 2f / width;
        combined[1] = 2f / height;
        combined[2] = -position.x * combined[0];
        combined[3] = -position.y * combined[1];
    }
}
