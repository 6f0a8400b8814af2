/*
 * Parses a wallpaper's info.json into its name and an ordered list of image entries, each holding
 * an "img" file name and a "move" value. DownloadService uses getImageNames to decide which images
 * to fetch.
 */
package es.zalmedex.wallpaper.wallpaper.data.info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperInfo {
	private String name;
	private List<ImageEntry> images = new ArrayList<ImageEntry>();
	
	public WallpaperInfo(String json){
		parseJson(json);
	}
	
	private void parseJson(String json){
		try {
			JSONObject obj = new JSONObject(json);
			this.name = obj.getString("name");
			JSONArray images = obj.getJSONArray("images");
			for (int i=0;i<images.length();i++){
				JSONObject image = images.getJSONObject(i);
				ImageEntry syle = new ImageEntry(image.getString("img"), image.getString("move"));
				this.images.add(syle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.images.clear();
		}
	}
	
	public String getName(){
		return this.name;
	}
	
	/**
	 * Keeps the order of the JSON "images" array.
	 */
	public String[] getImageNames(){
		int size = images.size();
		String[] ret = new String[size];
		for (int i=0;i<size;i++){
			ret[i] = images.get(i).getImg();
		}
		return ret;
	}
	
	class ImageEntry{
		private String img, move;
		
		public ImageEntry(String img, String move){
			this.img=img;
			this.move=move;
		}
		
		public String getImg() {
			return img;
		}
	}

}
