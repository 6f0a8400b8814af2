package es.zalmedex.wallpaper.wallpaper;

import com.badlogic.gdx.f_2;
import com.badlogic.gdx.g;
import com.badlogic.gdx.graphics.a_2;
import com.badlogic.gdx.graphics.e_2;
import com.badlogic.gdx.j;
import com.badlogic.gdx.m;
import com.badlogic.gdx.math.i;

import es.zalmedex.wallpaper.wallpaper.render.config.ThemeSettings;
import es.zalmedex.wallpaper.wallpaper.parallax.ParallaxScene;

public class WallpaperRenderer implements j, m {

	private f_2 app;

	private ParallaxScene renderer;

	private a_2 frameBuffer;

	private int lastSize;

	public static float scaleFactor = 1.2f;

	private boolean rendererReady;

	private String lastTheme;
	
	public static i transform = new i();

	private int fboWidth;
	private int fboHeight;

	public WallpaperRenderer(f_2 app) {
		this.app = app;
		g.d.a(this);

	}

	private void renderFrame(float dt) {
		e_2 gl = g.g;

		gl.glViewport(0, 0, g.b.a(), g.b.b());
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glClear(16384); // GL_COLOR_BUFFER_BIT
		renderer.render(frameBuffer);

	}

	private void checkResize(float dt) {
		if (lastSize != g.d.e()) {
			b(g.b.a(), g.b.b());
		}
	}

	private void updateFrameBuffer() {
		int viewWidth;
		int viewHeight;

		int maxSize = ThemeSettings.getTextureSize();

		int screenWidth = g.b.a();
		int screenHeight = g.b.b();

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

		frameBuffer = new com.badlogic.gdx.graphics.i(fboWidth, fboHeight);

	}

	private void resizeRenderer() {
		renderer.setSize(fboWidth, fboHeight);
		renderer.reset();

	}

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
	public void a() {


	}

	@Override
	public void a(float f) {
		checkResize(f);
		renderFrame(f);
	}

	@Override
	public boolean a(char character) {
		return false;
	}

	@Override
	public boolean a(int keycode) {
		return false;
	}

	@Override
	public boolean a(int x, int y) {
		return false;
	}

	@Override
	public boolean a(int x, int y, int pointer) {

		return true;
	}

	@Override
	public boolean a(int x, int y, int pointer, int button) {
		return true;
	}

	@Override
	public void b() {

	}

	@Override
	public void b(int width, int height) {
		lastSize = g.d.e();
		updateFrameBuffer();
		recreateIfChanged();
		resizeRenderer();
		
	}

	@Override
	public boolean b(int keycode) {
		return false;
	}

	@Override
	public boolean b(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public void c() {
		recreateIfChanged();

	}

	@Override
	public boolean c(int amount) {
		return false;
	}

	@Override
	public void d() {
		
	}
	
	public void drawFrame(){
		frameBuffer.a.a(transform);
		frameBuffer.a();
	}

}
