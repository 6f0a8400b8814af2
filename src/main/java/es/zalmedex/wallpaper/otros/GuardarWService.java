/*
 * Builds a saved wallpaper folder from image paths, preview bitmaps, crop rectangles and per-image
 * effect lists, all read from static fields that must be filled before the service is created,
 * because onCreate starts the work at once. An AsyncTask runs saveWallpaper off the main thread.
 * saveWallpaper empties a temp directory and writes info.json, then processImages writes each
 * cropped, effected image, createThumbnailFile writes a 512x512 composite, and finishSave renames
 * the temp directory to a timestamp-named folder and stops the service. Progress is reported by
 * replacing one notification.
 */
package es.zalmedex.wallpaper.otros;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.wrmndfzzy.pngquant.LibPngQuant;

import es.zalmedex.wallpaper.Helper.effects.ImageEffects;
import es.zalmedex.wallpaper.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuardarWService extends Service
{
    /**
     * Source image paths; its size sets the number of JSON entries, processed images and thumbnail
     * layers, and the length of outputFiles.
     */
    public static ArrayList<String> imagePaths;
    /**
     * Per-image crop rectangles, indexed like imagePaths; processImages shifts each one's left and
     * top in place by cropBounds.
     */
    public static RectF[] cropRects;
    /**
     * Origin of the crop area; its left and top are subtracted from every crop rectangle before
     * scaling.
     */
    public static Rect cropBounds;
    /**
     * Effect name lists, looked up through effectKeys and applied in list order.
     */
    public static Map<Integer, List<String>> effectsByIndex;
    /**
     * One entry per image index; a null entry, or a key missing from effectsByIndex, means the
     * image gets no effects.
     */
    public static List<Integer> effectKeys;
    /**
     * Preview bitmaps, indexed like imagePaths; their sizes feed the crop math and they are the
     * thumbnail layers.
     */
    public static Bitmap[] bitmaps;
    /**
     * The current time in milliseconds, used both as the "name" in info.json and as the final
     * folder name.
     */
    public static String folderName;
    /**
     * Slot 0 holds info.json, slot 1 the thumbnail and slot i+2 image i.
     */
    public static File[] outputFiles;

    Thread worker = null;

    Handler handler = new Handler();

    public GuardarWService()
    {
    }

    /**
     * Stores its arguments in the static fields, so the values outlive this instance and are what
     * the instance created by the system reads.
     */
    public GuardarWService(ArrayList<String> paths, Bitmap[] previews, Rect bounds, RectF[] rects, Map<Integer, List<String>> effects, List<Integer> keys) {
        GuardarWService.imagePaths = paths;
        GuardarWService.cropBounds = bounds;
        GuardarWService.cropRects = rects;
        GuardarWService.bitmaps = previews;
        GuardarWService.effectsByIndex = effects;
        GuardarWService.effectKeys = keys;
    }

    /**
     * Each layer is stretched to 512x512 regardless of aspect ratio, run through its effects and
     * drawn at the origin, so later layers cover earlier ones wherever they are opaque.
     */
    private Bitmap createThumbnail(Bitmap[] layers) {
        int size = 512;
        Bitmap thumbnail = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888); 
        Canvas canvas = new Canvas(thumbnail);
        new Paint();
        Bitmap layer;
        int i = 0;
        while(i < layers.length){
            layer = Bitmap.createScaledBitmap(layers[i], size, size, true);
            if((GuardarWService.effectKeys.get(i) == null) || (GuardarWService.effectsByIndex == null) || (!GuardarWService.effectsByIndex.containsKey(GuardarWService.effectKeys.get(i)))){
                canvas.drawBitmap(layer, 0, 0, null);
            } else {
                String[] effects = GuardarWService.effectsByIndex.get(GuardarWService.effectKeys.get(i)).toArray(new String[0]);
                int effectCount = effects.length;
                int k = 0;
                while (k < effectCount) {
                    layer = applyEffect(effects[k], layer);
                    k = k+1;
                }
                canvas.drawBitmap(layer, 0, 0, null);
            }

            i = i+1;
        }

        return thumbnail;
    }

    /**
     * The fixed id 7710 makes each call replace the previous notification rather than add a new
     * one.
     */
    public static void showNotification(Context context, String text) {
        NotificationManager manager = ((NotificationManager) context.getSystemService("notification"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.procesando)).setContentText(text).setSmallIcon(R.mipmap.ic_launcher);

        manager.notify(7710, builder.build());
    }

    private void saveWallpaper() {
        GuardarWService.folderName = String.valueOf(System.currentTimeMillis());
        // Two extra slots come before the images: for three images the array has five entries,
        // with images at 2, 3 and 4.
        GuardarWService.outputFiles = new File[(GuardarWService.imagePaths.size() + 2)];
        try {
            String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
            File dir = new File(tempDir);
            // An existing temp directory has its entries deleted so files from an earlier run are
            // not carried into the new folder by the rename in finishSave.
            if(!dir.isDirectory()){
                dir.mkdirs();
            } else {
                String[] names = dir.list();
                int k = 0;
                while (k < names.length) {
                    new File(dir, names[k]).delete();
                    k = k+1;
                }

                dir.mkdirs();
            }
            JSONObject info = new JSONObject();
            JSONArray images = new JSONArray();
            // The move value drops by 0.2 per image: 1.20, 1.00, 0.80 and so on, reaching 0.00 at
            // the seventh image and turning negative after that.
            double move = 1.2;
            int i = 0;
            while(i < GuardarWService.imagePaths.size()){
                // The name is the one processImages writes: i=0 gives "00.jpg", i=1 "01.png" and
                // i=10 "010.png".
                String imageName = ("0"+i)+(i == 0 ? ".jpg" : ".png");
                JSONObject entry = new JSONObject();
                entry.put("img", imageName);
                // String.format follows the default locale, which may use a comma as the decimal
                // separator; the replace keeps the JSON value as "1.20" in every locale.
                entry.put("move", String.format("%.2f", move).replace(",", "."));
                images.put(entry);
                move = move-0.2;
                i = i+1;
            }

            info.put("images", images);
            info.put("name", GuardarWService.folderName);
            String json = info.toString();
            FileWriter fileWriter = new FileWriter(tempDir + "info.json");
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(json);
            writer.close();
            GuardarWService.outputFiles[0] = new File(tempDir + "info.json");
            // finishSave must run last, because the two steps before it write into the temp path
            // that it renames.
            processImages();
            createThumbnailFile();
            finishSave();
        } catch(Exception e){
            GuardarWService.showNotification(getApplicationContext(), getString(R.string.algo_no_bien));
            stopSelf();
            Log.e("error", "e: " + e.toString());
        }

    }

    /**
     * Writes image 0 as 00.jpg and the rest as quantized 0i.png. An IOException skips only that
     * image; any other exception reaches the catch in saveWallpaper.
     */
    private void processImages() {
        int quality = 60;
        Bitmap.CompressFormat format;
        String extension;
        int i = 0;
        while(i < GuardarWService.imagePaths.size()){
            try {
            GuardarWService.showNotification(getApplicationContext(), getString(R.string.procesando_imagen) + " " + i + "/" + GuardarWService.imagePaths.size());
            Bitmap source = BitmapFactory.decodeFile(GuardarWService.imagePaths.get(i));
            float srcWidth = source.getWidth();
            float srcHeight = source.getHeight();
            Bitmap preview = GuardarWService.bitmaps[i];
            float previewWidth = preview.getWidth();
            float previewHeight = preview.getHeight();
            RectF rect = GuardarWService.cropRects[i];
            Rect bounds = GuardarWService.cropBounds;
            // Map the on-screen crop rectangle onto the full-size source image
            float rectWidth = rect.right - rect.left;
            float rectHeight = rect.bottom - rect.top;
            // The shift is made on the shared rectangle itself, so the stored crop rectangles are
            // left relative to cropBounds.
            rect.left -= bounds.left;
            rect.top -= bounds.top;
            float offsetX = srcWidth/(rectWidth/rect.left);
            float offsetY = srcHeight/(rectHeight/rect.top);
            Bitmap cropped = Bitmap.createBitmap((int) (srcWidth / (rectWidth / previewWidth)), (int) (srcHeight / (rectHeight / previewHeight)), Bitmap.Config.ARGB_8888);
            new Canvas(cropped).drawBitmap(source, offsetX, offsetY, null);
            Bitmap result = Bitmap.createScaledBitmap(cropped, (int) srcWidth, (int) srcHeight, true);
            if((GuardarWService.effectKeys.get(i) == null) || (GuardarWService.effectsByIndex == null) || (!GuardarWService.effectsByIndex.containsKey(GuardarWService.effectKeys.get(i)))){
                // Image 0 is a JPEG at quality 60; the rest are PNG, for which Android ignores the
                // quality argument.
                if(i == 0){
                    extension = ".jpg";
                    format = Bitmap.CompressFormat.JPEG;
                } else {
                    extension = ".png";
                    format = Bitmap.CompressFormat.PNG;
                }

                String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
                if(i == 0){
                    FileOutputStream out = new FileOutputStream(tempDir + "0" + i + extension);
                    result.compress(format, quality, out);
                    out.close();
                    GuardarWService.outputFiles[(i + 2)] = new File(tempDir + "0" + i + extension);
                } else {
                    // For i above 0 the raw PNG is written without the leading zero, e.g. "3.png",
                    // and compressPng then quantizes it into "03.png", the name recorded in
                    // outputFiles and in info.json.
                    FileOutputStream out = new FileOutputStream(tempDir + i + extension);
                    result.compress(format, quality, out);
                    out.close();
                    GuardarWService.outputFiles[(i + 2)] = new File(tempDir + "0" + i + extension);
                    compressPng(new File(tempDir + i + extension), new File(tempDir + "0" + i + extension));
                }
            } else {
                // Each effect receives the previous effect's output, so the order of the list
                // changes the result.
                String[] effects = GuardarWService.effectsByIndex.get(GuardarWService.effectKeys.get(i)).toArray(new String[0]);
                int effectCount = effects.length;
                int k = 0;
                while(k < effectCount) {
                    String effect = effects[k];
                    result = applyEffect(effect, result);
                    k = k + 1;
                }

                if(i == 0){
                    extension = ".jpg";
                    format = Bitmap.CompressFormat.JPEG;
                } else {
                    extension = ".png";
                    format = Bitmap.CompressFormat.PNG;
                }

                String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
                if(i == 0){
                    FileOutputStream out = new FileOutputStream(tempDir + "0" + i + extension);
                    result.compress(format, quality, out);
                    out.close();
                    GuardarWService.outputFiles[(i + 2)] = new File(tempDir + "0" + i + extension);
                } else {
                    FileOutputStream out = new FileOutputStream(tempDir + i + extension);
                    result.compress(format, quality, out);
                    out.close();
                    GuardarWService.outputFiles[(i + 2)] = new File(tempDir + "0" + i + extension);
                    compressPng(new File(tempDir + i + extension), new File(tempDir + "0" + i + extension));
                }
            }

            // Frees the full-size bitmaps of this image before the next one is decoded; this is
            // skipped when an IOException jumps to the catch.
            result.recycle();
            source.recycle();
            cropped.recycle();
            } catch(IOException e){
                e.printStackTrace();
            }

            i = i+1;
        }

    }

    /**
     * The composite is saved as thumb.jpg at JPEG quality 70 in slot 1; an IOException is only
     * logged, while other exceptions propagate to saveWallpaper.
     */
    private void createThumbnailFile() {
        String extension = ".jpg";
        try {
            GuardarWService.showNotification(getApplicationContext(), getString(R.string.creando_miniatura));
            Bitmap[] layers = new Bitmap[GuardarWService.imagePaths.size()];
            int i = 0;
            while(i < GuardarWService.imagePaths.size()){
                layers[i] = GuardarWService.bitmaps[i];
                i = i+1;
            }

            String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
            FileOutputStream out = new FileOutputStream(tempDir + "thumb" + extension);
            createThumbnail(layers).compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            GuardarWService.outputFiles[1] = new File(tempDir + "thumb" + extension);
        } catch(IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Moves the whole temp directory in one rename to a folder named by folderName, beside the
     * temp directory, then posts the saved notification and stops the service.
     */
    private void finishSave() {
        String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
        String targetDir = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/" + getString(R.string.string_theme_folder) + "/" + GuardarWService.folderName + "/";
        File dir = new File(tempDir);
        if(dir.isDirectory()){
            dir.renameTo(new File(targetDir));
        }

        GuardarWService.showNotification(getApplicationContext(), getString(R.string.wallpaper_guardado));
        stopSelf();
    }

    /**
     * Maps an effect name to an ImageEffects call with fixed parameters; a name not in the switch
     * returns null.
     */
    Bitmap applyEffect(String effect, Bitmap bitmap) {
        Bitmap result;
        switch(effect){
            case "flip":
                result = ImageEffects.flip(bitmap);
                break;
            case "toGrayscale":
                result = ImageEffects.toGrayscale(bitmap, 0.2f);
                break;
            case "invert":
                result = ImageEffects.invert(bitmap);
                break;
            case "blur":
                result = ImageEffects.blur(getApplicationContext(), bitmap);
                break;
            case "centerCrop":
                result = ImageEffects.centerCrop(bitmap);
                break;
            case "sepia":
                result = ImageEffects.toSepia(bitmap);
                break;
            case "glow":
                result = ImageEffects.addGlow(bitmap, 40, -14304273);
                break;
            case "reflection":
                result = ImageEffects.addReflection(bitmap, 4);
                break;
            case "rounded_corners":
                result = ImageEffects.roundCorners(bitmap, 50.0f);
                break;
            case "cartoon":
                result = ImageEffects.toCartoon(getApplicationContext(), bitmap);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Called from onCreate; it only hands off to executeTask.
     */
    public void start()
    {
        executeTask();
    }

    /**
     * Quantizes rawImage into outputPng with LibPngQuant, then deletes the unquantized file.
     */
    public void compressPng(File rawImage, File outputPng){
        LibPngQuant pngQuant = new LibPngQuant();
        pngQuant.pngQuantFile(rawImage, outputPng);
        if(rawImage.exists()){
            rawImage.delete();
        }
    }

    /**
     * Runs the save in an AsyncTask so decoding, effects and file writes happen off the main
     * thread.
     */
    public void executeTask(){
        new SaveWallpaperTask().execute();
    }

    /**
     * The task returns an empty string that onPostExecute forwards to postResult, which only calls
     * the superclass.
     */
    public class SaveWallpaperTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String[] params) {
            return work(params);
        }

        protected String work(String[] params)
        {
            GuardarWService.showNotification(getApplicationContext(), getString(R.string.procesando));
            saveWallpaper();

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            postResult(result);
        }

        protected void postResult(String r)
        {
            super.onPostExecute(r);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Saving starts when the instance is created, not on each start request, so one instance
     * performs one save.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        start();
    }

    /**
     * Returns null, so clients cannot bind; the service is used only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return true;
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    /**
     * START_NOT_STICKY tells the system not to recreate the service if it is killed; the work is
     * already started in onCreate, so a repeated start request sent to a running instance does not
     * begin another save.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_NOT_STICKY;
    }
}
