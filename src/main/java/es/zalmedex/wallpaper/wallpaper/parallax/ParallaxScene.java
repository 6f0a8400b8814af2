/*
 * Holds an ordered stack of parallax layers and one shared sprite batch, and turns device tilt
 * into a clamped two-axis offset applied to every layer each frame. The expected order is
 * loadLayers, attachBatch, setSize, resize, then render once per frame. resize fetches the
 * textures, sets the shared square size and calls reset. After a reset, a short delay passes
 * before the sensors are sampled as a baseline. From then on, each frame's difference from that
 * baseline moves the offset, which is clamped to plus or minus the maximum offset for the current
 * orientation.
 */
package es.zalmedex.wallpaper.wallpaper.parallax;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.List;

import es.zalmedex.wallpaper.wallpaper.WallpaperListener;
import es.zalmedex.wallpaper.wallpaper.render.config.ThemeSettings;

/**
 * 
 * This class pretend to be a layer stack, by handling order and scroll of the
 * layers.
 * 
 *
 */
public class ParallaxScene {

	private int width;
	private int height;

	/**
	 * Largest distance, in pixels, that the offset may travel either way on each axis; recomputed
	 * only when a new baseline is taken.
	 */
	private int maxOffsetX;
	private int maxOffsetY;
	public float offsetX;
	private float offsetY;
	private float speed;
	private float sensorX;
	private float sensorY;
	private float elapsed;
	private boolean animating = false;
	/**
	 * Seconds to wait after a reset before the sensor baseline is read.
	 */
	private float startDelay = 0.3f;

	private List<ParallaxLayer> layers = new ArrayList<ParallaxLayer>();
	private int maxSize;
	private SpriteBatch batch = new SpriteBatch();


	/**
	 * Simply draws each layer ordered, because they are inserted in order in
	 * the list.
	 */
	private void drawLayers(Camera camera) {
		// List order is draw order, so the first layer ends up furthest back.
		batch.begin();
		for(int a = 0; a < layers.size(); a++)
			layers.get(a).draw(offsetX, offsetY);
		batch.end();
		batch.setProjectionMatrix(camera.combined);
	}

	/**
	 * Stores the baseline reading. Roll and pitch are negated so they move the scene in the same
	 * sense as the accelerometer path.
	 */
	private void readSensors() {
		if(WallpaperListener.accelerometerEnabled) {
			sensorX = Gdx.input.getAccelerometerX();
			sensorY = Gdx.input.getAccelerometerY();
		} else {
			sensorX = Gdx.input.getRoll() * -1;
			sensorY = Gdx.input.getPitch() * -1;
		}

		if(ThemeSettings.isTablet()) {
			computeOffsetsFlipped();
		} else {
			computeOffsetsNormal();
		}
	}

	/**
	 * The maximum offset is the texture size beyond the screen side divided by the sensitivity,
	 * using integer division, and a sensitivity of 0 throws ArithmeticException. Example: maxSize
	 * 1024, width 720, sensitivityX 2 gives 152. Rotations 90 and 270 pair the X axis with the
	 * height instead.
	 */
	private void computeOffsetsNormal() {
		int rot = Gdx.input.getRotation();
		if (rot == 0 || rot == 180) {
			maxOffsetX = (maxSize - this.width) / WallpaperListener.sensitivityX;
			maxOffsetY = (maxSize - this.height) / WallpaperListener.sensitivityY;
		} else if (rot == 90 || rot == 270) {
			maxOffsetX = (maxSize - this.height) / WallpaperListener.sensitivityX;
			maxOffsetY = (maxSize - this.width) / WallpaperListener.sensitivityY;
		} else {
			maxOffsetX = (maxSize - this.width) / WallpaperListener.sensitivityX;
			maxOffsetY = (maxSize - this.height) / WallpaperListener.sensitivityY;
		}
	}

	/**
	 * The same calculation with width and height swapped, matching the tablet mapping in
	 * ParallaxLayer.drawReversed.
	 */
	private void computeOffsetsFlipped() {
		int rot = Gdx.input.getRotation();
		if (rot == 0 || rot == 180) {
			maxOffsetX = (maxSize - this.height) / WallpaperListener.sensitivityX;
			maxOffsetY = (maxSize - this.width) / WallpaperListener.sensitivityY;
		} else if (rot == 90 || rot == 270) {
			maxOffsetX = (maxSize - this.width) / WallpaperListener.sensitivityX;
			maxOffsetY = (maxSize - this.height) / WallpaperListener.sensitivityY;
		} else {
			maxOffsetX = (maxSize - this.height) / WallpaperListener.sensitivityX;
			maxOffsetY = (maxSize - this.width) / WallpaperListener.sensitivityY;
		}
	}

	private void update() {
		updateOffsets();
	}

	/**
	 * The delta is the current reading minus the baseline, scaled by speed. When the offset stays
	 * in range, the baseline moves by that scaled delta, so the offset eases toward the tilt over
	 * several frames. Example: speed 0.13 and a reading 2 above the baseline give deltaX 0.26, and
	 * with maxOffsetX 152 the offset grows by 152*0.26/8 ≈ 4.94. When clamped, the baseline stays
	 * put.
	 */
	private void updateOffsets() {
		if(animating) {

			float deltaY;
			float deltaX;

			if (WallpaperListener.accelerometerEnabled) {
				deltaY = Gdx.input.getAccelerometerY() - sensorY;
				deltaX = Gdx.input.getAccelerometerX() - sensorX;
			} else {
				deltaY = (Gdx.input.getPitch() * -1) - sensorY;
				deltaX = (Gdx.input.getRoll() * -1) - sensorX;
			}

			deltaX *= speed;

			offsetX += maxOffsetX * deltaX / 8;
			if (offsetX > maxOffsetX) {
				offsetX = maxOffsetX;
			} else if (offsetX < -maxOffsetX) {
				offsetX = -maxOffsetX;
			} else {
				sensorX += deltaX;
			}

			deltaY *= speed;

            offsetY += maxOffsetY * deltaY / 8;
            if (offsetY > maxOffsetY) {
                offsetY = maxOffsetY;
            } else if (offsetY < -maxOffsetY) {
                offsetY = -maxOffsetY;
            } else {
                sensorY += deltaY;
            }
		} else {
			// Until the delay has passed, frame times are summed, so the first sample is taken
			// after the device settles.
			elapsed += Gdx.graphics.getDeltaTime();
			if(elapsed >= startDelay) {
				readSensors();
				animating = true;
			}
		}
	}

	/**
	 * Creates all the layers and put them in the list.
	 */
	public void loadLayers() {
		// Each row is path, moveX, moveY. Every constructor call blocks until its texture is
		// loaded.
		String[][] data = ThemeSettings.getLayerData();
		for(int a = 0; a < data.length; a++) {
			layers.add(new ParallaxLayer(data[a][0], data[a][1], data[a][2]));
		}
	}

	/**
	 * Store the real screen size.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Updates the offsets and draws the layers; meant to be called each frame.
	 * @param camera The camera that is controlling this scene.
	 */
	public void render(Camera camera) {
		update();
		drawLayers(camera);
	}

	public void attachBatch() {
		ParallaxLayer.setBatch(batch);
	}

	/**
	 * Fetches the layer textures, takes the largest texture height as the
	 * scene size and resets the offsets.
	 */
	public void resize() {
		// Heights come from the fetched textures; a layer whose fetch did not complete keeps its
		// earlier height.
		for(int a = 0; a < layers.size(); a++)
			layers.get(a).fetchTexture(width, height);

		// Needs at least one layer; an empty list throws IndexOutOfBoundsException. The loop keeps
		// the largest height, so heights 1024 and 2048 give 2048.
		int maxHeight = layers.get(0).getHeight();
		for(int b = 0; b < layers.size(); b++) {
			if(maxHeight != layers.get(b).getHeight() && maxHeight < layers.get(b).getHeight())
				maxHeight = layers.get(b).getHeight();
		}

		maxSize = maxHeight;
		ParallaxLayer.setScreenSize(maxHeight);
		reset();
	}

	/**
	 * Resets all the required values to set the scene offsets to 0.
	 */
	public void reset() {
		// Fraction of the sensor difference applied per frame: larger for accelerometer readings
		// than for roll and pitch.
		if(WallpaperListener.accelerometerEnabled) {
			speed = 0.13f;
		} else {
			speed = 0.03f;
		}
		animating = false;
		elapsed = 0;
		offsetX = 0;
		offsetY = 0;
		// Rotation is captured once per reset, while the maximum offsets read it again when the
		// baseline is taken.
		ParallaxLayer.updateRotation();
	}
}
