/*
 * Builds a toast with a custom layout: a rounded, tinted background behind the message text.
 * makeCustomToast lazily creates one shared CustomToast, then on every call inflates a fresh view,
 * tints its background and swaps that view and the duration onto the shared instance. Callers
 * still call show() on what it returns.
 */
package es.zalmedex.wallpaper.Helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.zalmedex.wallpaper.R;

public class CustomToast extends Toast {
    private Context context;
    private View view;

    public CustomToast(Context activity) {
        super(activity);
        this.context = activity;
    }

    /**
     * One shared toast, built with the application context of the first context passed in, not
     * with an activity that may be gone later. Later calls reuse it even when given a different
     * context.
     */
    static CustomToast instance = null;

    public static CustomToast makeCustomToast(Context context, String message, int duration) {


        if (instance == null) {
            // Only the first call reaches this, so the shared instance is tied to the application
            // context taken from that first caller.
            instance = new CustomToast(context.getApplicationContext());
        }

        //inflate view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root means the inflated layout has no parent, so the toast can take it as its own
        // view.
        View custom_view = inflater.inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) custom_view.findViewById(R.id.text);
        ImageView img = (ImageView) custom_view.findViewById(R.id.icon);
        LinearLayout linearLayout = (LinearLayout) custom_view.findViewById(R.id.ll_custom_toast);

        GradientDrawable shape = new GradientDrawable();
        // SRC_IN keeps the shape's outline and paints it in the primary color, giving a solid
        // primary fill whatever the shape's own color.
        shape.setColorFilter(new PorterDuffColorFilter(android.support.v4.content.ContextCompat.getColor(context,R.color.colorPrimary), PorterDuff.Mode.SRC_IN));

        // The radius is in pixels, so corners look smaller on denser screens.
        shape.setCornerRadius(60);
        linearLayout.setBackground(shape);

        textView.setText(message);




        // Each call replaces the duration and view on the shared toast, so a toast shown earlier
        // and shown again takes the newest message.
        instance.setDuration(duration);
        instance.setView(custom_view);
        instance.view = custom_view;

        return instance;
    }
}
