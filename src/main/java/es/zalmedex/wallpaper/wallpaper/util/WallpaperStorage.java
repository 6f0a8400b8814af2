/*
 * Handles a wallpaper theme folder: writes bitmaps and text into it, reads info.json, checks that
 * every image listed there and thumb.jpg can be decoded, and deletes the folder's files.
 * isValidImage passes fully decoded bitmaps to updateMaxSize, which builds up the static maxWidth
 * and maxHeight read by getMaxDimension. A headers-only check in isValidWallpaper resets both
 * values to 0, and nothing else clears them, so loading checks add up across folders.
 */
package es.zalmedex.wallpaper.wallpaper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import es.zalmedex.wallpaper.wallpaper.data.info.WallpaperInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class WallpaperStorage {

    /**
     * Largest width and largest height seen, tracked separately, so they may come from different
     * images.
     */
    private static int maxWidth = 0;
    private static int maxHeight = 0;

    /**
     * Gets the largest image dimension recorded so far.
     * @return int dimension, or 0 if no size has been recorded.
     */
    public static int getMaxDimension() {
        // For example, a max width of 1440 and a max height of 2560 give 2560. If either value is
        // 0, the result is 0.
        return (maxWidth == 0 || maxHeight == 0) ? 0 :
                (maxWidth > maxHeight) ? maxWidth : maxHeight;
    }

    private static void updateMaxSize(Bitmap bm) {
        // save max size
        if (bm.getWidth() > maxWidth) {
            maxWidth = bm.getWidth();
        }
        if (bm.getHeight() > maxHeight) {
            maxHeight = bm.getHeight();
        }
    }

    public static void createDirectory(String path) {
        File dir = new File(path);

        // If the directory doesn't exist then mkdir will (and return true).
        if (!dir.exists() && !dir.mkdirs()) {
            // Unable to create path.
        }
    }

    public static void saveBitmap(String path, String fileName, Bitmap bm) {
        try {
            String extension;
            int format;

            // The extension runs from the first dot to the end, so only names like x.jpg give
            // JPEG. Anything else, including x.jpeg, is written as PNG.
            extension = fileName.substring(fileName.indexOf('.'), fileName.length()); // include the '.'
            if (extension.equals(".jpg")) {
                format = 1;
            } else if (extension.equals(".png")) {
                format = 2;
            } else {
                format = 2;
            }

            FileOutputStream out = new FileOutputStream(path + "/" + fileName);
            if (format == 1) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else if (format == 2) {
                // PNG is lossless, so the quality value of 100 has no effect on it.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveText(String path, String fileName, String data) {
        try {
            FileOutputStream out = new FileOutputStream(path + "/" + fileName);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            out.write(data.getBytes());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isValidWallpaper(String path, boolean loadImages) {
        // When info.json cannot be read, readInfoJson returns an empty or partial string.
        String jsonString = readInfoJson(path);
        WallpaperInfo info = new WallpaperInfo(jsonString);
        String[] imageNames = info.getImageNames();

        if (imageNames == null || imageNames.length == 0) {
            // no image names to try...
            return false;
        }

        // Stops at the first image that fails. In a loading check, sizes from images already
        // checked stay in the stats.
        for (String imageName : imageNames) {
            if (!isValidImage(path + "/" + imageName, loadImages)) {
                return false;
            }
        }

        String thumbnailName = path + "/thumb.jpg";
        // The thumbnail is checked from its header only, even when loadImages is set, so it never
        // changes the recorded sizes.
        if (!isValidImage(thumbnailName, false)) {
            return false;
        }
        if (loadImages) {
            return true;
        } else {
            // if we just checked image headers, reset stats
            maxWidth = 0;
            maxHeight = 0;
        }
        return true;
    }

    public static String readInfoJson(String path) {
        File file = new File(path, "info.json");
        StringBuilder fileContents = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Appends a newline after every line, including the last one.
                fileContents.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileContents.toString();
    }

    private static boolean isValidImage(String filePath, boolean loadImage) {
        File file = new File(filePath);
        if (file.getAbsolutePath()==null){
            return false;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (loadImage) {
                opts.inJustDecodeBounds = false;
            } else {
                // Decodes only the size into outWidth and outHeight. No pixels are loaded, and bm
                // is null.
                opts.inJustDecodeBounds = true;
            }
            Bitmap bm = BitmapFactory.decodeFile(filePath, opts);

            // BitmapFactory sets both sizes to -1 when the file cannot be decoded, so a missing or
            // corrupt file fails here.
            if (opts.outHeight <= 0 || opts.outWidth <= 0) {
                return false;
            }

            if (!loadImage) {
                return true;
            }

            if (bm.equals("")) {
                return false;
            }

            updateMaxSize(bm);

            // Frees the pixels right away. Only the dimensions are kept, in the stats.
            bm.recycle();
        } catch (OutOfMemoryError e) {
            // An image too large to load into memory counts as invalid instead of failing the
            // caller.
            return false;
        }
        return true;
    }

    public static void deleteDirectory(String path) {
        File directory = new File(path);
        if (directory.exists()) {
            // Deletes only direct entries. A subdirectory that still has files is left in place,
            // and then the folder itself is not removed either.
            for (String fileName : directory.list()) {
                new File(directory, fileName).delete();
            }
            directory.delete();
        }
    }
}
