/*
 * Reads the chosen theme id and asset flag from the default shared preferences, builds the layer
 * table either from a fixed default or from an info JSON in the theme folder on external storage,
 * and stores the results in ThemeSettings. initTheme does this synchronously while themeLoaded is
 * false. saveTheme persists a new choice and calls reloadTheme, which runs the same work on an
 * AsyncTask and afterwards sets themeLoaded and calls MainActivity.setLwpWallpaper. A
 * JSONException falls back to the default theme. The constructor also records the tablet flag from
 * resources.
 */
package es.zalmedex.wallpaper.wallpaper.render.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.activitys.MainActivity;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class it's responsible of read json theme file and 
 * load all the important theme details to render the parallax layers,
 * and all the values that are read, are stored into class ThemeSettings.
 * 
 *
 */
public class ThemeLoader {

	/**
	 * Static and set only by the async path, so each initTheme call reloads synchronously until an
	 * asynchronous reload has finished.
	 */
	private static boolean themeLoaded = false;
	private static String layoutKey = "layoutID";
	private static String assetKey = "asset";

	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private Context context;
	String folderPath;

	public ThemeLoader(Context context) {
		this.context = context;
		initPrefs();
	}

	private void initPrefs() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefsEditor = prefs.edit();
		applyTabletFlag();
	}

	private void applyTabletFlag() {
		ThemeSettings.setTablet(context.getResources().getBoolean(R.bool.isTablet));
	}

	private void readSettings() {
		// The defaults "0" and true select the built-in theme when nothing has been saved.
		ThemeSettings.setThemeId(prefs.getString(layoutKey, "0"));
		ThemeSettings.setUseAsset(prefs.getBoolean(assetKey, true)); //Use asset used to load by file path within the android project or using a file path.
	}

	private class AsyncThemeLoader extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs off the main thread through doInBackground.
		 */
		protected Void loadInBackground(Void... params) {
			buildFolderPath();
			try {
				loadTheme();
			} catch (JSONException e) {
				useDefaultTheme();
				e.printStackTrace();
			}
			return null;
		}

		protected void applyResult(Void result) {
			// Runs on the main thread through onPostExecute, after the background load has filled
			// ThemeSettings.
			super.onPostExecute(result);
			themeLoaded = true;
			MainActivity.setLwpWallpaper();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			applyResult(result);
		}
	}

	private class SyncThemeLoader {

		private void runSync() {
			buildFolderPath();
			try {
				loadTheme();
			} catch (JSONException e) {
				useDefaultTheme();
				e.printStackTrace();
			}
		}
	}

	/**
	 * This theme will be loaded by default if it's required.
	 */
	private void useDefaultTheme() {
		ThemeSettings.setThemeId("0");
		ThemeSettings.setUseAsset(true);
		// Four rows of path, moveX, moveY with relative paths, loaded through the default resolver
		// because useAsset is set to true. The first row is the back layer. The factor -0.2 makes
		// the front layer move against the tilt.
		String[][] data = new String[4][3];
		data[0][0] = "themes/0/00.jpg";
		data[1][0] = "themes/0/01.png";
		data[2][0] = "themes/0/02.png";
		data[3][0] = "themes/0/03.png";
		data[0][1] = "0.9";
		data[1][1] = "0.6";
		data[2][1] = "0.3";
		data[3][1] = "-0.2";
		data[0][2] = "0.9";
		data[1][2] = "0.6";
		data[2][2] = "0.3";
		data[3][2] = "-0.2";
		ThemeSettings.setLayerData(data);
		ThemeSettings.setTextureSize(1024);
	}

	private void loadTheme() throws JSONException {
		// Needs readSettings to have set a theme id first, or equals is called on null. Otherwise
		// the theme's JSON is read when the folder passes the storage check or getMaxDimension
		// returns 0; if neither holds, the default is used.
		if(ThemeSettings.getThemeId().equals("0")) {
			useDefaultTheme();
		} else {
			if(WallpaperStorage.isValidWallpaper(folderPath, true) || WallpaperStorage.getMaxDimension() == 0) {
				loadFromJson();
			} else {
				useDefaultTheme();
			}
		}
	}

	private void loadFromJson() throws JSONException {
		String[][] layers = parseImages();
		ThemeSettings.setTextureSize(WallpaperStorage.getMaxDimension());
		ThemeSettings.setLayerData(layers);
	}

	/**
	 * @return A bidimensional array with all the info required to build all the layers.
	 * @throws JSONException if the theme info can't be parsed.
	 */
	private String[][] parseImages() throws JSONException {
		// Expects an object with an "images" array whose entries have "img" and "move". A missing
		// key throws JSONException, which leads to the default theme. The single move value fills
		// both axes. The prefix leaves out the storage root so the external resolver can resolve
		// it: id "5" and img "a.png" give "/Android/data/<package>/<folder>/5/a.png".
		String info = WallpaperStorage.readInfoJson(folderPath);
		JSONObject json = new JSONObject(info);
		JSONArray images = json.getJSONArray("images");
		int array = images.length();
		String[][] imageData = new String[array][3];
		String path = "/Android/data/" + context.getPackageName() +  "/" + context.getString(R.string.string_theme_folder) + "/" + ThemeSettings.getThemeId() + "/";
		for(int a = 0; a < array; a++) {
			JSONObject data = images.getJSONObject(a);
			String img = data.getString("img");
			String move = data.getString("move");
			imageData[a][0] = path + img;
			imageData[a][1] = move;
			imageData[a][2] = move;
		}
		return imageData;
	}

	private void buildFolderPath() {
		// Absolute path including the external storage root, used by the WallpaperStorage checks
		// and reads.
		folderPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() +  "/" + context.getString(R.string.string_theme_folder) + "/" + ThemeSettings.getThemeId() + "/";
	}

	public void initTheme() {
		if(!themeLoaded) {
			readSettings();
			new SyncThemeLoader().runSync();
		}
	}

	public void saveTheme(String layoutId, boolean asset) {
		prefsEditor.putString(layoutKey, layoutId);
		prefsEditor.putBoolean(assetKey, asset);
		// commit writes synchronously, so the readSettings call in reloadTheme sees the new
		// values.
		prefsEditor.commit();
		reloadTheme();
	}

	public void reloadTheme() {
		readSettings();
		new AsyncThemeLoader().execute();
	}

}
