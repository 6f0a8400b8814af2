/*
 * Turns a set of chosen images into a wallpaper package and publishes it to the server in the
 * background. The static fields carry the image paths, preview bitmaps, crop rectangles, name and
 * effect choices into the instance the system creates, and onCreate starts work at once through
 * ProcessTask. processAndUpload empties a temp folder and writes info.json, then has
 * saveProcessedImages and createThumbnail fill tempFiles. It sends every temp file in one
 * multipart call, and the callback renames the folder after the returned key and stops the
 * service. Progress and results reach the user only through one notification that keeps being
 * replaced.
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

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.google.firebase.auth.UserInfo;
import com.wrmndfzzy.pngquant.LibPngQuant;

import retrofit2.Callback;
import retrofit2.Response;

import es.zalmedex.wallpaper.Helper.FirebaseAuthHelper;
import es.zalmedex.wallpaper.Helper.effects.ImageEffects;
import es.zalmedex.wallpaper.Modelos.ResponseModel;
import es.zalmedex.wallpaper.R;
import es.zalmedex.wallpaper.api.ApiClient;
import es.zalmedex.wallpaper.api.WallpaperService2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicarWService extends Service {
    public static ArrayList<String> imagePaths;
    public static Bitmap[] bitmaps;
    /**
     * Slot 0 holds info.json, slot 1 thumb.jpg, and slot i+2 the processed image for imagePaths
     * index i. The array is therefore two longer than the path list, and its order fixes the
     * upload part names file0, file1 and so on.
     */
    public static File[] tempFiles;
    public static Rect cropRect;
    /**
     * Indexed like imagePaths; saveProcessedImages reads each rectangle's width and height, then
     * shifts its left and top by cropRect's origin in place, so after a run these rectangles are
     * relative to cropRect.
     */
    public static RectF[] cropRects;
    public static String wallpaperName;
    /**
     * Maps an effect key to effect names, which are applied in list order; effectIndexes.get(i)
     * gives the key for image i, and a null key or a key absent from the map leaves that image
     * unchanged.
     */
    public static Map<Integer, List<String>> effectsByIndex;
    public static List<Integer> effectIndexes;

    Thread thread = null;

    public PublicarWService() {
    }

    /**
     * Writes only to the static fields, so whichever instance the system later creates for this
     * service reads these values. They must be set before the service starts, because onCreate
     * begins processing immediately.
     */
    public PublicarWService(final ArrayList<String> fileArrayList, final Bitmap[] bms, final Rect rect, final String name, final RectF[] cropRects, Map<Integer, List<String>> effectsByIndex, List<Integer> effectsSel) {

        imagePaths = fileArrayList;
        cropRect = rect;
        wallpaperName = name;
        PublicarWService.cropRects = cropRects;
        bitmaps = bms;
        this.effectsByIndex = effectsByIndex;
        this.effectIndexes = effectsSel;
    }

    Handler handler = new Handler();

    /**
     * Every call uses the same notification id, so each message replaces the previous one instead
     * of stacking.
     */
    public static void showNotification(Context ctx, String text) {
        NotificationManager mNotifyMgr =
                (NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE);
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx);
        mBuilder.setContentTitle(ctx.getString(R.string.procesando))
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher);
        mNotifyMgr.notify(7710, mBuilder.build());
    }

    /**
     * Runs on the ProcessTask background thread. Any exception before the upload is enqueued ends
     * in the catch below, with the generic error notification and stopSelf; once enqueued, the
     * Retrofit callback decides the outcome and stops the service.
     */
    private void processAndUpload(String theme_name) {
        tempFiles = new File[imagePaths.size() + 2];

        try {
            String dirpath = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
            File file = new File(dirpath);
            // A leftover folder has its direct children deleted, so files from an earlier run are
            // not uploaded again; mkdirs creates the folder and any missing parents.
            if (!file.isDirectory()) {
                file.mkdirs();
            } else {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }
                file.mkdirs();
            }

            JSONObject json = new JSONObject();
            JSONArray arr = new JSONArray();

            // Each image gets a "move" value starting at 1.2 and falling by 0.2 per index, so
            // three images get 1.20, 1.00 and 0.80.
            double initialAlpha = 1.2;

            for (int i = 0; i < imagePaths.size(); i++) {
                // The name is "0" plus the index plus the extension saveProcessedImages writes:
                // ".jpg" at index 0 and ".png" after, so index 3 gives "03.png".
                String fileName = "0" + i + (i == 0 ? ".jpg" : ".png");

                JSONObject jObj = new JSONObject();
                jObj.put("img", fileName);
                // String.format follows the default locale, which may write the decimal separator
                // as a comma.
                jObj.put("move", String.format("%.2f", initialAlpha).replace(",", "."));  // Sustituimos la coma por el punto

                arr.put(jObj);
                initialAlpha -= 0.2;
            }
            json.put("images", arr);
            json.put("name", theme_name);

            String jsonString = json.toString();
            FileWriter fileWriter;

            fileWriter = new FileWriter(dirpath + "info.json");
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(jsonString);
            bufferedWriter.close();

            // info.json takes slot 0 so that the size sum and the upload loop both start with it.
            tempFiles[0] = new File(dirpath + "info.json");
            // Taken before any image work, this timestamp is passed to publishWallpaper as its
            // from argument.
            long from = System.currentTimeMillis();
            saveProcessedImages();
            createThumbnail();

            // Totals the byte length of every temp file; formatSize turns the total into text such
            // as "1.5 kB".
            long size = 0L;
            for (int i = 0; i < tempFiles.length; i++) {
                size += tempFiles[i].length();
            }
            String wSize = formatSize(size);
            String profile_pic_url = "";
            // Only a provider whose id is facebook.com supplies its uid. With several matches the
            // last one wins, and with none the uid stays empty, so the picture URL is built with
            // an empty id.
            for (UserInfo user : FirebaseAuthHelper.getCurrentUser().getProviderData()) {
                if ("facebook.com".equals(user.getProviderId())) {
                    profile_pic_url = user.getUid();
                }
            }
            profile_pic_url = "https://graph.facebook.com/" + profile_pic_url + "/picture?height=500";


            showNotification(getApplicationContext(), getString(R.string.subiendo_wallpaper));
            WallpaperService2 apiService = ApiClient.create(WallpaperService2.class);

            List<MultipartBody.Part> imageParts = new ArrayList<>();
            for (int i = 0; i < tempFiles.length; i++) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), tempFiles[i]);
                imageParts.add(MultipartBody.Part.createFormData("file" + i, tempFiles[i].getName(), requestBody));
            }

            RequestBody requestName = RequestBody.create(MediaType.parse("text/plain"), theme_name);
            RequestBody requestAuthor = RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getDisplayName());
            RequestBody requestAuthorKey = RequestBody.create(MediaType.parse("text/plain"), FirebaseAuthHelper.getCurrentUser().getUid());
            RequestBody requestSize = RequestBody.create(MediaType.parse("text/plain"), wSize);
            RequestBody requestAuthorPhotoUrl = RequestBody.create(MediaType.parse("text/plain"), profile_pic_url);

            retrofit2.Call<ResponseModel> callUploadImage = apiService.publishWallpaper(imageParts, requestName, requestAuthor, requestAuthorKey, requestSize, imagePaths.size(), from, requestAuthorPhotoUrl);
            callUploadImage.enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseModel> call, Response<ResponseModel> response) {
                    ResponseModel serverResponse = response.body();
                    // Success needs both a parsed body and isDone. The temp folder is then renamed
                    // to a sibling folder named after the returned key, which also frees the temp
                    // path for the next run.
                    if (serverResponse != null && serverResponse.isDone()) {
                        String dirpath = Environment.getExternalStorageDirectory() + "/Android/data/" + PublicarWService.this.getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
                        String toname = Environment.getExternalStorageDirectory() + "/Android/data/" + PublicarWService.this.getPackageName() + "/" + getString(R.string.string_theme_folder) + "/" + serverResponse.getKey() + "/";
                        File fileOld = new File(dirpath);
                        if (fileOld.isDirectory()) {
                            File fileNew = new File(toname);
                            fileOld.renameTo(fileNew);
                        }
                        showNotification(getApplicationContext(), getString(R.string.wallpaper_publicado));
                        PublicarWService.this.stopSelf(); // Detenemos el service
                    } else {
                        showNotification(getApplicationContext(), getString(R.string.wallpapererror1));
                        PublicarWService.this.stopSelf(); // Detenemos el service
                    }

                }

                @Override
                public void onFailure(retrofit2.Call<ResponseModel> call, Throwable t) {
                    Log.e("error", "e:  " + t.toString());
                    showNotification(getApplicationContext(), getString(R.string.wallpapererror2));
                    PublicarWService.this.stopSelf(); // Detenemos el service

                }
            });

        } catch (Exception e) {
            showNotification(getApplicationContext(), getString(R.string.algo_no_bien));
            this.stopSelf();
        }

    }


    /**
     * Rebuilds each layer at its source resolution with the user's placement, applies its effects
     * and writes it to the temp folder. An IOException skips only the current image and leaves its
     * tempFiles slot null; other exceptions propagate to processAndUpload.
     */
    private void saveProcessedImages() {
        for (int i = 0; i < imagePaths.size(); i++) {
            try {
                showNotification(getApplicationContext(), getString(R.string.procesando_imagen) + " " + i + "/" + imagePaths.size());
                // Decodes the full-resolution file; bitmaps[i] is the smaller preview, and its
                // on-screen placement is scaled up below.
                Bitmap source = BitmapFactory.decodeFile(imagePaths.get(i)); // Bitmap HD

                float srcWidth = source.getWidth(); // Tamaño imagen HD
                float srcHeight = source.getHeight();

                Bitmap preview = bitmaps[i];
                float previewWidth = preview.getWidth(); // Tamaño imagen original
                float previewHeight = preview.getHeight();


                RectF prev_image_rect = cropRects[i];
                Rect crop_rect = cropRect;
                float rectWidth = prev_image_rect.right - prev_image_rect.left;
                float rectHeight = prev_image_rect.bottom - prev_image_rect.top;
                prev_image_rect.left -= crop_rect.left;
                prev_image_rect.top -= crop_rect.top;
                // srcWidth / (rectWidth / left) equals left × srcWidth / rectWidth, the on-screen
                // offset converted to source pixels: for a 2000-pixel source shown 500 wide with
                // left 50, offsetX is 200. A left of 0 makes the inner division infinite and the
                // result 0 without an exception, and a negative left shifts the image left.
                float offsetX = srcWidth / (rectWidth / prev_image_rect.left);
                float offsetY = srcHeight / (rectHeight / prev_image_rect.top);

                // The canvas is the preview's size at the same source scale: with the ratio
                // 2000/500 = 4 and a 540-wide preview, the canvas is 2160 wide. The drawing is
                // then resized to the source's own width and height.
                float canvasWidth = srcWidth / (rectWidth / previewWidth);
                float canvasHeight = srcHeight / (rectHeight / previewHeight);
                Bitmap emptyBitmap = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(emptyBitmap);
                canvas.drawBitmap(source, offsetX, offsetY, null);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                        emptyBitmap, (int) srcWidth, (int) srcHeight, true);

                // Effects are chained, each one's output feeding the next, in the order the list
                // holds them.
                if (effectIndexes.get(i) != null) {
                    if (effectsByIndex != null) {
                        if (effectsByIndex.containsKey(effectIndexes.get(i))) {
                            for (String effect : effectsByIndex.get(effectIndexes.get(i)))
                                scaledBitmap = applyEffect(effect, scaledBitmap);
                        }
                    }
                }

                String ext;
                Bitmap.CompressFormat format;

                // The first layer is saved as JPEG and the rest as PNG, which keeps their alpha
                // channel.
                if (i == 0) {
                    ext = ".jpg";
                    format = Bitmap.CompressFormat.JPEG;
                } else {
                    ext = ".png";
                    format = Bitmap.CompressFormat.PNG;
                }

                // Usamos el path del sistema de archivos
                String dirpath = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
                if (i == 0) {
                    FileOutputStream out = new FileOutputStream(dirpath + "0" + i + ext);
                    // The quality of 60 affects only the JPEG; PNG output ignores it.
                    scaledBitmap.compress(format, 60, out);
                    out.close();
                    tempFiles[i + 2] = new File(dirpath + "0" + i + ext);
                } else {
                    // Later layers are first written without the leading 0. compressPng then
                    // quantizes each into the 0-prefixed name that tempFiles records and deletes
                    // the raw file, so index 2 turns "2.png" into "02.png".
                    FileOutputStream out = new FileOutputStream(dirpath + i + ext);
                    scaledBitmap.compress(format, 60, out);
                    out.close();
                    tempFiles[i + 2] = new File(dirpath + "0" + i + ext);

                    File rawFile = new File(dirpath + i + ext);
                    File compressedFile = new File(dirpath + "0" + i + ext);
                    compressPng(rawFile, compressedFile);
                }
                // Recycling frees the pixel memory of the full-size bitmaps before the next image
                // is decoded.
                scaledBitmap.recycle();
                source.recycle();
                emptyBitmap.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the unit from the base-1024 logarithm. For 1536 the log is about 1.06, truncated to 1,
     * so 1536/1024 prints as "1.5 kB"; 500 gives group 0 and "500 B". Zero and negative sizes
     * return "0".
     */
    public static String formatSize(long v) {
        if (v <= 0L) {
            return "0";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(v) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(v / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    /**
     * Builds a 512×512 image from the preview bitmaps and stores it as thumb.jpg in tempFiles slot
     * 1; an IOException leaves that slot null.
     */
    private void createThumbnail() {
        try {
            showNotification(getApplicationContext(), getString(R.string.creando_miniatura));
            Bitmap[] layers = new Bitmap[imagePaths.size()];

            for (int i = 0; i < imagePaths.size(); i++) {
                layers[i] = bitmaps[i];
            }
            String dirpath = Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/" + getString(R.string.string_theme_folder) + "/temp/";
            Bitmap outputBitmap = composeThumbnail(layers);
            FileOutputStream out = new FileOutputStream(dirpath + "thumb.jpg");
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            out.close();
            tempFiles[1] = new File(dirpath + "thumb.jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the static bitmaps field, while effects still come from the static
     * maps by layer position. Each layer is stretched to 512×512, given its effects and drawn at
     * the origin in index order, so later layers cover earlier ones wherever they are opaque.
     */
    private Bitmap composeThumbnail(Bitmap[] bitmaps) {
        Bitmap progressiveMix = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas picCanvas = new Canvas(progressiveMix);
        Paint transparentPaint = new Paint();
        for (int i = 0; i < bitmaps.length; i++) {

            Bitmap individualBitmap = Bitmap.createScaledBitmap(bitmaps[i], 512, 512, true);
            if (effectIndexes.get(i) != null) {
                if (effectsByIndex != null) {
                    if (effectsByIndex.containsKey(effectIndexes.get(i))) {
                        for (String effect : effectsByIndex.get(effectIndexes.get(i)))
                            individualBitmap = applyEffect(effect, individualBitmap);
                    }
                }
            }
            picCanvas.drawBitmap(individualBitmap, 0, 0, null);
        }
        return progressiveMix;
    }


    /**
     * Maps an effect name to a single ImageEffects call with fixed settings; a name with no case
     * returns null.
     */
    Bitmap applyEffect(String effect, Bitmap toEdit) {

        Bitmap dst = null;
        switch (effect) {

            case "reflection":
                dst = ImageEffects.addReflection(toEdit, 4);
                break;

            case "flip":
                dst = ImageEffects.flip(toEdit);
                break;

            case "rounded_corners":
                dst = ImageEffects.roundCorners(toEdit, 50.0f);
                break;

            case "invert":
                dst = ImageEffects.invert(toEdit);
                break;

            case "blur":
                dst = ImageEffects.blur(this.getApplicationContext(), toEdit);
                break;

            case "cartoon":
                dst = ImageEffects.toCartoon(this.getApplicationContext(), toEdit);
                break;

            case "centerCrop":
                dst = ImageEffects.centerCrop(toEdit);
                break;

            case "sepia":
                dst = ImageEffects.toSepia(toEdit);
                break;

            case "glow":
                dst = ImageEffects.addGlow(toEdit, 40, 0xff25bbef);
                break;

            case "toGrayscale":
                dst = ImageEffects.toGrayscale(toEdit, 0.2f);
                break;

        }
        return dst;
    }

    /**
     * execute returns at once, so onCreate does not block while images are processed.
     */
    public void startProcessing() {
        runProcessTask();
    }

    /**
     * Writes the quantized copy to compressed, then deletes the source file, so only the
     * compressed name remains in the folder.
     */
    public void compressPng(File toCompress, File compressed) {
        LibPngQuant libpngquant = new LibPngQuant();
        libpngquant.pngQuantFile(toCompress, compressed);
        if (toCompress.exists()) {
            toCompress.delete();
        }
    }


    public void runProcessTask() {
        ProcessTask t = new ProcessTask();
        // Passing a String[] as the whole varargs array keeps it a String[], which the cast in
        // doInBackground relies on.
        t.execute(new String[0]);
    }

    /**
     * Raw AsyncTask: doInBackground forwards to processInBackground, and the empty string that
     * returns reaches onPostExecute.
     */
    public class ProcessTask extends AsyncTask {
        @Override
        protected void onPreExecute() {

        }

        protected String processInBackground(String... params) {
            showNotification(getApplicationContext(), getString(R.string.procesando));
            processAndUpload(wallpaperName);
            return "";
        }

        @Override
        protected void onPostExecute(Object msg) {
            handleResult((String) msg);
        }

        protected void handleResult(String msg) {
            super.onPostExecute(msg);

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return processInBackground((String[]) objects);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startProcessing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Does no work, since processing already started in onCreate; START_NOT_STICKY keeps the
     * system from recreating the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks for onRebind when clients bind again.
        return true;
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
