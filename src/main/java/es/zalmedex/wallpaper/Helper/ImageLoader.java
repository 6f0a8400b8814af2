/*
 * Loads images into views in two ways. loadImage downloads on a background thread and posts the
 * result to the UI thread, recording success or failure as a string in a caller's array. The other
 * two methods hand the URL to a Fresco SimpleDraweeView, which fetches and caches the image
 * itself.
 */
package es.zalmedex.wallpaper.Helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {


    /**
     * Downloads url off the main thread and shows it in imageView (the imageSize drawable if it
     * fails). blurVariants[reviewSize] is the layer's state: "-1" pending, "0" failed, "1" loaded.
     */
    public static void loadImage(final ImageView imageView, final String url, final Activity activity, final int imageSize, final String[] blurVariants, final int reviewSize) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null for data it cannot decode, so a bad image takes
                    // the same fallback path as a failed download.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                // Views may only be changed on the UI thread, so both the image and the status
                // string are set there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            imageView.setImageBitmap(result);
                            // The array slot is written on the UI thread, so code reading
                            // blurVariants there sees a consistent value.
                            blurVariants[reviewSize] = "1";
                        } else {
                            imageView.setImageResource(imageSize);
                            blurVariants[reviewSize] = "0";
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only imageView and url are read here. Fresco does the loading, so no thread is needed.
     */
    public static void loadDraweeImage(SimpleDraweeView imageView, String url, Activity activity, int imageSize) {
        imageView.setImageURI(Uri.parse(url));
    }

    public static void loadThumbnail(SimpleDraweeView imageView, String url, Activity activity, int imageSize) {
        imageView.setImageURI(Uri.parse(url));
    }



}
