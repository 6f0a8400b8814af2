/*
 * Downloads one wallpaper's files into a per-id folder on external storage and reports progress
 * through a reused broadcast intent. The "tipo" extra picks the path: 0 or 1 fetches info.json,
 * reads the image list through WallpaperInfo and downloads each image, while 2 or 4 fetches a
 * single 0.gif or 0.mp4. Both paths then save thumb.jpg and remove the id from
 * CarouselItemFragment.downloading. Last comes a broadcast with "completo" set to true. Any other
 * "tipo" does nothing and sends no broadcast.
 */
package es.zalmedex.wallpaper.otros.DownloadQueue;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.carousel.CarouselItemFragment;
import es.zalmedex.wallpaper.wallpaper.data.info.WallpaperInfo;
import es.zalmedex.wallpaper.wallpaper.util.HttpFetcher;
import es.zalmedex.wallpaper.wallpaper.util.WallpaperStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService{
	
	/**
	 * One intent is shared by every broadcast and every queued request, so each send must set all
	 * four extras again or it carries the previous values.
	 */
	Intent broadcastIntent = new Intent ("es.zalmedex.downloadBroadcast");
	
	public DownloadService() {
		super("DownloadService");
	}
	
	/**
	 * Resolves both paths canonically, so a name such as "../x" that climbs out of the folder
	 * fails the prefix check. The appended separator makes a sibling folder whose name merely
	 * starts with the same text fail as well.
	 */
	private static boolean isInsideDirectory(String directorio, String name) throws IOException {
		File base = new File(directorio).getCanonicalFile();
		File target = new File(directorio, name).getCanonicalFile();
		return target.getPath().startsWith(base.getPath() + File.separator);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		InputStream input = null;
		OutputStream output = null;
		// A missing "tipo" extra defaults to 0 and takes the wallpaper path.
		int tipo = intent.getIntExtra("tipo", 0);
		// Counts handled images in order, including failed ones, so the index sent in progress
		// broadcasts matches the position in info.json.
		int posicion = 0;
		if (tipo == 0 || tipo == 1){
			//wallpaper
			String dir1 = intent.getStringExtra("carpeta");
			String wallpaper = intent.getStringExtra("id");
			
			String urlBase = "http://downloads.example/wallpaper2/" + dir1 + wallpaper;
			
			String directorio = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/" + wallpaper + "/";
			WallpaperStorage.createDirectory(directorio);
			String json = HttpFetcher.httpGet( urlBase + "/info.json" );
			// When info.json cannot be fetched, no images or thumbnail are requested, yet the id
			// is still cleared and a completion broadcast with progress 0 is sent.
			if (json != null){
				WallpaperStorage.saveText( directorio, "info.json", json );
				WallpaperInfo wpInfo = new WallpaperInfo( json );
				String[] imgs = wpInfo.getImageNames();
				for (String img : imgs){
					try {
						// Rejects names that would escape the wallpaper folder before any request
						// is made; the IOException falls into the catch below, which logs it and
						// moves on to the next image.
						if (img == null || !isInsideDirectory(directorio, img)) {
							throw new IOException("Invalid image name: " + img);
						}
						URL url = new URL( urlBase + "/" + img );
						URLConnection connection = url.openConnection();
						int fileLength = connection.getContentLength();
						
						input = new BufferedInputStream( connection.getInputStream(), 10240 );
						output = new FileOutputStream(directorio + img, false);
						byte data[] = new byte[1024];
						int total = 0;
						int count;
						while ((count = input.read(data)) != -1) {
							total += count;
							// Progress is a percentage of the reported length, e.g. 1024 of 2048
							// bytes gives 50. The long multiply keeps total*100 from overflowing
							// on large files, and an unknown length (-1) reports 0.
							broadcastIntent.putExtra("progress", fileLength > 0 ? (int) (total * 100L / fileLength) : 0);
							broadcastIntent.putExtra("wallpaper", wallpaper);
							broadcastIntent.putExtra("posicion", posicion);
							broadcastIntent.putExtra("completo", false);
							sendBroadcast(broadcastIntent);
							output.write(data, 0, count);
						}
						output.close();
						input.close();
					} catch (MalformedURLException e2) {
						e2.printStackTrace();
						Log.e( "error", "e1: " + e2.toString() );
					} catch(IOException e1){
						Log.e( "error", "e2: " + e1.toString() );
						e1.printStackTrace();
					}
					posicion++;
				}
				try {
					Bitmap bitmap = null;
					input = new URL( urlBase + "/thumb.jpg" ).openConnection().getInputStream();
					bitmap = BitmapFactory.decodeStream( input );
					input.close();
					WallpaperStorage.saveBitmap(directorio, "thumb.jpg", bitmap);
				} catch (IOException e3) {
					Log.e( "error", "e3: " + e3.toString() );
					e3.printStackTrace();
				}
			}
			
			CarouselItemFragment.downloading.remove(wallpaper);
			
			// The final state only reflects whether info.json arrived, not whether every image
			// succeeded.
			broadcastIntent.putExtra("progress", json != null ? 100 : 0);
			broadcastIntent.putExtra("wallpaper", wallpaper);
			broadcastIntent.putExtra("posicion", posicion);
			broadcastIntent.putExtra("completo", true);
			sendBroadcast(broadcastIntent);
		}else if (tipo == 2 || tipo == 4){
			//gif y video
			String dir1 = intent.getStringExtra("carpeta");
			String ext = "0.gif";
			// The folder text alone picks the file name; any other folder downloads 0.gif.
			if (dir1.equals("gif-videouploads/video/"))
				ext = "0.mp4";
			String wallpaper = intent.getStringExtra("id");
			
			String urlBase = "http://downloads.example/wallpaper2/" + dir1 + wallpaper;
			String directorio = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/" + wallpaper + "/";
			WallpaperStorage.createDirectory(directorio);
			
			try {
				URL url = new URL( urlBase + "/" + ext );
				URLConnection connection = url.openConnection();
				int fileLength = connection.getContentLength();
				
				input = new BufferedInputStream( connection.getInputStream(), 10240 );
				output = new FileOutputStream(directorio + ext, false);
				byte data[] = new byte[1024];
				int total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					broadcastIntent.putExtra("progress", fileLength > 0 ? (int) (total * 100L / fileLength) : 0);
					broadcastIntent.putExtra("wallpaper", wallpaper);
					broadcastIntent.putExtra("posicion", posicion);
					broadcastIntent.putExtra("completo", false);
					sendBroadcast(broadcastIntent);
					output.write(data, 0, count);
				}
				output.close();
				input.close();
			} catch (MalformedURLException e2) {
				e2.printStackTrace();
				Log.e( "error", "e1: " + e2.toString() );
			} catch(IOException e1){
				Log.e( "error", "e2: " + e1.toString() );
				e1.printStackTrace();
				// A failed transfer removes the partial file, so the existence check for the final
				// broadcast reports 0 instead of 100.
				new File(directorio + ext).delete();
			}
			
			try {
				Bitmap bitmap = null;
				input = new URL( urlBase + "/thumb.jpg" ).openConnection().getInputStream();
				bitmap = BitmapFactory.decodeStream( input );
				input.close();
				WallpaperStorage.saveBitmap(directorio, "thumb.jpg", bitmap);
			} catch (IOException e3) {
				Log.e( "error", "e3: " + e3.toString() );
				e3.printStackTrace();
			}
			
			CarouselItemFragment.downloading.remove(wallpaper);
			
			broadcastIntent.putExtra("progress", new File(directorio + ext).exists() ? 100 : 0);
			broadcastIntent.putExtra("wallpaper", wallpaper);
			broadcastIntent.putExtra("posicion", 0);
			broadcastIntent.putExtra("completo", true);
			sendBroadcast(broadcastIntent);
		}
		
	}
}
