/*
 * Draws one square texture layer of a parallax wallpaper, shifted by the scene's offsets times
 * this layer's own movement factors. The constructor parses the factors and queues the texture in
 * a per-layer AssetManager, blocking until it has loaded. fetchTexture then takes the texture and
 * its height, and draw renders nothing until a fetch has succeeded. The batch, screen size and
 * rotation are static and shared by every layer, so setBatch, setScreenSize and updateRotation
 * must run before the first draw. The tablet flag in ThemeSettings picks between two rotation
 * mappings.
 */
package es.zalmedex.wallpaper.wallpaper.parallax;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import es.zalmedex.wallpaper.wallpaper.render.config.ThemeSettings;

public class ParallaxLayer {

	private String path;
	private TextureLoader textureLoader;
	private boolean loaded;

	private Texture texture;
	private int height;
	private float moveX;
	private float moveY;

	/**
	 * Read by both draw methods but only set in updateRotation, so layers keep using the rotation
	 * from the last scene reset.
	 */
	private static int rotation;
	private static SpriteBatch batch;
	/**
	 * Side of the square each layer is drawn into; the scene sets it to the tallest layer texture
	 * height.
	 */
	private static int screenSize;
	private static int halfScreenSize;

	/**
	 * Each layer will be changed with these params by the theme.
	 * 
	 * @param path to texture to draw
	 * @param moveX the movement on x axis
	 * @param moveY the movement on y axis
	 */
	public ParallaxLayer(String path, String moveX, String moveY) {
		// Float.parseFloat throws NumberFormatException on text that is not a number, so one bad
		// theme entry stops construction. With moveX 0.6 and an offset of 10, the layer shifts 6
		// pixels.
		this.moveX = Float.parseFloat(moveX);
		this.moveY = Float.parseFloat(moveY);
		startLoading(path);
	}

	public static void setScreenSize(int size) {
		screenSize = size;
		// Integer halving: 1024 gives 512, so drawing from -512 with size 1024 spans -512..512, a
		// square centred on the origin.
		halfScreenSize = screenSize / 2;
	}

	public static void setBatch(SpriteBatch batch) {
		ParallaxLayer.batch = batch;
	}

	private void startLoading(String path) {
		this.path = path;
		textureLoader = new TextureLoader();
		textureLoader.load(this.path);
		// finishLoading blocks until the queued texture is loaded, so the later update() in
		// fetchTexture can report completion at once.
		textureLoader.assetManager.finishLoading();
	}

	/**
	 * Stores the device's current rotation.
	 */
	public static void updateRotation() {
		rotation = Gdx.input.getRotation();
	}

	/**
	 * Rotation 0 adds the scaled offsets and 180 subtracts both. 90 and 270 swap axes, so the
	 * motion follows the device's orientation. Any other value draws nothing. Example: rotation 0,
	 * screenSize 1024, moveX 0.3, offsetX 20 gives x = -512 + 6 = -506.
	 */
	private void drawNormal(float offsetX, float offsetY) {
		if(rotation == 0) {
			batch.draw(texture, -halfScreenSize + (moveX * offsetX), -halfScreenSize + (moveY * offsetY), screenSize, screenSize);
		} else if(rotation == 180) {
			batch.draw(texture, -halfScreenSize - (moveX * offsetX), -halfScreenSize - (moveY * offsetY), screenSize, screenSize);
		} else if(rotation == 90) {
			batch.draw(texture, -halfScreenSize - (moveY * offsetY), -halfScreenSize + (moveX * offsetX), screenSize, screenSize);
		} else if(rotation == 270) {
			batch.draw(texture, -halfScreenSize + (moveY * offsetY), -halfScreenSize - (moveX * offsetX), screenSize, screenSize);
		}
	}

	/**
	 * When the tablet it's detected the layers should be inverted.
	 *
	 * @param offsetX offset on x axis.
	 * @param offsetY offset on y axis.
	 */
	private void drawReversed(float offsetX, float offsetY) {
		// Each rotation uses the formula drawNormal uses for the rotation 90 degrees before it.
		// Here 90 matches drawNormal's 180, 270 matches 0, 180 matches 90, and 0 matches 270.
		if(rotation == 90) {
			batch.draw(texture, -halfScreenSize - (moveX * offsetX), -halfScreenSize - (moveY * offsetY), screenSize, screenSize);
		} else if(rotation == 270) {
			batch.draw(texture, -halfScreenSize + (moveX * offsetX), -halfScreenSize + (moveY * offsetY), screenSize, screenSize);
		} else if(rotation == 180) {
			batch.draw(texture, -halfScreenSize + (moveY * offsetY), -halfScreenSize - (moveX * offsetX), screenSize, screenSize);
		} else if(rotation == 0) {
			batch.draw(texture, -halfScreenSize - (moveY * offsetY), -halfScreenSize + (moveX * offsetX), screenSize, screenSize);
		}
	}

	public int getHeight() {
		return height;
	}

	public void draw(float offsetX, float offsetY) {
		// A layer whose texture has not been fetched yet is skipped instead of drawing a null
		// texture.
		if(loaded) {
			if(ThemeSettings.isTablet()) {
				drawReversed(offsetX, offsetY);
			} else {
				drawNormal(offsetX, offsetY);
			}
		}
	}

	public boolean fetchTexture(int width, int height) {
		// loaded is cleared first, so the layer stays hidden whenever the manager has not
		// finished. The method returns true only when update() reports that every queued asset is
		// done.
		loaded = false;
		boolean ok = false;
		if(this.textureLoader.assetManager.update()) {
			texture = this.textureLoader.assetManager.get(this.path, Texture.class);
			this.height = texture.getHeight();
			loaded = true;
			ok = true;
		}
		return ok;
	}

	/**
	 * Each layer owns its own AssetManager. The resolver is chosen from ThemeSettings.isUseAsset
	 * when loading starts: the default resolver for files packaged with the app, or the
	 * external-storage resolver for theme files on the device.
	 */
	private class TextureLoader implements Disposable {

		public AssetManager assetManager;

		private void loadWithResolver(String image) {
			assetManager = new AssetManager(new ExternalFileHandleResolver());
			assetManager.load(image, Texture.class);
		}

		private void loadPlain(String image) {
			assetManager = new AssetManager();
			assetManager.load(image, Texture.class);
		}

		public void load(String image) {
			if(ThemeSettings.isUseAsset()) {
				loadPlain(image);
			} else {
				loadWithResolver(image);
			}
		}

		@Override
		public void dispose() {
			// Disposing the manager also releases the texture it loaded.
			assetManager.dispose();
		}

	}
}
