package es.zalmedex.wallpaper.Helper;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {


    public static void loadImage(ImageView imageView, String url, Activity activity, int imageSize, String[] blurVariants, int reviewSize) {
    }

    /**
     * url must be non-null, because Uri.parse throws on null. loadThumbnail sets the image the
     * same way.
     */
    public static void loadDraweeImage(SimpleDraweeView imageView, String url, Activity activity, int imageSize) {
        imageView.setImageURI(Uri.parse(url));
    }

    public static void loadThumbnail(SimpleDraweeView imageView, String url, Activity activity, int imageSize) {
        imageView.setImageURI(Uri.parse(url));
    }



}
