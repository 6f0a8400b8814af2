/*
 * Shows the wallpapers passed in the launching intent as a carousel, with the chosen wallpaper's
 * name, author and author image in the toolbar. onCreate copies the list and start position into
 * static fields that CarouselPagerAdapter reads to size the pager, scale pages and refresh the
 * toolbar, so those fields must be filled before the adapter is attached. Leaving the screen
 * clears Fresco's memory caches.
 */
package es.zalmedex.wallpaper.carousel;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import es.zalmedex.wallpaper.Helper.ImageLoader;
import es.zalmedex.wallpaper.Modelos.WallpaperModelo;
import es.zalmedex.wallpaper.R;

import java.util.List;

public class CarouselMainActivity extends AppCompatActivity {

    // Normal fragment ViewPager
    public CarouselPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    /**
     * Static so the pager adapter can reach the toolbar from onPageSelected without holding this
     * instance.
     */
    public static SimpleDraweeView toolbarImage;
    public static TextView toolbarWallpaperName;
    public static TextView toolbarAuthorName;

    public static List<WallpaperModelo> wallpapers;
    /**
     * Read by the adapter's getCount and getItem; 10 remains only when the intent carries no
     * extras.
     */
    public static int wallpaperCount = 10;
    /**
     * Compared with each position in getItem to give the selected page scale 1.0, and overwritten
     * by onPageSelected.
     */
    public static int currentPosition = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carousel_activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbarImage = (SimpleDraweeView) findViewById(R.id.toolbar_image);
        toolbarWallpaperName = (TextView) findViewById(R.id.toolbar_wallpaper);
        toolbarAuthorName = (TextView) findViewById(R.id.toolbar_user);

        // Recoger el color tema actual (by default #3F51B5)
        int colorapp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("colorapp", 0xff3F51B5);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colorapp));

        viewPager = (ViewPager) findViewById(R.id.myviewpager);

        Bundle b = getIntent().getExtras();

        if(b != null) {
            wallpapers = (List<WallpaperModelo>) b.get("lista");
            wallpaperCount = wallpapers.size();
            currentPosition = ((Integer) b.get("posicion")).intValue();
            // The toolbar starts with the first wallpaper's details; onPageSelected replaces them
            // when the pager selects a page.
            toolbarWallpaperName.setText(wallpapers.get(0).nombre);
            toolbarAuthorName.setText(wallpapers.get(0).autor);
            ImageLoader.loadDraweeImage(toolbarImage, wallpapers.get(0).imagenDelAutor, this, R.drawable.ic_action_following);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Negative margin of a third of the screen width lets the
        // neighbouring pages show at the sides.
        int marginPx = metrics.widthPixels / 6 * 2;

        // Integer division happens first: a 1080-pixel width gives 1080 / 6 * 2 = 360, so pages
        // overlap by 360 px.
        viewPager.setPageMargin(-marginPx);

        pagerAdapter = new CarouselPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.setMinimumWidth(16);


        pagerAdapter.notifyDataSetChanged();
        // The listener is added before setCurrentItem so that jumping to a nonzero start position
        // reaches onPageSelected.
        viewPager.addOnPageChangeListener(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);
        // Keeps five pages on each side alive, so the fragments that onPageScrolled looks up by
        // tag still have views.
        viewPager.setOffscreenPageLimit(5);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
    }

}
