/*
 * A process-wide static holder for the current theme: id, asset flag, tablet flag, layer table and
 * texture size. ThemeLoader writes these values, and the parallax classes read them. Nothing
 * synchronizes access, so readers see whatever was set last.
 */
package es.zalmedex.wallpaper.wallpaper.render.config;

public class ThemeSettings {

	private static String themeId;
	private static boolean useAsset;
	private static boolean tablet;
	/**
	 * Rows of path, moveX, moveY strings; the setter keeps the caller's array reference.
	 */
	private static String[][] layerData;
	private static int textureSize;

	public static String getThemeId() {
		return themeId;
	}

	public static void setTextureSize(int textureSize) {
		ThemeSettings.textureSize = textureSize;
	}

	public static void setThemeId(String themeId) {
		ThemeSettings.themeId = themeId;
	}

	public static void setUseAsset(boolean useAsset) {
		ThemeSettings.useAsset = useAsset;
	}

	public static void setLayerData(String[][] layerData) {
		ThemeSettings.layerData = layerData;
	}

	public static void setTablet(boolean tablet) {
		ThemeSettings.tablet = tablet;
	}

	public static String[][] getLayerData() {
		return layerData;
	}

	public static boolean isUseAsset() {
		return useAsset;
	}

	public static boolean isTablet() {
		return tablet;
	}

	public static int getTextureSize() {
		return textureSize;
	}
}
