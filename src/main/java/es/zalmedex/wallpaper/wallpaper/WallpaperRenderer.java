/*
 * Draws the parallax scene as the libGDX screen and sizes its camera against the theme's
 * texture-size limit. A resize, including one triggered by a detected rotation change during
 * render, recomputes the target size and builds a new camera. It then rebuilds the scene if the
 * theme changed and finally resizes the scene. drawFrame moves the current camera to the shared
 * static transform, which WallpaperListener updates from scroll offsets.
 */
package es.zalmedex.wallpaper.wallpaper;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

import es.zalmedex.wallpaper.wallpaper.render.config.ThemeSettings;
import es.zalmedex.wallpaper.wallpaper.parallax.ParallaxScene;

public class WallpaperRenderer implements Screen, InputProcessor {

	private Game app;

	private ParallaxScene renderer;

	private Camera camera;

	/**
	 * Holds the rotation seen at the last resize, so render can detect an orientation change on
	 * its own.
	 */
	private int lastSize;

	public static float scaleFactor = 1.2f;

	private boolean rendererReady;

	private String lastTheme;
	
	public static Vector3 transform = new Vector3();

	private int fboWidth;
	private int fboHeight;

	public WallpaperRenderer(Game app) {
		this.app = app;
		// Takes over libGDX input as soon as it is built.
		Gdx.input.setInputProcessor(this);

	}

	private void renderFrame(float dt) {
		GL20 gl = Gdx.gl;

		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		renderer.render(camera);

	}

	private void checkResize(float dt) {
		if (lastSize != Gdx.input.getRotation()) {
			// Calling resize records the new rotation, so this fires once per orientation change.
			resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		}
	}

	private void updateFrameBuffer() {
		int viewWidth;
		int viewHeight;

		// Example: with a limit of 1024 on a 1080x1920 screen, 1080*1.2 exceeds 1024. The smaller
		// scale is 1024/1920, so the target becomes 480x853.
		int maxSize = ThemeSettings.getTextureSize();

		int screenWidth = Gdx.graphics.getWidth();
		int screenHeight = Gdx.graphics.getHeight();

		/*
		 * Determine the render target size from the texture size setting:
		 * if the screen scaled by scaleFactor exceeds it, the screen size is
		 * shrunk to fit; otherwise the native resolution is used.
		 */

		if ((screenWidth * scaleFactor) > maxSize
				|| (screenHeight * scaleFactor) > maxSize) {
			// screen is larger than what the user wants
			float scaleWidth = ((float) maxSize) / screenWidth;
			float scaleHeight = ((float) maxSize) / screenHeight;
			float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth; // get the smallest scale
			viewWidth = (int) (screenWidth * scale * 0.8333f);
			viewHeight = (int) (screenHeight * scale * 0.8333f);
		} else {
			// user texturesize is larger than the screen, render to native resolution to prevent upscaling
			viewWidth = screenWidth;
			viewHeight = screenHeight;
		}

		fboWidth = viewWidth;
		fboHeight = viewHeight;

		// Replacing the camera drops the position set by drawFrame until the next offset change
		// calls it again.
		camera = new OrthographicCamera(fboWidth, fboHeight);

	}

	private void resizeRenderer() {
		renderer.setSize(fboWidth, fboHeight);
		// Called after every camera rebuild, so the scene always matches the current target size.
		renderer.reset();

	}

	/**
	 * Layers load before the batch is attached and the scene is sized. The theme id and asset flag
	 * recorded here are what recreateIfChanged compares against.
	 */
	private void createRenderer() {
		renderer = new ParallaxScene();
		renderer.loadLayers();
		renderer.attachBatch();
		renderer.resize();
		lastTheme = ThemeSettings.getThemeId();
		rendererReady = ThemeSettings.isUseAsset();
	}

	private void recreateIfChanged() {
		// recreate renderer if the theme changed, or the asset setting changed while no renderer exists
		if ((lastTheme != ThemeSettings.getThemeId())
				|| (rendererReady != ThemeSettings.isUseAsset() && renderer == null)) {
			createRenderer();

		}
	}


	@Override
	public void show() {


	}

	@Override
	public void render(float f) {
		checkResize(f);
		renderFrame(f);
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {

		// Returning true marks drags and touches as handled even though nothing else happens here.
		return true;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return true;
	}

	@Override
	public void pause() {

	}

	@Override
	public void resize(int width, int height) {
		// The rotation is stored before the rebuild steps, which run in the order size, scene
		// check and then scene size.
		lastSize = Gdx.input.getRotation();
		updateFrameBuffer();
		recreateIfChanged();
		resizeRenderer();
		
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public void resume() {
		// A theme change made while paused is picked up here without waiting for a resize.
		recreateIfChanged();

	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public void hide() {
		
	}
	
	/**
	 * Only moves and updates the camera; the new position appears on the next render call. Calling
	 * this before the first resize would find no camera.
	 */
	public void drawFrame(){
		camera.position.set(transform);
		camera.update();
	}

}
